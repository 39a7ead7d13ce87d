/*
 * Provides a grid header for a JGrid that lets users resize columns by dragging near a cell
 * border, or reset a column by double-clicking there, and select whole rows or columns of the
 * child grid by pressing and dragging. mouseMoved decides whether the pointer is within a few
 * pixels of a border and records which column that border belongs to. mousePressed, mouseDragged
 * and mouseReleased then use that state either to resize or to extend a selection range.
 * Auto-sizing measures text with the Graphics saved by the last paint call, so the header must
 * have been painted before a double-click reset. Subclasses supply the tooltips.
 */
package edu.cmu.casos.OraUI.MatrixEditor.Header;

import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingConstants;

import net.sf.jeppers.grid.CellStyle;
import net.sf.jeppers.grid.DefaultStyleModel;
import net.sf.jeppers.grid.GridModel;
import net.sf.jeppers.grid.JGrid;
import net.sf.jeppers.grid.JGridHeader;

@SuppressWarnings("serial")
public abstract class AbstractResizeableGridHeader extends JGridHeader implements MouseListener, MouseMotionListener {
	/**
	 * Pixel distance from a cell edge within which the pointer counts as being on a resizable
	 * border.
	 */
	private static final int RESIZE_AREA = 4;
	/**
	 * Floor applied by setColumnWidth to every width, whether it comes from dragging or
	 * auto-sizing.
	 */
	private static final int MIN_CELL_WIDTH = 40;

	protected int orientation; // Swing constant

	private final JGrid childGrid;

	private int startRow;
	private int startColumn;
	protected boolean inResizeZone;
	private boolean doResize;
	private int columnToResize;
	/**
	 * Saved on every paint so that getMaxStringWidthForColumn can measure strings outside a paint
	 * cycle; it stays null until the first paint.
	 */
	private Graphics graphics;

	private FontMetrics fontMetrics;
	private boolean doHighlighting = true;

	public AbstractResizeableGridHeader(JGrid childGrid, int orientation) {
		super(childGrid, orientation);
		this.orientation = orientation;

		// A non-null tooltip text registers the header with Swing's tooltip manager, so
		// getToolTipText(MouseEvent) is queried on hover.
		setToolTipText("");

		addMouseListener(this);
		addMouseMotionListener(this);

		this.childGrid = childGrid;

		// Takes the style of cell (0, 0), sets it to left alignment and installs it as the default
		// style for the whole header.
		CellStyle defaultStyle = getStyleModel().getCellStyle(0, 0);
		defaultStyle.setHorizontalAlignment(SwingConstants.LEFT);

		((DefaultStyleModel) getStyleModel()).setDefaultCellStyle(defaultStyle);
	}

	/**
	 * Abstract method for the real tooltips.
	 */
	abstract public String getToolTipText(MouseEvent event);

	/**
	 * Selects every child-grid row across the columns between the two indices, which may come in
	 * either order, so a drag works to the left or to the right.
	 */
	private void highlightColumn(int x1, int x2) {
		final int first_row = 0;
		final int last_row = childGrid.getRowCount() - 1;
		final int left_border = (x1 < x2 ? x1 : x2);
		final int right_border = (x1 > x2 ? x1 : x2);
		childGrid.getSelectionModel().setSelectionRange(first_row, left_border, last_row, right_border);
		childGrid.repaint();
	}

	public int getOrientation() {
		return orientation;
	}

	private void highlightColumn(int x) {
		highlightColumn(x, x);
	}

	private void highlightRow(int y1, int y2) {
		final int up_border = (y1 < y2 ? y1 : y2);
		final int bottom_border = (y1 > y2 ? y1 : y2);
		final int first_column = 0;
		final int last_column = childGrid.getColumnCount() - 1;
		childGrid.getSelectionModel().setSelectionRange(up_border, first_column, bottom_border, last_column);
		childGrid.repaint();
	}

	private void highlightRow(int y) {
		highlightRow(y, y);
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		graphics = g;
	}

	/**
	 * Measures the header's own label in row 0 and then each String or Double cell of the child
	 * grid's column i, skipping values of any other type.
	 */
	private int getMaxStringWidthForColumn(int i) {
		final GridModel model = childGrid.getGridModel();
		String s = null;

		try {
			s = getGridModel().getValueAt(0, i).toString();
		} catch (ClassCastException ex) {

		}

		fontMetrics = graphics.getFontMetrics();

		int maxWidth = (int) fontMetrics.getStringBounds(s, graphics).getWidth();

		for (int j = 0; j < model.getRowCount(); j++) {
			try {
				Object value = model.getValueAt(j, i);
				if (value instanceof String) {
					s = (String) value;
				} else if (value instanceof Double) {
					s = ((Double) value).toString();
				} else {
					continue;
				}
				int width = (int) fontMetrics.getStringBounds(s, graphics).getWidth();

				maxWidth = Math.max(width, maxWidth);
			} catch (ClassCastException ex) {
			}
		}
		// Adds 10% padding to the widest text: a widest string of 100 px gives 110.
		return (int) (maxWidth * 1.1);
	}

