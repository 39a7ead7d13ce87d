package edu.cmu.casos.visualizer.keyset;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.keyset.nodeselector.controller.KeySetNodeController;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetAnyNodeModel;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorDialogComponent;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.MetaNodeManager;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Controller for a KeySet in the visualizer.
 * Each KeySet tracks a set of nodes (OrgNodes), and this controller provides the notion of the
 * corresponding TGNodes (that is, nodes displayed in the visualizer).
 */
public class KeySetVisualizerController extends KeySetNodeController {
	private TouchgraphCanvas tgPanel;
	private MetaNodeManager metaNodeManager;
	private VisualizerController vizController;

	
	/**
	 * Create a key set component for use in the visualizer.
	 */
	public static NodeSelectorDialogComponent createSelectorComponentForVisualizer(VisualizerController controller, 
			CasosDialog parent) {
		NodeSelectorDialogComponent selectorComponent = new NodeSelectorDialogComponent(controller.getPreferencesModel(), parent);
		selectorComponent.setNodesets(controller.getCurrentMetaMatrix().getNodesets());
		return selectorComponent;
	}

	/**
	 * Create this controller
	 * @param keySetModel
	 */
	public KeySetVisualizerController(KeySetAnyNodeModel keySetModel, VisualizerController vizController) {
		super(keySetModel);
		this.vizController = vizController;
		this.tgPanel = vizController.getTgPanel();
		metaNodeManager = vizController.getFrame().getMetaNodeManager();
	}
	
	/**
	 * Show only the current items (hiding all others), or show all items but the current ones.
	 */
	private void displayAllItems(boolean showFlag) {
		// With true, everything is hidden first so only the key set ends up visible; with false,
		// everything is shown first so only the key set ends up hidden.
		if(showFlag) {
			tgPanel.getController().hideAllNodesAndEdges();		
		} else {
			tgPanel.getController().showAllNodesAndEdges();		
		}
		
		// TODO: If the keySet is a set of edges, then compute the nodes at the ends.
		List<TGNode> allnodes = new ArrayList<TGNode>();
		// a model has selected items
		for(OrgNode orgNode : keySetModel.getSelectedOrgNodes()) {
			// One entry per selected OrgNode, so the list is in the same order as the model's
			// selection and keeps whatever getTGNode returns for each.
			allnodes.add(getTGNode(orgNode));	
		}

		// The canvas's controller is used here rather than vizController, so this acts on whatever
		// controller the canvas holds.
		VisualizerController controller = tgPanel.getController();
		if(showFlag) {
			controller.showTheseNodesWithEdges(allnodes);		
		} else {
			controller.hideTheseNodesWithEdges(allnodes);		
		}
	}


	/**
	 * Show or hide the current items, leaving all other items as they are.
	 */
	private void displayCurrentItems(boolean showFlag) {

		// TODO: If the keySet is a set of edges, then compute the nodes at the ends.
		List<TGNode> allnodes = new ArrayList<TGNode>();
		// a model has selected items
		for(OrgNode orgNode : keySetModel.getSelectedOrgNodes()) {
			allnodes.add(getTGNode(orgNode));	
		}

		VisualizerController controller = tgPanel.getController();
		if(showFlag) {
			controller.showTheseNodesWithEdges(allnodes);		
		} else {
			controller.hideTheseNodesWithEdges(allnodes);		
		}
	}


	/**
	 * Show or hide a single Org node (in the Visualizer, it's a TGNode).
	 */
	private void showInVisualizer(OrgNode orgNode, boolean showFlag) {
		// The TGNode is looked up only to get its OrgNode back for the rule, so the node must
		// already have a drawable counterpart.
		TGNode node = getTGNode(orgNode);
				
		if(showFlag) {
			// add a visibility rule that shows the node

			List<OrgNode> allnodes = new ArrayList<OrgNode>();
			VisualizerController controller = tgPanel.getController();
			
					allnodes.add(node.getOrgNode());
					// Each call adds another visibility rule to the view model; earlier rules are
					// never removed here, so repeated calls accumulate rules.
					controller.getViewModel().addRule(GenericRules.createByElementListRule(allnodes,true),ViewProperty.NODE_VISIBILITY);
		} else {
			List<OrgNode> allnodes = new ArrayList<OrgNode>();
			VisualizerController controller = tgPanel.getController();
			allnodes.add(node.getOrgNode());
			controller.getViewModel().addRule(GenericRules.createByElementListRule(allnodes,false),ViewProperty.NODE_VISIBILITY);
		}
	}

	public TGNode getTGNode(OrgNode node) {
		return vizController.getTGNode(node);
	}
	
