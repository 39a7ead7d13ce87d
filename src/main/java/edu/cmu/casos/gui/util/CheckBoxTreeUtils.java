package edu.cmu.casos.gui.util;

import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Utility methods for jide CheckBoxTree
 *
 */
public class CheckBoxTreeUtils {

    public static void clearSelection(CheckBoxTree checkBoxTree) {
        checkBoxTree.getCheckBoxTreeSelectionModel().clearSelection();
    }

    /**
     * Retrieve the user objects of each checkbox flagged in a jide checkboxtree.
     *
     * @param checkBoxTree the checkboxtree to grab the checked userobjects from
     * @return the user objects of the checked leaf nodes
     */
    public static List<Object> getSelectedUserObjects(CheckBoxTree checkBoxTree) {
        CheckBoxTreeSelectionModel checkBoxTreeSelectionModel = checkBoxTree.getCheckBoxTreeSelectionModel();
        List<Object> checkedObjects = new ArrayList<Object>();

        if (checkBoxTreeSelectionModel.isSelectionEmpty()) {
            return checkedObjects;
        }

        List<TreePath> paths = new ArrayList<TreePath>();
        // Copied into a growable list because the loop below appends child paths while it
        // iterates.
        for (TreePath treePath : checkBoxTreeSelectionModel.getSelectionPaths()) {
            paths.add(treePath);
        }

        // checked inner nodes stand for all their children, so expand them into the work list
        for (int i = 0; i < paths.size(); ++i) {
            TreePath path = paths.get(i);
            // Assumes every node in the tree is a DefaultMutableTreeNode; any other node type
            // throws ClassCastException.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            if (node.isLeaf()) {
                checkedObjects.add(node.getUserObject());
            } else {
                for (int j = 0; j < node.getChildCount(); ++j) {
                    paths.add(path.pathByAddingChild(node.getChildAt(j)));
                }
            }
        }

        return checkedObjects;
    }
}
