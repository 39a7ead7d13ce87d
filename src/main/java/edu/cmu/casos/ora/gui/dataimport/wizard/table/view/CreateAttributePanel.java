/*
 * Shows the Attributes tab as an editable table where each row maps a node column and a value
 * column from the table to one node attribute. Editors are attached in populate from the current
 * column list: node columns, value columns and the attribute value types each get a combo box, and
 * the last column holds a delete button. The inner table model reads and writes the panel's row
 * objects directly, and ControlPanel turns each row into a parsed attribute when a script is
 * saved.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.table.view;

import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.model.ColumnListModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class CreateAttributePanel extends AbstractCreateGraphPanel<CreateAttributePanel.Attribute>
{
    /**
     * Column positions of the table, shared by the editor setup in populate and by the table
     * model's get and set methods.
     */
    private static int NODE_COLUMN = 0;
    private static int VALUES_COLUMN = 1;
    private static int TYPE_COLUMN = 2;
    private static int NAME_COLUMN = 3;
    private static int REMOVE_COLUMN = 4;


    public CreateAttributePanel(ColumnListModel columnListModel)
    {
        super(columnListModel);
    }


    /**
     * Rebuilds the combo-box editors and renderers from the given column list; node and value
     * choices come from different filters of that list.
     */
    @Override
    public void populate(List<TableImportScript.Column> columnList)
    {
        final List nodeColumns = getNodesetColumns(columnList);
        final List valueColumns = getValuesColumns(columnList);

        TableColumn nodeColumn = table.getColumnModel().getColumn(NODE_COLUMN);
        nodeColumn.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodeColumns)));
        nodeColumn.setCellRenderer(new AbstractCreatePanel.ColumnComboboxRenderer(nodeColumns));


        TableColumn valuesColumn = table.getColumnModel().getColumn(VALUES_COLUMN);
        valuesColumn.setCellEditor(new DefaultCellEditor(createColumnComboBox(valueColumns)));
        valuesColumn.setCellRenderer(new AbstractCreatePanel.ColumnComboboxRenderer(valueColumns));


        // Every value of the property type enum is offered, in declaration order.
        IPropertyIdentity.Type[] valueTypes = IPropertyIdentity.Type.values();
        TableColumn valueType = table.getColumnModel().getColumn(TYPE_COLUMN);
        valueType.setCellEditor(new DefaultCellEditor(new JComboBox(valueTypes)));
        valueType.setCellRenderer(new AbstractCreatePanel.ColumnComboboxRenderer(valueTypes));


        TableUtils.ButtonDeleteColumn deleteColumn = new TableUtils.ButtonDeleteColumn(table, REMOVE_COLUMN);
        deleteColumn.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The button sits in the cell being edited, so the editing row identifies the row
                // to delete.
                removeObject(table.getEditingRow());
            }
        });
    }


    @Override
    public Attribute createObject()
    {
        return new Attribute();
    }

    @Override
    public javax.swing.table.TableModel createTableModel()
    {
        return new TableModel();
    }

    class TableModel extends AbstractTableModel
    {
        @Override
        public int getColumnCount()
        {
            // Four data columns plus the delete button column.
            return 5;
        }

        @Override
        public int getRowCount()
        {
            return objects.size();
        }

        @Override
        public String getColumnName(int column)
        {
            // Unmatched columns, which here is only the delete column, get an empty heading.
            String value = "";
            if (column == NODE_COLUMN) value = "Node ID";
            if (column == VALUES_COLUMN) value = "Attribute Value";
            if (column == TYPE_COLUMN) value = "Attribute Type";
            if (column == NAME_COLUMN) value = "Attribute ID";

            return value;
        }

        @Override
        public Object getValueAt(int row, int column)
        {
            Attribute attribute = objects.get(row);

            if (column == NODE_COLUMN)
                return attribute.nodeColumn;

            if (column == VALUES_COLUMN)
                return attribute.valuesColumn;

            if (column == TYPE_COLUMN)
                return attribute.valueType;

            if (column == NAME_COLUMN)
                return attribute.name;

            // The delete column has no backing value.
            return null;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return true;
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex)
        {
            // Ignores updates to a row index past the end of the row list.
            if (rowIndex >= objects.size()) return;

            Attribute attribute = objects.get(rowIndex);

            if (columnIndex == NODE_COLUMN)
                attribute.nodeColumn = (String) value;

            if (columnIndex == VALUES_COLUMN)
            {
                attribute.valuesColumn = ((String) value);
                // Choosing a value column also sets the attribute id to that column's name; if the
                // value is the same object as the "Select..." literal, the id is cleared to null
                // instead.
                attribute.name = "Select..." != value?((String) value):null;
            }

            if (columnIndex == TYPE_COLUMN)
                attribute.valueType = (IPropertyIdentity.Type) value;


            if (columnIndex == NAME_COLUMN)
                attribute.name = (String) value;

            // Only the changed row is reported to the table.
            fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }




    /**
     * One row of the table; fields hold header names and the attribute id.
     */
    public static class Attribute
    {
        public boolean isSelected = false;
        public String nodeColumn;
        public String valuesColumn;
        public String name;
        /**
         * New rows default to CATEGORY_TEXT until another type is chosen.
         */
        public IPropertyIdentity.Type valueType = IPropertyIdentity.Type.CATEGORY_TEXT;
    }
}
