package org.beldelin.network.data;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.beldelin.common.collection.TreeMapList;

/**
 * Represents a stop in a public transport network
 * 
 * Represents also an intersection without any stop.
 * For example, it can be a station of Metro or the stop of a Bus. 
 * But it can be also a road intersection which is not a stop, but at which all trains stops.
 * 
 * Each stop has an identifier which may not be used. 
 * Each train passing by this stop in route can register a time.
 * This class provide information about the time the trains are passing by.
 * 
 */
public class Stop {

    private final Object id;
    private String name;
    private Line line;
    /**
     * Keys are passing times and each maps to every train passing then; several trains can share
     * one time.
     */
    private final TreeMapList<Long, Train> horaires;

    public Stop(Object id) {
        this.id = id;
        horaires = new TreeMapList<>();
    }

    void addTime(Train train, Long time) {
        horaires.putValue(time, train);
    }

    public Set<Train> getTrains() {
        // A HashSet, so a train registered at several times appears once.
        return new HashSet<>(horaires.allValues());
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLine(Line line) {
        this.line = line;
    }

    /**
     *
     * @return the external id of this Stop
     */
    public Object getId() {
        return id;
    }

    /**
     *
     * @return the name of this stop
     */
    public String getName() {
        return name;
    }

    /**
     *
     * @return the line who passes by this stop
     */
    public Line getLine() {
        return line;
    }

    /**
     * Returns the earliest next passing time of the trains at this stop.
     * @param totalTime time from beginning of the week at which we seek the train
     * @return the earliest next time, or null if there is none
     */
    public Long getNextTotalTime(Long totalTime) {
        // Long.MAX_VALUE is the sentinel for no train found. Every registered time of every train
        // is scanned, so the cost grows with the number of passages.
        long tMin = Long.MAX_VALUE;

        for (Long t : horaires.keySet()) {
            for (Train rame : horaires.get(t)) {
                Long tNext = rame.getNextTotalTime(totalTime, t);
                if (tNext != null && tNext < tMin) {
                    tMin = tNext;
                }
            }
        }
        return tMin == Long.MAX_VALUE ? null : tMin;
    }

    /**
     * Returns the latest previous passing time of the trains at this stop.
     * @param totalTime time from beginning of the week at which we seek the train
     * @return the latest previous time, or null if there is none
     */
    public Long getPrevTotalTime(Long totalTime) {
        // -Long.MAX_VALUE is the sentinel for no train found and is turned into null below.
        long tMax = -Long.MAX_VALUE;

        for (Long t : horaires.keySet()) {
            for (Train rame : horaires.get(t)) {
                Long tPrev = rame.getPrevTotalTime(totalTime, t);
                if (tPrev != null && tPrev > tMax) {
                    tMax = tPrev;
                }
            }
        }
        return tMax == -Long.MAX_VALUE ? null : tMax;
    }

    /**
     * Returns trains passing this stop at the time of day of t
     * @param t time in ms
     * @return trains passing this stop at the time of day of t
     */
    public List<Train> getTrains(Long t) {
        // Negative times are shifted by whole weeks (604800000 ms) so the modulo below is not
        // negative.
        while(t < 0)
            t += 7*24*3600*1000;
        // Looks up the time of day first, then the same time plus one day, since times past
        // midnight may be registered above 24 h. For example, 3600000 is also tried as 90000000.
        // Returns null if neither key exists.
        if (horaires.containsKey(t % (24 * 3600 * 1000))) {
            return horaires.get(t % (24 * 3600 * 1000));
        } else {
           return horaires.get(t % (24 * 3600 * 1000) + 24 * 3600 * 1000);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Stop other = (Stop) obj;
        // Equality and hashCode use the id only; two stops with null ids are equal.
        return this.id == other.id || (this.id != null && this.id.equals(other.id));
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 13 * hash + (this.id != null ? this.id.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        // Requires a non-null id.
        return id.toString() + (name != null ? " - " + name : "") + (line != null ? " - " + line.toString() : "");
    }
}
