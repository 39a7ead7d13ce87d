/*
 * Base for each preference page: it reloads stored values whenever the page is opened, and reports
 * itself created once the dialog page is initialized.
 */
package edu.cmu.casos.OraUI.preferences;

import edu.cmu.casos.Utils.dialogs.MultiplePageCasosDialog;

import javax.swing.JComponent;

	public abstract class PreferencesPage extends MultiplePageCasosDialog.ApplyPage implements IPreferencesPanel
	{
		public PreferencesPage()
		{
			super.setAutoOpaque(false);
		}
		
		public void pageOpened()
		{
			this.load();
		}
		
		public boolean isCreated()
		{
			return isInitialized();
		}

		public JComponent getComponent()
		{
			return this;
		}
	}
