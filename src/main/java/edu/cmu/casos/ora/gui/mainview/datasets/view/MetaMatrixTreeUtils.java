package edu.cmu.casos.ora.gui.mainview.datasets.view;

import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixPropertyElement;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.INetwork;
import edu.cmu.casos.metamatrix.interfaces.INodeset;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The MetaMatrixTreeUtils contains helper methods for
 * MetaMatrixTreeNodes.
 *
 */
public class MetaMatrixTreeUtils {

    /**
     * Adds everything inside a metamatrix to a node.
     *
     * @param node the node
     * @param metaMatrix the metamatrix
     * @return true if the tree was changed
     */
	static boolean addMetaMatrixElementsToNode(DefaultMutableTreeNode node, MetaMatrix metaMatrix) {
		boolean treeChanged = false;

		if (metaMatrix != null) {
			// Sort the nodesets and the networks, nodesets first.
			List elements = new ArrayList(metaMatrix.getNodesets());
			// Both lists must hold mutually comparable elements, or the sort throws.
			Collections.sort(elements);
			List graphs = new ArrayList(metaMatrix.getGraphs());
			Collections.sort(graphs);
			elements.addAll(graphs);

			// By this point, the elements should be sorted already.
			int countUpdates = 0;
			for (Object element : elements) {
				// Update the tree if changes are detected.
				if (countUpdates < node.getChildCount()) {
					// Retrieve and update existing node.
					DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node
							.getChildAt(countUpdates);
					// Compared by identity: an equal but different object still replaces the child
					// and drops its subtree.
					if (childNode.getUserObject() != element) {
						childNode.removeAllChildren();
						childNode.setUserObject(element);
						treeChanged = true;
					}
				} else {
					node.add(new DefaultMutableTreeNode(element));
					treeChanged = true;
				}
				countUpdates++;
			}
			// Children beyond the last element are stale; removing at the same index repeatedly
			// drops them all from the end.
			int countDeletes = node.getChildCount()-countUpdates;
			for (int i = 0; i < countDeletes; i++) {
				node.remove(countUpdates);
				treeChanged = true;
			}

		}
		return treeChanged;
	}

	/*
	 * The placeholder is a single empty child that marks a delta whose
	 * details have not been loaded yet.
	 */
	static void addDeltaElementsToNode(DefaultMutableTreeNode node,
			DeltaMetaNetwork deltaNetwork, boolean placeholder) {
		// Every call rebuilds the delta's children from scratch, so a placeholder is always the
		// only child when present.
		node.removeAllChildren();
		if (placeholder) {
			// Used for lazy loading on demand.
			node.add(new DefaultMutableTreeNode());
		} else {
			// Fully load and show the details.
			for (INodeset nodeset : (List<INodeset>) (List) deltaNetwork.getNodesets()) {
				node.add(new DefaultMutableTreeNode(nodeset));
			}
			for (INetwork matrix : (List<INetwork>) (List) deltaNetwork.getNetworks()) {
				node.add(new DefaultMutableTreeNode(matrix));
			}

		}
	}

	/**
     * Adds everything inside a dynamic metamatrix to a node.
     *
     * @param node the node
     * @param dynamicMetaMatrix the metamatrix
     */
	static void addDynamicMetaMatrixElementsToNode(DefaultMutableTreeNode node,
                                   DynamicMetaNetwork dynamicMetaMatrix) {
    	node.removeAllChildren();

    	// Keyframes are expanded at once, while deltas get only a placeholder to be filled in when
    	// opened.
    	for (Object keyframeDelta : dynamicMetaMatrix.getKeyframeDeltaList()) {
    		if (keyframeDelta instanceof MetaMatrix) {
    			MetaMatrix keyframe = (MetaMatrix)keyframeDelta;
    			DefaultMutableTreeNode keyframeNode = new DefaultMutableTreeNode(keyframe);
    			node.add(keyframeNode);
    			addMetaMatrixElementsToNode(keyframeNode, keyframe);
    		}
    		if (keyframeDelta instanceof DeltaMetaNetwork) {
    			DeltaMetaNetwork delta = (DeltaMetaNetwork)keyframeDelta;
    			DefaultMutableTreeNode deltaNode = new DefaultMutableTreeNode(delta);
    			node.add(deltaNode);
    			addDeltaElementsToNode(deltaNode, delta, true);
    		}

    	}
    }

    /**
     * Adds everything inside a dynamic metamatrix to a node.
     *
     * @param node the node
	 * @param dynamicMetaMatrix the metamatrix
     */
	static void addElementsToNode(DefaultMutableTreeNode node,
                                   DynamicMetaNetwork dynamicMetaMatrix) {
		// An emulating network is shown as its single meta-matrix, so the node's user object is
		// replaced as well.
		if (dynamicMetaMatrix.isMetaMatrixEmulation()) {
			MetaMatrix metaMatrix = dynamicMetaMatrix.getMetaMatrix();
			// Add children.
			addMetaMatrixElementsToNode(node, metaMatrix);
			// Update parent.
			node.setUserObject(metaMatrix);
		} else {
			addDynamicMetaMatrixElementsToNode(node, dynamicMetaMatrix);
			node.setUserObject(dynamicMetaMatrix);
		}
    }

