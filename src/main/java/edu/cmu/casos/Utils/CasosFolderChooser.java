/*
 * A folder chooser that starts in a folder stored in a preferences model. It stores the chosen
 * folder back, and saves the preferences to disk, only when the user approves.
 */
package edu.cmu.casos.Utils;

import com.jidesoft.swing.FolderChooser;

import java.awt.Component;
import java.io.File;

public class CasosFolderChooser extends FolderChooser {

    private final PreferencesModel preferencesModel;

    private String directoryPreferenceKey;
    private String currentDirectory;

    public CasosFolderChooser(PreferencesModel preferencesModel) {
        this(preferencesModel, "directory");
    }

    public CasosFolderChooser(PreferencesModel preferencesModel, String directoryPreferenceKey) {
        this.preferencesModel = preferencesModel;
        this.directoryPreferenceKey = directoryPreferenceKey;
        this.setName("folderchooser");
    }

    public int showOpenDialog(java.awt.Component parent) {
        return showDialog(OPEN_DIALOG, parent);
    }

    public int showSaveDialog(java.awt.Component parent) {
        return showDialog(SAVE_DIALOG, parent);
    }

    private int showDialog(int option, java.awt.Component parent) {
        // get and set the current directory
        currentDirectory = getCurrentFolder();

        // An empty value, which getCurrentFolder returns when preferences are not loaded, leaves
        // the chooser's own start folder in place.
        if ( (currentDirectory != null) && (!currentDirectory.isEmpty()) ) {
            setCurrentDirectory(new File(currentDirectory));
        }

        setRecentListVisible(false);

        setDialogType(option);

        int value = super.showDialog(parent, null);

        // Cancelling leaves the stored folder unchanged.
        if(value == APPROVE_OPTION)
        {
            setCurrentFolder(super.getSelectedFolder().getAbsolutePath());
        }

        return value;
    }

    public String getCurrentFolder() {
        String folder = "";
        if (preferencesModel.loaded())
        {
            folder = preferencesModel.getStringValue(directoryPreferenceKey);
        }

        return folder;
    }

    /**
     * Updates the in-memory folder even when preferences are not loaded, but the next showDialog
     * re-reads the preferences and replaces it.
     */
    public void setCurrentFolder(String folder) {
        currentDirectory = folder;
        saveCurrentFolder();
    }

    public void saveCurrentFolder() {
        if (preferencesModel.loaded()) {
            preferencesModel.setStringValue(directoryPreferenceKey, currentDirectory);
            preferencesModel.saveToDisk();
        }
    }
}
