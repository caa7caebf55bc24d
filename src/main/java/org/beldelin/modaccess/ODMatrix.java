/*
 * Computes average travel costs between two sets of features over a window of departure minutes
 * and writes them as a matrix, a pair table or path lines. perform must run first, because it sets
 * matrix, firstStart, minDist and reverse, which saveMatrix, saveTable and savePaths read. Each
 * search starts from the network locations of one side, runs network.search once per minute and
 * reads the arrival cost to every feature of the other side. reverse swaps which side the search
 * starts from, while the matrix stays indexed by origin, then destination. Origins and
 * destinations keep the key order of the given TreeMaps, so row and column i match originIds and
 * destinationIds.
 */
package org.beldelin.modaccess;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.beldelin.common.Config;
import org.beldelin.common.DayTime;
import org.beldelin.common.swing.TaskMonitor;
import org.beldelin.data.feature.DefaultFeature;
import org.beldelin.data.feature.Feature;
import org.beldelin.network.MultiNetwork;
import org.beldelin.network.NetworkLocation;
import org.beldelin.network.data.EdgeProperties;
import org.geotools.graph.structure.Edge;
import org.geotools.graph.structure.Graph;
import org.geotools.graph.structure.Node;

/**
 * Origin-destination matrix of the costs on the total network: minutes, or map units when
 * minimizing distance.
 */
public class ODMatrix {

    private final MultiNetwork network;
    private final List<Feature> origins, destinations;
    /**
     * Ids in the same order as origins and destinations, used as row and column labels.
     */
    private final List<Object> originIds, destinationIds;
    /** cost by origin then destination */
    private double[][] matrix;
    /**
     * Set by perform and reused by savePaths so the paths are searched the same way as the costs.
     */
    private boolean minDist, reverse;
    /**
     * Departure time of the first minute with its day, as returned by DayTime.getTotalTime.
     */
    private long firstStart;

    public ODMatrix(MultiNetwork network, Graph graph, TreeMap<Object, Feature> origins, TreeMap<Object, Feature> destinations) {
        this.network = network;
        this.origins = new ArrayList<>(origins.values());
        this.destinations = new ArrayList<>(destinations.values());
        originIds = new ArrayList<>(origins.keySet());
        destinationIds = new ArrayList<>(destinations.keySet());
    }