	public void mouseClicked(MouseEvent e) {
		// Only a double-click resets a column; single clicks in the resize zone do nothing here.
		if (e.getClickCount() == 2 && inResizeZone) {
			resetColumnSize(columnToResize);
			doResize = false;
		}
	}

	public void resetColumnSize(int i) {
		setColumnWidth(i, getMaxStringWidthForColumn(i));
	}

	public void setColumnWidth(int i, int newWidth) {
		if (newWidth < MIN_CELL_WIDTH) {
			newWidth = MIN_CELL_WIDTH;
		}

		super.setColumnWidth(i, newWidth);
	}

	public void mousePressed(MouseEvent e) {
		// Once in the resize zone, a press of any mouse button arms resizing, because this check
		// runs before the left-button check.
		if (inResizeZone) {
			doResize = true;

			return;
		}

		// quit for anything but a left click
		if (e.getButton() != MouseEvent.BUTTON1) {
			return;
		}

		if (!doHighlighting) {
			return;
		}

		int row = rowAtPoint(e.getPoint());
		int column = columnAtPoint(e.getPoint());

		// Vertical headers select child-grid rows, and horizontal headers select columns; the
		// start index is kept as the anchor for mouseDragged.
		if (orientation == SwingConstants.VERTICAL) {
			highlightRow(row);
			startRow = row;
		} else {
			highlightColumn(column);
			startColumn = column;
		}
	}

	public void mouseReleased(MouseEvent e) {
		doResize = false;
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	public void mouseDragged(MouseEvent e) {
		int row = rowAtPoint(e.getPoint());
		int column = columnAtPoint(e.getPoint());

		int x = e.getX();

		if (doResize) {
			// The new width is the pointer's distance from the left edge of the column being
			// resized, so the border follows the pointer; for example, x = 250 over a column
			// starting at 180 gives 70.
			int newWidth = getDistanceToPreviousCell(columnToResize, row, x);

			setColumnWidth(columnToResize, newWidth);
			return;
		}

		if (!doHighlighting) {
			return;
		}

		if (orientation == SwingConstants.VERTICAL) {
			// Scrolls the child grid to keep the dragged row in view; startColumn is only assigned
			// in horizontal mode, so here it keeps its default of 0.
			childGrid.ensureCellInVisibleRect(row, startColumn);
			highlightRow(startRow, row);
		} else {
			highlightColumn(startColumn, column);
			childGrid.ensureCellInVisibleRect(startRow, column);
		}
	}

	public void mouseMoved(MouseEvent e) {

		int column = columnAtPoint(new Point(e.getX(), e.getY()));
		int row = rowAtPoint(new Point(e.getX(), e.getY()));

		int x = e.getX();

		int forward = getDistanceToNextCell(column, row, x);
		int backward = getDistanceToPreviousCell(column, row, x);

		// Recomputed on every move, so columnToResize always refers to the border nearest the last
		// hover position.
		columnToResize = getColumnToResize(column, backward, forward);

		// A computed index of -1 means the pointer is at the left edge of column 0, which has no
		// column to its left to resize.
		if (nearBorder(backward, forward) && columnToResize != -1) {
			inResizeZone = true;
			setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
		} else {
			inResizeZone = false;
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	private int getColumnToResize(int column, int backward, int forward) {
		int toResize;

		// When the pointer is nearer the cell's left edge, the border belongs to the previous
		// column; for example, a cell at x = 100 with width 80 and the pointer at 102 gives
		// backward 2 and forward 78, so column − 1 is chosen.
		if (forward > backward) {
			toResize = column - 1;
		} else { // forward <= backward
			toResize = column;
		}
		return toResize;
	}

	private int getDistanceToNextCell(int column, int row, int x) {
		Rectangle nextCellRect = getCellBounds(row, column);
		return nextCellRect.x + nextCellRect.width - x;
	}

	private int getDistanceToPreviousCell(int column, int row, int x) {
		int currentRow = row;

		// For row 0, the bounds of row 1 in the same column are measured instead.
		if (row == 0) {
			currentRow = 1;
		}

		Rectangle currentCellRect = getCellBounds(currentRow, column);
		return x - currentCellRect.x;
	}

	/**
	 * Returns true if either edge of the cell is less than RESIZE_AREA pixels from the pointer.
	 */
	private boolean nearBorder(int backward, int forward) {
		if (backward < RESIZE_AREA || forward < RESIZE_AREA) {
			return true;
		} else {
			return false;
		}
	}

	public String getResizeToolTip() {
		return "<html>&nbsp;Drag to resize<br>&nbsp;Double-click for max size";
	}

	protected void setDoHighlighting(boolean doHighlighting) {
		this.doHighlighting = doHighlighting;
	}
}
