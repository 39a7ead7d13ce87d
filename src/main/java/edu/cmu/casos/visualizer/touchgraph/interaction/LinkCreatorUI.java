package edu.cmu.casos.visualizer.touchgraph.interaction;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.visualizer.VisualizerConstants;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TGPaintListener;
import edu.cmu.casos.visualizer.touchgraph.TGPoint2D;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JOptionPane;

public class LinkCreatorUI extends TGAbstractDragUI implements TGPaintListener
{
	// Current mouse location and the location where the drag started, in drawing coordinates
	TGPoint2D mousePos = null;
	TGPoint2D startPos = null;

	DragNodeUI dragNodeUI;
	private GLNavigateUI ui;

	VisualizerController controller = null;

	/** Is dragging. */
	private final boolean dragging = false;

	private String currentNetworkID = "";
	private Double currentWeight;
	private TGNode sourceNode;

	public LinkCreatorUI(TouchgraphCanvas tgPanel)
	{
		super(tgPanel);
		controller = tgPanel.getController();
	}

	public LinkCreatorUI(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel)
	{
		super(tgPanel);
		controller = tgPanel.getController();
	}

	public LinkCreatorUI(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel, VisualizerController controller)
	{
		super(tgPanel);
		this.controller = controller;
	}

	public void attachGLNavigateUI(GLNavigateUI ui)
	{
		this.ui = ui;
		dragNodeUI = this.ui.dragNodeUI;
	}

	@Override
	public void preActivate()
	{
		startPos = null;
		mousePos = null;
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
		// An exact match, so a drag with a modifier key held down, or with another button, does
		// not start a link.
		if (e.getModifiers() == InputEvent.BUTTON1_MASK)
		{
			TGNode tgNode = tgPanel.getMouseOverNode();
			if (tgNode != null)
			{
				// The source node is kept until the release, which then decides whether a link is
				// made.
				sourceNode = tgNode;

				// start the line at the node's drawn position
				startPos = new TGPoint2D(sourceNode.getDrawX(), sourceNode.getDrawY());
				mousePos = new TGPoint2D(startPos);
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		// Clearing these positions first stops the rubber-band line from being painted again,
		// whatever happens in createLink.
		startPos = null;
		mousePos = null;

		TGNode tgNode = tgPanel.getMouseOverNode();
		if (tgNode != null && sourceNode != null)
		{
			TGNode targetNode = tgNode;
			createLink(sourceNode, targetNode);
		}
		// Cleared after every release, so a release without a matching press never creates a link.
		sourceNode = null;
		tgPanel.repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		if (e.getModifiers() == InputEvent.BUTTON1_MASK)
		{
			if (mousePos != null)
			{
				mousePos.setLocation(e.getX(), e.getY());
				tgPanel.repaint();
			}
		}
		selfDeactivate = false;
	}

	@Override
	public void paintFirst(Graphics g)
	{ }

	@Override
	public void paintAfterEdges(Graphics g)
	{ }

	@Override
	public void paintLast(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		// A null mouse position means no drag is active; startPos is set together with it in
		// mousePressed.
		if (mousePos == null)
			return;

		Color bg = tgPanel.getBackground();
		g2.setColor(tgPanel.getFontColor());
		g2.drawLine((int) startPos.x, (int) startPos.y, (int) mousePos.x, (int) mousePos.y);
		g2.setColor(bg);
	}

	/** Sets the network ID to filter before adding a new link to the network. */
	public void setNetworkID(String id)
	{
		this.currentNetworkID = id;
	}

	/** Sets the edge weight to set before adding a new link. */
	public void setWeight(Double d)
	{
		this.currentWeight = d;
	}

	/**
	 * Get graph to add a link.
	 */
	private Graph getGraph(TGNode sourceNode, TGNode targetNode)
	{
		String graphKey = currentNetworkID;
		
		// no graph
		if (graphKey == null) return null;
		
		// automatically creating new graphs based on link types
		if (graphKey.equalsIgnoreCase(VisualizerConstants.autoNetworkKey))
		{
			Nodeset sourceNodeset = sourceNode.getOrgNode().getContainer();
			Nodeset targetNodeset = targetNode.getOrgNode().getContainer();
			
			List<Graph> graphs = controller.getCurrentMetaMatrix().getIncidentGraphs(sourceNodeset, targetNodeset);
			// already have a network
			if (graphs.size() > 0)
				return graphs.get(0);
			else // creating a new network
			{
				// default alpha-numeric name
				String name = sourceNodeset.getId() + " x " + targetNodeset.getId();
				try
				{
					Graph graph = controller.getCurrentMetaMatrix().createGraph(name, sourceNodeset, targetNodeset);
					
					// log to OraChat
					controller.getOraController().addEventString("<Visualizer:Toolbar>" + name+ " network was created.");
					
					return graph;
				} catch (DuplicateGraphException e)
				{
					// When the name is already taken, this falls through to a lookup by the auto
					// key, which may return null.
					e.printStackTrace();
				}
			}
		}
		
		return controller.getCurrentMetaMatrix().getGraph(graphKey);
	}

	/**
	 * Create a link between a source and target node, reporting an error if
	 * the link already exists or could not be added.
	 */
	private void createLink(TGNode sourceNode, TGNode targetNode)
	{
		// get graph
		Graph graph = getGraph(sourceNode, targetNode);
		if (graph != null)
		{
			// link already exists or could not be added
			if (graph.getLink(sourceNode.getOrgNode(), targetNode.getOrgNode()) != null
					|| DynamicOperation.ADD != graph.createEdge(sourceNode.getID(), targetNode.getID(), currentWeight.floatValue()))
				JOptionPane.showMessageDialog(controller.getFrame(), "Error creating link.  Source/Target nodes could be of wrong type or the link could already exist.", "Could Not Create Link", JOptionPane.ERROR_MESSAGE);
		}
	}
}
