/*
 * Builds and maintains ORA's menus. After the base class creates the menu bar from a resource,
 * createMenubar adds report submenus and wires copy and paste through one shared
 * TransferActionListener. A DatasetModel listener, registered in the constructor, re-enables named
 * actions in the action map on every selection change, using the selection list and the dataset
 * count. Separate builders create fresh popup items for the root tree node, for a single element,
 * or for a multi-selection, choosing items by each element's runtime type. enableEditorMenus and
 * its helpers switch the add and remove actions on or off by the type of the chosen object.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.ReportsUtilities;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.datasets.DatasetController;
import edu.cmu.casos.OraUI.mainview.datasets.DatasetModel;
import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.CasosMenuManager;
import edu.cmu.casos.Utils.TransferActionListener;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaMetaNetworkFactory;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrixUtils;
import edu.cmu.casos.draft.model.DynamicMetaNetworkDialogs;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.visualizer.VisualizerController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

/**
 * ORA menu configuration
 */
public class OraMenuManager extends CasosMenuManager<OraController>
{
    /**
     * Parent menus for items made by buildMenu, which adds each built item to one of these. A
     * Swing component has only one parent, so adding the item to a popup or other container
     * afterwards moves it out of this menu.
     */
    private final JMenu rootMenu = new JMenu("Root");
    private final JMenu metaMatrixMenu = new JMenu("Meta-Network");
    private final JMenu graphMenu = new JMenu("Network");
    private final JMenu deltaMenu = new JMenu("Delta");

    /**
     * Set by configureCutCopyPasteMenus; both stay null until createMenubar has run, and
     * createCopyMenuItem and createPasteMenuItem use whatever value is here.
     */
    private Action copyAction;
    private Action pasteAction;
    /**
     * One listener shared by every copy and paste item, both the menu-bar ones and those from
     * createCopyMenuItem and createPasteMenuItem; it is built from copyAction and pasteAction.
     */
    private TransferActionListener transferActionListener;

    /**
     * Creates the menu manager and registers for dataset selection changes.
     * @param ctrl controller
     */
    public OraMenuManager(OraController ctrl)
    {
        // The base constructor runs first so controller is set before the listener is registered
        // on the controller's dataset model.
        super(ctrl);
        createDatasetManagerHandler();
    }

    @Override
    public void createMenubar(String resourceName)
    {
        // The base class must build the menu bar first: the lookups below by name
        // ("generateReportsByCategory", "copy", "paste") read from it.
        super.createMenubar(resourceName);

        // Fills the reports menu with one submenu per category, each holding one item per report,
        // in the map's iteration order, followed by a single all-measures item.
        JMenu menu = (JMenu) menuBar.getMenu("generateReportsByCategory");
        Map<OraReport.Category, List<OraReport>> categoryReportListMap = ReportsUtilities.createCategoryToReportMap(
                controller);
        for (Map.Entry<OraReport.Category, List<OraReport>> entry : categoryReportListMap.entrySet())
        {
            JMenu categoryMenu = new JMenu(entry.getKey().toString());
            List<OraReport> oraReports = entry.getValue();
            for (OraReport oraReport : oraReports)
                categoryMenu.add(new JMenuItem(new ReportsUtilities.OraControllerReportAction(controller, oraReport)));
            menu.add(categoryMenu);
        }

        // The all-measures item runs the "riskCategories" report from the measures model under its
        // own label.
        OraReport oraMeasuresReport = controller.getOraMeasuresModel().getReport("riskCategories");
        menu.add(new JMenuItem(new ReportsUtilities.OraControllerReportAction(controller, oraMeasuresReport,
                "Show me everything (All Measures)")));

        // Runs last, once the menu bar exists, so the copy and paste items can be found and the
        // fields they depend on get set.
        configureCutCopyPasteMenus();
    }

    public DatasetController getDatasetController()
    {
        return controller.getDatasetController();
    }

    /**
     * Register as a Dataset Model listener
     */
    private void createDatasetManagerHandler()
    {
        // On every selection change, the save state, the selection-based actions and the
        // count-based actions are recomputed in that order; the count is read from the model, not
        // taken from the selection.
        DatasetModel.EventListener datasetModelListener = new DatasetModel.EventListener()
        {
            @Override
            public void changedSelectedList(List<IDynamicMetaNetworkElement> selectionList)
            {
                enableSaveMenuByDirtyBit(selectionList);
                enableMenusBySelectedList(selectionList);
                int datasetCount = controller.getDatasetModel().getSize();
                enableMenusByDatasetCount(datasetCount);
            }
        };
        controller.getDatasetModel().addEventListener(datasetModelListener);
    }

    private void configureCutCopyPasteMenus()
    {
        // copyAction comes from the action map but pasteAction from the menu bar. Both go into the
        // shared listener, which must exist before configureCopyCutPasteMenu attaches it below.
        copyAction = getMenuActionMap().getAction("copy");
        pasteAction = getMenuBar().getAction("paste");
        transferActionListener = new TransferActionListener(copyAction, pasteAction);
        
        // The menu-bar items take the NAME of the standard TransferHandler copy and paste actions
        // as their action command.
        final Action copy = TransferHandler.getCopyAction();
        final JMenuItem copyMenu = getMenuBar().getMenu("copy");
        configureCopyCutPasteMenu(copyMenu, copy);
        final Action paste = TransferHandler.getPasteAction();
        final JMenuItem pasteMenu = getMenuBar().getMenu("paste");
        configureCopyCutPasteMenu(pasteMenu, paste);
    }

