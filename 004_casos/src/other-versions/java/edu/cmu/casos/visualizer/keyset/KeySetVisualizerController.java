package edu.cmu.casos.visualizer.keyset;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.controller.KeySetNodeController;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeItem;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorDialogComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.MetaNodeManager;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.graphelements.GraphEltSet;
import edu.cmu.casos.visualizer.touchgraph.graphelements.GraphEltSetNodeEvent;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.view.MetaNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Visualizer controller for the NodeSelectorTabbedComponent.
 *
 * Creates a new NodeSelectorTabbedComponent for the touchgraph viz.
 * Implements viz-specific behaviors for the node selector.
 */

public class KeySetVisualizerController extends KeySetNodeController {

	//private functionality is going to be delegated to these objects.

	//The visualizer instance.
	private TouchgraphCanvas tgPanel;
	private GraphEltSet visibleLocality;
	private MetaNodeManager metaNodeManager;

	//Keeping a pointer to the visualizer controller as well b/c we use some of its services.
	private VisualizerController vizController;



	/**
	 * Creates a key set grid component, sets controller.
	 * @param _vizController Viz controller.
	 * @param mediator  Mediator for this dialog.
	 * @return The new node selector component.
	 */
	public static NodeSelectorTabbedComponent createSelectorComponentForVisualizer(VisualizerController _vizController,
		CasosDialog mediator) {

		// The two-argument form always requests single-selection mode.
		return createSelectorComponentForVisualizer(_vizController, mediator, true);
	}



	/**
	 * Creates a key set grid component, sets controller.
	 * @param _vizController Viz controller.
	 * @param mediator Mediator for this dialog.
	 * @param singleMode Selection mode flag passed to the component.
	 * @return The new node selector component.
	 */
	public static NodeSelectorDialogComponent createSelectorComponentForVisualizer(
		VisualizerController _vizController,  CasosDialog mediator, boolean singleMode) {
		NodeSelectorDialogComponent gridPanel = new NodeSelectorDialogComponent (singleMode,
			_vizController.getPreferencesModel(), mediator);
		// The controller needs the component, so it is created after it and then attached.
		gridPanel.setController(new KeySetVisualizerController(gridPanel, _vizController));
		gridPanel.setMetaMatrix(_vizController.getCurrentMetaMatrix());

		return gridPanel;
	}




	//You should not call this constructor directly. Use the static methods createSelectorComponentForVisualizer().
	public KeySetVisualizerController(NodeSelectorTabbedComponent aKeyCTL, VisualizerController _socialInsightController) {

		super(aKeyCTL);

		vizController = _socialInsightController;
		tgPanel = vizController.getTgPanel();
		visibleLocality = tgPanel.getVisibleLocality();
		// The visualizer controller must already have a canvas and a frame with a meta-node
		// manager.
		metaNodeManager = vizController.getFrame().getMetaNodeManager();

	}




	/**
	 * Called whenever a node is added to or removed from the viz.
	 * If the action is to add a node, this method adds an entry to the key set.
	 * If the action is to delete a node, this method removes the corresponding
	 * entry from the key set.
	 *
	 * @param event Node event.
	 */
	public void completeEltSetNodeEvent(GraphEltSetNodeEvent event) {

		TGNode node = event.getNode();

		// Meta-nodes never get keyset entries, so both add and delete events for them are ignored.
		if (node instanceof MetaNode)
			return;

		// The action is matched case-insensitively; actions other than add or delete change
		// nothing. The node keeps a reference to its item so that delete can find it.
		if (event.getAction().equalsIgnoreCase("add")) {
			//Add this node to the key set.
			KeySetNodeItem item= new KeySetNodeItem (node.getOrgNode());
			node.setKeysetCheckableItem(item);
			((KeySetNodeModel)keySetModel).addItem(item);
		}
		// The node's item pointer is cleared after removal, so a later delete passes null to
		// removeItem.
		if (event.getAction().equalsIgnoreCase("delete")){
			((KeySetNodeModel)keySetModel).removeItem((KeySetNodeItem)node.getKeysetCheckableItem());

			//clean up the pointer in the TGNode to the
			//removed checkable item.
			node.setKeysetCheckableItem(null);


		}


	}


