/*
 * Lets the user define networks whose nodes carry labels: each row is a Graph naming a label
 * column and a node-name column for the source, the same pair for the target, and a network name.
 * populate fills the two label columns with choices from the values columns and the two name
 * columns with nodeset columns, and wires the delete button in column 5. The inner TableModel maps
 * row i to objects.get(i), stores each choice in the matching field and fires a cell update after
 * each write.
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

public class CreateGraphAndLabelsPanel extends CreatePanel<CreateGraphAndLabelsPanel.Graph> {

    /**
     * Model column indices 0 to 5; the if-else chains in the table model test them in this order,
     * and getColumnCount returns 6 to match.
     */
    private static int SOURCE_LABEL_COLUMN = 0;
    private static int SOURCE_COLUMN = 1;
    private static int TARGET_LABEL_COLUMN = 2;
    private static int TARGET_COLUMN = 3;
    private static int ID_COLUMN = 4;
    private static int REMOVE_COLUMN = 5;

    /**
     * One table row, each field null until its cell is set; the table model reads and writes every
     * field except weightColumn.
     */
    public static class Graph {
        public String sourceLabelColumn;
        public String sourceColumn;
        public String targetLabelColumn;
        public String targetColumn;
        public String weightColumn;
        public String id;
    }

    public CreateGraphAndLabelsPanel(ColumnListModel model) {
        super(model);
    }

    /**
     * Only delegates to the base panel, as populateButtonBox below does, so both keep the
     * inherited behavior.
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
        // Label cells offer the values columns and name cells the nodeset columns; each table
        // column gets its own combo box built from its list.
        List labels = getValuesColumns(columns);

        TableColumn nodeColumn1 = table.getColumnModel().getColumn(SOURCE_LABEL_COLUMN);
        nodeColumn1.setCellEditor(new DefaultCellEditor(createColumnComboBox(labels)));
        nodeColumn1.setCellRenderer(new ColumnComboboxRenderer(labels));

        TableColumn nodeColumn2 = table.getColumnModel().getColumn(SOURCE_COLUMN);
        nodeColumn2.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodes)));
        nodeColumn2.setCellRenderer(new ColumnComboboxRenderer(nodes));

        TableColumn labelColumn1 = table.getColumnModel().getColumn(TARGET_LABEL_COLUMN);
        labelColumn1.setCellEditor(new DefaultCellEditor(createColumnComboBox(labels)));
        labelColumn1.setCellRenderer(new ColumnComboboxRenderer(labels));

        TableColumn labelColumn2 = table.getColumnModel().getColumn(TARGET_COLUMN);
        labelColumn2.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodes)));
        labelColumn2.setCellRenderer(new ColumnComboboxRenderer(nodes));

        // Clicking delete removes the row that getEditingRow reports for the table.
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
         * The remove column matches no branch and gets an empty header.
         */
        public String getColumnName(int columnIndex) {
            String name = "";
            if (columnIndex == SOURCE_LABEL_COLUMN) {
                name = "Source Label";
            } else if (columnIndex == SOURCE_COLUMN) {
                name = "Source Name";
            } else if (columnIndex == TARGET_LABEL_COLUMN) {
                name = "Target Label";
            } else if (columnIndex == TARGET_COLUMN) {
                name = "Target Name";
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

        public Object getValueAt(int rowIndex, int columnIndex) {
            Graph row = objects.get(rowIndex);
            if (columnIndex == SOURCE_LABEL_COLUMN) {
                return row.sourceLabelColumn;
            } else if (columnIndex == SOURCE_COLUMN) {
                return row.sourceColumn;
            } else if (columnIndex == TARGET_LABEL_COLUMN) {
                return row.targetLabelColumn;
            } else if (columnIndex == TARGET_COLUMN) {
                return row.targetColumn;
            } else if (columnIndex == ID_COLUMN) {
                return row.id;
            }
            // Reached only for the remove column or an index outside 0 to 5.
            return null;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Every cell is editable, so the combo editors and the delete button can receive
            // input.
            return true;
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // ignore edits for rows that no longer exist
            if (rowIndex >= objects.size()) {
                return;
            }

            Graph row = objects.get(rowIndex);

            // Every value must be a String or null, or the cast throws ClassCastException; a write
            // to the remove column matches no branch but still fires an update.
            if (columnIndex == SOURCE_LABEL_COLUMN) {
                row.sourceLabelColumn = (String) aValue;
            } else if (columnIndex == SOURCE_COLUMN) {
                row.sourceColumn = (String) aValue;
            } else if (columnIndex == TARGET_LABEL_COLUMN) {
                row.targetLabelColumn = (String) aValue;
            } else if (columnIndex == TARGET_COLUMN) {
                row.targetColumn = (String) aValue;
            } else if (columnIndex == ID_COLUMN) {
                row.id = (String) aValue;
            }
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }
}