    /**
     * Create a menu item wired to the copy transfer action.
     * @return JMenuItem
     */
    public JMenuItem createCopyMenuItem()
    {
        // Each call makes a new item around the stored copyAction and wires it like the menu bar's
        // copy item, giving it the same command and listener.
        JMenuItem menuItem = new JMenuItem(copyAction);
        final Action copy = TransferHandler.getCopyAction();
        configureCopyCutPasteMenu(menuItem, copy);
        return menuItem;
    }

    /**
     * Create a menu item wired to the paste transfer action.
     * @return JMenuItem
     */
    public JMenuItem createPasteMenuItem()
    {
        JMenuItem menuItem = new JMenuItem(pasteAction);
        final Action paste = TransferHandler.getPasteAction();
        configureCopyCutPasteMenu(menuItem, paste);
        return menuItem;
    }

    /**
     * Sets the item's action command to the action's NAME value and adds the shared
     * transferActionListener; calling this twice on one item registers the listener twice.
     */
    public void configureCopyCutPasteMenu(final JMenuItem menuItem, final Action action)
    {
        menuItem.setActionCommand((String) action.getValue(Action.NAME));
        menuItem.addActionListener(transferActionListener);
    }

    /**
     * Check if datasets exist, enable menus as necessary.
     * @param datasetCount datasetCount
     */
    protected void enableMenusByDatasetCount(int datasetCount)
    {
        // Count-based rules: saving, reports, export and the geospatial tools need at least one
        // dataset.
        DatasetModel datasetModel = controller.getDatasetModel();
        enableAction("saveMetaNetwork", datasetCount > 0);
        enableAction("saveMetaNetworkAs", datasetCount > 0);
        enableAction("generateReports", datasetCount > 0);
        enableAction("reportSelectionWizard", datasetCount > 0);
        enableAction("dataExport", datasetCount > 0);

        // Over-time views need either two or more datasets, or exactly one that is a
        // DynamicMetaNetwork. Example: size 1 holding a plain element gives false, while size 2
        // gives true whatever the types. This reads the model's size rather than datasetCount.
        boolean hasDynamicNetworks = datasetModel.getSize() > 1 ||
            ((datasetModel.getSize() == 1) &&
             (datasetModel.getDynamicMetaMatrixList().get(0) instanceof DynamicMetaNetwork));
        enableAction("viewMeasuresOverTime", hasDynamicNetworks);
        enableAction("networkDistanceOverTime", hasDynamicNetworks);
        enableAction("vectorMapsNew", hasDynamicNetworks);
        
        // Trails depend on the selected dynamic meta-matrices, not on the count: the action is
        // enabled when at least one is selected.
        enableAction("viewTrails", datasetModel.getSelectedDynamicMetaMatrixList().size() > 0);

        enableAction("geospatial", datasetCount > 0);
        enableAction("regionViewer", datasetCount > 0);
    }

    /**
     * Action names missing from the action map are skipped, so a name absent from the resource
     * leaves nothing to toggle instead of throwing.
     */
    protected void enableAction(String action, boolean enabled) {
        if (getMenuActionMap().getAction(action) != null) {
            getMenuActionMap().getAction(action).setEnabled(enabled);
        }
    }

    /**
     * Check if a dataset is selected, enable menus as necessary.
     * @param selectedList selectedList
     */
    protected void enableMenusBySelectedList(List<IDynamicMetaNetworkElement> selectedList)
    {
        // Exactly one selected element splits into two cases by type: a non-dynamic element
        // enables the single-network tools, and a DynamicMetaNetwork enables the dynamic-only
        // ones. An empty or multiple selection makes both false.
        boolean singleNetworkSelected = (selectedList.size() == 1) && !(selectedList.get(0) instanceof
                DynamicMetaNetwork);
        boolean singleOraDynamicSelected = (selectedList.size() == 1) && (selectedList.get(0) instanceof
                DynamicMetaNetwork);
        boolean notNoneSelected = !selectedList.isEmpty();

        enableAction("sphereOfInfluence", singleNetworkSelected);
        enableAction("pathFinder", singleNetworkSelected);
        // Tools that accept any non-empty selection, whatever the element types.
        enableAction("transformMetaNetwork", notNoneSelected);
        enableAction("geospatialHelper", notNoneSelected);
        enableAction("textAnalysisClean", notNoneSelected);
        enableAction("anonymizeMetaNetwork", notNoneSelected);
        enableAction("attributePartitionTool", notNoneSelected);
        enableAction("eventInfluenceDiagram", singleNetworkSelected);
        enableAction("caesarFileGenerator", singleNetworkSelected);
        enableAction("latentSemanticAnalysis", singleNetworkSelected);
        enableAction("correspondenceAnalysis", singleNetworkSelected);
        enableAction("gearyMoranAnalysis", singleNetworkSelected);
        enableAction("reportsAndMeasuresLookup", true);
        enableAction("nearTermAnalysis", singleNetworkSelected);
        enableAction("charts", singleNetworkSelected);
        // Drill-down accepts one selected element of either kind.
        enableAction("newNetworkDrillDown", singleNetworkSelected || singleOraDynamicSelected);
        enableAction("wordCloud", singleNetworkSelected);
        enableAction("viewTrailsGIS", singleOraDynamicSelected);
        enableAction("colorGrid", singleNetworkSelected);
        enableAction("networkBlock", singleNetworkSelected);
        enableAction("networkHex", singleNetworkSelected);
        enableAction("matrixAlgebra", notNoneSelected);
        enableAction("keySetSelector", singleNetworkSelected);
        enableAction("randomizeExistingNetwork", notNoneSelected);
        enableAction("keySetSelector", singleNetworkSelected);
        enableAction("generateInferredLinks", singleNetworkSelected);

        // The correlation tools and both visualizers also need exactly one non-dynamic element.
        enableAction("expertiseCorrelation", singleNetworkSelected);
        enableAction("similarityCorrelation", singleNetworkSelected);
        enableAction("distinctivenessCorrelation", singleNetworkSelected);
        enableAction("resemblanceCorrelation", singleNetworkSelected);
        enableAction("visualizer3D", singleNetworkSelected);
        enableAction("visualizer", singleNetworkSelected);

        // Reads the model's selected meta-matrix list rather than the list passed in, so the
        // over-time views open for one or more selected meta-networks, or for one selected
        // DynamicMetaNetwork.
        boolean isAnyMetaNetworkSelected = controller.getDatasetModel().getSelectedMetaMatrixList().size() > 0;

        boolean oneDynamicOrMetaNetworkSelected = isAnyMetaNetworkSelected || singleOraDynamicSelected;
        enableAction("viewNetworksOverTime", oneDynamicOrMetaNetworkSelected);
        enableAction("visualizer3DOverTime", oneDynamicOrMetaNetworkSelected);
    }

