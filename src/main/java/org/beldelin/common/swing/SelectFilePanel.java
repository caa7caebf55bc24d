/*
 * Couples a path text field with a browse button. The button fills the field from the file chooser
 * and then fires the field's action listeners. Choosing a file and typing a path followed by Enter
 * therefore reach listeners in the same way.
 */
package org.beldelin.common.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.io.File;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import org.beldelin.common.Util;

/**
 * A text field holding a file path, with a button to browse for it.
 */
public class SelectFilePanel extends JPanel {

    private final JTextField field = new JTextField(25);

    /**
     * @param extension the extension with its dot, null for a folder
     * @param description the description of the file type
     */
    public SelectFilePanel(String extension, String description) {
        super(new BorderLayout());
        JButton browse = new JButton("...");
        browse.addActionListener(e -> {
            File f = Util.getFile(extension, description);
            if(f != null) {
                field.setText(f.getPath());
                // Fires the listeners as Enter would; FormDialog.fillAttributes relies on this to
                // read the chosen shapefile.
                field.postActionEvent();
            }
        });
        add(field);
        add(browse, BorderLayout.EAST);
    }

    /**
     * Listens to a file chosen with the button, or typed followed by Enter.
     */
    public void addActionListener(ActionListener l) {
        field.addActionListener(l);
    }

    /**
     * @return the file, null when the field is empty
     */
    public File getSelectedFile() {
        // Only exactly empty text gives null; any other text becomes a File, whether it exists or
        // not.
        return field.getText().isEmpty() ? null : new File(field.getText());
    }
}
