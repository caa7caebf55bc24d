/*
 * Non-modal dialog that, on each Compute, searches the total network forward from the origin point
 * at the chosen day and time. It then draws the path to the destination as a new top layer and
 * shows its cost.
 */
package org.beldelin.modaccess;

import java.util.HashMap;
import java.util.Map;
import javax.swing.JLabel;
import javax.swing.JTextField;
import org.beldelin.common.DayTime;
import org.beldelin.drawshape.layer.DefaultGroupLayer;
import org.beldelin.drawshape.layer.FeatureLayer;
import org.beldelin.network.MultiNetwork;
import org.geotools.graph.structure.Edge;
import org.geotools.graph.structure.Node;

/**
 * Computes the shortest path between two points and adds its edges to the map.
 */
public class PathDialog extends FormDialog {

    public PathDialog(MainFrame frame) {
        super(frame, "Path", false);
        JTextField origTextField = new JTextField(15), destTextField = new JTextField(15);
        JLabel costLabel = new JLabel(" ");
        addRow("Origin (X Y)", origTextField);
        addRow("Destination (X Y)", destTextField);
        addTimeRows();
        addRow("", costLabel);
        addButtons("Compute", () -> {
            MultiNetwork net = frame.getTotalNetwork();
            boolean minDist = minDistCheckBox.isSelected();
            long time = DayTime.getTotalTime(getStart(), getDay());
            // Filled by search with the edge that reaches each node, so getPath can walk back from
            // the arrival.
            Map<Node, Edge> prev = new HashMap<>();
            // reverse is false throughout, so the time given is the departure.
            Map<Node, Double> costs = net.search(net.getStartNodes(net.getLocations(getPoint(origTextField)), minDist, time, false), minDist, time, false, prev);
            Map.Entry<Node, Double> end = net.getArrival(costs, net.getLocations(getPoint(destTextField)), minDist, time, false);
            if(end == null)
                costLabel.setText("No path found");
            else {
                ((DefaultGroupLayer)frame.getMapViewer().getLayers()).addLayerFirst(new FeatureLayer("Path", net.getPath(prev, end.getKey(), false)));
                // Distance costs are shown in map units, and time costs are converted from ms to
                // minutes.
                costLabel.setText("Cost : " + (minDist ? end.getValue() : end.getValue() / 60000) + (minDist ? "" : " min"));
            }
            // Repacked so the dialog fits the new label text.
            pack();
        });
    }
}
