/*
 * Form dialog holding the inputs for a line network; its fields are package-visible and final, so
 * code of the package reads the chosen values from them directly.
 */
package org.beldelin.modaccess;

import java.awt.Frame;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import org.beldelin.common.swing.SelectFilePanel;

/**
 * Asks for a network of lines: its shapefile, weight, id and direction attributes, and its mode.
 */
public class LoadNetworkDialog extends FormDialog {

    final JTextField nameTextField = new JTextField("Network", 15);
    final SelectFilePanel netSelectFilePanel = new SelectFilePanel(".shp", "Shapefile");
    /**
     * Id and direction start with a (None) entry so those attributes can be left unchosen; the two
     * weight boxes start empty.
     */
    final JComboBox<String> weightComboBox = new JComboBox<>(), weightIndirectComboBox = new JComboBox<>(),
            idComboBox = new JComboBox<>(new String[] {"(None)"}), dirComboBox = new JComboBox<>(new String[] {"(None)"});
    final JRadioButton walkRadioButton = new JRadioButton("Walk", true), carRadioButton = new JRadioButton("Car"),
            interRadioButton = new JRadioButton("Interconnection");

    public LoadNetworkDialog(Frame owner) {
        super(owner, "Load network", true);
        // The group lets only one mode be selected at a time, with Walk preselected.
        ButtonGroup group = new ButtonGroup();
        group.add(walkRadioButton);
        group.add(carRadioButton);
        group.add(interRadioButton);
        // The four attribute boxes are passed with the shapefile panel to fillAttributes before
        // any row is laid out.
        fillAttributes(netSelectFilePanel, weightComboBox, weightIndirectComboBox, idComboBox, dirComboBox);
        addRow("Name", nameTextField);
        addRow("Line shapefile", netSelectFilePanel);
        addRow("Weight", weightComboBox);
        addRow("Inverse weight", weightIndirectComboBox);
        addRow("Id", idComboBox);
        addRow("Direction", dirComboBox);
        addRow("Mode", walkRadioButton, carRadioButton, interRadioButton);
        addButtons("OK", this::ok);
    }
}
