/*
 * A table model over a list of VarRow entries, one per row. Column 0 shows the name and column 1
 * the value, and only the value can be edited.
 */
package edu.cmu.casos.script;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The table of script variables shown by AutoVar: a name column and an editable value column.
 */
public class VarTableModel extends AbstractTableModel {
	private static final String[] COLUMN_NAMES = {"Variable", "Value"};
	private ArrayList<VarRow> variables = new ArrayList<VarRow>();

	public void addVariable(String name, String value) {
		variables.add(new VarRow(name, value));
		// Tells views that one row was appended at index size - 1; for example, the third variable
		// becomes row 2.
		fireTableRowsInserted(variables.size() - 1, variables.size() - 1);
	}

	/**
	 * Returns the live list itself, so changes made through it send no table events.
	 */
	public ArrayList<VarRow> getVariables() {
		return variables;
	}

	public int getRowCount() {	return variables.size();	}
	public int getColumnCount() {	return COLUMN_NAMES.length;	}
	public String getColumnName(int column) {	return COLUMN_NAMES[column];	}
	public boolean isCellEditable(int row, int column) {	return column == 1;	}

	public Object getValueAt(int row, int column) {
		VarRow varRow = variables.get(row);
		return column == 0 ? varRow.getName() : varRow.getValue();
	}

	public void setValueAt(Object value, int row, int column) {
		// The column is not checked, and the value must be a String. Only column 1 is editable, so
		// a cell edit always lands in the value.
		variables.get(row).setValue((String) value);
		fireTableCellUpdated(row, column);
	}
}
