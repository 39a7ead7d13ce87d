package edu.cmu.casos.parser.view.trees;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Model of the parser's configuration trees; the nodes add, remove and reload their children
 * through it.
 */
public class TreeModelCustom extends DefaultTreeModel {

	/**
	 * Uses DefaultTreeModel's default, so a node with no children is shown as a leaf.
	 */
	public TreeModelCustom(TreeNode root) {
		super(root);
	}
}
