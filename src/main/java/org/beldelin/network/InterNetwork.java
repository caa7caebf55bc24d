/*
 * Its edges are made by GraphNetworkFactory between nodes of other networks; the empty list keeps
 * MultiNetwork.getLocations from placing features on them.
 */
package org.beldelin.network;

import java.util.Collections;
import java.util.List;
import org.beldelin.data.feature.Feature;

/**
 * A weight network joining the nodes of other networks; it gives features no location.
 */
public class InterNetwork extends WeightNetwork {

    public InterNetwork(String name, Mode mode, double coefTime) {
        super(name, mode, coefTime);
    }

    @Override
    protected List<NetworkLocation> createLocations(Feature f) {
        return Collections.emptyList();
    }
}
