/*
 * Builds a popup at the mouse position in parent for a right click on an edge, with one item,
 * Hide. Hide hides that edge and unfreezes the root cluster, as Start Layout does.
 */
package edu.cmu.casos.visualizer3d.org.wilmascope.gui;

import edu.cmu.casos.visualizer3d.org.wilmascope.control.GraphControl;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * The menu of an edge picked in the 3-D view: Hide.
 */
public class EdgeOptionsMenu implements GraphControl.OptionsClient {
    private final Component parent;
    private final GraphControl graphControl;

    public EdgeOptionsMenu(Component parent, GraphControl graphControl) {
        this.parent = parent;
        this.graphControl = graphControl;
    }

    public void callback(MouseEvent e, Object element) {
        // element must be an Edge, or the cast throws ClassCastException; the final reference lets
        // Hide act on the edge picked when the menu opened.
        final GraphControl.Edge edge = (GraphControl.Edge) element;
        JPopupMenu menu = new JPopupMenu();
        menu.add("Hide").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                edge.hide();
                graphControl.getRootCluster().unfreeze();
            }
        });
        menu.show(parent, e.getX(), e.getY());
    }
}
