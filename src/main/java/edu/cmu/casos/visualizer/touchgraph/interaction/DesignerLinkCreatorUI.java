/*
 * Lets the user draw a link between two canvas nodes by left-dragging from one node to another.
 * Activation registers this object as a paint listener, and the listener is removed again on
 * deactivation. While the drag is running, a rubber-band line follows the pointer. On release over
 * a node, the meta network designer supplies the network and the weight. A network is looked up,
 * or created automatically, and the edge is added. If the designer asks for bidirectional links,
 * the reverse edge is added too.
 */
package edu.cmu.casos.visualizer.touchgraph.interaction;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.visualizer.VisualizerConstants;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.dialogs.MetaNetworkDesigner;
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

public class DesignerLinkCreatorUI extends TGAbstractDragUI implements TGPaintListener {

    /**
     * Current end of the rubber-band line. It is null whenever no drag from a node is in progress,
     * and paintLast uses that to skip drawing.
     */
    TGPoint2D mousePos = null;

    /**
     * Centre of the source node at press time. It is set and cleared together with mousePos.
     */
    TGPoint2D startPos = null;

    DragNodeUI dragNodeUI;
    private GLNavigateUI ui;
    MetaNetworkDesigner mnd;
    /* reference to VisualizerController */
    VisualizerController controller;
    private final boolean dragging = false;
    /**
     * Node the press landed on. It is kept until release so the link can start from it, then reset
     * to null.
     */
    private TGNode sourceNode;

    /**
     * Creates a new DesignerLinkCreatorUI object.
     */
    public DesignerLinkCreatorUI(TouchgraphCanvas tgPanel)
    {
	super(tgPanel);
	this.controller = tgPanel.getController();
    }

    public DesignerLinkCreatorUI(TouchgraphLayoutPanel tgLayoutPanel,
	    TouchgraphCanvas tgPanel)
    {
	super(tgPanel);
	this.controller = tgPanel.getController();
    }

    public DesignerLinkCreatorUI(TouchgraphLayoutPanel glPanel,
	    TouchgraphCanvas tgPanel_, VisualizerController conn)
    {
	super(tgPanel_);
	controller = conn;
    }

    public void attachGLNavigateUI(GLNavigateUI ui)
    {
	this.ui = ui;
	this.dragNodeUI = ui.dragNodeUI;
    }

    @Override
    public void preActivate()
    {
	startPos = mousePos = null;
	// Removing before adding keeps this listener registered only once, even if activation repeats.
	tgPanel.removePaintListener(this);
	tgPanel.addPaintListener(this);
    }

    @Override
    public void preDeactivate()
    {
	tgPanel.removePaintListener(this);
	tgPanel.repaint();
    }

    @Override
    public void mousePressed(MouseEvent e)
    {

	/* The left mouse button alone, with no modifier keys */
	if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
	    TGNode tn = tgPanel.getMouseOverNode();

	    if (tn != null) {
		this.sourceNode = tn;
		// Both points start at the node's drawn position, so the line grows out of the node as the
		// mouse moves.
		startPos = new TGPoint2D(sourceNode.getDrawX(),
			sourceNode.getDrawY());
		mousePos = new TGPoint2D(startPos);
	    }
	}
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
	// Clearing the points first stops paintLast from drawing the line, even when no link is made.
	startPos = mousePos = null;

