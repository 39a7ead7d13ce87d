package edu.cmu.casos.visualizer3d.org.wilmascope.gui;

import edu.cmu.casos.visualizer3d.org.wilmascope.control.GraphControl;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;

/**
 * The commands of the 3-D view: run and stop the layout, and centre the graph.
 */
public class Actions {
    private static final Actions instance = new Actions();
    private final List<Action> actions = new ArrayList<Action>();

    public static Actions getInstance() {
        return instance;
    }

    /** Makes the commands for the graph, with a button for each on the control panel. */
    public void init(JFrame frame, final GraphControl graphControl, ControlPanel controlPanel) {
        // Clearing makes a repeated init replace the commands rather than add to them.
        actions.clear();
        actions.add(new AbstractAction("Start Layout") {
            public void actionPerformed(ActionEvent e) {
                // A second Start while the layout runs does not start another thread.
                graphControl.getRootCluster().unfreeze();
            }
        });
        actions.add(new AbstractAction("Stop Layout") {
            public void actionPerformed(ActionEvent e) {
                graphControl.getRootCluster().freeze();
            }
        });
        actions.add(new AbstractAction("Centre Graph") {
            public void actionPerformed(ActionEvent e) {
                graphControl.centreGraph();
            }
        });
        // Everything in the panel is removed, not only earlier buttons.
        controlPanel.removeAll();
        for (Action a : actions) {
            controlPanel.add(new JButton(a));
        }
    }

    public List<Action> getActions() {
        return actions;
    }
}
