/*
 * Provides the shared cell-editing behaviour of a matrix editor panel built on a jeppers grid.
 * Subclasses supply the grid, its model, the value to set, clipboard parsing, model expansion and
 * refresh, and this class turns the current selection into set, clear, fill-down, copy and paste
 * operations. Each operation reads the selection through getSelectedRegion, which clamps it to the
 * model's bounds, then writes cells through the grid model. Paste runs parse, then optional
 * expansion behind a confirmation dialog, then the write, and calls update only when the model was
 * expanded. The actions and copy/paste menu items are built once in the constructor and reused by
 * the context menu.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel;

import edu.cmu.casos.OraUI.MatrixEditor.ClipboardDataArray;
import edu.cmu.casos.OraUI.MatrixEditor.Header.AbstractResizeableGridHeader;
import edu.cmu.casos.OraUI.controller.OraController;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.sf.jeppers.grid.AbstractGridModel;
import net.sf.jeppers.grid.GridModelEvent;
import net.sf.jeppers.grid.JGrid;
import net.sf.jeppers.grid.JScrollGrid;
import net.sf.jeppers.grid.SelectionModel;

/**
 * AbstractEditorPanel defines the basic interface requirements for editing
 * in Editor Tab, subclasses that want to take advantage of these functions
 * should implement their particular functionalities.
 */
public abstract class AbstractEditorPanel extends JPanel {
    /**
     * Each action calls back into the overridable methods, so a subclass override of
     * setSelectedCells, clearSelectedCells or fillDownCells is what runs when the action fires.
     */
    protected final AbstractAction SET_SELECTED_CELLS_ACTION;
    protected final AbstractAction CLEAR_SELECTED_CELLS_ACTION;
    protected final AbstractAction FILL_DOWN_CELLS_ACTION;
    protected final JMenuItem COPY_MENU_ITEM;
    protected final JMenuItem PASTE_MENU_ITEM;

    protected OraController controller;
    protected JScrollGrid scrollGrid;
    protected Box topPanel;

