/*
 * Combines child layers into one layer. Adding a child hooks its change listener to this group's
 * own, so a change anywhere below reaches the group's listener. Bounds and drawing cover only the
 * visible children.
 */
package org.beldelin.drawshape.layer;

import com.vividsolutions.jts.awt.ShapeWriter;
import com.vividsolutions.jts.geom.Envelope;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A layer holding other layers, the first drawn over the others.
 */
public class DefaultGroupLayer extends Layer {

    private final List<Layer> layers = new ArrayList<>();
    private final boolean expanded;

    public DefaultGroupLayer(String name) {
        this(name, false);
    }

    /**
     * @param expanded whether the layer tree shows the sub layers at first
     */
    public DefaultGroupLayer(String name, boolean expanded) {
        super(name);
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * This is the live list; layers added through it get no listener and fire no change.
     */
    public List<Layer> getLayers() {
        return layers;
    }

    public void addLayerFirst(Layer l) {
        add(0, l);
    }

    public void addLayerLast(Layer l) {
        add(layers.size(), l);
    }

    private void add(int index, Layer l) {
        layers.add(index, l);
        l.setListener(this::fireChanged);
        fireChanged();
    }

    @Override
    public Envelope getBounds() {
        // With no visible child the envelope stays null, and MapViewer then draws nothing.
        Envelope env = new Envelope();
        for(Layer l : layers)
            if(l.isVisible())
                env.expandToInclude(l.getBounds());
        return env;
    }

    @Override
    public void draw(Graphics2D g, ShapeWriter writer) {
        // Drawn from last to first so that the first layer ends up on top.
        for(int i = layers.size() - 1; i >= 0; i--)
            if(layers.get(i).isVisible())
                layers.get(i).draw(g, writer);
    }
}
