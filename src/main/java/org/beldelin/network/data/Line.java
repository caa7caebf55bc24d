/*
 * Groups the trains of one public transport line; the list grows only through the package-visible
 * addTrain, and getTrains returns that list itself.
 */
package org.beldelin.network.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A line of a public transport network and its trains.
 */
public class Line implements Serializable {

    private final Object id;
    private final String name;
    private final List<Train> trains = new ArrayList<>();

    /**
     * GraphNetworkFactory passes the line code read from the database as both id and name.
     */
    public Line(Object id, String name) {
        this.id = id;
        this.name = name;
    }

    public Object getId() {
        return id;
    }

    void addTrain(Train train) {
        trains.add(train);
    }

    public List<Train> getTrains() {
        return trains;
    }

    @Override
    public String toString() {
        return name;
    }
}
