/*
 * Builds a popup at the mouse position in parent for a right click on a node. The menu is headed
 * by the node's label and offers Hide, which hides that node and unfreezes the root cluster, as
 * Start Layout does.
 */
package edu.cmu.casos.visualizer3d.org.wilmascope.gui;

import edu.cmu.casos.visualizer3d.org.wilmascope.control.GraphControl;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The menu of a node picked in the 3-D view: its label, and Hide.
 */
public class NodeOptionsMenu implements GraphControl.OptionsClient {
    private final Component parent;
    private final GraphControl graphControl;

    public NodeOptionsMenu(Component parent, GraphControl graphControl, ControlPanel controlPanel, JFrame frame) {
        this.parent = parent;
        this.graphControl = graphControl;
    }

    public void callback(MouseEvent e, Object element) {
        // element must be a Node, or the cast throws ClassCastException.
        final GraphControl.Node node = (GraphControl.Node) element;
        JPopupMenu menu = new JPopupMenu(node.getLabel());
        // The label item is disabled so that it serves as a title that does nothing when chosen.
        JMenuItem title = menu.add(node.getLabel());
        title.setEnabled(false);
        menu.addSeparator();
        menu.add("Hide").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                node.hide();
                graphControl.getRootCluster().unfreeze();
            }
        });
        menu.show(parent, e.getX(), e.getY());
    }
}
