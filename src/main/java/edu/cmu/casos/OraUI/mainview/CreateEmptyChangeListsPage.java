/*
 * A dialog page that collects a file name and a set of nodeset types for creating change lists.
 * createContentPanel builds the file name control and the nodeset selector. pageOpened refills the
 * selector from the dialog's selected nodeset ids, and the getters read the choices back. The
 * getters and pageOpened use the fields that createContentPanel sets, so it must run before them.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.MultiplePageCasosDialog;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPanel;

/**
 * Creates empty change lists, one file for each chosen nodeset of the selected meta-networks.
 */
class CreateEmptyChangeListsPage extends MultiplePageCasosDialog.ApplyPage {
    private final TextAnalysisCleanDialog dialog;
    private FilenameControl changeListFilename;
    private MultiNodesetTypeSelector nodesetSelector;

    CreateEmptyChangeListsPage(TextAnalysisCleanDialog dialog) {
        this.dialog = dialog;
        setTitle("Create Change Lists");
    }

    /**
     * Returns the file name currently chosen in the control built by createContentPanel.
     */
    public String getChangeListFilename() { return changeListFilename.getSelectedFilename(); }

    /** The ids of the checked nodesets. */
    public Collection<String> getSelectedNodesetTypes() { return nodesetSelector.getSelectedNodesetTypes(); }

    protected void pageOpened() {
        // The nodesets are refilled from the current selection each time the page opens.
        nodesetSelector.initialize(new ArrayList<String>(dialog.getSelectedNodesetIds()), true);
    }

    @Override
    protected JPanel createContentPanel() {
        changeListFilename = new FilenameControl(dialog.getOraController().getPreferencesModel(), false);
        nodesetSelector = new MultiNodesetTypeSelector();

        WindowUtils.VerticalBoxPanel box = new WindowUtils.VerticalBoxPanel();
        box.alignLeft("<html>Create empty change lists for the meta-networks: one CSV file for each " +
                "chosen nodeset, listing its nodes, to be filled in and applied later.");
        box.strut(15);
        box.alignLeft("<html>Choose the file name of the change lists.");
        box.alignLeft(changeListFilename);
        box.strut(10);
        box.alignLeft("<html>Choose the nodesets.");

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(box, BorderLayout.NORTH);
        // The selector sits in the center, so it takes the remaining space while the prompts stay
        // at the top.
        panel.add(nodesetSelector, BorderLayout.CENTER);
        return panel;
    }
}
