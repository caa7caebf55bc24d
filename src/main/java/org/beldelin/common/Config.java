/*
 * Keeps one static preferences node, at first the node of this package, which setNodeClass can
 * switch to another package. getPrefs returns whichever node is current, so the switch should come
 * before any setting is read.
 */
package org.beldelin.common;

import java.util.prefs.Preferences;

/**
 * Holds the preferences node where the program settings live.
 */
public class Config {

    private static Preferences prefs = Preferences.userNodeForPackage(Config.class);

    /**
     * Uses the preferences node of the package of this class.
     * @param c the main class of the program
     */
    public static void setNodeClass(Class c) {
        prefs = Preferences.userNodeForPackage(c);
    }

    public static Preferences getPrefs() {
        return prefs;
    }
}
