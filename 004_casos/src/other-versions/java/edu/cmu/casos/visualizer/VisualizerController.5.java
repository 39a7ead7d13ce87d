package edu.cmu.casos.visualizer;
import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosImageChooser;
import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperByGraphRule;
import edu.cmu.casos.fog.model.FuzzyGroup;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.touchgraph.TGException;
import edu.cmu.casos.visualizer.touchgraph.TGPoint2D;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;
import edu.cmu.casos.visualizer.touchgraph.graphelements.GraphEltSet;
import edu.cmu.casos.visualizer.touchgraph.graphelements.VisibleLocality;
import edu.cmu.casos.visualizer.touchgraph.view.MetaNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.undo.Undo;
import edu.cmu.casos.visualizer.undo.VisualizerUndoMethods;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.AttributeSet;
import org.freehep.graphics2d.VectorGraphics;

/**
 * This is responsible for handling the user interface elements of the Visualizer.
 * 
 */
public class VisualizerController extends DrawableController<TGNode, TGEdge> implements ViewModelChangeListener {
	/*
	 * This allows the creator of the Visualizer to temporarily stop the legend from reloading until all changes are made (efficiency reasons)
	 */
	private boolean turnOffLegendReload = false;
	private boolean allowPixelStyle = false;


	/**
	 * This method will turn off the auto reloading of the legend - this is used when several updates will be done at the same time (to avoid reloading too often)
	 * @param b true to stop reloading the legend, false to allow it again
	 */
	public void turnOffLegendReload(boolean b) {
		turnOffLegendReload = b;
	}
	
	/** 
	 * This will get a visible TGNode based on a label
	 * @param label
	 * @return the node based on a label or null if not found
	 */
	public TGNode getTGNode(String label) {
		for (TGNode node : getVisibleDrawableNodeList()) {
			// Exact, case-sensitive match; the first match wins when labels repeat. A null label
			// throws.
			if (label.compareTo(node.getLabel())==0) return node;
		}
		return null;
	}

	/** 
	 * This will get a TGNode based on a label *regardless* of hiding settings
	 * @param label
	 * @return the node based on a label or null if not found
	 */
	public TGNode getTGNodeIgnoringVisibility(String label) {
		for (TGNode node : getAllNodes().getNodeVector()) {
			if (label.compareTo(node.getLabel())==0) return node;
		}
		return null;
	}
	
	/** 
	 * This will get a visible TGNode based on an ID (full ID)
	 * @param id
	 * @return the node based on an ID or null if not found
	 */
	public TGNode getTGNodeByID(String id) {
		for (TGNode node : getVisibleDrawableNodeList()) {
			if (id.compareTo(node.getID())==0) return node;
		}
		return null;
	}

	/** 
	 * This will get a TGNode based on an ID (full ID) *regardless* of hiding settings
	 * @param id
	 * @return the node based on an ID or null if not found
	 */
	public TGNode getTGNodeByIDIgnoringVisibility(String id) {
		for (TGNode node : getAllNodes().getNodeVector()) {
			if (id.compareTo(node.getID())==0) return node;
		}
		return null;
	}


	/**
	 * Will get a TGNode based on an OrgNode
	 * @param node the node for which you wish to find the TGNode
	 * @return the TGNode associated with the OrgNode.
	 */
	public TGNode getTGNode(OrgNode node) {
		for (TGNode tgnode: getAllNodes().getNodeVector()) {
			// Matches by identity, not equality.
			if (tgnode.getOrgNode()==node) {
				return tgnode;
			}
		}
		return null;
	}

	/**
	 * This gets the TGNode based on a NodeSet ID and a Node ID
	 * @param nodeSetID the nodeset ID
	 * @param nodeID the node ID
	 * @return the TGNode specified
	 */
	public TGNode getTGNode(String nodeSetID, String nodeID) {
		for (TGNode node : getAllNodes().getNodeVector()) {
			// Both ids match ignoring case. Every node must have an OrgNode with a container.
			if (node.getOrgNode().getContainer().getId().equalsIgnoreCase(nodeSetID)
					&& node.getOrgNode().getId().equalsIgnoreCase(nodeID)) {
				return node;
			}
		} 
		return null;
	}

