/*
 * Represents the change-list entry in the exit dialog's unsaved items, passing both the dirty
 * check and the save to that dialog.
 */
package edu.cmu.casos.OraUI.mainview;

class UnsavedChangeListsPanel extends UnsavedPanel {
	UnsavedChangeListsPanel(ExitDialog controller) {
		super(controller, "<html>The change list is modified. Click to save it.");
	}

	public boolean isDirty() {
		return controller.isDirtyChangeList();
	}

	protected boolean save() {
		return controller.saveDirtyChangeLists();
	}

	protected String getSuccessfulSaveText() {
		return "<html>Change list was successfully saved.";
	}
}
