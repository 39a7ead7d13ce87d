/*
 * Represents the meta-network entry in the exit dialog's unsaved items. It counts as dirty while
 * the dialog reports any dirty meta-network.
 */
package edu.cmu.casos.OraUI.mainview;

class UnsavedMetaNetworksPanel extends UnsavedPanel {
	UnsavedMetaNetworksPanel(ExitDialog controller) {
		super(controller, "<html>Meta-networks are modified. Click to save them.");
	}

	protected boolean save() {
		return controller.saveDirtyMetaNetworks();
	}

	public boolean isDirty() {
		return !controller.getDirtyMetaNetworks().isEmpty();
	}

	protected String getSuccessfulSaveText() {
		return "<html>Meta-networks were successfully saved.";
	}
}
