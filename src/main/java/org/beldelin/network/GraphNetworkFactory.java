/*
 * Assembles networks into one GeoTools graph. The addX methods create a network's node and edge
 * properties; add() then puts the nodes into the graph's lists, links each edge to its end nodes
 * and builds the network's index. It also joins the network's nodes, both ways, to nodes of
 * earlier networks at the same point after precision reduction. Node and edge ids come from one
 * counter, so they are unique across the graph. The nodesAt map is the shared state behind these
 * joins; an InterNetwork uses it to attach its lines, so it only reaches nodes of networks already
 * added.
 */
package org.beldelin.network;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.precision.GeometryPrecisionReducer;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.beldelin.common.collection.TreeMapList;
import org.beldelin.data.feature.DefaultFeature;
import org.beldelin.network.data.EdgeProperties;
import org.beldelin.network.data.Line;
import org.beldelin.network.data.NodeProperties;
import org.beldelin.network.data.Stop;
import org.beldelin.network.data.Train;
import org.geotools.graph.structure.Edge;
import org.geotools.graph.structure.Graph;
import org.geotools.graph.structure.Node;

/**
 * Builds the networks into one graph. Each added network is joined by the interconnection network
 * to the nodes of the others found at the same reduced point.
 */
public class GraphNetworkFactory {

    private final GeometryPrecisionReducer reducer;
    private final InterNetwork autoIntercon;
    private final List<AbstractNetwork> networks = new ArrayList<>();
    private final List<Node> nodes = new ArrayList<>();
    private final List<Edge> edges = new ArrayList<>();
    private final Graph graph = new Graph(nodes, edges);
    /**
     * Built over the same list add() appends to, so the total network covers every network added
     * later, and autoIntercon too once it has edges.
     */
    private final MultiNetwork totalNetwork = new MultiNetwork(networks);
    /** The nodes of the added networks by reduced coordinate */
    private final Map<Coordinate, List<NodeProperties>> nodesAt = new HashMap<>();
    /**
     * One counter for node and edge ids alike, so no node and edge in the graph share an id.
     */
    private int nextId;

    /**
     * @param precision the precision model snapping line ends into shared nodes
     * @param autoIntercon the network joining the networks, holding no edge yet
     */
    public GraphNetworkFactory(PrecisionModel precision, InterNetwork autoIntercon) {
        reducer = new GeometryPrecisionReducer(precision);
        this.autoIntercon = autoIntercon;
    }

    public MultiNetwork getTotalNetwork() {
        return totalNetwork;
    }

    public Graph getGraph() {
        return graph;
    }

    public GeometryPrecisionReducer getReducer() {
        return reducer;
    }

    /**
     * Adds a network of lines: a direct edge and an inverse one per line, between the nodes at its
     * reduced ends; an InterNetwork takes the nodes of the other networks found there.
     * @param dirAttr the attribute whose value 0 gives both edges, &gt; 0 the direct one, &lt; 0 the
     * inverse one; null for both
     * @param idAttr the attribute giving the edge ids
     * @param weights the attributes of the direct and of the inverse weights
     */
    public void addWeightNetwork(WeightNetwork net, List<DefaultFeature> lines, String dirAttr, String idAttr, List<String> weights) {
        // An InterNetwork looks its ends up among the nodes of the networks already added and
        // creates none; any other network gets a fresh map, so its lines share nodes only with
        // each other.
        Map<Coordinate, List<NodeProperties>> netNodes = net instanceof InterNetwork ? nodesAt : new HashMap<>();
        for(DefaultFeature f : lines) {
            Geometry g = f.getGeometry();
            Coordinate[] c = g.getCoordinates();
            // For example dir -1 skips the direct edge and gives only the inverse one, from the
            // end node back to the start with the geometry reversed; with dir 1 the inverse weight
            // attribute is never read.
            int dir = dirAttr == null ? 0 : ((Number)f.getAttribute(dirAttr)).intValue();
            // A null id attribute falls back to the feature's own id.
            Object id = Objects.requireNonNullElse(f.getAttribute(idAttr), f.getId());
            // For an InterNetwork each end may match several nodes, so one line gives an edge per
            // pair of end nodes, and none when either end matches nothing; a line whose ends
            // reduce to one point gives a loop edge on a single node.
            for(NodeProperties a : getNodes(net, netNodes, g, c[0]))
                for(NodeProperties b : getNodes(net, netNodes, g, c[c.length - 1])) {
                    EdgeProperties direct = dir >= 0 ? addEdge(net, id, a, b, g, f.getAttribute(weights.get(0))) : null;
                    EdgeProperties inverse = dir <= 0 ? addEdge(net, id, b, a, g.reverse(), f.getAttribute(weights.get(1))) : null;
                    // Pairing needs both directions, so a one-way line keeps no inverse edge.
                    if(direct != null && inverse != null) {
                        direct.setInverseEdge(inverse);
                        inverse.setInverseEdge(direct);
                    }
                }
        }
        add(net);
    }

