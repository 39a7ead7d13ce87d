/*
 * Groups three check boxes that the apply dialog reads back after the user confirms. Two control
 * reduced form and one controls node matching strictness, and the reduced-form defaults are
 * auto-detect on and apply off.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.changelist;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;

import javax.swing.JCheckBox;

/**
 * Displays options for change lists
 */
public class ApplyOptionsPanel extends WindowUtils.VerticalBoxPanel {
	private JCheckBox autoDetectReducedForm = new JCheckBox("Auto detect reduced form", true);
	private JCheckBox applyReducedForm = new JCheckBox("Apply to meta-network in reduced form", false);
	private JCheckBox strictMatching;

	public ApplyOptionsPanel() {
		// Couples the auto-detect box to the apply-reduced-form box before either is laid out.
		ButtonTriggerEnable.CreateOpposite(autoDetectReducedForm, applyReducedForm);
		strictMatching = new JCheckBox("Match nodes exactly", true);
		strictMatching.setToolTipText("<html>Check this in order to merge nodes that match both Nodeset ID and Node ID.<br>" +
		"Uncheck to match only Node ID.<br>" +
		"If the meta-network is from automap, then this should usually be un-checked.");
		indentLeft(autoDetectReducedForm, 10);
		strut(3);
		indentLeft(applyReducedForm, 10);
		strut(5);
		indentLeft(strictMatching, 10);
		strut(15);
	}

	public void initialize(ApplyAsMethod method) {
		// Only ONLY_DELETES hides the reduced-form boxes, so a null method leaves them visible;
		// the strict-matching box stays visible in every case.
		boolean visible = !(ApplyAsMethod.ONLY_DELETES == method);
		autoDetectReducedForm.setVisible(visible);
		applyReducedForm.setVisible(visible);
	}

	public boolean isAutoDetectReducedForm() {
		return autoDetectReducedForm.isSelected();
	}

	public boolean isApplyReducedForm() {
		return applyReducedForm.isSelected();
	}

	public boolean isStrictMatching() {
		return strictMatching.isSelected();
	}
}
