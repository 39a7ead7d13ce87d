/*
 * Collects network definitions for a multi-network import, one per table row. Each cell picks a
 * file column supplying the source nodeset class, nodeset ID and node ID, the matching three
 * target columns, the link value or the network ID. Rows live in the inherited objects list:
 * createObject makes each blank Graph, and the inner TableModel moves values between its fields
 * and the cells by column index. populate must be called once the table is built; it fits every
 * data column with a combo editor and renderer over the nodeset columns and makes the final column
 * a delete button. validate only refuses a file without columns.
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

public class CreateMultiGraphPanel  extends AbstractCreateGraphPanel<CreateMultiGraphPanel.Graph> {

    /**
     * Indices run 0 to 7 for the data cells and 8 for the remove button, each defined as the
     * previous plus one, so inserting a column means shifting only the constants after it.
     */
    private static int SOURCE_NODESET_TYPE_COLUMN = 0;
    private static int SOURCE_NODESET_ID_COLUMN = SOURCE_NODESET_TYPE_COLUMN + 1;
    private static int SOURCE_NODE_ID_COLUMN = SOURCE_NODESET_ID_COLUMN + 1;
    private static int TARGET_NODESET_TYPE_COLUMN = SOURCE_NODE_ID_COLUMN + 1;
    private static int TARGET_NODESET_ID_COLUMN = TARGET_NODESET_TYPE_COLUMN + 1;
    private static int TARGET_NODE_ID_COLUMN = TARGET_NODESET_ID_COLUMN + 1;
    private static int WEIGHT_COLUMN = TARGET_NODE_ID_COLUMN + 1;
    private static int ID_COLUMN = WEIGHT_COLUMN + 1;
    private static int REMOVE_COLUMN = ID_COLUMN + 1;

    public CreateMultiGraphPanel(ColumnListModel model) {
        super(model);
    }

    @Override
    public void populate(List<TableImportScript.Column> columns) {
        List<TableImportScript.Column> columnNames = getNodesetColumns(columns);
        // Covers indices 0 through 7, so even the network ID is picked from the file's columns;
        // the remove column at 8 is handled below.
        for (int i = SOURCE_NODESET_TYPE_COLUMN; i < REMOVE_COLUMN; i++){
            TableColumn column = table.getColumnModel().getColumn(i);
            column.setCellEditor(new DefaultCellEditor(createColumnComboBox(columnNames)));
            column.setCellRenderer(new ColumnComboboxRenderer(columnNames));
        }

        TableUtils.ButtonDeleteColumn deleteColumn = new TableUtils.ButtonDeleteColumn(table, REMOVE_COLUMN);

        deleteColumn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The clicked button's cell is the one being edited, so the editing row is the row
                // to remove.
                removeObject(table.getEditingRow());
            }
        });
    }

    @Override
    protected boolean validate(List<TableImportScript.Column> columns) {
        // Returns false after showing an error when the file has no columns, and true otherwise.
        if (columns.isEmpty()) {
            JOptionPane.showMessageDialog(this, "There are no columns in the file.",
                    "Invalid File", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * One network definition; each field holds the String committed in its cell and is null until
     * chosen.
     */
    public static class Graph {
        public String sourceNodesetTypeColumn;
        public String sourceNodesetIdColumn;
        public String sourceNodeIdColumn;
        public String targetNodesetTypeColumn;
        public String targetNodesetIdColumn;
        public String targetNodeIdColumn;
        public String weightColumn;
        public String id;
    }

    @Override
    public Graph createObject() {
        return new Graph();
    }

    @Override
    public javax.swing.table.TableModel createTableModel() {
        return new TableModel();
    }

    class TableModel extends AbstractTableModel {

        @Override
        public String getColumnName(int column) {
            String columnName = "";
            // Uses independent ifs rather than else-if chains; because the constants differ, at
            // most one test matches, and the remove column keeps the empty header.
            if (column == SOURCE_NODESET_TYPE_COLUMN)
                columnName = "Source Nodeset Class";
            if (column == SOURCE_NODESET_ID_COLUMN)
                columnName = "Source Nodeset ID";
            if (column == SOURCE_NODE_ID_COLUMN)
                columnName = "Source Node ID";
            if (column == TARGET_NODESET_TYPE_COLUMN)
                columnName = "Target Nodeset Class";
            if (column == TARGET_NODESET_ID_COLUMN)
                columnName = "Target Nodeset ID";
            if (column == TARGET_NODE_ID_COLUMN)
                columnName = "Target Node ID";
            if (column == WEIGHT_COLUMN)
                columnName = "Link Value";
            if (column == ID_COLUMN)
                columnName = "Network ID";

            return columnName;
        }

        @Override
        public int getRowCount() {
            return objects.size();
        }

        @Override
        public int getColumnCount() {
            // Nine columns: eight data columns plus the remove button at index 8.
            return REMOVE_COLUMN + 1;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Graph graph = objects.get(rowIndex);
            // The remove column falls through every test and yields null.
            if (columnIndex == SOURCE_NODESET_TYPE_COLUMN)
                return graph.sourceNodesetTypeColumn;
            if (columnIndex == SOURCE_NODESET_ID_COLUMN)
                return graph.sourceNodesetIdColumn;
            if (columnIndex == SOURCE_NODE_ID_COLUMN)
                return graph.sourceNodeIdColumn;
            if (columnIndex == TARGET_NODESET_TYPE_COLUMN)
                return graph.targetNodesetTypeColumn;
            if (columnIndex == TARGET_NODESET_ID_COLUMN)
                return graph.targetNodesetIdColumn;
            if (columnIndex == TARGET_NODE_ID_COLUMN)
                return graph.targetNodeIdColumn;
            if (columnIndex == WEIGHT_COLUMN)
                return graph.weightColumn;
            if (columnIndex == ID_COLUMN)
                return graph.id;

            return null;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // All cells are editable, which the delete button relies on to make its row the
            // table's editing row.
            return true;
        }

        public void setValueAt(Object o, int rowIndex, int columnIndex) {
            // Ignores a write to a row that no longer exists, such as one removed while its editor
            // was still open.
            if (rowIndex >= objects.size())
                return;
            Graph graph = objects.get(rowIndex);
            // Each value is cast to String, so the combo editors must commit Strings or null;
            // anything else throws ClassCastException.
            if (columnIndex == SOURCE_NODESET_TYPE_COLUMN)
                graph.sourceNodesetTypeColumn = (String) o;
            if (columnIndex == SOURCE_NODESET_ID_COLUMN)
                graph.sourceNodesetIdColumn = (String) o;
            if (columnIndex == SOURCE_NODE_ID_COLUMN)
                graph.sourceNodeIdColumn = (String) o;
            if (columnIndex == TARGET_NODESET_TYPE_COLUMN)
                graph.targetNodesetTypeColumn = (String) o;
            if (columnIndex == TARGET_NODESET_ID_COLUMN)
                graph.targetNodesetIdColumn = (String) o;
            if (columnIndex == TARGET_NODE_ID_COLUMN)
                graph.targetNodeIdColumn = (String) o;
            if (columnIndex == WEIGHT_COLUMN)
                graph.weightColumn = (String) o;
            if (columnIndex == ID_COLUMN)
                graph.id = (String) o;

            // Tells listeners that only this cell changed, so the table repaints it.
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }
}