    public AbstractEditorPanel(OraController controller) {
        this.controller = controller;
        setBorder(new EmptyBorder(5,5,5,5));

        //Initialize some GUI widgets.
        SET_SELECTED_CELLS_ACTION = new AbstractAction("Set") {
            public void actionPerformed(ActionEvent e) {
                setSelectedCells(getNewValue());
            }
        };

        CLEAR_SELECTED_CELLS_ACTION = new AbstractAction("Clear") {
            public void actionPerformed(ActionEvent e) {
                clearSelectedCells();
            }
        };

        FILL_DOWN_CELLS_ACTION = new AbstractAction("Fill Down") {
            public void actionPerformed(ActionEvent e) {
                fillDownCells();
            }
        };
        // The Ctrl+D accelerator is stored on the action itself, so any menu item built from it
        // shows and responds to that key.
        FILL_DOWN_CELLS_ACTION.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK));

        // The copy and paste items come from the frame's menu manager, so the controller and its
        // frame must already exist when a panel is constructed; a null controller fails here with
        // a NullPointerException.
        COPY_MENU_ITEM = controller.getOraFrame().getMenuManager().createCopyMenuItem();
        PASTE_MENU_ITEM = controller.getOraFrame().getMenuManager().createPasteMenuItem();
    }

    public abstract JGrid getGrid();
    public abstract AbstractGridModel getGridModel();

    public void selectAll() {
        // Selects from cell (0,0) to the last row and column index; with an empty model the last
        // indexes passed are -1.
        getSelectionModel().setSelectionRange(0, 0, getGridModel().getRowCount() - 1, getGridModel().getColumnCount() - 1);
        repaint();
    }

    /**
     * Serializes the selected rectangle as tab-separated text with one newline-terminated line per
     * row; null cells become empty fields and Booleans become 1 or 0. Example: a 2x2 selection
     * holding true, null / 3, false yields "1\t\n3\t0\n".
     */
    public Transferable createTransferable() {
        Region selectedRegion = getSelectedRegion();

        // The wait cursor is shown while the loop runs and is reset to the default before the
        // selection is returned.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));

        StringBuilder sb = new StringBuilder();
        for (int r = selectedRegion.firstRow; r <= selectedRegion.lastRow; ++ r) {
            for (int c = selectedRegion.firstCol; c <= selectedRegion.lastCol; ++ c) {
                Object value = getGridModel().getValueAt(r, c);
                if (value != null) {
                    if (value instanceof Boolean) {
                        sb.append(((Boolean) value).booleanValue() ? "1" : "0");
                    } else {
                        sb.append(value);
                    }
                }
                if (c < selectedRegion.lastCol) {
                    sb.append("\t");
                }
            }
            sb.append("\n");
        }

        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        return new StringSelection(sb.toString());
    }

    /**
     * Returns true only after data was written; a null parse result, a canceled expansion or a
     * parse exception leaves the grid untouched and returns false. Format errors are reported in
     * dialogs instead of propagating to the caller.
     */
    public boolean pasteFromClipboard(String clipboardData) {
        boolean result = false;
        try {
            ClipboardDataArray clipboardDataArray = parseClipboardData(clipboardData);
            if (clipboardDataArray == null) {
                return result;
            }

            ExpandResult expandResult = expandPasteFromClipboard(clipboardDataArray);
            if (expandResult == ExpandResult.CANCELED) {
                return result;
            }

            doPasteFromClipboard(clipboardDataArray);
            // The refresh runs after the cells are written, so the subclass redraws with both the
            // new size and the pasted values.
            if (expandResult == ExpandResult.EXPANDED) {
                update();
            }
            result = true;
            repaint();
        } catch(NumberFormatException ex) {
            JOptionPane.showMessageDialog(
                    getParent(),
                    "The data you tried to paste has an unrecognized format.",
                    "Invalid Data Format",
                    JOptionPane.ERROR_MESSAGE
            );
            ex.printStackTrace();
        } catch (ClipboardDataArray.FormatException ex) {
            JOptionPane.showMessageDialog(
                    getParent(),
                    "The data you pasted was not rectangular.",
                    "Invalid Data Format",
                    JOptionPane.ERROR_MESSAGE
            );
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Anchors the block at the clamped top-left of the selection and prompts only if it overflows
     * the model. Example: with 5 columns, anchor column 3 and 3 clipboard columns, 3+3=6>5, so the
     * dialog appears. If the user confirms but expand returns false, NOT_EXPANDED is returned and
     * the paste proceeds anyway.
     */
    public ExpandResult expandPasteFromClipboard(ClipboardDataArray clipboardDataArray) {
        int rowCount = getGridModel().getRowCount();
        int columnCount = getGridModel().getColumnCount();

        int firstRow = boundedValue(getSelectionModel().getFirstSelectedRow(), 0, rowCount - 1);
        int firstCol = boundedValue(getSelectionModel().getFirstSelectedColumn(), 0, columnCount - 1);

        int clipboardCols = clipboardDataArray.getCols();
        int clipboardRows = clipboardDataArray.getRows();

        if (firstCol + clipboardCols > columnCount || firstRow + clipboardRows > rowCount) {
            ExpandResult expand = promptExpandPasteFromClipboard();
            if (expand == ExpandResult.CANCELED) {
                return ExpandResult.CANCELED;
            }
            if (expand(firstCol, firstRow, clipboardCols, clipboardRows)) {
                return ExpandResult.EXPANDED;
            }
        }
        return ExpandResult.NOT_EXPANDED;
    }

    /**
     * Any answer other than CANCELED lets expansion go ahead; subclasses can override this method
     * to replace the dialog.
     */
    protected ExpandResult promptExpandPasteFromClipboard() {
        int cancel = JOptionPane.showConfirmDialog(
                getParent(),
                "<html>The data you are pasting exceeds the boundaries of the current network.<br>Do you want to expand the size of the source and/or target node classes of this network to match?<br><br>Note all networks using these entity classes will be affected.",
                "Expand Network?",
                JOptionPane.OK_CANCEL_OPTION
        );
        // Only an explicit OK expands; closing the dialog returns CLOSED_OPTION and aborts like
        // Cancel.
        if (cancel != JOptionPane.OK_OPTION) {
            return ExpandResult.CANCELED;
        } else {
            return ExpandResult.EXPANDED;
        }
    }

    /**
     * Writes the clipboard block cell by cell starting at the selection's top-left. Any
     * IndexOutOfBoundsException from a single write is printed and skipped, so the remaining cells
     * are still written.
     */
    public void doPasteFromClipboard(ClipboardDataArray clipboardDataArray) {
        Region selectedRegion = getSelectedRegion();

        int firstRow = selectedRegion.firstRow;
        int firstCol = selectedRegion.firstCol;

        int clipboardCols = clipboardDataArray.getCols();
        int clipboardRows = clipboardDataArray.getRows();

        for (int row = 0; row < clipboardRows; ++row) {
            for (int col = 0; col < clipboardCols; ++col) {
                try {
                    getGridModel().setValueAt(clipboardDataArray.get(row, col), row + firstRow, col + firstCol);
                } catch(IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
            }
        }
        selectedRegion.firstRow = firstRow;
        selectedRegion.firstCol = firstCol;
        // The selection is then reset to cover exactly the pasted block. Example: anchor (2,1)
        // with a 3-row by 2-column block gives last row 4 and last column 2.
        selectedRegion.lastRow = firstRow + clipboardRows - 1;
        selectedRegion.lastCol = firstCol + clipboardCols - 1;

        getSelectionModel().setSelectionRange(selectedRegion.firstRow,selectedRegion.firstCol,selectedRegion.lastRow,selectedRegion.lastCol);
        selectedRegion.createGridModelEvent(1);
    }

    /**
     * Returning null aborts the paste without a message; the declared exceptions are turned into
     * error dialogs by pasteFromClipboard.
     */
    protected abstract ClipboardDataArray parseClipboardData(String clipboardData) throws NumberFormatException, ClipboardDataArray.FormatException;

    /**
     * Must return whether the model actually grew, because only a true result leads to update
     * being called.
     */
    protected abstract boolean expand(int firstCol, int firstRow, int clipboardCols, int clipboardRows);

    /**
     * Called after a paste that expanded the model, once the new values are already written.
     */
    protected abstract void update();

    public SelectionModel getSelectionModel() {
        return getGrid().getSelectionModel();
    }

    public void clearSelectedCells() {
        // Clearing writes the empty string rather than null, because setSelectedCells ignores a
        // null value.
        setSelectedCells("");
    }

    /**
     * Copies the first selected row's values into every lower selected row, column by column.
     * Example: rows 0–2, columns 1–2 with row 0 holding a, b leaves rows 1 and 2 holding a, b. A
     * single-row selection writes nothing but still fires the change event.
     */
    public void fillDownCells() {
        Region selectedRegion = getSelectedRegion();
        Object[] values = new Object[selectedRegion.lastCol - selectedRegion.firstCol + 1];

        for (int col = selectedRegion.firstCol; col <= selectedRegion.lastCol; ++ col) {
            values[col - selectedRegion.firstCol] = getGridModel().getValueAt(selectedRegion.firstRow, col);
        }

        for (int row = selectedRegion.firstRow + 1; row <= selectedRegion.lastRow; ++ row) {
            for (int col = selectedRegion.firstCol; col <= selectedRegion.lastCol; ++ col) {
                getGridModel().setValueAt(values[col - selectedRegion.firstCol], row, col);
            }
        }
        getGridModel().fireGridChanged(selectedRegion.createGridModelEvent(1));
    }

    /**
     * Shows the menu only when the clicked cell is inside the current selection and at least one
     * entry was added. The screen point is converted twice: into grid coordinates for hit-testing,
     * and into this panel's coordinates for placing the menu.
     */
    public void showSelectedCellContextMenu(MouseEvent e) {
        Point location = e.getLocationOnScreen();
        Point gridLocation = new Point(location);
        SwingUtilities.convertPointFromScreen(gridLocation, getGrid());

        int rowIndex = getGrid().rowAtPoint(gridLocation);
        int columnIndex = getGrid().columnAtPoint(gridLocation);

        if (getSelectionModel().isSelected(rowIndex, columnIndex)) {
            JPopupMenu menu = new JPopupMenu();
            configureSelectedCellContextMenu(menu);
            if (menu.getComponentCount() > 0) {
                SwingUtilities.convertPointFromScreen(location, this);
                menu.show(this, location.x, location.y);
                repaint();
            }
        }
    }

    /**
     * Fill Down is offered only when the selection spans more than one row.
     */
    protected void configureSelectedCellContextMenu(JPopupMenu menu) {
        menu.add(COPY_MENU_ITEM);
        menu.add(PASTE_MENU_ITEM);
        Region selectedRegion = getSelectedRegion();
        if (selectedRegion.lastRow > selectedRegion.firstRow) {
            menu.add(FILL_DOWN_CELLS_ACTION);
        }
    }

    /**
     * Adds nothing by default.
     */
    protected void configureSelectedCellContextMenu(AbstractResizeableGridHeader header, JPopupMenu menu) {
        /* Do nothing by default, override if necessary. */
    }

    /**
     * Supplies the value written by the Set action; returning null makes Set do nothing.
     */
    public abstract Object getNewValue();

    /**
     * A null value returns before anything is written or any event is fired.
     */
    public void setSelectedCells(Object newValue) {
        if (newValue == null) {
            return;
        }
        Region selectedRegion = getSelectedRegion();

        for (int row = selectedRegion.firstRow; row <= selectedRegion.lastRow; ++ row) {
            for (int col = selectedRegion.firstCol; col <= selectedRegion.lastCol; ++ col) {
                getGridModel().setValueAt(newValue, row, col);
            }
        }
        getGridModel().fireGridChanged(selectedRegion.createGridModelEvent(1));
    }

    /**
     * Builds a fresh Region on each call with every bound clamped into the model's index range.
     * Example: with 10 rows, a reported row range of -1 to 12 becomes 0 to 9.
     */
    protected Region getSelectedRegion() {
        Region region = new Region();
        region.firstRow = boundedValue(getSelectionModel().getFirstSelectedRow(), 0, getGridModel().getRowCount() - 1);
        region.lastRow = boundedValue(getSelectionModel().getLastSelectedRow(), 0, getGridModel().getRowCount() - 1);
        region.firstCol = boundedValue(getSelectionModel().getFirstSelectedColumn(), 0, getGridModel().getColumnCount() - 1);
        region.lastCol = boundedValue(getSelectionModel().getLastSelectedColumn(), 0, getGridModel().getColumnCount() - 1);
        return region;
    }

    /**
     * The upper limit is checked first, so for an empty model, where the upper limit is -1, any
     * value of 0 or more becomes -1.
     */
    private int boundedValue(int value, int lowerLimitIndex, int upperLimitIndex) {
        if (value > upperLimitIndex) {
            return upperLimitIndex;
        } else if (value < lowerLimitIndex) {
            return lowerLimitIndex;
        }
        return value;
    }

    /**
     * Region defines a rectangular selected region in a matrix grid.
     */
    protected class Region {
        /**
         * Inclusive bounds copied from the selection; changing them does not move the selection
         * itself.
         */
        public int firstRow;
        public int lastRow;
        public int firstCol;
        public int lastCol;

        /**
         * Inclusive on all four sides.
         */
        public boolean contains(int row, int col) {
            return row >= firstRow && row <= lastRow && col >= firstCol && col <= lastCol;
        }

        /**
         * The event covers the whole rectangle; eventType is passed through unchanged, and every
         * caller here passes 1.
         */
        public GridModelEvent createGridModelEvent(int eventType) {
            return new GridModelEvent(getGridModel(), eventType, firstRow, firstCol, lastRow, lastCol);
        }
    }

    /**
     * CANCELED stops the paste, EXPANDED makes the paste call update after writing, and
     * NOT_EXPANDED pastes without a refresh.
     */
    public enum ExpandResult {
        CANCELED,
        EXPANDED,
        NOT_EXPANDED
    }
}
