/*
 * Export-wizard version of the main-view meta-network selection page that refuses to advance with
 * nothing selected, and hooks the dialog's selection listener in once the page is lazily built.
 */
package edu.cmu.casos.ora.gui.dataexport.wizard;

import javax.swing.JOptionPane;

public class SelectMetaMatrixPage extends edu.cmu.casos.ora.gui.mainview.SelectMetaMatrixPage {
	private final DataExportDialog dialog;

	public SelectMetaMatrixPage(DataExportDialog dialog) {
		super(dialog.getOraController());
		this.dialog = dialog;
	}

	public boolean validateControlState() {
		// Shows an error and returns false on an empty selection, keeping the wizard on this page.
		if (getSelectedMetaMatrixList().isEmpty()) {
			JOptionPane.showMessageDialog(dialog, "Please select at least one meta-network to export.", "No Meta-Network Selected", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	public void lazyInitialize() {
		super.lazyInitialize();
		// Runs only after the parent's lazy setup has finished.
		dialog.addMetaNetworkSelectionListener();
	}
}
