package edu.cmu.casos.visualizer;

import edu.cmu.casos.algorithms.metamatrix.SubMetaMatrix;
import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeVisibilityRules;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperByNodesetRule;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperLinkRule;
import edu.cmu.casos.fog.model.FuzzyGroup;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.dialogs.UniversalLegendAdaptor;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.undo.VisualizerUndoMethods;
import gnu.trove.set.hash.THashSet;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Middleman class between the visualizer and the {@link TouchgraphCanvas}. It does some updating of the display when a method is called that
 * updates the metamatrix.
 */
public class VisualizerController extends DrawableController<TGNode, TGEdge> implements ViewModelChangeListener, UniversalLegendAdaptor {

    /**
     * Set while several view-model rules are applied in one batch, then cleared before a single
     * explicit viewModelNodeVisibilityChanged() call.
     */
    private boolean ignoreViewModelUpdates = false;

    private TouchgraphCanvas tgPanel;

    private List<? extends FuzzyGroup> currentFuzzyGroups;

    /**
     * Options for one path search. Fields not set by a caller keep Java defaults: false, 0 and
     * null, with option None and no optionNode.
     */
    public static class PathFinderParameters
    {
        public OrgNode startNode;
        public OrgNode endNode;
        public float tolerance;
        public boolean filterEdges;
        public boolean autoZoom;
        public boolean useLinkDirection;
        public boolean useLinkWeights;
        public boolean invertLinkWeights;
        public boolean useOnlyVisible;
        public List<Nodeset> nodesetsToUse;
        public boolean transformNegativeWeights = false;
        public enum Option {None, Include, Exclude, Avoid}
        public Option option = Option.None;
        public OrgNode optionNode = null;
    }

    /**
     * The selected nodes are added as must-include nodes, so the sub-matrix keeps them even when
     * they fall outside the included nodesets.
     */
    @Override
    protected MetaMatrix getSelectedSubMatrix(List nodesetsToUse) {
        SubMetaMatrix metaNode = new SubMetaMatrix(getCurrentMetaMatrix());
        metaNode.setIncludeNodesets(nodesetsToUse);
        OrgNode[] nodeSelectionList = getNodeSelectionList().getOrgNodes();
        for (int i = 0; i < nodeSelectionList.length; i++) {
            metaNode.addMustIncludeNode(nodeSelectionList[i]);
        }
        return metaNode.compute();
    }

    /**
     * creates a submetamatrix containing nodes from nodesetsToUse and runs an algorithm to compute a smaller submetamatrix
     *
     */
    protected MetaMatrix getSelectedSubMatrix(List<Nodeset> nodesetsToUse, boolean useOnlyVisibleNodes) {
        return getSelectedSubMatrix(nodesetsToUse, null, useOnlyVisibleNodes);
    }

