/*
 * A general dialog page with two tabs, one for whole-meta-network transforms and one for
 * individual-network transforms. Both panels are refilled from the dialog's selected meta-network
 * types each time the page opens. The task list holds only the settings of the visible tab, so
 * settings on the hidden tab are dropped. Validation always passes.
 */
package edu.cmu.casos.ora.gui.mainview.transform;

import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

class TransformPage extends MultiplePageCasosDialog.ApplyPage implements ITransformPage {
    private MetaMatrixTransformDialog dialog;
    private MatrixTransformWindow.MetaMatrixPanel metaMatrixPanel;
    private MatrixTransformWindow.GraphPanel graphPanel;
    private JTabbedPane tabbedPane;

    TransformPage(MetaMatrixTransformDialog dialog) {
        this.dialog = dialog;
        setTitle("General");
        setDescription("Select transformations to apply to meta-networks and networks.");
    }

    @Override
    public void pageOpened() {
        metaMatrixPanel.populate(dialog.getSelectedMetaMatrixTypes());
        graphPanel.populate(dialog.getSelectedMetaMatrixTypes());
    }

    @Override
    protected JPanel createContentPanel() {
        metaMatrixPanel = new MatrixTransformWindow.MetaMatrixPanel();
        graphPanel = new MatrixTransformWindow.GraphPanel();
        tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Whole Meta-Network", metaMatrixPanel);
        tabbedPane.addTab("Individual Networks", graphPanel);
        return WindowUtils.setOpaqueRecursive(WindowUtils.createCenterPanel(tabbedPane), false);
    }

    @Override
    public TransformMetaMatrix.TaskList getTransformTaskList() {
        TransformMetaMatrix.TaskList taskList = new TransformMetaMatrix.TaskList();
        // Index 0 is the "Whole Meta-Network" tab, added first in createContentPanel. Any other
        // index means the networks tab, which also supplies the chosen graph ids.
        if (tabbedPane.getSelectedIndex() == 0) {
            taskList.metaMatrixParameters = metaMatrixPanel.getParameters();
        } else {
            taskList.graphParameters = graphPanel.getParameters();
            // get selected networks
            final List<String> selectedGraphIds = graphPanel.getSelectedGraphIds();
            taskList.selectedGraphIds = selectedGraphIds;
        }
        return taskList;
    }

    @Override
    public boolean validateControlState(JComponent component) {
        return true;
    }
}