	/**
	 * Gets all nodes from the GraphEltSet as a list (used by drawableController)
	 */
	public List<TGNode> getAllNodesAsList() {
		return getAllNodes().getNodeVector();
	}

	//------------------------------------------------------------------------------
	//  Updated Menu Options
	//------------------------------------------------------------------------------

	/**
	 * This runs the layout algorithm
	 */
	public void runLayoutButtonClicked(){
		tgPanel.tgLayout.start();
		jiggle();
	}

	/**
	 * starts the layout.
	 */
	public void startLayout(){
		runLayoutButtonClicked();
	}
	
	/** 
	 * Stops the layout
	 */
	public void stopLayout(){
		tgPanel.tgLayout.stop();
	}
	
	/** 
	 * queries if the layout is running or not
	 * @return whether the layout is running or not
	 */
	public boolean isLayoutRunning(){
		// Reports the menu check state, not the layout itself; startLayout and stopLayout do not
		// change it.
		return frame.getMenuManager().runActiveLayoutMenu.isSelected();
	}

	
	/**
	 * This shows all entities except isolates
	 */
	public void showAllEntitiesExceptIsolatesMenu(){
	    	showAllEntitiesMenu();
	    	// The menu check is set before hiding, so the menu state matches the view.
	    	frame.getMenuManager().hideIsolatedEntitiesMenu.setSelected(true);
	    	hideIsolatedEntitiesMenu();
	}


	/** 
	 * This will add the current visible metamatrix to the Ora main window as a new network
	 */
	public void addMetaMatrixToOraMenu(){
		JOptionPane.showMessageDialog(frame, "<html>This option allows you to add the <b>currently visible</b><br>network(s) to Ora for analysis.", "Add To Ora", JOptionPane.INFORMATION_MESSAGE);
		MetaMatrix metaMatrix = getVisibleMetaMatrix();
		// Every call adds another meta-network with the same id.
		metaMatrix.setId("New Meta-Network");
		oraController.getDatasetModel().add(metaMatrix);
		getOraController().addEventString("<Visualizer>Meta Network added to Ora's menu");
	}

	/** 
	 * Gets the pointer to the Ora controller
	 */
	public OraController getOraController(){
		return oraController;
	}
	
	/**
	 * Turns on / off pinning of a node. This is will cause the node to no longer be draggable, basically
	 * @param node the node to pin / unpin
	 * @param truth true if pinning on, false if pinning off
	 */
	public void pinNode (TGNode node, boolean truth) {
	    if (node==null) return;
	    node.setPinned(truth);
	}

	
	//  Standard Measures Menu

	public void computeStandardMeasuresMenu() {
	    MetaMatrix oraMetaMatrix = getCurrentMetaMatrix();
	    MetaMatrix visibleMetaMatrix = getVisibleMetaMatrix();

		// Centralities use only the visible network; the other measures use the whole current
		// meta-network.
		computeMeasure(visibleMetaMatrix, "totalDegreeCentrality", false);
		computeMeasure(visibleMetaMatrix, "betweennessCentrality", false);
		computeMeasure(visibleMetaMatrix, "eigenvectorCentrality", false);
		computeMeasure(oraMetaMatrix, "cognitiveDemand", false);
		computeMeasure(oraMetaMatrix, "resourceExclusivity", false);
		computeMeasure(oraMetaMatrix, "taskExclusivity", false);
		computeMeasure(oraMetaMatrix, "knowledgeExclusivity", false);
	}

