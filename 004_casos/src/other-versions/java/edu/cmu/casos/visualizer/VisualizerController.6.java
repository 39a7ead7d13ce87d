/*
 * Turns visualizer menu and dialog actions into changes on the frame, the touchgraph canvas or
 * rules in the view model, and logs most actions as event strings on the shared ora controller.
 * The coloring toggles keep black-and-white, primary-color and grayscale modes from being on
 * together by unticking the competing menu items. Showing a graph adds node and edge visibility
 * rules, then enables the matching nodesets and graph on the super rules. Timeslice state is also
 * held here: setTimeslices stores the slices and drops any clustering, cluster swaps in a
 * clustered list that getTimeslices then returns, and the showTimeSlice methods push a slice's
 * nodes, edges and stored positions to the canvas.
 */
package edu.cmu.casos.visualizer;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.MeasureContainer;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeColorRules;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeVisibilityRules;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeVisibilityRules;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperByGraphRule;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperByNodesetRule;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer3d.ThreeDeeFrame;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.collections.ListUtils;

/**
 * Acts as the controller for the visualizer.
 *
 * Specifically, VisualizerController handles events initiated by the user.
 */
public class VisualizerController extends DrawableController<TGNode, TGEdge> implements ViewModelChangeListener {
	/**
	 * Label placement choices; labelstyle starts at Default and labelDefaultMenu puts it back
	 * there.
	 */
	public static enum LabelStyle { Default, Center, Top, Bottom, Right, Left };
	private LabelStyle labelstyle = LabelStyle.Default;

	/**
	 * Both frame and tgPanel are used without null checks by almost every handler, so they must be
	 * set before any menu action runs.
	 */
	private VisualizerFrame frame;
	private TouchgraphCanvas tgPanel;

	/** If true, draw the link weights beside the links */
	private boolean showEdgeWeights;

    /**
     * Brings up the nodal measures dialog
     */
	public void sizeEntitiesByMeasureMenu() {
		// The dialog is filled from the current meta-network before it is shown, so it reflects
		// the network loaded at the time of the click.
		frame.getNodeSizeDialog().populate(getCurrentMetaMatrix(), false);
		frame.getNodeSizeDialog().setVisible(true);
	}

    /**
     * Brings up the image save dialog
     */
	public void saveImageToFileMenu() {
		oraController.addEventString("<Visualizer>Visualizer image save dialog opened.");
		showSaveImageChooser(frame.getTouchgraphLayoutPanel(), frame.getTgPanel(), false);
	}

	public void saveImageToFileSpecialMenu() {
		oraController.addEventString("<Visualizer>Visualizer image save dialog opened.");
		// The chooser is built from the preferences model, unlike the plain save dialog, so its
		// filters can be limited to the formats listed below.
		CasosFileChooser chooser = new CasosFileChooser(getPreferencesModel());
		
		// Offer only the image builder formats here
		chooser.setAcceptAllFileFilterUsed(false); // No "All" choice in the file type bar
		// Swing's setFileFilter both adds a filter to the choosable list and makes it current, so
		// each loop pass adds one format and the filter added last ends up preselected.
		for (Iterator<ImageBuilder.Format> iterator = Arrays.asList(ImageBuilder.Format.values()).iterator(); iterator.hasNext();) {
			ImageBuilder.Format format = iterator.next();
			chooser.setFileFilter(format.getFilter());
		}
		// Also put up our own SVG export filter. 
		FileFilter svgFilter = new FileFilter() {
			public String getDescription() {return "SVG format (in-house)";}
			public boolean accept(File f) {
				// Directories are accepted so the user can browse into folders.
				if (f.isDirectory()) return true;
				// Reject non-SVGs
				if (f.getName().toUpperCase().endsWith(".SVG")) return true;
				return false;
			}
		};
		// Added after the image formats, so the in-house SVG entry is the one selected when the
		// dialog opens.
		chooser.setFileFilter(svgFilter);
		int ret = chooser.showSaveDialog(frame.getTgPanel());
		if (ret == JFileChooser.APPROVE_OPTION) {
			//Write the file
			String filename = chooser.getSelectedFile().getAbsolutePath();
			FileFilter fileFilter = chooser.getFileFilter();
			// The identity check against the anonymous filter object tells whether the user picked
			// the in-house SVG entry; the path is used exactly as typed, with no extension
			// appended.
			if (fileFilter == svgFilter) {
				try {
					ImageBuilder.writeSvgInHouseFromImage(filename, this);
				} catch (IOException e) {
					e.printStackTrace();  // TODO Handle error
				}
			}
		}
	}
	
