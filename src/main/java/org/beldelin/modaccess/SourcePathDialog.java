/*
 * Non-modal dialog that searches the total network from one point and adds every reached node,
 * with its cost, as a point layer on top of the map.
 */
package org.beldelin.modaccess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import org.beldelin.common.DayTime;
import org.beldelin.data.feature.DefaultFeature;
import org.beldelin.drawshape.layer.DefaultGroupLayer;
import org.beldelin.drawshape.layer.FeatureLayer;
import org.beldelin.network.MultiNetwork;
import org.beldelin.network.data.NodeProperties;
import org.geotools.graph.structure.Node;

/**
 * Computes the cost from a source point to every node and adds them to the map with their COST.
 */
public class SourcePathDialog extends FormDialog {

    public SourcePathDialog(MainFrame frame) {
        super(frame, "Source paths", false);
        JTextField srcTextField = new JTextField(15);
        JCheckBox reverseCheckBox = new JCheckBox("reverse: start is the arrival time");
        addRow("Source (X Y)", srcTextField);
        addTimeRows();
        addRow("", reverseCheckBox);
        addButtons("Compute", () -> {
            MultiNetwork net = frame.getTotalNetwork();
            boolean minDist = minDistCheckBox.isSelected(), reverse = reverseCheckBox.isSelected();
            long time = DayTime.getTotalTime(getStart(), getDay());
            // No predecessor map is passed, since only costs are needed, not paths; with reverse
            // the costs are those of reaching the source by the given arrival time.
            Map<Node, Double> costs = net.search(net.getStartNodes(net.getLocations(getPoint(srcTextField)), minDist, time, reverse), minDist, time, reverse, null);
            List<DefaultFeature> points = new ArrayList<>();
            // Only nodes the search reached are in costs, so unreachable nodes get no point; COST
            // is in map units when minimizing distance and in minutes otherwise.
            costs.forEach((n, c) -> points.add(new DefaultFeature(((NodeProperties)n.getObject()).getId(), ((NodeProperties)n.getObject()).getPoint(),
                    Arrays.asList("COST"), Arrays.asList(minDist ? c : c / 60000))));
            ((DefaultGroupLayer)frame.getMapViewer().getLayers()).addLayerFirst(new FeatureLayer("Source paths", points));
        });
    }
}
