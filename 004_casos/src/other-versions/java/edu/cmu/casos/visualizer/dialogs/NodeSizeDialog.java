/*
 * Opens the shared attribute dialog titled as a node size selector, with its own instruction text
 * and with the size option preselected as the current option once the visualization options are
 * initialised.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.visualizer.DrawableController;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NodeSizeDialog extends AttributeEverythingDialog{
    public NodeSizeDialog(CasosFrame f, DrawableController controller) {
        super(f, controller);
        this.setTitle("Node Size Selector");
    }

    @Override
    protected void createInstructionControls(JPanel InstructionPanel) {
        InstructionPanel.add(new JLabel("<html>Use this window to manipulate nodes by measure value or " +
                "attribute."));
        initVisOptions();
        currentOption = sizeOption;
        InstructionPanel.add(Box.createVerticalStrut(10));
    }
}
