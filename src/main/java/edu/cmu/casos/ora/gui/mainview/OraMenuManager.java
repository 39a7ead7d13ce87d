/*
 * Builds and maintains the application's menus: it fills the reports submenu, turns named menu
 * actions on or off as the dataset list and its selection change, and builds the context menus for
 * the dataset tree. A dataset-model listener registered in the constructor drives the enabling:
 * each selection change runs the dirty-bit check, then the selection-based rules, then the
 * count-based rules. The superclass action map, reached through getMenuActionMap or menuActionMap,
 * is the state every enabling method writes to; actions are looked up by name and skipped when
 * absent. createMenuBar must run before the copy/paste helpers, because it is where the copy and
 * paste actions and their shared transfer listener are set up. Context menus are rebuilt on every
 * request, so their enabled state and branches reflect the model at that moment.
 */
package edu.cmu.casos.ora.gui.mainview;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.CasosMenuManager;
import edu.cmu.casos.Utils.TransferActionListener;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.ora.configuration.OraReport;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.datasets.DatasetController;
import edu.cmu.casos.ora.gui.mainview.datasets.DatasetModel;
import edu.cmu.casos.ora.gui.mainview.save.SaveController;
import edu.cmu.casos.ora.gui.reports.ReportsUtilities;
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
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

public class OraMenuManager extends CasosMenuManager<OraController> {

	/**
	 * Public labels grouped as GIS actions; nothing in this class reads them.
	 */
	public static final String[] GIS_ACTIONS = {"GeoSpatial Networks...", "Region Viewer...", "View Trails in GIS..."};
	/**
	 * Copy and paste actions taken from the superclass action map or menu bar in
	 * configureCutCopyPasteMenus; they stay null until createMenuBar has run, so
	 * createCopyMenuItem and createPasteMenuItem depend on that order.
	 */
	private Action copyAction;
	private Action pasteAction;
	/**
	 * One listener instance shared by the menu-bar copy/paste items and every popup copy/paste
	 * item, created together with the two actions above.
	 */
	private TransferActionListener transferActionListener;


	/**
	 * The dataset listener is registered right after the superclass has stored the controller, so
	 * menu enabling follows selection changes from construction on, even before the menu bar
	 * exists.
	 */
	public OraMenuManager(OraController controller) {
		super(controller);
		createDatasetManagerHandler();
	}

        /**
         * The superclass call must come first: it creates menuBar and the action map, which
         * configureCutCopyPasteMenus reads and which updateMenuBar needs for the
         * "generateReportsByCategory" menu.
         */
        @Override
        public void createMenuBar(final String appVersion) {
		super.createMenuBar(appVersion);
		configureCutCopyPasteMenus();
                updateMenuBar();
	}


        @Override
        public void updateMenuBar() {
                boolean enabled;
		JMenu reportsMenu = (JMenu) menuBar.getMenu("generateReportsByCategory");
                reportsMenu.removeAll();
                for (Map.Entry<OraReport.Category, List<OraReport>> categoryToReportMapEntry :  ReportsUtilities.createCategoryToReportMap(controller).entrySet()) {
                        JMenu menu = new JMenu(categoryToReportMapEntry.getKey().toString());
                        for (OraReport report : categoryToReportMapEntry.getValue()) {
                                menu.add(new JMenuItem(new ReportsUtilities.OraControllerReportAction(controller, report)));
                        }
                        reportsMenu.add(menu);
                }
                // special-case
                OraReport networkAnalysisReport = controller.getOraMeasuresModel().getReport("networkAnalysis");
                if (ReportsUtilities.isAvailableReport(controller, networkAnalysisReport)) {
                        reportsMenu.add(new JMenuItem(new ReportsUtilities.OraControllerReportAction(controller, networkAnalysisReport, networkAnalysisReport.getName())));
                }
                // The count includes both category submenus and the extra item. For example, two
                // categories plus the available network analysis item give 3 and enable both the
                // menu and the "generateReports" action; with no categories and no extra item the
                // count is 0 and both are disabled.
                enabled=reportsMenu.getItemCount() > 0;
                getMenuActionMap().getAction("generateReports").setEnabled(enabled);
                reportsMenu.setEnabled(enabled);
	}

	public DatasetController getDatasetController() {
		return controller.getDatasetController();
	}

    /**
     * The listener runs three steps in a fixed order. Because the count-based step runs last, an
     * action set by both later steps, such as "machineLearning", ends with the count-based value,
     * which is true only when there is at least one dataset.
     */
    private void createDatasetManagerHandler() {
        controller.getDatasetModel().addEventListener(new DatasetModel.EventListener() {
            public void changedSelectedList(List<IDynamicMetaNetworkElement> selectionList) {
                enableSaveMenuByDirtyBit(selectionList);
                enableMenusBySelectedList(selectionList);
                enableMenusByDatasetCount(controller.getDatasetModel().getSize());
            }
        });
    }

	/**
	 * The copy action comes from the action map and the paste action from the menu bar; both are
	 * wrapped in one TransferActionListener. The menu-bar items are then wired the same way popup
	 * items are.
	 */
	private void configureCutCopyPasteMenus() {
		copyAction = getMenuActionMap().getAction("copy");
		pasteAction = getMenuBar().getAction("paste");
		transferActionListener = new TransferActionListener(copyAction, pasteAction);
		configureCopyCutPasteMenu(getMenuBar().getMenu("copy"), TransferHandler.getCopyAction());
		configureCopyCutPasteMenu(getMenuBar().getMenu("paste"), TransferHandler.getPasteAction());
	}

