/*
 * Wraps the JIDE FolderChooser so it opens in the folder stored in a PreferencesModel. After
 * approval it stores the selected folder's absolute path and saves it to disk; a cancelled dialog
 * leaves the stored folder as it was.
 */
package edu.cmu.casos.gui;

import com.jidesoft.swing.FolderChooser;

import edu.cmu.casos.util.PreferencesModel;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

@SuppressWarnings("serial")
public class CasosFolderChooser extends FolderChooser {
	private final PreferencesModel preferencesModel;

	private String directoryPreferenceKey;
	private String currentDirectory;

	/**
	 * Uses the default key directory; an explicit null key is kept as given.
	 */
	public CasosFolderChooser(PreferencesModel preferencesModel) { this(preferencesModel,"directory"); }
	public CasosFolderChooser(PreferencesModel preferencesModel, String directoryPreferenceKey) {
		this.preferencesModel = preferencesModel;
		this.directoryPreferenceKey = directoryPreferenceKey;
		super.setName("folderchooser");
	}

	public int showOpenDialog(Component component) {
		return showDialog(JFileChooser.OPEN_DIALOG,component);
	}

	public int showSaveDialog(Component component) {
		return showDialog(JFileChooser.SAVE_DIALOG,component);
	}

	private int showDialog(int dialogType, Component comp) {
		currentDirectory = getCurrentFolder();

		// getCurrentFolder returns an empty string when preferences are not loaded, and in that
		// case the chooser's directory is left unchanged.
		if (currentDirectory != null && !currentDirectory.isEmpty()) {
			super.setCurrentDirectory(new File(currentDirectory));
		}

		super.setRecentListVisible(false);
		super.setDialogType(dialogType);

		int result = super.showDialog(comp, null);
		if (result == JFileChooser.APPROVE_OPTION) {
			this.setCurrentFolder(super.getSelectedFolder().getAbsolutePath());
		}
		return result;
	}

	public String getCurrentFolder() {
		String currentFolder = "";
		if(preferencesModel.loaded()) {
			currentFolder = preferencesModel.getStringValue(directoryPreferenceKey);
		}
		return currentFolder;
	}

	public void setCurrentFolder(String folder) {
		this.currentDirectory = folder;
		saveCurrentFolder();
	}

	public void saveCurrentFolder() {
		// When preferences are not loaded, only the in-memory folder changes.
		if (preferencesModel.loaded()) {
			preferencesModel.setStringValue(this.directoryPreferenceKey, this.currentDirectory);
			preferencesModel.saveToDisk();
		}
	}
}
