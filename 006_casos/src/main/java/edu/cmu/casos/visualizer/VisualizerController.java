package edu.cmu.casos.visualizer;
import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.draft.views.ViewDataController;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.fog.model.FuzzyGroup;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.dialogs.UniversalLegendAdaptor;
import edu.cmu.casos.visualizer.moviewizard.MovieWizard;
import edu.cmu.casos.visualizer.touchgraph.TGException;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.graphelements.VisibleLocality;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.undo.Undo;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import javax.swing.JFileChooser;

/**
 * 
 * VisualizerController.java This is the controller for the visualizer. It is
 * the drawable controller for the touchgraph canvas.
 */

public class VisualizerController extends DrawableController<TGNode, TGEdge> implements ViewModelChangeListener, UniversalLegendAdaptor {

    /**
     * A MetaMatrix together with an optional map of OrgNodes.
     */
    public static class MetaMatrixBundle {

        /** The MetaMatrix */
        public MetaMatrix matrix;
        /** Node map; when it is not empty, its values are the nodes that get loaded */
        public Map<OrgNode, OrgNode> nodeMap;
    }

    public enum LabelStyle {

        Default, Center, Top, Bottom, Right, Left
    };
    /** The movie wizard */
    private MovieWizard wizard;
    private boolean scaleLinkRigidity = false;
    private boolean ignoreViewModelUpdates = false;
    private boolean ignoreAllViewModelUpdates = false;
    private List plugins;
    private final int oraImgVersion = 1;
    private boolean allowPixelStyle = true;
    private boolean allowClickToEdit = false;
    private LabelStyle labelstyle = LabelStyle.Default;
    public static final long EDGE_COUNT_CUTOFF = 10000;
    public static final long ENTITY_COUNT_CUTOFF = 5000;
    private TouchgraphCanvas tgPanel;
    /**
     * The fixed seed makes the random starting layout repeat from run to run, as long as nodes are
     * added in the same order.
     */
    private final Random random = new Random(101);
    private VisibleLocality visibleLocality;
    private String entityStyle;
    private boolean showEdgeWeights;
    private boolean showNumberOfCurves;
    private boolean showComments = true;
    private float edgeWidth = 0.5f;
    /**
     * A copy of the current fuzzy groups pulled from the model.
     */
    private List<? extends FuzzyGroup> currentFuzzyGroups;
    /** A list of timeslices that are currently present */
    private List<Timeslice> timeslices;
    private HashMap<Long, List<Timeslice.DeltaNode>> nodesByDates;
    private Font commentFont;
    private final HashMap<String, BufferedImage> iconImageList = new HashMap<String, BufferedImage>();
    private boolean showLinkLabels = false;
    private boolean showMeasureCharts = false;
    private int complexityThresh = 1000;
    /** Disables repainting */
    boolean disableRepaint = false;
    /** The current timeslice */
    private Timeslice currentTimeSlice = null;
    /** If this is clustered or not */
    private boolean isClustered = false;
    /** The clusters that may be applied */
    private List<Timeslice> clusters;
    /** A boolean for trying to load in an image */
    private boolean imagesuccess = false;
    private Color currentCommentColor = Color.blue;
    private Color oldColor = Color.BLUE;
    private File logFile;

    /**
     * Creates and initializes the VisualizerController.
     * 
     * @param oraController
     *        ora controller
     */
    public VisualizerController(OraController oraController) {
        super(oraController);
        this.model = oraController.getPreferencesModel();
        this.oraController = oraController;
        undoStack = new Stack();
    }

    /**
     *  close Menu
     */
    public void closeMenu() {
        close();
        oraController.addEventString("<Visualizer>Visualizer closed.");
    }

