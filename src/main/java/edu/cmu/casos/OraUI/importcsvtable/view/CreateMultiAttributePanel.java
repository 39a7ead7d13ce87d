/*
 * Lets the user build a list of attribute rows, each tying a nodeset column, node column, values
 * column, value type and name column from the file to one Attribute. CreatePanel's update runs
 * validate and then populate before each new row is added. Populate rebuilds the combo box editors
 * from the current column list. A sixth column holds a delete button that removes its row.
 */
package edu.cmu.casos.OraUI.importcsvtable.view;

import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.importcsvtable.model.ColumnListModel;
import edu.cmu.casos.gui.util.TableUtils;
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
     * Column indices shared by the model and populate; getColumnCount returns 6, so REMOVE_COLUMN
     * is the last column.
     */
    private static int NODESET_COLUMN = 0;
    private static int NODE_COLUMN = 1;
    private static int VALUES_COLUMN = 2;
    private static int TYPE_COLUMN = 3;
    private static int NAME_COLUMN =4;
	private static int REMOVE_COLUMN = 5;

	/**
	 * Helper class to associate a set of nodes with a set of attribute values and a type.
	 */
	public static class Attribute {
		public boolean isSelected = false;
		public String nodesetColumn;
		public String nodeColumn;
		public String valuesColumn;
        public String nameColumn;
        /**
         * Defaults to CATEGORY_TEXT, so a new row already shows a type before the user picks one.
         */
        public IPropertyIdentity.Type valueType = IPropertyIdentity.Type.CATEGORY_TEXT;
	}

	public CreateMultiAttributePanel(ColumnListModel columnListModel) {
		super(columnListModel);
	}

	class TableModel extends AbstractTableModel {
		@Override
		public String getColumnName(int column) {
			// Unmatched columns, such as REMOVE_COLUMN, get an empty header.
			String name = "";
			if (column == NODESET_COLUMN) {
				name = "Nodeset Names";
			}
			if (column == NODE_COLUMN) {
				name = "Node Names";
			}
			if (column == VALUES_COLUMN) {
				name = "Attribute Values";
			}
			if (column == TYPE_COLUMN) {
				name= "Value Type";
			}
			if (column == NAME_COLUMN) {
				name= "Attribute Name";
			}
			return name.toString();
		}

		@Override
		public int getRowCount() {
		    // The row count is read live from the shared objects list, so the base class only
		    // revalidates and repaints after adding, clearing or removing rows.
		    return objects.size();
		}

		@Override
		public int getColumnCount() {
			return 6;
		}

		@Override
		public Object getValueAt(int row, int column) {
		    Attribute attribute = objects.get(row);
			if (column == NODESET_COLUMN) {
				return attribute.nodesetColumn;
			}
			if (column == NODE_COLUMN) {
				return attribute.nodeColumn;
			}
			if (column == VALUES_COLUMN) {
				return attribute.valuesColumn;
			}
			if (column == TYPE_COLUMN) {
				return attribute.valueType;
			}
			if (column == NAME_COLUMN) {
				return attribute.nameColumn;
			}
			return null;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Every cell is editable, the delete column included.
			return true;
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
		    // An edit committed after its row was removed or cleared is dropped instead of
		    // indexing past the list.
		    if (row >= objects.size()) {
		        return;
		    }

		    Attribute attribute = objects.get(row);
			if (column == NODESET_COLUMN) {
		        attribute.nodesetColumn = (String) value;
			}
			if (column == NODE_COLUMN) {
		        attribute.nodeColumn = (String) value;
			}
			if (column == VALUES_COLUMN) {
		        attribute.valuesColumn = (String) value;
			}
			if (column == TYPE_COLUMN) {
		        // The type editor's combo holds IPropertyIdentity.Type constants, so the cast
		        // matches what it returns.
		        attribute.valueType = (IPropertyIdentity.Type) value;
			}
			if (column == NAME_COLUMN) {
		        attribute.nameColumn = (String) value;
			}
			fireTableCellUpdated(row, column);
		}
	}

	@Override
	public void populate(List<Column> columns) {
		// Runs on every successful update, so editors are rebuilt from current column settings.
		// With A marked as a node and B not, the nodeset and node combos list "<Select...>" and A,
		// while the values and name combos list "<Select...>", A and B.
		List<Column> nodesetColumns = getNodesetColumns(columns);
		List<Column> valueColumns = getValuesColumns(columns);

		TableColumn table0 = table.getColumnModel().getColumn(NODESET_COLUMN);
		table0.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodesetColumns)));
		table0.setCellRenderer(new ColumnComboboxRenderer(nodesetColumns));

		TableColumn table1 = table.getColumnModel().getColumn(NODE_COLUMN);
		table1.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodesetColumns)));
		table1.setCellRenderer(new ColumnComboboxRenderer(nodesetColumns));

		TableColumn table2 = table.getColumnModel().getColumn(VALUES_COLUMN);
		table2.setCellEditor(new DefaultCellEditor(createColumnComboBox(valueColumns)));
		table2.setCellRenderer(new ColumnComboboxRenderer(valueColumns));

		// The type combo lists the enum constants directly, without the SELECT_ITEM entry.
		IPropertyIdentity.Type[] typeNames = IPropertyIdentity.Type.values();
		TableColumn typeColumn = table.getColumnModel().getColumn(TYPE_COLUMN);
		typeColumn.setCellEditor(new DefaultCellEditor(new JComboBox(typeNames)));
		typeColumn.setCellRenderer(new ColumnComboboxRenderer(typeNames));

        TableColumn table3 = table.getColumnModel().getColumn(NAME_COLUMN);
		table3.setCellEditor(new DefaultCellEditor(createColumnComboBox(valueColumns)));
		table3.setCellRenderer(new ColumnComboboxRenderer(valueColumns));

		TableUtils.ButtonDeleteColumn button = new TableUtils.ButtonDeleteColumn(table, REMOVE_COLUMN);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// removeObject ignores an out-of-range row such as -1, which getEditingRow gives
				// when no cell is being edited.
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
		// Replaces the base checks, so node columns need no nodeset name or class here. An empty
		// list makes update show this message and skip adding the row.
		if (inputCols.isEmpty()) {
			throw new Exception("There are no columns in the file.");
		}
	}

	@Override
	public Attribute createObject() {
	    // A new row starts with null column names and the default type.
	    return new Attribute();
	}

    @Override
	public javax.swing.table.TableModel createTableModel() {
	    return new TableModel();
	}
}
