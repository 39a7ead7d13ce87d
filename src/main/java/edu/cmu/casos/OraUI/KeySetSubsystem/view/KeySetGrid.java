package edu.cmu.casos.OraUI.KeySetSubsystem.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetGridModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.AbstractGrid;
import edu.cmu.casos.gui.keyset.view.IKeySetToolTipProvider;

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
 * Represents a column of cells representing items in a key set.
 */
public class KeySetGrid<ItemType> extends JGrid {

    /**
     * Key set model backing the grid.
     */
    protected KeySetModel<ItemType> keySetModel;
    /**
     * Whether to highlight the focus row in the grid.
     */
    protected boolean highlightFocusRow = false;
    /**
     * The color used to highlight the focus row in the grid.
     */
    protected Color focusRowColor = AbstractGrid.SELECTED_BACKGROUND_COLOR;
    /**
     * Whether to highlight a row in the grid that has been selected.
     */
    protected boolean highlightSelectedRows = true;
    /**
     * The color used to highlight a row in the grid that has been selected.
     */
    protected Color selectedRowColor = AbstractGrid.HIGHLIGHT_BACKGROUND_COLOR;
    /**
     * Whether to toggle selection when mouse is clicked anywhere on the row.
     */
    protected boolean toggleSelectionWithMouseClickAnywhereOnRow;
    /**
     * Mouse adapter that handles toggling row.
     */
    protected MouseAdapter toggleRowMouseAdapter;
    /**
     * Whether to toggle selection when the space key is pressed.
     */
    protected boolean toggleSelectionWithSpaceKeyPressedOnRow;
    /**
     * Key adapter that handles toggling row.
     */
    protected KeyAdapter toggleRowKeyAdapter;
    /**
     * The font.
     */
    protected Font theFont;
    /**
     * Extension interface to allows for the contents to have configurable tool tips.
     */
    protected IKeySetToolTipProvider toolTipProvider;

    /*
     * Constructor to initialize the grid.
     */
    public KeySetGrid(int rows, int columns) {
        // An empty, non-null tool tip registers the grid with the tool tip manager, so
        // getToolTipText(MouseEvent) is asked on hover.
        super(rows, columns);
        // enable tool tips
        setToolTipText("");
    }

    /*
     * Set the ToolTipProver, which allows the class adding this grid to
     * provide their own tool tip generation.
     *
     * @param toolTipProvider the tool tip provider.
     */
    public void setToolTipProvider(IKeySetToolTipProvider toolTipProvider) {
        this.toolTipProvider = toolTipProvider;
    }

    /*
     * Scrolls to the row of the given item and selects that row.
     */
    public void scrollIntoView(ItemType keySetItem) {
        // The row index counts only visible items, so it matches grid rows; items match by
        // identity, not equals. If the same object appears more than once, each occurrence is
        // scrolled to in turn and the last one stays selected.
        int i = 0;
        for (Object o : keySetModel.getVisibleItems()) {
            if (o == keySetItem) {
                super.ensureCellInVisibleRect(i, 0);
                // Selects every column of the row, from 0 to getColumnCount() - 1, so the whole
                // row shows as the grid selection.
                super.getSelectionModel().setSelectionRange(i, 0, i, super.getColumnCount() - 1);
                super.revalidate();
                super.repaint();
            }
            ++i;
        }
    }

    /*
     * Override the Java tool tip method with our extension.
     */
    public String getToolTipText(MouseEvent event) {
        String str = null;

        // don't bother if no tip provider
        if (toolTipProvider != null) {
            // The row and column may be -1 when the point is outside any cell; the provider
            // receives them unchanged.
            int i_row = rowAtPoint(event.getPoint());
            int i_column = columnAtPoint(event.getPoint());
            str = toolTipProvider.getToolTipText(i_row, i_column);
        }

        // Null means no tool tip is shown, which is the case whenever no provider is set.
        return str;
    }

    /*
     * Toggles the selection of the specified row.
     * @param rowIndex index of row to toggle.
     */
    protected void toggleRowSelection(int rowIndex) {
        // A press outside any row, or no anchor row, gives -1, which is ignored.
        if (rowIndex < 0) {
            return;
        }

        // Get the visible element at the specified row index.
        Object o = keySetModel.getVisibleElementAt(rowIndex);

        // Change selection.
        boolean selected = !keySetModel.isSelected((ItemType) o);
        // Toggles the item's selection in the key set model, not in the grid's own selection
        // model; prepareRenderer reads that state to colour the row.
        keySetModel.setSelected((ItemType) o, selected);

    }

    /*
     * Get the number of rows from the IKeySetModel.
     */
    @Override
    public int getRowCount() {
        // Row count follows the visible items, so filtering shrinks the grid without touching the
        // full item list. keySetModel is null until setGridModel runs, so this must not be called
        // before then.
        return keySetModel.getVisibleItemCount();
    }

