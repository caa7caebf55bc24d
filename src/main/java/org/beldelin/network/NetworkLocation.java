/*
 * Places a feature either exactly at a node or at a point along an edge, and tells MultiNetwork
 * which node a path starts or ends at and what fraction of the edge's cost lies between the point
 * and that node.
 */
package org.beldelin.network;

import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.linearref.LengthIndexedLine;
import org.beldelin.data.feature.Feature;
import org.beldelin.network.data.EdgeProperties;
import org.geotools.graph.structure.Edge;
import org.geotools.graph.structure.Node;

/**
 * Where a feature of a network lies: at a point on a node, or on an edge.
 */
public class NetworkLocation {

    private final Point point;
    private final Node node;
    private final Edge edge;

    public NetworkLocation(Feature f, Network network, Point point, Node node) {
        this.point = point;
        this.node = node;
        this.edge = null;
    }

    public NetworkLocation(Feature f, Network network, Point point, Edge edge) {
        this.point = point;
        this.node = null;
        this.edge = edge;
    }

    /**
     * @return the edge of the location, null on a node
     */
    public EdgeProperties getEdge() {
        return edge == null ? null : (EdgeProperties)edge.getObject();
    }

    /**
     * @param leaving true when a path leaves the location, false when it arrives there
     * @param reverse true for a search following the edges backwards
     * @return the node the search starts from or arrives by: the end B of the edge for a path leaving
     * the point, A for one arriving
     */
    public Node getNode(boolean leaving, boolean reverse) {
        // Forward, a path leaves the point towards B and arrives from A; a reverse search swaps
        // the two, so leaving in reverse gives A.
        return node != null ? node : leaving != reverse ? edge.getNodeB() : edge.getNodeA();
    }

    /**
     * @return the part of the edge's cost between the point and the node of getNode, 0 on a node
     */
    public double getPart(boolean leaving, boolean reverse) {
        if(node != null)
            return 0;
        EdgeProperties e = getEdge();
        // Projected length over total length is the fraction from A; for a point 30 along a
        // 100-long edge toB is 0.7, so leaving forward gives 0.7 and arriving 0.3.
        double toB = 1 - new LengthIndexedLine(e.getGeometry()).project(point.getCoordinate()) / e.getGeometry().getLength();
        return leaving != reverse ? toB : 1 - toB;
    }
}