    private List<NodeProperties> getNodes(WeightNetwork net, Map<Coordinate, List<NodeProperties>> netNodes, Geometry g, Coordinate c) {
        // The end is snapped by the precision model, so ends closer than its grid reduce to the
        // same key and share one node.
        Point p = (Point)reducer.reduce(g.getFactory().createPoint(c));
        if(netNodes == nodesAt)
            return nodesAt.getOrDefault(p.getCoordinate(), Collections.emptyList());
        // One new node per reduced point, wrapped in a one-element list to match the InterNetwork
        // case.
        return netNodes.computeIfAbsent(p.getCoordinate(), k -> List.of(addNode(net, p, null)));
    }

    /**
     * Adds a public transport network from its timetable database, stopping at the first problem.
     * @param stations the station points, one per stop
     * @param nodeId the attribute of the stations whose value is the stop id
     * @param dbFile the timetable database
     */
    public void addTimeTableNetwork(TimeTableNetwork net, List<DefaultFeature> stations, String nodeId, File dbFile) throws IOException, SQLException {
        addTimeTableNetwork(net, stations, nodeId, dbFile, null);
    }

    /**
     * Adds a public transport network from its timetable database.
     * @param problems where the stops with no station point and the station points with no stop are
     * listed; null to stop at the first problem
     */
    public void addTimeTableNetwork(TimeTableNetwork net, List<DefaultFeature> stations, String nodeId, File dbFile, List<String> problems) throws IOException, SQLException {
        // Keyed by the id as text so it matches the stop id printed below; if two stations carry
        // the same id, the later one replaces the earlier.
        Map<String, DefaultFeature> points = new LinkedHashMap<>();
        for(DefaultFeature f : stations)
            points.put(String.valueOf(f.getAttribute(nodeId)), f);
        Map<String, Line> lines = new HashMap<>();
        Map<Integer, Stop> stops = new HashMap<>();
        Map<Stop, NodeProperties> stopNodes = new HashMap<>();
        Map<List<String>, Train> trains = new HashMap<>();
        try (Connection con = openDB(dbFile); Statement st = con.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT ID, STATION, LINE FROM STOP");
            while(rs.next()) {
                Stop stop = new Stop(rs.getInt(1));
                stop.setName(rs.getString(2));
                stop.setLine(lines.computeIfAbsent(rs.getString(3), l -> new Line(l, l)));
                stops.put(rs.getInt(1), stop);
                DefaultFeature f = points.remove(stop.getId().toString());
                // Removing the matched point leaves in the map only the points no stop used,
                // reported below; the stop's node sits at the centroid of its station geometry and
                // carries the stop as parameter.
                if(f != null)
                    stopNodes.put(stop, addNode(net, f.getGeometry().getCentroid(), stop));
                else if(problems == null)
                    throw new IOException("No station point for stop " + stop);
                else
                    problems.add("No station point for stop " + stop);
            }
            if(problems != null)
                for(String id : points.keySet())
                    problems.add("No stop for the station point " + id);
            rs = st.executeQuery("SELECT ID, LINE, DAYS FROM TRAIN");
            // Trains are keyed by train id and line together, the pair the HORAIRE rows refer to.
            while(rs.next())
                trains.put(Arrays.asList(rs.getString(1), rs.getString(2)),
                        new Train(rs.getString(1), lines.computeIfAbsent(rs.getString(2), l -> new Line(l, l)), rs.getString(3)));
            rs = st.executeQuery("SELECT TRAIN, LINE, STOP, TIME FROM HORAIRE");
            while(rs.next())
                trains.get(Arrays.asList(rs.getString(1), rs.getString(2))).addStop(rs.getLong(4), stops.get(rs.getInt(3)));
        }
        // Ordered stop pairs already joined, so consecutive stops served by many trains get one
        // edge per direction of travel rather than one per train.
        Set<List<Stop>> linked = new HashSet<>();
        for(Line line : lines.values()) {
            net.addLigne(line);
            for(Train train : line.getTrains()) {
                Stop prev = null;
                for(Stop stop : train.getRoute()) {
                    // The first stop of a route has a null prev and stops without a station point
                    // have no node, so both give no edge; the null geometry makes a straight
                    // segment, and the line is the edge parameter.
                    if(stopNodes.containsKey(prev) && stopNodes.containsKey(stop) && linked.add(Arrays.asList(prev, stop)))
                        addEdge(net, null, stopNodes.get(prev), stopNodes.get(stop), null, line);
                    prev = stop;
                }
            }
        }
        // Nodes are grouped by the station name of their stop, so the stops of different lines at
        // one station end up together.
        TreeMapList<String, NodeProperties> byStation = new TreeMapList<>();
        for(NodeProperties n : net.getNodes())
            byStation.putValue(((Stop)n.getParam()).getName(), n);
        // Every ordered pair of distinct nodes at a station gets a transfer edge: a station served
        // by two lines gets two edges, by three lines six.
        for(List<NodeProperties> station : byStation.values())
            for(NodeProperties a : station)
                for(NodeProperties b : station)
                    if(a != b)
                        addEdge(net, null, a, b, null, TimeTableNetwork.CORRESPONDANCE);
        add(net);
    }

