/*
 * Builds the K-FOG option panel from the controls of the shared FOG base plus a group-count
 * spinner, all laid out in one vertical box.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;

import java.awt.BorderLayout;

import javax.swing.SpinnerNumberModel;

/**
 * JPanel for K-FOG parameters UI.
 */
public class KFogParametersControl extends AbstractFogParametersControl {
	private LabeledSpinnerComponent numberOfGroupsSpinner;

	public KFogParametersControl() {
		super(SubgroupAlgorithm.KFOG);

		// createControls must run first: layoutControls adds numberOfGroupsSpinner, which is null
		// until createControls assigns it.
		createControls();
		layoutControls();

		setShowGraphSelector(false);
	}

	/**
	 * Returns the number of groups to search for.
	 */
	public int getNumberOfGroups() {
		return numberOfGroupsSpinner.getValue();
	}

	protected void createControls() {
		super.createControls();

		// The group count defaults to 3, within 1 to 500.
		numberOfGroupsSpinner = new LabeledSpinnerComponent("Find this many groups:", new SpinnerNumberModel(3, 1, 500, 1));
	}

	/**
	 * Hiding the spinner keeps its value, so getNumberOfGroups still returns it.
	 */
	public void setShowNumberOfGroupsSpinner(boolean show) {
		numberOfGroupsSpinner.setVisible(show);
	}

	protected void layoutControls() {
		WindowUtils.VerticalBoxPanel box = new WindowUtils.VerticalBoxPanel();

		box.alignLeft(graphSelector);

		box.strut(3);
		box.alignLeft(clusterLabel);
		box.strut(2);

		box.alignLeft(treesPerNode);
		box.alignLeft(source);
		box.strut(3);
		box.alignLeft(treeSize);
		box.alignLeft(target);
		box.strut(3);

		box.alignLeft(numberOfGroupsSpinner);

		add(WindowUtils.alignLeft(box), BorderLayout.NORTH);
	}
}
