/*
 * Menu entries for the change list manager dialog. Each holds a display label and a tooltip that
 * MenuUtils reads through the IEnumAction methods. The dialog pairs each constant with its own
 * listener, so the listener, not the label, decides what an entry does.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.changelist;

import edu.cmu.casos.gui.util.MenuUtils;

public enum ChangeListManagerMenuItem implements MenuUtils.IEnumAction {

	LOAD_CHANGE_LIST("Change List file", "Replace the current change list with data from a change list file."),

	LOAD_THESAURUS("Thesaurus file", "Replace the current change list with data from a thesaurus file."),
	LOAD_DELETE_LIST("Delete list file", "Replace the current change list with data from a delete list file."),

	SAVE_CHANGE_LIST("Change List file", "Save the current change list as a change list file."),

	SAVE_THESAURUS("Thesaurus file", "Save the current change list as a thesaurus file."),

	SAVE_THESAURUS_AGENT_ONLY("As thesaurus (agent changes only)", "Save the agent changes in the current change list as a thesaurus file."),

	SAVE_DELETE_LIST("Delete list file", "Save the current change list as a delete list file."),

	APPLY_CHANGE_LIST("All Changes...", "Apply all changes in the current list to selected meta-networks."),
	APPLY_THESAURUS("Only Merges...", "Apply only the merges in the current change list to selected meta-networks."),
	APPLY_DELETE_LIST("Only Deletions...", "Apply only deletions in the current change list to selected meta-networks."),

	CLEAR_ALL("Clear All", "Clear all entries in the current change list."),
	CLEAR_SELECTED("Clear Selected", "Clear the selected entries in the current change list.");

	final String id;
	final String label;
	final String tooltip;

	/**
	 * The id is the label itself, so the three Load and Save entries that share a label ("Change
	 * List file", "Thesaurus file", "Delete list file") have equal ids.
	 */
	private ChangeListManagerMenuItem(String label, String tooltip) {
		this.id = label;
		this.label = label;
		this.tooltip = tooltip;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return label;
	}

	@Override
	public String getShortcut() {
		// No entry has a keyboard shortcut.
		return null;
	}

	@Override
	public String getTooltip() {
		return tooltip;
	}

}
