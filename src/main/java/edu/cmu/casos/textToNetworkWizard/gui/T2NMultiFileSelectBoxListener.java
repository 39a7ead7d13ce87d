package edu.cmu.casos.textToNetworkWizard.gui;

/**
 * A listener for the multi file select box
 *
 */
public interface T2NMultiFileSelectBoxListener {

	/**
	 * Fired after the list adds one or more files
	 */
	void filesAdded();
	
	/**
	 * Fired after the list removes one or more files
	 */
	void filesRemoved();
	
}