	/**
	 * Builds a fresh copy item for a context menu, sharing the menu-bar action and transfer
	 * listener, so it needs createMenuBar to have run first.
	 */
	public JMenuItem createCopyMenuItem() {
		JMenuItem copyMenu = new JMenuItem(copyAction);
		configureCopyCutPasteMenu(copyMenu, TransferHandler.getCopyAction());
		return copyMenu;
	}

	public JMenuItem createPasteMenuItem() {
		JMenuItem pasteMenu = new JMenuItem(pasteAction);
		configureCopyCutPasteMenu(pasteMenu, TransferHandler.getPasteAction());
		return pasteMenu;
	}

	/**
	 * The action command is set to the name of the Swing TransferHandler copy or paste action, so
	 * the shared transfer listener receives that name with each click along with the event.
	 */
	public void configureCopyCutPasteMenu(final JMenuItem copyCutPasteMenu, final Action copyCutPasteAction) {
		copyCutPasteMenu.setActionCommand((String) copyCutPasteAction.getValue(Action.NAME));
		copyCutPasteMenu.addActionListener(transferActionListener);
	}

	/**
	 * Thresholds: more than zero datasets enables the single-network tools; more than one enables
	 * the operations that combine networks. For example, a count of 1 enables "saveMetaNetwork"
	 * but leaves "intersectMetaNetworks", "subtractMetaNetworks" and "conformMetaNetworks"
	 * disabled.
	 */
	protected void enableMenusByDatasetCount(final int datasetCount) {

		DatasetModel datasetModel = controller.getDatasetModel();

		enableAction("saveMetaNetwork", datasetCount > 0);
		enableAction("saveMetaNetworkAs", datasetCount > 0);
		// Reports also need at least one available report, so an empty report set keeps the action
		// off even with datasets loaded.
		enableAction("generateReports", ReportsUtilities.hasAvailableReport(controller) && datasetCount > 0);
		enableAction("dataExport", datasetCount > 0);
		enableAction("searchNodes", datasetCount > 0);
		enableAction("generateEgoNetworks", datasetCount > 0);
		enableAction("createExpectedInteractionNetwork", datasetCount > 0);
		enableAction("socioculturalCognitiveMaps", datasetCount > 0);
		enableAction("machineLearning", datasetCount > 0);
		enableAction("metaNetworkGroups", datasetCount > 0);
		enableAction("metaNetworkDerivedData", datasetCount > 0);
		enableAction("intersectMetaNetworks", datasetCount > 1);
		enableAction("subtractMetaNetworks", datasetCount > 1);
		enableAction("conformMetaNetworks", datasetCount > 1);

		// Over-time views need either two or more datasets, or exactly one that is a
		// DynamicMetaNetwork; the size check runs first, so get(0) is only reached when the list
		// holds exactly one entry.
		boolean viewMeasuresOverTimeEnabled = (datasetModel.getSize() > 1) || ((datasetModel.getSize() == 1) && (datasetModel.getDynamicMetaMatrixList().get(0) instanceof DynamicMetaNetwork));
		enableAction("viewMeasuresOverTime", viewMeasuresOverTimeEnabled);
		enableAction("networkDistanceOverTime", viewMeasuresOverTimeEnabled);

                // Unlike the actions around it, trails depend on the current dynamic selection
                // rather than on the dataset count.
                enableAction("viewTrails", datasetModel.getSelectedDynamicMetaMatrixList().size() > 0);
				enableAction("geospatial", datasetCount > 0);
				enableAction("regionViewer", datasetCount > 0);
				enableAction("construct", datasetCount > 0);
	}


	/**
	 * Names missing from the action map are skipped instead of throwing, so this list can name
	 * actions that a given menu bar does not define.
	 */
	protected void enableAction(String actionName, boolean enabled) {
		if (getMenuActionMap().getAction(actionName) != null) {
			getMenuActionMap().getAction(actionName).setEnabled(enabled);
		}
	}

