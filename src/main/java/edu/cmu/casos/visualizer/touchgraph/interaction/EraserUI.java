/*
 * Provides an eraser tool for the graph canvas that acts on whatever node or link is under the
 * pointer when the user clicks or drags. activate attaches a click listener and a drag listener to
 * the canvas, and deactivate removes both. Both listeners route through destroyNode and
 * destroyLink. Those methods either delete from the model or only hide, depending on the isDelete
 * flag set by the caller.
 */
package edu.cmu.casos.visualizer.touchgraph.interaction;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Eraser that deletes or hides the nodes and links it is clicked or dragged over.
 */

public class EraserUI extends TGUserInterface
{
    /**
     * Reference to DragNodeUI class
     */
    DragNodeUI dragNodeUI;
    private TouchgraphLayoutPanel glPanel;
    VisualizerController controller;
    /**
     * Chooses between removing items from the model (true) and only hiding them (false). It
     * defaults to hiding.
     */
    private boolean isDelete = false;
    private TouchgraphCanvas tgPanel;
    private NodeCreatorMouseListener ml;
    private EraserDragListener edl;

    public EraserUI(TouchgraphCanvas tgPanel)
    {
	this.tgPanel = tgPanel;
	this.controller = tgPanel.getController();
	ml = new NodeCreatorMouseListener();
	edl = new EraserDragListener();
    }

    public EraserUI(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel)
    {
	// Chains to the canvas-only constructor so the two listeners get created, then records the
	// layout panel.
	this(tgPanel);
	this.glPanel = glPanel;
	this.controller = tgPanel.getController();
    }

    public EraserUI(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel,
	    VisualizerController conn)
    {
	this.tgPanel = tgPanel;
	this.glPanel = glPanel;
	this.controller = conn;
	ml = new NodeCreatorMouseListener();
	edl = new EraserDragListener();
    }

    @Override
    public void activate()
    {
	System.out.println("activate");

	// The eraser acts only between this call and deactivate, since both listeners are attached
	// here and removed there.
	tgPanel.addMouseListener(ml);
	tgPanel.addMouseMotionListener(edl);
    }

    @Override
    public void deactivate()
    {
	tgPanel.removeMouseListener(ml);
	tgPanel.removeMouseMotionListener(edl);
	tgPanel.repaint();
    }

    public void setIsDelete(boolean isDelete)
    {
	this.isDelete = isDelete;
    }

    /**
     * Erases the node or link under the mouse when clicked.
     */
    class NodeCreatorMouseListener extends MouseAdapter
    {
	@Override
	public void mousePressed(MouseEvent e)
	{
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
	    TGNode tn = tgPanel.getMouseOverNode();
	    TGEdge te = tgPanel.getMouseOverEdge();

	    // A node and an edge under the pointer at the same moment are both erased by one click.
	    if (tn != null) {
		destroyNode(tn);
	    }
	    if (te != null) {
		// EDGES:
		destroyLink(te);
	    }
	    tgPanel.setMaintainMouseOver(false);
	    tgPanel.repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
	}
    }

    
    private void destroyNode(TGNode node) {

	if (isDelete) {
	    controller.deleteNode(node);
	}
	else {
	    // Hiding goes through the controller with a one-element list and also drops the node from
	    // the current selection.
	    List list = new ArrayList<TGNode>();
	    list.add(node);
	    controller.hideTheseNodes(list);
	    controller.getNodeSelectionList().clearNodeSelection(node);
	}	
    }
    
    /*
     * Handle destruction of link
     */
    private void destroyLink(TGEdge te) {
	if (isDelete) {
	    // Deleting removes the underlying edge from the graph that owns it and logs an event.
	    // Hiding logs an event and switches the edge's display off through the controller instead.
	    Edge edge = te.getEdge();
	    edge.getGraph().removeEdge(edge);
		controller.getOraController().addEventString("<Visualizer>Link Deleted.");
	}
	else {
		controller.getOraController().addEventString("<Visualizer>Link Hidden.");	    
		controller.toggleSingleEdge(te, false);
	}
    }
    
    private class EraserDragListener implements MouseMotionListener
    {
	public EraserDragListener()
	{
	}

	/**
	 * Handles eraser dragging over nodes and links
	 */
	@Override
	public void mouseDragged(MouseEvent e)
	{
	    // Runs on every drag motion event, so sweeping the pointer erases each node or link it
	    // passes over.
	    TGNode tn = tgPanel.getMouseOverNode();
	    TGEdge te = tgPanel.getMouseOverEdge();
	    if (tn != null) {
		destroyNode(tn);
	    }
	    if (te != null) {
		// EDGES:
		destroyLink(te);
	    }

	    tgPanel.repaint();
	}

	public void mouseMoved(MouseEvent mouseEvent)
	{
	}
    }
}