	/**
	 * Shows only the selected items, or shows all but the selected items.
	 * @param showItems True if we want to show these items and hide all others.
	 */
	private void displayAllItems(boolean showItems) {

		//Hide or show everything first, then apply the opposite to the selected items.

		if (showItems)
			tgPanel.getController().hideAllNodesAndEdges();
		else tgPanel.getController().showAllNodesAndEdges();

		// The global hide or show runs before the selected items are handled. For "show only",
		// everything is hidden first and the selected nodes are shown after; reversing the order
		// would undo the selection.
		List<TGNode> selectedItems = new ArrayList<TGNode>();

		//Get all the selected items.
		Iterator<KeySetNodeItem> it = ((KeySetNodeModel)keySetModel).getKeySetItems().iterator();
		while (it.hasNext()) {
			KeySetNodeItem item = it.next();
			if (item.isSelected())
				selectedItems.add(getTGNode(item));
		}

		VisualizerController viz = tgPanel.getController();
		//Now the selected items: show them or hide them.
		if (showItems)
			viz.showTheseNodesWithEdges(selectedItems);
		else viz.hideTheseNodesWithEdges(selectedItems);

		keySetGridView.repaint();

	}


	/**
	 * Unlike displayAllItems, nodes that are not selected keep their current visibility.
	 */
	private void displayCurrentItems(boolean visible)  {
		List<TGNode> selectedItems = new ArrayList<TGNode>();

		//Get all the selected items.
		Iterator<KeySetNodeItem> it = ((KeySetNodeModel)keySetModel).getKeySetItems().iterator();
		while (it.hasNext()) {
			KeySetNodeItem item = it.next();
			if (item.isSelected())
				selectedItems.add(getTGNode(item));
		}

		VisualizerController viz = tgPanel.getController();
		//Now the selected items: show them or hide them.
		if (visible) {
			viz.showTheseNodesWithEdges(selectedItems);
		}
		else
			viz.hideTheseNodesWithEdges(selectedItems);

		keySetGridView.repaint();
	}

	private void showInVisualizer(KeySetNodeItem item, boolean show) {

		TGNode node = getTGNode(item);

		if (show) {
			//Show the item in the TG visualizer.
			List orgNodes = new ArrayList();
			VisualizerController viz = tgPanel.getController();

			orgNodes.add(node.getOrgNode());
			// Visibility is changed by adding a NODE_VISIBILITY rule for this single node; true
			// shows it and false hides it.
			viz.getViewModel().addRule(GenericRules.createByElementListRule(orgNodes, true), ViewProperty.NODE_VISIBILITY);
			
		} else {
			//Hide the item in the TG visualizer.
			List orgNodes = new ArrayList();
			VisualizerController viz = tgPanel.getController();

			orgNodes.add(node.getOrgNode());
			viz.getViewModel().addRule(GenericRules.createByElementListRule(orgNodes, false), ViewProperty.NODE_VISIBILITY);


		}
	}


	/**
	 * Returns the TGNode object associated with a key set item.
	 *
	 * @param item Key set item.
	 * @return The corresponding TGNode object in the visualization.
	 */
	public TGNode getTGNode(KeySetNodeItem item) {
		// The lookup goes by the item's underlying object, not by the item itself.
		return vizController.getTGNode(item.getObject());
	}



	/**
	 * Makes a meta node containing the currently selected nodes.
	 */
	public void metaNodeButtonClicked() {
		ArrayList<TGNode> ns = new ArrayList<TGNode>();
		//Get all the selected items.
		Iterator<KeySetNodeItem> it = ((KeySetNodeModel)keySetModel).getKeySetItems().iterator();
		while (it.hasNext()) {
			KeySetNodeItem item = it.next();
			if (item.isSelected()) {
				ns.add(getTGNode(item));
			}
		}
		// The selected nodes are gathered before the prompt. A cancelled prompt returns null and
		// creates no meta-node.
		String metaNodeName = JOptionPane.showInputDialog(null,"Select a name for the new meta-node:","Meta-Node");
		if (metaNodeName == null)
			return;

		metaNodeManager.createMetaNodeFromList(metaNodeName, ns);

	}






