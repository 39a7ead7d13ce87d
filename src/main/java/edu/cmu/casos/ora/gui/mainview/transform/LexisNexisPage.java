/*
 * A dialog page for converting data imported from LexisNexis into standard nodeset classes. It
 * shows the nodeset table and a reduced-form checkbox, and packs both into a task list with only
 * lexisNexisParameters set. createContentPanel builds the table and checkbox, and the other
 * methods need it to have run first. pageOpened reloads the table from the dialog's currently
 * selected meta-networks.
 */
package edu.cmu.casos.ora.gui.mainview.transform;

import edu.cmu.casos.automap.LexisNexisCleaner;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class LexisNexisPage extends MultiplePageCasosDialog.ApplyPage implements ITransformPage {

    private final MetaMatrixTransformDialog dialog;
    private LexisNexisNodesetTable table;
    private JCheckBox createReducedForm;

    LexisNexisPage(MetaMatrixTransformDialog dialog) {
        this.dialog = dialog;
        setTitle("Lexis Nexis");
    }

    public List<LexisNexisCleaner.Entry> getEntryList() {
        return table.getEntryList();
    }

    @Override
    protected void pageOpened() {
        // The rows are rebuilt every time the page opens, so type and class edits made before the
        // page is reopened are lost.
        table.initialize(dialog.getSelectedMetaMatrixList());
    }

    public boolean isCreateReducedForm() {
        return createReducedForm.isSelected();
    }

    @Override
    protected JPanel createContentPanel() {
        this.table = new LexisNexisNodesetTable();

        // Reduced form is selected by default.
        this.createReducedForm = new JCheckBox("Make the networks reduced-form", true);
        createReducedForm.setToolTipText("<html>This does the following:<br><ul><li>Combines bi-modal networks (e.g. AK = AK + KA')<li>Symmetrizes uni-modal networks<li>Creates standard Network IDs");

        JPanel contentPanel = new JPanel(new BorderLayout());
        WindowUtils.VerticalBoxPanel northPanel = new WindowUtils.VerticalBoxPanel();
        northPanel.alignLeft("<html>Use this to convert data imported by LexisNexis" +
                " into the standard meta-network Nodeset Classes. Each nodeset is assigned a standard class, the type is recorded," +
                " and Node IDs are transformed to be lowercase, without punctation, and underscore-separated words.");
        northPanel.strut(15);
        northPanel.alignLeft(createReducedForm);
        northPanel.strut(5);

        contentPanel.add(northPanel, BorderLayout.NORTH);
        contentPanel.add(table, BorderLayout.CENTER);
        return contentPanel;
    }

    @Override
    public TransformMetaMatrix.TaskList getTransformTaskList() {
        TransformMetaMatrix.TaskList tasks = new TransformMetaMatrix.TaskList();
        tasks.lexisNexisParameters = new TransformMetaMatrix.LexisNexisParameters();
        // The entries are appended to the list the new parameters object already holds, rather
        // than replacing that list.
        tasks.lexisNexisParameters.entryList.addAll(getEntryList());
        tasks.lexisNexisParameters.createReducedForm = isCreateReducedForm();
        return tasks;
    }

    @Override
    public boolean validateControlState(JComponent component) {
        // Every control state is accepted, so this page never blocks the dialog.
        return true;
    }
}