	/**
	 * Interface for the action: "Create Meta-Node From Current Items".
	 */
	public void metaNodeButtonClicked() {
		// a meta node can only be created from TGNodes
		ArrayList<TGNode> allnodes = new ArrayList<TGNode>();
	
		// a model has selected items
		for(OrgNode orgNode : keySetModel.getSelectedOrgNodes()) {
			allnodes.add(getTGNode(orgNode));	
		}

		// A null result means the dialog was cancelled, and no meta-node is made; an empty string
		// is passed on unchanged.
		String newNodeName = JOptionPane.showInputDialog(null, "Enter a Node ID for the new meta-node:", "Meta-Node");
		if (newNodeName==null)
			return;
		metaNodeManager.createMetaNodeFromList(newNodeName, allnodes);
	}
	
	/** 
	 * Interface for the action: "Move nodes to the left or right side of the visible area".
	 */	
	public void moveToTheSide(boolean moveLeft) {
		// The layout is stopped first so the running layout does not pull the moved nodes back.
		tgPanel.getController().stopLayout();

		// Extents are read once before any move, so every selected node lands on the same x, 100
		// past the left or right edge of the visible area taken before the move.
		Rectangle area = tgPanel.getVisibleNodeExtents(false);

		for(OrgNode orgNode : keySetModel.getSelectedOrgNodes()) {
			TGNode tgnd = getTGNode(orgNode);
			if(moveLeft) {
				tgnd.setX(area.x - 100);
			} else {
				tgnd.setX(area.x + area.width + 100);
			}
		}

		// Auto-zoom runs after the move so the view widens to take in the nodes now outside the
		// old extents.
		tgPanel.getController().runAutoZoom();
		tgPanel.repaint();
	}
	
	/**
	 * Interface for the action: "Show Only Current Items".
	 */	
	public void showOnlyCurrentItems() {
		displayAllItems(true);
	}

	/**
	 * Interface for the action: "Merge Current Items".
	 */	
	public void mergeCurrentItems(Component dialogParent) {
		// convert OrgNodes to TGNodes
		ArrayList<TGNode> allnodes = new ArrayList<TGNode>();
		for(OrgNode orgNode : keySetModel.getSelectedOrgNodes()) {
			// add the corresponding TGNode, not met node!
			allnodes.add(getTGNode(orgNode));	
		}
		// The TGNodes are passed rather than any meta-node that might hold them, so the merge
		// works on the drawn nodes themselves.
		tgPanel.getController().mergeNodes(allnodes, dialogParent);
	}

	/**
	 * Interface for the action: Delete Current Items.
	 */	
	public void deleteCurrentItems() {
		VisualizerController controller = tgPanel.getController();
		// Each node is deleted one at a time through the canvas's controller, in selection order.
		for(OrgNode orgNode : keySetModel.getSelectedOrgNodes()) {
			TGNode tgnd = getTGNode(orgNode);
			controller.deleteNode(tgnd);
		}
	}

	/**
	 * Interface for the action: "Show All But Current Items".
	 */	
	public void showAllButCurrentItems() {
		// columns previously visible and currently selected should vanish
		displayAllItems(false);
	}

	/**
	 * Interface for the action: "Add Current Items to Visualization".
	 */	
	public void addCurrentItems() {
		// columns previously visible and currently selected should remain visible
		// the other items should be left as is.
		displayCurrentItems(true);
	}
	

	/**
	 * Interface for the action: "Remove Current Items from Visualization".
	 */	
	public void removeCurrentItems() {
		// columns previously visible and currently selected should vanish
		// the other items should be left as is.
		displayCurrentItems(false);
	}


	/**
	 * Interface for the action: "Highlight selected and visible items".
	 */	
	public void highlightSelectedAndVisibleItems() {
		// a model has selected items
		for(OrgNode orgNode : keySetModel.getSelectedOrgNodes()) {
			TGNode tgnd = getTGNode(orgNode);
			// Nodes go both into the canvas's selection list and get their own selected flag, so
			// the highlight shows in both places; this method and highlightSelectedItems do
			// exactly the same steps.
			tgPanel.getNodeSelectionList().addNode(tgnd);
			tgnd.setCurrentlySelected(true);	
		}
		vizController.repaint();
	}

	/**
	 * Interface for the action: "Highlight selected visible items".
	 */	
	public void highlightSelectedItems() {		
		// a model has selected items
		for(OrgNode orgNode : keySetModel.getSelectedOrgNodes()) {
			TGNode tgnd = getTGNode(orgNode);
			tgPanel.getNodeSelectionList().addNode(tgnd);
			tgnd.setCurrentlySelected(true);	
		}
		vizController.repaint();
	}


	/**
	 * Interface for the action: "Deselect Selected Items".
	 */	
	public void deselectAllItems() {
		// a model has selected items
		keySetModel.setAllItemsSelected(false);    	
	}

	/**
	 * Interface for the action: "Deselect Highlighted Items (Clear Selected Items)".
	 */	
	public void clearSelectedItems() {
		// This empties the canvas's selection list but does not reset each node's
		// currently-selected flag.
		tgPanel.getNodeSelectionList().clear();
	}



}
