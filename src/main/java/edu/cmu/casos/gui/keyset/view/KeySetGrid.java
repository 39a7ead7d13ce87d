/*
 * Shows the key set items in a JGrid whose rows are the visible items of a KeySetModel taken from
 * the grid model. Row count and row selection come from that model, while the anchor row comes
 * from the grid's selection model, and prepareRenderer combines both to colour each cell.
 * Selection can optionally be toggled by a mouse press anywhere on a row or by the space key.
 * Tooltips are delegated to an IKeySetToolTipProvider. setGridModel must be called before
 * rendering and before the toggle setters, since it sets keySetModel and creates the adapters
 * those setters register.
 */
package edu.cmu.casos.gui.keyset.view;

import edu.cmu.casos.gui.keyset.model.KeySetGridModel;
import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.ora.gui.matrixeditor.grid.AbstractGrid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import net.sf.jeppers.grid.CellStyle;
import net.sf.jeppers.grid.GridCellRenderer;
import net.sf.jeppers.grid.JGrid;

/**
 * The grid that displays the matrix values of key set items and attributes.
 *
 * @param <ItemType> the underlying item type - e.g. Agent or Resource
 */
public class KeySetGrid<ItemType> extends JGrid {

    /**
     * When true, the anchor row's background is focusRowColor, and its text is white unless the
     * row is also selected.
     */
    protected boolean highlightFocusRow = false;

    protected Color focusRowColor = AbstractGrid.SELECTED_BACKGROUND_COLOR;

    /**
     * When true, selected rows get selectedRowColor, except a selected anchor row when focus
     * highlighting is on.
     */
    protected boolean highlightSelectedRows = true;

    protected Color selectedRowColor = AbstractGrid.HIGHLIGHT_BACKGROUND_COLOR;
    /**
     * Off by default; enabling it through the setter registers toggleRowMouseAdapter.
     */
    protected boolean toggleSelectionWithMouseClickAnywhereOnRow = false;
    protected MouseAdapter toggleRowMouseAdapter;
    protected boolean toggleSelectionWithSpaceKeyPressedOnRow;
    protected KeyAdapter toggleRowKeyAdapter;
    protected KeySetModel<ItemType> keySetModel;
    /**
     * Font applied to every rendered cell; stored by setFont.
     */
    protected Font theFont;
    protected IKeySetToolTipProvider toolTipProvider;

    public KeySetGrid(int rowCount, int columnCount) {
        super(rowCount, columnCount);
        // A non-null tooltip text registers the grid with Swing's tooltip manager, so
        // getToolTipText(MouseEvent) is consulted.
        setToolTipText("");
        GridUtilities.configureExcelInputMap(this);
    }

    /**
     * Set the delegate for tooltips.
     */
    public void setToolTipProvider(IKeySetToolTipProvider provider) {
        this.toolTipProvider = provider;
    }

    public void scrollIntoView(ItemType item) {
        int rowIndex = 0;
        // Items are matched by reference and the row index counts only visible items, so an item
        // that is hidden or absent changes nothing.
        for (ItemType element : keySetModel.getVisibleItems()) {
            if (element == item) {
                super.ensureCellInVisibleRect(rowIndex, 0);
                // The whole row, from the first to the last column, becomes the grid selection.
                super.getSelectionModel().setSelectionRange(rowIndex, 0, rowIndex, super.getColumnCount() - 1);
                super.revalidate();
                super.repaint();
            }
            rowIndex++;
        }
    }

    /**
     * Overriden to support a delegate tooltip provider.
     */
    @Override
    public String getToolTipText(MouseEvent mouseEvent) {
        if (toolTipProvider != null) {
            int row = rowAtPoint(mouseEvent.getPoint());
            int col = columnAtPoint(mouseEvent.getPoint());
            // Points outside the model's rows or columns, where rowAtPoint or columnAtPoint
            // returns -1, yield no tooltip.
            return checkCoordinate(row, col) ? toolTipProvider.getToolTipText(row, col) : null;
        }
        return null;
    }

    /**
     * Flips the selection state of the row at the given index.
     *
     * @param rowIndex the row index of the row to toggle
     */
    protected void toggleRowSelection(int rowIndex) {
        // A negative index, for example a press below the last row, is ignored.
        if (rowIndex < 0) {
            return;
        }
        ItemType item = keySetModel.getVisibleElementAt(rowIndex);
        // Selection lives in the key set model, not the grid selection model; the item's current
        // state is inverted.
        boolean selectionState = !keySetModel.isSelected(item);
        keySetModel.setSelected(item, selectionState);
    }

    /**
     * The row count is the number of visible items in the key set model.
     */
    @Override
    public int getRowCount() {
        // Tracks the key set model's visible items, so filtering changes the grid's height.
        return (keySetModel.getVisibleItemCount());
    }

