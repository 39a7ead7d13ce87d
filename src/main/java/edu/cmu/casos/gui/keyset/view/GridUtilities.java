/*
 * Static helpers shared by the key-set grid views. They notify a JGrid that its row or column
 * count changed, end or cancel cell editing, and wire drag-to-select onto headers. They also bind
 * spreadsheet-style key strokes and keep header row heights in step with the font. Row heights
 * come from WindowUtils.getFontHeightMax on the scroll grid, so any font change must be followed
 * by a height update. The last helper measures the header and text cells of a column to suggest
 * its width.
 */
package edu.cmu.casos.gui.keyset.view;

import edu.cmu.casos.gui.keyset.model.KeySetColumnHeaderGridModel;
import edu.cmu.casos.gui.keyset.model.KeySetGridModel;
import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.util.PropertyUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.matrixeditor.header.AbstractResizeableGridHeader;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.InputMap;
import javax.swing.KeyStroke;

import net.sf.jeppers.grid.DefaultStyleModel;
import net.sf.jeppers.grid.GridCellEditor;
import net.sf.jeppers.grid.GridModelEvent;
import net.sf.jeppers.grid.JGrid;
import net.sf.jeppers.grid.JGridHeader;
import net.sf.jeppers.grid.JScrollGrid;

public class GridUtilities {

	public static Color HEADER_BACKGROUND_COLOR = new Color(240, 240, 240);

	/**
	 * Fires at most one column event and one row event, built from the old and new counts. Columns
	 * are handled first, then rows, then the default header row height is reset. Growing from 3 to
	 * 5 columns covers indices 3 to 4 with one event code. Shrinking from 5 to 3 covers the same
	 * indices 3 to 4 with another code.
	 */
	static public void resizeGrid(JScrollGrid theScrollGrid, int currentRowCount, int newRowCount, int currentColumnCount,
			int newColumnCount) {
		JGrid theGrid = theScrollGrid.getGrid();
		// Equal counts skip the event entirely, so a call with unchanged sizes only resets row
		// heights.
		if (Math.abs(newColumnCount - currentColumnCount) > 0) {
			GridModelEvent theEvent = null;
			if (newColumnCount > currentColumnCount) {
				theEvent = new GridModelEvent(theGrid.getGridModel(), 6, 0,
						currentColumnCount, 0, newColumnCount - 1);
			} else {
				theEvent = new GridModelEvent(theGrid.getGridModel(), 7, 0,
						newColumnCount, 0, currentColumnCount - 1);
			}
			theGrid.gridChanged(theEvent);
			if (theScrollGrid != null) {
				theScrollGrid.setShowColumnHeader(true);
			}
		}
		if (Math.abs(newRowCount - currentRowCount) > 0) {
			GridModelEvent theEvent = null;
			if (newRowCount > currentRowCount) {
				theEvent = new GridModelEvent(theGrid.getGridModel(), 3, currentRowCount, 0, newRowCount - 1,
						0);
			} else {
				theEvent = new GridModelEvent(theGrid.getGridModel(), 4, newRowCount, 0, currentRowCount - 1,
						0);
			}
			theGrid.gridChanged(theEvent);
			if (theScrollGrid != null) {
				theScrollGrid.setShowRowHeader(true);
			}
		}
		setDefaultRowHeight(theScrollGrid);
	}

