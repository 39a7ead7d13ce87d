/*
 * Shows dynamic meta-networks and their keyframe meta-matrices as a checkbox tree, and turns the
 * checked boxes back into lists of model objects. The tree has three levels: a label root, one
 * node per network, and one child per keyframe under networks that are not meta-matrix emulations.
 * initialize builds that model and must run before select, selectAll or the getters, which cast
 * node user objects to the network and matrix types. The getters walk each checked path down to
 * its leaves, so a checked network counts as all of its keyframes.
 */
package edu.cmu.casos.Utils.controls;

import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;

import edu.cmu.casos.OraUI.mainview.datasets.view.MetaMatrixTreeCellRenderer;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class MetaNetworkTreeSelector extends JPanel {
	/**
	 * Owns the tree model that initialize replaces; every selection call goes through its checkbox
	 * selection model.
	 */
	private final CheckBoxTree tree;
	
	public MetaNetworkTreeSelector() {
		super(new BorderLayout());
		
		tree = new CheckBoxTree();
		JScrollPane sp = new JScrollPane(tree);
		sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		MetaMatrixTreeCellRenderer.customizeMetaMatrixTreeRendering(tree);
		tree.setRootVisible(true);
		add(sp, BorderLayout.CENTER);
		
	}
	
	/**
	 * Disabling the panel does not disable its child components in Swing, so the tree is passed
	 * the flag as well.
	 */
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);

		tree.setEnabled(enable);
	}
	
	/**
	 * Read only when initialize builds the root, so a new label shows after the next initialize
	 * call.
	 */
	private String rootLabel = "<html><b>Select All";
	public String getRootLabel() {
		return rootLabel;
	}

	public void setRootLabel(String rootLabel) {
		this.rootLabel = rootLabel;
	}

	public void addTreeSelectionListener(TreeSelectionListener treeSelectionModel) {
		tree.getCheckBoxTreeSelectionModel().addTreeSelectionListener(treeSelectionModel);
	}
	
	public void removeTreeSelectionListener(TreeSelectionListener treeSelectionModel) {
		tree.getCheckBoxTreeSelectionModel().removeTreeSelectionListener(treeSelectionModel);
	}
	
	public void clearAll() {
		tree.getCheckBoxTreeSelectionModel().clearSelection();
	}
	
	/**
	 * Checks each network path under the root, not the root path, so the root label itself is
	 * never a selected path; keyframes are covered because the getters expand non-leaf paths.
	 */
	public void selectAll() {
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) tree.getModel().getRoot();
		TreePath rootPath = new TreePath(rootNode);
	
		for (int ii = 0; ii < tree.getModel().getChildCount(rootNode); ii++) {
			Object child = tree.getModel().getChild(rootNode, ii);
			tree.getCheckBoxTreeSelectionModel().addSelectionPath(rootPath.pathByAddingChild(child));
		}

	}

	/**
	 * Adds to the current selection without clearing it. Emulation networks are leaves and match
	 * against the network list; other networks are matched only through their keyframes, so
	 * listing such a network without its matrices checks nothing.
	 */
	public void select(List<DynamicMetaNetwork> dynamicMetaNetworkList, List<MetaMatrix> metaMatrixList) {
		Set<DynamicMetaNetwork> dynamicMetaNetworkSet = new HashSet<DynamicMetaNetwork>(dynamicMetaNetworkList);
		HashSet<MetaMatrix> metaMatrixSet = new HashSet<MetaMatrix>(metaMatrixList);
		
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) tree.getModel().getRoot();
		TreePath rootPath = new TreePath(rootNode);
		
		for (int ii = 0; ii < tree.getModel().getChildCount(rootNode); ii++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) tree.getModel().getChild(rootNode, ii);
			DynamicMetaNetwork metaNetwork = (DynamicMetaNetwork) child.getUserObject();
			
			if (metaNetwork.isMetaMatrixEmulation()) {
				if (dynamicMetaNetworkSet.contains(metaNetwork)) {
					tree.getCheckBoxTreeSelectionModel().addSelectionPath(rootPath.pathByAddingChild(child));
				}
			} else {
				selectChildKeyframes(rootPath.pathByAddingChild(child), child, metaMatrixSet);
			}
		}
	}


	/**
	 * Checks each keyframe under one network whose matrix is in the set, expanding the network and
	 * scrolling so the checked row is visible; no match leaves the network collapsed.
	 */
	private void selectChildKeyframes(TreePath metaNetworkPath, DefaultMutableTreeNode metaNetworkNode, Set<MetaMatrix> metaMatrixSet) {
		for (int ii = 0; ii < tree.getModel().getChildCount(metaNetworkNode); ii++) {
			DefaultMutableTreeNode keyframeNode = (DefaultMutableTreeNode) tree.getModel().getChild(metaNetworkNode, ii);
			MetaMatrix metaMatrix = (MetaMatrix)keyframeNode.getUserObject();
			
			if (metaMatrixSet.contains(metaMatrix)) {
				tree.expandPath(metaNetworkPath);
				TreePath keyframePath = metaNetworkPath.pathByAddingChild(keyframeNode);	
				tree.scrollPathToVisible(keyframePath);
				tree.getCheckBoxTreeSelectionModel().addSelectionPath(keyframePath);
			}
		}
	}
	
	/**
	 * Clears the old selection first so no paths into the previous model survive the swap.
	 */
	public void initialize(List<DynamicMetaNetwork> dynamicMetaNetworkList) {
		clearAll();
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(getRootLabel());
				
		DefaultTreeModel newModel = new DefaultTreeModel(rootNode, false);
		for (DynamicMetaNetwork dynamicMetaNetwork: dynamicMetaNetworkList) {
			// The id set here is replaced at once by the network object, which select and the
			// getters read back as the node's user object.
			DefaultMutableTreeNode metaNetworkNode = new DefaultMutableTreeNode(dynamicMetaNetwork.getId());
			metaNetworkNode.setUserObject(dynamicMetaNetwork);
			rootNode.add(metaNetworkNode);
			if (!dynamicMetaNetwork.isMetaMatrixEmulation()) {
				for (MetaMatrix metaMatrix: dynamicMetaNetwork.getKeyframeList()) {
					DefaultMutableTreeNode keyframeNode = new DefaultMutableTreeNode(metaMatrix.getId());
					keyframeNode.setUserObject(metaMatrix);
					metaNetworkNode.add(keyframeNode);
				}
			}
		}
		tree.setModel(newModel);
		// With zero or one network the root is hidden and everything is checked, and root handles
		// let the single network still be expanded or collapsed.
		if (dynamicMetaNetworkList.isEmpty() || dynamicMetaNetworkList.size() == 1) {
			tree.setRootVisible(false);
			selectAll();
			tree.setShowsRootHandles(true);
		}
	}


	/**
	 * Expands every checked path to its leaves with a stack, so results come out in stack order,
	 * not tree order. A leaf reached both through its own path and through a checked ancestor is
	 * added once for each.
	 */
	private List<Object> getSelectedUserObjects() {
		CheckBoxTreeSelectionModel csm = tree.getCheckBoxTreeSelectionModel();
		
		List<Object> userObjectList = new ArrayList<Object>();
		if (csm.isSelectionEmpty()) {
			return userObjectList;
		}
		
		Stack<TreePath> stack = new Stack<TreePath>();
		for (TreePath treePath: csm.getSelectionPaths()) {
		
			stack.add(treePath);
		}
		
		while (!stack.isEmpty()) {
			
			TreePath path = stack.pop();
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();		
			// Leaves are keyframes, emulation networks, networks with no keyframes, or the root
			// when the tree is empty.
			if (node.isLeaf()) {
				Object userObject = node.getUserObject();
				if (userObject instanceof MetaMatrix) {
					userObjectList.add(userObject);
				} else if (userObject instanceof DynamicMetaNetwork) {
					DynamicMetaNetwork metaNetwork = (DynamicMetaNetwork)userObject;
					// A leaf network contributes itself. The root,
					// whose user object is the label String, adds nothing.
					userObjectList.add(metaNetwork);
				}
			} else {	
				for (int i = 0; i < node.getChildCount(); i++) {
					stack.push(path.pathByAddingChild(node.getChildAt(i)));
				}
			}		
		}
		
		return userObjectList;
	}
	
	/**
	 * Keyframes pass through, emulation networks give their single matrix, and other network
	 * leaves add nothing.
	 */
	public List<MetaMatrix> getSelectedMetaMatrixList() {
		List<MetaMatrix> metaMatrixList = new ArrayList<MetaMatrix>();
		List<Object> userObjectList = getSelectedUserObjects();
		for (Object object: userObjectList) {
			if (object instanceof MetaMatrix) {
				metaMatrixList.add((MetaMatrix)object);
			} else if (object instanceof DynamicMetaNetwork) {
				DynamicMetaNetwork metaNetwork = (DynamicMetaNetwork)object;
				if (metaNetwork.isMetaMatrixEmulation()) {
					metaMatrixList.add(metaNetwork.getMetaMatrix());
				}
			}
		}
		
		return metaMatrixList;
	}
	
	/**
	 * Only networks that are leaves appear, so a network whose keyframes are checked is not listed
	 * here.
	 */
	public List<DynamicMetaNetwork> getSelectedDynamicMetaNetworkList() {
		List<DynamicMetaNetwork> dynamicMetaNetworkList = new ArrayList<DynamicMetaNetwork>();
		List<Object> userObjectList = getSelectedUserObjects();
		for (Object object: userObjectList) {
			if (object instanceof DynamicMetaNetwork) {
				dynamicMetaNetworkList.add((DynamicMetaNetwork)object);
			}
		}
		
		return dynamicMetaNetworkList;
	}
	
	
	/**
	 * Counts paths held by the selection model, which can differ from the sizes of the lists above
	 * because those expand non-leaf paths.
	 */
	public int getSelectedCount() {
		return tree.getCheckBoxTreeSelectionModel().getSelectionCount();
	}
}
