/*
 * Builds the option panel shared by Newman-style algorithms, with the algorithm passed in by the
 * subclass or caller. Two radio buttons choose an automatic or a fixed group count, and the
 * spinner sits next to the fixed choice.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.gui.controls.labeled.ButtonLabeledComponent;
import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class GenericNewmanParametersControl extends SubgroupParametersComponent<SubgroupAlgorithm> {
	private JRadioButton automaticNumberOfGroupsButton, numberOfGroupsButton;
	private JSpinner numberOfGroupsSpinner;

	public GenericNewmanParametersControl(SubgroupAlgorithm algorithm) {
		super(algorithm);
		WindowUtils.VerticalBoxPanel box = new WindowUtils.VerticalBoxPanel();

		automaticNumberOfGroupsButton = new JRadioButton("Automatically determine number of groups", true);
		automaticNumberOfGroupsButton.setOpaque(false);
		box.alignLeft(automaticNumberOfGroupsButton);

		numberOfGroupsButton = new JRadioButton("Find this many groups:", false);
		numberOfGroupsButton.setOpaque(false);

		// The fixed count defaults to 3, within 1 to 500.
		numberOfGroupsSpinner = new JSpinner(new SpinnerNumberModel(3, 1, 500, 1));
		numberOfGroupsSpinner.setOpaque(false);

		ButtonLabeledComponent component = new ButtonLabeledComponent(numberOfGroupsButton, numberOfGroupsSpinner);
		box.alignLeft(component);

		add(box, BorderLayout.NORTH);

		// The group makes the two radio buttons mutually exclusive, with automatic selected at
		// start.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(automaticNumberOfGroupsButton);
		buttonGroup.add(numberOfGroupsButton);
	}

	public boolean isAutomaticalNumberOfGroups() {
		return automaticNumberOfGroupsButton.isSelected();
	}

	/**
	 * Returns the spinner value even when automatic is selected; check isAutomaticalNumberOfGroups
	 * to know which choice is active.
	 */
	public int getNumberOfGroups() {
		return (Integer) numberOfGroupsSpinner.getValue();
	}

	public boolean validateValues() {
		// No validation necessary
		return true;
	}
}
