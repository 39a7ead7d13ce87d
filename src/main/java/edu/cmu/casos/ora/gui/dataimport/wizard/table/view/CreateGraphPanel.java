/*
 * Builds the editable table where each row defines one network to import: source and target node
 * ID columns, a link value column, a network ID text and a link type column, plus a remove button.
 * As in the other create-graph panels, the inherited row list objects backs TableModel,
 * createObject makes blank rows and populate attaches combo-box editors once the input columns are
 * known. This panel also offers a default network ID: createDefaultGraphIdListener returns a model
 * listener that, after an update leaves source and target set and the ID empty, asks a
 * GraphIdGenerator for a name such as "agent x task" and writes it back.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.table.view;

import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.model.ColumnListModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class CreateGraphPanel extends AbstractCreateGraphPanel<CreateGraphPanel.Graph> {
    /**
     * Public model column indices; ID_TEXT holds the typed network ID and ID_COLUMN the link type
     * column, and the six slots agree with getColumnCount.
     */
    public static int SOURCE_COLUMN =0;
    public static int TARGET_COLUMN =1;
    public static int WEIGHT_COLUMN =2;
    public static int ID_TEXT =3;
    public static int ID_COLUMN =4;
    public static int REMOVE_COLUMN =5;

    public CreateGraphPanel(ColumnListModel columnListModel) {
        super(columnListModel);
    }

    /**
     * The cast holds only while the table's model is the one createTableModel builds.
     */
    public TableModel getTableModel() {
        return (TableModel) table.getModel();
    }

    @Override
    public void populate(List<TableImportScript.Column> columns) {

        // get a list of nodeset columns
        List<TableImportScript.Column> nodesetColumns = getNodesetColumns(columns);

        // get a list of weightable columns
        List<TableImportScript.Column> weightColumns = getWeightColumns(columns);

        // sets the editor
        TableColumn sourceColumn = table.getColumnModel().getColumn(SOURCE_COLUMN);
        sourceColumn.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodesetColumns)));
        sourceColumn.setCellRenderer(new ColumnComboboxRenderer(nodesetColumns));

        TableColumn targetColumn = table.getColumnModel().getColumn(TARGET_COLUMN);
        targetColumn.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodesetColumns)));
        targetColumn.setCellRenderer(new ColumnComboboxRenderer(nodesetColumns));

        // Both the link value and link type columns take their choices from getWeightColumns, and
        // each cell's renderer uses the same list as its editor.
        TableColumn weightColumnRenderer = table.getColumnModel().getColumn(WEIGHT_COLUMN);
        weightColumnRenderer.setCellEditor(new DefaultCellEditor(createColumnComboBox(weightColumns)));
        weightColumnRenderer.setCellRenderer(new ColumnComboboxRenderer(weightColumns));

        TableColumn idColumnRenderer = table.getColumnModel().getColumn(ID_COLUMN);
        idColumnRenderer.setCellEditor(new DefaultCellEditor(createColumnComboBox(weightColumns)));
        idColumnRenderer.setCellRenderer(new ColumnComboboxRenderer(weightColumns));


        TableUtils.ButtonDeleteColumn removeButton = new TableUtils.ButtonDeleteColumn(table, REMOVE_COLUMN);
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeObject(table.getEditingRow());
            }
        });

        // Header tooltip telling users the source picks the network's rows and the target its
        // columns.
        table.getTableHeader().setToolTipText("<html>The Source defines the rows of the network, and<br>" +
                "the Target defines the columns.");
    }

    public void setDefaultGraphId(int row, String source, String target) {
        // Goes through the table so the write takes the normal setValueAt path and fires an
        // update; source agent and target task give "agent x task".
        table.setValueAt( source + " x " + target, row, ID_TEXT );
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

            // Each index gets its header from an independent test; the remove column keeps the
            // empty default.
            if ( column == SOURCE_COLUMN ) columnName = "Source Node ID";
            if ( column == TARGET_COLUMN ) columnName = "Target Node ID";
            if ( column == WEIGHT_COLUMN ) columnName = "Link Value";
            if ( column == ID_TEXT ) columnName = "Network ID";
            if ( column == ID_COLUMN ) columnName = "Link Type";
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

            if ( columnIndex == SOURCE_COLUMN ) return graph.sourceColumn;
            else if ( columnIndex == TARGET_COLUMN ) return graph.targetColumn;
            else if ( columnIndex == WEIGHT_COLUMN ) return graph.weightColumn;
            else if ( columnIndex == ID_TEXT ) return graph.id;
            else if ( columnIndex == ID_COLUMN ) return graph.idColumn;

            return null;
        }

        public boolean isCellEditable(int row, int column) {
            return true;
        }

        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            if ( rowIndex >= objects.size() ) return;
            // A value identical to the "Select..." literal is stored as null, leaving that field
            // unset.
            if ( value == "Select..." ) value = null;

            Graph graph = objects.get(rowIndex);
            if ( columnIndex == SOURCE_COLUMN ) graph.sourceColumn = (String) value;
            if ( columnIndex == TARGET_COLUMN ) graph.targetColumn = (String) value;
            if ( columnIndex == WEIGHT_COLUMN ) graph.weightColumn = (String) value;
            if ( columnIndex == ID_TEXT ) graph.id = (String) value;
            if ( columnIndex == ID_COLUMN ) graph.idColumn = (String) value;

            // This UPDATE event is what a listener from createDefaultGraphIdListener reacts to.
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    public static class Graph {
        public String sourceColumn;
        public String targetColumn;
        public String weightColumn;
        public String id;
        public String idColumn;
    }

    /**
     * The column indices are parameters so the listener can serve any model layout;
     * defaultIdGenerator decides the text.
     */
    public static TableModelListener createDefaultGraphIdListener(
            final javax.swing.table.TableModel model,
            final int sourceColumnIndex, final int targetColumnIndex,
            final int defaultGraphIdColumnIndex,
            final GraphIdGenerator defaultIdGenerator) {

        TableModelListener tableModelListener = new TableModelListener() {
            public void tableChanged(TableModelEvent event) {
                // only update when a row has been changed
                if ( event.getType() != TableModelEvent.UPDATE ) return;
                // Only the first row of the event is examined, which covers the single-cell events
                // setValueAt fires.
                int row = event.getFirstRow();

                // only update if id is currently empty
                if ( model.getValueAt( row, defaultGraphIdColumnIndex ) != null ) return;

                // get the source column, and target column values
                Object source = model.getValueAt( row, sourceColumnIndex );
                Object target = model.getValueAt( row, targetColumnIndex );

                // only update if both source and target are set
                if ( source != null && target != null ) {
                    // create the graph id, and set it
                    String defaultGraphId = defaultIdGenerator.getGraphId(row, source, target);
                    // Writing the ID fires another UPDATE back into this listener; with the base
                    // generator the ID is now non-null, so that second call returns at once
                    // instead of recursing.
                    model.setValueAt(defaultGraphId, row, defaultGraphIdColumnIndex);
                }
            }
        };

        return tableModelListener;
    }

    // provides the logic to create a default graph id
    public static class GraphIdGenerator {
        /**
         * getSourceId and getTargetId are hooks a subclass can override; the base versions call
         * toString, which the listener only reaches with non-null values.
         */
        public String getSourceId(int rowIndex, Object source) {
            return source.toString();
        }

        public String getTargetId(int rowIndex, Object target) {
            return target.toString();
        }

        public String getGraphId(int rowIndex, Object source, Object target) {
            String sourceId = getSourceId(rowIndex, source);
            String targetId = getTargetId(rowIndex, target);
            String graphId = "";

            // If an overriding hook returns null the result is an empty string; otherwise source
            // agent and target location yield "agent x location".
            if ( sourceId != null && targetId != null ) {
                graphId = sourceId + " x " + targetId;
            }

            return graphId;
        }
    }
}
