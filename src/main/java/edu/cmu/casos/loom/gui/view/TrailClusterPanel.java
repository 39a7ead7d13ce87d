/*
 * Shows the subjects of a trail set in a check-box tree, and checking a node makes trails visible,
 * either one per subject or grouped into clusters. loadTrailSet builds the TrailListModel and a
 * flat, sorted tree. The task pane's Compute button runs the Markov clustering through the native
 * Algorithms.clusterTrails call and rebuilds the tree with one node per cluster; Clear restores
 * the flat tree. On every check change, all trails are hidden and the checked paths are walked:
 * leaves show their own trail, and cluster nodes are handled according to clusteringMethod.
 * setClusterMode repeats that walk after regenerating each checked cluster's trail in the new
 * mode.
 */
package edu.cmu.casos.loom.gui.view;

import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.Searchable;
import com.jidesoft.swing.SearchableBar;
import com.jidesoft.swing.TreeSearchable;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.gui.util.TreeUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.loom.algorithms.MarkovTrailClustering;
import edu.cmu.casos.loom.convert.TrailClustering;
import edu.cmu.casos.loom.gui.model.TrailListModel;
import edu.cmu.casos.loom.gui.model.TrailVisModel;
import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.LineBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTaskPane;

public class TrailClusterPanel extends JPanel {
    /**
     * Used as the parent of the color chooser, and to reach the location pane's list model, which
     * is told whenever a generated trail is appended to the trail model.
     */
    private final LoomFrame parentFrame;
    /**
     * Decides what a checked cluster node shows. ShowAllTrails has no case of its own and falls to
     * the default branch, which shows the cluster's member trails instead of generating one trail.
     */
    private ClusteringMethod clusteringMethod = ClusteringMethod.LongestCommonSubsequence;
    private CheckBoxTree tree;
    private JScrollPane treePane;
    private final ClusterTaskPane clusterTaskPane = new ClusterTaskPane();

    private FindBar findBar;
    /**
     * Null until loadTrailSet runs. getSubjects, computeClusters, clearClusters and clearSelection
     * all dereference it, so a trail set must be loaded before they are used.
     */
    private TrailListModel model;
    /**
     * Built lazily by computeClusters and set back to null by loadTrailSet, so the next compute
     * uses the newly loaded trail set.
     */
    private MarkovTrailClustering algorithm;
    /**
     * Both listener fields are kept so that loadTrailSet can detach the previous instances before
     * attaching new ones; otherwise each load would stack another pair on the same tree.
     */
    private TrailMouseListener trailMouseListener;
    private TreeSelectionListener trailSelectionListener;

    /**
     * Depth that the algorithm was last built or reset with; computeClusters compares against it
     * to skip a setDepth call when the depth is unchanged.
     */
    private int depth;
    private List<MarkovTrailClustering.Similarity> similarityList;
    /**
     * Latest membership from computeClusters, keyed by cluster id. createTreeModel treats the key
     * "-1" as members to list loosely rather than as a cluster.
     */
    private Map<String, List<OrgNode>> clusters;
    private Graph similarityGraph;

    public Nodeset getSubjects() {
        return model.getTrailSet().getSubjects();
    }

    public List<MarkovTrailClustering.Similarity> getSimilarityList() {
        return similarityList;
    }

    public MetaMatrix getSimilarityMetaMatrix() {
        return null;
    }

    public enum ClusteringMethod {
        ShowAllTrails, LongestCommonSubsequence, Archtype, ArchtypeLCS, ArchtypeLCSHybrid
    }

