package org.beldelin.network.data;

import com.vividsolutions.jts.geom.Geometry;

import java.util.Arrays;
import java.util.List;

import org.geotools.graph.structure.Edge;
import org.beldelin.data.feature.DefaultFeature;
import org.beldelin.network.Network;

/**
 * Class attached to each edge of a {@link Network}.
 * EdgeProperties will replace graph Edge class and will store parameters for the edge.
 * This class extends {@link DefaultFeature} to have a geometry (typically a segment line corresponding to the network link) and
 * attributes associated to the edge.
 * 
 * The parameter T will be different according to the implementation of the network. 
 * 
 */
public class EdgeProperties<T> extends DefaultFeature {
    
    /**
     * Order must match the values list built in the public constructor: network, then param.
     */
    private static final List<String> ATTRNAMES = Arrays.asList("Network", "Param");
    
    private final Edge edge;
    private final Network network;
    private final T param;
    /**
     * Not final: it is null until setInverseEdge links the opposite edge after both exist.
     */
    private EdgeProperties<T> inverseEdge;

    public EdgeProperties(Object id, Edge edge, Network network, Geometry line, T param) {
        // Attribute values are taken once here; since network and param are final they stay
        // consistent with the getters.
        this(id, edge, network, line, param, ATTRNAMES, Arrays.asList(network, param));
    }
    
    public EdgeProperties(Edge edge, Network network, Geometry line, T param) {
        this(edge.getID(), edge, network, line, param);
    }
    
    /**
     * Lets subclasses supply their own attribute names and values; the two lists must line up by
     * position.
     */
    protected EdgeProperties(Object id, Edge edge, Network network, Geometry line, T param, List<String> attrNames, List attributes) {
        super(id, line, attrNames, attributes);
        this.edge = edge;
        this.network = network;
        this.param = param;
    }

    /**
     * Returns the edge of the graph 
     * The information is in the object associated to the edge.
     * @return the edge of the graph 
     */
    public final Edge getEdge() {
        return edge;
    }
    
    /**
     * Returns the network associated to the edge 
     * @return the network associated to the edge 
     */
    public final Network getNetwork() {
        return network;
    }

    /**
     * Returns the param associated to the edge 
     * @return the param associated to the edge 
     */
    public final T getParam() {
        return param;
    }
    
    /**
     * Associates an inverse edge for an edge
     * @param e the inverse edge
     */
    public void setInverseEdge(EdgeProperties<T> e) {
        inverseEdge = e;
    }

    /**
     * Returns the inverse edge
     * @return the inverse edge
     */
    public final EdgeProperties<T> getInverseEdge() {
        return inverseEdge;
    }

    /**
    * Returns the NodeProperties at the other end of this edge.
    *
    * @param node  NodeProperties of one of the two nodes of this edge
    * @return NodeProperties of the other node of this edge
    */
    public final NodeProperties getOtherNode(NodeProperties node) {
        // node must be one end of this edge, and the graph node's object must be a NodeProperties,
        // or the cast fails.
        return (NodeProperties)edge.getOtherNode(node.getNode()).getObject();
    }
    
    /**
     * Returns the NodeProperties of the first node of this Edge.
     *
     * @return NodeProperties
     */    
    public final NodeProperties getNodeA() {
        // A and B follow the orientation of the underlying graph edge; time table edges depend on
        // it to know the direction of travel.
        return (NodeProperties)edge.getNodeA().getObject();
    }

    /**
     * Returns the NodeProperties of the second node of this Edge.
     *
     * @return NodeProperties
     */
    public final NodeProperties getNodeB() {
        return (NodeProperties)edge.getNodeB().getObject();
    }

   
}
