/*
 * Builds the visualizer's menu bar from the XML menu definition and keeps direct references to its
 * actions and menus so other code can read and change their state. The constructor hands the menu
 * file path to createMenubar. registerMenus then looks up each entry by its key string, stores it
 * in a field and applies starting states such as hidden, disabled or preselected items. Most
 * lookups go through the inherited menuBar field, while a few menus are read from the bar
 * argument, and getMenuBar returns that same inherited field.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.Utils.CasosMenuBar;
import edu.cmu.casos.Utils.CasosMenuManager;
import edu.cmu.casos.Utils.MenuBuilder;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Parameterized with VisualizerController, the type the superclass constructor receives as its
 * controller.
 */
public class VisualizerMenuManager extends CasosMenuManager<VisualizerController> {

    /**
     * Public handles to single menu actions, assigned in registerMenus; by Java's field defaults
     * each is null until that method has run.
     */
    public MenuBuilder.CasosAction autoZoomMenu;
    public MenuBuilder.CasosAction runActiveLayoutMenu;
    public MenuBuilder.CasosAction stopActiveLayoutMenu;
    public MenuBuilder.CasosAction toggleNodeSizeMenu;
    public MenuBuilder.CasosAction blackAndWhiteOnlyMenu;
    public MenuBuilder.CasosAction primaryColorMenu;
    public MenuBuilder.CasosAction grayscaleMenu;
    public MenuBuilder.CasosAction reduceVisualizationComplexityMenu;
    public MenuBuilder.CasosAction sceneSelectorMenu;
    public MenuBuilder.CasosAction pathFinderMenu;
    public MenuBuilder.CasosAction showEdgesMenu;
    public MenuBuilder.CasosAction smallEntityStyleMenu;
    public MenuBuilder.CasosAction mediumEntityStyleMenu;
    public MenuBuilder.CasosAction largeEntityStyleMenu;
    public MenuBuilder.CasosAction showMouseOversMenu;
    public MenuBuilder.CasosAction showSelfLoopsMenu;
    public MenuBuilder.CasosAction sphereOfInfluenceMenu;
    public MenuBuilder.CasosAction backwardsInfluenceMenu;
    public MenuBuilder.CasosAction overTimeMenu;
    public MenuBuilder.CasosAction nodeShaperMenu;
    public MenuBuilder.CasosAction showEdgeColorMenu;
    public MenuBuilder.CasosAction drillDownWindowMenu;
    public MenuBuilder.CasosAction groupViewerMenu;
    public MenuBuilder.CasosAction propagationDialog;
    public MenuBuilder.CasosAction legendMenu;
    public MenuBuilder.CasosAction addEdgeMenu;
    public MenuBuilder.CasosAction addNodeMenu;
    public MenuBuilder.CasosAction addNodeSpecialMenu;
    public MenuBuilder.CasosAction hideIsolatedEntitiesMenu;
    public MenuBuilder.CasosAction isolateColumnMenu;
    public MenuBuilder.CasosAction keySetSelectorMenu;
    public MenuBuilder.CasosAction linkFinderMenu;
    public MenuBuilder.CasosAction metaEntitiesMenu;
    public MenuBuilder.CasosAction entityStatusMenu;
    public MenuBuilder.CasosAction nodeLocatorMenu;
    public MenuBuilder.CasosAction labelLeftMenu;
    public MenuBuilder.CasosAction labelRightMenu;
    public MenuBuilder.CasosAction labelTopMenu;
    public MenuBuilder.CasosAction labelBottomMenu;
    public MenuBuilder.CasosAction labelCenterMenu;
    public MenuBuilder.CasosAction labelDefaultMenu;
    public MenuBuilder.CasosAction titleTopMenu;
    public MenuBuilder.CasosAction titleBottomMenu;
    public MenuBuilder.CasosAction titleLeftMenu;
    public MenuBuilder.CasosAction titleRightMenu;
    public MenuBuilder.CasosAction titleCenterMenu;
    public MenuBuilder.CasosAction showTitleMenu;
    public MenuBuilder.CasosAction showLinksMenu;
    public MenuBuilder.CasosAction showLabelsMenu;
    public MenuBuilder.CasosAction showEdgeArrowsMenu;
    public MenuBuilder.CasosAction curveLinksYesSquareMenu;
    public MenuBuilder.CasosAction curveLinksNoSquareMenu;
    public MenuBuilder.CasosAction showCurvedLinksMenu;
    public MenuBuilder.CasosAction showLinkWeightLabelsMenu;
    public MenuBuilder.CasosAction runDefaultLayoutMenu;
    public MenuBuilder.CasosAction runDefaultLayoutForLargeMenu;

