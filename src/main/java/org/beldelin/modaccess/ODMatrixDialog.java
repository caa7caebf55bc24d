/*
 * Lets the user pick origin and destination stops from the loaded total network and, on OK, stores
 * their ids and the time settings in package-visible fields.
 */
package org.beldelin.modaccess;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import org.beldelin.network.data.NodeProperties;
import org.beldelin.network.data.Stop;

/**
 * Asks for the origin and destination stops of a matrix, and its start, day and period.
 */
public class ODMatrixDialog extends FormDialog {

    /** The ids as text of the chosen stops */
    List<String> nodeOrigins = new ArrayList<>(), nodeDestinations = new ArrayList<>();
    boolean minDist;
    /** ms from 00:00 */
    long start;
    byte day;
    /** minutes */
    int period;

    /**
     * @param owner the MainFrame whose loaded stops are listed
     */
    public ODMatrixDialog(Frame owner, boolean modal) {
        super(owner, "OD matrix", modal);
        List<NodeProperties> stops = new ArrayList<>();
        // The owner is cast to MainFrame, so any other frame fails here; only nodes whose
        // parameter is a Stop are offered.
        for(NodeProperties n : ((MainFrame)owner).getTotalNetwork().getNodes())
            if(n.getParam() instanceof Stop)
                stops.add(n);
        // Each list gets its own array of the same stops, so the two selections are independent.
        JList<NodeProperties> origList = new JList<>(stops.toArray(new NodeProperties[0])), destList = new JList<>(stops.toArray(new NodeProperties[0]));
        // The period runs from 1 to 1440 minutes, a full day at most.
        JSpinner periodSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 1440, 1));
        addRow("Origins", new JScrollPane(origList));
        addRow("Destinations", new JScrollPane(destList));
        addTimeRows();
        addRow("Period (min)", periodSpinner);
        addButtons("OK", () -> {
            for(NodeProperties n : origList.getSelectedValuesList())
                nodeOrigins.add(((Stop)n.getParam()).getId().toString());
            for(NodeProperties n : destList.getSelectedValuesList())
                nodeDestinations.add(((Stop)n.getParam()).getId().toString());
            minDist = minDistCheckBox.isSelected();
            start = getStart();
            day = getDay();
            period = (Integer)periodSpinner.getValue();
            ok();
        });
    }
}
