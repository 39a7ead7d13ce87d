package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;

/**
 * Callback for the CSV import dialog. Exactly one of the two methods signals how the dialog ended.
 */
public interface T2NCSVImporDialogListener {
	
	/**
	* Called when CSV File(s) have been added to the list of files
	* for processing into a network
	*/
	void csvFilesAdded(NetMapperSettings netMapperSettings);
	
	/**
	 * Called when the CSV import dialog is canceled or without selecting OK
	 */
	void	exitedCSVPanel();
}
