/*
 * Keeps a 3D graph view, the root cluster of a GraphControl, in step with a meta-network's view
 * model and with live changes to that network. The constructor subscribes to view-model
 * properties; viewModelChanged sends colour and visibility events to passes that walk every visual
 * node or edge, read the view-model value for its OrgNode or Edge, apply it and redraw. Add,
 * remove and clear events from the dynamic meta-network, filtered by isSameDate, go through
 * addOrgNode, addEdgeList, removeOrgNode and removeEdge and end with one repaintThorough.
 * nodeLookup maps OrgNodes to visual nodes; createNodeLookup must run before any method that reads
 * it. Image saving, clipboard copy and movie recording work on the same graph canvas.
 */
package edu.cmu.casos.visualizer3d;

import edu.cmu.casos.draft.views.ViewDataController;
import edu.cmu.casos.draft.views.ViewModelChangeEvent;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventListener;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.MeasureContainer;
import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.DrawableFrame;
import edu.cmu.casos.visualizer.VisualizationController;
import edu.cmu.casos.visualizer.moviewizard.MovieWizard3D;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer3d.org.wilmascope.control.GraphControl;
import edu.cmu.casos.visualizer3d.org.wilmascope.file.FileHandler;
import edu.cmu.casos.visualizer3d.org.wilmascope.viewplugin.ArrowEdgeView;
import edu.cmu.casos.visualizer3d.org.wilmascope.viewplugin.BendyEdgeView;

import gnu.trove.set.hash.THashSet;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

public class Visualizer3DController extends VisualizationController implements ViewModelChangeListener {

    /**
     * Source of every visual node and edge this class touches; each pass starts from
     * getRootCluster().
     */
    private GraphControl graphControl;


    /**
     * Returned by getFrame; stays null until setFrame is called.
     */
    private ThreeDeeFrame parentFrame;


    /**
     * Holds measure values keyed by visual node, filled by setDrawableNodeMeasureValue.
     */
    private final MeasureContainer measureContainer = new MeasureContainer();
    /**
     * Object used to animate the changes..
     * change this to UI friendly
     * see MovieWizard3D.java
     */
    private MovieWizard3D wizard;
    /**
     * A fast way to get visualizer nodes for org nodes.
     */
    private Hashtable<OrgNode, GraphControl.Node> nodeLookup;

    /**
     * Stores the matrix and controllers, fetches the view data shared for this matrix and
     * subscribes to five properties. It then applies node colours once, which also applies edge
     * colours. nodeLookup is not built here, so createNodeLookup is still required.
     */
    public Visualizer3DController(final MetaMatrix metaMatrix, final GraphControl graphControl, final OraController oraController) {
        setCurrentMetaMatrix(metaMatrix);
        this.graphControl = graphControl;
        this.oraController = oraController;


        // viewData and oraController are inherited fields; later passes read the view model
        // through viewData.
        viewData = ViewDataController.getViewData(metaMatrix);
        viewData.getViewModel().addViewModelChangeListener(this, ViewProperty.NODE_COLOR);
        viewData.getViewModel().addViewModelChangeListener(this, ViewProperty.NODE_VISIBILITY);
        viewData.getViewModel().addViewModelChangeListener(this, ViewProperty.EDGE_VISIBILITY);
        viewData.getViewModel().addViewModelChangeListener(this, ViewProperty.EDGE_COLOR);
        viewData.getViewModel().addViewModelChangeListener(this, ViewProperty.NODE_SIZE);

        // Gives the freshly built view the view-model colours instead of waiting for the first
        // colour event.
        viewModelNodeColorChanged();

    }

    /**
     * Each branch tests a different property, so an event runs at most one pass.
     */
    public void viewModelChanged(final ViewModelChangeEvent event) {
        if (event.getType() == ViewProperty.NODE_COLOR) {
            viewModelNodeColorChanged();
        }
        if (event.getType() == ViewProperty.NODE_VISIBILITY) {
            viewModelNodeVisibilityChanged();
        }


        if (event.getType() == ViewProperty.EDGE_VISIBILITY) {
            viewModelEdgeVisibilityChanged();
        }


        if (event.getType() == ViewProperty.EDGE_COLOR) {
            viewModelLinkColorChanged();
        }
    }

    public GraphControl.Node[] getAllNodes() {
        return this.graphControl.getRootCluster().getNodes();
    }

