/*
 * Holds a network's node and edge property lists and answers spatial questions about them.
 * GraphNetworkFactory fills the lists directly through the package-visible fields. The node and
 * edge R-trees are transient and built lazily at first use, so they are rebuilt after
 * deserialization. A built tree is never refreshed, so the trees should only be asked for once the
 * lists are complete. Subclasses decide in createLocations where a feature lies, and getLocations
 * passes that on.
 */
package org.beldelin.network;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.index.strtree.STRtree;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.beldelin.data.feature.DefaultFeature;
import org.beldelin.data.feature.Feature;
import org.beldelin.network.data.EdgeProperties;
import org.beldelin.network.data.NodeProperties;
import org.geotools.graph.structure.Edge;

/**
 * The nodes and edges of a network, with their spatial indexes; subclasses give the costs and the
 * locations of features.
 */
public abstract class AbstractNetwork<N, E> implements Network, Serializable {

    private final String name;
    private final Mode mode;
    /**
     * Filled by GraphNetworkFactory.addNode and addEdge; getNodes and getEdges return these very
     * lists, not copies.
     */
    final List<NodeProperties<N>> nodes = new ArrayList<>();
    final List<EdgeProperties<E>> edges = new ArrayList<>();
    private transient STRtree nodeIndex, edgeIndex;

    protected AbstractNetwork(String name, Mode mode) {
        this.name = name;
        this.mode = mode;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    public List<NodeProperties<N>> getNodes() {
        return nodes;
    }

    public List<EdgeProperties<E>> getEdges() {
        return edges;
    }

    /**
     * Builds the spatial index the network uses, once all its nodes and edges are added.
     */
    public abstract void buildIndex();

    protected abstract List<NetworkLocation> createLocations(Feature f);

    /**
     * @return where the feature lies on this network
     */
    public List<NetworkLocation> getLocations(Feature f) {
        return createLocations(f);
    }

    /**
     * @return the index of the nodes, built at the first call
     */
    protected STRtree getNodeSpatialIndex() {
        if(nodeIndex == null)
            nodeIndex = buildTree(nodes);
        return nodeIndex;
    }

    /**
     * @return the index of the edges, built at the first call
     */
    protected STRtree getEdgeSpatialIndex() {
        if(edgeIndex == null)
            edgeIndex = buildTree(edges);
        return edgeIndex;
    }

    /**
     * Inserts each feature under the envelope of its geometry and then builds the tree, so
     * features added to the list after this call are not in it.
     */
    private static STRtree buildTree(List<? extends Feature> features) {
        STRtree tree = new STRtree();
        for(Feature f : features)
            tree.insert(f.getGeometry().getEnvelopeInternal(), f);
        tree.build();
        return tree;
    }

    /**
     * @return every edge at the least distance from the point, so an edge and its inverse both
     */
    public List<Edge> getNearestEdges(Point p) {
        List<Edge> nearest = new ArrayList<>();
        if(edges.isEmpty())
            return nearest;
        // Finds one closest edge by true geometry distance between items; the query point is
        // wrapped as a feature so the same distance function serves both sides.
        Feature near = (Feature)getEdgeSpatialIndex().nearestNeighbour(p.getEnvelopeInternal(), new DefaultFeature(null, p, null, null),
                (a, b) -> ((Feature)a.getItem()).getGeometry().distance(((Feature)b.getItem()).getGeometry()));
        double dist = near.getGeometry().distance(p);
        Envelope env = p.getEnvelopeInternal();
        // Any edge at the least distance has its envelope within dist of the point, so querying
        // this enlarged box and keeping edges within dist plus a small tolerance returns every
        // tie; an edge and its inverse share one line reversed, so both come back.
        env.expandBy(dist);
        for(Object o : getEdgeSpatialIndex().query(env))
            if(((EdgeProperties)o).getGeometry().distance(p) <= dist + 1e-9)
                nearest.add(((EdgeProperties)o).getEdge());
        return nearest;
    }

    protected Object readResolve() {
        return this;
    }

    @Override
    public String toString() {
        return name;
    }
}
