package edu.cmu.casos.ora.gui.preferences;

/**
 * The window applies then saves on Apply, and loads on open and on Cancel.
 */
public interface IPreferencesPanel {

	/**
	 * Returns whether this panel has been created and can be loaded, applied and saved.
	 */
	public boolean isCreated();
	
	public void load();
	public void save();
	public void apply();

}
