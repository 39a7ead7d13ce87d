/*
 * Connects a key-set model of OrgNodes to the touchgraph visualizer. The selected items are
 * resolved to TGNodes through the VisualizerController. Those nodes are then shown, hidden,
 * highlighted, moved aside or grouped into a meta-node. Graph add and delete events keep the key
 * set in step with the graph. populateKeySetModel fills a model from every node on the canvas in
 * sorted order.
 */
package edu.cmu.casos.visualizer.keyset;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.controller.KeySetNodeController;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorDialogComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.MetaNodeManager;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.graphelements.GraphEltSet;
import edu.cmu.casos.visualizer.touchgraph.graphelements.GraphEltSetNodeEvent;
import edu.cmu.casos.visualizer.touchgraph.view.MetaNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class KeySetVisualizerController extends KeySetNodeController
{
    private TouchgraphCanvas tgPanel;
    private MetaNodeManager metaNodeManager;
    private VisualizerController vizController;

    public static NodeSelectorDialogComponent createSelectorComponentForVisualizer(VisualizerController vizController, CasosDialog parent)
    {
        NodeSelectorDialogComponent component = new NodeSelectorDialogComponent(vizController.getPreferencesModel(), parent);
        component.setNodesets(vizController.getCurrentMetaMatrix().getNodesets());

        return component;
    }

    public KeySetVisualizerController(KeySetModel<OrgNode> keySetModel, VisualizerController vizController)
    {
        super(keySetModel);
        this.vizController = vizController;
        this.tgPanel = vizController.getTgPanel();
        this.metaNodeManager = vizController.getFrame().getMetaNodeManager();
    }

    /**
     * Meta-nodes are skipped. The action name is matched case-insensitively, and any action other
     * than add or delete changes nothing.
     */
    public void completeEltSetNodeEvent(GraphEltSetNodeEvent e) {
        TGNode node = (TGNode) e.getNode();
        if (node instanceof MetaNode) return;

        OrgNode orgNode = node.getOrgNode();

        if(e.getAction().equalsIgnoreCase("add"))
        {
            // The OrgNode is stored on the TGNode so that a later delete removes exactly the item
            // that was added.
            node.setKeysetCheckableItem(orgNode);
            keySetModel.addItem(orgNode) ;
        }
        if(e.getAction().equalsIgnoreCase("delete"))
        {
            this.keySetModel.removeItem(node.getKeysetCheckableItem()) ;
            node.setKeysetCheckableItem(null);
        }
    }

    /**
     * With true, everything is hidden and then only the selected nodes are shown. With false,
     * everything is shown and then the selected nodes are hidden. For example, if A and B are
     * selected out of A–E, true leaves A and B visible and false leaves C, D and E.
     */
    private void displayAllItems(boolean removeCurrentItems)
    {
        if (removeCurrentItems)
        {
            tgPanel.getController().hideAllNodesAndEdges();
        }
        else
        {
            tgPanel.getController().showAllNodesAndEdges();
        }

        List<TGNode> nodes = new ArrayList<TGNode>();
        for(OrgNode item: keySetModel.getSelectedItems())
        {
            nodes.add(getTGNode(item));
        }

        VisualizerController controller = tgPanel.getController();

        if (removeCurrentItems)
        {
            controller.showTheseNodesWithEdges(nodes);
        }
        else
        {
            controller.hideTheseNodesWithEdges(nodes);
        }
    }

    /**
     * Unlike displayAllItems, this shows or hides only the selected nodes and leaves the
     * visibility of every other node as it is.
     */
    private void displayCurrentItems(boolean addCurrentItems)
    {
       List<TGNode> nodes = new ArrayList<TGNode>();
        for(OrgNode item: keySetModel.getSelectedItems())
        {
            nodes.add(getTGNode(item));
        }

        VisualizerController controller = tgPanel.getController();
        if (addCurrentItems)
        {
            controller.showTheseNodesWithEdges(nodes);
        }
        else
        {
            controller.hideTheseNodesWithEdges(nodes);
        }
    }

    /**
     * Adds a node-visibility rule to the view model for a single-element list holding this node's
     * OrgNode. The flag is passed straight through as the rule's boolean.
     */
    private void showInVisualizer(OrgNode orgNode, boolean addSelectedNodes)
    {
        TGNode node = getTGNode(orgNode);
        if(addSelectedNodes)
        {
            List<OrgNode> combinedNodesSet = new ArrayList<OrgNode>();

            VisualizerController controller = tgPanel.getController();
            combinedNodesSet.add(node.getOrgNode());

            controller.getViewModel().addRule(GenericRules.createByElementListRule(combinedNodesSet, true), ViewProperty.NODE_VISIBILITY);
        }
        else
        {
            List<OrgNode> combinedNodesSet = new ArrayList<OrgNode>();

            VisualizerController controller = tgPanel.getController();
            combinedNodesSet.add(node.getOrgNode());

            controller.getViewModel().addRule(GenericRules.createByElementListRule(combinedNodesSet, false), ViewProperty.NODE_VISIBILITY);
        }
    }

    public TGNode getTGNode(OrgNode item)
    {
        return vizController.getTGNode(item);
    }

    public void metaNodeButtonClicked()
    {
        ArrayList<TGNode> nodesForMetaNode = new ArrayList<TGNode>();

        // Goes over all key-set items and keeps the selected ones, so meta-node members follow the
        // key-set order.
        for(OrgNode item: keySetModel.getKeySetItems())
        {
            if (keySetModel.isSelected(item))
                nodesForMetaNode.add(getTGNode(item)) ;
        }

    	String name = JOptionPane.showInputDialog(null,
    			"Select a name for the new meta-node:",
    			"Meta-Node");
    	// showInputDialog returns null when the user cancels, and in that case no meta-node is
    	// created.
    	if (name == null)			//cancelled
    		return;

        metaNodeManager.createMetaNodeFromList(name, nodesForMetaNode);
    }

    public void moveToTheSide(boolean up)
    {
        // Layout is stopped first so that the running layout does not pull the moved nodes back.
        tgPanel.getController().stopLayout();

        Rectangle toMove = tgPanel.getVisibleNodeExtents(false);

        for(OrgNode item: keySetModel.getSelectedItems())
        {
            TGNode node = getTGNode(item);

            if (up)
            {
                // Only X changes. If the visible extents start at x=0 with width 800, the nodes go
                // to -100 when up is true and to 900 otherwise.
                node.setX((int)toMove.getX() - 100);
            }
            else
            {
                node.setX((int)toMove.getX() + (int)toMove.getWidth() + 100);
            }

        }

        // Auto-zoom runs after the move so that the shifted nodes fit back into view.
        tgPanel.getController().runAutoZoom();
        tgPanel.repaint();
    }



    public void showOnlyCurrentItems()
    {
        displayAllItems(true);
    }

    public void showAllButCurrentItems()
    {
        displayAllItems(false);
    }

    public void addCurrentItems()
    {
        displayCurrentItems(true);
    }

    public void removeCurrentItems()
    {
        displayCurrentItems(false);
    }

    public void highlightSelectedAndVisibleItems()
    {
        // The nodes are added to the canvas selection list and marked selected. Nodes that were
        // already in the selection stay there.
        for (OrgNode item : keySetModel.getSelectedItems())
        {
            TGNode tgnode = getTGNode(item);
            tgPanel.getNodeSelectionList().addNode(tgnode);
            tgnode.setCurrentlySelected(true);
        }

        vizController.repaint();
    }

    public void highlightSelectedItems()
    {
        for (OrgNode item : keySetModel.getSelectedItems())
        {
            TGNode tgnode = getTGNode(item);
            tgPanel.getNodeSelectionList().addNode(tgnode);
            tgnode.setCurrentlySelected(true);
        }

        vizController.repaint();
    }

    public void deselectAllItems()
    {
        // Clears only the key-set model selection, while clearSelectedItems clears only the canvas
        // node selection list.
        keySetModel.setAllItemsSelected(false);
    }

    public void clearSelectedItems()
    {
        tgPanel.getNodeSelectionList().clear();
    }



    /**
     * The parameter hides the field of the same name, so the model passed in is the one
     * initialized.
     */
    public void populateKeySetModel(KeySetNodeModel keySetModel)
    {
        GraphEltSet eltSet = tgPanel.getAllNodes();
        // Sorting first makes the items reach the model in the graph's sorted order.
        eltSet.sort();

        List<OrgNode> items = new ArrayList<OrgNode>(eltSet.nodeCount());
        for (TGNode node: eltSet.getNodeVector())
        {
            items.add(node.getOrgNode());
        }

        keySetModel.initialize(items);
    }
}
