/*
 * Owner of a legend; its preferences model configures the image save dialog.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.util.PreferencesModel;

public interface UniversalLegendAdaptor {
	public void startupUniversalLegend();
	public PreferencesModel getPreferencesModel();
}
