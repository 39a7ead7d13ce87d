package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.Utils.controls.TransformParametersControl;
import edu.cmu.casos.Utils.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.algorithms.TransformMetaMatrix;

import java.awt.BorderLayout;
import java.util.List;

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
    private TransformParametersControl contentPanel;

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
        // Each time the page opens, the choices are rebuilt from the first selected meta-network,
        // so they reflect changes made on earlier pages.
        List<MetaMatrix> metaMatrices = dialog.getSelectedMetaMatrixList();
        if (!metaMatrices.isEmpty()) contentPanel.populate(metaMatrices.get(0));
    }

    @Override
    protected JPanel createContentPanel() {
        // The reduced form transformations: symmetrize uni-modal networks and combine bi-modal
        // networks that are transposes.
        TransformParameters parameters = new TransformParameters(false);
        parameters.symmetrize = true;
        parameters.symmetrizeBipartite = true;
        contentPanel = new TransformParametersControl(parameters);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(contentPanel, BorderLayout.NORTH);
        return panel;
    }

    @Override
    public TransformMetaMatrix.TaskList getTransformTaskList() {
        // Only the meta-network parameters are set; other task fields keep their defaults.
        TransformMetaMatrix.TaskList taskList = new TransformMetaMatrix.TaskList();
        taskList.metaMatrixParameters = contentPanel.getParameters();
        return taskList;
    }
}
