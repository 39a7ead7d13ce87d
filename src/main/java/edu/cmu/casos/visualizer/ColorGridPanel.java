package edu.cmu.casos.visualizer;

import edu.cmu.casos.OraUI.MatrixEditor.Grid.GraphGridModel;
import edu.cmu.casos.OraUI.MatrixEditor.Header.AbstractResizeableGridHeader;
import edu.cmu.casos.OraUI.MatrixEditor.Header.GraphHeader;
import edu.cmu.casos.OraUI.MatrixEditor.Header.GraphHeaderGridModel;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import net.sf.jeppers.grid.DefaultStyleModel;
import net.sf.jeppers.grid.JScrollGrid;

/**
 * A image representation of an adjacency matrix.
 */
public class ColorGridPanel extends JPanel {

	protected JScrollGrid scrollGrid;
	protected ColorGrid grid;
	protected Graph graph;
	/**
	 * Float.MIN_VALUE is the smallest positive float, not the most negative, so maxValue stays
	 * positive even when all edges are negative.
	 */
	protected float minValue = Float.MAX_VALUE;
	protected float maxValue = Float.MIN_VALUE;
	protected AbstractResizeableGridHeader columnHeader;
	protected AbstractResizeableGridHeader rowHeader;

	/**
	 * Creates a new instance of ColorGridPanel
	 */
	public ColorGridPanel(Graph graph) {
		this.graph = graph;

		// Range is taken over all links; a graph with no links leaves minValue and maxValue at
		// their starting values.
		for (Edge e : this.graph.getLinks()) {
			float value = e.getValue();
			minValue = Math.min(value, minValue);
			maxValue = Math.max(value, maxValue);
		}

		this.addComponentListener(new ComponentAdapter() {

			public void componentResized(ComponentEvent e) {
				resizeGrid();
			}
		});
		initialize(graph.getRowCount(), graph.getColumnCount());
	}

	/**
	 * Add ctrl + mouse wheel for zooming in and out
	 * 
	 * @param notches
	 */
	public void zoom(int notches) {
		float factor;
		if (notches < 0) {
			// Dividing by 0.5 doubles sizes and dividing by 1.5 shrinks them: a 30-pixel column
			// becomes 60 or 20.
			factor = .5f; // we want to increase the zoom
		} else {
			factor = 1.5f;
		}

		for (int i = 0; i < grid.getColumnCount(); i++) {
			int current = grid.getColumnWidth(i);
			// Sizes below 3 are lifted first so repeated zooming in from a tiny cell can still
			// grow.
			if (current < 3){
				current = 3;	
			}
			int width = (int) (current / factor);
			if (width < 3){
				width = 3;
			}
			// Columns are capped at 250 pixels and rows at 100, so zoom stops growing once those
			// limits are hit.
			if (width > 250){
				width = 250;
			}
			grid.setColumnWidth(i, width);
		}
		
		for (int i = 0; i < grid.getRowCount(); i++) {
			int current = grid.getRowHeight(i);
			if (current < 3){
				current = 3;
			}
			int height = (int) (current / factor);
			if (height < 3){
				height = 3;
			}
			if (height > 100){
				height = 100;
			}
			grid.setRowHeight(i, height);
		}
	}

	
	/**
	 * Loads a new graph and builds a new grid for it
	 * 
	 * @param newGraph
	 */
	public void loadGraph(Graph newGraph) {
		this.graph = newGraph;

		// minValue and maxValue are not reset, so the range keeps values from earlier graphs and
		// can only widen.
		for (Edge e : this.graph.getLinks()) {
			float value = e.getValue();
			minValue = Math.min(value, minValue);
			maxValue = Math.max(value, maxValue);
		}
		// Each load builds a new scroll grid, which replaces the earlier one in this panel.
		initialize(graph.getRowCount(), graph.getColumnCount());
	}

	public void resizeGrid() {
		if (scrollGrid != null) {
			Dimension currentSize = getSize();
			scrollGrid.setPreferredSize(currentSize);
			scrollGrid.setSize(currentSize);
			scrollGrid.setMinimumSize(new Dimension(100, 100));
			scrollGrid.setMaximumSize(currentSize);
			this.validate();
		}
	}

