/*
 * Lets the user pick column values in a check box tree. Its root row stands for all values and its
 * last row stands for blanks. initialize rebuilds the tree from the drop-down data and restores
 * the selection, and the getters read the selection back. Row 0 is taken as the root and the last
 * row as the blank item, which holds while the root is visible and expanded.
 */
package edu.cmu.casos.OraUI.MatrixEditor;

import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeCellRenderer;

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
 * A check box tree of the values of a column, under a "Select All" root, with a last row for
 * blank values.
 */
@SuppressWarnings("serial")
class CategoricalSelectionTree extends JPanel {
	private final String BLANK_ITEM = "<html><b>(blanks)";

	private final CheckBoxTree tree = new CheckBoxTree(new DefaultTreeModel(null));

	/** The values shown, without the blank row. */
	private final List<String> dataItems = new ArrayList<String>();

	CategoricalSelectionTree() {
		super(new BorderLayout());
		// With dig-in, checking a parent checks its children, so checking the root checks every
		// value.
		tree.setDigIn(true);
		tree.setRootVisible(true);
		DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) ((CheckBoxTreeCellRenderer) tree.getCellRenderer()).getActualTreeRenderer();
		renderer.setLeafIcon(null);
		renderer.setOpenIcon(null);
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	@Override
	public void setEnabled(boolean enabled) {
		tree.setEnabled(enabled);
	}

	public void selectAll() {
		// The selection model then holds just the root path, which is exactly what isAllSelected
		// tests for.
		tree.getCheckBoxTreeSelectionModel().setSelectionPath(tree.getPathForRow(0));
	}

	private void selectBlank(boolean selected) {
		// The blank row is always the last one.
		TreePath path = tree.getPathForRow(tree.getRowCount() - 1);
		if (selected) {
			tree.getCheckBoxTreeSelectionModel().addSelectionPath(path);
		} else {
			tree.getCheckBoxTreeSelectionModel().removeSelectionPath(path);
		}
	}

	public void initialize(ExcelDropdown.Data data) {
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("<html><b>Select All");
		dataItems.clear();
		dataItems.addAll(data.getItems());
		List<String> treeItems = new ArrayList<String>(dataItems);
		treeItems.add(BLANK_ITEM);
		// Children follow the data order, with the blank item added last.
		JTree.DynamicUtilTreeNode.createChildren(rootNode, treeItems.toArray());
		tree.setModel(new DefaultTreeModel(rootNode, false));

		if (data.isAllSelected()) {
			selectAll();
		} else {
			// Each row whose text equals a selected item is checked.
			tree.getCheckBoxTreeSelectionModel().clearSelection();
			for (int i = 0; i < tree.getRowCount(); i++) {
				TreePath path = tree.getPathForRow(i);
				if (data.getSelectedItems().contains(path.getLastPathComponent().toString())) {
					tree.getCheckBoxTreeSelectionModel().addSelectionPath(path);
				}
			}
		}
		// Applied after the value selection in both branches, so the blank setting wins even when
		// all values were selected.
		selectBlank(data.isBlankItemSelected());
	}

	public boolean isAllSelected() {
		return tree.getCheckBoxTreeSelectionModel().getSelectionCount() == 1
				&& tree.getCheckBoxTreeSelectionModel().isRowSelected(0);
	}

	public boolean isBlankSelected() {
		return tree.getCheckBoxTreeSelectionModel().isRowSelected(tree.getRowCount() - 1);
	}

	/** The checked values; the blank row is never among them. */
	public List<String> getSelectedItems() {
		// Returns the field list itself rather than a copy, so changing the result changes the
		// stored items.
		if (isAllSelected()) return dataItems;

		List<String> selectedItems = new ArrayList<String>();
		TreePath[] paths = tree.getCheckBoxTreeSelectionModel().getSelectionPaths();
		if (paths != null) {
			for (TreePath path : paths) {
				String name = path.getLastPathComponent().toString();
				// Only the paths the model holds are read, so with all selected this branch is
				// skipped, and the dataItems return above supplies the values.
				if (!BLANK_ITEM.equals(name)) selectedItems.add(name);
			}
		}
		return selectedItems;
	}
}
