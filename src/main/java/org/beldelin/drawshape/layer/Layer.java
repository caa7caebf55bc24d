/*
 * The base of the map layers: a name, a visibility flag and one change listener, which setVisible
 * and subclasses fire through fireChanged. Groups chain these listeners so that changes bubble up
 * to the viewer.
 */
package org.beldelin.drawshape.layer;

import com.vividsolutions.jts.awt.ShapeWriter;
import com.vividsolutions.jts.geom.Envelope;
import java.awt.Graphics2D;

/**
 * A named layer of the map that can be hidden.
 */
public abstract class Layer {

    private final String name;
    private boolean visible = true;
    /** Told of a change of this layer or of its sub layers */
    private Runnable listener;

    protected Layer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        fireChanged();
    }

    void fireChanged() {
        // A layer with no listener changes without notifying anyone.
        if(listener != null)
            listener.run();
    }

    /**
     * Makes a change of this layer call the listener.
     */
    public void setListener(Runnable listener) {
        // Replaces any earlier listener, so a layer placed in two groups notifies only the last
        // one.
        this.listener = listener;
    }

    /**
     * @return the envelope of what this layer draws
     */
    public abstract Envelope getBounds();

    /**
     * Draws the layer, its geometries turned into shapes by the writer.
     */
    public abstract void draw(Graphics2D g, ShapeWriter writer);
}
