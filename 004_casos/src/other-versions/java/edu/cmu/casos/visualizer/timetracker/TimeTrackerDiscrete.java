package edu.cmu.casos.visualizer.timetracker;

import edu.cmu.casos.Utils.ListMap;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.visualizer.ImageBuilder;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;

/**
 * Generate an image for time-binned network data; that is, relational data
 * organized by time bin. In the MetaMatrix, each time bin has its own graph
 * list.
 * 
 * 
 */
public class TimeTrackerDiscrete extends TimeTracker {

	private MetaMatrix metaMatrix;
	private final Map<Graph, Map<String, DefaultGraphCell>> graphMap = new HashMap<Graph, Map<String, DefaultGraphCell>>();
	private final Map<DefaultGraphCell, Integer> cellGraphIndexMap = new HashMap<DefaultGraphCell, Integer>();
	private int graphCount;
	private SortedSet<String> agentIDs;
	private List<String> locationIDs;

	/**
	 * Default constructor.
	 */
	public TimeTrackerDiscrete() {
	}

	/**
	 * Constructor with data.
	 * 
	 * @param metaMatrix
	 *            - time-binned relational data
	 */
	public TimeTrackerDiscrete(MetaMatrix metaMatrix) {
		this.metaMatrix = metaMatrix;
		graphCount = metaMatrix.getGraphCount();
		// At least one graph is needed because the agent and location sets come from graph 0 only.
		if (graphCount <= 0) {
			throw new RuntimeException("No graphs found");
		}

		Nodeset agents = metaMatrix.getGraph(0).getSourceNodeClass();
		Nodeset locations = metaMatrix.getGraph(0).getTargetNodeClass();

		// Sorted so the agent order matches the legend and color map.
		agentIDs = new TreeSet<String>(agents.getIDSet());
		locationIDs = new ArrayList<String>(locations.getIDSet());
	}

	/**
	 * Get time tracker representation in graphic format, such as for image.
	 * 
	 * @return image (buffered image)
	 */
	@Override
	public BufferedImage getImage() {
		GraphModel graphModel = createGraphModel(locationIDs, agentIDs);
		return TimeTracker.createImage(graphModel);
	}

	/**
	 * Get JGraph representation of time tracker.
	 * 
	 * @return JGraph object with time tracker implementation
	 */
	public JGraph getJGraph() {
		GraphModel graphModel = createGraphModel(locationIDs, agentIDs);
		JGraph graph = new JGraph(graphModel);
		graph.setAntiAliased(true);
		return graph;
	}

	/**
	 * Add all location nodes to the graph model.
	 * 
	 * @param names
	 *            - location IDs
	 * @param cells
	 *            - cells in graph model after adding nodes and edges
	 * @param fm
	 *            - Font metrics
	 */
	@Override
	protected void createLocationNodes(List<String> names,
			List<DefaultGraphCell> cells, FontMetrics fm) {
		int padding = 20;
		final int nodeSpacing = 80;
		int maxWidth = 0;
		for (String location : names) {
			maxWidth = Math.max(maxWidth, fm.stringWidth(location) + padding);
		}

		int maxGraphWidth = 0;
		// Widest time-bin label decides the column where the location nodes start.
		for (Graph graph : metaMatrix.getGraphList()) {
			maxGraphWidth = Math.max(maxGraphWidth,
					fm.stringWidth(graph.getId()) + padding);
		}

		for (int n = 0; n < graphCount; n++) {
			Graph graph = metaMatrix.getGraph(n);
			String graphId = graph.getId();
			DefaultGraphCell graphVertex = new DefaultGraphCell(graphId);
			// Reset each row so every row starts at the same x with the same spacing.
			double width = maxWidth;
			final int nodeHeight = 100;
			// Each time bin is a row 100 units apart; boxes are 100 - 80 = 20 high, leaving an 80
			// gap for edges.
			int yPos = nodeHeight * n; // FIXME: temporary hardcoded node height

			Rectangle2D rect = new Rectangle2D.Float(legendEnd + padding, yPos,
					maxGraphWidth - padding, nodeHeight - nodeSpacing);
			GraphConstants.setBounds(graphVertex.getAttributes(), rect);
			cells.add(graphVertex);
			// First location is placed at maxGraphWidth + maxWidth + padding, measured from
			// legendEnd.
			double pos = legendEnd + maxGraphWidth;

			for (String location : names) {
				DefaultGraphCell vertex = new DefaultGraphCell(location);
				pos += width + padding;
				width = fm.stringWidth(location) + padding;
				rect = new Rectangle2D.Double(pos, yPos, width, nodeHeight
						- nodeSpacing);
				GraphConstants.setBounds(vertex.getAttributes(), rect);
				GraphConstants.setBorder(vertex.getAttributes(),
						new javax.swing.border.LineBorder(Color.black));
				GraphConstants.setOpaque(vertex.getAttributes(), true);
				// Records row index and per-graph lookup so createEdges can find cells by graph
				// and location.
				storeCell(vertex, graph, location, n);
				cells.add(vertex);
			}
		}
	}

