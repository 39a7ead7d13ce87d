package edu.cmu.casos.visualizer;
import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.draft.views.ViewDataController;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.LocalRule;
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
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.ImageWizard;
import edu.cmu.casos.util.Pair;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachEdge;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.view.LargeNodeRenderer;
import edu.cmu.casos.visualizer.touchgraph.view.MeasureContainerScaler;
import edu.cmu.casos.visualizer.touchgraph.view.MetaNode;
import edu.cmu.casos.visualizer.undo.VisualizerUndoMethods;
import java.awt.Dimension;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrixWriter;
import edu.cmu.casos.visualizer.touchgraph.NodeSelectionManager;
import edu.cmu.casos.visualizer.touchgraph.graphelements.GraphEltSet;
import edu.cmu.casos.visualizer.touchgraph.view.MetaEdge;
import gnu.trove.map.hash.THashMap;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import org.apache.commons.collections.ListUtils;
import edu.cmu.casos.algorithms.metamatrix.SubMetaMatrix;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeVisibilityRules;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperByNodesetRule;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperLinkRule;
import gnu.trove.set.hash.THashSet;
import java.awt.Component;
import java.util.Set;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.SwingUtilities;
import edu.cmu.casos.gui.CasosImageChooser;
import edu.cmu.casos.visualizer.dialogs.VectorMapDialog;
import edu.cmu.casos.visualizer.dialogs.VisualizerLegendDialog;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;
import java.lang.reflect.Method;
import java.util.Arrays;
import javax.swing.filechooser.FileFilter;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeColorRules;
import edu.cmu.casos.gui.controls.color.ColorDistribution;
import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.visualizer.dialogs.CircleAttributeMeasureLayoutDialog;
import edu.cmu.casos.visualizer.dialogs.MultipleDimensionalLayout;
import edu.cmu.casos.visualizer.dialogs.UniversalLegend;
import edu.cmu.casos.visualizer.touchgraph.TGPoint2D;
import edu.cmu.casos.visualizer.touchgraph.view.EdgeRenderer;
import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.TreeSet;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import edu.cmu.casos.draft.views.xml.ViewModelImporter;
import edu.cmu.casos.draft.views.xml.ViewModelXML;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.visualizer.components.ColorGenerator;
import edu.cmu.casos.visualizer3d.ThreeDeeFrame;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintStream;
import javax.swing.JPopupMenu;
import javax.swing.text.AttributeSet;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeVisibilityRules;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.util.MeasureContainer;
import edu.cmu.casos.visualizer.components.ColorSelectPanel;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.OraGIS;
import edu.cmu.casos.gis.util.KMLWriter;
import edu.cmu.casos.gui.controls.ToggleablePanel;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.ora.OraFileFormat;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.visualizer.dialogs.NodeLinkFinderDialog;
import edu.cmu.casos.wordcloud.WordCloudFrame;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import edu.cmu.casos.draft.views.ViewData;
import edu.cmu.casos.draft.views.ViewModelChangeEvent;
import edu.cmu.casos.gui.CasosFontChooser;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaNode;
import edu.cmu.casos.metamatrix.DeltaNodeset;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventListener;
import edu.cmu.casos.ora.gui.matrixeditor.panel.controller.EditorController;
import edu.cmu.casos.visualizer.dialogs.MultipleAttributeMeasureDialog;
import edu.cmu.casos.visualizer.simulation.MicroSimulationDialog;
import edu.cmu.casos.visualizer.touchgraph.view.AbstractNodeRenderer;
import edu.cmu.casos.visualizer.touchgraph.view.DrawableNode;
import java.awt.Graphics;
import java.io.FileWriter;
import java.util.Date;
import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeColorRules;
import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.visualizer.dialogs.AttributeMeasureViewerDialog;
import edu.cmu.casos.visualizer.layout.CircleGroupsLayout;
import edu.cmu.casos.visualizer.pluginrelated.PluginClassLoader;
import edu.cmu.casos.visualizer.pluginrelated.RunnableLayout;
import edu.cmu.casos.visualizer.touchgraph.view.MediumNodeRenderer;
import javax.swing.JMenuItem;
import edu.cmu.casos.visualizer.layout.ComponentLayout;
import edu.cmu.casos.visualizer.layout.HivePlotLayout;
import edu.cmu.casos.visualizer.layout.MultiLevelLayout;
import edu.cmu.casos.visualizer.touchgraph.mirror.MirrorManager;
import edu.cmu.casos.visualizer.touchgraph.mirror.MirrorPanel;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * 
 * VisualizerController.java This is the controller for the visualizer. It is
 * the drawable controller for the touchgraph canvas.
 *
 * This controller drives the touchgraph canvas. It keeps menu selections, stored preferences and
 * canvas state in step, and it places, sizes and styles nodes from properties, measures and
 * layouts.
 *
 * Middleman class between the visualizer and the {@link TouchgraphCanvas}. It does some updating of the display when a method is called that
 * updates the metamatrix.
 *
 * Controller for the 2-D Touchgraph visualizer. It turns menu actions into changes to the canvas,
 * the edge scaling and the edge colour rules, and logs them through oraController.
 *
 * Controller for the TouchGraph canvas. It turns menu actions into view-model rules, keeps the
 * time-slice state and supplies cards to the universal legend.
 *
 * Visualizer controller for TouchGraph nodes and edges. It handles the label, title, image,
 * comment and curve menus, drag-and-drop of images and DynetML files, and loading meta-networks
 * into the canvas.
 *
 * Keeps the touchgraph canvas in step with two sources: view model property changes and add,
 * change, remove and clear events from the dynamic meta-network.
 *
 * Controller of the visualization. It handles the drawing, persistence and viewing
 * of the TGNodes in the touchgraph, with the VisualizerFrame as the UI.
 *
 * @see DrawableController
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

    /** is on if edge rigidity should be scaled */
    private boolean scaleLinkRigidity = false;

    /**
     * Set while several view-model rules are applied in one batch, then cleared before a single
     * explicit viewModelNodeVisibilityChanged() call.
     */
    private boolean ignoreViewModelUpdates = false;
    private boolean ignoreAllViewModelUpdates = false;
    private List plugins;
    private final int oraImgVersion = 1;


    /**
     * When false, the size cycle skips "pixel".
     */
    private boolean allowPixelStyle = true;
  /**
   * Indicates whether the user may drag nodes to new locations on the graph
   * panel.
   */
  private boolean allowClickToEdit = false;

    /**
     * Starts as Default. Only labelCenterMenu changes it here, and painting code reads it through
     * getLabelStyle.
     */
    private LabelStyle labelstyle = LabelStyle.Default;
    public static final long EDGE_COUNT_CUTOFF = 10000;
    public static final long ENTITY_COUNT_CUTOFF = 5000;

    /**
     * The visual component of the visualizer.
     */
    private TouchgraphCanvas tgPanel;
    /**
     * The fixed seed makes the random starting layout repeat from run to run, as long as nodes are
     * added in the same order.
     */
    private final Random random = new Random(101);

    /**
     * visibleLocality is the container holding the graph elements that are displayed.
     */
    private VisibleLocality visibleLocality;
    /**
     * Holds the node size style, e.g. "pixel", "small", "medium" or "large". It is stored in the
     * model under "Visualizer Node Style".
     */
    private String entityStyle;
    private boolean showEdgeWeights;
    private boolean showNumberOfCurves;
    private boolean showComments = true;
    /**
     * The default edge width is 0.5. The setter repaints, so a change shows at once.
     */
    private float edgeWidth = 0.5f;
    /**
     * A copy of the current fuzzy groups pulled from the model.
     */
    private List<? extends FuzzyGroup> currentFuzzyGroups;
	/**
	 * Slices as loaded. getOriginalTimeslices always returns this list, even while clusters are
	 * active.
	 */
	private List<Timeslice> timeslices;
    private HashMap<Long, List<Timeslice.DeltaNode>> nodesByDates;
    private Font commentFont;
    /**
     * The font of node and link labels; the frame sets it, and the font size control resizes it.
     */
    public Font font = new Font("Dialog", Font.PLAIN, 10);

    /**
     * This map is handed out directly by getIconImageList, so callers share and change this one
     * instance.
     */
    private final HashMap<String, BufferedImage> iconImageList = new HashMap<String, BufferedImage>();
    private boolean showLinkLabels = false;
    private boolean showMeasureCharts = false;

    // Visibility
    private int complexityThresh = 1000;
    /** Disables repainting */
    boolean disableRepaint = false;
    /** The current timeslice */
    private Timeslice currentTimeSlice = null;

	/**
	 * While set, getTimeslices returns clusters instead of timeslices, so index-based slice
	 * lookups resolve against the clusters.
	 */
	private boolean isClustered = false;
    /** The clusters that may be applied */
    private List<Timeslice> clusters;

    /**
     * For loading in the images.
     */
    private boolean imagesuccess = false;

    /**
     * The current color of comments
     */
    private Color currentCommentColor = Color.blue;

    /**
     * saves the previous comment color (see color choose dialog)
     */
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
        frame.getTouchgraphLayoutPanel().reset();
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

    /**
     * The layout size is 95% of the smaller panel side, truncated to an int. For example, an
     * 800x600 panel gives 570.
     */
    private static int getInitialLayoutSize(VisualizerFrame f) {
        Dimension d = f.getTgPanel().getSize();
        return (int) ((int)Math.min(d.getWidth(), d.getHeight()) * 0.95);
    }

    private void turnOnDrawing() {
        frame.getTgPanel().setIgnoreRepaint(false);
        frame.getTgPanel().setVisible(true);
        frame.getTgPanel().cursorNormal();
        frame.repaint();
    }

    /**
     * This is the counterpart of turnOnDrawing. Painting stays suppressed and the busy cursor
     * stays shown until that method runs.
     */
    public void turnOffDrawing() {
        frame.getTgPanel().setIgnoreRepaint(true);
        frame.getTgPanel().setVisible(false);
        frame.getTgPanel().cursorBusy();
    }

  /**
   * Indicates which layout to use, standard layout or the layout for large
   * graphs.
   */
  public enum Layout { Default, DefaultForLarge }

    void adjustForLargeGraphs(long numEdges, long numNodes, boolean hideLinks, boolean hideLabels, boolean hideArrows) {
        if (!hideLinks) {
            setShowEdges(true);
        } else {
            setShowEdges(false);
        }

        // The hide flags only ever turn labels and arrows off. They never turn them back on.
        if (hideLabels)
            setShowLabels(false);

        if (hideArrows)
            setShowArrows(false);

        // More than 500 nodes selects the large-graph layout.
        if (numNodes > 500) {
            setActiveLayout(Layout.DefaultForLarge);
        } else {
            setActiveLayout(Layout.Default);
        }

        // At 10000 or more edges, or 5000 or more nodes, nodes switch to pixel style and self
        // loops are hidden.
        if (numEdges >= EDGE_COUNT_CUTOFF || numNodes >= ENTITY_COUNT_CUTOFF) {
            allowPixelStyle = true;
            setEntityStyle("pixel");
            setShowSelfLoops(false);
        }
    }

    void adjustLargeVisibility(boolean hideIsolates, boolean hidePendant) {
        if (hideIsolates) {
            forceHideIsolates();
        }
        if (hidePendant) {
            hidePendantEntitiesMenu();
        }
    }

    @Override
    public void setShowLabels(boolean value) {
        frame.getMenuManager().getMenuActionMap().getAction("showLabels").setSelected(value);
        tgPanel.setShowLabels(value);
        // When labels are turned off globally, every node's own label flag is set back to true.
        if (!value) {
            Iterator nodes = tgPanel.getAllNodes().getNodes();
            while (nodes != null && nodes.hasNext()) {
                ((TGNode) nodes.next()).setShowLabel(true);
            }
        }

        getPreferencesModel().setBooleanValue("Visualizer Show Labels", new Boolean(value));
    }

    /**
     * The panel center is truncated to int coordinates.
     */
    private Point getMidPoint() {
        Point p = new Point();
        p.x = (int) frame.getTgPanel().getCenter().x;
        p.y = (int) frame.getTgPanel().getCenter().y;
        return p;
    }

    @Override
    public void setShowEdges(boolean value) {
        model.setBooleanValue("Visualizer Show Links", new Boolean(value));
        frame.getMenuManager().showLinksMenu.setSelected(value);
        tgPanel.setPaintEdges(value);
        tgPanel.repaint();
    }

    public void showTransparency(boolean value) {
        Iterator nodes = tgPanel.getAllNodes().getNodes();
        while (nodes.hasNext()) {
            ((TGNode) nodes.next()).turnOnOcurranceTransparency(value);
        }
        tgPanel.repaint();

    }

    public void setShowMouseOvers(boolean value) {
        model.setBooleanValue("Visualizer Show Mouse Overs", new Boolean(value));
        frame.getMenuManager().showMouseOversMenu.setSelected(value);
        tgPanel.setShowMouseOvers(value);
    }

    public void setLogScaleNodes(boolean value) {
        logScaleNodes = value;
        // nodeScaler is null until a measure-based sizing has run. The flag is still stored and
        // shown in the menu.
        if (nodeScaler != null) {
            nodeScaler.setUseLogScale(logScaleNodes);
        }
        frame.getMenuManager().logScaleNodesMenu.setSelected(logScaleNodes);
        tgPanel.repaint();
    }

    /**
     * This must be called before any method that reads visibleLocality, because the locality is
     * cached from the canvas here.
     */
    public void setTGCanvas(TouchgraphCanvas t) {
        tgPanel = t;
        this.visibleLocality = tgPanel.getVisibleLocality();
        t.setController(this);
    }

    @Override
    public VisualizerFrame getFrame() {
        return frame;
    }

    public TouchgraphCanvas getTgPanel() {
        return tgPanel;
    }

    @Override
    public void setShowSelfLoops(boolean value) {
        model.setBooleanValue("Self loops", new Boolean(value));
        frame.getMenuManager().showSelfLoopsMenu.setSelected(value);
        tgPanel.setPaintSelfLoops(value);
        tgPanel.repaint();

    }

    @Override
    public ArrayList<OrgNode> getVisibleOrgNodeList() {
        final ArrayList<OrgNode> nodeList = new ArrayList<OrgNode>();
        TGForEachNode fen = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                OrgNode node = n.getOrgNode();
                nodeList.add(node);
            }
        };
        getTgPanel().getVisibleNodes().forAllNodes(fen);
        return nodeList;
    }

    public ArrayList<OrgNode> getTotalOrgNodeList() {
        final ArrayList<OrgNode> nodeList = new ArrayList<OrgNode>();

        TGForEachNode fen = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                OrgNode node = n.getOrgNode();
                nodeList.add(node);
            }
        };
        getTgPanel().getAllNodes().forAllNodes(fen);
        return nodeList;
    }

    @Override
    public ArrayList<Edge> getVisibleEdgeList() {
        final ArrayList<Edge> edgeList = new ArrayList<Edge>();
        TGForEachEdge fee = new TGForEachEdge() {
            public void forEachEdge(TGEdge e) {
                // Edges with no meta-matrix edge are left out of the list.
                Edge edge = (Edge) e.getMetaMatrixEdge();
                if (edge != null) {
                    edgeList.add(edge);
                }
            }
        };
        getTgPanel().getVisibleNodes().forAllEdges(fee);
        tgPanel.getVisibleLocality();
        return edgeList;
    }

    public ArrayList<Edge> getVisibleEdgeListOnlyDotted() {
        final ArrayList<Edge> edgeList = new ArrayList<Edge>();
        // Unlike getVisibleEdgeList, this does not filter out edges with no meta-matrix edge, so
        // the list may contain nulls.
        TGForEachEdge fee = new TGForEachEdge() {
            public void forEachEdge(TGEdge e) {
                if (e.isDotted()) {
                    Edge edge = (Edge) e.getMetaMatrixEdge();
                    edgeList.add(edge);
                }
            }
        };
        getTgPanel().getVisibleNodes().forAllEdges(fee);
        tgPanel.getVisibleLocality();
        return edgeList;
    }

    public ArrayList<Edge> getVisibleEdgeListNoDotted() {
        final ArrayList<Edge> edgeList = new ArrayList<Edge>();
        TGForEachEdge fee = new TGForEachEdge() {
            public void forEachEdge(TGEdge e) {
                if (!e.isDotted()) {
                    Edge edge = (Edge) e.getMetaMatrixEdge();
                    edgeList.add(edge);
                }
            }
        };
        getTgPanel().getVisibleNodes().forAllEdges(fee);
        tgPanel.getVisibleLocality();
        return edgeList;
    }

    @Override
    public List<TGNode> getAllDrawableNodeList() {
        List<TGNode> nodeList = tgPanel.getAllNodes().getNodeVector();

        return nodeList;
    }

    public void resetEntityColorsAndSizeMenu() {
        resetEntityColorsAndSizes();
        oraController.addEventString("<Visualizer>Node colors and sizes reset.");
    }

    /**
     * Resets node colors and sizes and clears the measure used for scaling.
     */
    @Override
    public void resetEntityColorsAndSizes() {
        super.resetEntityColorsAndSizes();
        setMeasureToScaleTo("");
        tgPanel.repaint();
    }

    @Override
    protected void resetNodeColorAndSizeExtra() {
        // Every node is reset, including ones outside the visible set.
        Iterator nodeIt = getAllDrawableNodeList().iterator();
        while (nodeIt.hasNext()) {
            TGNode currentNode = (TGNode) nodeIt.next();
            resetNodeColorAndSize(currentNode);
        }
    }

    protected void resetNodeColorAndSize(TGNode currentNode) {
        // MetaNodes are left untouched by the reset.
        if (currentNode instanceof MetaNode) {
            return;
        }

        currentNode.setTransparencyEffectsEnabled(false);
        currentNode.setNodeSize(-1.0);
        currentNode.setFontSize(-1);
        currentNode.resetBrightness();
        currentNode.resetSizeOffset();
    }

    @Override
    public void sizeNodesByProperty(String propName) {
        //stores each non-blank property value in the measure container;
        //nodes with a blank value are skipped.
        setMeasureToScaleTo("");
        for (TGNode currentTGNode : visibleLocality.getNodeVector()) {
            OrgNode currentONode = currentTGNode.getOrgNode();
            String propValue = currentONode.getPropertyValue(propName);
            if (propValue == null || propValue.equalsIgnoreCase("")) {
                continue;
            }
            // A non-numeric, non-blank value makes Float.valueOf throw NumberFormatException. Only
            // nodes in the visible locality are measured.
            getMeasureContainer().setMeasureValue(propName, currentTGNode, Float.valueOf(propValue));
        }
        sizeNodesByMeasureValue(propName);
    }

    @Override
    protected String getPropertyValue(TGNode n, String propName) {
        return n.getOrgNode().getPropertyValue(propName);
    }

    @Override
    public void sizeNodesByMeasure(String measureId) {
        // Nodes are resized only when the measure was computed successfully.
        if (computeMeasure(getVisibleMetaMatrix(), measureId, true)) {
            sizeNodesByMeasureValue(measureId);
        }
    }

    @Override
    protected void sizeNodesByMeasureValue(String id) {
        int nodeSize = getSpotNodeSize();
        nodeSize = nodeSize - 12;
        nodeScaler = new MeasureContainerScaler(getMeasureContainer());
        nodeScaler.setMinimumScaledValue(3.0);
        // The scaled range runs from 3 to 30 + (spot size - 12). For example, a spot size of 12
        // gives 3 to 30, and a spot size of 20 gives 3 to 38.
        nodeScaler.setMaximumScaledValue(30 + nodeSize);
        nodeScaler.scaledMeasureId = id;
        setMeasureToScaleTo(id);
        getTgPanel().repaint();
    }

    public void runMDSLayoutMenu() {
        int max_iterations = 1;
        String mdsString = (String) JOptionPane.showInputDialog(
                getFrame(),
                "<html>MDS iteratively computes a placement of the nodes and links.<br><br>Please select the number of iterations to run:<br>",
                "Multi Dimension Scaling Layout",
                JOptionPane.QUESTION_MESSAGE,
                null,
                null,
                new Integer(max_iterations));

        if (mdsString == null)
            return;

        //push undo commands
        VisualizerUndoMethods.pushLayout(this, false);

        // A non-integer entry throws NumberFormatException here. The undo entry has already been
        // pushed by then.
        max_iterations = Integer.parseInt(mdsString);
        final MetaMatrix vmm = this.getVisibleMetaMatrix();
        float coords[][] = Algorithms.computeMDS(vmm, "union", max_iterations);

        // Float.MIN_VALUE is the smallest positive float, not the most negative one, so finalMax
        // stays positive even when every coordinate is zero or infinite.
        float absMax = Float.MIN_VALUE;
        final Map<OrgNode, Pair<Float, Float>> mdsMap = new HashMap<OrgNode, Pair<Float, Float>>();

        int index = 0;
        // coords[0] holds x values and coords[1] holds y values. Both are indexed in the same
        // order as vmm.getAllNodes(), so the walk and the index must stay in step.
        for (OrgNode node : vmm.getAllNodes()) {
            float x, y;

            x = coords[0][index];
            y = coords[1][index];

            // if not infinite, find largest absolute value
            if (x != Float.NEGATIVE_INFINITY && x != Float.POSITIVE_INFINITY)
                absMax = Math.max(absMax, Math.abs(coords[0][index]));
            if (y != Float.NEGATIVE_INFINITY && y != Float.POSITIVE_INFINITY)
                absMax = Math.max(absMax, Math.abs(coords[1][index]));

            mdsMap.put(node, new Pair(
                    new Float(coords[0][index]),
                    new Float(coords[1][index])));
            index++;
        }
        // Infinite coordinates are pinned to twice the largest finite magnitude. For example, if
        // the finite coordinates lie within [-3, 5], absMax is 5 and the infinities are placed at
        // +10 or -10.
        final float finalMax = 2 * absMax;
        System.out.println(finalMax);
        TGForEachNode fen = new TGForEachNode() {
            public void forEachNode(TGNode tgn) {
                float x, y;
                OrgNode node1 = tgn.getOrgNode();
                Pair pair = mdsMap.get(node1);
                // Visible nodes with no MDS result keep their current position.
                if (pair != null) {
                    x = (Float) pair.getFirst();
                    y = (Float) pair.getSecond();

                    // map infinite values to max
                    if (x == Float.POSITIVE_INFINITY)
                        x = finalMax;
                    if (x == Float.NEGATIVE_INFINITY)
                        x = -finalMax;
                    if (y == Float.POSITIVE_INFINITY)
                        y = finalMax;
                    if (y == Float.NEGATIVE_INFINITY)
                        y = -finalMax;

                    tgn.setX(x);
                    tgn.setY(y);
                }
            }
        };

        getTgPanel().getVisibleNodes().forAllNodes(fen);

        oraController.addEventString("<Visualizer>Run MDS Layout called.");
        runAutoZoom();
    }

    public void attributeLayoutMenu() {
        frame.getAttributeLayoutDialog().populateControls(this.getVisibleMetaMatrix());
        frame.getAttributeLayoutDialog().setVisible(true);
    }

    public void multiDimensionLayoutMenu() {
        frame.getMultiDimensionDialog().populateControls(this.getVisibleMetaMatrix());
        frame.getMultiDimensionDialog().setVisible(true);
    }

    public void doAttributeLayout(String xAttr, String yAttr) {
        doAttributeLayout(xAttr, yAttr, true);
    }

    public void doAttributeLayout(final String xAttr, final String yAttr, final boolean autozoom) {
        stopLayout();

        TGForEachNode fen = new TGForEachNode() {
            public void forEachNode(TGNode tgn) {
                float x, y;
                OrgNode node = tgn.getOrgNode();

                x = getFloatPropertyValue(node, xAttr);
                y = getFloatPropertyValue(node, yAttr);
                tgn.setDrawX(x);
                tgn.setDrawY(y);
                // Draw coordinates are set first, then converted back into the node's layout
                // position by the panel.
                tgPanel.updatePosFromDraw(tgn);
            }
        };

        getTgPanel().getVisibleNodes().forAllNodes(fen);

        repaint();
    }

    public void doMeasuresLayout(String xId, String yId) {
        doMeasuresLayout(xId, yId, true);
    }

    public void doMeasuresLayout(String xId, String yId, boolean autozoom) {
        stopLayout();

        final List<TGNode> nodes = getAllDrawableNodeList();

        // compute y
        if (!super.computeMeasure(super.getVisibleMetaMatrix(), yId, true)) {
            return;
        }
        Iterator it = nodes.iterator();
        while (it.hasNext()) {
            TGNode tgn = (TGNode) it.next();
            // y is negated because screen y grows downward, so larger measure values are drawn
            // higher.
            float y = -getMeasureContainer().getMeasureValue(yId, tgn);
            tgn.setY(y);
        }

        // compute x
        if (!super.computeMeasure(super.getVisibleMetaMatrix(), xId, true)) {
            return;
        }
        it = nodes.iterator();
        while (it.hasNext()) {
            TGNode tgn = (TGNode) it.next();
            float x = getMeasureContainer().getMeasureValue(xId, tgn);
            tgn.setX(x);
        }

        refreshNetwork();
        repaint();

        if (autozoom) {
            runAutoZoom();
        }
    }

    public void doMeasureAttributeLayout(String xId, String yAttr) {
        doMeasureAttributeLayout(xId, yAttr, true);
    }

    /**
     * x comes from the measure and y from the attribute. All drawable nodes are placed, not just
     * the visible ones.
     */
    public void doMeasureAttributeLayout(String xId, String yAttr, boolean autozoom) {
        stopLayout();

        final List<TGNode> nodes = getAllDrawableNodeList();

        // compute x
        if (!super.computeMeasure(super.getVisibleMetaMatrix(), xId, true)) {
            return;
        }

        Iterator nodes_it = nodes.iterator();
        while (nodes_it.hasNext()) {
            TGNode tgn = (TGNode) nodes_it.next();
            float x, y;
            OrgNode node = tgn.getOrgNode();

            // x is measure
            x = getMeasureContainer().getMeasureValue(xId, tgn);
            // y is attribute
            y = getFloatPropertyValue(node, yAttr);
            tgn.setX(x);
            tgn.setY(y);
        }
        refreshNetwork();
        repaint();

        if (autozoom) {
            runAutoZoom();
        }
    }

    public void doAttributeMeasureLayout(String xAttr, String yId) {
        doAttributeMeasureLayout(xAttr, yId, true);
    }

    /**
     * Only visible drawable nodes are placed here, and the y measure is not negated.
     */
    public void doAttributeMeasureLayout(String xAttr, String yId, boolean autozoom) {
        stopLayout();

        final List<TGNode> nodes = getVisibleDrawableNodeList();

        // compute y
        if (!super.computeMeasure(super.getVisibleMetaMatrix(), yId, true)) {
            return;
        }
        Iterator nodes_it = nodes.iterator();
        while (nodes_it.hasNext()) {
            TGNode tgn = (TGNode) nodes_it.next();
            float x, y;
            OrgNode node = tgn.getOrgNode();

            // y is measure
            y = getMeasureContainer().getMeasureValue(yId, tgn);
            // x is attribute
            x = getFloatPropertyValue(node, xAttr);
            tgn.setY(y);
            tgn.setX(x);
        }
        refreshNetwork();
        repaint();

        if (autozoom) {
            runAutoZoom();
        }
    }

    public void enforceNodeShapes() {
        TGForEachNode fen = new TGForEachNode() {
            public void forEachNode(TGNode tgn) {
                OrgNode node = tgn.getOrgNode();
                String drawingTypeAttr = getStringPropertyValue(node, "Drawing Type");
                String nodeShapeAttr = getStringPropertyValue(node, "Node Shape");

                String shapeToggle = "small";
                // Every node is expected to carry a "Drawing Type" property: a missing one yields
                // null here and compareTo throws. Large nodes whose shape name matches none of the
                // four entries stay "small".
                if (drawingTypeAttr.compareTo("large") == 0) {
                    Object possibleShapes[][] = {
                            {"circle", LargeNodeRenderer.Shape.SHAPE_CIRCLE},
                            {"rectangle", LargeNodeRenderer.Shape.SHAPE_RECTANGLE},
                            {"ellipse", LargeNodeRenderer.Shape.SHAPE_ELLIPSE},
                            {"hexagon", LargeNodeRenderer.Shape.SHAPE_HEXAGON}
                    };
                    LargeNodeRenderer.Shape tempShape = null;
                    for (int j = 0; j < possibleShapes.length; j++) {
                        if (nodeShapeAttr.equalsIgnoreCase((String) possibleShapes[j][0])) {
                            tempShape = (LargeNodeRenderer.Shape) possibleShapes[j][1];
                            tgn.setShapeKey(nodeShapeAttr);
                            tgn.setLargeNodeShape(tempShape);
                            shapeToggle = "large";
                        }
                    }
                } else if (drawingTypeAttr.compareTo("medium") == 0) {
                    MediumNodeShape shape = Defaults.getShapeForType(nodeShapeAttr);
                    tgn.setShapeKey(nodeShapeAttr);
                    tgn.setMediumNodeShape(shape);
                    shapeToggle = "medium";
                } else if (drawingTypeAttr.compareTo("image") == 0) {
                    shapeToggle = loadNodeImage(tgn, "Image");
                }
                tgn.setNodeDrawingType("small");
                tgn.setNodeDrawingType(shapeToggle);
            }
        };

        tgPanel.getAllNodes().forAllNodes(fen);
        tgPanel.repaint();
        this.repaint();
    }

    /**
     * Returns "image" when the node's image was set. When the property is missing or any load step
     * fails, it returns the current node style unchanged. I/O failures are swallowed.
     */
    public String loadNodeImage(TGNode tgn, String imageAttr) {
        //Loads the image named by the given property of the node.

        //Returned unchanged if the image cannot be loaded
        String shapeToggle = getNodeStyle();
        OrgNode node = tgn.getOrgNode();
        String fileName = getStringPropertyValue(node, imageAttr);
        //Reuse the image if it is already in the cache
        BufferedImage findImage = iconImageList.get(fileName);
        IProperty property = node.getProperty(imageAttr);
        if (property == null)
            return shapeToggle;  //The node has no such image property

        if (findImage != null) {
            tgn.setOriginalImage(findImage);
            shapeToggle = "image";

        } else if (property.getIdentity().getType() == IPropertyIdentity.Type.URI) {
            try {
                URL u = new URL(fileName);

                BufferedImage image = ImageIO.read(u);

                tgn.setOriginalImage(image);
                shapeToggle = "image";
                iconImageList.put(fileName, image);

            } catch (MalformedURLException e) {
                try {
                    // try local
                    BufferedImage image = ImageIO.read(new File(fileName));

                    tgn.setOriginalImage(image);
                    shapeToggle = "image";
                    iconImageList.put(fileName, image);

                } catch (IOException e2) {
                    // do nothing
                }
            } catch (IOException e) {
            }

        } else {
            String tempFile = "";
            String folder;
            // The property value is split on backslashes. A single token means a bare file name in
            // the custom folder. Otherwise the first token names the folder and the second names
            // the file.
            StringTokenizer tokens = new StringTokenizer(fileName, "\\");
            if (tokens.countTokens() == 1) {
                tempFile = fileName;
                folder = "custom";
            } else {
                folder = tokens.nextToken();
                tempFile = tokens.nextToken();
            }

            // fall back to the custom image folder
            if (folder == null) {
                folder = "custom";
            }

            String imagePath;
            String imageFolder;
            if (folder.equalsIgnoreCase("custom")) {
                // Custom images are resolved against the directory of the current meta-matrix
                // file, joined with the folder named by its image-folder property.
                File dir = new File(getCurrentMetaMatrix().getFileName());
                IProperty imageFolderProperty = null;
                // In meta-matrix emulation the image-folder property is read from the current
                // meta-matrix itself. Otherwise it is read from its dynamic meta-matrix.
                if (this.getCurrentMetaMatrix().getDynamicMetaMatrix().isMetaMatrixEmulation()) {
                    imageFolderProperty = getCurrentMetaMatrix().getProperty(OraConstants.IMAGE_FOLDER_PROPERTY);
                } else {
                    imageFolderProperty = getCurrentMetaMatrix()
                            .getDynamicMetaMatrix()
                            .getProperty(OraConstants.IMAGE_FOLDER_PROPERTY);
                }

                imageFolder = dir.getParent() + File.separator + (imageFolderProperty != null ? imageFolderProperty.getValue() : "");
                imagePath = imageFolder + File.separator + fileName;
            } else {
                imageFolder = VisualizerConstants.IMAGE_PATH + "node";
                imagePath = imageFolder + VisualizerConstants.separator + fileName;
            }

            File file = new File(imagePath);
            try {
                // Reject any path that resolves outside the image folder. Canonical paths resolve
                // ".." segments, so a value such as "../other/x.png" ends up outside and the node
                // keeps its current style.
                if (!isInsideFolder(new File(imageFolder), file)) {
                    return shapeToggle;
                }
                BufferedImage originalImage;
                if (file.getName().toUpperCase().endsWith(".SVG")) {
                    originalImage = ImageWizard.getSvgAsBufferedImage(file);
                    if (originalImage == null) {
                        // This RuntimeException is not caught by the IOException handler below, so
                        // it propagates out of the method.
                        throw new RuntimeException("Input SVG Image could not be read");
                    }
                } else {
                    originalImage = ImageIO.read(file);
                }
                tgn.setOriginalImage(originalImage);
                shapeToggle = "image";
                iconImageList.put(fileName, originalImage);

            } catch (IOException e) {
            }
        }

        return shapeToggle;
    }

    /**
     * Returns true only when the canonical path of file lies under the canonical path of folder.
     * It throws IOException when a canonical path cannot be resolved, and the caller treats that
     * as a failed load.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The prefix always ends with a separator so that a sibling folder sharing the same start
        // does not match. For example, with folder "/data/img", "/data/img2/x.png" is rejected
        // while "/data/img/x.png" passes.
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return filePath.startsWith(prefix);
    }


    /**
     * Returns 0 when the property is missing or its value is not numeric. For example, "2.5" gives
     * 2.5 and "abc" gives 0.
     */
    public float getFloatPropertyValue(OrgNode node, String propName) {
        IProperty property = node.getProperty(propName);

        if (property == null) {
            return 0;
        }

        float value = 0;
        try {
            value = Float.parseFloat(property.getValue());

        } catch (NumberFormatException e) {
            //not a numeric value
        }

        return value;
    }

    /**
     * Returns null when the node has no such property.
     */
    private String getStringPropertyValue(OrgNode node, String propName) {
        IProperty property = node.getProperty(propName);

        if (property == null) {
            return null;
        }

        String value = null;
        try {
            value = property.getValue();
        } catch (NumberFormatException e) {
        }

        return value;
    }

    class xmlFileFilter extends FileFilter
    {

        /* (non-Javadoc)
           * @see javax.swing.filechooser.FileFilter#getDescription()
           */
        @Override
        public String getDescription()
        {
            return "XML Files (*.xml, *.dynetml)";
        }

        /* (non-Javadoc)
           * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
           */
        @Override
        public boolean accept(File f)
        {
            // Directories are accepted so the chooser can move through folders. The suffix test is
            // case-sensitive, so ".XML" does not match.
            if (f.isDirectory())
                return true;
            else if (f.getName().endsWith(".xml"))
                return true;
            else if (f.getName().endsWith(".dynetml"))
                return true;
            else
                return false;
        }
    };

    public void saveOnlySelectedMenu() {
        NodeSelectionManager<TGNode> nodeSelectionList = getNodeSelectionList();
        ArrayList<OrgNode> orgNodes = new ArrayList<OrgNode>();
        ArrayList<Edge> edges = new ArrayList<Edge>();
        List<TGEdge> visibleEdges = new ArrayList<TGEdge>();
        for (int i = 0; i < nodeSelectionList.size(); i++) {
            TGNode curNode = nodeSelectionList.getNode(i);
            OrgNode orgNode = curNode.getOrgNode();
            orgNodes.add(orgNode);
            Vector<TGEdge> curEdges = curNode.edges;
            // An edge is kept only when both of its ends are selected. It is found in this
            // intersection when its second selected end is reached, because its first end already
            // added it to visibleEdges. Doing the intersection before the union keeps a node's
            // edges from matching themselves.
            List<TGEdge> intersect = ListUtils.intersection(curEdges, visibleEdges);
            for (TGEdge e : intersect) {
                edges.add((Edge) e.getMetaMatrixEdge());
            }
            visibleEdges = (List<TGEdge>) ListUtils.union(visibleEdges, curEdges);
        }
        saveMetaMatrix(edges, orgNodes);
    }

    public void saveGroupingMenu() {
        MetaMatrix mm = new MetaMatrix(getCurrentMetaMatrix());
        int count = 1;
        boolean freeName = false;
        Nodeset nodeset = null;
        // Tries "Meta-Node 1", "Meta-Node 2", and so on until createNodeset stops throwing. count
        // then holds the suffix in use, and the helper reuses it in its network names.
        while (!freeName) {
            try {
                nodeset = mm.createNodeset("Meta-Node " + count, "group");
                freeName = true;
            } catch (Exception e) {
                count++;
            }
        }
        saveGroupingHelper(nodeset, count, mm);

        // Writes the grouped mm, with all of its edges and nodes, rather than only what is
        // visible.
        saveMetaMatrix(mm, mm.getAllEdges(), mm.getAllNodes());
    }

    public static void saveGroupingHelper(final Nodeset target, final int counter, final MetaMatrix mm, TouchgraphCanvas tgPanel) {
        final GraphEltSet allNodes = tgPanel.getAllNodes();
        /**
         * Ranges over all nodes of the network; what gets done depends on
         * the kind of the node (grouped node, meta-node, etc)
         */
        TGForEachNode ti = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                // For a grouped node, each member is copied into a nodeset with the member's
                // nodeset id, and an existing node with the same id is reused. The member is then
                // linked to the group node with value "1".
                if (n.getOrgNode() instanceof VisualizerOrgNode) {
                    //copy group member edges into the new metamatrix
                    VisualizerOrgNode orgNode = ((VisualizerOrgNode) n.getOrgNode());
                    for (OrgNode nNode : orgNode.getContainedNodes()) {
                        String srcNodeset = nNode.getContainer().getId();
                        Nodeset ns;
                        ns = mm.getNodeset(srcNodeset);
                        if (ns == null)
                            ns = mm.getOrCreateNodeset(srcNodeset, nNode.getContainer().getType());
                        OrgNode newNode = ns.getNode(nNode.getId());
                        if (newNode == null)
                            newNode = ns.copyNode(nNode);
                        // The network name includes the trailing space after "grouping".
                        mm.getOrCreateNetwork(ns.getId() + " grouping ", ns, orgNode.getContainer()).createEdge(newNode, orgNode, "1");
                    }
                }
                if (n instanceof MetaNode) {
                    // The meta-node becomes a node of target with the meta-node's id, and each
                    // component node is linked to it with weight 1.
                    OrgNode metaOrgNode = target.getOrCreateNode(n.getID(), n.getLabel());
                    for (TGNode md : ((MetaNode) n).getComponentNodesCollection()) {
                        OrgNode ntt = md.getOrgNode();
                        Nodeset ns = ntt.getContainer();
                        mm.getOrCreateNetwork(ns.getId() + " X Meta-Node " + counter, ns, target).createEdge(ntt, metaOrgNode, 1f);
                    }
                    // An edge between two meta-nodes is reached from both of its ends. Both times
                    // it gets the same direction, from the edge's from-node to its to-node.
                    for (int i = 0; i < n.edgeCount(); i++) {
                        TGEdge edge = n.edgeAt(i);
                        TGNode otherNode = edge.to;
                        if (edge.to == n) otherNode = edge.from;
                        if (otherNode instanceof MetaNode) {
                            OrgNode otherNodeOrg = target.getOrCreateNode(otherNode.getOrgNode().getId(), otherNode.getOrgNode().getTitle());
                            Graph mmn = mm.getOrCreateNetwork("Meta-Node grouping " + counter, target, target);
                            // The new edge keeps the direction of the drawn edge: when n is the
                            // target, the other meta-node becomes the source.
                            if (edge.to == n) {
                                mmn.createEdge(otherNodeOrg, metaOrgNode, edge.getEdgeValue());
                            } else {
                                mmn.createEdge(metaOrgNode, otherNodeOrg, edge.getEdgeValue());
                            }
                        }
                    }
                }
            }
        };
        allNodes.forAllNodes(ti);
    }

    private void saveGroupingHelper(final Nodeset nodeset, final int count, final MetaMatrix mm) {
        saveGroupingHelper(nodeset, count, mm, tgPanel);
    }

    private void saveMetaNodesHelper(final Nodeset target) {
        final GraphEltSet allNodes = tgPanel.getAllNodes();
        final MetaMatrix mm = getCurrentMetaMatrix();

        TGForEachNode ti = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                if (n instanceof MetaNode) {
                    OrgNode metaOrgNode = target.createNode(n.getID(), n.getLabel());
                    for (TGNode md : ((MetaNode) n).getComponentNodesCollection()) {
                        OrgNode ntt = md.getOrgNode();
                        Nodeset ns = ntt.getContainer();
                        // One network per component nodeset, named "<target> Components -
                        // <nodeset>", links each component to its meta-node.
                        mm.getOrCreateNetwork(target.getId() + " Components - " + ns.getId(), ns, target).createEdge(ntt, metaOrgNode);
                    }
                    for (int i = 0; i < n.edgeCount(); i++) {
                        TGEdge edge = n.edgeAt(i);
                        // Outgoing edges go into "<target> X <other>" and incoming edges into
                        // "<other> X <target>", so the network names follow the edge direction.
                        if (edge.from == n) {
                            OrgNode other = edge.to.getOrgNode();
                            Nodeset otherNs = other.getContainer();
                            // Edges between two meta-nodes are left for the second pass, because
                            // the other meta-node may not have an OrgNode in target yet.
                            if (!(edge.to instanceof MetaNode)) {
                                mm.getOrCreateNetwork(target.getId() + " X " + otherNs.getId(), target, otherNs).createEdge(metaOrgNode, other, edge.getEdgeValue());
                            }
                        } else if (edge.to == n) {
                            OrgNode other = edge.from.getOrgNode();
                            Nodeset otherNs = other.getContainer();
                            if (!(edge.from instanceof MetaNode)) {
                                mm.getOrCreateNetwork(otherNs.getId() + " X " + target.getId(), otherNs, target).createEdge(other, metaOrgNode, edge.getEdgeValue());
                            }
                        }
                    }
                }
            }
        };

        // The second pass looks up meta-nodes with mm.getNode by id, so it needs every meta-node's
        // OrgNode to exist in target already. The first pass creates them, and that is why the two
        // passes run in order and not as one.
        TGForEachNode ti2 = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                if (n instanceof MetaNode) {
                    OrgNode metaOrgNode = mm.getNode(target.getId(), n.getID());
                    for (int i = 0; i < n.edgeCount(); i++) {
                        TGEdge edge = n.edgeAt(i);
                        if (edge.from == n && edge.to instanceof MetaNode) {
                            OrgNode otherNodeOrg = mm.getNode(target.getId(), edge.to.getID());
                            mm.getOrCreateNetwork(target.getId() + " X " + target.getId(), target, target).createEdge(metaOrgNode, otherNodeOrg, edge.getEdgeValue());
                        }
                    }
                }
            }
        };
        allNodes.forAllNodes(ti);
        allNodes.forAllNodes(ti2);
    }

    public void saveMetaNodesToCurrentMenu() {
        // eventListener is detached while nodesets, nodes and networks are added to the current
        // meta-network. It is reattached only after saveMetaNodesHelper returns, so it is not
        // notified of the individual additions.
        if (getCurrentMetaMatrix().getDynamicMetaMatrix() != null)
            getCurrentMetaMatrix().getDynamicMetaMatrix().removeListener(eventListener);
        int count = 1;
        boolean freeName = false;
        Nodeset nodeset = null;
        while (!freeName) {
            try {
                // The name here is "Meta Node " with a space and the type is "Meta Nodes", unlike
                // the "Meta-Node " / "group" nodesets made by the grouping saves.
                nodeset = getCurrentMetaMatrix().createNodeset("Meta Node " + count, "Meta Nodes");
                freeName = true;
            } catch (Exception e) {
                count++;
            }
        }
        saveMetaNodesHelper(nodeset);
        if (getCurrentMetaMatrix().getDynamicMetaMatrix() != null)
            getCurrentMetaMatrix().getDynamicMetaMatrix().addListener(eventListener);
    }

    public void saveGroupingToCurrentMenu() {
        // copy of the nodes and links of the current meta-network
        MetaMatrix mm = MetaMatrix.getSubMatrix(getCurrentMetaMatrix(), getCurrentMetaMatrix().getAllNodes(), getCurrentMetaMatrix().getAllEdges());
        int count = 1;
        boolean freeName = false;
        Nodeset nodeset = null;

        while (!freeName) {
            try {
                nodeset = mm.createNodeset("Meta-Node " + count, "group");
                freeName = true;
            } catch (Exception e) {
                count++;
            }
        }
        saveGroupingHelper(nodeset, count, mm);
        oraController.getDatasetModel().add(mm);
        JOptionPane.showMessageDialog(frame, "<html>A new meta-network with groups<br>has been added to ORA.", "Add To Ora", JOptionPane.INFORMATION_MESSAGE);
    }

    public void saveOnlyDottedMenu() {
        saveMetaMatrix(getVisibleEdgeListOnlyDotted(), getVisibleOrgNodeList());
    }

    public void saveNoDottedMenu() {
        saveMetaMatrix(getVisibleEdgeListNoDotted(), getVisibleOrgNodeList());
    }

    public void saveMetaMatrixToFileMenu() {
        JOptionPane.showMessageDialog(frame, "<html>This option allows you to save the network, in dynetml format, <br>" +
                "of the nodes and links that are <b>currently visible</b><br>" +
                "in the visualizer.<br><br>" +
                "Disclaimer- Meta-Nodes are not counted.", "Save Network", JOptionPane.INFORMATION_MESSAGE);
        saveMetaMatrix(getVisibleEdgeList(), getVisibleOrgNodeList());
    }

    private void saveMetaMatrix(MetaMatrix mm, Iterable<Edge> edgeList, Iterable<OrgNode> orgNodes) {
        javax.swing.filechooser.FileFilter f = new javax.swing.filechooser.FileFilter() {
            public String getDescription() {
                return "WilmaScope File (*.xwg)";
            }

            // The suffix is compared in upper case, so ".xwg" and ".XWG" both match.
            public boolean accept(File f) {
                if (f.isDirectory()) return true;
                if (f.getName().toUpperCase().endsWith(".XWG")) return true;
                return false;
            }
        };
        CasosFileChooser jfc = new CasosFileChooser(getOraController().getPreferencesModel());
        jfc.setAcceptAllFileFilterUsed(false);
        jfc.setFileFilter(f);
        // The XML filter is set last, so it is the one selected when the dialog opens.
        jfc.setFileFilter(new xmlFileFilter());
        int result = jfc.showSaveDialog(frame);
        if (result == JFileChooser.CANCEL_OPTION) return;

        File outputFile = jfc.getSelectedFile();
        if (outputFile.getAbsolutePath() == null || outputFile.getAbsolutePath().length() == 0) return;

        // Every path not ending in ".xml" gets ".xml" appended, whichever filter was chosen.
        if (!outputFile.getAbsolutePath().endsWith(".xml")) {
            outputFile = new File(outputFile.getAbsolutePath() + ".xml");
        }

        try {
            // The filter selected when the dialog closes decides the format, compared by identity
            // with the Wilma filter.
            if (jfc.getFileFilter() == f) {
                // Nodes come from the visible drawable nodes, not from orgNodes. Only edgeList is
                // taken from the caller.
                saveToWilma(mm, outputFile, getVisibleDrawableNodeList(), edgeList);
                getOraController().addEventString("<Visualizer>Meta Network saved as " + outputFile.getName() + ".");
            } else {
                MetaMatrixWriter.toDynetML(mm.getDeepCopy(orgNodes, edgeList), outputFile);
                getOraController().addEventString("<Visualizer>Meta Network saved as " + outputFile.getName() + ".");
                JOptionPane.showMessageDialog(frame, "<html>" + outputFile.getAbsolutePath() + " saved.", "Save Network", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(frame, "The following error occured while saving this network: " + ex, "Error Saving Network", JOptionPane.WARNING_MESSAGE);
        }
    }

    private void saveMetaMatrix(ArrayList<Edge> edges, List<OrgNode> orgNodes) {
        saveMetaMatrix(getCurrentMetaMatrix(), edges, orgNodes);
    }

    public void saveToWilma(MetaMatrix mm, File outputFile, Iterable<TGNode> drawableNodeSet, Iterable<Edge> edgeSet) throws IOException, XMLStreamException {
        // XMLStreamWriter writes element names as given. Each name string here carries its
        // attributes as literal text, for example Node ID="a", so the output reads as attributes.
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8")) {
            XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(writer);
            xml.writeStartDocument();
            xml.writeStartElement("!DOCTYPE WilmaGraph SYSTEM \"WilmaGraph.dtd\"");
            xml.writeStartElement("WilmaGraph");
            xml.writeStartElement("Cluster");
            xml.writeStartElement("LayoutEngineType Name=\"Force Directed\"");
            xml.writeEmptyElement("Property Key=\"Spring\" Value=\"5.0\"");
            xml.writeEmptyElement("Property Key=\"Origin\" Value=\"1.0\"");
            xml.writeEmptyElement("Property Key=\"Repulsion\" Value=\"5.0\"");
            xml.writeEmptyElement("Property Key=\"VelocityAttenuation\" Value=\"0.02\"");
            xml.writeEndElement();

            for (TGNode n : drawableNodeSet) {
                OrgNode oN = n.getOrgNode();
                String id = oN.getId();
                xml.writeStartElement("Node ID=\"" + KMLWriter.xmlText(id) + "\"");
                xml.writeStartElement("ViewType Name=\"DefaultNodeView\"");
                Color c = n.getBorderColor();
                // Each channel is scaled to 0..1 and written in r g b order. For example,
                // Color(255,128,0) gives "1.0 0.5019607843137255 0.0".
                double r = c.getRed() / 255.0d;
                double b = c.getBlue() / 255.0d;
                double g = c.getGreen() / 255.0d;
                String colorVal = "" + r + " " + g + " " + b;
                xml.writeEmptyElement("Property Key=\"Colour\" Value=\"" + colorVal + "\"");
                xml.writeEmptyElement("Property Key=\"Radius\" Value=\"0.140985\"");
                // Double quotes in the title become '-', and other markup characters are escaped,
                // because the label sits inside a hand-built quoted attribute in the element name.
                xml.writeEmptyElement("Property Key=\"Label\" Value=\"" + KMLWriter.xmlText(oN.getTitle().replace('"', '-')) + "\"");
                xml.writeEndElement();
                xml.writeEndElement();
            }

            for (Edge e : edgeSet) {
                String sourceN = e.getSourceId();
                String targetN = e.getTargetId();
                xml.writeStartElement("Edge StartID=\"" + KMLWriter.xmlText(sourceN) + "\" EndID=\"" + KMLWriter.xmlText(targetN) + "\"");
                xml.writeStartElement("ViewType Name=\"Plain Edge\"");
                xml.writeEmptyElement("Property Key=\"Radius\" Value=\"0.0140985\"");
                xml.writeEndElement();
                xml.writeEndElement();
            }
            xml.writeEndElement();
            xml.writeEndElement();
            // writeEndDocument closes any elements still open after the Cluster and WilmaGraph
            // ends above.
            xml.writeEndDocument();
            xml.flush();
            // The dirty bit is cleared only after the whole document is written and flushed. Any
            // exception skips it.
            mm.clearDirtyBit();
        }
    }

    public MetaMatrix getVisibleMetaNodeMatrix(boolean delDuplicates) {
        MetaMatrix mm = new MetaMatrix(getCurrentMetaMatrix());
        mm.setDynamicMetaMatrix(new DynamicMetaNetwork());
        Map<OrgNode, OrgNode> oldNew = null;
        final List<MetaNode> metaNodes = new ArrayList<>();
        TGForEachNode ti = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                if (n instanceof MetaNode) {
                    metaNodes.add((MetaNode) n);
                }
            }
        };
        getTgPanel().getVisibleNodes().forAllNodes(ti);
        oldNew = new THashMap<>();
        for (Nodeset ns : mm.getNodesets()) {
            // Every nodeset of the new matrix is emptied. Only component nodes of visible
            // meta-nodes are copied back in.
            ns.clearNodes();
        }
        for (MetaNode d : metaNodes) {
            for (TGNode ne : d.getComponentNodesCollection()) {
                OrgNode org = ne.getOrgNode();
                // oldNew maps each original OrgNode to its copy, so the edges below connect the
                // copies and not the originals.
                oldNew.put(org, mm.getNodeset(org.getContainer().getId()).copyNode(org));
            }
        }

        final List<MetaEdge> edges = new ArrayList<>();
        TGForEachEdge ti2 = new TGForEachEdge() {
            public void forEachEdge(TGEdge e) {
                if (e instanceof MetaEdge) {
                    edges.add((MetaEdge) e);
                }
            }
        };
        getTgPanel().getVisibleNodes().forAllEdges(ti2);

        for (MetaEdge me : edges) {
            for (TGEdge e : me.getContainedEdges()) {
                Edge edge = (Edge) e.getMetaMatrixEdge();
                Graph network = edge.getContainer();
                // Nodesets are matched by id, so the network's source and target nodesets must be
                // present in mm.
                Nodeset ns1 = mm.getNodeset(network.getSourceNodeset().getId());
                Nodeset ns2 = mm.getNodeset(network.getTargetNodeset().getId());
                mm.getOrCreateNetwork(network.getId(), ns1, ns2).createEdge(oldNew.get(edge.getSourceNode()), oldNew.get(edge.getTargetNode()), edge.getValue());
            }
        }
        return mm;
    }

    public MetaMatrix getVisibleMetaMatrix(boolean delDuplicates) {
        MetaMatrix mm = getCurrentMetaMatrix();
        ArrayList<Edge> edges = getVisibleEdgeList();
        return mm.getDeepCopy(getVisibleOrgNodeList(), edges);
    }

    public void colorEntitiesByLouvainMenu() {
        // The busy cursor covers only the computation. It is restored before the result dialog is
        // shown.
        frame.getTgPanel().cursorBusy();
        Algorithms.MeasureValue mv = colorEntitiesByLouvain();
        frame.getTgPanel().cursorNormal();
        JOptionPane.showMessageDialog(frame, "<html>The Louvain value measures the degree to which the grouping<br>" +
                "has found community structure<br><br>" +
                "Louvain value is " + mv.graphLevel);
        oraController.addEventString("<Visualizer>Colored nodes by Louvain value");
    }

    public void colorEntitiesByNewmanMenu() {
        // The busy cursor covers only the computation. It is restored before the result dialog is
        // shown.
        frame.getTgPanel().cursorBusy();
        Algorithms.MeasureValue mv = colorEntitiesByNewman();
        frame.getTgPanel().cursorNormal();
        JOptionPane.showMessageDialog(frame, "<html>The Newman Modularity value measures the degree to which the grouping<br>" +
                "has found community structure<br><br>" +
                "Newman Modularity value is " + mv.graphLevel);
        oraController.addEventString("<Visualizer>Colored nodes by Newman Modularity value");
    }

    public void colorEntitiesByLeidenMenu() {
        frame.getTgPanel().cursorBusy();
        colorEntitiesByLeiden();
        frame.getTgPanel().cursorNormal();
        oraController.addEventString("<Visualizer>Colored nodes by Leiden Method value");
    }

    public void colorEntitiesByComponentMenu() {
        colorEntitiesByComponent();
        oraController.addEventString("<Visualizer>Colored nodes by their component");
    }

    public void colorEntitiesByDenseSubgraphMenu() {
        String input = (String) JOptionPane.showInputDialog(getFrame(),
                "<html>This finds dense subgraphs of the visible meta-network.<br>" +
                        "Select a minimum density of subgraphs to find:<br>",
                "Color Nodes by Dense Subgraphs", JOptionPane.QUESTION_MESSAGE, null, null, new Double(0.75));
        if (input == null)
            return;
        colorEntitiesByDenseSubgraph(Double.parseDouble(input));
        oraController.addEventString("<Visualizer>Colored nodes by their dense subgraph");
    }


    public void colorEntitiesByConcorMenu() {
        try {
            String input = (String) JOptionPane.showInputDialog(getFrame(),
                    "<html>CONCOR computes groups based on the correlation<br>" +
                            "of the rows and columns of the adjacency matrix.<br><br>" +
                            "CONCOR finds <b>structural similarity</b>: nodes are grouped<br>" +
                            "together if they are connected to similar nodes.<br><br>" +
                            "Each split creates at most two groups, meaning that <br>" +
                            "N splits results in at most 2^N CONCOR groups.<br><br>" +
                            "Enter the number of CONCOR splits:",
                    "Color Nodes by CONCOR Grouping", JOptionPane.QUESTION_MESSAGE, null, null, new Integer(1));
            // A null input means the dialog was cancelled. Each split at most doubles the group
            // count, so 3 splits give at most 8 groups.
            if (input == null) return;
            int numSplits = Integer.parseInt(input);
            frame.getTgPanel().cursorBusy();
            colorEntitiesByConcor(numSplits);
            oraController.addEventString("<Visualizer>Colored nodes by CONCOR grouping");
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(frame, "Invalid integer.");
        }
        // The cursor is reset after the catch, so it is restored whether the input parsed or not.
        frame.getTgPanel().cursorNormal();
    }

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
                TGNode currentNode = nodeList.get(i);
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
                TGNode node = orgNodeMap.get(groups_EE);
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
        tgPanel.getHVScroll().slowScrollToCenter(getNodeSelectionList().getNode(0));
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


    /**
     * <p>Renders the current view to an image. When requested, the view center, zoom value and the
     * id, position and color of each visible node are hidden inside the image by steganography.</p>
     *
     * @param imageParams parameters applied to the view before rendering, or null to render as is
     * @param steg        add steganography or not
     * @param zoomLevel   scale factor of the image; negative means 1
     * @return the rendered image
     */
    public BufferedImage getVisualizerImage(final ImageBuilder.ImageParameters imageParams, boolean steg, double zoomLevel) {
        if (imageParams != null) {
            prepareImage(imageParams);
            // This timer caps how long the layout may run before capture. After
            // imageParams.timeDelay milliseconds it calls stopLayout, which lets the wait loop
            // below end even if the layout never settles.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(imageParams.timeDelay);
                    } catch (InterruptedException ex) {
                        return;
                    }
                    stopLayout();
                }
            };
            thread.start();
            // wait while the layout is in motion
            while (getTgPanel().inMotion) {
                // wait
            }
            stopLayout();
            // A zoom is started only when none is running. The following loop then waits for any
            // zoom to finish, so the bitmap shows the final scale.
            if (!tgPanel.touchgraphMainPanel.getZoomScroll().isCurrentlyZooming())
                runAutoZoom();
            while (tgPanel.touchgraphMainPanel.getZoomScroll().isCurrentlyZooming()) {
            }
            // If motion stopped before the delay ran out, the sleeping timer is interrupted here
            // and returns without calling stopLayout again.
            thread.interrupt();
        }

        BufferedImage image;

        image = writeImageToBitmap(tgPanel.getWidth(), tgPanel.getHeight(), zoomLevel);
        if (!steg) {
            return image;
        } else {
            // The hidden text is "1 ", then the draw center x and y, then the zoom slider value,
            // then for each visible node " id x y rgb". Each node entry starts with a space after
            // one that already ends the header, so the first two fields are split by two spaces,
            // e.g. "1 10.0 20.0 50  n1 3.0 4.0 -16777216".
            String info = "1 ";

            TGPoint2D tmpPoint = tgPanel.touchgraphMainPanel.getHVScroll().getDrawCenter();
            info = info + tmpPoint.x + " " + tmpPoint.y + " ";
            int sliderSpot = tgPanel.touchgraphMainPanel.getZoomScroll().getZoomSB().getValue();
            info = info + sliderSpot + " ";
            for (TGNode node : getVisibleDrawableNodeList()) {
                String nodeInfo = node.getID() + " " + node.getDrawX() + " " + node.getDrawY() + " " + node.getColor().getRGB();
                info = info + " " + nodeInfo;

            }

            // The text goes into image3, the image returned by user_space, and that image is
            // returned instead of the plain render.
            BufferedImage image3 = Steganography.user_space(image);
            Steganography.add_text(image3, info);

            return image3;
        }

    }


    /**
     * Applies the image parameters to this view before an image is rendered.
     *
     * @param imageParams the parameters to apply
     */
    private void prepareImage(ImageBuilder.ImageParameters imageParams) {

        //set image size in pixels

        frame.setImageSize(imageParams.width, imageParams.height);
        setEntityStyle(imageParams.entitySize);
        setShowLabels(imageParams.showLabels);

        Color backgroundColor = getColor(imageParams.backgroundColor);
        setBackgroundAndFont(backgroundColor);
        //make the image grayscale
        if (imageParams.makeGrayscale) {
            frame.getTgPanel().setGrayscale(true);
        }
        //hide the listed nodes
        if (imageParams.hideIDList != null) {
            hideNodesByID(imageParams.hideIDList);
        }

        if (imageParams.egoIDList != null) {
            egoNodesByID(imageParams.egoIDList);
        }

        // hides nodes without links
        if (imageParams.hideIsolates) {
            hideIsolatedEntitiesMenu(true);
        }

        if (imageParams.hidePendants) {
            hidePendantEntitiesMenu();
        }

        if (imageParams.hideRecursive) {
            recursivelyHidePendantsAndIsolatesMenu();
        }

        // An empty attribute name is treated like no attribute.
        if (imageParams.attributeToColorBy != null && !imageParams.attributeToColorBy.equalsIgnoreCase("")) {
            colorNodesByAttribute(imageParams.attributeToColorBy);
        }

        if (imageParams.attributeToSizeBy != null && !imageParams.attributeToSizeBy.equalsIgnoreCase("")) {
            // The node size spinner is set to 30 before sizing by attribute.
            frame.getToolBar().setNodeSizeSpinner(30);
            sizeNodesByAttribute(imageParams.attributeToSizeBy);
        }

        if (imageParams.scaleLinkColorToWeight) {
            scaleLinkColorToWeight();
        }

        if (imageParams.egoNetwork != null) {
            ImageBuilder.showEgoNetwork(this, imageParams.egoNetwork, imageParams.egoNetworkFilterEdges);
        }

        if (imageParams.pathFinderList != null) {
            ImageBuilder.showPathFinder(this, imageParams.pathFinderList);

        }

        if (imageParams.imageAttribute != null) {
            loadNodeImages(imageParams.imageAttribute);
        }

        if (imageParams.mdlParams != null && imageParams.mdlParams.runLayout) {
            MultipleDimensionalLayout.runLayout(this, imageParams.mdlParams);
        }

        // Self-loop, weight and arrow settings are applied after all filters and layouts. Jiggle
        // and auto zoom come last, so the framing matches the final node set.
        setShowSelfLoops(imageParams.showSelfLoops);
        setShowEdgeWeights(imageParams.showEdgeWeights);
        setShowArrows(imageParams.showArrows);
        jiggle();


        runAutoZoom();
    }


    /**
     * Sizes nodes in proportion to a numeric attribute's value.
     */
    private void sizeNodesByAttribute(String attrNameToSizeBy) {

        TreeSet valueSet = getPropertyValues(attrNameToSizeBy);
        if (valueSet.isEmpty())
            return;
        // Only numeric (Float) attributes are sized; other kinds are ignored.
        if (!(valueSet.first() instanceof Float)) {
            return;
        }

        Map<String, Float> sizeMap = new HashMap<String, Float>();
        float maxVal = (Float) valueSet.last();
        float minVal = (Float) valueSet.first();

        for (Object o : valueSet) {
            Float val = (Float) o;
            // Sizes are scaled to 0..1 between the smallest and largest value. With min 2 and max
            // 10, the value 6 maps to 0.5. Nodes without the attribute get 4.
            sizeMap.put(val + "", (val - minVal) / (maxVal - minVal));
        }
        sizeMap.put(" Lacks an Attribute value", 4f);
        scaleNodeSize(sizeMap, attrNameToSizeBy, true, true);

    }

    /**
     * Numeric attributes get a hue scale, and other attributes get evenly spread colors. Nodes
     * without the attribute are dark blue.
     */
    private void colorNodesByAttribute(String attrNameToColorBy) {
        TreeSet valueSet = getPropertyValues(attrNameToColorBy);
        if (valueSet.isEmpty())
            return;

        boolean isNumeric;
        // TreeSet order puts the smallest value first and the largest last, and all values are
        // treated as one type, judged by the first.
        isNumeric = valueSet.first() instanceof Float;

        Map<String, Float> colorMap = new HashMap<String, Float>();

        //numeric values are mapped onto a hue range
        if (isNumeric) {
            float maxVal = (Float) valueSet.last();
            float minVal = (Float) valueSet.first();
            for (Object o : valueSet) {
                Float val = (Float) o;
                // The hue runs from 0.7 at the smallest value to 0 at the largest. With min 0 and
                // max 10, the value 5 gives hue 0.35.
                double valOffset = 1.0 - ((val - minVal) / (maxVal - minVal));
                double offset = 0.7f * valOffset;
                float hue = (float) (0.0 + offset);
                float saturation = 1.0f;
                float brightness = 1.0f;
                Color tmpColor = Color.getHSBColor(hue, saturation, brightness);
                int tmpInteger = tmpColor.getRGB();
                // The packed RGB int is stored as a float because the map holds Float values. Keys
                // are the float's string form.
                colorMap.put(val + "", (float) tmpInteger);
            }
            colorMap.put(" Lacks an Attribute value", (float) Color.blue.darker().getRGB());
            colorNodes(colorMap, attrNameToColorBy, true, true);
        } else {
            // One more color is requested than there are values, and only the first
            // valueSet.size() colors are assigned.
            List<Color> colors = ColorDistribution.distributedColorSpectrum(valueSet.size() + 1);
            int location = 0;
            for (Object o : valueSet) {
                colorMap.put(o.toString(), (float) colors.get(location).getRGB());
                location++;
            }
            colorMap.put(" Lacks an Attribute value", (float) Color.blue.darker().getRGB());
            colorNodes(colorMap, attrNameToColorBy, true, false);
        }
    }

    /**
     * Adds an edge color rule that spreads a hue gradient over edge values, from 0 up to the
     * largest visible one.
     */
    private void scaleLinkColorToWeight() {

        List<TGEdge> edges = getVisibleDrawableEdgeList();
        double max = Double.MIN_VALUE;
        for (TGEdge edge : edges) {
            max = Math.max(max, edge.getValue());
        }

        // The gradient gets c2 (hue 0.7) and c1 (hue 0) in that order, up to the largest visible
        // edge value.
        Color c1 = Color.getHSBColor(0f, 1.0f, 1.0f);
        Color c2 = Color.getHSBColor(0.7f, 1.0f, 1.0f);

        getViewData().getViewModel().addRule(EdgeColorRules.createColorByWeightGradient(c2, c1, max), ViewProperty.EDGE_COLOR);


    }


    private void egoNodesByID(List<String> egoIDList) {
        for (String idString : egoIDList) {
            // Each entry must have the form "id,nodesetId" with at least one comma. Any parts
            // after the second are ignored.
            String[] arr = idString.split(",");
            String id = arr[0];
            String nodeSet = arr[1];
            TGNode tgNode = getDrawableNode(getCurrentMetaMatrix().getNodeset(nodeSet).getNode(id));
            // IDs that have no drawable node are skipped.
            if (tgNode != null)
                tgNode.setShowRing(true);
        }
    }

    /**
     * Hides the listed nodes through a visibility rule.
     *
     * @param hideIDList entries of the form "id,nodesetId"
     */
    private void hideNodesByID(List<String> hideIDList) {
        List hideThese = new ArrayList();
        for (String idString : hideIDList) {
            //idString e.g. LouvainID,DNAEntity
            String[] arr = idString.split(",");
            String id = arr[0];
            String nodeSet = arr[1];
            // Each listed node is looked up in its named nodeset and collected for one visibility
            // rule.
            hideThese.add(getCurrentMetaMatrix().getNodeset(nodeSet).getNode(id));

        }
        //now hide all the nodes with these IDs
        getViewModel().addRule(GenericRules.createByElementListRule(hideThese, false), ViewProperty.NODE_VISIBILITY);
    }


    private Color getColor(String colorString) {
        if (colorString.equalsIgnoreCase("black")) {
            return Color.black;
        }
        // Any string other than "black" (case-insensitive) gives white. The string must not be
        // null.
        return Color.white;
    }

    public BufferedImage writeImageToBitmap(int maxWidth, int maxHeight, double zoomLevel) {
        if (zoomLevel < 0) {
            zoomLevel = 1;
        }
        // Before painting, transparency is turned off and adornments are turned on for every
        // visible node.
        tgPanel.setTransparencyOptions((GraphEltSet) tgPanel.getVisibleNodes(), false);
        tgPanel.enableNodeAdornments((GraphEltSet) tgPanel.getVisibleNodes(), true);

        // The bitmap size and the graphics transform use the same factor, so painting stays in
        // panel coordinates. For example, an 800x600 panel at zoom 1.5 gives a 1200x900 image.
        int width = (int) (maxWidth * zoomLevel);
        int height = (int) (maxHeight * zoomLevel);

        BufferedImage image;
        // In grayscale mode the image is 16-bit gray, so colors are reduced to gray when painted.
        if (tgPanel.isGrayscale()) {
            image = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
        } else {
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        }
        Graphics2D graphics2D = image.createGraphics();
        graphics2D.scale(zoomLevel, zoomLevel);
        tgPanel.paintGraphElements(graphics2D);
        tgPanel.writeTitleToBitmap(graphics2D);
        return image;
    }

    /**
     * Passing -1 makes the public overload use zoom 1.
     */
    private BufferedImage writeImageToBitmap(int maxWidth, int maxHeight) {
        return writeImageToBitmap(maxWidth, maxHeight, -1);
    }


    public void runAutoZoom() {
        tgPanel.touchgraphMainPanel.getZoomScroll().zoomToDefaultSize();
    }


    public void propagationDialogMenu() {
        frame.getPropagationDialog().toggle();
    }

    public void blockmapMenu() {
        frame.getBlockmapDialog().setVisible(true);
    }

    public void repaintLegend() {
        // Only this method also checks that frame is not null.
        if (!turnOffLegendReload && frame != null) {
            frame.repaintLegend();
        }
    }

    public void reloadLegend(String style) {
        if (!turnOffLegendReload) {
            frame.reloadLegend(style);
        }
    }

    @Override
    public void reloadLegend() {
        if (!turnOffLegendReload) {
            frame.reloadLegend(getNodeStyle());
        }
    }

    @Override
    public void turnOffLegendReload(boolean value) {
        turnOffLegendReload = value;
    }


    @Override
    public void setShowArrows(boolean opt) {
        frame.getMenuManager().showEdgeArrowsMenu.setSelected(opt);
        repaint();
        repaintLegend();
    }

    @Override
    public boolean getShowArrows() {
        return frame.getMenuManager().showEdgeArrowsMenu.isSelected();
    }

    public int getSpotNodeSize() {
        return frame.getToolBar().getEntitySize();
    }


    public List<? extends FuzzyGroup> getFuzzyGroups() {
        return currentFuzzyGroups;
    }

    public void showFuzzyGroups(List<? extends FuzzyGroup> myCurrentFuzzyGroups) {
        this.currentFuzzyGroups = myCurrentFuzzyGroups;
        // All meta nodes are expanded before regrouping, so the new grouping starts from plain
        // nodes.
        frame.getMetaNodeManager().expandAllMetaNodes();
        frame.getMetaNodeManager().createMetaNodesByGrouping();
    }



    public void runTreeLayoutMenu() {
        oraController.addEventString("<Visualizer>Run Tree Layout called");
        // The current layout is pushed for undo before the layout moves nodes. The hierarchy and
        // box layouts below push nothing.
        VisualizerUndoMethods.pushLayout(this, false);
        BayesNetLayout bayesNetLayout = new BayesNetLayout(this);
        bayesNetLayout.doLayout();
    }



    public void runCircleLayoutPendantsOutsideMenu() {
        oraController.addEventString("<Visualizer>Run Circular Layout called");
        VisualizerUndoMethods.pushLayout(this, false);
        CircularLayout circularLayout = new CircularLayout(this);
        circularLayout.doLayout(true);
    }

    public void runCircleLayoutHighBetweennessMenu() {
        oraController.addEventString("<Visualizer>Run Circular Layout called");
        VisualizerUndoMethods.pushLayout(this, false);
        CircularLayout circularLayout = new CircularLayout(this);
        circularLayout.doBetweennessLayout(true);
    }

    public void runCircleLayoutAttributeMeasureMenu() {
        CircleAttributeMeasureLayoutDialog dialog = new CircleAttributeMeasureLayoutDialog(frame, this);
        dialog.populate(getVisibleMetaMatrix());
        dialog.setVisible(true);
    }


    public void runHierarchyLayoutMenu() {
        oraController.addEventString("<Visualizer>Run Hierarchy Layout called");
        HierarchyLayout hierarchyLayout = new HierarchyLayout(this);
        hierarchyLayout.doLayout();
    }

    public void runBoxLayoutMenu() {
        oraController.addEventString("<Visualizer>Run Box Layout called");
        edu.cmu.casos.visualizer.BoxLayout boxLayout = new edu.cmu.casos.visualizer.BoxLayout(this);
        boxLayout.doLayout();
    }

    @Override
    public void setShowEdgeWeights(boolean val) {
        if (val) {
            // Weights are computed only when turning display on; turning it off keeps the computed
            // weights.
            computeEdgeWeights(logScaleEdges);
        }
        showEdgeWeights = val;
        repaint();

    }

    public void setShowEdgeRelative() {
        // Relative weights are always computed here and weight display is forced on.
        showEdgeWeights = true;
        computeEdgeWeightsRelative();
        repaint();

    }

    public void setShowEdgePercent() {

        String title = "Scale Links by Percentage-Based Groups";
        List<Graph> graphs = getCurrentMetaMatrix().getGraphs();
        List<Graph> percentGraphs01 = new ArrayList<Graph>();
        List<Graph> percentGraphs0100 = new ArrayList<Graph>();
        List<Graph> percentGraphs01Neg = new ArrayList<Graph>();
        List<Graph> percentGraphs0100Neg = new ArrayList<Graph>();

        // Binary graphs and graphs with a single weight are skipped. Non-negative graphs go to
        // [0,1] if the max is at most 1, to [0,100] if it is at most 100, and nowhere otherwise.
        // Graphs with negatives go to [-1,1] or [-100,100] by their range, e.g. min -0.5 and max
        // 0.8 fall in [-1,1].
        for (Graph graph : graphs) {
            IncrementalStatistics allStats = GraphMeasures.computeEdgeStatistics(graph).getAll();
            //binary graphs
            if (allStats.isBinary()) {
                //proceed
            } else if (allStats.getMin() == allStats.getMax()) {
                //all same weight, proceed
            } else if (allStats.getMin() >= 0) {
                if(allStats.getMax() <= 1.0) {
                    percentGraphs01.add(graph);
                }
                else if(allStats.getMax() <= 100.0) {
                    percentGraphs0100.add(graph);
                }

            } else if(allStats.getMin() >= -1.0 && allStats.getMax() <= 1.0) {
                percentGraphs01Neg.add(graph);
            } else if(allStats.getMin() >= -100.0 && allStats.getMax() <= 100.0) {
                percentGraphs0100Neg.add(graph);
            }
        }
        if (percentGraphs01.size() == 0 && percentGraphs0100.size() == 0 && percentGraphs0100Neg.size() == 0 && percentGraphs01Neg.size() == 0) {
            JOptionPane.showMessageDialog(frame, "<html>No non-binary networks with weights between<br>"
                    + "[0-1.0] or [0-100.0] could be found.<br><br>" +
                    "This feature requires networks whose links are<br>" +
                    "between those values, so we can threat them as<br>" +
                    "percentages.", title,
                    JOptionPane.PLAIN_MESSAGE);
            // When no graph qualifies, scaling is reset to None and edges are rescaled, so no
            // stale percentage scaling remains.
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.None;
            scaleEdges();
            return;
        }


        try {
            String message = "<html>We found " + percentGraphs01Neg.size() + " network(s) between [-1.0,1.0] " +
                    ", " + percentGraphs0100Neg.size() + " network(s) between [-100,100] " +
                    ", " + percentGraphs01.size() + " network(s) between [0,1.0] " +
                    ", <br>" + "and " + percentGraphs0100.size() + " network(s) between [0,100.0]<br><br>" +
                    "Please specify the desired number of groups.<br> We will then " +
                    "create ranges of values, and<br>size all links within a range " +
                    "the same.";

            SpinnerNumberModel model1 = new SpinnerNumberModel(10, // initial value
                    2, // min
                    100, // max
                    1); // step
            JSpinner spinner = new JSpinner(model1);

            String spacer = "<html><br>";
            JComboBox comboBox = new JComboBox();
            comboBox.addItem("Use absolute value");

            comboBox.addItem("Use absolute value, color negative links");
            comboBox.addItem("Use actual value");
            comboBox.addItem("Use actual value, color negative links");

            JPanel messagePanel = new JPanel();
            messagePanel.setLayout(new BorderLayout());
            messagePanel.add(new JLabel("Number of Groups: "), BorderLayout.CENTER);
            messagePanel.add(spinner, BorderLayout.EAST);

            JPanel messagePanelTwo = new JPanel();
            if (percentGraphs0100Neg.size() != 0 || percentGraphs01Neg.size() != 0) {
                messagePanelTwo.setLayout(new BorderLayout());
                messagePanelTwo.add(new JLabel("How to Handle Negative Links: "), BorderLayout.CENTER);
                messagePanelTwo.add(comboBox, BorderLayout.EAST);

            }


            Object[] list = new Object[]{message, spacer, messagePanel, messagePanelTwo};
            Object[] options = new Object[]{"Ok", "Cancel"};

            JOptionPane optionPane = new JOptionPane();
            optionPane.setMessage(list);
            optionPane.setMessageType(JOptionPane.QUESTION_MESSAGE);
            optionPane.setOptionType(JOptionPane.DEFAULT_OPTION);
            optionPane.setOptions(options);
            optionPane.setInitialSelectionValue(options[0]);
            optionPane.createDialog(frame, title).setVisible(true);
            Object selectedValue = optionPane.getValue();

            // Closing the dialog without a button gives a null value and is treated like Cancel.
            if (selectedValue == null || selectedValue.equals("Cancel")) {
                EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.None;
                scaleEdges();
                return;
            }


            // Index 0 or 1 uses absolute values, and index 1 or 3 colors negative links. The combo
            // box is shown only when negative graphs exist, but its default index 0 still applies
            // otherwise.
            int comboBoxIndex = comboBox.getSelectedIndex();
            boolean abs = false;
            boolean color = false;
            if (comboBoxIndex == 0 || comboBoxIndex == 1) {
                abs = true;
            }
            if (comboBoxIndex == 1 || comboBoxIndex == 3) {
                color = true;
            }

            // The spinner model limits the group count to 2..100, in steps of 1.
            int groupValue = (Integer) spinner.getValue();
            showEdgeWeights = true;
            computeEdgeWeightsPercent(groupValue, percentGraphs0100, percentGraphs01, percentGraphs01Neg, percentGraphs0100Neg, abs, color);
            repaint();


        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(frame, "Invalid integer.");
        }

    }

    /**
     * Sorts each percentage-range edge into one of divideBy width groups and shows a legend card
     * for them. When color is true, links are also colored by sign.
     */
    private void computeEdgeWeightsPercent(int divideBy, List<Graph> percentGraphs0100, List<Graph> percentGraphs01, List<Graph> percentGraphs01Neg, List<Graph> percentGraphs0100Neg, boolean absVal, boolean color) {
        ArrayList<Float> scales = new ArrayList<Float>();
        // The link width is fixed at 15 before the legend card is built, because the card's
        // buttons read edgeWidth to draw their sample lines.
        frame.getToolBar().setLinkWidthSpinnerValue(15f);
        setEdgeWidth(15f);
        // Group i covers values up to i/divideBy. With divideBy 4, the bounds are 0.25, 0.5, 0.75
        // and 1.0, and the labels are 0.00%, 25.00%, 50.00%, 75.00% and 100.00%.
        float increment = 1f / (float) divideBy;
        for (int i = 1; i <= divideBy; i++) {
            scales.add((i * increment));
        }
        ArrayList<String> cardLabels = new ArrayList<String>();
        cardLabels.add("0.00%");
        double score = 1.0 / (double) divideBy;
        DecimalFormat df = new DecimalFormat("0.00");
        for (int i = 1; i <= divideBy; i++) {
            String value = df.format(score * i * 100) + "%";
            cardLabels.add(value);
        }

        // The LinkedHashMap keeps the legend entries in ascending order, e.g. "0.00% - 25.00%"
        // maps to 0.25.
        Map<String, Float> hashMap = new LinkedHashMap<String, Float>();
        for (int i = 0; i < divideBy; i++) {
            hashMap.put((cardLabels.get(i) + " - " + cardLabels.get(i + 1)), scales.get(i));
        }


        //make a card for our scores.
        UniversalLegend.UniversalLegendCard<Float> card = new UniversalLegend.UniversalLegendCard<Float>("Scale Links by Percent Groups") {
            @Override
            public JButton generateButton(Object entity) {
                Float currentScale = (Float) entity;

                // The sample line is the group fraction times edgeWidth thick. Button height is at
                // least 12 pixels and grows with the width.
                Float scaling = currentScale * edgeWidth;
                int jdialogWidth = 30;
                int jdialogHeight = Math.max(12, (int) edgeWidth + 4);
                int jlinePad = 1;
                BufferedImage bufferedImage = new BufferedImage(jdialogWidth, jdialogHeight, BufferedImage.TYPE_INT_RGB);
                Graphics2D g2 = (Graphics2D) bufferedImage.getGraphics();
                g2.setColor(Color.WHITE);
                g2.fillRect(0, 0, jdialogWidth, jdialogHeight);
                g2.setColor(Color.WHITE);
                g2.fillRect(jlinePad, jlinePad, jdialogWidth - 2 * jlinePad, jdialogHeight - 2 * jlinePad);
                g2.setColor(TGEdge.DEFAULT_COLOR);
                EdgeRenderer.drawSmoothLine(g2, jlinePad, jdialogHeight / 2, jdialogWidth - 2 * jlinePad, jdialogHeight / 2, scaling);

                ImageIcon icon = new ImageIcon(bufferedImage);
                JButton iconButton = new JButton(icon);
                iconButton.setOpaque(false);
                iconButton.setBorder(null);

                return iconButton;
            }
        };
        card.setMapValues(hashMap);
        UniversalLegend.getUniversalLegend(this).setCard(card, ViewProperty.EDGE_WIDTH);
        startupUniversalLegend();
        Iterator iter = tgPanel.getGraphEltSet().getEdges();


        while (iter.hasNext()) {
            TGEdge edge = (TGEdge) iter.next();
            Edge olink = edge.getEdge();
            float value = olink.getValue();
            if (olink.getContainer() != null && percentGraphs0100.contains(olink.getContainer())) {//graphs in percentGraphs0100 are between [0,100.0]
                float newValue = value / 100.0f;
                // Each edge takes the first bound at or above its normalized value. A value above
                // 1 after normalizing matches no bound and keeps its earlier display weight.
                for (Float scale : scales) {
                    if (newValue <= scale) {
                        edge.setDisplay_weight(scale);
                        break;
                    }
                }
            } else if (olink.getContainer() != null && percentGraphs01.contains(olink.getContainer())) {//graphs in percentGraphs01 are between [0,1.0]
                for (Float scale : scales) {
                    if (value <= scale) {
                        edge.setDisplay_weight(scale);
                        break;
                    }
                }
            } else if (olink.getContainer() != null && percentGraphs01Neg.contains(olink.getContainer())) {//graphs in percentGraphs01Neg are between [-1.0 , 1.0]
                float newValue = 0.0f;
                if (absVal) {
                    newValue = Math.abs(value);
                } else {
                    // This maps [-1,1] onto [0,1]: -1 becomes 0, 0 becomes 0.5 and 1 stays 1.
                    newValue = value / 2.0f + .5f;
                }

                for (Float scale : scales) {
                    if (newValue <= scale) {
                        edge.setDisplay_weight(scale);
                        break;
                    }
                }
            } else if (olink.getContainer() != null && percentGraphs0100Neg.contains(olink.getContainer())) {//graphs in percentGraphs0100Neg are between [-100.0 , 100.0]
                float newValue = 0.0f;
                float temp = value / 100.0f;
                if (absVal) {
                    newValue = Math.abs(temp);
                } else {
                    // Values are first divided by 100, then shifted as in the [-1,1] case: -100
                    // becomes 0 and 50 becomes 0.75.
                    newValue = temp / 2.0f + .5f;
                }
                for (Float scale : scales) {
                    if (newValue <= scale) {
                        edge.setDisplay_weight(scale);
                        break;
                    }
                }
            } else {
                // Edges from graphs that fall in no percentage group get a fixed display weight of
                // 0.1.
                edge.setDisplay_weight(.1f);
            }
        }
        if (color) {
            getViewData().getViewModel().addRule(EdgeColorRules.createColorByPosNegValue(), ViewProperty.EDGE_COLOR);
        }
    }



    @Override
    public boolean getShowEdgeWeights() {
        return showEdgeWeights;
    }



    /**
     * The edge map and the panel's edges are cleared together so they stay in step.
     */
    public void removeAllEdges() {
        orgEdgeMap.clear();
        tgPanel.removeAllEdges();
    }

    /**
     * Opens dialog to set title of visualization.
     */
    public void setTitleMenu() {
        // Cancelling the dialog returns null, which is logged and passed to setTitle unchanged.
        String s = JOptionPane.showInputDialog(frame, "Set the title", "Set Title", JOptionPane.QUESTION_MESSAGE);
        oraController.addEventString("<Visualizer>Title set to " + s);
        tgPanel.setTitle(s);
    }

    /**
     * Passes the text attributes for the title on to the canvas.
     * 
     * @param set the text attributes to use
     */
    public void setAttributeSet(AttributeSet set){
        tgPanel.giveAttributeSet(set);
    }
    
    /**
     * Allows user to set or change the font used for the title.
     */
    public void setTitleFontMenu() {
        FontChooser.getNewFont(this);
        oraController.addEventString("<Visualizer>Set Title Font called");
    }

    @Override
    public OraMeasuresModel getMeasuresModel() {
        return oraController.getOraMeasuresModel();
    }

    public float getEdgeWidth() {
        return edgeWidth;
    }

    public void setEdgeWidth(float edgeWidth) {
        this.edgeWidth = edgeWidth;
        repaint();
    }

    public void colorEntitiesByAttributeMenu() {
        frame.getNodeColorDialog().populate(getVisibleMetaMatrix());
        frame.getNodeColorDialog().setVisible(true);
    }

    public void attributeMeasureOptionsMenu() {
        frame.getAttributeEverythingDialog().populate(getVisibleMetaMatrix());
        frame.getAttributeEverythingDialog().setVisible(true);
    }
    
    public void attributeMeasureOptionsNewMenu() {
        frame.getAdvancedAttributeEverythingDialog().populate(getCurrentMetaMatrix());
        frame.getAdvancedAttributeEverythingDialog().setVisible(true);
    }

    public void sizeEntitiesByMeasureMenu() {
        frame.getNodeSizeDialog().populate(getCurrentMetaMatrix(), false);
        frame.getNodeSizeDialog().setVisible(true);
    }

    @Override
    public void saveMyImage() {
        // this method will not save visualization if it's not visible.
        if (!tgPanel.isVisible())
            return;

        oraController.addEventString("<Visualizer>Visualizer image save dialog opened.");
        showSaveImageChooser(frame.getTouchgraphLayoutPanel(),frame.getTgPanel(),false);
    }
    
    

    public void saveImageToFileSpecialMenu() {
        oraController.addEventString("<Visualizer>Visualizer image save dialog opened.");
        CasosFileChooser chooser = new CasosFileChooser(getPreferencesModel());
        chooser.setAcceptAllFileFilterUsed(false);

        // The last filter set becomes the selected one. Because svgFilter is set after the loop,
        // it is the filter selected when the dialog opens.
        for (ImageBuilder.Format format : Arrays.asList(ImageBuilder.Format.values())) {
            chooser.setFileFilter(format.getFilter());
        }
        FileFilter svgFilter = new FileFilter() {
            @Override
            public String getDescription() {
                return "SVG format (in-house)";
            }

            @Override
            public boolean accept(File file) {
                if (file.isDirectory())
                    return true;

                // Upper-casing makes the extension match case-insensitive, so "a.svg" and "a.SVG"
                // are both shown.
                if (file.getName().toUpperCase().endsWith(".SVG"))
                    return true;
                return false;
            }
        };
        chooser.setFileFilter(svgFilter);
        int retVal = chooser.showSaveDialog(frame.getTgPanel());
        if (retVal == JFileChooser.APPROVE_OPTION) {
            String name = chooser.getSelectedFile().getAbsolutePath();
            // Filters are compared by identity with the one instance created above. Only this
            // filter leads to a write in this method.
            if (chooser.getFileFilter() == svgFilter) {
                // use the in-house writer for svg files
                try {
                    ImageBuilder.writeSvgInHouseFromImage(name, this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void saveHugeImageToFileMenu() {

        // shift every node so the top left corner of the drawing sits at (12, 12)
        TGForEachNode nodeAction = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                int xmove = (12 - (int) tgPanel.getTopLeftDraw().x);
                int ymove = (12 - (int) tgPanel.getTopLeftDraw().y);
                n.setDrawX(n.getDrawX() + xmove);
                n.setDrawY(n.getDrawY() + ymove);
                // After the draw position changes, the node's layout position must be updated from
                // it, or the next layout pass would undo the move.
                tgPanel.updatePosFromDraw(n);
            }
        };

        // move entire image down and to the right
        tgPanel.getAllNodes().forAllNodes(nodeAction);
        tgPanel.repaintAfterMove();
        repaint();
    }

    @Override
    public boolean copyMyImage() {
        // When the canvas is hidden, nothing is copied and false tells the caller so.
        if (tgPanel.isVisible()) {
            frame.getTgPanel().copyImageToClipboard();
            oraController.addEventString("<Visualizer>Visualizer image copied to clipboard.");

            return true;
        } else {
            return false;
        }
    }

    public void visualize3DMenu() {
        // route console output into the event log
        OutputStream os = new OutputStream() {
            public void write(int b) throws IOException {
                oraController.appendEventString(String.valueOf((char) b));
            }

            public void write(byte[] b, int off, int len) throws IOException {
                oraController.appendEventString(new String(b, off, len));
            }

            public void write(byte[] b) throws IOException {
                write(b, 0, b.length);
            }
        };

        // This replaces the console streams for the whole JVM, and the code does not restore them.
        // The single-byte write turns each byte into its own char, so a multibyte character
        // arrives split into pieces.
        System.setOut(new PrintStream(os, true));
        System.setErr(new PrintStream(os, true));
        
        // This is a global Swing setting. Every popup created afterwards is heavyweight, so menus
        // can appear above heavyweight components such as a 3-D canvas.
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
        ThreeDeeFrame threeDeeFrame=ThreeDeeFrame.startUp3D(VisualizerController.this);
        frame.add3DToRootPane(threeDeeFrame.getContentPane(), "3-D Visualizer", threeDeeFrame.getVisualizationController());
        oraController.addEventString("<Visualizer>3-D Visualizer launched.");

    }

    public void visualizerProfileSaveMenu() {
        try {
            // Write failures are printed and not reported to the user.
            ViewModelXML.writeXMLForMatrix(getCurrentMetaMatrix(), frame);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void visualizerProfileLoadMenu() {
        CasosFileChooser fileChooser = this.getOraController().getFileChooser();

        int returnval = fileChooser.showOpenDialog(frame);
        // Cancelling the chooser returns without importing. A missing file is only printed.
        if (returnval != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File selectedFile = fileChooser.getSelectedFile();
        try {
            ViewModelImporter.importXML(selectedFile, VisualizerController.this);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void blackAndWhiteOnlyMenu() {
        boolean onOff = frame.getMenuManager().blackAndWhiteOnlyMenu.isSelected();
        frame.setBlackAndWhiteOnly(onOff);
        // Turning black and white on clears grayscale. Turning it off leaves the other modes
        // alone.
        if (onOff) {
            frame.getMenuManager().grayscaleMenu.setSelected(!onOff);
            tgPanel.setGrayscale(!onOff);
        }
        repaint();
        repaintLegend();
        oraController.addEventString("<Visualizer>Coloring set to Black and White only");
    }

    public void primaryColorMenu() {
        boolean onOff = frame.getMenuManager().primaryColorMenu.isSelected();
        frame.setPrimaryColorsOnly(onOff);
        // Primary colours exclude both grayscale and black and white, in the menu state and in the
        // frame.
        if (onOff) {
            frame.getMenuManager().grayscaleMenu.setSelected(!onOff);
            frame.getMenuManager().blackAndWhiteOnlyMenu.setSelected(!onOff);
            tgPanel.setGrayscale(!onOff);
            frame.setBlackAndWhiteOnly(!onOff);
        }
        repaint();
        repaintLegend();
        oraController.addEventString("<Visualizer>Coloring set to Primary Colors only");
    }

    public void grayscaleMenu() {
        boolean onOff = frame.getMenuManager().grayscaleMenu.isSelected();
        tgPanel.setGrayscale(onOff);

        // Grayscale clears black and white but leaves primary colours as they are.
        if (onOff) {
            frame.getMenuManager().blackAndWhiteOnlyMenu.setSelected(!onOff);
            frame.setBlackAndWhiteOnly(!onOff);
        }
        repaint();
        repaintLegend();
        oraController.addEventString("<Visualizer>Coloring set to Grayscale");
    }

    // Background Image methods
    public void loadBackgroundImageMenu() {
        frame.loadBackgroundImage();
        oraController.addEventString("<Visualizer>Load Background Image called");
    }

    public void clearBackgroundImageMenu() {
        frame.clearBackgroundImage();
        oraController.addEventString("<Visualizer>Clear Background Image called");
    }

    /**
     * call this method after changing the scaling method
     */
    private void scaleEdges() {
        // clear the states of all other menus first
        frame.getMenuManager().showEdgeWeightsByMultipleLinksMenu.setSelected(false);
        frame.getMenuManager().showEdgeWeightsMenu.setSelected(false);
        frame.getMenuManager().showEdgeWeightsByRelativeSizeMenu.setSelected(false);
        frame.getMenuManager().showEdgeWeightsByLogScaleMenu.setSelected(false);
        frame.getMenuManager().showEdgeWeightsPercentMenu.setSelected(false);
        this.showNumberOfCurves = false;
        this.logScaleEdges = false;

        // set the state of the correct menu
        if (EdgeRenderer.currentScalingMethod == EdgeRenderer.Scaling.None) {
            setShowEdgeWeights(false);
        } else if (EdgeRenderer.currentScalingMethod == EdgeRenderer.Scaling.Linear) {
            frame.getMenuManager().showEdgeWeightsMenu.setSelected(true);
            setShowEdgeWeights(true);
        } else if (EdgeRenderer.currentScalingMethod == EdgeRenderer.Scaling.ByLinkCount) {
            // Link-count scaling curves the links instead of calling setShowEdgeWeights, so
            // showEdgeWeights is not changed on this branch.
            frame.getMenuManager().showEdgeWeightsByMultipleLinksMenu.setSelected(true);
            this.showNumberOfCurves = true;
            curveLinks(false, true);
            repaint();
        } else if (EdgeRenderer.currentScalingMethod == EdgeRenderer.Scaling.ByLog) {
            frame.getMenuManager().showEdgeWeightsByLogScaleMenu.setSelected(true);
            // logScaleEdges was reset above and is true only while log scaling is selected.
            this.logScaleEdges = true;
            setShowEdgeWeights(true);
        } else if (EdgeRenderer.currentScalingMethod == EdgeRenderer.Scaling.Relative) {
            frame.getMenuManager().showEdgeWeightsByRelativeSizeMenu.setSelected(true);
            setShowEdgeRelative();
        } else if (EdgeRenderer.currentScalingMethod == EdgeRenderer.Scaling.ByPercent) {
            frame.getMenuManager().showEdgeWeightsPercentMenu.setSelected(true);
            setShowEdgePercent();
        }

        repaint();
        frame.repaint();
    }

    public void showEdgeWeightsPercentMenu() {
        if (frame.getMenuManager().showEdgeWeightsPercentMenu.isSelected()) {
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.ByPercent;
        } else {
            // Unchecking any scaling item falls back to None, not to the method that was active
            // before.
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.None;
        }
        scaleEdges();
    }

    public void showEdgeWeightsMenu() {
        if (frame.getMenuManager().showEdgeWeightsMenu.isSelected()) {
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.Linear;
        } else {
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.None;
        }
        scaleEdges();
    }

    public void showEdgeWeights(boolean newValue) {

        if (newValue) {
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.Linear;
        } else {
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.None;
        }
        scaleEdges();
    }

    public void showEdgeWeightsByMultipleLinksMenu() {
        if (frame.getMenuManager().showEdgeWeightsByMultipleLinksMenu.isSelected()) {
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.ByLinkCount;
        } else {
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.None;
        }
        scaleEdges();
    }

    public void showEdgeWeightsLogMenu() {
        if (frame.getMenuManager().showEdgeWeightsByLogScaleMenu.isSelected()) {
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.ByLog;
        } else {
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.None;
        }
        scaleEdges();
    }

    public void showEdgeWeightsRelativeMenu() {
        if (frame.getMenuManager().showEdgeWeightsByRelativeSizeMenu.isSelected()) {
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.Relative;
        } else {
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.None;
        }
        scaleEdges();
    }

    public void showSelfLoopsMenu() {
        setShowSelfLoops(frame.getMenuManager().showSelfLoopsMenu.isSelected());
        boolean onOff;
        onOff = frame.getMenuManager().showSelfLoopsMenu.isSelected();
        String s = "on";
        if (!onOff)
            s = "off";
        oraController.addEventString("<Visualizer>Show Self Loops toggled " + s);
    }

    public void logScaleNodesMenu() {
        setLogScaleNodes(frame.getMenuManager().logScaleNodesMenu.isSelected());
        boolean onOff;
        onOff = frame.getMenuManager().logScaleNodesMenu.isSelected();
        String s = "on";
        if (!onOff)
            s = "off";
        oraController.addEventString("<Visualizer>Log Scale Nodes toggled " + s);
    }

    public void defaultEdgeColorMenu() {
        this.getViewData().getViewModel().addRule(EdgeColorRules.createColorByDefault(), ViewProperty.EDGE_COLOR);
        oraController.addEventString("<Visualizer>Links set to Default color");
    }

    public void showEdgeColorPosNegMenu() {
        this.getViewData().getViewModel().addRule(EdgeColorRules.createColorByPosNegValue(), ViewProperty.EDGE_COLOR);
    }

    /**
     * Colours edges by where their weight falls between thresholds around the median weight. All
     * weights must be positive and not all 0 or 1; otherwise no rule is added.
     */
    public void showEdgeColorRelativeMenu() {
        // initialize fields
        Iterator iter = tgPanel.getGraphEltSet().getEdges();
        if (iter == null)
            return;

        float maxWeight = Float.MIN_VALUE;
        float minWeight = Float.MAX_VALUE;
        // was everything 1's and 0's?
        boolean binary = true;
        ArrayList<Double> weights = new ArrayList<Double>();
        // loop through each edge
        while (iter.hasNext()) {
            TGEdge edge = (TGEdge) iter.next();
            Edge e = edge.getEdge();
            // A single edge without a backing Edge aborts the whole method, so no rule is added.
            if (e == null)
                return;

            float weight = e.getValue();
            maxWeight = Math.max(weight, maxWeight);
            minWeight = Math.min(weight, minWeight);
            if (!(weight == 0.0f || weight == 1.0f))
                binary = false;
            weights.add((double) weight);
        }
        // bad range.
        if (minWeight <= 0 || maxWeight <= 0 || binary)
            return;
        // Put the weights in an array for ease of use
        double[] weightArray = new double[weights.size()];
        for (int i = 0; i < weights.size(); i++)
            weightArray[i] = weights.get(i);
        Arrays.sort(weightArray);
        //get the median to create 7 thresholds
        double median = weightArray[(weightArray.length - 1) / 2];
        // Three thresholds fall below the median and three above, and the seventh is the maximum,
        // so they ascend. For example, min 1, median 8 and max 15 give steps of 1 and 1, and
        // thresholds {3, 5, 7, 9, 11, 13, 15}.
        double firstStep = (median - minWeight) / 7.0;
        double secondStep = (maxWeight - median) / 7.0;
        double[] thresholds = { minWeight + 2.0 * firstStep, minWeight + 4.0 * firstStep, minWeight + 6.0 * firstStep,
                median   + 1.0 * secondStep, median   + 3.0 * secondStep, median   + 5.0 * secondStep, maxWeight };
        
        //darkest blue to reddest red
        Color lowColor = Color.BLUE.darker();
        Color highColor = Color.red.darker();
        // calculate hue components
        float[] finalValues = {0,0,0};
        // RGBtoHSB overwrites finalValues in place, so minhue must be copied out before the array
        // is reused for the high colour.
        Color.RGBtoHSB(lowColor.getRed(), lowColor.getGreen(), lowColor.getBlue(), finalValues);
        final float minhue = finalValues[0];
        Color.RGBtoHSB(highColor.getRed(), highColor.getGreen(), highColor.getBlue(), finalValues);
        final float maxhue = finalValues[0];
        //create and plug in the color generator
        ColorGenerator linearGen = new ColorGenerator() {
             // A value at minValue gives percent 0 and the low (blue) hue, and a value at maxValue
             // gives percent 1 and the high (red) hue. Only the hue is taken from the two colours;
             // saturation and brightness are fixed at 1.
             public Color generateColor(double val) {
                 double percent = (val - this.minValue) / (this.maxValue - this.minValue);
                 return Color.getHSBColor((float)(maxhue+(minhue-maxhue)*(1-percent)), 1f, 1f);
             }
         };
        // The range is 0 to 7, the same as the length of the thresholds array, and does not depend
        // on the edge weights.
        linearGen.setRange(0, 7);
        getViewData().getViewModel().addRule(EdgeColorRules.createColorByWeightRelativeColorGen(linearGen, thresholds), ViewProperty.EDGE_COLOR);
    }
    
    /**
     * Colours edges on a blue-to-red scale by the logarithm of their weight. Non-self-link weights
     * must be positive and not all 0 or 1.
     */
    public void showEdgeColorLogMenu() {
        // initialize fields
        Iterator iter = tgPanel.getGraphEltSet().getEdges();
        if (iter == null)
            return;

        float maxWeight = Float.MIN_VALUE;
        float minWeight = Float.MAX_VALUE;
        // was everything 1's and 0's?
        boolean binary = true;
        // loop through each edge
        while (iter.hasNext()) {
            TGEdge edge = (TGEdge) iter.next();
            // Self-links are left out of the min/max here, unlike in showEdgeColorRelativeMenu.
            if (edge.isSelfLink())
                continue;
            Edge e = edge.getEdge();
            if (e == null)
                return;
            float weight = e.getValue();
            maxWeight = Math.max(weight, maxWeight);
            minWeight = Math.min(weight, minWeight);
            if (!(weight == 0.0f || weight == 1.0f))
                binary = false;
        }
        // bad range or everything was 1's and 0's.
        if (minWeight <= 0 || maxWeight <= 0 || binary)
            return;
        //get logarithms
        double logMax = Math.log(maxWeight);
        double logMin = Math.log(minWeight);
        //darkest blue to reddest red
        Color lowColor = Color.BLUE.darker();
        Color highColor = Color.red.darker();
        // calculate the hue components
        float[] finalValues = {0,0,0};
        Color.RGBtoHSB(lowColor.getRed(), lowColor.getGreen(), lowColor.getBlue(), finalValues);
        final float minhue = finalValues[0];
        Color.RGBtoHSB(highColor.getRed(), highColor.getGreen(), highColor.getBlue(), finalValues);
        final float maxhue = finalValues[0];
        ColorGenerator linearGen = new ColorGenerator() {
             public Color generateColor(double val) {
                 double percent = (val - this.minValue) / (this.maxValue - this.minValue);
                 return Color.getHSBColor((float)(maxhue+(minhue-maxhue)*(1-percent)), 1f, 1f);
             }
         };
         //add the color rule
        linearGen.setRange(logMin, logMax);
        getViewData().getViewModel().addRule(EdgeColorRules.createColorByWeightLogColorGen(linearGen), ViewProperty.EDGE_COLOR);
        repaint();
    }
    


    public void menu() {

    }

	/**
	 * Color links by percentage-based groups
	 */
	public void percentLinkColorMenu() {
		String title = "Color Links by Percentage-Based Groups";
		MetaMatrix metaMatrix = getCurrentMetaMatrix();
		List<Graph> graphs = metaMatrix.getGraphs();
		List<Graph> zeroToOneGraphs = new ArrayList<Graph>();
		List<Graph> zeroToHundredGraphs = new ArrayList<Graph>();
		for (Graph graph : graphs) {
			IncrementalStatistics stats = GraphMeasures.computeEdgeStatistics(graph).getAll();
			// Graphs whose weights cannot be read as percentages are skipped: binary graphs,
			// graphs whose weights are all one value (min == max), and graphs with any negative
			// weight. The negated >= also rejects a NaN minimum.
			if (stats.isBinary() || stats.getMin() == stats.getMax()
					|| !(stats.getMin() >= 0)) {
				// only allow graphs that are not binary, have 0-1 OR 0-100
				// weights
				continue;
			}
			// The maximum weight picks the scale. For example, a max of 0.8 goes to the 0-1 list
			// and a max of 45 goes to the 0-100 list. A max of 250 lands in neither list, so that
			// graph is silently left out.
			if (stats.getMax() <= 1) {
				zeroToOneGraphs.add(graph);
			} else if (stats.getMax() <= 100) {
				zeroToHundredGraphs.add(graph);
			}
		}
		// Show warning if somehow no graphs are found
		if (zeroToOneGraphs.size() == 0 && zeroToHundredGraphs.size() == 0) {
			JOptionPane
					.showMessageDialog(
							frame,
							"<html>No non-binary networks with weights between<br>"
									+ "[0-1.0] or [0-100.0] could be found.<br><br>"
									+ "This feature requires networks whose links are<br>"
									+ "between those values, so we can threat them as<br>"
									+ "percentages.", title, JOptionPane.PLAIN_MESSAGE);
			return;
		}

		try {
			// create the message
			String messageString = "<html>We found " + zeroToOneGraphs.size()
					+ " network(s) between [0-1.0] "
					+ "and " + zeroToHundredGraphs.size() + " <br>"
					+ "network(s) between [0-100.0]<br><br>"
					+ "Please specify the desired number of groups and <br>"
					+ "coloring method.  We will then " + "create ranges of<br>"
					+ "values, and color all links within a range "
					+ "the same.";

			// creates the spinner model
			SpinnerNumberModel snm = new SpinnerNumberModel(10, 2, 100, 1);
			// The spinner model limits the group count to 2..100, starting at 10, so numGroups is
			// never zero and stepsize below cannot divide by zero.
			JSpinner groupSpinner = new JSpinner(snm);
			String newlinestring = "<html><br>";
			// creates the spinner panel
			JPanel spinnerpanel = new JPanel();
			spinnerpanel.setLayout(new BorderLayout());
			spinnerpanel.add(new JLabel("Number of Groups: "), BorderLayout.WEST);
			spinnerpanel.add(groupSpinner, BorderLayout.CENTER);

			// create the color picker panel
			ColorSelectPanel ccp = new ColorSelectPanel();
			ccp.setPreferredSize(new Dimension(250, 120));
			ccp.setMinimumSize(new Dimension(250, 120));

			final Object[] inputs = { messageString, newlinestring, spinnerpanel, ccp };
			final Object[] options = { "Ok", "Cancel" };
			JOptionPane pane = new JOptionPane();
			pane.setMessage(inputs);
			pane.setMessageType(JOptionPane.QUESTION_MESSAGE);
			pane.setOptionType(JOptionPane.DEFAULT_OPTION);
			pane.setOptions(options);
			pane.setInitialSelectionValue(options[0]);

			// create the panel
			JDialog dialog = pane.createDialog(frame, title);
			dialog.setVisible(true); // this is a modal dialog, so we'll block
										// here

			Object selectedValue = pane.getValue();
			if (selectedValue == null) {
				// happened if user clicks X to close the window
				return;
			}

			// The options are plain strings, so getValue returns the chosen string itself, and the
			// button is recognised by its label.
			if (selectedValue.equals("Cancel")) {
				return;
			}

			// create the colors
			int numGroups = (Integer) groupSpinner.getValue();
			// One color per group. The index of each color matches the group index used by the
			// legend and by the percentage rule.
			List<Color> colors = ccp.getColorGenerator().generateColors(
					numGroups);

			// create the universal legend
			UniversalLegend.UniversalLegendCard<Color> linkcolor_card = new UniversalLegend.UniversalLegendCard<Color>(
					"Color Links by Percent Groups") {

				@Override
				public JButton generateButton(Object obj) {
					Color color = (Color) obj;
					int width = 30, height = 12;
					int borderWidth = 1;
					BufferedImage bi = new BufferedImage(width, height,
							BufferedImage.TYPE_INT_RGB);
					Graphics2D g2 = (Graphics2D) bi.getGraphics();
					g2.setColor(Color.BLACK);
					g2.fillRect(0, 0, width, height);
					g2.setColor(color);
					// Fills the inside of the 30x12 swatch, leaving a 1-pixel black frame from the
					// first fill.
					g2.fillRect(borderWidth, borderWidth, width - 2
							* borderWidth, height - 2 * borderWidth);
					ImageIcon theIcon = new ImageIcon(bi);
					JButton button = new JButton(theIcon);
					button.setOpaque(false);
					button.setBorder(null);
					return button;
				}
			};

			// find all range labels for the legend
			ArrayList<String> labels = new ArrayList<String>();
			// Builds numGroups + 1 boundary labels. For numGroups = 4, stepsize is 0.25 and the
			// labels are 0.00%, 25.00%, 50.00%, 75.00% and 100.00%.
			labels.add("0.00%");
			double stepsize = 1.0 / numGroups;
			DecimalFormat df = new DecimalFormat("0.00");
			for (int i = 1; i <= numGroups; i++) {
				labels.add(df.format(i * stepsize * 100) + "%");
			}

			// create the legend
			Map<String, Color> mapValues = new LinkedHashMap<String, Color>();
			// Pairs neighbouring boundaries into keys such as "25.00% - 50.00%". The LinkedHashMap
			// keeps insertion order, so the legend lists ranges from lowest to highest.
			for (int i = 0; i < numGroups; i++) {
				mapValues.put(labels.get(i) + " - " + labels.get(i + 1), colors
						.get(i));
			}
			linkcolor_card.setMapValues(mapValues);
			UniversalLegend.getUniversalLegend(this).setCard(linkcolor_card,
					ViewProperty.EDGE_COLOR);
			// The legend card is set before the rule is added, so it is already in place when the
			// new edge colors appear.
			startupUniversalLegend();

			// apply the color rule
			getViewModel().addRule(EdgeColorRules.createColorByPercentageRule(
					zeroToOneGraphs, zeroToHundredGraphs, numGroups, colors), ViewProperty.EDGE_COLOR);
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(frame, "Invalid integer.");
		}

	}

	// ==========================================================================
	// LINK COLOR
	// ==========================================================================

	/**
	 * Color the edges based on the node colors of the source node
	 */
	public void sourceEdgeColorMenu() {
		//
		// Set custom color flags
		//
		Iterator<TGEdge> edgesIt = tgPanel.getAllEdges();
		if (edgesIt == null) {
			return;
		}
		HashMap<Edge, TGNode> hash = new HashMap<Edge, TGNode>();
		while (edgesIt.hasNext()) {
			TGEdge edge = edgesIt.next();
			// The custom-color flag is set on each edge before the rule is added, so the
			// color-by-node rule takes effect on these edges.
			edge.setUseCustomColor(true);
			// Keyed by the underlying metamatrix Edge. If two canvas edges share one Edge, the
			// later one's source node wins.
			hash.put(edge.getEdge(), edge.from);
		}
		getViewData().getViewModel().addRule(EdgeColorRules.createColorByAttachedNode(hash), ViewProperty.EDGE_COLOR);
		oraController.addEventString("<Visualizer>Links set to Source Node's color");
	}

	/**
	 * Color the edges based on the node colors of the target node
	 */
	public void targetEdgeColorMenu() {
		Iterator<TGEdge> edgesIt = tgPanel.getAllEdges();
		HashMap<Edge, TGNode> hash = new HashMap<Edge, TGNode>();

		/* Set custom color flags */
		while (edgesIt.hasNext()) {
			TGEdge edge = edgesIt.next();
			edge.setUseCustomColor(true);
			// Same scheme as the source variant, but each edge follows its target node's color.
			hash.put(edge.getEdge(), edge.to);
		}

		getViewData().getViewModel().addRule(EdgeColorRules.createColorByAttachedNode(hash), ViewProperty.EDGE_COLOR);
		oraController.addEventString("<Visualizer>Links set to Target Node's color");
	}

	// ==========================================================================
	// MOUSE-OVER OPTIONS
	// ==========================================================================

	/**
	 * Toggles whether or not to show the popup node info on mouse-hover
	 */
	public void showMouseOversMenu() {
		setShowMouseOvers(frame.getMenuManager().showMouseOversMenu
				.isSelected());
		String onOff = "on";
		if (!frame.getMenuManager().showMouseOversMenu.isSelected()) {
			onOff = "off";
		}
		oraController.addEventString("<Visualizer>Show Mouse Overs toggled "
				+ onOff);
	}

	// ==========================================================================
	// NODE AND EDGE SHAPE OPTIONS
	// ==========================================================================

	public void smallEntityStyleMenu() {
		setEntityStyle("small");
		oraController.addEventString("<Visualizer>Nodes set to Spot style");
	}

	public void mediumEntityStyleMenu() {
		setEntityStyle("medium");
		oraController.addEventString("<Visualizer>Nodes set to Small Shape style");
	}

	public void largeEntityStyleMenu() {
		setEntityStyle("large");
		oraController.addEventString("<Visualizer>Nodes set to Large Shape style");
	}

	// ==========================================================================
	// BACKGROUND AND FONTS MENU
	// ==========================================================================

	/**
	 * Set the background to black, and choose the font color
	 */
	public void blackBackgroundMenu() {
		setBackgroundAndFont(Color.black);
		oraController.addEventString("<Visualizer>Background set to black");
	}


	public void whiteBackgroundMenu() {
		setBackgroundAndFont(Color.white);
		oraController.addEventString("<Visualizer>Background set to white");
	}

	/**
	 * Choose a color and set the app's background
	 */
	public void customBackgroundMenu() {
		Color newColor = JColorChooser.showDialog(getFrame(),
				"Select a Background Color", null);
		// the chooser returns null when cancelled
		if (newColor == null) {
			return;
		}
		setBackgroundAndFont(newColor);
		// Logs the color as the packed ARGB integer from getRGB.
		oraController.addEventString("<Visualizer>Background set to a custom color with RGB " + newColor.getRGB());
	}

	// ==========================================================================
	// HELP MENU
	// ==========================================================================

	public void aboutMenu() {
		getOraController().aboutMenu();
	}

	// ==========================================================================
	// DIALOGS
	// ==========================================================================

	public void drillDownMenu() {
		getFrame().getDrillDownWizardDialog().toggle();
	}

	public void entityStatusMenu() {
		getFrame().getEntityStatusWindow().toggle();
	}

	public void groupViewerMenu() {
		getFrame().getGroupViewerWindow().toggle();
	}

	public void keySetSelectorMenu() {
		getFrame().getKeySetDialog().toggle();
	}

	public void sceneSelectorMenu() {
		getFrame().getSceneSelectorDialog().toggle();
	}

	public void legendMenu() {
		final boolean toVisible = frame.getMenuManager().legendMenu.isSelected();
		getFrame().getLegendDialog().toggle(toVisible);
	}

	public void pathFinderMenu() {
		getFrame().getPathFinderDialog().toggle();
	}

	public void sphereOfInfluenceMenu() {
		getFrame().getSphereOfInfluenceDialog().toggle();
	}

	public void backwardsInfluenceMenu() {
		getFrame().getBackwardsInfluenceDialog().toggle();
	}

	public void addEdgeMenu() {
		getFrame().getEdgeDialog().toggle();
	}

	public void showEdgeColorMenu() {
		getFrame().getEdgeColorDialog().toggle();
	}

	public void addNodeMenu() {
		getFrame().getNodeDialog().toggle();
	}

	public void addNodeSpecialMenu() {
		getFrame().getNodeSpecialDialog().toggle();
	}

	public void overTimeMenu() {
		// Without a dynamic meta-network the static over-time dialog opens. Otherwise the dynamic
		// dialog opens instead.
		if (dynamicMetaNetwork == null) {
			getFrame().getOverTimeDialog().toggle();
		} else {
			dynamicOverTimeMenu();
		}
	}

	public void overTime3Menu() {
		if (dynamicMetaNetwork == null) {
			getFrame().getOverTimeDialog().toggle();
		} else {
			dynamicOverTimeMenu();
		}
	}

	public void dynamicOverTimeMenu() {
		getFrame().getDynamicOverTimeDialog().toggle();
	}

	public void nodeShaperMenu() {
		getFrame().getNodeShaperDialog().toggle();
	}

	public void vectorMapsMenu() {
		new VectorMapDialog(frame, getPreferencesModel()).setVisible(true);
	}

	public void showAllGraphsMenu() {
	}

	/**
	 * Whether the graph holds this link with its source and target nodes
	 * in the graph's source and target nodesets.
	 */
	public boolean containsEdge(Graph graph, TGEdge tgEdge) {
		OrgNode source = tgEdge.getFrom().getOrgNode();
		OrgNode target = tgEdge.getTo().getOrgNode();

		// All three checks must pass. The edge must be in the graph, and its endpoints must also
		// sit on the matching side, source in the source nodeset and target in the target nodeset,
		// so a reversed edge does not count.
		if ((graph.getSourceNodeset().containsNode(source))
				&& (graph.getTargetNodeset().containsNode(target))
				&& (graph.containsEdge((Edge) tgEdge.getMetaMatrixEdge()))) {
			return true;
		}
		return false;
	}

	/**
	 * Whether the node is in the graph's source or target nodeset.
	 */
	public boolean containsNode(Graph graph, TGNode tgNode) {

		return ((graph.getSourceNodeset().containsNode(tgNode.getOrgNode())) || (graph
				.getTargetNodeset().containsNode(tgNode.getOrgNode())));
	}

	/**
	 * Add graph on the canvas.
	 *
	 * @param selectedGraph
	 *            the graph to show
	 */
	protected void showGraph(final Graph selectedGraph) {
		final Nodeset sourceNodeset = selectedGraph.getSourceNodeset();
		Nodeset targetNodeset = selectedGraph.getTargetNodeset();
		// Reference comparison. When the graph connects a nodeset to itself, targetNodeset is
		// cleared so that nodeset gets only one visibility rule and is enabled only once.
		if (sourceNodeset == targetNodeset) {
			targetNodeset = null;
		}

		/* Show the source and target nodesets */
		getViewModel().addRule(
				NodeVisibilityRules.createAddNodesetRule(sourceNodeset),
				ViewProperty.NODE_VISIBILITY);
		if (targetNodeset != null) {
			getViewModel().addRule(
					NodeVisibilityRules.createAddNodesetRule(targetNodeset),
					ViewProperty.NODE_VISIBILITY);
		}

		/* Show the graph's links */
		getViewModel().addRule(EdgeVisibilityRules.createByGraphRule(selectedGraph, true), ViewProperty.EDGE_VISIBILITY);


		// Enable the nodesets and the graph in the super rules
		final SuperByNodesetRule superNodeRule = (SuperByNodesetRule) getViewModel().getSuperRule(ViewProperty.NODE_VISIBILITY);
		// The cast requires that the super rule for node visibility is a SuperByNodesetRule; any
		// other type throws ClassCastException. The same holds for SuperLinkRule on edge
		// visibility below.
		superNodeRule.enableNodeset(sourceNodeset);
		if (targetNodeset != null) {
			superNodeRule.enableNodeset(targetNodeset);
		}

		final SuperLinkRule superLinkRule = (SuperLinkRule) getViewModel().getSuperRule(ViewProperty.EDGE_VISIBILITY);
		superLinkRule.enableGraph(selectedGraph);

		 // The layout is nudged first so the newly visible nodes get positions before the repaint.
		 tgPanel.jiggle();
		 tgPanel.repaint();
	}

	public void setBlackAndWhiteOnly(boolean blackAndWhiteOnly) {
		this.blackAndWhiteOnly = blackAndWhiteOnly;
	}

	@Override
	public boolean getBlackAndWhiteOnly() {
		return blackAndWhiteOnly;
	}

	public void setPrimaryColorOnly(boolean primaryColorOnly) {
		this.primaryColorOnly = primaryColorOnly;
	}

	public boolean getPrimaryColorOnly() {
		return primaryColorOnly;
	}

	public boolean getLogScaleEdges() {
		return logScaleEdges;
	}

	public void calculateTransparency() {
		final MetaMatrix mm = getCurrentMetaMatrix();
		mm.getNodesets();
		mm.getGraphs();
	}

	public void loadIntoThisVisualizer(List<MetaMatrix> netList) throws DuplicateNodesetException, DuplicateGraphException {

	/*  Collect the existing slices (or the current meta-network when there
	 *  are no slices) and join them with the new ones.
	 */

		List<MetaMatrix> allSlices = new ArrayList<MetaMatrix>();
		// With slices loaded, their original matrices are merged. Otherwise the current
		// meta-network counts as the single existing slice.
		if (null != getTimeslices()) {
			for (Timeslice timeslice : getTimeslices()) {
				allSlices.add(timeslice.getOriginalMatrix());
			}
		} else {
			allSlices.add(getCurrentMetaMatrix());
		}
		// The existing slices come first, then the new networks. Duplicates are kept, so each list
		// entry becomes its own slice.
		allSlices = ListUtils.union(allSlices, netList);

		// All slices are merged into one meta-network. That network is drawn, and each slice is
		// later mapped onto it.
		MetaMatrix mm = VisualizerFactory.createSingleMetaMatrix(allSlices, oraController);

		// remove the existing nodes from the canvas
		List<TGNode> tmplist = getVisibleDrawableNodeList(); // get list of existing nodes
		// The canvas is emptied before the merged network is drawn, so nodes from the previous
		// network are not left on screen.
		while (!tmplist.isEmpty()) {
			TGNode t = tmplist.get(0);
			tmplist.remove(0);
			getTgPanel().deleteNode(t);
		}

		visualizeMetaMatrix(mm);
		reloadLegend(getNodeStyle());

		frame.multipleTimeSlices();

		// Slices are built only after the merged network is on the canvas, from the same allSlices
		// order used for the merge.
		Timeslice.createTimeslices(this, allSlices, mm);
	}


	public void setTimeslices(List<Timeslice> slices) {
		this.timeslices = slices;
		frame.getOverTimeDialog().load(slices);
	}

	public void setDeltaNodes(HashMap<Long, List<Timeslice.DeltaNode>> nodesByDates) {
		this.nodesByDates = nodesByDates;
	}

	public HashMap<Long, List<Timeslice.DeltaNode>> getDeltaNodes() {
		return nodesByDates;
	}

	/**
	 * Callers that index slices get clusters while clustering is active. Use getOriginalTimeslices
	 * for the unclustered list.
	 */
	public List<Timeslice> getTimeslices() {
		if (isClustered) {
			return clusters;
		} else {
			return timeslices;
		}
	}

	public List<Timeslice> getOriginalTimeslices() {
		return timeslices;
	}

	/**
	 * Once this has been called, index-based calls such as showTimeSlice(int, ...) refer to
	 * positions in the clusters list.
	 */
	public void cluster(List<Timeslice> clusters) {
		this.isClustered = true;
		this.clusters = clusters;
	}

	public Timeslice getCurrentTimeSlice() {
		return currentTimeSlice;
	}

	public void showTimeSlice(int i, boolean applyLayout, boolean autoZoomSelected) {
		// The index refers to the list returned by getTimeslices, which means the clusters while
		// clustering is active. An out-of-range index throws.
		Timeslice slice = getTimeslices().get(i);
		currentTimeSlice = slice;

		showOnlyTheseNodesAndEdges(slice.getNodelist(), slice.getEdgelist(), false, true);
		// Stored positions are applied only when the slice has a layout and the caller asks for
		// it. Otherwise only visibility changes, and auto-zoom is skipped too.
		if (slice.hasLayout() && applyLayout) {
			// stop the running layout before applying the stored positions
			stopLayout();

			for (TGNode n : slice.getNodelist()) {
				Point2D.Double p = slice.getPoint(n);
				n.setX(p.x);
				n.setY(p.y);
			}
			// After nodes are moved directly, the canvas needs a jiggle and repaintAfterMove to
			// redraw at the new coordinates.
			getTgPanel().jiggle();
			getTgPanel().repaintAfterMove();

			if (autoZoomSelected) {
				runAutoZoom();
			}
		}
	}

	public void showTimeSlice(Timeslice slice, boolean applyLayout, boolean autoZoomSelected) {
		showOnlyTheseNodesAndEdges(slice.getNodelist(), slice.getEdgelist(), false, true);
		if (slice.hasLayout() && applyLayout) {
			// stop the running layout before applying the stored positions
			stopLayout();

			for (TGNode n : slice.getNodelist()) {
				Point2D.Double p = slice.getPoint(n);
				n.setX(p.x);
				n.setY(p.y);
			}
			this.currentTimeSlice = slice;
			getTgPanel().jiggle();
			getTgPanel().repaintAfterMove();
			if (autoZoomSelected) {
				runAutoZoom();
			}
		}
	}

	@Override
	public MeasureContainer getMeasureContainer() {
		return tgPanel.getMeasureContainer();
	}

	@Override
	protected void refreshNetwork() {
		tgPanel.repaint();
	}

	public void showTheseTimeSlices(boolean[] submatrices) {
		deselectAllNodes();
		// The visible set is cleared first. The rules added below then show the union of the
		// selected slices.
		tgPanel.getVisibleLocality().removeAll();

		for (int i = 0; i < submatrices.length; i++) {
			if (submatrices[i]) {
				// This always indexes the unclustered list, so the flags line up with the original
				// slices and the array must not be longer than that list.
				Timeslice slice = timeslices.get(i);
				// When several slices are selected, the last selected one becomes the current
				// slice.
				currentTimeSlice = slice;

				List<TGNode> nodes = slice.getNodelist();
				List<TGEdge> edges = slice.getEdgelist();
				List<OrgNode> listInNodes = new ArrayList<OrgNode>();
				List<Edge> listInEdges = new ArrayList<Edge>();
				for(TGNode n : nodes){
					listInNodes.add(n.getOrgNode());
				}
				if (edges == null)
					return;
				for(TGEdge e : edges){
					listInEdges.add(e.getEdge());
				}

				getViewModel().addRule(GenericRules.createByElementListRule(listInNodes, true), ViewProperty.NODE_VISIBILITY);
				getViewModel().addRule(GenericRules.createByElementListRule(listInEdges, true), ViewProperty.EDGE_VISIBILITY);
			}
		}
		tgPanel.repaint();
		tgPanel.jiggle();
	}

	/**
	 *  Applies the reduced visual complexity settings: link and label
	 *  visibility follow the menu state, nodes use the spot style and
	 *  nodes with fewer than two neighbors are hidden.
	 */
	public void reduceVisualizationComplexityMenu() {
		System.out.println("enter reduceVisualizationComplexity");
		boolean reduceComplexity =
				frame.getMenuManager().reduceVisualizationComplexityMenu.isSelected();
		setShowEdges(reduceComplexity);
		setShowLabels(reduceComplexity);
		setEntityStyle("small");
		// Any node with fewer than two neighbours is hidden.
		tgPanel.hideNodesWithLessThanXNeighbors(2);
	}

	public void showLinksMenu() {
		boolean showLinks =
				frame.getMenuManager().showLinksMenu.isSelected ();
		setShowEdges( showLinks );
		String onOff = "on";
		if(!showLinks)
			onOff = "off";
		oraController.addEventString(
				"<Visualizer>Show Links toggled "+onOff
		);
	}

	/**
	 * Menus for the label position
	 */
	public void labelDefaultMenu() {
		// Every other label-position item is unchecked so only the chosen style appears selected.
		// The repaint then draws labels using the new labelstyle. The other label handlers follow
		// the same pattern.
		frame.getMenuManager().labelCenterMenu.setSelected(false);
		frame.getMenuManager().labelLeftMenu.setSelected(false);
		frame.getMenuManager().labelRightMenu.setSelected(false);
		frame.getMenuManager().labelTopMenu.setSelected(false);
		frame.getMenuManager().labelBottomMenu.setSelected(false);
		labelstyle = LabelStyle.Default;
		repaint();
		oraController.addEventString("<Visualizer>Labels set to Default style");
	}

	public void labelTopMenu() {
		frame.getMenuManager().labelCenterMenu.setSelected(false);
		frame.getMenuManager().labelLeftMenu.setSelected(false);
		frame.getMenuManager().labelRightMenu.setSelected(false);
		frame.getMenuManager().labelBottomMenu.setSelected(false);
		frame.getMenuManager().labelDefaultMenu.setSelected(false);
		labelstyle = LabelStyle.Top;
		repaint();
		oraController.addEventString("<Visualizer>Labels set to Top style");
	}

	public void labelBottomMenu() {
		frame.getMenuManager().labelCenterMenu.setSelected(false);
		frame.getMenuManager().labelLeftMenu.setSelected(false);
		frame.getMenuManager().labelRightMenu.setSelected(false);
		frame.getMenuManager().labelTopMenu.setSelected(false);
		frame.getMenuManager().labelDefaultMenu.setSelected(false);
		labelstyle = LabelStyle.Bottom;
		repaint();
		oraController.addEventString("<Visualizer>Labels set to Bottom style");
	}

	public void labelRightMenu() {
		frame.getMenuManager().labelCenterMenu.setSelected(false);
		frame.getMenuManager().labelLeftMenu.setSelected(false);
		frame.getMenuManager().labelTopMenu.setSelected(false);
		frame.getMenuManager().labelBottomMenu.setSelected(false);
		frame.getMenuManager().labelDefaultMenu.setSelected(false);
		labelstyle = LabelStyle.Right;
		repaint();
		oraController.addEventString("<Visualizer>Labels set to Right style");
	}

	public void labelLeftMenu() {
		frame.getMenuManager().labelCenterMenu.setSelected(false);
		frame.getMenuManager().labelRightMenu.setSelected(false);
		frame.getMenuManager().labelTopMenu.setSelected(false);
		frame.getMenuManager().labelBottomMenu.setSelected(false);
		frame.getMenuManager().labelDefaultMenu.setSelected(false);
		labelstyle = LabelStyle.Left;
		repaint();
		oraController.addEventString("<Visualizer>Labels set to Left style");
	}

    public LabelStyle getLabelStyle() {
        return labelstyle;
    }

    /**
     * Clears the other label items so only Center stays checked, then repaints so the new style is
     * used at once.
     */
    public void labelCenterMenu(){
        frame.getMenuManager().labelLeftMenu.setSelected(false);
        frame.getMenuManager().labelRightMenu.setSelected(false);
        frame.getMenuManager().labelTopMenu.setSelected(false);
        frame.getMenuManager().labelBottomMenu.setSelected(false);
        frame.getMenuManager().labelDefaultMenu.setSelected(false);
        labelstyle = LabelStyle.Center;
        repaint();
        oraController.addEventString("<Visualizer>Labels set to Center style");
    }

    /**
     * The five title items act as a radio group. Each handler clears the other four before moving
     * the caption.
     */
    public void titleTopMenu() {
        frame.getMenuManager().titleBottomMenu.setSelected(false);
        frame.getMenuManager().titleLeftMenu.setSelected(false);
        frame.getMenuManager().titleRightMenu.setSelected(false);
        frame.getMenuManager().titleCenterMenu.setSelected(false);
        tgPanel.setCaptionOrientation(TouchgraphCanvas.CaptionPosition.Top);
        oraController.addEventString("<Visualizer>Title set to Top style");
    }

    public void titleBottomMenu() {
        frame.getMenuManager().titleTopMenu.setSelected(false);
        frame.getMenuManager().titleLeftMenu.setSelected(false);
        frame.getMenuManager().titleRightMenu.setSelected(false);
        frame.getMenuManager().titleCenterMenu.setSelected(false);
        tgPanel.setCaptionOrientation(TouchgraphCanvas.CaptionPosition.Bottom);
        oraController.addEventString("<Visualizer>Title set to Bottom style");
    }

    public void titleLeftMenu() {
        frame.getMenuManager().titleTopMenu.setSelected(false);
        frame.getMenuManager().titleBottomMenu.setSelected(false);
        frame.getMenuManager().titleRightMenu.setSelected(false);
        frame.getMenuManager().titleCenterMenu.setSelected(false);
        tgPanel.setCaptionOrientation(TouchgraphCanvas.CaptionPosition.Left);
        oraController.addEventString("<Visualizer>title set to Left style");
    }

    public void titleRightMenu() {
        frame.getMenuManager().titleTopMenu.setSelected(false);
        frame.getMenuManager().titleBottomMenu.setSelected(false);
        frame.getMenuManager().titleLeftMenu.setSelected(false);
        frame.getMenuManager().titleCenterMenu.setSelected(false);
        tgPanel.setCaptionOrientation(TouchgraphCanvas.CaptionPosition.Right);
        oraController.addEventString("<Visualizer>Title set to Right style");
    }

    public void titleCenterMenu() {
        frame.getMenuManager().titleTopMenu.setSelected(false);
        frame.getMenuManager().titleBottomMenu.setSelected(false);
        frame.getMenuManager().titleLeftMenu.setSelected(false);
        frame.getMenuManager().titleRightMenu.setSelected(false);
        tgPanel.setCaptionOrientation(TouchgraphCanvas.CaptionPosition.Center);
        oraController.addEventString("<Visualizer>Title set to Center style");
    }

    public void showTitleMenu() {
        // The menu item's checked state is the only source of truth, so the title shown always
        // follows the checkbox.
        boolean enabled = frame.getMenuManager().showTitleMenu.isSelected();
        tgPanel.setShowTitle(enabled);
        String onOrOff = "on";
        if (!enabled) onOrOff = ("off");
        oraController.addEventString("<Visualizer>Title toggled " + onOrOff);
    }

    public void loadNodeImagesMenu() {
        List attributeTypes = getCurrentMetaMatrix().getNodesetPropertyNames();
        // A cancelled dialog returns null, which loadNodeImages treats as "do nothing".
        String name = (String) JOptionPane.showInputDialog(
                frame,
                "Select an Attribute to load images from",
                "Node Image Prompt",
                JOptionPane.PLAIN_MESSAGE,
                null,
                attributeTypes.toArray(),
                attributeTypes.get(0));
        loadNodeImages(name);
    }

    public void loadNodeImages(final String attributeName) {
        loadNodeImages(attributeName, true);
    }

    /**
     * firstLoad allows exactly one retry. The second-chance path calls back with false, so a
     * retype that still finds no images cannot loop.
     */
    private void loadNodeImages(final String attributeName, final boolean firstLoad) {
        if (attributeName == null || attributeName.equalsIgnoreCase(""))
            return;
        boolean dynamic = false;
        IPropertyContainer container;
        // The dynamic network holds the folder property unless there is none or it only emulates a
        // single meta-matrix. In those cases the meta-matrix itself is used.
        if (getCurrentMetaMatrix().getDynamicMetaMatrix() == null || getCurrentMetaMatrix().getDynamicMetaMatrix().isMetaMatrixEmulation()) {
            container = getCurrentMetaMatrix();
        } else {
            container = getCurrentMetaMatrix().getDynamicMetaMatrix();
            dynamic = true;
        }

        //If the folder property isn't found, try to set it.
        IProperty p = container.getProperty(OraConstants.IMAGE_FOLDER_PROPERTY);
        if (p == null) {
            //find where the asset folder _might_ be and set the property if found.
            File file = new File(getCurrentMetaMatrix().getFileName());
            //first option: [meta-network id] + " images"
            String assetFolderName = getCurrentMetaMatrix().getId();
            // The folder is looked up next to the network file. For a file in /data named with id
            // "net1", this checks "/data/net1 images/".
            String fullPath = file.getParent() + File.separator + assetFolderName + " images" + File.separator;
            File assetFolder = new File(fullPath);
            //If the folder is found here, set the property, if not, continue...
            if (assetFolder.exists()) {
                // Only the folder name is stored, not the full path, so the folder still resolves
                // after the network file and its folder are moved together.
                container.getOrCreateProperty(OraConstants.IMAGE_FOLDER_PROPERTY).setValue(assetFolderName+" images");
            } else {
                //Use the id of the dynamic network if we are visualizing a Dynamic MetaMatrix
                String idOfMetaOrDynamic;
                if (dynamic) {
                    idOfMetaOrDynamic = getCurrentMetaMatrix().getDynamicMetaMatrix().getId();
                } else {
                    idOfMetaOrDynamic = getCurrentMetaMatrix().getId();
                }
                String fullPath2 = file.getParent() + File.separator + idOfMetaOrDynamic + " images" + File.separator;

                //second option: [network id] + " images"
                File assetFolder2 = new File(fullPath2);
                if (assetFolder2.exists()) {
                    container.getOrCreateProperty(OraConstants.IMAGE_FOLDER_PROPERTY).setValue(idOfMetaOrDynamic + " images");
                } else {
                    //If not found, just set the property and be done with it.
                    container.getOrCreateProperty(OraConstants.IMAGE_FOLDER_PROPERTY).setValue(idOfMetaOrDynamic + " images");
                }
            }
        }

        //Not successful yet...
        imagesuccess = false;

        TGForEachNode nodeimageloader = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                String loadresult = loadNodeImage(n, attributeName);
                // On "error" the node keeps its current drawing type. Any other result replaces
                // it.
                if (loadresult.compareTo("error") != 0) {
                    n.setNodeDrawingType("small");
                    n.setNodeDrawingType(loadresult);
                }
                // A single node that resolved to an actual image counts as success for the whole
                // load.
                if (loadresult.equalsIgnoreCase("image"))
                    imagesuccess = true;
            }
        };
        visibleLocality.forAllNodes(nodeimageloader);

        oraController.addEventString("<Visualizer>Node images loaded (where applicable)");
        if (firstLoad && !imagesuccess)
            loadNodeImagesSecondChance(attributeName, container.getProperty(OraConstants.IMAGE_FOLDER_PROPERTY));
        repaint();
    }

    private void loadNodeImagesSecondChance(final String attributeName, IProperty p) {
        final String imagefolder = p.getValue();
        final String help = "<html>The visualizer searches for images based off<br> both the attribute type and attribute values<br><br>" +
                "If the attribute is of type <b>URI</b>, <br>we treat the value as an absolute path. This <br>" +
                "is handy if the image is located on a <br>webserver or on the local machine.<br><br>" +
                "If the attribute is of type <b>Text</b> <br>or <b>Text Category</b>, it searches for the <br>" +
                "image in two places. <br><br>" +
                "The first is in ORA's own collection of node images.<br>" +
                "The second is in the meta-network's collection <br>of images. That folder, for this meta-network, is <br>" +
                "\"" + imagefolder + "\" " + "<br>This folder is in the same directory as the " +
                "<br>meta-network, and should be moved with the " +
                "<br>meta-network if you want to retain the images.</p>";

        final JPanel expando = new JPanel();
        JLabel text = new JLabel("Expand for info on how images are located.");
        expando.setLayout(new BoxLayout(expando, BoxLayout.Y_AXIS));
        expando.add(text);
        JPanel subTextPane = new JPanel();
        subTextPane.add(new JLabel(help));
        JScrollPane scrollPane = new JScrollPane(subTextPane);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        double rows[][] = {{-1, -3}, {-1, -2}};
        ToggleablePanel test = new ToggleablePanel(15, expando, scrollPane, rows);
        test.setBorder(new EmptyBorder(5, 5, 5, 5));

        JPanel imagereload = new JPanel();
        imagereload.setLayout(new BorderLayout());
        imagereload.setPreferredSize(new Dimension(400, 200));
        JLabel newlbl = new JLabel("<html>No image files detected. <br>Would you like to automatically re-type the attribute and try again?</html>");
        imagereload.add(newlbl, BorderLayout.NORTH);
        imagereload.add(test, BorderLayout.CENTER);
        int dialogButton = JOptionPane.OK_CANCEL_OPTION;
        int dialogResult = JOptionPane.showConfirmDialog(null, imagereload, "Load Node Images", dialogButton, JOptionPane.PLAIN_MESSAGE);
        if (dialogResult == JOptionPane.OK_OPTION) { // if the user chooses OK
            try {
                // Every nodeset whose attribute id matches, ignoring case, is flipped between URI
                // and TEXT. Any type other than URI becomes URI.
                for (Nodeset node : getCurrentMetaMatrix().getNodesets()) {
                    Collection identities = node.getPropertyIdentities();
                    for (Object p2 : identities) {
                        IPropertyIdentity id = (IPropertyIdentity) p2;
                        if (id.getId().equalsIgnoreCase(attributeName)) {
                            if (id.getType() == IPropertyIdentity.Type.URI)
                                node.changePropertyIdentity(id.getId(), id.getId(), IPropertyIdentity.Type.TEXT, id.isSingleValued());
                            else
                                node.changePropertyIdentity(id.getId(), id.getId(), IPropertyIdentity.Type.URI, id.isSingleValued());
                        }
                    }
                }
                // This retry passes false, so a second failure is not prompted for again.
                loadNodeImages(attributeName, false);
            } catch (Exception ignore) {
            }
        }
    }

    public void removeNodeImagesMenu() {
        TGForEachNode nodeimageloader = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                // Drawing types fall back to the current node style, whatever the node had before
                // images were loaded.
                n.setNodeDrawingType(getNodeStyle());
            }
        };
        visibleLocality.forAllNodes(nodeimageloader);
    }

    public HashMap<String, BufferedImage> getIconImageList() {
        return iconImageList;
    }

    public void commentsFontMenu() {
        // Prompt user for a new font
        FontChooser.getCommentFont(this);
        oraController.addEventString("<Visualizer>Set Comment Font called");    }

    public void commentsColorMenu() {
        // This method changes the comment color while the dialog is still open.
        JColorChooser picker = new JColorChooser();

        // An empty panel is used so that no preview is shown.
        picker.setPreviewPanel(new JPanel());
        ColorSelectionModel model = picker.getSelectionModel();
        // new Color(int) takes only the RGB, so the saved color is a separate object that later
        // edits to the current color cannot affect.
        oldColor = new Color(currentCommentColor.getRGB());     // Keep a copy, not a reference.
        // Every selection change repaints right away, so the user sees the color live before
        // pressing OK.
        model.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent changeEvent) {
                // Updates the comment color
                ColorSelectionModel model = (ColorSelectionModel) changeEvent.getSource();
                currentCommentColor = model.getSelectedColor();

                // Updates the visualizer
                VisualizerController.this.repaint();
            }
        });
        ActionListener OkColor = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                oraController.addEventString("<Visualizer>Comments color changed");
                VisualizerController.this.repaint();
            }};

        ActionListener CancelColor = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                VisualizerController.this.repaint();
            }};

        // The dialog is modal, so this call returns only after OK or Cancel.
        JColorChooser.createDialog(getFrame(), "Select a Comment Color", true, picker, OkColor, CancelColor).setVisible(true);
    }

    public void setCommentsFont(Font f) {
        commentFont = f;
        repaint();
    }

    public Font getCommentsFont() {
        // Falls back to the frame font the first time it is needed and keeps it from then on.
        if (commentFont == null)
            commentFont = frame.getFont();
        return commentFont;
    }

    public void addDropTarget(java.awt.Component component) {
        new DropTarget(component, new VisualizerDropTargetListener(this));
    }

    public void handleDropList(List l) {
        // Each dropped item is expected to be a File. JPEG/PNG images restore a saved view,
        // DynetML files replace the graph, and anything else is only traced.
        for (Object aL : l) {
            File file = (File) aL;
            String filename = file.getPath();
            String extension = FileUtils.getExtension(filename, false);
            if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")
                    || extension.equalsIgnoreCase("png")) {
                loadImage(file);
            } else if (OraFileFormat.getFormatForFile(filename) == OraFileFormat.DYNETML) {
                loadFile(filename);
            } else {
                trace.out("ignore: " + filename);
            }
        }
    }

    public void loadImage(File img) {
        //Now we try to see if there is a secret image message lurking inside
        BufferedImage image;

        try {
            image = ImageIO.read(img);

            // An empty message means the image carries no saved view, and nothing changes.
            String msg = Steganography.decode(image);
            if (msg.compareToIgnoreCase("")!=0) {
                // The expected token order is: count, panX, panY, zoom, then groups of four (node
                // id, x, y, color) until the end. Example: "5 10.0 20.0 3 n1 1.5 2.5 255".
                StringTokenizer st = new StringTokenizer(msg);

                //Skip the token count
                Integer.parseInt(st.nextToken());

                //Panning
                String panXstr = st.nextToken();
                String panYstr = st.nextToken();

                Double panX = Double.parseDouble(panXstr);
                Double panY = Double.parseDouble(panYstr);

                int zoomLevel = Integer.parseInt(st.nextToken());


                tgPanel.touchgraphMainPanel.getHVScroll().focusOn(panX, panY);
                tgPanel.touchgraphMainPanel.getZoomScroll().getZoomSB().setValue(zoomLevel);
                //Now that panning has been set from the image - stop the layout so the stored positions are kept
                stopLayout();

                while (st.hasMoreTokens()) {
                    String id = st.nextToken();
                    String x = st.nextToken();
                    String y = st.nextToken();
                    String color = st.nextToken();
                    TGNode node = getTGNodeByID(id);
                    node.setDrawX(Double.parseDouble(x));
                    node.setDrawY(Double.parseDouble(y));
                    // new Color(int) reads the low 24 bits as RGB and forces full alpha, so 255
                    // gives pure blue.
                    int colorvalue = Integer.parseInt(color);
                    node.setColor(new Color(colorvalue));
                    // Draw coordinates are set first. This copies them into the layout position so
                    // the next layout pass does not snap the node back.
                    tgPanel.updatePosFromDraw(node);
                }

                // The repaint is queued on the Swing event thread after the drop handling
                // finishes.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        repaint();
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void cleanVisualizerAndLoadMetaMatrix(MetaMatrix metaMatrix) {
        // Clean visualizer
        tgPanel.resetGraph();
        tgPanel.fireResetEvent();
        tgPanel.tgLayout.stop();
        String sub = "";
        if (sub.length()==0)
            frame.setTitle(metaMatrix.getId());

        // The canvas stays hidden while the new graph is built and is shown again once loading has
        // finished.
        tgPanel.setVisible(false);
        tgPanel.graphTitle = (metaMatrix.getId());

        // Load in DynetML
        visualizeMetaMatrix(metaMatrix);
        oraController.addEventString("<Visualizer>"+metaMatrix.getId()+" loaded into visualizer.");
        tgPanel.setVisible(true);
    }

    public void loadFile(final String file) {
        // Clean Before loading to make sure some memory resources are cleaned up
        tgPanel.resetGraph();
        tgPanel.fireResetEvent();
        tgPanel.tgLayout.stop();
        final File f = new File(file);

        String sub = "";
        if (sub.length()==0)
            frame.setTitle(f.getName());
        else
            frame.setTitle(f.getName() + ", Subnet=\"" + sub + "\"");
        tgPanel.setVisible(false);

        tgPanel.graphTitle = (f.getName());

        // Reads a DynetML file.
        MetaMatrix metaMatrix = null;

        try {
            // The meta-network is read from the given path. Any exception is reported to the user,
            // and this method returns before visualizing.
            metaMatrix = DynetmlImporter.readFileAsMetaMatrix(file);
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(frame, "The following error occured when opening this file: " +e.toString());
            tgPanel.setVisible(true);
            return;
        }
        // Load in DynetML
        visualizeMetaMatrix(metaMatrix);
        oraController.addEventString("<Visualizer>"+metaMatrix.getId()+" loaded into visualizer.");
        // Preferences are reapplied only on this file path. They are not reapplied when a
        // MetaMatrix object is passed in directly.
        frame.loadPreferences();
        tgPanel.setVisible(true);
    }

    public void nodeLocatorMenu(){
        new NodeLinkFinderDialog(frame,this.getPreferencesModel(),this).setVisible(true);
    }

    public void visualizeGISMenu(){
        // Create a copy of the meta-matrix and then visualize it with the appropriate parameters
        MetaMatrix metaMatrix = getVisibleMetaMatrix(true);
        // The copy gets a fresh empty dynamic network, so the GIS view does not use the
        // visualizer's dynamic network.
        metaMatrix.setDynamicMetaMatrix(new DynamicMetaNetwork());
        GISController.GISMode mode = GISController.GISMode.DEFAULT;
        // Networks that OraGIS does not recognize as geographic are silently skipped.
        if (OraGIS.isGISMetaMatrix(metaMatrix)) {
            OraGIS.createGISVisualizer(metaMatrix, oraController, true, mode);
        }
    }

    public void visualizeWordCloudMenu(){
        // Create a copy of the meta-matrix and then visualize it
        WordCloudFrame.createWordCloud(getVisibleMetaMatrix(true),getOraController());
    }

    /**
     * Builds a nodeset-pair key such as "agent---task". With reverse set, the two ids swap places.
     */
    private String generateKey(Graph aGraph, boolean reverse){
        if(reverse){
            return aGraph.getTargetNodeset().getId()+"---"+aGraph.getSourceNodeset().getId();
        } else {
            return aGraph.getSourceNodeset().getId()+"---"+aGraph.getTargetNodeset().getId();
        }
    }

    public void curveLinksYesSquareMenu() {
        // Unchecking only repaints. Curve levels already set on edges stay as they are.
        if (!frame.getMenuManager().curveLinksYesSquareMenu.isSelected()){
            repaint();
            return;
        }

        // The three curve modes are mutually exclusive. Checking one clears the other two items.
        frame.getMenuManager().curveLinksNoSquareMenu.setSelected(false);
        frame.getMenuManager().showCurvedLinksMenu.setSelected(false);

        // Edges are grouped per graph, and each graph between a node pair gets its own curve
        // level.
        curveLinks(true, false);
    }

    public void curveLinksNoSquareMenu() {
        if (!frame.getMenuManager().curveLinksNoSquareMenu.isSelected()){
            repaint();
            return;
        }

        frame.getMenuManager().curveLinksYesSquareMenu.setSelected(false);
        frame.getMenuManager().showCurvedLinksMenu.setSelected(false);

        // Each edge between a node pair gets its own curve level, whatever graph it belongs to.
        curveLinks(false, false);
    }

    public void showCurvedLinksMenu() {
        if (!frame.getMenuManager().showCurvedLinksMenu.isSelected()){
            repaint();
            return;
        }

        frame.getMenuManager().curveLinksYesSquareMenu.setSelected(false);
        frame.getMenuManager().curveLinksNoSquareMenu.setSelected(false);

        // Iterate over all edges.
        final Iterator<TGEdge> edges = getTgPanel().getAllEdges();
        // If the canvas has no edges, the menu state changes but nothing is redrawn.
        if (edges == null) {
            return;
        }

        // Turn on flexible curves for all edges
        while (edges.hasNext()) {
            TGEdge tgEdge = edges.next();
            tgEdge.setCurveLevel(TGEdge.FLEXIBLE_CURVE);
        }
        repaint();
    }

    /**
     * Spreads parallel links between the same two nodes so they do not overlap. With
     * doBothGraphsTogether, edges of one graph share a level. With showNumberOfEdges, each edge
     * gets the group count instead of a level.
     */
    private void curveLinks(boolean doBothGraphsTogether, boolean showNumberOfEdges) {
        // Create a map of source to target edge
        Map<OrgNode, Map<OrgNode, List<TGEdge>>> sourceToTargetMap = new HashMap<OrgNode, Map<OrgNode, List<TGEdge>>>();

        // Iterate over all edges.
        final Iterator<TGEdge> edges = getTgPanel().getAllEdges();
        if (edges == null) {
            return;
        }

        while (edges.hasNext()) {
            TGEdge tgEdge = edges.next();
            Edge edge = tgEdge.getEdge();

            OrgNode sourceNode = edge.getSourceNode();
            OrgNode targetNode = edge.getTargetNode();

            // Order the pair by id so that both directions share one entry
            if (targetNode.getId().compareTo(sourceNode.getId()) > 0) {
                sourceNode = edge.getTargetNode();
                targetNode = edge.getSourceNode();
            }


            // Extract the source to target map
            Map<OrgNode, List<TGEdge>> targetMap = sourceToTargetMap.get(sourceNode);
            if (targetMap == null) {
                targetMap = new HashMap<OrgNode, List<TGEdge>>();
                sourceToTargetMap.put(sourceNode, targetMap);
            }

            // Extract the list of all edges that have the same source and target
            // Also, use this list to keep track of all the edges
            List<TGEdge> tgEdgeList = targetMap.get(targetNode);
            if (tgEdgeList == null) {
                tgEdgeList = new ArrayList<TGEdge>();
                targetMap.put(targetNode, tgEdgeList);
            }

            // Add the edge to a list
            tgEdgeList.add(tgEdge);
        }

        for (Map<OrgNode, List<TGEdge>> targetEdgeMap : sourceToTargetMap.values()) {
            for (List<TGEdge> tgEdgeList : targetEdgeMap.values()) {
                if (doBothGraphsTogether) {
                    Map<Graph, List<TGEdge>> graphToEdgeMap = new HashMap<Graph, List<TGEdge>>();

                    // Create a list of edges by graph
                    for (TGEdge aTGEdge : tgEdgeList) {
                        Graph graph = aTGEdge.getEdge().getGraph();
                        List<TGEdge> edgeList = graphToEdgeMap.get(graph);
                        if (edgeList == null) {
                            edgeList = new ArrayList<TGEdge>();
                            graphToEdgeMap.put(graph, edgeList);
                        }
                        edgeList.add(aTGEdge);
                    }

                    // This counts graphs, not edges, so all edges of one graph get the same curve
                    // level.
                    final int numberOfEdges = graphToEdgeMap.size();
                    int edgeIndex = 0;
                    boolean adjust = numberOfEdges % 2 == 0;
                    for (List<TGEdge> edgeList : graphToEdgeMap.values()) {
                        for (TGEdge aTGEdge : edgeList) {

                            // The level is index minus half the group count. With 3 graphs the
                            // levels are -1, 0, 1.
                            aTGEdge.setCurveLevel(edgeIndex - 0 - numberOfEdges / 2);
                        }
                        edgeIndex++;
                        // If there are an even number of edges then the middle edge
                        // will be missing. Therefore, increment the index from -1 to
                        // 1 otherwise we have an unaesthetic gap.
                        if (edgeIndex - 0 - numberOfEdges / 2 == 0 && adjust) {
                            edgeIndex++;
                        }
                    }
                } else {
                    // Otherwise lets just lump everything together.
                    final int numberOfEdges = tgEdgeList.size();
                    int edgeIndex = 0;
                    boolean adjust = numberOfEdges % 2 == 0;
                    for (TGEdge aTGEdge : tgEdgeList) {
                        if (!showNumberOfEdges) {
                            int curveLevel = edgeIndex - 0 - numberOfEdges / 2;
                            aTGEdge.setCurveLevel(curveLevel);
                        } else {
                            // In this mode the edge gets the group size instead of a curve level,
                            // but the index still advances.
                            aTGEdge.setNumberOfCurves(numberOfEdges);
                        }

                        edgeIndex++;
                        // If there are an even number of edges then the middle edge
                        // will be missing. Therefore, increment the index from -1 to
                        // 1 otherwise we have an unaesthetic gap.
                        if (edgeIndex - 0 - numberOfEdges / 2 == 0 && adjust) {
                            edgeIndex++;
                        }
                    }
                }
            }
        }

        repaint();
    }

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
            Color underLyingColor = getViewData().getViewModel().getValue(ViewProperty.EDGE_COLOR, edge.getEdge());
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

            TGEdge tgEdge = orgEdgeMap.get(edge);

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
                Color clr = getViewData().viewModel.getValue(ViewProperty.EDGE_COLOR, edge);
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
                        Color update = getViewData().viewModel.getValue(ViewProperty.NODE_COLOR, node);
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

  /**
   * Logs that a node has been hidden, either to the event window or to the
   * log file, depending on which logging menu item is selected.
   * 
   * @param node
   *          the hidden node
   */
  public void logNodeHidden(TGNode node) {
    // If both logging items are selected, the event window takes precedence and nothing is written
    // to the file.
    if (frame.getMenuManager().logHiddenNodesToEventMenu.isSelected()) {
      Date d = new Date();
      getOraController().addEventString(d + ">" + node + " hidden");
    } else if (frame.getMenuManager().logHiddenNodesToFileMenu.isSelected()) {
      Date d = new Date();
      String msg = d + ">" + node + " hidden";
      try {
        // Opens in append mode and closes after each entry, so no file handle is held between
        // calls. The separator goes before each message, so the header line stays first.
        FileWriter fw = new FileWriter(logFile, true);
        fw.write(System.getProperty("line.separator"));
        fw.write(msg);
        fw.close();
      } catch (IOException ioe) { ioe.printStackTrace(); }
    }
  }

  /**
   * Handles the menu item for logging hidden nodes to the event window. Nothing
   * needs to be done here, as {@link #logNodeHidden(TGNode)} reads the menu
   * state.
   */
  public void logHiddenNodesToEventMenu() {
	  
  }
  
  /**
   * When file logging of hidden nodes is selected, asks for the log file and
   * starts it; if no file is chosen, the menu item is unselected again.
   */
  public void logHiddenNodesToFileMenu() {
    // This runs after the menu item has toggled. Unselecting it just stops file logging and leaves
    // logFile as it was.
    if (!frame.getMenuManager().logHiddenNodesToFileMenu.isSelected()) { return; }
    CasosFileChooser chooser = getOraController().getFileChooser();
    if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
      logFile = chooser.getSelectedFile();
      try {
        // Without append mode, choosing a file replaces its contents with a fresh header.
        FileWriter fw = new FileWriter(logFile);
        fw.write("Hidden Node Log");
        fw.close();
      } catch (IOException ioe) { ioe.printStackTrace(); }
      return;
    } else {
      // Cancelling the chooser unselects the item, so logNodeHidden never writes with a stale or
      // missing logFile.
      frame.getMenuManager().logHiddenNodesToFileMenu.setSelected(false);
      return;
    }
  }

  /**
   * Enables or disables the display of measure charts.
   */
  public void measureChartsEnabledMenu() {
    // The flag follows the menu item's state rather than toggling, so it cannot drift from the
    // menu.
    showMeasureCharts = frame.getMenuManager().measureChartsEnabledMenu.isSelected();
  }

  /**
   * Returns whether measure charts should be shown.
   */
  public boolean showMeasureCharts() {
    return showMeasureCharts;
  }

  /**
   * Computes the edge weights based on the current link data set, comparing the
   * minimum and maximum values of the given link weights and scaling <code>link.display_weight</code> values to range from 0.25 to
   * 1.25.
   * 
   * @param isLog
   *          whether to use a log scale
   * @param minRange
   *          not used
   * @param maxRange
   *          the width of the edges
   */
  public void computeEdgeWeights(boolean isLog, float minRange, float maxRange) {
    // Width and spinner are updated before any early return, so they apply even when the display
    // weights are left unchanged.
    frame.getToolBar().setLinkWidthSpinnerValue(maxRange);
    edgeWidth = maxRange;
    Iterator<TGEdge> edgeEnum = tgPanel.getGraphEltSet().getEdges();
    if (edgeEnum == null) { return; }
    double minValue = Double.MAX_VALUE;
    double maxValue = Double.MIN_VALUE;
    boolean zeroOneLinks = true;
    while (edgeEnum.hasNext()) {
      TGEdge e = edgeEnum.next();
      if (e.isSelfLink()) {
        continue;
      }
      Edge edge = e.getEdge();
      // A link without a meta-network edge stops the whole computation, and no display weight is
      // changed.
      if (edge == null) { return; }
      // Compute minValue and maxValue
      final float edgeValue = edge.getValue();
      maxValue = Math.max(edgeValue, maxValue);
      minValue = Math.min(edgeValue, minValue);
      // If any weight is not zero or one, we don't have binary links
      if (edgeValue != 0 && edgeValue != 1) {
        zeroOneLinks = false;
      }
    }
    // If any value is 0 or negative, or if we only have 0 and 1, don't do
    // anything
    if (minValue <= 0.0 || maxValue <= 0.0 || zeroOneLinks) { return; }
    // Use a log scale if requested
    if (isLog == true) {
      // The logs are taken only after the check above, so every value passed to Math.log is
      // positive. For example, min 1, max 100 and value 10 give ln10 / ln100 = 0.5, so the display
      // weight is 0.75.
      minValue = Math.log(minValue);
      maxValue = Math.log(maxValue);
    }
    // Self-links were skipped while finding the range but are rescaled here like any other link.
    for (Iterator<TGEdge> e = tgPanel.getGraphEltSet().getEdges(); e.hasNext();) {
      TGEdge edge = e.next();
      double value = edge.getEdge().getValue();
      if (isLog == true) {
        value = Math.log(value);
      }
      // Scale the value
      value = (value - minValue) / (maxValue - minValue);
      // Shift the range to start at 0.25
      value += .25;
      edge.setDisplay_weight((float) value);
    }
  }

  /**
   * Sets the display weights of all links in seven groups, split around the
   * median link value.
   */
  public void computeEdgeWeightsRelative() {
    Iterator<TGEdge> edgeEnum = tgPanel.getGraphEltSet().getEdges();
    if (edgeEnum == null) { return; }
    float maxValue = Float.MIN_VALUE;
    float minValue = Float.MAX_VALUE;
    boolean zeroOneLinks = true;
    ArrayList<Double> valueList = new ArrayList<Double>();
    while (edgeEnum.hasNext()) {
      TGEdge e = edgeEnum.next();
      Edge edge = e.getEdge();
      if (edge == null) { return; }
      // Compute minValue and maxValue
      final float edgeValue = edge.getValue();
      maxValue = Math.max(edgeValue, maxValue);
      minValue = Math.min(edgeValue, minValue);
      // If any weight is not zero or one, we don't have binary links
      if (edgeValue != 0 && edgeValue != 1) {
        zeroOneLinks = false;
      }
      valueList.add((double) edgeValue);
    }
    // If any value is 0 or negative, or if we only have 0 and 1, don't do
    // anything
    if (minValue <= 0 || maxValue <= 0 || zeroOneLinks) { return; }
    double[] array = new double[valueList.size()];
    for (int i = 0; i < valueList.size(); i++) {
      array[i] = valueList.get(i);
    }
    Arrays.sort(array);
    // Index (length - 1) / 2 takes the lower of the two middle values when the count is even. For
    // example, sorted values 1, 2, 3, 4, 10 give median 3.
    double median = array[(array.length - 1) / 2];
    double leftStep = (median - minValue) / 7;
    double rightStep = (maxValue - median) / 7;
    // This is an array of lower bounds: an edge belongs to the last group
    // whose bound its value reaches.
    // The number of groups is equal to the number of elements +1
    double[] groups = { minValue + leftStep * 2, minValue + leftStep * 4, minValue + leftStep * 6, median + rightStep, median + rightStep * 3, median + rightStep * 5, maxValue };
    for (Iterator<TGEdge> e = tgPanel.getGraphEltSet().getEdges(); e.hasNext();) {
      TGEdge edge = e.next();
      float value = edge.getEdge().getValue();
      double group = 0;
      // The bounds ascend, so the last one the value reaches wins. In the example, 3 reaches the
      // first three bounds and lands in group 3, and 10 lands in group 7.
      for (int i = 0; i < groups.length; i++) {
        // this edge belongs to this group
        if (value >= groups[i]) {
          group = (i + 1);
        }
      }
      // Dividing by 7 maps groups 0..7 onto 0..1. Group 3 gives about 0.43, and the maximum value
      // always gives 1.
      edge.setDisplay_weight((float) (group / 7));
    }
  }

  /**
   * Turns on edge weights taken from the attribute scale and repaints.
   */
  public void setShowEdgeAttribute() {
    // Sets the flag before computing so that the repaint uses the new weights.
    showEdgeWeights = true;
    computeEdgeAttributes(EdgeRenderer.attributeScale);
    repaint();
  }

  /**
   * Scales the display weight of all links by attribute value.
   * 
   * @param measure
   *          the internal name of the measure to be used for link weighting
   */
  @SuppressWarnings("unused")
  public void computeEdgeAttributes(String measure) {
    Iterator<TGEdge> edgeEnum = tgPanel.getGraphEltSet().getEdges();
    if (edgeEnum == null) { return; }
    float maxValue = Float.MIN_VALUE;
    float minValue = Float.MAX_VALUE;
    while (edgeEnum.hasNext()) {
      TGEdge e = edgeEnum.next();
      if (e.isSelfLink()) {
        continue;
      }
      Edge edge = e.getEdge();
      if (edge == null) { return; }
      String attr_value = null;
      if (attr_value != null) {
        try {
          float edgeWeight = Float.parseFloat(attr_value);
          maxValue = Math.max(edgeWeight, maxValue);
          minValue = Math.min(edgeWeight, minValue);
        } catch (NumberFormatException ex) {
          continue;
        }
      }
    }
    if (minValue <= 0.0 || maxValue <= 0.0) { return; }
    for (Iterator<TGEdge> e = tgPanel.getGraphEltSet().getEdges(); e.hasNext();) {
      TGEdge edge = e.next();
      Edge metaedge = edge.getEdge();
      String attr_value = null;
      float edgeWeight = minValue;
      if (attr_value != null) {
        try {
          edgeWeight = Float.parseFloat(attr_value);
          maxValue = Math.max(edgeWeight, maxValue);
          minValue = Math.min(edgeWeight, minValue);
        } catch (NumberFormatException ex) {
          edgeWeight = minValue;
        }
      }
      // Scale the value
      edgeWeight = (edgeWeight - minValue) / (maxValue - minValue);
      edge.setDisplay_weight(edgeWeight);
    }
  }

  /**
   * Computes the edge weights based on the current link data set, comparing the
   * minimum and maximum values of the given link weights and scaling <code>link.display_weight</code> values to range from 0 to
   * 1.
   * 
   * @param isLog
   *          whether to use a log scale
   */
  public void computeEdgeWeights(boolean isLog) {
    Iterator<TGEdge> edgeEnum = tgPanel.getGraphEltSet().getEdges();
    if (edgeEnum == null) { return; }
    float maxValue = Float.MIN_VALUE;
    float minValue = Float.MAX_VALUE;
    boolean zeroOneLinks = true;
    while (edgeEnum.hasNext()) {
      TGEdge e = edgeEnum.next();
      if (e.isSelfLink()) {
        continue;
      }
      Edge edge = e.getEdge();
      if (edge == null) { return; }
      // Compute minValue and maxValue
      final float edgeValue = edge.getValue();
      maxValue = Math.max(edgeValue, maxValue);
      minValue = Math.min(edgeValue, minValue);
      // If any weight is not zero or one, we don't have binary links
      if (edgeValue != 0 && edgeValue != 1) {
        zeroOneLinks = false;
      }
    }
    // If any value is 0 or negative, or if we only have 0 and 1, don't do
    // anything
    if (minValue <= 0 || maxValue <= 0 || zeroOneLinks) { return; }
    // Both logs are computed even for the linear case. The positivity check above guarantees they
    // are defined.
    double maxValLog = Math.log(maxValue);
    double minValLog = Math.log(minValue);
    for (Iterator<TGEdge> e = tgPanel.getGraphEltSet().getEdges(); e.hasNext();) {
      TGEdge edge = e.next();
      Edge metaedge = edge.getEdge();
      double cumLine = 0;
      float value = metaedge.getValue();
      if (isLog == true) {
        // Example with min 2, max 8 and value 4: the log scale gives (ln4 - ln2) / (ln8 - ln2) =
        // 0.5. The linear branch gives (4 - 2) / 6 ≈ 0.33.
        cumLine = (Math.log(value) - minValLog) / (maxValLog - minValLog);
      } else {
        cumLine = (value - minValue) / (maxValue - minValue);
      }
      edge.setDisplay_weight((float) cumLine);
    }
  }

  /**
   * Pins all visible nodes.
   */
  public void pinNodesMenu() {
    doPinNodes(true, false);
  }

  /**
   * Unpins all visible nodes.
   */
  public void unpinNodesMenu() {
    doPinNodes(false, false);
  }

  /**
   * Either pins or unpins (depending on the value of state) all visible (or
   * only the selected) nodes, then repaints.
   * 
   * @param state
   *          whether the nodes should be pinned or unpinned
   * @param selectedNodesOnly
   *          whether or not to pin/unpin only selected nodes
   */
  private void doPinNodes(final boolean state, final boolean selectedNodesOnly) {
    TGForEachNode action = new TGForEachNode() {
      public void forEachNode(TGNode n) {
        if (selectedNodesOnly) {
          if (n.isCurrentlySelected()) {
            n.setPinned(state);
          }
        } else {
          n.setPinned(state);
        }
      }
    };
    tgPanel.getVisibleNodes().forAllNodes(action);
    repaint();
  }

  /**
   * Sets the active layout to {@link Layout#Default} if the default layout menu
   * item is now selected, or to {@link Layout#DefaultForLarge} if it is not.
   */
  public void runDefaultLayoutMenu() {
    // Unselecting one layout item selects the other, so one layout is always active.
    if (frame.getMenuManager().runDefaultLayoutMenu.isSelected()) {
      setActiveLayout(Layout.Default);
    } else {
      setActiveLayout(Layout.DefaultForLarge);
    }
  }

  /**
   * Sets the active layout to {@link Layout#DefaultForLarge} if the default
   * layout for large data menu item is now selected, or to
   * {@link Layout#Default} if it is not.
   */
  public void runDefaultLayoutForLargeMenu() {
    if (frame.getMenuManager().runDefaultLayoutForLargeMenu.isSelected()) {
      setActiveLayout(Layout.DefaultForLarge);
    } else {
      setActiveLayout(Layout.Default);
    }
  }

  /**
   * Selects the menu item of the given layout and tells the layout whether the
   * data is large.
   * 
   * @param newLayout
   *          A constant indicating the new active layout. Must be one of {@link Layout#Default} or {@link Layout#DefaultForLarge}.
   */
  public void setActiveLayout(Layout newLayout) {
    // Both items are cleared first so that exactly one is selected afterwards. Any value other
    // than DefaultForLarge, including null, is treated as Default.
    frame.getMenuManager().runDefaultLayoutMenu.setSelected(false);
    frame.getMenuManager().runDefaultLayoutForLargeMenu.setSelected(false);
    if (newLayout == Layout.DefaultForLarge) {
      frame.getMenuManager().runDefaultLayoutForLargeMenu.setSelected(true);
      tgPanel.tgLayout.setIsDataLarge(true);
    } else {
      frame.getMenuManager().runDefaultLayoutMenu.setSelected(true);
      tgPanel.tgLayout.setIsDataLarge(false);
    }
  }

  /**
   * Opens the micro-simulation tool's dialog.
   */
  public void microSimulationMenu() {
    new MicroSimulationDialog(frame, getPreferencesModel(), getCurrentMetaMatrix(), this).setVisible(true);
  }

  /**
   * Opens the multiple attribute and measure dialog.
   */
  public void pieNodesMenu() {
    new MultipleAttributeMeasureDialog(frame, getPreferencesModel(), this).setVisible(true);
  }

  /**
   * Runs an auto zoom.
   */
  public void autoZoomMenu() {
    runAutoZoom();
  }

  /**
   * Runs a layout and sets the run layout button's state from the menu item.
   */
  @Override
  public void runActiveLayoutMenu() {
    // Set the state of the associated button:
    frame.getToolBar().toggleRunLayoutButton(getFrame().getMenuManager().runActiveLayoutMenu.isSelected());
    runLayoutButtonClicked();
  }

  /**
   * Stops a layout and sets the stop layout button's state from the menu item.
   */
  public void stopActiveLayoutMenu() {
    // Set the state of the associated button:
    frame.getToolBar().toggleStopLayoutButton(getFrame().getMenuManager().stopActiveLayoutMenu.isSelected());
    stopLayout();
  }

  /**
   * Pins or unpins visible nodes to their locations.
   * 
   * @param state
   *          whether the nodes should be pinned or unpinned
   * @param selectedNodesOnly
   *          whether or not to pin/unpin only selected nodes
   */
  @Override
  public void pinNodes(final boolean state, final boolean selectedNodesOnly) {
    TGForEachNode action = new TGForEachNode() {
      public void forEachNode(TGNode n) {
        if (selectedNodesOnly) {
          if (n.isCurrentlySelected()) {
            n.setPinned(state);
          }
        } else {
          n.setPinned(state);
        }
      }
    };
    // Unlike doPinNodes, this does not repaint. The caller must do it.
    tgPanel.getVisibleNodes().forAllNodes(action);
  }

  /**
   * Display the designer in a visualizer.
   */
  public void designerMenu() {
    getFrame().getMetaNetworkDesignerDialog().toggle();
  }

  /**
   * Reads the value of the "Allow Click to Edit" menu option.
   */
  public void allowClickEditMenu() {
    // The flag follows the menu item's state rather than toggling, so it cannot drift from the
    // menu.
    allowClickToEdit = frame.getMenuManager().allowClickEdit.isSelected();
  }

  /**
   * Shows a warning that a visualization is very large and that tools exist for
   * various manipulations that might make it more tractable. The purpose of this
   * method is to display the dialog and allow the user to select features or
   * tools to help them. Any features selected are returned in the List of object
   * return.
   * 
   * @param meta_matrix
   *          the meta-network being displayed
   * @param links_count
   *          the number of links being displayed
   * @param nodes_count
   *          the number of nodes being displayed
   * @param includeCancel
   *          indicates whether the Cancel option should be included in the
   *          dialog's options
   * @param oraController the ora controller currently in use
   * @param parent
   *          the parent component for which the dialog should be created
   * @return a list of the options that the user has selected, in the order:
   *         initial visualization, hide labels, hide links, hide arrows, hide
   *         pendants, hide isolates. If the network is small, the list only
   *         holds the initial visualization flag.
   */
  public static List<Boolean> showLargeMetaNetworkDialog(final MetaMatrix meta_matrix,
      final long links_count, final long nodes_count, boolean includeCancel,
      final OraController oraController, Component parent) {
    List<Boolean> result = new ArrayList<Boolean>();
    
    final int MIN_NODES_WARNING = 5000;
    final int MIN_LINKS_WARNING = 10000;
    // The dialog appears when either count reaches its threshold. Below both, the caller gets a
    // single true and no dialog is shown.
    if ((links_count < MIN_LINKS_WARNING) && (nodes_count < MIN_NODES_WARNING)) {
      result.add(true);
      return result;
    }
    String alertTitle = "Display Options for Large Networks";
    String message = "<html>The network you are displaying has " + nodes_count
        + " nodes and " + links_count + " links.<br>"
        + "For networks with more than " + MIN_NODES_WARNING
        + " entities and/or more than " + MIN_LINKS_WARNING
        + " links, display might be very slow.  "
        + "<BR>Consider using meta-nodes (Tools -&gt; Meta-Node Manager), "
        + "visualizing without isolates or pendants, "
        + "<BR>turning off arrows, links, and labels to achieve better "
        + "performance, or selecting a few nodes to begin the display."
        + "<br><br>";
    Object[] options = null;
    if (!includeCancel) {
      options = new Object[] {"Continue"};
    } else {
      options = new Object[] {"Cancel", "Continue"};
    }

    final JCheckBox hideLabels = new JCheckBox("Hide Labels");
    final JCheckBox hideLinks  = new JCheckBox("Hide Links");
    final JCheckBox hideArrows = new JCheckBox("Hide Arrows");
    final JCheckBox hideIsol = new JCheckBox("Hide Isolates");
    final JCheckBox hidePend = new JCheckBox("Hide Pendants");

    final JButton sphereB = new JButton("Sphere of Influence");
    final JButton deleteB = new JButton("Remove Components");
    final JButton selectB = new JButton("Node Selector");
    final JButton pathB = new JButton("Path-Finder");
    final JButton colorB = new JButton("Color Grid");

    ActionListener al = new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        JButton source = ((JButton) event.getSource());
        final String text = source.getText();
        if (text.toString().equalsIgnoreCase("Sphere of Influence")) {
          oraController.sphereOfInfluenceMenu();
        }
        else if (text.toString().equalsIgnoreCase("Path-Finder"))
        {
          oraController.pathFinderMenu();
        }
        else if (text.toString().equalsIgnoreCase("Node Selector"))
        {
          oraController.keySetSelectorMenu();
        }
        else if (text.toString().equalsIgnoreCase("Color Grid"))
        {
          oraController.colorGridMenu();        	 
        }
        else if (text.toString().equalsIgnoreCase("Remove Components"))
        {
            oraController.removeComponentsAndVisualize(meta_matrix);
        }
        Component par = source.getParent();
        // now find the JDialog parent and close it
        for (int i = 0; i < 100;) {
          par = par.getParent();
          if (par instanceof JDialog) {
            JDialog dlg = (JDialog) par;
            dlg.setVisible(false);
            dlg.dispose();
            break;
          }
        }
      }
    };

    deleteB.addActionListener(al);
    sphereB.addActionListener(al);
    selectB.addActionListener(al);
    pathB.addActionListener(al);
    colorB.addActionListener(al);

    JTabbedPane jtpToolsMain = new JTabbedPane();
    JPanel jpnlSize = new JPanel();
    jpnlSize.add(hideLabels);
    jpnlSize.add(hideLinks);
    jpnlSize.add(hideArrows);
    jpnlSize.add(hideIsol);
    jpnlSize.add(hidePend);

    JPanel jpnlSub = new JPanel();
    jpnlSub.add(deleteB);
    jpnlSub.add(pathB);
    jpnlSub.add(selectB);
    jpnlSub.add(sphereB);

    JPanel jpnlFind = new JPanel();
    jpnlFind.add(colorB);

    jtpToolsMain.add("Visualize", jpnlSize);
    jtpToolsMain.add("Revise", jpnlSub);
    jtpToolsMain.add("Additional Tools", jpnlFind);

    final Object[] array = {message, jtpToolsMain};

    // create and config the dialog
    JOptionPane op = new JOptionPane();
    op.setMessage(array);
    op.setMessageType(JOptionPane.WARNING_MESSAGE);
    op.setOptionType(JOptionPane.DEFAULT_OPTION);
    op.setOptions(options);

    // With Cancel included, it is the preselected option, so pressing Enter does not proceed.
    op.setInitialSelectionValue(options[0]);

    JDialog dialog = op.createDialog(parent, alertTitle);
    dialog.setVisible(true);

    // act on the result of their selection
    Object findTool = op.getValue();
    // A null value means the dialog was closed from its window. "uninitializedValue" means a tool
    // button closed it. Both give false, so no initial visualization is started.
    if (findTool != null
        && !findTool.toString().equalsIgnoreCase("uninitializedValue")) {
      if (findTool.equals("Cancel")) {
        result.add(false);
      } else if (findTool.equals("Sphere of Influence tool")) {
        oraController.sphereOfInfluenceMenu();
        result.add(false);
      } else if (findTool.equals("Path Finder tool")) {
        oraController.pathFinderMenu();
        result.add(false);
      } else if (findTool.equals("Node Selector tool")) {
        oraController.keySetSelectorMenu();
        result.add(false);
      }
      else
        result.add(true);
    } else
    {
      result.add(false);
    }
    // When the dialog is shown, the result always has six entries: the visualization flag and then
    // the five checkbox states, in the order the callers expect.
    result.add(hideLabels.isSelected());
    result.add(hideLinks.isSelected());
    result.add(hideArrows.isSelected());
    result.add(hidePend.isSelected());
    result.add(hideIsol.isSelected());
    return result;
  }

  /**
   * Returns whether dragging nodes causes anything to move.
   */
  public boolean isAllowClickToEdit() {
    return allowClickToEdit;
  }

  /**
   * Returns the current color for the visualizer's display comments.
   */
  public Color getCurrentCommentColor() {
    return currentCommentColor;
  }

  /**
   * Toggles the display of comments.
   */
  public void showCommentsMenu() {
    // Toggle whether comments should be displayed.
    showComments = !showComments;
    // Repaint to show or hide the comments
    repaint();
  }

  /**
   * Returns whether comments are displayed.
   */
  public boolean isShowComments() {
    return showComments;
  }

  /**
   * Deletes nodes, after optionally displaying a warning message.
   * 
   * @param nodes
   *          the nodes to be deleted
   */
  private void deleteTheseNodes(List<TGNode> nodes) {
    boolean appGreaterThanTwo = true;
    try {
      // A missing or unreadable preference leaves the default true, and the warning is shown.
      appGreaterThanTwo = getPreferencesModel().getBooleanValue("NodeDeletionWarning");
    } catch (Exception ex) {
      // assume they want it to show the warning.
    }
    if (appGreaterThanTwo) {
      JOptionPane op = new JOptionPane();
      final JCheckBox hideOrDeleteCB = new JCheckBox("Hide this message on subsequent node deletions");
      op.setMessage(new Object[] { "Warning:  This will perminantly " + "delete the nodes.  \nContinue?", hideOrDeleteCB });
      op.setMessageType(JOptionPane.WARNING_MESSAGE);
      op.setOptionType(JOptionPane.OK_CANCEL_OPTION);
      JDialog dialog = op.createDialog(getFrame(), "Node Deletion Warning");
      dialog.setVisible(true);
      boolean hideWarning = hideOrDeleteCB.isSelected();
      // Closing the dialog leaves no Integer value
      Object value = op.getValue();
      // Closing the dialog from its window leaves no option chosen. That maps to -1 and deletes
      // nothing.
      int selection = value instanceof Integer ? (Integer) value : -1;
      if (selection == -1) {
        return;
      }
      if (selection == JOptionPane.OK_OPTION) {
        // The preference changes only when the user confirms. Cancelling keeps the warning
        // regardless of the checkbox.
        getPreferencesModel().setBooleanValue("NodeDeletionWarning", !hideWarning);
      } else if (selection == JOptionPane.CANCEL_OPTION) {
        return;
      }
    }
    // Deletion happens only after confirmation, or directly when the warning is turned off.
    for (TGNode hidenode : nodes) {
      deleteNode(hidenode);
    }
  }

  /**
   * Deletes the visible nodes that have no visible alters.
   */
  public void deleteIsolatesVisibleMenu() {
    // Nodes are collected first and deleted after the walk, so the locality is not changed while
    // forAllNodes iterates it.
    final ArrayList<TGNode> deleteList = new ArrayList<TGNode>();
    TGForEachNode action = new TGForEachNode() {
      public void forEachNode(TGNode n) {
        // Counts distinct visible alters, so several links to one hidden neighbour still leave a
        // node isolated here.
        if (n.getUniqueVisibleAlterCount() == 0) {
          deleteList.add(n);
        }
      }
    };
    visibleLocality.forAllNodes(action);
    deleteTheseNodes(deleteList);
  }

  /**
   * Deletes all nodes that have no edges.
   */
  public void deleteIsolatesUnderlyingMenu() {
    final ArrayList<TGNode> deleteList = new ArrayList<TGNode>();
    TGForEachNode action = new TGForEachNode() {
      public void forEachNode(TGNode n) {
        // Counts every edge of the node, visible or not, over all nodes in the graph.
        if (n.edgeCount() == 0) {
          deleteList.add(n);
        }
      }
    };
    tgPanel.getAllNodes().forAllNodes(action);
    deleteTheseNodes(deleteList);
  }

  /**
   * Deletes the visible nodes that have exactly one visible alter.
   */
  public void deletePendantsVisibleMenu() {
    final ArrayList<TGNode> deleteList = new ArrayList<TGNode>();
    TGForEachNode action = new TGForEachNode() {
      public void forEachNode(TGNode n) {
        // Exactly one distinct visible alter, regardless of how many visible links join them.
        if (n.getUniqueVisibleAlterCount() == 1) {
          deleteList.add(n);
        }
      }
    };
    visibleLocality.forAllNodes(action);
    deleteTheseNodes(deleteList);
  }

  /**
   * Deletes all nodes whose edges in the meta-network connect them to exactly
   * one other node.
   */
  public void deletePendantsUnderlyingMenu() {
    final ArrayList<TGNode> deleteList = new ArrayList<TGNode>();
    TGForEachNode action = new TGForEachNode() {
      public void forEachNode(TGNode n) {
        // Both ends of every edge go into the set, so the set holds this node plus its distinct
        // neighbours. A size of 2 means exactly one other node, however many edges lead to it. A
        // node with only a self-loop gives size 1 and is kept.
        Set<Object> tempList = new THashSet<Object>();
        // This counts neighbours in the meta-network, including edges to hidden nodes, rather than
        // the displayed graph.
        java.util.List<Edge> inEdges = getCurrentMetaMatrix().getIncomingEdges(n.getOrgNode());
        java.util.List<Edge> outEdges = getCurrentMetaMatrix().getOutgoingEdges(n.getOrgNode());
        for (Edge tgEdge : inEdges) {
          tempList.add(tgEdge.getSourceNode());
          tempList.add(tgEdge.getTargetNode());
        }
        for (Edge tgEdge : outEdges) {
          tempList.add(tgEdge.getSourceNode());
          tempList.add(tgEdge.getTargetNode());
        }
        if (tempList.size() == 2) {
          deleteList.add(n);
        }
      }
    };
    tgPanel.getAllNodes().forAllNodes(action);
    deleteTheseNodes(deleteList);
  }

  @Override
  public Dimension getNodeDimensions(DrawableNode node, Graphics g) {
    TGNode tgN;
    OrgNode ret_node = node.getOrgNode();
    if (node instanceof TGNode) {
        tgN = (TGNode) node;
    } else {
      // For a node that is not part of the graph, this builds a throwaway TGNode with legend
      // rendering data so that size can be measured the same way. The node is not added to the
      // graph.
      tgN = new TGNode(ret_node.getId(), ret_node.getContainer().toString(), ret_node.getContainer().getType(), this);
      tgN.setNodeDrawingType(getNodeStyle());
      tgN.setOrgNode(ret_node);
      AbstractNodeRenderer.LegendNodeRenderingData data = new AbstractNodeRenderer.LegendNodeRenderingData(tgN);
      tgN.setNodeRenderingData(data);
    }
    // Without a Graphics, the text size from earlier measurements is used as it stands.
    if (g != null)
      tgN.getNodeRenderingData().currentTextWidth = g.getFontMetrics().stringWidth(tgN.getNodeRenderingData().lbl());
    if (g != null)
      tgN.getNodeRenderingData().currentTextHeight = g.getFontMetrics().getHeight();
    return new Dimension(tgN.getRenderer().getWidth(), tgN.getRenderer().getHeight());
  }

    /** Paints a node for the legend. */
    @Override
    public void paintNode(Graphics g, DrawableNode node, double x, double y) {

        OrgNode orgNode = node.getOrgNode();
        // A throwaway TGNode is built for each legend entry. It takes the colour and OrgNode of
        // the given node and is labelled with its container's name.
        TGNode tgNode = new TGNode(orgNode.getId(), orgNode.getContainer().toString(),
                orgNode.getContainer().getType(), this);

        tgNode.setColor(node.getColor());
        tgNode.setOrgNode(orgNode);

        tgNode.setNodeRenderingData(new AbstractNodeRenderer.LegendNodeRenderingData(tgNode));
        tgNode.setDrawX(x);
        tgNode.setNodeDrawingType(getNodeStyle());
        tgNode.setDrawY(y);

        String nodeLbl = tgNode.getOrgNode().getContainer().toString();

        tgNode.getRenderer().paint(g, 5, nodeLbl);
        // Renderers other than LargeNodeRenderer do not draw the label in paint, so it is drawn
        // separately here.
        if ( !(tgNode.getRenderer() instanceof LargeNodeRenderer ) ) {
            MediumNodeRenderer.paintLabel(g, (int) x, (int) y, tgNode.getNodeRenderingData(), tgNode.getRenderer().getFontColor(), 5, tgNode.getNodeRenderingData().lbl(), tgNode.getRenderer().getWidth(), this);
        }

    }

    // Sets up a movie wizard
    @Override
    public void recordMyMovie() {
        // Nothing is recorded while the panel is hidden.
        if (!tgPanel.isVisible())
            return; // Don't want to cause GUI to break.

        // One wizard is created lazily and reused, so each call toggles recording on the same
        // panel.
        if (wizard == null) {
            wizard = new MovieWizard(tgPanel);
        }

        if (!wizard.getIsRunning()) {
            wizard.startRecording(); // Start recording
        } else {
            wizard.stopRecording();
        }

    }

    // The universal legend adaptor for Visualizer makes use of 3 methods
    // given below: isGrayscale(), getFontColor() and getBackgroundColor().
    // The methods return the color interface of our image.
    @Override
    public boolean isGrayscale() {
        return getTgPanel().isGrayscale();

    }

    @Override
    public Color getFontColor() {
        return getTgPanel().getFontColor();

    }

    @Override
    public Color getBackgroundColor() {
        return getFrame().getTgPanel().getBackgroundColor();

    }

    // Analysis sub-menu
    public void showAlltoAllCliquesMenu() {
        Motifs.showAllToAllCliques(this);
    }

    public void showButterfliesMenu() {
        return;
    }

    public void showStarsMenu() {
        Motifs.showStars(this, 3);
    }

    public void showLongChainsMenu() {
        Motifs.showChains(this);
    }

    public void showCyclesMenu() {
        Motifs.showCycles(this);
    }

    public void showTriadsMenu() {
        Motifs.showTriads(this);
    }

    public void showDyadsMenu() {
        Motifs.showDyads(this);
    }

    public void showIsolatesMenu() {
        Motifs.showIsolates(this);
    }


    // Allows the creation of runnable layouts for plug-ins.
    public void loadPlugins() {

        File f = new File(VisualizerConstants.PLUGIN_LAYOUT_PATH);
        // The list is reset before the directory check, so a missing plugin directory leaves it
        // empty, not holding the old plugins.
        plugins = new ArrayList();

        ClassLoader cl = new PluginClassLoader(f);

        if (!f.exists() || !f.isDirectory())
            return;

        String cls[] = f.list();

        for (int i = 0; i < cls.length; i++) {
            try {
                if (cls[i].endsWith(".class")) {
                    // The class name is the file name up to its first dot, so "MyLayout.class"
                    // loads "MyLayout".
                    Class clss = cl.loadClass(cls[i].substring(0, cls[i].indexOf(".")));

                    String sc = clss.getSuperclass().getName();

                    // Only classes whose direct superclass name ends in "RunnableLayout" are used.
                    // newInstance needs a public no-argument constructor.
                    if (sc.endsWith("RunnableLayout")) {
                        RunnableLayout layout = (RunnableLayout) clss.newInstance();

                        plugins.add(layout);

                        JMenuItem nuWPlugin = new JMenuItem(layout.toString());
                        getFrame().getMenuManager().runnablePluginMenu.add(nuWPlugin);

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public boolean isIgnoreViewModelUpdates() {
        return ignoreViewModelUpdates;
    }

    public void setIgnoreViewModelUpdates(boolean ignoreViewModelUpdates) {
        this.ignoreViewModelUpdates = ignoreViewModelUpdates;
    }

    // Reduces the view when too many nodes are viewable.
    public void reduceView() {
        // With more than complexityThresh (1000) viewable nodes, edges are hidden. At 1000 or
        // fewer they are painted again.
        int totalNodeCount = tgPanel.getViewableNodeCount();

        if (totalNodeCount > complexityThresh) {
            // Do nothing.
        }
        if (totalNodeCount > complexityThresh) {
            // Too many nodes? Get rid of the edges.
            removeEdgesFromView();
        } else {
            // Show the edges.
            tgPanel.setPaintEdges(true);
            this.repaint();
        }
    }

    private void removeNodesFromView() {
        // We simplify graphs by hiding isolates.
        tgPanel.hideIsolatedNodes();

        oraController.addEventString("<Visualizer>Hiding isolate nodes");
    }

    private void removeEdgesFromView() {
        // Hide all edges.
        this.setShowEdges(false);
    }

    public int getComplexityThresh() {
        return complexityThresh;
    }

    // Loads the colors from the nodes' properties and assigns them to the ViewModel
    public void loadNodeColorMenu() {
        viewData.getViewModel().addRule(NodeColorRules.createColorNodesByColorPropertyRule("Node Color"), ViewProperty.NODE_COLOR);

    }

    // Saves node sizes to properties in the NetFile
    public void saveNodeSizeMenu() {
        for (TGNode node : this.getAllDrawableNodeList()) {
            IProperty propNodeSize = node.getOrgNode().getProperty("Node Size");
            double nodeSize = node.getNodeSize();
            // The size is stored as decimal text, for example 12.0 becomes "12.0", which
            // loadNodeSizeMenu parses back.
            String size = "" + nodeSize;

            if (propNodeSize != null) {
                propNodeSize.setValue(size);
            } else {
                node.getOrgNode().addProperty("Node Size",
                        IPropertyIdentity.Type.NUMBER,
                        size);
            }
        }
    }

    // Loads node sizes from the properties in the NetFile
    public void loadNodeSizeMenu() {
        int size = 0;

        for (TGNode node : this.getAllDrawableNodeList()) {
            IProperty propNodeSize = node.getOrgNode().getProperty("Node Size");

            if (propNodeSize != null) {
                // Sizes are saved as decimal text, e.g. "12.0"
                size = (int) Double.parseDouble(propNodeSize.getValue());
                node.setNodeSize(size);
            }
        }
        this.repaint();
    }

    // Saves Node Colors to a property in the Netfile
    public void saveNodeColorMenu() {
        for (TGNode node : this.getAllDrawableNodeList()) {
            Color color = node.getColor();

            IProperty propNodeColor = node.getOrgNode().getProperty("Node Color");

            String red = Integer.toHexString(color.getRed());
            String green = Integer.toHexString(color.getGreen());
            String blue = Integer.toHexString(color.getBlue());

            if (red.length() < 2)
                red = "0" + red;

            // Each channel is padded to two hex digits so the string is always "#RRGGBB". For
            // example, the colour (10, 200, 5) gives "a", "c8" and "5", padded to "#0AC805".
            // Without the padding it would be "#ac85", which cannot be read back.
            if (green.length() < 2)
                green = "0" + green;

            if (blue.length() < 2)
                blue = "0" + blue;

            String hex = "#" + red + green + blue;
            hex = hex.toUpperCase();

            // An existing "Node Color" property is overwritten in place; otherwise a new one is
            // added. This is the property that loadNodeColorMenu builds its colour rule from.
            if (propNodeColor != null) {
                propNodeColor.setValue(hex);
            } else {
                node.getOrgNode().addProperty("Node Color",
                        IPropertyIdentity.Type.CATEGORY_TEXT,
                        hex);
            }
        }
    }

    // Toggles the link finder dialog
    public void linkSelectorMenu() {
        getFrame().getLinkFinderDialog().toggle();
    }

    /**
     * Creates a MetaMatrix object of the current matrix from the current
     * TouchGraph. This is in a static context so that other functions
     * that need to create a matrix out of a touch graph panel can use
     * this instead of copying code over. This function takes into account
     * FILTERING and other techniques from the visualizer
     *
     * @param vc The visualizer controller
     * @return A MetaMatrix containing the filtering results of the current
     *          touchgraph panel.
     */
    public static MetaMatrix createTrueVisibleMetaMatrix(VisualizerController vc) {
        return createTrueVisibileMetaMatrix(vc.getCurrentMetaMatrix(), vc.getVisibleOrgNodeList(), vc.getVisibleEdgeList());

    }

    /**
     * Creates a MetaMatrix object of the given MetaMatrix that only contains ONLY
     * the visible elements of the current TouchGraph panel.
     *
     * @param mMatrix The original MetaMatrix that the TouchGraph View was based off of
     * @param visibleOrgNodes A list of the visible OrgNodes
     * @param visibleEdges A list of the visible Edges
     * @return A MetaMatrix based on "mMatrix" that only includes nodes+edges from the
     *         visible node/edge lists
     */
    public static MetaMatrix createTrueVisibileMetaMatrix(MetaMatrix mMatrix, List<OrgNode> visibleOrgNodes, List<Edge> visibleEdges) {
        // The new matrix keeps the original id. Nodes are added first so the edge loop can find
        // their nodesets by id. Each node is copied by id and title only.
        MetaMatrix newMatrix = new MetaMatrix(mMatrix.getId());

        for (OrgNode node : visibleOrgNodes) {
            Nodeset nset = newMatrix.getOrCreateNodeset(node.getContainer().getId(), node.getContainer().getType());
            nset.getOrCreateNode(node.getId(), node.getTitle());
        }

        for (Edge edge : visibleEdges) {
            Nodeset source = newMatrix.getNodeset(edge.getContainer().getSourceNodeset().getId());
            Nodeset target = newMatrix.getNodeset(edge.getContainer().getTargetNodeset().getId());
            // Networks are created on demand, keyed by the original network's id, between the
            // rebuilt nodesets.
            newMatrix.getOrCreateNetwork(edge.getContainer().getId(), source, target)
                    .createEdge(edge.getSourceId(), edge.getTargetId(), edge.getValue());
        }

        return newMatrix;
    }





    // Returns true or false for the scaling of line rigidity
    public boolean getscaleLinkRigidity() {
        return scaleLinkRigidity;
    }

    // Scales the edge rigidity according to the menu selection
    public void showEdgeRigidityMenu() {
        // The flag follows the menu item. Jiggling the layout lets it settle again under the new
        // rigidity setting.
        scaleLinkRigidity = frame.getMenuManager().showEdgeRigidityMenu.isSelected();

        this.jiggle();
        this.repaint();
    }

    // Open Attribute Viewer
    public void attributeMeasureViewerMenu() {
        AttributeMeasureViewerDialog amvd = new AttributeMeasureViewerDialog(frame, this);
        amvd.populate(this.getCurrentMetaMatrix());

        amvd.setVisible(true);
    }

    // Creates layout for Circle Groups
    public void circleGroupsLayoutMenu() {
        new CircleGroupsLayout(this).runIn2D();
    }

    @Override
    public void refreshNodeMap(Iterable<OrgNode> clearedNodes, MetaMatrix matrix) {

        // clear all current mappings.
        for (OrgNode clearNode : clearedNodes) {
            // Mappings of cleared nodes are dropped first. Every TGNode is then rebound to its
            // matching node in the new matrix and mapped again under that node.
            orgNodeMap.remove(clearNode);
        }

        // Now add
        for (TGNode tgNode : getAllNodesAsList()) {
            OrgNode tgOrgNode = matrix.getMatchingNode(tgNode.getOrgNode());
            tgNode.setOrgNode(tgOrgNode);
            orgNodeMap.put(tgOrgNode, tgNode);
        }
    }

    // Meta-node menu

    public void expandAllMetaNodesMenu() {
        getFrame().getMetaNodeManager().expandAllMetaNodes();
    }

    // Creates meta-nodes by nodeclass

    public void createMetaNodesByNodeclassMenu() {
        // Existing meta-nodes are expanded before grouping by nodeset, so no node is still inside
        // an old meta-node.
        expandAllMetaNodesMenu();
        getFrame().getMetaNodeManager().createMetaNodeByNodeset();
    }

    // Colors nodes according to which meta-node they are associated with
    // Colors that are shared indicate that node belongs to multiple meta-nodes
    public void colorNodesByMetaNodesMenu() {
        Collection<MetaNode> metaNodes = getFrame().getMetaNodeManager().getMetaNodes();
        // There is one evenly spread colour per meta-node, indexed by i in iteration order, so the
        // list is never shorter than the loop needs.
        List<Color> colors = ColorDistribution.distributedColorSpectrum(metaNodes.size());
        Map<OrgNode, Color> nodeColorMap = new HashMap<OrgNode, Color>();
        Color color;
        int i = 0;

        // Gather the colors for each node from the meta-node
        for(MetaNode metaNode : metaNodes){
            color = colors.get(i);
            for(TGNode node : metaNode.getComponentNodesCollection()){
                OrgNode oNode = node.getOrgNode();
                // A node that turns up a second time, whether in another meta-node or again in the
                // same one, is mapped to black. Shared colours therefore show as black, not as
                // either meta-node's colour.
                if (nodeColorMap.get(oNode) == null) {
                    nodeColorMap.put(oNode, color);
                }else{
                    nodeColorMap.put(oNode, Color.black);
                }
            }
            // Do the last assignment of the meta-nodes color
            i++;
            // The meta-node itself gets its own colour. Because this comes after its components,
            // it overrides any earlier mapping of that node.
            nodeColorMap.put(metaNode.getOrgNode(), color);
        }

        this.getViewModel().addRule(GenericRules.createByMap(nodeColorMap), ViewProperty.NODE_COLOR);
    }

    /**
     * This functions creates a set of meta-nodes based on a pre-defined Nodeset
     * It first expands all existing meta-nodes.
     */
    public void createMetaNodesByNodeAssociationMenu() {
        MetaMatrix mMatrix = this.getCurrentMetaMatrix();
        Object nodesetArray[] = mMatrix.getNodesets().toArray();

        if (nodesetArray.length == 0) {
            JOptionPane.showMessageDialog(this.getFrame(), "No nodesets detected.  To use this feature, data must contain at least two nodesets.", "No Nodeset Alert", JOptionPane.ERROR_MESSAGE);
            return;
        }

        Object selectedValue = nodesetArray[0];
        StringBuilder sb = new StringBuilder();
        sb.append("<HTML>");
        sb.append("Please select a nodeset to act as the host nodeset. This tool will take every node <br>");
        sb.append("from that nodeset, and turn it into a Meta-Node.  The meta-node will also contain<br>");
        sb.append("any node of a different class associated with that node.<BR><BR>");
        sb.append("For example: using locations as a host nodeset will result in a number of location<br>");
        sb.append("meta-nodes and the nodes inside those locations.");
        sb.append("</html>");

        // The options array holds only nodesets, so a non-null return can be cast to Nodeset. The
        // first nodeset is preselected.
        selectedValue = JOptionPane.showInputDialog(this.getFrame(), sb.toString(), "Select Host Nodeset", JOptionPane.INFORMATION_MESSAGE, null, nodesetArray, selectedValue);

        // JOptionPane returns null if user clicks cancel on dialog
        if(selectedValue != null){
            Map<String, List<OrgNode>> nodeMap = new HashMap<String, List<OrgNode>>();

            Nodeset selectedNodeset = (Nodeset) selectedValue;
            // Every node starts out as unassociated. Host nodes and their neighbours are removed
            // as they are grouped, and whatever is left forms the "Non-Associated" group.
            List<OrgNode> unassociatedNodes = IteratorUtils.toList(mMatrix.getAllNodes());
            for(OrgNode node : selectedNodeset.getNodes()){
                List<OrgNode> incidNodes = new ArrayList<OrgNode>();
                for (Edge edge : node.getIncidentEdges()){
                    // Every node across an incident edge joins this host's group, so one neighbour
                    // can sit in several groups.
                    OrgNode alterNode = edge.getAlter(node);
                    incidNodes.add(alterNode);
                    unassociatedNodes.remove(alterNode);
                }

                incidNodes.add(node);
                unassociatedNodes.remove(node);
                // Groups are keyed by title. Two hosts with the same title keep only the later
                // group, and a host titled "Non-Associated" is replaced.
                nodeMap.put(node.getTitle(), incidNodes);
            }
            nodeMap.put("Non-Associated", unassociatedNodes);

            // Existing meta-nodes are expanded first so the new ones are built from plain nodes.
            getFrame().getMetaNodeManager().expandAllMetaNodes();
            getFrame().getMetaNodeManager().createMetaNodesByValuesMap(nodeMap);
        }
    }


    // Selects proportional edges for meta-nodes.
    public void metaNodesProportionalEdgesMenu(){
        // Exactly one edge mode is left selected, and the menu items and the meta-node manager are
        // kept in step.
        frame.getMenuManager().metaNodesProportionalEdgesMenu.setSelected(true);
        frame.getMenuManager().metaNodesAbsoluteEdgesMenu.setSelected(false);
        frame.getMenuManager().metaNodesBlockModelEdgesMenu.setSelected(false);
        getFrame().getMetaNodeManager().setProportionalEdges(true);
        getFrame().getMetaNodeManager().setBlockModelEdges(false);
        getFrame().getMetaNodeManager().setAbsoluteEdges(false);

    }

    // Selects absolute edges for meta-nodes.
    public void metaNodesAbsoluteEdgesMenu(){
        frame.getMenuManager().metaNodesProportionalEdgesMenu.setSelected(false);
        frame.getMenuManager().metaNodesAbsoluteEdgesMenu.setSelected(true);
        frame.getMenuManager().metaNodesBlockModelEdgesMenu.setSelected(false);
        getFrame().getMetaNodeManager().setProportionalEdges(false);
        getFrame().getMetaNodeManager().setBlockModelEdges(false);
        getFrame().getMetaNodeManager().setAbsoluteEdges(true);
    }

    // Selects block model edges for meta-nodes.
    public void metaNodesBlockModelEdgesMenu(){
        frame.getMenuManager().metaNodesProportionalEdgesMenu.setSelected(false);
        frame.getMenuManager().metaNodesAbsoluteEdgesMenu.setSelected(false);
        frame.getMenuManager().metaNodesBlockModelEdgesMenu.setSelected(true);
        getFrame().getMetaNodeManager().setProportionalEdges(false);
        getFrame().getMetaNodeManager().setBlockModelEdges(true);
        getFrame().getMetaNodeManager().setAbsoluteEdges(false);
    }

    // Meta node is shown as a single node and its component nodes are hidden
    public void metaNodeHideComponentNodesMenu(){
        // The menu state changes even when there are no meta-nodes, because the check comes after
        // it.
        frame.getMenuManager().metaNodeHideComponentNodesMenu.setSelected(true);
        frame.getMenuManager().metaNodeShowComponentNodesMenu.setSelected(false);
        frame.getMenuManager().metaNodeShowComponentNodesWithBoxMenu.setSelected(false);
        frame.getMenuManager().metaNodeShowComponentNodesWithPolygonMenu.setSelected(false);


        List<OrgNode> retainList = new ArrayList<OrgNode>();

        // There are no metanodes, so don't bother updating the map.
        if(frame.getMetaNodeManager().getMetaNodes().size() == 0)
            return;

        // collect the component nodes of the meta nodes, so they can be hidden
        for(MetaNode n : frame.getMetaNodeManager().getMetaNodes()){
            for(TGNode cn : n.getComponentNodesCollection()){
                retainList.add(cn.getOrgNode());
            }
            // use the default node drawing
            n.setDrawingStyle(MetaNode.DrawStyle.Default);
        }
        List lst = new ArrayList<Edge>();
        Iterator<TGEdge> it = this.getTgPanel().getAllEdges();
        TGEdge edge;
        while(it.hasNext()){
            edge = it.next();

            if(edge instanceof MetaEdge){
               lst.add(edge.getAsEdge());
            }
        }

        // With false, the listed component nodes are the ones hidden, and the meta-nodes stay
        // visible.
        this.getViewModel().addRule(GenericRules.createByElementListRule(retainList, false), ViewProperty.NODE_VISIBILITY);
    }

    // Shows the component nodes together with their meta-nodes.
    public void metaNodeShowComponentNodesMenu(){
        // Show the internal nodes.
        frame.getMenuManager().metaNodeHideComponentNodesMenu.setSelected(false);
        frame.getMenuManager().metaNodeShowComponentNodesMenu.setSelected(true);
        frame.getMenuManager().metaNodeShowComponentNodesWithBoxMenu.setSelected(false);
        frame.getMenuManager().metaNodeShowComponentNodesWithPolygonMenu.setSelected(false);

        if(frame.getMetaNodeManager().getMetaNodes().size() == 0)
            return;



        List<Edge> edgeAllowed = new ArrayList<Edge>();
        List<OrgNode> nodeAllowed = new ArrayList<OrgNode>();
        // add all nodes associated with the meta node, so they aren't hidden
        for(MetaNode n : frame.getMetaNodeManager().getMetaNodes()){
            // allow edges from meta node to component nodes to show
            for(TGNode cn : n.getComponentNodesCollection()){
                // A weight-1 edge from each component node to its meta-node is shown, and it is
                // also put on the allowed list so the hide-all rule does not hide it.
                TGEdge mnedge = new TGEdge(cn, n, 1.0F, 1.0F, this);
                edgeAllowed.add(mnedge.getEdge());
                nodeAllowed.add(cn.getOrgNode());
                showEdge(mnedge);
            }

            // allow the meta node to show.
            nodeAllowed.add(n.getOrgNode());

            // use the default node drawing
            n.setDrawingStyle(MetaNode.DrawStyle.Default);
        }

        // In this mode the meta-edges themselves stay visible.
        for(MetaEdge e : frame.getMetaNodeManager().getMetaEdges()){
           edgeAllowed.add(e.getEdge());
        }



        // Stop view model updates on hiding everything.
        // This is to prevent us from refreshing too much, and also in case
        // any other events happen to cause the view to refresh. (We don't
        // want something to step in the middle and accidentally show more
        // than this function intends.
        this.ignoreViewModelUpdates = true;

        this.getViewModel().addRule(GenericRules.createApplyToAllNodesRule(false), ViewProperty.NODE_VISIBILITY);

        this.getViewModel().addRule(GenericRules.createApplyToAllEdgesRule(false), ViewProperty.EDGE_VISIBILITY);



        this.ignoreViewModelUpdates = false;

        this.getViewModel().addRule(GenericRules.createByElementListRule(nodeAllowed, true), ViewProperty.NODE_VISIBILITY);


        this.getViewModel().addRule(GenericRules.createByElementListRule(edgeAllowed, true), ViewProperty.EDGE_VISIBILITY);

    }

    // Shows the component nodes with each meta-node drawn as a box.
    public void metaNodeShowComponentNodesWithBoxMenu(){
        // Show the internal nodes with a box drawing
        frame.getMenuManager().metaNodeHideComponentNodesMenu.setSelected(false);
        frame.getMenuManager().metaNodeShowComponentNodesMenu.setSelected(false);
        frame.getMenuManager().metaNodeShowComponentNodesWithBoxMenu.setSelected(true);
        frame.getMenuManager().metaNodeShowComponentNodesWithPolygonMenu.setSelected(false);

        if(frame.getMetaNodeManager().getMetaNodes().size() == 0)
            return;

        List<OrgNode> nodeAllowed = new ArrayList<OrgNode>();
        // add all nodes associated with the meta node, so they aren't hidden
        for(MetaNode n : frame.getMetaNodeManager().getMetaNodes()){
            // allow edges from meta node to component nodes to show
            for(TGNode cn : n.getComponentNodesCollection()){
                TGEdge mnedge = new TGEdge(cn, n, 1.0F, 1.0F, this);
                nodeAllowed.add(cn.getOrgNode());
                showEdge(mnedge);
            }

            // show the node
            nodeAllowed.add(n.getOrgNode());
            n.setDrawingStyle(MetaNode.DrawStyle.Box);
        }

        List<Edge> edgeAllowed = new ArrayList<Edge>();
        Iterator<TGEdge> it = this.getTgPanel().getAllEdges();
        TGEdge edge;
        while(it.hasNext()){
            edge = it.next();

            if(edge instanceof MetaEdge){
               // In box mode the edges contained in each meta-edge are allowed, not the meta-edge
               // itself.
               for(TGEdge cledge : ((MetaEdge)edge).getContainedEdges()){
                   edgeAllowed.add(cledge.getEdge());
               }
            }
        }

        // Stop view model updates on hiding everything.
        // This is to prevent us from refreshing too much, and also in case
        // any other events happen to cause the view to refresh. (We don't
        // want something to step in the middle and accidentally show more
        // than this function intends.
        this.ignoreViewModelUpdates = true;

        this.getViewModel().addRule(GenericRules.createApplyToAllNodesRule(false), ViewProperty.NODE_VISIBILITY);

        this.getViewModel().addRule(GenericRules.createApplyToAllEdgesRule(false), ViewProperty.EDGE_VISIBILITY);



        this.ignoreViewModelUpdates = false;

        this.getViewModel().addRule(GenericRules.createByElementListRule(nodeAllowed, true), ViewProperty.NODE_VISIBILITY);


        this.getViewModel().addRule(GenericRules.createByElementListRule(edgeAllowed, true), ViewProperty.EDGE_VISIBILITY);

    }

    // Re-applies the selected meta-node appearance.
    public void applyMetaNodeAppearance(){
        if(frame.getMenuManager().metaNodeHideComponentNodesMenu.isSelected())
            metaNodeHideComponentNodesMenu();
        // Each handler deselects the other appearance items. After the first selected handler
        // runs, the later checks are false, so only one appearance is applied.
        if(frame.getMenuManager().metaNodeShowComponentNodesMenu.isSelected())
            metaNodeShowComponentNodesMenu();
        if(frame.getMenuManager().metaNodeShowComponentNodesWithBoxMenu.isSelected())
            metaNodeShowComponentNodesWithBoxMenu();
        if(frame.getMenuManager().metaNodeShowComponentNodesWithPolygonMenu.isSelected())
            metaNodeShowComponentNodesWithPolygonMenu();

    }

    public void metaNodeShowComponentNodesWithPolygonMenu()
    {
        frame.getMenuManager().metaNodeHideComponentNodesMenu.setSelected(false);
        frame.getMenuManager().metaNodeShowComponentNodesMenu.setSelected(false);
        frame.getMenuManager().metaNodeShowComponentNodesWithBoxMenu.setSelected(false);
        frame.getMenuManager().metaNodeShowComponentNodesWithPolygonMenu.setSelected(true);

        // The menu check marks are updated even when there are no meta nodes. Only the rule
        // changes are skipped.
        if (frame.getMetaNodeManager().getMetaNodes().size() == 0) return;

        List<OrgNode> orgNodesToMakeVisible = new ArrayList<OrgNode>();
        for (MetaNode metaNode : frame.getMetaNodeManager().getMetaNodes())
        {
            for (TGNode tgNode : metaNode.getComponentNodesCollection())
            {

                // Each component node gets a new edge to its meta node, made with the values 1 and
                // 1.
                TGEdge metaEdge = new TGEdge(tgNode, metaNode, 1, 1, this);
                orgNodesToMakeVisible.add(tgNode.getOrgNode());

                showEdge ( metaEdge);

            }
            orgNodesToMakeVisible.add(metaNode.getOrgNode());
            metaNode.setDrawingStyle(MetaNode.DrawStyle.Polygon);
        }

        List<Edge> edgesToMakeVisible = new ArrayList<Edge>();
        // Gathers the underlying edges carried by every meta edge on the canvas, so they stay
        // visible after the hide-all rule.
        Iterator iter = getTgPanel().getAllEdges();
        while(iter.hasNext())
        {
            TGEdge edge = (TGEdge)iter.next();
            if (edge instanceof MetaEdge)
            {
                MetaEdge mEdge = (MetaEdge)edge;
                for (TGEdge containedEdge : mEdge.getContainedEdges())
                    edgesToMakeVisible.add(containedEdge.getEdge());
            }
        }

        // Order matters here: the two hide-all rules are added while ignoreViewModelUpdates is
        // set, and the flag is cleared before the two by-list rules. Only those last additions are
        // made with the flag false.
        ignoreViewModelUpdates = true;
        getViewModel().addRule(GenericRules.createApplyToAllNodesRule(false),  ViewProperty.NODE_VISIBILITY);
        getViewModel().addRule(GenericRules.createApplyToAllEdgesRule(false),  ViewProperty.EDGE_VISIBILITY);
        ignoreViewModelUpdates = false;
        getViewModel().addRule(GenericRules.createByElementListRule(orgNodesToMakeVisible,  true), ViewProperty.NODE_VISIBILITY);
        getViewModel().addRule(GenericRules.createByElementListRule(edgesToMakeVisible,  true), ViewProperty.EDGE_VISIBILITY);



    }

    public void pinMetaNodesMenu()
    {
        for (MetaNode metaNode : frame.getMetaNodeManager().getMetaNodes())
            metaNode.setPinned(true);

    }


    public void hivePlotLayoutMenu()
    {
        HivePlotLayout layout = new HivePlotLayout(this);
        layout.layoutNodes();
    }

    public void metaNodeBoxAppearanceMenu()
    {
        List<TGEdge> edgesToDelete=new ArrayList<TGEdge>();
        Iterator allEdges=tgPanel.getAllEdges();
        while(allEdges.hasNext())
        {
            Object obj=allEdges.next();
            if(obj instanceof MetaEdge)
            {
                MetaEdge meta=(MetaEdge)obj;

                // A meta edge whose ends are the same meta node gets contained-edge rigidity 100.
                // One between two different meta nodes gets 1, the same value
                // resetLinkRigidityMenu restores.
                if(meta.to==meta.from)
                {
                    for(TGEdge ce:meta.getContainedEdges())
                        ce.setRigidity(100);
                }
                else
                {
                    for(TGEdge ce:meta.getContainedEdges())
                        ce.setRigidity(1);
                }
            }
        }
        // Rigidities are changed first, then the canvas is jiggled and repainted.
        tgPanel.jiggle();
        tgPanel.repaint();
    }

    public void resetLinkRigidityMenu()
    {
        // Clears the scaling flag and sets every canvas edge, hidden or not, back to rigidity 1.
        scaleLinkRigidity = false;

        Iterator iter = tgPanel.getAllEdges();
        while(iter.hasNext())
        {
            TGEdge edge = (TGEdge)iter.next();
            edge.setRigidity(1.f);
        }

    }



    @Override
    public void scaleLinkWeightsByAttribute(String attribute, Map<Edge, Float> edgeWeightMap)
    {
        // Each edge's display weight is looked up by its underlying Edge. Weights are turned on
        // for drawing afterwards.
        Iterator iter = tgPanel.getGraphEltSet().getEdges();
        while(iter.hasNext())
        {
            TGEdge edge = (TGEdge)iter.next();
            edge.setDisplay_weight(edgeWeightMap.get(edge.getEdge()));
        }
        showEdgeWeights = true;
        tgPanel.repaint();
    }

    @Override
    public void dashLinkWeightsByAttribute(String attribute, Map<Edge,Float[]> dashScaleMap  )
    {
        Iterator iter = tgPanel.getGraphEltSet().getEdges();
        while (iter.hasNext()) {
            TGEdge edge = (TGEdge) iter.next();
            edge.setDash(dashScaleMap.get(edge.getEdge()));
            // Every edge is marked dotted, whatever the map holds for it.
            edge.setDotted(true);
        }
        tgPanel.repaint();

    }

    @Override
    public void transparentLinkWeightsByAttribute(String attribute, Map<Edge, Integer> attributeAlphaTransparent)
    {
        Iterator iter = tgPanel.getGraphEltSet().getEdges();
        while (iter.hasNext()) {
            TGEdge edge = (TGEdge) iter.next();
            edge.setTransparency(attributeAlphaTransparent.get(edge.getEdge()));
        }
        tgPanel.repaint();
    }

    public boolean isIgnoreAllViewModelUpdates()
    {
        return ignoreAllViewModelUpdates;
    }

    public void setIgnoreAllViewModelUpdates(boolean ignoreAllViewModelUpdates)
    {
        this.ignoreAllViewModelUpdates = ignoreAllViewModelUpdates;
    }

    @Override
    public void startupUniversalLegend()
    {
        UniversalLegend legend = UniversalLegend.getUniversalLegend(this);

        // A view is opened when there is none or it is not visible. A visible view that is not
        // showing is replaced too. Both use a 300x400 floating view.
        if ((legend.getView() == null)||(!(legend.getView().isVisible())))
        {
            Container panel = legend.getPanel();
            legend.setView(frame.addFloatingView("Universal Legend", panel, 300, 400));
        }
        else
        {

            if(!legend.getView().isShowing()) {
                Container panel = legend.getPanel();
                legend.setView(frame.addFloatingView("Universal Legend",  panel,300, 400));
            }
        }
    }

    public void universalLegendMenu() {
        startupUniversalLegend();
    }


    public void defaultEdgeWidthMenu()
    {
        // This is a static field, so the change applies to every renderer, not just this
        // controller's.
        EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.None;
        showEdgeWeights = false;
        this.scaleEdges();
    }


    public void labelsAsIsMenu()
    {
        // The notation is static and shared by all visualizers. This only repaints this one.
        VisualizerConstants.notation = VisualizerConstants.LabelNotation.None;
        this.repaint();
    }

    public void labelsScientificMenu()
    {
        VisualizerConstants.notation = VisualizerConstants.LabelNotation.Scientific;
        this.repaint();
    }

    @Override
    public void setTime( Date time)
    {

        // The listener is detached from the old dynamic meta matrix before switching and
        // re-attached only after setCurrentMetaMatrix. This keeps it off while the canvas is being
        // rebuilt.
        if( getCurrentMetaMatrix().getDynamicMetaMatrix()!=null)
            getCurrentMetaMatrix().getDynamicMetaMatrix().removeListener(eventListener);
        MetaMatrix dynamicMetaMatrix = dynamicMetaNetwork.getOrCreateMetaMatrix(time);
        dynamicMetaMatrix.setDynamicMetaMatrix(dynamicMetaNetwork);
        turnOffLegendReload = true;

        ArrayList<OrgNode> oldNodeList = getTotalOrgNodeList();




        // Nodes still left in removedNodes afterwards no longer exist at this time
        List<OrgNode> addedNodes = new ArrayList<OrgNode>();
        // Diff by removal. removedNodes starts as every old node, and each node present at the new
        // time is struck out. Whatever remains has gone, and whatever could not be struck out is
        // new. Example: old {A,B,C}, new {B,C,D} gives removed {A} and added {D}.
        Set<OrgNode> removedNodes = new THashSet<OrgNode>(oldNodeList);

        for ( OrgNode node : dynamicMetaMatrix.getAllNodes())
            if ( removedNodes.remove( node) == false)
                addedNodes.add( node);

        List<Edge> addedEdges = new ArrayList<Edge>();
        // Edges are diffed against the visible edge list, not all edges. An edge that exists at
        // both times but is currently hidden ends up in addedEdges.
        Set<Edge> removedEdges = new THashSet<Edge>( getVisibleEdgeList());
        for ( Edge edge : dynamicMetaMatrix.getAllEdges() )
            if ( removedEdges.remove( edge) == false)
                addedEdges.add( edge);



        // Repaints stay suppressed for the whole batch of removals and additions. The flag is
        // cleared just before the single repaintThorough.
        disableRepaint = true;

        for ( OrgNode node : removedNodes)
            removeOrgNode( node);

        // The node map is refreshed after old nodes are removed and before new ones are added.
        refreshNodeMap(oldNodeList, dynamicMetaMatrix);

        int centerXpos = this.frame.getTgPanel().getWidth()/2;
        int centerYpos = this.frame.getTgPanel().getHeight()/2;
        Point center = new Point(centerXpos, centerYpos);

        // New nodes are placed around the panel centre, converted from draw to layout coordinates.
        this.addNodesInternal(this.frame.getTgPanel().getPosFromDraw(center), addedNodes);

        // A NODE_COLOR change is raised by hand after the added nodes exist, so node colour is
        // worked out again with them present.
        this.viewModelChanged(new ViewModelChangeEvent<>(viewData.getViewModel(), ViewProperty.NODE_COLOR));


        // Edges are added only after their nodes. Removed edges are dropped after that.
        this.addEdgeList(addedEdges);

        removeEdgeList(removedEdges);

        setCurrentMetaMatrix(dynamicMetaMatrix);

        disableRepaint = false;

        {
            repaintThorough();




            // Re-attach to whichever matrix is now current, which is the one created for this
            // time.
            if( getCurrentMetaMatrix().getDynamicMetaMatrix()!=null)
                getCurrentMetaMatrix().getDynamicMetaMatrix().addListener(eventListener);
        }


    }

    public void labelsDecimalMenu()
    {
        String message = "<html>How many decimal places would you like to show?";
        String message2 = "<html><br>";
        // The default is 4 places, with a range of 1 to 100 in steps of 1.
        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(4, 1, 100, 1);

        JSpinner spinner = new JSpinner(spinnerModel);

        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        p.add(new JLabel("Number of Decimal Places: "), BorderLayout.WEST);
        p.add(spinner, BorderLayout.CENTER);

        Object[] obj = {message, message2, p};

        Object[] options = {"Ok", "Cancel"};
        JOptionPane pane = new JOptionPane();
        pane.setMessage(obj);
        pane.setMessageType(JOptionPane.QUESTION_MESSAGE);
        pane.setOptionType(JOptionPane.DEFAULT_OPTION);
        pane.setOptions(options);
        pane.setInitialSelectionValue(options[0]);
        pane.createDialog(frame, "Decimal Place Query").setVisible(true);
        Object response = pane.getValue();

        // Cancelling or closing resets edge scaling to None and leaves the label notation as it
        // was.
        if (response == null || response.equals("Cancel"))
        {
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.None;
            this.scaleEdges();
            return;
        }


        int decimalPlaces = (Integer)spinner.getValue();
        VisualizerConstants.notation = VisualizerConstants.LabelNotation.Decimal;

        // Builds a pattern with one trailing zero per place. Example: 3 places gives "####0.000",
        // so 1.5 shows as "1.500".
        String decimalPattern = "####0.";
        for (int i = 0; i < decimalPlaces; i++)
        {
            decimalPattern = decimalPattern.concat("0");
        }

        VisualizerConstants.decimalFormat = new DecimalFormat(decimalPattern);
        this.repaint();
    }

    public void componentLayoutMenu()
    {
        ComponentLayout comp = new ComponentLayout();
        comp.runLayout(this);
    }

    /** Colors the nodes of a nodeset; returns the rule added, so that it can be taken back. */
    public LocalRule<OrgNode, Color> colorNodesByNodeset(Nodeset nodeset, Color color) {
        LocalRule<OrgNode, Color> rule = GenericRules.createByNodesetRule(nodeset, color);
        getViewModel().addRule(rule, ViewProperty.NODE_COLOR);
        return rule;
    }

    /** Rules made in the visualizer apply to every time period of the meta-network. */
    public boolean doRulesApplyToAllTimePeriods() {
        return true;
    }

    /**
     * Applies a node colour rule to this view, or, while tile windows mirror this view, to the one
     * the user picks.
     */
    public void colorNodeMirrorProtocol(LocalRule<OrgNode, Color> rule) {
        List<String> titles = MirrorManager.getMirrorTitles(this);
        if (!titles.isEmpty()) {
            titles.add(0, "This view");
            Object choice = JOptionPane.showInputDialog(frame, "Apply the node colors to:", "Color Nodes",
                    JOptionPane.QUESTION_MESSAGE, null, titles.toArray(), titles.get(0));
            if (choice == null) {
                return;
            }
            if (!choice.equals(titles.get(0))) {
                MirrorManager.handleNodeColorRule(this, (String) choice, rule);
                return;
            }
        }
        getViewData().getViewModel().addRule(rule, ViewProperty.NODE_COLOR);
    }

    /**
     * Call to launch a copy of a visualizer workspace into a tile window.
     */
    public void newVisualizerTileMenu()
    {
        String windowTitle = JOptionPane
                .showInputDialog("Please input a name for this tile");
        // Null means the input was cancelled. An empty name still makes a tile.
        if (windowTitle == null)
            return;

        MirrorPanel mirror = new MirrorPanel(tgPanel, windowTitle);
        // The mirror is registered before its view is created. The tile opens at the canvas's
        // current size.
        MirrorManager.registerMirrorPanel(this, mirror);
        // Add as a new tile
        mirror.setView(frame.addFloatingView(windowTitle, mirror, tgPanel.getWidth(), tgPanel.getHeight()));
    }

    /**
     * Invokable menu item that flips nodes horizontally (screen width / 2)
     */
    public void nodeFlipHorizontalMenu()
    {
        // Reflects around the vertical centre line. Example: width 800 gives centerX 400, so x=100
        // becomes 700 and x=500 becomes 300.
        final int centerX = tgPanel.getWidth()/2;
        TGForEachNode forEachNode = new TGForEachNode(){
            @Override
            public void forEachNode (TGNode n)
            {
                // Use the center axis defined above
                int tmpX = (int) Math.abs(n.getDrawX() - centerX);

                // If it's to the left of center, convert it to the right side
                if (n.getDrawX() < centerX)
                {
                    n.setDrawX(centerX + tmpX);
                }
                else
                {
                    n.setDrawX(centerX - tmpX);
                }

                // Keeps the node's layout position in step with the new draw position.
                getTgPanel().updatePosFromDraw(n);
            }
        };

        // Only visible nodes are flipped, and hidden nodes keep their positions.
        getTgPanel().getVisibleNodes().forAllNodes(forEachNode);
        getTgPanel().repaint();
    }


    /**
     * Invokable menu item that flips nodes vertically on the screen
     * (reflects around center - center is height/2)
     */
    public void nodeFlipVerticalMenu()
    {
        // Same reflection about height/2. Example: height 600, y=100 becomes 500.
        final int centerY = tgPanel.getHeight()/2;
        TGForEachNode forEachNode = new TGForEachNode(){
            @Override
            public void forEachNode (TGNode n)
            {
                // Use the center axis defined above
                int tmpY = (int) Math.abs(n.getDrawY() - centerY);

                // If it's above of center, convert it to the bottom side
                if (n.getDrawY() < centerY)
                {
                    n.setDrawY(centerY + tmpY);
                }
                else
                {
                    n.setDrawY(centerY - tmpY);
                }

                getTgPanel().updatePosFromDraw(n);
            }
        };

        getTgPanel().getVisibleNodes().forAllNodes(forEachNode);
        getTgPanel().repaint();
    }



    /**
     * Rotates layout # of degrees.
     */
    public void nodeRotateMenu()
    {
        // Menu component items
        Object[] options = new Object[]{"Cancel", "Continue"};
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // The default is 45 degrees, with a range of 0 to 360 in steps of 0.1.
        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(45, 0.0, 360., .1);
        final JSpinner spinner = new JSpinner(spinnerModel);
        Box rotationBox = Box.createHorizontalBox();
        JLabel spinnerInfoLabel = new JLabel("Rotate ");
        rotationBox.add(spinnerInfoLabel);
        rotationBox.add(spinner);
        rotationBox.add(Box.createHorizontalStrut(5));
        rotationBox.add(new JLabel("degrees."));
        rotationBox.add(Box.createHorizontalGlue());

        JRadioButton directionRB = new JRadioButton("Clockwise");
            directionRB.setSelected(true);

        JRadioButton revDirectionRB = new JRadioButton("Counter-Clockwise");
        ButtonGroup directionGroup = new ButtonGroup();
        directionGroup.add(directionRB);
        directionGroup.add(revDirectionRB);
        Box directionBox = Box.createHorizontalBox();
        directionBox.add(directionRB);
        directionBox.add(Box.createHorizontalStrut(10));
        directionBox.add(revDirectionRB);

        // Add to panel
        panel.add(rotationBox, BorderLayout.NORTH);
        panel.add(directionBox, BorderLayout.CENTER);

        // Show the dialog and response
        Object[] obj = new Object[]{rotationBox, directionBox};
        JOptionPane pane = new JOptionPane();
        pane.setMessage(obj);
        pane.setMessageType(JOptionPane.PLAIN_MESSAGE);
        pane.setOptionType(JOptionPane.DEFAULT_OPTION);
        pane.setOptions(options);
        pane.setInitialSelectionValue(options[0]);
        pane.createDialog(
                getFrame(),
                "Visualizer Rotation").setVisible(true);
        Object response = pane.getValue();

        // pane.getValue() is null when the dialog is closed without pressing a button.
        if (response == null || response.toString().equalsIgnoreCase("cancel"))
        {
            return;
        }

        // Got value, this is multiplied by the direction factor
        double angle = ((Double)spinner.getValue()).doubleValue();
        // Clockwise is the negative direction, so the angle is negated. Example: 90 clockwise is
        // passed as -pi/2.
        if (directionRB.isSelected())
        {
            angle = 0 - angle;
        }

        // Degrees are converted to radians, and the toolbar applies the rotation.
        getFrame().getToolBar().addRotation( angle * Math.PI / 180.);
    }

    /**
     * Shows intersection networks in the comboBox.
     * Only networks sharing the first network's source and target nodesets are offered as the second network.
     */

    public void showNetworkIntersectionMenu() {
        List<Graph> graphs = getCurrentMetaMatrix().getGraphs();
        if (graphs.isEmpty()) {
            return;
        }

        String[] networks = new String[graphs.size()];

        for(int i = 0; i < graphs.size(); i++) {
            networks[i] = graphs.get(i).getId();
        }

        String message = "<html>The network intersection will show only the links present in both selected networks.";

        JComboBox cbGraph1 = new JComboBox();
        final JComboBox cbGraph2 = new JComboBox();

        for (int i = 0; i < networks.length; i++)
        {
            cbGraph1.addItem(networks[i]);
        }

        final List<Graph> finalGraphs = graphs;

        cbGraph2.addItem("<Please Select A Start Network>");
        // Refills the second list whenever the first selection changes, using the same matching as
        // below.
        cbGraph1.addItemListener(new ItemListener (){
            @Override
            public void itemStateChanged(ItemEvent e) {
                String firstNetwork = e.getItem().toString();
                Graph g1 = getCurrentMetaMatrix().getGraph(firstNetwork);
                Nodeset ns1 = g1.getSourceNodeset();
                Nodeset ns2 = g1.getTargetNodeset();

                List<Graph> filteredGraphs = new ArrayList<Graph>();
                for (Graph g : finalGraphs) {
                    // Nodesets are compared by reference, so only networks holding the same
                    // Nodeset objects qualify.
                    if (g.getSourceNodeset() == ns1 && g.getTargetNodeset() == ns2) {
                        filteredGraphs.add(g);
                    }
                }
                // The first network is always in its own filtered list, so it is removed here.
                filteredGraphs.remove(g1);
                cbGraph2.removeAllItems();
                for (Graph g : filteredGraphs) {
                    cbGraph2.addItem(g.getId());
                }

                // A placeholder is used when no other network shares both nodesets.
                if (cbGraph2.getItemCount() < 1) {
                    cbGraph2.addItem("<No Available Networks>");
                }
            }


        });
        // The listener only fires on a selection change. The combo box selects the first item
        // added, so the list is filled here once for graphs[0].
        String firstNetwork = cbGraph1.getSelectedItem().toString();


        Graph g1 = getCurrentMetaMatrix().getGraph(firstNetwork);
        Nodeset ns1 = g1.getSourceNodeset();
        Nodeset ns2 = g1.getTargetNodeset();

        List<Graph> filteredGraphs = new ArrayList<Graph>();
        for (Graph g : graphs) {
            if (g.getSourceNodeset() == ns1 && g.getTargetNodeset() == ns2) {
                filteredGraphs.add(g);
            }
        }

        filteredGraphs.remove(g1);
        cbGraph2.removeAllItems();
        for(Graph g: filteredGraphs) {
            cbGraph2.addItem(g.getId());
        }

        if (cbGraph2.getItemCount() < 1) {
            cbGraph2.addItem("<No Available Networks>");
        }
        Object[] objs = {message, cbGraph1, cbGraph2};

        int nReturn =  JOptionPane.showConfirmDialog(frame, objs, "Network Intersection", JOptionPane.OK_CANCEL_OPTION);

        if (nReturn == JOptionPane.CANCEL_OPTION) {
            return;
        } else {

            Graph g3 = getCurrentMetaMatrix().getGraph(cbGraph1.getSelectedItem().toString());
            Graph g4 = getCurrentMetaMatrix().getGraph(cbGraph2.getSelectedItem().toString());

            getViewModel().addRule(EdgeVisibilityRules.createNetworkIntersectRule(g3,g4), ViewProperty.EDGE_VISIBILITY);
        }
    }


    /**
     *  Symmetric difference is displays all edges present in the selected n1 network that are not present
     *  in ANY OTHER netowkr that shares the same nodesets as n1
     */

    public void showSymmetricDifferenceMenu() {

        List<Graph> graphs = getCurrentMetaMatrix().getGraphs();
        if (graphs.isEmpty()) {
            return;
        }

        String[] networks = new String[graphs.size()];

        for(int i = 0; i < graphs.size(); i++) {
            networks[i] = graphs.get(i).getId();
        }

        // Returns null when the dialog is cancelled or closed, and nothing is changed then.
        String g1 = (String) JOptionPane.showInputDialog(
                frame,
                "<html>The symmetric difference will display all links present in the selected network " +
                        "<br/>that also ARE NOT present in any network sharing" +
                        "its source and target nodeset. " +
                        "<br/>If no such networks exist, this will show all the network's links",
                "Symmetric Difference",
                JOptionPane.PLAIN_MESSAGE,
                null,
                networks,
                networks[0]);

        if (g1 != null) {
            Graph graph1 = getCurrentMetaMatrix().getGraph(g1);
            Nodeset ns1 = graph1.getSourceNodeset();
            Nodeset ns2 = graph1.getTargetNodeset();

            List<Graph> otherGraphs = new ArrayList<Graph>();
            for (Graph graph : graphs) {
                // Same reference match as the intersection menu. If only graph1 matches,
                // otherGraphs ends up empty, and the dialog text says all its links are then
                // shown.
                if (graph.getSourceNodeset() == ns1 && graph.getTargetNodeset() == ns2) {
                    otherGraphs.add(graph);
                }
            }
            otherGraphs.remove(graph1);

            getViewModel().addRule(EdgeVisibilityRules.createSymmetricDifferenceRule(graph1, otherGraphs), ViewProperty.EDGE_VISIBILITY);

        }

    }

    /**
     * Invokable menu item that removes currently hidden nodes from
     * the visualizer. They're hidden, not deleted from the meta-network.
     */
    public void removeHiddenNodesMenu()
    {
        String message = "<html>This will remove all hidden nodes" +
                "<br/>from the visualizer. They WILL NOT" +
                "<br/>be deleted from the meta-network";
        int mesgType = JOptionPane.INFORMATION_MESSAGE;
        // This dialog is informational only. Removal goes ahead however it is closed.
        JOptionPane.showMessageDialog(frame, message, "Add To Ora", mesgType);

        MetaMatrix orig = getCurrentMetaMatrix();
        final List<TGNode> hiddenNodes = new ArrayList<>();
        // Hidden nodes are taken from the current meta matrix's nodes, read from the view model.
        for (OrgNode node : orig.getAllNodes())
        {
            final Boolean visibility = this.getViewModel().getValue(ViewProperty.NODE_VISIBILITY, node);
            final TGNode tgNode = this.getTGNode(node);
            if (!visibility)
            {
                hiddenNodes.add(tgNode);
            }
        }

        // Component nodes of meta nodes are kept
        for (MetaNode metaNode : tgPanel.metaNodeManager.getMetaNodes())
        {
            for (TGNode cNode : metaNode.getComponentNodesCollection())
            {
                // Component nodes of meta nodes are kept on the canvas even when hidden.
                hiddenNodes.remove(cNode);
            }
        }

        // delete the hidden nodes from the canvas
        for (TGNode node : hiddenNodes)
            tgPanel.deleteNode(node);
    }

    public void runMultiLevelLayoutMenu() {
        MultiLevelLayout.runLayout(this);
    }

}// class
