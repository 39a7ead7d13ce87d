package edu.cmu.casos.drilldown;

import com.jgraph.layout.JGraphFacade;
import com.jgraph.layout.tree.JGraphTreeLayout;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Map;

import javax.swing.SwingConstants;

import org.jgraph.JGraph;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.plaf.basic.BasicGraphUI;

/**
 * Provides a custom implementation of jgraph to provide the drill down 
 * visualization with tree layout.
 */
public class DD_JGraph extends JGraph{

	private JGraphTreeLayout 	jgraphTreeLayout;
	private GraphLayoutCache 	graphView;
	private DrillDownManager 	manager;
	
	/**
	 * Installs a fresh BasicGraphUI and adds a mouse listener on every call. The listener reads
	 * manager only when an event arrives, so it does not matter whether this runs before the
	 * constructor assigns manager.
	 */
	public void updateUI()
	{
		this.setUI(new BasicGraphUI());
		invalidate();
		addMouseListener();
		setHandleColor(Color.RED);
	}	
	
	
	/**
	 * Adds a mouse listener to the graph which passes clicks and
	 * releases on to the drill down manager.
	 */
	private void addMouseListener()
	{
		this.addMouseListener(new MouseListener(){

			public void mouseClicked(MouseEvent e)
			{
				manager.handleMouseClicked(e);
			}

			public void mouseEntered(MouseEvent e)
			{
			}

			public void mouseExited(MouseEvent e)
			{
			}

			public void mousePressed(MouseEvent e)
			{
			}

			public void mouseReleased(MouseEvent e)
			{
				manager.handleMouseReleased(e);
			}});
	}
	
	public DD_JGraph(GraphModel model, GraphLayoutCache view, DrillDownManager manager)
	{
		super(model, view);
		this.graphView 	= view;
		this.graphModel = model;
		this.manager	= manager;

		setAntiAliased(true);
		
		// This only configures the layout. Nothing moves until runTreeLayout is called.
		setLayout();
	}
	
	/**
	 * Sets the options for a tree layout.
	 */
	private void setLayout()
	{
		jgraphTreeLayout = new JGraphTreeLayout();
        jgraphTreeLayout.setOrientation(SwingConstants.NORTH);
        jgraphTreeLayout.setAlignment(SwingConstants.CENTER);
        jgraphTreeLayout.setNodeDistance(15);
        jgraphTreeLayout.setCombineLevelNodes(false);
        jgraphTreeLayout.setRouteTreeEdges(true);
	}
	
	/**
	 * Runs a tree layout on graph display.
	 */
	public void runTreeLayout(Object cell)
	{
		Object[] cells = new Object[1];
		cells[0] = cell;

		JGraphFacade layoutFacade = new JGraphFacade(this, cells);
		jgraphTreeLayout.run(layoutFacade);
		Map nested = layoutFacade.createNestedMap(true, false); //Obtain a map of the resulting attribute changes from the facade
        graphView.edit(nested); //Apply the results to the actual graph
	}
	
	/**
	 * All root views are refreshed before each paint so attribute edits show up. The null check
	 * covers paints that come before the constructor assigns graphView.
	 */
	public void paint(Graphics g)
	{
		if(graphView != null)
			graphView.update(graphView.getRoots());
		super.paint(g);
	}
}
