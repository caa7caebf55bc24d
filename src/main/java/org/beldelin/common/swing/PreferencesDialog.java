/*
 * Loads the "language", "memory" and "nbProc" preferences into a combo box and two spinners, and
 * writes all three back only when OK is pressed; closing the dialog any other way saves nothing.
 * The processor row starts hidden, and setProcPanelVisible shows it. initLanguage applies the
 * saved language by making it the default locale, so it must run before the interface is built.
 */
package org.beldelin.common.swing;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Locale;
import java.util.prefs.Preferences;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import org.beldelin.common.Config;

/**
 * Edits the language, the memory and the number of processors saved in the preferences.
 * Language and memory apply at the next start.
 */
public class PreferencesDialog extends JDialog {

    /** The languages the bundles ship, the empty one meaning the system default */
    private static final String[] LANGUAGES = {"", "en", "fr"};

    private final JPanel procPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

    public PreferencesDialog(Frame parent, boolean modal) {
        super(parent, "Preferences", modal);
        Preferences prefs = Config.getPrefs();
        JComboBox<String> langComboBox = new JComboBox<>(LANGUAGES);
        langComboBox.setRenderer(new javax.swing.DefaultListCellRenderer() {
            @Override
            public java.awt.Component getListCellRendererComponent(javax.swing.JList l, Object v, int i, boolean s, boolean f) {
                // Shows the empty code as "System default" and other codes by their language name
                // in the current default locale, for example "fr" as "French" under an English
                // locale.
                return super.getListCellRendererComponent(l, v.equals("") ? "System default" : new Locale(v.toString()).getDisplayLanguage(), i, s, f);
            }
        });
        langComboBox.setSelectedItem(prefs.get("language", ""));
        // Defaults to 1024 MB when nothing is saved, and ranges from 64 MB up to 1 << 20 =
        // 1,048,576 MB in steps of 256.
        JSpinner memSpinner = new JSpinner(new SpinnerNumberModel(prefs.getInt("memory", 1024), 64, 1 << 20, 256));
        // Defaults to the number of processors the JVM sees.
        JSpinner procSpinner = new JSpinner(new SpinnerNumberModel(prefs.getInt("nbProc", Runtime.getRuntime().availableProcessors()), 1, 1024, 1));
        JButton okButton = new JButton("OK");
        okButton.addActionListener(e -> {
            prefs.put("language", langComboBox.getSelectedItem().toString());
            prefs.putInt("memory", (Integer)memSpinner.getValue());
            // Saved even while its row is hidden, so the shown default gets stored.
            prefs.putInt("nbProc", (Integer)procSpinner.getValue());
            dispose();
        });
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p.add(new JLabel("Language (at next start)"));
        p.add(langComboBox);
        add(p);
        p = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p.add(new JLabel("Memory in MB (at next start)"));
        p.add(memSpinner);
        add(p);
        procPanel.add(new JLabel("Number of processors"));
        procPanel.add(procSpinner);
        // Stays hidden until setProcPanelVisible(true) is called.
        procPanel.setVisible(false);
        add(procPanel);
        add(okButton);
        pack();
        setLocationRelativeTo(parent);
    }

    public void setProcPanelVisible(boolean visible) {
        procPanel.setVisible(visible);
        // Repacks so the dialog grows or shrinks with the row.
        pack();
    }

    /**
     * Makes the saved language the default locale.
     */
    public static void initLanguage() {
        String lang = Config.getPrefs().get("language", "");
        // The empty code leaves the JVM's own default locale in place.
        if(!lang.isEmpty())
            Locale.setDefault(new Locale(lang));
    }
}
