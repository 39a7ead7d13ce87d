/*
 * Node-size form of the attribute dialog: it sets its title, and when filling the instruction area
 * it adds a hint, initialises the visual options, and makes the size option current before adding
 * spacing.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.visualizer.DrawableController;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NodeSizeDialog extends AttributeEverythingDialog  {
	
	
	public NodeSizeDialog(CasosFrame controller, DrawableController dc) {
		super(controller, dc);
		setTitle("Node Size Selector");
	}

	@Override
	protected void createInstructionControls(JPanel instructions) {
		instructions.add(new JLabel("<html>Use this window to manipulate nodes by measure value or attribute."));
		this.initVisOptions(); 
		currentOption = sizeOption;	
		instructions.add(Box.createVerticalStrut(10));
	}
}
