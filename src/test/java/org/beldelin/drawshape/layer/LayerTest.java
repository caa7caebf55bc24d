/*
 * Exercises the layer tree with a root group, a subgroup and two feature layers built from WKT.
 */
package org.beldelin.drawshape.layer;

import static org.junit.jupiter.api.Assertions.*;

import com.vividsolutions.jts.geom.Envelope;
import java.util.List;
import org.beldelin.modaccess.TestData;
import org.junit.jupiter.api.Test;

public class LayerTest {

    /**
     * The map redraws on any change below its root layer, and fits the visible layers only.
     */
    @Test
    public void changesReachTheRoot() throws Exception {
        DefaultGroupLayer root = new DefaultGroupLayer("Layers", true), group = new DefaultGroupLayer("net");
        // A one-element array lets the listener lambda keep a count.
        int[] changes = {0};
        root.setListener(() -> changes[0]++);
        root.addLayerLast(group);
        Layer far = new FeatureLayer("far", TestData.features(List.of(), new Object[] {"POINT(100 100)"}));
        group.addLayerFirst(new FeatureLayer("near", TestData.features(List.of(), new Object[] {"LINESTRING(0 0, 10 5)"})));
        group.addLayerLast(far);
        far.setVisible(false);
        // Four changes: adding the group, the two feature layers, then hiding far.
        assertEquals(4, changes[0]);
        // Only the near line's envelope counts, far's point at 100 100 being hidden.
        assertEquals(new Envelope(0, 10, 0, 5), root.getBounds());
    }
}
