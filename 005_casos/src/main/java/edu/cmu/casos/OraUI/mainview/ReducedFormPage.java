package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.Utils.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.metamatrix.algorithms.TransformMetaMatrix;

import javax.swing.JPanel;

/**
 * Defines a page on the meta matrix transformation wizard for setting parameters for
 * the reduced forms transformation.
 *
 */

class ReducedFormPage extends MultiplePageCasosDialog.ApplyPage implements ITransformPage {

    /**  This page is contained on the MetaMatrixTransformDialog. */
    private MetaMatrixTransformDialog dialog;
    /**
     * Created in createContentPanel, which must run before pageOpened or getTransformTaskList uses
     * it.
     */
    private MatrixTransformWindow.ReducedFormPanel contentPanel;

    /** Creates the page for the dialog. */
    ReducedFormPage(MetaMatrixTransformDialog dialog) {
        this.dialog = dialog;

        setTitle("Reduced Form");
        setDescription(
                "Select the reduced form transformations to apply to the meta-networks.");


    }

    /** Set up the content panel's controls based on the selected meta matrices. */
    @Override
    public void pageOpened() {
        // Each time the page opens, the choices are rebuilt from the currently selected
        // meta-network types, so they reflect changes made on earlier pages.
        contentPanel.populate(dialog.getSelectedMetaMatrixTypes());
    }

    @Override
    protected JPanel createContentPanel() {
        contentPanel = new MatrixTransformWindow.ReducedFormPanel();
        return contentPanel;
    }

    @Override
    public TransformMetaMatrix.TaskList getTransformTaskList() {
        // Only the meta-network parameters are set; other task fields keep their defaults.
        TransformMetaMatrix.TaskList taskList = new TransformMetaMatrix.TaskList();
        taskList.metaMatrixParameters = contentPanel.getParameters();
        return taskList;
    }
}
