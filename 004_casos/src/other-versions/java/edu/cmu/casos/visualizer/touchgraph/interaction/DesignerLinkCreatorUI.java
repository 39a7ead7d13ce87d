/*
 * Lets the user draw a new link by pressing the left button on a node, dragging, and releasing
 * over another node. A press records the source node and its drawn position, drags move the loose
 * end and repaint, and paintLast draws a straight line between the two while mousePos is set. On
 * release the node under the mouse becomes the target of createLink, and also the source of a
 * reverse link when the designer asks for both directions. setMetaNetworkDesigner must be called
 * before the first release, because the release, the weight and the network lookup all read it.
 */
package edu.cmu.casos.visualizer.touchgraph.interaction;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.dialogs.MetaNetworkDesigner;
import edu.cmu.casos.visualizer.toolbar.CreatorInputToolBar;
import edu.cmu.casos.visualizer.touchgraph.TGPaintListener;
import edu.cmu.casos.visualizer.touchgraph.TGPoint2D;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JOptionPane;

/** On Drag, create a link.
  * 
  */
@SuppressWarnings("deprecation")
public class DesignerLinkCreatorUI extends TGAbstractDragUI implements TGPaintListener {
	/**
	 * Both stay null unless a left press landed on a node; paintLast draws nothing while mousePos
	 * is null.
	 */
	TGPoint2D mousePos = null;
    TGPoint2D startPos = null;
    DragNodeUI dragNodeUI;
	private GLNavigateUI ui;
    MetaNetworkDesigner mnd;
    VisualizerController controller;
	private final boolean dragging = false;
	/**
	 * Set only by a press over a node and cleared by every release, so a release never reuses the
	 * source of an earlier gesture.
	 */
	private TGNode sourceNode;

    public DesignerLinkCreatorUI(TouchgraphCanvas canvas) {
	super(canvas);
	controller = canvas.getController();
    }
    
    /**
     * The panel argument is not kept; the controller comes from the canvas as in the one-argument
     * form.
     */
    public DesignerLinkCreatorUI(TouchgraphLayoutPanel glPanel, TouchgraphCanvas canvas) {
		super(canvas);
		controller = canvas.getController();
	}

    public DesignerLinkCreatorUI(TouchgraphLayoutPanel glPanel, TouchgraphCanvas canvas, VisualizerController controller) {
    	super(canvas);
		this.controller = controller;	
	}

	public void attachGLNavigateUI(GLNavigateUI ui){
		this.ui = ui;
		dragNodeUI = ui.dragNodeUI;
	}
	
    
    /**
     * Removing before adding means a repeated activation does not leave this listener registered
     * twice.
     */
    public void preActivate(){
	startPos = null;
	mousePos = null;
	
	tgPanel.removePaintListener( this );
	tgPanel.addPaintListener( this );
    }
    public void preDeactivate(){
	tgPanel.removePaintListener( this );
	// Repaints so that a half-drawn link line disappears with the mode.
	tgPanel.repaint();
    }
	