    /**
     * Show or hide is only called when the view-model value differs from the node's current state,
     * but every node is redrawn. Edge visibility is refreshed afterwards, which also unfreezes the
     * root cluster.
     */
    private void viewModelNodeVisibilityChanged() {

        GraphControl.Node[] gnodes = graphControl.getRootCluster().getNodes();

        for (int i = 0; i < gnodes.length; i++) {
            GraphControl.Node gnode = gnodes[i];
            OrgNode node = gnode.getOrgNode();


            // The unboxing below throws NullPointerException when the view model has no Boolean
            // for this node.
            final Boolean nodeVisibleBoolean = viewData.getViewModel().getValue(ViewProperty.NODE_VISIBILITY, node);


            boolean nodeVisible = (boolean) nodeVisibleBoolean;
            boolean nodeCurrentlyShowing = gnode.isVisible();
            if (nodeVisible && !nodeCurrentlyShowing) {
                gnode.show();
            } else if (!nodeVisible && nodeCurrentlyShowing) {
                gnode.hide();
            }
            gnode.getView().draw();
        }


        viewModelEdgeVisibilityChanged(); // take a minute and do this before re-draw
    }

    /**
     * Same pattern as the node pass, keyed on the Edge each visual edge carries through getoEdge.
     */
    private void viewModelEdgeVisibilityChanged() {

        GraphControl.Edge[] gedges = graphControl.getRootCluster().getEdges();

        for (int i = 0; i < gedges.length; i++) {
            GraphControl.Edge gedge = gedges[i];
            Edge edge = gedge.getoEdge();


            final Boolean edgeVisibleBoolean = viewData.getViewModel().getValue(ViewProperty.EDGE_VISIBILITY, edge);


            boolean edgeVisible = (boolean) edgeVisibleBoolean;
            boolean edgeCurrentlyShowing = gedge.isVisible();
            if (edgeVisible && !edgeCurrentlyShowing) {
                gedge.show();
            } else if (!edgeVisible && edgeCurrentlyShowing) {
                gedge.hide();
            }
            gedge.getView().draw();
        }


        // The same step repaintThorough performs, so both visibility passes end with the root
        // cluster unfrozen.
        graphControl.getRootCluster().unfreeze();
    }

    /**
     * Sets every node's colour from NODE_COLOR and redraws it, then runs the link pass so edge
     * colours are refreshed too.
     */
    private void viewModelNodeColorChanged() {
        GraphControl.Node[] gnodes = graphControl.getRootCluster().getNodes();

        for (int i = 0; i < gnodes.length; i++) {
            GraphControl.Node gnode = gnodes[i];
            OrgNode node = gnode.getOrgNode();
            gnode.setColour(viewData.getViewModel().getValue(ViewProperty.NODE_COLOR, node));
            gnode.getView().draw();
        }
        viewModelLinkColorChanged(); //if the node colors change, we need to update the Link colors.
    }

    /**
     * Sets every edge's colour from EDGE_COLOR and redraws it; the view model decides the colour
     * for each Edge.
     */
    private void viewModelLinkColorChanged() {
        GraphControl.Edge[] gedges = graphControl.getRootCluster().getEdges();

        for (int i = 0; i < gedges.length; i++) {
            GraphControl.Edge gedge = gedges[i];
            Edge edge = gedge.getoEdge();
            gedge.setColour(viewData.getViewModel().getValue(ViewProperty.EDGE_COLOR, edge));
            gedge.getView().draw();
        }
    }

    public OraMeasuresModel getMeasuresModel() {
        return oraController.getOraMeasuresModel();
    }

    protected void refreshNetwork() {
    }


    /**
     * Stores the value both on the OrgNode and in the measure container under the visual node. The
     * node must be in the root cluster; otherwise getNodeFor returns null and the next line throws
     * NullPointerException.
     */
    protected void setDrawableNodeMeasureValue(String measureName, OrgNode node, float value) {
        GraphControl.Node gnode = getNodeFor(node);
        gnode.getOrgNode().addMeasure(measureName, value);

        MeasureContainer mc = getMeasureContainer();
        mc.setMeasureValue(measureName, gnode, value);

    }


