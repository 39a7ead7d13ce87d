/*
 * Turns mouse gestures on a grid header into either whole-row or whole-column selection in the
 * child grid, or column resizing. mouseMoved checks whether the pointer is near a cell border, and
 * sets inResizeZone, the cursor and columnToResize. mousePressed then either arms a resize or
 * records a selection anchor. mouseDragged either widens the column or extends the selection, and
 * mouseReleased ends the resize. A double-click on a border auto-sizes the column from text
 * measured with the Graphics captured in paint, so the header must have painted once before that
 * works. Subclasses supply the tooltip.
 */
package edu.cmu.casos.ora.gui.matrixeditor.header;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import net.sf.jeppers.grid.GridCellEditor;
import net.sf.jeppers.grid.JGrid;
import net.sf.jeppers.grid.JGridHeader;

import javax.swing.SwingConstants;

/**
This class provides support for selecting columns and rows of a grid
by clicking and dragging on column or row header. 
*/
public abstract class AbstractResizeableGridHeader extends JGridHeader implements MouseListener, MouseMotionListener
{
    /**
     * Width in pixels of the band beside each cell border where the pointer counts as being on the
     * border; nearBorder compares distances against it with a strict less-than.
     */
    private static final int RESIZE_AREA = 5;

    /**
     * Narrowest width setColumnWidth accepts; requests under 50 pixels, whether from dragging or
     * auto-sizing, are ignored rather than clamped.
     */
    private static final int MIN_CELL_WIDTH = 50;

    protected int orientation;

    private final JGrid childGrid;

    /**
     * Anchor row or column recorded by mousePressed; mouseDragged selects from it to the index
     * under the pointer.
     */
    private int startRow, startColumn;
    protected boolean inResizeZone;
    /**
     * doResize is set by a press inside the resize zone and cleared on release or after a
     * double-click reset; while it is set, drags change a column width instead of the selection.
     */
    private boolean doResize, doHighlighting;
    /**
     * Recomputed on every mouse move, so it names the column whose border the pointer is nearest
     * when a press or double-click arrives.
     */
    private int columnToResize;
    /**
     * Last Graphics passed to paint; getAutoSizeColumnWidth measures text with it, so it is null
     * until the header has painted once.
     */
    private Graphics graphics;
    private FontMetrics fontMetrics;

    /**
    Creates a header synchronized to the specified grid.
    @param orientation orientation of the header (VERTICAL selects rows, otherwise columns)
    */
    public AbstractResizeableGridHeader(JGrid childGrid, int orientation)
    {
        super(childGrid, orientation);
        this.doHighlighting = true;
        this.orientation = orientation;
        this.setToolTipText("");
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.childGrid = childGrid;
    }

    public JGrid getChildGrid() { return this.childGrid; }

    public abstract String getToolTipText(MouseEvent event);

    
    /**
     * Selects every row of the child grid across columns from..to, putting the bounds in ascending
     * order so a leftward drag gives the same range as a rightward one, e.g. from 5 and to 2
     * selects columns 2 to 5.
     */
    private void highlightColumn(int from, int to) {
        int r0 = 0;
        int r1 = childGrid.getRowCount()-1;
        int c0, c1;
        if (from < to) { c0 = from; c1 = to; } else { c0 = to; c1 = from; }
        childGrid.getSelectionModel().setSelectionRange(r0, c0, r1, c1);
        childGrid.repaint();    
    }
    
    public int getOrientation() {
        return orientation;
    }

    /**
     * Returning no editor while the pointer is on a border keeps a click meant for resizing from
     * opening a cell editor.
     */
    public Component prepareEditor(GridCellEditor cellEditor, int row, int col) {
        if (inResizeZone) {
            return null;
        } else {
            return super.prepareEditor(cellEditor, row, col);
        }
    }

    private void highlightColumn(int c) {
        highlightColumn(c, c);
    }

    private void highlightRow(int from, int to) {
        int r0, r1;
        int c0 = 0;
        int c1 = childGrid.getColumnCount()-1;
        if (from < to) { r0 = from; r1 = to; } else { r0 = to; r1 = from; }
        childGrid.getSelectionModel().setSelectionRange(r0, c0, r1, c1);
        childGrid.repaint();    
    }

    private void highlightRow(int r) {
        highlightRow(r, r);
    } 

    public void paint(Graphics g) {
        super.paint(g);
        this.graphics = g;
    }

    
    /**
     * The first click of the pair already set doResize through mousePressed, so it is cleared here
     * once the column auto-sized by the last mouseMoved is reset.
     */
    public void mouseClicked(MouseEvent event) {
        if(event.getClickCount() == 2) {
            if(inResizeZone) {
                resetColumnSize(columnToResize);
                doResize = false;
            }
        }
    }

    public void resetColumnSize(int column){
        setColumnWidth(column, getAutoSizeColumnWidth(column));
    }

