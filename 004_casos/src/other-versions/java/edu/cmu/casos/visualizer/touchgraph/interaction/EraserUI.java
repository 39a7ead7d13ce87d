/*
 * Erases nodes and links by clicking on them or by dragging across them, deleting or only hiding
 * each one depending on the toolbar's delete setting. activate adds a click listener and a motion
 * listener to the canvas, and deactivate removes the same two objects. Both listeners send
 * whatever node and edge is under the mouse to destroyNode and destroyLink. Those two methods read
 * the toolbar, so setToolbar must be called before the first click or drag.
 */
package edu.cmu.casos.visualizer.touchgraph.interaction;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.toolbar.CreatorInputToolBar;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class EraserUI extends TGUserInterface {

	DragNodeUI dragNodeUI;
	private TouchgraphLayoutPanel glPanel;
	VisualizerController controller;
	private CreatorInputToolBar toolbar;
	private TouchgraphCanvas tgPanel;
	/**
	 * Built once in each constructor, so deactivate removes exactly the instances activate added.
	 */
	private NodeCreatorMouseListener mouseListener;
	private EraserDragListener dragListener;

	public EraserUI(TouchgraphCanvas tgPanel ) {
		this.tgPanel = tgPanel;
		this.controller = tgPanel.getController();
		mouseListener = new NodeCreatorMouseListener();
		dragListener = new EraserDragListener();
	}

	/**
	 * Chains to the canvas constructor for the listeners, then keeps the layout panel.
	 */
	public EraserUI(TouchgraphLayoutPanel glPanel, TouchgraphCanvas canvas) {
		this(canvas);
		this.glPanel = glPanel;
		controller = canvas.getController();
	}

	/**
	 * Builds its own listeners instead of chaining, and takes the controller as given rather than
	 * from the canvas.
	 */
	public EraserUI(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel,
			VisualizerController controller) {
		this.tgPanel = tgPanel;
		this.glPanel = glPanel;
		this.controller = controller;
		mouseListener = new NodeCreatorMouseListener();
		dragListener = new EraserDragListener();
	}

	public void activate() {
		System.out.println("activate");
		tgPanel.addMouseListener(mouseListener);
		tgPanel.addMouseMotionListener(dragListener);
	}

	public void deactivate() {
		tgPanel.removeMouseListener(mouseListener);
		tgPanel.removeMouseMotionListener(dragListener);
		tgPanel.repaint();
	}

	class NodeCreatorMouseListener extends MouseAdapter {

		public void mousePressed(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {

		}

		/**
		 * When a node and an edge are both under the mouse, one click acts on both.
		 */
		public void mouseClicked(MouseEvent e) {
			TGNode tgn = tgPanel.getMouseOverNode();
			TGEdge tge = tgPanel.getMouseOverEdge();

			if (tgn != null) {				
				TGNode tn = (TGNode) tgn;
				destroyNode(tn);
			}
			if ( tge != null){
				destroyLink( tge );
			}
			
			tgPanel.setMaintainMouseOver(false);
			tgPanel.repaint();
		}
	}

	private boolean isDelete() {
		return toolbar.getDelete();
	}

	/**
	 * Deleting goes through the controller. Hiding wraps the node in a one-item list for
	 * hideTheseNodes and also drops it from the node selection, so a hidden node does not stay
	 * selected.
	 */
	private void destroyNode( TGNode tn ) {
		if ( isDelete() ){
			controller.deleteNode(tn);
		} else {
			List l = new ArrayList();
			l.add(tn);
			controller.hideTheseNodes(l);
			controller.getNodeSelectionList().clearNodeSelection( tn );
		}
	}

	/**
	 * Deleting removes the edge from the graph that owns it, then logs. Hiding logs first, then
	 * switches only this edge off.
	 */
	private void destroyLink( TGEdge tge ) {
		if ( isDelete() ){
			Edge eToDelete = tge.getEdge();
			Graph grToDelete = eToDelete.getGraph();
			grToDelete.removeEdge(eToDelete);
			controller.getOraController().addEventString("<Visualizer>Link Deleted.");
		} else {
			controller.getOraController().addEventString("<Visualizer>Link Hidden.");
			controller.toggleSingleEdge( tge, false );
		}
	}

	public void setToolbar(CreatorInputToolBar creatorInputToolBar) {
		this.toolbar = creatorInputToolBar;
	}
	
	private class EraserDragListener implements MouseMotionListener {

		/**
		 * Acts on every motion event with a button held, so sweeping the pointer erases each node
		 * and link it passes over.
		 */
		public void mouseDragged(MouseEvent e) {
			TGNode tgn = tgPanel.getMouseOverNode();
			TGEdge tge = tgPanel.getMouseOverEdge();

			if (tgn != null) {				
				TGNode tn = (TGNode) tgn;
				destroyNode( tn );
			}
			if (tge != null) {
				destroyLink( tge );
			}
			
			tgPanel.repaint();
		}

		public void mouseMoved(MouseEvent e) {
		}
		
	}
}
