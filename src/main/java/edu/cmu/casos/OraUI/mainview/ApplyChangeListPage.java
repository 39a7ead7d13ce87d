/*
 * Defines the page of the text analysis clean dialog that asks for a change list file to apply to
 * the meta-networks. The constructor only stores the owning dialog and sets the title. The file
 * control is built later in createContentPanel from the dialog controller's preferences, and
 * getChangeListFilename reads the chosen file back from that control.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.MultiplePageCasosDialog;

import java.awt.BorderLayout;

import javax.swing.JPanel;

class ApplyChangeListPage extends MultiplePageCasosDialog.ApplyPage {
    protected final TextAnalysisCleanDialog dialog;
    protected FilenameControl changeListFilename;

    ApplyChangeListPage(TextAnalysisCleanDialog dialog) {
        this.dialog = dialog;
        setTitle("Apply Change List");
    }

    /**
     * Reads from the control built in createContentPanel, so it relies on that method having run
     * first.
     */
    public String getChangeListFilename() { return changeListFilename.getSelectedFilename(); }

    /**
     * Layout controls for this page.
     * @return The page's contents when viewed.
     */
    @Override
    protected JPanel createContentPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        changeListFilename = new FilenameControl(dialog.getOraController().getPreferencesModel(), true);

        WindowUtils.VerticalBoxPanel box = new WindowUtils.VerticalBoxPanel();
        box.alignLeft("<html>Apply a change list to the meta-networks. " +
                "If the meta-network is in reduced form, then the after applying the changelist it" +
                " will remain in reduced form. Potentially all nodesets will be altered, depending on the contents" +
                " of the changelist.");

        box.strut(15);

        box.alignLeft("<html>Choose the Change List file, either a CSV or Excel file in the changelist format, or a " +
                "changelist saved as dynetml.");
        box.alignLeft(changeListFilename);
        box.strut(10);

        panel.add(box, BorderLayout.NORTH);

        return panel;
    }
}
