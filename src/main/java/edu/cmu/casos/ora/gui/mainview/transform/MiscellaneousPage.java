/*
 * Wraps a miscellaneous transform panel as a transform page. The panel is built once with the
 * dialog's controller and refilled with the selected meta-networks' attribute ids each time the
 * page opens. Its chosen transform becomes the task list's miscParameters, and validation always
 * passes.
 */
package edu.cmu.casos.ora.gui.mainview.transform;

import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;

import javax.swing.JComponent;
import javax.swing.JPanel;

class MiscellaneousPage extends MultiplePageCasosDialog.ApplyPage implements ITransformPage {
    private MetaMatrixTransformDialog dialog;
    private DynamicMetaNetworkTransformDialog.MiscTransformPanel contentPanel;

    MiscellaneousPage(MetaMatrixTransformDialog dialog) {
        this.dialog = dialog;
        setTitle("Miscellaneous");
        setDescription("Miscellaneous transformations.");
    }

    public void pageOpened() {
        // contentPanel is only set in createContentPanel, so this relies on that having run before
        // the page opens.
        contentPanel.populate(dialog.getSelectedMetaMatrixTypes().getAttributeIds());
    }

    @Override
    protected JPanel createContentPanel() {
        contentPanel = new DynamicMetaNetworkTransformDialog.MiscTransformPanel(dialog.getOraController());
        return contentPanel;
    }

    @Override
    public TransformMetaMatrix.TaskList getTransformTaskList() {
        TransformMetaMatrix.TaskList taskList = new TransformMetaMatrix.TaskList();
        taskList.miscParameters = contentPanel.getTransform();
        return taskList;
    }

    @Override
    public boolean validateControlState(JComponent c) {
        return true;
    }
}
