/*
 * Builds a table panel where each row describes one set of links: the source nodeset and node
 * columns, the target nodeset and node columns, a link value column and a network name. The inner
 * TableModel reads and writes the inherited objects list directly, one Graph per row, so table
 * rows are list indices. populate gives each column a combo box editor and renderer, both built
 * from the same list, and appends a delete button column that removes the row being edited.
 * validate rejects an empty column list, and createObject and createTableModel supply the row
 * object and model.
 */
package edu.cmu.casos.OraUI.importcsvtable.view;

import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.importcsvtable.model.ColumnListModel;
import edu.cmu.casos.gui.util.TableUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class CreateMultiGraphPanel extends CreatePanel<CreateMultiGraphPanel.Graph> {
	/**
	 * Each index selects both a header and the Graph field its cells read and write; for example,
	 * index 2 shows "Target Nodeset Name" and maps to targetNodesetIdColumn.
	 */
	private static int SOURCE_NODESET_ID_COLUMN = 0;
	private static int SOURCE_NODE_ID_COLUMN = 1;
	private static int TARGET_NODESET_ID_COLUMN = 2;
	private static int TARGET_NODE_ID_COLUMN = 3;
	private static int WEIGHT_COLUMN = 4;
	/**
	 * Order must match the column checks in TableModel; getColumnCount (7) covers indices 0 to 6
	 * with REMOVE_COLUMN last.
	 */
	private static int ID_COLUMN = 5;

	private static int REMOVE_COLUMN = 6;

	/**
	 * Helper class to describe links between two sets of nodes.
	 */
	public static class Graph {
		/**
		 * Each field holds the name chosen from a combo box and stays null until a cell in its
		 * column is set.
		 */
		public String sourceNodesetIdColumn;
		public String sourceNodeIdColumn;
		public String targetNodesetIdColumn;
		public String targetNodeIdColumn;
		public String weightColumn;
		public String id;
	}

	public CreateMultiGraphPanel(ColumnListModel columnListModel) {
		super(columnListModel);
	}


	/**
	 * Reads and writes the panel's objects list with no copy, so an added or removed object shows
	 * up as an added or removed row.
	 */
	class TableModel extends AbstractTableModel {
		@Override
		public String getColumnName(int column) {
			// An index that matches none of the checks, here only REMOVE_COLUMN, keeps the empty
			// header.
			String name = "";
			if (column == SOURCE_NODESET_ID_COLUMN) {
				name= "Source Nodeset Name";
			}
			if (column == SOURCE_NODE_ID_COLUMN) {
				name= "Source Node Name";
			}
			if (column == TARGET_NODESET_ID_COLUMN) {
				name= "Target Nodeset Name";
			}
			if (column == TARGET_NODE_ID_COLUMN) {
				name= "Target Node Name";
			}
			if (column == WEIGHT_COLUMN) {
				name= "Link Value";
			}
			if (column == ID_COLUMN) {
				name= "Network Name";
			}
			return name.toString();
		}

		@Override
		public int getRowCount() {
		    return objects.size();
		}

		@Override
		public int getColumnCount() {
			// Counts REMOVE_COLUMN too; without it the delete button column at index 6 could not
			// be fetched in populate.
			return 7;
		}

		@Override
		public Object getValueAt(int row, int column) {
		    Graph graph = objects.get(row);
			if (column == SOURCE_NODESET_ID_COLUMN) {
				return graph.sourceNodesetIdColumn;
			}
			if (column == SOURCE_NODE_ID_COLUMN) {
				return graph.sourceNodeIdColumn;
			}
			if (column == TARGET_NODESET_ID_COLUMN) {
				return graph.targetNodesetIdColumn;
			}
			if (column == TARGET_NODE_ID_COLUMN) {
				return graph.targetNodeIdColumn;
			}
			if (column == WEIGHT_COLUMN) {
				return graph.weightColumn;
			}
			if (column == ID_COLUMN) {
				return graph.id;
			}
			// REMOVE_COLUMN reaches this line, so the button column holds no value of its own.
			return null;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Every cell reports editable, the remove column included, so each column's editor can
			// start.
			return true;
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
		    // Skips edits that arrive after the row was removed or the list cleared.
		    if (row >= objects.size()) {
		        return;
		    }

		    Graph graph = objects.get(row);
			// Each branch casts to String, so a non-string value throws ClassCastException, while
			// null passes and clears the field.
			if (column == SOURCE_NODESET_ID_COLUMN) {
		        graph.sourceNodesetIdColumn = (String) value;
			}
			if (column == SOURCE_NODE_ID_COLUMN) {
		        graph.sourceNodeIdColumn = (String) value;
			}
			if (column == TARGET_NODESET_ID_COLUMN) {
		        graph.targetNodesetIdColumn = (String) value;
			}
			if (column == TARGET_NODE_ID_COLUMN) {
		        graph.targetNodeIdColumn = (String) value;
			}
			if (column == WEIGHT_COLUMN) {
		        graph.weightColumn = (String) value;
			}
			if (column == ID_COLUMN) {
		        graph.id = (String) value;
			}
			// Fired for every column, including REMOVE_COLUMN where no field changes, so listeners
			// still get an update for that cell.
			fireTableCellUpdated(row, column);
		}
	}

	@Override
	public void populate(List<Column> columns) {
		// The node column list feeds the source and target nodeset and node columns.
		List<Column> nodesetColumns = getNodesetColumns(columns);
		// With the base implementation this is every column, not only numeric ones.
		List<Column> weightColumns = getWeightColumns(columns);

		// Building the editor and renderer from the same list keeps the options offered and the
		// options drawn in step.
		TableColumn column0 = table.getColumnModel().getColumn(SOURCE_NODESET_ID_COLUMN);
		column0.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodesetColumns)));
		column0.setCellRenderer(new ColumnComboboxRenderer(nodesetColumns));

		TableColumn column1 = table.getColumnModel().getColumn(SOURCE_NODE_ID_COLUMN);
		column1.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodesetColumns)));
		column1.setCellRenderer(new ColumnComboboxRenderer(nodesetColumns));


		TableColumn column2 = table.getColumnModel().getColumn(TARGET_NODESET_ID_COLUMN);
		column2.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodesetColumns)));
		column2.setCellRenderer(new ColumnComboboxRenderer(nodesetColumns));

		// All four endpoint columns choose from the same node column list.
		TableColumn column3 = table.getColumnModel().getColumn(TARGET_NODE_ID_COLUMN);
		column3.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodesetColumns)));
		column3.setCellRenderer(new ColumnComboboxRenderer(nodesetColumns));
		
		TableColumn column4 = table.getColumnModel().getColumn(WEIGHT_COLUMN);
		column4.setCellEditor(new DefaultCellEditor(createColumnComboBox(weightColumns)));
		column4.setCellRenderer(new ColumnComboboxRenderer(weightColumns));


		// The network name is picked from the same list as the link value.
		TableColumn column5 = table.getColumnModel().getColumn(ID_COLUMN);
		column5.setCellEditor(new DefaultCellEditor(createColumnComboBox(weightColumns)));
		column5.setCellRenderer(new ColumnComboboxRenderer(weightColumns));


		// The button sits at the last index; table.getEditingRow() gives the row of the button
		// cell being edited, and that row's object is removed.
		TableUtils.ButtonDeleteColumn button = new TableUtils.ButtonDeleteColumn(table, REMOVE_COLUMN);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeObject(table.getEditingRow());
			}
		});
	}



	/**
	 * Implement the interface to validate the input entered by user.
	 *
	 * @param inputCols the input columns
	 * @throws Exception validation exception
	 */
	@Override
	protected void validate(List<Column> inputCols) throws Exception {
		// Only an empty list is rejected here; any non-empty list passes.
		if (inputCols.isEmpty()) {
			throw new Exception("There are no columns in the file.");
		}
	}

	@Override
	public Graph createObject() {
	    // A new row starts with every Graph field null.
	    return new Graph();
	}

    @Override
	public javax.swing.table.TableModel createTableModel() {
	    // A new model is returned on each call, and it is bound to this panel's objects list.
	    return new TableModel();
	}
}