    /**
     * The sleep runs on the event dispatch thread after the events already queued, so the UI
     * pauses for delay milliseconds before zooming.
     */
    public void doAutoZoomLater(final int delay) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runAutoZoom();
                tgPanel.repaint();
            }
        });
        tgPanel.repaint();

    }

   /**
     * Hides all nodes and edges and disables every nodeset and graph in the visibility rules.
     */
    @Override
    public void hideAllNodesAndEdges() {
        tgPanel.hideAllNodesAndEdges();
        // Every nodeset and graph is disabled in the super rules, which are written back so the
        // view model sees the change.
        SuperByNodesetRule nodesetVisRules = (SuperByNodesetRule) getViewModel().getSuperRule(ViewProperty.NODE_VISIBILITY);
        nodesetVisRules.disableAll(getCurrentMetaMatrix().getNodesets());
        SuperLinkRule edgeVisRules = (SuperLinkRule) getViewModel().getSuperRule(ViewProperty.EDGE_VISIBILITY);
        edgeVisRules.disableAll(getCurrentMetaMatrix().getGraphs());
        getViewModel().setSuperRule(ViewProperty.EDGE_VISIBILITY, edgeVisRules);
        getViewModel().setSuperRule(ViewProperty.NODE_VISIBILITY, nodesetVisRules);
        repaint();
    }

    /**
     * Order matters here. The selection is set and the sub-matrix is built before anything is
     * hidden, because with useOnlyVisible the current visibility decides which nodes take part.
     * nodesetsToUse must be non-null.
     */
    public String showPathsBetweenNodes(PathFinderParameters parameters){
        TGNode startTGNode = getDrawableNode(parameters.startNode);
        TGNode endTGNode = getDrawableNode(parameters.endNode);
       
        //first, select the start and end nodes after clearing the nodeslection
        getNodeSelectionList().clear();
        getNodeSelectionList().addNode(startTGNode);
        getNodeSelectionList().addNode(endTGNode);

        MetaMatrix filteredMatrix = getSelectedSubMatrix(parameters.nodesetsToUse,parameters.useOnlyVisible);
        SuperByNodesetRule nodeRule = (SuperByNodesetRule) getViewModel().getSuperRule(ViewProperty.NODE_VISIBILITY);
        SuperLinkRule linkRule = (SuperLinkRule) getViewModel().getSuperRule(ViewProperty.EDGE_VISIBILITY);
        Algorithms.SubMetaMatrix result = Algorithms.computePaths(filteredMatrix,parameters.startNode, parameters.endNode,
                parameters.filterEdges, parameters.useLinkDirection, parameters.useLinkWeights, parameters.transformNegativeWeights, parameters.invertLinkWeights,
                parameters.tolerance, parameters.option.toString(), parameters.optionNode);

        // Hiding comes after the search and after the two super rules were fetched. Those rules
        // are then re-enabled below, nodeset by nodeset and graph by graph.
        hideAllNodesAndEdges();
        // show nodesets in search only.  this should be a different meta rule....
        if (nodeRule != null && linkRule != null) {
            List<Nodeset> nodesets = getCurrentMetaMatrix().getNodesets();
            for (Nodeset nodeset : nodesets) {
                if (parameters.nodesetsToUse.contains(nodeset)) {
                    nodeRule.enableNodeset(nodeset);
                } else {
                    nodeRule.disableNodeset(nodeset);
                }
            }

            Graph graph;
            boolean fromFlag;
            boolean toFlag;

            List<Graph> graphs = getCurrentMetaMatrix().getGraphs();
            // A graph is enabled when both its nodesets are in nodesetsToUse. It is also enabled
            // when either nodeset holds the start or end node, which overrides a disable made just
            // above.
            for (Graph graph1 : graphs) {
                graph = graph1;
                fromFlag = parameters.nodesetsToUse.contains(graph.getSourceNodeset());
                toFlag = parameters.nodesetsToUse.contains(graph.getTargetNodeset());
                if (fromFlag && toFlag) {
                    linkRule.enableGraph(graph);
                } else {
                    linkRule.disableGraph(graph);
                }
                // turn on any graphs attached to our start and end nodes
                if (graph.getSourceNodeset().containsNode(parameters.startNode)
                        || graph.getSourceNodeset().containsNode(parameters.endNode)
                        || graph.getTargetNodeset().containsNode(parameters.startNode)
                        || graph.getTargetNodeset().containsNode(parameters.endNode)) {
                    linkRule.enableGraph(graph);
                }
            }
            // The start and end nodesets stay visible even when they are not in nodesetsToUse.
            nodeRule.enableNodeset(parameters.startNode.getContainer());
            nodeRule.enableNodeset(parameters.endNode.getContainer());
            getViewModel().setSuperRule(ViewProperty.NODE_VISIBILITY, nodeRule);
            getViewModel().setSuperRule(ViewProperty.EDGE_VISIBILITY, linkRule);
        }
        showSubMetaMatrix(result);
        if (parameters.autoZoom) {
            doAutoZoomLater(50);
        }
        //pin the start and end nodes
        pinNode(startTGNode, true);
        pinNode(endTGNode, true);
        tgPanel.repaint();
        return result.description;
    }

    @Override
    public void showPathsBetweenNodes(int distance, TGNode start, TGNode end, boolean autoZoom, boolean includeDirection){
        PathFinderParameters params = new PathFinderParameters();
        params.startNode = start.getOrgNode();
        params.endNode = end.getOrgNode();
        params.tolerance = distance;
        params.autoZoom = autoZoom;
        params.nodesetsToUse = getCurrentMetaMatrix().getNodesets();
        showPathsBetweenNodes(params);
    }

    @Override
    public void showPathsBetweenNodes(int distance, TGNode start, TGNode end, List<Nodeset> nodesetsToUse, boolean autoZoom,
            boolean includeDirection){
        PathFinderParameters params = new PathFinderParameters();
        params.startNode = start.getOrgNode();
        params.endNode = end.getOrgNode();
        params.tolerance = distance;
        params.autoZoom = autoZoom;
        params.nodesetsToUse = nodesetsToUse;
        showPathsBetweenNodes(params);
    }

    @Override
    public int getEdgeColorStyle() {
        return edgeColorStyle;
    }

    public void setEdgeColorStyle(int style) {
        edgeColorStyle = style;
        repaint();
        repaintLegend();
    }

  /**
     * Hide nodes with no edges attached.
     */
    public void hideIsolatedEntitiesMenu() {
        hideIsolatedEntitiesMenu(true);
    }

    public void forceHideIsolates() {
        hideIsolatedEntitiesMenu();
    }

    public void hideIsolatedEntitiesMenu(boolean askForConfirmation) {
        // The undo snapshot is pushed before any change. It is pushed even when askForConfirmation
        // is false, and then nothing is hidden.
        VisualizerUndoMethods.pushVisibility(this, true);
        if (askForConfirmation) {
                tgPanel.hideIsolatedNodes();
                oraController.addEventString("<Visualizer>Hiding isolate nodes");
        }
    }

    public void hideTheseOrgNodesWithEdges(List<OrgNode> nodes){
        // this code is based heavily on the hideTheseNodesWithEdges()
        // and should probably be refactored to combine the cases.

        // update the nodes we are going to hide
        getViewModel().addRule(GenericRules.createByElementListRule(nodes, false), ViewProperty.NODE_VISIBILITY);

        // now we need to turn off visibility for edges that need to go away
        List<Edge> edgesToHide = new ArrayList<Edge>();
        // iterate through all our edges, store the ones that need to go in a list
        Iterator edgeIterator = getTgPanel().getAllEdges();
        // The node rule is added before this scan, so getValue already reports the given nodes as
        // hidden. An edge is hidden when either end is hidden for any reason.
        while (edgeIterator.hasNext()) {
            TGEdge edge = (TGEdge) edgeIterator.next();

            TGNode toNode = edge.getTo();
            TGNode fromNode = edge.getFrom();

            boolean toNodeVisible = getViewModel().getValue(ViewProperty.NODE_VISIBILITY, toNode.getOrgNode());
            boolean fromNodeVisible = getViewModel().getValue(ViewProperty.NODE_VISIBILITY, fromNode.getOrgNode());

            // the edge is visible if both of its nodes are visible.
            boolean visible = (toNodeVisible && fromNodeVisible);

            if (!visible) {
                edgesToHide.add(edge.getEdge());
            }
        }

        // break the list of edges to hide into a rule and add it into the view model.
        getViewModel().addRule(GenericRules.createByElementListRule(edgesToHide, false), ViewProperty.EDGE_VISIBILITY);

    }

    /**
     * post: hide the given nodes along with all edges that are adjacent to those nodes
     * @param nodesToHide
     *
     */
    public void hideTheseNodesWithEdges(List<TGNode> nodesToHide) {
        // update the nodes we are going to hide
        List<OrgNode> nodes = new ArrayList<OrgNode>();
        for (TGNode node : nodesToHide) {
            nodes.add(node.getOrgNode());
        }

        // now we need to turn off visibility for edges that need to go away
        List<Edge> edgesToHide = new ArrayList<Edge>();
        // iterate through all our edges, store the ones that need to go in a list
        Iterator edgeIterator = getTgPanel().getAllEdges();
        while (edgeIterator.hasNext()) {
            TGEdge edge = (TGEdge) edgeIterator.next();

            TGNode toNode = edge.getTo();
            TGNode fromNode = edge.getFrom();

            boolean toNodeVisible = getViewModel().getValue(ViewProperty.NODE_VISIBILITY, toNode.getOrgNode());
            boolean fromNodeVisible = getViewModel().getValue(ViewProperty.NODE_VISIBILITY, fromNode.getOrgNode());
            // The node rule is not added yet, so membership in the given list is checked directly
            // alongside the current visibility.
            boolean toNodeMatch = nodes.contains(toNode.getOrgNode());
            boolean fromNodeMatch = nodes.contains(fromNode.getOrgNode());

            // the edge is visible if both of its nodes are visible.
            boolean visible = (toNodeVisible && fromNodeVisible && (!toNodeMatch) && (!fromNodeMatch));

            if (!visible) {
                edgesToHide.add(edge.getEdge());
            }
        }

        // Both rules go in as one batch, followed by one explicit refresh below.
        ignoreViewModelUpdates = true;
        {
            // break the list of nodes to hide into a rule and add it into the view model.
            getViewModel().addRule(GenericRules.createByElementListRule(nodes, false), ViewProperty.NODE_VISIBILITY);

            // break the list of edges to hide into a rule and add it into the view model.
            getViewModel().addRule(GenericRules.createByElementListRule(edgesToHide, false), ViewProperty.EDGE_VISIBILITY);
        }
        ignoreViewModelUpdates = false;
        viewModelNodeVisibilityChanged();
    }

    /**
     * post: return the list of edges that should be shown if only the given nodes are shown in the display, if the list is being used in the touchgraph
     * updating has not occurred, so not all nodes might have a visibility value
     */
    public List<Edge> getEdgesThatShouldBeVisibleForTheseNodes(List<TGNode> nodeList) {
        // Visibility comes from list membership rather than from the view model, so this works
        // before the canvas has given every node a visibility value. Each contains is a linear
        // scan.
        List<Edge> edgesToShowList = new ArrayList<Edge>();
        // iterate through all our edges, store the ones that need to go in a list
        Iterator edgeIterator = getTgPanel().getAllEdges();
        while (edgeIterator.hasNext()) {
            TGEdge edge = (TGEdge) edgeIterator.next();
            TGNode toNode = edge.getTo();
            TGNode fromNode = edge.getFrom();

            boolean toNodeVisible = nodeList.contains(toNode);
            boolean fromNodeVisible = nodeList.contains(fromNode);

            // the edge is visible if both of its nodes are visible.
            boolean visible = toNodeVisible && fromNodeVisible;
            if (visible) {
                edgesToShowList.add(edge.getEdge());
            }
        }
              return edgesToShowList;
    }
    
    /**
     * post: show the given edges and makes sure that at least the source and target nodes of
     * the given edges are also shown
     *
     * note: not all edges will necessarily be shown
     * @param edgesToShow
     */
    public void showTheseEdgesWithNodes(List<Edge> edgesToShow) {
         // The super rules are updated too. Otherwise a disabled nodeset or graph could keep the
         // shown elements hidden.
         SuperByNodesetRule nodesetRule = (SuperByNodesetRule) getViewModel().getSuperRule(ViewProperty.NODE_VISIBILITY);
         SuperLinkRule linkRule = (SuperLinkRule) getViewModel().getSuperRule(ViewProperty.EDGE_VISIBILITY);
        // The set drops duplicate endpoints when several edges share a node.
        Set<OrgNode> nodesToShow = new THashSet<OrgNode>();

         // if we show the link, then we should also mark the link and its nodesets as enabled
         for (Edge edge : edgesToShow){
             nodesToShow.add(edge.getSourceNode());
             nodesToShow.add(edge.getTargetNode());

             nodesetRule.enableNodeset(edge.getSourceNode().getContainer());
             nodesetRule.enableNodeset(edge.getTargetNode().getContainer());

             linkRule.enableGraph(edge.getContainer());
         }
         List<OrgNode> nodes = new ArrayList<OrgNode>();
        nodes.addAll(nodesToShow);
        
         // The node rule is added before the edge rule, and the super rules are written back in
         // between.
         getViewModel().addRule(GenericRules.createByElementListRule(nodes, true), ViewProperty.NODE_VISIBILITY);
          getViewModel().setSuperRule(ViewProperty.EDGE_VISIBILITY, linkRule);
         getViewModel().setSuperRule(ViewProperty.NODE_VISIBILITY, nodesetRule);

         getViewModel().addRule(GenericRules.createByElementListRule(edgesToShow, true), ViewProperty.EDGE_VISIBILITY);
    }



  /**
     * Post: show nodes in list, if the nodeset the node belongs to is not visible, then make the nodeset visible
     *
     */
    public void showTheseNodes(List<TGNode> list) {
       List<OrgNode> nodes = new ArrayList<OrgNode>();
       // An empty list adds no rule and triggers no refresh.
       if (list.size() == 0) {
           return;
       }
       
       SuperByNodesetRule nodesetRule = (SuperByNodesetRule) getViewModel().getSuperRule(ViewProperty.NODE_VISIBILITY);
       SuperLinkRule linkRule = (SuperLinkRule) getViewModel().getSuperRule(ViewProperty.EDGE_VISIBILITY);
       for (TGNode node : list) {
          nodes.add(node.getOrgNode());
             // A node without an OrgNode is still put in the rule list, but no nodeset is enabled
             // for it.
             if (node.getOrgNode() != null) {
                 nodesetRule.enableNodeset(node.getOrgNode().getContainer());
             }

       }
       // The element rule and the nodeset rule are applied as one batch, followed by one refresh.
       ignoreViewModelUpdates = true;
      getViewModel().addRule(GenericRules.createByElementListRule(nodes, true), ViewProperty.NODE_VISIBILITY);
       getViewModel().setSuperRule(ViewProperty.NODE_VISIBILITY, nodesetRule);
       ignoreViewModelUpdates = false;
       viewModelNodeVisibilityChanged();
    }

    /**
     * Show the nodes in the list, making their nodesets visible
     *
     */
    @Override
    public void showTheseNodesWithEdges(List<TGNode> nodeList) {
       List<OrgNode> nodes = new ArrayList<OrgNode>();
       // An empty list returns before any rule is added.
       if (nodeList.size() == 0) {
           return;
       }
       SuperByNodesetRule nodesetRule = (SuperByNodesetRule) getViewModel().getSuperRule(ViewProperty.NODE_VISIBILITY);
       SuperLinkRule linkRule = (SuperLinkRule) getViewModel().getSuperRule(ViewProperty.EDGE_VISIBILITY);
       for (TGNode node : nodeList){
          nodes.add(node.getOrgNode());
          if (node.getOrgNode() != null) {
              nodesetRule.enableNodeset(node.getOrgNode().getContainer());
          }
       }
        List<Edge> edgesToShow = new ArrayList<Edge>();
       ignoreViewModelUpdates = true;
      getViewModel().addRule(GenericRules.createByElementListRule(nodes, true), ViewProperty.NODE_VISIBILITY);
       getViewModel().setSuperRule(ViewProperty.NODE_VISIBILITY, nodesetRule);
       ignoreViewModelUpdates = false;
       viewModelNodeVisibilityChanged();
    }


    /**
     * post: hide the nodes in the given list
     */
    public void hideTheseNodes(List<TGNode> nodesToHide) {
       // update the nodes we are going to hide
       List<OrgNode> nodes = new ArrayList<OrgNode>();
       List<Edge> edgesToHide = new ArrayList<Edge>();
       for (TGNode node : nodesToHide) {
          nodes.add(node.getOrgNode());
       }

      // No explicit refresh follows this single rule.
      getViewModel().addRule(GenericRules.createByElementListRule(nodes, false), ViewProperty.NODE_VISIBILITY);
    }

    /**
     * Create a meta-node from all of the isolates
     */
    public void isolateMetaMenu() {
        ArrayList<TGNode> nodeList = new ArrayList<TGNode>();
        List<TGNode> visibleNodes = getVisibleDrawableNodeList();
        Iterator firstNodeIterator = visibleNodes.iterator();
        while (firstNodeIterator.hasNext()) {
            TGNode currentNode = (TGNode) firstNodeIterator.next();
            // Only visible isolates are collected. When there are none, no meta-node is created
            // and nothing is logged.
            if (currentNode.isIsolate()) {
                nodeList.add(currentNode);
            }
        }
        if (nodeList.size() > 0) {
            getTgPanel().getMetaNodeManager().createMetaNodeFromList(
                    "Isolates", nodeList);
            oraController.addEventString("<Visualizer>Isolates moved into meta-node Isolates");
        }
    }

    /**
     * releases the isolates from their column if the column layout is selected
     */
    public void peripheryIsolatesMenu() {
        // This acts only when the column layout is on. It unticks the menu item and restores each
        // isolate's saved position.
        if (frame.getMenuManager().isolateColumnMenu.isSelected()) {
            frame.getMenuManager().isolateColumnMenu.setSelected(false);
            TGForEachNode relaseIsolates = new TGForEachNode() {
             
                public void forEachNode(TGNode currentNode) {
                    try {
                        if (currentNode.isIsolate()) {
                            currentNode.setPinned(false);
                            currentNode.setDoNotUpdatePosition(false);
                            currentNode.setDrawX(currentNode.getDX());
                            currentNode.setDrawY(currentNode.getDY());
                        }
                    } catch (Exception e) {
                    }
                }
            };
            tgPanel.getAllNodes().forAllNodes(relaseIsolates);
            oraController.addEventString("<Visualizer>Removed isolate location constrants.");
        }
    }

    /**
     * align the isolates along the y-axis
     */
    public void isolateColumnMenu() {
        if (frame.getMenuManager().isolateColumnMenu.isSelected()) {
            ArrayList<TGNode> nodeList = new ArrayList<TGNode>();
            List<TGNode> visibleNodes = getVisibleDrawableNodeList();
            Iterator firstNodeIterator = visibleNodes.iterator();
            while (firstNodeIterator.hasNext()) {
                TGNode currentNode = (TGNode) firstNodeIterator.next();
                if (currentNode.isIsolate()) {
                    nodeList.add(currentNode);
                }
            }
            double xValue = 10.0;
            double yValue = 10.0;
            // This spreads the isolates evenly from y=10 to height-10. With height 420 and 5
            // isolates, deltaY = 400/4 = 100, giving y = 10, 110, 210, 310, 410. With one isolate
            // the double division by zero gives Infinity, but the only node is placed at 10 before
            // the step is used. With none, the loop does not run.
            double deltaY = (double) (getTgPanel().getHeight() - 20) / (double) (nodeList.size() - 1);
            for (int i = 0; i < nodeList.size(); i++) {
                TGNode currentNode = (TGNode) nodeList.get(i);
                currentNode.setPinned(true);
                // The current draw position is saved in DX/DY so that releasing the column can put
                // the node back.
                currentNode.setDX(currentNode.getDrawX());
                currentNode.setDY(currentNode.getDrawY());
                currentNode.setDrawX(xValue);
                currentNode.setDrawY(yValue);
                // Pinned plus doNotUpdatePosition keep the layout from moving the node out of the
                // column.
                currentNode.setDoNotUpdatePosition(true);
                yValue += deltaY;

            }
            oraController.addEventString("<Visualizer>Isolates moved into a Column.");
        } else {
              TGForEachNode relaseIsolates = new TGForEachNode() {
             
                public void forEachNode(TGNode currentNode) {
                    try {
                        if (currentNode.isIsolate()) {
                            currentNode.setPinned(false);
                            currentNode.setDoNotUpdatePosition(false);
                            // This restores the position saved when the column was built.
                            currentNode.setDrawX(currentNode.getDX());
                            currentNode.setDrawY(currentNode.getDY());
                        }
                    } catch (Exception e) {
                    }
                }
            };
            tgPanel.getAllNodes().forAllNodes(relaseIsolates);
            oraController.addEventString("<Visualizer>Isolates released from their Column.");
        }
        repaint();

    }

    /**
     * hide degree 1 nodes
     */
    public void hidePendantEntitiesMenu() {
        oraController.addEventString("<Visualizer>Pendant nodes hidden.");
        // The undo snapshot is pushed before hiding so the step can be reverted.
        VisualizerUndoMethods.pushVisibility(VisualizerController.this, false);

        tgPanel.hidePendantNodes();
    }

    public void hideLessThanEntitiesMenu() {
        Object input = JOptionPane.showInputDialog(null, "Any nodes with a degree value less than the input will be hidden");
        int X = Integer.parseInt((String) input);
        tgPanel.hideNodesWithLessThanXNeighbors(X);
    }

    public void recursivelyHideLessThanEntitiesMenu() {
        Object input = JOptionPane.showInputDialog(null, "Any nodes with a degree value less than the input will be hidden");
        int X = Integer.parseInt((String) input);
        tgPanel.recursivelyHideByDegree(X);
    }

    public void deleteByAttributeMeasureMenu() {
        frame.getHideDeleteDialog().populate(getCurrentMetaMatrix(), false, true);
        frame.getHideDeleteDialog().setVisible(true);
    }

    public void hideByAttributeMeasureMenu() {
       frame.getHideDeleteDialog().populate(getCurrentMetaMatrix(), false, false);
       frame.getHideDeleteDialog().setVisible(true);
    }

    /**
     * recursively hide degree 1 nodes
     */
    public void recursivelyHidePendantsMenu() {
        oraController.addEventString("<Visualizer>Pendant nodes recursively hidden.");

        VisualizerUndoMethods.pushVisibility(VisualizerController.this, false);

        tgPanel.recursivelyHidePendantNodes();
    }

    /**
     * hide degree 1 nodes and isolates
     */
    public void recursivelyHidePendantsAndIsolatesMenu() {
        oraController.addEventString("<Visualizer>Pendant nodes and isolates recursively hidden.");
        VisualizerUndoMethods.pushVisibility(VisualizerController.this, false);
        trace.out("HIDE RECURSIVE");
        tgPanel.recursivelyHidePendantsAndIsolates();
    }

    public void showSelfLoops(boolean b) {
        tgPanel.setPaintSelfLoops(b);
    }

    /**
     * sets the background colour of the canvas and the layout panel
     */
    public void setBackgroundAndFont(Color color) {
        tgPanel.setBackgroundAndFont(color);
        // The layout panel gets the same colour so no border of a different colour shows around
        // the canvas.
        frame.getTouchgraphLayoutPanel().setBackground(color);
        repaint();
        repaintLegend();
    }

    @Override
    public void showAllNodesAndEdges() {
        // Meta-nodes are expanded before the show-all rules are added.
        tgPanel.metaNodeManager.expandAllMetaNodes();
        
        // Element-level show-all rules come first. The nodeset and graph super rules are then
        // fully enabled as well, so neither level hides anything.
        getViewModel().addRule(GenericRules.createApplyToAllNodesRule(true), ViewProperty.NODE_VISIBILITY);
        getViewModel().addRule(GenericRules.createApplyToAllEdgesRule(true), ViewProperty.EDGE_VISIBILITY);

        SuperByNodesetRule nodesetRule = (SuperByNodesetRule) getViewModel().getSuperRule(ViewProperty.NODE_VISIBILITY);
        nodesetRule.enableAll();
        SuperLinkRule linkRule = (SuperLinkRule) getViewModel().getSuperRule(ViewProperty.EDGE_VISIBILITY);
        linkRule.enableAll();
        
        getViewModel().setSuperRule(ViewProperty.EDGE_VISIBILITY, linkRule);
        getViewModel().setSuperRule(ViewProperty.NODE_VISIBILITY, nodesetRule);
        jiggle();
        oraController.addEventString("<Visualizer>Showing all Nodes");

        // Every node is shown, so no fuzzy-group subset stays current.
        currentFuzzyGroups = null;
    }

    public void showAllEntitiesMenu() {
        showAllNodesAndEdges();
    }

    /**
     * post: hides everything in the canvas, then adds a visibility rule for each of the given nodesets
     */
    public void showNodesets(List<Nodeset> nodesets){
        // Only the canvas is cleared here, not the nodeset and graph super rules as in
        // hideAllNodesAndEdges(). Each nodeset then gets its own add rule.
        tgPanel.hideAllNodesAndEdges();
        for (Nodeset set : nodesets){
            getViewModel().addRule(NodeVisibilityRules.createAddNodesetRule(set),ViewProperty.NODE_VISIBILITY);
        }
        tgPanel.jiggle();
        tgPanel.repaint();
    }

    /**
     *  post :
     * hide everything, then show the graphs whose menu items are selected
     * and repaint.
     */
    public void graphMenuActionPerformed(Component[] linkType) {
        // Every entry must be a JCheckBoxMenuItem, or the cast fails. Its action command names the
        // graph to show.
        hideAllNodesAndEdges();
        JCheckBoxMenuItem item;
        for (int i = 0; i < linkType.length; i++) {
            item = (JCheckBoxMenuItem) linkType[i];
            if (item.isSelected()) {
                showGraph(item.getActionCommand());
            }
        }
        repaint();
    }

}
