/*
 * Shows a graph's links as a grid of source-node rows and target-node columns, edited through a
 * GraphGridModel. Construction installs the editor panel's transfer handler and a
 * spreadsheet-style key map. Right-clicks are forwarded to the panel's context menu, and tooltips
 * name the From and To nodes. Rendering paints selection, row/column highlight and a focus border.
 */
package edu.cmu.casos.ora.gui.matrixeditor.grid;

import edu.cmu.casos.gui.keyset.view.GridUtilities;
import edu.cmu.casos.ora.gui.matrixeditor.panel.AbstractEditorPanel;
import edu.cmu.casos.ora.gui.matrixeditor.panel.EditorTransferHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import net.sf.jeppers.grid.GridCellEditor;
import net.sf.jeppers.grid.GridCellRenderer;

/**
 * Grid for viewing and editing the links of a graph.
 */
public class GraphGrid extends AbstractGrid {

    protected final AbstractEditorPanel editorPanel;

    /**
     * A 1-pixel empty top/left margin sits outside a 2-pixel black line. It is used for the
     * focused cell and for the text field being edited.
     */
    final Border hasFocusBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(1, 1, 0, 0),
            BorderFactory.createLineBorder(Color.BLACK, 2));


    public GraphGrid(AbstractEditorPanel editorPanel, int rowCount, int columnCount, boolean binaryView) {
        super(rowCount, columnCount);
        this.editorPanel = editorPanel;
        this.setTransferHandler(new EditorTransferHandler(this, editorPanel));
        // This runs inside the constructor, so a subclass override runs before that subclass's own
        // fields are initialized.
        configureInputMap();
    }

    protected void configureInputMap() {
        GridUtilities.configureExcelInputMap(this);

    }

    private GraphGridModel getModel() {
        // The grid's model must be a GraphGridModel, or this cast throws.
        return (GraphGridModel)super.getGridModel();
    }


    // set the given value on every diagonal cell
    public void setDiagonal(Object value) {
        // values along the diagonal
        for (int i=0, nMin = Math.min(getRowCount(), getColumnCount()); i < nMin; i++) {
            // Visible row i pairs with visible column i, up to the smaller count, so a 3x5 grid
            // sets (0,0), (1,1) and (2,2). The model's setValueAt fires no change event, hence the
            // repaint.
            getModel().setValueAt(value, i, i);
        }
        repaint();
    }


    public String getToolTipText(MouseEvent evt) {
        int row = rowAtPoint(evt.getPoint());
        int col = columnAtPoint(evt.getPoint());

        String rowNodeName = getModel().getSourceTitle(row);
        String colNodeName = getModel().getTargetTitle(col);
        return "<html><table cellpadding=0 cellspacing=0><tr><td><b>From </b><td>" + rowNodeName +
                         "<tr><td><b>To</b><td>" + colNodeName;
    }

    protected void showPopup(MouseEvent evt) {
        editorPanel.showSelectedCellContextMenu(evt);
    }


    public Component prepareRenderer(GridCellRenderer cellRenderer, int rowIndex, int columnIndex) {
        Component component = super.prepareRenderer(cellRenderer, rowIndex, columnIndex);

        // True only for the selection's anchor cell while the grid holds keyboard focus.
        boolean isFocusOwner = selectionModel.getAnchorRow() == rowIndex && selectionModel.getAnchorColumn() == columnIndex && isFocusOwner();

        // A selected cell is blue unless it is the focused anchor, which stays white. Otherwise, a
        // cell whose row or column node is selected in the model turns yellow; all other cells are
        // white.
        if (isSelected(rowIndex, columnIndex)) {
            component.setBackground(isFocusOwner ? Color.WHITE : SELECTED_BACKGROUND_COLOR);
        } else if (getModel().isSelectedRow(rowIndex) || getModel().isSelectedColumn(columnIndex)) {
            component.setBackground(HIGHLIGHT_BACKGROUND_COLOR);
        } else {
            component.setBackground(Color.WHITE);
        }
        component.setForeground(Color.BLACK);

        if (isFocusOwner) {  // indicate focus with border around cell
            ((JComponent)component).setBorder(hasFocusBorder);
        }

        return component;
    }


    // show selected text when editing
    public Component prepareEditor(GridCellEditor cellEditor, int rowIndex, int columnIndex) {
        Component component = cellEditor.getEditorComponent(rowIndex, columnIndex,
            gridModel.getValueAt(rowIndex, columnIndex), styleModel.getCellStyle(rowIndex, columnIndex),
            isSelected(rowIndex, columnIndex), this);

        // Selecting all lets typing replace the old value; the text is centered like the rendered
        // cells.
        if (component instanceof JTextField) {
            JTextField textField = (JTextField) component;
            textField.selectAll();
            textField.setBorder(hasFocusBorder);
            textField.setHorizontalAlignment(SwingConstants.CENTER);
        }
        return component;
    }

}