    public void setGridModel(KeySetGridModel<ItemType> gridModel) {

        super.setGridModel(gridModel);
        // Must be set before any listener or renderer runs, since they all read keySetModel.
        this.keySetModel = gridModel.getKeySetModel();

        // Only created here, not registered; setToggleSelectionWithMouseClickAnywhereOnRow adds
        // it. Calling that setter before setGridModel passes a null adapter.
        toggleRowMouseAdapter = new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                int rowIndex = rowAtPoint(evt.getPoint());
                toggleRowSelection(rowIndex);
            }
        };

        toggleRowKeyAdapter = new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                // if space is pressed, this toggles selection.
                if (e.getKeyChar() == ' ') {
                    // Space toggles the anchor row, the row last focused in the grid's selection
                    // model, not every selected row.
                    int rowIndex = getSelectionModel().getAnchorRow();
                    toggleRowSelection(rowIndex);
                }
            }
        };
    }

    @Override
    public Component prepareRenderer(GridCellRenderer renderer, int rowIndex, int columnIndex) {
        Object value = gridModel.getValueAt(rowIndex, columnIndex);
        CellStyle style = styleModel.getCellStyle(rowIndex, columnIndex);

        // "Selected" means selected in the key set model; the grid's own selection only supplies
        // the anchor (focus) row.
        boolean isCurrentVisibleRowSelected = keySetModel.isVisibleRowSelected(rowIndex);
        boolean isAnchor = selectionModel.getAnchorRow() == rowIndex;
        Component comp = renderer.getRendererComponent(rowIndex, columnIndex, value, style,
                isCurrentVisibleRowSelected, isAnchor, this);
        if (isCurrentVisibleRowSelected) {
            comp.setForeground(Color.BLACK);
        } else {
            // White text is meant for the focus-row colour background, used only when the focus
            // row is highlighted and the row is not selected.
            if (isAnchor && isHighlightFocusRow()) {
                comp.setForeground(Color.WHITE);
            } else {
                comp.setForeground(Color.BLACK);
            }
        }

        Color color = Color.white;
        // based on selection and colour, use different colour for background.
        if (isAnchor && isCurrentVisibleRowSelected) {
            if (isHighlightFocusRow()) {
                color = getFocusRowColor();
            } else if (isHighlightSelectedRows()) {
                color = getSelectedRowColor();
            }
        } else if (isAnchor) {
            if (isHighlightFocusRow()) {
                color = getFocusRowColor();
            }
        } else if (isCurrentVisibleRowSelected && isHighlightSelectedRows()) {
            color = getSelectedRowColor();
        }
        // Background is always set, because renderer components are reused across cells and would
        // otherwise keep another row's colour.
        comp.setBackground(color);

        // Reapplied on each render so cells use the grid's font even if the renderer component
        // sets its own.
        if (theFont != null) {
            comp.setFont(theFont);
        }
        return comp;
    }

    /**
     * Returns whether to highlight the focus row in the grid.
     */
    public boolean isHighlightFocusRow() {
        return highlightFocusRow;
    }

    /**
     * Set whether to highlight the focus row in the grid.
     */
    public void setHighlightFocusRow(boolean highlight) {
        this.highlightFocusRow = highlight;
    }

    /**
     * Returns the focus row color.
     */
    public Color getFocusRowColor() {
        return focusRowColor;
    }

    /**
     * Sets the focus row color.
     */
    public void setFocusRowColor(Color focusRowColor) {
        this.focusRowColor = focusRowColor;
    }

    /**
     * Returns the row selection color.
     */
    public Color getSelectedRowColor() {
        return selectedRowColor;
    }

    /**
     * Sets the row selection color.
     */
    public void setSelectedRowColor(Color selectedRowColor) {
        this.selectedRowColor = selectedRowColor;
    }

    /**
     * Returns whether to highlight rows selected in the grid.
     */
    public boolean isHighlightSelectedRows() {
        return highlightSelectedRows;
    }

    /**
     * Sets whether to highlight rows selected in the grid.
     */
    public void setHighlightSelectedRows(boolean highlightSelectedRow) {
        this.highlightSelectedRows = highlightSelectedRow;
    }

    /**
     * Is selection toggled when mouse is clicked anywhere on row.
     */
    public boolean isToggleSelectionWithMouseClickAnywhereOnRow() {
        return toggleSelectionWithMouseClickAnywhereOnRow;
    }

    /**
     * Set selection toggle when mouse is clicked anywhere on row.
     *
     * @param toggle toggle selection when clicked.
     */
    public void setToggleSelectionWithMouseClickAnywhereOnRow(boolean toggle) {
        toggleSelectionWithMouseClickAnywhereOnRow = toggle;
        // Removing first keeps the adapter from being registered twice when true is set
        // repeatedly.
        removeMouseListener(toggleRowMouseAdapter);
        if (toggle) {
            addMouseListener(toggleRowMouseAdapter);
        }
    }

    /**
     * Is selection toggled when the space key is pressed on a row.
     */
    public boolean isToggleSelectionWithSpaceKeyPressedOnRow() {
        return toggleSelectionWithSpaceKeyPressedOnRow;
    }

    /**
     * Set selection toggle when the space key is pressed on a row. The grid
     * must have focus to receive the key events.
     */
    public void setToggleSelectionWithSpaceKeyPressedOnRow(boolean toggle) {
        toggleSelectionWithSpaceKeyPressedOnRow = toggle;
        // Removing first keeps the adapter from being registered twice; each registration would
        // toggle once more per key press.
        removeKeyListener(toggleRowKeyAdapter);
        if (toggle) {
            addKeyListener(toggleRowKeyAdapter);
        }
    }

    /*
     * Override of setFont to allow for forced changes.
     */
    public void setFont(Font font) {
        super.setFont(font);
        // Kept so prepareRenderer can force this font onto each renderer component.
        theFont = font;
    }
}
