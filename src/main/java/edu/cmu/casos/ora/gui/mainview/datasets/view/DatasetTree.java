/*
 * Shows the dataset's dynamic meta-networks as a Swing tree with a hidden root. Each child of the
 * root is one network: a DynamicMetaNetwork node, or, for a network that emulates a single
 * meta-matrix, that MetaMatrix node. Under a DynamicMetaNetwork node sit keyframe and delta nodes
 * in date order. Public add, update and remove calls find nodes by object identity through
 * getDynamicMetaMatrixTreeNode and getChildTreeNode, change the DefaultTreeModel and then reset
 * the selection. Expanding a delta builds a MetaMatrix for it, keeps it in deltaMetaMatrix and
 * fills the node. Label edits, the Delete key, right-click menus and drag-and-drop are handed to
 * the OraFrame's controller and menu manager.
 */
package edu.cmu.casos.ora.gui.mainview.datasets.view;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.util.TreeUtils;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IDeltaMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.INodeset;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.datasets.DatasetController;
import edu.cmu.casos.ora.gui.mainview.datasets.DatasetModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DropMode;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * A JTree which displays a DynamicMetaNetwork.
 *
 */
public class DatasetTree extends JTree {
    /**
     * Source of the controller, the dataset model and the menu manager that this tree looks up on
     * every use.
     */
    private final OraFrame oraFrame;
    private DefaultTreeModel defaultTreeModel;
    /**
     * Meta-matrix built by the latest delta expansion; each expansion replaces it, and it stays
     * null until a delta is first expanded.
     */
    private MetaMatrix deltaMetaMatrix;
    /**
     * Path of the delta node most recently expanded, recorded in treeWillExpand.
     */
    private TreePath expandedDeltaPath = null;
    /**
     * Created once in the constructor and reused in every popup raised over empty space.
     */
    private final JMenuItem collapseAllMenu;
    private final JMenuItem expandAllMenu;
    
