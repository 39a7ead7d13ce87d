/*
 * Base model for the JSON wizard tables. Columns come from ITableColumn values, every cell is
 * editable, and rows are added empty and filled in through the editors.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.json;

import edu.cmu.casos.dataimport.json.JsonScript;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class JsonTableModel extends DefaultTableModel {
    /**
     * Holds a copy of the bindings last passed in. Clearing before addAll makes each call replace
     * the list rather than append to it.
     */
    private List<JsonScript.NodesetBinding> nodesetBindings = new ArrayList<>();


    public JsonTableModel(ITableColumn... columns) {
        this.setColumnIdentifiers(columns);
    }

    public void initialize(Collection<JsonScript.NodesetBinding> nodesetBindings) {
        setNodesetBindings(nodesetBindings);
    }

    public void setNodesetBindings(Collection<JsonScript.NodesetBinding> nodesetBindings) {
        this.nodesetBindings.clear();
        this.nodesetBindings.addAll(nodesetBindings);
    }

    public Object getValue(int row, ITableColumn column) {
        return super.getValueAt(row, column.getIndex());
    }

    public void setValue(int row, ITableColumn column, Object value) {
        super.setValueAt(value, row, column.getIndex());
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return true;
    }

    public void createNewRow() {
        // A new row gets one null cell per column.
        super.addRow(new Object[this.getColumnCount()]);
    }


    public void clear() {
        // Rows are removed directly from the inherited vector, which sends no event, so
        // fireTableDataChanged is needed to refresh the views.
        this.dataVector.clear();
        fireTableDataChanged();
    }
}
