/*
 * A dialog page that asks the dialog for k-core results when it opens and shows them in a table
 * for selection. The busy cursor is set before the dialog computes the results and is cleared in
 * finally, so an exception still restores it.
 */
package edu.cmu.casos.ora.gui.mainview.groupviewer;

import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.dataimport.wizard.largescale.KCoreInfo;
import edu.cmu.casos.ora.gui.matrixeditor.panel.components.KCoreKeySetView;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/*
 * Present K-Core computation results.
 */
public class KCorePage extends MultiplePageCasosDialog.Page {
    private final MetaNetworkGroupDialog dialog;
    private KCoreKeySetView kcoreTable;
    private KCoreInfo kcoreInfo;

    public KCorePage(MetaNetworkGroupDialog dialog) {
        setTitle("Select K-Cores");
        this.dialog = dialog;
    }

    protected void pageOpened() {
        try {
            BusyCursor.set(dialog);
            kcoreInfo = dialog.getKCoreInfo();
            kcoreTable.initialize(this.kcoreInfo);
        } finally {
            BusyCursor.clear(dialog);
        }
    }

    public boolean validateControlState() {
        if (kcoreTable.getSelectedItems().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please select one or more k-cores to extract.", "No K-Cores Selected",
                    JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    public KCoreInfo getKcoreInfo() {
        return kcoreInfo;
    }

    public List<Integer> getSelectedComponents() {
        // Selected table rows are returned as they are, with no row-to-component mapping like the
        // one GroupsPage needs.
        return kcoreTable.getSelectedItems();
    }

    protected JPanel createContentPanel() {
        kcoreTable = new KCoreKeySetView();
        return WindowUtils.createCenterPanel(kcoreTable);
    }
}
