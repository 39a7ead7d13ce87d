/*
 * Node table editor for a delta nodeset: it swaps in a delta-aware key-set model and grid, and
 * blocks edits to the ID column and to rows whose delta node is marked REMOVE.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.view.KeySetGrid;
import edu.cmu.casos.metamatrix.DeltaNode;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetDeltaNodeModel;
import edu.cmu.casos.ora.gui.matrixeditor.grid.DeltaNodesetGrid;

public class DeltaNodesetEditor extends NodesetEditor {

    public DeltaNodesetEditor(DeltaNodesetEditorPanel parent) {
        super(parent);
    }

    @Override
    protected KeySetModel<String> createKeySetModel() {
        return new KeySetDeltaNodeModel();
    }

    @Override
    protected KeySetGrid<String> createKeySetGrid() {
        // The grid is sized from keySetGridModel's current row and column counts.
        return new DeltaNodesetGrid(parent, keySetGridModel.getRowCount(), keySetGridModel.getColumnCount());
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // The ID column is never editable.
        if (KeySetDeltaNodeModel.ENTITY_ID == getColumnPropertyIdentity(col)) {
            return false;
        }

        // Removed nodes are not editable.
        String nodeId = keySetModel.getVisibleElementAt(row);
        // A row with no delta node stays editable; only a REMOVE marker on its delta node locks
        // it.
        DeltaNode node = ((KeySetDeltaNodeModel) keySetModel).getDeltaNode(nodeId);

        return node == null || node.getOperation() != DynamicOperation.REMOVE;
    }

}
