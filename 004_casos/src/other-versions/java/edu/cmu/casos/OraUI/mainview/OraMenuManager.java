/*
 * Builds the ORA main window's menus and keeps them current. After the base class builds the menu
 * bar from a specification, it adds a reports-by-category submenu and routes copy and paste
 * through one shared transfer listener. A dataset-model listener, registered in the constructor,
 * re-enables named actions in the shared action map on every selection change. It checks the dirty
 * state, then the selected elements, then the dataset count, in that order. Separate methods build
 * fresh context-menu item lists for the root node, a single element or a multi-selection, chosen
 * by element type, and each item calls back into the controller or dataset controller.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.OraMenuIcons;
import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.ReportsUtilities;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.datasets.DatasetController;
import edu.cmu.casos.OraUI.mainview.datasets.DatasetModel;
import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.CasosIconManager;
import edu.cmu.casos.Utils.CasosMenuManager;
import edu.cmu.casos.Utils.TransferActionListener;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.draft.model.DynamicMetaNetworkDialogs;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.visualizer.VisualizerController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

/**
 * The generic parameter ties the inherited controller field to OraController, so methods such as
 * getDatasetModel and getOraFrame can be called on it directly.
 */
public class OraMenuManager extends CasosMenuManager<OraController> {
	/**
	 * This class never places these four menus in the menu bar; they only serve as parents that
	 * buildMenu attaches new items to. A Swing component has one parent, so when a returned item
	 * is later added to a popup it leaves this menu.
	 */
	private final JMenu rootMenu = new JMenu("Root");
	private final JMenu metaMatrixMenu = new JMenu("Meta-Network");
	private final JMenu graphMenu = new JMenu("Network");
	private final JMenu deltaMenu = new JMenu("Delta");

	/**
	 * Both are set in configureCutCopyPasteMenus, so they stay null until createMenubar has run;
	 * the create*MenuItem methods read them.
	 */
	private Action copyAction;
	private Action pasteAction;

	/**
	 * One instance is shared by every copy and paste item, both in the menu bar and in popup items
	 * built later.
	 */
	private TransferActionListener transferActionListener;

	/** Creates new a new instance of OraMenuManager */
	public OraMenuManager(OraController controller) {
		// createDatasetManagerHandler reads the inherited controller field, so it must follow the
		// super call.
		super(controller);
		createDatasetManagerHandler();
	}

	public void createMenubar(String menuSpecification) {
		// The base builder runs first because every lookup below, including the copy and paste
		// actions, reads items and actions it creates.
		super.createMenubar(menuSpecification);

		// The specification must define a menu named generateReportsByCategory, since the result
		// is cast and used without a null check.
		JMenu submenu = (JMenu) menuBar.getMenu("generateReportsByCategory");
		// Each map entry becomes one submenu titled by its category, holding one item per report
		// in the order the list gives; an empty report list yields an empty submenu.
		Set<Entry<OraReport.Category, List<OraReport>>> entrySet = ReportsUtilities.createCategoryToReportMap(controller).entrySet();
		for (Entry<OraReport.Category, List<OraReport>> entry : entrySet) {
			JMenu submenuItem = new JMenu(entry.getKey().toString());
			for (OraReport report : entry.getValue()) {
				submenuItem.add(new JMenuItem(new ReportsUtilities.OraControllerReportAction(controller, report)));
			}
			submenu.add(submenuItem);
		}
		// After the category submenus, one extra item runs the riskCategories report from the
		// measures model under its own label.
		OraReport riskCategoryReport = controller.getOraMeasuresModel().getReport("riskCategories");
		submenu.add(new JMenuItem(new ReportsUtilities.OraControllerReportAction(controller, riskCategoryReport, "Show me everything (All Measures)")));

		// This runs last, once the bar holding the copy and paste items exists.
		configureCutCopyPasteMenus();
	}

	public DatasetController getDatasetController() {
		return controller.getDatasetController();
	}

	private void createDatasetManagerHandler() {
		DatasetModel datasetModel = controller.getDatasetModel();
		datasetModel.addEventListener(new DatasetModel.EventListener() {
			public void changedSelectedList(List<IDynamicMetaNetworkElement> objects) {
				// Order matters: the dirty-bit step enables saveMetaNetwork, and the dataset-count
				// step runs last so it can switch that action back off when no datasets are
				// loaded.
				enableSaveMenuByDirtyBit(objects);
				enableMenusBySelectedList(objects);
				DatasetModel datasetModel = controller.getDatasetModel();
				// This passes the model's total size, not the selection size; for example, with
				// nothing selected among three datasets, save and reports stay enabled.
				enableMenusByDatasetCount(datasetModel.getSize());
			}
		});
	}

