/*
 * Manages a growing list of AddNodeControl rows, with New and Clear buttons, on top of
 * DeleteButtonPanel. It keeps its own copy of the current nodesets so that rows added later get
 * the same choices. initialize(Collection) replaces that copy and refreshes every existing row.
 * getAddNodes and validateUserInput go through the rows in order.
 */
package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

import edu.cmu.casos.gui.controls.DeleteButtonPanel;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;

/**
 * Displays controls for adding nodes.
 *
 */
public class AddNodeDeleteButtonPanel extends DeleteButtonPanel<AddNodeControl> {
	private final List<Nodeset> nodesets;

	public AddNodeDeleteButtonPanel() {
		super(true);
		this.nodesets = new ArrayList<Nodeset>();
	}

	public void initialize() {
		JButton newButton = new JButton("New");
		newButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final AddNodeControl addNodeControl = new AddNodeControl();
				addNodeControl.initialize();
				// The no-argument initialize must come first, because it creates the combo box
				// that the second call fills.
				addNodeControl.initialize(nodesets);
				addUserComponent(addNodeControl);
			}
		});

		final JButton clearButton = new JButton("Clear");
		clearButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) { clearUserComponents(); }
		});

		super.addButton(newButton);
		super.addButton(clearButton);
	}

	public void initialize(Collection<Nodeset> nodesets) {
		// Replaces the stored list instead of adding to it, so a nodeset that has gone away is no
		// longer offered.
		this.nodesets.clear();
		this.nodesets.addAll(nodesets);

		for (AddNodeControl control : super.getUserComponentList()) {
			control.initialize(nodesets);
		}
	}

	/**
	 * Also removes every row, not just the stored nodesets.
	 */
	public void release() {
		this.nodesets.clear();
		super.clearUserComponents();
	}

	public List<ImmediateImpactAddNodes> getAddNodes() {
		List<ImmediateImpactAddNodes> addNodes = new ArrayList<ImmediateImpactAddNodes>();
		// A row with no nodeset adds a null entry, so the list can contain nulls.
		for (AddNodeControl control : super.getUserComponentList()) { addNodes.add(control.getAddNode()); }
		return addNodes;
	}

	public boolean validateUserInput() {
		for (AddNodeControl control : super.getUserComponentList()) {
			// Stops at the first invalid row, so only one error dialog appears.
			if (!control.validateUserInput()) { return false; } }
		return true;
	}
}
