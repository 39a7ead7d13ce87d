package edu.cmu.casos.ora.gui.matrixeditor.panel;

import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.PropertyUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.matrixeditor.ClipboardDataArray;
import edu.cmu.casos.ora.gui.matrixeditor.IEditorPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.sf.jeppers.grid.GridModel;
import net.sf.jeppers.grid.GridModelEvent;
import net.sf.jeppers.grid.JScrollGrid;
import net.sf.jeppers.grid.SelectionModel;

import sun.swing.SwingUtilities2;

/**
 * General grid-based editor panel.
 * <p>
 * This class is abstract because it exists primarily to provide common behavior for subclasses.
 * <p>
 * This editor delegates many of the functions to the underlying GridModel.
 */
public abstract class AbstractEditorPanel extends JPanel implements IEditorPanel {

    protected final OraController oraController;

    protected AbstractEditorActionMapExtensions actionMapExtensions;

    private boolean triggeredEvent = false;

    public AbstractEditorPanel(OraController oraController) {
        super(new BorderLayout());
        this.oraController = oraController;
        this.setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    public OraController getOraController() {
        return oraController;
    }

    public boolean isTriggeredEvent() {
        return triggeredEvent;
    }

    public void setTriggeredEvent(boolean triggeredEvent) {
        this.triggeredEvent = triggeredEvent;
    }

    protected void configureActionMapExtensionsAfterGridCreated() {
        if (actionMapExtensions == null) {
            actionMapExtensions = new AbstractEditorActionMapExtensions(this);
        }
    }

    protected void configureScrollGridCornerComponent(Window parent, JScrollGrid scrollGrid) {
        JMenuItem copyItem = getOraController().getOraFrame().getMenuManager().createCopyMenuItem();

        JButton button = new JButton("");
        button.setIcon(copyItem.getIcon());
        button.setToolTipText("<html>Click to copy regions of the grid.");
        button.setBorder(null);

        final OkayCancelDialog copyDialog = new OkayCancelDialog(parent, Dialog.ModalityType.DOCUMENT_MODAL);

        copyDialog.setTitle("Copy Network Data");
        copyDialog.setOkayButtonText("Copy");

        final JCheckBox chkRowHeaders = new JCheckBox("Row headers", false);
        final JCheckBox chkColumnHeaders = new JCheckBox("Column headers", false);
        final JCheckBox chkGrid = new JCheckBox("Grid", false);

        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();

        panel.alignLeft("<html>Select what to copy to the clipboard:");
        panel.strut(10);
        panel.alignLeft(chkRowHeaders);
        panel.alignLeft(chkColumnHeaders);
        panel.alignLeft(chkGrid);

        copyDialog.setValidateListener(new OkayCancelDialog.ValidateListener() {
            public boolean validate() {
                if (!(chkGrid.isSelected() || chkRowHeaders.isSelected() || chkColumnHeaders.isSelected())) {
                    JOptionPane.showMessageDialog(AbstractEditorPanel.this, "Please select a region to copy.", "No Selection", JOptionPane.INFORMATION_MESSAGE);
                    return false;
                }
                return true;
            }
        });

        copyDialog.setCenterComponent(panel);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {

                copyDialog.pack();
                copyDialog.setLocationRelativeTo(AbstractEditorPanel.this);
                copyDialog.setVisible(true);
                if (copyDialog.isOkay()) {
                    copyRegionToClipboard(getAllRegion(),
                            chkGrid.isSelected() ? scrollGrid.getGrid().getGridModel() : null,
                            chkRowHeaders.isSelected() ? scrollGrid.getRowHeader().getGridModel() : null,
                            chkColumnHeaders.isSelected() ? scrollGrid.getColumnHeader().getGridModel() : null);
                }
            }
        });