	// Node Scaling and Sizing Menu
	/** 
	 * This will set the measure to scale to and will scale all the nodes appropriately
	 * @param measure The measure to scale elements to
	 */
	private void setMeasureToScaleTo (String measure) {
		// The measure id is kept even when there is no scaler, so getScaleEntities still reports
		// scaling as on.
		scaledMeasureId = measure;
		/* Collect the measure value of every visible node so the scaler can find
		 * the range to scale the elements to
		 */
		List<Double> highestAndLowestScores = new ArrayList<Double>();
		// Nodes with no value for the measure are skipped. If none have one, an empty list is
		// passed to the scaler.
		for (TGNode node : visibleLocality.getNodeVector()) {
			Float tempF = getDrawableNodeMeasureValue(measure, node);
			if (tempF!=null) highestAndLowestScores.add(tempF.doubleValue());
		}
		
		if (highestAndLowestScores != null && nodeScaler != null){
			nodeScaler.setScale(highestAndLowestScores);
		}
		
	}
	
	public boolean getScaleEntities(){
	    // Null or empty means scaling is off.
	    return (scaledMeasureId != null && scaledMeasureId.length() > 0);
	}
		

	
	/**
	 * Called when the node size changes; updates the maximum scaled node size.
	 */
	public void spinnerChanged () {
		int value = getSpotNodeSize();

		// The largest scaled node is 18 more than the toolbar size: size 10 gives 28.
		if (nodeScaler != null) nodeScaler.setMaximumScaledValue(value+18);
		
	    model.setStringValue("Visualizer Node Style", entityStyle);
	    frame.updateNodeStyleMenus(entityStyle);
		frame.getLegendDialog().repaint();
	    repaint();
	}


	private String entityStyle;
	
	/**
	 * This changes the node style sheet
	 * @param style to change style too (pixel, small, medium, or large)
	 */
	public void setEntityStyle(String style) {
		entityStyle = style;
		tgPanel.updateEntityRenderers();
		model.setStringValue("Visualizer Node Style", entityStyle);
		frame.updateNodeStyleMenus(style);

		// Calls the frame directly, so this repaint ignores turnOffLegendReload.
		frame.repaintLegend();
	}
	
	/** 
	 * This will get the String representing the node's style
	 * @return the node's style in String format
	 */
	public String getNodeStyle(){
		return entityStyle;
	}
	
