/*
 * Keeps a key-set list of graph nodes in step with a touchgraph canvas and applies list selections
 * back to the canvas. Node add and delete events create or drop one list item per ordinary node,
 * and each node keeps a link to its item. Show, hide, highlight, move and meta-node actions read
 * the selected items and act on their nodes. Visibility changes are made by adding node-visibility
 * rules to the canvas controller's view model, not by changing the nodes directly.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.controller;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.controller.KeySetNodeController;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeItem;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.MetaNodeManager;
import edu.cmu.casos.visualizer.touchgraph.TGException;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.graphelements.GraphEltSet;
import edu.cmu.casos.visualizer.touchgraph.graphelements.GraphEltSetNodeEvent;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.graphelements.VisibleLocality;
import edu.cmu.casos.visualizer.touchgraph.view.MetaNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class KeySetVisualizerController extends KeySetNodeController {

    private TouchgraphCanvas tgPanel;
    /**
     * Taken from the canvas once, in the constructor, and cast to VisibleLocality wherever it is
     * used.
     */
    private GraphEltSet visibleLocality;
    private MetaNodeManager metaNodeManager;

    public KeySetVisualizerController(NodeSelectorTabbedComponent keySetTabbedComponent, TouchgraphCanvas tgPanel, MetaNodeManager metaNodeManager) {
        super(keySetTabbedComponent);
        this.tgPanel = tgPanel;
        this.visibleLocality = tgPanel.getVisibleLocality();
        this.metaNodeManager = metaNodeManager;
    }

    /**
     * Matches the action case-insensitively, so "ADD" and "add" are handled alike; any other
     * action is ignored.
     */
    public void completeEltSetNodeEvent(GraphEltSetNodeEvent evt) {
        TGNode node = evt.getNode();
        // Meta-nodes never get key-set items, so events for them are skipped.
        if (node instanceof MetaNode) return;
        if (evt.getAction().equalsIgnoreCase("add")) {
            KeySetNodeItem item = new KeySetNodeItem(node);
            // The node keeps a back-link to its item so the delete branch can find the same item
            // later.
            node.setKeysetCheckableItem(item);
            ((KeySetNodeModel) keySetModel).addElement(item);
        }
        if (evt.getAction().equalsIgnoreCase("delete")) {
            ((KeySetNodeModel) keySetModel).removeElement((KeySetNodeItem) (node.getKeysetCheckableItem()));
            node.setKeysetCheckableItem(null);
        }
    }

    /**
     * When removeOthers is true, selected items end up visible and the rest hidden; when false,
     * the reverse.
     */
    private void displayAllItems(boolean removeOthers) {
        if (removeOthers) {
            ((VisibleLocality) visibleLocality).removeAll();
        } else {
            // If addAll fails, the trace is printed and the loop still adds the per-item rules.
            try {
                ((VisibleLocality) visibleLocality).addAll();
            } catch (TGException e) {
                e.printStackTrace();
            }
        }
        // Each item gets exactly one rule here, so every item is covered, not just the selected
        // ones.
        for (KeySetNodeItem item : ((KeySetNodeModel) keySetModel).getKeySetItems()) {
            if (item.isSelected()) {
                showInVisualizer(item, removeOthers);
            } else {
                showInVisualizer(item, !removeOthers);
            }
        }
        keySetGridView.repaint();
    }

    private void displayCurrentItems(boolean visible) {
        for (KeySetNodeItem item : ((KeySetNodeModel) keySetModel).getKeySetItems()) {
            if (item.isSelected()) {
                showInVisualizer(item, visible);
            }
        }
        keySetGridView.repaint();
    }

    /**
     * Each call adds a new single-element rule, so repeated calls stack rules rather than
     * replacing earlier ones.
     */
    private void showInVisualizer(KeySetNodeItem item, boolean visible) {
        TGNode tgNode = item.getTGNode();
        if (visible == true) {
            List list = new ArrayList();
            VisualizerController controller = tgPanel.getController();
            list.add(tgNode.getOrgNode());
            controller.getViewModel().addRule(GenericRules.createByElementListRule(list, true, controller, controller.getDefaultMarker()), ViewProperty.NODE_VISIBILITY);
        } else {
            List list = new ArrayList();
            VisualizerController controller = tgPanel.getController();
            list.add(tgNode.getOrgNode());
            controller.getViewModel().addRule(GenericRules.createByElementListRule(list, false, controller, controller.getDefaultMarker()), ViewProperty.NODE_VISIBILITY);
        }
    }

    public void metaNodeButtonClicked() {
        ArrayList list = new ArrayList();
        for (KeySetNodeItem item : ((KeySetNodeModel) (keySetModel)).getKeySetItems()) {
            if (item.isSelected()) {
                list.add(item.getTGNode());
            }
        }
        // Only the selected items' nodes go into the new meta-node; a cancelled dialog returns
        // null and nothing is created.
        String response = JOptionPane.showInputDialog(null, "Select a name for the new meta-node:", "Meta-Node");
        if (response == null) return;
        metaNodeManager.createMetaNodeFromList(response, list);
    }

    public void moveToTheSide(boolean left) {
        // Layout is stopped first so the new x positions are not moved again by the running
        // layout.
        tgPanel.getController().stopLayout();
        Rectangle extents = tgPanel.getVisibleNodeExtents(false);
        for (KeySetNodeItem item : ((KeySetNodeModel) keySetModel).getKeySetItems()) {
            if (item.isSelected()) {
                TGNode tgNode = item.getTGNode();
                // Puts nodes 100 pixels past the visible extents; with x=50 and width=400, left
                // gives -50 and right gives 550.
                if (left) tgNode.setX(extents.x - 100);
                else tgNode.setX(extents.x + extents.width + 100);
            }
        }
        // Auto-zoom brings the moved nodes, now outside the old extents, back into view.
        tgPanel.getController().runAutoZoom();
        tgPanel.repaint();
    }

    public void showCurrentItems() {
        displayAllItems(true);
    }

    public void showAllButCurrentItems() {
        displayAllItems(false);
    }

    public void addCurrentItems() {
        displayCurrentItems(true);
    }

    public void removeCurrentItems() {
        displayCurrentItems(false);
    }

    /**
     * Adds to the canvas selection without clearing it first, so earlier selections stay.
     */
    public void highlightSelectedAndVisibleItems() {
        for (KeySetNodeItem item : ((KeySetNodeModel) keySetModel).getKeySetItems()) {
            TGNode tgNode = item.getTGNode();
            if (item.isSelected() && item.isVisible()) {
                tgPanel.getNodeSelectionList().addNode(tgNode);
                tgNode.setCurrentlySelected(true);
            }
        }
    }

    public void highlightSelectedItems() {
        for (KeySetNodeItem item : ((KeySetNodeModel) keySetModel).getKeySetItems()) {
            TGNode tgNode = item.getTGNode();
            if (item.isSelected()) {
                tgPanel.getNodeSelectionList().addNode(tgNode);
                tgNode.setCurrentlySelected(true);
            }
        }
    }

    /**
     * Clears only the list's selection; the canvas selection is cleared separately by
     * clearSelectedItems.
     */
    public void deselectAllItems() {
        keySetModel.setAllItemsSelected(false);
    }

    public void clearSelectedItems() {
        tgPanel.getNodeSelectionList().clear();
    }

    @Override
    public void populateKeySetModel(final KeySetNodeModel model) {
        final boolean defaultSelectionState = model.getDefaultSelectionState();
        GraphEltSet tgAllNodes = tgPanel.getAllNodes();
        // Sorting before the model is rebuilt makes the list follow the sorted node order.
        tgAllNodes.sort();
        model.removeAll();
        tgAllNodes.forAllNodes(new TGForEachNode() {
            @Override
            public void forEachNode(TGNode node) {
                KeySetNodeItem item = new KeySetNodeItem(node);
                // A new item is deselected in single-selection mode or when the default state is
                // false; otherwise it keeps the selection it starts with.
                if (model.isSingleSelectionMode())
                    item.setSelected(false, false);
                if (!defaultSelectionState)
                    item.setSelected(false, false);
                model.addElement(item);
            }
        });
    }
}
