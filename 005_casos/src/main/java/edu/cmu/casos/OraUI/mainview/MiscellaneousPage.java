package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.Utils.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.metamatrix.algorithms.TransformMetaMatrix;

import javax.swing.JPanel;

/**
 * A page for miscellaneous transformations.
 */
class MiscellaneousPage extends MultiplePageCasosDialog.ApplyPage implements ITransformPage {


    /**
     * reference to main dialog
     */
    private MetaMatrixTransformDialog dialog;
    private DynamicMetaNetworkTransformDialog.MiscTransformPanel contentPanel;


    MiscellaneousPage(MetaMatrixTransformDialog dialog) {
        this.dialog = dialog;

        this.setTitle("Miscellaneous");
        this.setDescription("Miscellaneous transformations.");
    }

    public void pageOpened() {
        // Refills the panel every time the page opens, so it tracks the meta-matrix types
        // currently selected in the dialog. It relies on createContentPanel having already run,
        // because contentPanel is only assigned there.
        contentPanel.populate(dialog.getSelectedMetaMatrixTypes().getAttributeIds());
    }

    @Override
    protected JPanel createContentPanel() {

        contentPanel = new DynamicMetaNetworkTransformDialog.MiscTransformPanel(dialog.getOraController());
        return contentPanel;
    }

    public TransformMetaMatrix.TaskList getTransformTaskList() {
        TransformMetaMatrix.TaskList taskList = new TransformMetaMatrix.TaskList();
        // Only the miscellaneous part of the task list is filled in; every other field keeps the
        // default of a new TaskList.
        taskList.miscParameters = contentPanel.getTransform();
        return taskList;
    }
}