    /**
     * Looked up from menuBar and hidden in registerMenus, so it starts out invisible until other
     * code shows it.
     */
    public JMenu runnablePluginMenu;
    public MenuBuilder.CasosAction logHiddenNodesToEventMenu;
    public MenuBuilder.CasosAction logHiddenNodesToFileMenu;
    public MenuBuilder.CasosAction showLinkWeightValueLabelsMenu;
    public MenuBuilder.CasosAction showLinkWeightSignLabelsMenu;
    public MenuBuilder.CasosAction showLinkAttributeLabelsMenu;
    public MenuBuilder.CasosAction transparencyMenu;
    /**
     * Package-private, unlike most fields here, so only code in this package can reach these three
     * menu items.
     */
    JMenuItem colorByAttributeMenu;
    JMenuItem visualizeGISMenu;
    JMenu saveSpecialMenu;
    public MenuBuilder.CasosAction showEdgeWeightsMenu;
    public MenuBuilder.CasosAction showEdgeRigidityMenu;
    public MenuBuilder.CasosAction metaNodesProportionalEdgesMenu;
    public MenuBuilder.CasosAction metaNodesAbsoluteEdgesMenu;
    public MenuBuilder.CasosAction metaNodesBlockModelEdgesMenu;

    public MenuBuilder.CasosAction showEdgeWeightsByMultipleLinksMenu;
    public MenuBuilder.CasosAction allowClickEdit;
    public MenuBuilder.CasosAction showArrowsMenu;
    public MenuBuilder.CasosAction logScaleNodesMenu;
    public MenuBuilder.CasosAction logScaleEdgesMenu;

    public MenuBuilder.CasosAction metaNodeHideComponentNodesMenu;
    public MenuBuilder.CasosAction metaNodeShowComponentNodesMenu;
    public MenuBuilder.CasosAction metaNodeShowComponentNodesWithBoxMenu;
    public MenuBuilder.CasosAction metaNodeShowComponentNodesWithPolygonMenu;

    /**
     * Java requires super(controller) to come first; createMenubar then receives the menu file
     * path from VisualizerConstants together with the "visualizer" string.
     */
    public VisualizerMenuManager(VisualizerController controller) {
        super(controller);
        createMenubar(VisualizerConstants.getVisualizerMenuFile(), "visualizer");
    }

