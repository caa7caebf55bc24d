package org.beldelin.network;

import com.vividsolutions.jts.geom.Point;

import java.util.ArrayList;
import java.util.List;

import org.geotools.graph.structure.Edge;
import org.beldelin.data.feature.Feature;
import org.beldelin.network.data.EdgeProperties;

/**
 * A simple network corresponding to an import of an existing shapefile network.
 * Each edge has a parameter which represents the weight attached to the edge.
 * The time of travelling on the edge is proportional to this weight, according to the coef time.
 * The distance is the length of the edge geometry.
 */
public class WeightNetwork<N> extends AbstractNetwork<N, Number> {

    /**
     * Seconds of travel per unit of edge weight.
     */
    private double coefTime;

    /**
     * Creates a new weight network
     * @param name name of the network
     * @param mode network mode
     * @param coefTime duration coef for the weight in second by unit of the weight
     */
    public WeightNetwork(String name, Mode mode, double coefTime) {
        super(name, mode);
        this.coefTime = coefTime;
    }

    /**
     * Creates network locations for a feature. For this network, locations are the nearest edges to the centroid of the feature.
     * @param f the feature
     * @return the network locations of the feature
     */
    @Override
    protected List<NetworkLocation> createLocations(Feature f) {
        List<NetworkLocation> locs = new ArrayList<>();
        Point p = f.getGeometry().getCentroid();

        // One location is created per edge returned, all sharing the centroid.
        for(Edge e : getNearestEdges(p))
            locs.add(new NetworkLocation(f, this, p, e));

        return locs;
    }

    /**
     * Force the index building.
     * In this network, the edge index will be used
     */
    @Override
    public void buildIndex() {
        getEdgeSpatialIndex();
    }

    @Override
    public double getTimeEdge(EdgeProperties edge, long time) {
        // Every edge must carry a Number weight; one without a weight aborts the time computation.
        if(edge.getParam() == null)
            throw new RuntimeException("Edge " + edge.getId() + " from network " + edge.getNetwork() + " has no weight !");
        double w = ((Number)edge.getParam()).doubleValue();
        // The time argument is ignored. Seconds become ms, e.g. weight 120 with coefTime 0.5 gives
        // 60000.
        return w * coefTime * 1000;
    }

    @Override
    public double getReverseTimeEdge(EdgeProperties edge, long time) {
        // Travel cost is the same in both directions.
        return getTimeEdge(edge, time);
    }

    @Override
    public double getDistEdge(EdgeProperties edge) {
        return edge.getGeometry().getLength();
    }


}
