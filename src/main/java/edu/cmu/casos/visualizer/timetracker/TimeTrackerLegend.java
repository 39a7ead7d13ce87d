package edu.cmu.casos.visualizer.timetracker;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;

public class TimeTrackerLegend {
	/**
	 * Add legend (shows color scheme for agents) to graph model.
	 * 
	 * @param ids - agent IDs
	 * @param colorMap - color spectrum with unique color per agent
	 * @param cells - cells in graph model after adding legend
	 * @param fm - Font metrics
	 * @return horizontal location of end of legend
	 */
	public static int insertLegend(SortedSet<String> ids, Map colorMap, List<DefaultGraphCell> cells, FontMetrics fm) {
		List<DefaultGraphCell> nodes = new ArrayList<DefaultGraphCell>();
		
		DefaultGraphCell legend = new DefaultGraphCell("Legend:");
		int legendWidth = fm.stringWidth("Legend:");
		int rightSide = 0;
		// With rightSide 0, the base is always the width of "Legend:", so labels are never
		// narrower.
		int basePos = Math.max(rightSide, legendWidth);
		int longestLabel = findMaxWidth(ids, basePos, fm);		
		Rectangle2D legendNode = new Rectangle2D.Float(0, 0, legendWidth, 30);
		GraphConstants.setBounds(legend.getAttributes(), legendNode);
		cells.add(legend);

		int offsetY = 30;
		int lineLength = 25;
		final int agentLegendWidth = 100;
		final int agentLegendHeight = 30;
		final int agentNamePadding = 40;
		// Arrow endpoints sit 40 past the widest label, and this x is returned as legendEnd.
		int lineStart = longestLabel + agentNamePadding;
		
		for (String agent : ids) {
			DefaultGraphCell from = new DefaultGraphCell(agent);
			nodes.add(from);
			// Each cell gets one port, so child 0 below is that port.
			from.addPort();
			Rectangle2D rect1 = new Rectangle2D.Float(0, offsetY, longestLabel, agentLegendHeight);
			GraphConstants.setBounds(from.getAttributes(), rect1);

			DefaultGraphCell to = new DefaultGraphCell();  // point for arrow head
			to.addPort();
			Rectangle2D rect2 = new Rectangle2D.Float(lineStart, offsetY, agentLegendWidth, agentLegendHeight);
			GraphConstants.setBounds(to.getAttributes(), rect2);
			DefaultEdge edge = new DefaultEdge();
			edge.setSource(from.getChildAt(0));
			edge.setTarget(to.getChildAt(0));
			GraphConstants.setLineColor(edge.getAttributes(), (Color)colorMap.get(agent));
			GraphConstants.setLineEnd(edge.getAttributes(), GraphConstants.ARROW_TECHNICAL);
			GraphConstants.setLineWidth(edge.getAttributes(), 2);
		
			// Rows are 25 apart but 30 high, so neighbouring rows overlap by 5.
			offsetY += lineLength;
			
			cells.add(from);
			cells.add(to);
			cells.add(edge);
		}
		
		// Indicator that dashed lines mean a time period got skipped 
		DefaultGraphCell notConsecutiveCell = new DefaultGraphCell(
			"<html>Dashed lines indicate one or more<br>" +
			"time periods were skipped."
		);
		// One extra line gap below the last agent row.
		Rectangle2D rect = new Rectangle2D.Float(0, offsetY+lineLength, 200, 30);
		GraphConstants.setBounds(notConsecutiveCell.getAttributes(), rect);
		cells.add(notConsecutiveCell);
		
		return lineStart;
	}
	
	/**
	 * Find longest string width;
	 * @param ids - strings
	 * @param basePos - starting string width
	 * @param fm - Font metrics
	 * @return longest string width
	 */
	static int findMaxWidth(SortedSet<String> ids, int basePos, FontMetrics fm) {
		int result = basePos;
		// Padding is zero, so the result equals the widest label or basePos.
		final int necessaryPadding = 0;	// FIXME: may need to add some padding to ensure text is visible
		for (String agent : ids) {
			result = Math.max(result, fm.stringWidth(agent));
		}
		return result + necessaryPadding;
	}
}
