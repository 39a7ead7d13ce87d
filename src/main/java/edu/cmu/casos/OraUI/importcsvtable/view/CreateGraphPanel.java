package edu.cmu.casos.OraUI.importcsvtable.view;

import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.importcsvtable.model.ColumnListModel;
import edu.cmu.casos.gui.util.TableUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Panel to select the columns of each graph.
 */
public class CreateGraphPanel extends CreatePanel<CreateGraphPanel.Graph> {
	/**
	 * Public model indexes, passed as arguments to createDefaultGraphIdListener. getColumnCount's
	 * 5 and every branch below depend on them.
	 */
	public static int SOURCE_COLUMN = 0;
	public static int TARGET_COLUMN = 1;
	public static int WEIGHT_COLUMN = 2;
	public static int ID_COLUMN = 3;
	public static int REMOVE_COLUMN = 4;

	public CreateGraphPanel(ColumnListModel columnListModel) {
		super(columnListModel);
	}

	/**
	 * The cast works only while the table's model is the one createTableModel returns.
	 */
	public TableModel getTableModel() {
		return (TableModel) table.getModel();
	}

	@Override
	public void populate(List<Column> columns) {
		// Source and target choose from nodeset columns, and the link value chooses from weight
		// columns. The network name column gets no combo box and keeps the table's default text
		// editor, so names are typed.
		List nodesetColumns = getNodesetColumns(columns);
		List weightColumns = getWeightColumns(columns);

		TableColumn sourceColumn = table.getColumnModel().getColumn(
				SOURCE_COLUMN);
		sourceColumn
				.setCellEditor(new DefaultCellEditor(
						createColumnComboBox(nodesetColumns)));
		sourceColumn.setCellRenderer(new ColumnComboboxRenderer(nodesetColumns));

		TableColumn targetColumn = table.getColumnModel()
				.getColumn(TARGET_COLUMN);
		targetColumn
				.setCellEditor(new DefaultCellEditor(
						createColumnComboBox(nodesetColumns)));
		targetColumn.setCellRenderer(new ColumnComboboxRenderer(nodesetColumns));

		TableColumn weightColumnEditor = table.getColumnModel().getColumn(
				WEIGHT_COLUMN);
		weightColumnEditor.setCellEditor(new DefaultCellEditor(
				createColumnComboBox(weightColumns)));
		weightColumnEditor.setCellRenderer(new ColumnComboboxRenderer(
				weightColumns));

		// The delete button removes the object at the table's current editing row.
		new TableUtils.ButtonDeleteColumn(table, REMOVE_COLUMN)
				.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						removeObject(table.getEditingRow());
					}
				});
		table.getTableHeader()
				.setToolTipText(
						"<html>The Source defines the rows of the network, and<br>the Target defines the columns.");
	}

	public void setDefaultGraphId(int rowNum, String sourceValue,
			String targetValue) {
		// Goes through the table, so model listeners are notified. For example, source "A" and
		// target "B" give "A x B".
		table.setValueAt(sourceValue + " x " + targetValue, rowNum, ID_COLUMN);
	}

	@Override
	public Graph createObject() {
		return new Graph();
	}

	class TableModel extends AbstractTableModel {
		@Override
		public String getColumnName(int col) {
			String sName = "";
			if (col == SOURCE_COLUMN)
				sName = "Source Node Name";
			if (col == TARGET_COLUMN)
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
			// Four data columns plus the delete column at index 4.
			return 5;
		}

		@Override
		public Object getValueAt(int row, int col) {
			Graph graph = objects.get(row);
			if (col == SOURCE_COLUMN)
				return graph.sourceColumn;
			if (col == TARGET_COLUMN)
				return graph.targetColumn;
			if (col == WEIGHT_COLUMN)
				return graph.weightColumn;
			if (col == ID_COLUMN)
				return graph.id;
			// Reached for the delete column, which stores nothing.
			return null;
		}

		@Override
		public boolean isCellEditable(int arg0, int arg1) {
			return true;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			// TODO: The renderer should set this field to null, rather than the
			// fake
			// "<Select...>" value, which is dangerous.
			if (row >= objects.size())
				return;

			if (value == "<Select...>") {
				value = null;
			}

			Graph graph = objects.get(row);

			if (col == SOURCE_COLUMN)
				graph.sourceColumn = (String) value;

			if (col == TARGET_COLUMN)
				graph.targetColumn = (String) value;

			if (col == WEIGHT_COLUMN)
				graph.weightColumn = (String) value;

			if (col == ID_COLUMN)
				graph.id = (String) value;

			// Fires even when nothing was stored. An installed default-id listener sees this
			// event.
			fireTableCellUpdated(row, col);
		}

	}

	@Override
	public javax.swing.table.TableModel createTableModel() {
		return new TableModel();
	}

	/**
	 * One table row; a null field means no choice has been made.
	 */
	public static class Graph {
		public String sourceColumn;
		public String targetColumn;
		public String weightColumn;
		public String id;
	}

	/**
	 * Returns a listener that fills a blank graph id from the row's source and target values using
	 * the generator. Indexes are model indexes of tableModel, and nothing is attached here; the
	 * caller must register the listener.
	 */
	public static TableModelListener createDefaultGraphIdListener(
			final javax.swing.table.TableModel tableModel,
			final int sourceColumn, final int targetColumn,
			final int graphIdColumn, final GraphIdGenerator graphIdGenerator) {
		TableModelListener listener = new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				if (e.getType() == TableModelEvent.UPDATE) {
					// Only the event's first row is examined, even when the event spans several
					// rows.
					int rowNum = e.getFirstRow();
					Object graphId = tableModel.getValueAt(rowNum, graphIdColumn);
					// If the id is filled out, then skip the rest because we
					// don't need to correct it.
					if (graphId != null && !graphId.toString().isEmpty()) {
						return;
					}
					Object sourceValue = tableModel.getValueAt(rowNum,
							sourceColumn);
					Object targetValue = tableModel.getValueAt(rowNum,
							targetColumn);
					// Leaves the id blank until both ends are chosen; this also keeps null away
					// from the generator's toString calls.
					if (sourceValue == null || targetValue == null) {
						return;
					}
					String newGraphId = graphIdGenerator.getGraphId(rowNum,
							sourceValue, targetValue);
					// If tableModel fires an update here, the listener re-enters, finds the id now
					// filled and returns, so recursion stops after one level.
					tableModel.setValueAt(newGraphId, rowNum, graphIdColumn);
				}
			}
		};
		return listener;
	}

	/**
	 * Default naming, where each end is its value's toString. Subclasses can override getSourceId
	 * or getTargetId to change either part. The row number is passed through but unused here.
	 */
	public static class GraphIdGenerator {
		public String getSourceId(int rowNum, Object value) {
			return value.toString();
		}

		public String getTargetId(int rowNum, Object value) {
			return value.toString();
		}

		/**
		 * Joins the two parts with " x ", so source "Agent" and target "Task" give "Agent x Task".
		 */
		public String getGraphId(int rowNum, Object sourceValue,
				Object targetValue) {
			String sourceId = getSourceId(rowNum, sourceValue);
			String targetId = getTargetId(rowNum, targetValue);
			return sourceId + " x " + targetId;
		}
	}
}
