/*
 * Folder chooser that starts in the folder stored under a preferences key and stores the chosen
 * folder back to disk, but only when the user approves. Unlike the file chooser, it keeps no
 * in-memory fallback: every dialog re-reads the preference, so with unloaded preferences it opens
 * at the library's default location.
 */
package edu.cmu.casos.Utils;

import com.jidesoft.swing.FolderChooser;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

public class CasosFolderChooser
        extends FolderChooser {
    private final PreferencesModel preferencesModel;
    private String directoryPreferenceKey;
    private String currentDirectory;

    public CasosFolderChooser(PreferencesModel preferencesModel) {
        this(preferencesModel, CasosFileChooser.DEFAULT_DIRECTORY_PREFERENCE_KEY);
    }

    public CasosFolderChooser(PreferencesModel preferencesModel, String directoryPreferenceKey) {
        this.preferencesModel = preferencesModel;
        // No null fallback here, so a null key is passed straight to the preferences model.
        this.directoryPreferenceKey = directoryPreferenceKey;
        setName("folderchooser");
    }

    public int showOpenDialog(Component parent) {
        return showDialog(JFileChooser.OPEN_DIALOG, parent);
    }

    public int showSaveDialog(Component parent) {
        return showDialog(JFileChooser.SAVE_DIALOG, parent);
    }

    private int showDialog(int dialogType, Component parent) {
        // Read from preferences on every show, so changes made by other choosers sharing the key
        // are picked up.
        currentDirectory = getCurrentFolder();
        // Both checks are needed: getCurrentFolder returns an empty string when preferences are
        // not loaded and may return null from the model.
        if (currentDirectory != null && !currentDirectory.isEmpty()) {
            setCurrentDirectory(new File(currentDirectory));
        }

        setRecentListVisible(false);
        setDialogType(dialogType);
        int option = super.showDialog(parent, null);

        // Cancel or close leaves the stored folder unchanged.
        if (option == JFileChooser.APPROVE_OPTION) {
            setCurrentFolder(super.getSelectedFolder().getAbsolutePath());
        }

        return option;
    }

    /**
     * Returns an empty string, not null, when preferences are not loaded.
     */
    public String getCurrentFolder() {
        String directory = "";
        if (preferencesModel.loaded()) directory = preferencesModel.getStringValue(this.directoryPreferenceKey);
        return directory;
    }

    /**
     * The in-memory field is always updated, but the value only persists when preferences are
     * loaded.
     */
    public void setCurrentFolder(String directory) {
        this.currentDirectory = directory;
        if (preferencesModel.loaded()) {
            preferencesModel.setStringValue(this.directoryPreferenceKey, currentDirectory);
            preferencesModel.saveToDisk();
        }
    }

}