        scrollGrid.setCorner(button);
    }

    public Transferable createTransferable() {
        Transferable transferable = null;
        try {
            BusyCursor.set(this);
            // This copies only the main grid values of the selection. The header models are passed
            // as null, so no headers are included.
            transferable = createTransferable(getSelectedRegion(), this.getGridModel(), null, null);
        }
        finally {
            BusyCursor.clear(this);
        }
        return transferable;
    }

    /**
     * Create a StringSelection object for moving the given region to the clipboard
     *
     * @param sr             the Region to copy
     * @param grid           a grid model with the main data
     * @param rowHeaders     the model for the row headers
     * @param columnHeaders  the model for the column headers
     * @return StringSelection with the data
     */
    protected Transferable createTransferable(Region sr, GridModel grid, GridModel rowHeaders, GridModel columnHeaders) {
        StringBuilder allSelected = new StringBuilder();

        //  Columns are header row, then grid
        if (columnHeaders != null) {
            // Each header row of the column header model becomes one text line. Here the loop
            // variable col counts header rows and row counts grid columns.
            for (int col = 0; col < columnHeaders.getRowCount(); col++) {
                //  Row header column names
                if (rowHeaders != null) {
                    // This leaves one empty tab-separated cell per row-header column, so the
                    // column labels line up with the grid columns below them.
                    for (int c = 0; c < rowHeaders.getColumnCount(); c++) {
                        allSelected.append("\t");
                    }
                }

                for (int row = sr.firstCol; row <= sr.lastCol; row++) {
                    if (row > sr.firstCol) {
                        allSelected.append("\t");
                    }
                    allSelected.append(columnHeaders.getValueAt(col, row));
                }
                allSelected.append("\n");
            }
        }

        // This builder is only passed to PropertyUtils for list values and is never appended to
        // the output.
        StringBuilder nodes = new StringBuilder();

        for (int rowIndex = sr.firstRow; rowIndex <= sr.lastRow; rowIndex++) {
            //  Row headers
            // Get the values from all of the row headers cols for this row
            if (rowHeaders != null) {
                for (int c = 0; c < rowHeaders.getColumnCount(); c++) {
                    if (c > 0) {
                        allSelected.append("\t");
                    }
                    allSelected.append(rowHeaders.getValueAt(rowIndex, c));
                }
            }

            if (grid != null) {
                // This tab separates the last row-header cell from the first grid cell.
                if (rowHeaders != null) {
                    allSelected.append("\t");
                }

                for (int colIndex = sr.firstCol; colIndex <= sr.lastCol; colIndex++) {
                    //  Grid values
                    Object value = grid.getValueAt(rowIndex, colIndex);
                    if (value != null) {
                        if (value instanceof Boolean) {
                            allSelected.append(((Boolean) value).booleanValue() ? "1" : "0"); // bool -> 1/0
                        }
                        else if (value instanceof String) {
                            allSelected.append(value);      // string -> string
                        }
                        else if (value instanceof List) {
                            allSelected.append(PropertyUtils.createDelimitedString(nodes, (List) value));
                        }
                        else if (value instanceof Float) {
                            // If we can represent as an int, use int
                            float fl = (Float) value;
                            // Whole floats are written without a decimal point, so 3.0f becomes
                            // "3" while 2.5f stays "2.5".
                            allSelected.append(fl == (int) fl ? Integer.toString((int) fl) : value.toString());
                        }
                        else {
                            allSelected.append(value.toString());   // default -> toString()
                        }
                    }
                    // A null cell still gets its tab separator, so every line keeps the same
                    // number of fields.
                    if (colIndex < sr.lastCol) {
                        allSelected.append("\t");
                    }
                }
            }
            // When only column headers are copied, no empty lines are written for the body rows.
            if (grid != null || rowHeaders != null) {
                allSelected.append("\n");
            }
        }

        return new StringSelection(allSelected.toString());
    }


    /**
     * Copy selected range data to clipboard.
     *
     * @param mainGridModel     the model with the main data, or null
     * @param rowHeaderModel    the model for the row headers, or null
     * @param columnHeaderModel the model for the column headers, or null
     * @return true if the copy succeeded
     */
    protected boolean copySelectedRegionToClipboard(GridModel mainGridModel, GridModel rowHeaderModel, GridModel columnHeaderModel) {
        return copyRegionToClipboard(getSelectedRegion(), mainGridModel, rowHeaderModel, columnHeaderModel);
    }

    protected boolean copyRegionToClipboard(Region sr, GridModel mainGridModel, GridModel rowHeaderModel, GridModel columnHeaderModel) {
        // This returns false, rather than throwing, when the caller may not access the system
        // clipboard.
        if (!SwingUtilities2.canAccessSystemClipboard()) {
            return false;
        }

        Clipboard clipboard = getToolkit().getSystemClipboard();
        if (clipboard == null) {
            return false;
        }

        Transferable transf = createTransferable(sr, mainGridModel, rowHeaderModel, columnHeaderModel);

        if (transf == null) {
            return false;
        }

        // No clipboard owner is registered, so nothing is notified if the contents are later
        // replaced.
        clipboard.setContents(transf, null);

        return true;
    }

    /**
     * Paste clipboard data (assuming it's in grid-defined format).
     *
     * @param data the data to parse
     * @return true if parsed okay
     */
    public boolean pasteFromClipboard(String data) {
        try {
            ClipboardDataArray cd = parseClipboardData(data);
            if (cd == null) {
                return false;
            }

            // The grid may be resized before any values are written. A cancel here aborts the
            // paste with the grid unchanged.
            ExpandResult expandResult = expandPasteFromClipboard(cd);
            if (expandResult == ExpandResult.CANCELED) {
                return false;
            }

            doPasteFromClipboard(cd);
            if (expandResult == ExpandResult.EXPANDED) {
                // The panel is only updated after the paste when the grid really grew.
                update();
            }
            repaint();

            return true;
        }
        catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(getParent(), "The data you tried to paste has an unrecognized format.", "Invalid Data Format", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
        catch (ClipboardDataArray.FormatException e) {
            JOptionPane.showMessageDialog(getParent(), "The data you pasted was not rectangular.", "Invalid Data Format", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
        return false;
    }

    public ExpandResult expandPasteFromClipboard(ClipboardDataArray cd) {
        int col, row;
        GridModel gridModel = getGridModel();
        int iTargetGridModelRow = gridModel.getRowCount();
        int iTargetGridModelCol = gridModel.getColumnCount();

        // The paste anchor is clamped into the grid. A selection index of -1, for no selection,
        // becomes 0.
        int firstTargetGridModelRow = boundedValue(getSelectionModel().getFirstSelectedRow(), 0, iTargetGridModelRow - 1);
        int firstTargetGridModelCol = boundedValue(getSelectionModel().getFirstSelectedColumn(), 0, iTargetGridModelCol - 1);

        int iSourceDataModelCol  = cd.getCols();
        int iSourceDataModelRow = cd.getRows();

        // Extent of the pasted data, measured from the start of the grid
        row = iSourceDataModelRow + firstTargetGridModelRow;
        col = iSourceDataModelCol + firstTargetGridModelCol;

        if ((col > iTargetGridModelCol) || (row > iTargetGridModelRow)) {
            if (promptExpandPasteFromClipboard() == ExpandResult.CANCELED) {
                return ExpandResult.CANCELED;
            }

            // If expand returns false, the result falls through to NOT_EXPANDED even though the
            // user agreed.
            if (expand(firstTargetGridModelCol, firstTargetGridModelRow, iSourceDataModelCol, iSourceDataModelRow)) {
                return ExpandResult.EXPANDED;
            }
        }
        return ExpandResult.NOT_EXPANDED;
    }

    protected ExpandResult promptExpandPasteFromClipboard() {
        int result = JOptionPane.showConfirmDialog(this.getParent(),
                "<html>The data you are pasting exceeds the boundaries of the current network.<br>Do you want to " +
                "expand the size of the source and/or target nodesets of this network to match?<br><br>Note all " +
                "networks using these entity classes will be affected.", "Expand Network?", JOptionPane.OK_CANCEL_OPTION);

        // Only an explicit OK counts as consent to expand. Closing the dialog returns CLOSED_OPTION
        // and is treated as cancelling.
        return result == JOptionPane.OK_OPTION ? ExpandResult.EXPANDED : ExpandResult.CANCELED;
    }

    /**
     * Paste clipboard data (assuming it's in grid-defined format).
     *
     * @param cd the data holder
     */
    public void doPasteFromClipboard(ClipboardDataArray cd) {
        // Since we'll adjust this as we go, remember the bounds to select at the end
        Region pasteRegion = getSelectedRegion();
        // Values are written from the clamped top-left of the selection. The selection's own size
        // is ignored and the clipboard size decides the extent.
        int firstRow = pasteRegion.firstRow;
        int firstCol = pasteRegion.firstCol;

        int iSrcColumns = cd.getCols();
        int iSrcRows = cd.getRows();

        for (int row = 0; row < iSrcRows; row++) {
            for (int col = 0; col < iSrcColumns; col++) {
                try {
                    getGridModel().setValueAt(cd.get(row, col), row + firstRow, col + firstCol);
                }
                catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }

        //  Sync up new cell selection range
        pasteRegion.firstRow = firstRow;
        pasteRegion.firstCol = firstCol;
        // The new selection covers exactly the pasted block. For example, a 2×3 block at (4,1)
        // selects rows 4 to 5 and columns 1 to 3.
        pasteRegion.lastRow = firstRow + iSrcRows - 1;
        pasteRegion.lastCol = firstCol + iSrcColumns - 1;

        // Cause the newly added cells to be selected, where we just pasted
        getSelectionModel().setSelectionRange(pasteRegion.firstRow, pasteRegion.firstCol, pasteRegion.lastRow, pasteRegion.lastCol);

        // Make the grid model fire an event saying it changed, so the network will update
        getGridModel().fireGridChanged(pasteRegion.createGridModelEvent(1));
    }


    public SelectionModel getSelectionModel() {
        return getGrid().getSelectionModel();
    }

    public void clearSelectedCells() {
        setSelectedCells(null);
    }

    /**
     * Fill selected range based on the border in a given direction.
     *
     * @param fillDirection the border to fill from (TOP, BOTTOM, LEFT or RIGHT, as defined in the SwingConstants class)
     */
    protected void fillFromBorder(int fillDirection) {
        Region sr = getSelectedRegion();
        //  Get the border cells
        Object border[] = getBorderValues(sr, fillDirection);
        //  Fill in
        fillFromBorder(sr, border, fillDirection);
    }

    /**
     * Get the border values in the given direction.
     *
     * @param sr            specified region
     * @param fillDirection border of values to return as defined by the SwingConstants class
     * @return an array of border values
     */
    protected Object[] getBorderValues(Region sr, int fillDirection) {
        Object values[] = null;

        GridModel model = getGridModel();
        int ix = 0;
        // TOP and BOTTOM give one value per column, from the first or last selected row. LEFT and
        // RIGHT give one value per row, from the first or last selected column.
        if (SwingConstants.TOP == fillDirection || SwingConstants.BOTTOM == fillDirection) {
            values = new Object[sr.width()];
            int row = (SwingConstants.TOP == fillDirection) ? sr.firstRow : sr.lastRow;
            for (int col = sr.firstCol; col <= sr.lastCol; col++) {
                values[ix++] = model.getValueAt(row, col);
            }
        }
        else if (SwingConstants.LEFT == fillDirection || SwingConstants.RIGHT == fillDirection) {
            values = new Object[sr.height()];
            int col = (SwingConstants.LEFT == fillDirection) ? sr.firstCol : sr.lastCol;
            for (int row = sr.firstRow; row <= sr.lastRow; row++) {
                values[ix++] = model.getValueAt(row, col);
            }
        }
        return values;
    }

    /**
     * Fill the selected region with row or column values.
     *
     * @param sr            selected region
     * @param border        spread values
     * @param fillDirection fill direction
     */
    private void fillFromBorder(Region sr, Object border[], int fillDirection) {

        GridModel model = getGridModel();
        boolean acrossRow = ((SwingConstants.LEFT == fillDirection) || (SwingConstants.RIGHT == fillDirection));

        for (int row = sr.firstRow; row <= sr.lastRow; row++) {
            for (int col = sr.firstCol; col <= sr.lastCol; col++) {
                // For a left or right fill the value is chosen by row offset, otherwise by column
                // offset. The border cells themselves are overwritten with their own values.
                int ix = (acrossRow) ? (row - sr.firstRow) : (col - sr.firstCol);
                model.setValueAt(border[ix], row, col);
            }
        }
        this.getGridModel().fireGridChanged(sr.createGridModelEvent(1));
    }


    /**
     * Show the context menu for the selected cells
     */
    public void showSelectedCellContextMenu(MouseEvent e) {
        // Add these lazily; we can't do it in the constructor, because the Grid isn't created yet
        if (actionMapExtensions == null) {
            actionMapExtensions = new AbstractEditorActionMapExtensions(this);
        }

        Point locationOnScreen = e.getLocationOnScreen();

        Point point = new Point(locationOnScreen);
        SwingUtilities.convertPointFromScreen(point, getGrid());

        int row = getGrid().rowAtPoint(point);
        int col = getGrid().columnAtPoint(point);
        // The menu appears only when the click lands inside the current selection. A click
        // elsewhere shows nothing.
        if (getSelectionModel().isSelected(row, col)) {
            JPopupMenu menu = new JPopupMenu();

            configureSelectedCellContextMenu(menu);

            if (menu.getComponentCount() > 0) {
                // The screen point is converted again, this time relative to the panel, because
                // the menu is shown relative to this panel and not the grid.
                SwingUtilities.convertPointFromScreen(locationOnScreen, this);

                // Set location / show it
                menu.show(this, locationOnScreen.x, locationOnScreen.y);
                // Make sure it redraws
                repaint();
            }
        }
    }

    protected void configureSelectedCellContextMenu(JPopupMenu menu) {
        menu.add(actionMapExtensions.createCopyMenuItem());
        menu.add(actionMapExtensions.createPasteMenuItem());
        addFillMenuItems(menu);
    }

    protected boolean addFillMenuItems(JPopupMenu menu) {
        Region sr = getSelectedRegion();
        // Fill items are offered only for a direction that has more than one cell to fill into.
        // The return value tells subclasses whether a separator was added.
        if (sr.height() > 1 || sr.width() > 1) {
            menu.addSeparator();
            if (sr.height() > 1) {
                menu.add(actionMapExtensions.FILL_DOWN_CELLS_ACTION);
                menu.add(actionMapExtensions.FILL_UP_CELLS_ACTION);
            }
            if (sr.width() > 1) {
                menu.add(actionMapExtensions.FILL_RIGHT_CELLS_ACTION);
                menu.add(actionMapExtensions.FILL_LEFT_CELLS_ACTION);
            }
            return true;
        }
        return false;
    }

    /**
     * Set the selected cells to the given value.
     *
     * @param value a value or null
     */
    public void setSelectedCells(Object value) {
        Region sr = getSelectedRegion();
        for (int row = sr.firstRow; row <= sr.lastRow; row++) {
            for (int col = sr.firstCol; col <= sr.lastCol; col++) {
                // Passing null clears the cells. This is how clearSelectedCells works.
                getGridModel().setValueAt(value, row, col);
            }
        }
        getGridModel().fireGridChanged(sr.createGridModelEvent(1));
    }

    /**
     * Return the bounds of the selected region.
     *
     * @return Region of the selected cells in grid rows and columns
     */
    protected Region getSelectedRegion() {
        Region sr = new Region();
        // Each bound is clamped into the grid, so an empty selection (-1) becomes cell 0,0. On an
        // empty grid, max is -1, so the values come out as -1.
        sr.firstRow = boundedValue(getSelectionModel().getFirstSelectedRow(), 0, getGridModel().getRowCount() - 1);
        sr.lastRow = boundedValue(getSelectionModel().getLastSelectedRow(), 0, getGridModel().getRowCount() - 1);
        sr.firstCol = boundedValue(getSelectionModel().getFirstSelectedColumn(), 0, getGridModel().getColumnCount() - 1);
        sr.lastCol = boundedValue(getSelectionModel().getLastSelectedColumn(), 0, getGridModel().getColumnCount() - 1);
        return sr;
    }

    /**
     * Return the bounds of the entire grid
     *
     * @return Region of the entire area
     */
    protected Region getAllRegion() {
        Region sr = new Region();
        sr.firstRow = 0;
        // On an empty grid lastRow and lastCol are -1, so loops over this region run zero times.
        sr.lastRow    = getGridModel().getRowCount() - 1;
        sr.firstCol = 0;
        sr.lastCol = getGridModel().getColumnCount() - 1;
        return sr;
    }

    /**
     * Given an int, if it falls outside the bounds (min/max), return the bound
     */
    private int boundedValue(int ix, int min, int max) {
        // The max bound is checked first, so when max is less than min, as on an empty grid, min
        // is returned.
        if (ix > max) {
            return max;
        }
        if (ix < min) {
            return min;
        }
        return ix;
    }

    /**
     * Simple convenience class to calculate height/width of the selection region.
     */
    protected class Region {
        public int firstRow, lastRow;
        public int firstCol, lastCol;

        public int width()        {
            return lastCol - firstCol + 1;
        }

        public int height() {
            return lastRow - firstRow + 1;
        }

        public boolean contains(int row, int col) {
            return row >= firstRow && row <= lastRow && col >= firstCol && col <= lastCol;
        }


        public GridModelEvent createGridModelEvent(int type) {
            return new GridModelEvent(getGridModel(), type, firstRow, firstCol, lastRow, lastCol);
        }
    }

    public static enum ExpandResult { CANCELED, EXPANDED, NOT_EXPANDED }
}
