/*
 * Renders and edits a node set as a key-set grid inside the Delta tool, coloring each cell by the
 * change recorded for its node. Rendering looks up the row's delta node through the key-set model.
 * getDeltaColoring then decides, per column, whether the node as a whole, its title or one of its
 * properties was added, modified or removed, calling getPropertyOperation for property columns.
 * Cells with no operation are drawn white or in the selection color. Ctrl+A, Ctrl+D and Delete are
 * handed to the editor panel.
 */
package edu.cmu.casos.OraUI.MatrixEditor.Grid;

import edu.cmu.casos.metamatrix.DeltaNode;
import edu.cmu.casos.metamatrix.DeltaProperty;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetDeltaNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGrid;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.AbstractEditorPanel;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.NodesetEditorPanel;
import edu.cmu.casos.OraUI.mainview.datasets.view.DeltaToolPanel;
import edu.cmu.casos.metamatrix.DeltaMetaNetworkFactory;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IDeltaPropertyValueOperation;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;

import net.sf.jeppers.grid.GridCellEditor;
import net.sf.jeppers.grid.GridCellRenderer;

/**
 * The nodeset grid for the Delta tool.
 *
 */
public class DeltaNodesetGrid extends KeySetGrid<OrgNode> {
    /**
     * Receives select-all, fill-down and clear requests. getDeltaColoring also casts it to
     * NodesetEditorPanel to read column identities, so for modified or added nodes it must be of
     * that type.
     */
    AbstractEditorPanel editorPanel;

    public DeltaNodesetGrid(AbstractEditorPanel editorPanel, int rows, int cols) {
        super(rows, cols);
        this.editorPanel = editorPanel;
    }

    /**
     * Show the nodeset editor in delta format.
     */
    @Override
    public Component prepareRenderer(GridCellRenderer renderer,
                                     int row,
                                     int column) {
        // The renderer is called directly rather than through the parent. Its focus flag is true
        // only for the selection's anchor cell while the grid holds focus.
        Component comp = renderer.getRendererComponent(row,
                                                       column,
                                                       gridModel.getValueAt(row, column),
                                                       styleModel.getCellStyle(row, column),
                                                       isSelected(row, column),
                                                       selectionModel.getAnchorRow() == row &&
                                                       selectionModel.getAnchorColumn() == column &&
                                                       isFocusOwner(),
                                                       this);
        // The model must be a KeySetDeltaNodeModel. A null delta node gives NULL, so the cell is
        // drawn normally.
        DeltaNode deltaNode = ((KeySetDeltaNodeModel) keySetModel).getDeltaNode(keySetModel.getVisibleElementAt(row));
        DynamicOperation operation = getDeltaColoring(deltaNode, row, column);
        // With an operation, the color depends on both the node and the operation; otherwise the
        // cell gets the plain selection or white background.
        if (DynamicOperation.NULL != operation) {
            comp.setBackground(DeltaToolPanel.getNodeBackgroundOperationColor(deltaNode, operation));
        } else {
            if (isSelected(row, column))
                comp.setBackground(AbstractGrid.SELECTED_BACKGROUND_COLOR);
            else
                comp.setBackground(Color.WHITE);
            // Foreground is reset to black only in the no-operation branch.
            comp.setForeground(Color.BLACK);
        }
        return comp;
    }


    /**
     * Chooses the operation for one cell of a node's row. A removed node colors every column
     * REMOVE. A modified node colors the title column by its new title and property columns by
     * their own operations, leaving the ID column plain. An added node colors title and ID as ADD
     * and properties by their operations. A null node, or any other node operation, gives NULL.
     */
    DynamicOperation getDeltaColoring(DeltaNode deltaNode, int row, int col) {

        DynamicOperation operation = DynamicOperation.NULL;

        if (deltaNode == null)
            return operation;

        if (deltaNode.getOperation() == DynamicOperation.REMOVE) {
            operation = DynamicOperation.REMOVE;
        } else if (deltaNode.getOperation() == DynamicOperation.MODIFY) {
            IPropertyIdentity id = ((NodesetEditorPanel) editorPanel).getEditor().getKeySetColumnHeaderModel().getColumnName(col);
            if (id.equals(KeySetNodeModel.ENTITY_TITLE)) {
                // A null title means the title was not changed, so the cell stays plain; an empty
                // title gives REMOVE and any other title gives MODIFY.
                if (deltaNode.getTitle() != null) {
                    if (deltaNode.getTitle().isEmpty())
                        operation = DynamicOperation.REMOVE;
                    else
                        operation = DynamicOperation.MODIFY;
                }
            } else if (!id.equals(KeySetNodeModel.ENTITY_ID)) {
                // Any column other than title and ID is treated as a property column and looked up
                // by its identity.
                operation = getPropertyOperation(deltaNode, id);
            }
        } else if (deltaNode.getOperation() == DynamicOperation.ADD) {
            IPropertyIdentity id = ((NodesetEditorPanel) editorPanel).getEditor().getKeySetColumnHeaderModel().getColumnName(col);
            if (id.equals(KeySetNodeModel.ENTITY_TITLE) || id.equals(KeySetNodeModel.ENTITY_ID)) {
                operation = DynamicOperation.ADD;
            } else
                operation = getPropertyOperation(deltaNode, id);

        }
        return operation;
    }

    // searches for a delta property with the given id and gets its operation
    DynamicOperation getPropertyOperation(DeltaNode deltaNode, Object id) {

        // Gives NULL when no property matches or a match has an empty value-operation list. Ids
        // compare ignoring case, so a property "rank" matches column "Rank" and yields its first
        // value operation. The loop does not stop at a match, so among several matches the last
        // one with a non-empty list decides.
        DynamicOperation operation = DynamicOperation.NULL;

        // The cast requires an IPropertyIdentity; getDeltaColoring passes the column header's
        // identity.
        String strId = ((IPropertyIdentity) id).getId();

        Iterator iterator = deltaNode.getProperties().iterator();
        while (iterator.hasNext()) {
            IProperty deltaProperty = (DeltaProperty) iterator.next();
            if (deltaProperty.getIdentity().getId().equalsIgnoreCase(strId)) {
                DeltaProperty property = (DeltaProperty) deltaProperty;
                if (!property.getValueOperationList().isEmpty()) {
                    IDeltaPropertyValueOperation valueOperation =
                            property.getValueOperationList().get(0);
                    operation = valueOperation.getOperation();
                }
            }
        }
        return operation;
    }


    @Override
    public Component prepareEditor(GridCellEditor editor, int row, int col) {
        // Builds the editor from the model value and cell style. A text field gets its text
        // preselected so typing replaces it, and a 2-pixel black border marks the cell.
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
     * The modifiers must equal Ctrl alone, so Ctrl+Shift+A or Ctrl+Shift+D go on to the parent's
     * bindings, while Delete is caught with any modifiers. Returning true marks the key as
     * consumed.
     */
    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e,
                                        int condition, boolean pressed) {
        // Edit -> Select All (Ctrl + A)
        if (e.getKeyCode() == KeyEvent.VK_A && e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK) {
            editorPanel.selectAll();
            return true;
        }

        // Edit -> Fill Down (Ctrl + D)
        if (e.getKeyCode() == KeyEvent.VK_D && e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK) {
            editorPanel.fillDownCells();
            return true;
        }

        // Delete key
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            editorPanel.clearSelectedCells();
            return true;
        }

        // Every other key goes to the parent's bindings.
        return super.processKeyBinding(ks, e, condition, pressed);
    }

}
