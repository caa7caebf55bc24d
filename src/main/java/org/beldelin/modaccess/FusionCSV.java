/*
 * Collects stops, trains and passage times from semicolon-separated line timetables in memory,
 * then writes them as the STOP, TRAIN and HORAIRE tables of a database. importHoraires reads each
 * file of a directory in name order and passes every filled time cell to addTime, which numbers
 * the stops and converts the times. save is called once, after all files are read, because it
 * drops and recreates the tables from the three collections. FusionCSVStation reuses the same
 * collections and save for station timetables.
 */
package org.beldelin.modaccess;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.beldelin.network.GraphNetworkFactory;

/**
 * Builds the timetable database from line timetable CSV files: one file a line, named by it,
 * holding a row per train with its days and its time at each station of the header.
 */
public class FusionCSV {

    /** Stop id by station and line */
    private final Map<List<String>, Integer> stops = new LinkedHashMap<>();
    /** Days by train and line */
    private final Map<List<String>, String> trains = new LinkedHashMap<>();
    /** Train, line, stop, time */
    private final List<Object[]> times = new ArrayList<>();

    /**
     * Imports every *.csv of dir into the database dir/name.
     * @return what each file gave
     */
    public static String importHoraires(File dir, String name) throws IOException, SQLException {
        FusionCSV db = new FusionCSV();
        StringBuilder log = new StringBuilder();
        for(File f : getCSVFiles(dir)) {
            List<String> rows = Files.readAllLines(f.toPath());
            String line = getName(f);
            // Cells 0 and 1 of each row are the train and its days, so station names start at
            // header cell 2; this is why the loop and the station count both skip two.
            String[] header = rows.get(0).split(";");
            for(String row : rows.subList(1, rows.size())) {
                // split drops trailing empty strings, so a row ending with blank stations is just
                // shorter and its missing cells add nothing; blank cells inside the row are
                // skipped by isBlank.
                String[] cells = row.split(";");
                for(int i = 2; i < cells.length; i++)
                    if(!cells[i].isBlank())
                        db.addTime(line, cells[0], cells[1], header[i], cells[i]);
            }
            log.append(f.getName()).append(" : line ").append(line).append(", ").append(header.length - 2)
                    .append(" stations, ").append(rows.size() - 1).append(" trains\n");
        }
        db.save(new File(dir, name));
        return log.toString();
    }

    static File[] getCSVFiles(File dir) {
        File[] files = dir.listFiles((FileFilter)f -> f.getName().toLowerCase().endsWith(".csv"));
        // Sorting by path fixes the file order, and with it the order in which stops get their
        // ids.
        Arrays.sort(files);
        return files;
    }

    static String getName(File csv) {
        // Drops the last four characters, the .csv suffix required by the filter: A1.csv gives
        // line A1.
        return csv.getName().substring(0, csv.getName().length() - 4);
    }

    /**
     * Adds a passage of a train at a station, with the stop of the station for the line.
     * @param time HH:MM, hours passing 23 after midnight
     */
    void addTime(String line, String train, String days, String station, String time) {
        // When the same train and line come up again, its days are overwritten, so the last row
        // read wins.
        trains.put(Arrays.asList(train.trim(), line), days.trim());
        // computeIfAbsent counts the map before adding, so new station-line pairs get 1, 2, 3 in
        // first-seen order, and the LinkedHashMap later writes them in that id order.
        int stop = stops.computeIfAbsent(Arrays.asList(station.trim(), line), k -> stops.size() + 1);
        String[] hm = time.trim().split(":");
        // Minutes since midnight times 60000 gives ms: 25:10 is (25×60+10)×60000 = 90600000, which
        // stays after 24:00 rather than wrapping.
        times.add(new Object[] {train.trim(), line, stop, (Long.parseLong(hm[0]) * 60 + Long.parseLong(hm[1])) * 60000});
    }

    /**
     * Writes the tables into the database, replacing them.
     */
    void save(File dbFile) throws SQLException {
        try (Connection con = GraphNetworkFactory.openDB(dbFile); Statement st = con.createStatement()) {
            // Dropping first makes each save replace the whole content of the three tables instead
            // of adding to earlier rows.
            st.execute("DROP TABLE STOP IF EXISTS");
            st.execute("DROP TABLE TRAIN IF EXISTS");
            st.execute("DROP TABLE HORAIRE IF EXISTS");
            st.execute("CREATE TABLE STOP(ID INTEGER, STATION VARCHAR(255), LINE VARCHAR(255))");
            st.execute("CREATE TABLE TRAIN(ID VARCHAR(255), LINE VARCHAR(255), DAYS VARCHAR(8))");
            st.execute("CREATE TABLE HORAIRE(TRAIN VARCHAR(255), LINE VARCHAR(255), STOP INTEGER, TIME BIGINT)");
            PreparedStatement ps = con.prepareStatement("INSERT INTO STOP VALUES(?, ?, ?)");
            for(Map.Entry<List<String>, Integer> e : stops.entrySet())
                insert(ps, e.getValue(), e.getKey().get(0), e.getKey().get(1));
            ps = con.prepareStatement("INSERT INTO TRAIN VALUES(?, ?, ?)");
            for(Map.Entry<List<String>, String> e : trains.entrySet())
                insert(ps, e.getKey().get(0), e.getKey().get(1), e.getValue());
            ps = con.prepareStatement("INSERT INTO HORAIRE VALUES(?, ?, ?, ?)");
            for(Object[] t : times)
                insert(ps, t);
        }
    }

    /**
     * Binds the values to parameters 1..n in order and runs one insert per call, so the number of
     * values must match the statement's placeholders.
     */
    private static void insert(PreparedStatement ps, Object... values) throws SQLException {
        for(int i = 0; i < values.length; i++)
            ps.setObject(i + 1, values[i]);
        ps.execute();
    }
}
