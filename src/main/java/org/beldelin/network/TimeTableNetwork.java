package org.beldelin.network;

import com.vividsolutions.jts.geom.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.beldelin.data.feature.Feature;
import org.beldelin.network.data.EdgeProperties;
import org.beldelin.network.data.Line;
import org.beldelin.network.data.NodeProperties;
import org.beldelin.network.data.Stop;
import org.beldelin.network.data.Train;

/**
 *
 * A public transport network for which road is defined by a time table.
 * Edge properties is a Line and node properties is a Stop.
 */
public class TimeTableNetwork extends AbstractNetwork<Stop, Line> {

    /** Line returned for edge representing a correspondance */
    public static final Line CORRESPONDANCE = new Line("Correspondance", "Correspondance");

    /**
     * Search radius for createLocations, in the same units as the node coordinates.
     */
    private double distMax2Station;
    private double timeCor;
    private HashMap<Object, Line> lignes;

    public TimeTableNetwork(String name, double timeCor) {
        this(name, timeCor, 500);
    }

    public TimeTableNetwork(String name, double timeCor, double distMax2Station) {
        super(name, Mode.TC);
        this.timeCor = timeCor;
        this.distMax2Station = distMax2Station;
        lignes = new HashMap<>();
    }

    void addLigne(Line l) {
        lignes.put(l.getId(), l);
    }

    /**
     * Returns line with id
     * @param id line id
     * @return line
     */
    public Line getLigne(Object id) {
        return lignes.get(id);
    }

    /**
     * Returns lines
     * @return the lines of this network
     */
    public Collection<Line> getLignes() {
        return lignes.values();
    }

    /**
     * Returns correspondance duration
     * @return duration in minute
     */
    public double getTimeCor() {
        return timeCor;
    }

    /**
     * Creates network locations for a feature. For this network, locations are all stops which is contained in a circle of distMax2Station from the centroid of the feature.
     * @param f the feature
     * @return the network locations of the feature
     */
    @Override
    protected List<NetworkLocation> createLocations(Feature f) {
        // A zero or negative radius gives a feature no location in this network.
        if (distMax2Station <= 0) {
            return Collections.EMPTY_LIST;
        }
        // Squared distances are compared, so no square root is needed. With the default 500 the
        // limit is 250000, and a stop exactly 500 away (300, 400) is excluded because the test is
        // strict.
        final double distMaxSq = distMax2Station * distMax2Station;
        List<NetworkLocation> locs = new ArrayList<NetworkLocation>();
        final double cx = f.getGeometry().getCentroid().getX();
        final double cy = f.getGeometry().getCentroid().getY();
        for (NodeProperties np : getNodes()) {
            Point p = np.getPoint();
            double distSq = Math.pow(p.getX() - cx, 2) + Math.pow(p.getY() - cy, 2);
            if (distSq < distMaxSq) {
                // Every stop in the circle becomes a location, all attached at the feature
                // centroid.
                locs.add(new NetworkLocation(f, this, f.getGeometry().getCentroid(), np.getNode()));
            }
        }
        return locs;
    }

    /**
     * Force the index building.
     * With this network, the node index will be build
     */
    @Override
    public void buildIndex() {
        getNodeSpatialIndex();
    }

    /**
     * Returns time of travel on the edge, including the wait for the next train
     * @param edge from edge for going from this point
     * @param time time from the beginning of the week
     * @return duration in ms from time to the arrival at the end of the edge
     */
    @Override
    public double getTimeEdge(EdgeProperties edge, long time) {
        Stop n1 = (Stop)edge.getNodeA().getParam();
        Stop n2 = (Stop)edge.getNodeB().getParam();
        Object param = edge.getParam();
        // Correspondance edges ignore the time table and always cost timeCor minutes converted to
        // ms, e.g. 5 gives 300000.
        if(param != null && param.equals(CORRESPONDANCE)) { // correspondance
            return timeCor * 60 * 1000;
        }

        // t2 is searched from t1, never from time, so arrival at n2 is not earlier than departure
        // from n1.
        Long t1 = n1.getNextTotalTime(time), t2 = t1 == null ? null : n2.getNextTotalTime(t1);
        boolean contains = false;
        // Moves the departure time at n1 forward until some train is listed at both stops for the
        // two times found.
        while(t1 != null && t2 != null && !contains) {
            List<Train> rames1 = n1.getTrains(t1);
            // No train registered at n2 for t2 means the edge cannot be travelled.
            if(n2.getTrains(t2) == null) return Double.NaN;
            for(Train r : n2.getTrains(t2)) {
                if(rames1.contains(r)) {
                    contains = true;
                    break;
                }
            }
            if(!contains)  {
                // The +1 steps past the departure just rejected; next-time lookups can return
                // their argument, so without it the loop would repeat forever.
                t1 = n1.getNextTotalTime(t1+1);
                if(t1 != null)
                    t2 = n2.getNextTotalTime(t1);
            }
        }
        if(!contains)
            return Double.NaN;
        // The result includes the wait at n1 as well as the ride, both in ms.
        return t2-time;
    }

    /** {@inheritDoc} */
    @Override
    public double getReverseTimeEdge(EdgeProperties edge, long time) {
        Stop n1 = (Stop)edge.getNodeA().getParam();
        Stop n2 = (Stop)edge.getNodeB().getParam();
        Object param = edge.getParam();
        if(param != null && param.equals(CORRESPONDANCE)) { // correspondance
            return timeCor * 60 * 1000;
        }

        // Mirror of getTimeEdge: latest arrival at n2 not after time, then latest departure at n1
        // not after that arrival.
        Long t2 = n2.getPrevTotalTime(time), t1 = t2 == null ? null : n1.getPrevTotalTime(t2);
        boolean contains = false;
        while(t1 != null && t2 != null && !contains) {
            List<Train> rames2 = n2.getTrains(t2);
            if(n1.getTrains(t1) == null) return Double.NaN;
            for(Train r : n1.getTrains(t1)) {
                if(rames2.contains(r)) {
                    contains = true;
                    break;
                }
            }
            if(!contains) {
                // The -1 steps before the rejected arrival so the search cannot stall on the same
                // time.
                t2 = n2.getPrevTotalTime(t2-1);
                if(t2 != null)
                    t1 = n1.getPrevTotalTime(t2);
            }
        }
        if(!contains)
            return Double.NaN;
        // Measured back from time to the departure at n1, so it includes the wait at n2.
        return time - t1;
    }

    /** {@inheritDoc} */
    @Override
    public double getDistEdge(EdgeProperties edge) {
        // Straight-line distance between the end nodes; the edge geometry is not used.
        return edge.getNodeA().getPoint().distance(edge.getNodeB().getPoint());
    }

    @Override
    protected Object readResolve() {
        super.readResolve();
        return this;
    }

}
