/*
 * Builds in-memory features from WKT rows and writes small text files into a test directory;
 * lineTimetables uses both for a two-line timetable with its station shapefile.
 */
package org.beldelin.modaccess;

import com.vividsolutions.jts.io.WKTReader;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.beldelin.data.feature.DefaultFeature;

/**
 * Builds small shapefiles and CSV files for the tests.
 */
public class TestData {

    /**
     * @param names the attribute names
     * @param rows per feature: its WKT then its attribute values
     */
    public static List<DefaultFeature> features(List<String> names, Object[]... rows) throws Exception {
        List<DefaultFeature> features = new ArrayList<>();
        // Feature ids are positions in the list, and the values after the WKT are copied into a
        // new list, so a row {"POINT(0 0)", "A"} gives feature 0 with the single value A.
        for(Object[] row : rows)
            features.add(new DefaultFeature(features.size(), new WKTReader().read((String)row[0]), names, new ArrayList<>(Arrays.asList(row).subList(1, row.length))));
        return features;
    }

    public static File write(File dir, String name, String... lines) throws Exception {
        File f = new File(dir, name);
        // Each string becomes one line of the file, replacing any file already there.
        Files.write(f.toPath(), Arrays.asList(lines));
        return f;
    }

    /**
     * Stations A (0 0), B (1000 0), C (2000 0), D (1000 1000) with their NAME; line L1 A-B-C, L2 B-D.
     * @return the stations shapefile
     */
    public static File lineTimetables(File dir) throws Exception {
        // Each CSV has a header of train, days and stop names, then one row per train with its
        // time at each stop; U2's times are written past 24:00.
        write(dir, "L1.csv", "train;days;A;B;C", "T1;12345---;08:00;08:10;08:20", "T2;12345---;09:00;09:10;09:20");
        write(dir, "L2.csv", "train;days;B;D", "U1;1234567-;08:15;08:30", "U2;1234567-;24:15;24:30");
        File shp = new File(dir, "stations.shp");
        DefaultFeature.saveFeatures(features(List.of("NAME"), new Object[] {"POINT(0 0)", "A"}, new Object[] {"POINT(1000 0)", "B"},
                new Object[] {"POINT(2000 0)", "C"}, new Object[] {"POINT(1000 1000)", "D"}), shp);
        return shp;
    }
}
