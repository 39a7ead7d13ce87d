package edu.cmu.casos.visualizer.touchgraph;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.fog.model.FuzzyGroup;
import edu.cmu.casos.measures.MetaMatrixMeasures;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.dialogs.EnhancedAttributeDialog;
import edu.cmu.casos.visualizer.touchgraph.graphelements.GraphEltSet;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.graphelements.VisibleLocality;
import edu.cmu.casos.visualizer.touchgraph.view.MetaEdge;
import edu.cmu.casos.visualizer.touchgraph.view.MetaNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

/**
 * Manages <code>MetaNode</code>s, their creation, population, destruction, and association with member nodes.
 */
public class MetaNodeManager {
    private TouchgraphCanvas tgPanel;
    private VisualizerController controller;
    boolean proportionalEdges = false;
    boolean absoluteEdges = true;
    boolean blockModelEdges = false;

    private HashMap<String, MetaNode> metaNodeHashMap = new HashMap<String, MetaNode>();
    private List<MetaEdge> metaEdges = new ArrayList<MetaEdge>();


    /**
     * Constructor
     *
     * @param controller the controller that will manage the metanodes
     */
    public MetaNodeManager(VisualizerController controller) {
        super();
        this.tgPanel = controller.getTgPanel();
        this.controller = controller;
        tgPanel.setMetaNodeManager(this);
    }


    // Currently does nothing.
    private void setMetaNodePrefix(String nameAsHALString) {
    }

    /**
     * Registers a new MetaNode
     *
     * @param id   the ID
     * @param node the node
     */
    public void registerMetanode(String id, MetaNode node) {
        // The first registration of an ID wins. Later nodes with the same ID are ignored and keep
        // their own ID.
        if (!metaNodeHashMap.containsKey(id)) {
            node.setID(id);
            metaNodeHashMap.put(id, node);
        }
    }

    /**
     * Registers a new MetaEdge
     *
     * @param metaEdge MetaEdge to register
     */
    public void registerMetaEdge(MetaEdge metaEdge) {
        if(!metaEdges.contains(metaEdge)) {
            metaEdges.add(metaEdge);
        }
    }

    /**
     * Removes a MetaNode that is identified by the given id
     *
     * @param id the MetaNodeID
     */
    private void unregisterMetanode(String id) {
        if (metaNodeHashMap.containsKey(id)) {
            metaNodeHashMap.remove(id);
        }
    }

    /**
     * Returns the first letter of the string uppercase and the remainder of the string unchanged.
     *
     * @param inString the initial input string
     * @return the inString with the first letter uppercase
     */
    private String firstLetterUpperCase(String inString) {
        String S = "";
        if (inString == null) return "";
        if (inString.length() < 2) return inString.toUpperCase();

        S = inString.substring(0, 1).toUpperCase();
        S += inString.substring(1);
        return S;

    }

    /**
     * Returns finds a MetaNode having id "nameAsHALString", or if not found then creates a new one and returns it.
     *
     * @param nameAsHALString the id
     * @return MetaNode with id "nameAsHALString"
     */
    private MetaNode getMetaNode(String nameAsHALString) {
        // Null and empty IDs both map to the shared "none" metanode, so nodes lacking a value are
        // grouped together.
        MetaNode m;
        if (nameAsHALString == null) nameAsHALString = "none";
        if (nameAsHALString.length() == 0) nameAsHALString = "none";

        if (metaNodeHashMap.containsKey(nameAsHALString)) {
            m = metaNodeHashMap.get(nameAsHALString);
        } else {
            m = createMetaNode(nameAsHALString);
        }

        return m;
    }

    /**
     * Gets the Collection of registered MetaNodes
     *
     * @return the Collection
     */
    public Collection<MetaNode> getMetaNodes() {
        return metaNodeHashMap.values();
    }

    /**
     * Gets the Collection of registered MetaEdges
     *
     * @return the Collection
     */
    public Collection<MetaEdge> getMetaEdges() {
        return metaEdges;
    }

    /**
     * Sets the component node of a meta node
     *
     * @param m the meta node
     * @param t the node to be set
     */
    private void addComponentNodeToMetaNode(MetaNode m, TGNode t) {
        // m and t must not be null. m is used before the check, and t is used after the message is
        // printed.
        m.addComponentNode(t);
        if (m == null || t == null) System.out.println("asdf");
        t.setContainerMetanode(m);
    }

    /**
     * Creates a new MetaNode with id "nameAsHALString" and returns the new node.
     *
     * @param nameAsHALString the id
     * @return MetaNode with id "nameAsHalString"
     */
    private MetaNode createMetaNode(String nameAsHALString) {
        String S = "";
        if (nameAsHALString == null) nameAsHALString = "none";
        if (nameAsHALString.length() == 0) nameAsHALString = "none";

        S = firstLetterUpperCase(nameAsHALString);

        MetaNode metaN = new MetaNode(nameAsHALString, S, tgPanel);
        TGPoint2D cp = tgPanel.getDrawCenter();
        metaN.setDrawX(cp.x);
        metaN.setDrawY(cp.y);
        tgPanel.updatePosFromDraw(metaN);

        // If the ID is already registered, the map keeps the earlier node and this new one is
        // returned unregistered. getMetaNode avoids this by looking the ID up first.
        registerMetanode(nameAsHALString, metaN);

        return metaN;

    }