	/**
	 * The two flags never hold at once: singleSelectionRestriction means exactly one selected
	 * element that is not a DynamicMetaNetwork, while dynamicRestriction means exactly one that
	 * is. The size test runs before get(0), so an empty list never reaches get(0). For example,
	 * one selected MetaMatrix enables "pathFinder" and "visualizer"; two selected elements leave
	 * both flags false, and only the non-empty checks stay on.
	 */
	protected void enableMenusBySelectedList(List<IDynamicMetaNetworkElement> selectedDynamicMetaMatrixList) {

		boolean singleSelectionRestriction = (selectedDynamicMetaMatrixList.size() == 1) && !(selectedDynamicMetaMatrixList.get(0) instanceof DynamicMetaNetwork);
		boolean dynamicRestriction = (selectedDynamicMetaMatrixList.size() == 1) && selectedDynamicMetaMatrixList.get(0) instanceof DynamicMetaNetwork;

		enableAction("sphereOfInfluence", singleSelectionRestriction);
		enableAction("pathFinder", singleSelectionRestriction);
		enableAction("transformMetaNetwork", !selectedDynamicMetaMatrixList.isEmpty());
		enableAction("geospatialHelper", !selectedDynamicMetaMatrixList.isEmpty());
		enableAction("textAnalysisClean", !selectedDynamicMetaMatrixList.isEmpty());
		enableAction("anonymizeMetaNetwork", !selectedDynamicMetaMatrixList.isEmpty());
		enableAction("attributePartitionTool", !selectedDynamicMetaMatrixList.isEmpty());
		enableAction("eventInfluenceDiagram", singleSelectionRestriction);
		enableAction("caesarFileGenerator", singleSelectionRestriction);
		enableAction("latentSemanticAnalysis", singleSelectionRestriction);
		enableAction("correspondenceAnalysis", singleSelectionRestriction);
		enableAction("gearyMoranAnalysis", singleSelectionRestriction);
		enableAction("reportsAndMeasuresLookup", true);
		enableAction("nearTermAnalysis", singleSelectionRestriction);
		enableAction("nearTermConstruct", singleSelectionRestriction);
		enableAction("machineLearning", true);
		enableAction("charts", singleSelectionRestriction);
		// Drill-down is the only action here that accepts either kind of single selection.
		enableAction("networkDrillDown", singleSelectionRestriction || dynamicRestriction);
		enableAction("wordCloud", singleSelectionRestriction);
                enableAction("viewTrailsGIS", dynamicRestriction);
                enableAction("vectorMaps", dynamicRestriction);
		enableAction("colorGrid", singleSelectionRestriction);
		enableAction("networkBlock", singleSelectionRestriction);
		enableAction("networkHex", singleSelectionRestriction);
		enableAction("matrixAlgebra", !selectedDynamicMetaMatrixList.isEmpty());
		enableAction("matrixRecoding", !selectedDynamicMetaMatrixList.isEmpty());
		enableAction("keySetSelector", singleSelectionRestriction);
		enableAction("randomizeExistingNetwork", ! selectedDynamicMetaMatrixList.isEmpty());
		enableAction("keySetSelector", singleSelectionRestriction);

		enableAction("generateInferredLinks", singleSelectionRestriction);

		enableAction("visualizer3D", singleSelectionRestriction);
		enableAction("visualizer", singleSelectionRestriction);
		// This reads the model's selected meta-matrix list rather than the list passed in, so two
		// or more meta-networks selected still enable the over-time views even though both flags
		// are false.
		boolean enableOverTimeVisualization = controller.getDatasetModel().getSelectedMetaMatrixList().size() > 0 || dynamicRestriction;
		enableAction("viewNetworksOverTime", enableOverTimeVisualization);
		enableAction("visualizer3DOverTime", enableOverTimeVisualization);
	}

	/**
	 * Enables the item when the dataset count is at least the given minimum. The state is fixed
	 * when the item is built and is not updated afterwards.
	 */
	private void enableMenuByDatasetCount(JMenuItem menu, int i) {
		menu.setEnabled(controller.getDatasetModel().getSize() >= i);
	}

	/**
	 * Walks the list, checking the dirty bit of each meta-matrix or dynamic meta-network directly;
	 * for a nodeset or graph it checks the meta-matrix that owns it, and it stops at the first
	 * dirty element it finds.
	 */
	public void enableSaveMenuByDirtyBit(List<IDynamicMetaNetworkElement> dynamicMetaMatrixList) {
		boolean hasDirtyBit = true;
		for (IDynamicMetaNetworkElement element : dynamicMetaMatrixList) {
			if (element instanceof MetaMatrix) {
				MetaMatrix metaMatrix = (MetaMatrix) element;
				if (metaMatrix.getDirtyBit()) {
					hasDirtyBit = true;
					break;
				}
			} else if (element instanceof DynamicMetaNetwork) {
				DynamicMetaNetwork dynamicMetaNetwork = (DynamicMetaNetwork) element;
				if (dynamicMetaNetwork.getDirtyBit()) {
					hasDirtyBit = true;
					break;
				}
			} else if (element instanceof Nodeset) {
				Nodeset nodeset = (Nodeset) element;
				if (nodeset.getMetaMatrix().getDirtyBit()) {
					hasDirtyBit = true;
					break;
				}
			} else if (element instanceof Graph) {
				Graph graph = (Graph) element;
				if (graph.getMetaMatrix().getDirtyBit()) {
					hasDirtyBit = true;
					break;
				}
			}
		}

		setSaveMenuEnabled(hasDirtyBit);
	}

    public void enableSaveMenuByDirtyBit(DynamicMetaNetwork dmn) {
        List<IDynamicMetaNetworkElement> dynamicMetaMatrixList = controller.getDatasetModel().getSelectionList();
        enableSaveMenuByDirtyBit(dynamicMetaMatrixList);
    }

