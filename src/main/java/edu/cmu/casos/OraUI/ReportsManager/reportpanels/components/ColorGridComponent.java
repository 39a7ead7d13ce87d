/*
 * Draws a grid of fixed-size cells from a sparse matrix, fills each nonzero cell with a color
 * picked from its value, and can write that drawing to an image file. Either initialize or the
 * two-argument constructor must run before setValue or painting, because data is created only
 * there. Width and height are overridden to be the cell count times the cell size. Preferred size
 * and saved image size therefore follow the matrix shape: 4 rows by 5 columns at 30x30 gives
 * 150x120.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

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

public class ColorGridComponent extends JPanel {

    SparseDoubleMatrix2D data;
    private Dimension cellSize = new Dimension(30, 30);
    private String[] rowLabels;
    private String[] colLabels;

    public ColorGridComponent() {

    }


    public ColorGridComponent(int rows, int columns) {
        initialize(rows, columns);
    }

    public void initialize(int rows, int columns) {
        data = new SparseDoubleMatrix2D(rows, columns);
    }

    public void setValue(int row, int column, double value) {
        data.set(row, column, value);
    }

    public String[] getRowLabels() {
        return rowLabels;
    }

    public void setRowLabels(String[] rowLabels) {
        this.rowLabels = rowLabels;
    }

    public String[] getColLabels() {
        return colLabels;
    }

    public void setColLabels(String[] colLabels) {
        this.colLabels = colLabels;
    }

    public int getHeight() {
        return getRows() * cellSize.height;
    }

    public int getWidth() {
        return getCols() * cellSize.width;
    }

    public void saveImage(String filename) {
        this.saveImage(filename, ImageBuilder.Format.PNG);
    }

    /**
     * Renders the component at its preferred size; an IOException is printed and not passed to the
     * caller.
     */
    public void saveImage(String filename, ImageBuilder.Format format) {
        try {
            ImageBuilder.writeFileFromImage(filename, ImageBuilder.createBufferedImage(this, getPreferredSize().width, getPreferredSize().height), format);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // Get the upper left corner of the row and column indices.
    private Point getCellUpperLeft(int row, int col) {
        // For example, row 2 and column 3 with 30x30 cells give the point (90, 60).
        int y = row * cellSize.height;
        int x = col * cellSize.width;

        return new Point(x, y);
    }


    public Dimension getPreferredSize() {
        return new Dimension(getWidth(), getHeight());
    }

    public void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        Graphics2D g2 = (Graphics2D) g;

        // draw background and border.
        g2.setColor(Color.white);
        g2.fillRect(0, 0, width, height);

        g2.setColor(Color.black);
        g2.drawRect(0, 0, width - 1, height - 1);

        // draw row lines.
        for (int i = 0; i < getRows(); i++) {
            int y = i * cellSize.height;
            g2.drawLine(0, y, width, y);
        }

        // draw col lines.
        for (int i = 0; i < getCols(); i++) {
            int x = i * cellSize.width;
            g2.drawLine(x, 0, x, height);
        }

        // draw color cells
        IntArrayList rowList = new IntArrayList();
        IntArrayList colList = new IntArrayList();
        DoubleArrayList valueList = new DoubleArrayList();

        // Only nonzero entries are returned, so zero cells stay white.
        data.getNonZeros(rowList, colList, valueList);
        for (int i = 0; i < valueList.size(); i++) {

            int row = rowList.get(i);
            int col = colList.get(i);
            g2.setColor(getColor(valueList.get(i)));

            Point upperLeft = this.getCellUpperLeft(row, col);
            // Inset by one pixel so the fill leaves the grid lines visible; for the cell at (90,
            // 60) it fills 29x29 starting at (91, 61).
            g2.fillRect(upperLeft.x + 1, upperLeft.y + 1, cellSize.width - 1, cellSize.height - 1);
        }

        g2.setColor(Color.black);
        setPreferredSize(getPreferredSize());
    }

    private Color getColor(double weight) {
        Color color;

        // Exact comparisons: 3 is red, 2 is yellow, and any other nonzero value, such as 1 or 2.5,
        // is green.
        if (weight == 3) {
            color = Color.RED;
        } else if (weight == 2) {
            color = Color.YELLOW;
        } else {
            color = Color.GREEN;
        }

        return color;
    }


    public int getRows() {
        return data.rows();
    }

    public int getCols() {
        return data.columns();
    }


    public Dimension getCellSize() {
        return cellSize;
    }

    /**
     * Takes effect on the next size query or paint, since both read cellSize directly.
     */
    public void setCellSize(int w, int h) {
        cellSize = new Dimension(w, h);
    }
}
