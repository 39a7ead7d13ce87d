/*
 * Transform page for reduced-form transformations. A ReducedFormPanel from MatrixTransformWindow
 * is created once, refilled with the selected meta-networks' types each time the page opens, and
 * its parameters become the task list's metaMatrixParameters. Validation always passes, so Apply
 * goes straight to the copy prompt.
 */
package edu.cmu.casos.ora.gui.mainview.transform;

import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;

import javax.swing.JComponent;
import javax.swing.JPanel;

class ReducedFormPage extends MultiplePageCasosDialog.ApplyPage implements ITransformPage {
    private MetaMatrixTransformDialog dialog;
    private MatrixTransformWindow.ReducedFormPanel contentPanel;

    ReducedFormPage(MetaMatrixTransformDialog dialog) {
        this.dialog = dialog;
        setTitle("Reduced Form");
        setDescription("Select the reduced form transformations to apply to the meta-networks.");
    }

    public void pageOpened() {
        // contentPanel is only set by createContentPanel, so this relies on that having run first.
        contentPanel.populate(dialog.getSelectedMetaMatrixTypes());
    }

    @Override
    protected JPanel createContentPanel() {
        contentPanel = new MatrixTransformWindow.ReducedFormPanel();
        return contentPanel;
    }

    @Override
    public TransformMetaMatrix.TaskList getTransformTaskList() {
        TransformMetaMatrix.TaskList taskList = new TransformMetaMatrix.TaskList();
        taskList.metaMatrixParameters = contentPanel.getParameters();
        return taskList;
    }

    @Override
    public boolean validateControlState(JComponent c) {
        return true;
    }
}
