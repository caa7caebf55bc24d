/*
 * Stand-in for GeoTools' graph module (org.geotools.graph.structure), which is not served:
 * only the members this project calls.
 */
package org.geotools.graph.structure;

import java.util.ArrayList;
import java.util.List;

/**
 * A graph node holding an object and the edges that touch it.
 */
public class Node {

    private final int id;
    private Object object;
    private final List<Edge> edges = new ArrayList<>();

    public Node(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * Adds an edge that touches this node.
     */
    public void add(Edge e) {
        edges.add(e);
    }

    /**
     * @return the edges touching this node, in and out
     */
    public List<Edge> getEdges() {
        return edges;
    }

    /**
     * @return the first edge from this node to other, null if none
     */
    public Edge getEdge(Node other) {
        // Only edges from this node to other match here; GeoTools' BasicNode also matches edges
        // from other to this.
        for(Edge e : edges)
            if(e.getNodeA() == this && e.getNodeB() == other)
                return e;
        return null;
    }
}
