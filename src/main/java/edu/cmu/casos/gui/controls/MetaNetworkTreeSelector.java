/*
 * Shows dynamic meta-networks in a check-box tree and turns the user's checks into lists or a
 * compound series. initialize builds the model: a labelled root, one node per dynamic network in
 * the order produced by MetaDateUtils.createSortedList, and, for networks that are not meta-matrix
 * emulations, one child per keyframe or per keyframe delta. The select methods map given networks
 * onto checked paths, expanding parents where single matrices are chosen. The getters read the
 * checked user objects back, converting dynamic networks to their meta matrix where needed and
 * grouping per-date matrices by their owning network.
 */
package edu.cmu.casos.gui.controls;

import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;

import edu.cmu.casos.gui.util.CheckBoxTreeUtils;
import edu.cmu.casos.gui.util.TreeUtils;
import edu.cmu.casos.metamatrix.DynamicMetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;
import edu.cmu.casos.ora.gui.mainview.datasets.view.MetaMatrixTreeCellRenderer;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class MetaNetworkTreeSelector extends JPanel {
    private final Tree tree = new Tree();
    /**
     * HTML text shown on the root node; it is read only in initialize, so set it before building
     * the tree.
     */
    private String rootLabel = "<html><b>Select All";
    /**
     * Read only in initialize: true adds keyframe matrices as children, false adds keyframe delta
     * networks.
     */
    private boolean onlyKeyframes = true;

    public MetaNetworkTreeSelector() {
        super(new BorderLayout());
        final JScrollPane scrollPane = new JScrollPane(tree);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        MetaMatrixTreeCellRenderer.customizeMetaMatrixTreeRendering(tree);
        // Initial setting only; initialize later hides the root when there are zero or one
        // networks.
        tree.setRootVisible(true);
        TreeUtils.setRowHeightWhenFontChanges(tree);
        add(scrollPane, BorderLayout.CENTER);
    }

    public void reset() {
        tree.reset();
    }

    public boolean isOnlyKeyframes() {
        return onlyKeyframes;
    }

    public void setOnlyKeyframes(boolean onlyKeyframes) {
        this.onlyKeyframes = onlyKeyframes;
    }

    public void setEnabled(boolean b) {
        super.setEnabled(b);
        tree.setEnabled(b);
    }

    public String getRootLabel() {
        return rootLabel;
    }

    public void setRootLabel(String rootLabel) {
        this.rootLabel = rootLabel;
    }

    /**
     * Listeners go on the check-box selection model, so they fire when checks change rather than
     * when a row is highlighted.
     */
    public void addTreeSelectionListener(TreeSelectionListener listener) {
        tree.getCheckBoxTreeSelectionModel().addTreeSelectionListener(listener);
    }

    public void removeTreeSelectionListener(TreeSelectionListener listener) {
        tree.getCheckBoxTreeSelectionModel().removeTreeSelectionListener(listener);
    }

    public void clearAll() {
        tree.getCheckBoxTreeSelectionModel().clearSelection();
    }

    /**
     * Checks each top-level network node, not the root path itself.
     */
    public void selectAll() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        TreePath rootPath = new TreePath(root);
        for (int i = 0; i < tree.getModel().getChildCount(root); i++) {
            Object child = tree.getModel().getChild(root, i);
            tree.getCheckBoxTreeSelectionModel().addSelectionPath(rootPath.pathByAddingChild(child));
        }
    }


    /**
     * Sets are used so that repeated lookups inside the tree walk are cheap; checks are only
     * added, never removed, so existing checks survive.
     */
    public void select(List<DynamicMetaNetwork> dmnList, Iterable<? extends IMetaNetwork> ml) {

        Set<DynamicMetaNetwork> dmnSet = new HashSet<DynamicMetaNetwork>(dmnList);
        Set<IMetaNetwork> mSet = new HashSet<IMetaNetwork>();
        for (IMetaNetwork mm : ml) {
            mSet.add(mm);
        }

        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        TreePath rootPath = new TreePath(root);

        // iterate over all networks in tree
        for (int i = 0; i < tree.getModel().getChildCount(root); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) tree.getModel().getChild(root, i);
            DynamicMetaNetwork childDMN = (DynamicMetaNetwork) child.getUserObject();
            // Emulation nodes have no children, so the node itself is checked when either the
            // network or its meta matrix was requested.
            if (childDMN.isMetaMatrixEmulation()) {
                // iff the meta-matrix or its static emulations are in the selection
                // then highlight the node.
                if (dmnSet.contains(childDMN) || mSet.contains(childDMN.getMetaMatrix())) {
                    tree.getCheckBoxTreeSelectionModel().addSelectionPath(rootPath.pathByAddingChild(child));
                }
            } else {

                // A whole dynamic network in the selection checks its node and so covers every
                // child; otherwise each child is matched on its own.
                if (dmnList.contains(childDMN)) {
                    // if the dynamic meta matrix is listed in the selection then
                    // highlight it.
                    tree.getCheckBoxTreeSelectionModel().addSelectionPath(rootPath.pathByAddingChild(child));
                } else {
                    // otherwise select only those of its children that are
                    // in the selection.

                    TreePath dmnNodePath = rootPath.pathByAddingChild(child);
                    selectChildMetaNetworks(dmnNodePath, child, mSet);
                }
            }
        }

    }

    /**
     * Splits mixed elements into whole networks and single matrices: a MetaMatrix belonging to an
     * emulation is selected through its dynamic network, because emulation nodes carry no matrix
     * children. Elements of any other type are ignored.
     */
    public void select(List<? extends IDynamicMetaNetworkElement> selectedElementList) {
        List<DynamicMetaNetwork> dmnList = new ArrayList<DynamicMetaNetwork>();
        List<IMetaNetwork> mList = new ArrayList<IMetaNetwork>();
        for (IDynamicMetaNetworkElement e : selectedElementList) {
            if (e instanceof MetaMatrix) {
                MetaMatrix m = (MetaMatrix) e;
                DynamicMetaNetwork dmn = m.getDynamicMetaMatrix();
                if (dmn.isMetaMatrixEmulation()) {
                    dmnList.add(dmn);

                } else {
                    mList.add(m);
                }
            } else if (e instanceof DynamicMetaNetwork) {
                dmnList.add((DynamicMetaNetwork) e);
            } else if(e instanceof IMetaNetwork){
                mList.add((IMetaNetwork)e);
            }
        }
        select(dmnList, mList);

    }

    /**
     * Each matching child has its parent expanded and is scrolled into view before being checked,
     * so the user can see what was selected.
     */
    private void selectChildMetaNetworks(TreePath parentNodeTreePath, DefaultMutableTreeNode parentNode, Set<IMetaNetwork> mSet) {
        for (int i = 0; i < tree.getModel().getChildCount(parentNode); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) tree.getModel().getChild(parentNode, i);
            if (mSet.contains((IMetaNetwork) child.getUserObject())) {
                tree.expandPath(parentNodeTreePath);
                TreePath mTreePath = parentNodeTreePath.pathByAddingChild(child);
                tree.scrollPathToVisible(mTreePath);
                tree.getCheckBoxTreeSelectionModel().addSelectionPath(mTreePath);
            }

        }
    }

    /**
     * Clears the checks before swapping the model, since old paths would not refer to nodes of the
     * new tree.
     */
    public void initialize(List<DynamicMetaNetwork> dmnList) {
        clearAll();
        List<DynamicMetaNetwork> sortedList = MetaDateUtils.createSortedList(dmnList);

        DefaultMutableTreeNode root = new DefaultMutableTreeNode(getRootLabel());
        // With asksAllowsChildren false, a node is a leaf exactly when it has no children, so
        // emulation nodes and networks without keyframes count as leaves.
        DefaultTreeModel treeModel = new DefaultTreeModel(root, false);
        for (DynamicMetaNetwork dmn : sortedList) {
            DefaultMutableTreeNode dmnNode = new DefaultMutableTreeNode(dmn.getId());
            // reset the user object to be object. (assumes that id
            // string is unambiguous).
            dmnNode.setUserObject(dmn);
            root.add(dmnNode);
            if (!dmn.isMetaMatrixEmulation()) {
                if (isOnlyKeyframes()) {
                    // Raw double casts reinterpret the keyframe lists; each element is stored as
                    // the user object so getters can return it directly.
                    for (MetaMatrix m : (List<MetaMatrix>) (List) dmn.getKeyframeList()) {
                        DefaultMutableTreeNode mNode = new DefaultMutableTreeNode(m.getId());
                        mNode.setUserObject(m);
                        dmnNode.add(mNode);
                    }
                } else {
                    for (IMetaNetwork m : (List<IMetaNetwork>) (List) dmn.getKeyframeDeltaList()) {
                        DefaultMutableTreeNode mNode = new DefaultMutableTreeNode(m.getId());
                        mNode.setUserObject(m);
                        dmnNode.add(mNode);
                    }
                }
            }
        }
        tree.setModel(treeModel);

        // With zero or one network the root adds nothing, so it is hidden; a lone emulation has no
        // children to choose among and is checked at once.
        if (sortedList.isEmpty() || sortedList.size() == 1) {
            tree.setRootVisible(false);
            tree.setShowsRootHandles(true);
            if (sortedList.size() == 1 && sortedList.get(0).isMetaMatrixEmulation()){
                selectAll();
            }
        } else {
            tree.setRootVisible(true);
            tree.setShowsRootHandles(true);
        }
    }

    /**
     * Keeps IMetaNetwork objects and replaces each DynamicMetaNetwork with its meta matrix;
     * anything else, such as the root label string, is dropped.
     */
    private List<Object> getSelectedUserObjects() {
        List<Object> userObjectList = new ArrayList<Object>();
        for (Object userObject : CheckBoxTreeUtils.getSelectedUserObjects(tree)) {
            if (userObject instanceof IMetaNetwork) {
                userObjectList.add(userObject);
            } else if (userObject instanceof DynamicMetaNetwork) {
                userObjectList.add(((DynamicMetaNetwork) userObject).getMetaMatrix());
            }
        }
        return userObjectList;
    }

    public List<MetaMatrix> getSelectedMetaMatrixList() {
        List<MetaMatrix> metaList = new ArrayList<MetaMatrix>();
        for (Object userObject : (getSelectedUserObjects())) {
            if (userObject instanceof MetaMatrix) {
                metaList.add((MetaMatrix) userObject);
            } else if (userObject instanceof DynamicMetaNetwork) {
                DynamicMetaNetwork dmm = (DynamicMetaNetwork) userObject;
                if (dmm.isMetaMatrixEmulation()) {
                    metaList.add(dmm.getMetaMatrix());
                }
            }
        }
        return metaList;
    }

    public List<DynamicMetaNetwork> getSelectedDynamicMetaNetworkList() {
        List<DynamicMetaNetwork> dmmList = new ArrayList<DynamicMetaNetwork>();
        for (Object userObject : CheckBoxTreeUtils.getSelectedUserObjects(tree)) {
            // gathers all selected dynamic meta matrices (including meta-matrix emulations).
            if (userObject instanceof DynamicMetaNetwork) {
                dmmList.add((DynamicMetaNetwork) userObject);
            }
        }
        return dmmList;
    }

    /**
     * The LinkedHashMap keeps networks in first-seen order. A null value marks an emulation, which
     * contributes its whole meta matrix. For example, checking keyframes at d1 and d2 of network A
     * plus emulation B yields a time series of A over [d1, d2] followed by B's meta matrix.
     */
    public IMetaMatrixSeries getSelectedMetaMatrixSeries() {
        Map<DynamicMetaNetwork, List<Date>> selectionsMap = new LinkedHashMap<DynamicMetaNetwork, List<Date>>();
        for (Object userObject : getSelectedUserObjects()) {
            if (userObject instanceof IMetaNetwork) {
                IMetaNetwork m = (IMetaNetwork) userObject;
                DynamicMetaNetwork dmm = (DynamicMetaNetwork) m.getDynamicMetaNetwork();
                if (dmm.isMetaMatrixEmulation()) {
                    selectionsMap.put(dmm, null);
                } else {
                    List<Date> dateList = selectionsMap.get(dmm);
                    if (dateList == null) {
                        dateList = new ArrayList<Date>();
                        selectionsMap.put(dmm, dateList);
                    }
                    dateList.add(m.getDate());
                }
            }
        }

        MetaMatrixCompoundSeries series = new MetaMatrixCompoundSeries();
        for (Map.Entry<DynamicMetaNetwork, List<Date>> e : selectionsMap.entrySet()) {
            if (e.getValue() == null) {
                series.add(e.getKey().getMetaMatrix());
            } else {
                series.add(new DynamicMetaMatrixTimeSeries(e.getKey(), e.getValue()));
            }
        }
        return series;
    }

    /**
     * Counts leaves rather than paths when the tree is in dig-in mode, because there one checked
     * parent path stands for all of its children.
     */
    public int getSelectedCount() {
        int count = 0;
        if (tree.isDigIn()) {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            if (root != null) {
                TreePath rootPath = new TreePath(root);
                if (tree.getCheckBoxTreeSelectionModel().isPathSelected(rootPath)) {
                    // A checked root means every leaf in the tree is selected; a leaf such as an
                    // emulation node counts as 1.
                    count = root.getLeafCount();
                } else {
                    for (TreePath treePath : tree.getCheckBoxTreeSelectionModel().getSelectionPaths()) {
                        // For example, a checked network with three keyframe children adds 3 even
                        // though the model holds only one path for it.
                        count += ((DefaultMutableTreeNode) treePath.getLastPathComponent()).getLeafCount();
                    }
                }
            }
        } else {
            // Without dig-in each checked path counts once.
            count = tree.getCheckBoxTreeSelectionModel().getSelectionCount();
        }

        return count;
    }

    /**
     * Adds a helper that turns checked paths into the user objects of the leaves beneath them.
     */
    public static class Tree extends CheckBoxTree {
        public List<Object> getSelectedUserObjects() {
            CheckBoxTreeSelectionModel treeSelectionModel = getCheckBoxTreeSelectionModel();
            List<Object> resultList = new ArrayList<Object>();
            if (treeSelectionModel.isSelectionEmpty()) {
                return resultList;
            }

            // Convert selected paths to List
            List<TreePath> paths = new ArrayList<TreePath>();
            for (TreePath path : treeSelectionModel.getSelectionPaths()) {
                paths.add(path);
            }
            // Walk down path and add all children leaf as selected nodes
            for (int i = 0; i < paths.size(); i++) {
                TreePath currentPath = paths.get(i);
                DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) currentPath.getLastPathComponent();
                if (!lastNode.isLeaf()) {
                    for (int childIndex = 0; childIndex < lastNode.getChildCount(); childIndex++) {
                        paths.add(currentPath.pathByAddingChild(lastNode.getChildAt(childIndex)));
                    }
                } else {
                    resultList.add(lastNode.getUserObject());
                }
            }
            return resultList;

        }

        /**
         * Clears the selection, then sets an empty path array, before TreeUtils.reset resets the
         * tree itself.
         */
        public void reset() {
            getCheckBoxTreeSelectionModel().clearSelection();
            getCheckBoxTreeSelectionModel().setSelectionPaths(new TreePath[0]);
            TreeUtils.reset(this);
        }
    }
}