    @SuppressWarnings("unchecked")
    public void setGridModel(KeySetGridModel<ItemType> model) {
        super.setGridModel(model);
        keySetModel = model.getKeySetModel();
        // create the anonymous adapter so we don't pile up instances.
        toggleRowMouseAdapter = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent mEvent) {
                toggleRowSelection(rowAtPoint(mEvent.getPoint()));
            }
        };

        toggleRowKeyAdapter = new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent keyEvent) {
                if (keyEvent.getKeyChar() == ' ') {
                    // Space toggles the anchor row of the grid selection model.
                    toggleRowSelection(getSelectionModel().getAnchorRow());
                }
            }
        };
    }

    @Override
    public Component prepareRenderer(GridCellRenderer renderer, int row, int column) {
        Object value = gridModel.getValueAt(row, column);
        CellStyle style = styleModel.getCellStyle(row, column);
        // Selected means selected in the key set model, while the anchor comes from the grid
        // selection model.
        boolean isRowSelected = keySetModel.isVisibleRowSelected(row);
        boolean isRowAnchor = selectionModel.getAnchorRow() == row;

        Component rendererComponent = renderer.getRendererComponent(row, column, value, style, isRowSelected, isRowAnchor, this);
        // Text is white only on an unselected anchor row with focus highlighting on; every other
        // case is black.
        if (isRowSelected) {
            rendererComponent.setForeground(Color.BLACK);
        } else {
            if (isRowAnchor && isHighlightFocusRow()) {
                rendererComponent.setForeground(Color.WHITE);
            } else {
                rendererComponent.setForeground(Color.BLACK);
            }
        }
        Color bgColor = Color.white;

        // With the default settings (focus highlight off, selected highlight on), a selected
        // anchor row gets selectedRowColor, an unselected anchor stays white, and any other
        // selected row gets selectedRowColor.
        if (isRowAnchor && isRowSelected) {
            if (isHighlightFocusRow()) {
                bgColor = getFocusRowColor();
            } else if (isHighlightSelectedRows()) {
                bgColor = getSelectedRowColor();
            }
        } else if (isRowAnchor) {
            if (isHighlightFocusRow()) {
                bgColor = getFocusRowColor();
            }
        } else if (isRowSelected) {
            if (isHighlightSelectedRows()) {
                bgColor = getSelectedRowColor();
            }
        }
        rendererComponent.setBackground(bgColor);
        // Without a setFont call, each renderer keeps its own font.
        if (theFont != null) {
            rendererComponent.setFont(theFont);
        }
        return rendererComponent;
    }

    public boolean isHighlightFocusRow() {
        return highlightFocusRow;
    }

    /**
     * Sets whether to highlight the focus row.
     */
    public void setHighlightFocusRow(boolean highlightFocusRow) {
        this.highlightFocusRow = highlightFocusRow;
    }

    public Color getFocusRowColor() {
        return focusRowColor;
    }

    public void setFocusRowColor(Color focusRowColor) {
        this.focusRowColor = focusRowColor;
    }

    public Color getSelectedRowColor() {
        return selectedRowColor;
    }

    public void setSelectedRowColor(Color selectedRowColor) {
        this.selectedRowColor = selectedRowColor;
    }

    public boolean isHighlightSelectedRows() {
        return highlightSelectedRows;
    }

    public void setHighlightSelectedRows(boolean highlightSelectedRows) {
        this.highlightSelectedRows = highlightSelectedRows;
    }

    public boolean isToggleSelectionWithMouseClickAnywhereOnRow() {
        return toggleSelectionWithMouseClickAnywhereOnRow;
    }

    public void setToggleSelectionWithMouseClickAnywhereOnRow(boolean selectionWithMouseClickAnywhereOnRow) {
        this.toggleSelectionWithMouseClickAnywhereOnRow = selectionWithMouseClickAnywhereOnRow;
        // Remove the adapter if it is there
        removeMouseListener(toggleRowMouseAdapter);
        // Removing first means that enabling twice still registers the adapter only once.
        if (selectionWithMouseClickAnywhereOnRow) {
            addMouseListener(toggleRowMouseAdapter);
        }
    }

    public boolean isToggleSelectionWithSpaceKeyPressedOnRow() {
        return toggleSelectionWithSpaceKeyPressedOnRow;
    }

    public void setToggleSelectionWithSpaceKeyPressedOnRow(boolean selectionWithSpaceKeyPressedOnRow) {
        this.toggleSelectionWithSpaceKeyPressedOnRow = selectionWithSpaceKeyPressedOnRow;
        // Removed before being re-added, so repeated calls leave at most one registration.
        removeKeyListener(toggleRowKeyAdapter);
        if (selectionWithSpaceKeyPressedOnRow) {
            addKeyListener(toggleRowKeyAdapter);
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        this.theFont = font;
    }

    private boolean checkCoordinate(int rowIndex, int columnIndex) {
        // Bounds are checked against the grid model's own row and column counts.
        return rowIndex >= 0 && rowIndex < gridModel.getRowCount() && columnIndex >= 0 && columnIndex < gridModel.getColumnCount();
    }
}