	/**
	 * Moves selected nodes out of the way to the left or right of the current visualization.
	 *
	 * @param left True if we want to move nodes to the left, otherwise right.
	 */
	public void moveToTheSide(boolean left) {
		// Layout is stopped first so the new X positions are not moved by a running layout.
		tgPanel.getController().stopLayout();

		// Extents are taken once before any node moves, so every selected node gets the same X.
		// For example, with x=50 and width=400, left gives -50 and right gives 550. Y is never
		// changed.
		Rectangle visible = tgPanel.getVisibleNodeExtents(false);
		for (KeySetNodeItem item : ((KeySetNodeModel)keySetModel).getKeySetItems()) {
			if (item.isSelected() )  {
				TGNode node = getTGNode(item);
				if (left)
					node.setX(visible.x-100);
				else node.setX(visible.x+visible.width+100);

			}
		}

		// Auto-zoom runs after the move so the shifted nodes fall inside the view.
		tgPanel.getController().runAutoZoom();

		tgPanel.repaint();

	}

	/**
	 * Shows only the selected items.
	 */
	public void showOnlyCurrentItems() { displayAllItems(true); }



	/**
	 * Shows everything except the selected items.
	 */
	public void showAllButCurrentItems() { displayAllItems(false); }



	/**
	 * Shows the selected items in the visualizer.
	 */
	public void addCurrentItems() { displayCurrentItems(true); }


	/**
	 * Hides the selected items in the visualizer.
	 */
	public void removeCurrentItems() { displayCurrentItems(false); }


	
	
	/**
	 * Visually highlights selected and currently visible nodes in the visualizer.
	 */
	public void highlightSelectedAndVisibleItems() {


		for (KeySetNodeItem item : ( (KeySetNodeModel)keySetModel).getKeySetItems()) {
			TGNode node = getTGNode(item);
			// Both conditions must hold. Nodes are only added, so callers clear the selection list
			// first to drop earlier highlights.
			if (item.isSelected() && item.isVisible() ) {
				//Now add the node to the current node selection so that it appears highlighted.
				tgPanel.getNodeSelectionList().addNode(node);
				node.setCurrentlySelected(true);
			
			}
		}

		vizController.repaint();

	}

	/**
	 * Visually highlights the selected nodes in the visualizer.
	 */
	public void highlightSelectedItems() {

		for (KeySetNodeItem item : ( (KeySetNodeModel)keySetModel).getKeySetItems()) {
			TGNode node = getTGNode(item);
			if (item.isSelected()) {
				//Now add the node to the current node selection so that it appears highlighted.
				tgPanel.getNodeSelectionList().addNode(node);
				node.setCurrentlySelected(true);
			
			}
		}

		vizController.repaint();

	}
	
	/**
	 * Deselects all items in the keyset.
	 */
	public void deselectAllItems() {
		keySetModel.setAllItemsSelected(false);
	}
	
	/**
	 * Clears all nodes selected in the visualizer.
	 */
	public void clearSelectedItems() {
		// Only the canvas selection list is cleared; keyset check states are left as they are.
		tgPanel.getNodeSelectionList().clear();

	}
	
	@Override
	public void populateKeySetModel(final KeySetNodeModel model) {
		// The default state is read once and applies to every item created below.
		final boolean defaultCheckState = model.getDefaultSelectionState();
		GraphEltSet nodes = tgPanel.getAllNodes();

		// Make sure the nodes are sorted.
		nodes.sort();

		//Remove all the elements currently in the model.
		model.removeAll();

		// Nodes are sorted and the model emptied first, so items are added in sorted order with no
		// duplicates of earlier entries.
		nodes.forAllNodes(new TGForEachNode() {

			@Override
			public void forEachNode(TGNode node) {
				KeySetNodeItem item = new KeySetNodeItem(node.getOrgNode());
				
				// Items are forced unchecked in single-selection mode, or when the default is
				// unchecked. Otherwise they keep the state they were constructed with.
				if (model.isSingleSelectionMode())
					item.setSelected(false, false);
					
				if (!defaultCheckState)
					item.setSelected(false, false);

				// Add the checkable item to the model.
				node.setKeysetCheckableItem(item);
				model.addItem(item);
			}
		}); 


	}

}
