package edu.cmu.casos.visualizer.timetracker;

import edu.cmu.casos.Utils.ColorDistribution.ColorDistribution;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import javax.swing.JPanel;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;

/**
 * Populate graph model for visualization of the time-series data in a MetaMatrix. The MetaMatrix has
 * a time stamp/period and a GraphList which has the relational data. Typically used to visualize
 * agent locations at each time stamp.
 *
 */
public abstract class TimeTracker {
	/**
	 * Instance JGraph that is never shown; it only supplies FontMetrics so label widths can be
	 * measured before any cell is laid out.
	 */
	private JGraph graph = new JGraph();	// this is used to get font metrics
	
	/**
	 * Set by createGraphModel from the legend's return value and read by subclasses in
	 * createLocationNodes, so it is valid only after the legend has been inserted.
	 */
	protected int legendEnd;    // where legend ends on x-axis
	
	/**
	 * Convert a graph model to a buffered image.
	 * @param model - graph model
	 * @return - buffered image
	 */
	public static BufferedImage createImage(GraphModel model) {
		// Renders a fresh JGraph for the model; the panel below gives it a peer so getImage can
		// lay out and paint off screen.
		JGraph graph = new JGraph(model);
		graph.setAntiAliased(true);
				
		JPanel panel = new JPanel();
		panel.setDoubleBuffered(false);
		panel.add(graph);
		panel.setVisible(true);
		panel.setEnabled(true);
		// addNotify creates the native peer; without it the graph has no realised size and the
		// image can come back empty.
		panel.addNotify();
		panel.validate();

		Object result = null;
		// The 20 is the inset in pixels around the painted cells.
		return graph.getImage(graph.getBackground(), 20);
	}

	/**
	 * Create a graph model holding the legend, the location nodes and the edges.
	 * 
	 * @param labels0 - vertical axis of data, typically locations, tasks, or somethings that agents interact with
	 * @param labels1 - horizontal axis of data, typically agents
	 * @return a graph model object
	 */
	public GraphModel createGraphModel(List<String> labels0, SortedSet<String> labels1) {
		DefaultGraphModel model = new DefaultGraphModel();
		GraphLayoutCache cache = new GraphLayoutCache(model, new DefaultCellViewFactory());

		List cells = new ArrayList();

		// One color per agent label, spread between dark red and dark blue; the map is keyed by
		// the labels1 strings, so edges look up colors by agent name.
		HashMap colorMap = ColorDistribution.distributedColorSpectrum(
				Color.RED.darker(), Color.BLUE.darker(),
				labels1);
		Font font = GraphConstants.getFont(new DefaultGraphCell("test").getAttributes());
		FontMetrics fm = graph.getFontMetrics(font);
		// The legend goes first because createLocationNodes positions location nodes right of
		// legendEnd.
		legendEnd = TimeTrackerLegend.insertLegend(labels1, colorMap, cells, fm);
		createLocationNodes(labels0, cells, fm);
		createEdges(labels1, cells, colorMap);

		// Nodes were added before edges; reversing puts edges first in the insert order so they
		// paint underneath the nodes.
		Collections.reverse(cells); // put edges behind nodes

		// Every cell must be a DefaultGraphCell or the array cast fails.
		cache.insert((DefaultGraphCell[])cells.toArray(
				new DefaultGraphCell[cells.size()]));
		return model;
	}
	
	/**
	 * Create graph nodes representing vertical-axis labels, which are typically locations, tasks, or 
	 * some other objects that the horizontal axis labels (typically agents) interact with.
	 * 
	 * @param labels0 - vertical axis of data, typically locations, tasks, or somethings that agents interact with
	 * @param cells - list of all nodes and edges in the graph model
	 * @param fm - font metrics; used by stringWidth() to find out how long to make the node
	 */
	protected abstract void createLocationNodes(List<String> labels0, List<DefaultGraphCell> cells, FontMetrics fm);
	
	/**
	 * Create graph edges representing the connection between vertical-axis labels (typically locations, tasks, etc)
	 * and horizontal-axis labels (typically agents).
	 * 
	 * @param labels1 - horizontal axis of data, typically agents
	 * @param cells - list of all nodes and edges in the graph model
	 * @param colorMap - color array; creates spectrum of colors between two color endpoints
	 */
	protected abstract void createEdges(SortedSet<String> labels1, List<DefaultGraphCell> cells, Map colorMap);

	public abstract BufferedImage getImage();
	
	/**
	 * Create a line (as an edge) from one point to another. The points (nodes) are the locations of the
	 * same agent at the previous time step and the current time step.
	 * 
	 * @param cell0 - node with location of agent from previous time step
	 * @param cell1 - node with location of agent from current time step
	 * @param style - user object (label) of the edge
	 * @return edge from one location (agent at previous time step) to another (same agent at current time step)
	 */
	protected DefaultEdge createEdge(DefaultGraphCell cell0, DefaultGraphCell cell1, String style) {
		DefaultEdge edge = new DefaultEdge(style);
		// Port count before adding tells the index of the new port, so each call attaches to its
		// own port.
		int cell0Ports = cell0.getChildCount();
		// Each extra port on cell0 shifts 20 units right, e.g. the third edge (two existing ports)
		// starts at offset 40, so arrows from one node do not overlap.
		int offset = cell0Ports * 20;  // offset the arrow tips
		Point cell0Point = new Point(offset, 0);
		cell0.addPort(cell0Point);
		
		int cell1Ports = cell1.getChildCount();
		cell1.addPort();
		// getChildAt uses the counts taken before addPort, which are the indexes of the ports just
		// added.
		edge.setSource(cell0.getChildAt(cell0Ports));
		edge.setTarget(cell1.getChildAt(cell1Ports));

		// JGraph expects the edge line attributes to be in a map (by attribute name)
		final Map lineStyle = edge.getAttributes();
		GraphConstants.setLineEnd(lineStyle, GraphConstants.ARROW_TECHNICAL);
		GraphConstants.setLineStyle(lineStyle, 12);

		return edge;
	}

	/**
	 * Path (of agent at discrete times) or trail (of agent at continuous time)
	 */
	public static class Trail {
		public String name;
		public Coordinate[] path;
		
		public Trail(String name, Coordinate[] path) {
			this.name = name;
			this.path = path;
		}
	}

	/**
	 * One of a sequence of points representing a path or trail.
	 */
	public static class Coordinate {
		/**
		 * Indexes into the categories array given to the continuous tracker; must be in range or
		 * getLocation fails.
		 */
		public int categoryIndex;	// location (discrete); location label (continuous)
		public float location;		// location (continuous only) or location index (discrete)
		
		public Coordinate(int categoryIndex, float location) {
			this.categoryIndex = categoryIndex;
			this.location = location;
		}
	}
}