	/**
	 * Add all edges (data for every agent) to the graph model.
	 * 
	 * @param names
	 *            - agent IDs
	 * @param edges
	 *            - cells in graph model after adding nodes and edges
	 * @param colorMap
	 *            - color array; creates spectrum of colors between two color
	 *            endpoints
	 */
	@Override
	protected void createEdges(SortedSet<String> names, List<DefaultGraphCell> edges, Map colorMap) {
		/*
		 * Map agent to its target locations so that we can figure out where to
		 * create an edge
		 */
		ListMap map = new ListMap();
		// Graphs are visited in time order, so each agent's lists in the ListMap follow time
		// order.
		for (int graphIndex = 0; graphIndex < graphCount; graphIndex++) {
			Graph graph = metaMatrix.getGraph(graphIndex);
			int labelIndex = -1;
			for (String name : names) {
				// labelIndex is counted but not read.
				labelIndex++;
				List<Edge> graphEdges = getEdgesForId(name, graph);
				// Agents with no links in a bin add no entry, which is why later bins can be
				// non-consecutive.
				if (graphEdges.size() == 0) {
					continue;
				}
				List<DefaultGraphCell> points = new ArrayList<DefaultGraphCell>();
				for (Edge gEdge : graphEdges) {
					// Target id must be a location stored for this graph, else the map returns
					// null and the target is left out.
					DefaultGraphCell cell = getCell(graph, gEdge.getTargetNode().getId());
					if (cell != null)
						points.add(cell);
				}
				if (points.isEmpty())
					continue;
				map.put(name, points);
			}
		}

		// Create an edge between appropriate locations for each agent
		for (String label : (Set<String>) map.keySet()) {
			List trail = (List) map.get(label);
			List previousPoints = null;
			for (List trailPoints : (List<List>) trail) {
				// The first bin with links only seeds the start; edges begin from the second.
				if (previousPoints == null) {
					previousPoints = trailPoints;
					continue;
				}
				/*
				 * Previous points is the previous location(s) of an agent
				 * (could be more than one potential location) and trailPoint is
				 * the current location. Draw a line between these two sets of
				 * nodes (location path).
				 */
				for (DefaultGraphCell from : (List<DefaultGraphCell>) previousPoints) {
					int index0 = cellGraphIndexMap.get(from);
					for (DefaultGraphCell to : (List<DefaultGraphCell>) trailPoints) {
						int index1 = cellGraphIndexMap.get(to);
						// Every previous location links to every current one, so m and n locations
						// make m*n edges.
						DefaultEdge edge = createEdge(from, to, null);
						GraphConstants.setLineColor(edge.getAttributes(),
								(Color) colorMap.get(label));
						GraphConstants.setLineWidth(edge.getAttributes(), 2);

						// Make a dashed line if it skips a time period (i.e.,
						// non-consecutive time bins)
						if (index1 - index0 > 1) {
							float[] dashPattern = { 4, 2 };
							GraphConstants.setDashPattern(edge.getAttributes(),
									dashPattern);
						}

						edges.add(edge);
					}
				}
				previousPoints = trailPoints;
			}
		}
	}

	private DefaultGraphCell getCell(Graph graph, String location) {
		// Throws if the graph had no stored cells, since the outer lookup returns null.
		return graphMap.get(graph).get(location);
	}

	private void storeCell(DefaultGraphCell cell, Graph graph, String location, int graphIndex) {
		Map<String, DefaultGraphCell> cellMap = graphMap.get(graph);
		if (cellMap == null) {
			cellMap = new HashMap<String, DefaultGraphCell>();
			graphMap.put(graph, cellMap);
		}
		cellMap.put(location, cell);
		cellGraphIndexMap.put(cell, graphIndex);
	}

	private List<Edge> getEdgesForId(String sourceId, Graph graph) {
		List<Edge> edges = new ArrayList<Edge>();
		for (Edge edge : graph.getLinks()) {
			if (sourceId.equals(edge.getSourceId())) {
				edges.add(edge);
			}
		}
		return edges;
	}

	/**
	 * Generate time tracker from data in MetaMatrix and write its image to
	 * the given file as PNG.
	 * 
	 * @param metaMatrix
	 *            - data; time-binned
	 * @param filename
	 *            - image filename
	 * @return true if file is successfully generated
	 * @throws IOException
	 *             if the image could not be written
	 */
	public static boolean createTimeImage(MetaMatrix metaMatrix, String filename)
			throws IOException {
		// Checked here so empty data gives false instead of the constructor's exception.
		if (metaMatrix.getGraphCount() == 0) {
			return false;
		}
		TimeTrackerDiscrete tt = new TimeTrackerDiscrete(metaMatrix);
		BufferedImage image = tt.getImage();
		// True only when the writer returns a non-null result.
		return ImageBuilder.writeFileFromImage(filename, image,
				ImageBuilder.Format.PNG) != null;
	}
}
