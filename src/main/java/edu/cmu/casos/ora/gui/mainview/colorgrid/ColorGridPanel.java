/*
 * Displays a Graph as a read-only colour grid inside a JScrollGrid, with row and column headers
 * built on the grid's own row and column models. Each call to loadGraph or initialize builds a new
 * grid, model, headers and scroll pane, replacing any earlier scroll pane. A resize listener keeps
 * the scroll pane sized to the panel. Ctrl plus the mouse wheel rescales every row and column.
 * toggleHeaders hides the headers and shrinks the cells, restoring the saved sizes on the next
 * call. paintSpecial draws the grid and any visible headers onto a caller's Graphics through
 * offscreen images; both it and toggleHeaders need initialize to have run first.
 */
package edu.cmu.casos.ora.gui.mainview.colorgrid;

import edu.cmu.casos.gui.keyset.view.GridUtilities;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.ora.gui.matrixeditor.grid.AbstractGrid;
import edu.cmu.casos.ora.gui.matrixeditor.grid.GraphGridModel;
import edu.cmu.casos.ora.gui.matrixeditor.header.AbstractResizeableGridHeader;
import edu.cmu.casos.ora.gui.matrixeditor.header.GraphHeader;
import edu.cmu.casos.ora.gui.matrixeditor.header.GraphHeaderGridModel;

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
import javax.swing.SwingConstants;

import net.sf.jeppers.grid.DefaultStyleModel;
import net.sf.jeppers.grid.JScrollGrid;

public class ColorGridPanel extends JPanel {

