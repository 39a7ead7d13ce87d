/*
 * Shows a list of dynamic meta-networks as a check-box tree beside Select All and Clear All
 * buttons, and reports which networks and meta-matrices are ticked. initialize rebuilds the tree
 * model from a network list: a hidden root, one node per network, and one child per keyframe for
 * networks that are not meta-matrix emulations. The getters read the paths held by the check-box
 * selection model and walk down from each one to collect user objects, so they return nothing
 * useful until initialize has run. Listeners added here go on the check-box selection model, not
 * on the tree's ordinary selection.
 */
package edu.cmu.casos.Utils.controls;

import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;

import edu.cmu.casos.OraUI.mainview.datasets.view.MetaMatrixTreeCellRenderer;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class MetaNetworkTreeSelector extends Box {

    /**
     * The tree's model is replaced on every initialize, and the check-box selection model is
     * fetched from the tree on each use rather than kept in a field.
     */
    private final CheckBoxTree tree;
    private final JButton selectAll;
    private final JButton clearAll;

    public MetaNetworkTreeSelector() {
        super(BoxLayout.X_AXIS);

        this.tree = new CheckBoxTree();
        this.selectAll = new JButton("Select All");
        this.clearAll = new JButton("Clear All ");

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(tree);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // No horizontal scroll bar is shown, so content wider than the pane cannot be scrolled to
        // sideways.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        MetaMatrixTreeCellRenderer.customizeMetaMatrixTreeRendering(tree);
        // The root only groups the networks, so it is hidden and handles are drawn for the
        // top-level network nodes instead.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);


        selectAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectAll();
            }
        });

        clearAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                clearAll();
            }
        });


        add(scrollPane);
        add(Box.createHorizontalStrut(3));
        final Box partitionButtonBox = Box.createVerticalBox();
        partitionButtonBox.add(selectAll);
        partitionButtonBox.add(clearAll);
        // Glue under the buttons keeps them at the top of the column as the box grows taller.
        partitionButtonBox.add(Box.createGlue());
        add(partitionButtonBox);
    }

    public void addTreeSelectionListener(TreeSelectionListener tsl) {
        CheckBoxTreeSelectionModel checkBoxTreeSelectionModel = tree.getCheckBoxTreeSelectionModel();
        checkBoxTreeSelectionModel.addTreeSelectionListener(tsl);
    }

    public void removeTreeSelectionListener(TreeSelectionListener tsl) {
        CheckBoxTreeSelectionModel checkBoxTreeSelectionModel = tree.getCheckBoxTreeSelectionModel();
        checkBoxTreeSelectionModel.removeTreeSelectionListener(tsl);
    }

    /**
     * Unchecks everything in the check-box selection model; the tree model itself is left as it
     * is.
     */
    protected void clearAll() {
        CheckBoxTreeSelectionModel checkBoxTreeSelectionModel = tree.getCheckBoxTreeSelectionModel();
        checkBoxTreeSelectionModel.clearSelection();
    }

    /**
     * Checks each top-level network by adding the path root to child, so three networks give three
     * paths; keyframe nodes are not added one by one but are reached through their network's path
     * when the getters walk down.
     */
    protected void selectAll() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        TreePath parent = new TreePath(root);
        for (int i = 0; i <  tree.getModel().getChildCount(root); i++) {
            Object child = tree.getModel().getChild(root,i);
            tree.getCheckBoxTreeSelectionModel().addSelectionPath(parent.pathByAddingChild(child));
        }
    }

    public void initialize(List<DynamicMetaNetwork> networkList) {
        // Checks are cleared while the old model is still installed, so no selection path is left
        // pointing at nodes of the discarded tree.
        clearAll();
        DefaultMutableTreeNode newTree = new DefaultMutableTreeNode("");
        TreeModel treeModel = new DefaultTreeModel(newTree);
        for (DynamicMetaNetwork dynamicMetaNetwork : networkList) {
            DefaultMutableTreeNode n = new DefaultMutableTreeNode(dynamicMetaNetwork.getId());
            // The id passed to the constructor is replaced by the network itself, so the user
            // object the getters test with instanceof is the network, not its id.
            n.setUserObject(dynamicMetaNetwork);
            newTree.add(n);
            // Emulating networks get no keyframe children, so they stay leaves and the walk treats
            // each one as a single matrix.
            if (!dynamicMetaNetwork.isMetaMatrixEmulation()) {
                List<MetaMatrix> matrixList = dynamicMetaNetwork.getKeyframeList();
                for (MetaMatrix metaMatrix : matrixList) {
                    DefaultMutableTreeNode nn = new DefaultMutableTreeNode(metaMatrix.getId());
                    nn.setUserObject(metaMatrix);
                    n.add(nn);
                }
            }
        }
        tree.setModel(treeModel);
    }

    /**
     * Depth-first walk from every checked path down to the leaves: a leaf holding a MetaMatrix is
     * added as is, a leaf holding a DynamicMetaNetwork adds that network's getMetaMatrix result,
     * and inner nodes only push their children. Example: a checked network with keyframes A and B
     * yields B then A, because children are pushed in order and popped last first. An empty
     * selection returns an empty list.
     */
    private List<Object> getSelectedUserObjects() {
        CheckBoxTreeSelectionModel selectionModel = tree.getCheckBoxTreeSelectionModel();
        List<Object> selectionList = new ArrayList<Object>();
        if (selectionModel.isSelectionEmpty()) {
            return selectionList;
        }
        Stack<TreePath> pathStack = new Stack<TreePath>();
        TreePath[] selectionPaths = selectionModel.getSelectionPaths();
        for (TreePath path : selectionPaths) {
            pathStack.add(path);
        }
        while (!pathStack.isEmpty()) {
            TreePath pathToExamine = pathStack.pop();
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) pathToExamine.getLastPathComponent();
            if (node.isLeaf()) {
                Object userObj = node.getUserObject();
                if (userObj instanceof MetaMatrix) {
                    selectionList.add(userObj);
                }
                else if (userObj instanceof DynamicMetaNetwork) {
                    DynamicMetaNetwork n = (DynamicMetaNetwork) userObj;
                    selectionList.add(n.getMetaMatrix());
                }
            }
            else {
                for (int i = 0; i < node.getChildCount(); i++) {
                    pathStack.push(pathToExamine.pathByAddingChild(node.getChildAt(i)));
                }
            }
        }
        return selectionList;
    }

    /**
     * Keeps only the MetaMatrix results of the walk; a DynamicMetaNetwork among them is kept as
     * its meta-matrix, and only when it is an emulation.
     */
    public List<MetaMatrix> getSelectedMetaMatrixList() {
        List<MetaMatrix> metaMatrixList = new ArrayList<MetaMatrix>();
        List<Object> objects = getSelectedUserObjects();
        for (Object obj : objects) {
            if (obj instanceof MetaMatrix) {
                metaMatrixList.add((MetaMatrix) obj);
            }
            else if (obj instanceof DynamicMetaNetwork) {
                DynamicMetaNetwork n = (DynamicMetaNetwork) obj;
                if (n.isMetaMatrixEmulation()) {
                    metaMatrixList.add(n.getMetaMatrix());
                }
            }
        }
        return metaMatrixList;
    }

    /**
     * Walks down from each ticked path and collects the networks it reaches. A keyframe ticked on
     * its own does not count its network.
     */
    public List<DynamicMetaNetwork> getSelectedDynamicMetaNetworkList() {
        List<DynamicMetaNetwork> list = new ArrayList<DynamicMetaNetwork>();
        // getSelectionPaths can return null when nothing is checked, so the null test comes before
        // the stack is filled.
        TreePath[] selectionPaths = tree.getCheckBoxTreeSelectionModel().getSelectionPaths();
        if (selectionPaths == null) {
            return list;
        }
        Stack<TreePath> pathStack = new Stack<TreePath>();
        for (TreePath path : selectionPaths) {
            pathStack.push(path);
        }
        while (!pathStack.isEmpty()) {
            TreePath pathToExamine = pathStack.pop();
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) pathToExamine.getLastPathComponent();
            Object obj = node.getUserObject();
            // A network ends the descent below it, so its keyframes are not visited; the hidden
            // root holds an empty string and falls to the else branch, which reaches every
            // network.
            if (obj instanceof DynamicMetaNetwork) {
                list.add((DynamicMetaNetwork) obj);
            }
            else {
                for (int i = 0; i < node.getChildCount(); i++) {
                    pathStack.push(pathToExamine.pathByAddingChild(node.getChildAt(i)));
                }
            }
        }
        return list;
    }

    /**
     * Counts checked paths in the selection model, not matrices or networks, so it can differ from
     * the sizes of the lists the getters return.
     */
    public int getSelectedCount() {
        return tree.getCheckBoxTreeSelectionModel().getSelectionCount();
    }
}
