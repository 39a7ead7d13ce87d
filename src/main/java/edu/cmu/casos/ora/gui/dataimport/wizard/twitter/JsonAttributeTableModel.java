package edu.cmu.casos.ora.gui.dataimport.wizard.twitter;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.dataimport.wizard.json.ITableColumn;
import edu.cmu.casos.ora.gui.dataimport.wizard.json.JsonTableModel;

/**
 * Table model for import of raw_data_attributes from Twitter json data.
 */
public class JsonAttributeTableModel extends JsonTableModel {
    JsonAttributeTableModel() {
        super(Column.values());
    }

    /*
     * TODO: Manage columns from ITableColumn to getValue
     */
    public boolean isSelected(int row) {
        // Compares by reference, so this only holds because the same "Select..." literal is stored
        // in the cell; an equal string built elsewhere would count as selected.
        return super.getValue(row, Column.ATTRIBUTE_TYPE) != "Select...";
    }

    /*
     * TODO: Manage columns from ITableColumn to getValue
      */
    public String getValueField(int row) {
        return (String) super.getValueAt(row, Column.ATTRIBUTE_VALUES.getIndex());
    }

    /*
    * TODO: Manage columns from ITableColumn to getValue
    */
    public IPropertyIdentity.Type getValueType(int row) {
        return (IPropertyIdentity.Type) super.getValueAt(row, Column.ATTRIBUTE_TYPE.getIndex());
    }

    /*
    * TODO: Manage columns from ITableColumn to getValue
    */
    public String getId(int row) {
        return (String) super.getValueAt(row, Column.ATTRIBUTE_ID.getIndex());
    }

    /*
    * TODO: Manage columns from ITableColumn to getValue
    */
    @Override
    public boolean isCellEditable(int row, int col) {
        if (col == Column.ATTRIBUTE_VALUES.ordinal()) {
            return false;
        }
        else if (col == Column.ATTRIBUTE_TYPE.ordinal()) {
            return true;
        }
        return isSelected(row);
    }

    /*
     * TODO: Manage columns from ITableColumn to getValue
     */
    @Override
    public void setValueAt(Object aValue, int row, int col) {
        super.setValueAt(aValue, row, col);

        if (col == Column.ATTRIBUTE_TYPE.ordinal()) {
            setDefaultName(row);
        }
    }

    /**
     * Assign a default name when the type has been changed.
     */
    private void setDefaultName(int row) {
        String defaultId = null;
        if (isSelected(row)) {
            String id = (String) super.getValue(row, Column.ATTRIBUTE_ID);
            if (id != null) {
                return;
            }
            String fullName = getValueField(row);
            if (fullName == null) {
                return;
            }
            int dot = fullName.lastIndexOf('.');
            defaultId = dot == -1 ? fullName : fullName.substring(dot+1);
        }
        super.setValueAt(defaultId, row, Column.ATTRIBUTE_ID.ordinal());
        fireTableRowsUpdated(row, row);
    }

    /**
     * Resets every row to the unselected marker and clears its ID; the column order below is also
     * the cell order every row array uses.
     */
    public void unselectAll() {
        for (int i = 0; i < getRowCount(); ++i) {
            setValue(i, Column.ATTRIBUTE_TYPE, "Select...");
            setValue(i, Column.ATTRIBUTE_ID, null);
        }
    }

    /** Enum for table column properties. */
    public enum Column implements ITableColumn {
        ATTRIBUTE_VALUES("JSON Field"),
        ATTRIBUTE_TYPE("Attribute Type"),
        ATTRIBUTE_ID("Attribute ID");

        private final String label;

        Column(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }

        @Override
        public String getId() {
            return name();
        }

        @Override
        public int getIndex() {
            return ordinal();
        }
    }
}
