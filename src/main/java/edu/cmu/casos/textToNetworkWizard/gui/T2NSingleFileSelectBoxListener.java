/*
 * Called after a single file box adds or removes its file, passing that box.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

public interface T2NSingleFileSelectBoxListener {
	void fileAdded(T2NSingleFileSelectBox parent);
	void fileRemoved(T2NSingleFileSelectBox parent);
}