	public void saveHugeImageToFileMenu() {
		// first, translate everything to 12, 12
		tgPanel.getAllNodes().forAllNodes(new TGForEachNode() {
            public void forEachNode(TGNode n) {
            	final int newLeft = 12;
            	final int newTop = 12;
            	
            	// Example: with the top-left drawn at (-300, 40), motionX = 12 - (-300) = 312 and
            	// motionY = 12 - 40 = -28, so a node drawn at (-250, 100) moves to (62, 72).
            	int motionX = newLeft - (int)tgPanel.getTopLeftDraw().x;
            	int motionY = newTop - (int)tgPanel.getTopLeftDraw().y;
            	n.setDrawX(n.getDrawX()+motionX);
            	n.setDrawY(n.getDrawY()+motionY);
            	// Recomputes the node's layout position from its new drawing position so the two
            	// stay consistent.
            	tgPanel.updatePosFromDraw(n);
            }
    	});
		// The canvas is repainted only once, after all nodes have moved.
		tgPanel.repaintAfterMove();
		repaint();
    }


	public void copyImageToClipboardMenu() {
		frame.getTgPanel().copyImageToClipboard();
		oraController.addEventString("<Visualizer>Visualizer image copied to clipboard.");
	}


    /**
     * Launches the Visualizer3D application
     */
	public void visualize3DMenu() {
        // This is a static Swing setting, so it affects every popup menu created afterwards, not
        // only those in the 3-D window.
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
        ThreeDeeFrame.startUp3D(this);
		oraController.addEventString("<Visualizer>3-D Visualizer launched.");
	}
	

	public void blackAndWhiteOnlyMenu() {
		// The check box already holds its new state when the handler runs.
		boolean isSelected = frame.getMenuManager().blackAndWhiteOnlyMenu.isSelected();
		frame.setBlackAndWhiteOnly(isSelected);

		if (isSelected){
			// Inside this branch !isSelected is always false, so turning black-and-white on
			// unticks grayscale and switches it off on the canvas.
			frame.getMenuManager().grayscaleMenu.setSelected(!isSelected); 
			tgPanel.setGrayscale(!isSelected);
		}		
		repaint();
		repaintLegend();
		oraController.addEventString("<Visualizer>Coloring set to Black and White only");

	}
	public void primaryColorMenu() {
		// Primary colors clear both grayscale and black-and-white when switched on; switching it
		// off leaves the other modes untouched.
		boolean isSelected = frame.getMenuManager().primaryColorMenu.isSelected();
		frame.setPrimaryColorsOnly(isSelected);
		if (isSelected){
			frame.getMenuManager().grayscaleMenu.setSelected(!isSelected); 
			frame.getMenuManager().blackAndWhiteOnlyMenu.setSelected(!isSelected);
			tgPanel.setGrayscale(! isSelected); 
			frame.setBlackAndWhiteOnly(!isSelected);
		}
		repaint();
		repaintLegend();
		oraController.addEventString("<Visualizer>Coloring set to Primary Colors only"); 
	}
	
	public void grayscaleMenu() {
		boolean isSelected = frame.getMenuManager().grayscaleMenu.isSelected();
		// Grayscale only clears black-and-white; primary-color mode is not changed here.
		tgPanel.setGrayscale(isSelected); 

		if (isSelected){
			frame.getMenuManager().blackAndWhiteOnlyMenu.setSelected(!isSelected);
			frame.setBlackAndWhiteOnly(!isSelected);
		}
		repaint();
		repaintLegend();
		oraController.addEventString("<Visualizer>Coloring set to Grayscale"); 

	}
		
