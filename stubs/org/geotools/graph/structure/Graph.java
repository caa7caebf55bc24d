/*
 * Stand-in for GeoTools' graph module (org.geotools.graph.structure), which is not served:
 * only the members this project calls.
 */
package org.geotools.graph.structure;

import java.util.Collection;

/**
 * A graph over live collections of nodes and edges.
 */
public class Graph {

    private final Collection<Node> nodes;
    private final Collection<Edge> edges;

    public Graph(Collection<Node> nodes, Collection<Edge> edges) {
        this.nodes = nodes;
        this.edges = edges;
    }

    public Collection<Node> getNodes() {
        return nodes;
    }

    public Collection<Edge> getEdges() {
        return edges;
    }
}
