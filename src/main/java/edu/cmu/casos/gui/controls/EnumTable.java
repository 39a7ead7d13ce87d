package edu.cmu.casos.gui.controls;

import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.AbstractCreatePanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * EnumTable is a JTable extension that provides methods for adding and removing data.
 * A simple default model is provided which creates a column for each key in the Enumeration
 * type.  In addition to providing methods to adds and remove data it
 * defines a hook method to configure a column as a combo-box.
 *
 * @param <K> The type of Enumeration used to define the columns.
 */
public class EnumTable<K extends Enum<K>> extends JTable {

    /** The underlying TableModel that holds this table's data. */
    protected final Model<K> model;

    /**
     * Create a new EnumTable.
     * The keyClass type is used to create the table model and the initial table.
     * @param keyClass the Class of the enumeration type used for table columns.
     */
    public EnumTable(Class<K> keyClass) {
        // This is called from the constructor. An overriding createModel therefore runs before the
        // subclass's own fields are initialised.
        model = createModel(keyClass);
        setModel(model);
        // Editing stops when focus leaves the table, so a half-typed cell is not left hanging in
        // the editor.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        setRowSelectionAllowed(false);
    }

    /**
     * Create a simple TableModel for the EnumTable.
     * This method is designed to be overridden by child classes
     * in order to provide more features.
     * 
     * @param keyClass the Class of the enumeration type used for table columns.
     * @return the new Model to use for this table
     */
    protected Model<K> createModel(Class<K> keyClass) {
        return new Model<K>(keyClass);
    }

    /**
     * Get this table's model.
     * The model is of an overloaded type of TableModel so we can provide
     * additional methods for managing the row data.
     * @see Model
     * @return this table's TableModel.
     */
    public Model<K> getModel() {
        return model;
    }

    /**
     * Add a row to this EnumTable.
     * The default value of each column (as returned by getDefaultColumnValue)
     * will be used.
     */
    public void addRow() {
        // Each row has one default value per column, in column order.
        List<Object> rowData = new ArrayList<Object>(getColumnCount());
        for (int col = 0; col < getColumnCount(); col++) {
            rowData.add(getDefaultColumnValue(col));
        }
        addRow(rowData);
    }

    /**
     * Add a row to this EnumTable.
     * The row values will be applied in order such that values[0]
     * in which would be applied to column 0 and so on.
     * Values are not checked to see if they match the contents of a
     * cell editor, so they should match whatever the domain of the column is.
     * @param values the row values.
     */
    public void addRow(Object... values) {
        // Arrays.asList gives a fixed-size list backed by the caller's array. Cell edits write
        // through to that array.
        model.addRow(Arrays.asList(values));
    }

    /**
     * Add a row to this EnumTable.
     * @param values the row data
     */
    public void addRow(List<Object> values) {
        // The list is stored as given, not copied, so later changes by the caller show up in the
        // table.
        model.addRow(values);
    }

    /**
     * Clears out the contents of the table.
     */
    public void clear() {
        model.clear();
    }

    /**
     * Get the default value for a cell in the column.
     * This method may be overridden in order to provide a different
     * default cell value.
     *
     * @param column The column index.
     * @return the cell value, by default this is an empty string "".
     */
    protected Object getDefaultColumnValue(int column) {
        Object value = "";
        
        // The renderer for row 0 is checked. If it is a JComboBox, its first item becomes the
        // default instead of "".
        TableCellRenderer trc = getCellRenderer(0, column);
        if (trc instanceof JComboBox) {
            value = ((JComboBox) trc).getItemAt(0);            
        }
        
        return value;
    }

    @Override
    public int getRowCount() {
        return model.getRowCount();
    }

    /**
     * Get the data at the given row index.
     * The contents of the List are not cloned, so changing
     * them should not be done as it may case unexpected
     * side-effects.  Use model.setValueAt instead.
     *
     * @param rowIndex the row index to return
     * @return the data in order for the given row.
     */
    public List<Object> getRowData(int rowIndex) {
        return model.getRowData(rowIndex);
    }

    /**
     * Delete the rows at the given indices.
     * @param indices The indices to delete
     */
    public void deleteRows(int[] indices) {
        // This sorts the caller's array in place. Deleting from the highest index down keeps the
        // lower indices valid. For example, {3, 1} becomes {1, 3}, and row 3 is removed before row
        // 1. A repeated index removes two different rows.
        Arrays.sort(indices);
        for (int i = indices.length - 1; i >= 0; i--) {
            model.removeRow(indices[i]);
        }
    }

