/*
 * File chooser that opens in the directory last stored under a preferences key and writes the
 * directory it ends in back to that key, saving the preferences to disk. Both open and save
 * dialogs go through one private method. If the preferences are not loaded, the last directory is
 * still kept in memory for later dialogs from the same instance.
 */
package edu.cmu.casos.Utils;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

public class CasosFileChooser
	extends JFileChooser
{
	public static final String DEFAULT_DIRECTORY_PREFERENCE_KEY = "directory";
	private final PreferencesModel preferencesModel;
	/**
	 * Key for retrieving the directory from the preferences model.
	 */
	private String directoryPreferenceKey;
	private String currentDirectory;

	public CasosFileChooser(PreferencesModel preferencesModel)
	{
		this(preferencesModel, DEFAULT_DIRECTORY_PREFERENCE_KEY);
	}

	public CasosFileChooser(PreferencesModel preferencesModel, String directoryPreferenceKey)
	{
		this.preferencesModel = preferencesModel;
      // A null key falls back to the shared default key, so choosers built without a key all share
      // one remembered directory.
      this.directoryPreferenceKey = directoryPreferenceKey == null ? DEFAULT_DIRECTORY_PREFERENCE_KEY : directoryPreferenceKey;
        setName("filechooser");
    }

    public int showOpenDialog(Component parent)
	{
		return showDialog(JFileChooser.OPEN_DIALOG, parent);
	}

	public int showSaveDialog(Component parent)
	{
		return showDialog(JFileChooser.SAVE_DIALOG, parent);
	}

	private int showDialog(int dialogType, Component parent)
	{
		// If the preferences are not loaded, the previous in-memory value is kept.
		if (preferencesModel.loaded()) currentDirectory = preferencesModel.getStringValue(this.directoryPreferenceKey);
		if (currentDirectory != null) setCurrentDirectory(new File(currentDirectory));

		setDialogType(dialogType);
		// Passing null as the button text leaves the dialog type set on the line above in effect.
		int option = super.showDialog(parent, null);

		// Recorded whatever the user chose, including cancel, so even browsing without selecting
		// moves the remembered directory.
		currentDirectory = getCurrentDirectory().toString();
		if (preferencesModel.loaded())
		{
			preferencesModel.setStringValue(this.directoryPreferenceKey, currentDirectory);
			preferencesModel.saveToDisk();
		}

		return option;
	}
}
