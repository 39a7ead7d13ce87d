/*
 * Shows a single button at the top of the simulation-run workflow panel, and each click on it is
 * forwarded to runSimulation.
 */
package edu.cmu.casos.orgahead.gui;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.orgahead.controller.DynadsController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

class SimulationPanel extends DynadsPanel {	
    JButton runButton = new JButton("Run the simulation");
    
    public SimulationPanel(DynadsController controller) {
        super(WorkflowItem.RUN_SIMULATION, controller);
        add(WindowUtils.createNorthPanel(runButton));
        
        runButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                runSimulation();
            }
        });
    }
    
    /**
     * Swing calls this from the button's listener on the event thread, so a subclass that
     * overrides it to perform a run blocks the interface until it returns.
     */
    protected void runSimulation() {
    }
}
