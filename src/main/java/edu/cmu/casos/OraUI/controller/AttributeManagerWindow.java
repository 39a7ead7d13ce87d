/*
 * A dialog that pairs a node selector with a list under an instruction label. The layout is built
 * once in the constructor. Each time the dialog is shown, the node selector is reinitialised
 * first.
 */
package edu.cmu.casos.OraUI.controller;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorDialogComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.Utils.CasosDialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class AttributeManagerWindow extends CasosDialog {
	
	private final OraController controller;
	private NodeSelectorTabbedComponent nodeSelectorComponent;

	public AttributeManagerWindow(OraController controller) {
		// The dialog is owned by the controller's frame and gets its preferences model.
		super(controller.getOraFrame(), controller.getPreferencesModel());
		this.controller = controller;
	
		initUI();
	}

	private void initUI() {
		setLayout(new BorderLayout());
		setTitle("Attribute Manager");

		JPanel top = new JPanel(new BorderLayout());
		top.setBorder(new EmptyBorder(5,5,5,5));
		
		JLabel instructions = new JLabel("<html>Use this window to define sets of nodes, and to add specific attributes to those nodes.");
		instructions.setBorder( new EmptyBorder(4,4,8,4));

		
		JPanel panel = new JPanel(new GridLayout(1,2));
		// Kept in a field so that resetWindow can reach it later.
		nodeSelectorComponent = NodeSelectorDialogComponent.createBasicNodeSelectorComponent(controller, this);
		panel.add(nodeSelectorComponent, BorderLayout.WEST);
		
		final Object[] items = {"One", "Two", "Three"};
		JList list = new JList(items);		
		panel.add(list, BorderLayout.EAST);

		top.add(panel, BorderLayout.CENTER);
		top.add(instructions, BorderLayout.NORTH);
		
		add(top, BorderLayout.CENTER);
		
		
	}
	
	
	@Override
	public void setVisible(boolean visible) {
		// The reset runs before super.setVisible, so the dialog opens in a fresh state; hiding the
		// dialog skips it.
		if ( visible) {
			// Refresh the initial state of the dialog.
			resetWindow();
		}
		super.setVisible( visible);
	}

	/**
	 * Resets the node selector grid.
	 */
	private void resetWindow() {
		nodeSelectorComponent.initialize();
	}



	@Override
	protected void setDefaultBounds() {
		// Default placement is at the screen origin, 400 wide and 500 tall.
		setBounds(0, 0, 400, 500);
	}
}
