/*
 * Lets the user build a list of attribute definitions, one per table row. Each of six cells picks
 * a column of the imported file, naming the nodeset class, nodeset ID, node, attribute name,
 * attribute type and attribute value. The inherited objects list backs the rows: createObject
 * supplies each new Attribute, and the inner TableModel reads and writes its fields by column
 * index. populate must run after the table exists, since it installs combo editors and renderers
 * on the table's columns and turns the last column into a delete button. validate rejects a file
 * that has no columns.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.table.view;

import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.model.ColumnListModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class CreateMultiAttributePanel extends AbstractCreateGraphPanel<CreateMultiAttributePanel.Attribute> {

    /**
     * Column indices are chained so each is one past the previous, giving 0 to 5 for the data
     * cells and 6 for the remove button; getColumnCount depends on REMOVE_COLUMN staying last.
     */
    private static int NODESET_TYPE_COLUMN = 0;
    private static int NODESET_ID_COLUMN = NODESET_TYPE_COLUMN + 1;
    private static int NODE_COLUMN = NODESET_ID_COLUMN + 1;
    private static int ATTRIBUTE_NAME_COLUMN = NODE_COLUMN + 1;
    private static int ATTRIBUTE_TYPE_COLUMN = ATTRIBUTE_NAME_COLUMN + 1;
    private static int ATTRIBUTE_VALUE_COLUMN = ATTRIBUTE_TYPE_COLUMN + 1;
    private static int REMOVE_COLUMN = ATTRIBUTE_VALUE_COLUMN + 1;

    public CreateMultiAttributePanel(ColumnListModel model) {
        super(model);
    }

    @Override
    public void populate(List<TableImportScript.Column> columns) {
        List<TableImportScript.Column> columnNames = getNodesetColumns(columns);
        // Stopping before REMOVE_COLUMN leaves index 6 free for the delete button installed below,
        // while each data column gets its own new combo box over the same list of nodeset columns.
        for (int i = 0; i < REMOVE_COLUMN; i++){
            TableColumn column = table.getColumnModel().getColumn(i);
            column.setCellEditor(new DefaultCellEditor(createColumnComboBox(columnNames)));
            column.setCellRenderer(new ColumnComboboxRenderer(columnNames));
        }

        TableUtils.ButtonDeleteColumn deleteColumn = new TableUtils.ButtonDeleteColumn(table, REMOVE_COLUMN);
        deleteColumn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The button is clicked through the cell editor, so the editing row is the row
                // whose button was pressed; this works only because isCellEditable returns true
                // for that column too.
                removeObject(table.getEditingRow());
            }
        });
    }

    @Override
    protected boolean validate(List<TableImportScript.Column> columns) {
        // An empty column list shows an error dialog and returns false; any non-empty list passes.
        if (columns.isEmpty()) {
            JOptionPane.showMessageDialog(this, "There are no columns in the file.",
                    "Invalid File", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * One row of the table; each String holds the value the column combo box committed for that
     * cell and stays null until the user picks one.
     */
    public static class Attribute {
        public boolean isSelected = false;
        public String nodesetTypeColumn;
        public String nodesetIdColumn;
        public String nodeColumn;
        public String attributeNameColumn;
        public String attributeTypeColumn;
        public String attributeValueColumn;
    }

    @Override
    public Attribute createObject() {
        return new Attribute();
    }

    @Override
    public javax.swing.table.TableModel createTableModel() {
        return new TableModel();
    }

    /**
     * Maps the Attribute fields onto table cells through the column constants above; the remove
     * column gets an empty header and a null value.
     */
    class TableModel extends AbstractTableModel {

        @Override
        public String getColumnName(int column) {
            String columnName = "";
            if (column == NODESET_TYPE_COLUMN) {
                columnName = "Nodeset Class";
            } else if (column == NODESET_ID_COLUMN) {
                columnName = "Nodeset ID";
            } else if (column == NODE_COLUMN) {
                columnName = "Node ID";
            } else if (column == ATTRIBUTE_NAME_COLUMN) {
                columnName = "Attribute ID";
            } else if (column == ATTRIBUTE_TYPE_COLUMN) {
                columnName = "Attribute Type";
            } else if (column == ATTRIBUTE_VALUE_COLUMN) {
                columnName = "Attribute Value";
            }

            return columnName;
        }

        @Override
        public int getRowCount() {
            return objects.size();
        }

        @Override
        public int getColumnCount() {
            // Seven columns: the six data columns plus the remove button at index 6.
            return REMOVE_COLUMN + 1;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Attribute attr = objects.get(rowIndex);
            if (columnIndex == NODESET_TYPE_COLUMN) {
                return attr.nodesetTypeColumn;
            } else if (columnIndex == NODESET_ID_COLUMN) {
                return attr.nodesetIdColumn;
            } else if (columnIndex == NODE_COLUMN) {
                return attr.nodeColumn;
            } else if (columnIndex == ATTRIBUTE_NAME_COLUMN) {
                return attr.attributeNameColumn;
            } else if (columnIndex == ATTRIBUTE_TYPE_COLUMN) {
                return attr.attributeTypeColumn;
            } else if (columnIndex == ATTRIBUTE_VALUE_COLUMN) {
                return attr.attributeValueColumn;
            }
            return null;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Every cell, the remove column included, is editable; the delete button needs its
            // cell to enter editing so that getEditingRow names its row.
            return true;
        }

        public void setValueAt(Object o, int rowIndex, int columnIndex) {
            // Writes to a row past the end are dropped, for example a value committed by an editor
            // after its row was removed.
            if (rowIndex >= objects.size())
                return;
            Attribute attr = objects.get(rowIndex);
            // Values arrive as Strings from the combo editors; a value of another type would throw
            // ClassCastException at the cast.
            if (columnIndex == NODESET_TYPE_COLUMN) {
                attr.nodesetTypeColumn = (String) o;
            } else if (columnIndex == NODESET_ID_COLUMN) {
                attr.nodesetIdColumn = (String) o;
            } else if (columnIndex == NODE_COLUMN) {
                attr.nodeColumn = (String) o;
            } else if (columnIndex == ATTRIBUTE_NAME_COLUMN) {
                attr.attributeNameColumn = (String) o;
            } else if (columnIndex == ATTRIBUTE_TYPE_COLUMN) {
                attr.attributeTypeColumn = (String) o;
            } else if (columnIndex == ATTRIBUTE_VALUE_COLUMN) {
                attr.attributeValueColumn = (String) o;
            }

            // Notifies listeners so the table repaints just the changed cell.
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }
}
