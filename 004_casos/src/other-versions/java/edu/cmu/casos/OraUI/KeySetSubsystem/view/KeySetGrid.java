/*
 * Shows a KeySetModel as a JGrid whose rows are the model's visible items. Each row is drawn by
 * the item's own selected flag, not by the grid's selection. setGridModel links the key set model
 * and builds a mouse adapter and a key adapter that flip an item's flag. The two toggle setters
 * attach or detach those adapters, so setGridModel must run before either setter. prepareRenderer
 * reads the flag and the selection anchor for every cell to choose colours, and applies the font
 * kept by setFont.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetGridModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetItem;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.AbstractGrid;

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

public class KeySetGrid extends JGrid {

    /**
     * Taken from the grid model in setGridModel; getRowCount and prepareRenderer both read it, so
     * both need that call first.
     */
    protected KeySetModel<?> keySetModel;

    protected boolean                    highlightSelectedRow        = false;
    protected Color                      selectedRowColor            = AbstractGrid.SELECTED_BACKGROUND_COLOR;
    protected boolean                    toggleSelectionWithMouseClickAnywhereOnRow;
    protected MouseAdapter              toggleRowMouseAdapter;
    protected boolean                    toggleSelectionWithSpaceKeyPressedOnRow;
    protected KeyAdapter                toggleRowKeyAdapter;
    /**
     * Copy of the last font passed to setFont, null until then; prepareRenderer sets it on each
     * renderer component it returns.
     */
    protected Font                       theFont;

    public KeySetGrid(int rows, int cols) {
        super(rows, cols);
    }

    /**
     * Row is a visible index; a click outside any row gives -1, which is ignored.
     */
    protected void toggleRowSelection(int row) {
        if (row < 0) {
            return;
        }
        // The row is looked up among the model's visible elements and its flag is inverted, so a
        // second toggle on the same row restores it.
        KeySetItem keySetItem = keySetModel.getVisibleElementAt(row);
        keySetItem.setSelected(!keySetItem.isSelected());
    }

    @Override
    public int getRowCount() {
        // The row count comes from the key set model, not the grid model, so only the visible
        // items take rows.
        return keySetModel.getVisibleItemCount();
    }

    public void setGridModel(KeySetGridModel<?> theModel) {
        super.setGridModel(theModel);
        keySetModel = theModel.getKeySetModel();
        toggleRowMouseAdapter = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent mouseEvent) {
                toggleRowSelection(rowAtPoint(mouseEvent.getPoint()));
            }
        };
        toggleRowKeyAdapter = new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent keyEvent) {
                if (keyEvent.getKeyChar() == ' ') {
                    // Space flips the anchor row, the same row that prepareRenderer treats as
                    // focused.
                    toggleRowSelection(getSelectionModel().getAnchorRow());
                }
            }
        };
    }

    @Override
    public Component prepareRenderer(GridCellRenderer renderer, int rowIndex, int vColIndex) {
        Object value = gridModel.getValueAt(rowIndex, vColIndex);
        CellStyle cs = styleModel.getCellStyle(rowIndex, vColIndex);

        // Selected means the item's own flag in the key set model; focused means the grid's
        // selection anchor is on this row.
        boolean isSelected = keySetModel.isVisibleRowSelected(rowIndex);
        boolean isFocused = selectionModel.getAnchorRow() == rowIndex;
        Component component = renderer.getRendererComponent(rowIndex, vColIndex, value, cs, isSelected, isFocused, this);
        // A checked item is always black. An unchecked focused row is white only while
        // highlighting is on, and any other row is light gray. For example, an unchecked anchor
        // row with highlighting on draws white text on selectedRowColor.
        if (isSelected) {
            component.setForeground(Color.BLACK);
        } else if (isFocused && isHighlightSelectedRow()) {
            component.setForeground(Color.WHITE);
        } else {
            component.setForeground(Color.LIGHT_GRAY);
        }
        // The background follows focus alone, so a checked row away from the anchor stays on
        // white.
        if (isFocused && isHighlightSelectedRow()) {
            component.setBackground(getSelectedRowColor());
        } else {
            component.setBackground(Color.WHITE);
        }
        if (theFont != null)
            component.setFont(theFont);
        return component;
    }

    public boolean isHighlightSelectedRow() {
        return highlightSelectedRow;
    }

    public void setHighlightSelectedRow(boolean highlightSelectedRow) {
        this.highlightSelectedRow = highlightSelectedRow;
    }

    public Color getSelectedRowColor() {
        return selectedRowColor;
    }

    public void setSelectedRowColor(Color selectedRowColor) {
        this.selectedRowColor = selectedRowColor;
    }

    public boolean isToggleSelectionWithMouseClickAnywhereOnRow() {
        return toggleSelectionWithMouseClickAnywhereOnRow;
    }

    /**
     * This relies on the adapter built in setGridModel; the flag only records the choice, and the
     * added or removed listener is what turns the toggle on or off.
     */
    public void setToggleSelectionWithMouseClickAnywhereOnRow(boolean enable) {
        toggleSelectionWithMouseClickAnywhereOnRow = enable;
        if (enable) {
            addMouseListener(toggleRowMouseAdapter);
        } else {
            removeMouseListener(toggleRowMouseAdapter);
        }
    }

    public boolean isToggleSelectionWithSpaceKeyPressedOnRow() {
        return toggleSelectionWithSpaceKeyPressedOnRow;
    }

    public void setToggleSelectionWithSpaceKeyPressedOnRow(boolean enable) {
        toggleSelectionWithSpaceKeyPressedOnRow = enable;
        if (enable) {
            addKeyListener(toggleRowKeyAdapter);
        } else {
            removeKeyListener(toggleRowKeyAdapter);
        }
    }

    @Override
    public void setFont (Font theFont) {
        super.setFont(theFont);
        this.theFont = theFont;
    }
}