    /**
     * Creates a metanode from a list of nodes
     *
     * @param metaNodeID the id of the metanodes
     * @param nodes      the set of node to be grouped
     */
    public void createMetaNodeFromList(String metaNodeID, List<TGNode> nodes) {
        // Null or empty input creates no metanode. The colour is taken from nodes.get(0), which
        // relies on this check.
        if (nodes == null || nodes.size() == 0) return;
        // Create the MetaNode
        MetaNode metanode = createMetaNode(metaNodeID);
        // Collection of nodes being grouped
        ArrayList<TGNode> collapse = new ArrayList<TGNode>();
        Set<MetaNode> metaNodeSet = new HashSet<MetaNode>();
        // group nodes
        for (TGNode node : nodes) {
            addComponentNodeToMetaNode(metanode, node);
            collapse.add(node);
        }
        // set metanode background color to color of first node in the set
        metanode.setBackgroundColor(nodes.get(0).getBackgroundColor());
        // add the new metanode to the metanode set
        metaNodeSet.add(metanode);

        doUpdate((VisibleLocality) tgPanel.getVisibleNodes(), collapse, metaNodeSet);
    }

    /**
     * Creates a collection of metanodes using a user specified attribute as the metanode identifier
     *
     * @param metaNodeAttribute the attribute that is to be the unique metanode identifier
     */
    public void createMetaNodeByProperty(String metaNodeAttribute) {
        VisibleLocality visNodes = (VisibleLocality) tgPanel.getVisibleNodes();
        // Collection of nodes being grouped
        ArrayList<TGNode> collapse = new ArrayList<TGNode>();
        Set<MetaNode> metaNodeSet = new HashSet<MetaNode>();
        List<String> vals;
        // Iterator to step through all displayables nodes
        TGNode nodeItm;
        Iterator<TGNode> nodes = visNodes.getNodes();
        // do nothing if there are no displayble nodes
        if (nodes == null) return;

        tgPanel.cursorBusy();
        setMetaNodePrefix(firstLetterUpperCase(metaNodeAttribute) + ":");
        // loop through nodes and group them into meta nodes
        while (nodes.hasNext()) {
            nodeItm = nodes.next();

            if (!(nodeItm instanceof MetaNode)) {
                vals = nodeItm.getOrgNode().getPropertyValues(metaNodeAttribute);
                // if has the attribute possibly multiple times then loop through each value of
                // each attribute
                if (vals != null && vals.size() >= 1) {
                    for (String val2 : vals) {
                        MetaNode mn = getMetaNode(val2);
                        mn.setBackgroundColor(nodeItm.getBackgroundColor());
                        mn.setNodeType(metaNodeAttribute);
                        addComponentNodeToMetaNode(mn, nodeItm);
                        collapse.add(nodeItm);
                        metaNodeSet.add(mn);
                    }
                }
                // no value for the attribute, so add the node to the "none" metanode
                else {
                    // A null ID resolves to the shared "none" metanode.
                    MetaNode mn = getMetaNode(null);
                    mn.setBackgroundColor(nodeItm.getBackgroundColor());
                    mn.setNodeType(metaNodeAttribute);
                    addComponentNodeToMetaNode(mn, nodeItm);
                    collapse.add(nodeItm);
                    metaNodeSet.add(mn);
                }
            }
        }

        doUpdate(visNodes, collapse, metaNodeSet);
    }

    /**
     * Creates a collection of metanodes using a user specified attribute as the metanode identifier.
     * Nodes without a value for the attribute are not grouped.
     *
     * @param metaNodeAttribute the attribute that is to be the unique metanode identifier
     */
    public void createMetaNodeByPropertyNoNull(String metaNodeAttribute) {
        VisibleLocality visNodes = (VisibleLocality) tgPanel.getVisibleNodes();
        // Collection of nodes being grouped
        ArrayList<TGNode> collapse = new ArrayList<TGNode>();
        Set<MetaNode> metaNodeSet = new HashSet<MetaNode>();
        List<String> vals;
        // Iterator to step through all displayables nodes
        TGNode nodeItm;
        Iterator<TGNode> nodes = visNodes.getNodes();
        // do nothing if there are no displayble nodes
        if (nodes == null) return;

        tgPanel.cursorBusy();
        setMetaNodePrefix(firstLetterUpperCase(metaNodeAttribute) + ":");
        // loop through nodes and group them into meta nodes
        while (nodes.hasNext()) {
            nodeItm = nodes.next();

            if (!(nodeItm instanceof MetaNode)) {
                vals = nodeItm.getOrgNode().getPropertyValues(metaNodeAttribute);
                // if has the attribute possibly multiple times then loop through each value of
                // each attribute
                if (vals != null && vals.size() > 0) {
                    for (String val2 : vals) {
                        MetaNode mn = getMetaNode(val2);
                        mn.setBackgroundColor(nodeItm.getBackgroundColor());
                        mn.setNodeType(metaNodeAttribute);
                        addComponentNodeToMetaNode(mn, nodeItm);
                        collapse.add(nodeItm);
                        metaNodeSet.add(mn);
                    }
                }
            }
        }

        doUpdate(visNodes, collapse, metaNodeSet);
    }

