/*
 * Lets the user define networks to import from a CSV table, one row per Graph. Each row names
 * which file columns hold the source and target node class IDs, the source and target node IDs,
 * the link weights and the network IDs. populate gives the four ID columns editors and renderers
 * drawn from one list of file columns, gives the weight and network-ID columns another list, and
 * puts a delete button in the seventh column. The inner TableModel maps each column index to a
 * Graph field of the inherited objects list. populate and TableModel share the index constants, so
 * reordering columns means changing both.
 */
package edu.cmu.casos.OraUI.importcsvtable.view;

import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.importcsvtable.model.ColumnListModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class CreateMultiGraphPanel extends CreatePanel<CreateMultiGraphPanel.Graph> {
	/**
	 * Table column positions; REMOVE_COLUMN is the last of the seven columns that getColumnCount
	 * reports.
	 */
	private static int SOURCE_NODESET_ID_COLUMN = 0;
	private static int SOURCE_NODE_ID_COLUMN = 1;
	private static int TARGET_NODESET_ID_COLUMN = 2;
	private static int TARGET_NODE_ID_COLUMN = 3;
	private static int WEIGHT_COLUMN = 4;
	private static int ID_COLUMN = 5;
	private static int REMOVE_COLUMN = 6;

	/**
	 * One table row; each field holds a file column name chosen by the user and stays null until
	 * picked.
	 */
	public static class Graph {
		public String sourceNodesetIdColumn;
		public String sourceNodeIdColumn;
		public String targetNodesetIdColumn;
		public String targetNodeIdColumn;
		public String weightColumn;
		public String id;
	}
	
	public CreateMultiGraphPanel(ColumnListModel columnModel) {
		super(columnModel);
	}

	@Override
	public void populate(List<Column> columns) {
		// All four ID columns share the node-ID list, while the weight and network-ID columns
		// share the weight list.
		List<String> nodeIdColumns = getNodesetColumns(columns);
		List<String> weightColumns = getWeightColumns(columns);
		
		TableColumn tableColumnSourceNodesetId = table.getColumnModel().getColumn(SOURCE_NODESET_ID_COLUMN);
		tableColumnSourceNodesetId.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodeIdColumns)));
		tableColumnSourceNodesetId.setCellRenderer(new ColumnComboboxRenderer(nodeIdColumns));

		TableColumn tableColumnSourceNodeId = table.getColumnModel().getColumn(SOURCE_NODE_ID_COLUMN);
		tableColumnSourceNodeId.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodeIdColumns)));
		tableColumnSourceNodeId.setCellRenderer(new ColumnComboboxRenderer(nodeIdColumns));

		TableColumn tableColumnTargetNodesetId = table.getColumnModel().getColumn(TARGET_NODESET_ID_COLUMN);
		tableColumnTargetNodesetId.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodeIdColumns)));
		tableColumnTargetNodesetId.setCellRenderer(new ColumnComboboxRenderer(nodeIdColumns));
		
		TableColumn tableColumnTargetNodeId = table.getColumnModel().getColumn(TARGET_NODE_ID_COLUMN);
		tableColumnTargetNodeId.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodeIdColumns)));
		tableColumnTargetNodeId.setCellRenderer(new ColumnComboboxRenderer(nodeIdColumns));

		TableColumn tableColumnWeight = table.getColumnModel().getColumn(WEIGHT_COLUMN);
		tableColumnWeight.setCellEditor(new DefaultCellEditor(createColumnComboBox(weightColumns)));
		tableColumnWeight.setCellRenderer(new ColumnComboboxRenderer(weightColumns));

		TableColumn tableColumnId = table.getColumnModel().getColumn(ID_COLUMN);
		tableColumnId.setCellEditor(new DefaultCellEditor(createColumnComboBox(weightColumns)));
		tableColumnId.setCellRenderer(new ColumnComboboxRenderer(weightColumns));
		
		// Deleting depends on the clicked button's cell being the table's editing row, so
		// removeObject receives that row's index.
		ButtonDeleteColumn removeColumn = new ButtonDeleteColumn(table, REMOVE_COLUMN);
		removeColumn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeObject(table.getEditingRow());
			}
		});
	}

	@Override
	protected void validate(List<Column> columns) throws Exception {
		// Only an empty column list fails; any non-empty list passes.
		if (columns.isEmpty()) {
			throw new Exception("There are no columns in the file.");
		}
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
		public String getColumnName(int col) {
			String colName = "";
			if (col == SOURCE_NODESET_ID_COLUMN)
				colName = "Source Class IDs";
			if (col == SOURCE_NODE_ID_COLUMN)
				colName = "Source Node IDs";
			if (col == TARGET_NODESET_ID_COLUMN)
				colName = "Target Class IDs";
			if (col == TARGET_NODE_ID_COLUMN)
				colName = "Target Node IDs";
			if (col == WEIGHT_COLUMN)
				colName = "Link Weights";
			if (col == ID_COLUMN)
				colName = "Network IDs";
			return colName;
		}

		@Override
		public int getRowCount() {
			return objects.size();
		}

		@Override
		public int getColumnCount() {
			return 7;
		}

		@Override
		public Object getValueAt(int row, int col) {
			Graph graph = objects.get(row);
			if (col == SOURCE_NODESET_ID_COLUMN) {
				return graph.sourceNodesetIdColumn;
			}
			if (col == SOURCE_NODE_ID_COLUMN) {
				return graph.sourceNodeIdColumn;
			}
			if (col == TARGET_NODESET_ID_COLUMN) {
				return graph.targetNodesetIdColumn;
			}
			if (col == TARGET_NODE_ID_COLUMN) {
				return graph.targetNodeIdColumn;
			}
			if (col == WEIGHT_COLUMN) {
				return graph.weightColumn;
			}
			if (col == ID_COLUMN) {
				return graph.id;
			}
			return null;
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return true;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			// Writes aimed at a row that no longer exists are dropped, for example an edit
			// committed after its row was removed.
			if (row >= objects.size())
				return;
			Graph graph = objects.get(row);
			// Every data column stores a String, so the value coming from its combo-box editor is
			// cast directly.
			if (col == SOURCE_NODESET_ID_COLUMN)
				graph.sourceNodesetIdColumn = (String) value;
			if (col == SOURCE_NODE_ID_COLUMN)
				graph.sourceNodeIdColumn = (String) value;
			if (col == TARGET_NODESET_ID_COLUMN)
				graph.targetNodesetIdColumn = (String) value;
			if (col == TARGET_NODE_ID_COLUMN)
				graph.targetNodeIdColumn = (String) value;
			if (col == WEIGHT_COLUMN)
				graph.weightColumn = (String) value;
			if (col == ID_COLUMN)
				graph.id = (String) value;
			// Notifies listeners of just the changed cell so that its renderer redraws it.
			fireTableCellUpdated(row, col);
		}
	}
}
