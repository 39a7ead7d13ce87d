/*
 * Builds the editable table in which each row describes one network to import, taking its source
 * and target node IDs from nodeset columns and their labels from value columns, plus a network ID.
 * The inherited panel holds the row list objects and the table. createObject supplies each new
 * blank row, createTableModel exposes the rows as cells, and populate installs combo-box editors
 * once the input columns are known. Edits flow through TableModel.setValueAt into the matching
 * Graph field and then fire an update event. The last table column holds a remove button that
 * deletes its row from the list.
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

public class CreateGraphAndLabelsPanel extends AbstractCreateGraphPanel<CreateGraphAndLabelsPanel.Graph> {

    /**
     * Model column indices shared by the table model and populate; the six slots run 0 to 5 to
     * match getColumnCount, so changing one moves its header, value and editor together.
     */
    private static int SOURCE_LABEL_COLUMN = 0;
    private static int SOURCE_COLUMN = 1;
    private static int TARGET_LABEL_COLUMN = 2;
    private static int TARGET_COLUMN = 3;
    private static int ID_COLUMN = 4;
    private static int REMOVE_COLUMN = 5;

    public CreateGraphAndLabelsPanel(ColumnListModel columnListModel) {
        super(columnListModel);
    }

    @Override
    protected void createControls() {
        super.createControls();
    }

    @Override
    public void populate(List<TableImportScript.Column> list) {

        // get a list of nodeset columns
        List<TableImportScript.Column> nodesetColumns = getNodesetColumns(list);

        // get a list of all columns
        List<TableImportScript.Column> values = getValuesColumns(list);

        // sets the editor
        TableColumn sourceLabel = table.getColumnModel().getColumn(SOURCE_LABEL_COLUMN);
        // Each combo column gets an editor and a renderer built from the same list, so the choices
        // offered and the text shown agree; label columns offer getValuesColumns entries while ID
        // columns offer only getNodesetColumns entries.
        sourceLabel.setCellEditor(new DefaultCellEditor(createColumnComboBox(values)));
        sourceLabel.setCellRenderer(new ColumnComboboxRenderer(values));

        TableColumn sourceColumn = table.getColumnModel().getColumn(SOURCE_COLUMN);
        sourceColumn.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodesetColumns)));
        sourceColumn.setCellRenderer(new ColumnComboboxRenderer(nodesetColumns));

        TableColumn targetLabel = table.getColumnModel().getColumn(TARGET_LABEL_COLUMN);
        targetLabel.setCellEditor(new DefaultCellEditor(createColumnComboBox(values)));
        targetLabel.setCellRenderer(new ColumnComboboxRenderer(values));

        TableColumn targetColumn = table.getColumnModel().getColumn(TARGET_COLUMN);
        targetColumn.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodesetColumns)));
        targetColumn.setCellRenderer(new ColumnComboboxRenderer(nodesetColumns));

        // The remove column has no model value (getValueAt returns null there) and hosts a delete
        // button instead; its listener removes the object at the table's current editing row.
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

            // Column 5, the remove button, matches none of these tests and keeps the empty header.
            if (column == SOURCE_LABEL_COLUMN) columnName = "Source Node Label";
            else if (column == SOURCE_COLUMN) columnName = "Source Node ID";
            else if (column == TARGET_LABEL_COLUMN) columnName = "Target Node Label";
            else if (column == TARGET_COLUMN) columnName = "Target Node ID";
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
            Graph graph = objects.get(rowIndex);

            if (columnIndex == SOURCE_LABEL_COLUMN) return graph.sourceLabelColumn;
            else if (columnIndex == SOURCE_COLUMN) return graph.sourceColumn;
            else if (columnIndex == TARGET_LABEL_COLUMN) return graph.targetLabelColumn;
            else if (columnIndex == TARGET_COLUMN) return graph.targetColumn;
            else if (columnIndex == ID_COLUMN) return graph.id;

            return null;
        }

        public boolean isCellEditable(int row, int column) {
            return true;
        }

        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            // Writes to a row index at or past the list size are ignored instead of failing in
            // objects.get.
            if (rowIndex >= objects.size()) return;

            Graph graph = objects.get(rowIndex);
            // Every value is cast to String, so editors must hand back strings or null.
            if (columnIndex == SOURCE_LABEL_COLUMN) graph.sourceLabelColumn = (String) value;
            else if (columnIndex == SOURCE_COLUMN) graph.sourceColumn = (String) value;
            else if (columnIndex == TARGET_LABEL_COLUMN) graph.targetLabelColumn = (String) value;
            else if (columnIndex == TARGET_COLUMN) graph.targetColumn = (String) value;
            else if (columnIndex == ID_COLUMN) graph.id = (String) value;

            // Notifies listeners with an UPDATE event for just this cell so the view repaints it.
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    public static class Graph {
        public String sourceLabelColumn;
        public String sourceColumn;
        public String targetLabelColumn;
        public String targetColumn;
        public String weightColumn;
        public String id;
    }
}
