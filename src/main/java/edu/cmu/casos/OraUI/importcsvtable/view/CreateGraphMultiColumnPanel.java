/*
 * Lets the user define networks whose source and target nodes are each identified by two table
 * columns: each row is a Graph naming two source columns, two target columns and a network name.
 * populate gives all four choice columns combo boxes over the nodeset columns and wires the delete
 * button in column 5. The inner TableModel maps row i to objects.get(i), stores each choice in the
 * matching field and fires a cell update after each write.
 */
package edu.cmu.casos.OraUI.importcsvtable.view;

import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.importcsvtable.model.ColumnListModel;
import edu.cmu.casos.gui.util.TableUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class CreateGraphMultiColumnPanel extends CreatePanel<CreateGraphMultiColumnPanel.Graph> {

    /**
     * Model column indices 0 to 5 used by every branch of the table model; getColumnCount returns
     * 6 to match.
     */
    private static int SOURCE1_COLUMN = 0;
    private static int SOURCE2_COLUMN = 1;
    private static int TARGET1_COLUMN = 2;
    private static int TARGET2_COLUMN = 3;
    private static int ID_COLUMN = 4;
    private static int REMOVE_COLUMN = 5;

    /**
     * One table row, fields null until set; the table model reads and writes every field except
     * weightColumn.
     */
    public static class Graph {
        public String source1Column;
        public String source2Column;
        public String target1Column;
        public String target2Column;
        public String weightColumn;
        public String id;
    }

    public CreateGraphMultiColumnPanel(ColumnListModel model) {
        super(model);
    }

    /**
     * Delegates unchanged to the base panel, as populateButtonBox does.
     */
    protected void createControls() {
        super.createControls();
    }

    protected void populateButtonBox(Box buttonBox) {
        super.populateButtonBox(buttonBox);
    }

    @Override
    public void populate(List<Column> columns) {
        List nodes = getNodesetColumns(columns);
        getValuesColumns(columns);

        // All four choice columns draw on the same nodeset list, yet each receives a separate
        // combo box so no editor component is shared between columns.
        TableColumn nodeColumn1 = table.getColumnModel().getColumn(SOURCE1_COLUMN);
        nodeColumn1.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodes)));
        nodeColumn1.setCellRenderer(new ColumnComboboxRenderer(nodes));

        TableColumn nodeColumn2 = table.getColumnModel().getColumn(SOURCE2_COLUMN);
        nodeColumn2.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodes)));
        nodeColumn2.setCellRenderer(new ColumnComboboxRenderer(nodes));

        TableColumn labelColumn1 = table.getColumnModel().getColumn(TARGET1_COLUMN);
        labelColumn1.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodes)));
        labelColumn1.setCellRenderer(new ColumnComboboxRenderer(nodes));

        TableColumn labelColumn2 = table.getColumnModel().getColumn(TARGET2_COLUMN);
        labelColumn2.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodes)));
        labelColumn2.setCellRenderer(new ColumnComboboxRenderer(nodes));

        // Delete removes the row that getEditingRow reports.
        new TableUtils.ButtonDeleteColumn(table, REMOVE_COLUMN)
            .addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    removeObject(table.getEditingRow());
                }
            });
    }

    public Graph createObject() {
        return new Graph();
    }

    public javax.swing.table.TableModel createTableModel() {
        return new TableModel();
    }

    class TableModel extends AbstractTableModel {
        /**
         * Header names for 0 to 4; the remove column falls through to an empty string.
         */
        public String getColumnName(int columnIndex) {
            String name = "";
            if (columnIndex == SOURCE1_COLUMN) {
                name = "Source Node Name-1";
            } else if (columnIndex == SOURCE2_COLUMN) {
                name = "Source Node Name-2";
            } else if (columnIndex == TARGET1_COLUMN) {
                name = "Target Node Name-1";
            } else if (columnIndex == TARGET2_COLUMN) {
                name = "Target Node Name-2";
            } else if (columnIndex == ID_COLUMN) {
                name = "Network Name";
            }
            return name;
        }

        public int getRowCount() {
            return objects.size();
        }

        public int getColumnCount() {
            return 6;
        }

        /**
         * Row data comes straight from the Graph at objects.get(rowIndex); the remove column
         * returns null.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            Graph row = objects.get(rowIndex);
            if (columnIndex == SOURCE1_COLUMN) {
                return row.source1Column;
            } else if (columnIndex == SOURCE2_COLUMN) {
                return row.source2Column;
            } else if (columnIndex == TARGET1_COLUMN) {
                return row.target1Column;
            } else if (columnIndex == TARGET2_COLUMN) {
                return row.target2Column;
            } else if (columnIndex == ID_COLUMN) {
                return row.id;
            }
            return null;
        }

        /**
         * Every cell is editable, which lets the combo editors and the delete button in the remove
         * column take input.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // ignore edits for rows that no longer exist
            if (rowIndex >= objects.size()) {
                return;
            }

            Graph row = objects.get(rowIndex);

            // Values must be String or null, else the cast throws ClassCastException; only the
            // first matching branch runs, and the update is fired even when no field changed.
            if (columnIndex == SOURCE1_COLUMN) {
                row.source1Column = (String) aValue;
            } else if (columnIndex == SOURCE2_COLUMN) {
                row.source2Column = (String) aValue;
            } else if (columnIndex == TARGET1_COLUMN) {
                row.target1Column = (String) aValue;
            } else if (columnIndex == TARGET2_COLUMN) {
                row.target2Column = (String) aValue;
            } else if (columnIndex == ID_COLUMN) {
                row.id = (String) aValue;
            }
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }
}