	/** 
	 * This sets the entity style to the next bigger size in increments of small, medium, large
	 */
	public void toggleNodeSizeMenu(){
		Class c = this.getClass();
		try {
			// Undo finds revertNodeSize by reflection, so it must stay public and take no
			// arguments. If the lookup fails, the error is printed and the size still advances.
			Undo.push(c.getMethod("revertNodeSize"),new Object[] {},this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    advanceNodeSize();
	}

	/**
	 * This will advance node size
	 */
	public void advanceNodeSize() {
		// entityStyle starts as null, so a style must be set before this runs. Cycle: pixel,
		// small, medium, large, then small, or pixel when allowPixelStyle is set. Unknown styles
		// stay unchanged.
		String curStyle = getNodeStyle();
		String newStyle;
		if (curStyle.equals("pixel")) {
			newStyle = "small";
		} else 
		if (curStyle.equals("small")) {
			newStyle = "medium";
		} else if (curStyle.equals("medium")) { 
			newStyle = "large";
		} else if (curStyle.equals("large") && allowPixelStyle ==false){ 
			newStyle = "small";
		} else if (curStyle.equals("large") && allowPixelStyle){ 
			newStyle = "pixel";
		} else {
			newStyle = curStyle;
		}
		setEntityStyle(newStyle);
	}
	
	/**
	 * Steps back one size; small wraps to large, undoing the large-to-small wrap. Pixel and
	 * unknown styles stay unchanged.
	 */
	public void revertNodeSize () {
		String curStyle = getNodeStyle();
		String newStyle;
		if (curStyle.equals("small")) {
			newStyle = "large";
		} else if (curStyle.equals("medium")) { 
			newStyle = "small";
		} else if (curStyle.equals("large")) { 
			newStyle = "medium";
		} else {
			newStyle = curStyle;
		}
		setEntityStyle(newStyle);

	}

	//-------------------------------------------
	// Internals
	//-------------------------------------------

	private VisualizerFrame frame;
	private TouchgraphCanvas tgPanel;
	private VisibleLocality visibleLocality;
	
	public void setSocialInsightFrame (VisualizerFrame fr) {
	    this.frame = fr;
	}
	
	//------------------------------------------------------------------------------
	//  Support for meta-networks and Edge Operations
	//------------------------------------------------------------------------------
		
	
	private float edgeWidth = 0.25f;
	
	/** 
	 * This will bring up the window for the FOG
	 */
	public void showFOGWindow() {
		frame.getGroupViewerWindow().setVisible(true);
	}
	
	/**
	 * Makes a node visible
	 * @param n a TGNode to show. 
	 * @see #showNode(TGNode, boolean)
	 * @see #hideNode(TGNode)
	 */
	public void showNode(TGNode n) throws TGException {
		showNode(n, false);
	}


	/**
	 * Makes a node visible
	 * @param n a TGNode to show.
	 * @param bringCloser Boolean telling whether or not to bring the node onto the
	 * 						current locality, if neccessary
	 * @see #hideNode(TGNode)
	 */
	public void showNode(TGNode n, boolean bringCloser) throws TGException {
		visibleLocality.addNode(n, bringCloser);
	}


	public void hideNode (TGNode tgn) {
		// The ring is cleared before removal, so a node shown again later starts without it.
		tgn.setShowRing(false);
		visibleLocality.removeNode(tgn);
	}

	/**
	 * This will repaint the TouchGraph
	 */
	public void repaint(){
		frame.repaint();
	}


    public void hideEdge(TGEdge edge) {

    	if ( edge == null ) return;

		tgPanel.hideEdge(edge);

	}

    public void showEdge(TGEdge edge){
            tgPanel.showEdge(edge);
    }
    //-------------------------------------------
    // Menus
    //-------------------------------------------

    public void showSaveImageChooser(final TouchgraphLayoutPanel tgLayoutPanel, final TouchgraphCanvas tgPanel, final boolean onlyShowSVGXMLFilter){

    	CasosImageChooser chooser = new CasosImageChooser(getPreferencesModel());

    	chooser.setAcceptAllFileFilterUsed(false);


    	List<ImageBuilder.Format> list = Arrays.asList(ImageBuilder.Format.values());

    	for ( Iterator<ImageBuilder.Format> i = list.iterator(); i.hasNext(); ){

    		ImageBuilder.Format format = i.next();
    		// Each call adds the format's filter and selects it, so the last format is preselected
    		// unless the SVG filter below replaces it.
    		chooser.setFileFilter(format.getFilter());

    	}

    	javax.swing.filechooser.FileFilter xmlFilter = new FileFilter(){

    		public String getDescription() {
    			return "SVG format (in-house)";
    		}

    		public boolean accept(File f) {
    			// Directories must be accepted so the user can browse into them. The extension
    			// test ignores case.
    			if (f.isDirectory()) return true;
    			if (f.getName().toUpperCase().endsWith(".SVG")) return true;
    			return false;
    		}

    	};

    	if (onlyShowSVGXMLFilter) chooser.setFileFilter(xmlFilter);

    	int res = chooser.showSaveDialog(tgLayoutPanel);

    	// Only the approve result (0) of the save dialog writes a file; cancel or error does
    	// nothing.
    	if (res==0){

    		// The chooser scale is a percentage: 150 becomes 1.5.
    		double i = (double) chooser.getScale() / (double) 100.0;
    		boolean useGrayscale = chooser.useGrayscale();
    		String path = chooser.getSelectedFile().getAbsolutePath();

    		// The in-house SVG writer returns straight away on success. On an IOException it falls
    		// through to the format-based writer below.
    		if (chooser.getFileFilter() == xmlFilter){

    			try {
    				ImageBuilder.writeSvgInHouseFromImage(path, this);
    				return;
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}

    		if (path.length() != 0){
    			File file = null;
    			try {
    				// The format is looked up by the selected filter's description, so each
    				// format's filter description must be one fromDescription recognises.
    				file = ImageBuilder.writeFileFromImage(null, path, this, ImageBuilder.Format.fromDescription(chooser.getFileFilter().getDescription()), i, useGrayscale);
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    			JOptionPane.showMessageDialog(
    					frame, "<html>Image file saved to: <br>" + file.getAbsolutePath());
    		}
    	}

    }

    


    public BufferedImage getVisualizerImage () {
		return writeImageToBitmap(tgPanel.getWidth(), tgPanel.getHeight());
    }

	/**
	 * Gets the visualizer image after applying the given image parameters
	 * @param parameters the image parameters, or null to take the image as it is
	 */
	public BufferedImage getVisualizerImage(ImageBuilder.ImageParameters parameters) {
		return getVisualizerImage(parameters, false);
	}

	public BufferedImage getVisualizerImage(ImageBuilder.ImageParameters parameters, boolean embedNodeData) {
		return getVisualizerImage(parameters, embedNodeData, -1.0);
	}

	/**
	 * Gets the visualizer image after applying the given image parameters
	 * @param parameters the image parameters, or null to take the image as it is
	 * @param embedNodeData whether to hide the view center, zoom and the node positions and colors in the image
	 * @param scale the scale of the image; a negative value means 1.0
	 */
	public BufferedImage getVisualizerImage(ImageBuilder.ImageParameters parameters, boolean embedNodeData, double scale) {
		if (parameters != null) {
			trace.out("prepare image");
			prepareImage(parameters);
			trace.out("done preparing");
			// The delay gives the layout and zoom started in prepareImage time to run. The layout
			// is then stopped so nodes stay put while drawing. An interrupt is only printed, and
			// the image is still taken.
			try {
				Thread.sleep(parameters.timeDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			stopLayout();
			// Starts a zoom only if none is running, so one already in progress is not restarted.
			if (!tgPanel.touchgraphMainPanel.getZoomScroll().isCurrentlyZooming()) {
				runAutoZoom();
			}
			// wait until the zoom has finished
			while (tgPanel.touchgraphMainPanel.getZoomScroll().isCurrentlyZooming()) {}
		}
		BufferedImage image = writeImageToBitmap(tgPanel.getWidth(), tgPanel.getHeight(), scale);
		if (embedNodeData) {
			TGPoint2D drawCenter = tgPanel.touchgraphMainPanel.getHVScroll().getDrawCenter();
			// Embedded text is "1 x y zoom" followed by " id drawX drawY rgb" for each visible
			// node. The header and zoom each end with a space, so two spaces come before the first
			// node.
			String header = "1 " + drawCenter.x + " " + drawCenter.y + " ";
			int zoom = tgPanel.touchgraphMainPanel.getZoomScroll().getZoomSB().getValue();
			String data = header.concat(zoom + " ");
			for (TGNode node : getVisibleDrawableNodeList()) {
				String nodeData = node.getID() + " " + node.getDrawX() + " " + node.getDrawY() + " "
						+ node.getColor().getRGB();
				data = data.concat(" " + nodeData);
			}
			// The text goes into the image returned by user_space, and that image is returned
			// instead of the plain bitmap.
			BufferedImage dataImage = Steganography.user_space(image);
			Steganography.add_text(dataImage, data);
			return dataImage;
		}
		return image;
	}

	/**
	 * Applies the image parameters to the visualizer before an image is taken
	 * @param parameters the image parameters
	 */
	private void prepareImage(ImageBuilder.ImageParameters parameters) {
		// Visibility changes come before the ego network and path finder. jiggle and runAutoZoom
		// come last so the layout and zoom fit the final visible set.
		frame.setImageSize(parameters.width, parameters.height);
		setEntityStyle(parameters.entitySize);
		setShowLabels(parameters.showLabels);
		setBackgroundAndFont(getColor(parameters.backgroundColor));
		if (parameters.makeGrayscale) {
			frame.getTgPanel().setGrayscale(true);
		}
		if (parameters.hideIDList != null) {
			hideNodesByID(parameters.hideIDList);
		}
		if (parameters.hideIsolates) {
			hideIsolatedEntitiesMenu(true);
		}
		if (parameters.hidePendants) {
			hidePendantEntitiesMenu();
		}
		if (parameters.hideRecursive) {
			recursivelyHidePendantsAndIsolatesMenu();
		}
		if (parameters.egoNetwork != null) {
			ImageBuilder.showEgoNetwork(this, parameters.egoNetwork, parameters.egoNetworkFilterEdges);
		}
		if (parameters.pathFinderList != null) {
			ImageBuilder.showPathFinder(this, parameters.pathFinderList);
		}
		if (parameters.showImages) {
			loadNodeImagesMenu();
		}
		showSelfLoops(parameters.showSelfLoops);
		// Sets the field directly, so edge weights are not recomputed here as setShowEdgeWeights
		// would do.
		showEdgeWeights = parameters.showEdgeWeights;
		frame.getMenuManager().showEdgeArrowsMenu.setSelected(parameters.showArrows);
		jiggle();
		runAutoZoom();
	}

	/**
	 * Hides the nodes in the list
	 * @param list entries of the form "nodeID,nodesetID"
	 */
	private void hideNodesByID(List list) {
		List nodesToHide = new ArrayList();
		// Each entry must hold a comma. One without a comma throws ArrayIndexOutOfBoundsException,
		// and text after a second comma is ignored.
		for (String entry : (List<String>) list) {
			String[] parts = entry.split(",");
			String nodeID = parts[0];
			String nodesetID = parts[1];
			nodesToHide.add(getCurrentMetaMatrix().getNodeset(nodesetID).getNode(nodeID));
		}
		// One rule with false hides all listed nodes at once.
		getViewModel().addRule(GenericRules.createByElementListRule(nodesToHide, false), ViewProperty.NODE_VISIBILITY);
	}

	/**
	 * @param name the color name
	 * @return black for "black", white otherwise
	 */
	private Color getColor(String name) {
		// Any name other than "black", in any case, gives white. A null name throws.
		if (name.equalsIgnoreCase("black")) {
			return Color.black;
		}
		return Color.white;
	}

	/**
	 * Draws the visible graph into a bitmap
	 * @param width the width of the graph area
	 * @param height the height of the graph area
	 * @param scale the scale of the image; a negative value means 1.0
	 * @return the image
	 */
	public BufferedImage writeImageToBitmap(int width, int height, double scale) {
		// Any negative scale, such as the -1.0 passed by the overloads, means an unscaled image.
		if (scale < 0.0) {
			scale = 1.0;
		}
		// Transparency is turned off and adornments on for every visible node before painting.
		tgPanel.setTransparencyOptions((GraphEltSet) tgPanel.getVisibleNodes(), false);
		tgPanel.enableNodeAdornments((GraphEltSet) tgPanel.getVisibleNodes(), true);
		// Sizes are truncated: width 801 at scale 1.5 gives 1201. The graphics are scaled by the
		// same factor so the drawing fills the image. A scale of 0 gives a zero size, which
		// BufferedImage rejects.
		int scaledWidth = (int) (width * scale);
		int scaledHeight = (int) (height * scale);
		BufferedImage image;
		if (tgPanel.isGrayscale()) {
			image = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_BYTE_GRAY);
		} else {
			image = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_RGB);
		}
		VectorGraphics graphics = VectorGraphics.create(image.createGraphics());
		graphics.scale(scale, scale);
		tgPanel.paintGraphElements(graphics);
		tgPanel.writeTitleToBitmap(graphics);
		return image;
	}

	private BufferedImage writeImageToBitmap(int width, int height) {
		return writeImageToBitmap(width, height, -1.0);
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

	/**
	 * Repaints the legend unless legend reloading is turned off
	 */
	public void repaintLegend() {
		// While reloading is off, calls are dropped, not queued; the caller must reload once it
		// turns reloading back on.
		if (!turnOffLegendReload) {
			frame.repaintLegend();
		}
	}

	/**
	 * Reloads the legend unless legend reloading is turned off
	 */
	public void reloadLegend(String s) {
		if (!turnOffLegendReload) {
			frame.reloadLegend(s);
		}
	}

	public void setShowArrows(boolean show) {
		frame.getMenuManager().showEdgeArrowsMenu.setSelected(show);
		repaint();
		repaintLegend();
	}

	public boolean getShowArrows() {
		return frame.getMenuManager().showEdgeArrowsMenu.isSelected();
	}

	public int getSpotNodeSize() {
		return frame.getToolBar().getEntitySize();
	}

    private List<? extends FuzzyGroup> currentFuzzyGroups;

    public List<? extends FuzzyGroup> getFuzzyGroups(){
    	return currentFuzzyGroups;
    }

	/**
	 * Shows the fuzzy groups: each group becomes a meta node linked to its
	 * members by edges weighted by their membership.
	 * 
	 * @param fuzzyGroups The list of FuzzyGroup 
	 */
    public void showFuzzyGroups(
    		List<? extends FuzzyGroup> fuzzyGroups) {

    	this.currentFuzzyGroups = fuzzyGroups;

    	((SuperByGraphRule)this.getViewModel().getSuperRule(ViewProperty.EDGE_VISIBILITY)).disableAll(getCurrentMetaMatrix().getGraphList());

    	this.startLayout();


    	int groupNumber = 1;
    	List nodeList = new ArrayList();
    	List edgeList = new ArrayList();

    	for (FuzzyGroup fltime : fuzzyGroups)
    	{
    		// Groups are numbered from 1, and the number is used as both id and label of the meta
    		// node.
    		MetaNode tgn = new MetaNode(Integer.toString(groupNumber), Integer.toString(groupNumber), this.tgPanel);
    		
    		try {
    			this.showNode(tgn);
    		} catch (TGException e) {
    			e.printStackTrace();
    		}
    		TGPoint2D tgp2d = this.tgPanel.getDrawCenter();
    		tgn.setDrawX(tgp2d.x);
    		tgn.setDrawY(tgp2d.y);

    		// The draw position was set by hand, so the layout position is synced from it.
    		this.tgPanel.updatePosFromDraw(tgn);

    		nodeList.add(tgn.getOrgNode());

    		for (OrgNode on : fltime.getMembers()){
    			TGNode tn = this.getDrawableNode(on);
    			tgn.addComponentNode(tn);

    			// The edge weight in both arguments is the member's membership, cast to float.
    			TGEdge te = new TGEdge(tn,tgn, (float)fltime.getMembership(on), (float)fltime.getMembership(on),this);
    			this.showEdge(te);
    			edgeList.add(te.getEdge());
    			// Members are listed too, so the visibility rule keeps them shown. A member of
    			// several groups is listed more than once.
    			nodeList.add(tn.getOrgNode());

    		}
    		groupNumber++;
    	}

    	// Have to take nodes along as well
    	this.getViewModel().addRule(GenericRules.createByElementListRule(nodeList,true), ViewProperty.NODE_VISIBILITY);

    	this.getViewModel().addRule(GenericRules.createByElementListRule(edgeList,true), ViewProperty.EDGE_VISIBILITY);

    	this.jiggle();
    	this.repaint();
    }

	/**
	 * This will run the tree layout.
	 */
	public void runTreeLayoutMenu() {
		oraController.addEventString("<Visualizer>Run Tree Layout called");
	    VisualizerUndoMethods.pushLayout(this, false);
		BayesNetLayout tg = new BayesNetLayout(this);
		tg.doLayout();
	}

	/**
	 * This runs a circular layout with the pendants placed outside.
	 */
	public void runCircleLayoutPendantsOutsideMenu() {
		oraController.addEventString("<Visualizer>Run Circular Layout called");
	    VisualizerUndoMethods.pushLayout(this, false);
		CircularLayout tg = new CircularLayout(this);
		tg.doLayout(true);
	}

	/**
	 * This runs a circular layout based on betweenness.
	 */
	public void runCircleLayoutHighBetweennessMenu() {
		oraController.addEventString("<Visualizer>Run Circular Layout called");
	    VisualizerUndoMethods.pushLayout(this, false);
		CircularLayout tg = new CircularLayout(this);
		tg.doBetweennessLayout(true);
	}

	/**
	 * This runs a hierarchy layout
	 */
	public void runHierarchyLayoutMenu() {
		oraController.addEventString("<Visualizer>Run Hierarchy Layout called");
		// Unlike the tree and circular layouts, this and the box layout push no undo entry.
		new HierarchyLayout(this).doLayout();
	}

	/**
	 * This will run the Box Layout.
	 */
	public void runBoxLayoutMenu() {
		oraController.addEventString("<Visualizer>Run Box Layout called");
		
	
		BoxLayout td = new BoxLayout(this);
		td.doLayout();
	}
	

	//------------------------------------------------------------------------------
	//  Analysis Menu Methods
	//------------------------------------------------------------------------------

	private boolean showEdgeWeights;

	/**
	 * This will turn on or off the showing of edge Weights
	 * @param show whether or not to show edge weights
	 */
	public void setShowEdgeWeights(boolean show){
		// Weights are computed before the flag is set, so the repaint draws current values.
		// Turning weights off recomputes nothing.
		if (show) computeEdgeWeights(logScaleEdges);
		this.showEdgeWeights = show;
		repaint();
	}
	
	
	/**
	 * This will determine whether we are showing edge weights.
	 * @return Return whether we are showing edge weights
	 * @see #setShowEdgeWeights(boolean)
	 */
	public boolean getShowEdgeWeights(){
		return showEdgeWeights;
	}

	/** 
	 * This removes all the edges in the visualizer
	 */
	public void removeAllEdges(){
		// The edge map is cleared along with the panel's edges, so the two stay in step.
		orgEdgeMap.clear();
		tgPanel.removeAllEdges();
	}


	/**
	 * This will allow the user to set the title of their image
	 */
	public void setTitleMenu() {
		// Cancel returns null, and null is logged and passed on as the title.
		String title = JOptionPane.showInputDialog(frame, "Set the title", "Set Title", JOptionPane.QUESTION_MESSAGE);
		oraController.addEventString("<Visualizer>Title set to "+title);
		tgPanel.setTitle(title);
	}
	
	/** 
	 * Gives an attribute set to the visualizer to add to the title
	 * @param set the Attribute set to add to the title
	 */
	public void setAttributeSet(AttributeSet set){
		tgPanel.giveAttributeSet(set);
	}

	public void setTitleFontMenu() {
		FontChooser.getNewFont(this);
		oraController.addEventString("<Visualizer>Set Title Font called");
	}



	public OraMeasuresModel getMeasuresModel() {
		return oraController.getOraMeasuresModel();
	}


	public float getEdgeWidth() {
		return edgeWidth;
	}


	public void setEdgeWidth(float edgeWidth) {
		// The stored width is one eighth of the argument. setEdgeWidth(2) makes getEdgeWidth()
		// return 0.25, the initial value.
		this.edgeWidth = edgeWidth/8f;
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

}