    /**
     * Opens a timetable database.
     * @param dbFile the .script file, or its path without the extension
     */
    public static Connection openDB(File dbFile) throws SQLException {
        // HSQLDB names a file database by its path without extension, so "tt/net.script" becomes
        // "jdbc:hsqldb:file:tt/net;shutdown=true"; shutdown=true closes the database along with
        // its last connection.
        return DriverManager.getConnection("jdbc:hsqldb:file:" + dbFile.getPath().replaceFirst("\\.script$", "") + ";shutdown=true", "SA", "");
    }

    /**
     * Creates the graph node and its properties, linked both ways through setObject, and adds them
     * only to the network; add() later puts the node into the graph.
     */
    private NodeProperties addNode(AbstractNetwork net, Point p, Object param) {
        Node n = new Node(nextId++);
        NodeProperties np = new NodeProperties(n, p, param);
        n.setObject(np);
        net.nodes.add(np);
        return np;
    }

    /**
     * @param id the edge id, null for the graph edge's id
     * @param g the geometry, null for a straight line from a to b
     */
    private EdgeProperties addEdge(AbstractNetwork net, Object id, NodeProperties a, NodeProperties b, Geometry g, Object param) {
        // The edge is in neither the graph's edge list nor its nodes' lists until link() runs on
        // it.
        Edge e = new Edge(nextId++, a.getNode(), b.getNode());
        if(g == null)
            g = a.getPoint().getFactory().createLineString(new Coordinate[] {a.getPoint().getCoordinate(), b.getPoint().getCoordinate()});
        EdgeProperties ep = new EdgeProperties(id == null ? e.getID() : id, e, net, g, param);
        e.setObject(ep);
        net.edges.add(ep);
        return ep;
    }