    /**
     * Builds the tree with a hidden root and dig-in mode, so checking a parent also checks its
     * descendants. A recursive search bar is attached to the tree, and the task pane and find bar
     * are stacked above the scroll pane. The tree shows no trails until loadTrailSet runs.
     */
    public TrailClusterPanel( LoomFrame parentFrame ) {
        this.parentFrame = parentFrame;
        setTitle("Subjects");
        tree = new CheckBoxTree();
        tree.setRootVisible(false);
        tree.setDigIn(true);
        TreeUtils.setRowHeightWhenFontChanges(tree);
        treePane = new JScrollPane(tree);
        TreeSearchable searchable = new TreeSearchable(tree);
        // Recursive search also matches nodes inside collapsed cluster nodes, not only the visible
        // rows.
        searchable.setRecursive(true);
        findBar = new FindBar(searchable);

        Box box = Box.createVerticalBox();
        box.add(WindowUtils.alignLeft(clusterTaskPane));
        box.add(Box.createVerticalStrut(3));
        box.add(WindowUtils.alignLeft(findBar));

        setLayout(new BorderLayout());

        add(BorderLayout.NORTH, box);
        add(BorderLayout.CENTER, treePane);

        // Depth and quality are read from the options panel at click time. If clustering throws,
        // the trace is printed and showClusters is skipped, so the tree keeps its current model.
        clusterTaskPane.addListener(
                new ClusterTaskPane.ClusterEventListener() {
                    public void computeClusters() {
                        try {
                            TrailClusterPanel.this.computeClusters(clusterTaskPane.getDepth(), clusterTaskPane.getClusterQuality());
                            showClusters(clusters);
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }
                    }

                    public void clearClusters() {
                        TrailClusterPanel.this.clearClusters();
                    }
                }
        );
    }

    /**
     * The check selection is cleared and every trail hidden before the model is swapped, so no
     * trail stays visible without a checked node in the new tree. Root handles are turned on
     * because the root is hidden, and the top-level cluster nodes need handles to be expanded.
     */
    private void showClusters( Map<String, List<OrgNode>> map ) {
        clearSelection();
        tree.setShowsRootHandles(true);
        tree.setModel(createTreeModel(map));
        tree.repaint();
    }

    /**
     * Restores the flat tree of every model in the trail model. Root handles go off because every
     * row under the hidden root is a leaf.
     */
    private void clearClusters() {
        clearSelection();
        tree.setShowsRootHandles(false);
        tree.setModel(createTreeModel(model.getModels()));
        tree.repaint();
    }

    /**
     * Clears the check-box selection model rather than the tree's row selection, since the check
     * state is what drives visibility; it then hides every trail directly.
     */
    private void clearSelection() {
        tree.getCheckBoxTreeSelectionModel().clearSelection();
        for ( TrailVisModel model : this.model.getModels() ) {
            model.setVisible(false);
        }
    }

    /**
     * The clustering object is built on first use from the current trail set; later calls only
     * reset its depth when it changed. Loading a new trail set makes it be built again.
     */
    private void computeClusters( int depth, float quality ) throws Exception {
        if ( algorithm == null ) {
            algorithm = new MarkovTrailClustering(model.getTrailSet(), depth);
        } else if ( depth != this.depth ) {
            algorithm.setDepth(depth);
        }
        this.depth = depth;
        // The adaptor supplies the Markov data fields for the native clusterTrails call and maps
        // that call's result back to lists of subjects per cluster id. The quality value is passed
        // straight through.
        MarkovTrailClustering.JniAdaptor jniAdaptor = algorithm.createJniAdaptor();
        MarkovTrailClustering.JniMarkovData data = jniAdaptor.getJniMarkovData();
        this.clusters = jniAdaptor.computeClusterMembership(
                Algorithms.clusterTrails(data.locations, data.frequencies, data.totalLocations, data.depth, quality)
        );
    }

    /**
     * Every key other than "-1" (compared ignoring case) becomes a labeled cluster node whose
     * members are sorted leaves. Members with no TrailVisModel are dropped, so a cluster can end
     * up as an empty node, which is then a leaf.
     */
    private TreeModel createTreeModel( Map<String, List<OrgNode>> map ) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();