	public void mousePressed(MouseEvent e){
		
		// Exact equality with BUTTON1_MASK means a left press with Shift or Ctrl held does not
		// start a link.
		if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
			TGNode tgn = tgPanel.getMouseOverNode();
			if (tgn != null) {
				sourceNode = (TGNode) tgn;
				// The line starts at the node's drawn position, not at the exact mouse point
				// inside the node.
				startPos = new TGPoint2D(sourceNode.getDrawX(), sourceNode.getDrawY());
				mousePos = new TGPoint2D(startPos);
			}
		}
	}
	
	public void mouseReleased(MouseEvent e) {
		
		// The positions are cleared first so that the repaint at the end no longer draws the
		// rubber-band line.
		startPos = null;
		mousePos = null;
			
		TGNode tgn = tgPanel.getMouseOverNode();
		// A release over empty canvas, or one that had no node press before it, creates nothing.
		if (tgn != null && sourceNode != null) {	
			TGNode targetNode = tgn;
			createLink(sourceNode, targetNode);
			if ( mnd.getCreateBidirectional() ){
			    createLink( targetNode, sourceNode ); 
			}
		}
		sourceNode = null;
		tgPanel.repaint();
	}
	
	
	public void mouseDragged(MouseEvent e) {
		// The end point only follows the mouse when a press on a node started the gesture.
		if (e.getModifiers() == MouseEvent.BUTTON1_MASK && mousePos != null) {
			mousePos.setLocation(e.getX(),e.getY());
			tgPanel.repaint();
		}
		selfDeactivate = false;
	}
	
	public void paintFirst(Graphics graphics){ }
    public void paintAfterEdges(Graphics g){}
    /**
     * The colour set at the end is the panel's background, not the colour the Graphics held on
     * entry.
     */
    public void paintLast(Graphics g){
	Graphics2D g2 = (Graphics2D)g;
	
	if ( mousePos==null){ return; }
	
	Color oldColor = tgPanel.getBackground();
	

	g2.setColor(tgPanel.getFontColor());
	g2.drawLine((int)startPos.x, (int)startPos.y, (int)mousePos.x, (int)mousePos.y);
	g2.setColor(oldColor);
    }

    
    public void setMetaNetworkDesigner( MetaNetworkDesigner in ){
    	mnd = in;
    }
    
    
    private double getWeight() {
    	return mnd.getWeight();
    }
    
    
    /**
     * Returns null when the designer yields no network ID. For the auto key it reuses the first
     * network whose source and target are the two nodes' nodesets, or else creates one named from
     * their IDs, such as "agent x task", and logs the event. If creation throws
     * DuplicateGraphException, the trace is printed and control falls through to a lookup by the
     * auto key itself.
     */
    private Graph getGraph( TGNode fromNode, TGNode toNode ){    	
    	String netID = mnd.getNetworkID( fromNode.getOrgNode() , toNode.getOrgNode());
    	
    	if ( netID == null ){ // link creation was cancelled, or there is no ID for another reason
    		return null;
    	}
    	
    	if ( netID.equalsIgnoreCase( CreatorInputToolBar.autoNetworkKey ) ){
    		// create network
    		Nodeset nodeSetN1 = fromNode.getOrgNode().getContainer();
    		Nodeset nodeSetN2 = toNode.getOrgNode().getContainer();
    		
    		//check if there are any networks between these nodesets
    		List graphs = controller.getCurrentMetaMatrix().getGraphsBySourceAndDestination( nodeSetN1, nodeSetN2 );
    		if( graphs.size() > 0 ) return (Graph)graphs.get(0);
    		
    		String newGraphName = nodeSetN1.getId() + " x " + nodeSetN2.getId();
    		
    		try {
    			Graph newGraph = controller.getCurrentMetaMatrix().createGraph( newGraphName, nodeSetN1, nodeSetN2);
    			controller.getOraController().addEventString("<Visualizer:Toolbar>" + newGraphName + " network was created.");
    			return newGraph;
    		} catch (DuplicateGraphException e) {
    			e.printStackTrace();
    		}
    	}
    	return controller.getCurrentMetaMatrix().getGraph( netID );
    }
    

    /**
     * Two failures share one dialog: the link already exists, or createEdge returns null. Because
     * the check short-circuits, createEdge is never tried when a link exists. The weight is passed
     * as text, so 1.0 becomes "1.0".
     */
    private void createLink(TGNode fromNode, TGNode toNode) {
    	Graph currGraph = getGraph( fromNode, toNode );
    	
    	if ( currGraph == null ) return;
		
		String weight = getWeight() + "";
		if(currGraph.getLink(fromNode.getOrgNode(), toNode.getOrgNode()) != null
				|| currGraph.createEdge(fromNode.getID(), toNode.getID(), weight) == null) {
			JOptionPane.showMessageDialog(controller.getFrame(), "Error creating link.  Source/Target nodes could be of wrong type or the link could already exist.",  "Could Not Create Link", JOptionPane.ERROR_MESSAGE);
		}
	}
}
