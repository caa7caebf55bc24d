/*
 * Exercises the network tools on plain line features: loading a weighted network whose lines carry
 * a direction and a weight per direction, finding unreachable node pairs, splitting graphs into
 * connected parts, and the sinuosity, split and merge tools with shapefile round trips. The shared
 * factory rounds coordinates to 0.1, which several expected values rely on.
 */
package org.beldelin.modaccess.tools;

import static org.junit.jupiter.api.Assertions.*;

import com.vividsolutions.jts.geom.PrecisionModel;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.beldelin.data.feature.DefaultFeature;
import org.beldelin.data.feature.Feature;
import org.beldelin.graph.SpatialGraph;
import org.beldelin.modaccess.TestData;
import org.beldelin.network.GraphNetworkFactory;
import org.beldelin.network.InterNetwork;
import org.beldelin.network.Network;
import org.beldelin.network.WeightNetwork;
import org.beldelin.network.data.EdgeProperties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ToolsTest {

    @TempDir
    File dir;

    GraphNetworkFactory factory = new GraphNetworkFactory(new PrecisionModel(10), new InterNetwork("AutoIntercon", Network.Mode.MAP, 60));

    /**
     * Each row gives the WKT geometry, then the values for ID, D, W and WI.
     */
    static List<DefaultFeature> lines(Object[]... rows) throws Exception {
        return TestData.features(List.of("ID", "D", "W", "WI"), rows);
    }

    /**
     * File > Load network, its directions and weights, then Tools > Check all paths on its one-way dead end.
     */
    @Test
    public void loadNetworkAndCheckAllPaths() throws Exception {
        WeightNetwork<Object> net = new WeightNetwork<>("walk", Network.Mode.MAP, 60);
        // The end (0 0.01) rounds to (0 0), so the three lines meet in three nodes.
        factory.addWeightNetwork(net, lines(new Object[] {"LINESTRING(0 0, 100 0)", 10, 0, 2, 3}, new Object[] {"LINESTRING(100 0, 100 100)", 11, 1, 4, 5},
                new Object[] {"LINESTRING(100 100, 0 0.01)", 12, -1, 6, 7}), "D", "ID", List.of("W", "WI"));
        assertEquals(3, net.getNodes().size());
        List<String> edges = new ArrayList<>();
        for(EdgeProperties e : net.getEdges())
            edges.add(e.getId() + ":" + e.getNodeA().getPoint().getCoordinate() + ">" + e.getNodeB().getPoint().getCoordinate() + "=" + net.getTimeEdge(e, 0));
        assertEquals(List.of("10:(0.0, 0.0, NaN)>(100.0, 0.0, NaN)=120000.0", "10:(100.0, 0.0, NaN)>(0.0, 0.0, NaN)=180000.0",
                "11:(100.0, 0.0, NaN)>(100.0, 100.0, NaN)=240000.0", "12:(0.0, 0.0, NaN)>(100.0, 100.0, NaN)=420000.0"), edges);
        // The two edges of a two-way line are each other's inverse.
        assertSame(net.getEdges().get(0), net.getEdges().get(1).getInverseEdge());

        // No edge leaves (100 100), so the pairs from it to the other two nodes are the two
        // missing paths.
        List<Feature> missing = Tools.checkAllPaths(factory.getGraph(), factory.getTotalNetwork());
        assertEquals(2, missing.size());
        assertEquals(List.of(4, 0), missing.get(0).getAttributes());

        WeightNetwork other = new WeightNetwork("car", Network.Mode.VP, 60);
        // The car segment touches nothing, so the graph splits into two parts.
        factory.addWeightNetwork(other, lines(new Object[] {"LINESTRING(500 0, 600 0)", 20, 0, 1, 1}), null, "ID", List.of("W", "WI"));
        assertEquals(2, GraphNetworkFactory.partition(factory.getGraph()).size());
        // An InterNetwork segment from (100 0) to (500 0) joins the walk and car parts into one.
        factory.addWeightNetwork(new InterNetwork("inter", Network.Mode.MAP, 60), lines(new Object[] {"LINESTRING(100 0, 500 0)", 30, 0, 1, 1}), null, "ID", List.of("W", "WI"));
        assertEquals(1, GraphNetworkFactory.partition(factory.getGraph()).size());
        assertEquals("[walk, car, inter]", factory.getTotalNetwork().getNetworks().toString());
    }

    /**
     * Tools > Check partitions with no network loaded keeps the larger group.
     */
    @Test
    public void partitions() throws Exception {
        // (2 0.04) rounds to (2 0), so the first three lines form a chain of 4 nodes and 3 edges;
        // the fourth is a part of 2 nodes and 1 edge.
        List<DefaultFeature> features = lines(new Object[] {"LINESTRING(0 0, 1 0)", 1, 0, 0, 0}, new Object[] {"LINESTRING(1 0, 2 0.04)", 2, 0, 0, 0},
                new Object[] {"LINESTRING(2 0, 3 0)", 3, 0, 0, 0}, new Object[] {"LINESTRING(10 10, 11 10)", 4, 0, 0, 0});
        List<org.geotools.graph.structure.Graph> parts = GraphNetworkFactory.partition(new SpatialGraph(features, factory.getReducer()).getGraph());
        assertEquals(List.of(2, 4), parts.stream().map(p -> p.getNodes().size()).sorted().toList());
        assertEquals(List.of(1, 3), parts.stream().map(p -> p.getEdges().size()).sorted().toList());
    }

    /**
     * Tools > Sinuosity, Split lines and Merge lines, each saved and read back.
     */
    @Test
    public void lineTools() throws Exception {
        List<DefaultFeature> features = TestData.features(List.of("NAME", "N", "X"), new Object[] {"LINESTRING(0 0, 10 0)", "straight", 1, 0.5},
                new Object[] {"LINESTRING(5 -5, 5 0, 8 4)", "bent", 2, 1.25});
        // Sinuosity is length over the distance between the ends: straight gives 10 / 10 = 1.0;
        // bent is 5 + 5 = 10 long with ends sqrt(9 + 81) apart, about 1.054.
        Tools.calcSinuosity(features, factory.getReducer());
        File f = new File(dir, "sin.shp");
        DefaultFeature.saveFeatures(features, f);
        List<DefaultFeature> sin = DefaultFeature.loadFeatures(f, false);
        assertEquals(List.of("NAME", "N", "X", "SINUOSITY"), sin.get(0).getAttributeNames());
        // After the shapefile round trip the integer N comes back as Long, and SINUOSITY is added
        // last.
        assertEquals(List.of("straight", 1L, 0.5, 1.0), sin.get(0).getAttributes());
        assertEquals(List.of("bent", 2L, 1.25, 10 / Math.sqrt(9 + 81)), sin.get(1).getAttributes());
        assertEquals(features.get(1).getGeometry(), sin.get(1).getGeometry());

        // The bent line's vertex (5 0) lies on the straight line, so both are cut there into two
        // pieces that keep their source's attributes.
        List<DefaultFeature> split = Tools.splitLineAtIntersect(features);
        assertEquals(4, split.size());
        assertEquals("LINESTRING (5 0, 8 4)", split.get(3).getGeometry().toString());
        assertEquals(features.get(1).getAttributes(), split.get(3).getAttributes());

        // (8.04 4) rounds to (8 4), the bent line's end.
        features.add(TestData.features(List.of(), new Object[] {"LINESTRING(8.04 4, 9 4)"}).get(0));
        List<DefaultFeature> merged = Tools.mergeLines(features, factory.getReducer());
        DefaultFeature.saveFeatures(merged, f);
        // The bent line and the new one merge end to end; the straight line stays apart because (5
        // 0) is an end of neither line.
        assertEquals(List.of("LINESTRING (0 0, 10 0)", "LINESTRING (5 -5, 5 0, 8 4, 9 4)"), DefaultFeature.loadFeatures(f, false).stream().map(l -> l.getGeometry().toString()).sorted().toList());
    }
}
