/*
 * A FeatureLayer over the objects of a graph, taken as Features, with node objects first and then
 * edge objects. The list is built once, so later changes to the graph are not drawn.
 */
package org.beldelin.graph.shape;

import java.util.ArrayList;
import java.util.List;
import org.beldelin.data.feature.Feature;
import org.beldelin.drawshape.layer.FeatureLayer;
import org.geotools.graph.structure.Edge;
import org.geotools.graph.structure.Graph;
import org.geotools.graph.structure.Node;

/**
 * Draws the features held by the nodes and the edges of a graph.
 */
public class GraphLayer extends FeatureLayer {

    public GraphLayer(String name, Graph graph) {
        super(name, getFeatures(graph));
    }

    private static List<Feature> getFeatures(Graph graph) {
        List<Feature> features = new ArrayList<>();
        for(Node n : graph.getNodes())
            features.add((Feature)n.getObject());
        for(Edge e : graph.getEdges())
            features.add((Feature)e.getObject());
        return features;
    }
}
