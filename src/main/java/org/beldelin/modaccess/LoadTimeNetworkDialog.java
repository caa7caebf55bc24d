/*
 * Form dialog gathering the inputs for a timetable network; its package-visible final fields hold
 * the chosen values.
 */
package org.beldelin.modaccess;

import java.awt.Frame;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import org.beldelin.common.swing.SelectFilePanel;

/**
 * Asks for a public transport network: its stations shapefile with the stop id attribute, its
 * timetable database, the correspondence time and the distance to a station.
 */
public class LoadTimeNetworkDialog extends FormDialog {

    final JTextField nameTextField = new JTextField("TC", 15);
    final SelectFilePanel nodeSelectFilePanel = new SelectFilePanel(".shp", "Shapefile");
    final JComboBox<String> idNodeComboBox = new JComboBox<>();
    /**
     * Only .script files are offered for the timetable database, the suffix FusionCSVStation
     * reports for the database it writes.
     */
    final SelectFilePanel dbSelectFilePanel = new SelectFilePanel(".script", "Timetable database");
    /**
     * Correspondence in minutes: default 5, from 0 to 1000 in steps of 1.
     */
    final JSpinner timeCorSpinner = new JSpinner(new SpinnerNumberModel(5, 0, 1000, 1));
    /**
     * Default 500, from 0 to 1000000 in steps of 50.
     */
    final JSpinner dMaxSpinner = new JSpinner(new SpinnerNumberModel(500, 0, 1000000, 50));

    public LoadTimeNetworkDialog(Frame owner) {
        super(owner, "Time table network", true);
        fillAttributes(nodeSelectFilePanel, idNodeComboBox);
        addRow("Name", nameTextField);
        addRow("Stations shapefile", nodeSelectFilePanel);
        addRow("Stop id", idNodeComboBox);
        addRow("Database", dbSelectFilePanel);
        addRow("Correspondence (min)", timeCorSpinner);
        addRow("Distance max to a station", dMaxSpinner);
        addButtons("OK", this::ok);
    }
}
