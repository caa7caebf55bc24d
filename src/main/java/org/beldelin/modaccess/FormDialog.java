/*
 * A base for the modaccess dialogs. Subclasses stack labelled rows with addRow, optionally add the
 * shared time rows, and finish with addButtons, which adds the rows, packs the dialog and centres
 * it. The action button runs the given Runnable and shows any RuntimeException in a message, so an
 * action that calls ok() only on success keeps the dialog open after a failure. Callers of a modal
 * dialog read isOk and the subclass fields once setVisible returns.
 */
package org.beldelin.modaccess;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.IOException;
import java.time.LocalTime;
import java.util.Collections;
import java.util.List;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import org.beldelin.common.DayTime;
import org.beldelin.common.swing.SelectFilePanel;
import org.beldelin.data.feature.DefaultFeature;
import org.beldelin.data.feature.Feature;

/**
 * A dialog of labelled rows and a button doing its action; an action that fails shows why.
 * Holds the start time, day and distance fields of the path dialogs.
 */
class FormDialog extends JDialog {

    /** Whether the dialog was closed by its OK button */
    public boolean isOk;

    final JTextField startTextField = new JTextField("08:00", 5);
    final JComboBox<String> dayComboBox = new JComboBox<>(DayTime.DAY_NAMES);
    final JCheckBox minDistCheckBox = new JCheckBox("minimize distance");

    private final Box rows = Box.createVerticalBox();

    FormDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    void addRow(String label, Component... components) {
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(new JLabel(label));
        for(Component c : components)
            row.add(c);
        rows.add(row);
    }

    /**
     * Adds the rows of the start time, the day and the distance choice.
     */
    void addTimeRows() {
        addRow("Start (HH:MM)", startTextField);
        addRow("Day", dayComboBox);
        addRow("", minDistCheckBox);
    }

    /**
     * @return the start in ms from 00:00
     */
    long getStart() {
        // Accepts HH:MM or HH:MM:SS: "08:00" gives 28,800 s, so 28,800,000 ms. Bad text throws a
        // runtime parse exception, which the action wrapper reports.
        return LocalTime.parse(startTextField.getText()).toSecondOfDay() * 1000L;
    }

    byte getDay() {
        // Turns the day index into its bit: Wednesday, index 2, gives 1 << 2 = 4, the WEDNESDAY
        // constant.
        return (byte)(1 << dayComboBox.getSelectedIndex());
    }

    /**
     * @param field a text field holding "X Y"
     * @return a point feature at these coordinates
     */
    static Feature getPoint(JTextField field) {
        // Trims, then splits on runs of white space, so "  3.5   7 " gives 3.5 and 7; a missing or
        // non-numeric part throws a runtime exception. The feature has id 0 and no attribute.
        String[] xy = field.getText().trim().split("\\s+");
        return new DefaultFeature(0, new GeometryFactory().createPoint(new Coordinate(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]))),
                Collections.emptyList(), Collections.emptyList());
    }

    /**
     * Fills the combo boxes with the attribute names of the shapefile chosen in the panel, after a
     * first item "(None)" where a box has one.
     */
    @SafeVarargs
    final void fillAttributes(SelectFilePanel panel, JComboBox<String>... boxes) {
        panel.addActionListener(e -> {
            try {
                List<DefaultFeature> features = DefaultFeature.loadFeatures(panel.getSelectedFile(), false);
                for(JComboBox<String> box : boxes) {
                    // Checked before clearing, since removeAllItems also drops the "(None)" item.
                    boolean none = box.getItemCount() > 0 && box.getItemAt(0).equals("(None)");
                    box.removeAllItems();
                    if(none)
                        box.addItem("(None)");
                    // An empty shapefile leaves the boxes holding at most "(None)"; the names come
                    // from the first feature.
                    if(!features.isEmpty())
                        features.get(0).getAttributeNames().forEach(box::addItem);
                }
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(this, ex.getLocalizedMessage());
            }
        });
    }

    /**
     * Adds the action button and a close button, and lays the dialog out.
     */
    void addButtons(String text, Runnable action) {
        // Modal dialogs get Cancel and others get Close; both only dispose, without setting isOk.
        JButton button = new JButton(text), close = new JButton(isModal() ? "Cancel" : "Close");
        button.addActionListener(e -> {
            try {
                action.run();
            } catch (RuntimeException ex) {
                JOptionPane.showMessageDialog(this, "Error : " + ex.getLocalizedMessage());
            }
        });
        close.addActionListener(e -> dispose());
        addRow("", button, close);
        // Adds the rows box only here, so every addRow must come before this call.
        add(rows);
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * Closes the dialog as validated.
     */
    void ok() {
        isOk = true;
        dispose();
    }
}
