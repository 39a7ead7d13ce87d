/*
 * Builds the visualizer's menu bar from the visualizer menu file and keeps typed handles to its
 * actions and menus in fields. registerMenus fills those fields by looking up each entry by key.
 * It also sets the starting state: some items are hidden or disabled, and default choices for
 * label placement, title, link weight labels and meta-node display are marked selected. Until
 * registerMenus runs, every field is null.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.gui.CasosMenuBar;
import edu.cmu.casos.gui.CasosMenuManager;
import edu.cmu.casos.util.MenuBuilder.CasosAction;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Menu Manager for the ORA Visualizer.
 * Manages creation and registration of Visualizer menus and menu actions
 * 
 */
public class VisualizerMenuManager extends CasosMenuManager<VisualizerController> {
	// ATTRIBUTES 
	public CasosAction autoZoomMenu;
	/**
	 * Public fields let other classes read and toggle these actions directly. Each is assigned in
	 * registerMenus from the action whose key mostly matches the field name without the Menu
	 * suffix.
	 */
	public CasosAction runActiveLayoutMenu;
	public CasosAction stopActiveLayoutMenu;
	public CasosAction toggleNodeSizeMenu;
	public CasosAction blackAndWhiteOnlyMenu;
	public CasosAction primaryColorMenu;
	/**
	 * Colour scheme choices; none of them is marked selected here.
	 */
	public CasosAction grayscaleMenu;

	public CasosAction reduceVisualizationComplexityMenu;

	public CasosAction sceneSelectorMenu;
	public CasosAction pathFinderMenu;

	public CasosAction showEdgesMenu;
	public CasosAction smallEntityStyleMenu;
	public CasosAction mediumEntityStyleMenu;
	public CasosAction largeEntityStyleMenu;
	public CasosAction showMouseOversMenu;
	public CasosAction showSelfLoopsMenu;
	public CasosAction sphereOfInfluenceMenu;
	public CasosAction backwardsInfluenceMenu;
	/**
	 * Disabled as soon as it is registered.
	 */
	public CasosAction overTimeMenu; 
	public CasosAction nodeShaperMenu;
	public CasosAction showEdgeColorMenu;
	/**
	 * Looked up under the key drillDown.
	 */
	public CasosAction drillDownWindowMenu;
	public CasosAction groupViewerMenu;
	/**
	 * Holds the action under the key propagationDialog; unlike its neighbours, the field name has
	 * no Menu suffix.
	 */
	public CasosAction propagationDialog;

	public CasosAction legendMenu;

	public CasosAction addEdgeMenu; 
	public CasosAction addNodeMenu;
	public CasosAction addNodeSpecialMenu;

	public CasosAction hideIsolatedEntitiesMenu;
	public CasosAction isolateColumnMenu;
	public CasosAction keySetSelectorMenu;

	/**
	 * Looked up under the key linkSelector, not linkFinder.
	 */
	public CasosAction linkFinderMenu;


	public CasosAction entityStatusMenu;
	public CasosAction nodeLocatorMenu;

	/**
	 * Label placement choices. labelDefault is marked selected at registration without a null
	 * check, so that key must exist in the menu file.
	 */
	public CasosAction labelLeftMenu;
	public CasosAction labelRightMenu;
	public CasosAction labelTopMenu;
	public CasosAction labelBottomMenu;
	public CasosAction labelCenterMenu;
	public CasosAction labelDefaultMenu;

	/**
	 * Title placement choices. titleTop is marked selected at registration alongside showTitle, so
	 * both keys must exist.
	 */
	public CasosAction titleTopMenu;
	public CasosAction titleBottomMenu;
	public CasosAction titleLeftMenu;
	public CasosAction titleRightMenu;
	public CasosAction titleCenterMenu;

	public CasosAction showTitleMenu;
	public CasosAction showLinksMenu; 
	public CasosAction showLabelsMenu;

	public CasosAction showEdgeArrowsMenu; 
	public CasosAction curveLinksYesSquareMenu;  
	public CasosAction curveLinksNoSquareMenu; 
	public CasosAction showCurvedLinksMenu;
	public CasosAction showLinkWeightLabelsMenu;

	public CasosAction runDefaultLayoutMenu;
	public CasosAction runDefaultLayoutForLargeMenu;
	/**
	 * Held as a JMenu rather than an action, and hidden as soon as it is registered.
	 */
	public JMenu runnablePluginMenu;

	public CasosAction logHiddenNodesToEventMenu;
	public CasosAction logHiddenNodesToFileMenu;
	public CasosAction measureChartsEnabledMenu;

	public CasosAction showLinkWeightValueLabelsMenu;
	public CasosAction showLinkWeightSignLabelsMenu;
	/**
	 * Disabled at registration, like overTimeMenu.
	 */
	public CasosAction transparencyMenu;
	/**
	 * Plain menu items, package-private, taken from the bar with getMenu rather than getAction.
	 * colorByAttributeMenu comes from the key colorEntitiesByAttribute, and visualizeGIS starts
	 * disabled.
	 */
	JMenuItem colorByAttributeMenu;
	JMenuItem visualizeGISMenu;
	JMenu saveSpecialMenu;

