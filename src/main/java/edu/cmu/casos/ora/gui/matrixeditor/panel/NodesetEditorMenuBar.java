/*
 * Builds the editor panel's menu bar from four menus, Nodes, Attributes, Meta-Network and Display
 * Options. Each item is a Swing action that forwards to the NodesetEditorPanel controller.
 * createMenus must run before any enable method or showContextMenu, because the action and submenu
 * fields stay null until it does. Actions that change nodes or attributes then call enableMenus,
 * which works out each enabled state again from the controller's selected node count, attribute
 * count, node count and graph count. The right-click popup reuses the same action objects, so it
 * shares their enabled state with the menu bar.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel;

import edu.cmu.casos.automap.ChangeListManager;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Menu bar for the NodesetEditorPanel.
 */
public class NodesetEditorMenuBar extends JMenuBar implements INodesetEditorMenuBar {

	/**
	 * Panel that performs every action and supplies the counts used for enabling.
	 */
	private final NodesetEditorPanel controller;

	// node actions
	private AbstractAction createNodeAction;
	private AbstractAction selectNodeAction;
	private AbstractAction deleteNodeAction;
	private AbstractAction keepOnlyNodeAction;
	private AbstractAction mergeNodeAction;
	private AbstractAction showAllNodeAction;
	private AbstractAction hideNodeAction;
	private AbstractAction showOnlyNodeAction;
	private AbstractAction moveNodeAction;
	private AbstractAction applyThesaurusAction;
	private AbstractAction applyDeleteListAction;
	private AbstractAction applyChangeListAction;
	private AbstractAction cleanNodeDuplicatesAction;
	private AbstractAction exportEmptyChangelistAction;
	// attribute actions
	private AbstractAction createAttributeAction;
	private AbstractAction createAttributeMeasureAction;
	private AbstractAction transformAttributesAction;
	private AbstractAction deleteAttributeAction;
	private AbstractAction importAttributeAction;
	private AbstractAction exportAttributeToFileAction;
	private AbstractAction exportAttributeToNetworkAction;
	private AbstractAction mergeByAttributeValue;
	private AbstractAction chartAttributeValues;

	/**
	 * Its enabled state is set twice by enableMenus; the graph count check runs last and decides
	 * it.
	 */
	private AbstractAction createNetworkAction;
	private AbstractAction createMetaNetworkAction;
        
	/**
	 * Submenus are kept as fields so that each can be enabled or disabled as a whole.
	 */
	private JMenu exportAttributesMenu;
	private JMenu cleanNodesMenu;
	private AbstractAction filterAttributesDisplayOption;
	private AbstractAction showAllAttributesDisplayOption;
	private AbstractAction hideAllAttributesDisplayOption;

    /**
     * Only stores the controller; no menus exist until createMenus is called.
     */
    public NodesetEditorMenuBar(NodesetEditorPanel controller) {

        this.controller = controller;
    }

	@Override
	public void createMenus() {
		// Each menu method adds the actions that the actions method just before it created, so the
		// pairs must stay in this order. Menus appear in the bar in this order.
		createNodeActions();
		createNodeMenu();
		createAttributeActions();
		createAttributeMenu();
		createMetaNetworkActions();
		createMetaNetworkMenu();
		createDisplayOptionsActions();
		createDisplayOptionsMenu();
	}

	@Override
	public JMenuBar getJMenuBar() {
		return this;
	}
	
    /**
     * One selected node is enough for move, delete, keep-only, hide and show-only, but merge needs
     * at least two. With one node selected, merge stays disabled.
     */
    public void enableMenusBySelectedNodeCount() {
        int nodeCount = controller.getSelectedNodeCount();
        createNodeAction.setEnabled(true);
        moveNodeAction.setEnabled(nodeCount > 0);
        deleteNodeAction.setEnabled(nodeCount > 0);
        keepOnlyNodeAction.setEnabled(nodeCount > 0);
        mergeNodeAction.setEnabled(nodeCount > 1);
        hideNodeAction.setEnabled(nodeCount > 0);
        showOnlyNodeAction.setEnabled(nodeCount > 0);
    }