    protected void closeMe() {
        super.closeMe();
        // This must run before the frame is released, while the current MetaMatrix can still be
        // reached, so that the dynamic network stops sending events to this controller.
        if (getCurrentMetaMatrix().getDynamicMetaMatrix() != null) {
            getCurrentMetaMatrix().getDynamicMetaMatrix().removeListener(eventListener);
        }
        frame.getTgPanel().reset();
        frame.getDynamicOverTimeDialog().stop();
        frame.getOverTimeDialog().stop();
        frame.disposeChildDialogs();
        ViewDataController.removeViewData(dynamicMetaNetwork);
        frame.setVisible(false);
        frame.dispose();
        // Runnables queued with invokeLater check for a null frame, so clearing it here makes any
        // pending legend reloads skip their work.
        frame = null;
        oraController.removeVisualizer(this);
        orgEdgeMap.clear();
        orgNodeMap.clear();
        tgPanel = null;
        //The visualizer is closed - collect the garbage,
        //hopefully releasing all references it still held.
        System.gc();
    }

    /** Opens the MetaMatrix via menu */
    public void openMetaMatrixMenu() {
        CasosFileChooser fileChooser = getOraController().getFileChooser();
        int returnVal = fileChooser.showOpenDialog(frame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String fileName = fileChooser.getSelectedFile().getAbsolutePath();
            if (fileName == null || fileName.length() == 0) {
                return;
            }
            loadFile(fileName);
        }
    }

    public void openOraImageMenu() {
        CasosFileChooser fileChooser = getOraController().getFileChooser();
        fileChooser.setFileFilter(ImageBuilder.Format.ORA.getFilter());
        int returnVal = fileChooser.showOpenDialog(frame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File f = fileChooser.getSelectedFile();
            String fileName = f.getAbsolutePath();
            if (fileName == null || fileName.length() == 0) {
                return;
            }
            loadImage(f);
        }
    }

