/*
 * Holds two check boxes, both unchecked at first, that control frequency handling, and copies
 * their states into SCMInputParameters. createControls must run before
 * setSelectedInvertFrequencies or getParameters, because both fields stay null until then.
 */
package edu.cmu.casos.scm.wizard;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.scm.SCMInputParameters;

import javax.swing.JCheckBox;

public class FrequencyParametersPanel extends WindowUtils.VerticalBoxPanel {
	protected JCheckBox ignoreZeroFrequenciesBox;
	protected JCheckBox invertFrequenciesBox;

	public void createControls() {
		ignoreZeroFrequenciesBox = new JCheckBox("Ignore zero frequencies", false);
		ignoreZeroFrequenciesBox.setToolTipText("<html>Click this to ignore frequency cells of value zero.<br>The model will not attempt to match zero values.<br>This will likely leading to a lower chi-square error.");
		invertFrequenciesBox = new JCheckBox("Invert frequency values", false);
		invertFrequenciesBox.setToolTipText("<html>Click to invert the frequency values before optimizing.<br>Zero frequency values when inverted are set to the maximum frequency value.");
		alignLeft(ignoreZeroFrequenciesBox);
		alignLeft(invertFrequenciesBox);
	}
	
	public void setSelectedInvertFrequencies(boolean selected) {
		this.invertFrequenciesBox.setSelected(selected);
	}

	/**
	 * No condition is checked, so the result is always true.
	 */
	public boolean validateParameters() {
		return true;
	}

	/**
	 * Writes both flags onto the given params object and leaves its other fields as they are.
	 */
	public void getParameters(SCMInputParameters params) {
		params.ignoreZeroFrequencies = ignoreZeroFrequenciesBox.isSelected();
		params.invertFrequencies = invertFrequenciesBox.isSelected();
	}
}
