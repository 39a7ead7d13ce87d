/*
 * Builds the visualizer's menu bar from the "visualizer" menu set and keeps a named handle to each
 * action and submenu, so other code can read or change their state. The constructor has the
 * inherited menu manager create the bar. registerMenus then looks each item up by its string id,
 * stores it in a field, and last of all sets the starting selection, enabled and visible states.
 * Every field declared here is assigned only in registerMenus, so each stays null until that
 * method has run.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.Utils.CasosMenuBar;
import edu.cmu.casos.Utils.CasosMenuManager;
import edu.cmu.casos.Utils.MenuBuilder;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The controller type given here is the one passed up to the superclass in the constructor.
 */
public class VisualizerMenuManager extends CasosMenuManager<VisualizerController> {
    /**
     * Each public CasosAction field holds the action found under an id that usually matches the
     * field name minus "Menu"; a few ids differ, as noted where they are looked up.
     */
    public MenuBuilder.CasosAction autoZoomMenu,  runActiveLayoutMenu, stopActiveLayoutMenu;
    public MenuBuilder.CasosAction  toggleNodeSizeMenu;

    public MenuBuilder.CasosAction  blackAndWhiteOnlyMenu,  primaryColorMenu, grayscaleMenu, pathFinderMenu, showEdgesMenu,
            smallEntityStyleMenu,  mediumEntityStyleMenu;
    public MenuBuilder.CasosAction  largeEntityStyleMenu;
    public MenuBuilder.CasosAction  showMouseOversMenu, showSelfLoopsMenu, sphereOfInfluenceMenu, backwardsInfluenceMenu,
            overTimeMenu,  nodeShaperMenu,  vectorMapsMenu, showEdgeColorMenu, drillDownWindowMenu,  groupViewerMenu, propagationDialog;
    public MenuBuilder.CasosAction legendMenu;
    public MenuBuilder.CasosAction addEdgeMenu, addNodeMenu, addNodeSpecialMenu;
    public MenuBuilder.CasosAction hideIsolatedEntitiesMenu, isolateColumnMenu, keySetSelectorMenu, linkFinderMenu,
            metaEntitiesMenu,  entityStatusMenu, nodeLocatorMenu;
    public MenuBuilder.CasosAction labelLeftMenu,  labelRightMenu,  labelTopMenu,
            labelBottomMenu,  labelCenterMenu,  labelDefaultMenu;
    public MenuBuilder.CasosAction titleTopMenu,  titleBottomMenu,  titleLeftMenu,
            titleRightMenu,  titleCenterMenu;
    public MenuBuilder.CasosAction  showTitleMenu,  showLinksMenu,  showLabelsMenu,  showEdgeArrowsMenu,
            curveLinksYesSquareMenu,
            curveLinksNoSquareMenu,  showLinkWeightLabelsMenu;
    public MenuBuilder.CasosAction runDefaultLayoutMenu, runDefaultLayoutForLargeMenu;

    // menu holding the runnable plugins
    public JMenu    runnablePluginMenu;

    public MenuBuilder.CasosAction  logHiddenNodesToEventMenu,  logHiddenNodesToFileMenu;

    public MenuBuilder.CasosAction  showLinkWeightValueLabelsMenu,  showLinkWeightSignLabelsMenu;
    public MenuBuilder.CasosAction  transparencyMenu;

    /**
     * These package-private items are plain Swing menus fetched through the mb argument rather
     * than through the inherited menuBar field.
     */
    JMenuItem   colorByAttributeMenu,   visualizeGISMenu;
    JMenu   saveSpecialMenu;
    public MenuBuilder.CasosAction showEdgeWeightsMenu;
    public MenuBuilder.CasosAction showEdgeWeightsByMultipleLinksMenu;

    public MenuBuilder.CasosAction  allowClickEdit,   showArrowsMenu;

    public MenuBuilder.CasosAction  logScaleNodesMenu,  logScaleEdgesMenu;

    public VisualizerMenuManager(VisualizerController controller) {
        super(controller);
        // The "visualizer" id picks which menu set the inherited builder creates; the ids looked
        // up in registerMenus come from that set.
        createMenubar("visualizer");
    }