	private JMenuItem buildSortDatasetsMenu() {
		// Sorting is offered only with at least two datasets, since a single entry has nothing to
		// reorder.
		JMenu menu = new JMenu("Sort Meta Networks");
		enableMenuByDatasetCount(menu, 2);
		JMenuItem byDateMenu = buildMenu("By date", null);
		byDateMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.getDatasetController().sortMetaNetworks(MetaDateUtils.createMetaNetworkDateComparator());
			}
		});
		menu.add(byDateMenu);
		JMenuItem byNameMenu = buildMenu("By name", null);
		byNameMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// "By name" sorts with the meta-network id comparator from MetaMatrixUtils.
				controller.getDatasetController().sortMetaNetworks(MetaMatrixUtils.createMetaNetworkIdComparator());
			}
		});
		menu.add(byNameMenu);
		return menu;
	}

	private JMenuItem clearDatasetsMenu() {
		// Enabled only when at least one dataset is loaded.
		JMenuItem menu = buildMenu("Remove All", null);
		enableMenuByDatasetCount(menu, 1);
		menu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.getDatasetController().removeAll(true);
			}
		});
		return menu;
	}

	private JMenuItem buildRemoveSelectedMenu() {
		JMenuItem menu = new JMenuItem("Remove selected");
		menu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getDatasetController().removeSelectedObjects(true);
            }
        });
		return menu;
	}

	private JMenuItem buildRemoveMetaMatrixMenu() {
		return createMenuItem("removeSelectedMetaNetwork");
	}

	private JMenuItem buildAddMetaMatrixMenu() {
		return createMenuItem("addNewMetaNetwork");
	}

	private JMenuItem buildUnionMetaMatricesMenu() {
		return createMenuItem("unionMetaNetworks");
	}
	private JMenuItem buildIntersectMetaMatricesMenu() {
		return createMenuItem("intersectMetaNetworks");
	}

	private JMenuItem buildSubtractMetaMatricesMenu() {
		return createMenuItem("subtractMetaNetworks");
	}

	private JMenuItem buildConformMetaMatricesMenu() {
		return createMenuItem("conformMetaNetworks");
	}

	private JMenuItem buildUnionDynamicMetaNetworksMenu() {
		JMenuItem menu = new JMenuItem("Union Dynamic Meta-Networks");
		// The work runs through a BusyCursor listener bound to the main frame, the same wrapping
		// used for the loading, importing and aggregating items below.
		menu.addActionListener(BusyCursor.createActionListener(controller.getOraFrame(), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.getDatasetController().unionSelectedDynamicMetaNetworks();
			}
		}));
		return menu;
	}


	private JMenuItem buildMoreTransforms(){
		return createMenuItem("transformMetaNetwork");
	}

	private JMenuItem buildLoadIntoVisualizerMenu() {
		JMenuItem menu = buildMenu("Load Into Visualizer");
		menu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.loadIntoVisualizer();
			}
		});
		return menu;
	}

	private JMenuItem buildLoadMetaMatricesMenu() {
		JMenuItem menu = buildMenu("Load");
		menu.addActionListener(BusyCursor.createActionListener(controller.getOraFrame(), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getDatasetController().reloadSelectedMetaNetworks();
			}
		}));
		return menu;
	}

	private JMenuItem buildCreateDynamicMetaMatrixMenu() {
		JMenuItem menu = buildMenu("Create a dynamic meta-network");
		menu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.createDynamicMetaMatrix();
			}
		});
		return menu;
	}

	private JMenuItem buildAddNodesetPropertyMenu() {
		return createMenuItem("addAttribute");
	}

	private JMenuItem buildRemoveNodesetMenu() {
		return createMenuItem("removeSelectedNodeset");
	}

	private JMenuItem buildCombineNodesetsMenu() {
		JMenuItem menu = buildMenu("Combine Nodesets...");
		menu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.combineNodesets();
			}
		});
		return menu;
	}

	private JMenuItem buildAddNodesetMenu() {
		return createMenuItem("addNewNodeset");
	}

	private JMenuItem buildFoldingMenu() {
		JMenuItem menu = buildMenu("Fold Network...");
		menu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.foldGraph();
			}
		});
		return menu;
	}

	private JMenuItem buildSaveGraphMenu() {
		JMenuItem menu = buildMenu("Save Network...");
		menu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.saveGraph();
			}
		});
		return menu;
	}

	private JMenuItem buildSaveSelectedMenuItem() {
		JMenuItem menu = new JMenuItem("Save selected");
		// The branch is chosen when the item is built: exactly one selected element saves just
		// that element through saveEmbeddedToSeparateFile; any other count saves every selected
		// element through saveEmbeddedToSeparateFiles. Context menus are rebuilt on each request,
		// so the choice matches the selection at the time the menu opened.
		if (controller.getDatasetModel().getSelectionList().size() == 1) {
			menu.setToolTipText("<html>Save a copy of the selected item.");
			menu.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SaveController.saveEmbeddedToSeparateFile(controller, controller.getOraFrame(), controller.getDatasetModel().getSelectedMetaMatrixElement());
				}
			});
		} else {
			menu.setToolTipText("<html>Save a copy of the selected items to<br>separate files using default filenames.");
			menu.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SaveController.saveEmbeddedToSeparateFiles(controller, controller.getOraFrame(), controller.getDatasetModel().getSelectionList());
				}
			});
		}
		return menu;
	}

	private JMenu buildLoadIntoExistingVisualizerMenu() {
		// Returns null when no visualizer is open, which is why getMenusForElement adds it through
		// addNonNull.
		JMenu menu = null;
		List<VisualizerController> visualizerList = controller.getVisualizerList();
		if (visualizerList.isEmpty()) { return menu; }

		menu = new JMenu("Load into existing Visualization");
		int counter = 1;
		for (VisualizerController visualizerController: visualizerList) {
			String defaultMnemonic = visualizerController.getFrame().getTitle();
			// Each label is the running position followed by ") " and the frame title, e.g. "2)
			// Title" for the second visualizer in the list.
			String mnemonic = counter + ") " + defaultMnemonic;
			JMenuItem subMenu = new JMenuItem(mnemonic);

			subMenu.setText(mnemonic);
			menu.add(subMenu);
			subMenu.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					JMenuItem subMenu = (JMenuItem) e.getSource();
					// Reads the leading digit of the clicked item's label and lowers it by one to
					// get a zero-based position in the visualizer list; for example, "2) Title"
					// gives 1.
					int nodesetNumber = Integer.parseInt(subMenu.getText().charAt(0)+"");
					--nodesetNumber;
					controller.loadSelectedIntoVisualizer(nodesetNumber);
				}
			});

			++counter;
		}
		return menu;
	}

	private JMenuItem buildSetDiagonalMenu() {
		return createMenuItem("setDiagonal");
	}
	private JMenuItem buildBinarizeMenu() {
		JMenuItem menu = buildMenu("Binarize Network");
		menu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.binarizeGraphs();
			}
		});
		return menu;
	}

	private JMenuItem buildTransposeMenu() {
		JMenuItem menu = buildMenu("Transpose...");
		menu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getDatasetController().transposeSelectedGraphs();
			}
		});
		return menu;
	}

	private JMenuItem buildRemoveEdgesMenu() {
		JMenuItem menu = buildMenu("Remove Links...");
		menu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.removeEdgesFromSelectedGraphs();
			}
		});
		return menu;
	}

	private JMenuItem buildSymmetrizeMenu() {
		JMenuItem menu = buildMenu("Symmetrize...");
		menu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.symmetrizeGraphs();
			}
		});
		return menu;
	}

	private JMenuItem buildViewStatus() {
		JMenuItem menu = buildMenu("View Status");
		menu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.metaNetworkStatusMenu();
			}
		});
		return menu;
	}

	private JMenuItem buildAnonymizeMetaMatrixMenu() {
		return createMenuItem("anonymizeMetaNetwork");
	}

	private JMenuItem buildRemoveGraphMenu() {
		return createMenuItem("removeSelectedNetwork");
	}

	private JMenuItem buildLoadIntoMatrixAlgebra() {
		JMenuItem menu = buildMenu("Load Into Matrix Algebra");
		menu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.loadSelectedIntoMatrixAlgebra();
			}
		});
		return menu;
	}

	private JMenuItem buildLoadIntoVisualizer() {
		JMenuItem menu = buildMenu("Visualize Networks");
		menu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.visualizeOnlyTheseNetworks();
			}
		});
		return menu;
	}

	private JMenuItem buildAddGraphMenu() {
		return createMenuItem("addNewNetwork");
	}

	private JMenuItem buildUnionMenu() {
		JMenuItem menu = buildMenu("Union Selected Networks");
		menu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.unionGraphs();
			}
		});
		return menu;
	}

	private JMenuItem buildIntersectMenu() {
		JMenuItem menu = buildMenu("Intersect Selected Networks");
		menu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.intersectGraphs();
			}
		});
		return menu;
	}

	private JMenuItem buildConvertToDynamicMetaNetworkMenu(){
		JMenuItem menu = buildMenu("Convert to a dynamic meta-network");
		menu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.getDatasetController().convertToDynamicMetaNetwork();
			}
		});
		return menu;
	}


	private JMenuItem buildMetaNetworkGroups() {
		JMenuItem menu = new JMenuItem ("Meta-Network Groups...");
		menu.setEnabled(true);
		menu.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				controller.metaNetworkGroupsMenu();
			}
		});
		return menu;
	}


	private JMenuItem buildInsertKeyframeMenu() {
		JMenuItem menu = buildMenu("Insert a keyframe");
		menu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// False inserts a new keyframe; the Convert item below passes true. Any
					// exception is reported to the user as an error dialog showing its message,
					// and the menu stays usable.
					controller.getDatasetController().insertKeyframe(false);
				} catch (Exception ex) {
					 JOptionPane.showMessageDialog(getController().getOraFrame(),
						ex.getMessage(),
						"Insert Keyframe Error",
						JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		return menu;
	}

	private JMenuItem buildConvertToKeyframeMenu() {
		JMenuItem menu = buildMenu("Convert to keyframe");
		menu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					controller.getDatasetController().insertKeyframe(true);
				} catch (Exception ex) {
					 JOptionPane.showMessageDialog(getController().getOraFrame(),
						ex.getMessage(),
						"Convert Keyframe Error",
						JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		return menu;
	}

	private JMenuItem buildImportKeyframeMenu() {
		JMenuItem menu = buildMenu("Import keyframes...");
		menu.addActionListener(BusyCursor.createActionListener(controller.getOraFrame(), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Several files may be chosen at once. The dialog has no parent component, and the
				// import runs only when the user approves the selection; cancelling does nothing.
				CasosFileChooser fileChooser = new CasosFileChooser(controller.getPreferencesModel());
				fileChooser.setMultiSelectionEnabled(true);
				int returnVal = fileChooser.showOpenDialog(null);
				if (JFileChooser.APPROVE_OPTION == returnVal) {
					try {
						controller.getDatasetController().importKeyframes(fileChooser.getSelectedFiles());
					} catch (Exception ex) {
						 JOptionPane.showMessageDialog(getController().getOraFrame(),
							ex.getMessage(),
							"Import Error",
							JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}));
		return menu;
	}

	private JMenuItem buildCreateNewDeltaMenu() {
		JMenuItem menu = buildMenu("Create a new delta...");
		menu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The delta is created on the parent dynamic meta-network of the current
				// selection. isCancelled and getDate are read right after setVisible returns, and
				// nothing is created when the dialog reports cancellation.
				DynamicMetaNetwork dynamicMetaNetwork = controller.getDatasetController().getSelectedParentDynamicMetaMatrix();
				DynamicMetaNetworkDialogs.CreateDeltaDialog dialog = new DynamicMetaNetworkDialogs.CreateDeltaDialog(controller.getOraFrame(), dynamicMetaNetwork);
				dialog.setVisible(true);
				if (! dialog.isCancelled()) {
					controller.getDatasetController().createDelta(dynamicMetaNetwork, dialog.getDate());
				}
			}
		});
		return menu;
	}


	private JMenuItem buildAggregateDynamicMetaNetworkMenu() {
		JMenuItem menu = buildMenu("Aggregate...");
		menu.addActionListener(BusyCursor.createActionListener(controller.getOraFrame(), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.getDatasetController().aggregateDynamicMetaNetwork();
			}
		}));
		return menu;
	}

	private JMenuItem buildImportKeyframesAsDeltaMenu() {
		JMenuItem menu = buildMenu("Import keyframes as deltas...");
		menu.addActionListener(BusyCursor.createActionListener(controller.getOraFrame(), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CasosFileChooser fileChooser = new CasosFileChooser(controller.getPreferencesModel());
				fileChooser.setMultiSelectionEnabled(true);
				int returnVal = fileChooser.showOpenDialog(null);
				if (JFileChooser.APPROVE_OPTION == returnVal) {
					try {
						controller.getDatasetController().importKeyframesAsDeltas(fileChooser.getSelectedFiles());
					} catch (Exception ex) {
						 JOptionPane.showMessageDialog(getController().getOraFrame(),
							ex.getMessage(),
							"Import Error",
							JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}));
		return menu;
	}

	/**
	 * Core builder used by the shorter overloads: the item starts with the given enabled state,
	 * and the accelerator and icon are set only when non-null.
	 */
	private JMenuItem buildMenu(final String name, final boolean enabled, final KeyStroke keyStroke, final Icon icon) {
		JMenuItem menu = new JMenuItem(name);
		menu.setEnabled(enabled);
		if (keyStroke != null) {
			menu.setAccelerator(keyStroke);
		}
		if (icon != null) {
			menu.setIcon(icon);
		}
		return menu;
	}

	private JMenuItem buildMenu(String s, Icon icon) {
		return buildMenu(s, true, null, icon);
	}

	private JMenuItem buildMenu(final String name) {
		return buildMenu(name, true, null, null);
	}

	/**
	 * Same null-tolerant toggle as enableAction, but it reads the menuActionMap field directly; it
	 * is used by the editor-menu helpers below.
	 */
	private void setActionEnabled(String actionName, boolean enabled) {
		Action action = menuActionMap.getAction(actionName);
		if (action != null) {
			action.setEnabled(enabled);
		}
	}

	/**
	 * "setDiagonal" is switched together with network removal, so it is on only while a network is
	 * the active selection.
	 */
	private void enableRemoveSelectedNetwork(boolean enabled) {
		setActionEnabled("removeSelectedNetwork", enabled);
		setActionEnabled("setDiagonal", enabled);
	}

	private void enableRemoveSelectedMetaNetwork(boolean enabled) {
		setActionEnabled("removeSelectedMetaNetwork", enabled);
	}


	private void enableAddGraph(boolean enabled) {
		setActionEnabled("addNewNetwork", enabled);
	}

	/**
	 * Adding an attribute is tied to nodeset removal, so both are on only while a nodeset is
	 * selected.
	 */
	private void enableRemoveNodeset(boolean enabled) {
		setActionEnabled("removeSelectedNodeset", enabled);
		setActionEnabled("addAttribute", enabled);
	}


	private void enableAddNodeset(boolean enabled) {
		setActionEnabled("addNewNodeset", enabled);
	}

	public void setSaveMenuEnabled(boolean enabled) {
		setActionEnabled("saveMetaNetwork", true);
	}

	/**
	 * Used when the selected element has none of the editor types, or when there is no element at
	 * all.
	 */
	private void disableEditorMenus() {
		enableAddNodeset(false);
		enableRemoveNodeset(false);
		enableRemoveSelectedMetaNetwork(false);
		enableAddGraph(false);
		enableRemoveSelectedNetwork(false);
	}

	/**
	 * With a nodeset selected, new nodesets and networks can still be added next to it, but
	 * meta-network and network removal are off.
	 */
	private void nodesetSelected(int selectionCount) {
		enableRemoveSelectedMetaNetwork(false);
		enableAddNodeset(true);
		enableRemoveNodeset(true);
		enableAddGraph(true);
		enableRemoveSelectedNetwork(false);
	}

	private void graphSelected(int selectionCount) {
		enableAddNodeset(true);
		enableRemoveNodeset(false);
		enableRemoveSelectedMetaNetwork(false);
		enableAddGraph(true);
		enableRemoveSelectedNetwork(true);
	}

	/**
	 * Adding nodesets or networks needs exactly one meta-network as the target; removing
	 * meta-networks works for any count.
	 */
	private void metaNetworkSelected(int selectionCount) {
		enableAddNodeset(selectionCount == 1);
		enableRemoveNodeset(false);
		enableRemoveSelectedMetaNetwork(true);
		enableAddGraph(selectionCount == 1);
		enableRemoveSelectedNetwork(false);
	}


	/**
	 * Items for the tree root: open, remove all, the sort submenu and dynamic meta-network
	 * creation, in that order.
	 */
	public List<JMenuItem> getMenusForRootNode() {
		List<JMenuItem> menus = new ArrayList<JMenuItem>();
		menus.add(new JMenuItem(menuActionMap.getAction("openMetaNetwork")));
		menus.add(clearDatasetsMenu());
		menus.add(buildSortDatasetsMenu());
		menus.add(buildCreateDynamicMetaMatrixMenu());
		return menus;
	}

	/**
	 * The instanceof chain picks the first matching type, so branch order decides which menu a
	 * value gets; a value that matches none, including null, gets an empty list. Null entries
	 * added with items.add are deliberate group breaks inside the list, while addNonNull drops
	 * builders that return null.
	 */
	public List<JMenuItem> getMenusForElement(Object dynamicMetaMatrixMember) {
		List<JMenuItem> items = new ArrayList<JMenuItem>();

		if (dynamicMetaMatrixMember instanceof Nodeset) {
			addNonNull(items, buildAddNodesetMenu());
			addNonNull(items, buildRemoveNodesetMenu());
			addNonNull(items, buildAddNodesetPropertyMenu());

		} else if (dynamicMetaMatrixMember instanceof Graph) {
			Graph graph = (Graph) dynamicMetaMatrixMember;

			addNonNull(items, buildAddGraphMenu());
			addNonNull(items, buildRemoveGraphMenu());
			// Diagonal setting and symmetrizing are offered only for square networks, whose source
			// and target sizes allow both operations.
			if (graph.isSquare()) {
				addNonNull(items, buildSetDiagonalMenu());
			}
			addNonNull(items, buildTransposeMenu());
			addNonNull(items, buildFoldingMenu());
			if (graph.isSquare()) {
				addNonNull(items, buildSymmetrizeMenu());
			}
			addNonNull(items, buildBinarizeMenu());
			addNonNull(items, buildRemoveEdgesMenu());
			addNonNull(items, buildLoadIntoMatrixAlgebra());
			addNonNull(items, buildSaveGraphMenu());

		} else if (dynamicMetaMatrixMember instanceof MetaMatrix) {
			MetaMatrix metaMatrix = (MetaMatrix) dynamicMetaMatrixMember;

			addNonNull(items, buildAddMetaMatrixMenu());
			addNonNull(items, buildRemoveMetaMatrixMenu());
			addNonNull(items, buildAddNodesetMenu());
			// A network needs nodesets to connect, so "Add network" appears only once the
			// meta-network has at least one.
			if (metaMatrix.getNodesetCount() > 0) {
				addNonNull(items, buildAddGraphMenu());
			}
			items.add(null);

			addNonNull(items, buildMoreTransforms());
			addNonNull(items, buildMetaNetworkGroups());
			addNonNull(items, buildAnonymizeMetaMatrixMenu());
			items.add(null);

			addNonNull(items, buildLoadIntoExistingVisualizerMenu());

			// Partly loaded meta-networks get a Load item that reloads the selected meta-networks.
			if (!metaMatrix.isFullyLoaded()) {
				addNonNull(items, buildLoadMetaMatricesMenu());
			}
			// A meta-network that only emulates a dynamic one is offered conversion instead of
			// "Save selected".
			if (metaMatrix.getDynamicMetaMatrix().isMetaMatrixEmulation()) {
				addNonNull(items, buildConvertToDynamicMetaNetworkMenu());
			} else {
				addNonNull(items, buildSaveSelectedMenuItem());
			}
			addNonNull(items, buildViewStatus());
			items.add(null);
			addNonNull(items, createMenuItem("saveMetaNetwork"));
			addNonNull(items, createMenuItem("saveMetaNetworkAs"));

		} else if (dynamicMetaMatrixMember instanceof DeltaMetaNetwork) {
			addNonNull(items, buildInsertKeyframeMenu());
			addNonNull(items, buildConvertToKeyframeMenu());
			addNonNull(items, buildCreateNewDeltaMenu());
			addNonNull(items, buildRemoveSelectedMenu());
			addNonNull(items, buildSaveSelectedMenuItem());

		} else if (dynamicMetaMatrixMember instanceof DynamicMetaNetwork) {
			addNonNull(items, buildRemoveSelectedMenu());
			addNonNull(items, buildImportKeyframeMenu());
			addNonNull(items, buildImportKeyframesAsDeltaMenu());
			addNonNull(items, buildCreateNewDeltaMenu());
			addNonNull(items, buildAggregateDynamicMetaNetworkMenu());
			addNonNull(items, buildMoreTransforms());
		}
		return items;
	}

	private void addNonNull(List<JMenuItem> items, JMenuItem menuItem) {
		if (menuItem != null) {
			items.add(menuItem);
		}
	}

	/**
	 * Uniformity is decided by the dataset controller: uniform selections get type-specific items,
	 * mixed ones only remove and save.
	 */
	public List<JMenuItem> getMenusForMultiSelection(List<IDynamicMetaNetworkElement> selections) {
		List<JMenuItem> items;
		if (getDatasetController().isUniformSelection(selections)) {
			items = getMenusForUniformMultiSelection(selections);
		} else {
			items = getMenusForNonUniformMultiSelection();
		}
		return items;
	}

	/**
	 * The list is expected to be non-empty and uniform: the first element chooses the branch, and
	 * the MetaMatrix branch casts every element to MetaMatrix.
	 */
	public List<JMenuItem> getMenusForUniformMultiSelection(List<IDynamicMetaNetworkElement> selections) {
		List<JMenuItem> items = new ArrayList<JMenuItem>();

		Object firstSelection = selections.get(0);
		boolean isSameContainer = isSameContainer(selections);
		if (firstSelection instanceof Nodeset) {
			items.add(buildRemoveNodesetMenu());
			if (isSameContainer) {
				items.add(buildCombineNodesetsMenu());
			}

		} else if (firstSelection instanceof Graph) {
			items.add(buildRemoveGraphMenu());
			items.add(buildLoadIntoMatrixAlgebra());
			if (isSameContainer) {
				items.add(buildLoadIntoVisualizer());
			}
			items.add(buildBinarizeMenu());
			items.add(buildRemoveEdgesMenu());
			items.add(buildSymmetrizeMenu());

			// Union, intersection and saving of networks need networks from one container that
			// also share source and target nodesets.
			if (isSameContainer && canUnion(selections)) {
				items.add(null);
				items.add(buildUnionMenu());
				items.add(buildIntersectMenu());
				addNonNull(items, buildSaveGraphMenu());
			}
		} else if (firstSelection instanceof MetaMatrix) {
			items.add(buildAddMetaMatrixMenu());
			items.add(buildRemoveMetaMatrixMenu());
			items.add(buildLoadIntoVisualizerMenu());
			items.add(buildLoadIntoExistingVisualizerMenu());
			items.add(buildMoreTransforms());
			items.add(buildUnionMetaMatricesMenu());
			items.add(buildIntersectMetaMatricesMenu());
			items.add(buildSubtractMetaMatricesMenu());
			items.add(buildConformMetaMatricesMenu());
			items.add(null);
			items.add(buildCreateDynamicMetaMatrixMenu());

			// One Load item is enough however many meta-networks are partly loaded, so the loop
			// stops at the first one found.
			for (IDynamicMetaNetworkElement element : selections) {
				MetaMatrix metaMatrix = (MetaMatrix) element;
				if (! metaMatrix.isFullyLoaded()) {
					items.add(buildLoadMetaMatricesMenu());
					break;
				}
			}

			if (SaveController.areAllEmbedded(selections)) {
				items.add(buildSaveSelectedMenuItem());
			}
		} else if (firstSelection instanceof DynamicMetaNetwork) {
			items.add(buildRemoveSelectedMenu());
			items.add(buildUnionDynamicMetaNetworksMenu());

		} else if (firstSelection instanceof DeltaMetaNetwork) {
			items.add(buildConvertToKeyframeMenu());
			items.add(buildRemoveSelectedMenu());
			items.add(buildSaveSelectedMenuItem());
		}
		return items;
	}

	public List<JMenuItem> getMenusForNonUniformMultiSelection() {
		List<JMenuItem> items = new ArrayList<JMenuItem>();
		items.add(buildRemoveSelectedMenu());
		items.add(buildSaveSelectedMenuItem());
		return items;
	}

	/**
	 * Compares each network's source and target nodeset ids with the first network's ids. For
	 * example, two networks from agent to task pass, while an agent-to-task and an agent-to-agent
	 * network fail on the target id.
	 */
	private boolean canUnion(List<IDynamicMetaNetworkElement> selections) {
		Graph firstGraph = (Graph)selections.get(0);
		String expectedSourceId = firstGraph.getSourceNodeset().getId();
		String expectedTargetId = firstGraph.getTargetNodeset().getId();
		for (IDynamicMetaNetworkElement element: selections) {
			Graph graph = (Graph) element;
			String currentSourceId = graph.getSourceNodeset().getId();
			String currentTargetId = graph.getTargetNodeset().getId();

			if ((currentSourceId.compareTo(expectedSourceId) != 0) || (currentTargetId.compareTo(expectedTargetId) != 0)) {
				return false; // different target or source nodesets.
			}
		}
		return true;
	}

	/**
	 * Delta meta-networks take the meta-network rules; any other type disables every editor
	 * action.
	 */
	public void enableEditorMenus(Object element, int selectionCount) {
		if (element instanceof Nodeset) {
			nodesetSelected(selectionCount);
		} else if (element instanceof Graph) {
			graphSelected(selectionCount);
		} else if (element instanceof MetaMatrix) {
			metaNetworkSelected(selectionCount);
		} else if (element instanceof DeltaMetaNetwork) {
			metaNetworkSelected(selectionCount);
		} else {
			disableEditorMenus();
		}
	}

	/**
	 * A non-null element is treated as a single selection.
	 */
	public void enableEditorMenus(Object element) {
		if (element != null) {
			enableEditorMenus(element, 1);
		} else {
			disableEditorMenus();
		}
	}


	public void setDiagonalMenuEnabled(boolean enabled) {
		setActionEnabled("setDiagonal", enabled);
	}

	/**
	 * Containers are compared by reference, not by equals. An empty list gives false and a single
	 * element gives true, since the loop starts at the second element.
	 */
	private boolean isSameContainer(List<IDynamicMetaNetworkElement> selections) {
		if (selections.isEmpty()) {
			return false;
		}
		IDynamicMetaNetworkElement firstContainer = selections.get(0).getContainer();
		for (int i = 1; i < selections.size(); ++i) {
			if (selections.get(i).getContainer() != firstContainer) {
				return false;
			}
		}
		return true;
	}

}
