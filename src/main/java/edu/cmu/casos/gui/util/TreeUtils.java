package edu.cmu.casos.gui.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class TreeUtils {

    /**
     * Every call adds another font listener, so call this once per tree.
     */
    public static void setRowHeightWhenFontChanges(final JTree tree) {
        int nullGraphicsPadding = 5;
        int graphicsPadding = 5;
        tree.setRowHeight(WindowUtils.getFontHeightMax(tree, nullGraphicsPadding, graphicsPadding));

        tree.addPropertyChangeListener("font", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                tree.setRowHeight(WindowUtils.getFontHeightMax(tree, nullGraphicsPadding, graphicsPadding));
            }
        });
    }

    /**
     * The model must be a DefaultTreeModel or the cast below throws ClassCastException. Editing
     * and selection are cleared before the root is set to null. After this the root is null, so
     * setTreeExpandedState must not be called until a new root is set.
     */
    public static void reset(JTree tree) {
        tree.cancelEditing();
        tree.clearSelection();
        tree.getSelectionModel().setSelectionPaths(new TreePath[] {});
        tree.resetKeyboardActions();
        ((DefaultTreeModel) tree.getModel()).setRoot(null);
        tree.updateUI();
    }

    /**
     * Expand or collapse the whole tree.
     */
    public static void setTreeExpandedState(JTree tree, boolean expanded) {
        // Get the root node (recursion begins here).
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
        // Traverse tree from root.
        setNodeExpandedState(tree, node, expanded);
    }

    // If expand is true, expands all nodes in the tree.
    // Otherwise, collapses all nodes in the tree except the root.
    private static void setNodeExpandedState(JTree tree, DefaultMutableTreeNode node, boolean expand) {
        // Traverse children.
        Enumeration<?> children = node.children();
        // The children are copied into a list before the recursion walks them.
        Iterator<?> iterator = Collections.list(children).iterator();
        while (iterator.hasNext()) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) iterator.next();
            setNodeExpandedState(tree, child, expand);
        }
        // The root stays expanded when collapsing, so its direct children remain visible.
        if (!expand && node.isRoot()) {
            return;
        }
        // Expansion or collapse must be done bottom-up.
        TreePath path = new TreePath(node.getPath());
        // Collapsing a path first expands all its ancestors, so children are handled before their
        // parent; otherwise a collapsed parent would be reopened.
        if (expand) {
            tree.expandPath(path);
        } else {
            tree.collapsePath(path);
        }
    }
}