    public void createMetaNodesByValuesMap(Map<String, List<OrgNode>> map) {
        ArrayList<TGNode> collapse = new ArrayList<TGNode>();
        VisibleLocality visNodes = (VisibleLocality) tgPanel.getVisibleNodes();
        Set<MetaNode> metaNodeSet = new HashSet<MetaNode>();
        TGNode tgNode;
        MetaNode mn;
        tgPanel.cursorBusy();
        // Every listed OrgNode is grouped whether or not it is visible. A node listed under
        // several keys ends up with the last key's metanode as its container.
        for (Map.Entry<String, List<OrgNode>> entry : map.entrySet()) {
            mn = getMetaNode(entry.getKey());
            metaNodeSet.add(mn);
            for (OrgNode node : entry.getValue()) {
                tgNode = controller.getDrawableNode(node);
                addComponentNodeToMetaNode(mn, tgNode);
                collapse.add(tgNode);
            }
        }

        doUpdate(visNodes, collapse, metaNodeSet);
    }

    public void createMetaNodesByGrouping() {
        // Clear MetaNodeSet
        if (controller.getCurrentMetaMatrix().getMetaNodeset() != null)
            controller.getCurrentMetaMatrix().getMetaNodeset().clearNodes();
        System.out.println("Entered Create MetaNodes");
        List<? extends FuzzyGroup> groups = controller.getFuzzyGroups();

        VisibleLocality visNodes = (VisibleLocality) tgPanel.getVisibleNodes();
        ArrayList<TGNode> collapse = new ArrayList<TGNode>();
        Set<MetaNode> metaNodeSet = new HashSet<MetaNode>();
        MetaNode mn;
        TGNode tgNode;
        tgPanel.cursorBusy();
        // With no groups this returns while the cursor is still busy. doUpdate, which restores it,
        // is not reached.
        if (groups == null) return;
        try {
            int groupCount = 1;
            for (FuzzyGroup group : groups) {
                // Groups are numbered from 1 in list order, so their IDs are "1", "2" and so on.
                // An existing metanode with such an ID is reused.
                mn = getMetaNode(Integer.toString(groupCount));
                metaNodeSet.add(mn);
                for (OrgNode node : group.getMembers()) {
                    tgNode = controller.getDrawableNode(node);
                    addComponentNodeToMetaNode(mn, tgNode);
                    collapse.add(tgNode);
                }
                groupCount++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        System.out.println("Start Update");
        doUpdate(visNodes, collapse, metaNodeSet);
    }

    /**
     * Creates meta nodes using each node's measure attribute specified by the user
     * The actual value of the measure is used as the metanode identifiy
     *
     * @param metaNodeAttribute the attribute that is to be the unique metanode identifier
     */
    public void createMetaNodeByMeasure(String metaNodeAttribute) {
        VisibleLocality visNodes = (VisibleLocality) tgPanel.getVisibleNodes();
        // Collection of nodes being grouped
        ArrayList<TGNode> collapse = new ArrayList<TGNode>();
        Set<MetaNode> metaNodeSet = new HashSet<MetaNode>();
        // Iterator to step through all displayables nodes
        TGNode nodeItm;
        Iterator<TGNode> nodes = visNodes.getNodes();
        // do nothing if there are no displayble nodes
        if (nodes == null) return;

        tgPanel.cursorBusy();
        setMetaNodePrefix(firstLetterUpperCase(metaNodeAttribute) + ":");
        // loop through nodes and group them into meta nodes
        while (nodes.hasNext()) {
            nodeItm = nodes.next();

            if (!(nodeItm instanceof MetaNode)) {
                // The measure value's string form is the ID, so nodes with equal measure values
                // share a metanode.
                MetaNode mn = getMetaNode(tgPanel.getMeasureContainer().getMeasureValue(metaNodeAttribute, nodeItm).toString());
                mn.setBackgroundColor(nodeItm.getBackgroundColor());
                mn.setNodeType(metaNodeAttribute);
                addComponentNodeToMetaNode(mn, nodeItm);
                collapse.add(nodeItm);
                metaNodeSet.add(mn);
            }
        }

        doUpdate(visNodes, collapse, metaNodeSet);
    }

    /**
     * Creates metanodes using each node's TouchGraph attribute NodesetID
     */
    public void createMetaNodeByNodeset() {
        VisibleLocality visNodes = (VisibleLocality) tgPanel.getVisibleNodes();
        // Collection of nodes being grouped
        ArrayList<TGNode> collapse = new ArrayList<TGNode>();
        Set<MetaNode> metaNodeSet = new HashSet<MetaNode>();
        // Iterator to step through all displayables nodes
        TGNode nodeItm;
        Iterator<TGNode> nodes = visNodes.getNodes();
        // do nothing if there are no displayble nodes
        if (nodes == null) return;

        tgPanel.cursorBusy();
        String metaName = "";
        setMetaNodePrefix("Meta_");

        // loop through nodes and group them into meta nodes
        while (nodes.hasNext()) {
            nodeItm = nodes.next();

            if (!(nodeItm instanceof MetaNode)) {
                MetaNode mn = getMetaNode(nodeItm.NodesetID);
                mn.setBackgroundColor(nodeItm.getBackgroundColor());
                mn.setNodeType(nodeItm.getNodeType());
                addComponentNodeToMetaNode(mn, nodeItm);
                collapse.add(nodeItm);
                metaNodeSet.add(mn);
            }
        }

        doUpdate(visNodes, collapse, metaNodeSet);
    }

    /**
     * Gets the metanode id
     *
     * @param node the node
     * @param adn  the tree node
     * @return the metanode id
     */
    private String getMetaNodeIDForNode(TGNode node, EnhancedAttributeDialog.TreeDataNode adn) {
        String id = "";

        OrgNode orgNode = node.getOrgNode();

        // The tree is walked down the first child whose test applies, until a leaf gives the
        // metanode ID. If no child applies, the ID is "error", so all such nodes share one
        // metanode.
        if (adn.getChildCount() == 0)
            return adn.getMetaNodeString();

        for (int i = 0; i < adn.getChildCount(); i++) {
            EnhancedAttributeDialog.TreeDataNode child = (EnhancedAttributeDialog.TreeDataNode) adn.getChildAt(i);
            if (child.nodeApplies(orgNode)) {
                id = getMetaNodeIDForNode(node, child);
                return id;
            }
        }

        return "error";
    }

    /**
     * Creates metanodes by nesting them one inside another
     *
     * @param treeDataNode tree node
     */
    public void createMetaNodeByTree(EnhancedAttributeDialog.TreeDataNode treeDataNode) {
        VisibleLocality visNodes = (VisibleLocality) tgPanel.getVisibleNodes();
        // Collection of nodes being grouped
        ArrayList<TGNode> collapse = new ArrayList<TGNode>();
        Set<MetaNode> metaNodeSet = new HashSet<MetaNode>();
        // Iterator to step through all displayables nodes
        TGNode t;
        Iterator<TGNode> nodes = visNodes.getNodes();
        // do nothing if there are no displayble nodes
        if (nodes == null) return;

        tgPanel.cursorBusy();
        String metaName = "";
        setMetaNodePrefix("Meta_");

        // loop through nodes and group them into meta nodes
        while (nodes.hasNext()) {
            t = nodes.next();

            if (!(t instanceof MetaNode)) {
                MetaNode mn = getMetaNode(getMetaNodeIDForNode(t, treeDataNode));
                mn.setBackgroundColor(t.getBackgroundColor());
                mn.setNodeType(t.getNodeType());
                addComponentNodeToMetaNode(mn, t);
                collapse.add(t);
                metaNodeSet.add(mn);
            }
        }

        doUpdate(visNodes, collapse, metaNodeSet);
    }

    /**
     * Destroys the given metanode and its metaedges.  The
     * metanode's component nodes are not destroyed
     *
     * @param selectedNode the node to destroy
     */
    public void deleteMetanode(MetaNode selectedNode) {
        VisibleLocality visNodes = (VisibleLocality) tgPanel.getVisibleNodes();

        String id = selectedNode.getID();
        // The node is removed from the view before its edges are gathered. The edges are collected
        // into a separate list first so metaEdges is not changed while it is being iterated.
        visNodes.deleteNode(selectedNode);

        List<MetaEdge> deletedEdges = new ArrayList<MetaEdge>();
        for(MetaEdge metaEdge : metaEdges) {
            if (metaEdge.getTo() == selectedNode || metaEdge.getFrom() == selectedNode) {
                deletedEdges.add(metaEdge);
            }
        }
        for (MetaEdge edge : deletedEdges) {
            visNodes.deleteEdge(edge);
            metaEdges.remove(edge);
        }

        unregisterMetanode(id);

        tgPanel.repaint();
    }

    /**
     * Expands every listed metanode, then shows all their components with edges in one call. A
     * component of two metanodes appears twice in the list.
     */
    public void expandAllMetaNodes(ArrayList<MetaNode> metaNodesToRemove) {
        List<TGNode> nodes = new ArrayList<TGNode>() ;

        for (MetaNode node : metaNodesToRemove) {
            List<TGNode> subNodes = null;
            Collection<TGNode> components = node.getComponentNodesCollection();
            for (TGNode t : components) {
                try {
                    nodes.add(t);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Component links are cleared before deleteMetanode, so the components no longer
                // point at a deleted container.
                t.setContainerMetanode(null);
            }
            deleteMetanode(node);
            subNodes = null;
        }

        controller.showTheseNodesWithEdges(nodes);
        controller.deselectAllNodes();
    }

    /**
     * Expands the given meta node
     *
     * @param m the MetaNode
     */
    public void expandMetaNode(MetaNode m) {
        VisibleLocality visNodes = (VisibleLocality) tgPanel.getVisibleNodes();
        Iterator<TGNode> kids = m.getComponentNodesCollection().iterator();
        TGNode displayableNodeItm;
        Iterator<TGNode> nodes;
        Set<MetaNode> tmpMetaNodes = new HashSet<MetaNode>();
        Set<TGNode> toCompute = new HashSet<TGNode>();

        List<TGNode> nodes2Show = new ArrayList<TGNode>();

        while (kids.hasNext()) {
            displayableNodeItm = kids.next();
            try {
                toCompute.add(displayableNodeItm);
                nodes2Show.add(displayableNodeItm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            displayableNodeItm.setContainerMetanode(null);
        }
        deleteMetanode(m);

        controller.showTheseNodesWithEdges(nodes2Show);
        try {
            // A short pause before reading the visible nodes again. An interrupt is swallowed and
            // the expansion goes on.
            Thread.sleep(100);
        } catch (Exception e) {
        }
        nodes = visNodes.getNodes();
        if (nodes != null) {
            while (nodes.hasNext()) {
                displayableNodeItm = nodes.next();
                if (displayableNodeItm instanceof MetaNode) {
                    tmpMetaNodes.add((MetaNode) displayableNodeItm);
                }
            }
            // Only the edges between the freed components and the metanodes still visible are
            // rebuilt.
            computeEdges(tmpMetaNodes, toCompute);
        }
        controller.deselectAllNodes();
    }

    /**
     * Expands all the metanodes
     */
    public void expandAllMetaNodes() {
        // Create a GraphEltSet for all visible displayable nodes
        GraphEltSet visibleSet = (GraphEltSet) tgPanel.getVisibleNodes();
        GraphEltSet rootSet = tgPanel.getAllNodes();
        final ArrayList<MetaNode> metaNodesToRemove = new ArrayList<MetaNode>();

        tgPanel.cursorBusy();

        // Create a list of metanodes to be replaced by displayable nodes

        rootSet.forAllNodes(new TGForEachNode() {
            public void forEachNode(TGNode tmpNode) {
                if (tmpNode instanceof MetaNode) metaNodesToRemove.add((MetaNode) tmpNode);
            }
        });

        // Delete Metanodes
        expandAllMetaNodes(metaNodesToRemove);
        tgPanel.repaintAfterMove();
    }

    /**
     * Collapses the nodes in "nodesToCollapse" into the metanodes in "mn."
     *
     * It hides the nodes in "nodesToCollapse", computes the edges between the metanodes in "mn"
     * and between them and the other visible nodes, shows the metanodes and refreshes the view.
     *
     * @param visNodes        the visible nodes
     * @param nodesToCollapse the nodes to hide
     * @param mn              the metanodes to show
     */
    public void doUpdate(VisibleLocality visNodes, ArrayList<TGNode> nodesToCollapse, Set<MetaNode> mn) {
        controller.setIgnoreAllViewModelUpdates(true);
        controller.deselectAllNodes();
        controller.hideTheseNodes(nodesToCollapse);
        computeEdges(mn);
        computeNewToExistingEdges(visNodes, mn);

        try {
            // A TGException from showNode stops the loop, but the later showTheseNodes call still
            // shows every metanode.
            for (TGNode n : mn) {
                controller.showNode(n);
            }
        } catch (TGException e) {
            e.printStackTrace();
        }

        List<TGNode> nodesToShow = new ArrayList<TGNode>();
        nodesToShow.addAll(mn);
        controller.showTheseNodes(nodesToShow);
        controller.applyMetaNodeAppearance();
        controller.setIgnoreAllViewModelUpdates(false);
        controller.viewModelNodeVisibilityChanged();

        tgPanel.repaintAfterMove();
        // The layout is jiggled and restarted so the new metanodes, which start at the draw
        // centre, spread out.
        tgPanel.jiggle();
        tgPanel.tgLayout.start();
        tgPanel.cursorNormal();
    }


    /**
     * Computes the edges between new "metaNodes" and existing nodes and add them onto
     * the "visNodes" collection.
     *
     * @param visNodes  the  visible nodes
     * @param metaNodes the newly created metanoes
     */
    private void computeNewToExistingEdges(VisibleLocality visNodes, Set<MetaNode> metaNodes) {
        Iterator<TGNode> nodes;
        TGNode displayableNodeItm;

        // FIXME: we can find the new edges without re-computing the old edges if we instead copy the old
        // TGEdge if it exists (or a modified copy).  This code re-computes everything.

        Set<MetaNode> tmpMetaNodes = new HashSet<MetaNode>();
        // Only nodes whose view model marks them visible take part. Visible metanodes go with the
        // new ones for metanode-to-metanode edges, and visible plain nodes get metanode-to-node
        // edges.
        Set<TGNode> tmpNodes = new HashSet<TGNode>();
        tmpMetaNodes.addAll(metaNodes);
        nodes = visNodes.getNodes();
        if(nodes == null) return;
        while (nodes.hasNext()) {
            displayableNodeItm = nodes.next();
            if (controller.getViewModel().getValue(ViewProperty.NODE_VISIBILITY, displayableNodeItm.getOrgNode())) {
                if (displayableNodeItm instanceof MetaNode) {
                	tmpMetaNodes.add((MetaNode) displayableNodeItm);
                }
                else {
					tmpNodes.add(displayableNodeItm) ;
				}
            }
        }

        computeEdges(tmpMetaNodes);
        computeEdges(metaNodes, tmpNodes);
    }


    /**
     * Computes the edges between a set of metaNodes
     *
     * @param metaNodeSet the MetaNodes
     * @param otherNodes a non-metanode (can easily be a MetaNode) to compute edges between.
     */
    private void computeEdges(Set<MetaNode> metaNodeSet, Set<TGNode> otherNodes) {
        GraphEltSet displayableEdges = tgPanel.getAllNodes();
        Iterator<MetaNode> newMetaNodeIter;
        MetaNode metaNodeItm;
        List<TGNode> componentNodesList; // list of component nodes for metaNodeItm
        TGEdge edge;
        TGEdge metaEdge;
        int edgeCount = 0;
        int revEdgeCount = 0;
        double edgeCountMaximum = 0;
        double revedgeCountMaximum = 0;

        float edgeCountValue = 0;
        float revEdgeCountValue = 0;
        boolean hasActiveEdges;

        newMetaNodeIter = metaNodeSet.iterator();
        while (newMetaNodeIter.hasNext()) {
            // for each new metanode
            metaNodeItm = newMetaNodeIter.next();
            componentNodesList = metaNodeItm.getComponentNodesCollection();
            edgeCount = 0;
            revEdgeCount = 0;
            edgeCountMaximum = 0;
            revedgeCountMaximum = 0;
            edgeCountValue = 0;
            revEdgeCountValue = 0;
            edgeCountMaximum = componentNodesList.size();
            hasActiveEdges = false;
            // compute all existing edges "to" and "from"
            for (TGNode componentItm : otherNodes) {
                // Both directions are looked up for each component and other-node pair. edgeCount
                // rises on every pair checked, so the average below divides by all component
                // pairs, not just the linked ones. For example, two edges of value 3 among 4
                // components give 6/4 = 1.5.
                for (TGNode compNode : componentNodesList) {
                    edge = displayableEdges.findEdge(compNode, componentItm);
                    if (!hasActiveEdges && edge != null) {
                        hasActiveEdges = controller.getViewModel().getValue(
                                ViewProperty.EDGE_VISIBILITY, edge.getEdge());
                    }
                    if (edge != null) edgeCountValue += edge.getEdgeValue();
                    edge = displayableEdges.findEdge(componentItm, compNode);
                    if (!hasActiveEdges && edge != null) {
                        hasActiveEdges = controller.getViewModel().getValue(
                                ViewProperty.EDGE_VISIBILITY, edge.getEdge());
                    }
                    if (edge != null) revEdgeCountValue += edge.getEdgeValue();
                    edgeCount++;
                    revEdgeCount++;
                }
                // we found at least 1 edge between these two nodes so
                // we need to create a new directed aggregate edge
                // edge values for aggregate edges is average edge value
                if (edgeCountValue > 0) {
                    edgeCountValue = edgeCountValue / edgeCount;
                    // create a TGEdge to connect the metanode with the other node
                    metaEdge = new TGEdge(metaNodeItm, componentItm, edgeCountValue, edgeCountValue, controller);
                    if (hasActiveEdges) {
                        controller.showEdge(metaEdge);
                    }

                    edgeCount = 0;
                }
                if (revEdgeCountValue > 0) {
                    revEdgeCountValue = revEdgeCountValue / revEdgeCount;
                    // create a TGEdge to connect the other node with the metanode
                    metaEdge = new TGEdge(componentItm, metaNodeItm, revEdgeCountValue, revEdgeCountValue, controller);
                    if (hasActiveEdges) {
                        controller.showEdge(metaEdge);
                    }
                    revEdgeCount = 0;
                }
                // reset the edge counters, value counters, and active flag
                edgeCountValue = 0;
                revEdgeCountValue = 0;
                edgeCount = 0;
                revEdgeCount = 0;
                hasActiveEdges = false;
            }
        }
    }

    /**
     * Constructs a matrix that describes the number of TGEdges between each MetaNode
     *
     * @param metaNodes the set of MetaNodes
     */
    private void contstructEdgeCountMap(Set<MetaNode> metaNodes) {
        Iterator<MetaNode> newMetaNodeIter = metaNodes.iterator();
        MetaNode metaNodeItm;
        String srcLabel;

        // Temp IDs are cleared first, so IDs left on a node from an earlier run are not carried
        // into this count.
        while (newMetaNodeIter.hasNext()) {
            // for each new metanode
            metaNodeItm = newMetaNodeIter.next();
            List<TGNode> componentNodesList2 = metaNodeItm.getComponentNodesCollection();
            for (TGNode n : componentNodesList2) {
                n.setMetaNodeTempID(null);
            }
        }
        // construct temp IDs
        newMetaNodeIter = metaNodes.iterator();
        while (newMetaNodeIter.hasNext()) {
            // for each new metanode
            metaNodeItm = newMetaNodeIter.next();
            srcLabel = metaNodeItm.getID();
            List<TGNode> componentNodesList2 = metaNodeItm.getComponentNodesCollection();
            // A node in several metanodes gets their IDs joined with ";", for example "Red;Blue".
            // IDs that themselves contain ";" split into wrong parts later and then match no
            // metanode.
            for (TGNode n : componentNodesList2) {
                String temp = n.getMetaNodeTempID();
                if (temp != null && temp.length() > 0)
                    temp = temp.concat(";" + srcLabel);
                else
                    temp = srcLabel;
                n.setMetaNodeTempID(temp);
            }
        }
        Iterator<TGEdge> edgeIter = tgPanel.getAllEdges();
        TGNode fromNode;
        TGNode toNode;
        TGEdge edgeItm;

        // linkMap is rebuilt on every call and read later by computeEdgeCount. That means
        // contstructEdgeCountMap must run before any computeEdgeCount call for the same set.
        linkMap = new HashMap<MetaNode, Map<MetaNode, Integer>>();


        MetaNode mnTo ;
        MetaNode mnFrom ;
        String toMetaID ;
        String fromMetaID ;
        Map<MetaNode, Integer> amap;
        Integer val;
        Integer val2Put ;

        // Each edge between two nodes that both carry temp IDs adds one count for every pairing of
        // their containing metanodes. A node in metanodes "A;B" linked to a node in "C" adds 1 to
        // linkMap[A][C] and 1 to linkMap[B][C].
        while (edgeIter.hasNext()) {
            edgeItm = edgeIter.next();
            toNode = edgeItm.to;
            fromNode = edgeItm.from;
            toMetaID = toNode.getMetaNodeTempID();
            fromMetaID = fromNode.getMetaNodeTempID();

            // skip edges whose ends are not both metanode components
            if (toMetaID == null || fromMetaID == null) continue;
            String[] toMetaIDArray = toMetaID.split(";");
            String[] fromMetaIDArray = fromMetaID.split(";");
            for (String fromAnId : fromMetaIDArray) {
                // The lookup matches IDs exactly, letter case included. A part that matches nothing
                // becomes a null key in linkMap.
                mnFrom = getMetaNodeFromSet(metaNodes, fromAnId);
                for (String toAnId : toMetaIDArray) {
                    mnTo = getMetaNodeFromSet(metaNodes, toAnId);
                    amap = linkMap.get(mnFrom);
                    if (amap == null) amap = new HashMap<MetaNode, Integer>();
                    val = amap.get(mnTo);
                    if (val == null) val2Put = 1;
                    else val2Put = val + 1;
                    amap.put(mnTo, val2Put);
                    linkMap.put(mnFrom, amap);
                }
            }
        }
    }

    /**
     * Gets a MetaNode with id metnodeIDToFind
     *
     * @param metaNodes the set of MetaNodes to search
     * @param metanodeIDToFind ID of the MetaNode to find
     * @return the MetaNode with id metanodeIDToFind
     */
    private MetaNode getMetaNodeFromSet(Set<MetaNode> metaNodes, String metanodeIDToFind) {
        for (MetaNode node : metaNodes) {
            if(node.getID().equals(metanodeIDToFind)) return node;
        }
        return null;
    }

    /**
     * Adds a MetaEdge for every ordered pair in the set, including a metanode paired with itself.
     * Pairs in both directions are checked, so A->B and B->A are counted apart.
     */
    public void computeEdges(Set<MetaNode> metaNodeSet) {
        double density ;
        // The density of the whole visible matrix is the threshold used when neither proportional
        // nor absolute mode is on.
        density = MetaMatrixMeasures.density(tgPanel.getController().getVisibleMetaMatrix()) ;


        // ADD EDGES BETWEEN METANODES

        GraphEltSet displayableEdges = tgPanel.getAllNodes();
        MetaEdge metaEdgeItm;
        // construct a map relating one meta node to another
        // use this map to find out # of edges between the component nodes
        contstructEdgeCountMap(metaNodeSet);

        // loop through every pair of metanodes
        for (MetaNode src : metaNodeSet) {
            for (MetaNode trg : metaNodeSet) {
                double edgeCount2 = computeEdgeCount(src, trg);
                double edgeCountMaximum2 = computeEdgeCountMaximum(src, trg);
                // The density is the share of possible directed links that exist. With 3 source
                // and 4 target components, 6 edges give 6/12 = 0.5. An empty metanode gives 0/0,
                // which is NaN, and NaN fails every comparison below.
                double edgeDensity = edgeCount2 / edgeCountMaximum2;
                double edgeWeight = 0;
                double edgeDisplayWeight = 0;

                // Proportional mode is checked first, so it wins when it and absolute mode are
                // both set. When neither is set, an edge is kept only where the pair is denser
                // than the whole visible matrix, with the display weight scaled by 10, for example
                // 0.5 becomes 5.0.
                if (isProportionalEdges()) {
                    edgeWeight = edgeDensity;
                    edgeDisplayWeight = 10.0 * edgeWeight;
                } else if (isAbsoluteEdges()) {
                    edgeWeight = computeEdgeCount(src, trg);
                    edgeDisplayWeight = edgeWeight;
                } else if (edgeDensity > density) {
                    edgeWeight = edgeDensity;
                    edgeDisplayWeight = 10.0 * edgeWeight;
                }

                List<TGEdge> containedEdges = gatherEdges( src, trg ) ;


                // A weight of zero (no links, or density not above the matrix density) creates no
                // edge. Each kept edge is also registered and added as a neighbour on both
                // OrgNodes.
                if (edgeWeight > 0) {
                    // create a MetaEdge, a subclass of TGEdge, to connect the metanode with
                    // the another metanode in the collection of metanodes
                    metaEdgeItm = new MetaEdge(src, trg, (float) edgeWeight, (float) edgeDisplayWeight, controller);
                    registerMetaEdge(metaEdgeItm);
                    metaEdgeItm.setContainedEdges(containedEdges);

                    metaEdgeItm.setConnection(src.toString() + "->" + trg.toString());
                    displayableEdges.addEdge(metaEdgeItm);

                    // Add connection information to the OrgNodes
                    src.getOrgNode().addNeighbor(metaEdgeItm.getAsEdge());
                    trg.getOrgNode().addNeighbor(metaEdgeItm.getAsEdge());
                }
            }
        }
    }
    
    /** 
     * Returns the number of edges going from metanode src to metanode to trg
     * @param src source metanode
     * @param trg target metanode
     * @return the number of edges from src . trg 
     */
    private int computeEdgeCount( MetaNode src , MetaNode trg ) {
        Map<MetaNode, Integer> aMap = linkMap.get(src) ;
        if( aMap == null ) return 0 ;
        Integer aValue = aMap.get(trg);
        if (aValue == null) return 0;
        return aValue ;
    }

    private List<TGEdge> gatherEdges( MetaNode src , MetaNode trg ) {
        GraphEltSet allNodes = tgPanel.getAllNodes() ;
        List<TGNode> srcList = src.getComponentNodesCollection() ;
        List<TGNode> trgList = trg.getComponentNodesCollection() ;
        List<TGEdge> toReturn = new ArrayList<TGEdge>();
        TGEdge edge = null ;

        for( TGNode srcNode : srcList ) {
            for( TGNode trgNode : trgList ) {
                edge = allNodes.findEdge( srcNode , trgNode )  ;
                if( edge != null ) toReturn.add(edge) ;
            }
        }

        return toReturn ;
    }

    /**
     * Returns the maximum number of edges going from src to trg.
     *
     * at this point, this just returns the number of src nodes times the
     * number of trg nodes (everything is connected by definition)
     *
     * @param src a source MetaNode
     * @param trg a target MetaNode
     * @return the maximum number of edges going from src to trg.
     */
    private double computeEdgeCountMaximum(MetaNode src, MetaNode trg) {
        List<TGNode> srcList = src.getComponentNodesCollection();
        List<TGNode> trgList = trg.getComponentNodesCollection();
        return srcList.size() * trgList.size();
    }

    Map<MetaNode, Map<MetaNode, Integer>> linkMap;

    public void displayMetaNodeInfo(MetaNode m) {
        JFrame tmpFrame = new JFrame("Meta-Node \"" + m.getLabel() + "\" Details");

        JTextPane textPane = new JTextPane();
        textPane.setContentType("text/html");
        JScrollPane miscScrollPane = new JScrollPane(textPane,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

        tmpFrame.getContentPane().add(miscScrollPane);
        tmpFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        textPane.setText("<html><b>Meta-Node Details</b><br>" +
                "Id = &quot;" + m.getID() + "&quot;<br>" +
                "Label = &quot;" + m.getLabel() + "&quot;<br>" +
                "Type = &quot;" + m.getNodeType() + "&quot;<br>" +
                m.getMetaNodeDetails(true) +
                "</html>");

        tmpFrame.pack();

        // Limit the window size
        Dimension size = tmpFrame.getSize();
        // The packed size is capped at 600 by 600 so long details scroll instead of stretching the
        // window.
        if (size.width > 600) size.width = 600;
        if (size.height > 600) size.height = 600;

        tmpFrame.setSize(size);
        tmpFrame.setLocationRelativeTo(null);
        tmpFrame.setVisible(true);

        // The caret is moved to the top so the view opens at the start of the text rather than the
        // end.
        textPane.setCaretPosition(0);

    }

    public boolean isProportionalEdges() {
        return proportionalEdges;
    }

    public void setProportionalEdges(boolean proportionalEdges) {
        this.proportionalEdges = proportionalEdges;
    }

    public boolean isAbsoluteEdges() {
        return absoluteEdges;
    }

    public void setAbsoluteEdges(boolean absoluteEdges) {
        this.absoluteEdges = absoluteEdges;
    }

    public boolean isBlockModelEdges() {
        return blockModelEdges;
    }

    public void setBlockModelEdges(boolean blockModelEdges) {
        this.blockModelEdges = blockModelEdges;
    }

    public void computeMetaNodeVisibleComponentCount() {
        int tmpCount;

        // Counts only the components the view model marks visible, for every registered metanode.
        for (MetaNode meta : metaNodeHashMap.values()) {
            tmpCount = 0;
            for (TGNode tmp : meta.getComponentNodesCollection()) {
                if (controller.getViewData().getViewModel().getValue(ViewProperty.NODE_VISIBILITY, tmp.getOrgNode()))
					tmpCount++;
            }
            meta.setVisibleNodeCount(tmpCount);
        }

    }

}
