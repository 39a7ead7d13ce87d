/*
 * Builds a Swing table where each row is an Attribute holding six String choices: nodeset class,
 * nodeset name, node name, and attribute name, type and value. populate gives the six data columns
 * combo-box editors and renderers, all fed from the same nodeset column list, and turns the last
 * column into a delete button. The inner TableModel reads and writes Attribute fields by row index
 * in the superclass's objects list. The index fields below link both halves, so a layout change
 * must touch populate, every branch and getColumnCount together.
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

public class CreateMultiAttributePanel extends
		CreatePanel<CreateMultiAttributePanel.Attribute> {
	/**
	 * Model column indexes 0 to 6, shared by populate and TableModel; REMOVE_COLUMN is also the
	 * loop bound in populate, so data columns must stay below it.
	 */
	private static int NODESET_TYPE_COLUMN = 0;
	private static int NODESET_ID_COLUMN = 1;
	private static int NODE_COLUMN = 2;
	private static int ATTRIBUTE_NAME_COLUMN = 3;
	private static int ATTRIBUTE_TYPE_COLUMN = 4;
	private static int ATTRIBUTE_VALUE_COLUMN = 5;
	private static int REMOVE_COLUMN = 6;

	public CreateMultiAttributePanel(ColumnListModel columnListModel) {
		super(columnListModel);
	}

	@Override
	public void populate(List<Column> columns) {
		List nodesetColumns = getNodesetColumns(columns);

		// Runs for indexes 0 through 5, so each data column, but not the delete column at 6, gets
		// a combo box built from the nodeset columns.
		for (int i = 0; i < REMOVE_COLUMN; i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			column.setCellEditor(new DefaultCellEditor(
					createColumnComboBox(nodesetColumns)));
			column.setCellRenderer(new ColumnComboboxRenderer(nodesetColumns));
		}

		// The delete button removes the object at the table's current editing row.
		new TableUtils.ButtonDeleteColumn(table, REMOVE_COLUMN)
				.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						removeObject(table.getEditingRow());
					}
				});
	}

	@Override
	protected void validate(List<Column> columns) throws Exception {
		// Only an empty column list is rejected; any non-empty list passes.
		if (columns.isEmpty()) {
			throw new Exception("There are no columns in the file.");
		}
	}

	class TableModel extends AbstractTableModel {

		@Override
		public String getColumnName(int col) {
			// Column 6 matches no branch and so shows an empty header.
			String sName = "";
			if (col == NODESET_TYPE_COLUMN)
				sName = "Nodeset Class";
			else if (col == NODESET_ID_COLUMN)
				sName = "Nodeset Name";
			else if (col == NODE_COLUMN)
				sName = "Node Name";
			else if (col == ATTRIBUTE_NAME_COLUMN)
				sName = "Attribute Name";
			else if (col == ATTRIBUTE_TYPE_COLUMN)
				sName = "Attribute Type";
			else if (col == ATTRIBUTE_VALUE_COLUMN)
				sName = "Attribute Value";

			return sName;
		}

		@Override
		public int getRowCount() {
			return objects.size();
		}

		@Override
		public int getColumnCount() {
			// Six data columns plus the delete column at index 6.
			return 7;
		}

		@Override
		public Object getValueAt(int row, int col) {
			Attribute attribute = objects.get(row);
			if (col == NODESET_TYPE_COLUMN)
				return attribute.nodesetTypeColumn;
			else if (col == NODESET_ID_COLUMN)
				return attribute.nodesetIdColumn;
			else if (col == NODE_COLUMN)
				return attribute.nodeColumn;
			else if (col == ATTRIBUTE_NAME_COLUMN)
				return attribute.attributeNameColumn;
			else if (col == ATTRIBUTE_TYPE_COLUMN)
				return attribute.attributeTypeColumn;
			else if (col == ATTRIBUTE_VALUE_COLUMN)
				return attribute.attributeValueColumn;
			// Reached for the delete column, which stores no data.
			return null;
		}

		@Override
		public boolean isCellEditable(int arg0, int arg1) {
			return true;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			// Writes to a row past the end of the list, such as one already removed, are dropped.
			if (row >= objects.size())
				return;

			Attribute attribute = objects.get(row);

			if (col == NODESET_TYPE_COLUMN) {
				// Each branch casts to String, so a non-String value raises ClassCastException.
				attribute.nodesetTypeColumn = (String) value;
			} else if (col == NODESET_ID_COLUMN) {
				attribute.nodesetIdColumn = (String) value;
			} else if (col == NODE_COLUMN) {
				attribute.nodeColumn = (String) value;
			} else if (col == ATTRIBUTE_NAME_COLUMN) {
				attribute.attributeNameColumn = (String) value;
			} else if (col == ATTRIBUTE_TYPE_COLUMN) {
				attribute.attributeTypeColumn = (String) value;
			} else if (col == ATTRIBUTE_VALUE_COLUMN) {
				attribute.attributeValueColumn = (String) value;
			}

			fireTableCellUpdated(row, col);
		}

	}

	@Override
	public javax.swing.table.TableModel createTableModel() {
		return new TableModel();
	}

	/**
	 * One table row, whose String fields each hold the choice from the column of the same position
	 * and stay null until set.
	 */
	public static class Attribute {
		public boolean isSelected = false;
		public String nodesetTypeColumn;
		public String nodesetIdColumn;
		public String nodeColumn;
		public String attributeNameColumn;
		public String attributeTypeColumn;
		public String attributeValueColumn;
	}

	@Override
	public Attribute createObject() {
		return new Attribute();
	}

}
