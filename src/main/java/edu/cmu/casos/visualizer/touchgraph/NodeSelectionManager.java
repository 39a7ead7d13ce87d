package edu.cmu.casos.visualizer.touchgraph;

import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.DrawableController;
import edu.cmu.casos.visualizer.touchgraph.view.DrawableEdge;
import edu.cmu.casos.visualizer.touchgraph.view.DrawableNode;

import java.util.ArrayList;
import java.util.Iterator;

/*
	An instance of this class collects the currently selected nodes
	and notifies its listeners when the selection changes
*/
public class NodeSelectionManager<N extends DrawableNode>
{
	
	//fields
	private ArrayList nodeList = new ArrayList();
	
	
  public static final int NODE_ADDED = 0;
  public static final int ALL_NODES_REMOVED = 1;
  public static final int NODE_REMOVED = 2;

	private ArrayList listenerList = new ArrayList();
	DrawableController<N, ? extends DrawableEdge<N>> controller;
	
	//constructor
	public NodeSelectionManager(DrawableController<N, ? extends DrawableEdge<N>> controller)
	{
		this.controller = controller;
	}

	//returns the number of nodes in this selection
	public int size()
	{
		return(nodeList.size());
	}

	public String toString(){
            return nodeList.toString();
        }
	
	//returns the list of OrgNode objects in this selection of nodes
	public OrgNode[] getOrgNodes()
	{
		OrgNode[] nodes = new OrgNode[size()];
		for (int i=0;i<size();i++)
		{
			// Each drawable node is mapped to its OrgNode through the controller, and the array
			// keeps the selection order.
			nodes[i] =  controller.getOrgNode((N) nodeList.get(i));
		}
		return(nodes);
	}

    private void fireNodeSelectionEvent(int eventType) {
        for (Iterator iter = listenerList.iterator(); iter.hasNext();){
            NodeSelectionListener nsl = (NodeSelectionListener)iter.next();
            nsl.nodeSelectionPerformed(eventType);
        }
    }

    //adds a node to the selection
	public void addNode(N node)
	{		
      // A node already in the selection is ignored, and no event is fired for it.
      if (nodeList.contains(node)){
        return;
      }
      nodeList.add(node);
      node.setCurrentlySelected(true);
      fireNodeSelectionEvent(NODE_ADDED);
	}
	
	//clears all nodes from this selection 
	public void clear()
	{
        // The highlight is cleared before the list is emptied, since afterwards the nodes could no
        // longer be reached.
        disableHighlight();
        nodeList.clear();
        fireNodeSelectionEvent(ALL_NODES_REMOVED);
	}

    private void disableHighlight() {
         for (Iterator iter = nodeList.iterator(); iter.hasNext();){
            N node = (N)iter.next();        
            node.setCurrentlySelected(false);
      }
    } 
	
	//gets the specified node referred to by index num.
	public N getNode(int i)
	{
		// An out-of-range index returns null instead of throwing.
		try
		{
			return (N) nodeList.get(i);
		}
			
		catch (IndexOutOfBoundsException ie)
		{
			return(null);
		}
	}

    /** Add NodeSelectionListener objects here 
     *  these are notified of node selection changes
     * 
     */
    public void addNodeSelectionListener(NodeSelectionListener l) {
        listenerList.add(l);
    }

    public void removeNodeSelectionListener(NodeSelectionListener l) {
        listenerList.remove(l);
    }

    /**
     * Returns false and fires no event if the node was not selected.
     */
    public boolean clearNodeSelection(N node) {
        boolean found = nodeList.contains(node);
        if (!found){
            return false;
        }
        nodeList.remove(node);
        node.setCurrentlySelected(false);
        fireNodeSelectionEvent(NODE_REMOVED);
        return true;
    }

    public boolean isNodeSelected(N node) {
        return nodeList.contains(node);
    }
}
