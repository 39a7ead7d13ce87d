/*
 * Transform page for recoding link values. It creates a RecodeEdgesContentPanel, fills it with the
 * selected meta-networks' types each time the page opens, and turns the panel's selected network
 * ids and recoding into the task list's recodeParameters. Validation and resetting are delegated
 * to the panel.
 */
package edu.cmu.casos.ora.gui.mainview.transform;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;

import javax.swing.JComponent;
import javax.swing.JPanel;

class RecodeEdgesPage extends MultiplePageCasosDialog.ApplyPage implements ITransformPage {
    private MetaMatrixTransformDialog dialog;
    private RecodeEdgesContentPanel contentPanel;

    RecodeEdgesPage(MetaMatrixTransformDialog dialog) {
        this.dialog = dialog;
        setTitle("Recode Links");
        setDescription("Select the networks to recode.");
    }

    @Override
    public void release() {
        super.release();
        // release can run before createContentPanel has ever built the panel, hence the null
        // check.
        if (contentPanel != null) {
            contentPanel.reset();
        }
    }

    public void pageOpened() {
        UnionMetaMatrix.MetaMatrixUnionTypes types = dialog.getSelectedMetaMatrixTypes();
        contentPanel.populate(types);
    }

    @Override
    protected JPanel createContentPanel() {
        contentPanel = new RecodeEdgesContentPanel(dialog);
        return contentPanel;
    }

    @Override
    public TransformMetaMatrix.TaskList getTransformTaskList() {
        TransformMetaMatrix.TaskList list = new TransformMetaMatrix.TaskList();
        list.recodeParameters = new TransformMetaMatrix.RecodeParameters();
        list.recodeParameters.selectedGraphIds = contentPanel.getSelectedGraphIds();
        // The recoding is null if the recoding panel threw, so the dialog runs
        // validateControlState first, which checks that panel's components.
        list.recodeParameters.recoding = contentPanel.getRecoding();
        return list;
    }

    @Override
    public boolean validateControlState(JComponent parent) {
        if (!contentPanel.validateControlState(parent)) {
            return false;
        }
        return true;
    }
}