    /**
     * Linear scan that matches by identity (==), not equals, and does not use nodeLookup. It
     * returns the first match, or null when no visual node carries this OrgNode.
     */
    private GraphControl.Node getNodeFor(OrgNode node) {
        GraphControl.Node[] gnodes = graphControl.getRootCluster().getNodes();

        for (int i = 0; i < gnodes.length; i++) {
            GraphControl.Node n = gnodes[i];
            if (n.getOrgNode() == node) {

                return n;
            }
        }
        return null;

    }

    /**
     * Visible nodes' OrgNodes, in the order the root cluster returns them.
     */
    public ArrayList<OrgNode> getVisibleOrgNodeList() {
        ArrayList<OrgNode> visibleNodes = new ArrayList<OrgNode>();
        GraphControl.Node[] gnodes = graphControl.getRootCluster().getNodes();

        for (GraphControl.Node gnode : gnodes) {

            OrgNode n = gnode.getOrgNode();
            boolean nodeVisible = gnode.isVisible();

            if (nodeVisible) {

                visibleNodes.add(n);
            }
        }
        return visibleNodes;
    }

    /**
     * Visible edges' Edges, in root-cluster order.
     */
    public ArrayList<Edge> getVisibleEdgeList() {
        ArrayList<Edge> visibleEdges = new ArrayList<Edge>();
        GraphControl.Edge[] gedges = graphControl.getRootCluster().getEdges();
        for (int i = 0; i < gedges.length; i++) {
            GraphControl.Edge gedge = gedges[i];
            Edge e = gedge.getoEdge();

            boolean edgeVisible = gedge.isVisible();

            if (edgeVisible) {
                visibleEdges.add(e);
            }
        }
        return visibleEdges;


    }

    /**
     * Replaces any earlier map with a fresh one built from the current nodes. If two visual nodes
     * carry the same OrgNode, the later one in the array wins.
     */
    public void createNodeLookup() {
        nodeLookup = new Hashtable<OrgNode, GraphControl.Node>();
        GraphControl.Node[] gnodes = graphControl.getRootCluster().getNodes();
        for (int i = 0; i < gnodes.length; i++) {
            GraphControl.Node gnode = gnodes[i];
            OrgNode node = gnode.getOrgNode();
            nodeLookup.put(node, gnode);
        }
    }


    @Override
    protected MeasureContainer getMeasureContainer() {
        return measureContainer;
    }

    protected void resetNodeColorAndSizeExtra() {
        //No implementation is needed now.
    }


    public DrawableFrame getFrame() {
        return parentFrame;
    }

    public void setFrame(ThreeDeeFrame f) {
        this.parentFrame = f;
    }

    /**
     * Label size is fixed at 40. Hiding sets a single-space label rather than removing it, and
     * only visible nodes are redrawn.
     */
    public void setShowLabels(boolean showLabels) {
        //todo read from the view model, and set the label text size
        final int labelSize = 40;
        GraphControl.Node[] gnodes = graphControl.getRootCluster().getNodes();
        for (int i = 0; i < gnodes.length; i++) {
            GraphControl.Node gnode = gnodes[i];

            if (!showLabels) {
                gnode.setLabel(" ", labelSize);

            } else {
                gnode.setLabel(gnode.getOrgNode().getTitle(), labelSize);
            }


            if (gnode.isVisible()) {
                gnode.getView().draw();
            }

        }
    }


    /**
     * Swaps each edge's view for a new arrow or bendy view. It keeps the old visibility, and the
     * colour is read from the old view before setView replaces it, then copied onto the new one.
     */
    public void setShowArrows(boolean showArrows) {
        GraphControl.Edge[] gedges = graphControl.getRootCluster().getEdges();
        for (int i = 0; i < gedges.length; i++) {
            GraphControl.Edge gedge = gedges[i];


            final Color origColor = gedge.getView().getColour();
            boolean visible = gedge.getView().isVisible();
            if (showArrows) {
                gedge.setView(new ArrowEdgeView(), visible);
            } else {
                gedge.setView(new BendyEdgeView(), visible);
            }
            gedge.getView().setColour(origColor);
        }
    }