    /**
     * Each field is bound to the entry whose key string is passed in, and keys do not always match
     * field names: linkFinderMenu uses "linkSelector". Only two results are null-checked before
     * use; every other dereference below assumes its key resolved to a non-null object, or a
     * NullPointerException is thrown.
     */
    public void registerMenus(CasosMenuBar bar) {
        blackAndWhiteOnlyMenu = menuBar.getAction("blackAndWhiteOnly");
        primaryColorMenu = menuBar.getAction("primaryColor");
        grayscaleMenu = menuBar.getAction("grayscale");
        reduceVisualizationComplexityMenu = menuBar.getAction("reduceVisualizationComplexity");
        sceneSelectorMenu = menuBar.getAction("sceneSelector");
        showEdgesMenu = menuBar.getAction("showEdges");
        smallEntityStyleMenu = menuBar.getAction("smallEntityStyle");
        mediumEntityStyleMenu = menuBar.getAction("mediumEntityStyle");
        // Read from the bar argument rather than menuBar and cast to JMenu; a result that is not a
        // JMenu throws ClassCastException.
        saveSpecialMenu = (JMenu) bar.getMenu("saveSpecial");

        // Fetched from menuBar, unlike saveSpecialMenu above, and hidden at once; this throws if
        // the lookup gives null.
        runnablePluginMenu = (JMenu) menuBar.getMenu("runnablePluginMenu");
        runnablePluginMenu.setVisible(false);

        // Starts disabled and stays greyed out until other code enables it again.
        visualizeGISMenu = bar.getMenu("visualizeGIS");
        visualizeGISMenu.setEnabled(false);

        largeEntityStyleMenu = menuBar.getAction("largeEntityStyle");
        addEdgeMenu = menuBar.getAction("addEdge");
        addNodeMenu = menuBar.getAction("addNode");
        addNodeSpecialMenu = menuBar.getAction("addNodeSpecial");
        showMouseOversMenu = menuBar.getAction("showMouseOvers");
        drillDownWindowMenu = menuBar.getAction("drillDown");
        sphereOfInfluenceMenu = menuBar.getAction("sphereOfInfluence");
        backwardsInfluenceMenu = menuBar.getAction("backwardsInfluence");
        overTimeMenu = menuBar.getAction("overTime");
        nodeShaperMenu = menuBar.getAction("nodeShaper");
        showEdgeColorMenu = menuBar.getAction("showEdgeColor");
        pathFinderMenu = menuBar.getAction("pathFinder");
        showSelfLoopsMenu = menuBar.getAction("showSelfLoops");
        groupViewerMenu = menuBar.getAction("groupViewer");
        propagationDialog = menuBar.getAction("propagationDialog");
        legendMenu = menuBar.getAction("legend");
        hideIsolatedEntitiesMenu = menuBar.getAction("hideIsolatedEntities");
        isolateColumnMenu = menuBar.getAction("isolateColumn");
        keySetSelectorMenu = menuBar.getAction("keySetSelector");
        linkFinderMenu = menuBar.getAction("linkSelector");
        metaEntitiesMenu = menuBar.getAction("metaEntities");

        autoZoomMenu = menuBar.getAction("autoZoom");

        runActiveLayoutMenu = menuBar.getAction("runActiveLayout");
        stopActiveLayoutMenu = menuBar.getAction("stopActiveLayout");
        toggleNodeSizeMenu = menuBar.getAction("toggleNodeSize");
        entityStatusMenu = menuBar.getAction("entityStatus");
        nodeLocatorMenu = menuBar.getAction("nodeLocator");
        // Kept as a plain JMenuItem taken from bar, not a CasosAction, so its state is changed
        // through the Swing item directly.
        colorByAttributeMenu = bar.getMenu("colorEntitiesByAttribute");

        showEdgeWeightsMenu = menuBar.getAction("showEdgeWeights");
        showEdgeRigidityMenu = menuBar.getAction("showEdgeRigidity");
        metaNodesProportionalEdgesMenu = menuBar.getAction("metaNodesProportionalEdges");
        metaNodesAbsoluteEdgesMenu = menuBar.getAction("metaNodesAbsoluteEdges");

        metaNodeHideComponentNodesMenu = menuBar.getAction("metaNodeHideComponentNodes");
        // Selected only when the lookup returned an object, so a null result is skipped rather
        // than dereferenced; this makes hiding component nodes the starting choice.
        if (metaNodeHideComponentNodesMenu != null) {
            metaNodeHideComponentNodesMenu.setSelected(true);
        }

        metaNodeShowComponentNodesMenu = menuBar.getAction("metaNodeShowComponentNodes");
        metaNodeShowComponentNodesWithBoxMenu = menuBar.getAction("metaNodeShowComponentNodesWithBox");
        metaNodeShowComponentNodesWithPolygonMenu = menuBar.getAction("metaNodeShowComponentNodesWithPolygon");

        // The same guarded preselection for proportional meta-node edges; it does not depend on
        // the hide-component result above.
        if (metaNodesProportionalEdgesMenu != null) {
            metaNodesProportionalEdgesMenu.setSelected(true);
        }

        metaNodesBlockModelEdgesMenu = menuBar.getAction("metaNodesBlockModelEdges");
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
        // Not null-checked, unlike the two meta-node defaults, so the labelDefault key must
        // resolve; it becomes the starting label position.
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
        showCurvedLinksMenu = menuBar.getAction("showCurvedLinks");
        showLinkWeightLabelsMenu = menuBar.getAction("showLinkWeightLabels");
        logHiddenNodesToEventMenu = menuBar.getAction("logHiddenNodesToEvent");
        logHiddenNodesToFileMenu = menuBar.getAction("logHiddenNodesToFile");
        showLinkWeightSignLabelsMenu = menuBar.getAction("showLinkWeightSignLabels");
        showLinkAttributeLabelsMenu = menuBar.getAction("showLinkAttributeLabels");
        showLinkWeightValueLabelsMenu = menuBar.getAction("showLinkWeightValueLabels");
        transparencyMenu = menuBar.getAction("transparency");
        runDefaultLayoutMenu = menuBar.getAction("runDefaultLayout");
        runDefaultLayoutForLargeMenu = menuBar.getAction("runDefaultLayoutForLarge");

        // These selections must come after every lookup above, since moving them earlier would
        // dereference a field that is still null; by default the title is shown, placed at the
        // top.
        showTitleMenu.setSelected(true);
        titleTopMenu.setSelected(true);

        // Of the three link-label actions fetched above (value, sign, attribute), only the value
        // one is preselected.
        showLinkWeightValueLabelsMenu.setSelected(true);

        // The over-time and transparency actions start disabled; both dereference fetched results,
        // so they throw if either key gave null.
        overTimeMenu.setEnabled(false);
        transparencyMenu.setEnabled(false);
    }

    /**
     * Returns the inherited menuBar field, the same object most registerMenus lookups read from.
     */
    @Override
    public CasosMenuBar getMenuBar() {
        return menuBar;
    }
}