	/**
     * Helper method to build a tree node.
     *
     * @param dynamicMetaMatrix the dynamic metamatrix
     * @return the tree node; null if the dynamic metamatrix is null
     */
    public static DefaultMutableTreeNode buildDynamicMetaMatrixNode(DynamicMetaNetwork dynamicMetaMatrix) {
        if (dynamicMetaMatrix == null) {
            return null;
        }

        DefaultMutableTreeNode node = new DefaultMutableTreeNode(dynamicMetaMatrix);
        addDynamicMetaMatrixElementsToNode(node, dynamicMetaMatrix);

        return node;
    }

    public static DefaultMutableTreeNode buildMetaMatrixNode(MetaMatrix metaMatrix) {
        if (metaMatrix == null) {
            return null;
        }
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(metaMatrix);
        addMetaMatrixElementsToNode(node, metaMatrix);
        return node;
    }

    public static DefaultMutableTreeNode buildDeltaNode(DeltaMetaNetwork deltaMetaNetwork) {
        if (deltaMetaNetwork == null) {
            return null;
        }

        DefaultMutableTreeNode node = new DefaultMutableTreeNode(deltaMetaNetwork);
        // Empty placeholder child; the details are loaded lazily.
        DefaultMutableTreeNode child = new DefaultMutableTreeNode();
        node.add(child);
        return node;
    }

    // ----------------------------- Expand/collapse all. -----------------------------
	/**
	 * Expands or collapses all children in the tree.
	 *
	 * @param expand the state to set: collapsed or expanded.
	 * @param tree elements that will be re-rendered: collapsed or expanded.
	 */
	public static void expandAll(boolean expand, JTree tree) {
		// Root must be non null.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
		expandAll(new TreePath(root), expand, tree);
	}

	/**
	 * Helper method.
	 *
	 * @param parent
	 * @param expand
	 * @param tree
	 */
	static void expandAll(TreePath parent, boolean expand, JTree tree) {
		// Traverse children.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)parent.getLastPathComponent();
		// Always true, since a child count is never negative; a leaf just has no children to
		// visit.
		if (node.getChildCount() >= 0) {
			for (Enumeration e=node.children(); e.hasMoreElements(); ) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
		        TreePath path = parent.pathByAddingChild(n);
				expandAll(path, expand, tree);
			}
		}

		// Expansion or collapse must be done bottom-up.
		if (expand) {
			tree.expandPath(parent);
		} else {
			tree.collapsePath(parent);
		}
	}

	/**
	 * Linear search over the children: O(n)

	 * @param parent the parent node.
	 * @param metaMatrix the metamatrix to locate.
	 *
	 * @return the matching tree node; null otherwise.
	 */
	static DefaultMutableTreeNode getTreeNode(DefaultMutableTreeNode parent, MetaMatrix metaMatrix) {
		for (Enumeration e=parent.children(); e.hasMoreElements(); ) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
			// Every child must hold a MetaMatrix or null, or the cast throws; a match is by
			// identity only.
			MetaMatrix childMetaMatrix = (MetaMatrix)n.getUserObject();
			if(childMetaMatrix == metaMatrix) {
				return n;
			}
		}
		return null;
	}

	/**
	 * Sets a new name on the user object.
	 *
	 * @param component
	 * @param userObject
	 * @param value
	 */
	public static void setUserObjectId(Component component, Object userObject, String value) {

		// If the size is there, remove it.
		int index = value.indexOf(": size");
		if (index >= 0) {
			value = value.substring(0, index);
		}

		if (userObject instanceof MetaMatrixPropertyElement == false) {
			return;
		}

		// Read before the type check, so a nodeset or network must belong to a meta-matrix or the
		// lookup below throws.
		MetaMatrix metamatrix = ((MetaMatrixPropertyElement)userObject).getMetaMatrix();

		if(userObject instanceof DynamicMetaNetwork) {
			DynamicMetaNetwork dynamicMetaMatrix = (DynamicMetaNetwork) userObject;
			dynamicMetaMatrix.setId(value);
		} else if (userObject instanceof MetaMatrix) {
			((MetaMatrix)userObject).setId(value);
		} else if (userObject instanceof Nodeset) {
			// A name already used by another nodeset in the same meta-matrix is refused with a
			// message and the id stays unchanged.
			if (metamatrix.getNodeset(value) == null) {
				Nodeset nodeset = (Nodeset)userObject;
				nodeset.setId(value);
			} else {
				JOptionPane.showMessageDialog(component,
						"A nodeset with name " + value + " already exists.",
						"Duplicate Nodeset", JOptionPane.ERROR_MESSAGE);
			}
		} else if (userObject instanceof Graph) {
			Graph graph = (Graph) userObject;
			if (metamatrix.getGraph(value) == null) {
				graph.setId(value);
			} else {
				JOptionPane.showMessageDialog(component,
						"A network with name " + value + " already exists.",
						"Duplicate Network", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
