/*
 * Collects delimiter settings for one field from four stacked, left-aligned controls: a "Delimited
 * by" checkbox, a text field of delimiter characters, and space and tab checkboxes. setEnabled
 * switches all four together, and callers read isSelected and getDelimiters once the user has
 * edited them.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.twitter.delimited;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class DelimitedFieldControl extends WindowUtils.VerticalBoxPanel {
	private JCheckBox delimitedCheckbox = new JCheckBox("Delimited by:", false);
	private JTextField delimitersField = new JTextField();
	private JCheckBox spaceCheckbox = new JCheckBox("space", false);
	private JCheckBox tabCheckbox = new JCheckBox("tab", false);
	
	DelimitedFieldControl() {
		alignLeft(delimitedCheckbox, delimitersField, spaceCheckbox, tabCheckbox);
	}

	@Override
	public void setEnabled(boolean enabled) {
		delimitedCheckbox.setEnabled(enabled);
		delimitersField.setEnabled(enabled);
		spaceCheckbox.setEnabled(enabled);
		tabCheckbox.setEnabled(enabled);
		ButtonTriggerEnable.Create(delimitedCheckbox, delimitersField, spaceCheckbox, tabCheckbox);
	}

	public boolean isSelected() {
		return delimitedCheckbox.isSelected();
	}

	/**
	 * The typed text is trimmed, so spaces or tabs typed into the field are dropped and can only
	 * come from the checkboxes. For example, " ;, " with both boxes checked yields ";, \t", and an
	 * empty field with neither box checked yields "".
	 */
	public String getDelimiters() {
		String delimiters = delimitersField.getText().trim();
		if (spaceCheckbox.isSelected()) {
			delimiters += " ";
		}
		if (tabCheckbox.isSelected()) {
			delimiters += "\t";
		}
		return delimiters;
	}
}