    /**
     * Puts a built network into the graph, then joins its nodes both ways to the nodes of the other
     * networks at the same reduced point.
     */
    private void add(AbstractNetwork net) {
        networks.add(net);
        for(Object np : net.getNodes())
            nodes.add(((NodeProperties)np).getNode());
        link(net.getEdges());
        // The index is built once the network's own nodes and edges are all in place; the joining
        // edges made below belong to autoIntercon, not to this network.
        net.buildIndex();
        // Remembers how many joining edges existed, so only those made for this network are linked
        // below.
        int nbEdges = autoIntercon.getEdges().size();
        for(Object o : net.getNodes()) {
            NodeProperties np = (NodeProperties)o;
            // Runs before this network's nodes enter nodesAt, so a node joins only nodes of
            // earlier networks, never its own network's, and each pair gets one edge each way.
            for(NodeProperties other : nodesAt.getOrDefault(reducer.reduce(np.getPoint()).getCoordinate(), Collections.emptyList())) {
                // Example: a car node and a walk node both reducing to (5 5) get a joining edge
                // each way, marked as each other's inverse, with parameter 0.
                EdgeProperties e = addEdge(autoIntercon, null, np, other, null, 0);
                EdgeProperties inverse = addEdge(autoIntercon, null, other, np, null, 0);
                e.setInverseEdge(inverse);
                inverse.setInverseEdge(e);
            }
        }
        for(Object np : net.getNodes())
            nodesAt.computeIfAbsent(reducer.reduce(((NodeProperties)np).getPoint()).getCoordinate(), k -> new ArrayList<>()).add((NodeProperties)np);
        // Earlier joining edges are already linked; linking them again would add them twice to the
        // graph and to their nodes.
        link(autoIntercon.getEdges().subList(nbEdges, autoIntercon.getEdges().size()));
        // autoIntercon joins the network list the first time it gains edges, and only then.
        if(nbEdges == 0 && !autoIntercon.getEdges().isEmpty())
            networks.add(autoIntercon);
    }

    private void link(List<EdgeProperties> netEdges) {
        for(EdgeProperties ep : netEdges) {
            edges.add(ep.getEdge());
            // Both ends record the edge so a search can reach it from either node; a loop edge is
            // recorded twice on its node.
            ep.getEdge().getNodeA().add(ep.getEdge());
            ep.getEdge().getNodeB().add(ep.getEdge());
        }
    }

    /**
     * @return the connected parts of the graph, edges taken both ways
     */
    public static List<Graph> partition(Graph graph) {
        // Depth-first traversal with an explicit stack, so large parts need no deep recursion.
        List<Graph> parts = new ArrayList<>();
        Set<Node> seen = new HashSet<>();
        for(Node start : graph.getNodes()) {
            // A node is marked when pushed, so it is popped and put into a part only once.
            if(!seen.add(start))
                continue;
            List<Node> partNodes = new ArrayList<>();
            Set<Edge> partEdges = new LinkedHashSet<>();
            Deque<Node> stack = new ArrayDeque<>(List.of(start));
            while(!stack.isEmpty()) {
                Node n = stack.pop();
                partNodes.add(n);
                for(Edge e : n.getEdges()) {
                    // Edges are followed whatever their direction; the set keeps each edge once
                    // although it is met from both ends.
                    partEdges.add(e);
                    if(seen.add(e.getOtherNode(n)))
                        stack.push(e.getOtherNode(n));
                }
            }
            // A node with no edge forms a part of its own; a graph with no node gives an empty
            // list.
            parts.add(new Graph(partNodes, partEdges));
        }
        return parts;
    }
}