    public DatasetTree(OraFrame oraFrame) {
        super();
        this.oraFrame = oraFrame;
        // Installs the custom model first, so the transfer handler and the listeners below act on
        // the model that handles label edits.
        setDefaultModel();

        collapseAllMenu = new JMenuItem("Collapse All");
        collapseAllMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                TreeUtils.setTreeExpandedState(DatasetTree.this, false);
            }
        });

        expandAllMenu = new JMenuItem("Expand All");
        expandAllMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                TreeUtils.setTreeExpandedState(DatasetTree.this, true);
            }
        });

        addKeyListener();
        addMouseListener();
        addTreeWillExpandListener();

        // Display appropriate icons for cells in the tree
        MetaMatrixTreeCellRenderer.customizeMetaMatrixTreeRendering(this);

        // General Setup
        setRootVisible(false);
        // With the root hidden, this gives each network node a handle so it can still be opened
        // and closed.
        setShowsRootHandles(true);
        setBorder(new EmptyBorder(3, 3, 3, 3));

        // Editing lets a typed label reach the model's valueForPathChanged, which renames the user
        // object.
        setEditable(true);

        setDragEnabled(true);
        // DropMode.ON makes a drop target an existing node instead of a gap between rows.
        setDropMode(DropMode.ON);
        setTransferHandler(new DatasetTreeTransferHandler(oraFrame.getController()));

        TreeUtils.setRowHeightWhenFontChanges(this);
    }

    /**
     * Listens for edits to tree nodes and updates the user object of the real
     * model (model-tree) object when the label of the node is edited.
     */
    private void setDefaultModel() {
        // The override does not call the superclass, so the node keeps its domain object as user
        // object; only that object's id is changed through MetaMatrixTreeUtils.
        defaultTreeModel = new DefaultTreeModel(new DefaultMutableTreeNode()) {
            /**
             * Gets the user object and casts to a string. If the new
             * string is not empty, sets it as the user object's id.
             *
             * @param path   the path to the node that was edited
             * @param newVal the value the node was edited to
             */
            public void valueForPathChanged(TreePath path, Object newVal) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                if (node == null || !(newVal instanceof String)) {
                    return; // confirm 'node' isn't null and 'newVal' is a String
                }
                String newLabel = (String) newVal;
                // An empty label is ignored, so clearing the text in the editor leaves the old id
                // in place.
                if (!StringUtils.isEmpty(newLabel)) { // confirm the new label isn't null and it isnt's a 0 length string
                    Object userObj = node.getUserObject();
                    if (userObj != null) {
                        MetaMatrixTreeUtils.setUserObjectId(DatasetTree.this, userObj, newLabel);
                    }
                }
            }
        };
        setModel(defaultTreeModel);
        // Hints the tree UI to cache less per-row data, since a network can hold many nodes.
        setLargeModel(true);
    }

    private DatasetController getDatasetController() {
        return oraFrame.getController().getDatasetController();
    }

    /**
     * Get a string represents the value of a DefaultMutableTreeNode, which is
     * an INodeSet
     */
    @Override
    public String convertValueToText(Object value,
                                     boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Bomb out nulls
        if (value == null) {
            return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
        }

        // DefaultMutableTreeNode
        if (value instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            if (node.getUserObject() instanceof INodeset) {
                INodeset nodeset = (INodeset) node.getUserObject();
                // Nodesets get a label built from id and size; a nodeset with id "agent" holding
                // 12 nodes shows as "agent : size 12". Every other value uses JTree's default
                // text.
                return nodeset.getId() + " : size " + nodeset.size();
            } else {
                return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
            }
        }

        // Unknown
        return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
    }

    private void addTreeWillExpandListener() {
        addTreeWillExpandListener(new javax.swing.event.TreeWillExpandListener() {
            public void treeWillCollapse(javax.swing.event.TreeExpansionEvent evt) throws javax.swing.tree.ExpandVetoException {
            }

            // Runs before the node opens, so the children built by expandDelta are present when it
            // is shown; every expansion of a delta rebuilds its content.
            public void treeWillExpand(javax.swing.event.TreeExpansionEvent event) throws javax.swing.tree.ExpandVetoException {
                DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
                if (expandedDeltaPath != null) {
                }
                if (parentNode.getUserObject() instanceof DeltaMetaNetwork) {
                    expandDelta(parentNode);
                    expandedDeltaPath = event.getPath();
                }
            }
        });
    }

    private void addMouseListener() {
        addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent evt) {
                // Only the third (right) mouse button raises the popup, and it reacts on press
                // rather than release.
                if (evt.getButton() == java.awt.event.MouseEvent.BUTTON3) {
                    showPopup(evt);
                }
            }
        });
    }

    private void addKeyListener() {
        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                // Delete only acts when at least one node is selected; the removal itself is done
                // by the dataset controller.
                if (evt.getKeyCode() == KeyEvent.VK_DELETE && !getSelectedNodes().isEmpty()) {
                    getDatasetController().removeSelectedObjects(true);
                }
            }
        });
    }

    /**
     * Convenience routine to cast the root node of the tree as
     * a DefaultMutableTreeNode.
     *
     * @return Root tree node
     */
    public DefaultMutableTreeNode getRootNode() {
        // The cast holds because setDefaultModel installs a DefaultTreeModel whose root is a
        // DefaultMutableTreeNode.
        return (DefaultMutableTreeNode) ((DefaultTreeModel) getModel()).getRoot();
    }

    /**
     * Adds a DynamicMetaNetwork to the tree.
     *
     * @param dynamicMetaNetwork the source DynamicMetaNetwork
     * @return the top-level tree node for the DynamicMetaNetwork
     */
    public DefaultMutableTreeNode add(DynamicMetaNetwork dynamicMetaNetwork) {
        DefaultTreeModel model = (DefaultTreeModel) getModel();

        MetaMatrixTreeUtils.buildDynamicMetaMatrixNode(dynamicMetaNetwork);

        // A network that emulates a meta-matrix appears as its single MetaMatrix node; any other
        // network appears as its own dynamic node.
        DefaultMutableTreeNode node = dynamicMetaNetwork.isMetaMatrixEmulation() ?
                MetaMatrixTreeUtils.buildMetaMatrixNode(dynamicMetaNetwork.getMetaMatrix()) :
                MetaMatrixTreeUtils.buildDynamicMetaMatrixNode(dynamicMetaNetwork);

        // When no node was built, nothing is inserted and null is returned; otherwise the node is
        // appended after the existing networks and selected.
        if (node != null) {
            model.insertNodeInto(node, getRootNode(), getRootNode().getChildCount());
            setSelectionPath(getPath(node));
        }

        return node;
    }

    public DefaultMutableTreeNode addMetaMatrix(DynamicMetaNetwork dynamicMetaNetwork, MetaMatrix metaMatrix) {
        DefaultTreeModel model = (DefaultTreeModel) getModel();
        DefaultMutableTreeNode node = MetaMatrixTreeUtils.buildMetaMatrixNode(metaMatrix);
        DefaultMutableTreeNode parentNode = getDynamicMetaMatrixTreeNode(dynamicMetaNetwork);
        // The keyframe goes among its siblings at the position given by its date.
        model.insertNodeInto(node, parentNode,
                getTreeInsertIndexByDate(parentNode, metaMatrix.getDate()));
        setSelectionPath(getPath(node));
        return node;
    }

    public DefaultMutableTreeNode addDelta(DynamicMetaNetwork dynamicMetaNetwork, DeltaMetaNetwork deltaMetaNetwork) {
        DefaultTreeModel model = (DefaultTreeModel) getModel();
        DefaultMutableTreeNode node = MetaMatrixTreeUtils.buildDeltaNode(deltaMetaNetwork);
        DefaultMutableTreeNode parentNode = getDynamicMetaMatrixTreeNode(dynamicMetaNetwork);
        model.insertNodeInto(node, parentNode,
                getTreeInsertIndexByDate(parentNode, deltaMetaNetwork.getDate()));
        setSelectionPath(getPath(node));
        return node;
    }

    /**
     * Counts leading children whose date is not later than the given one and stops at the first
     * later child, so a node joins after siblings with an equal date. With children dated 1, 3 and
     * 5 and a new date of 3, the index is 2. A null parent gives 0.
     */
    private int getTreeInsertIndexByDate(DefaultMutableTreeNode parentNode, Date date) {
        int index = 0;
        if (parentNode != null) {
            Enumeration e = parentNode.children();
            while (e.hasMoreElements()) {
                Date userObjDate = getUserObjectDate((DefaultMutableTreeNode) e.nextElement());
                int comp = MetaDateUtils.METADATE_COMPARATOR.compare(userObjDate, date);
                if (comp > 0) {
                    break;
                }
                index++;
            }
        }
        return index;
    }

    /**
     * Only MetaMatrix and DeltaMetaNetwork user objects carry a date; any other node gives null.
     */
    private Date getUserObjectDate(DefaultMutableTreeNode node) {
        Date date = null;
        Object userObj = node.getUserObject();
        if (userObj instanceof MetaMatrix) {
            MetaMatrix metaMatrix = (MetaMatrix) userObj;
            date = metaMatrix.getDate();
        } else if (userObj instanceof DeltaMetaNetwork) {
            DeltaMetaNetwork deltaMetaNetwork = (DeltaMetaNetwork) userObj;
            date = deltaMetaNetwork.getDate();
        }
        return date;
    }

    public void updateDynamicMetaMatrix(DynamicMetaNetwork dynamicMetaNetwork) {
        // Retain the currently selected elements
        List selected = getDatasetModel().getSelectionList(dynamicMetaNetwork);

        DefaultMutableTreeNode metaMatrixNode =
                getDynamicMetaMatrixTreeNode(dynamicMetaNetwork);

        if (metaMatrixNode != null) {
            // Refills the network node with its current elements, then reloads that subtree so the
            // view matches.
            MetaMatrixTreeUtils.addElementsToNode(metaMatrixNode, dynamicMetaNetwork);
            DefaultTreeModel model = (DefaultTreeModel) getModel();
            model.reload(metaMatrixNode);
            restoreChildSelection(dynamicMetaNetwork, metaMatrixNode, selected);
        }
    }

    /**
     * Finds each previously selected element again by identity among the network node and its
     * direct children and adds it to the selection; elements that are gone are skipped. When none
     * is found, the network node itself is selected.
     */
    private void restoreChildSelection(DynamicMetaNetwork dynamicMetaNetwork,
                                       DefaultMutableTreeNode metaMatrixNode, List<IDynamicMetaNetworkElement> selectedElements) {
        boolean wasSelected = false;
        for (IDynamicMetaNetworkElement element : selectedElements) {
            DefaultMutableTreeNode node = getChildTreeNode(dynamicMetaNetwork, element);
            if (node == null) {
                continue;
            }
            TreePath path = getPath(node);
            wasSelected = true;
            addSelectionPath(path);
        }
        if (!wasSelected) {
            setSelectionPath(getPath(metaMatrixNode));
        }
    }

    public void updateKeyframe(final DynamicMetaNetwork dynamicMetaNetwork, MetaMatrix metaMatrix) {
        DefaultMutableTreeNode metaMatrixNode =
                getChildTreeNode(dynamicMetaNetwork, metaMatrix);
        if (metaMatrixNode == null) {
            return;
        }
        // The subtree is reloaded only when the helper reports that it changed the node's
        // children; otherwise a repaint is enough to show renamed or resized items.
        boolean modified = MetaMatrixTreeUtils.addMetaMatrixElementsToNode(metaMatrixNode, metaMatrix);
        if (modified) {
            DefaultTreeModel model = (DefaultTreeModel) getModel();
            model.reload(metaMatrixNode);
            // For an emulating network this keyframe is the top-level node, so it is opened and
            // selected again after the reload.
            if (dynamicMetaNetwork.isMetaMatrixEmulation()) {
                expandPath(getPath(metaMatrixNode));
                setSelectionPath(getPath(metaMatrixNode));
            }
        } else {
            this.revalidate();
            this.repaint();
        }
    }

    public void updateDelta(final DynamicMetaNetwork dynamicMetaNetwork, DeltaMetaNetwork deltaMetaNetwork) {
        DefaultMutableTreeNode deltaNode =
                getChildTreeNode(dynamicMetaNetwork, deltaMetaNetwork);
        if (deltaNode != null) {
            DefaultTreeModel model = (DefaultTreeModel) getModel();
            // Reloads the delta's subtree, then opens and selects it so its refreshed content is
            // visible.
            model.reload(deltaNode);
            expandPath(getPath(deltaNode));
            setSelectionPath(getPath(deltaNode));
        }
    }

    /**
     * Fills the delta node with the elements of the given meta-matrix and reloads it; a null node
     * does nothing.
     */
    public void expandDelta(DefaultMutableTreeNode deltaNode, MetaMatrix metaMatrix) {
        if (deltaNode != null) {
            MetaMatrixTreeUtils.addMetaMatrixElementsToNode(deltaNode, metaMatrix);
            DefaultTreeModel model = (DefaultTreeModel) getModel();
            model.reload(deltaNode);
        }
    }

    /**
     * Removes an DynMetaNetwork from the tree. If the DynMetaNetwork is on the tree,
     * it will remove it and clear the selection.
     *
     * @param dynamicMetaNetwork to remove
     */
    public void removeDynamicMetaMatrix(final DynamicMetaNetwork dynamicMetaNetwork) {
        DefaultMutableTreeNode metaMatrixNode = getDynamicMetaMatrixTreeNode(dynamicMetaNetwork);
        if (metaMatrixNode != null) {
            // Stops any label edit first, so no editor is left open on a node that is about to
            // leave the tree.
            cancelEditing();
            DefaultTreeModel model = (DefaultTreeModel) getModel();
            model.removeNodeFromParent(metaMatrixNode);
            clearSelection();
            updateUI();
            // After removal the hidden root is selected, which leaves no visible row highlighted.
            setSelectionPath(getPath(getRootNode()));
        }
    }

    /**
     * Removes a keyframe node; when the keyframe is not found as the network node or one of its
     * children, the whole network node is removed instead, which does nothing if the network is
     * absent as well.
     */
    public void removeMetaMatrix(DynamicMetaNetwork dynamicMetaNetwork, MetaMatrix metaMatrix) {
        DefaultMutableTreeNode matrixNode = getChildTreeNode(dynamicMetaNetwork, metaMatrix);
        if (matrixNode != null) {
            DefaultTreeModel model = (DefaultTreeModel) getModel();
            model.removeNodeFromParent(matrixNode);
            setSelectionPath(getPath(getRootNode()));
        } else {
	        removeDynamicMetaMatrix(dynamicMetaNetwork);
        }
    }

    public void removeDelta(DynamicMetaNetwork dynamicMetaNetwork, DeltaMetaNetwork deltaMetaNetwork) {
        DefaultMutableTreeNode deltaNode = getChildTreeNode(dynamicMetaNetwork, deltaMetaNetwork);
        if (deltaNode != null) {
            DefaultTreeModel model = (DefaultTreeModel) getModel();
            model.removeNodeFromParent(deltaNode);
            setSelectionPath(getPath(getRootNode()));
        }
    }

    public void clear() {
        DefaultTreeModel model = (DefaultTreeModel) getModel();
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) model.getRoot();
        // Children are removed on the node directly, which fires no model events, so reload is
        // needed to refresh the view.
        rootNode.removeAllChildren();
        model.reload();
    }

    /**
     * Replace the tree content of an existing network with the content of
     * an updated version of it.
     */
    public void replaceMetaMatrix(DynamicMetaNetwork original, DynamicMetaNetwork updated) {
        // The node of the original network keeps its place and user object; only its children are
        // rebuilt from the updated network before it is selected.
        DefaultMutableTreeNode originalNode = getDynamicMetaMatrixTreeNode(original);
        if (originalNode != null) {
            MetaMatrixTreeUtils.addElementsToNode(originalNode, updated);
            DefaultTreeModel model = (DefaultTreeModel) getModel();
            model.reload(originalNode);
            clearSelection();
            setSelectionPath(getPath(originalNode));
        }
    }

    /**
     * Builds the path by walking parent links upward and reversing them, so a keyframe under a
     * network under the root yields [root, network, keyframe]. This uses only node links, not the
     * model. A null node gives null.
     */
    public TreePath getPath(DefaultMutableTreeNode treeNode) {
        if (treeNode == null) {
            return null;
        }
        List<DefaultMutableTreeNode> list = new ArrayList<DefaultMutableTreeNode>();
        DefaultMutableTreeNode parent = treeNode;
        while (parent != null) {
            list.add(parent);
            parent = (DefaultMutableTreeNode) parent.getParent();
        }
        Collections.reverse(list);
        return new TreePath(list.toArray());
    }

    public DefaultMutableTreeNode getSelectedNode() {
        // Gives the last node of the first selected path, or null when nothing is selected.
        return (DefaultMutableTreeNode) getLastSelectedPathComponent();
    }

    public List<DefaultMutableTreeNode> getSelectedNodes() {
        TreePath[] paths = getSelectionPaths();
        List<DefaultMutableTreeNode> nodes = new ArrayList<DefaultMutableTreeNode>();
        // No selection yields an empty list rather than null.
        if (paths != null) {
            for (int i = 0; i < paths.length; i++) {
                nodes.add((DefaultMutableTreeNode) paths[i].getLastPathComponent());
            }
        }
        return nodes;
    }

    /**
     * Checks a selected tree node to see if it matches any of the selected paths
     *
     * @return true if the path was selected, otherwise false
     */
    private boolean wasSelected(DefaultMutableTreeNode selectedNode) {
        List<DefaultMutableTreeNode> selected = getSelectedNodes();
        for (DefaultMutableTreeNode pathNode : selected) {
            if (selectedNode.toString().compareTo(pathNode.toString()) == 0) {
                return true;
            }
        }
        return false;
    }

	/*
        * Returns a boolean indicating whether a list of nodes have the same user object type 
        */

    public boolean isUniformSelection() {
        return isUniformType(getSelectedNodes());
    }
    
    /**
     * True when every selected node holds a DynamicMetaNetwork or a MetaMatrix of an emulating
     * network. The check stops at the first node that fails, and an empty selection gives true
     * because match starts true.
     */
    public boolean isDynamicMetaNetworkSelection() {
        boolean match = true;
        for (DefaultMutableTreeNode node : getSelectedNodes()) {
            Object userObj = node.getUserObject();
            if (userObj instanceof MetaMatrix) {
                DynamicMetaNetwork dynMetaNetwork = ((MetaMatrix) userObj).getDynamicMetaMatrix();
                match = dynMetaNetwork.isMetaMatrixEmulation();
            } else {
                match = userObj instanceof DynamicMetaNetwork;
            }
            if (!match) {
                break;
            }
        }
        return match;
    }

    /**
     * Compares each adjacent pair by exact class; since equality carries through, passing all
     * pairs means every node shares one class. Lists of zero or one node give true.
     */
    public static boolean isUniformType(List<DefaultMutableTreeNode> treeNodesList) {
        for (int i = 1; i < treeNodesList.size(); i++) {
            DefaultMutableTreeNode node1 = treeNodesList.get(i - 1);
            DefaultMutableTreeNode node2 = treeNodesList.get(i);
            if (!areSameUserObjectTypes(node1, node2)) {
                return false;
            }
        }
        return true;
    }

    /*
        * Returns a boolean indicating whether two DMTN's have the same user
        * object class type
        */
    private static boolean areSameUserObjectTypes(DefaultMutableTreeNode node1, DefaultMutableTreeNode node2) {
        Object object1 = node1.getUserObject();
        Object object2 = node2.getUserObject();
        // Exact class equality, so a subclass and its parent class differ; a null user object
        // throws NullPointerException here.
        return object1.getClass() == object2.getClass();
    }

    public Object getSelectedUserObject() {
        DefaultMutableTreeNode node = getSelectedNode();
        if (node == null) {
            return null;
        }
        return node.getUserObject();
    }

    /**
     * Get all the user-objects associated with the
     * DefaultMutableTreeNodes currently selected in this.
     *
     * @return User objects
     *         (the contents of IDynamicMetaNetworkElements)
     */
    public List<IDynamicMetaNetworkElement> getSelectedMetaMatrixElements() {
        List<IDynamicMetaNetworkElement> selectedElements = new ArrayList<IDynamicMetaNetworkElement>();
        List<DefaultMutableTreeNode> selectedNodes = getSelectedNodes();
        for (int i = 0; i < selectedNodes.size(); i++) {
            Object object = selectedNodes.get(i).getUserObject();
            if (object instanceof IDynamicMetaNetworkElement) {
                selectedElements.add((IDynamicMetaNetworkElement) object);
            }
        }
        return selectedElements;
    }

    /**
     * Searches the tree for a DMTN with a user object of the given
     * IDynamicMetaNetworkElement.
     * If found, the DMTN is selected in the tree.
     * - If the scrollToVisible flag is true, the DMTN is also scrolled
     * into visible part of the tree in the viewport (if the tree is large)
     *
     * @param element         the meta element
     * @param scrollToVisible if true, scroll the tree to make the meta element visible
     * @return true if found, otherwise false
     */
    public boolean selectMetaMatrixElement(IDynamicMetaNetworkElement element, boolean scrollToVisible) {
        DefaultMutableTreeNode metaMatrixNode = getDynamicMetaMatrixTreeNode(element.getDynamicMetaNetwork());
        if (metaMatrixNode == null) {
            return false;
        }
        DynamicMetaNetwork dynamicMetaNetwork = (DynamicMetaNetwork) element.getDynamicMetaNetwork();
        if (dynamicMetaNetwork.isMetaMatrixEmulation()) {
            return selectMetaMatrixElement(metaMatrixNode, element, scrollToVisible);
        }
        Enumeration e = metaMatrixNode.children();
        while (e.hasMoreElements()) {
            if (selectMetaMatrixElement((DefaultMutableTreeNode) e.nextElement(),
                    element, scrollToVisible)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The given node itself, or else a match among its direct children, gets selected.
     */
    private boolean selectMetaMatrixElement(DefaultMutableTreeNode metaMatrixNode,
                                            IDynamicMetaNetworkElement element, boolean scrollToVisible) {
        DefaultMutableTreeNode childNode = null;
        if (metaMatrixNode.getUserObject() == element) {
            childNode = metaMatrixNode;
        } else {
            Enumeration e = metaMatrixNode.children();
            while (e.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                if (node.getUserObject() == element) {
                    childNode = node;
                    break;
                }
            }
        }
        if (childNode != null) {
            TreePath path = getPath(childNode);
            setSelectionPath(path);
            if (scrollToVisible) {
                scrollPathToVisible(path);
            }
        }
        return childNode != null;
    }

    /* Raise a popup menu contextual to the selected node or node(s).
        */
    private void showPopup(MouseEvent evt) {
        TreePath path = getPathForLocation(evt.getPoint().x, evt.getPoint().y);
        List<JMenuItem> list;
        JPopupMenu popup = new JPopupMenu();

        list = new ArrayList<JMenuItem>();
        // A null path means the click was not on a row: root menus are shown, then a separator and
        // the expand and collapse items.
        if (path == null) {
            list = oraFrame.getMenuManager().getMenusForRootNode();
            // A null entry in the list is turned into a separator by the loop below.
            list.add(null);  // separator
            list.add(collapseAllMenu);
            list.add(expandAllMenu);
        } else {
            DefaultMutableTreeNode node =
                    (DefaultMutableTreeNode) path.getLastPathComponent();

            // Popup the ROOT menu ?
            if (node == this.getRootNode()) {
                list = oraFrame.getMenuManager().getMenusForRootNode();
            } else {
                // Right-clicking does not change the selection: with several nodes selected the
                // menus are built from the selected elements, otherwise from the clicked node's
                // user object.
                int count = this.getSelectionCount();
                if (count > 1) {
                    list = oraFrame.getMenuManager().getMenusForMultiSelection(
                            this.getSelectedMetaMatrixElements());
                } else {
                    list = oraFrame.getMenuManager().getMenusForElement(node.getUserObject());
                }
            }
        }

        // Present the popup
        JMenuItem menuItem;
        for (Iterator<JMenuItem> i = list.iterator(); i.hasNext();) {
            menuItem = i.next();
            if (menuItem != null) {
                popup.add(menuItem);
            } else {
                popup.addSeparator();
            }
        }
        popup.show(this, evt.getX(), evt.getY());
    }


    /**
     * A top-level node matches when its user object is the network itself, or a MetaMatrix owned
     * by it as in the emulating case; comparison is by identity, and null is returned when no node
     * matches.
     */
    private DefaultMutableTreeNode getDynamicMetaMatrixTreeNode(
            IDynamicMetaNetwork dynamicMetaNetwork) {
        Enumeration e = getRootNode().children();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            Object userObj = node.getUserObject();
            if (userObj instanceof MetaMatrix) {
                MetaMatrix metaMatrix = (MetaMatrix) userObj;
                if (metaMatrix.getDynamicMetaMatrix() == dynamicMetaNetwork) {
                    return node;
                }
            } else if (userObj == dynamicMetaNetwork) {
                return node;
            }
        }
        return null;
    }

    /*
     * Get the TreeNode in the tree that has the given Object as it's userObject
     */
    private <T> DefaultMutableTreeNode getChildTreeNode(DynamicMetaNetwork dynamicMetaNetwork, T object) {
        DefaultMutableTreeNode metaMatrixNode =
                getDynamicMetaMatrixTreeNode(dynamicMetaNetwork);
        // In the emulating case the network node is the keyframe itself, so it is checked before
        // its direct children; deeper levels are not searched.
        if (metaMatrixNode != null && metaMatrixNode.getUserObject() == object) {
            return metaMatrixNode;
        }
        if (metaMatrixNode != null) {
            Enumeration e = metaMatrixNode.children();
            while (e.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                if (node.getUserObject() == object) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Method to expand a delta on the tree with its nodes by 
     * converting a delta to a MetaMatrix.
     *
     * @param deltaNode, the delta that you want to expand
     */
    private void expandDelta(DefaultMutableTreeNode deltaNode) {
        // Builds a fresh meta-matrix from the delta's container at the delta's date, marks it up
        // with the delta's changes, keeps it in deltaMetaMatrix and fills the node with it. Any
        // exception is printed and swallowed, so expansion goes on without new children.
        try {
            IDeltaMetaNetwork deltaMetaNetwork = (IDeltaMetaNetwork) deltaNode.getUserObject();
            deltaMetaMatrix = ((DynamicMetaNetwork) deltaMetaNetwork.getContainer()).
                    createMetaMatrix(deltaMetaNetwork.getDate(), false);
            new DeltaMarkupFactory().applyDelta(deltaMetaMatrix, deltaMetaNetwork);
            expandDelta(deltaNode, deltaMetaMatrix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the meta-matrix of the latest delta expansion, or null before any.
     */
    public MetaMatrix getDeltaMetaMatrix() {
        return deltaMetaMatrix;
    }

    public void displayAsDynamicMetaNetwork(DynamicMetaNetwork dynamicMetaNetwork) {
        // The network must already have a top-level node; otherwise this line throws
        // NullPointerException.
        DefaultMutableTreeNode dynamicMetaMatrixTreeNode = getDynamicMetaMatrixTreeNode(dynamicMetaNetwork);
        // Swaps the top node's user object from the emulated keyframe to the network, clears its
        // children and rebuilds them through updateDynamicMetaMatrix.
        dynamicMetaMatrixTreeNode.setUserObject(dynamicMetaNetwork);
        dynamicMetaMatrixTreeNode.removeAllChildren();
        updateDynamicMetaMatrix(dynamicMetaNetwork);
    }

    public void reorderDynamicMetaMatrixNodes() {
        // Maps each network to its current top-level subtree, so subtrees are moved whole rather
        // than rebuilt.
        Map<DynamicMetaNetwork, DefaultMutableTreeNode> map = new HashMap();
        DefaultMutableTreeNode root = getRootNode();
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode dynamicMetaNetworkNode = (DefaultMutableTreeNode) root.getChildAt(i);
            Object userObj = dynamicMetaNetworkNode.getUserObject();
            if (userObj instanceof DynamicMetaNetwork) {
                map.put((DynamicMetaNetwork) userObj, dynamicMetaNetworkNode);
            } else {
                // Any top-level object that is not a DynamicMetaNetwork is taken to be a
                // MetaMatrix; another type would throw ClassCastException.
                MetaMatrix metaMatrix = (MetaMatrix) userObj;
                DynamicMetaNetwork dynamicMetaNetwork = metaMatrix.getDynamicMetaMatrix();
                map.put(dynamicMetaNetwork, dynamicMetaNetworkNode);
            }
        }
        root.removeAllChildren();
        // Subtrees are re-added in the dataset model's list order; a network missing from that
        // list is left out of the tree.
        for (DynamicMetaNetwork dynamicMetaNetwork : getDatasetModel().getDynamicMetaMatrixList()) {
            DefaultMutableTreeNode nodeToBeReAdded = map.get(dynamicMetaNetwork);
            if (nodeToBeReAdded != null) {
                // Re-add the subtree in the model's order
                root.add(nodeToBeReAdded);
            }
        }
        DefaultTreeModel model = (DefaultTreeModel) getModel();
        // The children were changed without model events, so the root is reloaded, opened and
        // selected.
        model.reload(root);
        expandPath(getPath(root));

        setSelectionPath(getPath(root));
    }

    private DatasetModel getDatasetModel() {
        return oraFrame.getController().getDatasetModel();
    }
}
