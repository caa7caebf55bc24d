/*
 * Static helpers for preparing and checking network data. They place timetable stops on station
 * points, report gaps in a timetable network and in overall connectivity, and reshape line
 * geometries by splitting, merging and measuring sinuosity. They work on DefaultFeature lists, JTS
 * geometries and the network classes, and keep no state between calls.
 */
package org.beldelin.modaccess.tools;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.index.strtree.STRtree;
import com.vividsolutions.jts.linearref.LengthIndexedLine;
import com.vividsolutions.jts.operation.linemerge.LineMerger;
import com.vividsolutions.jts.precision.GeometryPrecisionReducer;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import org.beldelin.data.feature.DefaultFeature;
import org.beldelin.data.feature.Feature;
import org.beldelin.network.GraphNetworkFactory;
import org.beldelin.network.InterNetwork;
import org.beldelin.network.MultiNetwork;
import org.beldelin.network.Network;
import org.beldelin.network.TimeTableNetwork;
import org.beldelin.network.data.EdgeProperties;
import org.beldelin.network.data.Line;
import org.beldelin.network.data.NodeProperties;
import org.beldelin.network.data.Stop;
import org.geotools.graph.structure.Graph;
import org.geotools.graph.structure.Node;

/**
 * Data preparation tools.
 */
public class Tools {

    /**
     * @param stations the station points
     * @param idField the attribute of the stations whose value as text is STOP.STATION
     * @param dbFile the timetable database
     * @return a point per stop of the database that has a station, its id the stop id, with ID,
     * STATION and LINE
     */
    public static List<DefaultFeature> createStationTC(List<DefaultFeature> stations, String idField, File dbFile) throws SQLException {
        // Stations are keyed by their id attribute as text; when two stations share a value, the
        // last one is kept.
        Map<String, Geometry> points = new HashMap<>();
        for(DefaultFeature f : stations)
            points.put(String.valueOf(f.getAttribute(idField)), f.getGeometry());
        List<DefaultFeature> stops = new ArrayList<>();
        List<String> names = Arrays.asList("ID", "STATION", "LINE");
        try (Connection con = GraphNetworkFactory.openDB(dbFile)) {
            ResultSet rs = con.createStatement().executeQuery("SELECT ID, STATION, LINE FROM STOP ORDER BY ID");
            // Stops with no matching station are skipped, and stops of several lines at one
            // station all get that station's centroid.
            while(rs.next())
                if(points.containsKey(rs.getString(2)))
                    stops.add(new DefaultFeature(rs.getInt(1), points.get(rs.getString(2)).getCentroid(), names,
                            Arrays.asList(rs.getInt(1), rs.getString(2), rs.getString(3))));
        }
        return stops;
    }

    /**
     * Loads the timetable network apart from the loaded ones and lists its problems: stops with no
     * station point, station points with no stop, line edges on which no train runs.
     */
    public static String checkTCNetwork(TimeTableNetwork net, List<DefaultFeature> stationFeatures, String nodeId, File dbFile) throws IOException, SQLException {
        List<String> problems = new ArrayList<>();
        // addTimeTableNetwork appends its own findings to problems before the edge check below.
        new GraphNetworkFactory(new PrecisionModel(), new InterNetwork("AutoIntercon", Network.Mode.MAP, 60))
                .addTimeTableNetwork(net, stationFeatures, nodeId, dbFile, problems);
        // Correspondence edges are skipped, and any other edge whose time from getTimeEdge at 0 is
        // NaN is taken as having no train.
        for(EdgeProperties e : net.getEdges())
            if(e.getParam() != TimeTableNetwork.CORRESPONDANCE && Double.isNaN(net.getTimeEdge(e, 0)))
                problems.add("No train on the edge from " + e.getNodeA() + " to " + e.getNodeB());
        // The count is taken before this line is added, so three findings give "3 problems".
        problems.add(problems.size() + " problems");
        return String.join("\n", problems);
    }

    /**
     * @return for each ordered pair of nodes with no path by distance, a line from the first to the
     * second with FROM and TO
     */
    public static List<Feature> checkAllPaths(Graph graph, MultiNetwork network) {
        List<Feature> lines = new ArrayList<>();
        List<String> names = Arrays.asList("FROM", "TO");
        for(Node from : graph.getNodes()) {
            // Runs one distance search per node, forward at time 0, so n nodes mean n searches and
            // n² lookups.
            Map<Node, Double> costs = network.search(Collections.singletonMap(from, 0.0), true, 0, false, null);
            for(Node to : graph.getNodes())
                if(!costs.containsKey(to)) {
                    NodeProperties a = (NodeProperties)from.getObject(), b = (NodeProperties)to.getObject();
                    // Ids here start at 0, in the order the pairs are found.
                    lines.add(new DefaultFeature(lines.size(), a.getPoint().getFactory().createLineString(
                            new Coordinate[] {a.getPoint().getCoordinate(), b.getPoint().getCoordinate()}), names, Arrays.asList(a.getId(), b.getId())));
                }
        }
        return lines;
    }

