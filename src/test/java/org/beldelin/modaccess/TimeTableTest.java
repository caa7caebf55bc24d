/*
 * Builds a transit timetable network from CSV timetables by the same steps the application chains:
 * merge the timetables into a database script, derive stop points from the stations, write and
 * reread those stops as a shapefile, then load them through a shared GraphNetworkFactory. The
 * tests check node, edge and line counts, edge times for a Monday 07:50 start, the report and
 * exception when a stop has no point, origin-destination matrices over the timetable plus a walk
 * network, and bus line assignment. JUnit builds a new instance per test, so each test starts with
 * an empty factory and a fresh directory.
 */
package org.beldelin.modaccess;

import static org.junit.jupiter.api.Assertions.*;

import com.vividsolutions.jts.geom.PrecisionModel;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.beldelin.common.DayTime;
import org.beldelin.common.swing.TaskMonitor;
import org.beldelin.data.GlobalDataStore;
import org.beldelin.data.feature.Feature;
import org.beldelin.data.feature.DefaultFeature;
import org.beldelin.modaccess.tools.Tools;
import org.beldelin.network.GraphNetworkFactory;
import org.beldelin.network.InterNetwork;
import org.beldelin.network.Network;
import org.beldelin.network.TimeTableNetwork;
import org.beldelin.network.WeightNetwork;
import org.beldelin.network.data.NodeProperties;
import org.beldelin.network.data.EdgeProperties;
import org.beldelin.network.data.Stop;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TimeTableTest {

    /**
     * JUnit fills this with a new temporary directory for each test and deletes it afterwards;
     * every CSV, script and shapefile below is written here.
     */
    @TempDir
    File dir;

    /** Monday 07:50 */
    static final long MONDAY_7_50 = (7 * 60 + 50) * 60000;

    /**
     * PrecisionModel(10) rounds coordinates to 0.1; the AutoIntercon network is absent from the
     * total network's list while TC is alone, and is listed after walk in odMatrix.
     */
    private GraphNetworkFactory factory = new GraphNetworkFactory(new PrecisionModel(10), new InterNetwork("AutoIntercon", Network.Mode.MAP, 60));

    /**
     * Tools > Create DB then File > Load TC network, as MainFrame joins them.
     */
    TimeTableNetwork createAndLoad() throws Exception {
        File stations = TestData.lineTimetables(dir);
        // Merges the timetable CSVs in dir into the tt.script database and returns a log of the
        // files it read.
        String log = FusionCSV.importHoraires(dir, "tt");
        assertTrue(log.contains("L2.csv"), log);
        File dbFile = new File(dir, "tt.script");
        assertTrue(dbFile.exists());
        // The stops are saved and reread on the next line so the network gets them as a file load
        // would, with the attribute types a shapefile keeps.
        DefaultFeature.saveFeatures(Tools.createStationTC(DefaultFeature.loadFeatures(stations, false), "NAME", dbFile), new File(dir, "tt-stations.shp"));
        List<DefaultFeature> stops = DefaultFeature.loadFeatures(new File(dir, "tt-stations.shp"), false);
        assertEquals(5, stops.size());
        TimeTableNetwork net = new TimeTableNetwork("TC", 5, 500);
        // Links the stops by their ID attribute and adds the network's nodes and edges to the
        // factory's graph and total network.
        factory.addTimeTableNetwork(net, stops, "ID", dbFile);
        return net;
    }

    @Test
    public void createDBAndLoad() throws Exception {
        TimeTableNetwork net = createAndLoad();
        assertEquals(5, net.getNodes().size());
        // Five edges in all below: three between consecutive stops of a line and two transfer
        // edges.
        assertEquals(2, net.getLignes().size());
        int lineEdges = 0;
        for(EdgeProperties e : net.getEdges()) {
            Stop a = (Stop)e.getNodeA().getParam(), b = (Stop)e.getNodeB().getParam();
            // A transfer edge joins two stops with the same station name and costs a fixed 5
            // minutes at 07:50.
            if(e.getParam() == TimeTableNetwork.CORRESPONDANCE) {
                assertEquals(a.getName(), b.getName());
                assertEquals(5 * 60000, net.getTimeEdge(e, MONDAY_7_50));
            } else {
                lineEdges++;
                // A line edge carries the Line of its start stop as its parameter.
                assertSame(a.getLine(), e.getParam());
                if(a.getName().equals("A"))
                    assertEquals(20 * 60000, net.getTimeEdge(e, MONDAY_7_50));
            }
        }
        assertEquals(3, lineEdges);
        assertEquals(5, net.getEdges().size());
        // With one network loaded, the total network lists only TC.
        assertEquals(List.of(net), factory.getTotalNetwork().getNetworks());
    }

    @Test
    public void createDBStationAndCheck() throws Exception {
        // FusionCSVStation.importHoraires names the database after its folder, here net.script.
        File sub = new File(dir, "net");
        sub.mkdir();
        // One CSV per station; L1 run T1 goes A 08:00, B 08:10, C 08:20, R1 returns C 18:00, B
        // 18:10, A 18:20, and L2 run V1 goes A 09:00 to C 09:30, skipping B.
        TestData.write(sub, "A.csv", "line;train;days;time", "L1;T1;12345---;08:00", "L1;R1;12345---;18:20", "L2;V1;1234567-;09:00");
        TestData.write(sub, "B.csv", "line;train;days;time", "L1;T1;12345---;08:10", "L1;R1;12345---;18:10");
        TestData.write(sub, "C.csv", "line;train;days;time", "L1;T1;12345---;08:20", "L1;R1;12345---;18:00", "L2;V1;1234567-;09:30");
        assertTrue(FusionCSVStation.importHoraires(sub).contains("net.script"));
        // The database is given by its base path without .script, while createAndLoad passes the
        // script file itself.
        File db = new File(sub, "net");
        List<DefaultFeature> stations = TestData.features(List.of("NAME"), new Object[] {"POINT(0 0)", "A"}, new Object[] {"POINT(1000 0)", "B"}, new Object[] {"POINT(2000 0)", "C"});
        List<DefaultFeature> stops = Tools.createStationTC(stations, "NAME", db);
        // One stop per station and line: A and C serve L1 and L2, B only L1.
        assertEquals(5, stops.size());
        TimeTableNetwork net = new TimeTableNetwork("TC", 5, 500);
        // checkTCNetwork fills net and ends its report with the problem count; the next check
        // shows it leaves the factory's networks empty.
        assertEquals("0 problems", Tools.checkTCNetwork(net, stops, "ID", db));
        assertTrue(factory.getTotalNetwork().getNetworks().isEmpty());
        // L1 each way: A-B-C in the morning, C-B-A in the evening
        Map<String, Double> minutes = new HashMap<>();
        for(EdgeProperties e : net.getEdges())
            if(e.getParam() != TimeTableNetwork.CORRESPONDANCE)
                minutes.put(e.getParam() + ((Stop)e.getNodeA().getParam()).getName() + ((Stop)e.getNodeB().getParam()).getName(), net.getTimeEdge(e, MONDAY_7_50) / 60000);
        assertEquals(Map.of("L1AB", 20.0, "L1BC", 30.0, "L1CB", 620.0, "L1BA", 630.0, "L2AC", 100.0), minutes);

        // Dropping the first stop (A on L1) gives one problem, named by stop ID, station and line.
        String log = Tools.checkTCNetwork(new TimeTableNetwork("TC", 5, 500), stops.subList(1, 5), "ID", db);
        assertTrue(log.contains("No station point for stop 1 - A - L1") && log.endsWith("\n1 problems"), log);
    }

    @Test
    public void failedLoadLeavesNetworks() throws Exception {
        createAndLoad();
        List<DefaultFeature> stops = DefaultFeature.loadFeatures(new File(dir, "tt-stations.shp"), false);
        // Leaving out the fifth stop makes the load throw an IOException naming it.
        IOException ex = assertThrows(IOException.class, () -> factory.addTimeTableNetwork(new TimeTableNetwork("TC2", 5), stops.subList(0, 4), "ID", new File(dir, "tt.script")));
        assertTrue(ex.getMessage().contains("No station point for stop 5"));
        // The failed load adds nothing: the factory keeps TC alone and its five nodes.
        assertEquals(1, factory.getTotalNetwork().getNetworks().size());
        assertEquals(5, factory.getGraph().getNodes().size());
    }

    /**
     * Path > OD matrix on stops, and on shapefiles with its files, over the timetable and a walk network.
     */
    @Test
    public void odMatrix() throws Exception {
        createAndLoad();
        // Three walk segments 1000 long with weight 45 join (0 0), (1000 0), (2000 0) and a branch
        // to (1000 1000); W serves both directions.
        WeightNetwork walk = new WeightNetwork("walk", Network.Mode.MAP, 60);
        factory.addWeightNetwork(walk, TestData.features(List.of("W"), new Object[] {"LINESTRING(0 0, 1000 0)", 45}, new Object[] {"LINESTRING(1000 0, 2000 0)", 45},
                new Object[] {"LINESTRING(1000 0, 1000 1000)", 45}), null, "(None)", List.of("W", "W"));
        assertEquals("[TC, walk, AutoIntercon]", factory.getTotalNetwork().getNetworks().toString());
        // Stops 3 and 5 become destinations, the others origins, keyed by stop ID so rows and
        // columns come out sorted.
        TreeMap<Object, Feature> origins = new TreeMap<>(), destinations = new TreeMap<>();
        for(NodeProperties n : factory.getTotalNetwork().getNodes())
            if(n.getParam() instanceof Stop) {
                int id = (Integer)((Stop)n.getParam()).getId();
                (id == 3 || id == 5 ? destinations : origins).put(id, n);
            }
        origins.remove(3);
        // At 07:50 every origin reaches stop 3 in 30.0 and stop 5 in 40.0; with minDist the costs
        // become distances, 2000.0 from stop 1 and 1000.0 from stops 2 and 4.
        assertEquals("\t3\t5\n1\t30.0\t40.0\n2\t30.0\t40.0\n4\t30.0\t40.0\n", matrix(origins, destinations, false, 7 * 60 + 50, false));
        assertEquals("\t3\t5\n1\t2000.0\t2000.0\n2\t1000.0\t1000.0\n4\t1000.0\t1000.0\n", matrix(origins, destinations, true, 7 * 60 + 50, false));
        assertTrue(matrix(origins, destinations, false, 8 * 60 + 30, true).startsWith("\t3\t5\n1\t30.0\t30.0\n"));
        // With no origins, only the header of destination IDs is written.
        assertEquals("\t3\t5\n", matrix(new TreeMap<>(), destinations, false, 0, false));

        TreeMap<Object, Feature> points = new TreeMap<>();
        for(DefaultFeature f : GlobalDataStore.getFeatures(new File(dir, "stations.shp"), "NAME", null))
            points.put(f.getId(), f);
        ODMatrix mat = new ODMatrix(factory.getTotalNetwork(), factory.getGraph(), points, points);
        mat.perform(false, (7 * 60 + 50) * 60000, DayTime.MONDAY, 10, false, new TaskMonitor(null, "", "", 0, 100));
        mat.saveTable(new File(dir, "table.txt"));
        mat.savePaths(new File(dir, "paths.shp"), new TaskMonitor(null, "", "", 0, 100));
        List<String> table = Files.readAllLines(new File(dir, "table.txt").toPath());
        assertEquals(List.of("Origin\tDestination\tCost", "A\tA\t0.0", "A\tB\t15.5"), table.subList(0, 3));
        // 16 rows after the header and 12 paths fit four points: 16 ordered pairs, of which the 4
        // from a point to itself, like A to A at 0.0, get no path.
        assertEquals(17, table.size());
        List<DefaultFeature> paths = DefaultFeature.loadFeatures(new File(dir, "paths.shp"), false);
        assertEquals(12, paths.size());
        assertEquals(List.of("A", "B", 20.0), paths.get(0).getAttributes());
    }

    /**
     * Runs an OD matrix for a Monday start at the given minute, converted to ms, and returns the
     * saveMatrix text: a tab-led header of destination keys, then one row per origin.
     */
    private String matrix(TreeMap<Object, Feature> origins, TreeMap<Object, Feature> destinations, boolean minDist, int minutes, boolean reverse) throws IOException {
        ODMatrix mat = new ODMatrix(factory.getTotalNetwork(), factory.getGraph(), origins, destinations);
        mat.perform(minDist, minutes * 60000, DayTime.MONDAY, 1, reverse, new TaskMonitor(null, "", "", 0, 100));
        StringBuilder res = new StringBuilder();
        mat.saveMatrix(res);
        return res.toString();
    }

    @Test
    public void farPointIsNotReached() throws Exception {
        createAndLoad();
        TreeMap<Object, Feature> far = new TreeMap<>(Map.of(0, TestData.features(List.of(), new Object[] {"POINT(50000 0)"}).get(0)));
        TreeMap<Object, Feature> near = new TreeMap<>(Map.of(1, TestData.features(List.of(), new Object[] {"POINT(0 10)"}).get(0)));
        // An unreachable pair yields NaN rather than an exception.
        assertEquals("\t1\n0\tNaN\n", matrix(far, near, false, 0, false));
    }

    @Test
    public void affectBus() throws Exception {
        String res = Tools.affectBus(createAndLoad(), TestData.features(List.of(), new Object[] {"LINESTRING(1010 0, 1010 1000)"}, new Object[] {"LINESTRING(0 10, 2000 10)"}));
        // The report has a tab-separated row per line: L1 with 1 and L2 with 0, both with 10.0.
        assertTrue(res.contains("L1\t1\t10.0\n") && res.contains("L2\t0\t10.0\n"), res);
    }
}