    /**
     * Delete all selected rows.
     * @see #deleteRows(int[]) 
     */
    public void deleteSelectedRows() {
        deleteRows(getSelectedRows());
    }

    /**
     * Configure the given column as a combo-box with the given set of values.
     *
     * @param colIndex The index of the column on which to set the combo box
     * @param values The values to include in the combo box.
     */
    protected void createComboBoxTableColumn(int colIndex, Object[] values) {
        TableColumn col = getColumnModel().getColumn(colIndex);
        JComboBox edWC = new JComboBox(values);
        // Up to 20 items are shown in the drop-down before it scrolls.
        edWC.setMaximumRowCount(20);
        col.setCellEditor(new DefaultCellEditor(edWC));
        col.setCellRenderer(new AbstractCreatePanel.ColumnComboboxRenderer(values));
    }

    /**
     * This is the default model implementation.
     * It uses a List to manage the row data.
     *
     * @param <K> The type of Enumeration used to define the columns.
     */
    public static class Model<K extends Enum<K>> extends AbstractTableModel {

        /**
         * Each inner list is one row, with cells in the order of keys.
         */
        final List<List<Object>> list = new ArrayList<List<Object>>();

        /**
         * Columns follow the enum's declaration order, and each header is the constant's
         * toString().
         */
        final K[] keys;

        private boolean editable;

        /**
         * Create a new Model with the given keys which defines the columns.
         * @param cls the Class of the enumeration key object which defines the columns.
         */
        public Model(Class<K> cls) {
            this.keys = cls.getEnumConstants();
        }

        public void clear() {
            list.clear();
            fireTableDataChanged();
        }

        /**
         * Get the data at the row data.
         * The contents of the List are not cloned, so changing
         * them should not be done as it may case unexpected
         * side-effects.  Use model.setValueAt instead.
         *
         * @param rowIndex the row index to return
         * @return the data in order for the given row.
         */
        public List<Object> getRowData(int rowIndex) {
            return list.get(rowIndex);
        }

        /**
         * Add the row data to this model.
         * The values must be provided in the expected column order.
         *
         * @param values The values to add to this table model
         */
        public void addRow(List<Object> values) {
            int rowIdx = list.size();
            list.add(values);
            // The event is fired after the append, so listeners see the new row at rowIdx.
            fireTableRowsInserted(rowIdx, rowIdx);
        }

        /**
         * Remove the row from this table.
         * @param rowIndex The row index to remove.
         */
        public void removeRow(int rowIndex) {
            list.remove(rowIndex);
            fireTableRowsDeleted(rowIndex, rowIndex);
        }

        @Override
        public int getRowCount() {
            return list.size();
        }

        @Override
        public String getColumnName(int columnIndex) {
            return keys[columnIndex].toString();
        }

        @Override
        public int getColumnCount() {
            return keys.length;
        }

        public boolean isEditable() {
            return editable;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // An index past the last row, or past the end of a short row, reads as null instead of
            // throwing.
            return isValidIndex(rowIndex, columnIndex) ? list.get(rowIndex).get(columnIndex) : null;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            setValueAt(aValue, rowIndex, columnIndex, true);
        }

        /**
         * Set the value at row,column and specify whether or not to fire change event.
         *
         * @param value the value to set.
         * @param rowIndex the row to set.
         * @param columnIndex the column to set
         * @param fireEvent whether or not to fire change event to alert tables
         * @return true if the value was set.
         */
        public boolean setValueAt(final Object value, final int rowIndex, final int columnIndex, boolean fireEvent) {
            // This returns false, and fires nothing, when the new value equals the old one. A null
            // replacing a null also counts as no change.
            boolean isChanged = false;
            if (isValidIndex(rowIndex, columnIndex)) {
                final Object oldValue = list.get(rowIndex).get(columnIndex);
                if (oldValue == null) {
                    isChanged = value != null;
                } else {
                    isChanged =  oldValue == null || !oldValue.equals(value);
                }
                if (isChanged) {
                    list.get(rowIndex).set(columnIndex, value);
                    if (fireEvent) 
                        fireTableCellUpdated(rowIndex, columnIndex);
                } 
            }
            return isChanged;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // A single flag covers every cell. It defaults to false, so the table is read-only
            // until setEditable(true) is called.
            return (isEditable());
        }

        private boolean isValidIndex(int rowIndex, int columnIndex) {
            if (rowIndex >= list.size())
                return false;

            if (columnIndex >= list.get(rowIndex).size())
                return false;

            return true;
        }
    }
}