    /**
     * Creating and importing are always allowed; the other attribute items need at least one
     * attribute, and the whole export submenu follows the same rule.
     */
    public void enableMenusByNodeAttributeCount() {
        int attributeCount = controller.getNodeAttributeCount();

        createAttributeAction.setEnabled(true);
        deleteAttributeAction.setEnabled(attributeCount > 0);
        importAttributeAction.setEnabled(true);
        mergeByAttributeValue.setEnabled(attributeCount > 0);
        chartAttributeValues.setEnabled(attributeCount > 0);
        exportAttributesMenu.setEnabled(attributeCount > 0);
    }

	public void enableMenusByNodeCount() {
		// A missing nodeset counts as zero nodes.
		int nodeCount = controller.getNodeset() == null ? 0 : controller.getNodeset().size();
		cleanNodesMenu.setEnabled(nodeCount > 0);
		selectNodeAction.setEnabled(nodeCount > 0);
		showAllNodeAction.setEnabled(nodeCount > 0);
		createNetworkAction.setEnabled(nodeCount > 0);
		createMetaNetworkAction.setEnabled(nodeCount > 0);
	}

	@Override
	public void enableMenus() {
		enableMenusByNodeAttributeCount();
		enableMenusBySelectedNodeCount();
		enableMenusByNodeCount();
		Nodeset nodeset = controller.getNodeset();
		// Overrides the node-count result for createNetworkAction: it needs a nodeset whose
		// meta-matrix has at least one graph. With 10 nodes and zero graphs it ends up disabled.
		// Moving enableMenusByNodeCount after this line would undo the check.
		createNetworkAction.setEnabled(nodeset == null ? false : nodeset.getMetaMatrix().getGraphCount() > 0);
	}

	private void createNodeActions() {

		createNodeAction = new EditorAction("Create new nodes", "<html>Create new nodes and add them to the nodeset.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				controller.handleCreateNodesMenu();
			}
		};

		selectNodeAction = new EditorAction("Select nodes from file", "<html>Select a list of nodes whose name is in a file.") {

			@Override
			public void actionPerformed(ActionEvent e) {
				controller.handleSelectNodesMenu();
			}
		};

