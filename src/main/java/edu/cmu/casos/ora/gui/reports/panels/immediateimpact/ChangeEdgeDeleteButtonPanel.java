/*
 * Keeps a list of ChangeEdgeControl rows tied to one Graph. Its New and Clear buttons add a row or
 * empty the list. On request it collects each row's ChangeEdge or checks each row's input.
 * initialize() creates the buttons. initialize(Graph) stores the graph for rows made later and
 * also rebinds every row that already exists.
 */
package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

import edu.cmu.casos.gui.controls.DeleteButtonPanel;
import edu.cmu.casos.metamatrix.Graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

public class ChangeEdgeDeleteButtonPanel extends DeleteButtonPanel<ChangeEdgeControl> {

    private Graph graph;

    public ChangeEdgeDeleteButtonPanel() {
        super(true);
    }

    public void initialize() {
        final JButton newButton = new JButton("New");
        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Each new row is set up the way this panel is set up: first the no-argument
                // initializer, then the graph. If initialize(Graph) has not run yet, graph is
                // still null here.
                ChangeEdgeControl control = new ChangeEdgeControl();
                control.initialize();
                control.initialize(graph);
                addUserComponent(control);
            }
        });

        final JButton clearButton = new JButton("Clear");
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                clearUserComponents();
            }
        });

        super.addButton(newButton);
        super.addButton(clearButton);
    }

    public void initialize(Graph graph) {
        this.graph = graph;
        for (ChangeEdgeControl control : super.getUserComponentList()) {
            control.initialize(graph);
        }
    }

    protected Graph getGraph() {
        return graph;
    }

    /**
     * Gives one ChangeEdge per row, in list order, so a panel with no rows gives an empty list.
     */
    public List<ChangeEdge> getChangeEdges() {
        List<ChangeEdge> changeEdges = new ArrayList<ChangeEdge>();
        for (ChangeEdgeControl control : super.getUserComponentList()) {
            changeEdges.add(control.getEdgeChange());
        }
        return changeEdges;
    }

    /**
     * Stops at the first row that fails, so later rows are not checked. An empty list passes.
     */
    public boolean validateUserInput() {
        for (ChangeEdgeControl control : super.getUserComponentList()) {
            if (!control.validateUserInput()) {
                return false;
            }
        }
        return true;
    }

}
