/*
 * Exit-dialog row for modified meta-networks. It counts as dirty while the ORA controller's dirty
 * meta-network collection is non-empty, and Save delegates to the exit dialog.
 */
package edu.cmu.casos.ora.gui.mainview;

@SuppressWarnings("serial")
class UnsavedMetaNetworksPanel
				extends UnsavedPanel
{
	UnsavedMetaNetworksPanel(ExitDialog controller)
	{
		super(controller, "<html>Meta-networks are modified. Click to save.");
	}

	@Override
	protected boolean save()
	{
		return controller.saveDirtyMetaNetworks();
	}

	public boolean isDirty()
	{
		return controller.getOraController().getDirtyMetaNetworks().isEmpty() == false;
	}

	@Override
	protected String getSuccessfulSaveText()
	{
		return "<html>Meta-networks were successfully saved.";
	}
}