	/**
	 * Load a background image into the frame.
	 */
	public void loadBackgroundImageMenu() {
		frame.loadBackgroundImage();
		oraController.addEventString("<Visualizer>Load Background Image called"); 

	}
	public void clearBackgroundImageMenu() {
		frame.clearBackgroundImage();
		oraController.addEventString("<Visualizer>Clear Background Image called"); 

	}
	/**
	 * Toggle the display of labels on links.
	 */
	public void showEdgeWeightsMenu() {
		// Unlike showEdgeWeights(boolean), this reads the check box rather than setting it,
		// because the user's click has already changed it.
		boolean selected = frame.getMenuManager().showEdgeWeightsMenu.isSelected();
		setShowEdgeWeights(selected);
		String menuText = "on";
		if (!selected) {
			menuText = "off";
		}
		oraController.addEventString("<Visualizer>Show Link Weights toggled " + menuText);

	}
	/**
	 * Toggle the display of labels on links.
	 */
	public void showEdgeWeights(boolean bool) {
		// The menu check box is updated first so the menu matches a value set from code rather
		// than from a click.
		frame.getMenuManager().showEdgeWeightsMenu.setSelected(bool); 
		setShowEdgeWeights(bool);
		String menuText = "on";
		if (!bool) {
			menuText = "off";
		}
		oraController.addEventString("<Visualizer>Show Link Weights toggled " + menuText);
	}


	/**
	 * Toggle the display of self loops.
	 */
	public void showSelfLoopsMenu() {
		// The menu is read twice; both reads give the same state because nothing between them
		// changes the check box.
		setShowSelfLoops(frame.getMenuManager().showSelfLoopsMenu.isSelected());
		boolean isSelected = frame.getMenuManager().showSelfLoopsMenu.isSelected();
		String menuText = "on";
		if (!isSelected) {
			menuText = "off";
		}

		oraController.addEventString("<Visualizer>Show Self Loops toggled " + menuText);
	}


    /**
     * Toggle the node size representation
     */
	public void logScaleNodesMenu() {
		setLogScaleNodes(frame.getMenuManager().logScaleNodesMenu.isSelected());
		boolean isSelected = frame.getMenuManager().logScaleNodesMenu.isSelected();
		String menuText = "on";
		if (!isSelected) {
			menuText = "off";
		}
		oraController.addEventString("<Visualizer>Log Scale Nodes toggled " + menuText);

	}
	
	/**
	 * Toggle the link size representation
	 */
	
	public void logScaleEdgesMenu() {
		setLogScaleEdges(frame.getMenuManager().logScaleEdgesMenu.isSelected());
		boolean isSelected = frame.getMenuManager().logScaleEdgesMenu.isSelected();
		String menuText = "on";
		if (!isSelected) {
			menuText = "off";
		}

		oraController.addEventString("<Visualizer>Log Scale Edges toggled " + menuText);
	}

	public void defaultEdgeColorMenu() {
		// Installs the default color rule for the edge color property; edges with a custom-color
		// flag are not reset here.
		getViewData().getViewModel().addRule(EdgeColorRules.createColorByDefault(), ViewProperty.EDGE_COLOR);
		oraController.addEventString("<Visualizer>Links set to Default color");
	}

	public void sourceEdgeColorMenu() {
		// Builds a map from each model edge to its source canvas node so the rule can color the
		// edge like that node; if two canvas edges share one model edge, the later one's node
		// wins.
		Iterator allEdges = tgPanel.getAllEdges();
		if (allEdges == null) return;
		HashMap<Edge, TGNode> edgeNodeMap = new HashMap<Edge, TGNode>();
		while (allEdges.hasNext()) {
			TGEdge edge = (TGEdge) allEdges.next();
			// Each edge is flagged to use a custom color so the attached-node rule takes effect
			// when drawing.
			edge.setUseCustomColor(true);
			edgeNodeMap.put(edge.getEdge(), edge.from);
		}
		getViewData().getViewModel().addRule(EdgeColorRules.createColorByAttachedNode(edgeNodeMap), ViewProperty.EDGE_COLOR);
		oraController.addEventString("<Visualizer>Links set to Source Node's color");
 	}

	public void targetEdgeColorMenu() {
		Iterator allEdges = tgPanel.getAllEdges();
		HashMap<Edge, TGNode> edgeNodeMap = new HashMap<Edge, TGNode>();
		while (allEdges.hasNext()){
			TGEdge edge = (TGEdge) allEdges.next();
			edge.setUseCustomColor(true);
			// Same as the source version, but each model edge maps to its target node.
			edgeNodeMap.put(edge.getEdge(), edge.to);
		}
		getViewData().getViewModel().addRule(EdgeColorRules.createColorByAttachedNode(edgeNodeMap), ViewProperty.EDGE_COLOR);
		oraController.addEventString("<Visualizer>Links set to Target Node's color");
	}

