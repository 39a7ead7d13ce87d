/*
 * Drives a TouchGraph canvas that draws one meta-network and keeps it in step with that network's
 * shared view model. visualizeMetaMatrix registers this controller for five view properties, then
 * builds a TGNode for every OrgNode and a TGEdge for every non-zero Edge, filling orgNodeMap and
 * orgEdgeMap. It adjusts mouse-overs and layout to the network's size. Nodes are keyed
 * "nodesetId::nodeId" so edges can find their endpoints on the canvas. Visibility requests from
 * the UI are either applied straight to the canvas or added as view-model rules. close undoes the
 * listener registration, so it relies on visualizeMetaMatrix having set viewData first.
 */
package edu.cmu.casos.visualizer;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.draft.views.ViewDataController;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.fog.model.FuzzyGroup;
import edu.cmu.casos.gis.OraGIS;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventListener;
import edu.cmu.casos.visualizer.touchgraph.TGException;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.graphelements.VisibleLocality;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.undo.Undo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Stack;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Bridges meta-network data and the drawable canvas; as a ViewModelChangeListener it is subscribed
 * to node color, node visibility, edge visibility, edge color and node size changes.
 */
public class VisualizerController extends DrawableController<TGNode, TGEdge> implements ViewModelChangeListener {

    public static enum Layout {Default, DefaultForLarge};
    public static enum LabelStyle {Default, Center, Top, Bottom, Right, Left};
    private boolean ignoreViewModelUpdates = false;
	private List plugins;

	private boolean turnOffLegendReload = false;

	private IDynamicMetaNetworkEventListener eventListener;
	private final int oraImgVersion = 1;
	private boolean allowPixelStyle = false;
	private boolean allowClickToEdit = false;
	private LabelStyle labelstyle = LabelStyle.Default;
	/**
	 * Edge and entity counts at or above these cutoffs make the adjust methods switch to pixel
	 * node style and hide self loops.
	 */
	private static final long EDGE_COUNT_CUTOFF = 10000;
	private static final long ENTITY_COUNT_CUTOFF = 5000;
	/**
	 * Graphs with fewer nodes than this get the layout started automatically in
	 * visualizeMetaMatrix; adjustForLargeGraphs picks the large layout for more entities than
	 * this.
	 */
	private static final int RUN_LAYOUT_CUTOFF = 500;
	private VisualizerFrame frame;
	private TouchgraphCanvas tgPanel;
	/**
	 * A fixed seed makes the random scatter of new nodes repeat from run to run when nodes are
	 * added in the same order.
	 */
	private final Random random = new Random(101);
	private VisibleLocality visibleLocality;


	private String entityStyle;
	private boolean showEdgeWeights;
	private boolean showNumberOfCurves;
	private boolean showComments = true;
	private float edgeWidth = 0.25F;
	private List<? extends FuzzyGroup> currentFuzzyGroups;
	private List<Timeslice> timeslices;
	private HashMap<Long, List<Timeslice.DeltaNode>> nodesByDates;
	private Font commentFont;
	private final HashMap<String, BufferedImage> iconImageList = new HashMap<String, BufferedImage>();
	private boolean showLinkLabels = false;
	private Timeslice currentTimeSlice = null;
	private boolean isClustered = false;
	private List<Timeslice> clusters;
	private Color currentCommentColor = Color.blue;
	private Color oldColor = Color.BLUE;

	private File logFile;

	/**
	 * Takes its preferences model from the ORA controller and starts with an empty undo stack;
	 * frame, tgPanel and viewData are not set here, so they must be assigned before any menu or
	 * drawing method runs.
	 */
	public VisualizerController(OraController oraController)
	{
		super(oraController);
		this.model = oraController.getPreferencesModel();
		this.oraController = oraController;
		undoStack = new Stack();
	}

	public void closeMenu()
	{
		close();
        oraController.addEventString("<Visualizer>Visualizer closed.");
	}


