/*
 * Draws the outlines of a collection of features, kept by reference, and reports their combined
 * envelope.
 */
package org.beldelin.drawshape.layer;

import com.vividsolutions.jts.awt.ShapeWriter;
import com.vividsolutions.jts.geom.Envelope;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Collection;
import org.beldelin.data.feature.Feature;

/**
 * Draws the geometries of features, in a colour given by the layer name.
 */
public class FeatureLayer extends Layer {

    private final Collection<? extends Feature> features;

    public FeatureLayer(String name, Collection<? extends Feature> features) {
        super(name);
        this.features = features;
    }

    @Override
    public Envelope getBounds() {
        Envelope env = new Envelope();
        for(Feature f : features)
            env.expandToInclude(f.getGeometry().getEnvelopeInternal());
        return env;
    }

    @Override
    public void draw(Graphics2D g, ShapeWriter writer) {
        // The low 8 bits of the name's hash pick a hue from 0 to 1, so the same name always gets
        // the same colour; a hash ending in 0x80 gives a hue of about 0.5.
        g.setColor(Color.getHSBColor((getName().hashCode() & 0xff) / 255f, 0.9f, 0.7f));
        for(Feature f : features)
            g.draw(writer.toShape(f.getGeometry()));
    }
}
