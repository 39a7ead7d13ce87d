/*
 * Paints the Delta tool's link grid by the delta operation recorded for each cell, and shows no
 * right-click popup. Rendering starts from the parent grid's colors, then asks the editor panel
 * for the cell's link operation. Cells with an operation take that operation's color, or the
 * removed-node color when an incident node was removed. All other cells fall back to plain
 * selected or white coloring. Editing uses a text field whose contents are preselected.
 */
package edu.cmu.casos.OraUI.MatrixEditor.Grid;

import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.DeltaGraphEditorPanel;
import edu.cmu.casos.OraUI.mainview.datasets.view.DeltaToolPanel;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import net.sf.jeppers.grid.GridCellEditor;
import net.sf.jeppers.grid.GridCellRenderer;

/**
 * The network (links) grid in the Delta tool.
 *
 */
public class DeltaGraphGrid extends GraphGrid {
    public DeltaGraphGrid(DeltaGraphEditorPanel editorPanel, int rows, int cols, boolean isBinary) {
        super(editorPanel, rows, cols, isBinary);
    }

    /**
     * The popup menu is disabled for the delta links grid.
     */
    @Override
    protected void showPopup(MouseEvent e) {
    }

    @Override
    public Component prepareRenderer(GridCellRenderer renderer,
                                     int row,
                                     int column) {
        Component comp = super.prepareRenderer(renderer,
                                               row,
                                               column);

        // Both branches below replace the background the parent set, so the parent's yellow row
        // and column highlighting does not show in this grid.
        DynamicOperation operation = getEditorPanel().getLinkOperation(row, column);
        if (operation != DynamicOperation.NULL) {
            // check if removed as incident node
            boolean isRemoved = getEditorPanel().isRemovedIncidentNode(row, column);
            // Removal of an incident node takes precedence over the link's own operation color.
            if (isRemoved) {
                comp.setBackground(DeltaToolPanel.NODE_REMOVED_COLOR);
            } else {
                comp.setBackground(DeltaToolPanel.getLinkBackgroundOperationColor(operation));
            }
        } else {
            if (isSelected(row, column)) {
                comp.setBackground(AbstractGrid.SELECTED_BACKGROUND_COLOR);
            } else {
                comp.setBackground(Color.WHITE);

            }
            // Foreground is forced to black only for cells without an operation; cells with one
            // keep the renderer's foreground.
            comp.setForeground(Color.BLACK);
        }
        return comp;
    }

    @Override
    public Component prepareEditor(GridCellEditor editor, int row, int col) {
        // Builds the editor directly from the model value and cell style. A text field gets all
        // its text selected, so typing replaces it, and a 2-pixel black border marks the edited
        // cell.
        Component comp = editor.getEditorComponent(row, col,
                                                   gridModel.getValueAt(row, col),
                                                   styleModel.getCellStyle(row, col),
                                                   isSelected(row, col),
                                                   this);
        if (comp instanceof JTextField) {
            ((JTextField) comp).selectAll();
            ((JTextField) comp).setBorder(new LineBorder(Color.BLACK, 2));
        }
        return comp;
    }

    /**
     * The cast holds because the constructor accepts only a DeltaGraphEditorPanel, which the
     * parent stores as editorPanel.
     */
    DeltaGraphEditorPanel getEditorPanel() {
        return (DeltaGraphEditorPanel) editorPanel;
    }
}
