/*
 * Imports station timetables into the same STOP, TRAIN and HORAIRE tables as FusionCSV, with each
 * file's name standing for the station of all its rows.
 */
package org.beldelin.modaccess;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.List;

/**
 * Builds the timetable database from station timetable CSV files: one file a station, named by it,
 * holding a row per passage of a train.
 */
public class FusionCSVStation {

    /**
     * Imports every *.csv of dir into the database dir/dir name; a train's route is its passages in
     * time order.
     * @return the database and what each file gave
     */
    public static String importHoraires(File dir) throws IOException, SQLException {
        FusionCSV db = new FusionCSV();
        // The database is named after the directory: stations/ gives stations/stations, which the
        // log reports with .script appended.
        File dbFile = new File(dir, dir.getName());
        StringBuilder log = new StringBuilder("Database : " + dbFile + ".script\n");
        for(File f : FusionCSV.getCSVFiles(dir)) {
            List<String> rows = Files.readAllLines(f.toPath());
            for(String row : rows.subList(1, rows.size())) {
                String[] cells = row.split(";");
                // The row cells are train, line, days and time, and the station comes from the
                // file name; stops are numbered by station and line in the order they are met.
                db.addTime(cells[0].trim(), cells[1], cells[2], FusionCSV.getName(f), cells[3]);
            }
            log.append(f.getName()).append(" : station ").append(FusionCSV.getName(f)).append(", ").append(rows.size() - 1).append(" passages\n");
        }
        db.save(dbFile);
        return log.toString();
    }
}
