package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.Utils.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.metamatrix.algorithms.TransformMetaMatrix;
import edu.cmu.casos.ora.gui.mainview.transform.DynamicMetaNetworkTransformDialog;

import javax.swing.JPanel;

/**
 * A page that turns the delta editor's rows into a task list: nodesets, nodes, networks and links
 * to add to or remove from the meta-networks.
 */
class DeltaOperationsPage extends MultiplePageCasosDialog.ApplyPage implements ITransformPage {
    private DynamicMetaNetworkTransformDialog.DeltaEditorPanel contentPanel;

    /**
     * The dialog is not kept, because this page reads nothing from it.
     */
    DeltaOperationsPage(MetaMatrixTransformDialog dialog) {
        setTitle("Delta Operations");
        setDescription("Add/Remove nodesets, nodes, networks, and links to the meta-networks.");
    }

    @Override
    protected JPanel createContentPanel() {
        // Kept in a field so getTransformTaskList reads the delta from the same panel the user
        // edits.
        contentPanel = new DynamicMetaNetworkTransformDialog.DeltaEditorPanel();
        return contentPanel;
    }

    /**
     * Call only after createContentPanel, which is the only place contentPanel is assigned.
     */
    @Override
    public TransformMetaMatrix.TaskList getTransformTaskList() {
        // Only the delta part of the task list is filled in.
        TransformMetaMatrix.TaskList taskList = new TransformMetaMatrix.TaskList();
        taskList.deltaParameters = contentPanel.getDelta();
        return taskList;
    }
}