    /**
     * Most lookups use the inherited menuBar field, while saveSpecial, visualizeGIS and
     * colorEntitiesByAttribute come from the mb parameter. Every item dereferenced below must
     * resolve to a non-null object, otherwise a NullPointerException stops registration partway
     * and leaves the later fields unset.
     */
    public void registerMenus(CasosMenuBar mb) {
        blackAndWhiteOnlyMenu = menuBar.getAction("blackAndWhiteOnly");
        primaryColorMenu = menuBar.getAction("primaryColor");
        grayscaleMenu = menuBar.getAction("grayscale");
        showEdgesMenu = menuBar.getAction("showEdges");
        smallEntityStyleMenu = menuBar.getAction("smallEntityStyle");
        mediumEntityStyleMenu = menuBar.getAction("mediumEntityStyle");


        // The cast needs the "saveSpecial" entry to be a JMenu; any other item type throws
        // ClassCastException here.
        saveSpecialMenu = (JMenu) mb.getMenu("saveSpecial");

        // The plugin submenu starts hidden and stays out of view until other code calls
        // setVisible(true) on it.
        runnablePluginMenu = (JMenu) menuBar.getMenu("runnablePluginMenu");
        runnablePluginMenu.setVisible(false);
        
        // GIS visualization starts disabled; this item is stored as a JMenuItem, so no cast is
        // needed.
        visualizeGISMenu = mb.getMenu("visualizeGIS");
        visualizeGISMenu.setEnabled(false);

        largeEntityStyleMenu = menuBar.getAction("largeEntityStyle");
        addEdgeMenu = menuBar.getAction("addEdge");
        addNodeMenu = menuBar.getAction("addNode");
        addNodeSpecialMenu = menuBar.getAction("addNodeSpecial");
        showMouseOversMenu = menuBar.getAction("showMouseOvers");

        // The id differs from the field name: "drillDown" fills drillDownWindowMenu.
        drillDownWindowMenu = menuBar.getAction("drillDown");

        sphereOfInfluenceMenu = menuBar.getAction("sphereOfInfluence");
        backwardsInfluenceMenu = menuBar.getAction("backwardsInfluence");
        overTimeMenu = menuBar.getAction("overTime");
        nodeShaperMenu = menuBar.getAction("nodeShaper");
        vectorMapsMenu = menuBar.getAction("vectorMaps");
        showEdgeColorMenu = menuBar.getAction("showEdgeColor");
        propagationDialog = menuBar.getAction("propagationDialog");
        pathFinderMenu = menuBar.getAction("pathFinder");
        showSelfLoopsMenu = menuBar.getAction("showSelfLoops");
        groupViewerMenu = menuBar.getAction("groupViewer");
        legendMenu = menuBar.getAction("legend");

        hideIsolatedEntitiesMenu = menuBar.getAction("hideIsolatedEntities");
        isolateColumnMenu = menuBar.getAction("isolateColumn");
        keySetSelectorMenu = menuBar.getAction("keySetSelector");
        // The id differs from the field name: "linkSelector" fills linkFinderMenu.
        linkFinderMenu = menuBar.getAction("linkSelector");
        metaEntitiesMenu = menuBar.getAction("metaEntities");

        autoZoomMenu = menuBar.getAction("autoZoom");
        runActiveLayoutMenu = menuBar.getAction("runActiveLayout");
        
        stopActiveLayoutMenu = menuBar.getAction("stopActiveLayout");

        toggleNodeSizeMenu = menuBar.getAction("toggleNodeSize");
        entityStatusMenu = menuBar.getAction("entityStatus");

        nodeLocatorMenu = menuBar.getAction("nodeLocator");


        // The id differs from the field name: "colorEntitiesByAttribute" fills
        // colorByAttributeMenu.
        colorByAttributeMenu = mb.getMenu("colorEntitiesByAttribute");

        showEdgeWeightsMenu = menuBar.getAction("showEdgeWeights");
        showEdgeWeightsByMultipleLinksMenu = menuBar.getAction("showEdgeWeightsByMultipleLinks");

        allowClickEdit = menuBar.getAction("allowClickEdit");
        showArrowsMenu = menuBar.getAction("showArrows");

        logScaleNodesMenu = menuBar.getAction("logScaleNodes");
        logScaleEdgesMenu = menuBar.getAction("logScaleEdges");


        labelLeftMenu = menuBar.getAction("labelLeft");
        labelRightMenu = menuBar.getAction("labelRight");
        labelTopMenu = menuBar.getAction("labelTop");
        labelBottomMenu = menuBar.getAction("labelBottom");
        labelCenterMenu = menuBar.getAction("labelCenter");
        labelDefaultMenu = menuBar.getAction("labelDefault");
        // Makes the default placement the starting choice among the six label position actions
        // looked up just above.
        labelDefaultMenu.setSelected(true);
        showLinksMenu = menuBar.getAction("showLinks");
        showLabelsMenu = menuBar.getAction("showLabels");
        titleTopMenu = menuBar.getAction("titleTop");
        titleBottomMenu = menuBar.getAction("titleBottom");
        titleLeftMenu = menuBar.getAction("titleLeft");
        titleRightMenu = menuBar.getAction("titleRight");
        titleCenterMenu = menuBar.getAction("titleCenter");
        showTitleMenu = menuBar.getAction("showTitle");
        showEdgeArrowsMenu = menuBar.getAction("showEdgeArrows");
        curveLinksYesSquareMenu = menuBar.getAction("curveLinksYesSquare");
        curveLinksNoSquareMenu = menuBar.getAction("curveLinksNoSquare");
        showLinkWeightLabelsMenu = menuBar.getAction("showLinkWeightLabels");

        logHiddenNodesToEventMenu = menuBar.getAction("logHiddenNodesToEvent");
        logHiddenNodesToFileMenu = menuBar.getAction("logHiddenNodesToFile");
        
        showLinkWeightSignLabelsMenu = menuBar.getAction("showLinkWeightSignLabels");
        showLinkWeightValueLabelsMenu = menuBar.getAction("showLinkWeightValueLabels");
        transparencyMenu = menuBar.getAction("transparency");
        runDefaultLayoutMenu = menuBar.getAction("runDefaultLayout");
        runDefaultLayoutForLargeMenu = menuBar.getAction("runDefaultLayoutForLarge");


        // These starting states come last because each one dereferences a field that must already
        // be assigned above; moving them earlier would hit a null field. The title is shown at the
        // top, link weight labels start as values rather than signs, and the over-time, vector map
        // and transparency tools start disabled.
        showTitleMenu.setSelected(true);
        titleTopMenu.setSelected(true);
        showLinkWeightValueLabelsMenu.setSelected(true);
        overTimeMenu.setEnabled(false);
        vectorMapsMenu.setEnabled(false);
        transparencyMenu.setEnabled(false);
    }
}
