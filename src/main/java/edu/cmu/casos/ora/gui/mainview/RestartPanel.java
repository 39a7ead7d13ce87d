/*
 * Builds the restart options shown by the exit dialog: a question label, then a preferences
 * checkbox. Between them sits either a workspace checkbox or, when preferences name files to load
 * at startup, a note saying so. The getters report the user's choices.
 */
package edu.cmu.casos.ora.gui.mainview;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.OraPreference;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * @summary Provides a list of checkboxes used for when the ExitDialog is in restart mode.
 * It allows the user to select from a list of options to run once ORA restarts.
 */
@SuppressWarnings("serial")
class RestartPanel extends WindowUtils.VerticalBoxPanel {
    private JLabel iconLabel = new JLabel("What should ORA do when it starts again?",
            ExitDialog.QUESTION_ICON, JLabel.CENTER);
    /**
     * Created in the constructor. When specified files are set it is never added to the panel and
     * stays unselected, so isRestoreWorkspace then returns false.
     */
    private JCheckBox restoreWorkspaceCheckbox = null;
    private JCheckBox restorePreferencesCheckbox = new JCheckBox("Restore preferences", true);
    /**
     * File list from preferences. Non-null replaces the workspace checkbox with a note.
     */
    private String restoreSpecifiedFiles;
    private Boolean isRestoreWorkspace;

    RestartPanel(ExitDialog exitDialog) {
        this.restoreSpecifiedFiles = (String) exitDialog.getOraController().getPreferenceValue(OraPreference.RESTORE_SPECIFIED_FILES);
        this.isRestoreWorkspace = (Boolean) exitDialog.getOraController().getPreferenceValue(OraPreference.RESTORE_WORKSPACE);

        restoreWorkspaceCheckbox = new JCheckBox("Restore the workspace");

        restoreWorkspaceCheckbox.setToolTipText("Re-load the current meta-networks.");
        restoreWorkspaceCheckbox.setFocusable(false);
        restoreWorkspaceCheckbox.setSelected(false);

        iconLabel.setIconTextGap(10);
        int indent = 40;
        alignLeft(iconLabel);
        strut(3);
        // With specified files configured, the workspace option is hidden and the note is shown
        // instead.
        if (this.restoreSpecifiedFiles!=null){
            indentLeft("<html>Note: Files selected from <b>Preferences</b><br>will be loaded at startup.", indent);

        } else
        {
            // The initial state follows the stored RESTORE_WORKSPACE preference.
            restoreWorkspaceCheckbox.setSelected(this.isRestoreWorkspace);
            indentLeft(restoreWorkspaceCheckbox, indent);
        }
        restorePreferencesCheckbox.setToolTipText("Restore the window positions, fonts, and other settings.");
        restorePreferencesCheckbox.setFocusable(false);
        strut(3);
        indentLeft(restorePreferencesCheckbox, indent);
        strut(10);
    }

    public boolean isRestorePreferences() {
        return restorePreferencesCheckbox.isSelected();
    }

    public boolean isRestoreWorkspace() {
        return restoreWorkspaceCheckbox.isSelected();
    }

    /**
     * True whenever preferences name files, whatever the checkboxes say.
     */
    public boolean isRestoreSpecifiedFiles() {
        return this.restoreSpecifiedFiles != null;
    }


    public String getRestoreSpecifiedFilenames() { return this.restoreSpecifiedFiles;}

}