	TGNode mouseOverNode = tgPanel.getMouseOverNode();
	// A press that was not on a node leaves sourceNode null, so nothing is created. Releasing over
	// the source node itself still calls createLink with the same node at both ends.
	if (mouseOverNode != null && sourceNode != null) {
	    TGNode targetNode = mouseOverNode;

	    createLink(sourceNode, targetNode);

	    // mnd must have been set through setMetaNetworkDesigner before any release over a node
	    // reaches this point.
	    if (mnd.getCreateBidirectional()) {
		createLink(targetNode, sourceNode);
	    }
	}
	sourceNode = null;
	tgPanel.repaint();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void mouseDragged(MouseEvent e)
    {

	// Block self-deactivation while a link is being dragged.
	if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
	    if (mousePos != null) {
		mousePos.setLocation(e.getX(), e.getY());
		tgPanel.repaint();
	    }
	}
	selfDeactivate = false;
    }

    @Override
    public void paintFirst(Graphics g)
    {
    }

    @Override
    public void paintAfterEdges(Graphics g)
    {
    }

    @Override
    public void paintLast(Graphics g1)
    {
	Graphics2D g = (Graphics2D) g1;

	// Draws nothing when no drag is active; startPos is non-null whenever mousePos is.
	if (mousePos == null) {
	    return;
	}
	Color color = tgPanel.getBackground();
	g.setColor(tgPanel.getFontColor());
	g.drawLine((int) startPos.x, (int) startPos.y, (int) mousePos.x,
		(int) mousePos.y);
	g.setColor(color);
    }

    public void setMetaNetworkDesigner(MetaNetworkDesigner m)
    {
	this.mnd = m;
    }

    private double getWeight()
    {
	return mnd.getWeight();
    }

    private Graph getGraph(TGNode source, TGNode target)
    {
	Graph graph = null;
	// The designer picks the network for the pair of underlying nodes. A null id means no network
	// applies, so createLink makes no link.
	String graphId = mnd.getNetworkID(source.getOrgNode(),
		target.getOrgNode());
	if (graphId == null) {
	    return null;
	}
	if (graphId.equalsIgnoreCase(VisualizerConstants.autoNetworkKey)) {
	    // Then we need to automatically find/create a network
	    Nodeset sourceSet = source.getOrgNode().getContainer();
	    Nodeset targetSet = target.getOrgNode().getContainer();
	    // Reuses the first graph incident to both node sets. Only when none exists is a new graph
	    // built, named from the set ids: sets agent and task give "agent x task". The creation is
	    // then logged as an event.
	    List graphList = controller.getCurrentMetaMatrix()
		    .getIncidentGraphs(sourceSet, targetSet);
	    if (graphList.size() > 0) {
		graph = (Graph) graphList.get(0);
	    }
	    else {
		// CREATE
		String name = sourceSet.getId() + " x " + targetSet.getId();
		try {
		    graph = controller.getCurrentMetaMatrix().createGraph(name,
			    sourceSet, targetSet);
		    String text = "<Visualizer:Toolbar>" + name
			    + " network was created.";
		    controller.getOraController().addEventString(text);
		}
		catch (DuplicateGraphException e) {
		    e.printStackTrace();
		    graph = controller.getCurrentMetaMatrix().getGraph(graphId);
		}
	    }
	}
	else {
	    graph = controller.getCurrentMetaMatrix().getGraph(graphId);
	}

	return graph;
    }

    private void createLink(TGNode source, TGNode target)
    {
	Graph graph = getGraph(source, target);
	if (graph == null) {
	    return;
	}
	// The weight is passed to the graph as text, so 2.5 becomes "2.5".
	String weight = getWeight() + "";

	boolean created = true;
	// An existing link, or a createEdge result other than ADD, counts as a failure, and the user
	// sees one error dialog.
	if (graph.getLink(source.getOrgNode(), target.getOrgNode()) != null) {
	    created = false;
	}
	else {
	    if (graph.createEdge(source.getOrgNode(), target.getOrgNode(), weight)
		    != edu.cmu.casos.metamatrix.interfaces.DynamicOperation.ADD) {
		created = false;
	    }
	}

	if (!created) {
	    JOptionPane
		    .showMessageDialog(
			    controller.getFrame(),
			    "Error creating link.  Source/Target nodes could be of wrong type or the link could already exist.",
			    "Could Not Create Link", JOptionPane.ERROR_MESSAGE);
	}
    }
}