    @Override
    public void saveMyImage() {
        // JPEG chooser opened over the inherited frame. The name gets ".jpg" appended unless it
        // already ends with it in any case: "net" becomes "net.jpg", "NET.JPG" stays, and "a.jpeg"
        // becomes "a.jpeg.jpg". An IOException is printed, not rethrown.
        final JFileChooser fc = new JFileChooser();
        fc.setFileFilter(FileHandler.getJPEGFileFilter());
        int returnVal = fc.showSaveDialog(this.frame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String fname = fc.getSelectedFile().getAbsolutePath();
            try {
                BufferedImage img = graphControl.getGraphCanvas().getBufferedImage();
                if (!fname.toLowerCase().endsWith(".jpg")) {
                    fname += ".jpg";
                }
                ImageIO.write(img, "jpg", new File(fname));
            } catch (IOException ioe) {
                System.out.println("I/O exception!");
            }

        }
    }

    @Override
    public boolean copyMyImage() {
        // Puts the current canvas image on the system clipboard; the result is true whenever no
        // exception is thrown.
        final BufferedImage image = graphControl.getGraphCanvas().getBufferedImage();
        final TouchgraphCanvas.ImageSelection imageSelection = new TouchgraphCanvas.ImageSelection(image);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imageSelection, null);
        return true;
    }


    /**
     * Runs the base close first, then logs.
     */
    protected void closeMe() {
        super.closeMe();
        trace.out("Purging 3D Visualizer");
    }


    /**
     * Adds one visual node with the OrgNode's title as label and records it in nodeLookup; colour
     * is not set here. There is no duplicate check, so a second call for the same OrgNode adds
     * another node and the lookup points to the newest. Returns true in every case.
     */
    @Override
    public boolean addOrgNode(final OrgNode orgNode) {

        GraphControl.Cluster gcluster = graphControl.getRootCluster();


        GraphControl.Node gnode = gcluster.addNode();
        gnode.setOrgNode(orgNode);
        gnode.setLabel(orgNode.getTitle());

        nodeLookup.put(orgNode, gnode);

        return true;
    }

    /**
     * An OrgNode absent from nodeLookup gives null and gnode.delete() throws NullPointerException.
     * Returns false in every case.
     */
    @Override
    public boolean removeOrgNode(final OrgNode orgNode) {

        GraphControl.Node gnode = nodeLookup.get(orgNode);
        gnode.delete();
        nodeLookup.remove(orgNode);
        return false;
    }

    /**
     * Deletes only the first visual edge whose Edge is identical (==) to e and returns true;
     * returns false if none matches.
     */
    @Override
    public boolean removeEdge(final Edge e) {
        GraphControl.Edge[] gedges = graphControl.getRootCluster().getEdges();
        for (int i = 0; i < gedges.length; i++) {

            GraphControl.Edge gedge = gedges[i];
            if (gedge.getoEdge() == e) {

                gedge.delete();

                return true;
            }

        }
        return false;
    }

    /**
     * Drops removed nodes from the lookup, then rebinds every remaining visual node to the
     * matching node in mm and registers it under that node.
     */
    @Override
    public void refreshNodeMap(final Iterable<OrgNode> removeNodes, final MetaMatrix mm) {
        //For Visualizer also need to map physical "NODE" objects to new data objects too?

        //delete
        for (OrgNode orgNode : removeNodes) {
            nodeLookup.remove(orgNode);
        }

        GraphControl.Node[] gnodes = graphControl.getRootCluster().getNodes();
        for (int i = 0; i < gnodes.length; i++) {
            GraphControl.Node gn = gnodes[i];

            OrgNode wrongNode = gn.getOrgNode();
            OrgNode realNode = mm.getMatchingNode(wrongNode);
            gn.setOrgNode(realNode);
            nodeLookup.put(realNode, gn);

        }
    }

    @Override
    public void reloadLegend() {

    }

    @Override
    protected void initializeDataListener(final MetaMatrix mm) {
        // Each handler collects whether anything relevant happened and repaints once at the end,
        // not once per item.
        eventListener = new IDynamicMetaNetworkEventListener() {
            public void addedDynamicMetaNetworkElement(final IDynamicMetaNetworkElement... addItems) {
                boolean shouldRepaint = false;
                for (IDynamicMetaNetworkElement element : addItems) {
                    // Only elements that pass the inherited isSameDate check are applied to this
                    // view.
                    if (isSameDate(element)) {
                        if (element instanceof OrgNode) {
                            OrgNode n = (OrgNode) element;
                            final boolean nodeAdded = addOrgNode(n);
                            // A false result returns from the whole handler, skipping later items
                            // and the final repaint.
                            if (!nodeAdded) {
                                return;
                            }

                            // A full node-colour pass runs only when the view model has a colour
                            // for the new node; it also recolours edges.
                            Color nodeColor = viewData.viewModel.getValue(ViewProperty.NODE_COLOR, n);
                            if (nodeColor != null) {
                                viewModelNodeColorChanged();
                            }
                            // The inherited frame's edge dialog is reloaded so it reflects the
                            // added node.
                            frame.getEdgeDialog().reload();

                            shouldRepaint = true;
                        } else if (element instanceof Edge) {
                            Edge e = (Edge) element;
                            // Reuses the list method, which also sets the edge's colour from the
                            // view model.
                            addEdgeList(Collections.singletonList(e));

                            Color linkColor = viewData.viewModel.getValue(ViewProperty.EDGE_COLOR, e);
                            if (linkColor != null) {
                            }

                            shouldRepaint = true;
                        } else if (element instanceof Nodeset) {
                            reloadLegend();
                            shouldRepaint = true;
                        } else if (element instanceof Graph) {
                            reloadLegend();
                            shouldRepaint = true;
                        }
                    }
                }
                if (shouldRepaint) {
                    repaintThorough();
                }
            }

            // Changes do no per-item update and skip the date check. Any OrgNode or Edge causes
            // one repaint; other element types cause none.
            public void changedDynamicMetaNetworkElement(final IDynamicMetaNetworkElement... changedItems) {

                boolean shouldRepaint = false;
                for (IDynamicMetaNetworkElement element : changedItems) {
                    if (element instanceof OrgNode) {
                        OrgNode n = (OrgNode) element;
                        shouldRepaint = true;
                    } else if (element instanceof Edge) {
                        Edge e = (Edge) element;
                        shouldRepaint = true;
                    }
                }
                if (shouldRepaint) {
                    repaintThorough();
                }

            }

            // Removing a Graph calls removeEdge for each link, and each call scans all edges, so k
            // links mean k full scans.
            public void removedDynamicMetaNetworkElement(final IDynamicMetaNetworkElement... removeItems) {

                boolean shouldRepaint = false;
                for (IDynamicMetaNetworkElement element : removeItems) {
                    if (isSameDate(element)) {
                        if (element instanceof OrgNode) {
                            OrgNode n = (OrgNode) element;
                            removeOrgNode(n);
                            shouldRepaint = true;
                        } else if (element instanceof Edge) {
                            Edge e = (Edge) element;
                            removeEdge(e);
                            shouldRepaint = true;
                        } else if (element instanceof Nodeset) {
                            Nodeset nodeset = (Nodeset) element;
                            for (OrgNode n : nodeset.getNodes()) {
                                removeOrgNode(n);
                            }
                            reloadLegend();
                            shouldRepaint = true;
                        } else if (element instanceof Graph) {
                            //todo: this is a slow way to handle this, but should be rarely reached.
                            Graph g = (Graph) element;
                            for (Edge e : g.getLinks()) {
                                removeEdge(e);
                            }
                            reloadLegend();
                            shouldRepaint = true;
                        }
                    }
                }
                if (shouldRepaint) {
                    repaintThorough();
                }
            }

            // Same removals as the remove handler for nodesets and graphs, but without a legend
            // reload.
            public void clearedDynamicMetaNetworkElement(final IDynamicMetaNetworkElement... clearItems) {

                boolean shouldRepaint = false;
                for (IDynamicMetaNetworkElement element : clearItems) {
                    if (isSameDate(element)) {
                        if (element instanceof Nodeset) {
                            Nodeset nodeset = (Nodeset) element;
                            for (OrgNode n : nodeset.getNodes()) {
                                removeOrgNode(n);
                            }
                            shouldRepaint = true;
                        } else if (element instanceof Graph) {
                            //todo: this is a slow way to handle this, but should be rarely reached.
                            Graph g = (Graph) element;
                            for (Edge e : g.getLinks()) {
                                removeEdge(e);
                            }
                            shouldRepaint = true;
                        }
                    }
                }
                if (shouldRepaint) {
                    repaintThorough();
                }
            }
        };

        // With no dynamic meta matrix the listener is built but never registered, so no events
        // reach it.
        if (mm.getDynamicMetaMatrix() != null) {
            mm.getDynamicMetaMatrix().addListener(eventListener);
        }

    }

    /**
     * Puts the edges in a hash set so that one pass over the visual edges can test each one
     * cheaply. Unlike removeEdge, this deletes every visual edge whose Edge is in the set.
     */
    @Override
    protected void removeEdgeList(final Iterable<Edge> removeEdges) {
        //todo: is this redundant with removeEdge()?
        Set removeEdgeSet = new THashSet();
        IteratorUtils.addAll(removeEdgeSet, removeEdges);

        GraphControl.Edge[] gedges = graphControl.getRootCluster().getEdges();
        for (GraphControl.Edge gedge : gedges) {
            if (removeEdgeSet.contains(gedge.getoEdge())) {
                gedge.delete();
            }
        }
    }

    @Override
    public void addEdgeList(final Iterable<Edge> addEdges) {
        GraphControl.Cluster gcluster = graphControl.getRootCluster();

        for (Edge e : addEdges) {
            Color edgeColor = viewData.viewModel.getValue(ViewProperty.EDGE_COLOR, e);
            //todo: do we need to test to make sure both orgnodes are visible? touchgraph does this in addEdge()
            GraphControl.Node gnodeSource = nodeLookup.get(e.getSourceNode());
            GraphControl.Node gnodeTarget = nodeLookup.get(e.getTargetNode());

            final GraphControl.Edge gedge = gcluster.addEdge(gnodeSource, gnodeTarget);
            gedge.setColour(edgeColor);
            gedge.setoEdge(e);

        }

    }

    /**
     * These methods are stubs that are 2D layout specific
     */


    @Override
    public void runActiveLayoutMenu() {
        
    }

    /**
     * No layout runs in this view, so this is always false.
     */
    @Override
    public boolean isLayoutRunning() {
        return false;
    }

    @Override
    public void stopLayout() {
        
    }

    @Override
    public void startLayout() {
        
    }

    @Override
    public void pinNodes(final boolean pin, final boolean onlySelectedNodes) {
        
    }

    @Override
    public void turnOffLegendReload(final boolean doNotReloadLegend) {
        
    }


    /**
     * Unfreezing the root cluster is the only repaint step.
     */
    public void repaintThorough() {

            graphControl.getRootCluster().unfreeze();


    }

    /**
     * Skips nodes already in nodeLookup. Each new node gets its title label and view-model colour
     * at creation, unlike addOrgNode. Returns null in every case.
     */
    public List addOrgNodes(final List<OrgNode> addNodes) {

        GraphControl.Cluster gcluster = graphControl.getRootCluster();
        for (OrgNode node : addNodes) {
            if (nodeLookup.get(node) != null) {
                //already present
            } else {
                final Color nodeColor = viewData.viewModel.getValue(ViewProperty.NODE_COLOR, node);

                GraphControl.Node gnode = gcluster.addNode();
                gnode.setOrgNode(node);
                gnode.setLabel(node.getTitle());
                gnode.setColour(nodeColor);
                nodeLookup.put(node, gnode);
            }
        }
        //todo
        return null;

    }

    @Override
    public boolean getShowEdgeWeights() {

        // Edge weights are never shown here; the setter below ignores its argument.
        return false;
    }

    @Override
    public void setShowEdgeWeights(final boolean showEdgeWeights) {

    }

    /**
     * Toggles recording. The wizard is created on the graph canvas on first use and reused
     * afterwards; each call starts recording if it is idle and stops it if it is running.
     */
    @Override
    public void recordMyMovie() {
        if (wizard == null) {
            wizard = new MovieWizard3D(this.graphControl.getGraphCanvas());
        }
        if (!wizard.getIsRunning()) {
            wizard.startRecording();
        } else {
            wizard.stopRecording();
        }
    }

    @Override
    public void scaleLinkWeightsByAttribute(final String attrib, final Map<Edge, Float> edge2weight) {
        //todo code me
    }

    /**
     * Dash the links based on an attribute value.
     *
     * @param attrib
     * @param edge2dashedEdge
     */
    @Override
    public void dashLinkWeightsByAttribute(final String attrib, final Map<Edge, Float[]> edge2dashedEdge) {
        //todo code me
    }

    @Override
    public void transparentLinkWeightsByAttribute(final String attrib, final Map<Edge, Integer> edge2transparency) {
        //todo code me
    }

}