	/**
	 * Toggle the display of mouse overs.
	 */
	public void showMouseOversMenu() {
		setShowMouseOvers(frame.getMenuManager().showMouseOversMenu.isSelected());
		boolean isSelected = frame.getMenuManager().showMouseOversMenu.isSelected();
		String menuText = "on";
		if (!isSelected) {
			menuText = "off";
		}
		oraController.addEventString("<Visualizer>Show Mouse Overs toggled " + menuText);
	}

	/**
	 * Set the node style to 'small'.
	 */
	public void smallEntityStyleMenu() {
		// The style is passed as a string key; the log text names what the user sees, so "small"
		// is logged as the Spot style.
		setEntityStyle("small");
		oraController.addEventString("<Visualizer>Nodes set to Spot style");

	}

	/**
	 * Set the node style to 'medium'.
	 */
	public void mediumEntityStyleMenu() {
		setEntityStyle("medium");
		oraController.addEventString("<Visualizer>Nodes set to Small Shape style");
	}

	/**
	 * Set the node style to 'large'.
	 */
	public void largeEntityStyleMenu() {
		setEntityStyle("large");
		oraController.addEventString("<Visualizer>Nodes set to Large Shape style");
	}
	/** Set background to black. */
	public void blackBackgroundMenu() {
		// Passes through setBackgroundAndFont so the label font color can change with the
		// background.
		setBackgroundAndFont(Color.BLACK);
		oraController.addEventString("<Visualizer>Background set to black");
	}

	/** Set background to white. */
	public void whiteBackgroundMenu() {
		setBackgroundAndFont(Color.WHITE);
		oraController.addEventString("<Visualizer>Background set to white");
	}
	/** Set background to a color of your choice. */
	public void customBackgroundMenu() {
		// Bring up a color chooser
		Color newColor = JColorChooser.showDialog(getFrame(),
				"Select a Background Color", null);
		// The chooser returns null when cancelled
		if (newColor == null) return;
		setBackgroundAndFont(newColor);
		// getRGB packs alpha and RGB into one signed int, so opaque white is logged as -1.
		oraController.addEventString("<Visualizer>Background set to a custom color with RGB " + newColor.getRGB());
	}
	
	/**
	 * Display a simple help menu
	 */
	public void aboutMenu() {
		// Delegates to the ora controller's about dialog rather than showing one of its own.
		getOraController().aboutMenu();
	}
	
