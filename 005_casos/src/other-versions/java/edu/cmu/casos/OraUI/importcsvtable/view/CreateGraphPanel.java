/*
 * Lets the user define networks to build from an imported table: each row is a Graph naming a
 * source-node column, a target-node column, a link-value column and a network name. populate
 * installs combo-box editors and renderers over the given columns and wires the delete button. The
 * inner TableModel reads and writes the fields of Graph objects held in the inherited objects
 * list, one object per row, and fires a cell update on every write. setDefaultGraphId and the
 * listener built by createDefaultGraphIdListener fill the name cell with a "source x target"
 * label.
 */
package edu.cmu.casos.OraUI.importcsvtable.view;

import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.importcsvtable.model.ColumnListModel;
import edu.cmu.casos.Utils.TableUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class CreateGraphPanel extends CreatePanel<CreateGraphPanel.Graph> {

    /**
     * Model column indices; getColumnName, getValueAt and setValueAt all branch on them, so they
     * must stay distinct and cover 0 to 4 to match getColumnCount.
     */
    public static int SOURCE_COLUMN = 0;
    public static int TARGET_COLUMN = 1;
    public static int WEIGHT_COLUMN = 2;
    public static int ID_COLUMN = 3;
    public static int REMOVE_COLUMN = 4;

    /**
     * One table row; the first three fields hold column names picked by the user and id holds the
     * network name, all null until set.
     */
    public static class Graph {
        public String sourceColumn;
        public String targetColumn;
        public String weightColumn;
        public String id;
    }

    public CreateGraphPanel(ColumnListModel model) {
        super(model);
    }

    public TableModel getTableModel() {
        return (TableModel) table.getModel();
    }

    @Override
    public void populate(List<Column> columns) {
        // Source and target choose from the same nodeset-column list and weight from the
        // weight-column list, yet each column gets its own combo box instance.
        List nodes = getNodesetColumns(columns);
        List weights = getWeightColumns(columns);

        TableColumn nodeColumn1 = table.getColumnModel().getColumn(SOURCE_COLUMN);
        nodeColumn1.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodes)));
        nodeColumn1.setCellRenderer(new ColumnComboboxRenderer(nodes));

        TableColumn nodeColumn2 = table.getColumnModel().getColumn(TARGET_COLUMN);
        nodeColumn2.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodes)));
        nodeColumn2.setCellRenderer(new ColumnComboboxRenderer(nodes));

        TableColumn weightColumn = table.getColumnModel().getColumn(WEIGHT_COLUMN);
        weightColumn.setCellEditor(new DefaultCellEditor(createColumnComboBox(weights)));
        weightColumn.setCellRenderer(new ColumnComboboxRenderer(weights));

        // The delete button in the remove column drops the row that getEditingRow reports for the
        // table.
        new TableUtils.ButtonDeleteColumn(table, REMOVE_COLUMN)
                .addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        removeObject(table.getEditingRow());
                    }
                });
    }

    /**
     * Writes through the JTable, so row is a view index; for sourceId Agent and targetId Task the
     * cell becomes "Agent x Task", and the model fires an update for it.
     */
    public void setDefaultGraphId(int row, String sourceId, String targetId) {
        table.setValueAt(sourceId + " x " + targetId, row, ID_COLUMN);
    }

    public Graph createObject() {
        return new Graph();
    }

    public javax.swing.table.TableModel createTableModel() {
        return new TableModel();
    }

    /*
     * Default graph id generator
     */

    public static class GraphIdGenerator {
        /**
         * getSourceId and getTargetId turn a cell value into its label with toString and can be
         * overridden per row; the value passed in must be non-null.
         */
        public String getSourceId(int row, Object value) {
            return value.toString();
        }

        public String getTargetId(int row, Object value) {
            return value.toString();
        }

        /**
         * Joins the two labels with " x ": values A and B in any row give "A x B".
         */
        public String getGraphId(int row, Object sourceValue, Object targetValue) {
            String source = getSourceId(row, sourceValue);
            String target = getTargetId(row, targetValue);
            String id = source + " x " + target;
            return id;
        }
    }


    /**
     * Returns a listener to attach to tableModel; it fills an empty name cell from the source and
     * target cells of the updated row.
     */
    public static TableModelListener createDefaultGraphIdListener(final javax.swing.table.TableModel tableModel,
                                                                  final int sourceColumn,
                                                                  final int targetColumn,
                                                                  final int idColumn,
                                                                  final GraphIdGenerator idGenerator
    ) {
        return new TableModelListener () {
           public void tableChanged(TableModelEvent e) {
                // Inserts and deletes are ignored, and only the first row of the event is
                // examined.
                if (e.getType() != TableModelEvent.UPDATE) return;
                int row = e.getFirstRow();
                Object idValue = tableModel.getValueAt(row, idColumn);
                // A name that is already set, typed or generated, is kept; this also ends the
                // cycle when the setValueAt below fires its own update for the id cell.
                if (idValue != null && !idValue.toString().isEmpty()) {
                    return;
                }

                Object sourceValue = tableModel.getValueAt(row, sourceColumn);
                Object targetValue = tableModel.getValueAt(row, targetColumn);

                // Both ends are needed; with either unset the name stays empty until the other is
                // chosen.
                if (sourceValue == null || targetValue == null) {
                    return;
                }

                String id = idGenerator.getGraphId(row, sourceValue, targetValue);

                tableModel.setValueAt(id, row, idColumn);
            }
        };
    }

    /**
     * Backs the table directly with the Graph objects in objects, so row i is objects.get(i).
     */
    class TableModel extends AbstractTableModel {
        public String getColumnName(int columnIndex) {
            String name = "";
            if (columnIndex == SOURCE_COLUMN) {
                name = "Source Node Name";
            }
            if (columnIndex == TARGET_COLUMN) {
                name = "Target Node Name";
            }
            if (columnIndex == WEIGHT_COLUMN) {
                name = "Link Value";
            }
            if (columnIndex == ID_COLUMN) {
                name = "Network Name";
            }
            // The remove column matches no branch, so its header is empty.
            return name;
        }

        public int getRowCount() {
            return objects.size();
        }

        public int getColumnCount() {
            // Must equal the number of index constants, five.
            return 5;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Graph row = objects.get(rowIndex);
            if (columnIndex == SOURCE_COLUMN) {
                return row.sourceColumn;
            }
            if (columnIndex == TARGET_COLUMN) {
                return row.targetColumn;
            }
            if (columnIndex == WEIGHT_COLUMN) {
                return row.weightColumn;
            }
            if (columnIndex == ID_COLUMN) {
                return row.id;
            }
            // The remove column holds no data and reads as null.
            return null;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Every cell, the remove column included, accepts editing, which the combo editors and
            // the delete button need in order to receive input.
            return true;
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // ignore edits for rows that no longer exist
            if (rowIndex >= objects.size()) {
                return;
            }

            // The "<Select...>" choice from the combo box is stored as null, so picking it clears
            // the field.
            if (aValue == "<Select...>") aValue = null;

            Graph row = objects.get(rowIndex);

            // Values must be String or null; anything else throws ClassCastException at the cast.
            if (columnIndex == SOURCE_COLUMN) {
                row.sourceColumn = (String) aValue;
            }
            if (columnIndex == TARGET_COLUMN) {
                row.targetColumn = (String) aValue;
            }
            if (columnIndex == WEIGHT_COLUMN) {
                row.weightColumn = (String) aValue;
            }
            if (columnIndex == ID_COLUMN) {
                row.id = (String) aValue;
            }
            // Fired even for the remove column, where nothing is stored; listeners such as the
            // default graph-id listener react to this event.
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }
}