    /**
     * Enabled only when the model holds at least nbrDatasets datasets, judged once when the item
     * is built. Example: one dataset with nbrDatasets 2 leaves the item disabled.
     */
    private void enableMenuByDatasetCount(JMenuItem menu, int nbrDatasets)
    {
        menu.setEnabled(controller.getDatasetModel().getSize() >= nbrDatasets);
    }

    /**
     * Enable/Disable the Save menu depending on the dataset's dirty bit against the source file.
     * @param selectionList selected datasets.
     */
    public void enableSaveMenuByDirtyBit(List<IDynamicMetaNetworkElement> selectionList)
    {
        // Scans the selection and stops at the first element whose dirty bit is set. MetaMatrix
        // and DynamicMetaNetwork use their own bit; Nodeset and Graph use their owning
        // meta-matrix's. Other element types are passed over.
        boolean dirtyBit = true;

        for (IDynamicMetaNetworkElement selected : selectionList)
        {
            if (selected instanceof MetaMatrix)
            {
                MetaMatrix metaMatrix = (MetaMatrix) selected;
                if (metaMatrix.getDirtyBit())
                {
                    dirtyBit = true;
                    break;
                }
            }
            else if (selected instanceof DynamicMetaNetwork)
            {
                DynamicMetaNetwork dynamicMetaNetwork = (DynamicMetaNetwork) selected;
                if (dynamicMetaNetwork.getDirtyBit())
                {
                    dirtyBit = true;
                    break;
                }
            }
            else if (selected instanceof Nodeset)
            {
                Nodeset nodeset = (Nodeset) selected;
                if (nodeset.getMetaMatrix().getDirtyBit())
                {
                    dirtyBit = true;
                    break;
                }
            }
            else if (selected instanceof Graph)
            {
                Graph graph = (Graph) selected;
                if (graph.getMetaMatrix().getDirtyBit())
                {
                    dirtyBit = true;
                    break;
                }
            }
        }

        setSaveMenuEnabled(dirtyBit);
    }

    /**
     * Re-evaluates the Save menu from the current selection list.
     * @param oraNet network (unused; the current selection is checked)
     */
    public void enableSaveMenuByDirtyBit(DynamicMetaNetwork oraNet)
    {
        // Delegates to the list overload with the model's current selection list.
        enableSaveMenuByDirtyBit(controller.getDatasetModel().getSelectionList());
    }