	/**
	 * Initialize the grid including RowHeader and ColumnHeader.
	 */
	public void initialize(int rowCount, int columnCount) {
		DefaultStyleModel styleModel = new DefaultStyleModel();

		grid = new ColorGrid(this, rowCount, columnCount);
		grid.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Zoom only reacts with Ctrl held; plain wheel movement is left for scrolling.
				if ((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
					int notches = e.getWheelRotation();
					zoom(notches);
				}
			}
		});
		grid.setStyleModel(styleModel);

		// set the row/column models
		GraphGridModel gridModel = new GraphGridModel(graph, false);
		grid.setGridModel(gridModel);

		// 1 = row header, 0 = column header
		rowHeader = new GraphHeader(grid, 1);
		((GraphHeader) rowHeader).setCustomBackground(new Color(230, 230, 250) /* Lavender */);

		columnHeader = new GraphHeader(grid, 0);
		((GraphHeader) columnHeader).setCustomBackground(new Color(230, 230, 250) /* Lavender */);

		// Setup the headers
		rowHeader.setGridModel(new GraphHeaderGridModel(grid.getRowModel(), gridModel, graph.getSourceNodeClass(), 1));
		columnHeader.setGridModel(new GraphHeaderGridModel(grid.getColumnModel(), gridModel, graph.getTargetNodeClass(), 0));

		if (scrollGrid != null) {
			remove(scrollGrid);
		}
		scrollGrid = new JScrollGrid(grid);

		scrollGrid.setColumnHeader(columnHeader);
		scrollGrid.setRowHeader(rowHeader);

		// Add the scrollGrid as a listener to the submodels
		grid.getRowModel().addRulerModelListener(scrollGrid);
		grid.getColumnModel().addRulerModelListener(scrollGrid);

		// The panel size may still be zero here; resizeGrid sets the real size on the first resize
		// event.
		scrollGrid.setPreferredSize(new Dimension(getWidth(), getHeight()));
		add(scrollGrid);
	}

	/**
	 * Toggles the headers on or off
	 */
	public void toggleHeaders() {
		// The row header alone is checked, so both headers are assumed to be shown or hidden
		// together.
		if (scrollGrid.getRowHeader() == null) {
			scrollGrid.setColumnHeader(columnHeader);
			scrollGrid.setRowHeader(rowHeader);

		} else {
			scrollGrid.setColumnHeader(null);
			scrollGrid.setRowHeader(null);
		}
		this.validate();
		this.repaint();
	}

	public int getTotalGridHeight() {
		// Header sizes count even when headers are hidden, so the exported image then has a white
		// margin.
		return grid.getHeight() + columnHeader.getHeight();
	}

	public int getTotalGridWidth() {
		return grid.getWidth() + rowHeader.getWidth();
	}

	/**
	 * this repaints based on whether you have headers or not
	 * 
	 * @param g
	 */
	public void paintSpecial(Graphics g) {
		if (scrollGrid.getColumnHeader() == null) {
			// Create image of the grid without headers
			BufferedImage bufferedImage = new BufferedImage(grid.getWidth(),
					grid.getHeight(), BufferedImage.TYPE_INT_RGB);
			grid.paint(bufferedImage.getGraphics());
			g.setColor(Color.white);
			// The background fill covers only 1000 by 1000 pixels; a larger image keeps unfilled
			// black areas.
			g.fillRect(0, 0, 1000, 1000);
			g.drawImage(bufferedImage, 0, 0, null);
		} else {

			// Create image of the row headers
			BufferedImage bufferedRowHeader = new BufferedImage(rowHeader
					.getWidth(), rowHeader.getHeight(),
					BufferedImage.TYPE_INT_RGB);
			rowHeader.paint(bufferedRowHeader.getGraphics());

			// Create image of the column headers
			BufferedImage bufferedColumnHeader = new BufferedImage(
					columnHeader.getWidth(), columnHeader.getHeight(),
					BufferedImage.TYPE_INT_RGB);
			columnHeader.paint(bufferedColumnHeader.getGraphics());

			// Create image of the grid
			BufferedImage bufferedGrid = new BufferedImage(grid.getWidth(),
					grid.getHeight(), BufferedImage.TYPE_INT_RGB);
			grid.paint(bufferedGrid.getGraphics());

			g.setColor(Color.white);
			g.fillRect(0, 0, 1000, 1000);
			// The row header is drawn below the column header and the grid right of the row
			// header, leaving the top-left corner white.
			g.drawImage(bufferedRowHeader, 0, columnHeader.getHeight(), null);
			g.drawImage(bufferedColumnHeader, rowHeader.getWidth(), 0, null);
			g.drawImage(bufferedGrid, rowHeader.getWidth(), columnHeader
					.getHeight(), null);
		}
	}

	/**
	 * Color of a cell: white without an edge, otherwise a hue scaled by the
	 * edge value relative to the maximum value.
	 * 
	 * @param i
	 * @param j
	 */
	public Color getColor(int i, int j) {
		Edge e = graph.getEdge(i, j);

		if (e == null) {
			return Color.WHITE;
		}

		// allows us to pick a custom range of hues
		float bot = 0f;
		float top = .17f;

		float val = e.getValue();
		// Cells are scaled by their absolute value against maxValue: with maxValue 4, a value of 4
		// gives hue 0 (red) and 1 gives 0.1275, toward yellow.
		float darkness = 1 - Math.abs(val) / maxValue;
		// Hue runs from 0 to 0.17 at full saturation and brightness; values above maxValue in
		// magnitude push the hue below 0.
		return Color.getHSBColor(bot + (top - bot) * darkness, 1f, 1f);
	}
}
