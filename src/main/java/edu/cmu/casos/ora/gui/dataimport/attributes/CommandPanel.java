package edu.cmu.casos.ora.gui.dataimport.attributes;

import edu.cmu.casos.dataimport.attributes.ExistingValuePolicy;
import edu.cmu.casos.gui.util.WindowUtils;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

/**
 * Panel for the options of the attribute import.
 */
class CommandPanel extends WindowUtils.VerticalBoxPanel {
    /**
     * Both keepAll and keepFirst start selected; once they are grouped only one selection remains.
     */
    private JCheckBox createNewNodesCheckbox = new JCheckBox("Create nodes for new names", false);
    private JRadioButton keepAllButton = new JRadioButton("Keep all values", true);
    private JRadioButton keepFirstButton = new JRadioButton("Keep first value", true);
    private JRadioButton overwriteExistingButton = new JRadioButton("Overwrite existing values");

    /**
     * Constructs the command panel.
     */
    CommandPanel() {
        super();
        // Grouping makes the three policy choices mutually exclusive.
        WindowUtils.createButtonGroup(keepAllButton, keepFirstButton, overwriteExistingButton);
        createNewNodesCheckbox.setToolTipText("<html>Create new nodes for unrecognized Node IDs read from the file." +
                "<br>Uncheck to not create any new nodes.");

        keepAllButton.setToolTipText("<html>Keep all attribute values during the import.<br>Multiple values will be semi-colon separated.");
        keepFirstButton.setToolTipText("<html>Keep only the first attribute value during the import.<br>Attribute values from before the import will be preserved.");
        overwriteExistingButton.setToolTipText("<html>Overwrite existing attribute values during the import.<br>Only the last attribute value imported will be preserved.");

        displayAll();
    }

    /**
     * Returns whether the create new nodes checkbox is selected or not.
     *
     * @return true if the checkbox is selected, false otherwise.
     */
    boolean isCreateNewNodes() {
        return createNewNodesCheckbox.isSelected();
    }

    public void setCreateNewNodes(boolean createNewNodes)
    {
        this.createNewNodesCheckbox.setSelected(createNewNodes);
    }

    /**
     * Returns the currently selected policy for dealing with existing values.
     *
     * @return the policy the user wishes to take.
     */
    ExistingValuePolicy getExistingValuePolicy() {
        // Checked in the order overwrite, keep all, then keep first, so KEEP_FIRST is also the
        // result when nothing is selected.
        if (overwriteExistingButton.isSelected()) {
            return ExistingValuePolicy.OVERWRITE;
        } else if (keepAllButton.isSelected()) {
            return ExistingValuePolicy.KEEP_ALL;
        }
        return ExistingValuePolicy.KEEP_FIRST;
    }

    /**
     * Displays all managed values.
     */
    void displayAll() {
        // Clears the panel first so a repeated call does not add the controls twice.
        removeAll();
        alignLeft(createNewNodesCheckbox,
                WindowUtils.wrapRight(keepAllButton, 5, keepFirstButton, 5, overwriteExistingButton));
    }
}