    /**
     * Computes the mean cost of each cell over the departures of each minute of the period, NaN when
     * never reached, the origins in parallel on the number of processors of the preferences.
     * @param start departure (arrival when reverse) in ms from 00:00
     * @param day a day constant of DayTime
     * @param period minutes; at least one departure
     * @param reverse search backwards from each destination, arriving at start
     */
    public void perform(boolean minDist, long start, byte day, int period, boolean reverse, TaskMonitor monitor) {
        this.minDist = minDist;
        this.reverse = reverse;
        firstStart = DayTime.getTotalTime(start, day);
        matrix = new double[origins.size()][destinations.size()];
        // In reverse the searches start from the destinations, so each task fills a column of the
        // matrix instead of a row.
        List<Feature> from = reverse ? destinations : origins;
        List<List<NetworkLocation>> toLocs = getLocations(reverse ? origins : destinations);
        // The pool size is the nbProc preference, or the processor count when it is not set.
        ExecutorService executor = Executors.newFixedThreadPool(Config.getPrefs().getInt("nbProc", Runtime.getRuntime().availableProcessors()));
        AtomicInteger done = new AtomicInteger();
        for(int i = 0; i < from.size(); i++) {
            final int fi = i;
            // Each task owns its sum and count arrays and writes only the cells of its own source,
            // so tasks share only done and matrix, and never write the same cell.
            executor.execute(() -> {
                List<NetworkLocation> locs = network.getLocations(from.get(fi));
                double[] sum = new double[toLocs.size()];
                int[] count = new int[toLocs.size()];
                // Math.max makes a period of 0 still run one departure; a period of 3 departs at
                // firstStart, then 1 and 2 minutes later.
                for(int m = 0; m < Math.max(period, 1); m++) {
                    double[] costs = getCosts(locs, toLocs, firstStart + m * 60000L, null);
                    // Unreached destinations are left out of both sum and count, so the mean is
                    // over the departures that arrived: 10 and NaN give 10, not 5.
                    for(int j = 0; j < costs.length; j++)
                        if(!Double.isNaN(costs[j])) {
                            sum[j] += costs[j];
                            count[j]++;
                        }
                }
                for(int j = 0; j < sum.length; j++) {
                    // A cell that no departure reached stays NaN.
                    double cost = count[j] == 0 ? Double.NaN : sum[j] / count[j];
                    if(reverse)
                        matrix[j][fi] = cost;
                    else
                        matrix[fi][j] = cost;
                }
                // Progress counts finished tasks in whatever order they end: with 3 sources it
                // reports 33, 66, then 100.
                monitor.setProgress(done.incrementAndGet() * 100 / from.size());
            });
        }
        executor.shutdown();
        try {
            // Blocks until every task has ended, so the matrix is full when perform returns; an
            // interrupt is rethrown unchecked.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    private List<List<NetworkLocation>> getLocations(List<Feature> features) {
        List<List<NetworkLocation>> locs = new ArrayList<>();
        for(Feature f : features)
            locs.add(network.getLocations(f));
        return locs;
    }

    /**
     * @param paths filled with the edges of the path to each reached location, may be null
     * @return the cost from locations to each list of locations at a time, in the matrix units
     */
    private double[] getCosts(List<NetworkLocation> locs, List<List<NetworkLocation>> toLocs, long time, List<List<EdgeProperties>> paths) {
        // A predecessor map is kept only when paths are wanted, since only getPath needs it.
        Map<Node, Edge> prev = paths == null ? null : new HashMap<>();
        Map<Node, Double> costs = network.search(network.getStartNodes(locs, minDist, time, reverse), minDist, time, reverse, prev);
        double[] res = new double[toLocs.size()];
        for(int j = 0; j < res.length; j++) {
            Map.Entry<Node, Double> end = network.getArrival(costs, toLocs.get(j), minDist, time, reverse);
            // Distance costs stay in map units; time costs come in ms and are divided by 60000, so
            // 90000 ms gives 1.5 min.
            res[j] = end == null ? Double.NaN : minDist ? end.getValue() : end.getValue() / 60000;
            if(paths != null)
                paths.add(end == null ? null : network.getPath(prev, end.getKey(), reverse));
        }
        return res;
    }

    /**
     * Writes a header row, a tab then the destination ids, and a row per origin: its id then its costs.
     */
    public void saveMatrix(Appendable out) throws IOException {
        // The header starts with the tab alone, so each id sits above its column.
        for(Object id : destinationIds)
            out.append('\t').append(String.valueOf(id));
        out.append('\n');
        for(int i = 0; i < matrix.length; i++) {
            out.append(String.valueOf(originIds.get(i)));
            for(double cost : matrix[i])
                out.append('\t').append(String.valueOf(cost));
            out.append('\n');
        }
    }

    /**
     * Writes a header row and a row per pair: origin, destination, cost.
     */
    public void saveTable(File file) throws IOException {
        try (Writer w = new FileWriter(file)) {
            w.write("Origin\tDestination\tCost\n");
            for(int i = 0; i < matrix.length; i++)
                for(int j = 0; j < matrix[i].length; j++)
                    w.write(originIds.get(i) + "\t" + destinationIds.get(j) + "\t" + matrix[i][j] + "\n");
        }
    }

    /**
     * Writes as a shapefile the line of the path of the first departure between each reached pair of
     * different features, with ORIGIN, DEST and COST.
     */
    public void savePaths(File file, TaskMonitor monitor) throws IOException {
        // Runs the same searches as perform, but only at firstStart, so each line is the path of
        // the first departure, not an average.
        List<Feature> from = reverse ? destinations : origins;
        List<List<NetworkLocation>> toLocs = getLocations(reverse ? origins : destinations);
        List<DefaultFeature> lines = new ArrayList<>();
        GeometryFactory factory = new GeometryFactory();
        for(int i = 0; i < from.size(); i++) {
            List<List<EdgeProperties>> paths = new ArrayList<>();
            double[] costs = getCosts(network.getLocations(from.get(i)), toLocs, firstStart, paths);
            for(int j = 0; j < costs.length; j++) {
                // o and d map the search indices back to origin and destination, swapped in
                // reverse as in perform.
                int o = reverse ? j : i, d = reverse ? i : j;
                // Unreached pairs, and a feature paired with itself by id, give no line.
                if(paths.get(j) == null || originIds.get(o).equals(destinationIds.get(d)))
                    continue;
                List<Coordinate> coords = new ArrayList<>();
                // The line runs from the origin centroid through the coordinates of every edge to
                // the destination centroid.
                coords.add(origins.get(o).getGeometry().getCentroid().getCoordinate());
                for(EdgeProperties e : paths.get(j))
                    coords.addAll(Arrays.asList(e.getGeometry().getCoordinates()));
                coords.add(destinations.get(d).getGeometry().getCentroid().getCoordinate());
                lines.add(new DefaultFeature(lines.size() + 1, factory.createLineString(coords.toArray(new Coordinate[0])),
                        Arrays.asList("ORIGIN", "DEST", "COST"), Arrays.asList(String.valueOf(originIds.get(o)), String.valueOf(destinationIds.get(d)), costs[j])));
            }
            // Progress is counted per search source: origins, or destinations in reverse.
            monitor.setProgress((i + 1) * 100 / from.size());
        }
        DefaultFeature.saveFeatures(lines, file);
    }
}
