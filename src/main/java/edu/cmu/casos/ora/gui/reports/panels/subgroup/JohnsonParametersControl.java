/*
 * Builds the Johnson option panel: a description, then a form with the relationship-type and
 * link-method combo boxes and a group-count spinner. The combo boxes are public fields read
 * directly. The spinner is reached only through setNumberOfGroupsEnabled and getNumberOfGroups.
 * validateValues accepts any input.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.gui.controls.VerticalFormPanel;
import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * JPanel for Johnson-specific parameters.
 */
public class JohnsonParametersControl extends SubgroupParametersComponent<SubgroupAlgorithm> {
	public JComboBox<String> relationshipType = new JComboBox<>();
	public JComboBox<String> linkMethod;
	private JSpinner numberOfGroupsSpinner;

	public JohnsonParametersControl() {
		super(SubgroupAlgorithm.JOHNSON);

		// Item order fixes the indices: Similarity is 0 and Dissimilarity is 1.
		relationshipType.addItem("Similarity");
		relationshipType.addItem("Dissimilarity");
		relationshipType.setToolTipText("<html>Indicates whether link values mean nodes are more similar or dissimilar.");

		linkMethod = new JComboBox<>();
		// The indices are CompleteLink 0, SingleLink 1 and AverageLink 2.
		linkMethod.addItem("CompleteLink");
		linkMethod.addItem("SingleLink");
		linkMethod.addItem("AverageLink");
		linkMethod.setToolTipText("<html>Indicates how to measure distance between two clusters:<ul>"
			+ "<li><b>CompleteLink</b> means the maximum distance between nodes in the two clusters"
			+ "<li><b>SingleLink</b> means the minimum distance between nodes in the two clusters"
			+ "<li><b>AverageLink</b> means the average distance between nodes in the two clusters.");

		// The group count defaults to 1, within 1 to 100.
		numberOfGroupsSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));

		WindowUtils.VerticalBoxPanel box = new WindowUtils.VerticalBoxPanel();
		box.alignLeft("<html>Johnson's algorithm iteratively combines nodes that are the most similar. "
			+ "The Relationship type below indicates whether link values mean nodes are similar or dissimilar.");
		box.strut(20);

		VerticalFormPanel form = new VerticalFormPanel(3);
		form.add("Relationship type:", relationshipType);
		form.add("Link method:", linkMethod);
		form.add("Find this many groups:", numberOfGroupsSpinner);
		box.alignLeft(form);

		this.add(WindowUtils.alignLeft(box), BorderLayout.NORTH);

		// This is the last step so that every control added above, including those in the form, is
		// made non-opaque.
		WindowUtils.setOpaqueRecursive(this, false);
	}

	public boolean validateValues() {
		return true;
	}

	public void setNumberOfGroupsEnabled(boolean enable) {
		numberOfGroupsSpinner.setEnabled(enable);
	}

	/**
	 * Returns the spinner value even while setNumberOfGroupsEnabled(false) has it disabled.
	 */
	public int getNumberOfGroups() {
		return (Integer) numberOfGroupsSpinner.getValue();
	}
}