		deleteNodeAction = new EditorAction("Delete selected nodes", "<html>Delete the selected nodes.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				controller.deleteSelectedNodes();
				// Deleting changes the node, selection and attribute counts, so enabling is worked
				// out again.
				enableMenus();
			}
		};

		keepOnlyNodeAction = new EditorAction("Keep only selected nodes",
				"<html>Keep only the selected nodes, deleting all others.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
                            // Counts the nodes that will be removed: 50 nodes with 8 selected
                            // gives "delete 42 nodes?".
                            Integer deleteCount = controller.getEditor().getNodeset().getSize()
                                    - controller.getEditor().getKeySetModel().getSelectedCount();
                            
				int result = JOptionPane
						.showConfirmDialog(controller.getEditor(), "Are you sure you want to delete " + deleteCount
								+ " nodes?", "Delete Nodes?", JOptionPane.OK_CANCEL_OPTION);
				// Cancel or closing the dialog leaves the nodeset unchanged.
				if (result == JOptionPane.OK_OPTION) {
					controller.keepOnlySelectedNodes();
					enableMenus();
				}
			}
		};

		mergeNodeAction = new EditorAction("Merge selected nodes", "<html>Merge the selected nodes.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				controller.mergeSelectedNodes();
			}
		};

		moveNodeAction = new EditorAction("Move selected nodes", 
				"<html>Move or copy the selected nodes to a new or existing nodeset.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				controller.moveSelectedNodes();
				enableMenus();
			}
		};

		// node cleaning actions
		applyThesaurusAction = new EditorAction("Apply Thesaurus", "<html>Load and apply a thesaurus file to merge nodes.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
                            // The three list actions share one loader and differ only in the
                            // LoadType passed.
                            controller.loadAndApplyChangeList(ChangeListManager.LoadType.LOAD_FROM_THESAURUS);
                            enableMenus();
			}
		};

		applyDeleteListAction = new EditorAction("Apply Delete List", "<html>Load and apply a delete list file.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
                            controller.loadAndApplyChangeList(ChangeListManager.LoadType.LOAD_FROM_DELETE_LIST);
                            enableMenus();
			}
		};

		applyChangeListAction = new EditorAction("Apply Change List", "<html>Load and apply a change list file.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
                            controller.loadAndApplyChangeList(ChangeListManager.LoadType.LOAD_FROM_CHANGELIST);
                            enableMenus();
			}
		};

		cleanNodeDuplicatesAction = new EditorAction("Find Duplicates", "<html>Find and merge nodes with different ids or titles," +
				"<br>but that are actually the same node.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				controller.findDuplicateNodes();
				enableMenus();
			}
		};

		exportEmptyChangelistAction = new EditorAction("Export blank change list", "<html>Save out an empty change list" +
				"<br>that can be edited and applied alter.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				controller.handleExportBlankChangeListMenu();
			}
		};

		showAllNodeAction = new EditorAction("Show all nodes", "<html>Show all nodes.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				controller.showAllNodes();
			}
		};

		showOnlyNodeAction = new EditorAction("Show only selected nodes", "<html>Show only the selected nodes.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				controller.showOnlySelectedNodes();
			}
		};

		hideNodeAction = new EditorAction("Hide selected nodes", "<html>Hide the selected nodes.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				controller.hideSelectedNodes();
			}
		};

	}

	private void createNodeMenu() {

		JMenu nodeMenu = new JMenu("Nodes");
		nodeMenu.add(createNodeAction);
		// Stored so that enableMenusByNodeCount can disable the whole cleaning submenu when the
		// nodeset is empty.
		cleanNodesMenu = new JMenu("Clean Nodeset");
		cleanNodesMenu.add(applyThesaurusAction);
		cleanNodesMenu.add(applyDeleteListAction);
		cleanNodesMenu.add(applyChangeListAction);
		cleanNodesMenu.add(cleanNodeDuplicatesAction);
		cleanNodesMenu.add(exportEmptyChangelistAction);
		nodeMenu.add(cleanNodesMenu);
		nodeMenu.add(selectNodeAction);
		nodeMenu.addSeparator();
		nodeMenu.add(showAllNodeAction);
		nodeMenu.add(showOnlyNodeAction);
		nodeMenu.add(hideNodeAction);
		nodeMenu.addSeparator();
		nodeMenu.add(deleteNodeAction);
		nodeMenu.add(keepOnlyNodeAction);
		nodeMenu.add(mergeNodeAction);
		nodeMenu.add(moveNodeAction);
		// Adds the menu to this bar after the menus already added.
		super.add(nodeMenu);
	}

	private void createAttributeActions() {
		createAttributeAction = new EditorAction("Create new attribute", "<html>Create a node attribute.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				controller.addNodeProperty();
				enableMenus();
			}
		};
		createAttributeMeasureAction = new EditorAction("Create new attribute measure", "<html>Create a node attribute from a measure value.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				controller.addNodePropertyFromMeasure();
				enableMenus();
			}
		};
		transformAttributesAction = new EditorAction("Transform attribute values", "<htm>Transform attribute values.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				controller.transformNodeProperties();
				enableMenus();
			}
		};
		importAttributeAction = new EditorAction("Import attributes", "<html>Import node attributes from a file.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				controller.importNodeProperty();
				enableMenus();
			}
		};
		exportAttributeToFileAction = new EditorAction("Export to a file", "<html>Export node attributes to a file.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				controller.exportNodeProperty();
			}
		};
		exportAttributeToNetworkAction = new EditorAction("Export to a network", "<html>Create a network of nodes to attribute values.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				controller.exportNodePropertyAsNetwork();
			}
		};
		deleteAttributeAction = new EditorAction("Delete attributes", "<html>Delete a node attribute from the class.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				controller.deleteNodeProperty();
				enableMenus();
			}
		};
		mergeByAttributeValue = new EditorAction("Merge nodes by attribute value", "<html>Merge nodes that have the same value for an attribute.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				controller.mergeNodesByAttributeValue();
			}
		};
		chartAttributeValues = new EditorAction("Charts", "<html>Show a histogram or bar chart of attribute values.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				controller.showCharts();
			}
		};
	}

	private void createAttributeMenu() {
		// create menu
		JMenu attributeMenu = new JMenu("Attributes");
		attributeMenu.add(createAttributeAction);
		attributeMenu.add(createAttributeMeasureAction);
		attributeMenu.add(transformAttributesAction);
		attributeMenu.add(importAttributeAction);

		// Stored so that enableMenusByNodeAttributeCount can disable both export items together.
		exportAttributesMenu = new JMenu("Export attributes");
		exportAttributesMenu.add(exportAttributeToFileAction);
		exportAttributesMenu.add(exportAttributeToNetworkAction);

		attributeMenu.add(exportAttributesMenu);
		attributeMenu.add(deleteAttributeAction);
		attributeMenu.add(mergeByAttributeValue);
		attributeMenu.addSeparator();
		attributeMenu.add(chartAttributeValues);

		super.add(attributeMenu);
	}

	private void createMetaNetworkActions() {

		// meta network actions
		createNetworkAction = new EditorAction("Create new network", "<html>Create a network based on the nodes in the editor.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				controller.createNetwork();
			}
		};
		createMetaNetworkAction = new EditorAction("Create new meta-network", "<html>Create a meta-network based on the nodes in the editor.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				controller.createMetaNetwork();
			}
		};
	}

	private void createMetaNetworkMenu() {
		// create menu
		JMenu metaNetworkMenu = new JMenu("Meta-Network");
		metaNetworkMenu.add(createNetworkAction);
		metaNetworkMenu.add(createMetaNetworkAction);
		super.add(metaNetworkMenu);
	}

	private void createDisplayOptionsActions() {
		// display options
		filterAttributesDisplayOption = new EditorAction("Select attributes to show", "<html>Select attributes to show in the editor.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				controller.filterAttributes();
			}
		};

		hideAllAttributesDisplayOption = new EditorAction("Hide all attributes", "<html>Hide all attributes in the editor.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				controller.hideAllAttributes();
			}
		};

		showAllAttributesDisplayOption = new EditorAction("Show all attributes", "<html>Show all attributes in the editor.") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				controller.showAllAttributes();
			}
		};

	}

	private void createDisplayOptionsMenu() {
		// create display options menu
		JMenu displayMenu = new JMenu("Display Options");
		displayMenu.add(showAllAttributesDisplayOption);
		displayMenu.add(hideAllAttributesDisplayOption);
		displayMenu.add(filterAttributesDisplayOption);
		super.add(displayMenu);
	}
	
    @Override
    public void showContextMenu(Component component, MouseEvent event) {
        
		// The screen location is converted into the component's coordinates, which popup.show
		// expects.
		Point pos = event.getLocationOnScreen();
		Point pop = new Point(pos);
		SwingUtilities.convertPointFromScreen(pop, component);

		JPopupMenu popup = new JPopupMenu();
		// node actions
		popup.add(deleteNodeAction);
		popup.add(keepOnlyNodeAction);
		popup.add(mergeNodeAction);
		popup.add(moveNodeAction);
		popup.addSeparator();
		popup.add(showAllNodeAction);
		popup.add(showOnlyNodeAction);
		popup.add(hideNodeAction);

		// show the popup
		popup.setLocation(event.getPoint());
		popup.show(component, pop.x, pop.y);

		repaint();
    }

}
