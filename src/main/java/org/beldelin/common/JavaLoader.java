/*
 * Starts the program's Swing frame, either directly on the event thread or by running the frame
 * class's main in a child JVM whose heap comes from the "memory" preference. The child gets the
 * argument "launched", which its main uses to call launchGUI again without a new JVM. The parent
 * then only waits and returns the child's exit code as its own.
 */
package org.beldelin.common;

import java.io.File;
import java.io.IOException;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts a Swing program, in a new JVM with the memory set in the preferences if asked.
 */
public class JavaLoader {

    /**
     * @return the Implementation-Version of the jar holding this class, null outside a jar
     */
    public static String getVersion(Class c) {
        return c.getPackage().getImplementationVersion();
    }

    /**
     * Shows a new frame, or starts a new JVM doing so and exits with its code.
     * @param frameClass the JFrame class, whose main must call this method again with newJVM false when it has an argument
     * @param newJVM start a new JVM with the memory of the preferences
     * @param defaultMemoryMB the memory when none is set
     */
    public static void launchGUI(final Class<? extends JFrame> frameClass, boolean newJVM, int defaultMemoryMB) {
        if(newJVM) {
            int mem = Config.getPrefs().getInt("memory", defaultMemoryMB);
            try {
                // Runs the java binary of the running JVM with the same class path, so the child
                // runs the same code; inheritIO shares this console with it.
                Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                        "-Xmx" + mem + "M", "-cp", System.getProperty("java.class.path"), frameClass.getName(), "launched")
                        .inheritIO().start();
                // Exits this JVM with the child's code, so the frame is never shown in the parent.
                System.exit(p.waitFor());
            } catch (IOException | InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        }
        SwingUtilities.invokeLater(() -> {
            try {
                // Needs a public no-argument constructor and runs on the event thread.
                frameClass.getConstructor().newInstance().setVisible(true);
            } catch (ReflectiveOperationException ex) {
                throw new RuntimeException(ex);
            }
        });
    }
}
