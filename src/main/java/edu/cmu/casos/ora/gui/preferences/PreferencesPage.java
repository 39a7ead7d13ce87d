/*
 * Base for preference pages that reloads stored values whenever a page is opened and counts as
 * created once initialized.
 */
package edu.cmu.casos.ora.gui.preferences;

import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;

public abstract class PreferencesPage extends MultiplePageCasosDialog.ApplyPage implements IPreferencesPanel {

	public PreferencesPage() {
		super();
		super.setAutoOpaque(false);
	}
	
	@Override
	public void pageOpened() {
		load();
	}
	
	public boolean isCreated() {
		return isInitialized();
	}
	
}
