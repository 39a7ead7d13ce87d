package edu.cmu.casos.ora.gui.dataimport.wizard.json;

import edu.cmu.casos.dataimport.json.JsonField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Provides a bean to back a JSON dataset. Displays available JSON fields, and makes
 * the fields editable so they can be tagged as nodesets. When a field is marked as a
 * nodeset, then the Nodeset ID column becomes enabled to allow the user to enter a
 * nodeset ID.
 */
public class NodesetTableModel extends JsonTableModel
{
    /**
     * Rows are compared with this exact instance by reference, not equals, so the combo box must
     * hold this same object.
     */
    final static String NOT_ASSIGNED = "Select...";

    public enum Column implements ITableColumn
    {
        JSON_FIELD( "JSON Field" ),
        NODESET_TYPE( "Nodeset Class" ),
        NODESET_ID( "Nodeset ID" );

        String label;
        Column( String label ) { this.label = label; }
        public String toString() { return label; }
        public String getId() { return name(); }

        public int getIndex()
        {
            return ordinal();
        }
    }

    NodesetTableModel()
    {
        super( Column.values() );
    }

    /**
     * Fills the table with the given JSON fields, clearing any previous nodeset assignments.
     * @param jsonFields JSON fields
     */
    public void initializeFields( Collection<JsonField> jsonFields )
    {
        // Clearing first means a second call replaces all rows rather than appending to them.
        super.clear();

        for( JsonField field : jsonFields )
        {
            Object[] row = new Object[ getColumnCount() ];
            row[Column.JSON_FIELD.ordinal()] = field.getId();
            row[Column.NODESET_TYPE.ordinal()] = NOT_ASSIGNED;
            row[Column.NODESET_ID.ordinal()] = null;
            super.addRow( row );
        }
    }

    public List<Integer> getSelectedRows()
    {
        List<Integer> selectedRows = new ArrayList<Integer>();
        for( int row=0; row < getRowCount(); row++ )
            if( isSelectedRow( row ) ) selectedRows.add( row );

        return selectedRows;
    }

    @Override
    public boolean isCellEditable( int rowIndex, int columnIndex )
    {
        // First column not editable
        if (columnIndex == Column.JSON_FIELD.ordinal()) return false;

        // Second column always editable
        if (columnIndex == Column.NODESET_TYPE.ordinal()) return true;

        // Third column only editable if second column changed from default
        return isSelectedRow(rowIndex);
    }

    @Override
    public void setValueAt(Object aValue, int row, int column)
    {
        super.setValueAt(aValue, row, column);

        // Nodeset type changed: clear the ID when unassigned, otherwise default it to the type name
        if( column == Column.NODESET_TYPE.ordinal() )
        {
            // Reference comparison: only the NOT_ASSIGNED instance clears the ID. Any other choice
            // overwrites a typed ID with the type's text, e.g. picking a type again replaces a
            // custom ID.
            if( aValue == NOT_ASSIGNED )
                setValue( row, Column.NODESET_ID, null );
            else
                setValue( row, Column.NODESET_ID, aValue.toString() );
        }
    }

    /**
     * If a nodeset type is selected, then this field is included as a nodeset in
     * this data set.
     * @param row Row to check
     * @return True if an object type is specified
     */
    boolean isSelectedRow( int row )
    {
        // A row counts as a nodeset whenever its type cell is not the NOT_ASSIGNED instance,
        // including a null value.
        return getValue( row, Column.NODESET_TYPE ) != NOT_ASSIGNED;
    }
}