	/** START: CUT, COPY, PASTE **/
	private void configureCutCopyPasteMenus() {
		// Configure Copy/Cut/Paste menu items
		copyAction = getMenuActionMap().getAction("copy");
		// Both actions must be looked up before the TransferActionListener is built from them.
		pasteAction = getMenuBar().getAction("paste");

		transferActionListener = new TransferActionListener(copyAction, pasteAction);

		// Only the menu-bar items get the listener here; popup items get it through
		// createCopyMenuItem and createPasteMenuItem.
		configureCopyCutPasteMenu(getMenuBar().getMenu("copy"), TransferHandler.getCopyAction());
		configureCopyCutPasteMenu(getMenuBar().getMenu("paste"), TransferHandler.getPasteAction());

	}

	/**
	 * Call this only after createMenubar, since copyAction and transferActionListener are set
	 * there. It returns a new item on each call, so popups don't share the menu-bar item.
	 */
	public JMenuItem createCopyMenuItem() {
		JMenuItem copyItem = new JMenuItem(copyAction);
		configureCopyCutPasteMenu(copyItem, TransferHandler.getCopyAction());
		return copyItem;
	}

	/**
	 * Works like createCopyMenuItem, using pasteAction and the standard paste command.
	 */
	public JMenuItem createPasteMenuItem() {
		JMenuItem pasteItem = new JMenuItem(pasteAction);
		configureCopyCutPasteMenu(pasteItem, TransferHandler.getPasteAction());
		return pasteItem;
	}

	public void configureCopyCutPasteMenu(JMenuItem menuItem, Action action) {
		// The command string is the Action.NAME of the standard TransferHandler action, so the one
		// shared listener receives a different command for copy and for paste.
		menuItem.setActionCommand((String) action.getValue(Action.NAME));
		menuItem.addActionListener(transferActionListener);
	}
	/** END: CUT, COPY, PASTE **/

	/**
	 * Enables or disables the appropriate menu items based on the number of datasets currently open
	 * 
	 */
	protected void enableMenusByDatasetCount(int datasetCount) {
		DatasetModel datasetModel = controller.getDatasetModel();
		// Enables/Disables menu items that are wired to Actions
		// Some of these are also enabled/disabled by selected items in the dataset editor
		// However, they are checked here because we need them to be disabled when no datasets are loaded at all
		enableAction("saveMetaNetwork", datasetCount > 0);
		enableAction("saveMetaNetworkAs", datasetCount > 0);
		enableAction("generateReports", datasetCount > 0);
		enableAction("reportSelectionWizard", datasetCount > 0);
		enableAction("dataExport", datasetCount > 0);
		// viewMeasuresOverTime needs either two or more datasets or a single one that is a
		// DynamicMetaNetwork. With one static meta-network it stays off; with two datasets of any
		// kind it turns on.
		enableAction("viewMeasuresOverTime", (datasetModel.getSize() > 1 ||
				(datasetModel.getSize() == 1 && datasetModel.getDynamicMetaMatrixList().get(0) instanceof DynamicMetaNetwork)));
		// Unlike the rest, viewTrails follows the selection, not the dataset count: it is on while
		// the model's selected dynamic meta-matrix list is non-empty.
		enableAction("viewTrails", datasetModel.getSelectedDynamicMetaMatrixList().size() > 0);
		enableAction("geospatial", datasetCount > 0);
	}

	/**
	 * Silently skips names missing from the action map, so a specification that omits an action
	 * does not break this code. It reads getMenuActionMap() on each call, while setActionEnabled
	 * reads the menuActionMap field.
	 */
	protected void enableAction(String actionName, boolean enabled) {
		if (getMenuActionMap().getAction(actionName) != null) {
			getMenuActionMap().getAction(actionName).setEnabled(enabled);
		}
	}