        List<OrgNode> singletons = null;
        for ( Map.Entry<String, List<OrgNode>> e : map.entrySet() ) {
            if ( !e.getKey().equalsIgnoreCase("-1") ) {
                List<TrailVisModel> list = new ArrayList<TrailVisModel>();
                for ( OrgNode o : e.getValue() ) {
                    TrailVisModel model = this.model.getModel(o);
                    if ( model != null ) list.add(model);
                }
                DefaultMutableTreeNode clusterNode = createTreeNode(list);
                // Numbering comes from the root's child count at the moment the node is added, so
                // clusters are numbered 1, 2, ... in the map's iteration order. Example:
                // {"0":[a,b], "-1":[c], "5":[d]} iterated in that order gives Cluster: 1 (a, b),
                // Cluster: 2 (d), then leaf c.
                clusterNode.setUserObject("Cluster: " + (root.getChildCount() + 1));
                root.add(clusterNode);
            } else {
                singletons = e.getValue();
            }
        }
        // The "-1" members are added only after the loop, so they never shift the cluster
        // numbering. They become unsorted leaves placed directly under the root, after all cluster
        // nodes.
        if ( singletons != null ) {
            for ( OrgNode o : singletons ) {
                TrailVisModel model = this.model.getModel(o);
                if ( model == null ) continue;
                root.add(new DefaultMutableTreeNode(model));
            }
        }

