package edu.cmu.casos.ora.gui.matrixeditor.panel.changelist;

/**
 * The {@link ChangeListApplicatorInputDialog} provides three options for how to apply the change list
 */
public enum ApplyAsMethod {
	ALL_CHANGES("Apply all changes"), ONLY_DELETES("Apply only deletes"), ONLY_MERGES("Apply only merges");

	private String label;

	ApplyAsMethod(String s) {
		this.label = s;
	}

	/**
	 * The label doubles as the display text, so the combo box in the dialog shows it directly.
	 */
	public String toString() {
		return label;
	}
}
