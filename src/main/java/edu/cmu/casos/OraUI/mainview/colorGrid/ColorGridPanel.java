package edu.cmu.casos.OraUI.mainview.colorGrid;

import edu.cmu.casos.OraUI.MatrixEditor.Grid.AbstractGrid;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.GraphGridModel;
import edu.cmu.casos.OraUI.MatrixEditor.Header.AbstractResizeableGridHeader;
import edu.cmu.casos.OraUI.MatrixEditor.Header.GraphHeader;
import edu.cmu.casos.OraUI.MatrixEditor.Header.GraphHeaderGridModel;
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
 * The main panel that contains a GridPane{@link JScrollGrid}
 *
 */
public class ColorGridPanel extends JPanel {
	protected JScrollGrid scrollGrid;
	protected ColorGrid grid;
	protected Graph graph;
	protected AbstractResizeableGridHeader columnHeader, rowHeader;
	/**
	 * Cell sizes saved when headers are hidden, restored when they are shown again; -1 until the
	 * first hide.
	 */
	private int defaultWidth = -1, defaultHeight = -1;

	/**
	 * The scroll grid follows the panel size, so every resize is passed on to it.
	 */
	public ColorGridPanel() {
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				resizeGrid();
			}
		});
	}

	/**
	 * Loads the panel with a new graph.
	 *
	 * @param graph
	 */
	public void loadGraph(Graph graph) {
		this.graph = graph;
		this.initialize(this.graph);
	}

	/**
	 * Does nothing until initialize has created the scroll grid; the minimum is fixed at 100 by
	 * 100 whatever the panel size.
	 */
	public void resizeGrid() {
		if (scrollGrid != null) {
			Dimension size = this.getSize();
			scrollGrid.setPreferredSize(size);
			scrollGrid.setSize(size);
			scrollGrid.setMinimumSize(new Dimension(100, 100));
			scrollGrid.setMaximumSize(size);
			this.validate();
		}
	}

	public AbstractGrid getGrid() {
		return grid;
	}

	/**
	 * Main function used to initialize the ColorGrid Panel.
	 *
	 * @param graph
	 */
	public void initialize(Graph graph) {
		DefaultStyleModel styleModel = new DefaultStyleModel();

		grid = new ColorGrid(graph);
		grid.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Only a wheel turn with Ctrl held zooms; plain wheel turns are left to scrolling.
				if ((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
					int amount = e.getWheelRotation();
					zoom(amount);
				}
			}

		});
		grid.setStyleModel(styleModel);

		GraphGridModel graphModel = new GraphGridModel(graph, false) {
			@Override
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		// Rows are the source node class and columns the target node class, matching the header
		// models below.
		graphModel.setSourceNodes(graph.getSourceNodeClass().getNodeList());
		graphModel.setTargetNodes(graph.getTargetNodeClass().getNodeList());
		grid.setGridModel(graphModel);

		// Set up the headers (1 = row header, 0 = column header)
		rowHeader = new GraphHeader(grid, 1);
		((GraphHeader) rowHeader).setCustomBackground(new Color(230, 230, 250));
		columnHeader = new GraphHeader(grid, 0);
		((GraphHeader) columnHeader).setCustomBackground(new Color(230, 230, 250));
		rowHeader.setGridModel(new GraphHeaderGridModel(grid.getRowModel(), graphModel,
				graph.getSourceNodeClass(), 1));
		columnHeader.setGridModel(new GraphHeaderGridModel(grid.getColumnModel(), graphModel,
				graph.getTargetNodeClass(), 0));

		// Set up the scrollGrid, dropping the one from a previous graph
		if (scrollGrid != null) {
			this.remove(scrollGrid);
		}
		scrollGrid = new JScrollGrid(grid);
		scrollGrid.setColumnHeader(columnHeader);
		scrollGrid.setRowHeader(rowHeader);
		// The scroll grid listens to both rulers so that it relayouts when a row height or column
		// width changes.
		grid.getRowModel().addRulerModelListener(scrollGrid);
		grid.getColumnModel().addRulerModelListener(scrollGrid);

		// Set up the Panel
		scrollGrid.setPreferredSize(new Dimension(this.getWidth(), this.getHeight()));
		this.add(scrollGrid);

	}

	/**
	 * Hiding the headers also shrinks every cell to 10 pixels; showing them again restores the
	 * size read from row and column 1 (or 0 when there is only one), so all cells come back the
	 * same size.
	 */
	public void toggleHeaders() {
		if (scrollGrid.getRowHeader() == null) {
			scrollGrid.setColumnHeader(columnHeader);
			scrollGrid.setRowHeader(rowHeader);
			for (int x = 0; x < grid.getColumnCount(); x++) {
				grid.setColumnWidth(x, defaultWidth);
			}
			for (int y = 0; y < grid.getRowCount(); y++) {
				grid.setRowHeight(y, defaultHeight);
			}
		} else {
			defaultWidth = grid.getColumnWidth(Math.min(1, grid.getColumnCount() - 1));
			defaultHeight = grid.getRowHeight(Math.min(1, grid.getRowCount() - 1));
			for (int x = 0; x < grid.getColumnCount(); x++) {
				grid.setColumnWidth(x, 10);
			}
			for (int y = 0; y < grid.getRowCount(); y++) {
				grid.setRowHeight(y, 10);
			}
			scrollGrid.setColumnHeader(null);
			scrollGrid.setRowHeader(null);
		}
		this.validate();
		this.repaint();
	}

	/**
	 * Assumes initialize has run; the header is counted even when it is hidden.
	 */
	public int getTotalGridHeight() {
		return this.grid.getHeight()
				+ this.columnHeader.getHeight();
	}

	public int getTotalGridWidth() {
		return this.grid.getWidth()
				+ this.rowHeader.getWidth();
	}

	/**
	 * Paints grid and headers as one picture, with the row header under the column header and the
	 * grid at their corner, on a white background only 1000 by 1000 pixels.
	 */
	public void paintSpecial(Graphics g) {
		if (scrollGrid.getColumnHeader() == null) {
			BufferedImage biC = new BufferedImage(grid.getWidth(), grid
					.getHeight(), BufferedImage.TYPE_INT_RGB);
			grid.paint(biC.getGraphics());

			g.setColor(Color.white);
			g.fillRect(0, 0, 1000, 1000);
			int x = 0, y = 0;
			g.drawImage(biC, x, y, null);

		} else {
			BufferedImage biR = new BufferedImage(rowHeader.getWidth(),
					rowHeader
							.getHeight(), BufferedImage.TYPE_INT_RGB);
			this.rowHeader.paint(biR.getGraphics());

			BufferedImage biCH = new BufferedImage(this.columnHeader
					.getWidth(),
					this.columnHeader.getHeight(), BufferedImage.TYPE_INT_RGB);
			this.columnHeader.paint(biCH.getGraphics());

			BufferedImage biC = new BufferedImage(grid.getWidth(), grid
					.getHeight(), BufferedImage.TYPE_INT_RGB);
			grid.paint(biC.getGraphics());

			g.setColor(Color.white);
			g.fillRect(0, 0, 1000, 1000);
			int x = 0, y = this.columnHeader.getHeight();
			g.drawImage(biR, x, y, null);
			x = this.rowHeader.getWidth();
			y = 0;
			g.drawImage(biCH, x, y, null);
			x = this.rowHeader.getWidth();
			y = this.columnHeader.getHeight();
			g.drawImage(biC, x, y, null);
		}
	}

	/**
	 * Zoom controlled by the mouse wheel while control is held.
	 *
	 * @param amount
	 */
	private void zoom(int amount) {
		float zoom;
		if (amount < 0) {
			zoom = .5f;
		} else {
			zoom = 1.5f;
		}
		for (int x = 0; x < grid.getColumnCount(); x++) {
			int w = grid.getColumnWidth(x);
			if (w < 3) {// if w = 0 then nothing will ever draw again
				w = 3;
			}
			// The float result is truncated back to int by the compound assignment.
			w /= zoom;
			if (w < 3) {// if w = 0 then nothing will ever draw again
				w = 3;
			}
			if (w > 250) {
				w = 250;
			}
			grid.setColumnWidth(x, w);
		}

		for (int y = 0; y < grid.getRowCount(); y++) {
			int h = grid.getRowHeight(y);
			if (h < 3) {// if h = 0 then nothing will ever draw again
				h = 3;
			}
			h /= zoom;
			if (h < 3) {// if h = 0 then nothing will ever draw again
				h = 3;
			}
			if (h > 100) {
				h = 100;
			}
			grid.setRowHeight(y, h);
		}
	}
}