        return new DefaultTreeModel(root);
    }

    private TreeModel createTreeModel( Collection<TrailVisModel> c ) {
        return new DefaultTreeModel(createTreeNode(c));
    }

    /**
     * Copies into a new list so the caller's collection is not reordered, sorts by TrailVisModel's
     * natural ordering (sort(null)), and hangs each model as a leaf under a fresh, unlabeled root.
     */
    private DefaultMutableTreeNode createTreeNode( Collection<TrailVisModel> c ) {
        List<TrailVisModel> list = new ArrayList<TrailVisModel>();
        list.addAll(c);
        list.sort(null);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        for ( TrailVisModel model : list ) {
            root.add(new DefaultMutableTreeNode(model));
        }
        return root;
    }


    public void setTitle( String title ) {
        setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.black), title));
    }

    public TrailListModel getModel() {
        return model;
    }

    /**
     * Each call replaces the renderer, mouse listener and selection listener on the tree.
     */
    public void loadTrailSet( TrailSet trailSet ) {
        model = new TrailListModel(trailSet);
        algorithm = null;
        // clearClusters reads the new model to build the flat tree, so it has to run after the
        // assignment above.
        clearClusters();
        tree.setCellRenderer(new TrailCellRenderer());
        // On the first load both listener fields are still null. Detaching happens before the new
        // listeners are created, so only the ones made below stay attached.
        tree.removeMouseListener(trailMouseListener);
        tree.getCheckBoxTreeSelectionModel().removeTreeSelectionListener(trailSelectionListener);
        trailMouseListener = new TrailMouseListener();
        tree.addMouseListener(trailMouseListener);
        tree.getCheckBoxTreeSelectionModel().addTreeSelectionListener(trailSelectionListener =
                new TreeSelectionListener() {
                    // Visibility is recomputed from scratch on every change: all trails are
                    // hidden, then each checked path's subtree is processed. The last component of
                    // a checked path may be the root, a cluster node or a single trail.
                    public void valueChanged( TreeSelectionEvent e ) {
                        CheckBoxTreeSelectionModel model = (CheckBoxTreeSelectionModel) e.getSource();
                        // first clear out the trailsets
                        for ( TrailVisModel m : TrailClusterPanel.this.model.getModels() ) {
                            m.setVisible(false);
                        }
                        // if selection is null, we're done
                        TreePath[] treePaths = model.getSelectionPaths();
                        if ( treePaths == null ) return;
                        // for each selected path
                        for ( TreePath treePath : treePaths ) {
                            // get root node of current "tree"
                            DefaultMutableTreeNode root = (DefaultMutableTreeNode) treePath.getLastPathComponent();
                            List<DefaultMutableTreeNode> nodes = new ArrayList<DefaultMutableTreeNode>();
                            nodes.add(root);
                            // walk the subtree
                            while ( !nodes.isEmpty() ) {
                                // remove(0) makes the list a FIFO queue, and processTreeNode may
                                // append a cluster's children to it.
                                DefaultMutableTreeNode cur = nodes.remove(0);
                                processTreeNode(cur, nodes);
                            }
                        }
                    }
                }
        );
        // The same tree object is put back into the viewport; the tree itself is never replaced,
        // only its model.
        treePane.setViewportView(tree);
    }

    /**
     * Dispatches on the node's position. A leaf shows its own trail. The root is handled by
     * recursing on its children directly rather than through the queue. Any other node is a
     * cluster and is handled by clusteringMethod. Only the default branch (ShowAllTrails) feeds
     * the queue, which shows the members one by one; the other modes show just one generated
     * trail.
     */
    private void processTreeNode( DefaultMutableTreeNode node, List<DefaultMutableTreeNode> nodes ) {
        if ( node.isLeaf() ) {
            // An empty cluster is a leaf too, but holds its label rather than a trail model.
            if ( !( node.getUserObject() instanceof TrailVisModel ) ) return;
            TrailVisModel model = (TrailVisModel) node.getUserObject();
            if ( !model.isVisible() ) model.setVisible(true);
        } else if ( node.isRoot() ) {
            for ( int i = 0; i < node.getChildCount(); i++ ) {
                TreeNode child = node.getChildAt(i);
                if ( child instanceof DefaultMutableTreeNode ) {
                    processTreeNode((DefaultMutableTreeNode) child, nodes);
                }
            }
        } else {
            switch ( clusteringMethod ) {
                case LongestCommonSubsequence:
                    longestCommonSubsequenceClustering(node);
                    break;
                case Archtype:
                    archtypeClustering(node);
                    break;
                case ArchtypeLCS:
                    longestCommonSubsequenceArchtypeClustering(node);
                    break;
                case ArchtypeLCSHybrid:
                    longestCommonSubsequenceArchtypeHybridClustering(node);
                    break;
                default:
                    for ( int i = 0; i < node.getChildCount(); i++ ) {
                        nodes.add((DefaultMutableTreeNode) node.getChildAt(i));
                    }
                    break;
            }
        }
    }

    /**
     * A node that already holds a TrailVisModel was generated on an earlier pass, so it is only
     * shown again. Otherwise the children's models are passed to generateArchtypeTrail under the
     * node's label. Casting each child holds because cluster nodes get only trail leaves from
     * createTreeNode.
     */
    public void archtypeClustering( DefaultMutableTreeNode node ) {
        if ( node.getUserObject() instanceof TrailVisModel ) {
            ( (TrailVisModel) node.getUserObject() ).setVisible(true);
            return;
        }

        List<TrailVisModel> c = new ArrayList<TrailVisModel>();
        for ( int i = 0; i < node.getChildCount(); i++ ) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
            c.add((TrailVisModel) child.getUserObject());
        }
        Trail trail = TrailClustering.generateArchtypeTrail(node.getUserObject().toString(), c, model);
        // The new trail is appended to the model, and its model is then looked up by the trail's
        // subject. The event reports the new last index, size-1, as both ends; for example, a
        // model that grows from 11 to 12 entries reports the interval 11..11.
        model.addTrail(trail);
        TrailVisModel cur = model.getModel(trail.getSubject());
        parentFrame.getLocationPane().getModel().intervalAdded(new ListDataEvent(model, ListDataEvent.INTERVAL_ADDED, model.getSize() - 1, model.getSize() - 1));
        // Replacing the label with the generated model makes the tree render this node as a trail,
        // and makes later passes take the early return above instead of generating again.
        // setClusterMode undoes this replacement when it regenerates.
        node.setUserObject(cur);
        cur.setVisible(true);
    }

    /**
     * Same steps as archtypeClustering, but the trail is built with
     * generateClusteredAggregateOverlayTrail; used for ArchtypeLCSHybrid.
     */
    public void longestCommonSubsequenceArchtypeHybridClustering( DefaultMutableTreeNode node ) {
        if ( node.getUserObject() instanceof TrailVisModel ) {
            ( (TrailVisModel) node.getUserObject() ).setVisible(true);
            return;
        }

        List<TrailVisModel> c = new ArrayList<TrailVisModel>();
        for ( int i = 0; i < node.getChildCount(); i++ ) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
            c.add((TrailVisModel) child.getUserObject());
        }
        Trail trail = TrailClustering.generateClusteredAggregateOverlayTrail(node.getUserObject().toString(), c, model);
        model.addTrail(trail);
        TrailVisModel cur = model.getModel(trail.getSubject());
        parentFrame.getLocationPane().getModel().intervalAdded(new ListDataEvent(model, ListDataEvent.INTERVAL_ADDED, model.getSize() - 1, model.getSize() - 1));
        node.setUserObject(cur);
        cur.setVisible(true);
    }

    /**
     * Same steps as archtypeClustering, but the trail is built with
     * generateClusteredAggregateMonstrosityTrail; used for ArchtypeLCS.
     */
    public void longestCommonSubsequenceArchtypeClustering( DefaultMutableTreeNode node ) {
        if ( node.getUserObject() instanceof TrailVisModel ) {
            ( (TrailVisModel) node.getUserObject() ).setVisible(true);
            return;
        }

        List<TrailVisModel> c = new ArrayList<TrailVisModel>();
        for ( int i = 0; i < node.getChildCount(); i++ ) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
            c.add((TrailVisModel) child.getUserObject());
        }
        Trail trail = TrailClustering.generateClusteredAggregateMonstrosityTrail(node.getUserObject().toString(), c, model);
        model.addTrail(trail);
        TrailVisModel cur = model.getModel(trail.getSubject());
        parentFrame.getLocationPane().getModel().intervalAdded(new ListDataEvent(model, ListDataEvent.INTERVAL_ADDED, model.getSize() - 1, model.getSize() - 1));
        node.setUserObject(cur);
        cur.setVisible(true);
    }

    /**
     * Same steps as archtypeClustering, using generateClusteredTrail. This is the only variant
     * that handles a null label; it names the trail "0" in that case.
     */
    public void longestCommonSubsequenceClustering( DefaultMutableTreeNode node ) {
        if ( node.getUserObject() instanceof TrailVisModel ) {
            ( (TrailVisModel) node.getUserObject() ).setVisible(true);
            return;
        }

        List<TrailVisModel> c = new ArrayList<TrailVisModel>();
        for ( int i = 0; i < node.getChildCount(); i++ ) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
            c.add((TrailVisModel) child.getUserObject());
        }

        String tmpName = "0";
        if ( node.getUserObject() != null ) {
            tmpName = node.getUserObject().toString();
        }
        Trail trail = TrailClustering.generateClusteredTrail(tmpName, c, model);

        model.addTrail(trail);
        TrailVisModel cur = model.getModel(trail.getSubject());
        parentFrame.getLocationPane().getModel().intervalAdded(new ListDataEvent(model, ListDataEvent.INTERVAL_ADDED, model.getSize() - 1, model.getSize() - 1));

        node.setUserObject(cur);
        cur.setVisible(true);
    }

    /**
     * Applies a new mode to the nodes already checked, without waiting for a check change. It
     * hides all trails, then walks each checked path with its own inline loop. Unlike
     * processTreeNode, that loop queues the root's children instead of recursing on them.
     */
    public void setClusterMode( ClusteringMethod clusteringMethod ) {
        this.clusteringMethod = clusteringMethod;

        // first clear out the trailsets
        for ( TrailVisModel m : model.getModels() ) {
            m.setVisible(false);
        }

        // if selection is null, we're done
        TreePath[] treePaths = tree.getCheckBoxTreeSelectionModel().getSelectionPaths();
        if ( treePaths == null ) return;
        // for each selected path
        for ( TreePath treePath : treePaths ) {
            // get root node of current "tree"
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) treePath.getLastPathComponent();
            List<DefaultMutableTreeNode> nodes = new ArrayList<DefaultMutableTreeNode>();
            nodes.add(root);
            // walk the subtree
            while ( !nodes.isEmpty() ) {
                DefaultMutableTreeNode cur = nodes.remove(0);
                if ( cur.isLeaf() ) {
                    if ( !( cur.getUserObject() instanceof TrailVisModel ) ) continue;
                    TrailVisModel model = (TrailVisModel) cur.getUserObject();
                    model.setVisible(true);
                } else if ( cur.isRoot() ) {
                    for ( int i = 0; i < cur.getChildCount(); i++ ) {
                        nodes.add((DefaultMutableTreeNode) cur.getChildAt(i));
                    }
                } else {
                    // hide the previously generated trail and reset the node so the trail is generated again
                    if ( ( cur.getUserObject() instanceof TrailVisModel ) ) {
                        TrailVisModel model = (TrailVisModel) cur.getUserObject();
                        model.setVisible(false);
                        // The label is rebuilt from the old model's trail string, and the
                        // clustering methods below pass that label on as the new trail's name.
                        cur.setUserObject(model.getTrail().toString());
                    }
                    switch ( this.clusteringMethod ) {
                        case LongestCommonSubsequence:
                            longestCommonSubsequenceClustering(cur);
                            break;
                        case Archtype:
                            archtypeClustering(cur);
                            break;
                        case ArchtypeLCS:
                            longestCommonSubsequenceArchtypeClustering(cur);
                            break;
                        case ArchtypeLCSHybrid:
                            longestCommonSubsequenceArchtypeHybridClustering(cur);
                            break;
                        // ShowAllTrails: the cluster's earlier trail has just been hidden and its
                        // label restored, and its members are queued to be shown as leaves.
                        default:
                            for ( int i = 0; i < cur.getChildCount(); i++ ) {
                                nodes.add((DefaultMutableTreeNode) cur.getChildAt(i));
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Collapsible pane holding the similarity options and the Clear and Compute buttons. The
     * buttons only fire events to the listeners registered through addListener, and depth and
     * quality are read from the options panel when asked.
     */
    private static class ClusterTaskPane extends JXTaskPane {
        private final ClusterDialog.SimilarityOptionsPanel similarityOptionsPanel = new ClusterDialog.SimilarityOptionsPanel();
        private final JButton computeButton = new JButton("Compute");
        private final JButton clearButton = new JButton(" Clear ");

        ClusterTaskPane() {
            setTitle("Cluster");
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(WindowUtils.alignLeft(similarityOptionsPanel), BorderLayout.CENTER);
            Box buttonBox = Box.createHorizontalBox();
            buttonBox.add(clearButton);
            buttonBox.add(Box.createHorizontalStrut(5));
            buttonBox.add(computeButton);
            getContentPane().add(WindowUtils.wrapCenter(buttonBox), BorderLayout.SOUTH);
            computeButton.addActionListener(
                    new ActionListener() {
                        public void actionPerformed( ActionEvent e ) {
                            fireComputeEvent();
                        }
                    }
            );
            clearButton.addActionListener(
                    new ActionListener() {
                        public void actionPerformed( ActionEvent e ) {
                            fireClearEvent();
                        }
                    }
            );
            // Starts collapsed, so the options take no room until the user opens the pane.
            setCollapsed(true);
        }

        interface ClusterEventListener extends EventListener {
            void computeClusters();

            void clearClusters();
        }

        public int getDepth() {
            return similarityOptionsPanel.getDepth();
        }

        public float getClusterQuality() {
            return similarityOptionsPanel.getQuality();
        }

        public void addListener( ClusterEventListener listener ) {
            // Stored in the listener list inherited from JComponent, keyed by the listener
            // interface.
            listenerList.add(ClusterEventListener.class, listener);
        }

        private void fireComputeEvent() {
            ClusterEventListener[] listeners = listenerList.getListeners(ClusterEventListener.class);
            for ( ClusterEventListener listener : listeners ) {
                listener.computeClusters();
            }
        }

        private void fireClearEvent() {
            ClusterEventListener[] listeners = listenerList.getListeners(ClusterEventListener.class);
            for ( ClusterEventListener listener : listeners ) {
                listener.clearClusters();
            }
        }
    }

    /**
     * Search bar reduced to a find label and a text field laid out in one row.
     */
    class FindBar extends SearchableBar {
        private JTextField textField;

        /**
         * The constructor to create a SearchableBar for a Searchable component
         *
         * @param searchable the Searchable component to search against.
         */
        public FindBar( Searchable searchable ) {
            super(searchable);
        }

        @Override
        protected JTextField createTextField() {
            // Keeps the created field so installComponents can place it and point the label at it.
            textField = super.createTextField();
            return textField;
        }

        protected void installComponents() {
            setLayout(new JideBoxLayout(this, JideBoxLayout.X_AXIS));

            // The mnemonic is the first character of the localized mnemonic string, and
            // setLabelFor sends focus to the text field when the mnemonic is used.
            JLabel label = new JLabel(getResourceString("SearchableBar.find"));
            label.setDisplayedMnemonic(getResourceString("SearchableBar.find.mnemonic").charAt(0));
            label.setLabelFor(textField);
            add(label);

            // "fix" keeps the strut at its preferred width, while "vary" gives the text field any
            // extra width.
            add(Box.createHorizontalStrut(2), "fix");
            add(textField, "vary");
        }
    }

    public class TrailCellRenderer extends DefaultTreeCellRenderer {
        private final TrailIcon trailIcon = new TrailIcon();

        @Override
        public Component getTreeCellRendererComponent( JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus ) {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            trailIcon.setLeaf(leaf);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            Object userObject = node.getUserObject();
            if ( userObject instanceof TrailVisModel ) {
                TrailVisModel model = (TrailVisModel) userObject;
                trailIcon.setColor(model.getColor());
                setIcon(trailIcon);
            } else {
                setToolTipText("<html>Cluster has " + node.getChildCount() + " members");
            }
            return this;
        }

        /**
         * One instance is shared by all rows; its color and leaf flag are set just before each row
         * is painted.
         */
        class TrailIcon implements Icon {
            private Color color;
            private boolean isLeaf;

            public void setColor( Color color ) {
                this.color = color;
            }

            public void setLeaf( boolean isLeaf ) {
                this.isLeaf = isLeaf;
            }

            public int getIconHeight() {
                return 10;
            }

            public int getIconWidth() {
                return 10;
            }

            public void paintIcon( Component c, Graphics g, int x, int y ) {
                if ( isLeaf ) {
                    if ( VisPanel.toggleGrayScale ) {
                        // Grayscale uses the 0.3, 0.59 and 0.11 luma weights. For example, pure
                        // red (255, 0, 0) gives 76, so the dot is drawn as (76, 76, 76).
                        int lightness = (int) (0.3 * color.getRed() + 0.59 * color.getGreen() + 0.11 * color.getBlue());
                        Color col = new Color(lightness, lightness, lightness);
                        g.setColor(col);
                    } else {
                        g.setColor(color);
                    }
                    g.fillOval(0, 5, getIconWidth(), getIconHeight());
                }
            }
        }
    }

    /**
     * Opens a color chooser for trail rows. With the left button, the click must fall inside a 20
     * by 20 box starting 20 pixels right of the row's left edge; with the middle button, anywhere
     * on the row works. Cancelling the chooser returns null, which leaves the color unchanged.
     */
    private class TrailMouseListener extends MouseAdapter {
        public TrailMouseListener() {
        }

        public void mouseClicked( MouseEvent e ) {
            int xLoc = e.getPoint().x;
            int yLoc = e.getPoint().y;
            JTree tree = (JTree) e.getComponent();
            // The closest path is used, so a click below the last row still targets that row.
            TreePath path = tree.getClosestPathForLocation(xLoc, yLoc);
            Point loc = tree.getPathBounds(path).getLocation();
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            if ( node.getUserObject() instanceof TrailVisModel ) {
                TrailVisModel model = (TrailVisModel) node.getUserObject();
                Color trailColor = null;
                if ( e.getButton() == MouseEvent.BUTTON1 &&
                        new Rectangle(loc.x + 20, loc.y, 20, 20).contains(xLoc, yLoc) ) {
                    trailColor = JColorChooser.showDialog(parentFrame, "Choose Trail Color", model.getColor());
                }
                if ( e.getButton() == MouseEvent.BUTTON2 ) {
                    trailColor = JColorChooser.showDialog(parentFrame, "Choose Trail Color", model.getColor());
                }
                if ( trailColor != null ) model.setColor(trailColor);
            }
        }
    }
}
