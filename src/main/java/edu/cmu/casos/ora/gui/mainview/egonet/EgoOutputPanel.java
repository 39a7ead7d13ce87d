/*
 * Collects how the extracted ego networks leave the dialog: combined or separate, returned to the
 * main interface (optionally replacing the input) or written to a folder. create builds the
 * controls and must run before initialize, which stores the ego count and restricts the combine
 * box to multi-ego runs. updateControlsBySelection is rerun from listeners to keep the replace box
 * enabled only when each input would produce a single ego network. The dialog reads the getters
 * when it saves the results, so values reported here reflect the enabling rules.
 */
package edu.cmu.casos.ora.gui.mainview.egonet;

import edu.cmu.casos.gui.controls.DirectoryBrowser;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

/**
 * A control panel to choose how the extracted ego networks are returned or saved.
 */
public class EgoOutputPanel extends WindowUtils.VerticalBoxPanel {
    private final OraController oraController;

    /**
     * Stored because updateControlsBySelection runs later from listeners and still needs the
     * count.
     */
    private int egoCount;
    private JCheckBox replaceExistingMetaNetworkCheckBox;
    private JCheckBox unionEgoNetworks;
    private JRadioButton saveToMainInterfaceCheckbox;
    private JRadioButton saveToFolderCheckbox;
    private DirectoryBrowser saveFolderChooser;

    public EgoOutputPanel(OraController oraController) {
        this.oraController = oraController;
    }

    public void initialize(int egoCount) {
        this.egoCount = egoCount;
        // Combining needs at least two egos. With a count of 3 a previous tick is kept; with a
        // count of 1 the box is disabled and cleared.
        unionEgoNetworks.setEnabled(egoCount > 1);
        unionEgoNetworks.setSelected(egoCount > 1 && unionEgoNetworks.isSelected());
        updateControlsBySelection();
    }

    public void create() {
        // One listener, shared by the combine and replace boxes, rechecks the replace rule after
        // either is clicked.
        ActionListener actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                updateControlsBySelection();
            }
        };

        unionEgoNetworks = new JCheckBox("Combine the ego networks from each meta-network", false);
        unionEgoNetworks.setToolTipText("<html>Return a single ego network per input meta-network by combining<br>" +
                "all the ego networks into one meta-network.");
        unionEgoNetworks.addActionListener(actionListener);
        alignLeft(unionEgoNetworks);
        strut(3);

        saveToMainInterfaceCheckbox = new JRadioButton("Return meta-networks to the main interface", true);
        alignLeft(saveToMainInterfaceCheckbox);
        strut(3);

        // Indented under the main-interface choice and governed by updateControlsBySelection.
        replaceExistingMetaNetworkCheckBox = new JCheckBox("Replace input meta-network with ego-network", false);
        replaceExistingMetaNetworkCheckBox.addActionListener(actionListener);
        // puts the checkbox in line with the checkbox to save ego network to folder
        alignLeft(20, replaceExistingMetaNetworkCheckBox);
        strut(3);

        saveToFolderCheckbox = new JRadioButton("Save meta-networks to folder:", false);
        alignLeft(saveToFolderCheckbox);
        strut(3);
        // The browser takes the preferences model from the controller.
        saveFolderChooser = new DirectoryBrowser(oraController.getPreferencesModel());
        // puts the directory browser button in line with the replace input meta-network checkbox
        alignLeft(20, saveFolderChooser);

        // Links the folder browser to the folder radio button; the two radio buttons are then
        // grouped so only one output target is chosen.
        ButtonTriggerEnable.Create(saveToFolderCheckbox, saveFolderChooser);
        WindowUtils.createButtonGroup(saveToMainInterfaceCheckbox, saveToFolderCheckbox);
    }

    /**
     * Enables or disables controls based on the current selection on the page.
     */
    private void updateControlsBySelection() {
        // Replacing is allowed only when results return to the main interface and each
        // meta-network yields one ego network: a single ego, or several combined. For example, 2
        // egos without combining gives false.
        boolean replaceExisting = saveToMainInterfaceCheckbox.isSelected() && (egoCount == 1 || unionEgoNetworks.isSelected());
        replaceExistingMetaNetworkCheckBox.setEnabled(replaceExisting);
        // Clearing the box whenever it is disabled keeps a stale tick from reaching
        // isReplaceExistingMetaNetworks.
        replaceExistingMetaNetworkCheckBox.setSelected( replaceExisting && replaceExistingMetaNetworkCheckBox.isSelected());
    }

    public boolean isReplaceExistingMetaNetworks() {
        return replaceExistingMetaNetworkCheckBox.isSelected();
    }

    public boolean isUnionEgoNetworks() {
        return unionEgoNetworks.isSelected();
    }

    public boolean isSaveToMainInterface() {
        return saveToMainInterfaceCheckbox.isSelected();
    }

    public boolean isSaveToFolder() {
        return saveToFolderCheckbox.isSelected();
    }

    public String getSaveToFolderName() {
        // The trailing separator lets the dialog append a file name directly to build each output
        // path.
        return new File(saveFolderChooser.getDirectoryName()).getAbsolutePath() + OraConstants.FILE_SEPARATOR;
    }
}
