/*
 * Builds a GeoTools graph from line features. Each line's first and last coordinates are snapped
 * by the precision reducer, equal snapped ends share one node, and each feature becomes an edge
 * between its two end nodes.
 */
package org.beldelin.graph;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.precision.GeometryPrecisionReducer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.beldelin.data.feature.DefaultFeature;
import org.geotools.graph.structure.Edge;
import org.geotools.graph.structure.Graph;
import org.geotools.graph.structure.Node;

/**
 * A graph of lines: a node per distinct reduced line end, an edge per line holding its feature.
 */
public class SpatialGraph {

    private final Graph graph;

    public SpatialGraph(List<DefaultFeature> features, GeometryPrecisionReducer reducer) {
        Map<Coordinate, Node> nodes = new HashMap<>();
        List<Edge> edges = new ArrayList<>();
        for(DefaultFeature f : features) {
            Geometry g = f.getGeometry();
            Coordinate[] c = g.getCoordinates();
            Node[] ends = new Node[2];
            for(int i = 0; i < 2; i++)
                ends[i] = nodes.computeIfAbsent(reducer.reduce(g.getFactory().createPoint(c[i * (c.length - 1)])).getCoordinate(), k -> new Node(nodes.size()));
            Edge e = new Edge(edges.size(), ends[0], ends[1]);
            e.setObject(f);
            ends[0].add(e);
            ends[1].add(e);
            edges.add(e);
        }
        // The node list follows the map's order, not the ids.
        graph = new Graph(new ArrayList<>(nodes.values()), edges);
    }

    public Graph getGraph() {
        return graph;
    }
}
