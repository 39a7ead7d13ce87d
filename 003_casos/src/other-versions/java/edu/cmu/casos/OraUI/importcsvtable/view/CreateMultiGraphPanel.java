/*
 * Builds a Swing table where each row is a Graph of eight String choices: source and target
 * nodeset class, nodeset name and node name, plus link value and network name. populate puts a
 * combo-box editor and renderer fed from the nodeset columns on every data column, and a delete
 * button on the final column. The inner TableModel maps each column index to one Graph field in
 * the superclass's objects list, reading in getValueAt and writing in setValueAt. The index fields
 * are the only link between the two, so the branch tests, the loop bound and getColumnCount of 9
 * must move together.
 */
package edu.cmu.casos.OraUI.importcsvtable.view;

import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.importcsvtable.model.ColumnListModel;
import edu.cmu.casos.Utils.TableUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class CreateMultiGraphPanel extends CreatePanel<CreateMultiGraphPanel.Graph> {
    /**
     * Model indexes 0 to 8. Columns 0 to 7 hold data and 8 is the delete button; REMOVE_COLUMN
     * doubles as the loop bound in populate.
     */
    private static int SOURCE_NODESET_TYPE_COLUMN = 0;
    private static int SOURCE_NODESET_ID_COLUMN = 1;
    private static int SOURCE_NODE_ID_COLUMN = 2;
    private static int TARGET_NODESET_TYPE_COLUMN = 3;
    private static int TARGET_NODESET_ID_COLUMN = 4;
    private static int TARGET_NODE_ID_COLUMN = 5;
    private static int WEIGHT_COLUMN = 6;
    private static int ID_COLUMN = 7;
    private static int REMOVE_COLUMN = 8;

	public CreateMultiGraphPanel(ColumnListModel columnListModel) {
		super(columnListModel);
	}

	@Override
	public void populate(List<Column> columns) {
		List nodesetColumns = getNodesetColumns(columns);

		// Covers indexes 0 through 7, so the link value and network name columns also pick from
		// the nodeset column list rather than free text.
		for (int i = SOURCE_NODESET_TYPE_COLUMN; i < REMOVE_COLUMN; i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			column.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodesetColumns)));
			column.setCellRenderer(new ColumnComboboxRenderer(nodesetColumns));
		}

		// The delete button removes the object at the table's current editing row.
		new TableUtils.ButtonDeleteColumn(table, REMOVE_COLUMN).addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeObject(table.getEditingRow());
			}
		});
	}

	@Override
	protected void validate(List<Column> columns) throws Exception {
        // Only an empty column list is rejected.
        if (columns.isEmpty()) {
            throw new Exception("There are no columns in the file.");
        }
    }

	class TableModel extends AbstractTableModel {

		@Override
		public String getColumnName(int col) {
			String sName = "";
			// The checks are independent, but the indexes are distinct, so at most one matches;
			// index 8 keeps the empty header.
			if (col == SOURCE_NODESET_TYPE_COLUMN)
				sName = "Source Nodeset Class";
			if (col == SOURCE_NODESET_ID_COLUMN)
				sName = "Source Nodeset Name";
			if (col == SOURCE_NODE_ID_COLUMN)
				sName = "Source Node Name";
			if (col == TARGET_NODESET_TYPE_COLUMN)
				sName = "Target Nodeset Class";
			if (col == TARGET_NODESET_ID_COLUMN)
				sName = "Target Nodeset Name";
			if (col == TARGET_NODE_ID_COLUMN)
				sName = "Target Node Name";
			if (col == WEIGHT_COLUMN)
				sName = "Link Value";
			if (col == ID_COLUMN)
				sName = "Network Name";

			return sName;
		}

		@Override
		public int getRowCount() {
			return objects.size();
		}

		@Override
		public int getColumnCount() {
			// Eight data columns plus the delete column at index 8.
			return 9;
		}

		@Override
		public Object getValueAt(int row, int col) {
			Graph graph = objects.get(row);
			if (col == SOURCE_NODESET_TYPE_COLUMN)
				return graph.sourceNodesetTypeColumn;
			if (col == SOURCE_NODESET_ID_COLUMN)
				return graph.sourceNodesetIdColumn;
			if (col == SOURCE_NODE_ID_COLUMN)
				return graph.sourceNodeIdColumn;
			if (col == TARGET_NODESET_TYPE_COLUMN)
				return graph.targetNodesetTypeColumn;
			if (col == TARGET_NODESET_ID_COLUMN)
				return graph.targetNodesetIdColumn;
			if (col == TARGET_NODE_ID_COLUMN)
				return graph.targetNodeIdColumn;
			if (col == WEIGHT_COLUMN)
				return graph.weightColumn;
			if (col == ID_COLUMN)
				return graph.id;
			// Reached for the delete column, which has no backing field.
			return null;
		}

		@Override
		public boolean isCellEditable(int arg0, int arg1) {
			// Every cell accepts edits, the delete column included.
			return true;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			// Writes to a row past the end of the list, such as one already removed, are dropped.
			if (row >= objects.size())
				return;

			Graph graph = objects.get(row);

			// Each branch casts to String, so a non-String value raises ClassCastException. Writes
			// to column 8 change no field but still fire an update.
			if (col == SOURCE_NODESET_TYPE_COLUMN) {
				graph.sourceNodesetTypeColumn = (String) value;
			}

			if (col == SOURCE_NODESET_ID_COLUMN) {
				graph.sourceNodesetIdColumn = (String) value;
			}

			if (col == SOURCE_NODE_ID_COLUMN) {
				graph.sourceNodeIdColumn = (String) value;
			}

			if (col == TARGET_NODESET_TYPE_COLUMN) {
				graph.targetNodesetTypeColumn = (String) value;
			}

			if (col == TARGET_NODESET_ID_COLUMN) {
				graph.targetNodesetIdColumn = (String) value;
			}

			if (col == TARGET_NODE_ID_COLUMN) {
				graph.targetNodeIdColumn = (String) value;
			}

			if (col == WEIGHT_COLUMN) {
				graph.weightColumn = (String) value;
			}

			if (col == ID_COLUMN) {
				graph.id = (String) value;
			}

			fireTableCellUpdated(row, col);
		}

	}

	@Override
	public javax.swing.table.TableModel createTableModel() {
		return new TableModel();
	}

	/**
	 * One table row. Each field holds the String chosen in its column and is null until set.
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
}
