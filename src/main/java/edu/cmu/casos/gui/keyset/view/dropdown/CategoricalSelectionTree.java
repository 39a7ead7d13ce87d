/*
 * Shows a DropdownData's items as a JIDE CheckBoxTree. A "Select All" root holds one child per
 * item, followed by a "(blanks)" child. With dig-in enabled, checking the root stands for all of
 * its children, so "all selected" is a single checked path at row 0. The blank node is found as
 * the last row. dataItems keeps the items without the blank entry for getSelectedItems, while
 * treeItems adds it to build the nodes.
 */
package edu.cmu.casos.gui.keyset.view.dropdown;

import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeCellRenderer;

import edu.cmu.casos.gui.util.TreeUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree that displays all selectable items.
 */
@SuppressWarnings("serial")
class CategoricalSelectionTree extends JPanel {

    private final String BLANK_ITEM = "<html><b>(blanks)";

    private final DefaultTreeModel treeModel = new DefaultTreeModel(null);

    /**
     * The tree starts on an empty model, which initialize replaces.
     */
    private final CheckBoxTree tree = new CheckBoxTree(treeModel);


    /**
     * Items that are displayed to the user.
     */
    private final List<String> dataItems = new ArrayList<String>();

    /**
     * Items, including the hard coded blank item.
     */
    private final List<String> treeItems = new ArrayList<String>();

    CategoricalSelectionTree() {
        super(new BorderLayout());

        // Configure the tree and add it.
        tree.setLargeModel(true);
        // Dig-in makes checking a parent count for its children, which selectAll and isAllSelected
        // depend on.
        tree.setDigIn(true);
        tree.setRootVisible(true);

        // The casts assume the JIDE checkbox renderer wraps a DefaultTreeCellRenderer.
        DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) ((CheckBoxTreeCellRenderer) tree.getCellRenderer()).getActualTreeRenderer();
        renderer.setLeafIcon(null);
        renderer.setOpenIcon(null);

        TreeUtils.setRowHeightWhenFontChanges(tree);

        add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    @Override
    public void setEnabled(boolean enabled) {
        tree.setEnabled(enabled);
    }

    public void selectAll() {
        // setSelectionPath replaces any existing selection with the root path alone.
        tree.getCheckBoxTreeSelectionModel().setSelectionPath(tree.getPathForRow(0));
    }

    public void selectBlank(boolean selected) {
        // Always is last element in list.
        TreePath path = tree.getPathForRow(tree.getRowCount() - 1);
        if (selected) {
            tree.getCheckBoxTreeSelectionModel().addSelectionPath(path);
        } else {
            tree.getCheckBoxTreeSelectionModel().removeSelectionPath(path);
        }
    }

    public void initialize(DropdownData data) {
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("<html><b>Select All");
        // Build the string nodes
        dataItems.clear();
        dataItems.addAll(data.getItems());

        treeItems.clear();
        treeItems.addAll(dataItems);
        treeItems.add(BLANK_ITEM);

        // Each array element becomes a child node of the root, in list order.
        JTree.DynamicUtilTreeNode.createChildren(rootNode, treeItems.toArray());

        // Refresh the data items.
        tree.setModel(new DefaultTreeModel(rootNode, false));

        if (data.isAllSelected()) {
            selectAll();
        } else {
            tree.getCheckBoxTreeSelectionModel().clearSelection();
            // The root and blank rows are checked against the selected items too, like every other
            // row.
            for (int i = 0; i < tree.getRowCount(); i++) {
                TreePath path = tree.getPathForRow(i);
                String name = path.getLastPathComponent().toString();
                if (data.getSelectedItems().contains(name)) {
                    tree.getCheckBoxTreeSelectionModel().addSelectionPath(path);
                }
            }
        }
        // This runs after the item selection above, so the blank flag decides the blank node's
        // final state.
        selectBlank(data.isBlankItemSelected());
    }

    public boolean isAllSelected() {
        // True only when exactly one path is checked and it is the root at row 0.
        return tree.getCheckBoxTreeSelectionModel().getSelectionCount() == 1 &&
                tree.getCheckBoxTreeSelectionModel().isRowSelected(0);
    }

    public boolean isBlankSelected() {
        int index = tree.getRowCount() - 1;
        return tree.getCheckBoxTreeSelectionModel().isRowSelected(index);
    }

    public List<String> getSelectedItems() {
        // Returns the internal dataItems list itself, not a copy.
        if (isAllSelected()) return dataItems;

        List<String> selectedItems = new ArrayList<String>();
        TreePath[] paths = tree.getCheckBoxTreeSelectionModel().getSelectionPaths();
        // getSelectionPaths returns null when nothing is selected, so an empty selection gives an
        // empty list.
        if (paths != null) {
            for (TreePath path : paths) {
                String name = path.getLastPathComponent().toString();
                if (name != BLANK_ITEM) selectedItems.add(name);
            }
        }
        return selectedItems;
    }

}