    protected JScrollGrid scrollGrid;
    protected ColorGrid grid;
    protected Graph graph;
    protected AbstractResizeableGridHeader columnHeader;
    protected AbstractResizeableGridHeader rowHeader;
    /**
     * Stays -1 until the hiding branch of toggleHeaders records the cell size, which the showing
     * branch then writes back to every row and column.
     */
    private int defaultWidth = -1;
    private int defaultHeight = -1;
    public ColorGridPanel() {
        // Resizing the panel passes its new size on to the scroll grid.
        addComponentListener(new ComponentAdapter() {
             public void componentResized(ComponentEvent e) {
                resizeGrid();
             }
        });
    }
    public void loadGraph(Graph g) {
        graph = g;
        initialize(graph);
    }
    /**
     * Does nothing before initialize has created the scroll grid; the minimum is fixed at 100x100
     * while the preferred, current and maximum sizes follow the panel.
     */
    public void resizeGrid() {
        if (scrollGrid != null) {
            Dimension d = getSize();
            scrollGrid.setPreferredSize(d);
            scrollGrid.setSize(d);
            scrollGrid.setMinimumSize(new Dimension(100,100));
            scrollGrid.setMaximumSize(d);
            validate();
        }
    }
    public AbstractGrid getGrid() {
        return grid;
    }
    public void initialize(Graph g) {
        DefaultStyleModel styleModel = new DefaultStyleModel();
        grid = new ColorGrid(g);
        // Only wheel movement with Ctrl held is handled here; a negative rotation zooms in and a
        // positive one zooms out.
        grid.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent mouseWheelEvent) {
                int m = mouseWheelEvent.getModifiers();
                if ((m & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
                    int dir = mouseWheelEvent.getWheelRotation();
                    zoom(dir);
                }
            }
        });
        grid.setStyleModel(styleModel);
        // For whatever reason, values are set
        // refreshed and set again when setGraph is executed.
        GraphGridModel gridModel = new GraphGridModel(g, false) {
            // Cells are never editable, so the grid is display-only.
            public boolean isCellEditable(int row, int col) {return false;}
        };
        gridModel.setGraph(g);
        grid.setGridModel(gridModel);
        // Header constructors take VERTICAL for the row header and HORIZONTAL for the column
        // header; the same flags go to GraphHeaderGridModel below.
        rowHeader = new GraphHeader(grid, SwingConstants.VERTICAL);
        ((GraphHeader)rowHeader).setCustomBackground(new Color(0xe6, 0xe6, 0xfa));
        columnHeader = new GraphHeader(grid, SwingConstants.HORIZONTAL);
        ((GraphHeader)columnHeader).setCustomBackground(new Color(0xe6, 0xe6, 0xfa));
        rowHeader.setGridModel(new GraphHeaderGridModel(grid.getRowModel(), gridModel, SwingConstants.VERTICAL));
        columnHeader.setGridModel(new GraphHeaderGridModel(grid.getColumnModel(), gridModel, SwingConstants.HORIZONTAL));
        // Dropping the previous scroll pane keeps repeated loads from stacking several grids in
        // the panel.
        if (scrollGrid != null) {
            remove(scrollGrid);
        }
        scrollGrid = new JScrollGrid(grid);
        scrollGrid.setColumnHeader(columnHeader);
        scrollGrid.setRowHeader(rowHeader);
        // The scroll grid listens to both ruler models, so it is told when zoom or toggleHeaders
        // change row heights or column widths.
        grid.getRowModel().addRulerModelListener(scrollGrid);
        grid.getColumnModel().addRulerModelListener(scrollGrid);
        // Before the panel is laid out this preferred size is 0x0; the resize listener corrects it
        // later.
        scrollGrid.setPreferredSize(new Dimension(getWidth(), getHeight()));
        GridUtilities.setRowHeight(scrollGrid);
        add(scrollGrid);
    }
    /**
     * Each call flips the view: it either hides the headers and packs cells into 10-pixel squares,
     * or puts the headers back and restores the remembered size.
     */
    public void toggleHeaders() {
        if (scrollGrid.getRowHeader() == null) {
            scrollGrid.setColumnHeader(columnHeader);
            scrollGrid.setRowHeader(rowHeader);
            for (int i = 0; i < grid.getColumnCount(); i++) {
                grid.setColumnWidth(i, defaultWidth);
            }
            for (int i = 0; i < grid.getRowCount(); i++) {
                grid.setRowHeight(i, defaultHeight);
            }
        } else {
            // Sizes are taken from row and column 1 (or 0 when there is only one), so every cell
            // returns to that one size.
            defaultWidth = grid.getColumnWidth(Math.min(1, grid.getColumnCount() - 1));
            defaultHeight = grid.getRowHeight(Math.min(1, grid.getRowCount() - 1));
            for (int i = 0; i < grid.getColumnCount(); i++) {
                grid.setColumnWidth(i, 10);
            }
            for (int i = 0; i < grid.getRowCount(); i++) {
                grid.setRowHeight(i, 10);
            }
            scrollGrid.setColumnHeader(null);
            scrollGrid.setRowHeader(null);
        }
        validate();
        repaint();
    }
    public int getTotalGridHeight() {
        return grid.getHeight() + columnHeader.getHeight();
    }
    public int getTotalGridWidth() {
        return grid.getWidth() + rowHeader.getWidth();
    }
    /**
     * The column header being null means the headers are hidden, so only the grid image is drawn
     * at the origin. The area is first cleared to white over a fixed 1000x1000 region.
     */
    public void paintSpecial(Graphics g) {
        if (scrollGrid.getColumnHeader() == null) {
            BufferedImage bi = new BufferedImage(grid.getWidth(), grid.getHeight(), BufferedImage.TYPE_INT_RGB);            
            grid.paint(bi.getGraphics());
            g.setColor(Color.white);
            g.fillRect(0,0,1000,1000);
            g.drawImage(bi, 0, 0, null);
        } else {
            BufferedImage biRowHeader = new BufferedImage(rowHeader.getWidth(), rowHeader.getHeight(), BufferedImage.TYPE_INT_RGB);
            rowHeader.paint(biRowHeader.getGraphics());
            BufferedImage biColumnHeader = new BufferedImage(columnHeader.getWidth(), columnHeader.getHeight(), BufferedImage.TYPE_INT_RGB);
            columnHeader.paint(biColumnHeader.getGraphics());
            BufferedImage bi = new BufferedImage(grid.getWidth(), grid.getHeight(), BufferedImage.TYPE_INT_RGB);
            grid.paint(bi.getGraphics());
            g.setColor(Color.white);
            g.fillRect(0, 0, 1000, 1000);
            // Headers are offset by each other's size. With a row header 80 wide and a column
            // header 20 tall, the row header goes at (0,20), the column header at (80,0) and the
            // grid at (80,20).
            g.drawImage(biRowHeader, 0, columnHeader.getHeight(), null);
            g.drawImage(biColumnHeader, rowHeader.getWidth(), 0, null);
            g.drawImage(bi, rowHeader.getWidth(), columnHeader.getHeight(), null);
        }
    }

    /**
     * A negative direction divides by 0.5, so width 20 becomes 40. Any other direction divides by
     * 1.5, so 20 becomes 13 after truncation. Sizes are raised to 3 before dividing, so a 1-pixel
     * column grows to 6. The results are clamped to 3..250 for columns and 3..100 for rows.
     */
    private void zoom(int direction) {
        float scale = 1.5f;
        if (direction < 0) {
            scale = 0.5f;
        }
        for (int i = 0; i < grid.getColumnCount(); i++) {
            int colWidth = grid.getColumnWidth(i);
            if (colWidth < 3) colWidth = 3;
            colWidth = (int)(colWidth / scale);
            if (colWidth < 3) colWidth = 3;
            if (colWidth > 250) colWidth = 250;
            grid.setColumnWidth(i, colWidth);
        }
        for (int i = 0; i < grid.getRowCount(); i++) {
            int rowHeight = grid.getRowHeight(i);
            if (rowHeight < 3) rowHeight = 3;
            rowHeight = (int) (rowHeight / scale);
            if (rowHeight < 3) rowHeight = 3;
            if (rowHeight > 100) rowHeight = 100;
            grid.setRowHeight(i, rowHeight);
        }
    }
}
