/*
 * Form dialog for an origin-destination matrix between two shapefiles. On OK it reads both files,
 * keyed by their chosen id attributes, and stores them in package-visible fields for the caller,
 * together with the time settings, the direction and the output files.
 */
package org.beldelin.modaccess;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import org.beldelin.common.swing.SelectFilePanel;
import org.beldelin.data.GlobalDataStore;
import org.beldelin.data.feature.DefaultFeature;
import org.beldelin.data.feature.Feature;

/**
 * Asks for the origin and destination shapefiles of a matrix with their id attributes, its start,
 * day, period and direction, and the files to write.
 */
public class ODMatrixShpDialog extends FormDialog {

    /** Features by id */
    Map<Object, Feature> pointOrig, pointDest;
    boolean minDist, reverse;
    /** ms from 00:00 */
    long start;
    byte day;
    /** minutes */
    int period;
    /** null when not asked */
    File matrixFile, pathFile, tableFile;

    public ODMatrixShpDialog(Frame owner, boolean modal) {
        super(owner, "OD matrix (shapefiles)", modal);
        SelectFilePanel origPanel = new SelectFilePanel(".shp", "Shapefile"), destPanel = new SelectFilePanel(".shp", "Shapefile"),
                matrixPanel = new SelectFilePanel(".txt", "Text"), pathPanel = new SelectFilePanel(".shp", "Shapefile"),
                tablePanel = new SelectFilePanel(".txt", "Text");
        JComboBox<String> origIdComboBox = new JComboBox<>(), destIdComboBox = new JComboBox<>();
        // The period runs from 1 to 1440 minutes, a full day at most.
        JSpinner periodSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 1440, 1));
        JCheckBox reverseCheckBox = new JCheckBox("reverse: start is the arrival time");
        // Each id box is tied to its own shapefile panel, so origins and destinations may use
        // different attributes.
        fillAttributes(origPanel, origIdComboBox);
        fillAttributes(destPanel, destIdComboBox);
        addRow("Origins", origPanel, origIdComboBox);
        addRow("Destinations", destPanel, destIdComboBox);
        addTimeRows();
        addRow("Period (min)", periodSpinner);
        addRow("", reverseCheckBox);
        addRow("Matrix file (optional)", matrixPanel);
        addRow("Path shapefile (optional)", pathPanel);
        addRow("Table file (optional)", tablePanel);
        addButtons("OK", () -> {
            // The files are read only when OK is pressed, so a read error comes out of the OK
            // action.
            pointOrig = getFeatures(origPanel, origIdComboBox);
            pointDest = getFeatures(destPanel, destIdComboBox);
            minDist = minDistCheckBox.isSelected();
            reverse = reverseCheckBox.isSelected();
            start = getStart();
            day = getDay();
            period = (Integer)periodSpinner.getValue();
            matrixFile = matrixPanel.getSelectedFile();
            pathFile = pathPanel.getSelectedFile();
            tableFile = tablePanel.getSelectedFile();
            ok();
        });
    }

    private static Map<Object, Feature> getFeatures(SelectFilePanel panel, JComboBox<String> idComboBox) {
        // Features that share an id overwrite one another, so only one feature is kept per id
        // value.
        Map<Object, Feature> features = new HashMap<>();
        try {
            for(DefaultFeature f : GlobalDataStore.getFeatures(panel.getSelectedFile(), idComboBox.getSelectedItem().toString(), null))
                features.put(f.getId(), f);
        } catch (IOException ex) {
            // Rethrown unchecked so that callers such as the OK action need not handle
            // IOException.
            throw new UncheckedIOException(ex);
        }
        return features;
    }
}
