/*
 * Editable JTable whose columns come from the constants of an enum: each constant is one column,
 * named by its toString, and each row is a List of cell values held by the nested Model. Rows are
 * added with per-column defaults, read back with getRowData, cleared, or deleted by selection.
 * Subclasses can replace createModel and turn a column into a drop-down with
 * createComboBoxTableColumn.
 */
package edu.cmu.casos.Utils.controls;

import edu.cmu.casos.OraUI.importcsvtable.view.CreatePanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class EnumTable<K extends Enum<K>> extends JTable {

	/**
	 * Raw Model type; the result of createModel is stored here and installed as the table model in
	 * the constructor.
	 */
	protected final Model model;

	public EnumTable(Class<K> keysEnumClass) {
		model = createModel(keysEnumClass);
		setModel(model);
		// Commits an edit in progress when focus leaves the table, so the value reaches the model
		// before a caller reads the rows.
		putClientProperty("terminateEditOnFocusLost",Boolean.TRUE);

	}

	protected Model<K> createModel(Class<K> keysEnumClass) {
		return new Model<K>(keysEnumClass);
	}

	public void addRow() {
		List<Object> values = new ArrayList<Object>(this.getColumnCount());

		// One default per column, so a new row has exactly getColumnCount cells and every column
		// index is valid for it.
		for (int i = 0; i < this.getColumnCount(); i++) {
			values.add(getDefaultColumnValue(i));
		}
		addRow(values);
	}

	public void addRow(List<Object> values) {
		model.addRow(values);
	}

	public void clear(){
		model.clear();

	}

	/**
	 * Asks for the renderer of row 0 whatever the row count is; only a renderer that is itself a
	 * JComboBox supplies its first item, and any other cell starts as an empty string.
	 */
	protected Object getDefaultColumnValue(int columnIndex) {
		Object value = "";
		TableCellRenderer renderer = this.getCellRenderer(0, columnIndex);
		if (renderer instanceof JComboBox) {
			value = ((JComboBox)renderer).getItemAt(0);
		}
		return value;
	}

	public int getRowCount() {
		return model.getRowCount();
	}

	public List<Object> getRowData(int rowIndex){
		return model.getRowData(rowIndex);
	}

	public void deleteSelectedRows() {
		int[] rows = this.getSelectedRows();
		// Removing from the highest index down keeps the lower indices pointing at the same rows.
		// For example, with rows 1 and 3 selected, removing 1 first would shift the old row 3 to
		// index 2.
		Arrays.sort(rows);
		// delete rows starting from the last one first.
		for (int i = rows.length - 1; i >= 0; i--) {
			model.removeRow(rows[i]);
		}
	}

	/**
	 * Cell content and a list with acceptable values are provided, set the column to be displayed with a select dropdown.
	 */
	protected void createComboBoxTableColumn(int colIndex, Object[] values) {
		TableColumn column = this.getColumnModel().getColumn(colIndex);

		// set up a drop down menu for the column
		JComboBox comboBox = new JComboBox(values);
		comboBox.setMaximumRowCount(20); // the dropbox can hold max 20 items and has a scroll bar
		column.setCellEditor(new DefaultCellEditor(comboBox));
		// Editor and renderer get the same values array, so the choices shown match the choices
		// offered.
		column.setCellRenderer(new CreatePanel.ColumnComboboxRenderer(values));
	}

	public static class Model<K extends Enum<K>> extends AbstractTableModel {
		/**
		 * Rows in display order; addRow stores each inner list as given rather than copying it.
		 */
		final List<List<Object>> list = new ArrayList<List<Object>>();
		final K[] keys;

		public Model(Class<K> keysEnumClass) {
			// Set once here, so the column count and names stay fixed for the model's lifetime.
			keys = keysEnumClass.getEnumConstants();
		}

		public K[] getKeys() {
			return keys;
		}

		public void clear(){
			list.clear();
			fireTableDataChanged();
		}

		public List<Object> getRowData(int rowIndex){
			return list.get(rowIndex);
		}

		public void addRow(List<Object> values) {
			int row = list.size();
			list.add(values);
			fireTableRowsInserted(row, row);
		}

		public void removeRow(int rowIndex) {
			list.remove(rowIndex);
			fireTableRowsDeleted(rowIndex, rowIndex);
		}

		public int getRowCount() {
			return list.size();
		}

		public String getColumnName(int column) {
			return keys[column].toString();
		}

		public int getColumnCount() {
			return keys.length;
		}

		public Object getValueAt(int row, int column) {
			if (isValidIndex(row, column))
				return list.get(row).get(column);
			else
				return null;
		}

		public void setValueAt(Object aValue, int row, int column) {
			setValueAt(aValue, row, column, true);
		}

		/**
		 * Returns whether the stored value changed. An equal value, by equals or both null, is
		 * neither written nor fired. With doFire false the caller must fire the update itself, for
		 * example after a batch. A row or column past the end is ignored and returns false.
		 */
		public boolean setValueAt(Object aValue, int row, int column, boolean doFire) {
			boolean hasChanged = false;
			if (isValidIndex(row, column)) {
				Object currentValue = list.get(row).get(column);
				if(currentValue == null){
					hasChanged = aValue != null;
				} else{
					hasChanged = currentValue == null || !currentValue.equals(aValue);
				}
				if (hasChanged) {
					list.get(row).set(column, aValue);
					if (doFire) {
						fireTableCellUpdated(row, column);
					}
				}
			}

			return hasChanged;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		/**
		 * A row shorter than the column count reads as null in its missing cells and ignores
		 * writes to them.
		 */
		private boolean isValidIndex(int row, int column) {
			if(row >= list.size()){
				return false;
			}
			if(column >= list.get(row).size()){
				return false;
			}
			return true;
		}

	}
}
