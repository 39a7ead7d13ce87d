/*
 * Builds the exit-time panel where the user chooses what ORA restores at the next startup, using
 * the RESTORE_WORKSPACE preference read through the ExitDialog's controller. When that preference
 * names specified files, a note replaces the workspace checkbox. Otherwise the checkbox is shown,
 * checked only for "Load Previous Workspace". The preferences checkbox is always present and
 * checked by default, and the getters report both choices.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.Utils.WindowUtils;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A panel that allows the user to specify what should happen next
 * time ORA starts up.
 *
 */
class RestartPanel extends WindowUtils.VerticalBoxPanel {

    private final ExitDialog controller;

    private JLabel iconLabel = new JLabel("What should ORA do when it starts again?",
            ExitDialog.QUESTION_ICON, SwingConstants.CENTER);

    /**
     * Stays null when the preference is "Load Specified Files", because no checkbox is created in
     * that case.
     */
    private JCheckBox restoreWorkspaceCheckbox = null;
    private JCheckBox restorePreferencesCheckbox = new JCheckBox("Restore preferences", true);

    // Restore the workspace depending on whether this value is "Load Previous Workspace"
    private String restoreWorkspacePreferenceValue;


    RestartPanel(ExitDialog receiver) {
        this.controller = receiver;


        // A null preference is allowed; it shows the checkbox unchecked.
        restoreWorkspacePreferenceValue = (String) controller.getOraController().getPreferenceValue(OraConstants.Preference.RESTORE_WORKSPACE);

        iconLabel.setIconTextGap(10);

        boolean loadSpecifiedUsed = false;
        if (restoreWorkspacePreferenceValue != null
                && restoreWorkspacePreferenceValue.equals("Load Specified Files")) {
            loadSpecifiedUsed = true;
        }

        // Left indent in pixels that lines the options up with the text beside the question icon.
        final int iconAlignLeft = 50;

        alignLeft(iconLabel);

        if (loadSpecifiedUsed) {
            indentLeft("<html>Note: Files selected from <b>Preferences</b><br>will be loaded at startup.", iconAlignLeft);
        } else {
            restoreWorkspaceCheckbox = new JCheckBox("Restore workspace");
            restoreWorkspaceCheckbox.setToolTipText("Re-load the current meta-networks.");
            restoreWorkspaceCheckbox.setFocusable(false);

            // Any other value, or null, leaves the box unchecked; only "Load Previous Workspace"
            // checks it.
            if (restoreWorkspacePreferenceValue != null
                    && restoreWorkspacePreferenceValue.equals("Load Previous Workspace")) {
                restoreWorkspaceCheckbox.setSelected(true);
            } else {
                restoreWorkspaceCheckbox.setSelected(false);
            }

            indentLeft(restoreWorkspaceCheckbox, iconAlignLeft);
        }

        restorePreferencesCheckbox.setToolTipText("Restore the window positions, fonts, and other settings.");
        restorePreferencesCheckbox.setFocusable(false);
        strut(3);
        indentLeft(restorePreferencesCheckbox, iconAlignLeft);

        strut(10);
    }

    public JCheckBox getRestoreWorkspaceCheckbox() {
        return restoreWorkspaceCheckbox;
    }

    public String getRestoreWorkspacePreferenceValue() {
        return restoreWorkspacePreferenceValue;
    }

    public boolean isRestorePreferences() {
        return restorePreferencesCheckbox.isSelected();
    }

    public boolean isRestoreWorkspace() {
        return restoreWorkspaceCheckbox.isSelected();
    }
}