    /** Toggles transparency */
    public void transparencyToggle(boolean state) {
        frame.getMenuManager().transparencyMenu.setSelected(state);
        try {
            // The undo entry records the opposite state, so popping it calls this method again and
            // restores the previous transparency.
            Undo.push(this.getClass().getMethod("transparencyToggle", new Class[]{Boolean.TYPE}), new Object[]{!state}, this);
            Undo.buildIgnoreEntry();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        showTransparency(state);
        oraController.addEventString("<Visualizer>Transparency toggled.");

    }


    /**
     * transparencyMenu
     */
    public void transparencyMenu() {
        transparencyToggle(frame.getMenuManager().transparencyMenu.isSelected());
    }

    /**
     * Returns the controller to show only the following nodes and edges.  An autozoom is also run.
     *
     * @param showNodes  nodes to show
     * @param showEdges  edges to show
     */
    public void showOnlyTheseNodesAndEdges(List<TGNode> showNodes, List<TGEdge> showEdges) {
        showOnlyTheseNodesAndEdges(showNodes, showEdges, true, false);
    }

    /**
     * Returns the controller to show only the following nodes and edges.  
     *
     * @param showNodes  nodes to show
     * @param showEdges  edges to show
     * @param autozoom   true if want autozoom to occur
     * @param checkLegend  if true, check that the controller is not turning on a node that the user has unmarked in the legend.
     */
    public void showOnlyTheseNodesAndEdges(List<TGNode> showNodes, List<TGEdge> showEdges, boolean autozoom, boolean checkLegend) {

        deselectAllNodes();
        hideAllNodesAndEdges();

        if (showNodes != null) {
            for (TGNode tgNode : showNodes) {
                String nodesetID = tgNode.NodesetID;

                boolean display = false;
                if (checkLegend) {
                    display = frame.getLegendDialog().isThisNodesetChecked(nodesetID);
                }

                // This is the same as "!checkLegend || display": without the legend check every
                // node is shown.
                if ((checkLegend && display) || (checkLegend == false)) {
                    try {
                        showNode(tgNode);
                                                
                        // While a timeslice is active, the label and the OrgNode are replaced with
                        // the node's version for that time, when one exists.
                        if (getCurrentTimeSlice() != null){
                            OrgNode dp = tgNode.getOrgNodeForThisTime();
                             if (dp != null){
                                tgNode.setLabel(dp.getTitle());
                                tgNode.setOrgNode(dp);
                             }
                        }
                     
                    } catch (TGException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        // A null edge list returns here, so the nodes are shown but no autozoom, repaint or jiggle
        // takes place.
        if (showEdges == null) {
            return;
        }
        for (TGEdge tgEdge : showEdges) {

            boolean display = false;
            if (checkLegend) {
                display = frame.getLegendDialog().isThisGraphChecked(tgEdge.getEdge().getGraph().getId());
            }


            if ((checkLegend && display) || (checkLegend == false)) {
                showEdge(tgEdge);
            }
        }

        if (autozoom) {
            runAutoZoom();
        }

        tgPanel.repaint();
        tgPanel.jiggle();

    }

    /**
     * Adds the following nodes and edges.  
     *
     * @param addNodes  nodes to add or edit, as a list of TGNodes
     * @param addEdges  edges to add or edit, as a list of TGEdges
     * @param autozoom   true if want autozoom to occur
     * @param deselectExistingNodes not used; all nodes are always deselected first
     * 
     */
    public void addTheseNodesAndEdges(List<TGNode> addNodes, List<TGEdge> addEdges, boolean autozoom, boolean deselectExistingNodes) {

        // The deselectExistingNodes flag is ignored. Nodes are always deselected first.
        deselectAllNodes();

        List<OrgNode> orgNodes = new ArrayList<OrgNode>();
        for (TGNode tgNode : addNodes) {
            orgNodes.add(tgNode.getOrgNode());
        }

        List<Edge> ErrorOrgLinks = new ArrayList<Edge>();
        for (TGEdge tgEdge : addEdges) {
            ErrorOrgLinks.add(tgEdge.getEdge());
        }

        // Nothing is shown directly here. Visibility rules are added to the view model, and the
        // display changes through this controller's view-model listeners.
        getViewModel().addRule(GenericRules.createByElementListRule(orgNodes, true), ViewProperty.NODE_VISIBILITY);
        getViewModel().addRule(GenericRules.createByElementListRule(ErrorOrgLinks, true), ViewProperty.EDGE_VISIBILITY);

        if (autozoom) {
            runAutoZoom();
        }
        tgPanel.repaint();
        tgPanel.jiggle();        

    }



    /**
     * Returns the list of drawable edges
     * 
     * @return list of drawable edges
     */
    public List<TGEdge> getVisibleDrawableEdgeList() {
        Iterator i = tgPanel.getVisibleLocality().getEdges();
        List<TGEdge> edgeList = new ArrayList<TGEdge>();
        // A null iterator gives null, not an empty list, so callers must check for it.
        if (i == null) {
            return null;
        }

        while (i.hasNext()) {
            edgeList.add((TGEdge) i.next());
        }
        return edgeList;
    }

    /**
     * Returns the list of drawable nodes
     * 
     * @return list of drawable nodes
     */
    public List<TGNode> getVisibleDrawableNodeList() {
        List v = tgPanel.getVisibleLocality().getNodeVector();
        List<TGNode> nodeList = new ArrayList<TGNode>();
        for (Object o : v) {
            TGNode tempNode = (TGNode) o;
            nodeList.add(tempNode);
        }
        return (nodeList);
    }

    /**
     * Used to undo a visualizer operation. All actions are stored in the undo
     * stack.
     */
    public void undoMenu() {
        Undo.pop();
        oraController.addEventString("<Visualizer>Undo called.");
        frame.repaint();
    }

    /**
    * An event from the DrawableController that indicates a Nodeset has been created.
    * 
    * @param nodeset The Nodeset for which to create drawable nodes.
    */
    public void createDrawableNodesForNodeset(Nodeset nodeset) {
        addNodesetToTGPanel(nodeset);
    }

    /**
     * Adds a node set to the main panel for the Visualizer.
     * 
     * @param nodeset
     *        Nodeset to add
     */
    void addNodesetToTGPanel(Nodeset nodeset) {
        int layoutRadius = 800;
        Point center = getMidPoint();
        for (OrgNode n : nodeset.getNodes()) {
            addNodeInternal(layoutRadius, nodeset, center, n);
        }
    }

    /**
     * Adds a node set to the main panel for the Visualizer. If the bundle's
     * nodeMap is not empty, its values are added instead of the nodeset's nodes.
     * 
     * @param nodeset
     *        Nodeset to add
     * @param bundle
     *        Bundle containing the node map
     */
    void addNodesetToTGPanel(Nodeset nodeset, MetaMatrixBundle bundle) {
        int layoutRadius = 800;
        Point center = getMidPoint();

        Iterable<OrgNode> nodes = nodeset.getNodes();

        Map<OrgNode, OrgNode> nodeMap = bundle.nodeMap;
        // An empty or null map falls back to the nodeset's own nodes. loadEntireMetaMatrix passes
        // the same bundle for every nodeset, so a non-empty map adds its values once per nodeset,
        // keyed and typed by that nodeset each time.
        if (nodeMap != null && nodeMap.values().size() >= 1) {
            nodes = nodeMap.values();
        }
        for (OrgNode n : nodes) {
            addNodeInternal(layoutRadius, nodeset, center, n);
        }
    }

    /**
     * Adds the given OrgNodes and reloads the legend.
     * 
     * @param nj
     *        the OrgNodes to add
     * @return the created TGNodes
     */
    public List<TGNode> addOrgNodes(Iterable<OrgNode> nj) {
        List<TGNode> newnodes = addOrgNodes(nj, false);
        reloadLegend(getNodeStyle());
        return newnodes;
    }

    /*
     * Adds the given OrgNodes at the center of the panel.
     */
    public List<TGNode> addOrgNodes(Iterable<OrgNode> nj, boolean autozoom) {
        List<TGNode> newnodes = new ArrayList<TGNode>();
        int layoutRadius = 800;
        Point center = getMidPoint();

        int zeroX = tgPanel.getWidth() / 2;
        int zeroY = tgPanel.getHeight() / 2;

        for (OrgNode n : nj) {
            // addNodeInternal places each node at a random radial offset, but the loop below moves
            // it to the panel center. For example, on an 800x600 panel every new node starts at
            // (400, 300).
            List<TGNode> ts = addNodeInternal(layoutRadius, n.getContainer(), center, n);
            if (ts != null) {
                for (TGNode t : ts) {
                    t.setNodeDrawingType(getNodeStyle());
                    t.setDrawX(zeroX);
                    t.setDrawY(zeroY);
                    // This syncs the layout position with the draw position that was just set, so
                    // the node does not jump back to its random location.
                    tgPanel.updatePosFromDraw(t);
                    newnodes.add(t);
                }
            }
        }

        if (autozoom) {
            runAutoZoom();
        }
        return newnodes;
    }

    /* Remove the node's TGNode from the tgpanel */
    public boolean removeOrgNode(OrgNode orgNode) {
        TGNode tgnode = getTGNode(orgNode);
        return tgPanel.deleteNode(tgnode);
    }

    /*
     * Adds the given OrgNodes at the given location.
     */
    public List<TGNode> addOrgNodes(List<OrgNode> nj, Point loc) {
        TGNode t = null;
        // Null or empty input returns null, not an empty list.
        if (nj == null || nj.size() == 0) {
            return null;
        }
        List<TGNode> ts = addNodesInternal(loc, nj);

        if (ts == null) {
            return null;
        }

        for (TGNode tgn : ts) {
            tgn.setNodeDrawingType(getNodeStyle());
            t = tgn;
        }

        reloadLegend(getNodeStyle());
        return ts;
    }

    /* Adds a single OrgNode to the panel */
    public boolean addOrgNode(OrgNode orgNode) {
        int layoutRadius = 800;
        Point center = getMidPoint();
        TGNode t = null;
        List<TGNode> ts;

        if (orgNode == null) {
            return false;
        }

        ts = addNodeInternal(layoutRadius, orgNode.getContainer(), center, orgNode);
        if (ts == null) {
            return false;
        }

        for (TGNode tgn : ts) {
            tgn.setNodeDrawingType(getNodeStyle());
            t = tgn;
        }

        reloadLegend(getNodeStyle());
        return true;
    }

    public TGEdge addEdge(Edge edge) {
        TGEdge tgEdge = addEdgeInternal(edge.getGraph(), edge);
        repaint();

        reloadLegend(getNodeStyle());

        return tgEdge;
    }

    public List<TGEdge> addEdges(Iterable<Edge> el) {
        List<TGEdge> addedEdges = new ArrayList<TGEdge>();
        for (Edge edge : el) {
            addedEdges.add(addEdgeInternal(edge.getGraph(), edge));
        }
        repaint();
        return addedEdges;
    }

    /*
     * This is used internally, not exposed to the DrawableController.
     * All nodes are placed at the given point.
     */
    private List<TGNode> addNodesInternal(Point p, Iterable<OrgNode> l) {
        List<TGNode> retList = new ArrayList<TGNode>();
        for (OrgNode o : l) {
            Nodeset ns = o.getContainer();
            String nodesetId = ns.getId();
            String nodesetType = ns.getType();
            String nodeId = o.getId();
            String nodeLabel = o.getTitle();
            // A node with an empty title is labelled with its id instead.
            if (nodeLabel.length() == 0) {
                nodeLabel = nodeId;
            }
            String key = createNodeKey(nodesetId, nodeId);
            TGNode node;

            try {
                node = new TGNode(nodeId, nodeLabel, nodesetType, this);
                // The OrgNode is mapped before the remaining setup. If a later step throws, the
                // map still holds the failed TGNode.
                orgNodeMap.put(o, node);
                node.setFade(0.4);
                node.setOrgNode(o);
                node.setKey(key);
                node.setNodeType(nodesetType);
                node.setNodesetID(nodesetId);
                node.setLocation(new Point(p.x, p.y));
                // The node is always registered as shown first, then hidden if the view model says
                // it is invisible. This keeps it in the panel for later visibility changes.
                showNode(node);
                if (!viewData.getViewModel().getValue(ViewProperty.NODE_VISIBILITY, o)){
                    hideNode(node);
                }
                retList.add(node);
            } catch (Exception exception) {
            }
        }
        return retList;
    }

    /**
     * Creates a TGNode for the OrgNode, placed at a random offset within
     * layoutRadius around newRadialPt.
     * 
     * @param layoutRadius
     *        maximum distance from newRadialPt
     * @param nodeset
     *        the node's nodeset
     * @param newRadialPt
     *        java.awt.Point
     * @param o
     *        the OrgNode
     * @return the created nodes, or null on failure
     */
    private List<TGNode> addNodeInternal(int layoutRadius, Nodeset nodeset, Point newRadialPt, OrgNode o) {
        List<TGNode> retList = new ArrayList<TGNode>();
        String nodesetType = nodeset.getType();
        String nodeId = o.getId();
        String nodeLabel = o.getTitle();
        if (nodeLabel.length() == 0) {
            nodeLabel = nodeId;
        }
        String key = createNodeKey(nodeset.getId(), nodeId);
        TGNode node;
        try {
            node = new TGNode(nodeId, nodeLabel, nodesetType, this);
            orgNodeMap.put(o, node);
            node.setOrgNode(o);
            node.setKey(key);
            node.setNodeType(nodesetType);
            node.setNodesetID(nodeset.getId());
            Point p = new Point(newRadialPt.x, newRadialPt.y);
            // The distance is in [0, layoutRadius) and the angle is in [0, 2π). With layoutRadius
            // 800, each node lands within 800 units of newRadialPt.
            Point2D pt = convertPolarToCartesian(random.nextDouble(), random.nextDouble() * 2d * Math.PI, layoutRadius);
            int ssx = (int) pt.getX();
            int ssy = (int) pt.getY();
            p.x += ssx;
            p.y += ssy;
            node.setLocation(p);
            showNode(node);
            if (!viewData.getViewModel().getValue(ViewProperty.NODE_VISIBILITY, o)){
                hideNode(node);
            }
            retList.add(node);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return retList;
    }

    /**
     * Converts polar coordinates to cartesian ones. r is scaled by radius,
     * theta is the angle in radians; returns the x and y offsets as a Point2D.
     */
    private Point2D convertPolarToCartesian(double r, double theta, int radius) {
        double delX, delY;
        r = r * radius;
        // Because x uses sin and y uses cos, theta 0 points along +y. For example, r 0.5, radius
        // 800 and theta 0 give (0, 400).
        delX = r * Math.sin(theta);
        delY = r * Math.cos(theta);
        return new Point2D.Double(delX, delY);
    }

    /**
     * Builds the key of a node from its nodeset id and its node id.
     * 
     * @param orgNodesetId
     *        java.lang.String
     * @param orgNodeId
     *        java.lang.String
     * @return java.lang.String
     */
    public static String createNodeKey(String orgNodesetId, String orgNodeId) {
        // This must match getNodeKey. Nodes are stored under this key, and addEdgeInternal finds
        // an edge's endpoints with getNodeKey. For example, nodeset "agent" and node "a1" give
        // "agent::a1".
        return orgNodesetId + "::" + orgNodeId;
    }

    /**
     * Visualize a MetaMatrix
     * 
     * @param mmNetwork
     *        metaMatrix
     */
    public void visualizeMetaMatrix(MetaMatrix mmNetwork) {
        visualizeMetaMatrix(mmNetwork, true, null);
    }

    /**
     * Visualize a matrix.
     * 
     * @param metaMatrix
     *        meta matrix
     * @param zoom
     *        zoom
     * @param graph
     *        graph
     */
    public void visualizeMetaMatrix(MetaMatrix metaMatrix, boolean zoom, Graph graph) {
        visualizeMetaMatrix(metaMatrix, zoom, true, graph);
    }

    /**
     * Visualize a MetaMatrix.
     * 
     * @param metaMatrix
     *        meta matrix
     * @param zoom
     *        zoom
     * @param help
     *        help - not used
     * @param graph
     *        graph
     */
    public void visualizeMetaMatrix(MetaMatrix metaMatrix, boolean zoom, boolean help, Graph graph) {
        MetaMatrixBundle bundle = new MetaMatrixBundle();
        bundle.matrix = metaMatrix;
        visualizeMetaMatrix(bundle, zoom, help, graph);
    }

    /**
     * Visualize a MetaMatrix.
     * 
     * @param bundle
     *        bundle
     * @param zoom
     *        zoom
     * @param layout
     *        layout
     * @param graph
     *        graph
     */
    public void visualizeMetaMatrix(MetaMatrixBundle bundle, boolean zoom, boolean layout, Graph graph) {
        // The listener and view data of the previously shown dynamic network are removed before
        // the new matrix is attached, so it no longer drives this view.
        if (getCurrentMetaMatrix().getDynamicMetaMatrix()!=null) {
            // remove existing listener
            getCurrentMetaMatrix().getDynamicMetaMatrix().removeListener(eventListener);
            ViewDataController.removeViewData(getCurrentMetaMatrix().getDynamicMetaMatrix());
        }

        initializeDataListener(bundle.matrix);
        // viewData must be set before loadEntireMetaMatrix, because each added node checks its
        // NODE_VISIBILITY in viewData's view model.
        viewData = ViewDataController.getViewData(bundle.matrix);

        // listen to changes in the ViewModel and update the visualization
        viewData.getViewModel().addViewModelChangeListener(this, ViewProperty.NODE_COLOR);
        viewData.getViewModel().addViewModelChangeListener(this, ViewProperty.NODE_VISIBILITY);
        viewData.getViewModel().addViewModelChangeListener(this, ViewProperty.EDGE_VISIBILITY);
        viewData.getViewModel().addViewModelChangeListener(this, ViewProperty.EDGE_COLOR);
        viewData.getViewModel().addViewModelChangeListener(this, ViewProperty.NODE_SIZE);
        viewData.getViewModel().addViewModelChangeListener(this, ViewProperty.ELEMENT_SELECTION);

        setCurrentMetaMatrix(bundle.matrix);
        // Drawing stays off during the bulk load and is turned back on only after the layout
        // decision below.
        turnOffDrawing();

        int sizeNodes = 0;
        long sizeLinks = 0L;
        if (graph == null) {
            sizeNodes = bundle.matrix.getNodeCount();
            sizeLinks = bundle.matrix.getEdgeCount();
        } else {
            sizeNodes = graph.getSourceNodeset().getSize();
            // When source and target are the same nodeset, its nodes are counted only once. For
            // example, 30 source and 20 target nodes give 50, while a single nodeset of 30 gives
            // 30.
            if (graph.getSourceNodeset() != graph.getTargetNodeset()) {
                sizeNodes += graph.getTargetNodeset().getSize();
            }
            sizeLinks = graph.getEdgeCount();
        }

        // The current entity style is saved, because frame.loadPreferences may replace it. It is
        // restored right after.
        String tempStyle = entityStyle;

        loadEntireMetaMatrix(bundle);

        frame.loadPreferences();

        setEntityStyle(tempStyle);
        // This is queued on the event thread, so the frame may already have been closed and set to
        // null by the time it runs.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                if (VisualizerController.this.frame != null) {
                    frame.getLegendDialog().loadMetaMatrix(bundle.matrix);
                }
            }
        });

        // The link count is compared with ENTITY_COUNT_CUTOFF (5000): mouse-overs turn off once
        // there are more than 5000 links.
        if (sizeLinks > VisualizerController.ENTITY_COUNT_CUTOFF) {
            setShowMouseOvers(false);
        }

        //Small networks get the layout started right away
        if (sizeNodes < 500) {
            tgPanel.tgLayout.start();
            jiggle();
        }

        turnOnDrawing();
        // Edge weights and the view-model colors and visibility are applied only after every node
        // and edge exists, so each one receives them.
        computeEdgeWeights(logScaleEdges);

        // Update node colors.
        viewModelNodeColorChanged();

        // Hide or show nodes
        viewModelNodeVisibilityChanged();

        // Hide or show edges
        viewModelEdgeVisibilityChanged();

        // Source edge colors.
        sourceEdgeColorMenu();

        javax.swing.SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                if (VisualizerController.this.frame != null) {
                    reloadLegend();
                }
            }
        });

    }

    /**
     * Creates metanodes from the Newman grouping.
     * @param metaNetwork 
     */
    private void autoCreateMetaNodes(MetaMatrix metaNetwork) {
        long bTime = new java.util.Date().getTime();

        // Newman grouping runs on the "union" network. The property is set only on success, but
        // metanodes are still requested by "newman" either way.
        Algorithms.MeasureValue newman = Algorithms.computeNewman(metaNetwork, "union");
        if (newman.success) {
            setDrawableNodeProperty(metaNetwork, "newman", newman);
        }
        trace.out("Done Computing Newman");

        long eTime = new java.util.Date().getTime();
        // This prints the elapsed time in milliseconds.
        System.out.println(eTime - bTime);

        getFrame().getMetaNodeManager().createMetaNodeByProperty("newman");
    }

    /**
     * The new loadEntireMetaMatrix
     * 
     * @param bundle
     *        bundle with the matrix to be loaded
     */
    private void loadEntireMetaMatrix(MetaMatrixBundle bundle) {
        for (Nodeset nodeset : bundle.matrix.getNodesets()) {
            addNodesetToTGPanel(nodeset, bundle);
        }

        for (Graph graph : bundle.matrix.getGraphs()) {
            addGraphToTGPanel(graph);
        }
    }

    /**
    * An event from the DrawableController that indicates a Graph has been created.
    * 
    * @param graph The Graph for which to create drawable edges.
    */
    public void createDrawableEdgesForGraph(Graph graph) {
        addGraphToTGPanel(graph);
    }

    /**
     * Adds a Graph (i.e., a links set between two Entity / node sets to the TGPanel.
     * 
     * @param links
     *        Graph of edges to add
     */
    void addGraphToTGPanel(Graph links) {
        for (Edge originalEdge : links.getLinks()) {
            addEdgeInternal(links, originalEdge);
        }
    }

    private TGEdge addEdgeInternal(Graph links, Edge orgEdge) {
        String fromKey = getNodeKey(orgEdge.getSourceNode());
        String toKey = getNodeKey(orgEdge.getTargetNode());
        float weight = orgEdge.getValue();
        // Zero-weight edges are never drawn and return null. addEdges still puts that null into
        // its returned list.
        if (weight == 0.0f) {
            return null;
        }
        TGNode from = getTgPanel().findNode(fromKey);
        TGNode to = getTgPanel().findNode(toKey);
        TGEdge tgEdge = null;
        try {
            tgEdge = new TGEdge(from, to, weight, 0.25f, this);
            tgEdge.setEdge(orgEdge);
            addEdge(orgEdge, tgEdge);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return tgEdge;
    }

    /**
     * This must produce the same key format as createNodeKey, or edge endpoints will not be found.
     */
    public static String getNodeKey(OrgNode n) {
        String ns = n.getContainer().getId();
        return ns + "::" + n.getId();
    }

    public void addEdge(Edge pme, TGEdge tgdl) {
        tgdl.setMetaMatrixEdge(pme);
        // Visibility is read before the edge is shown: an edge stays visible only when both of its
        // endpoint nodes are visible. It is recorded in orgEdgeMap either way.
        boolean isVisible = tgPanel.getVisibleLocality().isNodeVisible(tgdl.from) && tgPanel.getVisibleLocality().isNodeVisible(tgdl.to);

        List<Edge> edgeList = new ArrayList<Edge>();
        edgeList.add(pme);

        getTgPanel().showEdgeAlways(tgdl);
        if (!isVisible) {
            tgPanel.hideEdge(tgdl);
        }
        orgEdgeMap.put(pme, tgdl ); 
    }

    public void toggleSingleEdge(TGEdge edge, boolean value) {
        List<Edge> x = new ArrayList<Edge>();
        x.add(edge.getEdge());
        getViewModel().addRule(GenericRules.createByElementListRule(x, value), ViewProperty.EDGE_VISIBILITY);
    }

    public void toggleSingleNode(TGNode node, boolean value) {
        List<OrgNode> x = new ArrayList<OrgNode>();
        x.add(node.getOrgNode());
        getViewModel().addRule(GenericRules.createByElementListRule(x, value), ViewProperty.NODE_VISIBILITY);
    }

    /**
     * Shows edges for small graphs; switches large graphs to the pixel style
     * without labels and self loops.
     */
    void adjustForLargeGraphsOld(long sizeLinks, long sizeNodes) {
        // Edges are shown only when both limits hold: fewer than 10000 links and fewer than 5000
        // nodes. Otherwise the pixel style is used, with labels and self loops turned off.
        if ( (sizeLinks < EDGE_COUNT_CUTOFF) && (sizeNodes < ENTITY_COUNT_CUTOFF)) {
            setShowEdges(true);
        } else {
            setEntityStyle("pixel");
            setShowLabels(false);
            setShowSelfLoops(false);
        }
    }

}// class
