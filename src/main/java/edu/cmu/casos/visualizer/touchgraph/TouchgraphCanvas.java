/*
 * Swing panel that draws a node-link graph and turns mouse input into hover, selection, drag and
 * label-editing state. It keeps two element sets: the complete set of nodes and edges, and a
 * visible locality built on top of it. Painting, hit testing, counting and selection all iterate
 * the visible locality, and changes to it are synchronized on the LocalityUtils instance. Nodes
 * hold real coordinates that updateDrawPositions maps to draw coordinates through the lens set, so
 * it must run before painting or hit testing for drawX/drawY to be current. Painting renders fixed
 * back-to-front layers into an off-screen image, or straight into a vector graphics context, then
 * notifies repaint listeners. setController must be called after construction, because many
 * methods dereference the controller without a null check, and it also rebuilds the selection
 * manager and starts layout generation.
 */
package edu.cmu.casos.visualizer.touchgraph;

import edu.cmu.casos.ora.gui.matrixeditor.ToolTips;
import edu.cmu.casos.util.MeasureContainer;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Source;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.visualizer.VisualizerConstants;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFactory;
import edu.cmu.casos.visualizer.VisualizerOrgNode;
import edu.cmu.casos.visualizer.components.CommentPanel;
import edu.cmu.casos.visualizer.moviewizard.PanelPaintedEvent;
import edu.cmu.casos.visualizer.moviewizard.PanelRepaintedListener;
import edu.cmu.casos.visualizer.pluginrelated.RunnableLayout;
import edu.cmu.casos.visualizer.toolbar.VisualizerToolBar;
import edu.cmu.casos.visualizer.touchgraph.graphelements.GraphEltSet;
import edu.cmu.casos.visualizer.touchgraph.graphelements.ImmutableGraphEltSet;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachEdge;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.graphelements.VisibleLocality;
import edu.cmu.casos.visualizer.touchgraph.interaction.TGAbstractClickUI;
import edu.cmu.casos.visualizer.touchgraph.view.DrawableNode;
import edu.cmu.casos.visualizer.touchgraph.view.GridlineNode;
import edu.cmu.casos.visualizer.touchgraph.view.MetaNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.commons.collections.ListUtils;
import org.freehep.graphics2d.VectorGraphics;

/**
 * This is the main canvas of the TouchGraph visualizer.
 * 
 * It keeps track of the List of nodes and edges, the GraphEltSet.
 * 
 * This is the source of all the events for the various GraphListeners.
 */
public class TouchgraphCanvas extends JPanel implements Printable {

	/** 
	 * If true then painting is skipped.
	 */
	boolean stopRepaint = false;
	
	/**
	 * Extent nodes found by getVisibleExtentNodes.
	 */
	private TGNode leftNode;
	/**
	 * Each of these corner nodes is overwritten when its edge equals the running bound, so among
	 * equal extremes the node visited last is kept.
	 */
	private TGNode topNode;
	private TGNode rightNode;
	private TGNode bottomNode;
	/**
	 * Node with the widest counted label in the last getVisibleExtentNodes pass; on a tie the
	 * later node replaces the earlier one.
	 */
	private TGNode honorableNode;
	/**
	 * Running maximum of label widths during getVisibleExtentNodes, reset to Integer.MIN_VALUE at
	 * the start of every pass so the first node always sets it.
	 */
	private int nodeBorder = -1;

	/**
	 * Time of the last removeTextFields call.
	 */
	private Date lastCall;

	/**
	 * Read by drawCaption to place the on-screen title, and by writeTitleToBitmap, which
	 * right-aligns the clipboard title when this is Left.
	 */
	CaptionPosition capos = CaptionPosition.Top;

	public static enum CaptionPosition {
		Center, Top, Bottom, Right, Left
	};

	private static final int TITLE_HEIGHT = 30;

	private Color backgroundColor;

	/**
	 * Self-loop edges skipped by the most recent drawEdges pass. getVisibleEdgeCount subtracts it
	 * so the status label counts only painted links, which means the count reflects the last paint
	 * rather than the current set.
	 */
	private int deniedLinks = 0;

	/**
	 * Text stamped onto clipboard images by writeTitleToBitmap; separate from title, which
	 * drawCaption paints on screen.
	 */
	public String graphTitle = "";

	/**
	 * Every node and edge the canvas knows about; setGraphEltSet builds visibleLocality on top of
	 * it.
	 */
	private GraphEltSet completeEltSet;

	private Point textFieldLocation = new Point(-200, -200);

	/**
	 * The displayed subset; painting, hit testing, selection and the status counts use it rather
	 * than completeEltSet.
	 */
	private VisibleLocality visibleLocality;

	/**
	 * Guide elements repositioned in updateDrawPositions and painted before edges, but never
	 * hit-tested, selected or counted.
	 */
	private List<TGNode> tickNodes = new ArrayList<TGNode>();

	/**
	 * Besides its helper role, this object is the lock that every method changing visibleLocality
	 * synchronizes on.
	 */
	private LocalityUtils localityUtils;

	public RunnableLayout tgLayout;

	protected BasicMouseMotionListener basicMML;

	public boolean defaultTransparencyState = true;

	/**
	 * findMouseOver sets at most one of mouseOverEdge and mouseOverNode: a node under the cursor
	 * wins and clears the edge.
	 */
	protected TGEdge mouseOverEdge;

	protected TGNode mouseOverNode;

	/**
	 * While true, setMouseOverNode and setMouseOverEdge return without changing anything, so the
	 * current hover stays fixed.
	 */
	protected boolean maintainMouseOver = false;

	/**
	 * Non-null while a node is being dragged; like maintainMouseOver it freezes the hover state so
	 * the dragged node stays highlighted.
	 */
	TGNode dragNode;

	/**
	 * Last cursor position in draw coordinates; set to null when the mouse leaves, which makes
	 * findMouseOver clear both hover targets.
	 */
	protected Point mousePos;

	/**
	 * Scratch image used only inside copyImageToClipboard and set back to null at the end of each
	 * copy.
	 */
	Image offscreenImage1;

	Dimension offscreensize;

	/**
	 * Cloned before each notification, so a listener may add or remove listeners from inside its
	 * callback without disturbing the loop.
	 */
	private final Vector graphListeners;

	private List<PanelRepaintedListener> listeners;

	/**
	 * Replaced by a fresh copy, under the canvas lock, at the start of every paint in
	 * drawPaintListenersPaintFirst.
	 */
	private Vector paintListeners;

	TGLensSet tgLensSet;

	AdjustOriginLens adjustOriginLens;

	SwitchSelectUI switchSelectUI;

	/**
	 * Are we in the process of doing animation of nodes?
	 */
	public volatile boolean inMotion = false;

	public boolean stopping = false;

	public boolean optimizeInMotion = false;

	public final int DRAW_NOTHING = 0;

	public final int DRAW_SINGLE_LINE = 1;

	public final int DRAW_WEIGHTED_LINE = 2;

	/**
	 * Draw weighted lines?
	 */
	public boolean drawWeightedLines = false;

	public TGNode centeredNode;

	public final int MOUSEMODE_PAN = 0;

	public final int MOUSEMODE_SELECT = 1;

	public final int MOUSEMODE_PAINT = 2;

	public final int MOUSEMODE_CREATOR = 3;

	/**
	 * Chooses the cursor setMouseCursor shows when nothing is hovered and no motion is running;
	 * MOUSEMODE_CREATOR and any unknown value get the default cursor.
	 */
	public int MouseMode = MOUSEMODE_PAN;

	private Image backgroundImage = null;

	private final JLabel lblStatus = new JLabel();

	private final JLabel lblDate = new JLabel();

	private Cursor wait_cursor = new Cursor(Cursor.WAIT_CURSOR);

	private Cursor hand_cursor = new Cursor(Cursor.HAND_CURSOR);

	private Cursor move_cursor = new Cursor(Cursor.MOVE_CURSOR);