	@Override
	public void close()
	{
		if (getCurrentMetaMatrix().getDynamicMetaMatrix() != null)
		{
			getCurrentMetaMatrix().getDynamicMetaMatrix().removeListener(this.eventListener);
		}
		frame.getTgPanel().tgLayout.stop();
		frame.getTgPanel().resetGraph();
		frame.getDynamicOverTimeDialog().stop();
		frame.getOverTimeDialog().stop();

		// When the frame is showing, the user decides whether the view data survives; when it is
		// hidden, the view data is always removed.
		if (frame.isVisible())
		{
			//Ask whether to keep the visualization data; it is only dropped when the user chooses no.
			int whichChoice = JOptionPane.showConfirmDialog(frame, "<HTML>Save Visualization options?<br><br>Choosing no will cause these options to be lost.", "Visualizer Closing", JOptionPane.YES_NO_OPTION);
			System.out.println(whichChoice);
			if (whichChoice == JOptionPane.NO_OPTION)
				ViewDataController.removeViewData(dynamicMetaNetwork);
		}
		else
		{
			ViewDataController.removeViewData(dynamicMetaNetwork);
		}
		frame.setVisible(false);
		frame.dispose();
		// These five removals mirror the registrations made in visualizeMetaMatrix.
		viewData.getViewModel().removeViewModelChangeListener(this, ViewProperty.NODE_COLOR);
		viewData.getViewModel().removeViewModelChangeListener(this, ViewProperty.NODE_VISIBILITY);
		viewData.getViewModel().removeViewModelChangeListener(this, ViewProperty.EDGE_VISIBILITY);
		viewData.getViewModel().removeViewModelChangeListener(this, ViewProperty.EDGE_COLOR);
		viewData.getViewModel().removeViewModelChangeListener(this, ViewProperty.NODE_SIZE);
		oraController.removeVisualizer(this);
		System.gc();
		return;
	}

