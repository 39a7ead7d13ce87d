/*
 * Lists the workflow items as rows of a flat tree and keeps the tree selection and the
 * controller's edited item in step both ways. A user selection sets the edited item, and an
 * edited-item event selects the row at that item's index. The inner Tree refuses single-path
 * selection of any item whose state isn't EDITABLE, and state events trigger a repaint so the
 * renderer's colours update. The controller-to-tree direction works only once this panel is
 * registered as a listener.
 */
package edu.cmu.casos.gui.dialogs;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 *  Panel that houses all steps to navigate the workflow.
 */
class WorkflowTreePanel extends JPanel implements WorkflowController.EventListener {
    private final WorkflowController controller;
    private final Tree tree;

    /**
     *
     * @param controller controller
     */
    public WorkflowTreePanel(final WorkflowController controller) {
        super(new BorderLayout());
        this.controller = controller;

        // JTree(Object[]) builds a hidden root with one child per item in list order, so row
        // numbers match list positions.
        tree = new Tree(controller.getWorkflowItems());
        // All rows are direct children with nothing to expand, so root handles are turned off.
        tree.setShowsRootHandles(false);
        tree.setCellRenderer(new WorkflowTreeCellRenderer(controller));
        tree.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

        //Create the scroll pane and add the tree to it. 
        JScrollPane treeView = new JScrollPane(tree);
        add(treeView, BorderLayout.CENTER);

        tree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent treeSelectionEvent) {
                // Selecting here fires the edited-item event, which selects the same row again.
                // The controller's identity check stops that loop.
                controller.setEditedWorkflowItem(getSelectedWorkflowItem());
            }
        });
    }

    /**
     *
     * @param item WorkflowItem not null
     */
    public void setWorkflowItem(final WorkflowCasosDialog.IWorkflowItem item) {
        // Uses the item's index as its row, which holds because rows follow list order and list
        // positions come from getIndex.
        tree.setSelectionRow(item.getIndex());
    }

    private WorkflowCasosDialog.IWorkflowItem getSelectedWorkflowItem() {
        return (WorkflowCasosDialog.IWorkflowItem)
            ((DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject();
    }

    @Override
    public void workflowItemEditedChange() {
        setWorkflowItem(controller.getEditedWorkflowItem());
    }

    @Override
    public void workflowItemStateChange() {
        // A state change alters only colours, so the tree just needs to redraw its rows.
        tree.revalidate();
        tree.repaint();
    }

    /**
     * Prevent selection of node that is not editable
     */
    class Tree extends JTree {
        public Tree(final List<WorkflowCasosDialog.IWorkflowItem> items) {
            super(items.toArray());
        }

        @Override
        public void setSelectionPath(final TreePath path) {
            final WorkflowCasosDialog.IWorkflowItem item = getWorkflowItem(path);

            if (controller.getWorkflowItemState(item) == WorkflowItemState.EDITABLE) {
                // A refused path leaves the selection unchanged, so no selection event fires and
                // the edited item stays as it was.
                getSelectionModel().setSelectionPath(path);
            }
        }

        private WorkflowCasosDialog.IWorkflowItem getWorkflowItem(final TreePath path) {
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            return (WorkflowCasosDialog.IWorkflowItem) node.getUserObject();
        }
    }
}
