/*
 * Binds the visualizer's menu bar, created from the "visualizer" definition, to named fields so
 * that other code can read and change menu state. The constructor asks the superclass to create
 * the bar. registerMenus then looks up each action or submenu by a string key, stores it in a
 * field, and sets the starting state: some entries are hidden, disabled or preselected. Every
 * field declared here is assigned in registerMenus. Most keys are the field name without its Menu
 * suffix, with a few exceptions noted below. getMenuBar returns the same inherited bar that the
 * lookups read from.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.Utils.CasosMenuBar;
import edu.cmu.casos.Utils.CasosMenuManager;
import edu.cmu.casos.Utils.MenuBuilder;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Registers menus for visualizer.
 */
public class VisualizerMenuManager extends CasosMenuManager<VisualizerController> {
    /**
     * Public action handles, each set in registerMenus from a string key lookup. They hold null
     * until that method runs, so reading them earlier yields nothing.
     */
    public MenuBuilder.CasosAction autoZoomMenu;
    public MenuBuilder.CasosAction runActiveLayoutMenu;
    public MenuBuilder.CasosAction stopActiveLayoutMenu;
    public MenuBuilder.CasosAction toggleNodeSizeMenu;

    /**
     * Colour scheme, entity size and view tool actions. drillDownWindowMenu breaks the naming
     * pattern and is bound to the key drillDown. propagationDialog uses its own name as the key.
     */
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

    /**
     * linkFinderMenu is looked up under the key linkSelector, not linkFinder. A rename on either
     * side must be matched in the menu definition.
     */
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
    public MenuBuilder.CasosAction showLinkWeightLabelsMenu;
    public MenuBuilder.CasosAction runDefaultLayoutMenu;
    public MenuBuilder.CasosAction runDefaultLayoutForLargeMenu;
    /**
     * Fetched with getMenu and cast to JMenu because it is a whole submenu rather than one action.
     * It starts hidden.
     */
    public JMenu runnablePluginMenu;
    public MenuBuilder.CasosAction logHiddenNodesToEventMenu;
    public MenuBuilder.CasosAction logHiddenNodesToFileMenu;
    public MenuBuilder.CasosAction showLinkWeightValueLabelsMenu;
    public MenuBuilder.CasosAction showLinkWeightSignLabelsMenu;
    public MenuBuilder.CasosAction showLinkAttributeLabelsMenu;
    public MenuBuilder.CasosAction transparencyMenu;

    /**
     * These three are package-private, unlike the public actions. They are also the ones read from
     * the menubar parameter of registerMenus instead of the inherited menuBar field.
     */
    JMenuItem colorByAttributeMenu;
    JMenuItem visualizeGISMenu;
    JMenu saveSpecialMenu;

    /**
     * Edge weight, scaling and meta-node display options. In registerMenus, the proportional-edges
     * and hide-component-nodes entries are preselected when they exist.
     */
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
     * Passes the controller up, then creates the bar from the visualizer menu definition. None of
     * the fields above are filled here; only registerMenus assigns them.
     */
    public VisualizerMenuManager(VisualizerController controller) {
        super(controller);
        createMenubar("visualizer");
    }

    /**
     * Reads from two bars. Actions come from the inherited menuBar field, while saveSpecial,
     * visualizeGIS and colorEntitiesByAttribute come from the menubar parameter. A caller passing
     * a different bar therefore gets those three entries from it and everything else from menuBar.
     */
    public void registerMenus(CasosMenuBar menubar) {
        blackAndWhiteOnlyMenu = menuBar.getAction("blackAndWhiteOnly");
        primaryColorMenu = menuBar.getAction("primaryColor");
        grayscaleMenu = menuBar.getAction("grayscale");
        reduceVisualizationComplexityMenu = menuBar.getAction("reduceVisualizationComplexity");
        sceneSelectorMenu = menuBar.getAction("sceneSelector");
        showEdgesMenu = menuBar.getAction("showEdges");
        smallEntityStyleMenu = menuBar.getAction("smallEntityStyle");
        mediumEntityStyleMenu = menuBar.getAction("mediumEntityStyle");
        // This cast and the one below throw ClassCastException if the entry under that key is a
        // plain item rather than a JMenu.
        saveSpecialMenu =  (JMenu)menubar.getMenu("saveSpecial");
        runnablePluginMenu =  (JMenu)menuBar.getMenu("runnablePluginMenu");
        // Hidden at startup. The call has no null check, so the definition must supply
        // runnablePluginMenu, or this line throws NullPointerException when the lookup yields
        // null.
        runnablePluginMenu.setVisible(false);
        visualizeGISMenu =  menubar.getMenu("visualizeGIS");
        // Starts disabled, so the GIS entry is listed but cannot be chosen.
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

        // Kept as a plain JMenuItem with no cast, so it works whether the entry is a submenu or a
        // single item.
        colorByAttributeMenu =  menubar.getMenu("colorEntitiesByAttribute");
        showEdgeWeightsMenu = menuBar.getAction("showEdgeWeights");
        showEdgeRigidityMenu = menuBar.getAction("showEdgeRigidity");
        metaNodesProportionalEdgesMenu = menuBar.getAction("metaNodesProportionalEdges");
        metaNodesAbsoluteEdgesMenu = menuBar.getAction("metaNodesAbsoluteEdges");
        metaNodeHideComponentNodesMenu = menuBar.getAction("metaNodeHideComponentNodes");
        // Null-guarded, unlike most lookups here, so the definition may leave out this entry. When
        // it is present, it starts selected.
        if(metaNodeHideComponentNodesMenu!=null) metaNodeHideComponentNodesMenu.setSelected(true);
        metaNodeShowComponentNodesMenu = menuBar.getAction("metaNodeShowComponentNodes");
        metaNodeShowComponentNodesWithBoxMenu = menuBar.getAction("metaNodeShowComponentNodesWithBox");
        metaNodeShowComponentNodesWithPolygonMenu = menuBar.getAction("metaNodeShowComponentNodesWithPolygon");
        // Same guard: proportional edges start selected only if the entry exists. The absolute and
        // block-model edge entries are left unselected.
        if(metaNodesProportionalEdgesMenu!=null) metaNodesProportionalEdgesMenu.setSelected(true);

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
        // Unguarded, so labelDefault must exist in the definition. It is the only label-position
        // entry marked selected.
        labelDefaultMenu.setSelected(true);// by default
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
        showLinkAttributeLabelsMenu = menuBar.getAction("showLinkAttributeLabels");
        showLinkWeightValueLabelsMenu = menuBar.getAction("showLinkWeightValueLabels");
        transparencyMenu = menuBar.getAction("transparency");

        // Default layout actions
        runDefaultLayoutMenu = menuBar.getAction("runDefaultLayout");
        // Both default-layout actions are only looked up; no initial state is set on them here.
        runDefaultLayoutForLargeMenu = menuBar.getAction("runDefaultLayoutForLarge");

        // set initial state
        showTitleMenu.setSelected(true);
        // Together with the line above, shows the title at the top and turns link weight value
        // labels on. All three are dereferenced without a null check, so their keys must exist.
        titleTopMenu.setSelected(true);
        showLinkWeightValueLabelsMenu.setSelected(true);
        // overTime and transparency start disabled. The user cannot trigger them until
        // setEnabled(true) is called on these actions.
        overTimeMenu.setEnabled(false);
        transparencyMenu.setEnabled(false);
    }

    /**
     * Return the menubar
     * @return the menubar
     */
    @Override
    public CasosMenuBar getMenuBar() {
        // Returns the inherited bar that registerMenus reads most of its actions from.
        return menuBar;
    }

}