	/**
	 * Enables or disables the appropriate menu items based on the currently selected items in the dataset editor
	 * 
	 */
	protected void enableMenusBySelectedList(List<IDynamicMetaNetworkElement> selectedObjects) {
		// single means exactly one selected element that is not a DynamicMetaNetwork, such as one
		// Graph or MetaMatrix; singleDynamic means exactly one DynamicMetaNetwork. With two
		// elements selected both are false, so only the actions tested with !isEmpty() stay
		// enabled.
		boolean single = selectedObjects.size() == 1 && !(selectedObjects.get(0) instanceof DynamicMetaNetwork);
		boolean singleDynamic = selectedObjects.size() == 1 && selectedObjects.get(0) instanceof DynamicMetaNetwork;

		enableAction("sphereOfInfluence", single);
		enableAction("pathFinder", single);
		// Actions gated by a non-empty selection accept any number and mix of selected elements.
		enableAction("transformMetaNetwork", !selectedObjects.isEmpty());
		enableAction("anonymizeMetaNetwork", !selectedObjects.isEmpty());
		enableAction("attributePartitionTool", !selectedObjects.isEmpty());
		enableAction("eventInfluenceDiagram", single);
		enableAction("caesarFileGenerator", single);
		enableAction("latentSemanticAnalysis", single);
		enableAction("correspondenceAnalysis", single);
		enableAction("gearyMoranAnalysis", single);
		enableAction("nearTermAnalysis", single);
		enableAction("charts", single);
		// Drill-down is the only action here that accepts either kind of single selection;
		// viewTrailsGIS accepts only the dynamic one.
		enableAction("networkDrillDown", single || singleDynamic);
		enableAction("wordCloud", single);
		enableAction("viewTrailsGIS", singleDynamic);
		enableAction("colorGrid", single);
		enableAction("matrixAlgebra", !selectedObjects.isEmpty());
		enableAction("keySetSelector", single);
		enableAction("randomizeExistingNetwork", !selectedObjects.isEmpty());
		enableAction("keySetSelector", single);
		enableAction("generateInferredLinks", single);

		enableAction("expertiseCorrelation", single);
		enableAction("similarityCorrelation", single);
		enableAction("distinctivenessCorrelation", single);
		enableAction("resemblanceCorrelation", single);

		enableAction("visualizer3D", single); // disable for anything but single network currently selected
		enableAction("visualizer", single); // disable for anything but single network currently selected

		// The count comes from the model's selected meta-matrix list rather than the passed list;
		// viewNetworksOverTime is on for one or more of those, or for one selected dynamic
		// meta-network.
		int selectedMetaNetworkCount = controller.getDatasetModel().getSelectedMetaMatrixList().size();
		enableAction("viewNetworksOverTime", selectedMetaNetworkCount > 0 || singleDynamic);
	}

	/**
	 * The count is checked once, when the item is built, and the item is not updated if datasets
	 * are added or removed later. With minDatasets 2 and one dataset loaded, 1 >= 2 fails and the
	 * item is disabled.
	 */
	private void enableMenuByDatasetCount(JMenuItem menuItem, int minDatasets) {
		int datasetCount = controller.getDatasetModel().getSize();
		menuItem.setEnabled(datasetCount >= minDatasets);
	}

	public void enableSaveMenuByDirtyBit(List<IDynamicMetaNetworkElement> selectedObjects) {
		boolean enabled = true;
		// Walks the selection and stops at the first element whose dirty bit is set; nodesets and
		// graphs are judged by the meta-matrix they belong to. The resulting flag is passed to
		// setSaveMenuEnabled.
		for (IDynamicMetaNetworkElement object : selectedObjects) {
			if (object instanceof MetaMatrix) {
				if (((MetaMatrix) object).getDirtyBit()) {
					enabled = true;
					break;
				}
			} else if (object instanceof DynamicMetaNetwork) {
				if (((DynamicMetaNetwork) object).getDirtyBit()) {
					enabled = true;
					break;
				}
			} else if (object instanceof Nodeset) {
				if (((Nodeset) object).getMetaMatrix().getDirtyBit()) {
					enabled = true;
					break;
				}
			} else if (object instanceof Graph) {
				if (((Graph) object).getMetaMatrix().getDirtyBit()) {
					enabled = true;
					break;
				}
			}
		}
		setSaveMenuEnabled(enabled);
	}

	/**
	 * Ignores its argument and re-checks the model's whole current selection list instead.
	 */
	public void enableSaveMenuByDirtyBit(DynamicMetaNetwork dmn) {
		enableSaveMenuByDirtyBit(controller.getDatasetModel().getSelectionList());
	}