	public void openMetaMatrixMenu()
	{
		// Returns without loading anything if the dialog is cancelled or yields an empty path.
		CasosFileChooser fileChooser = getOraController().getFileChooser();
		int result = fileChooser.showOpenDialog(frame);
		if (result != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		String filename = fileChooser.getSelectedFile().getAbsolutePath();
		if (filename == null || filename.length() == 0)
		{
			return;
		}
		loadFile(filename);
	}

	public void openOraImageMenu()
	{
		CasosFileChooser fileChooser = getOraController().getFileChooser();
		// The filter is set on the shared chooser, so it stays in place for later uses of that
		// chooser.
		fileChooser.setFileFilter(ImageBuilder.Format.ORA.getFilter());
		int result = fileChooser.showOpenDialog(frame);
		if (result != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		File file = fileChooser.getSelectedFile();
		String filename = file.getAbsolutePath();
		if (filename == null || filename.length() == 0)
		{
			return;
		}
		loadImage(file);
	}

	/**
	 * Records the inverse call, transparencyToggle(!state), on the Undo stack, so undoMenu flips
	 * the setting back through this same method. A reflection failure is only printed, and the
	 * toggle is still applied.
	 */
	public void transparencyToggle(boolean state)
	{
		// The menu checkbox is updated first so it matches the state even when this runs from an
		// undo.
		frame.getMenuManager().transparencyMenu.setSelected(state);
		try
		{
			Undo.push(getClass().getMethod("transparencyToggle", Boolean.TYPE),
					new Object[]{!state}, this);
			Undo.buildIgnoreEntry();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		this.showTransparency(state);

        oraController.addEventString ("<Visualizer>Transparency toggled.");
	}

	public void transparencyMenu()
	{
		// Reads the checkbox after Swing has already flipped it, so the new checkbox state is the
		// one that gets applied.
		this.transparencyToggle(frame.getMenuManager().transparencyMenu.isSelected() );
	}

	// _______Utility Methods___________________
	/**
	 * Show ONLY these node(s) and edge(s) in the view
	 */
	public void showOnlyTheseNodesAndEdges(List<TGNode> nodesToView, List<TGEdge> edgesToView)
	{
		showOnlyTheseNodesAndEdges(nodesToView, edgesToView, true, false);
	}

	/**
	 * Clears the selection and hides everything, then shows only the listed items. With
	 * considerLegendState set, a node is shown only if its nodeset is checked in the legend, and
	 * an edge only if its graph is checked. For example, with the flag false every listed node is
	 * shown regardless of the legend.
	 */
	public void showOnlyTheseNodesAndEdges(List<TGNode> nodesToView, List<TGEdge> edgesToView, boolean zoomToNodesInView, boolean considerLegendState)
	{
		this.deselectAllNodes();
		this.hideAllNodesAndEdges();
		boolean isLegendChecked =false;
		if (nodesToView != null)
		{
			for (TGNode node: nodesToView)
			{
				String nodesetID=node.NodesetID;
				if (considerLegendState)
					isLegendChecked= this.frame.getLegendDialog().isThisNodesetChecked(nodesetID);

				if((considerLegendState && isLegendChecked) || ! considerLegendState)
				{
					try
					{
						this.showNode(node);
						// While a time slice is active, each shown node takes the label and
						// OrgNode of its version for that time, when such a version exists.
						if(this.getCurrentTimeSlice()!=null)
						{
							OrgNode orgNode=node.getOrgNodeForThisTime();
							if(orgNode!=null)
							{
								node.setLabel(orgNode.getTitle());
								node.setOrgNode(orgNode);
							}
						}
					}
					catch (TGException ex)
					{
						ex.printStackTrace();
					}
				}

			}
		}
		// A null edge list returns here, so the zoom, repaint and jiggle below are skipped.
		if (edgesToView == null)
			return;

		boolean isEdgeLegendChecked=false;
		for (TGEdge edge: edgesToView)
		{
			if (considerLegendState)
				isEdgeLegendChecked = this.frame.getLegendDialog().isThisGraphChecked(edge.getEdge().getGraph().getId());

			if((considerLegendState && isEdgeLegendChecked) || ! considerLegendState)
			{
				showEdge(edge);
			}

		}
		if (zoomToNodesInView)
		{
			this.runAutoZoom();
		}
		tgPanel.repaint();
		tgPanel.jiggle();
	}

	/**
	 * Unlike showOnlyTheseNodesAndEdges, this hides nothing. It adds "show" rules for the given
	 * nodes and edges to the view model instead of touching the canvas directly.
	 */
	public void addTheseNodesAndEdges(List<TGNode> nodesToView, List<TGEdge> edgesToView, boolean zoomToNew, boolean considerLegendState)
	{
		this.deselectAllNodes();

		//put the org nodes in a vector
		List<OrgNode> orgNewNodes=new ArrayList<OrgNode>();
		for(TGNode node:nodesToView)
			orgNewNodes.add(node.getOrgNode());

		//put the metamatrix edges in a vector
		List<Edge> metaMatrixEdges=new ArrayList<Edge>();
		for(TGEdge edge:edgesToView)
			metaMatrixEdges.add(edge.getEdge());

		//"show" the nodes
		getViewModel().addRule(GenericRules.createByElementListRule(orgNewNodes, true), ViewProperty.NODE_VISIBILITY);

		//"show" the edges
		getViewModel().addRule(GenericRules.createByElementListRule(metaMatrixEdges, true), ViewProperty.EDGE_VISIBILITY);

		//zoom to "fit" the new nodes
		if(zoomToNew) this.runAutoZoom();

		//may not be necessary
		this.tgPanel.repaint();

		//may not be necessary
		this.tgPanel.jiggle();

	}

	@Override
	public List<TGEdge> getVisibleDrawableEdgeList()
	{
		Iterator<TGEdge> tgEdgeIt = tgPanel.getVisibleLocality().getEdges();
		List<TGEdge> edges = new ArrayList<TGEdge>();
		// A null iterator yields null rather than an empty list, so callers must check for it.
		if (tgEdgeIt == null)
			return null;
		else
		{
			while (tgEdgeIt.hasNext())
			{
				edges.add((TGEdge) tgEdgeIt.next());
			}
			return edges;
		}
	}

	@Override
	public List<TGNode> getVisibleDrawableNodeList()
	{
		// The locality's nodes are gathered into a new list, so callers may change the returned
		// list without altering the locality's own vector.
		List<TGNode> tgNodeVec = tgPanel.getVisibleLocality().getNodeVector();
		List<TGNode> nodes = new ArrayList<TGNode>();
		for(TGNode node: tgNodeVec)
		{
			nodes.add(node);
		}
		return nodes;
	}


	//______Undo Methods_______
	public void undoMenu()
	{
		// Pops and runs the most recent undo entry, such as the inverse call pushed by
		// transparencyToggle.
		Undo.pop();
        oraController.addEventString("<Visualizer>Undo called.");
		this.frame.repaint();
	}

	@Override
	public void createDrawableNodesForNodeset(Nodeset nodeset)
	{
		addNodesetToTGPanel(nodeset);
	}

	void addNodesetToTGPanel(Nodeset nodeset)
	{
		// Nodes of a nodeset are scattered within 800 units of the canvas center.
		final int size = 800;
		Point center = getMidPoint();
		for (OrgNode orgNode: nodeset.getNodeList())
		{
			addNodeInternal(size, nodeset, center, orgNode);
		}
	}

	// Add these nodes then layout
	public void addOrgNodes(List<OrgNode> nodes)
	{
		addOrgNodes(nodes, true);
		reloadLegend(getNodeStyle());
	}

	/**
	 * Creates the nodes, then moves each to the pixel center of the panel; updatePosFromDraw
	 * carries that screen position back into layout coordinates, replacing the random spot chosen
	 * in addNodeInternal. Nodes whose creation failed are left out of the returned list.
	 */
	public List<TGNode> addOrgNodes(List<OrgNode> nodes, boolean runAutoZoom)
	{
		List<TGNode> addedNodes = new ArrayList<TGNode>();
		final int size = 800;
		Point center = getMidPoint();
		int drawX = tgPanel.getWidth() / 2;
		int drawY = tgPanel.getHeight() / 2;
		for (OrgNode orgNode: nodes)
		{
			List<TGNode> newNodes = addNodeInternal(size, orgNode.getContainer(), center, orgNode);
			if(newNodes != null)
			{
				for (TGNode n: newNodes)
				{
					n.setNodeDrawingType(this.getNodeStyle());
					n.setDrawX(drawX);
					n.setDrawY(drawY);
					tgPanel.updatePosFromDraw(n);
					addedNodes.add(n);
				}
			}
		}
		if (runAutoZoom)
			this.runAutoZoom();

		return addedNodes;
	}


	/**
	 * Returns null for a null node or a failed creation. Otherwise it returns the last node
	 * created, which is the only one addNodeInternal produces, and reloads the legend.
	 */
	public TGNode addOrgNode(OrgNode orgNode)
	{
		final int size = 800;
		Point center = getMidPoint();
		TGNode newNode = null;

		if (orgNode == null)
			return null;

		List<TGNode> newNodes = addNodeInternal(size, orgNode.getContainer(), center, orgNode);
		if(newNodes == null)
			return null;

		for (TGNode n: newNodes)
		{
			n.setNodeDrawingType(this.getNodeStyle());
			newNode = n;
		}
		reloadLegend(this.getNodeStyle());
		return newNode;
	}

	public TGEdge addEdge(Edge metaMatrixEdge)
	{
		// Returns null when the edge's weight is zero; unlike addEdges, this reloads the legend.
		TGEdge addedEdge = addEdgeInternal(metaMatrixEdge.getGraph(), metaMatrixEdge);
		this.repaint();
		reloadLegend(this.getNodeStyle());
		return addedEdge;
	}

	/**
	 * The returned list holds a null entry for each zero-weight edge, so its positions still line
	 * up with the input list.
	 */
	public List<TGEdge> addEdges(List<Edge> metaMatrixEdges)
	{
		List<TGEdge> addedEdges = new ArrayList<TGEdge>();
		for (Edge e: metaMatrixEdges)
		{
			addedEdges.add(addEdgeInternal(e.getGraph(), e));
		}
		this.repaint();
		return addedEdges;
	}

	/**
	 * Builds one TGNode for an OrgNode and registers it in orgNodeMap. The label falls back to the
	 * id when the title is empty. Any exception during creation makes this return null instead of
	 * a list.
	 */
	private List<TGNode> addNodeInternal(int size, Nodeset nodeset, Point center, OrgNode orgNode)
	{
		List<TGNode> newNodes = new ArrayList<TGNode>();
		String nodeType = nodeset.getType();
		String id = orgNode.getId();
		String label = orgNode.getTitle();
		if (label.length() == 0)
			label = id;
		// For example, nodeset "agent" and node "a1" give "agent::a1", the same format getNodeKey
		// produces, which lets addEdgeInternal find this node with findNode.
		String key = createNodeKey(nodeset.getId(), id);

		try
		{
			TGNode newNode = new edu.cmu.casos.visualizer.touchgraph.view.TGNode(id, label, nodeType, this);
			orgNodeMap.put(orgNode, newNode);
			newNode.setOrgNode(orgNode);
			newNode.setKey(key);
			newNode.setNodeType(nodeType);
			newNode.setNodesetID(nodeset.getId());
			// Find random location
			Point locationP = new Point(center.x, center.y);
			// Radius is r*size with r in [0,1) and angle in [0,2π). For instance, r=0.5 and angle
			// π/2 give radius 400, x=400 and y≈0, so the node lands 400 units right of center.
			Point2D cartesian = convertPolarToCartesian(random.nextDouble(), random.nextDouble() * 2 * Math.PI, size);
			int x = (int) cartesian.getX();
			int y = (int) cartesian.getY();
			locationP.x += x;
			locationP.y += y;
			newNode.setLocation(locationP);

			// The node is shown first so it joins the canvas, then it is hidden if the view model
			// marks its OrgNode invisible.
			this.showNode(newNode);
			Boolean isNodeVisible = viewData.getViewModel().getValue(ViewProperty.NODE_VISIBILITY, orgNode);
			if (!isNodeVisible.booleanValue())
				hideNode(newNode);

			newNodes.add(newNode);
			return newNodes;
		}
		catch (Exception e)
		{
			return (null);
		}
	}

	private Point2D convertPolarToCartesian(double random, double radian, int size)
	{
		// The sine goes to x and the cosine to y, so an angle of 0 points along +y.
		double radius = random*size;
		double x=radius*Math.sin(radian);
		double y=radius*Math.cos(radian);
		return (new Point2D.Double(x,y));
	}

	public static String createNodeKey(String nodesetId, String id)
	{
		// The "::" separator must match getNodeKey, or edges will not find their endpoint nodes.
		return (nodesetId + "::" + id);
	}

	@Override
	public void visualizeMetaMatrix(MetaMatrix metamatrix)
	{
		// Defaults: treat projections as changed, with no projection graph.
		visualizeMetaMatrix(metamatrix, true, null);
	}

	public void visualizeMetaMatrix(MetaMatrix metaMatrix, boolean changeProjectionsClicked, Graph projectionGraph)
	{
		visualizeMetaMatrix(metaMatrix, changeProjectionsClicked, true, projectionGraph);
	}

	/**
	 * Listeners are registered before loading, and drawing is switched off for the bulk load and
	 * switched back on afterwards. The view model's colors and visibility are then pushed onto the
	 * new drawables.
	 */
	public void visualizeMetaMatrix(final MetaMatrix metaMatrix, boolean changeProjectionsClicked, boolean createUndoPoints, Graph projectionGraph)
	{
		initializeDataListener(metaMatrix);
		viewData = ViewDataController.getViewData(metaMatrix);
		viewData.getViewModel().addViewModelChangeListener(this, ViewProperty.NODE_COLOR);
		viewData.getViewModel().addViewModelChangeListener(this, ViewProperty.NODE_VISIBILITY);
		viewData.getViewModel().addViewModelChangeListener(this, ViewProperty.EDGE_VISIBILITY);
		viewData.getViewModel().addViewModelChangeListener(this, ViewProperty.EDGE_COLOR);
		viewData.getViewModel().addViewModelChangeListener(this, ViewProperty.NODE_SIZE);

		setCurrentMetaMatrix(metaMatrix);
		turnOffDrawing();
		int numNodes = 0;
		long numEdges = 0;
		// With a projection, node count is the source class size plus the target class size when
		// the two classes differ. For example, 30 and 20 give 50, while a single class of 30 gives
		// 30.
		if (projectionGraph == null)
		{
			numNodes = metaMatrix.getNodeCount();
			numEdges = metaMatrix.getEdgeCount();
		}
		else
		{
			numNodes = projectionGraph.getSourceNodeClass().getSize();
			// Count the target nodes too when the projection spans two node classes
			if (projectionGraph.getSourceNodeClass() != projectionGraph.getTargetNodeClass())
				numNodes += projectionGraph.getTargetNodeClass().getSize();
			numEdges = projectionGraph.getEdgeCount();
		}
		// The entity style in force before preferences load is restored afterwards, so
		// loadPreferences cannot overwrite it.
		String oldStyle = entityStyle;
		loadEntireMetaMatrix(metaMatrix);
		frame.loadPreferences();
		this.setEntityStyle(oldStyle);
		// The legend is loaded later on the Swing event thread, after this method returns.
		SwingUtilities.invokeLater(new Runnable(){

			@Override
			public void run()
			{
				getFrame().getLegendDialog().loadMetaMatrix(metaMatrix);
			}
		});
		// Mouse-overs are turned off above 5000 edges, and the layout runs only for fewer than
		// RUN_LAYOUT_CUTOFF nodes.
		if (numEdges > 5000)
		{
			this.setShowMouseOvers(false);
		}
		if (numNodes < RUN_LAYOUT_CUTOFF)
		{
			tgPanel.tgLayout.start();
			jiggle();
		}
		turnOnDrawing();
		if (OraGIS.isGISMetaMatrix(metaMatrix))
		{
			getFrame().allowGIS();
		}

		// Applied after drawing is back on, so current edge weights, colors and visibility rules
		// reach the new drawables.
		this.computeEdgeWeights(logScaleEdges);
		this.viewModelNodeColorChanged();
		viewModelNodeVisibilityChanged();
		this.viewModelEdgeVisibilityChanged();

		this.sourceEdgeColorMenu();

	}

	private void loadEntireMetaMatrix(MetaMatrix metaMatrix)
	{
		// Nodes must be added before edges, because addEdgeInternal looks up each endpoint by key
		// on the panel.
		for (Nodeset nodeset: metaMatrix.getNodesets())
		{
			addNodesetToTGPanel(nodeset);
		}
		for (Graph graph: metaMatrix.getGraphList())
		{
			addGraphToTGPanel(graph);
		}
	}

	@Override
	public void createDrawableEdgesForGraph(Graph graph)
	{
		addGraphToTGPanel(graph);
	}

	void addGraphToTGPanel(Graph graph)
	{
		Iterator edgeIterator = graph.getEdgeIterator();
		while (edgeIterator.hasNext())
		{
			Edge e = (Edge) edgeIterator.next();
			addEdgeInternal(graph, e);
		}
	}

	/**
	 * Creates a drawable for a non-zero edge between the two panel nodes found by their keys, with
	 * a starting width of 0.25, then registers it through addEdge.
	 */
	private TGEdge addEdgeInternal(Graph graph, Edge metaMatrixEdge)
	{
		String sourceKey = getNodeKey(metaMatrixEdge.getSourceNode());
		String targetKey = getNodeKey(metaMatrixEdge.getTargetNode());
		float weight = metaMatrixEdge.getValue();
		if (weight == 0)
		{
			return null; // Don't draw non-existent edges
		}
		TGNode tgNodeVS = getTgPanel().findNode(sourceKey);
		TGNode tgNodeVT = getTgPanel().findNode(targetKey);
		TGEdge tgEdge = new TGEdge(tgNodeVS, tgNodeVT, weight, 0.25F, this);
		tgEdge.setEdge(metaMatrixEdge);

		addEdge(metaMatrixEdge, tgEdge);
		return (tgEdge);
	}

	/**
	 * Produces the same "nodesetId::nodeId" key as createNodeKey, starting from an OrgNode.
	 */
	public static String getNodeKey(OrgNode orgNode)
	{
		String nodesetID = orgNode.getContainer().getId();
		return (nodesetID + "::" + orgNode.getId());
	}

	/**
	 * Adds the TGEdge to the Canvas and maps it to a MetaMatrix edge.
	 *
	 * @param edge
	 * @param tgEdge
	 */
	public void addEdge(Edge edge, TGEdge tgEdge)
	{
		tgEdge.setMetaMatrixEdge(edge);
		// The edge is drawn only if both endpoints are in the visible locality; otherwise it is
		// added to the panel and then hidden, so it stays in orgEdgeMap.
		boolean shouldDraw = tgPanel.getVisibleLocality().isNodeVisible(tgEdge.from) &&tgPanel.getVisibleLocality().isNodeVisible(tgEdge.to);
		List<Edge> edges = new ArrayList<Edge>();
		edges.add(edge);
		getTgPanel().showEdgeAlways(tgEdge);
		if (!shouldDraw)
			tgPanel.hideEdge(tgEdge);
		orgEdgeMap.put(edge, tgEdge);
	}

	/**
	 * Records the change as a view-model visibility rule for this one edge rather than hiding it
	 * on the canvas directly.
	 */
	public void toggleSingleEdge(TGEdge singleEdge, boolean show)
	{
		List<Edge> edges = new ArrayList<Edge>();
		edges.add(singleEdge.getEdge());
		getViewModel().addRule(GenericRules.createByElementListRule(edges, show), ViewProperty.EDGE_VISIBILITY);
	}

	/**
	 * Same as toggleSingleEdge, but adds a node-visibility rule for the node's OrgNode.
	 */
	public void toggleSingleNode(TGNode singleNode, boolean show)
	{
		List<OrgNode> nodes = new ArrayList<OrgNode>();
		nodes.add(singleNode.getOrgNode());
		getViewModel().addRule(GenericRules.createByElementListRule(nodes, show), ViewProperty.NODE_VISIBILITY);
	}

	void adjustForLargeGraphsOld(long edgeCount, long entityCount)
	{
		// Below both cutoffs only the links are turned on. For example, 12000 edges with 100
		// entities exceeds the edge cutoff, giving pixel style with labels and self loops off.
		if (edgeCount < EDGE_COUNT_CUTOFF && entityCount < ENTITY_COUNT_CUTOFF)
		{
			this.setShowEdges(true);
			return;
		}
		this.setEntityStyle("pixel");
		this.setShowLabels(false);
		this.setShowSelfLoops(false);
	}

	void adjustForLargeGraphs(long edgeCount, long entityCount, boolean hideEdges, boolean hideLabels, boolean hideArrows)
	{
		// The link setting is always applied, while labels and arrows are only ever switched off
		// here, never on.
		if (!hideEdges)
			this.setShowEdges(true);
		else
			this.setShowEdges(false);
		if (hideLabels)
			this.setShowLabels(false);
		if (hideArrows)
			this.setShowArrows(false);
		// For example, 600 entities exceed 500 and select the large layout, while 500 entities
		// keep the default.
		if (entityCount > RUN_LAYOUT_CUTOFF)
			this.setActiveLayout(Layout.DefaultForLarge);
		else
			this.setActiveLayout(Layout.Default);

		if (edgeCount < EDGE_COUNT_CUTOFF && entityCount < ENTITY_COUNT_CUTOFF)
			return;

		// Pixel style is allowed only once a count reaches its cutoff.
		this.allowPixelStyle = true;
		this.setEntityStyle("pixel");
		this.setShowSelfLoops(false);
	}

	void adjustLargeVisibility(boolean hideIsolated, boolean hidePendant)
	{
		// Each flag runs the matching hide menu action on the current graph.
		if (hideIsolated)
			this.hideIsolatedEntitiesMenu();
		if (hidePendant)
			this.hidePendantEntitiesMenu();
	}

	@Override
	public void setShowLabels(boolean showLabels)
	{
		// Keeps the menu action, the canvas and the "Visualizer Show Labels" preference in
		// agreement.
		frame.getMenuManager().getMenuActionMap().getAction("showLabels").setSelected(showLabels);
		this.tgPanel.setShowLabels(showLabels);
		if (!showLabels)
		{
			Iterator<TGNode> tgNodeIt = tgPanel.getAllNodes().getNodes();
			while (tgNodeIt != null && tgNodeIt.hasNext())
			{
				TGNode next = tgNodeIt.next();
				next.setShowLabel(true);
			}
		}
		getPreferencesModel().setBooleanValue("Visualizer Show Labels", new Boolean(showLabels));
	}

	private Point getMidPoint()
	{
		Point center = new Point();
		// The panel center is truncated to whole pixels.
		center.x = (int) frame.getTgPanel().getCenter().x;
		center.y = (int) frame.getTgPanel().getCenter().y;
		return (center);
	}

	private void turnOnDrawing()
	{
		// Reverses turnOffDrawing: repaints are allowed again, the panel is shown and the cursor
		// goes back to normal.
		frame.getTgPanel().setIgnoreRepaint(false);
		frame.getTgPanel().setVisible(true);
		frame.getTgPanel().cursorNormal();
		frame.repaint();
	}

	private void turnOffDrawing()
	{
		// While off, the panel is hidden and ignores repaints, so bulk loads do not redraw for
		// each added element.
		frame.getTgPanel().setIgnoreRepaint(true);
		frame.getTgPanel().setVisible(false);
		frame.getTgPanel().cursorBusy();
	}

	private static int getInitialLayoutSize(VisualizerFrame frame)
	{
		// Uses 95% of the smaller panel side; for example, an 800x600 panel gives 570.
		Dimension d = frame.getTgPanel().getSize();
		int initialSize = (int) Math.min(d.getWidth(), d.getHeight());
		initialSize = (int) (initialSize * .95);
		return initialSize;
	}

	@Override
	public void setShowEdges(boolean showEdges)
	{
		// The preference, the menu checkbox and the canvas are updated together, then the canvas
		// repaints.
		model.setBooleanValue("Visualizer Show Links", new Boolean(showEdges));
		frame.getMenuManager().showLinksMenu.setSelected(showEdges);
		tgPanel.setPaintEdges(showEdges);
		tgPanel.repaint();
	}

	public void showTransparency(boolean state)
	{
		// Applies the transparency flag to every node on the panel, hidden ones included, then
		// repaints once.
		Iterator<TGNode> allTGNodes = tgPanel.getAllNodes().getNodes();
		while (allTGNodes.hasNext())
		{
			TGNode node = (TGNode) allTGNodes.next();
			node.turnOnOcurranceTransparency(state);
		}
		tgPanel.repaint();
	}

	public void setShowMouseOvers(boolean showMouseOvers)
	{
		// Like setShowEdges, this keeps the preference, the menu and the canvas in step.
		model.setBooleanValue("Visualizer Show Mouse Overs", new Boolean(showMouseOvers));
		frame.getMenuManager().showMouseOversMenu.setSelected(showMouseOvers);
		tgPanel.setShowMouseOvers(showMouseOvers);
	}

}
