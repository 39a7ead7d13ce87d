package edu.cmu.casos.visualizer3d.org.wilmascope.gui;

import edu.cmu.casos.visualizer3d.org.wilmascope.control.GraphControl;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * The menu bar of the 3-D view: a Graph menu with the commands of Actions.
 */
public class MenuBar extends JMenuBar {
    public MenuBar(JFrame frame, Actions actions, GraphControl graphControl, ControlPanel controlPanel, boolean applet) {
        JMenu graph = new JMenu("Graph");
        // Each Action is shared with the cluster popup menu, so its enabled state and name show
        // alike in both.
        for (Action a : actions.getActions()) {
            graph.add(a);
        }
        add(graph);
    }
}
