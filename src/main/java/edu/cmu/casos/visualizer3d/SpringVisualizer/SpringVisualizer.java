/*
 * Asks the user, through two dialogs, for the graph to draw and the graph to use for row counts.
 * It then lays the network out in a new SpringEnvironment and opens a SpringVisualization window
 * on the result. Dismissing either dialog without a choice ends run with nothing built.
 */
package edu.cmu.casos.visualizer3d.SpringVisualizer;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.ora.gui.controller.OraController;

import javax.swing.JOptionPane;

public class SpringVisualizer implements Runnable {

    String visualizationNetwork;
    String rowSumNetwork;
    DynamicMetaNetwork networkOverTime;
    SpringEnvironment env;
    OraController controller;

    public SpringVisualizer(OraController controller, DynamicMetaNetwork n){
        this.controller = controller;
        this.networkOverTime = n;
    }

    @Override
    public void run() {
        Object[] possibleValues = networkOverTime.getMetaMatrix().getGraphIds().toArray();

        String selectedValue = "";
        String selectedValue2 = "";

        // The options are the graph ids of the network's meta matrix; the returned index picks the
        // id, and closing the dialog returns a negative value.
        int choice = JOptionPane.showOptionDialog(null,
				       "Select sub-graph to visualize:",
				       "Select Visualization Network",
				       JOptionPane.OK_CANCEL_OPTION,
				       JOptionPane.INFORMATION_MESSAGE,
				       null,
				       possibleValues,
				       0);
        // the dialog was closed without a selection
        if (choice < 0) {
            return;
        }
        selectedValue = (String)possibleValues[choice];

        int choice2 = JOptionPane.showOptionDialog(null,
				       "Select sub-graph to use for row counts:",
				       "Select Data Network",
				       JOptionPane.OK_CANCEL_OPTION,
				       JOptionPane.INFORMATION_MESSAGE,
				       null,
				       possibleValues,
				       0);
        if (choice2 < 0) {
            return;
        }
        selectedValue2 = (String)possibleValues[choice2];


        this.visualizationNetwork = selectedValue;
        this.rowSumNetwork = selectedValue2;

            // The layout must finish before the window is created, because the window's callbacks
            // read node positions and colors from this environment.
            env = new SpringEnvironment();
            
            System.out.println("Laying out nodes");

            env.annealing_DynamicMetaNetwork(visualizationNetwork, rowSumNetwork, this.networkOverTime);

            System.out.println("Creating frame");

            SpringVisualization visualization = new SpringVisualization(env, visualizationNetwork, rowSumNetwork, networkOverTime);

            visualization.frame.setVisible(true);
    }
}
