/*
 * Transform page for per-network transformations. A GraphPanel from MatrixTransformWindow is
 * refilled with the selected meta-networks' types on each opening and reset on release. Its
 * parameters go into the task list's graphParameters and its selected network ids into the
 * top-level selectedGraphIds. Validation always passes, so an empty network selection is not
 * stopped here.
 */
package edu.cmu.casos.ora.gui.mainview.transform;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;

import javax.swing.JComponent;
import javax.swing.JPanel;

class TransformGraphsPage extends MultiplePageCasosDialog.ApplyPage implements ITransformPage {
    private MetaMatrixTransformDialog dialog;
    private MatrixTransformWindow.GraphPanel contentPanel;

    TransformGraphsPage(MetaMatrixTransformDialog dialog) {
        this.dialog = dialog;
        setTitle("Networks");
        setDescription("Select transformations to apply to individual networks.");
    }

    @Override
    public void release() {
        super.release();
        // release can run before createContentPanel has built the panel, hence the null check.
        if (contentPanel != null) {
            contentPanel.reset();
        }
    }

    public void pageOpened() {
        UnionMetaMatrix.MetaMatrixUnionTypes types = dialog.getSelectedMetaMatrixTypes();
        // contentPanel is only set by createContentPanel, so this relies on that having run before
        // the page opens.
        contentPanel.populate(types);
    }

    @Override
    protected JPanel createContentPanel() {
        contentPanel = new MatrixTransformWindow.GraphPanel();
        return contentPanel;
    }

    @Override
    public TransformMetaMatrix.TaskList getTransformTaskList() {
        TransformMetaMatrix.TaskList list = new TransformMetaMatrix.TaskList();
        list.graphParameters = contentPanel.getParameters();
        list.selectedGraphIds = contentPanel.getSelectedGraphIds();
        return list;
    }

    @Override
    public boolean validateControlState(JComponent c) {
        return true;
    }
}
