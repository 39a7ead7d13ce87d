package edu.cmu.casos.visualizer;
import edu.cmu.casos.draft.views.ViewData;
import edu.cmu.casos.draft.views.ViewModelChangeEvent;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.gui.CasosFontChooser;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaNode;
import edu.cmu.casos.metamatrix.DeltaNodeset;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventListener;
import edu.cmu.casos.ora.gui.matrixeditor.panel.controller.EditorController;
import edu.cmu.casos.visualizer.dialogs.UniversalLegendAdaptor;
import edu.cmu.casos.visualizer.touchgraph.TGException;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.graphelements.VisibleLocality;
import edu.cmu.casos.visualizer.touchgraph.view.MetaNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import gnu.trove.set.hash.THashSet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.SwingUtilities;

/**
 * Keeps the touchgraph canvas in step with two sources: view model property changes and add,
 * change, remove and clear events from the dynamic meta-network.
 */
public class VisualizerController extends DrawableController<TGNode, TGEdge> implements ViewModelChangeListener,
    UniversalLegendAdaptor {
    private boolean ignoreViewModelUpdates = false;
    private boolean ignoreAllViewModelUpdates = false;
    private TouchgraphCanvas tgPanel;
    private VisibleLocality visibleLocality;
    private boolean showNumberOfCurves;
    private boolean showLinkLabels = false;

    /**
     * Linear scan over every canvas edge, matching with equals on the underlying edge. Returns
     * null when the canvas gives no iterator or nothing matches.
     */
    public TGEdge getTGEdge(Edge edge) {
        Iterator edges = tgPanel.getAllEdges();
        if (edges == null) {
            return null;
        }
        while (edges.hasNext()) {
            TGEdge tgEdge = (TGEdge) edges.next();
            if (tgEdge.getEdge().equals(edge)) {
                return tgEdge;
            }
        }
        return null;
    }

    /**
     * Matches graphs by identity, not equals. The result is never null; it is empty when nothing
     * matches.
     */
    public List<TGEdge> getTGEdges(Graph graph) {
        List<TGEdge> tgEdges = new ArrayList<>();
        Iterator edges = tgPanel.getAllEdges();
        if (edges != null) {
            while (edges.hasNext()) {
                TGEdge tgEdge = (TGEdge) edges.next();
                Edge edge = tgEdge.getEdge();
                if (edge != null && (edge.getGraph() == graph)) {
                    tgEdges.add(tgEdge);
                }
            }
        }

        return tgEdges;
    }

    /**
     * Selecting any one of the three menu items counts as curved.
     */
    public boolean areLinksCurved() {
        boolean curvedYes = frame.getMenuManager().curveLinksYesSquareMenu.isSelected();
        boolean curvedNo = frame.getMenuManager().curveLinksNoSquareMenu.isSelected();
        boolean dontShowCurves = frame.getMenuManager().showCurvedLinksMenu.isSelected();

        return curvedYes || curvedNo || dontShowCurves;
    }

    public void showLinkWeightLabelsMenu() {
        showLinkLabels = frame.getMenuManager().showLinkWeightLabelsMenu.isSelected();
        repaint();
    }

    /**
     * Returns None unless link labels are on. When both items are selected, Value wins over Sign;
     * when neither is, None is returned.
     */
    public TGEdge.LabelStyle getLinkLabelStyle() {
        if (showLinkLabels) {
            if (frame.getMenuManager().showLinkWeightValueLabelsMenu.isSelected())
                return TGEdge.LabelStyle.WeightValue;
            else if (frame.getMenuManager().showLinkWeightSignLabelsMenu.isSelected())
                return TGEdge.LabelStyle.WeightSign;
        }
        return TGEdge.LabelStyle.None;
    }

    /**
     * Keeps the two label items opposite: after this call exactly one of them is selected.
     */
    public void showLinkWeightValueLabelsMenu() {
        boolean selected = frame.getMenuManager().showLinkWeightValueLabelsMenu.isSelected();
        frame.getMenuManager().showLinkWeightSignLabelsMenu.setSelected(!selected);
        repaint();
    }

    public void showLinkWeightSignLabelsMenu() {
        boolean selected = frame.getMenuManager().showLinkWeightSignLabelsMenu.isSelected();
        frame.getMenuManager().showLinkWeightValueLabelsMenu.setSelected(!selected);
        repaint();
    }

    public void refreshVisibility() {
        viewModelNodeVisibilityChanged();
        viewModelEdgeVisibilityChanged();
    }

    /**
     * NODE_COLOR also recolors links, and NODE_VISIBILITY also updates edge visibility, through
     * the handlers it calls.
     */
    @Override
    public void viewModelChanged(ViewModelChangeEvent e) {
        if (ignoreViewModelUpdates || ignoreAllViewModelUpdates)
            return;

        if (e.getType() == ViewProperty.NODE_COLOR)
            viewModelNodeColorChanged();

        if (e.getType() == ViewProperty.NODE_VISIBILITY) {
            if (ignoreViewModelUpdates || ignoreAllViewModelUpdates)
                return;
            viewModelNodeVisibilityChanged();
        }

        if (e.getType() == ViewProperty.EDGE_VISIBILITY) {
            if (ignoreViewModelUpdates || ignoreAllViewModelUpdates)
                return;
            viewModelEdgeVisibilityChanged();
        }
        if (e.getType() == ViewProperty.NODE_SIZE)
            viewModelNodeSizeChanged();

        if (e.getType() == ViewProperty.ELEMENT_SELECTION)
            viewModelSelectionChanged(e);

        if (e.getType() == ViewProperty.EDGE_COLOR)
            viewModelLinkColorChanged();

    }

    private void viewModelSelectionChanged(ViewModelChangeEvent e) {
        getViewModel().getSuperRule(ViewProperty.ELEMENT_SELECTION);
    }

    /**
     * The view model must return a non-null number of size for every node.
     */
    private void viewModelNodeSizeChanged() {
        TGForEachNode forEach = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                n.setNodeSize(getViewData().getViewModel().getValue(ViewProperty.NODE_SIZE, n.getOrgNode()).doubleValue());
            }
        };
        getTgPanel().getAllNodes().forAllNodes(forEach);
        refreshNetwork();
    }


    /**
     * The legend is rechecked before nodes are recolored. Links are recolored at the end, so every
     * node color change also refreshes edge colors.
     */
    public void viewModelNodeColorChanged() {
        TGForEachNode forEach = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                n.setColor(getViewData().getViewModel().getValue(ViewProperty.NODE_COLOR, n.getOrgNode()));
            }
        };
        frame.getLegendDialog().nodeColorRecheck();
        getTgPanel().getAllNodes().forAllNodes(forEach);
        refreshNetwork();
        viewModelLinkColorChanged();
    }

    private void viewModelLinkColorChanged() {
        Iterator<TGEdge> edgeIterator = tgPanel.getAllEdges();
        if (edgeIterator == null)
            return;
        while (edgeIterator.hasNext()) {
            TGEdge edge = edgeIterator.next();
            // Every edge switches to custom color even when the model gives no color; in that case
            // it keeps its previous color.
            edge.setUseCustomColor(true);
            Color underLyingColor = (Color) getViewData().getViewModel().getValue(ViewProperty.EDGE_COLOR, edge.getEdge());
            if (underLyingColor != null)
                edge.setColorViaLegend(underLyingColor);
        }
        frame.getLegendDialog().nodeColorRecheck();
        refreshNetwork();
    }

    /**
     * The view model must give a non-null visibility for every node, because the value is unboxed.
     * Hidden nodes are also removed from the selection, so the selection never holds a hidden
     * node.
     */
    public void viewModelNodeVisibilityChanged() {
        TGForEachNode forEach = new TGForEachNode() {
            public void forEachNode(TGNode n) {

                Boolean visible = getViewData().getViewModel().getValue(ViewProperty.NODE_VISIBILITY, n.getOrgNode());
                try {
                    if (visible) {
                        showNode(n);
                        if (n instanceof MetaNode) {
                            ((MetaNode) n).setVisible(true);
                        }
                    } else {
                        hideNode(n);
                        getNodeSelectionList().clearNodeSelection(n);
                        if (n instanceof MetaNode) {
                            ((MetaNode) n).setVisible(false);
                        }
                    }
                } catch (TGException e) {
                    e.printStackTrace();
                }

            }
        };
        getTgPanel().getAllNodes().forAllNodes(forEach);
        refreshNetwork();    //inform touchgraph that we want these changes to be reflected...
        frame.getMetaNodeManager().computeMetaNodeVisibleComponentCount();

        // Edges are handled after the nodes because an edge is shown only when both of its
        // endpoints are in the visible locality.
        viewModelEdgeVisibilityChanged(); //also let the edges update their visibilities...

    }

    /**
     * An edge is shown only if the model marks it visible and both endpoints are in the visible
     * locality; in every other case it is hidden. Jiggle runs after the refresh so the layout
     * adapts to the new set.
     */
    private void viewModelEdgeVisibilityChanged() {
        Iterator<TGEdge> editerator = getTgPanel().getAllEdges();
        if (editerator == null)
            return;
        while (editerator.hasNext()) {
            //iterate through edges
            TGEdge tgedge = editerator.next();
            Edge edge = tgedge.getEdge();
            Boolean edgeVisible = getViewData().getViewModel().getValue(ViewProperty.EDGE_VISIBILITY, edge);
            TGNode fromNode = tgedge.from;
            TGNode toNode = tgedge.to;

            boolean endpointsVisible = visibleLocality.containsNode(fromNode) && visibleLocality.containsNode(toNode);

            //if the edge is visible but at least one endpoint is not, we want to hide (disable) the edge in TG.
            //if the edge is visible and both endpoints are visible, show the edge in TG
            //otherwise it's not visible, so hide it.
            if (!edgeVisible || !endpointsVisible) {
                hideEdge(tgedge);
            } else {
                showEdge(tgedge);
            }
        }

        refreshNetwork();
        jiggle();
    }

    public void setViewData(ViewData viewData) {
        this.viewData = viewData;
    }

    /**
     * In emulation mode no delta is recorded. Otherwise the first delta for the current date is
     * used, and at least one must exist, since toArray()[0] throws on an empty result. The nodeset
     * delta is opened as MODIFY and the node is recorded as ADD.
     */
    public OrgNode createNode(String name, Nodeset nodeset) {
        boolean emulate = getCurrentMetaMatrix().getDynamicMetaMatrix().isMetaMatrixEmulation();

        OrgNode node = nodeset.createNode(name);

        if (!emulate) {
            //now create a change list entry recording the added node
            DynamicMetaNetwork dynMetaNet = getCurrentMetaMatrix().getDynamicMetaMatrix();
            MetaDate date = getCurrentMetaMatrix().getDate();
            Collection<?> deltaMetaNetworks = dynMetaNet.getDeltas(date, date, true);
            DeltaMetaNetwork deltaMetaNetwork = (DeltaMetaNetwork) deltaMetaNetworks.toArray()[0];
            DeltaNodeset deltaNodeset = deltaMetaNetwork.getOrCreateNodeClass(nodeset.getId(), nodeset.getType(), DynamicOperation.MODIFY);
            DeltaNode deltaNode = new DeltaNode(name, deltaNodeset, DynamicOperation.ADD);
            deltaNodeset.addNode(deltaNode);
        }
        return node;
    }

    /**
     * The node is removed from the model first, then from the canvas, and only then logged as a
     * deletion in the change list.
     */
    public void deleteNode(TGNode n) {
        OrgNode node = n.getOrgNode();
        Nodeset nodeset = node.getContainer();
        nodeset.getContainer().removeNode(node);
        getTgPanel().deleteNode(n);

        oraController.getChangeListManager().addDelete(node);
    }

    /**
     * The target nodeset is taken from the last selected node that has an org node. Nodes without
     * one are skipped; if none has one, the nodeset passed on is null.
     */
    public void mergeNodes(List<TGNode> selectedNodes, Component parentComponent) {
        Nodeset parentNodeset = null;
        List<String> nodeIds = new ArrayList<>();

        for (TGNode node : selectedNodes) {
            OrgNode orgNode = node.getOrgNode();
            if (orgNode != null) {
                parentNodeset = orgNode.getContainer();
                nodeIds.add(orgNode.getId());
            }
        }

        EditorController.mergeSelectedNodes(parentComponent, oraController, parentNodeset, nodeIds);
    }

    public void mergeNodes(List<TGNode> selectedNodes) {
        mergeNodes(selectedNodes, frame);
    }

    public void removeNodeManipulationAbility() {
        frame.hideNodeAdditionDeletionTools();
    }

    @Override
    protected void removeEdgeList(Iterable<Edge> edgeList) {
        for (Edge e : edgeList) {
            TGEdge g = getTGEdge(e);
            if (g != null) {
                tgPanel.deleteEdge(g);
            }
        }
    }

    /**
     * Always returns true, even when the edge was not on the canvas.
     */
    @Override
    public boolean removeEdge(Edge edge) {
        TGEdge g = getTGEdge(edge);
        if (g != null) {
            tgPanel.deleteEdge(g);
        }
        return true;
    }

    @Override
    public void addEdgeList(Iterable<Edge> edges) {
        for (Edge edge : edges) {
            addEdge(edge);
        }
        repaint();
    }

    /**
     * Syncs the canvas to the matrix by difference. Every known node starts out stale, each one
     * still in the matrix is struck off, and whatever is left gets deleted. Edges are then synced
     * the same way, after the nodes, so that new edges find their endpoints.
     */
    private void refreshMetaNetwork(MetaMatrix metaMatrix) {

        Collection<TGNode> tgNodeOldNodes = new THashSet<>(orgNodeMap.values());

        for (OrgNode node : (Iterable<OrgNode>) (Iterable) metaMatrix.getAllNodes()) {
            TGNode tgNode = orgNodeMap.get(node);
            if (tgNode != null) {
                // An update.
                tgNode.setLabel(node.getTitle());
                tgNodeOldNodes.remove(tgNode);
            } else {
                // An addition.
                if (!addOrgNode(node)) {
                    System.out.println("Null node");
                    // A failed addition ends the whole refresh, so stale nodes are kept and edges
                    // are not synced.
                    return;
                }


            }
        }

        for (TGNode node : tgNodeOldNodes) {
            node.setWasDeleted(true);
            getTgPanel().deleteNode(node);
        }


        Collection<TGEdge> tgEdgeOldEdges = new THashSet<>(orgEdgeMap.values());
        for (Edge edge : (Iterable<Edge>) (Iterable) metaMatrix.getAllEdges()) {

            TGEdge tgEdge = (TGEdge) orgEdgeMap.get(edge);

            if (tgEdge != null) {
                // It's an update.
                tgEdge.setEdge(edge);
                tgEdge.setEdgeValue(edge.getValue());
                tgEdgeOldEdges.remove(tgEdge);
            } else {
                // It's an addition.
                TGEdge newEdge = addEdge(edge);
                // Only new edges take their color from the view model; updated edges keep their
                // current color.
                Color clr = (Color) getViewData().viewModel.getValue(ViewProperty.EDGE_COLOR, edge);
                if (clr != null) {
                    newEdge.setUseCustomColor(true);
                    newEdge.setColor(clr);
                }
            }
        }

        for (TGEdge edge : tgEdgeOldEdges) {
            getTgPanel().deleteEdge(edge);
        }

        // Reapplies the curve setting to the edge set as it now stands.
        curveLinksNoSquareMenu();
    }

    /**
     * Add, remove and clear events skip elements whose date differs from the shown one, but change
     * events are applied without a date check. Each batch lays out and repaints once at the end,
     * not once per element.
     */
    @Override
    protected void initializeDataListener(MetaMatrix model) {
        eventListener = new IDynamicMetaNetworkEventListener() {

            @Override
            public void addedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... elts) {
                boolean shouldJiggle = false;

                for (IDynamicMetaNetworkElement elt : elts) {
                    if (!isSameDate(elt)) {
                        continue;
                    }
                    if (elt instanceof OrgNode) {
                        OrgNode node = (OrgNode) elt;

                        // A failed addition returns at once, so earlier elements of the same batch
                        // get no jiggle or repaint.
                        if (!addOrgNode(node)) {
                            System.out.println("Null node");
                            return;
                        }

                        // When the view model gives the new node a color, the whole network is
                        // recolored, not just this node.
                        Color update = (Color) getViewData().viewModel.getValue(ViewProperty.NODE_COLOR, node);
                        if (update != null) {
                            viewModelNodeColorChanged();
                        }
                        frame.getEdgeDialog().reload();
                        shouldJiggle = true;
                    } else if (elt instanceof Edge) {
                        Edge edge = (Edge) elt;

                        TGEdge newEdge = addEdge(edge);

                        Object whiteFut = getViewData().viewModel.getValue(ViewProperty.EDGE_COLOR, edge);
                        Color clr = (Color) whiteFut;
                        if (clr != null) {
                            newEdge.setUseCustomColor(true);
                            newEdge.setColor(clr);
                        }
                        curveLinksNoSquareMenu();
                        shouldJiggle = true;
                    } else if (elt instanceof Nodeset) {
                        createDrawableNodesForNodeset((Nodeset) elt);
                        reloadLegend(getNodeStyle());
                        shouldJiggle = true;
                    } else if (elt instanceof Graph) {
                        createDrawableEdgesForGraph((Graph) elt);
                        reloadLegend(getNodeStyle());
                        shouldJiggle = true;
                    }
                }

                if (shouldJiggle) {
                    jiggle();
                    repaint();
                }
            }

            @Override
            public void changedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... elts) {
                boolean shouldChange = false;
                for (IDynamicMetaNetworkElement elt : elts) {
                    // Change events on the dynamic network itself or on a delta are accepted but
                    // have no effect here.
                    if (elt instanceof DynamicMetaNetwork) {
                    } else if (elt instanceof MetaMatrix) {
                        MetaMatrix u = (MetaMatrix) elt;
                        refreshMetaNetwork(u);
                        shouldChange = true;
                    } else if (elt instanceof DeltaMetaNetwork) {
                    } else if (elt instanceof Nodeset) {
                        Nodeset u = (Nodeset) elt;
                        refreshMetaNetwork(u.getMetaMatrix());
                        shouldChange = true;
                    } else if (elt instanceof OrgNode) {
                        OrgNode node = (OrgNode) elt;
                        TGNode tgNode = getTGNode(node);
                        if (tgNode != null) {
                            tgNode.setLabel(node.getTitle());
                            shouldChange = true;
                        }
                    } else if (elt instanceof Graph) {
                        // A changed graph is rebuilt: all of its canvas edges are deleted and then
                        // re-added from the graph.
                        Graph u = (Graph) elt;
                        List<TGEdge> tgEdgesForGraph = getTGEdges(u);
                        tgPanel.deleteEdges(tgEdgesForGraph);
                        addGraphToTGPanel(u);
                        shouldChange = true;
                    } else if (elt instanceof Edge) {
                        Edge edge = (Edge) elt;
                        TGEdge tgEdge = getTGEdge(edge);
                        // The edge must already be on the canvas, because getTGEdge returns null
                        // when no canvas edge matches.
                        tgEdge.setEdge(edge);
                        tgEdge.setEdgeValue(edge.getValue());
                        shouldChange = true;
                    }
                }

                if (shouldChange) {
                    jiggle();
                    repaint();
                    // Any applied change also recolors all nodes and links and reloads the edge
                    // dialog.
                    viewModelNodeColorChanged();
                    frame.getEdgeDialog().reload();
                }
            }

            @Override
            public void removedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... elts) {
                boolean shouldJiggle = false;
                for (IDynamicMetaNetworkElement elt : elts) {
                    if (!isSameDate(elt)) {
                        continue;
                    }

                    if (elt instanceof OrgNode) {
                        OrgNode node = (OrgNode) elt;
                        // The node must still have a canvas node, which is looked up twice. Every
                        // deletion path sets the deleted flag before the canvas removes the node.
                        getTGNode(node).setWasDeleted(true);
                        getTgPanel().deleteNode(getTGNode(node));
                        shouldJiggle = true;
                    } else if (elt instanceof Edge) {
                        Edge edge = (Edge) elt;

                        getTgPanel().deleteEdge(getTGEdge(edge));
                        shouldJiggle = true;
                    } else if (elt instanceof Nodeset) {
                        Nodeset u = (Nodeset) elt;

                        for (OrgNode node : (Iterable<OrgNode>) (Iterable) u.getNodes()) {
                            getTGNode(node).setWasDeleted(true);
                            getTgPanel().deleteNode(getTGNode(node));
                        }
                        shouldJiggle = true;
                    } else if (elt instanceof Graph) {
                        Graph u = (Graph) elt;
                        List<TGEdge> tgEdges = getTGEdges(u);
                        getTgPanel().deleteEdges(tgEdges);
                        shouldJiggle = true;
                    }
                }

                if (shouldJiggle) {
                    jiggle();
                    repaint();
                    reloadLegend(getNodeStyle());
                }
            }

            @Override
            public void clearedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... elts) {
                boolean shouldJiggle = false;
                for (IDynamicMetaNetworkElement elt : elts) {
                    if (!isSameDate(elt)) {
                        continue;
                    }

                    if (elt instanceof Nodeset) {
                        Nodeset nodeset = (Nodeset) elt;
                        List<TGNode> allTgNodes = getAllNodesAsList();

                        // Matching nodes are collected first, so no deletion happens while the
                        // node list is being scanned.
                        List<TGNode> nodeSetNodes = new ArrayList<>();
                        for (TGNode node : allTgNodes) {
                            if (node.getOrgNode().getContainer() == nodeset) {
                                nodeSetNodes.add(node);
                            }
                        }

                        for (TGNode node : nodeSetNodes) {
                            node.setWasDeleted(true);
                            getTgPanel().deleteNode(node);
                        }
                        shouldJiggle = true;
                    } else if (elt instanceof Graph) {

                        Graph graph = (Graph) elt;
                        List<TGEdge> allEdges = getTGEdges(graph);
                        getTgPanel().deleteEdges(allEdges);
                        shouldJiggle = true;
                    }

                }

                if (shouldJiggle) {
                    jiggle();
                    repaint();
                }
            }
        };


        // Without a dynamic meta matrix no listener is registered, and model edits never reach the
        // canvas.
        if (model.getDynamicMetaMatrix() != null)
            model.getDynamicMetaMatrix().addListener(eventListener);

    }

    /**
     * The map must hold an entry for every node on the canvas.
     */
    public void sizeNodesUsingMap(Map<TGNode, Integer> nodeSizeMap) {

        List<TGNode> nodes = getAllNodesAsList();
        for (TGNode n : nodes) {
            n.setNodeSize(nodeSizeMap.get(n));
        }
    }

    public void layoutNodesUsingMap(Map<TGNode, Point2D.Double> tgNodePoint2dMap) {
        List<TGNode> nodes = getAllNodesAsList();
        for (TGNode n : nodes) {
            Point2D.Double point2D = tgNodePoint2dMap.get(n);
            // A node missing from the map has no point, and reading its x throws.
            n.setDrawX(point2D.x);
            n.setDrawY(point2D.y);
            tgPanel.updatePosFromDraw(n);
        }
    }

    public void colorViaMap(Map<String, Color> id2colorMap) {
        List<TGNode> nodes = getAllNodesAsList();
        for (TGNode n : nodes) {
            // The map is keyed by node ID, not by canvas node; a node without an entry is given a
            // null color.
            n.setColor(id2colorMap.get(n.getID()));
        }
    }

    public void sizeNodeFontUsingMap(Map<TGNode, Integer> nodeFontMap) {
        for (TGNode n : getAllNodesAsList()) {
            n.setFontSize(nodeFontMap.get(n));
        }
    }

    public void labelVisibilityUsingMap(Map<TGNode, Boolean> tgNodeBooleanMap) {
        List<TGNode> nodes = getAllNodesAsList();

        // When labels are off, this first hides every node's label; the map then sets each node's
        // label individually.
        turnOnLabelButtonWithNoChanges();

        for (TGNode n : nodes) {
            n.setShowLabel(tgNodeBooleanMap.get(n));
        }
    }

    public void changeFontMenu() {

        CasosFontChooser chooser = new CasosFontChooser(frame);
        chooser.setLocationRelativeTo(frame);
        chooser.setVisible(true);
        if (chooser.isOkay()) {
            Font selectedFont = chooser.getSelectedFont();
            frame.setFont(selectedFont);
            // Refreshes the existing child components so they pick up the new font.
            SwingUtilities.updateComponentTreeUI(frame);
        }
    }

    public boolean isShowNumberOfCurves() {

        return showNumberOfCurves;
    }

    public void setShowNumberOfCurves(boolean showNumberOfCurves) {
        this.showNumberOfCurves = showNumberOfCurves;
    }

    @Override
    public void turnOnLabelButtonWithNoChanges() {
        if (getFrame().getMenuManager().showLabelsMenu.isSelected()) {
            return;
        }

        Iterator<TGNode> nodes = tgPanel.getAllNodes().getNodes();
        while (nodes != null && nodes.hasNext()) {
            TGNode node = nodes.next();
            node.setShowLabel(false);
        }
        getFrame().getToolBar().turnOnLabelButtonWithNoChanges();
        tgPanel.setShowLabels(true);
    }

}
