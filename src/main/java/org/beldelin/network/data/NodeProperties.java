package org.beldelin.network.data;

import com.vividsolutions.jts.geom.Point;

import java.util.Arrays;
import java.util.List;

import org.geotools.graph.structure.Node;
import org.beldelin.data.feature.DefaultFeature;

/**
 * Class attached to each node of a network.
 * NodeProperties will replace graph Node class and will store parameters for the node.
 * This class extends {@link DefaultFeature} to have a geometry (typically a point corresponding to the location of the node)
 * and attributes associated to the node.
 * 
 * The parameter T will be different according to the implementation of the network. 
 * 
 */
public class NodeProperties<T> extends DefaultFeature {
    private static final List<String> ATTRNAMES = Arrays.asList("Param");
    
    
    private final Node node;
    private final Point point;
    private final T param;

    public NodeProperties(Object id, Node node, Point point, T param) {
        // The point is both the feature geometry and the value returned by getPoint.
        super(id, point, ATTRNAMES, Arrays.asList(param));
        this.node = node;
        this.point = point;
        this.param = param;
    }
    
    public NodeProperties(Node node, Point point, T param) {
        this(node.getID(), node, point, param);
    }

    
    /**
     * Return the node of the graph 
     * @return the node of the graph 
     */
    public final Node getNode() {
        return node;
    }
    
    /**
     * Returns the param associated to the node 
     * @return the param associated to the node 
     */
    public final T getParam() {
        return param;
    }

    /**
     * Returns the point of the location of this node 
     * @return the point of the location of this node 
     */
    public final Point getPoint() {
        return point;
    }
    
    /**
     * Returns the edge properties of the edge between this node and the nodeProperties
     * in parameter
     * @param np  nodeproperties
     * @return edgeProperties
     */
    public final EdgeProperties getEdge(NodeProperties np) {
        // Assumes np is adjacent to this node and that the graph edge's object is an
        // EdgeProperties.
        return (EdgeProperties)node.getEdge(np.getNode()).getObject();
    }
    
    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Falls back on the id when no param was given.
        return param == null ? getId().toString() : param.toString();
    }
    
}
