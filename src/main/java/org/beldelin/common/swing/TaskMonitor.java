/*
 * Passes its arguments straight to ProgressMonitor, the title becoming its message, and adds no
 * behaviour.
 */
package org.beldelin.common.swing;

import java.awt.Component;
import javax.swing.ProgressMonitor;

/**
 * A progress dialog for a long task.
 */
public class TaskMonitor extends ProgressMonitor {

    public TaskMonitor(Component parent, String title, String note, int min, int max) {
        super(parent, title, note, min, max);
    }
}
