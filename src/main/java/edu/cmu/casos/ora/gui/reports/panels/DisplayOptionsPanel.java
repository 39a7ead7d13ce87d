/*
 * Holds the option to show key node tables, as a checkbox above an indented spinner that sets how
 * many ranked nodes to display.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;

/**
 * Contains all widgets to set report display options
 */
class DisplayOptionsPanel extends JPanel {
	private JCheckBox displayRankedNodesButton;
	private LabeledSpinnerComponent rankedNodesSpinner;

	public DisplayOptionsPanel() {
		super(new BorderLayout());
		createControls();
		layoutControls();
	}

	protected void createControls() {
		displayRankedNodesButton = new JCheckBox("Display key node tables", false);
		rankedNodesSpinner = new LabeledSpinnerComponent("Select the number of ranked nodes to display: ");
		// The spinner defaults to 100 ranked nodes and ranges from 1 to 500 in steps of 1.
		rankedNodesSpinner.setModel(new SpinnerNumberModel(100, 1, 500, 1));

		// Ties the spinner's enabled state to the checkbox through ButtonTriggerEnable, and
		// disables the spinner at first to match the unticked box.
		final ButtonTriggerEnable enabler = new ButtonTriggerEnable(displayRankedNodesButton);
		enabler.addReceiver(rankedNodesSpinner);
		enabler.enableReceivers(false);
	}

	protected void layoutControls() {
		WindowUtils.VerticalBoxPanel content = new WindowUtils.VerticalBoxPanel();
		content.alignLeft(displayRankedNodesButton);
		content.strut(3);
		content.alignLeft(25, rankedNodesSpinner);
		add(content, BorderLayout.NORTH);
	}

	public int getNumberOfRankedEntities() {
		// Returns the spinner's value even while the spinner is disabled.
		return rankedNodesSpinner.getValue();
	}
}