	public void drillDownMenu() {
		// This handler and the ones after it each call toggle on one dialog or window owned by the
		// frame.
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
	public void legendMenu() {
		getFrame().getLegendDialog().toggle();
	}
	public void metaEntitiesMenu() {
		getFrame().getMetanodeDialog().toggle();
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
		// A dynamic meta-network, when present, sends the user to the dynamic over-time dialog
		// instead of the static one.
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
		getFrame().getVectorMapDialog().toggle();
	}

	public void showAllGraphsMenu() {
	}


	public boolean containsEdge(Graph graph, TGEdge edge) {
		// An edge counts as part of the graph only when its source is in the graph's source
		// nodeset, its target is in the target nodeset, and the graph holds the model edge.
		OrgNode sourceNode = edge.getFrom().getOrgNode();
		OrgNode targetNode = edge.getTo().getOrgNode();
		return graph.getSourceNodeClass().containsNode(sourceNode)
				&& graph.getTargetNodeClass().containsNode(targetNode)
				&& graph.containsEdge((Edge) edge.getMetaMatrixEdge());
	}

	public boolean containsNode(Graph graph, TGNode tgNode) {
		// A node counts as part of the graph when it belongs to either the source or the target
		// nodeset.
		return (graph.getSourceNodeClass().containsNode(tgNode.getOrgNode())
				|| graph.getTargetNodeClass().containsNode(tgNode.getOrgNode())
		);
	}

	/**
	 * This call shows the graph, but does not hide the ones that were
	 * already visible. This way, you can add graphs to the view if you like.
	 */
	protected void showGraph(Graph graph) {
		Nodeset sourceNodeset = graph.getSourceNodeClass();
		Nodeset targetNodeset = graph.getTargetNodeClass();
		// If it's a square matrix, a null second attribute will display fine
		if (sourceNodeset == targetNodeset) targetNodeset = null;

		// If it's not, however, the rule model needs two nodesets
		getViewModel().addRule(NodeVisibilityRules.createAddNodesetRule(sourceNodeset), ViewProperty.NODE_VISIBILITY);
		if (targetNodeset != null) {
			getViewModel().addRule(NodeVisibilityRules.createAddNodesetRule(targetNodeset), ViewProperty.NODE_VISIBILITY);
		}
		// The graph-based edge rule is added alongside any existing ones, which is why earlier
		// graphs stay visible.
		getViewModel().addRule(EdgeVisibilityRules.createByGraphRule(graph, true), ViewProperty.EDGE_VISIBILITY);

		// The casts require the super rules for node and edge visibility to be by-nodeset and
		// by-graph rules; any other kind throws ClassCastException.
		SuperByNodesetRule nodeRule = (SuperByNodesetRule) getViewModel().getSuperRule(ViewProperty.NODE_VISIBILITY);
		nodeRule.enableNodeset(sourceNodeset);
		if (targetNodeset != null) {
			nodeRule.enableNodeset(targetNodeset);
		}

		SuperByGraphRule edgeRule = (SuperByGraphRule) getViewModel().getSuperRule(ViewProperty.EDGE_VISIBILITY);
		edgeRule.enableGraph(graph);
		// Isolate hiding is reapplied because the new nodesets may add nodes with no visible
		// edges.
		if (hideIsolates()) hideIsolatedEntitiesMenu();

		// Jiggle and repaint make the canvas pick up the new visibility at once.
		tgPanel.jiggle();
		tgPanel.repaint();
	}


	public void setBlackAndWhiteOnly(boolean blackAndWhiteOnly) {
		this.blackAndWhiteOnly = blackAndWhiteOnly;
	}


	public boolean getBlackAndWhiteOnly() {
		return blackAndWhiteOnly;
	}

	public void setPrimaryColorOnly(boolean primaryColorOnly){
		this.primaryColorOnly = primaryColorOnly;
	}

	/**
	 * Whether only primary colors are used.
	 */
	public boolean getPrimaryColorOnly(){
		return primaryColorOnly;
	}



	public boolean getLogScaleEdges(){
		return logScaleEdges;
	}

	/**
	 * Fetches the nodesets and graphs of the current meta-network.
	 */
	public void calculateTransparency() {
		MetaMatrix matrix = getCurrentMetaMatrix();
		matrix.getNodesets();
		matrix.getGraphList();
	}
	
	public void loadIntoThisVisualizer(List<MetaMatrix> matricesToAdd) {
		// The current network is rebuilt from its original matrices: one per timeslice if slices
		// exist, otherwise the current meta-network alone.
		List<MetaMatrix> existingMatrices = new ArrayList<MetaMatrix>();
		if (getTimeslices() != null) {
			for (Iterator<Timeslice> iterator = getTimeslices().iterator(); iterator.hasNext();) {
				Timeslice timeslice = iterator.next();
				// get the original metamatrix
				existingMatrices.add(timeslice.getOriginalMatrix());
			}
		} else {
			// get the original metamatrix
			existingMatrices.add(getCurrentMetaMatrix());			
		}
		// ListUtils.union returns a new list with the existing matrices first, then the added
		// ones; duplicates are kept.
		List<MetaMatrix> allTheseMatrices = ListUtils.union(existingMatrices, matricesToAdd);
		MetaMatrix singleMetaMatrix = VisualizerFactory.createSingleMetaMatrix(allTheseMatrices, oraController);
		// get the earlier network and replace it with the combined network
		List<TGNode> visibleDrawableNodeList = getVisibleDrawableNodeList();
		// Nodes are taken from the front one at a time and deleted from the canvas until the
		// visible list is empty.
		while (!visibleDrawableNodeList.isEmpty()) {
			TGNode tgNode = (TGNode) visibleDrawableNodeList.get(0);
			visibleDrawableNodeList.remove(0);
			getTgPanel().deleteNode(tgNode);
		}

		visualizeMetaMatrix(singleMetaMatrix);

		// The current node style is read before reloading so the legend keeps the style in use.
		String oldLayout = getNodeStyle();
		reloadLegend(oldLayout);
		frame.multipleTimeSlices();
		// Timeslices are rebuilt from every source matrix against the combined network, so the
		// view switches to time-slice mode.
		Timeslice.createTimeslices(this, allTheseMatrices, singleMetaMatrix);
	}
	
	
	

	/**
	 * The original slices; they survive clustering and are what getOriginalTimeslices returns.
	 */
	private List<Timeslice> timeslices;
	/**
	 * Only stored and returned here, keyed as given to setDeltaNodes.
	 */
	private HashMap<Long, List<Timeslice.DeltaNode>> nodesByDates;

	/**
	 * Instead of passing around the array of nodes and edges that define
	 * each timeslice, just store the array here.
	 * @param timeslices	The full set of timeslices
	 */
	public void setTimeslices(List<Timeslice> timeslices) {
		// Both dialogs are reloaded every time the slices are replaced, and any earlier clustering
		// no longer applies.
		this.timeslices = timeslices;
		isClustered = false;
		clusters = null;
		frame.getOverTimeDialog().load(timeslices);
		frame.getVectorMapDialog().load(timeslices);
		
	}
	
	public void setDeltaNodes(HashMap<Long, List<Timeslice.DeltaNode>> nodesByDates) {
		this.nodesByDates = nodesByDates;
	}
	
	public HashMap<Long, List<Timeslice.DeltaNode>>  getDeltaNodes() {
		return nodesByDates;
	}

	/**
	 * When true, getTimeslices returns clusters instead of timeslices.
	 */
	private boolean isClustered = false;
	
	public List<Timeslice> getTimeslices() {
		// After cluster() is called this returns the clusters until new timeslices are set.
		if (isClustered) return clusters;
		return timeslices;
	}
	
	/**
	 * No matter what, this doesn't change if we cluster and get the clusters. 
	 * For historical views, you can use this method.
	 */
	public List<Timeslice> getOriginalTimeslices() {
		// Always the list last passed to setTimeslices, even after cluster is called.
		return timeslices;
	}


	/**
	 * If this is a timeslice that we've processed with clustering
	 */
	public void cluster(List<Timeslice> clusters) {
		// Stays in effect until setTimeslices resets the flag and clears the list.
		isClustered = true;
		this.clusters = clusters;
	}
	
	private List<Timeslice> clusters;
	/**
	 * The slice last shown; stays null until a show method sets it.
	 */
	private Timeslice currentTimeSlice = null;
	
	public Timeslice getCurrentTimeSlice() {
		return currentTimeSlice;
	}

	public void showTimeSlice(int timeindex, boolean useTimesliceLayout, boolean andZoomToFit) {
		// timeindex indexes getTimeslices(), so after clustering it picks a cluster; an index
		// outside that list throws IndexOutOfBoundsException.
		Timeslice timeslice = getTimeslices().get(timeindex);
		currentTimeSlice = timeslice;
		showOnlyTheseNodesAndEdges(timeslice.getNodelist(), timeslice.getEdgelist(), false, true);
		// Stored positions are applied only when the slice has a layout and the caller asks for
		// it; otherwise the current layout keeps running.
		if (timeslice.hasLayout() && useTimesliceLayout) {
			// Stop the motion
			stopLayout();
			// Jump the nodes to the locations on this timeslice
			for (Iterator<TGNode> iterator = timeslice.getNodelist().iterator(); iterator.hasNext();) {
				TGNode tgNode = iterator.next();
				// Each node in the slice must have a stored point, since point.x is read without a
				// null check.
				Point2D.Double point = timeslice.getPoint(tgNode);
				tgNode.setX(point.x);
				tgNode.setY(point.y);
			}
			getTgPanel().jiggle();
			getTgPanel().repaintAfterMove();
			// Do size to fit
			if (andZoomToFit) {
				// Zoom to fit runs only on this layout branch, after the nodes have been placed.
				runAutoZoom();
			}
		}
	}

	
	public void showTimeSlice(Timeslice timeslice, boolean useTimesliceLayout, boolean andZoomToFit) {
		// Takes the slice object directly, so it works with slices that are not in either list.
		showOnlyTheseNodesAndEdges(timeslice.getNodelist(), timeslice.getEdgelist(), false, true);
		if (timeslice.hasLayout() && useTimesliceLayout) {
			// Stop the motion
			stopLayout();
			// Jump the nodes to the locations on this timeslice
			for (Iterator<TGNode> iterator = timeslice.getNodelist().iterator(); iterator.hasNext();) {
				TGNode tgNode = iterator.next();
				Point2D.Double point = timeslice.getPoint(tgNode);
				tgNode.setX(point.x);
				tgNode.setY(point.y);
			}
			this.currentTimeSlice = timeslice;
			getTgPanel().jiggle();
			getTgPanel().repaintAfterMove();
			// Do size to fit
			if (andZoomToFit) {
				runAutoZoom();
			}
		}
	}

	@Override
	public MeasureContainer getMeasureContainer() {
		// Measures come from the canvas rather than from the meta-network.
		return tgPanel.getMeasureContainer();
	}

	@Override
	protected void refreshNetwork() {
		tgPanel.repaint();
	}

	public void showTheseTimeSlices(boolean[] slicesToView) {
		// Clear the selected entities
		deselectAllNodes();
		// Clearing the visible set first means only the slices chosen below are shown.
		tgPanel.getVisibleLocality().removeAll();
		
		// slicesToView is matched by position against the original timeslices, not the clusters,
		// and must not be longer than that list; with {false, true, true}, slices 1 and 2 are
		// shown and currentTimeSlice ends as slice 2.
		for (int i = 0; i < slicesToView.length; i++) {
			if (slicesToView[i]) {
				Timeslice timeslice = timeslices.get(i);
				currentTimeSlice = timeslice;
				
				List nodelist = timeslice.getNodelist();
				List edgelist = timeslice.getEdgelist();
				List<OrgNode> orgnodeList = new ArrayList<OrgNode>();
				List<Edge> edgeList = new ArrayList<Edge>();
				// The view-model rules work on model elements, so the slice's canvas nodes are
				// turned into their OrgNodes and its edges into their Edges.
				for (Iterator<TGNode> iterator = nodelist.iterator(); iterator.hasNext();) {
					TGNode tgNode = iterator.next();
					orgnodeList.add(tgNode.getOrgNode());
				}

				if (edgelist == null) return;
				for (Iterator<TGEdge> edgeIterator = edgelist.iterator(); edgeIterator.hasNext();) {
					TGEdge tgEdge = edgeIterator.next();
					edgeList.add(tgEdge.getEdge());
				}
				
				// One node rule and one edge rule are added for each chosen slice, in array order.
				getViewModel().addRule(GenericRules.createByElementListRule(orgnodeList, true), ViewProperty.NODE_VISIBILITY);
				getViewModel().addRule(GenericRules.createByElementListRule(edgeList, true), ViewProperty.EDGE_VISIBILITY);
			}
		}
		

		// Painting and jiggling happen once, after every chosen slice has added its rules.
		tgPanel.repaint();
		tgPanel.jiggle();
	}


	/**
	 * Toggle the display of edges.
	 */
	public void showLinksMenu() {
		boolean selected = frame.getMenuManager().showLinksMenu.isSelected();
		setShowEdges(selected);
		String menuText = "on";
		if (!selected) {
			menuText = "off";
		}
		oraController.addEventString("<Visualizer>Show Links toggled " + menuText);
	}

	
	/**
	 * Toggle the display of labels on nodes.
	 */
	public void showLabelsMenu() {
		// Reads the check box, which already shows the user's new choice.
		boolean selected = frame.getMenuManager().showLabelsMenu.isSelected();
		setShowLabels(selected);
		String menuText = "on";
		if (!selected) {
			menuText = "off";
		}
		oraController.addEventString("<Visualizer>Show Labels toggled " + menuText);
	}
	
	/** Unselects the other label style menus and resets labels to the default style. */
	public void labelDefaultMenu() {
		// Unticks all five positional label menus so only the default style shows as chosen.
		frame.getMenuManager().labelCenterMenu.setSelected(false);
		frame.getMenuManager().labelLeftMenu.setSelected(false);
		frame.getMenuManager().labelRightMenu.setSelected(false);
		frame.getMenuManager().labelTopMenu.setSelected(false);
		frame.getMenuManager().labelBottomMenu.setSelected(false);
		labelstyle = LabelStyle.Default;
		repaint();
		oraController.addEventString("<Visualizer>Labels set to Default style");
	}

}
