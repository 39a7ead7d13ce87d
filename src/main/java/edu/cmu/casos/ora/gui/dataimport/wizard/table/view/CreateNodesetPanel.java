/*
 * Shared table for defining nodesets to create, one NodesetInfo per row, with columns for nodeset
 * class, ID, initial size and a delete button laid out by the Column enum. initialize must run
 * once the table exists. It installs the class combo box and the delete button, plus a model
 * listener that rewrites a row's ID from its class whenever the class cell changes. The inner
 * TableModel reads and writes NodesetInfo fields by column ordinal. requestIdFocus and
 * requestTypeFocus move keyboard focus to a given row's cell.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.table.view;

import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Base class for inserting nodeset models into the table.
 */
public abstract class CreateNodesetPanel extends AbstractCreatePanel<NodesetInfo> {

    public void initialize() {
        // Only the class column gets a combo editor; ID and size use the table's default editors,
        // the size one chosen because getColumnClass reports Integer.
        TableColumn column = table.getColumnModel().getColumn(Column.TYPE.ordinal());
        column.setCellEditor(new DefaultCellEditor(createNodesetTypeComboBox(true)));
        column.setCellRenderer(new TypeComboboxRenderer(true));

        TableUtils.ButtonDeleteColumn deleteColumn = new TableUtils.ButtonDeleteColumn(table, Column.DELETE.ordinal());

        deleteColumn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeObject(table.getEditingRow());
            }
        });

        final TableModel tableModel = (TableModel) table.getModel();
        tableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {

                // Picking a class copies its text into the ID cell, so a class whose text is X
                // gives the ID X, and a null class gives an empty ID. The write to the ID column
                // fires an update for that column, which this test ignores, so the listener does
                // not loop.
                if (e.getType() == TableModelEvent.UPDATE && e.getColumn() == Column.TYPE.ordinal()) {
                    int row = e.getFirstRow();
                    Object type = tableModel.getValueAt(row, Column.TYPE.ordinal());
                    Object id = tableModel.getValueAt(row, Column.ID.ordinal());
                    String newId = (type == null) ? "" : type.toString();

                    // The write is skipped when the ID already matches ignoring case, which keeps
                    // the user's own capitalisation; a null ID never matches and is replaced.
                    if (!newId.equalsIgnoreCase((String) id))
                        tableModel.setValueAt(newId, row, Column.ID.ordinal());
                }
            }
        });

        table.getTableHeader().setToolTipText("<html>Specify the Nodeset ID, Nodeset Class, and numer of nodes for each nodeset to create.");
    }

    @Override
    public TableModel createTableModel() {
        return new TableModel();
    }

    @Override
    public NodesetInfo createObject() {
        NodesetInfo nodeset = new NodesetInfo();
        // New rows start with zero nodes.
        nodeset.size = 0;
        return nodeset;
    }

    public void requestIdFocus(int row) {
        // With toggle true and extend false, JTable selects the cell if it was unselected and
        // deselects it if it was selected; requesting focus afterwards sends typing to the table.
        table.changeSelection(row, Column.ID.ordinal(), true, false);
        table.requestFocusInWindow();
    }

    public void requestTypeFocus(int row) {
        table.changeSelection(row, Column.TYPE.ordinal(), true, false);
        table.requestFocusInWindow();
    }

    public static class TypeComboboxRenderer extends TableUtils.ColumnComboboxRenderer<Object> {

        public TypeComboboxRenderer(boolean includeNone) {
            // The placeholder comes first so an unset class renders as Select...; setValueAt maps
            // it back to null.
            addItem("Select...");

            NodesetType[] types = NodesetType.getCanonicalTypes(includeNone);
            for (NodesetType nodesetType : types) {
                addItem(nodesetType);
            }
        }
    }

    /**
     * Each constant's ordinal is its table column index, so the declaration order fixes the
     * layout, and initialize expects DELETE to be the button column.
     */
    enum Column {
        TYPE("Nodeset Class"),
        ID("Nodeset ID"),
        SIZE("Initial Size"),
        DELETE("");

        String label;

        Column(String n) {
            label = n;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    class TableModel extends AbstractTableModel {

        @Override
        public String getColumnName(int column) {
            return Column.values()[column].toString();
        }

        @Override
        public int getRowCount() {
            return objects.size();
        }

        @Override
        public int getColumnCount() {
            return Column.values().length;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Reporting Integer makes JTable use its number editor, so SIZE edits arrive as
            // Integer for the cast in setValueAt.
            if (columnIndex == Column.SIZE.ordinal())
                return Integer.class;
            return super.getColumnClass(columnIndex);
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            NodesetInfo nodeset = objects.get(rowIndex);
            switch (Column.values()[columnIndex]) {
                case TYPE:
                    return nodeset.type;
                case ID:
                    return nodeset.id;
                case SIZE:
                    return nodeset.size;
                default:
                    return null;
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        public void setValueAt(Object o, int rowIndex, int columnIndex) {
            if (rowIndex >= objects.size())
                return;
            // The placeholder item is turned into null so that it clears the class instead of
            // being parsed.
            if (o == "Select...")
                o = null;

            NodesetInfo nodeset = objects.get(rowIndex);
            switch (Column.values()[columnIndex]) {
                case TYPE:
                    // A class is stored by parsing the committed value as a String; null leaves
                    // the class unset.
                    nodeset.type = (o == null) ? null : NodesetType.parse((String)o);
                    break;
                case ID:
                    nodeset.id = (String) o;
                    break;
                case SIZE:
                    nodeset.size = (Integer) o;
            }

            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }
}
