/*
 * Builds a new popup menu at the mouse position in parent each time callback runs, for a click on
 * no node or edge. Its Show All item shows every node and edge of the root cluster, then unfreezes
 * that cluster. The remaining items are the shared Action objects of Actions, so they appear only
 * after Actions.init has filled that list.
 */
package edu.cmu.casos.visualizer3d.org.wilmascope.gui;

import edu.cmu.casos.visualizer3d.org.wilmascope.control.GraphControl;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * The menu of the graph, for a click on no node or edge: Show All and the commands of Actions.
 */
public class ClusterOptionsMenu implements GraphControl.OptionsClient {
    private final Component parent;
    private final GraphControl graphControl;

    public ClusterOptionsMenu(Component parent, GraphControl graphControl, ControlPanel controlPanel) {
        this.parent = parent;
        this.graphControl = graphControl;
    }

    public void callback(MouseEvent e, Object element) {
        JPopupMenu menu = new JPopupMenu();
        menu.add("Show All").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                for (GraphControl.Node n : graphControl.getRootCluster().getNodes()) {
                    n.show();
                }
                for (GraphControl.Edge edge : graphControl.getRootCluster().getEdges()) {
                    edge.show();
                }
                // Unfreezes as the Start Layout action does, so the layout runs again with the
                // restored elements in it.
                graphControl.getRootCluster().unfreeze();
            }
        });
        for (javax.swing.Action a : Actions.getInstance().getActions()) {
            menu.add(a);
        }
        menu.show(parent, e.getX(), e.getY());
    }
}
