/*
 * Shows a tree of layer check boxes next to a map panel fitted to the bounds of the visible
 * layers. Clicking a tree row flips that layer's visibility. The change bubbles through the layer
 * listeners to the root, whose listener is refresh; refresh rebuilds the tree and repaints the map
 * on the event thread. createNode makes a snapshot of the layers, so the tree is rebuilt on every
 * change rather than updated.
 */
package org.beldelin.drawshape.ui;

import com.vividsolutions.jts.awt.ShapeWriter;
import com.vividsolutions.jts.geom.Envelope;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import org.beldelin.drawshape.layer.DefaultGroupLayer;
import org.beldelin.drawshape.layer.Layer;

/**
 * Shows the layer tree, a check box per layer for its visibility, beside the map of the visible
 * layers fitted to the window.
 */
public class MapViewer extends JPanel {

    /**
     * Declared before tree, whose initialiser builds the first nodes from it.
     */
    private DefaultGroupLayer rootLayer = new DefaultGroupLayer("Layers", true);
    private final JTree tree = new JTree(createNode(rootLayer));
    private final JScrollPane treePane = new JScrollPane(tree);

    private final JPanel map = new JPanel() {
        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Envelope env = rootLayer.getBounds();
            if(env.isNull())
                return;
            // Fits the bounds into the panel with a 5 px margin on each side, taking the smaller
            // axis scale so the aspect ratio is kept. The 1e-6 floor keeps a single point or a
            // flat extent from dividing by zero. Bounds 100 wide and 50 high in a 210 by 110 panel
            // give min(200/100, 100/50) = 2.
            double scale = Math.min((getWidth() - 10) / Math.max(env.getWidth(), 1e-6), (getHeight() - 10) / Math.max(env.getHeight(), 1e-6));
            // Screen y grows downward, so y is flipped and the minimum corner lands at (5, height
            // - 5).
            rootLayer.draw((Graphics2D)g, new ShapeWriter((src, dest) ->
                    dest.setLocation(5 + (src.x - env.getMinX()) * scale, getHeight() - 5 - (src.y - env.getMinY()) * scale)));
        }
    };

    public MapViewer() {
        super(new BorderLayout());
        treePane.setPreferredSize(new Dimension(160, 100));
        // Zero turns off expanding on clicks, so a click only toggles visibility.
        tree.setToggleClickCount(0);
        tree.setCellRenderer((t, value, selected, expanded, leaf, row, focus) -> {
            Layer l = layer(value);
            // A fresh box only paints the state; the mouse listener below handles the clicks.
            JCheckBox box = new JCheckBox(l.getName(), l.isVisible());
            box.setOpaque(false);
            return box;
        });
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                if(path != null)
                    layer(path.getLastPathComponent()).setVisible(!layer(path.getLastPathComponent()).isVisible());
            }
        });
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePane, map));
        // Registers the listener on the first root and shows it.
        setRootLayer(rootLayer);
    }

    public void setTreeLayerVisible(boolean visible) {
        treePane.setVisible(visible);
    }

    public Layer getLayers() {
        return rootLayer;
    }

    public void setRootLayer(DefaultGroupLayer layer) {
        rootLayer = layer;
        layer.setListener(this::refresh);
        refresh();
    }

    private static Layer layer(Object treeNode) {
        return (Layer)((DefaultMutableTreeNode)treeNode).getUserObject();
    }

    private static DefaultMutableTreeNode createNode(Layer l) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(l);
        if(l instanceof DefaultGroupLayer)
            for(Layer sub : ((DefaultGroupLayer)l).getLayers())
                node.add(createNode(sub));
        return node;
    }

    /**
     * Rebuilds the tree, keeping the groups open that were, and redraws the map.
     */
    private void refresh() {
        SwingUtilities.invokeLater(() -> {
            Set<Layer> open = new HashSet<>();
            // Null when the root is collapsed; layers are kept rather than tree nodes because the
            // nodes are about to be replaced.
            Enumeration<TreePath> paths = tree.getExpandedDescendants(new TreePath(tree.getModel().getRoot()));
            while(paths != null && paths.hasMoreElements())
                open.add(layer(paths.nextElement().getLastPathComponent()));
            tree.setModel(new DefaultTreeModel(createNode(rootLayer)));
            // getRowCount grows as rows expand, so the children of a reopened group are visited
            // and can be reopened too.
            for(int i = 0; i < tree.getRowCount(); i++) {
                Layer l = layer(tree.getPathForRow(i).getLastPathComponent());
                if(open.contains(l) || l instanceof DefaultGroupLayer && ((DefaultGroupLayer)l).isExpanded())
                    tree.expandRow(i);
            }
            map.repaint();
        });
    }
}
