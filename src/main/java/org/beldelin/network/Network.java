/*
 * Lets MultiNetwork cost each edge by its own network: a distance for shortest-distance searches,
 * or a time-dependent duration forwards or backwards. A NaN duration marks the edge unusable at
 * that moment, and the search then skips it.
 */
package org.beldelin.network;

import org.beldelin.network.data.EdgeProperties;

/**
 * A transport network giving the time and the distance of its edges.
 */
public interface Network {

    /** Public transport, walk, car */
    enum Mode {TC, MAP, VP}

    String getName();

    Mode getMode();

    /**
     * @param edge an edge of this network
     * @param time ms from Monday 00:00 at which the edge is entered
     * @return the duration in ms to reach the end of the edge, NaN if it cannot be used
     */
    double getTimeEdge(EdgeProperties edge, long time);

    /**
     * @param edge an edge of this network
     * @param time ms from Monday 00:00 at which the end of the edge is reached
     * @return the duration in ms from the start of the edge, NaN if it cannot be used
     */
    double getReverseTimeEdge(EdgeProperties edge, long time);

    double getDistEdge(EdgeProperties edge);
}
