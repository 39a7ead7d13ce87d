/*
 * Builds the menu bar shown above a graph's link list, with a Convert Links menu, a Trim menu and
 * a Display Options menu. Every action works through the owning GraphEditorListPanel, reading its
 * graph, grid and selection and calling back into it. createMenus must run before updateButtons,
 * because updateButtons uses action fields that only createTrimActions and the menu builders
 * assign. The panel calls updateButtons after each update and each selection change, to enable or
 * disable actions by whether the graph is square and whether any link is selected.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel;

import edu.cmu.casos.gui.keyset.view.GridUtilities;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.EdgeTransformations;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.matrixeditor.panel.components.FilterEdgesByValueDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.components.FilterNodesByComponentDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.components.FilterNodesByKCoreDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.controller.GraphEditorController;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

public class GraphEditorListMenuBar extends JMenuBar {
	private AbstractAction removeSelectedLinksAction;
	private AbstractAction symmetrizeAction;
	private AbstractAction filterNodesByComponentAction;
	private AbstractAction filterNodesByKCoreAction;
	private AbstractAction removeAllLinksAction;
	private AbstractAction removeSelfLoopsAction;
	private AbstractAction filterLinksByValueAction;

	/**
	 * The link-value pair and the node-label pair each form a button group. The selection states
	 * of binaryViewAction and nameViewAction are what isBinaryView and isDisplayNodeNames report.
	 */
	private DisplayOptionAction binaryViewAction;
	private DisplayOptionAction numericViewAction;
	private DisplayOptionAction nameViewAction;
	private DisplayOptionAction titleViewAction;
	private EditorAction changeToListViewAction;
	
	/**
	 * The panel being edited. Every action reaches the graph, the grid and the selection through
	 * this reference.
	 */
	final GraphEditorListPanel controller;

	public GraphEditorListMenuBar(GraphEditorListPanel controller) {
		this.controller = controller;
	}

	/**
	 * Trim actions must exist first: createConvertEdgesMenus adds removeSelfLoopsAction and
	 * createTrimMenu adds all of them, so a different order would hand null actions to the menus.
	 */
	public void createMenus() {
		createTrimActions();

		// Create each menu
		createConvertEdgesMenus();
		createTrimMenu();
		createDisplayOptionsMenus();
	}

	public void createTrimActions() {
		removeSelectedLinksAction = new EditorAction("Remove Selected Links", "Remove links that are selected.") {
			public void actionPerformed(ActionEvent e) {
				controller.deleteSelectedItems();
			}
		};
	
		filterNodesByComponentAction = new EditorAction("Remove nodes by component", "Trim the network to nodes in particular components.") {
			public void actionPerformed(ActionEvent e) {
				// Ends any in-progress cell edit before the dialog works on the graph. The k-core
				// and link-value filters do the same.
				GridUtilities.stopCurrentCellEditing(controller.getGrid());
				filterNodesByComponent();
			}
		};
		
		filterNodesByKCoreAction = new EditorAction("Remove nodes by k-core", "Trim the network to a particular set of k-core nodes.") {
			public void actionPerformed(ActionEvent e) {
				GridUtilities.stopCurrentCellEditing(controller.getGrid());
				filterNodesByKCore();
			}
		};
		
		removeAllLinksAction = new EditorAction("Remove All Links", "Remove all links from the network.") {
			public void actionPerformed(ActionEvent e) {
		    	// Empties the graph's links, then revalidates and repaints the panel so the list
		    	// shows the emptied graph.
		    	controller.getGraph().clearLinks();
		    	controller.validate();
		    	controller.repaint();
			}
		};

		filterLinksByValueAction = new EditorAction("Remove links by value", "Remove links based on link values (i.e. filter out links).") {
			public void actionPerformed(ActionEvent e) {
				GridUtilities.stopCurrentCellEditing(controller.getGrid());
				filterEdges();
			}
		};
		
		// This one action instance sits in both the Trim and the Convert Links menus, so enabling
		// or disabling it in updateButtons changes both items.
		removeSelfLoopsAction = new AbstractAction("Remove self-loops (diagonal)") {
			public void actionPerformed(ActionEvent e) {
				GraphEditorController.removeSelfLoops(controller,controller.getGraph());
			}
		};
	}


	protected void filterEdges() {
		// Each filter dialog gets the main frame, the flag true and the preferences model, and
		// receives this panel's graph through setVisible.
		new FilterEdgesByValueDialog(controller.oraController.getOraFrame(), true, controller.oraController.getPreferencesModel()).setVisible(controller.getGraph());
	}

	protected void filterNodesByComponent() {
		new FilterNodesByComponentDialog(controller.oraController.getOraFrame(), true, controller.oraController.getPreferencesModel()).setVisible(controller.getGraph());
	}
	protected void filterNodesByKCore() {
		new FilterNodesByKCoreDialog(controller.oraController.getOraFrame(), true, controller.oraController.getPreferencesModel()).setVisible(controller.getGraph());
	}

	public void createTrimMenu() {
		JMenu menu = new JMenu("Trim");
		menu.add(removeSelectedLinksAction);
		menu.add(filterNodesByComponentAction);
		menu.add(filterNodesByKCoreAction);
		menu.add(filterLinksByValueAction);
		menu.add(removeSelfLoopsAction);
		menu.add(removeAllLinksAction);
		super.add(menu);
	}

	private void createConvertEdgesMenus() {
		final OraController oraController = controller.oraController;

		JMenu menu = new JMenu("Convert Links");
		menu.setToolTipText("<html>Mathematically transform all link values in the network");

		// The field only labels the Symmetrize submenu and carries its enabled state; its
		// actionPerformed is empty. The loop variable of the same name below shadows it, so
		// updateButtons toggles the submenu and not the per-method items.
		symmetrizeAction = new AbstractAction ("<html><b>Symmetrize</b> by method") {
			public void actionPerformed(ActionEvent e) {}
		};
		JMenu symmetrizeByAction = new JMenu(symmetrizeAction);
		for (final TransformParameters.SymmetrizeMethod method : TransformParameters.SymmetrizeMethod.values()) {
			EditorAction symmetrizeAction = new EditorAction(method.toString()) {
				public void actionPerformed(ActionEvent e) {
					// Symmetrizes the graphs selected in the dataset controller rather than going
					// through controller.getGraph().
					oraController.getDatasetController().symmetrizeSelectedGraphs(method);
				}
			};
			symmetrizeByAction.add(symmetrizeAction);
		}
		menu.add(symmetrizeByAction);

		// Adds one item per EdgeTransformations.Method value. Each item captures its own final
		// method and transforms this panel's graph, with the main frame also passed in.
		for (final EdgeTransformations.Method transformMethod : EdgeTransformations.Method.values()) {
			EditorAction action = new EditorAction(transformMethod.toString()) {
				public void actionPerformed(ActionEvent e) {
					GraphEditorController.transformEdges(oraController.getOraFrame(), controller.getGraph(), transformMethod);
				}
			};
			menu.add(action);
		} 
		
		menu.add(this.removeSelfLoopsAction);
		
		super.add(menu);
	}
	
	private void createDisplayOptionsMenus() {
		JMenu menu = new JMenu("Display Options");
		menu.setToolTipText("<html>Change how the grid looks");
		
		// Link values
		binaryViewAction = new DisplayOptionAction("Binary link values", "Show binary link values (0/1)", false);
		numericViewAction = new DisplayOptionAction("Numeric link values", "Show decimal link values.", true);
		
		// Node labels
		nameViewAction = new DisplayOptionAction("Node IDs","Show node identifiers in links.", true);
		titleViewAction = new DisplayOptionAction("Node Labels", "<html>Show node labels in links.<br><b>Display nodes by</b> in the nodeset determines what to display.", true);

		// List view matrix view
		changeToListViewAction = new EditorAction("Change to matrix view", "Show the links as a matrix rather than a list.") {
			public void actionPerformed(ActionEvent e) {
				controller.getToolPanel().setGraphEditorMatrixView();
			}
		};
		
		// link values
		JRadioButtonMenuItem numericView = new JRadioButtonMenuItem(numericViewAction);
		JRadioButtonMenuItem binaryView = new JRadioButtonMenuItem(binaryViewAction);
		WindowUtils.createButtonGroup(binaryView, numericView);

		// Node label options
		JRadioButtonMenuItem nameView = new JRadioButtonMenuItem(nameViewAction);
		JRadioButtonMenuItem titleView = new JRadioButtonMenuItem(titleViewAction);
		WindowUtils.createButtonGroup(nameView, titleView);

		// Add
		menu.add(numericView);
		menu.add(binaryView);
		menu.addSeparator();
		menu.add(nameView);
		menu.add(titleView);
		menu.addSeparator();
		menu.add(new JMenuItem(changeToListViewAction));
		
		super.add(menu);
	}	
	/**
	 * Called by the panel on each update and selection change. For example, a graph that is not
	 * square with no selected links disables symmetrizing, self-loop removal, both node filters
	 * and Remove Selected Links, while the value filter and Remove All Links stay enabled.
	 */
	public void updateButtons() {
		boolean isSquare = controller.getGraph().isSquare();

		// Convert Edges
		symmetrizeAction.setEnabled(isSquare);
		removeSelfLoopsAction.setEnabled(isSquare);

		// Trim
		filterNodesByComponentAction.setEnabled(isSquare);
		filterNodesByKCoreAction.setEnabled(isSquare);

		// edit
		removeSelectedLinksAction.setEnabled(this.controller.getSelectedItemCount() > 0);
	}


	//--------------------------------------------------------------------------------
	// Display Options
	//--------------------------------------------------------------------------------


	class DisplayOptionAction extends EditorAction {
		public DisplayOptionAction(String name, String description, Boolean selected) {
			super(name, description, selected);
		}

		public void actionPerformed(ActionEvent e) {
			controller.configureView(isBinaryView(),isDisplayNodeNames());
		}
	}
	
	public boolean isBinaryView() {
		return binaryViewAction.isSelected();
	}

	public boolean isDisplayNodeNames() {
		return nameViewAction.isSelected();
	}
}
