package edu.cmu.casos.OraUI.preferences;

/**
 * An interface implemented by objects that can be shown as a Preferences Page.
 * 
 */
public interface IPreferencesPanel
{
	/**
	 * True once the page content exists; callers skip pages that are not.
	 */
	boolean isCreated();

	void load();

	void save();

	void apply();
}
