/*
 * Opens a Swing file chooser, either in folder-only mode or filtered on one extension, and returns
 * the choice.
 */
package org.beldelin.common;

import java.io.File;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Small user interface helpers.
 */
public class Util {

    /**
     * Asks for a file in an open dialog.
     * @param extension the extension with its dot, null to choose a folder
     * @param description the description of the file type
     * @return the chosen file, null if cancelled
     */
    public static File getFile(String extension, String description) {
        JFileChooser chooser = new JFileChooser();
        if(extension == null)
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        else
            chooser.setFileFilter(new FileNameExtensionFilter(description, extension.substring(1)));
        // A null parent centres the dialog on the screen.
        return chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }
}