	/**
	 * Commits the value in the active editor. Any exception from the editor is swallowed, so a
	 * failed commit leaves the caller unaware.
	 */
	public static void stopCurrentCellEditing(JGrid grid) {
		if (null != grid) {
			try {
				GridCellEditor editor = grid.getCurrentCellEditor();
				if (null != editor) {
					editor.stopCellEditing();
				}
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Unlike stopCurrentCellEditing, exceptions from the editor propagate here.
	 */
	public static void cancelCurrentCellEditing(JGrid grid) {
		if (null != grid) {
			GridCellEditor editor = grid.getCurrentCellEditor();
			if (null != editor) {
				editor.cancelCellEditing();
			}
		}
	}

	/**
	 * The support object is not kept, but the listeners it registers on the header hold a
	 * reference to it, so it lives as long as the header.
	 */
	public static <ItemType> void configureDragToSelect(JGridHeader gridHeader, KeySetModel<ItemType> keySetModel, int orientation) {
		new DragToSelectSupport<ItemType>(gridHeader, orientation).setKeySetModel(keySetModel);
	}

	public static <ItemType> void configureDragToSelect(final AbstractResizeableGridHeader gridHeader, KeySetModel<ItemType> keySetModel,
			int orientation) {
		DragToSelectSupport<ItemType> support = new DragToSelectSupport<ItemType>(gridHeader, orientation);
		support.setKeySetModel(keySetModel);
		// Selection is vetoed while the pointer is over the header's resize zone, so dragging a
		// border resizes instead of selecting.
		support.setCanSelect(new DragToSelectSupport.ICanSelect() {
			@Override
			public boolean allow() {
				return !gridHeader.isResizeZone();
			}
		});
	}

	/**
	 * Binds key strokes to action names in the grid's input map. The actions must exist in the
	 * grid's action map to have any effect.
	 */
	public static void configureExcelInputMap(JGrid grid) {
		InputMap inputMap = grid.getInputMap();
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK), "selectAll");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK), "selectFirstRow");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK), "selectLastRow");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK), "selectFirstColumn");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK), "selectLastColumn");
		// Adding the two distinct mask bits gives the same value as combining them with a bitwise
		// OR.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK + InputEvent.CTRL_DOWN_MASK),
				"selectFirstRowExtendSelection");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK + InputEvent.CTRL_DOWN_MASK),
				"selectLastRowExtendSelection");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK + InputEvent.CTRL_DOWN_MASK),
				"selectFirstColumnExtendSelection");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK + InputEvent.CTRL_DOWN_MASK),
				"selectLastColumnExtendSelection");
	}

	/**
	 * Heights are set once at once, then again after every later font change.
	 */
	static public void addFontChangeListener(final JScrollGrid scrollGrid) {
		GridUtilities.setRowHeight(scrollGrid);
		scrollGrid.addPropertyChangeListener("font", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Font font = (Font) evt.getNewValue();
				// This setFont passes the font that was just set, and java.beans change support
				// does not fire when old and new values are equal, so the listener does not
				// recurse. The casts below require DefaultStyleModel on the grid and both headers.
				scrollGrid.setFont(font);
				((DefaultStyleModel) scrollGrid.getGrid().getStyleModel()).getDefaultCellStyle().setFont(font);
				((DefaultStyleModel) scrollGrid.getRowHeader().getStyleModel()).getDefaultCellStyle().setFont(font);
				((DefaultStyleModel) scrollGrid.getColumnHeader().getStyleModel()).getDefaultCellStyle().setFont(font);
				GridUtilities.setRowHeight(scrollGrid);
			}
		});
	}

	/**
	 * Sets the current row height of both headers and also their default size, so both existing
	 * and new rows follow the font.
	 */
	static public void setRowHeight(JScrollGrid scrollGrid) {
		int rowHeight = WindowUtils.getFontHeightMax(scrollGrid, 9, 6);

		scrollGrid.getRowHeader().setRowHeight(rowHeight);
		scrollGrid.getColumnHeader().setRowHeight(rowHeight);
		setDefaultRowHeight(scrollGrid);
	}

	/**
	 * Updates only the default size used by the headers' row models, leaving the rows' current
	 * height as it is.
	 */
	static public void setDefaultRowHeight(JScrollGrid scrollGrid) {
		int rowHeight = WindowUtils.getFontHeightMax(scrollGrid, 9, 6);
		scrollGrid.getRowHeader().getRowModel().setDefaultSize(rowHeight);
		scrollGrid.getColumnHeader().getRowModel().setDefaultSize(rowHeight);
	}

	/**
	 * Suggests a column width in pixels. Without a Graphics object it returns 0.
	 */
	public static int getMaxStringWidthForColumn(Graphics g, KeySetColumnHeaderGridModel<?> 
        columnHeaderModel, KeySetGridModel<?> gridModel, int columnIndex) {
		if (g == null) {
			return 0;
		}

		FontMetrics metrics = g.getFontMetrics();
		IPropertyIdentity propertyIdentity = columnHeaderModel.getColumnIdentity(columnIndex);
		String columnName = propertyIdentity.getId();

		// Header text gets 30 pixels of padding, while cell text gets only 10, added below.
		int maxColumnWidth = (int) metrics.getStringBounds(columnName, g).getWidth() + 30;
		
		int maxStringWidth = (int) metrics.getStringBounds(columnName, g).getWidth();

		// no additional work for numeric data
		if (!propertyIdentity.getType().isNumerical()) {
			StringBuilder builder = new StringBuilder();

			// The builder is reused for each row that holds a multi-value list.
			for (int row = 0; row < gridModel.getRowCount(); row++) {
				try {
					Object object = gridModel.getValueAt(row, columnIndex);

					String displayString = null;
					if (object instanceof String) {
						displayString = (String) object;	
					} else if (object instanceof List) {
						List<?> list = (List<?>) object;

						if (list.size() == 1) {
							// A single-element list is shown by its only element, which must be a
							// String. A list with no elements yields no text and is ignored.
							displayString = (String) list.get(0);
						} else if (list.size() > 1) {
							displayString = PropertyUtils.createDelimitedString(builder, (List<?>) object);
						}
					}

					if (null != displayString) {
						maxStringWidth = Math.max((int) metrics.getStringBounds(displayString, g).getWidth(), maxStringWidth);
					}
				} catch (ClassCastException e) {
					// A cell whose value cannot be cast to String is skipped rather than ending
					// the scan.
					continue;
				}
			}
		}

		maxStringWidth += 10;
		
		// With a 50 pixel header and a 70 pixel widest cell, both sides are 80. With a 60 pixel
		// header and 40 pixel cells the header wins at 90. Numeric columns always get header width
		// plus 30.
		int maxWidth = Math.max(maxColumnWidth, maxStringWidth);
		return maxWidth;
	}

}
