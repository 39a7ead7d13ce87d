package edu.cmu.casos.visualizer.timetracker;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;

/**
 * Generate an image for time-continuous (many time steps) path and trail data.
 * 
 *
 */
public class TimeTrackerContinuous extends TimeTracker {
	/**
	 * Height of the category nodes; trail y values are drawn below this.
	 */
	private static final double NODE_HEIGHT = 20;

	private Trail[] trails;				// vertical axis nodes; sequence of locations represent path or trail
	private String[] categories;		// one category per location in trail
	/**
	 * Category label to node center x; filled by createLocationNodes and read by getLocation, so
	 * nodes must exist before edges.
	 */
	private Map<String, Double> categoryMap = new HashMap<String, Double>();

	public TimeTrackerContinuous(Trail[] trails, String[] categories) {
		this.trails = trails;
		this.categories = categories;
	}

	@Override
	public BufferedImage getImage() {
		List list0 = new ArrayList();
		for (int n = 0; n < categories.length; n++) {
			list0.add(categories[n]);
		}
		
		SortedSet<String> list1 = new TreeSet<String>();
		for (int n = 0; n < trails.length; n++) {
			list1.add(trails[n].name);
		}
		
		GraphModel graphModel = createGraphModel(list0, list1);
		
		return TimeTracker.createImage(graphModel);
	}

	@Override
	protected void createLocationNodes(List<String> labels0, List<DefaultGraphCell> cells, FontMetrics fm) {
		int padding = 20;

		int maxStringWidth = 0;
		for (String width : labels0) {
			maxStringWidth = Math.max(maxStringWidth, fm.stringWidth(width) + padding);
		}
		// Seeds the first step with the widest label, so the first node starts one max width plus
		// padding right of legendEnd.
		double nodeWidth = maxStringWidth;

		double newPos = legendEnd;
		for (String label : labels0) {
			DefaultGraphCell vertex = new DefaultGraphCell(label);
			// Advances by the previous node's width (the max width before the first node), then
			// replaces it with this label's own width.
			newPos += nodeWidth + padding;
			nodeWidth = fm.stringWidth(label) + padding;
			Rectangle2D rect = new Rectangle2D.Double(newPos, 0.0, nodeWidth, NODE_HEIGHT);
			GraphConstants.setBounds(vertex.getAttributes(), rect);
			GraphConstants.setBorder(vertex.getAttributes(), new javax.swing.border.LineBorder(Color.black));
			GraphConstants.setOpaque(vertex.getAttributes(), true);
			// Duplicate labels overwrite each other here, so only the last node's center is used.
			categoryMap.put(label, rect.getCenterX());
			cells.add(vertex);
		}
	}

	@Override
	protected void createEdges(SortedSet<String> labels1, List<DefaultGraphCell> cells, Map colors) {
		for (int i = 0; i < trails.length; i++) {
			Trail trail = trails[i];
			String labelName = trail.name;

			// prevCell is assigned but never read.
			DefaultGraphCell prevCell = null;
			// A path of n points gives n-1 segments; paths with fewer than two points draw
			// nothing.
			for (int j = 0; j < trail.path.length - 1; j++) {
				Point2D coord0 = getLocation(trail.path[j]);
				Point2D coord1 = getLocation(trail.path[j + 1]);

				// Zero-size cells act as edge endpoints at the exact trail coordinates.
				DefaultGraphCell cell0 = new DefaultGraphCell();  // point-edge graph node
				Rectangle2D rect0 = new Rectangle2D.Double(coord0.getX(), coord0.getY(), 0, 0);
				GraphConstants.setBounds(cell0.getAttributes(), rect0);

				DefaultGraphCell cell1 = new DefaultGraphCell(); // point-edge graph node
				Rectangle2D rect1 = new Rectangle2D.Double(coord1.getX(), coord1.getY(), 0, 0);
				GraphConstants.setBounds(cell1.getAttributes(), rect1);

				DefaultEdge edge = createEdge(cell0, cell1, null);

				GraphConstants.setLineColor(edge.getAttributes(), (Color) colors.get(labelName));
				GraphConstants.setLineWidth(edge.getAttributes(), 2);
				cells.add(edge);

				prevCell = cell1;
			}
		}
	}

	/**
	 * Get the location (x,y) in the graph model of a trail point. The x-axis
	 * is the center of the point's category node and the y-axis has the value
	 * of the point's location, below the category nodes.
	 * 
	 * @param coord - trail point
	 * @return point (x,y)
	 */
	private Point2D getLocation(Coordinate coord) {
		// Categories are found by label, so categoryIndex must match a label placed in
		// createLocationNodes.
		double x = categoryMap.get(categories[coord.categoryIndex]).doubleValue();
		// Example: location 15 becomes y 35, just under the 20-high nodes.
		double y = coord.location + NODE_HEIGHT;
		return new Point2D.Double(x, y);
	}
}