	private JMenuItem buildSortDatasetsMenu() {
		JMenuItem menuItem = buildMenu("Sort Meta Networks by date", rootMenu, null);
		// Sorting needs at least two datasets, so the item starts disabled when fewer are loaded.
		enableMenuByDatasetCount(menuItem, 2);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.sortMetaNetworkMenu();
			}
		});
		return menuItem;
	}

	private JMenuItem clearDatasetsMenu() {
		JMenuItem menuItem = buildMenu("Remove All", rootMenu, null);
		// Remove All needs at least one dataset loaded to start enabled.
		enableMenuByDatasetCount(menuItem, 1);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.getDatasetController().removeAll(true);
			}
		});
		return menuItem;
	}

	private JMenuItem buildRemoveSelectedMenu() {
		// Unlike the other builders, this item is not attached to any holder menu; it only appears
		// in the list returned for a non-uniform selection.
		JMenuItem menuItem = new JMenuItem("Remove selected");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getDatasetController().removeSelectedObjects(true);
			}
		});
		return menuItem;
	}

	private JMenuItem buildRemoveMetaMatrixMenu() {
		// Items built with createMenuItem share the named action from the action map, so their
		// enabled state follows enableAction and setActionEnabled. Items built with buildMenu are
		// plain items with their own listeners and start enabled.
		return createMenuItem("removeSelectedMetaNetwork");
	}

	private JMenuItem buildAddMetaMatrixMenu() {
		return createMenuItem("addNewMetaNetwork");
	}

	private JMenuItem buildUnionMetaMatricesMenu() {
		JMenuItem menuItem = buildMenu("Union Meta-Networks", metaMatrixMenu,
				CasosIconManager.getSmallIcon(OraMenuIcons.UNION_META_NETWORKS));
		// Wrapped through BusyCursor.createListener with the main frame, as are the meta-network
		// intersect, conform and load actions and the fold, aggregate and import actions; the
		// plain network edits are not.
		menuItem.addActionListener(BusyCursor.createListener(controller.getOraFrame(), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((OraController)controller).unionMetaNetworks(true);
			}
		}));
		return menuItem;
	}

	private JMenuItem buildMoreTransforms() {
		return createMenuItem("transformMetaNetwork");
	}

	private JMenuItem buildLoadIntoVisualizerMenu() {
		JMenuItem menuItem = buildMenu("Load Into Visualizer", metaMatrixMenu, null);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.loadIntoVisualizer();
			}
		});
		return menuItem;
	}

	private JMenuItem buildIntersectMetaMatricesMenu() {
		JMenuItem menuItem = buildMenu("Intersect Meta-Networks", metaMatrixMenu, null);
		menuItem.addActionListener(BusyCursor.createListener(controller.getOraFrame(), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getDatasetController().intersectSelectedMetaNetworks();
			}
		}));
		return menuItem;
	}

	private JMenuItem buildConformMetaMatricesMenu() {
		JMenuItem menuItem = buildMenu("Conform Meta-Networks", metaMatrixMenu, null);
		menuItem.addActionListener(BusyCursor.createListener(controller.getOraFrame(), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getDatasetController().conformSelectedMetaNetworks();
			}
		}));
		return menuItem;
	}

	private JMenuItem buildLoadMetaMatricesMenu() {
		JMenuItem menuItem = buildMenu("Load", metaMatrixMenu, null);
		menuItem.addActionListener(BusyCursor.createListener(controller.getOraFrame(), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getDatasetController().reloadSelectedMetaNetworks();
			}
		}));
		return menuItem;
	}

	private JMenuItem buildCreateDynamicMetaMatrixMenu() {
		JMenuItem menuItem = buildMenu("Create a dynamic meta-network", metaMatrixMenu, null);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((OraController)controller).createDynamicMetaMatrix();
			}
		});
		return menuItem;
	}

	private JMenuItem buildAddNodesetPropertyMenu() {
		return createMenuItem("addAttribute");
	}

	private JMenuItem buildRemoveNodesetMenu() {
		return createMenuItem("removeSelectedNodeClass");
	}

	private JMenuItem buildAddNodesetMenu() {
		return createMenuItem("addNewNodeClass");
	}

	private JMenuItem buildFoldingMenu() {
		// Returns a submenu with one item per fold method: dot product, pattern match and Pearson
		// correlation. Each item passes its FoldMethod constant to foldGraph, and its title comes
		// from the same constant, so label and behaviour stay paired. The submenu is not attached
		// to graphMenu.
		JMenu subMenu = new JMenu("Fold Network");

		JMenuItem menuItem = new JMenuItem(Algorithms.FoldMethod.DOT_PRODUCT.getTitle());
		menuItem.addActionListener(BusyCursor.createListener(controller.getOraFrame(), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((OraController)controller).foldGraph(Algorithms.FoldMethod.DOT_PRODUCT);
			}
		}));
		subMenu.add(menuItem);

		menuItem = new JMenuItem(Algorithms.FoldMethod.PATTERN_MATCH.getTitle());
		menuItem.addActionListener(BusyCursor.createListener(controller.getOraFrame(), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((OraController)controller).foldGraph(Algorithms.FoldMethod.PATTERN_MATCH);
			}
		}));
		subMenu.add(menuItem);

		menuItem = new JMenuItem(Algorithms.FoldMethod.PEARSON_CORRELATION.getTitle());
		menuItem.addActionListener(BusyCursor.createListener(controller.getOraFrame(), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((OraController)controller).foldGraph(Algorithms.FoldMethod.PEARSON_CORRELATION);
			}
		}));
		subMenu.add(menuItem);
		return subMenu;
	}

	private JMenuItem buildSaveGraphMenu() {
		JMenuItem menuItem = buildMenu("Save Network...", graphMenu);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.saveGraph();
			}
		});
		return menuItem;
	}

	private JMenu buildLoadIntoExistingVisualizerMenu() {
		JMenu subMenu = null;
		List<VisualizerController> vizList = controller.getVisualizerList();
		// When the controller has no visualizer list this returns null, and the caller receives a
		// null entry in its list.
		if (vizList == null) {
			return subMenu;
		}
		// An empty but non-null list yields an empty submenu.
		subMenu = new JMenu("Load into existing Visualization");
		int index = 1;
		for (VisualizerController vizController : vizList) {
			String template = vizController.getFrame().getTitle();
			// Labels are numbered from 1 in list order, e.g. "2) " followed by the second
			// visualizer's frame title.
			String name = index + ") " + template;
			JMenuItem menuItem = new JMenuItem(name);
			menuItem.setText(name);
			subMenu.add(menuItem);
			// Add listener that will handle the click action
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JMenuItem source = (JMenuItem) e.getSource();
					// the item text starts with the 1-based index followed by ")"
					String text = source.getText();
					// The position is recovered from the label rather than captured: for "2)
					// Title", the text before the first ')' is "2", which is parsed to 2 and
					// reduced to the 0-based index 1. The first ')' is always the one after the
					// number, since the digits contain none.
					int num = Integer.parseInt(text.substring(0, text.indexOf(')')));
					num -= 1;
					controller.loadSelectedIntoVisualizer(num);
				}
			});
			index += 1;
		}
		return subMenu;
	}

	private JMenuItem buildSetDiagonalMenu() {
		JMenuItem menuItem = createMenuItem("setDiagonal");
		return menuItem;
	}

	private JMenuItem buildBinarizeMenu() {
		JMenuItem menuItem = buildMenu("Binarize Network", graphMenu);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.binarizeGraphs();
			}
		});
		return menuItem;
	}

	private JMenuItem buildTransposeMenu() {
		JMenuItem menuItem = buildMenu("Transpose...", graphMenu);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getDatasetController().transposeSelectedGraphs();
			}
		});
		return menuItem;
	}

	private JMenuItem buildRemoveEdgesMenu() {
		JMenuItem menuItem = buildMenu("Remove Links...", graphMenu);

		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.removeEdgesFromSelectedGraphs();
			}
		});

		return menuItem;
	}

	private JMenuItem buildSymmetrizeMenu() {
		JMenuItem menuItem = buildMenu("Symmetrize...", graphMenu);

		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.symmetrizeGraphs();
			}
		});

		return menuItem;
	}

	private JMenuItem buildViewStatus() {
		JMenuItem menuItem = buildMenu("View Status", graphMenu);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.metaNetworkStatusMenu();
			}
		});
		return menuItem;
	}

	private JMenuItem buildAnonymizeMetaMatrixMenu() {
		return createMenuItem("anonymizeMetaNetwork");
	}

	private JMenuItem buildRemoveGraphMenu() {
		return createMenuItem("removeSelectedNetwork");
	}

	private JMenuItem buildLoadIntoMatrixAlgebra() {
		JMenuItem menuItem = buildMenu("Load Into Matrix Algebra", graphMenu);

		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.loadSelectedIntoMatrixAlgebra();
			}
		});

		return menuItem;
	}

	private JMenuItem buildLoadIntoVisualizer() {
		JMenuItem menuItem = buildMenu("Visualize Only These Networks", graphMenu);

		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.visualizeOnlyTheseNetworks();
			}
		});

		return menuItem;
	}

	private JMenuItem buildAddGraphMenu() {
		return createMenuItem("addNewNetwork");
	}

	private JMenuItem buildUnionMenu() {
		JMenuItem menuItem = buildMenu("Union Selected Networks", graphMenu);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.unionGraphs();
			}
		});

		return menuItem;
	}

	private JMenuItem buildIntersectMenu() {
		JMenuItem menuItem = buildMenu("Intersect Selected Networks", graphMenu);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.intersectGraphs();
			}
		});

		return menuItem;
	}

	private JMenuItem buildConvertToDynamicMetaNetworkMenu() {
		// getMenusForElement offers this only for a meta-matrix whose dynamic container reports
		// isMetaMatrixEmulation().
		JMenuItem menuItem = buildMenu("Convert to a dynamic meta-network", deltaMenu);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.getDatasetController().convertToDynamicMetaNetwork();
			}
		});
		return menuItem;
	}

	private JMenuItem buildInsertKeyframeMenu() {
		JMenuItem menuItem = buildMenu("Insert a keyframe", deltaMenu);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Insert and Convert share insertKeyframe and differ only by its flag: false here,
				// true in buildConvertToKeyframeMenu.
				controller.getDatasetController().insertKeyframe(false);
			}
		});
		return menuItem;
	}

	private JMenuItem buildConvertToKeyframeMenu() {
		JMenuItem menuItem = buildMenu("Convert to keyframe", deltaMenu);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.getDatasetController().insertKeyframe(true);
			}
		});
		return menuItem;
	}

	private JMenuItem buildImportKeyframeMenu() {
		JMenuItem menuItem = buildMenu("Import keyframes...", deltaMenu);
		menuItem.addActionListener(BusyCursor.createListener(controller.getOraFrame(), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CasosFileChooser fileChooser = new CasosFileChooser(controller.getPreferencesModel());
				// Multi-selection lets one dialog pick several keyframe files; any result other
				// than APPROVE_OPTION, such as cancel, leaves the data untouched. A null parent
				// shows the dialog without tying it to the ORA frame.
				fileChooser.setMultiSelectionEnabled(true);
				int returnVal = fileChooser.showOpenDialog(null);
				if (JFileChooser.APPROVE_OPTION == returnVal) {
					controller.getDatasetController().importKeyframes(fileChooser.getSelectedFiles());
				}
			}
		}));
		return menuItem;
	}

	private JMenuItem buildCreateNewDeltaMenu() {
		JMenuItem menuItem = buildMenu("Create a new delta...", deltaMenu);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The delta targets the dynamic meta-network that the dataset controller reports
				// as the parent of the selection.
				DynamicMetaNetwork dmn = controller.getDatasetController().getSelectedParentDynamicMetaMatrix();
				DynamicMetaNetworkDialogs.CreateDeltaDialog deltaDialog = new DynamicMetaNetworkDialogs.CreateDeltaDialog(controller.getOraFrame(), dmn);
				deltaDialog.setVisible(true);
				// isCancelled and getDate are read right after setVisible(true) returns, which
				// relies on the dialog being modal; the entered date goes to createDelta.
				if (!deltaDialog.isCancelled()) {
					controller.getDatasetController().createDelta(dmn, deltaDialog.getDate());
				}
			}
		});
		return menuItem;
	}

	private JMenuItem buildAggregateDynamicMetaNetworkMenu() {
		JMenuItem menuItem = buildMenu("Aggregate...", deltaMenu);
		menuItem.addActionListener(BusyCursor.createListener(controller.getOraFrame(), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.getDatasetController().aggregateDynamicMetaNetwork();
			}
		}));
		return menuItem;
	}

	private JMenuItem buildImportKeyframesAsDeltaMenu() {
		JMenuItem menuItem = buildMenu("Import keyframes as deltas...", deltaMenu);
		menuItem.addActionListener(BusyCursor.createListener(controller.getOraFrame(), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Follows the same file-picking flow as buildImportKeyframeMenu, but the chosen
				// files go to importKeyframesAsDeltas.
				CasosFileChooser fileChooser = new CasosFileChooser(controller.getPreferencesModel());
				fileChooser.setMultiSelectionEnabled(true);
				int returnVal = fileChooser.showOpenDialog(null);
				if (JFileChooser.APPROVE_OPTION == returnVal) {
					controller.getDatasetController().importKeyframesAsDeltas(fileChooser.getSelectedFiles());
				}
			}
		}));
		return menuItem;
	}

	private JMenuItem buildMenu(String label, JMenu parent, Icon icon) {
		return buildMenu(label, parent, true, null, icon);
	}

	private JMenuItem buildMenu(String label, JMenu parent, boolean enabled, KeyStroke accelerator, Icon icon) {
		// Every buildMenu overload ends here. The item is attached to parent right away, and the
		// accelerator and icon are set only when non-null, so the short overloads give an enabled
		// item with neither.
		JMenuItem menuItem = new JMenuItem(label);
		parent.add(menuItem);
		menuItem.setEnabled(enabled);
		if (accelerator != null) {
			menuItem.setAccelerator(accelerator);
		}
		if (icon != null) {
			menuItem.setIcon(icon);
		}
		return menuItem;
	}

	private JMenuItem buildMenu(String label, JMenu parent) {
		return buildMenu(label, parent, true, null);
	}

	private JMenuItem buildMenu(String label, JMenu parent, boolean enabled, KeyStroke accelerator) {
		return buildMenu(label, parent, enabled, accelerator, null);
	}

	//
	// Enable or disable menus
	//

	private void setActionEnabled(String name, boolean enabled) {
		// Reads the menuActionMap field directly and skips unknown names, the same null guard as
		// enableAction.
		Action action = menuActionMap.getAction(name);
		if (action != null) {
			action.setEnabled(enabled);
		}
	}

	private void enableRemoveSelectedNetwork(boolean enable) {
		setActionEnabled("removeSelectedNetwork", enable);
		// setDiagonal is switched together with removeSelectedNetwork, so it follows the
		// network-selection state.
		setActionEnabled("setDiagonal", enable);
	}

	private void enableRemoveSelectedMetaNetwork(boolean enable) {
		setActionEnabled("removeSelectedMetaNetwork", enable);
	}

	private void enableAddGraph(boolean enable) {
		setActionEnabled("addNewNetwork", enable);
	}

	private void enableRemoveNodeset(boolean enable) {
		setActionEnabled("removeSelectedNodeClass", enable);
		// addAttribute follows the remove-nodeset state: both are on only while a nodeset is
		// selected.
		setActionEnabled("addAttribute", enable);
	}

	private void enableAddNodeset(boolean enable) {
		setActionEnabled("addNewNodeClass", enable);
	}

	/**
	 * Enables the Save menu; the flag is currently ignored.
	 *
	 * @param enabled
	 */
	public void setSaveMenuEnabled(boolean enabled) {
		setActionEnabled("saveMetaNetwork",true);
	}

	private void disableEditorMenus() {
		enableAddNodeset(false);
		enableRemoveNodeset(false);
		enableRemoveSelectedMetaNetwork(false);
		enableAddGraph(false);
		enableRemoveSelectedNetwork(false);
	}

	private void nodesetSelected(int nofSelected) {
		// A nodeset selection turns on adding nodesets and networks and removing nodesets. It
		// turns off removing networks, setDiagonal and removing meta-networks.
		enableRemoveSelectedMetaNetwork(false);
		enableAddNodeset(true);
		enableRemoveNodeset(true);
		enableAddGraph(true);
		enableRemoveSelectedNetwork(false);
	}

	private void graphSelected(int nofSelected) {
		enableAddNodeset(true);
		enableRemoveNodeset(false);
		enableRemoveSelectedMetaNetwork(false);
		enableAddGraph(true);
		enableRemoveSelectedNetwork(true);
	}

	private void organizationSelected(int nofSelected) {
		// Adding a nodeset or network needs a single target: with one meta-network selected both
		// are on, with two both are off, while removing meta-networks stays on either way.
		enableAddNodeset((nofSelected == 1));
		enableRemoveNodeset(false);
		enableRemoveSelectedMetaNetwork(true);
		enableAddGraph((nofSelected == 1));
		enableRemoveSelectedNetwork(false);
	}

	public List<JMenuItem> getMenusForRootNode() {
		// New items are built on every call, so listeners are not stacked on an item reused across
		// popups; only Open shares an action from the map.
		List<JMenuItem> list = new ArrayList<JMenuItem>();
		list.add(new JMenuItem(menuActionMap.getAction("openMetaNetwork")));
		list.add(clearDatasetsMenu());
		list.add(buildSortDatasetsMenu());
		list.add(buildCreateDynamicMetaMatrixMenu());
		return list;
	}

	public List<JMenuItem> getMenusForElement(Object element) {
		List<JMenuItem> list = new ArrayList<JMenuItem>();
		// The first matching type branch wins, and an element of any other type yields an empty
		// list.
		if (element instanceof Nodeset) {
			list.add(buildAddNodesetMenu());
			list.add(buildRemoveNodesetMenu());
			list.add(buildAddNodesetPropertyMenu());
		} else if (element instanceof Graph) {
			list.add(buildAddGraphMenu());
			list.add(buildRemoveGraphMenu());
			list.add(buildSetDiagonalMenu());
			list.add(buildTransposeMenu());
			list.add(buildFoldingMenu());
			list.add(buildSaveGraphMenu());
			list.add(buildBinarizeMenu());
			list.add(buildRemoveEdgesMenu());
			list.add(buildSymmetrizeMenu());
		} else if (element instanceof MetaMatrix) {
			MetaMatrix metaMatrix = (MetaMatrix) element;
			list.add(buildAddMetaMatrixMenu());
			list.add(buildRemoveMetaMatrixMenu());
			list.add(buildAddNodesetMenu());
			// Adding a network needs nodesets to connect, so the item is left out for a
			// meta-matrix with none.
			if (metaMatrix.getNodesetCount() > 0) {
				list.add(buildAddGraphMenu());
			}
			list.add(buildViewStatus());
			list.add(buildMoreTransforms());
			list.add(buildAnonymizeMetaMatrixMenu());
			list.add(buildLoadIntoExistingVisualizerMenu());
			// Load is offered only while the meta-matrix is not yet loaded.
			if (!metaMatrix.isLoaded()) {
				list.add(buildLoadMetaMatricesMenu());
			}
			if(metaMatrix.getDynamicMetaMatrix().isMetaMatrixEmulation()) {
				list.add(buildConvertToDynamicMetaNetworkMenu());
			}
		} else if (element instanceof DeltaMetaNetworkFactory.DeltaMetaNetwork) {
			list.add(buildInsertKeyframeMenu());
			list.add(buildConvertToKeyframeMenu());
			list.add(buildCreateNewDeltaMenu());
		} else if (element instanceof DynamicMetaNetwork) {
			list.add(buildImportKeyframeMenu());
			list.add(buildImportKeyframesAsDeltaMenu());
			list.add(buildCreateNewDeltaMenu());
			list.add(buildAggregateDynamicMetaNetworkMenu());
			list.add(buildMoreTransforms());
		}
		// Drops the null that buildLoadIntoExistingVisualizerMenu returns when there is no
		// visualizer list. List.remove(Object) removes only the first null, which is enough
		// because at most one can be added here.
		list.remove(null);
		return list;
	}

	public List<JMenuItem> getMenusForMultiSelection(List<IDynamicMetaNetworkElement> selectedObjects) {
		// A selection the dataset controller judges uniform gets type-specific items; any other
		// selection gets only the Remove selected item.
		if (getDatasetController().isUniformSelection(selectedObjects)) {
			return getMenusForUniformMultiSelection(selectedObjects);
		}
		return getMenusForNonUniformMultiSelection();
	}

	public List<JMenuItem> getMenusForUniformMultiSelection(List<IDynamicMetaNetworkElement> selectedObjects) {
		List<JMenuItem> list = new ArrayList<JMenuItem>();
		// The first element stands for the whole uniform selection, so the list must be non-empty.
		Object first = selectedObjects.get(0);
		if (first instanceof Nodeset) {
			list.add(buildRemoveNodesetMenu());
		} else if (first instanceof Graph) {
			list.add(buildRemoveGraphMenu());
			list.add(buildLoadIntoMatrixAlgebra());
			list.add(buildLoadIntoVisualizer());
			list.add(buildBinarizeMenu());
			list.add(buildRemoveEdgesMenu());
			list.add(buildSymmetrizeMenu());
			// Union and intersect are offered only when every selected network shares the first
			// one's source and target node classes.
			boolean canUnion = canUnion(selectedObjects);
			if (canUnion) {
				// A null entry is placed before the union and intersect items and is left in the
				// returned list.
				list.add(null);
				list.add(buildUnionMenu());
				list.add(buildIntersectMenu());
			}
		} else if (first instanceof MetaMatrix) {
			list.add(buildAddMetaMatrixMenu());
			list.add(buildRemoveMetaMatrixMenu());
			list.add(buildLoadIntoVisualizerMenu());
			list.add(buildLoadIntoExistingVisualizerMenu());
			list.add(buildUnionMetaMatricesMenu());
			list.add(buildIntersectMetaMatricesMenu());
			list.add(buildConformMetaMatricesMenu());
			list.add(buildCreateDynamicMetaMatrixMenu());
			// see if any unloaded, if so, add Load menuItem
			for (IDynamicMetaNetworkElement object : selectedObjects) {
				// Because the selection is uniform, every cast to MetaMatrix holds. One unloaded
				// meta-matrix is enough to add Load, and the break stops it from being added
				// twice.
				MetaMatrix metaMatrix = (MetaMatrix) object;
				if (!metaMatrix.isLoaded()) {
					list.add(buildLoadMetaMatricesMenu());
					break;
				}
			}
		}
		return list;
	}

	public List<JMenuItem> getMenusForNonUniformMultiSelection() {
		List<JMenuItem> list = new ArrayList<JMenuItem>();
		list.add(buildRemoveSelectedMenu());
		return list;
	}

	/**
	 * Return true if the graphs in the list have the same
	 * source and target nodesets.
	 *
	 * @param selectedObjects - the list
	 * @return true if the graph have the same source/target
	 */
	private boolean canUnion(List<IDynamicMetaNetworkElement> selectedObjects) {
		// Casts every element to Graph, so call this only for a selection of graphs. The first
		// graph is compared with itself, which always matches. For example, an agent-to-agent and
		// an agent-to-task network differ in target id, so the result is false.
		Graph firstGraph = (Graph) selectedObjects.get(0);
		String sourceId = firstGraph.getSourceNodeClass().getId();
		String targetId = firstGraph.getTargetNodeClass().getId();
		for (IDynamicMetaNetworkElement object : selectedObjects) {
			Graph graph = (Graph) object;
			String nextSourceId = graph.getSourceNodeClass().getId();
			String nextTargetId = graph.getTargetNodeClass().getId();
			if (nextSourceId.compareTo(sourceId) != 0 ||
					nextTargetId.compareTo(targetId) != 0) {
				return false;
			}
		}
		return true;
	}

	public void enableEditorMenus(Object element, int nofSelection) {
		// Routes the selected element to the state helper for its type. A DeltaMetaNetwork gets
		// the same treatment as a MetaMatrix, and any type not listed disables every editor
		// action.
		if (element instanceof Nodeset) {
			nodesetSelected(nofSelection);
		} else if (element instanceof Graph) {
			graphSelected(nofSelection);
		} else if (element instanceof MetaMatrix) {
			organizationSelected(nofSelection);
		} else if (element instanceof DeltaMetaNetworkFactory.DeltaMetaNetwork) {
			organizationSelected(nofSelection);
		} else {
			disableEditorMenus();
		}
	}

	public void enableEditorMenus(Object element) {
		// Single-element form: a non-null element counts as one selection, and null disables
		// everything.
		if (element != null) {
			enableEditorMenus(element, 1);
		} else {
			disableEditorMenus();
		}
	}

	///// Makes the JMenu item accessor available to the controller
	///// in an encapsulated way.
	public void setDiagonalMenuEnabled(boolean b) {
		// Public wrapper so the controller can toggle setDiagonal without reaching the action map.
		this.setActionEnabled("setDiagonal", b);
	}
}
