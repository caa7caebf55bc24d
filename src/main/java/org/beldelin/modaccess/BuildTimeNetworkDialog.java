/*
 * A modal form whose OK action copies the chosen folder, database name, station file and id
 * attribute into package fields. The caller reads these fields after the dialog closes with isOk
 * set.
 */
package org.beldelin.modaccess;

import java.awt.Frame;
import java.io.File;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import org.beldelin.common.swing.SelectFilePanel;

/**
 * Asks for the folder of line timetable CSVs, the database name and the station shapefile with its
 * station id attribute.
 */
public class BuildTimeNetworkDialog extends FormDialog {

    File dir, stations;
    String name, idField;

    public BuildTimeNetworkDialog(Frame owner) {
        super(owner, "Create DB", true);
        SelectFilePanel dirPanel = new SelectFilePanel(null, null), stationPanel = new SelectFilePanel(".shp", "Shapefile");
        JTextField nameTextField = new JTextField("timetable", 15);
        JComboBox<String> idComboBox = new JComboBox<>();
        // Choosing a station file fills the id box with the file's attribute names.
        fillAttributes(stationPanel, idComboBox);
        addRow("CSV folder", dirPanel);
        addRow("Database name", nameTextField);
        addRow("Stations shapefile", stationPanel);
        addRow("Station id", idComboBox);
        addButtons("OK", () -> {
            dir = dirPanel.getSelectedFile();
            name = nameTextField.getText();
            stations = stationPanel.getSelectedFile();
            // The selected item is null before a station file is loaded; the exception is then
            // shown by the FormDialog action wrapper and the dialog stays open.
            idField = idComboBox.getSelectedItem().toString();
            ok();
        });
    }
}
