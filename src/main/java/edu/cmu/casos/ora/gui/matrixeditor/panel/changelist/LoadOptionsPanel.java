/*
 * Two radio buttons, with Append selected at start, that the load dialog embeds. After loading,
 * the manager dialog reads them to decide whether to clear the existing change list first.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.changelist;

import edu.cmu.casos.gui.util.WindowUtils;

import javax.swing.JRadioButton;

public class LoadOptionsPanel extends WindowUtils.VerticalBoxPanel {

	private JRadioButton appendToExistingChangelist = new JRadioButton("Append to the existing change list", true);
	private JRadioButton overwriteExistingChangelist = new JRadioButton("Overwrite the existing change list");

	public LoadOptionsPanel() {
		super();

		// Putting both buttons in one group makes them exclusive, so exactly one of isOverwrite
		// and isAppend is true.
		WindowUtils.createButtonGroup(appendToExistingChangelist, overwriteExistingChangelist);
		super.alignLeft("<html>Options:");
		super.strut(10);
		super.alignLeft(5, appendToExistingChangelist);
		super.alignLeft(5, overwriteExistingChangelist);
	}

	public boolean isOverwrite() {
		return overwriteExistingChangelist.isSelected();
	}

	public boolean isAppend() {
		return appendToExistingChangelist.isSelected();
	}
}
