/*
 * A dialog page holding a single panel of whole-meta-network transformations. The panel is built
 * in createContentPanel and refilled from the dialog's selected meta-network types each time the
 * page opens. Its task list sets only metaMatrixParameters, and validation always passes.
 */
package edu.cmu.casos.ora.gui.mainview.transform;

import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;

import javax.swing.JComponent;
import javax.swing.JPanel;

class TransformMetaMatrixPage extends MultiplePageCasosDialog.ApplyPage implements ITransformPage {
    private MetaMatrixTransformDialog dialog;
    private MatrixTransformWindow.MetaMatrixPanel metaMatrixPanel;

    TransformMetaMatrixPage(MetaMatrixTransformDialog dialog) {
        this.dialog = dialog;
        setTitle("General");
        setDescription("Select transformations to apply to the meta-networks as a whole.");
    }

    @Override
    public void pageOpened() {
        // Depends on createContentPanel having created the panel before the page opens.
        metaMatrixPanel.populate(dialog.getSelectedMetaMatrixTypes());
    }

    @Override
    protected JPanel createContentPanel() {
        metaMatrixPanel = new MatrixTransformWindow.MetaMatrixPanel();
        return metaMatrixPanel;
    }

    @Override
    public TransformMetaMatrix.TaskList getTransformTaskList() {
        TransformMetaMatrix.TaskList taskList = new TransformMetaMatrix.TaskList();
        taskList.metaMatrixParameters = metaMatrixPanel.getParameters();
        return taskList;
    }

    @Override
    public boolean validateControlState(JComponent component) {
        return true;
    }
}