    /**
     * Adds to each line the attribute Sinuosity: its length over the distance between its reduced ends.
     */
    public static void calcSinuosity(List<DefaultFeature> features, GeometryPrecisionReducer reducer) {
        for(DefaultFeature f : features) {
            // The length uses the full geometry while only the end points are reduced: a length of
            // 150 with ends 100 apart gives 1.5.
            Geometry g = f.getGeometry();
            Coordinate[] c = g.getCoordinates();
            Geometry start = reducer.reduce(g.getFactory().createPoint(c[0]));
            f.setAttribute("Sinuosity", g.getLength() / start.distance(reducer.reduce(g.getFactory().createPoint(c[c.length - 1]))));
        }
    }

    /**
     * @return the lines cut where they cross or touch another, each piece with its source's attributes
     */
    public static List<DefaultFeature> splitLineAtIntersect(List<DefaultFeature> features) {
        // Envelopes only narrow the candidates; the real crossing points come from intersection.
        STRtree index = new STRtree();
        for(DefaultFeature f : features)
            index.insert(f.getGeometry().getEnvelopeInternal(), f);
        List<DefaultFeature> pieces = new ArrayList<>();
        for(DefaultFeature f : features) {
            Geometry g = f.getGeometry();
            LengthIndexedLine line = new LengthIndexedLine(g);
            // The TreeSet keeps the cut positions sorted with no repeats, and both ends are always
            // present.
            TreeSet<Double> cuts = new TreeSet<>(Arrays.asList(0.0, g.getLength()));
            for(Object o : index.query(g.getEnvelopeInternal()))
                if(o != f)
                    for(Coordinate c : g.intersection(((Feature)o).getGeometry()).getCoordinates())
                        cuts.add(line.indexOf(c));
            Double prev = null;
            // Each pair of consecutive cuts gives a piece: a line of length 10 crossed at 4 gives
            // cuts 0, 4 and 10, and pieces 0–4 and 4–10.
            for(Double cut : cuts) {
                if(prev != null)
                    pieces.add(new DefaultFeature(pieces.size() + 1, line.extractLine(prev, cut), f.getAttributeNames(), f.getAttributes()));
                prev = cut;
            }
        }
        return pieces;
    }

    /**
     * @return the reduced lines joined end to end where exactly two of them meet, a feature per merged line
     */
    public static List<DefaultFeature> mergeLines(List<DefaultFeature> features, GeometryPrecisionReducer reducer) {
        LineMerger merger = new LineMerger();
        for(DefaultFeature f : features)
            merger.add(reducer.reduce(f.getGeometry()));
        List<DefaultFeature> lines = new ArrayList<>();
        for(Object g : merger.getMergedLineStrings())
            lines.add(new DefaultFeature(lines.size() + 1, (LineString)g, Collections.emptyList(), Collections.emptyList()));
        return lines;
    }

    /**
     * @return a row per line of the network: the line, the id of the line feature whose mean distance
     * to the stops of the line is least, that distance
     */
    public static String affectBus(TimeTableNetwork net, List<DefaultFeature> lines) {
        StringBuilder res = new StringBuilder("Line\tFeature\tMean distance\n");
        for(Line line : net.getLignes()) {
            List<Point> stops = new ArrayList<>();
            // Stops are matched to the line by identity of the Line object.
            for(NodeProperties n : net.getNodes())
                if(((Stop)n.getParam()).getLine() == line)
                    stops.add(n.getPoint());
            DefaultFeature best = null;
            double min = Double.POSITIVE_INFINITY;
            for(DefaultFeature f : lines) {
                double sum = 0;
                for(Point p : stops)
                    sum += f.getGeometry().distance(p);
                // A strict less-than keeps the first feature on ties; with no stops the mean is
                // NaN, which is never less, so best stays null and min stays infinite.
                if(sum / stops.size() < min) {
                    min = sum / stops.size();
                    best = f;
                }
            }
            // best is null when lines is empty, and is then written as an empty cell.
            res.append(line).append('\t').append(best == null ? "" : best.getId()).append('\t').append(min).append('\n');
        }
        return res.toString();
    }
}
