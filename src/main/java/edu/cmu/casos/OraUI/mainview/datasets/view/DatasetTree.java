package edu.cmu.casos.OraUI.mainview.datasets.view;

import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.OraUI.mainview.datasets.DatasetController;
import edu.cmu.casos.OraUI.mainview.datasets.DatasetModel;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDeltaMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DropMode;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * Tree definition that presents a dynamic meta matrix and its delta meta
 * networks and/or snapshots.
 */
public class DatasetTree extends JTree {

	private final OraFrame oraFrame;
	private DefaultTreeModel defaultTreeModel;
	private MetaMatrix deltaMetaMatrix;
	private TreePath expandedDeltaPath = null;
	private final JMenuItem collapseAllMenu;
	private final JMenuItem expandAllMenu;

	public DatasetTree(OraFrame oraFrame) {
		this.oraFrame = oraFrame;
		setDefaultModel();
		this.collapseAllMenu = new JMenuItem("Collapse All");
		this.collapseAllMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getRowCount is re-read on every pass because collapsing and expanding change the
				// row count. Expanding in ascending order therefore also reaches rows revealed by
				// earlier expansions.
				for (int i = 0; i < getRowCount(); i++) {
					collapseRow(i);
				}
			}
		});
		this.expandAllMenu = new JMenuItem("Expand All");
		this.expandAllMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < getRowCount(); i++) {
					expandRow(i);
				}
			}
		});
		// init the mouse/key listeners
		addKeyListener();
		addMouseListener();
		addTreeWillExpandListener();

		// decorate the panel
		MetaMatrixTreeCellRenderer.customizeMetaMatrixTreeRendering(this);
		setRootVisible(false);
		setShowsRootHandles(true);
		setBorder(new EmptyBorder(3, 3, 3, 3));

		// editing and drag and drop
		setEditable(true);
		setDragEnabled(true);
		setDropMode(DropMode.ON);
		setTransferHandler(new DatasetTreeTransferHandler(oraFrame.getController()));
	}

	/**
	 * Create the default tree model.
	 */
	private void setDefaultModel() {
		// The anonymous model sends in-place edits to MetaMatrixTreeUtils.setUserObjectId and
		// never calls the superclass. The node's user object is therefore kept and only its id
		// changes; the default behaviour would replace the user object with the edited string.
		defaultTreeModel = new DefaultTreeModel(new DefaultMutableTreeNode()) {
			@Override
			public void valueForPathChanged(TreePath path, Object newValue) {
				final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
				if (node != null) {
					final Object userObject = node.getUserObject();
					if (userObject != null) {
						// newValue is dereferenced without a check, so an editor that commits null
						// would throw here.
						MetaMatrixTreeUtils.setUserObjectId(DatasetTree.this, userObject, newValue.toString());
					}
				}
			}
		};
		this.setModel(defaultTreeModel);
		// The large-model hint makes the UI query row heights lazily, which suits trees with many
		// meta matrix elements.
		this.setLargeModel(true);
	}

	private DatasetController getDatasetController() {
		return oraFrame.getController().getDatasetController();
	}

	/**
	 * Adds the listener used to expand the delta meta networks once they are
	 * displayed.
	 */
	private void addTreeWillExpandListener() {
		this.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
			}

			// Expanding a delta node rebuilds its children from a freshly flattened meta matrix
			// each time, and the path is recorded afterwards. expandedDeltaPath is only ever
			// written.
			public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
				final DefaultMutableTreeNode pathNode = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();

				if (expandedDeltaPath != null) {
				}

				if (pathNode.getUserObject() instanceof DeltaMetaNetwork) {
					expandDelta(pathNode);
					expandedDeltaPath = event.getPath();
				}
			}
		});
	}

	/**
	 * Adds the listener used to show popup menus.
	 */
	private void addMouseListener() {
		this.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				if (evt.getButton() == MouseEvent.BUTTON3) {
					showPopup(evt);
				}
			}
		});
	}

	/**
	 * Adds the listener used to process keystrokes.
	 */
	private void addKeyListener() {
		this.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				final int code = e.getKeyCode();
				if (code == KeyEvent.VK_DELETE && !getSelectedNodes().isEmpty())
					getDatasetController().removeSelectedObjects(true);
			}
		});
	}

	/**
	 * The invisible root node is the root node of the tree. This allows for
	 * multiple dynamic meta matrix elements at the root level.
	 * 
	 * @return
	 */
	public DefaultMutableTreeNode getRootNode() {
		return (DefaultMutableTreeNode) ((DefaultTreeModel) getModel()).getRoot();
	}

	/**
	 * Adds a dynamic meta matrix model to the tree.
	 * 
	 * @param dynamicMetaNetwork
	 */
	public DefaultMutableTreeNode add(DynamicMetaNetwork dynamicMetaNetwork) {
		final DefaultTreeModel model = (DefaultTreeModel) getModel();
		// The node built here is discarded; the node actually inserted is built below.
		MetaMatrixTreeUtils.buildDynamicMetaMatrixNode(dynamicMetaNetwork);
		// A dynamic network that emulates a single meta matrix is shown as that meta matrix's
		// node, so root children may hold either type. getDynamicMetaMatrixTreeNode and
		// reorderDynamicMetaMatrixNodes depend on this.
		final DefaultMutableTreeNode node = dynamicMetaNetwork.isMetaMatrixEmulation() ? MetaMatrixTreeUtils.buildMetaMatrixNode(dynamicMetaNetwork
				.getMetaMatrix()) : MetaMatrixTreeUtils.buildDynamicMetaMatrixNode(dynamicMetaNetwork);
		model.insertNodeInto(node, getRootNode(), getRootNode().getChildCount());
		// Selection uses a path rebuilt from parent links, so it is valid only after the insert
		// above.
		this.setSelectionPath(getPath(node));
		return node;
	}

	/**
	 * Adds a keyframe to the tree.
	 * 
	 * @param dynamicMetaMatrix
	 * @param metaMatrix
	 */
	public DefaultMutableTreeNode addMetaMatrix(DynamicMetaNetwork dynamicMetaMatrix, MetaMatrix metaMatrix) {
		final DefaultTreeModel model = (DefaultTreeModel) getModel();
		final DefaultMutableTreeNode node = MetaMatrixTreeUtils.buildMetaMatrixNode(metaMatrix);
		final DefaultMutableTreeNode mMNode = getDynamicMetaMatrixTreeNode(dynamicMetaMatrix);
		int insertIndex = getTreeInsertIndexByDate(mMNode, metaMatrix.getDate());

		model.insertNodeInto(node, mMNode, insertIndex);
		this.setSelectionPath(getPath(node));
		return node;
	}

	/**
	 * Adds a delta meta network to the meta matrix.
	 * 
	 * @param dynamicMetaNetwork
	 * @param deltaMetaNetwork
	 */
	public DefaultMutableTreeNode addDelta(DynamicMetaNetwork dynamicMetaNetwork, DeltaMetaNetwork deltaMetaNetwork) {
		final DefaultTreeModel model = (DefaultTreeModel) getModel();
		final DefaultMutableTreeNode node = MetaMatrixTreeUtils.buildDeltaNode(deltaMetaNetwork);
		final DefaultMutableTreeNode mMNode = getDynamicMetaMatrixTreeNode(dynamicMetaNetwork);
		int insertIndex = getTreeInsertIndexByDate(mMNode, deltaMetaNetwork.getDate());
		model.insertNodeInto(node, mMNode, insertIndex);
		this.setSelectionPath(getPath(node));
		return node;
	}

	/**
	 * Obtains the tree index where the node should be inserted based on the
	 * date.
	 * 
	 * @param mMNode
	 * @param metaDate
	 * @return
	 */
	private int getTreeInsertIndexByDate(DefaultMutableTreeNode mMNode, Date metaDate) {
		// Counts the children whose date sorts at or before metaDate, so a new node goes after any
		// existing node with an equal date. For example, with children dated 1, 2, 2 and 5,
		// inserting date 2 gives index 3. A null parent gives 0.
		int insertIndex = 0;

		if (mMNode != null) {
			@SuppressWarnings("rawtypes")
			final Enumeration childEnum = mMNode.children();
			while (childEnum.hasMoreElements()) {
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) childEnum.nextElement();
				final Date date = getUserObjectDate(childNode);
				// Children that hold neither a MetaMatrix nor a DeltaMetaNetwork give a null date
				// here, so the comparator must accept null on the left.
				int comp = MetaDateUtils.METADATE_COMPARATOR.compare(date, metaDate);
				if (comp > 0)
					break;
				insertIndex += 1;
			}
		}
		return insertIndex;
	}

	/**
	 * Obtain the date for tree node. MetaMatrix or Delta Meta Networks.
	 * 
	 * @param childNode
	 * @return
	 */
	private Date getUserObjectDate(DefaultMutableTreeNode childNode) {
		MetaDate date = null;
		final Object userObject = childNode.getUserObject();
		if (userObject instanceof MetaMatrix) {
			date = ((MetaMatrix) userObject).getDate();
		} else if (userObject instanceof DeltaMetaNetwork) {
			date = ((DeltaMetaNetwork) userObject).getDate();
		}
		return date;
	}

	/**
	 * Reload the model without changing the selected dynamic meta matrix node.
	 * 
	 * @param dynamicMetaMatrix
	 */
	public void updateDynamicMetaMatrix(DynamicMetaNetwork dynamicMetaMatrix) {
		// The selection is captured before the node's children are rebuilt, because reload
		// invalidates the old paths. It is restored afterwards by identity of the element objects.
		final List<IDynamicMetaNetworkElement> selList = getDatasetModel().getSelectionList(dynamicMetaMatrix);
		final DefaultMutableTreeNode mMNode = getDynamicMetaMatrixTreeNode(dynamicMetaMatrix);
		if (mMNode != null) {
			MetaMatrixTreeUtils.addElementsToNode(mMNode, dynamicMetaMatrix);
			final DefaultTreeModel model = (DefaultTreeModel) getModel();
			model.reload(mMNode);
			restoreChildSelection(dynamicMetaMatrix, mMNode, selList);
		}
	}

	/**
	 * Restores the selection of the children, or selects the dynamic meta
	 * matrix node if none of them is found.
	 * 
	 * @param mMModel
	 * @param mMNode
	 * @param selList
	 */
	private void restoreChildSelection(DynamicMetaNetwork mMModel, final DefaultMutableTreeNode mMNode,
			final List<IDynamicMetaNetworkElement> selList) {
		boolean found = false;
		// Every element still present is added to the selection, not just the first. The parent
		// node is selected only if none of them is found, which keeps the selection from ending up
		// empty.
		for (IDynamicMetaNetworkElement element : selList) {
			DefaultMutableTreeNode elmNode = getChildTreeNode(mMModel, element);
			if (elmNode != null) {
				addSelectionPath(getPath(elmNode));
				found = true;
			}
		}

		if (!found) {
			setSelectionPath(getPath(mMNode));
		}
	}

	/**
	 * Reload the keyframes to reflect the updates to the collective elements
	 * such as meta matrix objects.
	 * 
	 * @param dynamicMetaMatrix
	 * @param metaMatrix
	 */
	public void updateKeyframe(DynamicMetaNetwork dynamicMetaMatrix, final MetaMatrix metaMatrix) {
		final DefaultMutableTreeNode childNode = getChildTreeNode(dynamicMetaMatrix, metaMatrix);
		if (childNode == null)
			return;
		// The model is reloaded only when the helper reports that the node's children changed.
		// Otherwise a repaint is enough to refresh labels.
		if(MetaMatrixTreeUtils.addMetaMatrixElementsToNode(childNode, metaMatrix)){
		((DefaultTreeModel) getModel()).reload(childNode);
		if (dynamicMetaMatrix.isMetaMatrixEmulation()) {
			expandPath(getPath(childNode));
			setSelectionPath(getPath(childNode));
		}
		}else{
			revalidate();
			repaint();
		}
	}

	/**
	 * Reload the delta meta network node to reflect the updates to the delta
	 * meta network object.
	 * 
	 * @param dynamicMetaMatrix
	 * @param deltaNet
	 */
	public void updateDelta(DynamicMetaNetwork dynamicMetaMatrix, DeltaMetaNetwork deltaNet) {
		final DefaultMutableTreeNode childNode = getChildTreeNode(dynamicMetaMatrix, deltaNet);
		if (childNode != null) {
			((DefaultTreeModel) getModel()).reload(childNode);
			expandPath(getPath(childNode));
			setSelectionPath(getPath(childNode));
		}
	}

	/**
	 * Update the deltaMetaNetworkNode with the flattened meta matrix
	 * representation created after applying the delta.
	 * 
	 * @param deltaNode
	 * @param flattenedMetaMatrix
	 */
	public void expandDelta(DefaultMutableTreeNode deltaNode, MetaMatrix flattenedMetaMatrix) {
		if (deltaNode != null) {
			MetaMatrixTreeUtils.addMetaMatrixElementsToNode(deltaNode, flattenedMetaMatrix);
			((DefaultTreeModel) getModel()).reload(deltaNode);
		}
	}

	/**
	 * Removes the dynamic meta matrix from the tree.
	 * 
	 * @param dynamicMetaMatrix
	 */
	public void removeDynamicMetaMatrix(DynamicMetaNetwork dynamicMetaMatrix) {
		// Lookup is by object identity among root children, so a different but equal network
		// instance is not found.
		final DefaultMutableTreeNode node = getDynamicMetaMatrixTreeNode(dynamicMetaMatrix);
		if (node != null) {
			((DefaultTreeModel) getModel()).removeNodeFromParent(node);
			setSelectionPath(getPath(getRootNode()));
		}
	}

	/**
	 * Removes the keyframe from the tree. Removes the dynamic metamatrix node
	 * if the keyframe node is not found.
	 * 
	 * @param dynamicMetaMatrix
	 * @param metaMatrix
	 */
	public void removeMetaMatrix(DynamicMetaNetwork dynamicMetaMatrix, MetaMatrix metaMatrix) {
		final DefaultMutableTreeNode node = getChildTreeNode(dynamicMetaMatrix, metaMatrix);
		if (node != null) {
			((DefaultTreeModel) getModel()).removeNodeFromParent(node);
			// After removal, selection goes to the hidden root, which leaves no visible row
			// selected.
			setSelectionPath(getPath(getRootNode()));
		} else {
			// If the keyframe has no node, the owning dynamic network's whole node is removed.
			// This covers the meta matrix emulation case, where the keyframe is itself the root
			// child.
			removeDynamicMetaMatrix(dynamicMetaMatrix);
		}
	}

	/**
	 * Remove the delta meta network node from the tree.
	 * 
	 * @param dynamicMetaMatrix
	 * @param deltaMetaNetwork
	 */
	public void removeDelta(DynamicMetaNetwork dynamicMetaMatrix, DeltaMetaNetwork deltaMetaNetwork) {
		final DefaultMutableTreeNode node = getChildTreeNode(dynamicMetaMatrix, deltaMetaNetwork);
		if (node != null) {
			((DefaultTreeModel) getModel()).removeNodeFromParent(node);
			setSelectionPath(getPath(getRootNode()));
		}
	}

	/**
	 * Clear the data set tree.
	 */
	public void clear() {
		final DefaultTreeModel model = (DefaultTreeModel) getModel();
		((DefaultMutableTreeNode) model.getRoot()).removeAllChildren();
		model.reload();
	}

	/**
	 * Replaces the selected dynamic meta matrix with a normalized meta matrix.
	 * 
	 * @param dynamicMetaMatrix
	 * @param normalizedDynamicMetaMatrix
	 */
	public void replaceMetaMatrix(DynamicMetaNetwork dynamicMetaMatrix, DynamicMetaNetwork normalizedDynamicMetaMatrix) {
		final DefaultMutableTreeNode mMNode = getDynamicMetaMatrixTreeNode(dynamicMetaMatrix);
		if (mMNode != null) {
			MetaMatrixTreeUtils.addElementsToNode(mMNode, normalizedDynamicMetaMatrix);
			((DefaultTreeModel) getModel()).reload(mMNode);
			clearSelection();
			setSelectionPath(getPath(mMNode));
		}
	}

	/**
	 * The path is built from parent links rather than the model, so it also works for a node that
	 * is detached. In that case the path simply starts at the detached subtree's top.
	 */
	public TreePath getPath(DefaultMutableTreeNode node) {
		if (node == null) {
			return null;
		}
		final List<Object> list = new ArrayList<Object>();

		// Add all nodes to "list", starting with current node and going up the
		// parent chain.
		while (node != null) {
			list.add(node);
			node = (DefaultMutableTreeNode) node.getParent();
		}

		// Take list (which is backwards) and reverse it. Then take resulting
		// list and get an array of Objects, an array that then get passed into
		// the TreePath constructor.
		Collections.reverse(list);
		return new TreePath(list.toArray());
	}

	public DefaultMutableTreeNode getSelectedNode() {
		return (DefaultMutableTreeNode) this.getLastSelectedPathComponent();
	}

	/**
	 * Obtains the list of selected tree nodes.
	 * 
	 * @return
	 */
	public List<DefaultMutableTreeNode> getSelectedNodes() {
		TreePath[] nodePaths = getSelectionPaths();
		final List<DefaultMutableTreeNode> selectedNodes = new ArrayList<DefaultMutableTreeNode>();
		if (nodePaths != null)
			for (int i = 0; i < nodePaths.length; i++)
				selectedNodes.add((DefaultMutableTreeNode) nodePaths[i].getLastPathComponent());
		return selectedNodes;
	}

	/**
	 * Determines if the given node is in the current tree selection.
	 * 
	 * @param node
	 * @return
	 */
	private boolean wasSelected(DefaultMutableTreeNode node) {
		for (DefaultMutableTreeNode selNode : getSelectedNodes()) {
			// Nodes are matched by display string rather than identity, so two distinct nodes with
			// the same label count as the same.
			if (node.toString().compareTo(selNode.toString()) == 0)
				return true;
		}
		return false;
	}

	/**
	 * Determines if the current selection is all the same type of objects or
	 * not.
	 * 
	 * @return
	 */
	public boolean isUniformSelection() {
		return isUniformType(getSelectedNodes());
	}

	/**
	 * Determines if every selected node represents a dynamic meta network.
	 * 
	 * @return
	 */
	public boolean isDynamicMetaNetworkSelection() {
		// An empty selection yields true. A MetaMatrix counts only when its dynamic network is a
		// meta matrix emulation.
		boolean isSelected = true;
		for (DefaultMutableTreeNode node : getSelectedNodes()) {
			final Object userObject = node.getUserObject();
			if (userObject instanceof MetaMatrix) {
				isSelected = ((MetaMatrix) userObject).getDynamicMetaMatrix().isMetaMatrixEmulation();
			} else {
				isSelected = userObject instanceof DynamicMetaNetwork;
			}
			// some not a dynamic meta network
			if (!isSelected)
				break;
		}
		return isSelected;
	}

	/**
	 * Determines if the given nodes all hold the same type of objects or not.
	 * 
	 * @param selectedNodes
	 * 
	 * @return
	 */
	public static boolean isUniformType(List<DefaultMutableTreeNode> selectedNodes) {
		// Adjacent pairs are compared, which is enough because exact class equality is transitive.
		// Zero or one node is uniform.
		for (int i = 1; i < selectedNodes.size(); i++) {
			if (!areSameUserObjectTypes(selectedNodes.get(i - 1), selectedNodes.get(i)))
				return false;
		}
		return true;
	}

	private static boolean areSameUserObjectTypes(final DefaultMutableTreeNode leftNode,
			final DefaultMutableTreeNode rightNode) {
		final Object leftObject = leftNode.getUserObject();
		final Object rightObject = rightNode.getUserObject();
		// The exact runtime class is compared, so subclasses of a shared type count as different.
		// A null user object throws.
		return leftObject.getClass() == rightObject.getClass();
	}

	/**
	 * Obtains the current user object selected in the tree.
	 * 
	 * @return
	 */
	public Object getSelectedUserObject() {
		final DefaultMutableTreeNode node = getSelectedNode();
		return node == null ? null : node.getUserObject();
	}

	/**
	 * Obtains the selection of meta matrix element objects.
	 * 
	 * @return
	 */
	public List<IDynamicMetaNetworkElement> getSelectedMetaMatrixElements() {
		final List<IDynamicMetaNetworkElement> selectedMetaNodes = new ArrayList<IDynamicMetaNetworkElement>();
		final List<DefaultMutableTreeNode> selectedNodes = getSelectedNodes();
		for (int i = 0; i < selectedNodes.size(); i++) {
			final DefaultMutableTreeNode node = selectedNodes.get(i);
			final Object userObject = node.getUserObject();
			if (userObject instanceof IDynamicMetaNetworkElement)
				selectedMetaNodes.add((IDynamicMetaNetworkElement) userObject);
		}
		return selectedMetaNodes;
	}

	/**
	 * Select a meta matrix element object in the tree.
	 * 
	 * @param mmObj
	 * @return
	 */
	public boolean selectMetaMatrixElement(IDynamicMetaNetworkElement mmObj, boolean isMakeVisible) {
		IDynamicMetaNetwork dynamicMetaMatrix = mmObj.getDynamicMetaNetwork();
		final DefaultMutableTreeNode dynamicMetaMatrixNode = getDynamicMetaMatrixTreeNode(dynamicMetaMatrix);
		if (dynamicMetaMatrixNode == null)
			return false;

		// In emulation the meta matrix node itself is the root child, so its direct children are
		// searched. Otherwise the search goes one level deeper, through each keyframe or delta
		// child.
		if (((DynamicMetaNetwork) mmObj.getDynamicMetaNetwork()).isMetaMatrixEmulation()) {
			return selectMetaMatrixElement(dynamicMetaMatrixNode, mmObj, isMakeVisible);
		} else {
			for (@SuppressWarnings("unchecked")
			Enumeration<DefaultMutableTreeNode> childEnum = (Enumeration) dynamicMetaMatrixNode.children(); childEnum
					.hasMoreElements();) {
				if (selectMetaMatrixElement(childEnum.nextElement(), mmObj, isMakeVisible))
					return true;
			}
		}

		return false;
	}

	private boolean selectMetaMatrixElement(DefaultMutableTreeNode dynamicMetaMatrixNode,
			IDynamicMetaNetworkElement mmObj, boolean isMakeVisible) {
		DefaultMutableTreeNode node = null;
		// The node itself, or else a match among its children, gets selected.
		if (dynamicMetaMatrixNode.getUserObject() == mmObj) {
			node = dynamicMetaMatrixNode;
		} else {
			for (@SuppressWarnings("unchecked")
			Enumeration<DefaultMutableTreeNode> childEnum = (Enumeration) dynamicMetaMatrixNode.children(); childEnum
					.hasMoreElements();) {
				final DefaultMutableTreeNode mmNode = childEnum.nextElement();
				if (mmNode.getUserObject() == mmObj) {
					node = mmNode;
					break;
				}
			}
		}
		if (node != null) {
			TreePath path = getPath(node);
			setSelectionPath(path);
			if (isMakeVisible)
				scrollPathToVisible(path);
		}
		return (node != null);
	}

	private void showPopup(MouseEvent evt) {
		final Point pt = evt.getPoint();
		final TreePath path = getPathForLocation(pt.x, pt.y);

		final JPopupMenu menu = new JPopupMenu();

		// select menus
		List<JMenuItem> menus = new ArrayList<JMenuItem>();
		// A click on empty space gets the root menus plus collapse and expand entries. The list
		// returned by the menu manager is appended to directly.
		if (path == null) {
			menus = oraFrame.getMenuManager().getMenusForRootNode();
			menus.add(null);
			menus.add(collapseAllMenu);
			menus.add(expandAllMenu);
		} else {
			final DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) path.getLastPathComponent();
			if (selNode == getRootNode()) {
				menus = oraFrame.getMenuManager().getMenusForRootNode();
			} else if (getSelectionCount() <= 1) {
				menus = oraFrame.getMenuManager().getMenusForElement(selNode.getUserObject());
			} else {
				menus = oraFrame.getMenuManager().getMenusForMultiSelection(getSelectedMetaMatrixElements());
			}
		}

		// add menus, a null entry stands for a separator
		for (JMenuItem menu2 : menus) {
			if (menu2 != null) {
				menu.add(menu2);
			} else {
				menu.addSeparator();
			}
		}

		menu.show(this, evt.getX(), evt.getY());
	}

	/**
	 * Obtain the dynamic meta matrix node in the tree.
	 * 
	 * @param dynamicMetaMatrixModel
	 * @return dynamicMetaMatrixModel tree node or null
	 */
	private DefaultMutableTreeNode getDynamicMetaMatrixTreeNode(IDynamicMetaNetwork dynamicMetaMatrixModel) {
		for (@SuppressWarnings("unchecked")
		final Enumeration<DefaultMutableTreeNode> childEnum = (Enumeration) getRootNode().children(); childEnum.hasMoreElements();) {
			final DefaultMutableTreeNode mMNode = childEnum.nextElement();
			final Object userObject = mMNode.getUserObject();
			// A root child holding a MetaMatrix stands for its owning dynamic network in emulation
			// mode, so it is matched through getDynamicMetaMatrix.
			if (userObject instanceof MetaMatrix) {
				if (((MetaMatrix) userObject).getDynamicMetaMatrix() == dynamicMetaMatrixModel)
					return mMNode;
			} else if (userObject == dynamicMetaMatrixModel) {
				return mMNode;
			}
		}
		return null;
	}

	/**
	 * Obtains the tree node holding the given object: the dynamic meta matrix
	 * node itself or one of its direct children.
	 * 
	 * @param dynamicMetaMatrixModel
	 * @param object
	 * @return the tree node or null
	 */
	@SuppressWarnings("unchecked")
	private <T> DefaultMutableTreeNode getChildTreeNode(DynamicMetaNetwork dynamicMetaMatrixModel, T object) {
		final DefaultMutableTreeNode mMNode = getDynamicMetaMatrixTreeNode(dynamicMetaMatrixModel);
		// The dynamic node itself is checked first, because in emulation the keyframe meta matrix
		// is stored on the root child.
		if (mMNode != null && mMNode.getUserObject() == object)
			return mMNode;

		if (mMNode != null) {
			for (@SuppressWarnings("rawtypes")
			final Enumeration childEnum = mMNode.children(); childEnum.hasMoreElements();) {
				final DefaultMutableTreeNode node = (DefaultMutableTreeNode) childEnum.nextElement();
				if (node.getUserObject() == object)
					return node;
			}
		}
		return null;
	}

	private void expandDelta(DefaultMutableTreeNode node) {
		try {
			// A DeltaMetaNetwork user object is assumed to implement IDeltaMetaNetwork and to sit
			// in a DynamicMetaNetwork container. Any failure is only printed, so the node then
			// expands with its existing children.
			final IDeltaMetaNetwork deltaMetaNetworkModel = (IDeltaMetaNetwork) node.getUserObject();
			// The flattened matrix is kept in a field and exposed through getDeltaMetaMatrix. It
			// always reflects the delta expanded most recently.
			deltaMetaMatrix = ((DynamicMetaNetwork) deltaMetaNetworkModel.getContainer()).createMetaMatrix(
					deltaMetaNetworkModel.getDate(), false);
			final DeltaMarkupFactory deltaFactory = new DeltaMarkupFactory();
			deltaFactory.applyDelta(deltaMetaMatrix, deltaMetaNetworkModel);
			expandDelta(node, deltaMetaMatrix);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MetaMatrix getDeltaMetaMatrix() {
		return deltaMetaMatrix;
	}

	/**
	 * Display the dynamic meta matrix as a dataset.
	 * 
	 * @param dynamicMetaMatrix
	 */
	public void displayAsDynamicMetaNetwork(DynamicMetaNetwork dynamicMetaMatrix) {
		final DefaultMutableTreeNode node = getDynamicMetaMatrixTreeNode(dynamicMetaMatrix);
		// This throws if the network has no node in the tree. Replacing the user object switches
		// an emulated display back to the dataset form before its children are rebuilt.
		node.setUserObject(dynamicMetaMatrix);
		node.removeAllChildren();
		updateDynamicMetaMatrix(dynamicMetaMatrix);
	}

	/**
	 * Reorder the dynamic meta-matrix nodes
	 */
	public void reorderDynamicMetaMatrixNodes() {
		final Map<DynamicMetaNetwork, DefaultMutableTreeNode> nodeMap = new HashMap<DynamicMetaNetwork, DefaultMutableTreeNode>();
		final DefaultMutableTreeNode rootNode = getRootNode();
		for (int i = 0; i < rootNode.getChildCount(); i++) {
			final DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) rootNode.getChildAt(i);
			final Object userObject = childNode.getUserObject();
			if (userObject instanceof DynamicMetaNetwork) {
				nodeMap.put((DynamicMetaNetwork) userObject, childNode);
			} else {
				// Any root child that is not a dynamic network is assumed to hold a MetaMatrix.
				// Any other type throws a ClassCastException here.
				nodeMap.put(((MetaMatrix) userObject).getDynamicMetaMatrix(), childNode);
			}
		}

		// Nodes are reattached in the model's list order. A tree node whose network is absent from
		// that list is dropped, and a listed network without a node is skipped.
		rootNode.removeAllChildren();
		for (DynamicMetaNetwork dynamicMetaMatrix : getDatasetModel().getDynamicMetaMatrixList()) {
			DefaultMutableTreeNode mMNode = nodeMap.get(dynamicMetaMatrix);
			if (mMNode != null) {
				rootNode.add(mMNode);
			}
		}
		((DefaultTreeModel) getModel()).reload(rootNode);
		expandPath(getPath(rootNode));
		setSelectionPath(getPath(rootNode));
	}

	private DatasetModel getDatasetModel() {
		return oraFrame.getController().getDatasetModel();
	}
}
