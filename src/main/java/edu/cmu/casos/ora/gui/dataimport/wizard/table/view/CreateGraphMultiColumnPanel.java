/*
 * Builds the editable table for networks whose source and target nodes are each identified by two
 * input columns, all four chosen from the nodeset columns, plus a network ID. The inherited panel
 * holds the row list objects and the table. createObject supplies each blank row, createTableModel
 * maps row fields to cells, and populate must run once the input columns are known to attach
 * combo-box editors. Edits go through TableModel.setValueAt into the matching Graph field and fire
 * a cell update. The last column is a remove button that deletes its row.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.table.view;

import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.model.ColumnListModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class CreateGraphMultiColumnPanel extends AbstractCreateGraphPanel<CreateGraphMultiColumnPanel.Graph> {

    /**
     * Model column indices used by both populate and the table model; the six slots, 0 to 5, agree
     * with getColumnCount.
     */
    private static int SOURCE1_COLUMN = 0;
    private static int SOURCE2_COLUMN = 1;
    private static int TARGET1_COLUMN = 2;
    private static int TARGET2_COLUMN = 3;
    private static int ID_COLUMN = 4;
    private static int REMOVE_COLUMN = 5;

    public CreateGraphMultiColumnPanel(ColumnListModel columnListModel) {
        super(columnListModel);
    }

    @Override
    protected void createControls() {
        super.createControls();
    }


    @Override
    public void populate(List<TableImportScript.Column> columns) {

        // get a list of nodeset columns
        List<TableImportScript.Column> nodesetColumns = getNodesetColumns(columns);

        getValuesColumns(columns);

        // sets the editor
        TableColumn source1Column = table.getColumnModel().getColumn(SOURCE1_COLUMN);
        // All four ID columns share the nodeset list for both editor and renderer, so what a cell
        // shows matches the choices its combo box offers.
        source1Column.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodesetColumns)));
        source1Column.setCellRenderer(new ColumnComboboxRenderer(nodesetColumns));

        TableColumn source2Column = table.getColumnModel().getColumn(SOURCE2_COLUMN);
        source2Column.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodesetColumns)));
        source2Column.setCellRenderer(new ColumnComboboxRenderer(nodesetColumns));

        TableColumn target1Column = table.getColumnModel().getColumn(TARGET1_COLUMN);
        target1Column.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodesetColumns)));
        target1Column.setCellRenderer(new ColumnComboboxRenderer(nodesetColumns));

        TableColumn target2Column = table.getColumnModel().getColumn(TARGET2_COLUMN);
        target2Column.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodesetColumns)));
        target2Column.setCellRenderer(new ColumnComboboxRenderer(nodesetColumns));

        // Column 5 holds no value and carries a delete button; clicking it removes the object at
        // the table's current editing row.
        TableUtils.ButtonDeleteColumn removeButton = new TableUtils.ButtonDeleteColumn(table, REMOVE_COLUMN);
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeObject(table.getEditingRow());
            }
        });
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

        public String getColumnName(int column) {
            String columnName = "";

            // Unmatched indices, that is the remove column, get an empty header.
            if (column == SOURCE1_COLUMN) columnName = "Source Node ID-1";
            else if (column == SOURCE2_COLUMN) columnName = "Source Node ID-2";
            else if (column == TARGET1_COLUMN) columnName = "Target Node ID-1";
            else if (column == TARGET2_COLUMN) columnName = "Target Node ID-2";
            else if (column == ID_COLUMN) columnName = "Network ID";
            return columnName;
        }

        public int getRowCount() {
            return objects.size();
        }

        public int getColumnCount() {
            return 6;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            // The remove column falls through to null, since it only hosts the button.
            Graph graph = objects.get(rowIndex);

            if (columnIndex == SOURCE1_COLUMN) return graph.source1Column;
            else if (columnIndex == SOURCE2_COLUMN) return graph.source2Column;
            else if (columnIndex == TARGET1_COLUMN) return graph.target1Column;
            else if (columnIndex == TARGET2_COLUMN) return graph.target2Column;
            else if (columnIndex == ID_COLUMN) return graph.id;

            return null;
        }

        public boolean isCellEditable(int row, int column) {
            return true;
        }

        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            // Indices past the end of the list are dropped rather than reaching objects.get.
            if (rowIndex >= objects.size()) return;

            Graph graph = objects.get(rowIndex);
            // Values are cast to String, so editors must return strings or null.
            if (columnIndex == SOURCE1_COLUMN) graph.source1Column = (String) value;
            else if (columnIndex == SOURCE2_COLUMN) graph.source2Column = (String) value;
            else if (columnIndex == TARGET1_COLUMN) graph.target1Column = (String) value;
            else if (columnIndex == TARGET2_COLUMN) graph.target2Column = (String) value;
            else if (columnIndex == ID_COLUMN) graph.id = (String) value;

            // Fires an UPDATE event for this one cell so the view and any other model listeners
            // see the change.
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    public static class Graph {
        public String source1Column;
        public String source2Column;
        public String target1Column;
        public String target2Column;
        public String weightColumn;
        public String id;
    }
}