    /**
     * Result is the pixel width of the row-0 model value plus 35 of padding, e.g. text 80 pixels
     * wide gives 115; text under 15 pixels gives less than 50, which setColumnWidth then ignores.
     */
    public int getAutoSizeColumnWidth(int column){
        String value = gridModel.getValueAt(0, column).toString();
        fontMetrics = graphics.getFontMetrics();
        int width = (int)fontMetrics.getStringBounds(value, graphics).getWidth();
        return width + 35 /* padding width */;
    }

    public void setColumnWidth(int columnToResize, int newColumnWidth) {
        if(newColumnWidth >= MIN_CELL_WIDTH) 
            super.setColumnWidth(columnToResize, newColumnWidth); 
    } 

    /**
     * The resize check comes first, so a press on a border arms resizing for any button and leaves
     * the selection alone; otherwise only the left button, with highlighting on, selects and
     * anchors the row or column.
     */
    public void mousePressed(MouseEvent event) { 
        if(inResizeZone) {
            doResize = true;
            return;
        }
        if (event.getButton() != MouseEvent.BUTTON1) return;
        if (! doHighlighting) return;
        int row = rowAtPoint(event.getPoint());
        int column = columnAtPoint(event.getPoint());
        if (orientation == SwingConstants.VERTICAL) {
            highlightRow(row);
            startRow = row;
        } else {
            highlightColumn(column);
            startColumn = column;
        } 
    }

    public void mouseReleased(MouseEvent event) { 
        doResize = false;
    }
    public void mouseEntered(MouseEvent event) {   }
    
    public void mouseExited(MouseEvent event) { 
        setCursor(Cursor.getDefaultCursor());    
    }
    
    public void mouseDragged(MouseEvent event) { 
        int eRow = rowAtPoint(event.getPoint());
        int eColumn = columnAtPoint(event.getPoint());
        int x = event.getX();
        // New width is the pointer's x minus the left edge of columnToResize, so the border
        // follows the pointer, e.g. left edge 200 and x 290 gives 90.
        if(doResize) { 
            int newColumnWidth = getDistanceToPreviousCell(columnToResize, eRow, x);
            setColumnWidth(columnToResize, newColumnWidth);
            return;

        } 
        if(!doHighlighting) return;
        // The selection runs from the anchor to the current index, and the child grid scrolls to
        // keep that cell visible.
        if (orientation == SwingConstants.VERTICAL) {
            childGrid.ensureCellInVisibleRect(eRow, startColumn);
            highlightRow(startRow, eRow);
        } else {
            highlightColumn(startColumn, eColumn);
            childGrid.ensureCellInVisibleRect(startRow, eColumn);
        }
    }
    
    public void mouseMoved(MouseEvent event) {
        // row gets the column index and column the row index; they are passed on in that order, so
        // getCellBounds receives (row, column) of the cell under the pointer.
        int row = columnAtPoint(new Point(event.getX(), event.getY()));
        int column = rowAtPoint(new Point(event.getX(), event.getY()));
        int x = event.getX();
        int distanceToNextCell = getDistanceToNextCell(row, column, x);
        int distanceToPreviousCell = getDistanceToPreviousCell(row, column, x);
        columnToResize = getColumnToResize(row, distanceToPreviousCell, distanceToNextCell);    
        // A border counts only when the chosen column is not -1, which excludes the left edge of
        // the first column.
        if(nearBorder(distanceToPreviousCell, distanceToNextCell) && columnToResize != -1) { 
            this.inResizeZone = true;
            this.setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
        } else {
           this.inResizeZone = false;
           this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * A pointer nearer the left edge resizes the previous column, whose right edge that border is,
     * e.g. 2 pixels from the left and 60 from the right of column 3 gives column 2.
     */
    private int getColumnToResize(int row, int distanceToPreviousCell, int distanceToNextCell) {
        int result = 0;
        if(distanceToNextCell > distanceToPreviousCell)
            result = row-1;
        else
            result = row;
        return result;
    }

    private int getDistanceToNextCell(int row, int column, int x) {
        Rectangle rectangle = getCellBounds(column, row);
        int els = rectangle.x + rectangle.width;
        return els - x;
    }

    private int getDistanceToPreviousCell(int row, int column, int x) {
        if(column == 0) 
            column = 1;
        Rectangle rectangle = getCellBounds(column, row);
        return x - rectangle.x;
    }

    /**
     * True when either distance is under RESIZE_AREA, e.g. 3 and 70 give true, but 5 and 70 give
     * false.
     */
    private boolean nearBorder(int distanceToPreviousCell, int distanceToNextCell) {
        if(distanceToPreviousCell >= RESIZE_AREA &&
           distanceToNextCell >= RESIZE_AREA) 
            return false;
        else
            return true;
    }

    public String getResizeToolTip() {
        return "<html>&nbsp;Drag to manually resize.<br>&nbsp;Double-click to auto resize.";
    }

    protected void setDoHighlighting(boolean doHighlighting) {
        this.doHighlighting = doHighlighting;
    }

    public boolean isResizeZone() {
        return inResizeZone;
    }
    
}
