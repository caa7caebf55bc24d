/*
 * Routes over all loaded networks as one. getStartNodes seeds costs from the origin locations and
 * search runs a time-dependent Dijkstra over the graph edges. getArrival adds the last partial
 * edge at the destination, and getPath reads the route back from the prev map. Forward searches
 * leave at t0; reverse ones arrive at t0, follow edges from B to A and subtract time. Each edge is
 * costed by its own network, by distance or by time at the moment it is reached.
 */
package org.beldelin.network;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import org.beldelin.data.feature.Feature;
import org.beldelin.network.data.EdgeProperties;
import org.beldelin.network.data.NodeProperties;
import org.geotools.graph.structure.Edge;
import org.geotools.graph.structure.Node;

/**
 * All the loaded networks as one, with the shortest path search over them.
 */
public class MultiNetwork {

    private final List<AbstractNetwork> networks;

    /**
     * @param networks the live list of the networks
     */
    public MultiNetwork(List<AbstractNetwork> networks) {
        // The list is kept, not copied, so networks added later are seen.
        this.networks = networks;
    }

    public List<AbstractNetwork> getNetworks() {
        return networks;
    }

    public List<NodeProperties> getNodes() {
        List<NodeProperties> nodes = new ArrayList<>();
        for(AbstractNetwork net : networks)
            nodes.addAll(net.getNodes());
        return nodes;
    }

    public List<EdgeProperties> getEdges() {
        List<EdgeProperties> edges = new ArrayList<>();
        for(AbstractNetwork net : networks)
            edges.addAll(net.getEdges());
        return edges;
    }

    /**
     * @return the locations of the feature in every network
     */
    public List<NetworkLocation> getLocations(Feature f) {
        List<NetworkLocation> locs = new ArrayList<>();
        for(AbstractNetwork net : networks)
            locs.addAll(net.getLocations(f));
        return locs;
    }

    /**
     * @param locs the locations a path leaves from
     * @param minDist cost is distance, else time
     * @param t0 ms from Monday 00:00: the departure, or the arrival when reverse
     * @param reverse search backwards in time
     * @return the nodes a search starts from, with the cost from the locations to each
     */
    public Map<Node, Double> getStartNodes(List<NetworkLocation> locs, boolean minDist, long t0, boolean reverse) {
        Map<Node, Double> starts = new HashMap<>();
        for(NetworkLocation loc : locs) {
            // The part of the location's edge up to its start node, costed at t0; a NaN means the
            // edge cannot be used then and the location is dropped, and locations sharing a node
            // keep the cheapest cost.
            double c = getLocationCost(loc, true, minDist, t0, 0, reverse);
            if(!Double.isNaN(c))
                starts.merge(loc.getNode(true, reverse), c, Math::min);
        }
        return starts;
    }

    /**
     * Dijkstra search from start nodes; an edge with a NaN cost is not used.
     * @param prev filled with the edge by which each node is reached, may be null
     * @return the cost of every reached node
     */
    public Map<Node, Double> search(Map<Node, Double> starts, boolean minDist, long t0, boolean reverse, Map<Node, Edge> prev) {
        Map<Node, Double> costs = new HashMap<>(starts);
        // Entries are never updated in place; a node may be queued several times, and the done set
        // ignores all but its first, cheapest poll.
        PriorityQueue<Map.Entry<Node, Double>> queue = new PriorityQueue<>(Map.Entry.comparingByValue());
        starts.forEach((n, c) -> queue.add(new SimpleEntry<>(n, c)));
        Set<Node> done = new HashSet<>();
        while(!queue.isEmpty()) {
            Node n = queue.poll().getKey();
            if(!done.add(n))
                continue;
            double c = costs.get(n);
            for(Edge e : n.getEdges()) {
                // Forward, an edge is followed from A to B; reverse, n must be its B end and the
                // search moves to A. A loop edge leads back to n, already done, and is skipped.
                Node other = reverse ? e.getNodeA() : e.getNodeB();
                if(e.getOtherNode(other) != n || done.contains(other))
                    continue;
                // The edge is costed at t0 plus the cost so far (minus when reverse), so a
                // timetable edge sees when it is actually reached.
                double d = c + getCost((EdgeProperties)e.getObject(), minDist, t0, c, reverse);
                // A NaN cost makes d NaN, and NaN is less than nothing, so that edge never
                // improves a node.
                if(d < costs.getOrDefault(other, Double.POSITIVE_INFINITY)) {
                    costs.put(other, d);
                    if(prev != null)
                        prev.put(other, e);
                    queue.add(new SimpleEntry<>(other, d));
                }
            }
        }
        return costs;
    }

    /**
     * @param costs the result of a search
     * @param locs the locations the path arrives at
     * @return the node by which the cheapest location is reached with the whole cost, null if none is
     */
    public Map.Entry<Node, Double> getArrival(Map<Node, Double> costs, List<NetworkLocation> locs, boolean minDist, long t0, boolean reverse) {
        Map.Entry<Node, Double> best = null;
        for(NetworkLocation loc : locs) {
            Node n = loc.getNode(false, reverse);
            if(!costs.containsKey(n))
                continue;
            // The partial edge past the arrival node is costed at the time already spent, t0 plus
            // costs.get(n) going forward.
            double c = costs.get(n) + getLocationCost(loc, false, minDist, t0, costs.get(n), reverse);
            if(best == null || c < best.getValue())
                best = new SimpleEntry<>(n, c);
        }
        return best;
    }

    /**
     * @return the edges of the path of a search to the node, in travel order
     */
    public List<EdgeProperties> getPath(Map<Node, Edge> prev, Node end, boolean reverse) {
        LinkedList<EdgeProperties> path = new LinkedList<>();
        // Each step moves to the node the edge was entered from, A forward and B reverse, until a
        // start node with no prev entry. A reverse search began at the destination, so its edges
        // come in travel order and are appended; forward ones are prepended. An end with no entry
        // gives an empty path.
        for(Edge e = prev.get(end); e != null; e = prev.get(reverse ? e.getNodeB() : e.getNodeA()))
            if(reverse)
                path.addLast((EdgeProperties)e.getObject());
            else
                path.addFirst((EdgeProperties)e.getObject());
        return path;
    }

    private static double getLocationCost(NetworkLocation loc, boolean leaving, boolean minDist, long t0, double cost, boolean reverse) {
        double part = loc.getPart(leaving, reverse);
        // A zero part skips the edge cost, so a location on a node or at its edge's node end costs
        // 0 even when the edge is unusable at that time.
        return part == 0 ? 0 : part * getCost(loc.getEdge(), minDist, t0, cost, reverse);
    }

    /**
     * @param cost the cost already spent from t0
     */
    private static double getCost(EdgeProperties e, boolean minDist, long t0, double cost, boolean reverse) {
        Network net = e.getNetwork();
        // The cost so far is truncated to whole ms: t0 1000 with 250.7 spent asks for an edge
        // entered at 1250.
        return minDist ? net.getDistEdge(e) : reverse ? net.getReverseTimeEdge(e, t0 - (long)cost) : net.getTimeEdge(e, t0 + (long)cost);
    }
}