    private JMenuItem buildSortDatasetsMenu()
    {
        // Sorting needs at least two datasets; otherwise the submenu is disabled. Both items hand
        // a comparator to the dataset controller, one ordering by date and one by id.
        JMenu sortDatasetsMenu = new JMenu("Sort Meta Networks");

        enableMenuByDatasetCount(sortDatasetsMenu, 2);

        JMenuItem sortByDateItem = buildMenu("By date", sortDatasetsMenu, null);
        sortByDateItem.addActionListener(
           new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    controller.getDatasetController().sortMetaNetworks(MetaDateUtils.createMetaNetworkDateComparator());
                }
            }
        );

        JMenuItem sortByNameItem = buildMenu("By name", sortDatasetsMenu, null);
        sortByNameItem.addActionListener(
           new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    controller.getDatasetController().sortMetaNetworks(MetaMatrixUtils.createMetaNetworkIdComparator());
                }
            }
        );
        return sortDatasetsMenu;
    }

    private JMenuItem clearDatasetsMenu()
    {
        // Remove All is added to rootMenu and enabled only when at least one dataset exists; the
        // removeAll call passes true.
        JMenuItem removeAllItem = buildMenu("Remove All", rootMenu, null);

        enableMenuByDatasetCount(removeAllItem, 1);

        removeAllItem.addActionListener(
           new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    controller.getDatasetController().removeAll(true);
                }
            }
        );
        return removeAllItem;
    }

    private JMenuItem buildRemoveSelectedMenu()
    {
        // Built as a free-standing item, not added to any parent menu; it removes the selected
        // objects through the dataset controller, passing true.
        JMenuItem removeSelectedMenuItem = new JMenuItem("Remove selected");
        removeSelectedMenuItem.addActionListener(new ActionListener()
           {
               public void actionPerformed(ActionEvent e)
               {
                   getDatasetController().removeSelectedObjects(true);
               }
           });
        return removeSelectedMenuItem;
    }

    /**
     * Built by the base class's createMenuItem from the named action; enableAction and
     * setActionEnabled toggle the same names.
     */
    private JMenuItem buildRemoveMetaMatrixMenu()
    {
        return createMenuItem("removeSelectedMetaNetwork");
    }

    private JMenuItem buildAddMetaMatrixMenu()
    {
        return createMenuItem("addNewMetaNetwork");
    }

    private JMenuItem buildUnionMetaMatricesMenu()
    {
        return createMenuItem("unionMetaNetworks");
    }

    private JMenuItem buildUnionDynamicMetaNetworksMenu()
    {
        JMenuItem unionDynamicsItem = new JMenuItem("Union Dynamic Meta-Networks");

        // The union listener is wrapped by BusyCursor.createListener with the ORA frame;
        // intersect, conform, load, both keyframe imports and aggregate below are wrapped the same
        // way.
        unionDynamicsItem.addActionListener(BusyCursor.createListener(controller.getOraFrame(),
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    controller.getDatasetController().unionSelectedDynamicMetaNetworks();
                }
            }
        ));
        return unionDynamicsItem;
    }

    private JMenuItem buildMoreTransforms() {
        return createMenuItem("transformMetaNetwork");
    }

    private JMenuItem buildLoadIntoVisualizerMenu()
    {
        JMenuItem loadIntoVisualizerMenu = buildMenu("Load Into Visualizer", metaMatrixMenu, null);
        loadIntoVisualizerMenu.addActionListener(new ActionListener()
           {
               @SuppressWarnings({"unchecked"})
               public void actionPerformed(ActionEvent e)
               {
                   controller.loadIntoVisualizer();
               }
           });
        return loadIntoVisualizerMenu;
    }

    private JMenuItem buildIntersectMetaMatricesMenu()
    {
        JMenuItem intersectMenuItem = buildMenu("Intersect Meta-Networks", metaMatrixMenu, null);
        intersectMenuItem.addActionListener(BusyCursor.createListener(controller.getOraFrame(),
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    getDatasetController().intersectSelectedMetaNetworks();
                }
            }
        ));
        return intersectMenuItem;
    }

    private JMenuItem buildConformMetaMatricesMenu()
    {
        JMenuItem conformMenuItem = buildMenu("Conform Meta-Networks", metaMatrixMenu, null);
        conformMenuItem.addActionListener(BusyCursor.createListener(controller.getOraFrame(),
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    getDatasetController().conformSelectedMetaNetworks();
                }
            }
        ));
        return conformMenuItem;
    }

    /**
     * Offered only when a selected meta-network is not yet loaded; it reloads the selected
     * meta-networks.
     */
    private JMenuItem buildLoadMetaMatricesMenu()
    {
        JMenuItem loadMenuItem = buildMenu("Load", metaMatrixMenu, null);
        loadMenuItem.addActionListener(BusyCursor.createListener(controller.getOraFrame(),
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    getDatasetController().reloadSelectedMetaNetworks();
                }
            }
        ));
        return loadMenuItem;
    }

    private JMenuItem buildCreateDynamicMetaMatrixMenu()
    {        
        JMenuItem createDynamicMenuItem = buildMenu("Create a dynamic meta-network", metaMatrixMenu, null);
        createDynamicMenuItem.addActionListener(new ActionListener()
           {
                public void actionPerformed(ActionEvent e)
               {
                   controller.createDynamicMetaMatrix();
               }
           });
        return createDynamicMenuItem;
    }

    private JMenuItem buildAddNodesetPropertyMenu()
    {
        return createMenuItem("addAttribute");
    }

    private JMenuItem buildRemoveNodesetMenu()
    {
        return createMenuItem("removeSelectedNodeClass");
    }

    private JMenuItem buildAddNodesetMenu()
    {
        return createMenuItem("addNewNodeClass");
    }

    private JMenuItem buildFoldingMenu()
    {
        JMenuItem foldedNetworkItem = buildMenu("Fold Network...", graphMenu);
        foldedNetworkItem.addActionListener(new ActionListener()
           {
                public void actionPerformed(ActionEvent e)
               {
                   controller.foldGraph();
               }
           });
        return foldedNetworkItem;
    }

    private JMenuItem buildSaveGraphMenu()
    {
        JMenuItem saveGraphItem = buildMenu("Save Network...", graphMenu);
        saveGraphItem.addActionListener(new ActionListener()
           {
               public void actionPerformed(ActionEvent e)
               {
                   controller.saveGraph();
               }
           });
        return saveGraphItem;
    }

    /**
     * Returns null when the controller has no visualizer list, so callers receive a null entry.
     * Otherwise it makes one item per visualizer, labelled with a 1-based index, ") " and the
     * frame title; an empty list yields an empty submenu.
     */
    private JMenu buildLoadIntoExistingVisualizerMenu()
    {
        JMenu loadIntoExistingVisualizer = null;

        List visualizerList = controller.getVisualizerList();
        if (visualizerList == null) return loadIntoExistingVisualizer;

        loadIntoExistingVisualizer = new JMenu("Load into existing Visualization");

        int order = 1;
        for (Object obj : visualizerList)
        {
            // Each element is cast to VisualizerController, so the list must hold only those.
            VisualizerController visualizerController = (VisualizerController)obj;
            String frameTitle = visualizerController.getFrame().getTitle();
            String display = "" + order + ") " + frameTitle;
            JMenuItem visualizerItem = new JMenuItem(display);
            visualizerItem.setText(display);
            loadIntoExistingVisualizer.add(visualizerItem);
            visualizerItem.addActionListener(new ActionListener()
            {
                @SuppressWarnings({"unchecked"})
                public void actionPerformed(ActionEvent e)
                {
                    JMenuItem source = (JMenuItem) e.getSource();
                    // the item text starts with the 1-based visualizer number followed by ")"
                    String text = source.getText();
                    // Recovers the 0-based index from the label: "3) Network view" gives the
                    // substring "3", parsed to 3, minus 1 gives 2. Only the text before the first
                    // ')' is parsed, so a title containing ')' does not disturb it.
                    int visualizerNbr = Integer.parseInt(text.substring(0, text.indexOf(')'))) - 1;
                    controller.loadSelectedIntoVisualizer(visualizerNbr);
                }
            });
            order++;
        }
        return loadIntoExistingVisualizer;
    }

    private JMenuItem buildSetDiagonalMenu()
    {
        return createMenuItem("setDiagonal");
    }

    private JMenuItem buildBinarizeMenu()
    {
        JMenuItem binMenuItem = buildMenu("Binarize Network", graphMenu);
        binMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                controller.binarizeGraphs();
            }
        });
        return binMenuItem;
    }

    private JMenuItem buildTransposeMenu()
    {
        JMenuItem transposeMenuItem = buildMenu("Transpose...", graphMenu);
        transposeMenuItem.addActionListener(new ActionListener()
           {
               public void actionPerformed(ActionEvent e)
               {
                   getDatasetController().transposeSelectedGraphs();
               }
           });
        return transposeMenuItem;
    }

    private JMenuItem buildRemoveEdgesMenu()
    {
        JMenuItem removeMenuItem = buildMenu("Remove Links...", graphMenu);
        removeMenuItem.addActionListener(new ActionListener()
           {
               public void actionPerformed(ActionEvent e)
               {
                   controller.removeEdgesFromSelectedGraphs();
               }
           });
        return removeMenuItem;
    }

    private JMenuItem buildSymmetrizeMenu()
    {
        JMenuItem symMenuItem = buildMenu("Symmetrize...", graphMenu);
        symMenuItem.addActionListener(new ActionListener()
           {
               public void actionPerformed(ActionEvent e)
               {
                   controller.symmetrizeGraphs();
               }
           });
        return symMenuItem;
    }

    private JMenuItem buildViewStatus()
    {
        JMenuItem statusMenuItem = buildMenu("View Status", graphMenu);
        statusMenuItem.addActionListener(new ActionListener()
           {
               public void actionPerformed(ActionEvent e)
               {
                   controller.metaNetworkStatusMenu();
               }
           });
        return statusMenuItem;
    }

    private JMenuItem buildAnonymizeMetaMatrixMenu()
    {
        return createMenuItem("anonymizeMetaNetwork");
    }

    private JMenuItem buildRemoveGraphMenu()
    {
        return createMenuItem("removeSelectedNetwork");
    }

    private JMenuItem buildLoadIntoMatrixAlgebra()
    {
        JMenuItem matrixAlgebraMenuItem = buildMenu("Load Into Matrix Algebra", graphMenu);
        matrixAlgebraMenuItem.addActionListener(new ActionListener()
           {
               public void actionPerformed(ActionEvent e)
               {
                   controller.loadSelectedIntoMatrixAlgebra();
               }
           });
        return matrixAlgebraMenuItem;
    }

    private JMenuItem buildLoadIntoVisualizer()
    {
        JMenuItem visualizeNetworksItem = buildMenu("Visualize Networks", graphMenu);
        visualizeNetworksItem.addActionListener(new ActionListener()
           {
               public void actionPerformed(ActionEvent e)
               {
                   controller.visualizeOnlyTheseNetworks();
               }
           });
        return visualizeNetworksItem;
    }

    private JMenuItem buildAddGraphMenu()
    {
        return createMenuItem("addNewNetwork");
    }

    private JMenuItem buildUnionMenu()
    {
        JMenuItem unionNetworksItem = buildMenu("Union Selected Networks", graphMenu);
        unionNetworksItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                controller.unionGraphs();
            }
        });
        return unionNetworksItem;
    }

    private JMenuItem buildIntersectMenu()
    {
        JMenuItem intersectNetworksItem = buildMenu("Intersect Selected Networks", graphMenu);
        intersectNetworksItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                controller.intersectGraphs();
            }
        });
        return intersectNetworksItem;
    }

    private JMenuItem buildConvertToDynamicMetaNetworkMenu()
    {
        final JMenuItem convertDynamicItem = buildMenu("Convert to a dynamic meta-network", deltaMenu);
        convertDynamicItem.addActionListener(new ActionListener()
           {
               public void actionPerformed(ActionEvent event)
               {
                   controller.getDatasetController().convertToDynamicMetaNetwork();
               }
           });
        return convertDynamicItem;
    }

    private JMenuItem buildRemoveComponents() {
        // Unlike the buildMenu items, this one is not added to any parent menu.
        final JMenuItem removeComponentsItem = new JMenuItem("Remove Components");
        removeComponentsItem.setEnabled(true);
        removeComponentsItem.addActionListener(new ActionListener()
        {
           public void actionPerformed(ActionEvent event) {
               controller.removeComponents();
           }
        });
        return removeComponentsItem;
    }

    private JMenuItem buildInsertKeyframeMenu()
    {
        final JMenuItem insertKeyframeItem = buildMenu("Insert a keyframe", deltaMenu);
        insertKeyframeItem.addActionListener(new ActionListener()
           {
               public void actionPerformed(ActionEvent event)
               {
                   // The boolean passed to insertKeyframe is the only difference between this item
                   // and Convert to keyframe, which passes true.
                   controller.getDatasetController().insertKeyframe(false);
               }
           });
        return insertKeyframeItem;
    }

    private JMenuItem buildConvertToKeyframeMenu()
    {
        final JMenuItem convertToKeyframeItem = buildMenu("Convert to keyframe", deltaMenu);
        convertToKeyframeItem.addActionListener(new ActionListener()
           {
               public void actionPerformed(ActionEvent event)
               {
                   controller.getDatasetController().insertKeyframe(true);
               }
           });
        return convertToKeyframeItem;
    }

    private JMenuItem buildImportKeyframeMenu()
    {
        final JMenuItem importKeyframesItem = buildMenu("Import keyframes...", deltaMenu);
        importKeyframesItem.addActionListener(BusyCursor.createListener(controller.getOraFrame(),
            new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    // Multi-selection lets several files be imported at once, and
                    // showOpenDialog(null) opens with no parent frame. The import runs only on
                    // APPROVE_OPTION, so cancelling or a dialog error imports nothing.
                    CasosFileChooser fileChooser = new CasosFileChooser(controller.getPreferencesModel());
                    fileChooser.setMultiSelectionEnabled(true);
                    int result = fileChooser.showOpenDialog(null);
                    if (result == JFileChooser.APPROVE_OPTION)
                        controller.getDatasetController().importKeyframes(fileChooser.getSelectedFiles());
                }
            }
        ));
        return importKeyframesItem;
    }

    private JMenuItem buildCreateNewDeltaMenu()
    {
        final JMenuItem createDeltaItem = buildMenu("Create a new delta...", deltaMenu);
        createDeltaItem.addActionListener(new ActionListener()
           {
               public void actionPerformed(ActionEvent event)
               {
                   // The parent dynamic meta-network is fetched once, before the dialog opens, and
                   // passed to both the dialog and createDelta. The delta is created only when the
                   // dialog reports it was not cancelled, at the date it returns.
                   DynamicMetaNetwork dynamicMetaNetwork = controller.getDatasetController()
                           .getSelectedParentDynamicMetaMatrix();
                   DynamicMetaNetworkDialogs.CreateDeltaDialog dialog =                        
                           new DynamicMetaNetworkDialogs.CreateDeltaDialog(controller.getOraFrame(),
                                   dynamicMetaNetwork);
                   dialog.setVisible(true);
                   if (!dialog.isCancelled())
                   {
                       controller.getDatasetController().createDelta(dynamicMetaNetwork, dialog.getDate());
                   }
               }
           });
        return createDeltaItem;
    }

    private JMenuItem buildAggregateDynamicMetaNetworkMenu()
    {
        final JMenuItem aggregateItem = buildMenu("Aggregate...", deltaMenu);
        aggregateItem.addActionListener(BusyCursor.createListener(controller.getOraFrame(),
            new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    controller.getDatasetController().aggregateDynamicMetaNetwork();
                }
            }
        ));
        return aggregateItem;
    }

    private JMenuItem buildImportKeyframesAsDeltaMenu()
    {
        final JMenuItem importKeyframesItem = buildMenu("Import keyframes as deltas...", deltaMenu);
        importKeyframesItem.addActionListener(BusyCursor.createListener(controller.getOraFrame(),
            new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    // Same flow as Import keyframes, except that the chosen files go to
                    // importKeyframesAsDeltas.
                    CasosFileChooser fileChooser = new CasosFileChooser(controller.getPreferencesModel());
                    fileChooser.setMultiSelectionEnabled(true);
                    int result = fileChooser.showOpenDialog(null);
                    if (result == JFileChooser.APPROVE_OPTION)
                        controller.getDatasetController().importKeyframesAsDeltas(fileChooser.getSelectedFiles());
                }
            }
        ));
        return importKeyframesItem;
    }

    /**
     * Overloads: this one and the two-argument form create enabled items with no accelerator. The
     * five-argument form adds the item to menu, then applies the enabled state, and sets the
     * accelerator and icon only when they are given.
     */
    private JMenuItem buildMenu(String name, JMenu menu, Icon imageIcon)
    {
        return buildMenu(name, menu, true, null, imageIcon);
    }

    private JMenuItem buildMenu(String name, JMenu menu, boolean enabledAtStart, KeyStroke keyStroke, Icon imageIcon)
    {
        JMenuItem menuItem = new JMenuItem(name);
        menu.add(menuItem);
        menuItem.setEnabled(enabledAtStart);

        if (keyStroke != null) {
            menuItem.setAccelerator(keyStroke);
        }

        if (imageIcon != null) {
            menuItem.setIcon(imageIcon);
        }

        return menuItem;
    }
    private JMenuItem buildMenu(String name, JMenu menu) {
        return buildMenu(name, menu, true, null);
    }

    private JMenuItem buildMenu(String name, JMenu menu, boolean enabledAtStart, KeyStroke keyStroke) {
        return buildMenu(name, menu, enabledAtStart, keyStroke, null);
    }

    private void setActionEnabled(String actionName, boolean enabled)
    {
        // Reads the menuActionMap field directly; names not in the map are ignored, as in
        // enableAction.
        Action action = menuActionMap.getAction(actionName);
        if (action != null)
            action.setEnabled(enabled);
    }

    /**
     * setDiagonal is switched together with network removal, so both follow the same selection
     * rule.
     */
    private void enableRemoveSelectedNetwork(boolean enabled) 
    {
        setActionEnabled("removeSelectedNetwork", enabled);
        setActionEnabled("setDiagonal", enabled);        
    }

    private void enableRemoveSelectedMetaNetwork(boolean enabled) 
    {
        setActionEnabled("removeSelectedMetaNetwork", enabled);
    }

    private void enableAddGraph(boolean enabled) 
    {
        setActionEnabled("addNewNetwork", enabled);
    }

    /**
     * Attribute editing follows the same rule as removing a node class.
     */
    private void enableRemoveNodeset(boolean enabled) {
        setActionEnabled("removeSelectedNodeClass", enabled);
        setActionEnabled("addAttribute", enabled);
    }

    private void enableAddNodeset(boolean enabled)
    {
        setActionEnabled("addNewNodeClass", enabled);
    }

    public void setSaveMenuEnabled(boolean enabled)
    {
        setActionEnabled("saveMetaNetwork", true);
    }

    /**
     * Turns off every editor action; used when the chosen object is null or none of the handled
     * types.
     */
    private void disableEditorMenus()
    {
        enableAddNodeset(false);
        enableRemoveNodeset(false);
        enableRemoveSelectedMetaNetwork(false);
        enableAddGraph(false);
        enableRemoveSelectedNetwork(false);
    }

    /**
     * A node class selection allows adding node classes and networks and removing node classes,
     * but not removing meta-networks or networks.
     */
    private void nodesetSelected(int count)
    {
        enableRemoveSelectedMetaNetwork(false);
        enableAddNodeset(true);
        enableRemoveNodeset(true);
        enableAddGraph(true);
        enableRemoveSelectedNetwork(false);
    }

    /**
     * A network selection allows adding node classes and networks and removing networks (with
     * setDiagonal), but not removing node classes or meta-networks.
     */
    private void graphSelected(int count)
    {
        enableAddNodeset(true);
        enableRemoveNodeset(false);
        enableRemoveSelectedMetaNetwork(false);
        enableAddGraph(true);
        enableRemoveSelectedNetwork(true);
    }

    /**
     * A meta-network-level selection always allows removal, but allows adding node classes or
     * networks only when exactly one is selected. Example: count 2 disables both add actions while
     * removeSelectedMetaNetwork stays on.
     */
    private void organizationSelected(int count)
    {
        enableAddNodeset(count == 1);
        enableRemoveNodeset(false);
        enableRemoveSelectedMetaNetwork(true);
        enableAddGraph(count == 1);
        enableRemoveSelectedNetwork(false);
    }

    /**
     * Returns menu items which are appropriate to the DatasetModel root tree node.
     * @return List[ JMenuItem ]
     */
    public List<JMenuItem> getMenusForRootNode()
    {
        List<JMenuItem> jmenuList = new ArrayList<JMenuItem>();
        // The Open item is built on the "openMetaNetwork" action, so it follows that action's
        // enabled state.
        JMenuItem openFileMenuItem = new JMenuItem(menuActionMap.getAction("openMetaNetwork") );
        jmenuList.add(openFileMenuItem);
        jmenuList.add(clearDatasetsMenu());
        jmenuList.add(buildSortDatasetsMenu());
        jmenuList.add(buildCreateDynamicMetaMatrixMenu());
        return jmenuList;
    }

    /**
     * Returns menu items which are appropriate to a DatasetModel object.
     * @param object selected element
     * @return List[JMenuItem]
     */
    public List<JMenuItem> getMenusForElement(Object object)
    {
        // The element's runtime type picks the items. The checks run in order, so an object
        // matching more than one type gets only the first matching branch, and an object of none
        // of these types gets an empty list.
        List<JMenuItem> jmenuList = new ArrayList<JMenuItem>();
        if (object instanceof Nodeset)
        {
            jmenuList.add(buildAddNodesetMenu());
            jmenuList.add(buildRemoveNodesetMenu());
            jmenuList.add(buildAddNodesetPropertyMenu());
        }
        else if (object instanceof Graph)
        {
            jmenuList.add(buildAddGraphMenu());
            jmenuList.add(buildRemoveGraphMenu());
            jmenuList.add(buildSetDiagonalMenu());

            jmenuList.add(buildTransposeMenu());
            jmenuList.add(buildFoldingMenu());
            jmenuList.add(buildLoadIntoMatrixAlgebra());

            jmenuList.add(buildSaveGraphMenu());

            jmenuList.add(buildBinarizeMenu());
            jmenuList.add(buildRemoveEdgesMenu());
            jmenuList.add(buildSymmetrizeMenu());
        }
        else if (object instanceof MetaMatrix)
        {
            MetaMatrix metaMatrix = (MetaMatrix) object;
            jmenuList.add(buildAddMetaMatrixMenu());
            jmenuList.add(buildRemoveMetaMatrixMenu());

            jmenuList.add(buildAddNodesetMenu());
            // Adding a network needs an existing node class, so it is offered only when the node
            // class count is above zero.
            if (metaMatrix.getNodesetCount() > 0)
            {
                jmenuList.add(buildAddGraphMenu());
            }

            jmenuList.add(buildViewStatus());
            jmenuList.add(buildMoreTransforms());

            jmenuList.add(buildAnonymizeMetaMatrixMenu());

            jmenuList.add(buildLoadIntoExistingVisualizerMenu());

            if (!metaMatrix.isLoaded())
                jmenuList.add(buildLoadMetaMatricesMenu());

            // Conversion is offered only when the parent dynamic meta-matrix reports
            // isMetaMatrixEmulation.
            if (metaMatrix.getDynamicMetaMatrix().isMetaMatrixEmulation())
            {
                jmenuList.add(buildConvertToDynamicMetaNetworkMenu());
            }

            jmenuList.add(buildRemoveComponents());

        }
        else if (object instanceof DeltaMetaNetwork)
        {
            jmenuList.add(buildInsertKeyframeMenu());
            jmenuList.add(buildConvertToKeyframeMenu());
            jmenuList.add(buildCreateNewDeltaMenu());
        }
        else if (object instanceof DynamicMetaNetwork)
        {
            jmenuList.add(buildRemoveSelectedMenu());
            jmenuList.add(buildImportKeyframeMenu());
            jmenuList.add(buildImportKeyframesAsDeltaMenu());
            jmenuList.add(buildCreateNewDeltaMenu());
            jmenuList.add(buildAggregateDynamicMetaNetworkMenu());
            jmenuList.add(buildMoreTransforms());
        }
        // remove(null) removes at most the first null. Here a null can only come from
        // buildLoadIntoExistingVisualizerMenu when there is no visualizer list.
        jmenuList.remove(null);
        return jmenuList;
    }

    /**
     * Returns menu items which are appropriate to a DatasetModel selection.
     * @param datasetObjectList selected elements
     * @return List[JMenuItem]
     */
    public List<JMenuItem> getMenusForMultiSelection(List<IDynamicMetaNetworkElement> datasetObjectList)
    {
        // The dataset controller decides uniformity; a mixed selection is offered only Remove
        // selected.
        boolean uniformSelection = getDatasetController().isUniformSelection(datasetObjectList);
        if (uniformSelection)
        {
            return getMenusForUniformMultiSelection(datasetObjectList);
        }
        return getMenusForNonUniformMultiSelection();
    }

    /**
     * Returns menu items which are appropriate to uniform DatasetModel selection.
     * @param datasetObjectList list of objects
     * @return List[JMenuItem]
     */
    public List<JMenuItem> getMenusForUniformMultiSelection(List<IDynamicMetaNetworkElement> datasetObjectList)
    {
        List<JMenuItem> jmenuList = new ArrayList<JMenuItem>();
        // The first element's type stands for the whole selection, which relies on the selection
        // being uniform; an empty list throws here.
        Object object = datasetObjectList.get(0);

        if (object instanceof Nodeset)
        {
            // Several node classes can only be removed together.
            jmenuList.add(buildRemoveNodesetMenu());
        }
        else if (object instanceof Graph)
        {
            jmenuList.add(buildRemoveGraphMenu());
            jmenuList.add(buildLoadIntoMatrixAlgebra());
            jmenuList.add(buildLoadIntoVisualizer());
            jmenuList.add(buildBinarizeMenu());
            jmenuList.add(buildRemoveEdgesMenu());
            jmenuList.add(buildSymmetrizeMenu());
            // Union and intersect need every selected network to share the same source and target
            // node classes. The null added before them is left in the returned list.
            if (canUnion(datasetObjectList))
            {
                jmenuList.add(null);
                jmenuList.add(buildUnionMenu());
                jmenuList.add(buildIntersectMenu());
            }
        }
        else if (object instanceof MetaMatrix)
        {
            jmenuList.add(buildAddMetaMatrixMenu());
            jmenuList.add(buildRemoveMetaMatrixMenu());

            jmenuList.add(buildLoadIntoVisualizerMenu());
            // May add null when no visualizer list exists; unlike getMenusForElement, this method
            // does not remove nulls.
            jmenuList.add(buildLoadIntoExistingVisualizerMenu());
            jmenuList.add(buildUnionMetaMatricesMenu());
            jmenuList.add(buildIntersectMetaMatricesMenu());
            jmenuList.add(buildConformMetaMatricesMenu());

            jmenuList.add(buildCreateDynamicMetaMatrixMenu());

            // Load appears if any selected meta-network is not loaded. Example: with three
            // selected and the second unloaded, the scan stops at the second and Load is added.
            boolean allFullyLoaded = true;
            for (IDynamicMetaNetworkElement element : datasetObjectList)
            {
                MetaMatrix subMetaMatrix = (MetaMatrix) element;
                if (!subMetaMatrix.isLoaded())
                {
                    allFullyLoaded = false;
                    break;
                }
            }
            if (!allFullyLoaded)
            {
                jmenuList.add(buildLoadMetaMatricesMenu());
            }
        }
        else if (object instanceof DynamicMetaNetwork)
        {
            // A uniform selection of dynamic meta-networks is offered only their union.
            jmenuList.add(buildUnionDynamicMetaNetworksMenu());
        }
        return jmenuList;
    }

    /**
     * Returns menu items which are appropriate to non-uniform DatasetModel item selections.
     * @return List[JMenuItem]
     */
    public List<JMenuItem> getMenusForNonUniformMultiSelection()
    {
        List<JMenuItem> jmenuList = new ArrayList<JMenuItem>();
        jmenuList.add(buildRemoveSelectedMenu());
        return jmenuList;
    }

    private boolean canUnion(List<IDynamicMetaNetworkElement> datasetItems)
    {
        // Uses the first graph's source and target node class ids as the reference, then compares
        // every graph, including the first, by exact string comparison. Example: ids (agent, task)
        // twice give true, but adding one with (agent, resource) returns false at that graph.
        Graph graph = (Graph) datasetItems.get(0);
        String sourceNodesetId = graph.getSourceNodeClass().getId();
        String targetNodesetId = graph.getTargetNodeClass().getId();
        for (IDynamicMetaNetworkElement graphObj : datasetItems)
        {
            Graph testGraph = (Graph) graphObj;
            String testSourceId = testGraph.getSourceNodeClass().getId();
            String testTargetId = testGraph.getTargetNodeClass().getId();
            if ((testSourceId.compareTo(sourceNodesetId) != 0) || (testTargetId.compareTo(targetNodesetId) != 0))
            {
                return false;
            }
        }
        return true;
    }

    /*
        Enables the editor actions according to the type of the selected object.
     */
    public void enableEditorMenus(Object object, int selection)
    {
        // Nodeset, Graph, MetaMatrix and DeltaMetaNetwork each pick a rule set, with the last two
        // sharing organizationSelected. Any other object, including null, turns every editor
        // action off.
        if (object instanceof Nodeset)
        {
            nodesetSelected(selection);
        }
        else if (object instanceof Graph)
        {
            graphSelected(selection);
        }
        else if (object instanceof MetaMatrix)
        {
            organizationSelected(selection);
        }
        else if (object instanceof DeltaMetaNetwork)
        {
            organizationSelected(selection);
        }
        else
        {
            disableEditorMenus();
        }
    }

    public void enableEditorMenus(Object choice)
    {
        if (choice != null)
        {
            // A single non-null choice counts as a selection of one, so for meta-networks
            // organizationSelected turns its add actions on.
            enableEditorMenus(choice, 1);
        }
        else
        {
            disableEditorMenus();
        }
    }

    public void setDiagonalMenuEnabled(boolean diagonalExists)
    {
        // enableRemoveSelectedNetwork also switches setDiagonal, so whichever call runs last
        // decides its state.
        setActionEnabled("setDiagonal", diagonalExists);
    }
}
