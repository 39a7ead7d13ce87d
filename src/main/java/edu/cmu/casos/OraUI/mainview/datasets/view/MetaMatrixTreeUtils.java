/*
 * Builds and refreshes the Swing tree nodes that mirror meta-networks. A meta-network node gets
 * its node classes and then its networks as children, and a dynamic meta-network node gets one
 * child per keyframe or delta. A delta node carries a single empty placeholder child until it is
 * filled. addMetaMatrixElementsToNode reuses existing children and reports whether anything
 * changed, while the other builders clear and rebuild. Further helpers expand or collapse a whole
 * tree, find the child node holding a given meta-network, and rename an element from edited tree
 * text, refusing IDs already used in its meta-network.
 */
package edu.cmu.casos.OraUI.mainview.datasets.view;

import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaNetwork;
import edu.cmu.casos.metamatrix.DeltaNodeset;
import edu.cmu.casos.metamatrix.DeltaMetaNetworkFactory;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixElement;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class MetaMatrixTreeUtils {

	/**
	 * Returns true if any child was re-pointed, added or removed, and false if the children
	 * already matched.
	 */
	static boolean addMetaMatrixElementsToNode(DefaultMutableTreeNode node, MetaMatrix mm) {
		boolean changed = false;

		// The wanted order is sorted node classes followed by sorted networks. Both lists are
		// copies, so sorting leaves the meta-network's own collections in their original order.
		List orderedElements = new ArrayList(mm.getNodesets());
		Collections.sort(orderedElements);
		ArrayList graphs = new ArrayList(mm.getGraphList());
		Collections.sort(graphs);
		orderedElements.addAll(graphs);
		int i = 0;
		for (Object element : orderedElements) {
			if (i < node.getChildCount()) {
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(i);
				// Children are compared by identity. A child that already holds the same object is
				// kept; otherwise its subtree is cleared and it is re-pointed. For example,
				// children [A,B,C] with wanted [A,C]: child 0 is kept, child 1 becomes C, and
				// child 2 is dropped below.
				if (childNode.getUserObject() != element) {
					childNode.removeAllChildren();
					childNode.setUserObject(element);
					changed = true;
				}
			} else {
				node.add(new DefaultMutableTreeNode(element));
				changed = true;
			}
			i++;
		}
		// delete any remaining elements
		int diff = node.getChildCount() - i;
		// After the loop, i equals the wanted count. Each removal at index i shifts the next
		// surplus child into that index, so removing diff times clears the tail.
		for (int j = 0; j < diff; j++) {
			node.remove(i);
			changed = true;
		}
		return changed;
	}
	
	/**
	 * Always clears the node first. When empty is true, it adds one placeholder child with a null
	 * user object; otherwise it adds node classes and then networks in the delta's own, unsorted
	 * order.
	 */
	static void addDeltaElementsToNode(DefaultMutableTreeNode node, DeltaMetaNetwork delta, boolean empty) {
		node.removeAllChildren();
		if (empty) {
			node.add(new DefaultMutableTreeNode());
			
		} else {
			for (DeltaNodeset ndc : delta.getNodesets()) {
				node.add(new DefaultMutableTreeNode(ndc));
			}
			for (DeltaNetwork network : delta.getNetworks()) {
				node.add(new DefaultMutableTreeNode(network));
			}
		}
	}
	
	static void addDynamicMetaMatrixElementsToNode(DefaultMutableTreeNode node, DynamicMetaNetwork dm) {
		node.removeAllChildren();		
		// Keyframes get their full contents, but deltas get only a placeholder. An entry of
		// neither type adds no node.
		for (IMetaNetwork mn : dm.getKeyframeDeltaList()) {
			if (mn instanceof MetaMatrix) {
				MetaMatrix mm = (MetaMatrix)mn;
				DefaultMutableTreeNode mmNode = new DefaultMutableTreeNode(mm);
				node.add(mmNode);
				addMetaMatrixElementsToNode(mmNode, mm);
			}
			if (mn instanceof DeltaMetaNetwork) {
				DeltaMetaNetwork dmn = (DeltaMetaNetwork)mn;
				DefaultMutableTreeNode dmNode = new DefaultMutableTreeNode(dmn);
				node.add(dmNode);
				addDeltaElementsToNode(dmNode, dmn, true);
			}
		}		
	}
	
	static void addElementsToNode(DefaultMutableTreeNode node, DynamicMetaNetwork network) {
		
		// The node's user object is replaced. In emulation the node stands for the single
		// meta-network, and its children are updated in place. Otherwise it stands for the dynamic
		// network and its children are rebuilt.
		if (network.isMetaMatrixEmulation()) {
			MetaMatrix mm = network.getMetaMatrix();
			addMetaMatrixElementsToNode(node, mm);
			node.setUserObject(mm);
		} else {
			addDynamicMetaMatrixElementsToNode(node, network);
			node.setUserObject(network);
		}
	}
	
	public static DefaultMutableTreeNode buildDynamicMetaMatrixNode(DynamicMetaNetwork dynamicMetaNetwork) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(dynamicMetaNetwork);
		addDynamicMetaMatrixElementsToNode(node, dynamicMetaNetwork);
		
		return node;
	}
	
	public static DefaultMutableTreeNode buildMetaMatrixNode(final MetaMatrix metaMatrix) {
		final DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(metaMatrix);
		addMetaMatrixElementsToNode(newNode, metaMatrix);
		return newNode;
	}
	
	public static DefaultMutableTreeNode buildDeltaNode(DeltaMetaNetwork deltaNetwork) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(deltaNetwork);
		// The placeholder child makes the node a non-leaf, so the tree draws it as expandable
		// before its contents are added.
		node.add(new DefaultMutableTreeNode());
		return node;
	}
	public static void expandAll(boolean expand, JTree tree) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		expandAll(new TreePath(root), expand, tree);
	}
	
	
	static void expandAll(TreePath parent, boolean expand, JTree tree) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent.getLastPathComponent();
		if (node.getChildCount() >= 0) {
			for (Enumeration e = node.children(); e.hasMoreElements();) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				expandAll(path, expand, tree);
			}
		}

		// Expansion or collapse must be done bottom-up
		if (expand) {
			tree.expandPath(parent);
		} else {
			tree.collapsePath(parent);
		}
	}
	
	static DefaultMutableTreeNode getTreeNode(DefaultMutableTreeNode root, MetaMatrix metaMatrix) {
		for (Enumeration e = root.children(); e.hasMoreElements(); ) {
			DefaultMutableTreeNode subNode = (DefaultMutableTreeNode) e.nextElement();
			// Each child of root must hold a MetaMatrix, or the cast fails. The match is by
			// identity, and null is returned when no child holds metaMatrix.
			MetaMatrix curMetaMatrix = (MetaMatrix)subNode.getUserObject();
			if (curMetaMatrix == metaMatrix) {
				return subNode;
			}
		}
		return null;
	}
	
	public static void setUserObjectId(Component parentComponent, Object userObject, String id) {
		// the id might include the size
		int idx = id.indexOf(": size");
		// For example, "Net1: size 5" becomes "Net1", since everything from the first ": size" is
		// dropped.
		if (idx >= 0) {
			id = id.substring(0, idx);
		}
		// A user object that is not a MetaMatrixElement is ignored, with no change and no message.
		if (!(userObject instanceof MetaMatrixElement)) {
			return;
		}
		MetaMatrix mm = ((MetaMatrixElement) userObject).getMetaMatrix();
		if (userObject instanceof DynamicMetaNetwork) {
			((DynamicMetaNetwork) userObject).setId(id);

		} else if (userObject instanceof MetaMatrix) {
			((MetaMatrix) userObject).setId(id);

		} else if (userObject instanceof Nodeset) {
			// The ID is checked only within the same meta-network. If it is already taken, the ID
			// stays unchanged and an error dialog is shown instead.
			if (mm.getNodeset(id) == null) {
				((Nodeset) userObject).setId(id);
			} else {
				JOptionPane.showMessageDialog(parentComponent, "A node class with ID " + id + " already exists.",
						"Duplicate Node Class", JOptionPane.ERROR_MESSAGE);
			}

		} else if (userObject instanceof Graph) {
			if (mm.getGraph(id) == null) {
				((Graph) userObject).setId(id);

			} else {
				JOptionPane.showMessageDialog(parentComponent, "A network with ID " + id + " already exists.",
						"Duplicate Network", JOptionPane.ERROR_MESSAGE);

			}
		}	

	}
}
