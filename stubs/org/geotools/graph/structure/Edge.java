/*
 * Stand-in for GeoTools' graph module (org.geotools.graph.structure), which is not served:
 * only the members this project calls.
 */
package org.geotools.graph.structure;

/**
 * A graph edge from node A to node B holding an object.
 */
public class Edge {

    private final int id;
    private final Node nodeA, nodeB;
    private Object object;

    public Edge(int id, Node nodeA, Node nodeB) {
        this.id = id;
        this.nodeA = nodeA;
        this.nodeB = nodeB;
    }

    public int getID() {
        return id;
    }

    public Node getNodeA() {
        return nodeA;
    }

    public Node getNodeB() {
        return nodeB;
    }

    /**
     * A node at neither end gives nodeA here; GeoTools' BasicEdge returns null.
     */
    public Node getOtherNode(Node node) {
        return node == nodeA ? nodeB : nodeA;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