	public CasosAction showEdgeWeightsMenu;
	public CasosAction showEdgeWeightsPercentMenu;
	public CasosAction showEdgeWeightsByMultipleLinksMenu;
	/**
	 * Looked up under the key showEdgeWeightsLog; the relative-size action below uses
	 * showEdgeWeightsRelative.
	 */
	public CasosAction showEdgeWeightsByLogScaleMenu;
	public CasosAction showEdgeWeightsByRelativeSizeMenu;
	public CasosAction showEdgeRigidityMenu;

	/**
	 * Meta-node edge modes; absolute edges starts selected when that action is present.
	 */
	public CasosAction metaNodesProportionalEdgesMenu;
	public CasosAction metaNodesAbsoluteEdgesMenu;
	public CasosAction metaNodesBlockModelEdgesMenu;

	public CasosAction allowClickEdit;
	public CasosAction showArrowsMenu;

	public CasosAction logScaleNodesMenu;


	/**
	 * Display modes for the component nodes of meta nodes; hiding them starts selected when that
	 * action is present.
	 */
	public CasosAction metaNodeHideComponentNodesMenu;
	public CasosAction metaNodeShowComponentNodesMenu;
	public CasosAction metaNodeShowComponentNodesWithBoxMenu;
	public CasosAction metaNodeShowComponentNodesWithPolygonMenu;

	/**
	 * Building the menu bar is left to the inherited createMenubar, which is given the visualizer
	 * menu file and the name visualizer.
	 */
	public VisualizerMenuManager(VisualizerController controller) {
		super(controller);
		createMenubar(VisualizerConstants.getVisualizerMenuFile(), "visualizer");
	}

