/*
 * Lets the user define node attributes to read from an imported table: each row is an Attribute
 * naming a nodeset column, a column of values, a value type and an attribute name. populate
 * installs combo-box editors and renderers for the two column choices and for the type, and wires
 * the delete button in the last column. The inner TableModel maps each row to an Attribute in the
 * inherited objects list and fires a cell update after each write.
 */
package edu.cmu.casos.OraUI.importcsvtable.view;

import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.importcsvtable.model.ColumnListModel;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class CreateAttributePanel extends CreatePanel<CreateAttributePanel.Attribute> {

    /**
     * Model column indices shared by getColumnName, getValueAt and setValueAt; getColumnCount
     * returns 5 to cover 0 to 4.
     */
    private static int NODE_COLUMN = 0;
    private static int VALUES_COLUMN = 1;
    private static int TYPE_COLUMN = 2;
    private static int NAME_COLUMN = 3;
    private static int REMOVE_COLUMN = 4;

    /**
     * One table row; valueType starts as CATEGORY_TEXT so a new row shows a type before one is
     * chosen, while the column fields and name start null.
     */
    public static class Attribute {
        public boolean isSelected = false;
        public String nodeColumn;
        public String valuesColumn;
        public String name;
        public IPropertyIdentity.Type valueType = IPropertyIdentity.Type.CATEGORY_TEXT;
    }

    public CreateAttributePanel(ColumnListModel model) {
        super(model);
    }

    public void populate(List<Column> columns) {
        List nodesets = getNodesetColumns(columns);
        List values = getValuesColumns(columns);

        TableColumn nodeColumn = table.getColumnModel().getColumn(NODE_COLUMN);
        nodeColumn.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodesets)));
        nodeColumn.setCellRenderer(new ColumnComboboxRenderer(nodesets));

        TableColumn valueColumn = table.getColumnModel().getColumn(VALUES_COLUMN);
        valueColumn.setCellEditor(new DefaultCellEditor(createColumnComboBox(values)));
        valueColumn.setCellRenderer(new ColumnComboboxRenderer(values));

        // The type column lists every constant of IPropertyIdentity.Type in a plain JComboBox
        // rather than a column list, and the chosen enum itself is stored.
        IPropertyIdentity.Type[] types = IPropertyIdentity.Type.values();
        TableColumn typeColumn = table.getColumnModel().getColumn(TYPE_COLUMN);
        typeColumn.setCellEditor(new DefaultCellEditor(new JComboBox(types)));
        typeColumn.setCellRenderer(new ColumnComboboxRenderer(types));

        // The delete button removes the row that getEditingRow reports.
        new TableUtils.ButtonDeleteColumn(table, REMOVE_COLUMN)
                .addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        removeObject(table.getEditingRow());
                    }
                });
    }

    public Attribute createObject() {
        return new Attribute();
    }

    public javax.swing.table.TableModel createTableModel() {
        return new TableModel();
    }

    /**
     * Row i reads and writes objects.get(i); the remove column has no header text and reads as
     * null.
     */
    class TableModel extends AbstractTableModel {

        public String getColumnName(int columnIndex) {
            String name = "";
            if (columnIndex == NODE_COLUMN) {
                name = "Node Names";
            }
            if (columnIndex == VALUES_COLUMN) {
                name = "Attribute Values";
            }
            if (columnIndex == TYPE_COLUMN) {
                name = "Value Type";
            }
            if (columnIndex == NAME_COLUMN) {
                name = "Attribute Name";
            }
            return name;
        }

        public int getRowCount() {
            return objects.size();
        }

        public int getColumnCount() {
            return 5;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Attribute row = objects.get(rowIndex);
            if (columnIndex == NODE_COLUMN) {
                return row.nodeColumn;
            }
            if (columnIndex == VALUES_COLUMN) {
                return row.valuesColumn;
            }
            if (columnIndex == TYPE_COLUMN) {
                return row.valueType;
            }
            if (columnIndex == NAME_COLUMN) {
                return row.name;
            }
            return null;
        }

        /**
         * All cells are editable so each column's editor and the delete button can take input.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // ignore edits for rows that no longer exist
            if (rowIndex >= objects.size()) {
                return;
            }

            Attribute row = objects.get(rowIndex);

            // Node, values and name cells must receive a String or null and the type cell an
            // IPropertyIdentity.Type or null, otherwise the cast throws ClassCastException.
            if (columnIndex == NODE_COLUMN) {
                row.nodeColumn = (String) aValue;
            }
            if (columnIndex == VALUES_COLUMN) {
                row.valuesColumn = (String) aValue;
            }
            if (columnIndex == TYPE_COLUMN) {
                row.valueType = (IPropertyIdentity.Type) aValue;
            }
            if (columnIndex == NAME_COLUMN) {
                row.name = (String) aValue;
            }
            // Fired for every in-range write, including one aimed at the remove column that
            // changes nothing.
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }
}
