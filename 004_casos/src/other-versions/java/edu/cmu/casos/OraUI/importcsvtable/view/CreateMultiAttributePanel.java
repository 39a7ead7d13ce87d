/*
 * Lets the user define node attributes to import from a CSV table, one row per Attribute. Each row
 * records which file columns hold the node class IDs, node IDs, attribute values and attribute
 * name, plus the value type. populate attaches combo-box editors and renderers, built from the
 * file's columns, to each table column and wires a delete button into the last one. The inner
 * TableModel reads and writes the inherited objects list by column index. populate and TableModel
 * share the column-index constants, so they must agree on the column order.
 */
package edu.cmu.casos.OraUI.importcsvtable.view;

import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.importcsvtable.model.ColumnListModel;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class CreateMultiAttributePanel extends CreatePanel<CreateMultiAttributePanel.Attribute> {
	/**
	 * Table column positions; REMOVE_COLUMN is the last of the six columns that getColumnCount
	 * reports.
	 */
	private static int NODESET_COLUMN = 0;
	private static int NODE_COLUMN = 1;
	private static int VALUES_COLUMN = 2;
	private static int TYPE_COLUMN = 3;
	private static int NAME_COLUMN = 4;
	private static int REMOVE_COLUMN = 5;

	/**
	 * One table row; the column fields hold names picked from the file and stay null until picked,
	 * while valueType starts as CATEGORY_TEXT.
	 */
	public static class Attribute {
		public boolean isSelected = false;
		public String nodesetColumn;
		public String nodeColumn;
		public String valuesColumn;
		public String nameColumn;
		public IPropertyIdentity.Type valueType = IPropertyIdentity.Type.CATEGORY_TEXT;
	}
	
	public CreateMultiAttributePanel(ColumnListModel columnModel) {
		super(columnModel);
	}

	@Override
	public void populate(List<Column> columns) {
		// The node-class and node-ID cells pick from one list, and the values and name cells pick
		// from the other.
		List<String> columnNames = getNodesetColumns(columns);
		List<String> valuesColumns = getValuesColumns(columns);
		
		TableColumn tableColumn = table.getColumnModel().getColumn(NODESET_COLUMN);
		tableColumn.setCellEditor(new DefaultCellEditor(createColumnComboBox(columnNames)));
		tableColumn.setCellRenderer(new ColumnComboboxRenderer(columnNames));

		TableColumn tableColumnId = table.getColumnModel().getColumn(NODE_COLUMN);
		tableColumnId.setCellEditor(new DefaultCellEditor(createColumnComboBox(columnNames)));
		tableColumnId.setCellRenderer(new ColumnComboboxRenderer(columnNames));

		TableColumn tableColumnValue = table.getColumnModel().getColumn(VALUES_COLUMN);
		tableColumnValue.setCellEditor(new DefaultCellEditor(createColumnComboBox(valuesColumns)));
		tableColumnValue.setCellRenderer(new ColumnComboboxRenderer(valuesColumns));
		
		// The type column offers every IPropertyIdentity.Type constant, so the cast in setValueAt
		// holds for values coming from this editor.
		IPropertyIdentity.Type[] types = IPropertyIdentity.Type.values();    
		TableColumn tableColumnType = table.getColumnModel().getColumn(TYPE_COLUMN);
		tableColumnType.setCellEditor(new DefaultCellEditor(new JComboBox(types)));
		tableColumnType.setCellRenderer(new ColumnComboboxRenderer(types));

		TableColumn tableColumnName = table.getColumnModel().getColumn(NAME_COLUMN);
		tableColumnName.setCellEditor(new DefaultCellEditor(createColumnComboBox(valuesColumns)));
		tableColumnName.setCellRenderer(new ColumnComboboxRenderer(valuesColumns));
		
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
	public Attribute createObject() {
		return new Attribute();
	}

	@Override
	public javax.swing.table.TableModel createTableModel() {
		return new TableModel();
	}

	class TableModel extends AbstractTableModel {
		@Override
		public String getColumnName(int col) {
			String colName = "";
			if (col == NODESET_COLUMN)
				colName = "Node Class IDs";
			if (col == NODE_COLUMN)
				colName = "Node IDs";
			if (col == VALUES_COLUMN)
				colName = "Attribute Values";
			if (col == TYPE_COLUMN)
				colName = "Value Type";
			if (col == NAME_COLUMN)
				colName = "Attribute Name";
			return colName;
		}

		@Override
		public int getRowCount() {
			// Rows mirror the inherited objects list one to one, so adding or removing an object
			// changes the row count.
			return objects.size();
		}

		@Override
		public int getColumnCount() {
			return 6;
		}

		@Override
		public Object getValueAt(int row, int col) {
			Attribute att = objects.get(row);
			if (col == NODESET_COLUMN) {
				return att.nodesetColumn;
			}
			if (col == NODE_COLUMN) {
				return att.nodeColumn;
			}
			if (col == VALUES_COLUMN) {
				return att.valuesColumn;
			}
			if (col == TYPE_COLUMN) {
				return att.valueType;
			}
			if (col == NAME_COLUMN) {
				return att.nameColumn;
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
			Attribute att = objects.get(row);
			if (col == NODESET_COLUMN)
				att.nodesetColumn = (String) value;
			if (col == NODE_COLUMN)
				att.nodeColumn = (String) value;
			if (col == VALUES_COLUMN)
				att.valuesColumn = (String) value;
			if (col == TYPE_COLUMN)
				att.valueType = (IPropertyIdentity.Type) value;
			if (col == NAME_COLUMN)
				att.nameColumn = (String) value;
			// Notifies listeners of just the changed cell so that it is redrawn.
			fireTableCellUpdated(row, col);
		}
	}
}