	/**
	 * Creates All (function) menus
	 */
	public void registerMenus(CasosMenuBar menubar){
		// Actions come from the inherited menuBar field, whereas the getMenu calls use the menubar
		// parameter.
		blackAndWhiteOnlyMenu = menuBar.getAction("blackAndWhiteOnly");
		primaryColorMenu = menuBar.getAction("primaryColor");
		grayscaleMenu = menuBar.getAction("grayscale");
		reduceVisualizationComplexityMenu = menuBar.getAction("reduceVisualizationComplexity");
		sceneSelectorMenu = menuBar.getAction("sceneSelector");
		showEdgesMenu = menuBar.getAction("showEdges");
		smallEntityStyleMenu = menuBar.getAction("smallEntityStyle");  
		mediumEntityStyleMenu= menuBar.getAction("mediumEntityStyle");

		// The cast requires the saveSpecial entry to be a JMenu; any other item type would throw
		// ClassCastException.
		saveSpecialMenu = (JMenu)menubar.getMenu("saveSpecial");
		runnablePluginMenu = (JMenu)menuBar.getMenu("runnablePluginMenu");
		// Dereferenced without a null check, so this entry must be in the menu file; the plugin
		// menu starts hidden.
		runnablePluginMenu.setVisible(false);
		visualizeGISMenu = menubar.getMenu("visualizeGIS");
		visualizeGISMenu.setEnabled(false);

		largeEntityStyleMenu= menuBar.getAction("largeEntityStyle");  
		addEdgeMenu=menuBar.getAction("addEdge");
		addNodeMenu= menuBar.getAction("addNode");
		addNodeSpecialMenu = menuBar.getAction("addNodeSpecial");

		showMouseOversMenu=menuBar.getAction("showMouseOvers");
		drillDownWindowMenu=menuBar.getAction("drillDown");
		sphereOfInfluenceMenu=menuBar.getAction("sphereOfInfluence");
		backwardsInfluenceMenu=menuBar.getAction("backwardsInfluence");
		overTimeMenu=menuBar.getAction("overTime");

		nodeShaperMenu = menuBar.getAction("nodeShaper");
		showEdgeColorMenu = menuBar.getAction("showEdgeColor");
		pathFinderMenu = menuBar.getAction("pathFinder");
		showSelfLoopsMenu= menuBar.getAction("showSelfLoops");
		groupViewerMenu=menuBar.getAction("groupViewer");
		propagationDialog = menuBar.getAction("propagationDialog");
		legendMenu = menuBar.getAction("legend");

		hideIsolatedEntitiesMenu = menuBar.getAction("hideIsolatedEntities");  
		isolateColumnMenu= menuBar.getAction("isolateColumn");
		keySetSelectorMenu=menuBar.getAction("keySetSelector");

		linkFinderMenu= menuBar.getAction("linkSelector");

		autoZoomMenu=menuBar.getAction("autoZoom");
		runActiveLayoutMenu=menuBar.getAction("runActiveLayout");
		stopActiveLayoutMenu = menuBar.getAction("stopActiveLayout");
		toggleNodeSizeMenu = menuBar.getAction("toggleNodeSize");
		entityStatusMenu = menuBar.getAction("entityStatus");
		nodeLocatorMenu = menuBar.getAction("nodeLocator");
		colorByAttributeMenu = menubar.getMenu("colorEntitiesByAttribute");
		showEdgeWeightsMenu=menuBar.getAction("showEdgeWeights");
		showEdgeWeightsPercentMenu=menuBar.getAction("showEdgeWeightsPercent");
		showEdgeRigidityMenu=menuBar.getAction("showEdgeRigidity");
		metaNodesProportionalEdgesMenu=menuBar.getAction("metaNodesProportionalEdges");
		metaNodesAbsoluteEdgesMenu=menuBar.getAction("metaNodesAbsoluteEdges");

		metaNodeHideComponentNodesMenu=menuBar.getAction("metaNodeHideComponentNodes");
		// Only this action and the absolute-edges one below are null-checked before being
		// selected. The default settings at the end dereference their actions directly.
		if(metaNodeHideComponentNodesMenu != null){
			metaNodeHideComponentNodesMenu.setSelected(true);
		}
		metaNodeShowComponentNodesMenu=menuBar.getAction("metaNodeShowComponentNodes");
		metaNodeShowComponentNodesWithBoxMenu=menuBar.getAction("metaNodeShowComponentNodesWithBox");
		metaNodeShowComponentNodesWithPolygonMenu=menuBar.getAction("metaNodeShowComponentNodesWithPolygon");

		if(metaNodesAbsoluteEdgesMenu != null){
			metaNodesAbsoluteEdgesMenu.setSelected(true);
		}
		metaNodesBlockModelEdgesMenu=menuBar.getAction("metaNodesBlockModelEdges");
		showEdgeWeightsByMultipleLinksMenu=menuBar.getAction("showEdgeWeightsByMultipleLinks");
		showEdgeWeightsByLogScaleMenu=menuBar.getAction("showEdgeWeightsLog");
		showEdgeWeightsByRelativeSizeMenu=menuBar.getAction("showEdgeWeightsRelative");
		allowClickEdit = menuBar.getAction("allowClickEdit");
		showArrowsMenu = menuBar.getAction("showArrows");
		logScaleNodesMenu = menuBar.getAction("logScaleNodes");

		labelLeftMenu = menuBar.getAction("labelLeft");
		labelRightMenu = menuBar.getAction("labelRight");
		labelTopMenu = menuBar.getAction("labelTop");
		labelBottomMenu = menuBar.getAction("labelBottom");
		labelCenterMenu = menuBar.getAction("labelCenter");
		labelDefaultMenu = menuBar.getAction("labelDefault");

		labelDefaultMenu.setSelected(true);// Default is set to be on

		showLinksMenu=menuBar.getAction("showLinks");
		curveLinksYesSquareMenu=menuBar.getAction("curveLinksYesSquare");
		curveLinksNoSquareMenu=menuBar.getAction("curveLinksNoSquare");

		showLabelsMenu=menuBar.getAction("showLabels");

		titleTopMenu = menuBar.getAction("titleTop");
		titleBottomMenu = menuBar.getAction("titleBottom");
		titleLeftMenu = menuBar.getAction("titleLeft");
		titleRightMenu = menuBar.getAction("titleRight");
		titleCenterMenu = menuBar.getAction("titleCenter");

		showTitleMenu=menuBar.getAction("showTitle");

		showEdgeArrowsMenu=menuBar.getAction("showEdgeArrows");
		showCurvedLinksMenu=menuBar.getAction("showCurvedLinks");
		showLinkWeightLabelsMenu=menuBar.getAction("showLinkWeightLabels");
		logHiddenNodesToEventMenu=menuBar.getAction("logHiddenNodesToEvent");
		logHiddenNodesToFileMenu=menuBar.getAction("logHiddenNodesToFile");
		measureChartsEnabledMenu=menuBar.getAction("measureChartsEnabled");
		showLinkWeightSignLabelsMenu = menuBar.getAction("showLinkWeightSignLabels");
		showLinkWeightValueLabelsMenu = menuBar.getAction("showLinkWeightValueLabels");
		transparencyMenu = menuBar.getAction("transparency");

		runDefaultLayoutMenu = menuBar.getAction("runDefaultLayout");
		runDefaultLayoutForLargeMenu = menuBar.getAction("runDefaultLayoutForLarge");

		showTitleMenu.setSelected(true);// Default is set to be on
		titleTopMenu.setSelected(true);

		// Link weight labels start out showing values, while the over-time and transparency
		// actions start disabled.
		showLinkWeightValueLabelsMenu.setSelected(true);
		overTimeMenu.setEnabled(false);
		transparencyMenu.setEnabled(false);
	}

	/**
	 * Exposes the inherited menu bar, the same object registerMenus reads its actions from.
	 */
	public CasosMenuBar getMenuBar() {
		return menuBar;
	}
}
