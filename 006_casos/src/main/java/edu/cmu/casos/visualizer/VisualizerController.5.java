package edu.cmu.casos.visualizer;

import edu.cmu.casos.algorithms.metamatrix.SubMetaMatrix;
import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperByNodesetRule;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperLinkRule;
import edu.cmu.casos.gui.CasosImageChooser;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.ImageWizard;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.visualizer.dialogs.UniversalLegendAdaptor;
import edu.cmu.casos.visualizer.dialogs.VisualizerLegendDialog;
import edu.cmu.casos.visualizer.touchgraph.NodeSelectionManager;
import edu.cmu.casos.visualizer.touchgraph.TGException;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;
import edu.cmu.casos.visualizer.touchgraph.graphelements.GraphEltSet;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.graphelements.VisibleLocality;
import edu.cmu.casos.visualizer.touchgraph.view.MetaNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.undo.Undo;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class VisualizerController extends DrawableController<TGNode, TGEdge> implements ViewModelChangeListener, UniversalLegendAdaptor {


    /**
     * When false, the size cycle skips "pixel".
     */
    private boolean allowPixelStyle = true;

    /**
     * The visual component of the visualizer.
     */
    private TouchgraphCanvas tgPanel;

    /**
     * visibleLocality is the container holding the graph elements that are displayed.
     */
    private VisibleLocality visibleLocality;
    /**
     * Holds the node size style, e.g. "pixel", "small", "medium" or "large". It is stored in the
     * model under "Visualizer Node Style".
     */
    private String entityStyle;

    boolean disableRepaint = false;

    protected MetaMatrix getSelectedSubMatrix(List<Nodeset> nodesets, List<Graph> graphs, boolean visibleOnly) {
        MetaMatrix mmVisible = (visibleOnly ? getVisibleMetaMatrix() : getCurrentMetaMatrix());
        SubMetaMatrix subMatrix = new SubMetaMatrix(mmVisible);
        //Compute submetamatrix of selections
        if (visibleOnly) {
            List<Nodeset> reallyVisibleNodesets = new ArrayList<Nodeset>();
            for (Nodeset nodeset : nodesets) {
                // Looks each nodeset up by id in the visible matrix, so the submatrix gets that
                // matrix's own instance. Nodesets with no visible counterpart are dropped.
                Nodeset reallyVisibleNodeset = mmVisible.getNodeset(nodeset.getId());
                if (reallyVisibleNodeset != null) {
                    reallyVisibleNodesets.add(reallyVisibleNodeset);
                }
            }
            subMatrix.setIncludeNodesets(reallyVisibleNodesets);
            subMatrix.setSelectedGraphs(graphs);
        } else {
            subMatrix.setIncludeNodesets(nodesets);
            subMatrix.setSelectedGraphs(graphs);
        }
        // ensure that any nodes that were already marked as selected are included in the sub matrix
        for (OrgNode selectedNode : getNodeSelectionList().getOrgNodes()) {
            subMatrix.addMustIncludeNode(selectedNode);
        }
        return subMatrix.compute();
    }

    @Override
    protected void showSubMetaMatrix(Algorithms.SubMetaMatrix smm) {
        getFrame().getLegendDialog();
        try {
            getViewModel().addRule(GenericRules.createByElementListRule(smm.nodes, true), ViewProperty.NODE_VISIBILITY);

            // The edge rule is only added when there is at least one edge; otherwise only node
            // visibility changes.
            if (smm.edges.size() >= 1) {
                List links = new ArrayList();
                for (Edge edge : smm.edges) {
                    // Each edge's graph is looked up by id in the current matrix. Any exception is
                    // printed and swallowed, and rules added before it stay in place.
                    Graph graph = getCurrentMetaMatrix().getGraph(edge.getContainer().getId());
                    links.add(graph.getLink(edge.getSourceNode(), edge.getTargetNode()));
                }
                getViewModel().addRule(GenericRules.createByElementListRule(links, true), ViewProperty.EDGE_VISIBILITY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * makes the layout jiggle.
     */
    public void jiggle() {
        tgPanel.jiggle();
    }

    public void showGraph(String graphid) {
        showGraph(getCurrentMetaMatrix().getGraph(graphid));
    }

    public void showJustGraph(String graphid) {
        Graph g = getCurrentMetaMatrix().getGraph(graphid);
        // With no such graph, only the "Everything Else" group node is hidden. Nothing else is
        // hidden, and the method returns.
        if (g == null) {
            // No such graph: hide the "Everything Else" group node
            OrgNode groups_EE = getCurrentMetaMatrix().getNode("Groups", "Everything Else");
            if (groups_EE != null) {
                TGNode node = (TGNode) orgNodeMap.get(groups_EE);
                if (node != null) {
                    hideNode(node);
                }
            }
            return;
        }
        // Everything is hidden first so that only g's nodes and edges remain.
        tgPanel.hideAllNodesAndEdges();
        showGraph(g);
    }


    public void clearAllRingsMenu() {
        TGForEachNode cascade = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                n.setShowRing(false);
            }
        };
        tgPanel.getAllNodes().forAllNodes(cascade);
    }


    public void showSphereOfInfluence(int jumps, List<Nodeset> nodesets, boolean autozoom, boolean centerIt, boolean showNodesetsIfNoNodeSelected, boolean directional) {
        showSphereOfInfluence(jumps, nodesets, null, autozoom, centerIt, showNodesetsIfNoNodeSelected, directional, true, false, false, true, true);
    }


    /**
     * General ego-network routine.
     */
    public void showSphereOfInfluence(int jumps, List<Nodeset> nodesets, List<Graph> graphs, boolean autozoom, boolean centerIt, boolean showNodesetsIfNoNodeSelected, boolean directional, boolean includeEdges, boolean visibleNetworkOnly, boolean restrictToNodeset, boolean restrictToGraph, boolean includeMustNodes) {
        NodeSelectionManager<TGNode> nodeSelectionManager = getNodeSelectionList();
        // The selection is copied before hideAllNodesAndEdges so the same nodes can be re-added
        // and re-ringed afterwards.
        List<TGNode> selectedNodes = new ArrayList<TGNode>();
        VisualizerLegendDialog legendDialog = getFrame().getLegendDialog();
        for (int i = 0; i < nodeSelectionManager.size(); i++) {
            selectedNodes.add(nodeSelectionManager.getNode(i));
        }

        // With no selection, either nothing happens or the requested nodesets are shown whole and
        // checked in the legend.
        if ((!showNodesetsIfNoNodeSelected) && nodeSelectionManager.size() == 0) {
            return;
        } else if ((showNodesetsIfNoNodeSelected) && nodeSelectionManager.size() == 0) {
            // Show the selected nodesets instead
            showNodesets(nodesets);
            legendDialog.checkListedEntities(nodesets);
            return;
        }

        // Compute set of spheres of influence using submetamatrix.
        Algorithms.SubMetaMatrix subMatrix = Algorithms.computeEgoSubNetworks(
                getSelectedSubMatrix(nodesets, graphs, visibleNetworkOnly), null, nodeSelectionManager.getOrgNodes(), jumps, directional,
                restrictToNodeset, restrictToGraph, includeMustNodes);

        clearAllRingsMenu();
        hideAllNodesAndEdges();
        // Add the originally selected nodes. The selected nodes need to be
        // in the graph elements now (otherwise they won't appear)
        for (TGNode selectedNode : selectedNodes) {
            nodeSelectionManager.addNode(selectedNode);
        }
        // For use in secondary loop. Casting it like this is a bit hacky
        SuperByNodesetRule nsRule = (SuperByNodesetRule) getViewModel().getSuperRule(ViewProperty.NODE_VISIBILITY);
        SuperLinkRule graphRule = (SuperLinkRule) getViewModel().getSuperRule(ViewProperty.EDGE_VISIBILITY);
        if (nsRule != null && graphRule != null) {
            MetaMatrix mm = getCurrentMetaMatrix();
            // A nodeset ends up enabled exactly when it is in the requested list; every other
            // nodeset is disabled.
            for (Nodeset nodeset : mm.getNodesets()) {
                if (nodesets.contains(nodeset)) {
                    nsRule.enableNodeset(nodeset);
                } else {
                    nsRule.disableNodeset(nodeset);
                }
            }
            for (Graph graph : mm.getGraphs()) {
                boolean containsSource = nodesets.contains(graph.getSourceNodeset());
                boolean containsTarget = nodesets.contains(graph.getTargetNodeset());
                if (containsSource && containsTarget) {
                    graphRule.enableGraph(graph);
                } else {
                    graphRule.disableGraph(graph);
                }

                // A graph is also enabled when any selected node lies in its source or target
                // nodeset, even if that nodeset is not in the list, so edges at the ego nodes
                // still show.
                for (int i = 0; i < nodeSelectionManager.size(); i++) {
                    TGNode tn = nodeSelectionManager.getNode(i);
                    if (graph.getSourceNodeset().containsNode(tn.getOrgNode()) || graph.getTargetNodeset().containsNode(tn.getOrgNode())) {
                        graphRule.enableGraph(graph);
                    }
                }

            }
            // The nodeset holding each selected node is always enabled, so an ego node stays
            // visible even when its nodeset was not chosen. This assumes getOrgNodes() lines up
            // index for index with the selection.
            for (int i = 0; i < nodeSelectionManager.size(); i++) {
                nsRule.enableNodeset(nodeSelectionManager.getOrgNodes()[i].getContainer());
            }
            // The edited rules are set back so the view model applies the change.
            getViewModel().setSuperRule(ViewProperty.NODE_VISIBILITY, nsRule);
            getViewModel().setSuperRule(ViewProperty.EDGE_VISIBILITY, graphRule);
        }

        showSubMetaMatrix(subMatrix);

        // Put rings back on
        for (TGNode selectedNode : selectedNodes) {
            selectedNode.setShowRing(true);

        }
        if (selectedNodes.size() > 0) {
            TGNode startNode = selectedNodes.get(0);
            if (centerIt) {
                centerSelectedNode();
            }
            startNode.setPinned(true);
        }
        if (centerIt) {
            centerSelectedNode();
        }
        if (autozoom) {
            doAutoZoomLater(50);
        }

        // This un-does all node selections.
        deselectAllNodes();
        tgPanel.jiggle();

    }


    /**
     * Very simple layout algorithm for clustering like nodesets. For internal use.
     *
     * @param selectedNodes nodes which are placed at the center instead of being clustered.
     */
    private void clusterLikeNodesets(List<TGNode> selectedNodes) {
        final MetaMatrix metaMatrix = getCurrentMetaMatrix();
        final List<? extends Nodeset> nodesets = metaMatrix.getNodesets();
        // Splits the circle into nodesets+1 slots. Slot 0 (angle 0) takes nodes with no OrgNode or
        // whose nodeset is not listed (indexOf gives -1). Nodeset i gets slot i+1. With 3 nodesets
        // delta is π/2, so nodeset 0 sits at (0, 100) and nodeset 2 at (0, -100).
        final double delta = 2.0 * Math.PI / ((double) nodesets.size() + 1);
        // Now fan nodes out 
        TGForEachNode cascade = new TGForEachNode() {
            public void forEachNode(TGNode node) {
                // Do not move the selected nodes 
                if (selectedNodes.contains(node)) {
                    return;
                }
                OrgNode orgNode = node.getOrgNode();
                double j = 0;
                if (orgNode != null) {
                    int i = 0;
                    // A node whose container is null is put in the slot of nodeset 0.
                    if (orgNode.getContainer() != null) {
                        i = (nodesets.indexOf(orgNode.getContainer()));
                    }
                    j = 1 + i;
                }
                double x = Math.cos(delta * j) * 100d;
                double y = Math.sin(delta * j) * 100d;
                node.setX(x);
                node.setY(y);
            }
        };
        tgPanel.getAllNodes().forAllNodes(cascade);
        // Selected nodes are skipped by the fan-out and placed at the origin afterwards.
        for (TGNode selected : selectedNodes) {
            selected.setX(0);
            selected.setY(0);
        }
        tgPanel.updateDrawPositions();
    }


    /**
     * Centers the layout panel on the first node in the node selection list.
     */

    public void centerSelectedNode() {
        if (getNodeSelectionList().size() == 0) {
            return;
        }
        // The local variable shadows the field; it is the layout panel, not the canvas.
        TouchgraphLayoutPanel tgPanel = this.tgPanel.touchgraphMainPanel;
        tgPanel.getHVScroll().slowScrollToCenter((TGNode) getNodeSelectionList().getNode(0));
    }

    public NodeSelectionManager<TGNode> getNodeSelectionList() {
        return tgPanel.getNodeSelectionList();
    }

    public OrgNode getOrgNode(TGNode node) {
        return node.getOrgNode();
    }

    public void deselectAllNodes() {
        tgPanel.getNodeSelectionList().clear();
    }

    public GraphEltSet getAllNodes() {
        return tgPanel.getAllNodes();
    }

    /**
     * Returns the TGNode with label 'label', only from those nodes that are visible at the moment.
     */
    public TGNode getTGNode(String label) {
        for (TGNode node : getVisibleDrawableNodeList()) {
            // Exact, case-sensitive match on the label; the first visible match wins. A null label
            // throws.
            if (label.compareTo(node.getLabel()) == 0) {
                return node;
            }
        }
        return null;
    }

    /**
     * Returns the TGNode with label 'label', including nodes that are not visible.
     */
    public TGNode getTGNodeIgnoringVisibility(String label) {
        for (TGNode node : getAllNodes().getNodeVector()) {
            if (label.compareTo(node.getLabel()) == 0) {
                return node;
            }
        }
        return null;
    }

    /**
     * Returns the TGNode with ID 'id' from those nodes that are currently visible
     */
    public TGNode getTGNodeByID(String id) {
        for (TGNode node : getVisibleDrawableNodeList()) {
            if (id.compareTo(node.getID()) == 0) {
                return node;
            }
        }
        return null;
    }

    /**
     * Returns the TGNode with ID 'id', including nodes that are not visible.
     */
    public TGNode getTGNodeByIDIgnoringVisibility(String id) {
        for (TGNode node : getAllNodes().getNodeVector()) {
            if (id.compareTo(node.getID()) == 0) {
                return node;
            }
        }
        return null;
    }


    /**
     * Returns the TGNode corresponding to the OrgNode.
     */
    public TGNode getTGNode(OrgNode node) {
        TGNode tgNode;

        // Searches all nodes, hidden ones too. Every node must carry an OrgNode, or equals is
        // called on null.
        for (TGNode currentNode : getAllNodes().getNodeVector()) {
            tgNode = currentNode;
            if (tgNode.getOrgNode().equals(node)) {
                return tgNode;
            }
        }
        return null;
    }

    public TGNode getTGNode(String nodesetId, String nodeId) {
        for (TGNode currentNode : getAllNodes().getNodeVector()) {
            // Unlike the label and ID lookups, nodeset and node ids match ignoring case. Hidden
            // nodes are included.
            if (currentNode.getOrgNode().getContainer().getId().equalsIgnoreCase(nodesetId)) {
                if (currentNode.getOrgNode().getId().equalsIgnoreCase(nodeId)) {
                    return currentNode;
                }
            }
        }
        return null;
    }

    public List<TGNode> getAllNodesAsList() {
        return getAllNodes().getNodeVector();
    }

    public void runLayoutButtonClicked() {
        tgPanel.tgLayout.start();
        jiggle();
    }

    /**
     * Starts the Touchgraph Layout Algorithm.
     */
    public void startLayout() {
        runLayoutButtonClicked();
    }

    public void repaintThorough() {
        getTgPanel().jiggle();
        getTgPanel().repaintAfterMove();
    }

    /**
     * Stops the Touchgraph Layout Algorithm.
     */
    public void stopLayout() {
        tgPanel.tgLayout.stop();
    }

    /**
     * Returns true if the Touchgraph Layout Algorithm is active.
     */
    public boolean isLayoutRunning() {
        // Reports the state of the menu checkbox, not whether the layout thread is actually
        // running.
        return frame.getMenuManager().runActiveLayoutMenu.isSelected();
    }

    /**
     * Shows all entities, then hides the isolated entities.
     */
    public void showAllEntitiesExceptIsolatesMenu() {
        showAllEntitiesMenu();
        hideIsolatedEntitiesMenu();
    }


    /**
     * Adds the visible meta-matrix to the dataset panel on the Ora GUI, and includes this in its list of useable Meta-Matrices.
     */
    public void addMetaMatrixToOraMenu() {
        JOptionPane.showMessageDialog(frame,
                "<html>This option allows you to add the <b>currently visible</b><br>network(s) to Ora for analysis.",
                "Add To Ora", JOptionPane.INFORMATION_MESSAGE);
        MetaMatrix targetMatrix;
        // If any visible node is a MetaNode, the meta-node matrix is added instead of the plain
        // visible one.
        if (detectMetaNodePrescence()) {
            targetMatrix = getVisibleMetaNodeMatrix(true);
        } else {
            targetMatrix = getVisibleMetaMatrix(true);
        }
        // Every matrix added this way gets the same id.
        targetMatrix.setId("New Meta-Network");
        oraController.getDatasetModel().add(targetMatrix);
        getOraController().addEventString("<Visualizer>Meta Network added to Ora's menu");
    }


    private boolean detectMetaNodePrescence() {
        // A one-element array, because the anonymous class cannot assign a local variable.
        final int counter[] = {0};
        final List<MetaNode> metaNodes = new ArrayList<MetaNode>();

        TGForEachNode cascade = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                if (n instanceof MetaNode) {
                    counter[0] += 1;
                }
            }
        };

        // Only visible nodes are checked.
        getTgPanel().getVisibleNodes().forAllNodes(cascade);

        return counter[0] > 0;
    }


    public OraController getOraController() {
        return oraController;
    }


    public void pinNode(TGNode tgNode, boolean val) {
        if (tgNode == null) {
            return;
        }
        tgNode.setPinned(val);
    }

    /**
     * Computes the standard centrality measures on the visible meta-matrix and the demand and exclusivity measures on the current meta-matrix.
     */
    public void computeStandardMeasuresMenu() {
        final MetaMatrix mm = getCurrentMetaMatrix();
        MetaMatrix visMm = getVisibleMetaMatrix();
        computeMeasure(visMm, "totalDegreeCentrality", false);
        computeMeasure(visMm, "betweennessCentrality", false);
        computeMeasure(visMm, "eigenvectorCentrality", false);
        computeMeasure(mm, "cognitiveDemand", false);
        computeMeasure(mm, "resourceExclusivity", false);
        computeMeasure(mm, "taskExclusivity", false);
        computeMeasure(mm, "knowledgeExclusivity", false);
    }


    private void setMeasureToScaleTo(String measureID) {
        scaledMeasureId = measureID;
        ArrayList<Double> mtc = new ArrayList<Double>();
        // Only nodes in the visible locality contribute, and nodes with no value for the measure
        // are skipped.
        for (TGNode node : visibleLocality.getNodeVector()) {
            Float value = getDrawableNodeMeasureValue(measureID, node);
            if (value != null) {
                mtc.add(Double.valueOf(value.floatValue()));
            }
        }

        if (mtc != null && nodeScaler != null) {
            nodeScaler.setScale(mtc);
        }
    }

    /**
     * Checks to see if entity scaling is on, i.e. whether a measure to scale to is set.
     */
    public boolean getScaleEntities() {
        // An empty measure id counts as scaling being off, the same as null.
        return ((scaledMeasureId != null) && (scaledMeasureId.length() > 0));
    }


    public void spinnerChanged() {
        int min = 12;
        int val = getSpotNodeSize();
        // The largest scaled size is the spinner value plus 18. A spinner value of 12 gives 30,
        // and 20 gives 38.
        int offset = val - min;
        if (nodeScaler != null) {
            nodeScaler.setMaximumScaledValue(min + 18 + offset);
        }
        model.setStringValue("Visualizer Node Style", entityStyle);
        frame.updateNodeStyleMenus(entityStyle);
        frame.getLegendDialog().repaint();
        repaint();
    }


    public void setEntityStyle(String entityStyle) {
        this.entityStyle = entityStyle;
        // The style is stored even before the canvas exists; renderer, model and menu updates
        // happen only once it does.
        if (tgPanel == null) {
            return;
        }
        tgPanel.updateEntityRenderers();
        model.setStringValue("Visualizer Node Style", entityStyle);
        frame.updateNodeStyleMenus(entityStyle);
        frame.repaintLegend();
    }

    public String getNodeStyle() {
        return entityStyle;
    }

    /**
     * Toggles Entity Size Configurations
     */
    public void toggleNodeSizeMenu() {
        Class alpha = this.getClass();
        try {
            Method method = alpha.getMethod("revertNodeSize");
            // Undo is found by reflection, so revertNodeSize must stay public and take no
            // arguments. If the lookup fails, the size still advances but no undo entry is pushed.
            Undo.push(method, new Object[]{}, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        advanceNodeSize();
    }

    /**
     * Cycles pixel → small → medium → large → pixel, or large → small when allowPixelStyle is
     * false. Unknown styles are left unchanged, and a null style throws.
     */
    public void advanceNodeSize() {
        String style = getNodeStyle();
        if (style.equals("pixel")) {
            style = "small";
        } else if (style.equals("small")) {
            style = "medium";
        } else if (style.equals("medium")) {
            style = "large";
        } else if ((style.equals("large")) && (!allowPixelStyle)) {
            style = "small";
        } else if ((style.equals("large")) && (allowPixelStyle)) {
            style = "pixel";
        }
        setEntityStyle(style);
    }

    /**
     * Steps back one size: small → large, medium → small, large → medium. Pixel and unknown styles
     * are left unchanged.
     */
    public void revertNodeSize() {
        String style = getNodeStyle();
        if (style.equals("small")) { // reversed
            style = "large";
        } else if (style.equals("medium")) {
            style = "small";
        } else if (style.equals("large")) {
            style = "medium";
        }
        setEntityStyle(style);
    }

    public void showFOGWindow() {
        frame.getGroupViewerWindow().setVisible(true);
    }

    public void showNode(TGNode node) throws TGException {
        showNode(node, false);
    }

    public void showNode(TGNode node, boolean centered) throws TGException {
        visibleLocality.addNode(node, centered);
    }

    /**
     * The ring flag is cleared along with removal, so a hidden node does not keep its ring.
     */
    public void hideNode(TGNode n) {
        n.setShowRing(false);
        visibleLocality.removeNode(n);
    }

    public void repaint() {
        // While disableRepaint is set, frame repaints are suppressed.
        if (disableRepaint) {
            return;
        }
        frame.repaint();
    }

    public void hideEdge(TGEdge e) {
        // A null edge is ignored here, whereas showEdge passes it on unchecked.
        if (e == null) {
            return;
        }
        tgPanel.hideEdge(e);
    }

    public void showEdge(TGEdge e) {
        tgPanel.showEdge(e);
    }


    /**
     * Brings up the save image dialog and writes the chosen image file.
     */
    public void showSaveImageChooser(TouchgraphLayoutPanel tgPanel, TouchgraphCanvas tgCanvasPanel, boolean svgOnly) {

        CasosImageChooser saveImageDialog = new CasosImageChooser(getPreferencesModel(), true, tgCanvasPanel);
        saveImageDialog.setAcceptAllFileFilterUsed(false);
        // PNG becomes the initially selected filter; every other format is added as a further
        // choice.
        for (ImageBuilder.Format format : Arrays.asList(ImageBuilder.Format.values())) {
            if (format == ImageBuilder.Format.PNG) {
                saveImageDialog.setFileFilter(format.getFilter());
            } else {
                saveImageDialog.addChoosableFileFilter(format.getFilter());
            }
        }
        //inhouse svg
        final FileFilter svgFileFilter = new FileFilter() {
            public String getDescription() {
                return "SVG format (in-house)";
            }

            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                if (f.getName().toUpperCase().endsWith(".SVG")) {
                    return true;
                }
                return false;
            }
        };
        // In SVG-only mode the in-house filter is preselected instead of PNG.
        if (svgOnly) {
            saveImageDialog.setFileFilter(svgFileFilter);
        }
        int returnVal = saveImageDialog.showSaveDialog(tgPanel);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        double scale = (double) saveImageDialog.getScale();
        // The chooser gives a percentage, so 150 becomes a factor of 1.5.
        scale = scale / 100;

        final boolean grayscale = saveImageDialog.useGrayscale();
        final boolean saveLegend = saveImageDialog.includeLegend();

        File file = saveImageDialog.getSelectedFile();
        String fname = file.getAbsolutePath();

        ImageBuilder.Format format = ImageBuilder.Format.fromDescription(saveImageDialog.getFileFilter().getDescription());
        // The in-house SVG path returns on success. If it throws, the code falls through to the
        // regular writer.
        if (saveImageDialog.getFileFilter() == svgFileFilter) { // build it inhouse
            try {
                ImageBuilder.writeSvgInHouseFromImage(fname, this);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        if (fname.length() == 0) {
            return;
        } else {
            File legendFile = null;
            File imageFile = null;
            if (saveLegend) {
                BufferedImage legendImage = (BufferedImage) getFrame().getLegendDialog().getImage();
                // The legend name keeps the full image name, so "net.png" in PNG format gives
                // "net.png_legend.png" beside it.
                String legendFilePath = file.getParent() +
                        OraConstants.FILE_SEPARATOR +
                        file.getName() +
                        "_legend."
                        + format.getExtension();
                legendFile = new File(legendFilePath);

                // The legend and the image are written independently, so a failure in one does not
                // stop the other.
                try {
                    ImageWizard.writePixelImage(legendImage, format.getExtension(), legendFile, grayscale);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                imageFile = ImageBuilder.writeFileFromImage(null, fname, this, format, scale, grayscale);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Confirmation is shown only when the image writer returned a file.
            if (imageFile != null) {
                JOptionPane.showMessageDialog(frame, "<html>Image file saved to: <br>"
                        + imageFile.getAbsolutePath());
            }
        }
    }

    public BufferedImage getVisualizerImage() {
        // Renders at the canvas's current width and height.
        return writeImageToBitmap(tgPanel.getWidth(), tgPanel.getHeight());
    }

    /**
     * Returns an image derived from the visualizer instance.
     *
     * @param imageParams parameters of the image to build
     */
    public BufferedImage getVisualizerImage(ImageBuilder.ImageParameters imageParams) {
        return getVisualizerImage(imageParams, false);
    }

    public BufferedImage getVisualizerImage(ImageBuilder.ImageParameters imageParams, boolean grayscale) {
        return getVisualizerImage(imageParams, grayscale, -1);
    }

}