	private Cursor crosshair_cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);

	/**
	 * Replaced in the constructor by a custom pen cursor loaded from the visualizer image path.
	 */
	private Cursor paint_cursor = new Cursor(Cursor.DEFAULT_CURSOR);

	private Cursor default_cursor = new Cursor(Cursor.DEFAULT_CURSOR);

	public int lastRadius = 0;

	public TouchgraphLayoutPanel touchgraphMainPanel;

	public MetaNodeManager metaNodeManager;

	public VisualizerToolBar toolbarControl;

	/**
	 * Bounds of the visible nodes' draw positions, recomputed by updateGraphSize; both stay null
	 * until its first call, and the getters copy from them.
	 */
	TGPoint2D topLeftDraw = null;

	TGPoint2D bottomRightDraw = null;

	private boolean drawLabels = true;

	/**
	 * These four bounds are shared state: getVisibleExtentNodes and getVisibleNodeExtents
	 * overwrite them, and updateDrawPos counts a node as viewable when its truncated draw position
	 * lies inside the last values written.
	 */
	private int maxX;

	private int maxY;

	private int minX;

	private int minY;

	/**
	 * What are we currently using to determine "size"? DrawX or X.
	 */
	private boolean useDrawX = true;

	/**
	 * Reset by updateDrawPositions and incremented by updateDrawPos, so single calls such as the
	 * one in addNode also add to it until the next full pass.
	 */
	private int viewableNodeCount = 0;

	private static final int SMOOTH_FONT_CUTOFF = 22;

	// While in motion, edges are not anti-aliased if more than this many
	// edges are visible.
	private static final int SMOOTH_EDGE_CUTOFF = 2000;

	/**
	 * At this many visible edges or more, findMouseOver skips edge hit testing entirely and only
	 * nodes can be hovered.
	 */
	private static final int FIND_MOUSE_OVER_EDGE_CUTOFF = 5000;

	/**
	 * Set by setBackgroundAndFont from the background brightness; getFontColor overrides it with
	 * black in black-and-white mode.
	 */
	private Color fontColor = Color.LIGHT_GRAY;

	private final PreferencesModel preferencesModel;

	private boolean paintEdges = true;

	private boolean showMouseOvers = true;

	/**
	 * The constructor's instance is built with a null controller; setController replaces it with
	 * one bound to the controller.
	 */
	private NodeSelectionManager nodeSelectionList;
	/**
	 * Should we draw edges that begin and end in the same place?
	 */
	private boolean paintSelfLoops;

	private VisualizerController controller;

	/**
	 * setNodeTooltip adds a Measures section only when this container holds a non-empty value
	 * table for the hovered node.
	 */
	private final MeasureContainer measureContainer = new MeasureContainer();

	/**
	 * Caption drawn on the canvas regardless of zoom level
	 */
	private String title;

	/**
	 * Default caption font; drawCaption replaces it on every draw once an attribute set has been
	 * supplied.
	 */
	private Font titleFont = new Font("SansSerif", Font.PLAIN, 20);


	/**
	 * Source of the caption's font family and size, set through giveAttributeSet.
	 */
	private AttributeSet as;

	boolean showTitle = true;

	/**
	 * Selects the pixel type of the off-screen buffer, gray bytes or packed RGB, in paintA and
	 * setGrayscale.
	 */
	private boolean grayscale = false;

	/**
	 * Transparent ARGB layer for freehand drawing, painted over everything else and discarded by
	 * clearPaint.
	 */
	private BufferedImage panelOverlay;

	private int brushSize = 5;

	private Color brushColor = Color.red;

	/**
	 * Off-screen buffer that paintA renders into; reused while the panel size is unchanged and
	 * handed to repaint listeners.
	 */
	private BufferedImage imageToDrawOn;
	/**
	 * Last completed frame, returned by getLastImage; it is the same object as imageToDrawOn after
	 * a raster paint.
	 */
	private BufferedImage doneImage;
	/**
	 * Size of the buffer at the last raster paint; both are zero before the first one, which
	 * setGrayscale checks before allocating.
	 */
	private int previousWidth = 0;
	private int previousHeight = 0;

	/**
	 * Installed as the layout manager only when addTextField positions an editor; until then
	 * children use absolute bounds.
	 */
	SpringLayout layout;

	/**
	 * Coalesces repaintAfterMove calls so at most one follow-up task is queued on the event thread
	 * at a time.
	 */
	public boolean needToRepaintAfterMove = false;

	/**
	 * Constructor that takes the panel containing the canvas and the
	 * preferences model.
	 */
	public TouchgraphCanvas(TouchgraphLayoutPanel touchgraphMainPanel,
			PreferencesModel preferencesModel) {
		this.preferencesModel = preferencesModel;
		this.touchgraphMainPanel = touchgraphMainPanel;

		// Absolute positioning, so comment panels and other children keep the bounds they are
		// given.
		setLayout(null);
		// The controller field is still null here; setController later hands the real controller
		// to the visible locality.
		setGraphEltSet(new GraphEltSet(controller));
		addMouseListener(new BasicMouseListener());
		// Each wheel step is forwarded to the enclosing panel's zoom control, with the rotation
		// sign giving the direction.
		addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				int intRotation = e.getWheelRotation();
				TouchgraphCanvas.this.touchgraphMainPanel.getZoomScroll().zoom(intRotation);
			}
		});
		// Kept in a field because BasicMouseListener detaches it when the pointer leaves and
		// attaches it again on entry.
		basicMML = new BasicMouseMotionListener();
		addMouseMotionListener(basicMML);
		graphListeners = new Vector();
		paintListeners = new Vector();

		adjustOriginLens = new AdjustOriginLens();

		switchSelectUI = new SwitchSelectUI();

		nodeSelectionList = new NodeSelectionManager<TGNode>(controller);

		// The shared ToolTipManager is global, so this never-dismiss delay applies to every
		// component in the application, not only this canvas.
		ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
		setGraphEltSet(new GraphEltSet(this.controller));
		setFont(new Font("SansSerif", Font.PLAIN, 10));

		// Any selection change repaints so selected nodes are drawn again on top of the rest.
		nodeSelectionList.addNodeSelectionListener(new NodeSelectionListener() {

			@Override
			public void nodeSelectionPerformed(int myNodeCount) {
				repaint();
			}
		});

		// The cursor hotspot is the image's top-left pixel.
		String penGif = VisualizerConstants.IMAGE_PATH + "pen" + ".gif";
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		paint_cursor = toolkit.createCustomCursor(toolkit.getImage(penGif),
				new Point(0, 0), "Pencil");
		layout = new SpringLayout();
		listeners = new ArrayList<PanelRepaintedListener>();
	}

	/**
	 * Runs from setController, once a controller exists for the layout to use.
	 */
	private void layoutInitialization() {
		RunnableLayout.generateLayout(controller, this);
	}

	@Override
	public void repaint() {
		// Every repaint request refreshes the status labels, so the node and link counts track the
		// visible set.
		setNodeCountLabel();
		super.repaint();
	}

	public void setNodeCountLabel() {
		// This final field can only be null if repaint runs during superclass construction, before
		// field initializers have executed.
		if (lblStatus == null) {
			return;
		}
		lblStatus.setText(getVisibleNodeCount() + " nodes, "
				+ getVisibleEdgeCount() + " links");

		// The date label changes only when the controller reports a current time; otherwise it
		// keeps its previous text.
		if (controller != null) {
			Date currentTime = controller.getCurrentTime();
			if (currentTime != null) {
				lblDate.setText("Current Time: " + currentTime);
			}
		}
	}

	public JLabel getDateLabel() {
		return lblDate;
	}

	/**
	 * Loads the background image and returns its width/height ratio.
	 */
	public double setBackgroundImage(String imageURL) {
		double width = 0;
		double height = 0;
		double tries = 0;
		double maxTries = 200;
		boolean imageDone = true;
		double ddd = 1.0;

		try {
			// Null or empty input clears the background image and returns 0.
			if (imageURL == null || imageURL.length() == 0) {
				backgroundImage = null;
				height = 0;
				imageDone = false;
				repaint();
				return 0;
			}

			// Toolkit loads images asynchronously and getHeight returns -1 until the size is
			// known, so the size is polled every 10 ms; the height poll gives up after more than
			// 200 tries, roughly two seconds.
			backgroundImage = Toolkit.getDefaultToolkit().getImage(imageURL);
			// wait until the image size dimensions are known, at least 1x1
			while (height < 1 && imageDone) {
				Thread.sleep(10);
				height = backgroundImage.getHeight(null);
				tries++;
				if (tries > maxTries) {
					imageDone = false;
				}
			}

			tries = 0.0;
			while (width < 1 && imageDone) {
				Thread.sleep(10);
				width = backgroundImage.getWidth(null);
				if (tries > maxTries) {
					imageDone = false;
				}
			}

			// On timeout the image is dropped, so drawBackground falls back to the solid colour.
			if (!imageDone) { // if didn't finish properly
				backgroundImage = null;
				repaint();
				System.out.println("Image took Too Long to Load");
			}

		} catch (Exception e) {
			System.out.println("failed loading " + imageURL);
			e.printStackTrace();
		}
		// Width divided by height, e.g. an 800 by 400 image returns 2.0.
		return width / height;
	}

	public void setLensSet(TGLensSet lensSet) {
		tgLensSet = lensSet;
	}

	public void setTGLayout(RunnableLayout TGLayout) {
		tgLayout = TGLayout;
	}

	public GraphEltSet getGraphEltSet() {
		return completeEltSet;
	}

	public void setGraphEltSet(GraphEltSet SGES) {
		// Both the locality and its helper are rebuilt, so the object the mutation methods lock on
		// is replaced as well.
		this.completeEltSet = SGES;
		visibleLocality = new VisibleLocality(completeEltSet, controller);
		localityUtils = new LocalityUtils(visibleLocality, this);
	}

	public AdjustOriginLens getAdjustOriginLens() {
		return adjustOriginLens;
	}

	public SwitchSelectUI getSwitchSelectUI() {
		return switchSelectUI;
	}

	public GraphEltSet getAllNodes() {
		return completeEltSet;
	}

	/**
	 * Exposes the locality through its read-only interface; callers that must change it cast it
	 * back, as copyImageToClipboard does.
	 */
	public ImmutableGraphEltSet getVisibleNodes() {
		return visibleLocality;
	}

	/**
	 * Counts the complete set, unlike getVisibleNodeCount.
	 */
	public int getNodeCount() {
		return completeEltSet.nodeCount();
	}

	@Deprecated
	public int nodeNum() {
		return visibleLocality.nodeCount();
	}

	/**
	 * Returns 0 before any locality has been created.
	 */
	public int getVisibleNodeCount() {
		if (visibleLocality == null) {
			return 0;
		}
		return visibleLocality.nodeCount();
	}

	/**
	 * Find a TGNode by name
	 */
	public TGNode findNode(String labelRE) {
		if (labelRE == null) {
			return null;
		}
		// Searches the complete set rather than the visible locality.
		return completeEltSet.findNode(labelRE);
	}

	/**
	 * Find a TGNode by URL
	 */
	public DrawableNode findNodeByURL(String urlRE) {
		if (urlRE == null) {
			return null;
		}
		return completeEltSet.findNodeByURL(urlRE);
	}

	public DrawableNode findNodeLabelContaining(String labelRE) {
		if (labelRE == null) {
			return null;
		}
		return completeEltSet.findNodeLabelContaining(labelRE);
	}

	/**
	 * Adds a node whose id is the next node count.
	 * 
	 * @return the new node
	 * @throws TGException
	 */
	public TGNode addNode() throws TGException {
		// The id is one more than the total node count, e.g. with 12 nodes the new id is "13".
		return addNode(String.valueOf(getNodeCount() + 1), null);
	}

	/**
	 * Create a new node, update its draw position and hide it.
	 */
	public TGNode addNode(String id, String lbl) throws TGException {

		TGNode node;
		// A null label selects the id-only constructor.
		if (lbl == null) {
			node = new TGNode(id, controller);
		} else {
			node = new TGNode(id, lbl, controller);
		}
		// Draw coordinates are computed from the real position before the node is passed to
		// hideNode.
		updateDrawPos(node);
		hideNode(node);
		return node;
	}

	/**
	 * Delete a node by its id.
	 */
	public boolean deleteNodeById(String targetNodeId) {
		if (targetNodeId == null) {
			return false;
		}
		TGNode deadNode = findNode(targetNodeId);
		if (deadNode == null) {
			return false;
		}
		return deleteNode(deadNode);
	}

	public boolean deleteNode(TGNode deadNode) {
		// Removes only from the visible set; on success the node is also dropped from the
		// selection and the layout damper is reset. Returns false when the node was not visible.
		synchronized (localityUtils) {
			if (visibleLocality.deleteNode(deadNode)) {
				getNodeSelectionList().clearNodeSelection(deadNode);
				jiggle();
				return true;
			}
			return false;
		}
	}

	/** Remove all the nodes and edges from the visible set */
	public void clearAll() {
		// Empties only the visible set; completeEltSet keeps its elements, unlike removeAll.
		synchronized (localityUtils) {
			visibleLocality.clearAll();

		}
	}

	@Override
	public void removeAll() {
		synchronized (localityUtils) {
			visibleLocality.clearAll();
			completeEltSet.clearAll();
		}
	}

	/**
	 * removes all edges from the complete graph elements set and visible graph
	 * elements set
	 */
	public void removeAllEdges() {
		synchronized (localityUtils) {
			visibleLocality.clearAllEdges();
			completeEltSet.clearAllEdges();
		}
	}

	/**
	 * Iterates the complete set, including edges that are not visible.
	 */
	public Iterator<TGEdge> getAllEdges() {
		return completeEltSet.getEdges();
	}

	/**
	 * Removes the existing graph (start again)
	 */
	public void resetGraph() {
		removeAll();
	}

	public NodeSelectionManager<TGNode> getNodeSelectionList() {
		return nodeSelectionList;
	}

	public TGNode getMouseOverNode() {
		return mouseOverNode;
	}

	public CommentPanel getMouseOverComment(int x1, int y1) {
		// Returns the first comment panel in child order whose bounds contain the point; null when
		// comments are hidden or nothing matches.
		Component components[] = this.getComponents();

		if (controller.isShowComments()) {
			for (int i = 0; i < components.length; i++) {
				if (components[i] instanceof CommentPanel
						&& components[i].getBounds().contains(x1, y1)) {
					return (CommentPanel) components[i];
				}
			}
		}
		return null;
	}

	public synchronized void setMouseOverNode(TGNode mouseOverNode) {
		// Ignored while a node is dragged or the hover is pinned.
		if (dragNode != null || maintainMouseOver) {
			return;
		}
		TGNode oldMouseOverNode = this.mouseOverNode;

		this.mouseOverNode = mouseOverNode;
		// Clearing the hover unflags the old node, then setNodeTooltip drops the tooltip only if
		// no edge is still hovered.
		if (this.mouseOverNode == null) {
			if (oldMouseOverNode != null) {
				oldMouseOverNode.setMouseOver(false);
				oldMouseOverNode = null;
			}

			setNodeTooltip(mouseOverNode);
			return;
		}
		if (this.mouseOverNode == null && mouseOverEdge == null) {
			setToolTipText(null);
		}
		// The old node is unflagged before the new one is flagged, so hovering the same node again
		// leaves it flagged.
		if (oldMouseOverNode != null) {
			oldMouseOverNode.setMouseOver(false);
		}
		if (this.mouseOverNode != null) {
			this.mouseOverNode.setMouseOver(true);
		}

		setNodeTooltip(mouseOverNode);
	}

	/**
	 * Build a nice tooltip with salient information for a node.
	 */
	private void setNodeTooltip(TGNode mouseOverNode) {
		// With no node and no edge the tooltip is cleared; with only an edge hovered it is left
		// alone so the edge tooltip survives.
		if (mouseOverNode == null && mouseOverEdge == null) {
			setToolTipText(null);
			return;
		}
		if (mouseOverNode == null) {
			return;
		}
		OrgNode mouseOver = mouseOverNode.getOrgNode();
		// Nodes without a backing OrgNode keep whatever tooltip was set before.
		if (mouseOver == null) {
			return;
		}

		String matrixId = mouseOver.getContainer().getId();

		// HTML text: bold title and nodeset id, then Sources, Aliases, Attributes, Measures and
		// Neighbors sections, each only when it has content; the neighbour list is capped at this
		// many entries.
		int maxNeighborsToShow = 25;

		String tip = "<html><b>" + mouseOver.getTitle() + "</b> (" + matrixId
				+ ")" + "<br>";

		if (mouseOver.hasSources()) {
			tip += "<br><b>Sources:</b><br>"
					+ ToolTips.getSourcesString(mouseOver);
		}
		if (ToolTips.hasAlias(mouseOver)) {
			tip += "<br><b>Aliases:</b><br>"
					+ ToolTips.getAliasesString(mouseOver);
		}
		if (mouseOver.hasProperties()) {
			tip += "<br><b>Attributes:</b><br>"
					+ ToolTips.getAttributeString(mouseOver);
		}

		if (!this.getMeasureContainer().getMeasureValueTable(mouseOverNode)
				.isEmpty()) {
			tip += "<br><b>Measures:</b><br>" + mouseOverNode.getNodeMeasureString();
		}
		if (ToolTips.hasNeighbors(mouseOver)) {
			tip += "<br><b>Neighbors:</b><br>"
					+ ToolTips.getNeighborDescriptionText(mouseOver,
							maxNeighborsToShow);
		}

		setToolTipText(tip);
	}

	/**
	 * Build a nice tooltip with salient information for an edge.
	 */
	private void setEdgeTooltip(TGEdge mouseOverEdge) {
		// Also sets the edge's own mouseOverEdge flag, which setMouseOverEdge clears on the
		// previous edge. The HTML table lists From, To, Network and Value, followed by one line
		// per document URL when there are any.
		if (mouseOverEdge != null) {
			mouseOverEdge.mouseOverEdge = true;
			String tip = "";
			tip = "<html>"
					+ "<table cellpadding=0 cellspacing=0><tr><td><b>From</b><td>";
			tip += mouseOverEdge.getFrom().getLabel();
			tip += "<tr><td><b>To</b><td>";
			tip += mouseOverEdge.getTo().getLabel();
			tip += "<tr><td><b>Network</b><td>";
			tip += mouseOverEdge.getEdge().getGraph().getId();
			tip += "<tr><td><b>Value</b><td>";
			tip += mouseOverEdge.getValue();
			tip += "</table>";
			if (mouseOverEdge.getURLS().size() > 0) {
				tip += "<BR><BR><b>Documents:</b><BR>";
				for (String url : mouseOverEdge.getURLS()) {
					tip += url + "<BR>";
				}
			}

			setToolTipText(tip);
		}
		if (mouseOverEdge == null && mouseOverNode == null) {
			setToolTipText(null);
		}
	}

	@Override
	public void setToolTipText(String tip) {
		// Every tooltip passes through here, so turning mouse-overs off suppresses node and edge
		// tooltips alike.
		if(!showMouseOvers){
			super.setToolTipText(null);
		}
		else{
			super.setToolTipText(tip);
		}
	}
	
	@Override
	public Point getToolTipLocation(MouseEvent e) {
		// Null lets Swing use its default placement; otherwise the tip sits 30 px right and 5 px
		// up, e.g. a cursor at (100,200) gives (130,195).
		if (getToolTipText() == null) {
			return null;
		}

		// Move the tooltip so it doesn't cover up the tooltipped edge or node.
		Point p = e.getPoint();
		return new Point(p.x + 30, p.y - 5);
	}

	public void updateMouseCursor() {
		setMouseCursor();
	}

	private void setMouseCursor() {
		// Hovering any node or edge shows the hand; otherwise a wait cursor while in motion, else
		// the mode's cursor. The identity checks skip redundant setCursor calls.
		if (mouseOverNode == null && mouseOverEdge == null) {
			if (inMotion) {
				if (getCursor() != wait_cursor) {
					setCursor(wait_cursor);
				}
			} else {
				if (MouseMode == MOUSEMODE_PAN) {
					if (getCursor() != move_cursor) {
						setCursor(move_cursor);
					}
				} else if (MouseMode == MOUSEMODE_PAINT) {
					if (getCursor() != paint_cursor) {
						setCursor(paint_cursor);
					}
				} else if (MouseMode == MOUSEMODE_SELECT) {
					if (getCursor() != crosshair_cursor) {
						setCursor(crosshair_cursor);
					}
				} else if (getCursor() != default_cursor) {
					setCursor(default_cursor);
				}
			}
		} else {
			if (getCursor() != hand_cursor) {
				setCursor(hand_cursor);
			}
		}
	}

	public void deleteEdge(TGEdge e) {
		synchronized (localityUtils) {
			visibleLocality.deleteEdge(e);
			jiggle();
		}
	}

	public void deleteEdges(List<TGEdge> edges) {
		synchronized (localityUtils) {
			for (TGEdge e : edges) {
				visibleLocality.deleteEdge(e);
			}
			jiggle();
		}
	}

	/**
	 * Unlike the other two delete methods, this one does not reset the layout damper.
	 */
	public void deleteEdge(TGNode f, DrawableNode t) {
		synchronized (localityUtils) {
			visibleLocality.deleteEdge(f, t);
		}
	}

	public int getEdgeCount() {
		return completeEltSet.edgeCount();
	}

	@Deprecated
	public int edgeNum() {
		return visibleLocality.edgeCount();
	}

	public int getVisibleEdgeCount() {
		if (visibleLocality == null) {
			return 0;
		}
		// Subtracts self-loops skipped in the last paint, e.g. 50 visible edges with 3 skipped
		// self-loops reports 47.
		return visibleLocality.visibleEdgeCount() - deniedLinks;
	}

	public TGEdge findEdge(TGNode f, DrawableNode t) {
		return visibleLocality.findEdge(f, t);
	}

	public void showEdge(TGEdge e) {
		boolean isEdgeInRegion = true;

		if (controller != null) {
			isEdgeInRegion = true;
		}
		if (!isEdgeInRegion) {
			return;
		}

		synchronized (localityUtils) {
			visibleLocality.addEdge(e);
		}
	}

	public void showEdgeAlways(TGEdge e) {
		synchronized (localityUtils) {
			visibleLocality.addEdge(e);
		}
	}

	public TGEdge getMouseOverEdge() {
		return mouseOverEdge;
	}

	public synchronized void setMouseOverEdge(TGEdge edge) {
		// Same guard as setMouseOverNode. The tooltip is rebuilt only when the edge changes;
		// passing null clears it only if no node is hovered.
		if (dragNode != null || maintainMouseOver) {
			return;
		}
		if (mouseOverEdge != edge) {
			TGEdge oldMOE = mouseOverEdge;
			if (oldMOE != null) {
				oldMOE.mouseOverEdge = false;
			}

			mouseOverEdge = edge;
			setEdgeTooltip(edge);
		}
	}

	/**
	 * Both cursor methods just recompute the cursor from the current state; busy versus normal
	 * follows from inMotion, set through setInMotion.
	 */
	public void cursorBusy() {
		setMouseCursor();
	}

	public void cursorNormal() {
		setMouseCursor();
	}

	/**
	 * Is it processing or not?
	 */
	public void setInMotion(boolean b) {
		boolean wasInMotion = inMotion;
		inMotion = b;
		// XOR is true only when the state flips, so the cursor is recomputed only on a transition.
		if (b ^ wasInMotion) {
			setMouseCursor();
		}
	}

	class BasicMouseMotionListener implements MouseMotionListener {
		/**
		 * Dragging updates the hover from the new position, then pauses the event thread 6 ms per
		 * drag event.
		 */
		public void mouseDragged(MouseEvent e) {
			mousePos = e.getPoint();
			findMouseOver();

			try {
				Thread.sleep(6);
			} catch (InterruptedException ie) {
			}
		}

		public void mouseMoved(MouseEvent e) {
			mouseMovedTo(e);
		}
	}

	/**
	 * Motion tracking is attached only while the pointer is inside; on exit the hover state and
	 * position are cleared and the canvas repainted so no highlight remains.
	 */
	class BasicMouseListener extends MouseAdapter {
		@Override
		public void mouseEntered(MouseEvent e) {
			addMouseMotionListener(basicMML);
		}

		@Override
		public void mouseExited(MouseEvent e) {
			removeMouseMotionListener(basicMML);
			mousePos = null;
			setMouseOverNode(null);
			setMouseOverEdge(null);
			repaint();
		}
	}

	void fireMovedEvent() {
		synchronized (this) {
			// Iterates a clone taken under the canvas lock, the same lock the add and remove
			// methods use.
			Vector listeners = (Vector) graphListeners.clone();
			for (int i = 0; i < listeners.size(); i++) {
				((GraphListener) listeners.elementAt(i)).graphMoved();
			}
		}

	}

	public void fireResetEvent() {
		synchronized (this) {
			Vector listeners = (Vector) graphListeners.clone();

			for (int i = 0; i < listeners.size(); i++) {
				((GraphListener) listeners.elementAt(i)).graphReset();
			}

		}
	}

	/**
	 * Synchronized on the canvas so registration cannot interleave with the clone taken when
	 * firing.
	 */
	public synchronized void addGraphListener(GraphListener gl) {
		graphListeners.addElement(gl);
	}

	public synchronized void removeGraphListener(GraphListener gl) {
		graphListeners.removeElement(gl);
	}

	public synchronized void addPaintListener(TGPaintListener tgpl) {
		// TODO: Do paint listeners really need to be cloned each time?
		paintListeners.addElement(tgpl);
	}

	public synchronized void removePaintListener(TGPaintListener tgpl) {
		paintListeners.removeElement(tgpl);
	}

	/** When set to true, the MouseOverNode remains the same */
	public void setMaintainMouseOver(boolean b) {
		maintainMouseOver = b;
	}

	/**
	 * A click on a node other than the first selected one adds it to the selection; clicking the
	 * first selected node clears the whole selection. Clicks on empty space do nothing.
	 */
	public class SwitchSelectUI extends TGAbstractClickUI {
		@Override
		public void mouseClicked(MouseEvent e) {
			trace.out("*** switch select");
			if (mouseOverNode == null) {
				return;
			}
			if (mouseOverNode != getNodeSelectionList().getNode(0)) {
				getNodeSelectionList().addNode(mouseOverNode);

			} else {
				getNodeSelectionList().clear();
			}
		}
	}

	/** A generic selection of nodes between two 2D points. */

	public void multiSelect(TGPoint2D p1, TGPoint2D p2) {
		// The corners are normalized so drag direction does not matter, e.g. (50,10) and (20,40)
		// give x 20 to 50, y 10 to 40. Bounds are exclusive and compared with draw coordinates;
		// matches are added to the existing selection and nothing is deselected.
		final double minX;
		final double maxX;
		final double minY;
		final double maxY;
		if (p1.x > p2.x) {
			maxX = p1.x;
			minX = p2.x;
		} else {
			maxX = p2.x;
			minX = p1.x;
		}
		if (p1.y > p2.y) {
			maxY = p1.y;
			minY = p2.y;
		} else {
			maxY = p2.y;
			minY = p1.y;
		}

		final Vector selectedNodes = new Vector();
		// Edge marks from an earlier selection are cleared first.
		clearEdgeSelection();
		TGForEachNode fen = new TGForEachNode() {
			public void forEachNode(TGNode n) {
				double drawX = n.getDrawX();
				double drawY = n.getDrawY();

				if ((drawX > minX) && (drawX < maxX) && (drawY > minY)
						&& (drawY < maxY)) {
					selectedNodes.addElement(n);
					nodeSelectionList.addNode(n);
				}

			}
		};

		visibleLocality.forAllNodes(fen);

		if (selectedNodes.size() > 0) {
		}

	}

	/**
	 * Selects all nodes whose draw position lies within the polygon and clears
	 * the selection of all other nodes.
	 * 
	 * @param containerPoly
	 */
	public void selectByPolygon(final Polygon containerPoly) {
		final Vector selectedNodes = new Vector();
		clearEdgeSelection();
		TGForEachNode fen = new TGForEachNode() {
			public void forEachNode(TGNode tmpNode) {
				double drawX = tmpNode.getDrawX();
				double drawY = tmpNode.getDrawY();

				// The draw position is truncated to whole pixels for the containment test.
				Point nodeScreenLoc = new Point((int) drawX, (int) drawY);

				if (containerPoly.contains(nodeScreenLoc)) {// for all nodes
					// within polygon

					selectedNodes.addElement(tmpNode);
					nodeSelectionList.addNode(tmpNode);
					// Runs after each added node with all nodes found so far, so edges joining any
					// two selected nodes get marked.
					highlightEdges(selectedNodes);
				} else {
					// Nodes outside the polygon are deselected, which makes the polygon replace
					// the previous selection.
					nodeSelectionList.clearNodeSelection(tmpNode);
				}
			}
		};
		visibleLocality.forAllNodes(fen);
		// If nothing lies inside, the selection is cleared completely.
		if (selectedNodes.size() <= 0) {
			getNodeSelectionList().clear();
		}
	}

	/**
	 * Sets the Boolean field selected to true for the edges shared by the given
	 * nodes.
	 */
	public void highlightEdges(Vector<TGNode> nodes) {
		// An edge is marked only when it appears in the edge lists of two of the given nodes:
		// tempEdges holds the edges of every earlier node, and the current node's edges already in
		// it are flagged before its own are added. E.g. nodes A and B sharing edge e: after A,
		// tempEdges holds e; B's intersection contains e, so e is selected. Nothing is unflagged
		// here.
		List tempEdges = new ArrayList();
		for (TGNode node : nodes) {
			Vector edges = node.edges;
			for (Object edge : ListUtils.intersection(edges, tempEdges)) {
				((TGEdge) edge).selected = true;
			}
			tempEdges = ListUtils.union(tempEdges, edges);
		}
	}

	/** Clears the Boolean 'selected' parameter for all edges */
	public void clearEdgeSelection() {
		// Only visible edges are cleared.
		TGForEachEdge fee = new TGForEachEdge() {
			public void forEachEdge(TGEdge tempedge) {
				tempedge.selected = false;
			}
		};
		visibleLocality.forAllEdges(fee);
	}

	public void updateEntityRenderers() {
		TGForEachNode fen = new TGForEachNode() {
			@Override
			public void forEachNode(TGNode tmpNode) {
				// Applies the controller's current node style to every node in the complete set,
				// visible or not.
				tmpNode.setNodeDrawingType(controller.getNodeStyle());
			}
		};
		completeEltSet.forAllNodes(fen);
		repaint();
	}

	public JLabel getStatusLabel() {
		return lblStatus;
	}

	/**
	 * Finishes the running animation quickly
	 */
	public void fastFinishAnimation() {
		localityUtils.fastFinishAnimation();
	}
	
	/** 
	 * 
	 * Expands Group Nodes into their respective networks.
	 *   
	 * @param nodes
	 */
	public void expandGroupNodes(List<VisualizerOrgNode> nodes) {
		
		Set<OrgNode> containedNodes = new HashSet<OrgNode>();
		Set<Edge> containedEdges = new HashSet<Edge>();
		MetaMatrix metaMatrix = null;
		
		// Collects the members and edges of every group; the source matrix kept is that of the
		// last group in the list.
		for(VisualizerOrgNode orgNode : nodes) {
				containedNodes.addAll(orgNode.getContainedNodes());
				containedEdges.addAll(orgNode.getContainedEdges());
		    	metaMatrix = orgNode.getSourceMatrix();
		    }
		
		
		//Remove the Group Nodes from MetaMatrix.
		MetaMatrix mm = getController().getCurrentMetaMatrix();
		// The group nodes are removed from the current matrix before their members are copied in.
		for(VisualizerOrgNode aNode : nodes)
			mm.removeNode(aNode);
		
		//Create an OrgNode in current metamatrix for each contained node.
		Map<OrgNode, OrgNode> nodeLookupTable = new HashMap<OrgNode, OrgNode>();
		
		// Each member is copied into the current matrix's nodeset with the same id and type as its
		// original container, creating the nodeset if needed.
		for(OrgNode aNode: containedNodes) {
			OrgNode newNode = mm.getOrCreateNodeClass(aNode.getContainer().getId(), aNode.getContainer().getType()).copyNode(aNode);
			IPropertyIdentity groupAttrId = aNode.getPropertyIdentityContainer().getPropertyIdentity(VisualizerFactory.groupingAlgorithm);
			if(groupAttrId == null)
				try {
					groupAttrId = aNode.getPropertyIdentityContainer().getOrCreatePropertyIdentity(VisualizerFactory.groupingAlgorithm, IPropertyIdentity.Type.CATEGORY_NUMBER, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			// The original member's grouping attribute is set to an empty string, creating it as a
			// category attribute first if it is missing.
			aNode.addProperty(groupAttrId, "");
			nodeLookupTable.put(aNode, newNode);
		}
	
				
		//For each edge, find the group node associated with the source,
		//and the group node associated with the target. Look up the matching
		//retained nodes. Create a new edge between the retained nodes.
		Nodeset groupNodeSet = mm.getNodeset("Groups");
		
		// Edges come from the source matrix, and each endpoint's grouping value is looked up as a
		// node id in the Groups nodeset.
		List<Edge> edges = metaMatrix.getAllEdgesList();
		
		for(int i = 0; i < edges.size(); i ++) {
			Edge aEdge = edges.get(i);
			
			String sourceGroupId = aEdge.getSourceNode().getPropertyValue(VisualizerFactory.groupingAlgorithm);
			String targetGroupId = aEdge.getTargetNode().getPropertyValue(VisualizerFactory.groupingAlgorithm);
			
			OrgNode sourceGroup = groupNodeSet.getNode(sourceGroupId);
			OrgNode targetGroup = groupNodeSet.getNode(targetGroupId);
			
			boolean sourceGroupFound = (sourceGroup != null);
			boolean targetGroupFound = (targetGroup != null);
			
			// Each end uses the group node if one was found, otherwise the matching node in the
			// current matrix; an edge whose two ends both resolve to group nodes is not recreated.
			// The network is named "source x target" after the two container ids and created if
			// absent, and a new link of weight 1.0 is added only when none exists.
			if(sourceGroupFound && !targetGroupFound) {
				OrgNode sourceNode = sourceGroup;
				OrgNode targetNode = mm.getMatchingNode(aEdge.getTargetNode());
				
				Graph galaxy = mm.getOrCreateNetwork(sourceNode.getContainer().getId() + 
						" x " + targetNode.getContainer().getId(), 
						sourceNode.getContainer(), targetNode.getContainer());
				
				if(galaxy.getLink(sourceNode, targetNode) == null)
					galaxy.createEdge(sourceNode, targetNode, 1.0f);
				
			}
			else if(!sourceGroupFound && targetGroupFound) {
				OrgNode sourceNode = mm.getMatchingNode(aEdge.getSourceNode());
				OrgNode targetNode = targetGroup;
				
				Graph galaxy = mm.getOrCreateNetwork(sourceNode.getContainer().getId() + 
						" x " + targetNode.getContainer().getId(), 
						sourceNode.getContainer(), targetNode.getContainer());
				
				if(galaxy.getLink(sourceNode, targetNode) == null)
					galaxy.createEdge(sourceNode, targetNode, 1.0f);
			}
			else if(!sourceGroupFound && !targetGroupFound) {

				OrgNode sourceNode = mm.getMatchingNode(aEdge.getSourceNode());
				OrgNode targetNode = mm.getMatchingNode(aEdge.getTargetNode());
				
				Graph galaxy = mm.getOrCreateNetwork(sourceNode.getContainer().getId() + 
						" x " + targetNode.getContainer().getId(), 
						sourceNode.getContainer(), targetNode.getContainer());
				
				if(galaxy.getLink(sourceNode, targetNode) == null)
					galaxy.createEdge(sourceNode, targetNode, 1.0f);
			}
		}
		
		
		
		// Refreshes colours, resets the layout damper and repaints once all edges are in place.
		controller.viewModelNodeColorChanged();
		controller.jiggle();
		controller.repaint();		
	}
	
	/** Expands the node by one generation */
	public void expandNode(TGNode n) {
		expandNode(n, 1, null);

	}

	public void expandNode(TGNode n, int generations, List loc) {
		localityUtils.expandNode(n, generations, loc);
	}

	/** Hiding nodes/edges in the display-only set */
	public void hideNode(TGNode n) {
		localityUtils.hideNode(n);
	}

	
	/**
	 * Clears the hover if the hidden edge was the one under the mouse.
	 */
	public void hideEdge(TGEdge e) {
		visibleLocality.removeEdge(e);
		if (mouseOverEdge == e) {
			setMouseOverEdge(null);
		}
	}

	/**
	 * 
	 * AdjustOriginLens moves the origin to the center of the canvas.
	 */
	protected class AdjustOriginLens extends TGAbstractLens {
		/**
		 * Shifts by half the current panel size, e.g. on 800 by 600, (0,0) maps to (400,300);
		 * undoLens subtracts the same amounts, so the two only cancel if the size does not change
		 * between them.
		 */
		protected void applyLens(TGPoint2D p) {
			p.x += getSize().width / 2;
			p.y += getSize().height / 2;
		}

		/** Undoes the above applyLens */
		protected void undoLens(TGPoint2D p) {
			p.x -= getSize().width / 2;
			p.y -= getSize().height / 2;
		}
	}

	public void setDragNode(TGNode selectedNode) {
		dragNode = selectedNode;
		// The layout must already be set, since tgLayout is used without a null check.
		tgLayout.setDragNode(selectedNode);
	}

	public TGNode getDragNode() {
		return dragNode;
	}

	void setMousePos(Point p) {
		mousePos = p;
	}

	public Point getMousePos() {
		return mousePos;
	}

	// ======== Layout functionality:
	public void startDamper() {
		if (tgLayout != null) {
			tgLayout.startDamper();
		}
	}

	public void stopDamper() {
		if (tgLayout != null) {
			tgLayout.stopDamper();
		}
	}

	/** Resets the layout damper */
	public void jiggle() {
		if (tgLayout != null) {
			tgLayout.resetDamper();
		}
	}

	public void mouseMovedTo(MouseEvent e) {
		mousePos = e.getPoint();
		synchronized (this) {
			// Snapshots the hover targets and repaints only if findMouseOver changed either one,
			// so plain mouse movement does not repaint.
			TGEdge moe = mouseOverEdge;
			TGNode mon = mouseOverNode;
			findMouseOver();
			if ((moe != mouseOverEdge) || (mon != mouseOverNode)) {
				repaint();
			}
		}
	}

	/**
	 * Finds the node or edge under the mouse and updates the mouse-over
	 * elements, and the cursor when they changed.
	 */
	protected synchronized void findMouseOver() {
		// Nodes take priority: if one is under the cursor the edge hover is cleared even when an
		// edge is also close.
		TGEdge oldMSOverEdge = mouseOverEdge;
		TGNode oldMSOverNode = mouseOverNode;

		if (mousePos == null) {
			setMouseOverNode(null);
			setMouseOverEdge(null);
			return;
		}
		final int mpx = mousePos.x;
		final int mpy = mousePos.y;

		// an array object is used in order to return a pointer to the closest
		// thing
		final TGNode monA[] = new TGNode[1];
		final TGEdge moeA[] = new TGEdge[1];

		findMouseOverNode(mpx, mpy, monA);// finds the closest node under
		// the cursor
		int from = getVisibleEdgeCount();
		if (from < FIND_MOUSE_OVER_EDGE_CUTOFF) {
			findMouseOverEdge(mpx, mpy, moeA);// finds closest edge
			// within 8 pixels of cursor
		}

		setMouseOverNode(monA[0]);// null if didn't find one

		if (monA[0] == null) {// if didn't find a node, use the edge
			setMouseOverEdge(moeA[0]);
		} else {
			setMouseOverEdge(null);
		}

		// The cursor is recomputed only when the hover target actually changed.
		if ((mouseOverNode != oldMSOverNode)
				|| (mouseOverEdge != oldMSOverEdge)) {
			setMouseCursor();
		}
	}

	private void findMouseOverEdge(final int mpx, final int mpy,
			final TGEdge[] moeA) {

		// Straight edges within 8 px compete by distance, with ties going to the edge whose
		// from-node is nearer the cursor. The running minimums live in the visitor, so they start
		// fresh on every call.
		TGForEachEdge fee = new TGForEachEdge() {
			double minDist = 8, minFromNd = 1000;

			public void forEachEdge(TGEdge edge) {
				// When the controller curves links, a curved edge instead tests an 8 by 8 box
				// around the cursor against its curve; among hits the smallest absolute curve
				// level wins. Curved hits do not lower minDist, so a later straight edge within 8
				// px still replaces them.
				if (controller.areLinksCurved() && edge.getCurveLevel() != 0) {
					QuadCurve2D curve = edge.getCurve();
					int rectSize = 8;
					int rectSize2 = rectSize / 2;
					if (curve.intersects(new Rectangle(mpx - rectSize2, mpy
							- rectSize2, rectSize, rectSize))) {
						if (moeA[0] != null) {
							double curMax = Math.abs(moeA[0].getCurveLevel());
							if (Math.abs(edge.getCurveLevel()) < curMax) {
								moeA[0] = edge;
							}
						}
						else {
							moeA[0]=edge;
						}
					}
					return;
				}
				double ex = edge.from.getDrawX();
				double ey = edge.from.getDrawY();
				double dist = edge.distFromPoint(mpx, mpy);
				if (dist < minDist) {
					minDist = dist;
					minFromNd = Math.sqrt((mpx - ex) * (mpx - ex) + (mpy - ey)
							* (mpy - ey));
					moeA[0] = edge;
				} else if (dist == minDist) {
					double nmind = Math.sqrt((mpx - ex) * (mpx - ex) + (mpy - ey)
							* (mpy - ey));

					if (nmind < minFromNd) {
						minFromNd = nmind;
						moeA[0] = edge;
					}

				}

			}

		};

		// A concurrent change to the edge set ends the search early, keeping whatever was found so
		// far.
		try {
			visibleLocality.forAllEdges(fee);
		} catch (ConcurrentModificationException e) {
			trace.out("find mouse over concurrent modification exception");
		}
	}

	private void findMouseOverNode(final int mpx, final int mpy,
			final DrawableNode[] monA) {
		TGForEachNode fen = new TGForEachNode() {
			// A node qualifies only when its centre is within 100 px and it contains the point;
			// the nearest centre wins, e.g. overlapping nodes 5 px and 12 px away pick the 5 px
			// one.
			double minoverdist = 10 * 10; // 100 pixels distance from node

			public void forEachNode(TGNode n) {
				double nx = n.getDrawX();
				double ny = n.getDrawY();
				double overdist = (mpx - nx) * (mpx - nx) + (mpy - ny)
						* (mpy - ny);
				overdist = Math.sqrt(overdist);
				if (overdist < minoverdist) {
					if (n.containsPoint(mpx, mpy)) {
						minoverdist = overdist;
						monA[0] = n;
					}
				}
			}
		};
		visibleLocality.forAllNodes(fen);
	}

	public TGPoint2D getTopLeftDraw() {
		return new TGPoint2D(topLeftDraw); // Defensive copying
	}

	public TGPoint2D getBottomRightDraw() {
		return new TGPoint2D(bottomRightDraw); // Defensive copying
	}

	/** returns the center of the display panel: */
	public TGPoint2D getCenter() {
		// Converts the panel's middle pixel back through the lenses, e.g. (400,300) on an 800 by
		// 600 panel.
		return tgLensSet.convDrawToReal(getSize().width / 2, getSize().height / 2);
	}

	/** Returns the center in draw coords */
	public TGPoint2D getDrawCenter() {
		return new TGPoint2D(getSize().width / 2, getSize().height / 2);
	}

	/** Computes the drawWidth and drawHeight of the Graph bounds */
	public void updateGraphSize() {
		// The bound points are allocated lazily; with no visible nodes they keep their previous
		// values.
		if (topLeftDraw == null) {
			topLeftDraw = new TGPoint2D(0, 0);
		}
		if (bottomRightDraw == null) {
			bottomRightDraw = new TGPoint2D(0, 0);
		}
		TGForEachNode fen = new TGForEachNode() {
			// The first node seeds both corners so the minimum and maximum do not start from the
			// origin.
			boolean firstNode = true;

			@Override
			public void forEachNode(TGNode n) {
				if (firstNode) {
					topLeftDraw.setLocation(n.getDrawX(), n.getDrawY());
					bottomRightDraw.setLocation(n.getDrawX(), n.getDrawY());

					firstNode = false;
				} else {
					topLeftDraw.setLocation(Math.min(n.getDrawX(),
							topLeftDraw.x), Math.min(n.getDrawY(),
									topLeftDraw.y));
					bottomRightDraw.setLocation(Math.max(n.getDrawX(),
							bottomRightDraw.x), Math.max(n.getDrawY(),
									bottomRightDraw.y));
				}
			}
		};
		visibleLocality.forAllNodes(fen);
	}

	public synchronized void processGraphMove() {
		// Draw positions must be refreshed before the bounds, since updateGraphSize reads drawX
		// and drawY.
		updateDrawPositions();
		updateGraphSize();
	}

	public synchronized void repaintAfterMove() {
		updateStatus();

		// Position work happens at once, while hover detection, move listeners and the repaint are
		// deferred to the event thread; the flag stops duplicate tasks piling up until the queued
		// one has run.
		processGraphMove();
		if (!needToRepaintAfterMove) {
			needToRepaintAfterMove = true;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					findMouseOver();
					fireMovedEvent();
					repaint();
					needToRepaintAfterMove = false;
				}
			});
		}
	}

	private void updateStatus() {
		touchgraphMainPanel.updateStatus();
	}

	/**
	 * 
	 * Note the draw position
	 */
	public void updateDrawPos(TGNode n) {
		if (n == null) {
			return;
		}
		// Nodes flagged to keep their position are left unchanged and are not counted as viewable.
		if (n.getDoNotUpdatePosition()) {
			return;
		}
		TGPoint2D pt = tgLensSet.convRealToDraw(n.getX(), n.getY());
		n.setDrawX(pt.x);
		n.setDrawY(pt.y);

		// Counts the node when its truncated position lies inside the last computed extent box,
		// bounds included; before any extent call all four bounds are 0, so only a node at (0,0)
		// counts.
		int x = (int) pt.x;
		int y = (int) pt.y;
		if ((x >= minX) && (x <= maxX) && (y >= minY) && (y <= maxY)) {
			viewableNodeCount++;
		}

	}

	public void updatePosFromDraw(TGNode n) {
		// Inverse of updateDrawPos: the real position is derived from the draw position, and the
		// viewable count is not touched.
		TGPoint2D pt = tgLensSet.convDrawToReal(n.getDrawX(), n.getDrawY());
		n.setX(pt.x);
		n.setY(pt.y);
	}

	public void updateDrawPositions() {
		viewableNodeCount = 0;
		TGForEachNode fen = new TGForEachNode() {
			@Override
			public void forEachNode(TGNode n) {
				updateDrawPos(n);
			}
		};
		visibleLocality.forAllNodes(fen);
		// Iterates a copy of the guide list; grid lines also get their second endpoint converted
		// to draw coordinates.
		for (TGNode n : new ArrayList<TGNode>(tickNodes)) {
			updateDrawPos(n);
			if (n instanceof GridlineNode) {
				GridlineNode line = (GridlineNode) n;
				TGPoint2D pt = tgLensSet.convRealToDraw(line.getX2(), line.getY2());
				line.setDrawX2(pt.x);
				line.setDrawY2(pt.y);
			}
		}
	}

	/**
	 * Tick marks, grid lines and other guides drawn under the graph; they are not part of it.
	 */
	public List<TGNode> getTickNodes() {
		return tickNodes;
	}

	public void initializeTickNodes() {
		// Replacing the list, unlike clearTickNodes, leaves any list previously returned by
		// getTickNodes unchanged.
		tickNodes = new ArrayList<TGNode>();
	}

	public void clearTickNodes() {
		tickNodes.clear();
	}

	public void setTickNodes(List<? extends TGNode> nodes) {
		// Copies the argument, so later changes to the caller's list are not seen here.
		tickNodes = new ArrayList<TGNode>(nodes);
	}

	public void addTickNodes(List<? extends TGNode> nodes) {
		tickNodes.addAll(nodes);
	}

	/** Returns the real position drawn at the given point. */
	public Point getPosFromDraw(Point p) {
		TGPoint2D pt = tgLensSet.convDrawToReal(p.x, p.y);
		// The real position is truncated to int.
		return new Point((int) pt.x, (int) pt.y);
	}

	public int getViewableNodeCount() {
		return viewableNodeCount;
	}

	public void stopRepaint(boolean stop) {
		// While set, paintComponent draws nothing at all, including children, comments and repaint
		// listeners.
		stopRepaint = stop;
	}

	/**
	 * Paints the canvas onto the given graphics, used for the PDF export.
	 */
	public void paintSpeciallyForPDF(Graphics g) {

		paintComponent(g);

	}

	@Override
	public void paintComponent(Graphics g) {
		if (stopRepaint) {
			return;
		}

		// Vector graphics targets get the layers drawn directly; raster targets go through the
		// off-screen buffer in paintA.
		if (g instanceof VectorGraphics) {
			paintGraphElements(g);

		} else {

			paintA(g);

		}
		// Children are painted first, then comment panels are painted once more explicitly when
		// comments are shown.
		paintComponents(g);
		Component[] components = this.getComponents();
		if (controller.isShowComments()) {
			for (int i = 0; i < components.length; i++) {
				if (components[i] instanceof CommentPanel) {
					components[i].paint(g);
				}
			}
		}
		// Repaint listeners run after every completed paint and receive the off-screen buffer,
		// which the vector path does not refresh.
		firePanelRepaintedEvent();
	}
	
	public void removeTextFields(){
		// A call within 500 ms of the previous call returns without removing anything, and the
		// timestamp is updated either way: calls at 0, 300 and 600 ms remove fields only at 0.
		Date callTime = new Date();
		if(lastCall!=null){
			Long time1 = callTime.getTime();
			Long time2 = lastCall.getTime();
			lastCall=callTime;
			if((time1-time2)<500){
				return;
			}
		}
		lastCall=callTime;
		Component components[] = getComponents();
		List<Component> componentsToRemove = new ArrayList<Component>();
		for (int i = 0; i < components.length; i++) {
			Component c= components[i];
			if (components[i] instanceof JTextField) {
				componentsToRemove.add(c);
			}
		}
		
		for(Component c : componentsToRemove){
			remove(c);
		}
	}

	public void addTextField(final int x, final int y, final TGNode node) {
		// Existing editors are removed first, subject to the 500 ms rule, then a field prefilled
		// with the node's label is placed at (x, y).
		removeTextFields();
		final JTextField jTf = new JTextField(node.getLabel());

		// Enter writes the text to both the node label and its OrgNode title, then removes the
		// editors and repaints.
		jTf.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JTextField f = (JTextField) e.getSource();
				String text = f.getText();
				node.setLabel(text);
				node.getOrgNode().setTitle(text);
				removeTextFields();
				repaint();
			}

		});

		// From here on the canvas uses the spring layout instead of absolute positioning.
		setLayout(layout);
		add(jTf);

		layout.putConstraint(SpringLayout.NORTH, jTf, y, SpringLayout.NORTH,
				this);
		layout
		.putConstraint(SpringLayout.WEST, jTf, x, SpringLayout.WEST,
				this);
		// The field is 20 px high and 50 px wide, measured from its own north and west edges.
		layout.putConstraint(SpringLayout.SOUTH, jTf, 20, SpringLayout.NORTH,
				jTf);
		layout.putConstraint(SpringLayout.EAST, jTf, 50, SpringLayout.WEST,
				jTf);

		this.validate();

		repaint();
	}

	/**
	 * 
	 * @param g
	 */
	public void paintA(Graphics g) {

		int thisWidth = this.getWidth();
		int thisHeight = this.getHeight();
		
		// A new buffer is allocated on the first paint or after a resize, in the pixel type chosen
		// by grayscale; otherwise the old buffer is reused and flushed.
		if(imageToDrawOn==null || previousWidth!=thisWidth || previousHeight!=thisHeight){
			if(grayscale){
				imageToDrawOn =  new BufferedImage(thisWidth,
						thisHeight,
						BufferedImage.TYPE_BYTE_GRAY);
			}
			else{
				imageToDrawOn =  new BufferedImage(thisWidth,
						thisHeight,
						BufferedImage.TYPE_INT_RGB);
			}
		}
		else{
			imageToDrawOn.flush();
		}
		
		Graphics g1= imageToDrawOn.createGraphics();	
		
		paintGraphElements(g1);

		// The buffer matches the panel size, so it is drawn without scaling.
		g.drawImage(imageToDrawOn, 0, 0, thisWidth,
				thisHeight, null);
		doneImage=imageToDrawOn;
		previousHeight = thisHeight;
		previousWidth=thisWidth;
		return;	
	}

	/**
	 * 
	 * @param g
	 */
	public void paintGraphElements(Graphics g) {

		// Layers go back to front: background, paint-first listeners, guides, edges, after-edge
		// listeners, meta nodes, ordinary nodes, the hovered edge and its endpoints, selected
		// nodes, the hovered node, labels, caption, paint-last listeners and the overlay. Drawing
		// selected and hovered items after the bulk pass puts them on top.
		setFontAntiAliasing(this.getFontSize(), g);

		drawBackground(this.getSize(), g);

		drawPaintListenersPaintFirst(g);

		for (TGNode n : new ArrayList<TGNode>(tickNodes)) {
			n.paint(g, this);
		}

		// Edges may lose antialiasing while in motion; nodes always get it.
		setEdgeAntiAliasing(g);

		drawEdges(g);

		drawMouseOverNodeEdges(g);

		drawPaintListenersAfterEdges(g);

		setNodeAntiAliasing(g);

		drawMetaNodes(g);

		drawNodes(g);

		drawMouseOverEdges(g);

		drawSelectedNodes(g);

		drawMouseOverNode(g);

		drawNodeLabels(g);
		
		if(showTitle){
			this.drawCaption(g);
		}
		
		drawPaintListenersPaintLast(g);
		
		// The freehand overlay is drawn at its own size over everything, caption included.
		if(panelOverlay!=null){
			g.drawImage(panelOverlay, 0, 0, panelOverlay.getWidth(), panelOverlay.getHeight(), null);
		}
	}//end paintGraphElements(g)

	public void setShowTitle(boolean showTitle){
		this.showTitle = showTitle;
		repaint();
	}

	public void giveAttributeSet(AttributeSet a) {
		this.as = a;
		repaint();
	}
	
	public void setCaptionOrientation(CaptionPosition orient){
		this.capos = orient;
		repaint();
	}

	/**
	 * Draws the title at the chosen caption position.
	 * @param g
	 */
	private void drawCaption(Graphics g){
		if(title==null || title.length()==0){
			return;
		}
		
		double panelWidth = this.getSize().getWidth();
		// An attribute set overrides the caption font; its family and size values must be a String
		// and an Integer for the casts.
		if(as!=null){
			Object finaFontFamily = as.getAttribute(StyleConstants.FontFamily);
			Object finaFontSize = as.getAttribute(StyleConstants.FontSize);
			
			String fontFamily = (String) finaFontFamily;
			int fontSize = (Integer) finaFontSize;
			titleFont = new Font(fontFamily,Font.PLAIN,fontSize);
		}
		FontMetrics fm = this.getFontMetrics(titleFont);
		int fontWidth = fm.stringWidth(title);
		int fontHeight = fm.getHeight();
		// By default the caption is centred horizontally near the top, e.g. an 800 px panel and
		// 200 px text give x = 300, with the baseline at the font height plus 5 px.
		double x = (panelWidth - fontWidth) / 2;
		double y = fontHeight + 5;
		// Bottom puts the baseline the same distance above the lower edge; Center puts it at
		// mid-height less half the font height; Left and Right change only x, keeping the top
		// baseline.
		if(capos == CaptionPosition.Bottom){
			y=this.getHeight()-y;
		}
		else if(capos == CaptionPosition.Center){
			y=(this.getHeight()/2)-fontHeight/2;
		}
		else if(capos == CaptionPosition.Left){
			x=5;
		}
		else if(capos == CaptionPosition.Right){
			Rectangle2D lastTextBounds = fm.getStringBounds(title, g);
			x=(this.getWidth()-lastTextBounds.getWidth())-5;
			x=(int)x;
		}
		g.setFont(titleFont);
		g.setColor(this.getFontColor());
		g.drawString(title, (int) x, (int) y);
	}

	public void setEdgeAntiAliasing(Graphics g) {
		// At rest edges are always smoothed; during motion only while fewer than 2000 edges are
		// visible.
		if (!inMotion) {
			setLineAntiAliasing(true, g);
		} else {
			try {
				if (getVisibleEdgeCount() < SMOOTH_EDGE_CUTOFF) {
					setLineAntiAliasing(true, g);
				} else {
					setLineAntiAliasing(false, g);
				}

			} catch (ConcurrentModificationException cme) {
				System.out.println("sfasfdasdf");
				setLineAntiAliasing(false, g);
			}
		}
	}

	/**
	 * Requires a Graphics2D; any other Graphics fails the cast.
	 */
	public static void setLineAntiAliasing(boolean on, Graphics g) {
		Object value;
		if (on) {
			value = RenderingHints.VALUE_ANTIALIAS_ON;
		} else {
			value = RenderingHints.VALUE_ANTIALIAS_OFF;
		}
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				value);
	}

	/**
	 * Same functionality as the line alias procedure
	 * 
	 * @param g
	 */
	public void setNodeAntiAliasing(Graphics g) {
		setLineAntiAliasing(true, g);

	}

	private void drawPaintListenersPaintLast(Graphics g) {
		for (int i = 0; i < paintListeners.size(); i++) {
			((TGPaintListener) paintListeners.elementAt(i)).paintLast(g);
		}
	}

	private void drawMouseOverNode(final Graphics g) {
		if (mouseOverNode == null) {
			return;
		}

		// Drawn after all other nodes so the hovered node appears on top.
		mouseOverNode.paint(g, this);

	}

	private void drawMouseOverNodeEdges(final Graphics g) {
		if (mouseOverNode == null) {
			return;
		}
		for (TGEdge edge : mouseOverNode.edges) {

		}

	}

	private void drawSelectedNodes(final Graphics g) {
		// Selected nodes are drawn again over the bulk pass, in selection order.
		for (int i = 0; i < getNodeSelectionList().size(); i++) {
			getNodeSelectionList().getNode(i).paint(g, this);
		}
	}

	private void drawMouseOverEdges(final Graphics g) {
		if (mouseOverEdge != null) {
			mouseOverEdge.paint(g, this);
			// Both endpoints are redrawn so they sit above the highlighted edge.
			mouseOverEdge.from.paint(g, this);
			mouseOverEdge.to.paint(g, this);
		}
	}

	private void drawNodes(final Graphics g) {
		TGForEachNode fen = new TGForEachNode() {
			public void forEachNode(TGNode n) {
				// Meta nodes are skipped because drawMetaNodes paints them earlier.
				if(n instanceof MetaNode){
					return;
				}
				n.paint(g, TouchgraphCanvas.this);
			}
		};

		visibleLocality.forAllNodes(fen);

	}

	public void drawNodeLabels(final Graphics g) {
		// Labels are a separate pass after all nodes, so no node covers another node's label.
		if (!getShowLabels()) {
			return;
		}

		TGForEachNode fen = new TGForEachNode() {
			public void forEachNode(TGNode n) {
				n.paintLabel(g, TouchgraphCanvas.this);
			}
		};

		visibleLocality.forAllNodes(fen);

	}

	/**
	 * Handles painting the meta nodes
	 * 
	 * @param g
	 */
	public void drawMetaNodes(Graphics g) {
		// Reads the manager from the controller's frame, not from the metaNodeManager field.
		for (MetaNode metaNode : this.getController().getFrame()
				.getMetaNodeManager().getMetaNodes()) {
			metaNode.paint(g, this);
		}
	}

	private void drawPaintListenersAfterEdges(Graphics g) {
		for (int i = 0; i < paintListeners.size(); i++) {
			((TGPaintListener) paintListeners.elementAt(i)).paintAfterEdges(g);
		}
	}

	private void drawEdges(final Graphics g) {
		// The self-loop count is reset even when edges are off, so then nothing is subtracted from
		// the edge count.
		deniedLinks = 0;
		if(!paintEdges){
			return;
		}

		TGForEachEdge fed = new TGForEachEdge() {
			public void forEachEdge(TGEdge e) {
				e.paint(g, TouchgraphCanvas.this);
			}
		};

		TGForEachEdge newFed = new TGForEachEdge() {
			public void forEachEdge(TGEdge e) {
				// Self-loops are counted instead of drawn when paintSelfLoops is off.
				if (e.isSelfLink()) {
					deniedLinks++;
					return;
				}
				e.paint(g, TouchgraphCanvas.this);
			}
		};
		// A concurrent change aborts the pass, leaving only the edges drawn so far.
		try {
			if(paintSelfLoops){ 
				visibleLocality.forAllEdges(fed);
			}
			else{
				visibleLocality.forAllEdges(newFed);
			}
		} catch (ConcurrentModificationException cme) {
			trace
			.out("concurrent modification exception while painting edges");
		}
	}

	/** Paint listeners - at the back of everything: */
	private void drawPaintListenersPaintFirst(Graphics g) {
		// This first listener pass of each paint swaps the field for a copy taken under the canvas
		// lock.
		synchronized (this) {
			paintListeners = (Vector) paintListeners.clone();
		}
		// note, only safe because paintListeners.clone is not within this op.
		for (int i = 0; i < paintListeners.size(); i++) {
			((TGPaintListener) paintListeners.elementAt(i)).paintFirst(g);
		}
	}

	public void drawBackground(final Dimension s, Graphics g) {
		// A background image is stretched over the whole panel and replaces the fill; s is used
		// only for the fill.
		if (backgroundImage != null) {
			g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
			return;
		}
		g.setColor(getBackgroundColor());
		g.fillRect(0, 0, s.width, s.height);
	}

	public static void setFontAntiAliasing(int fontSize, Graphics g) {
		Object value;
		// Text antialiasing is switched on whatever the font size.
		value = RenderingHints.VALUE_TEXT_ANTIALIAS_ON;
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				value);
	}

	/**
	 * Turn on or off the transparency properties fo all the nodes in the node
	 * set. Note that the gset parameter can take any GraphEltSet.
	 * 
	 */
	public void setTransparencyOptions(GraphEltSet gset, final boolean state) {
		gset.forAllNodes(new TGForEachNode() {
			public void forEachNode(TGNode n) {
				n.setTransparencyEffectsEnabled(state);
			}
		});
	}

	/**
	 * Enable node adornments. Adornments are things like node weights and the
	 * like. They exist outside the node itself but are derived from and related
	 * to it.
	 * 
	 */
	public void enableNodeAdornments(GraphEltSet gset, final boolean state) {
		gset.forAllNodes(new TGForEachNode() {
			public void forEachNode(TGNode n) {
				n.setAdornmentEffectsEnabled(state);
			}
		});
	}

	public void copyImageToClipboard() {
		trace.out("copy image");
		// Transparency and adornments are turned off for the snapshot and restored afterwards;
		// transparency goes back to defaultTransparencyState, not its previous value.
		setTransparencyOptions((GraphEltSet) getVisibleNodes(), false);

		Dimension d = this.getSize();
		System.out.println("d: " + d.width + "  " + d.height);
		// createImage returns null when the component is not displayable, so a plain BufferedImage
		// is used instead.
		if ((offscreenImage1 == null) || (d.width != offscreensize.width)
				|| (d.height != offscreensize.height)) {
			offscreenImage1 = this.createImage(d.width, d.height);

		}
		if (offscreenImage1 == null) {
			offscreenImage1 = new BufferedImage(d.width, d.height,
					BufferedImage.TYPE_3BYTE_BGR);
		}
		Graphics og = offscreenImage1.getGraphics();

		enableNodeAdornments((GraphEltSet) getVisibleNodes(), false);

		// paint runs the full Swing paint, children included, into the scratch image.
		this.paint(og);

		writeTitleToBitmap(og);

		TouchgraphCanvas.setClipboard(offscreenImage1);

		setTransparencyOptions((GraphEltSet) getVisibleNodes(), defaultTransparencyState);
		enableNodeAdornments((GraphEltSet) getVisibleNodes(), true);

		// Repainted after restoring the effects; only the scratch image receives this second
		// paint.
		this.paint(og);

		trace.out("done");

		offscreenImage1 = null;
	}

	public void writeTitleToBitmap(Graphics g) {
		// graphTitle is drawn in 14 pt bold at x 10, or right-aligned with a 10 px margin when the
		// caption position is Left, with its baseline at the text height plus 4. A 10 pt bold
		// watermark follows, 5 px from the right and 4 px above the bottom.
		g.setFont(g.getFont().deriveFont(Font.BOLD, 14f));
		g.setColor(getFontColor());
		FontMetrics fm = g.getFontMetrics();
		Rectangle2D fontrec = fm.getStringBounds(
				graphTitle.toUpperCase(), g);
		int fontH = (int)(fontrec.getHeight()+4);
		int fontX = 10;
		int fontY = fontH;
		if(capos == CaptionPosition.Left){
			fontX= (int) (this.getWidth()-fontrec.getWidth()-10);
		}
		
		g.drawString(graphTitle, fontX, fontY);
		g.setFont(g.getFont().deriveFont(Font.BOLD, 10f));
		
		String watermarkText = "powered by ORA-NetScenes";
		Rectangle2D watermarkBounds = g.getFontMetrics().getStringBounds(
				watermarkText,g);
		
		Dimension d = this.getSize();
		
		g.drawString(watermarkText, (int) (d.width - watermarkBounds.getWidth() -5 ), d.height - 4);
	}

	public static void setClipboard(Image image) {
		// The system clipboard receives a Transferable offering only the image flavour; no owner
		// callback is registered.
		ImageSelection imgSel = new ImageSelection(image);

		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imgSel,
				null);
	}
	

	/**
	 * Scans the complete set, hides matching nodes and their edges through the controller, and
	 * returns how many matched.
	 */
	public int hideNodesWithLessThanXNeighbors(final int lessThanXNeighbors){
		final ArrayList nodesToBeHidden = new ArrayList();
		TGForEachNode fen = new TGForEachNode() {
			public void forEachNode(TGNode n) {
				if(n.hasLessThanXAlters(lessThanXNeighbors)){
					nodesToBeHidden.add(n);
				}
			}
		};
		this.getAllNodes().forAllNodes(fen);
		if(nodesToBeHidden.size()!=0){
			controller.hideTheseNodesWithEdges(nodesToBeHidden);
		}
		return nodesToBeHidden.size();
	}
	
	public void recursivelyHideByDegree(final int lessThanXNeighbors){
		// Repeats until a pass finds no matching node; each pass rescans the complete set.
		int count=1;
		while(count!=0){
			count=hideNodesWithLessThanXNeighbors(lessThanXNeighbors);
		}
	}
	
	public int hidePendantNodes(){
		final ArrayList nodesToBeHidden = new ArrayList();
		TGForEachNode fen = new TGForEachNode() {
			public void forEachNode(TGNode n) {
				if(n.isPendant()){
					nodesToBeHidden.add(n);
				}
			}
		};
		this.getAllNodes().forAllNodes(fen);
		if(nodesToBeHidden.size()!=0){
			controller.hideTheseNodesWithEdges(nodesToBeHidden);
		}
		System.out.println(nodesToBeHidden.size() + " " + "pendant nodes hidden.");
		return nodesToBeHidden.size();
	}
	
	public void recursivelyHidePendantNodes(){
		int count=1;
		while(count!=0){
			count=hidePendantNodes();
			System.out.println(count);
		}
	}
	
	public void recursivelyHidePendantsAndIsolates(){
		int count=1;
		while(count!=0){
			// Alternates pendant and isolate passes until both find nothing in the same round,
			// then repaints once.
			count=hidePendantNodes()+hideIsolatedNodes();
		}
		repaint();
	}

	public int hideIsolatedNodes(){
		final int[] count = new int[1];
		final List nodesToBeHidden = new ArrayList();
		TGForEachNode fen = new TGForEachNode() {
			public void forEachNode(TGNode n) {
				// Only isolates still in the visible set count; they are deselected and hidden
				// through a view-model visibility rule listing their OrgNodes rather than through
				// hideTheseNodesWithEdges.
				if(n.isIsolate() && ((VisibleLocality)getVisibleNodes()).containsNode(n)){
					n.setCurrentlySelected(false);
					nodesToBeHidden.add(n.getOrgNode());
					count[0]++;
				}
			}
		};
		this.getAllNodes().forAllNodes(fen);
		if(!nodesToBeHidden.isEmpty()){
			controller.getViewModel().addRule(GenericRules.createByElementListRule(nodesToBeHidden, false), ViewProperty.NODE_VISIBILITY);
		}
		System.out.println(nodesToBeHidden.size() + " " + "isolate nodes hidden");
		this.repaint();
		return count[0];
	}
	
	/**
	 * Adds a rule that shows the isolate nodes.
	 * 
	 * @return the number of isolate nodes found
	 */
	public int showIsolates(){
		final int[] count = new int[1];
		final List nodesToBeShown = new ArrayList();
		TGForEachNode fen = new TGForEachNode() {
			public void forEachNode(TGNode n) {
				if(n.isIsolate() && ((VisibleLocality)getVisibleNodes()).containsNode(n)){
					n.setCurrentlySelected(false);
					nodesToBeShown.add(n.getOrgNode());
					count[0]++;
				}
			}
		};
		this.getAllNodes().forAllNodes(fen);
		
			// The show rule is added even when no isolate was found.
			controller.getViewModel().addRule(GenericRules.createByElementListRule(nodesToBeShown, true), ViewProperty.NODE_VISIBILITY);
		
		this.repaint();
		return count[0];
	}
	
	public void hideAllNodesAndEdges(){
		// Adds apply-to-all hide rules for nodes and edges to the view model; this method does not
		// repaint.
		controller.getViewModel().addRule(GenericRules.createApplyToAllNodesRule(false), ViewProperty.NODE_VISIBILITY);
		controller.getViewModel().addRule(GenericRules.createApplyToAllEdgesRule(false), ViewProperty.EDGE_VISIBILITY);
	}
	
	/**
	 * Transferable holding a single image; any flavour other than the image flavour throws
	 * UnsupportedFlavorException.
	 */
	public static class ImageSelection implements Transferable {
		private final Image image;

		public ImageSelection(Image image) {
			this.image = image;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.imageFlavor };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.imageFlavor.equals(flavor);
		}

		public Object getTransferData(DataFlavor flavor)
		throws UnsupportedFlavorException, IOException {
			if (!DataFlavor.imageFlavor.equals(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			}
			return image;
		}
	}

	public MetaNodeManager getMetaNodeManager() {
		return metaNodeManager;
	}

	public void setMetaNodeManager(MetaNodeManager metaNodeManager) {
		this.metaNodeManager = metaNodeManager;
	}

	public void setToolbarControls(VisualizerToolBar toolbarControl) {
		this.toolbarControl = toolbarControl;

	}

	/**
	 * 
	 * @param drawLabels
	 */
	public void setShowLabels(boolean drawLabels) {
		this.drawLabels = drawLabels;
		repaint();
	}
	public boolean getShowLabels() {
		return drawLabels;
	}

	/**
	 * 
	 * @param fontSize
	 */
	public void setFontSize(int fontSize) {
		// Keeps the font family, forces plain style, stores the size as a preference and repaints
		// both the canvas and the legend.
		controller.font = new Font(controller.font.getFontName(), Font.PLAIN,
				fontSize);
		preferencesModel.setIntegerValue("Font Size", fontSize);
		this.repaint();
		controller.repaintLegend();
	}

	public int getFontSize() {
		return controller.font.getSize();
	}

	
	/**
	 * Returns the Node(s) at each corner and the most visually prominent node
	 * on the screen.
	 * 
	 * @param useDrawX
	 * @return
	 */
	public List<TGNode> getVisibleExtentNodes(final boolean useDrawX){
		// The flag is stored in the field as well as captured by the visitor.
		this.useDrawX = useDrawX;

		// Initialize the variables again.
		maxY = Integer.MIN_VALUE;
		// Bounds start at opposite extremes so the first node sets them; with no visible nodes
		// they stay there, and the returned corner nodes keep values from an earlier call, or null
		// if never set.
		maxX = Integer.MIN_VALUE;
		minY = Integer.MAX_VALUE;
		minX = Integer.MAX_VALUE;
		nodeBorder = Integer.MIN_VALUE;
		
		
		TGForEachNode fen = new TGForEachNode() {
			
			@Override
			public void forEachNode(TGNode n) {
				if (n.getDoNotUpdatePosition()) {
					return;
				}
				// Half sizes, since the extents treat the node position as its centre.
				int nodeWidth = n.getWidth() / 2;
				int nodeHeight = n.getHeight() / 2;
				double x1 = 0;
				double y2 = 0;
				if (useDrawX) {
					x1 = n.getDrawX();
					y2 = n.getDrawY();
				} else {
					x1 = n.getX();
					y2 = n.getY();
				}

				int currentTextWidth = n.getNodeRenderingData()
				.currentTextWidth();
				// A zero current width, meaning the label is not shown, is replaced by the width
				// the label would take in its font.
				if (currentTextWidth == 0) {
					// if the node's label is not visible,
					// set the text-width to the label's width
					Font f = n.getNodeRenderingData().font();
					FontMetrics fm = getFontMetrics(f);
					currentTextWidth = fm.stringWidth(n
							.getNodeRenderingData().lbl());
				}

				// Get half the width of any component on screen
				int padding=getSize().width/2;

				// Need to check if the current node is the largest and
				// whether its text falls within the constraints.
				if(!n.getNodeRenderingData().drawLabels()){
					// Nodes whose rendering data turns labels off count as 15 px wide.
					currentTextWidth=15;
				}
				// Widths above half the panel width minus 30 are ignored as 0, e.g. on an 800 px
				// panel anything over 370 px.
				if(currentTextWidth > padding-30){
					currentTextWidth = 0;
				}
				nodeBorder = Math.max(currentTextWidth, nodeBorder);
				// A tie moves honorableNode to the later node.
				if(currentTextWidth == nodeBorder){

					honorableNode = n;
				}

				// Calculate the right, left, top, bottom border of the
				// nodes so we can fit them in a window.
				int x2 = (int) x1 + nodeWidth;
				int x3 = (int) x1 - nodeWidth;

				// In real coordinates the node size is left out, so the box spans centres only.
				if (useDrawX) {
					maxX = Math.max(x2, maxX);
					maxY = Math.max((int) y2 + nodeHeight, maxY);
					minX = Math.min(x3, minX);
					minY = Math.min((int) y2 - nodeHeight, minY);
				} else {
					minX = Math.min((int) x1, minX);
					minY = Math.min((int) y2, minY);
					maxX = Math.max((int) x1, maxX);
					maxY = Math.max((int) y2, maxY);
				}
				
				// A node becomes an extreme when its edge equals the current bound, so later nodes
				// win ties.
				if(x3==minX){
					leftNode=n;
				}
				
				if(x2==maxX){
					rightNode=n;
				}
				
				if((int) y2 - nodeHeight==minY){
					topNode=n;
				}
				
				if((int) y2 + nodeHeight==maxY){
					bottomNode=n;
				}
				
			}
		};
		this.getVisibleNodes().forAllNodes(fen);
		List<TGNode> nodes=new ArrayList<TGNode>();
		nodes.add(leftNode);
		nodes.add(rightNode);
		nodes.add(topNode);
		nodes.add(bottomNode);
		nodes.add(honorableNode);
		return nodes;
	}
	
	/**
	 * Computes the bounding rectangle of the visible nodes.
	 * 
	 * @param useDrawX
	 * @return
	 */
	public Rectangle getVisibleNodeExtents(final boolean useDrawX) {

		this.useDrawX = useDrawX;

		// Initialize the variables again.
		maxY = Integer.MIN_VALUE;
		maxX = Integer.MIN_VALUE;
		minY = Integer.MAX_VALUE;
		minX = Integer.MAX_VALUE;
		
		TGForEachNode fen = new TGForEachNode() {
			
			@Override
			public void forEachNode(TGNode n) {
				if (n.getDoNotUpdatePosition()) {
					return;
				}
				int nodeWidth = n.getWidth() / 2;
				int nodeHeight = n.getHeight() / 2;
				double x1 = 0;
				double y2 = 0;
				if (useDrawX) {
					x1 = n.getDrawX();
					y2 = n.getDrawY();
				} else {
					x1 = n.getX();
					y2 = n.getY();
				}

				// Here the label width widens the box on both sides with no fallback for hidden
				// labels, e.g. a 20 px node at x 100 with a 40 px label spans 50 to 150.
				int currentTextWidth = n.getNodeRenderingData()
				.currentTextWidth();
				// Get half the width of any component on screen
				int padding=getSize().width/2;
				// Need to check if the current node is the largest and
				// whether its text falls within the constraints.
				if(currentTextWidth > padding-30){
					currentTextWidth = 0;
				}

				// Calculate the right, left, top, bottom border of the
				// nodes so we can fit them in a window.
				int x2 = (int) x1 + (nodeWidth + currentTextWidth);
				int x3 = (int) x1 - (nodeWidth + currentTextWidth);

				if (useDrawX) {
					maxX = Math.max(x2, maxX);
					maxY = Math.max((int) y2 + nodeHeight, maxY);
					minX = Math.min(x3, minX);
					minY = Math.min((int) y2 - nodeHeight, minY);
				} else {
					minX = Math.min((int) x1, minX);
					minY = Math.min((int) y2, minY);
					maxX = Math.max((int) x1, maxX);
					maxY = Math.max((int) y2, maxY);

				}
			}
		};
		this.getVisibleNodes().forAllNodes(fen);
		// With no visible nodes the bounds keep their start values, and MIN_VALUE minus MAX_VALUE
		// wraps around to 1 for both width and height.
		return new Rectangle(minX, minY, maxX - minX, maxY - minY);
	}

	public Rectangle getVisibleNodeExtents() {
		return getVisibleNodeExtents(true);
	}

	public int getMinNodeMargin() {
		// Smallest gap between the extent box and any panel side, negative when nodes stick out;
		// e.g. a box spanning x 20 to 780 and y 30 to 500 on 800 by 600 gives min(20, 30, 20, 100)
		// = 20.
		int minw = Integer.MAX_VALUE;

		Rectangle r = getVisibleNodeExtents(true);
		minw = Math.min(minw, Math.min(r.x, r.y));

		minw = Math.min(minw, getWidth() - (r.x + r.width));
		minw = Math.min(minw, getHeight() - (r.y + r.height));

		return minw;
	}

	public TouchgraphLayoutPanel getTouchgraphMainPanel() {
		return touchgraphMainPanel;
	}

	public void setBackgroundAndFont(Color backgroundColor) {

		this.setBackColor(backgroundColor);

		float hsb[] = Color.RGBtoHSB(backgroundColor.getRed(), backgroundColor
				.getGreen(), backgroundColor.getBlue(), null);

		float brightness = hsb[2];

		// HSB brightness picks the text colour, e.g. grey (128,128,128) has brightness about 0.50
		// and gets white text.
		if (brightness > 0.55) {
			this.fontColor = Color.black;
		} else {
			this.fontColor = Color.white;
		}
	}

	public Color getFontColor() {
		// Black-and-white mode forces black text here and a white background in
		// getBackgroundColor, whatever colours are stored.
		if(controller.getBlackAndWhiteOnly()){
			return Color.BLACK;
		}
		return fontColor;
	}
	/**
	 * Sets the background backColor
	 */
	public void setBackColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
		// The colour is also saved as a preference.
		preferencesModel.setColorValue("Visualizer Background Color",
				backgroundColor);
	}
	
	/**
	 * Gets the background backColor
	 */
	public Color getBackgroundColor() {
		if(controller.getBlackAndWhiteOnly()){
			return Color.white;
		}
		return backgroundColor;
	}

	/**
	 * 
	 * @param paintEdges
	 */
	public void setPaintEdges(boolean paintEdges) {
		this.paintEdges = paintEdges;
	}

	public boolean isPaintEdges() {
		return paintEdges;
	}

	public void setPaintSelfLoops(boolean paintSelfLoops){
		this.paintSelfLoops=paintSelfLoops;
	}
	/**
	 * Turns on or off the interactive mouseovers
	 * @param showMouseOvers
	 */
	public void setShowMouseOvers(boolean showMouseOvers){
		this.showMouseOvers = showMouseOvers;
	}
	
	/**
	 * Give this canvas a pointer to the controller.
	 * 
	 * @param controller
	 */
	public void setController(VisualizerController controller) {
		// The selection manager is replaced, so listeners added to the earlier one no longer
		// receive events; layout generation starts last, once the controller is in place.
		this.controller = controller;
		visibleLocality.setController(controller);
		this.nodeSelectionList = new NodeSelectionManager<TGNode>(controller);
		nodeSelectionList.addNodeSelectionListener(new NodeSelectionListener() {

			@Override
			public void nodeSelectionPerformed(int myNodeCount) {
				repaint();
			}
		});
		layoutInitialization();
	}

	/** Returns the associated controller. */
	public VisualizerController getController() {
		return controller;
	}

	public VisibleLocality getVisibleLocality() {
		return (VisibleLocality) getVisibleNodes();
	}

	public void setVisibleLocality(VisibleLocality visibleLocality2){
		// Replaces only the locality; localityUtils still refers to the previous one.
		this.visibleLocality = visibleLocality2;
	}

	public MeasureContainer getMeasureContainer() {
		return measureContainer;
	}

	public void setTitle(String title){
		this.title = title;
		repaint();
	}
	
	public void setGrayscale(boolean grayscale){
		// Before the first raster paint only the flag is stored; afterwards the buffer is
		// reallocated at the last painted size in the new pixel type, and paintA reuses it while
		// the size stays the same.
		if(previousWidth<=0 || previousHeight<=0){
			this.grayscale =grayscale;
			return;
		}
		if(grayscale ){
			imageToDrawOn =  new BufferedImage(previousWidth,
					previousHeight,
					BufferedImage.TYPE_BYTE_GRAY);
		}
		else{
			imageToDrawOn =  new BufferedImage(previousWidth,
					previousHeight,
					BufferedImage.TYPE_INT_RGB);
		}
		this.grayscale =grayscale;
	}

	public boolean isGrayscale(){
		return grayscale;
	}

	public Graphics getPanelOverlay() {
		// The overlay is created lazily at the current panel size, and each call returns a new
		// Graphics for it.
		if(panelOverlay==null){
			panelOverlay = new BufferedImage(this.getWidth(),this.getHeight(),BufferedImage.TYPE_INT_ARGB);
		}
		return panelOverlay.getGraphics();
	}

	public void resizeOverlay(){
		if(panelOverlay!=null){
			// Copies the old overlay into a fresh one at the current size, aligned top-left;
			// content beyond a smaller size is cut off.
			BufferedImage image = new BufferedImage(this.getWidth(),this.getHeight(),BufferedImage.TYPE_INT_ARGB);
			image.getGraphics().drawImage(panelOverlay, 0, 0, null);
			image.getGraphics().dispose();
			panelOverlay.getGraphics().dispose();
			panelOverlay=image;
		}
	}

	public void clearPaint(){
		if(panelOverlay!=null){
			panelOverlay.createGraphics().dispose();
		}
		// The overlay is dropped entirely, so the next getPanelOverlay starts from a blank layer.
		panelOverlay=null;
		repaint();
	}

	public void setPanelOverlay(BufferedImage image) {
		this.panelOverlay=image;
	}

	public int getBrushSize() {
		return brushSize;
	}
	public void setBrushSize(int brushSize) {
		this.brushSize = brushSize;
	}
	public Color getBrushColor() {
		return brushColor;
	}
	public void setBrushColor(Color brushColor) {
		this.brushColor = brushColor;
	}
	public TGLensSet getTgLensSet() {
		return tgLensSet;
	}

	public SpringLayout getSpringLayout(){
		return layout;
	}

	private void firePanelRepaintedEvent(){
		// Listeners are called in registration order with the current off-screen buffer.
		PanelPaintedEvent ppe = new PanelPaintedEvent(this,imageToDrawOn);
		for(PanelRepaintedListener listener : listeners){
			listener.panelRepainted(ppe);
		}
	}

	public void addRepaintListener(PanelRepaintedListener prl){
		listeners.add(prl);
	}

	public void removeRepaintListener(PanelRepaintedListener prl){
		listeners.remove(prl);
	}

	public BufferedImage getLastImage(){
		return doneImage;
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
		
		 // Only page 0 exists; content is moved to the imageable origin and painted unscaled.
		 // Double buffering is switched off around the paint and switched on afterwards, even if
		 // it was off before.
		 if (pageIndex > 0) {
	         return NO_SUCH_PAGE;
	     } else {
	         Graphics2D g2d = (Graphics2D) graphics;	     
	         g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
	         
	         disableDoubleBuffering(this);
	         this.paint(g2d);
	         enableDoubleBuffering(this);
	         return PAGE_EXISTS;
	     }
	}
	
	 public static void disableDoubleBuffering(Component c) {
	  // These act on the RepaintManager for the component, which serves every component it
	  // manages, not only c.
	  RepaintManager currentManager = RepaintManager.currentManager(c);
	        currentManager.setDoubleBufferingEnabled(false);
	    }

	 public static void enableDoubleBuffering(Component c) {
	  RepaintManager currentManager = RepaintManager.currentManager(c);
	        currentManager.setDoubleBufferingEnabled(true);
	    }

	public boolean isPaintSelfLoops() {
		return paintSelfLoops;
		
	}
}
