package edu.cmu.casos.ora.gui.reports.panels.components;

import cern.colt.list.DoubleArrayList;
import cern.colt.list.IntArrayList;
import cern.colt.matrix.impl.SparseDoubleMatrix2D;

import edu.cmu.casos.visualizer.ImageBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.io.IOException;

import javax.swing.JPanel;

public class ColorGridComponent extends JPanel
{
	SparseDoubleMatrix2D data;
	private Dimension cellSize = new Dimension(30, 30);
	private String[] rowLabels;
	private String[] colLabels;
	
	public ColorGridComponent()
	{
	}

	public ColorGridComponent(int rows, int cols)
	{
		initialize(rows, cols);
	}

	/**
	 * Initialize the data grid with the given number of rows and columns
	 * 
	 * @param rows
	 *            the number of rows
	 * @param cols
	 *            the number of columns
	 */
	public void initialize(int rows, int cols)
	{
		// Replaces all earlier cell values; rows and cols also set the preferred size through
		// getRows and getCols.
		data = new SparseDoubleMatrix2D(rows, cols);
	}

	public void setValue(int row, int col, double value)
	{
		// Zero values are not stored in the sparse matrix, so a zero cell is never filled and
		// shows white.
		data.set(row, col, value);
	}

	/**
	 * @return the rowLabels
	 */
	public String[] getRowLabels()
	{
		return rowLabels;
	}

	/**
	 * @param rowLabels
	 *            the rowLabels to set
	 */
	public void setRowLabels(String[] rowLabels)
	{
		this.rowLabels = rowLabels;
	}

	/**
	 * @return the colLabels
	 */
	public String[] getColLabels()
	{
		return colLabels;
	}

	/**
	 * @param colLabels
	 *            the colLabels to set
	 */
	public void setColLabels(String[] colLabels)
	{
		this.colLabels = colLabels;
	}

	/**
	 * @return the height of the image matrix
	 */
	public int getHeight()
	{
		// This replaces JComponent.getHeight, so size queries return the grid's extent, e.g. 4
		// rows of 30 px give 120, not the laid-out height.
		return getRows() * cellSize.height;
	}

	/**
	 * @return the width of the image matrix
	 */
	public int getWidth()
	{
		return getCols() * cellSize.width;
	}

	public void saveImage(String imgFile)
	{
		saveImage(imgFile, ImageBuilder.Format.PNG);
	}

	public void saveImage(String imgFile, ImageBuilder.Format format)
	{
		try
		{
			// Renders the component at its preferred size; write failures are only printed and the
			// file may be left unwritten.
			ImageBuilder.writeFileFromImage(imgFile, ImageBuilder
					.createBufferedImage(this, this.getPreferredSize().width,
							this.getPreferredSize().height), format);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * @param row
	 *            the cell's row
	 * @param col
	 *            the cell's column
	 * @return the pixel position of the cell's upper left corner
	 */
	private Point getCellUpperLeft(int row, int col)
	{
		int y = row * cellSize.height;
		int x = col * cellSize.width;
		return new Point(x, y);
	}

	@Override
	public Dimension getPreferredSize()
	{
		return new Dimension(getWidth(), getHeight());
	}

	@Override
	public void paint(Graphics g)
	{
		// get the dimension of image matrix
		int width = getWidth();
		int height = getHeight();
		// get graphic context
		Graphics2D g2 = (Graphics2D) g;

		g2.setColor(Color.white);
		g2.fillRect(0, 0, width, height);
		g2.setColor(Color.black);
		// Width and height less one keep the right and bottom edges inside the painted area.
		g2.drawRect(0, 0, width - 1, height - 1);

		// draw the row-boundary lines
		for (int row = 0; row < getRows(); row++)
		{
			int y = row * cellSize.height;
			g2.drawLine(0, y, width, y);
		}

		// draw the col-boundary lines
		for (int col = 0; col < getCols(); col++)
		{
			int x = col * cellSize.width;
			g2.drawLine(x, 0, x, height);
		}

		IntArrayList rows = new IntArrayList();
		IntArrayList cols = new IntArrayList();
		DoubleArrayList vals = new DoubleArrayList();
		data.getNonZeros(rows, cols, vals);
		for (int i = 0; i < vals.size(); i++)
		{
			int row = rows.get(i);
			int col = cols.get(i);
			g2.setColor(getColor(vals.get(i)));
			Point pt = getCellUpperLeft(row, col);
			// The one-pixel inset leaves the grid lines drawn on the top and left edges visible; a
			// 30x30 cell fills 29x29 pixels.
			g2.fillRect(pt.x + 1, pt.y + 1, cellSize.width - 1,
					cellSize.height - 1);
		}
		g2.setColor(Color.black);
		this.setPreferredSize(this.getPreferredSize());
	}

	private Color getColor(double value)
	{
		// Any value other than 3 or 2, including negatives or 1, is drawn green.
		if (value == 3)// RED
			return Color.RED;

		if (value == 2)// YELLOW
			return Color.YELLOW;

		return Color.GREEN;
	}

	/**
	 * @return the number of rows in the data grid
	 */
	public int getRows()
	{
		return data.rows();
	}

	/**
	 * @return the number of columns in the data grid
	 */
	public int getCols()
	{
		return data.columns();
	}

	/**
	 * @return the cellSize
	 */
	public Dimension getCellSize()
	{
		return cellSize;
	}

	/**
	 * @param w
	 *            the cell width
	 * @param h
	 *            the cell height
	 */
	public void setCellSize(int w, int h)
	{
		this.cellSize = new Dimension(w, h);
	}
}
