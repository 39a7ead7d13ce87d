package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.dataimport.wizard.json.ITableColumn;
import edu.cmu.casos.ora.gui.dataimport.wizard.json.JsonTableModel;

/**
 * T2NTwitterFieldTableModel
 */
public class T2NTwitterFieldTableModel extends JsonTableModel {
	public enum Column implements ITableColumn {
		JSON_FIELD("JSON Field"), FIELD_TYPE("Field Type");

		private final String label;

		private Column(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}

		@Override
		public String getId() {
			return this.name();
		}

		@Override
		public int getIndex() {
			return this.ordinal();
		}
	}

	T2NTwitterFieldTableModel() {
		super(Column.values());
	}

	public boolean isSelected(int row) {
		// A row is unselected when it holds the "Select..." placeholder or the default twitter field.
		Object value = super.getValue(row, Column.FIELD_TYPE);
		return !"Select...".equals(value) && value != T2NJSONTwitterProfileField.JSONTwitterField.DEFAULT;
	}

	public String getValueField(int row) {
		return (String) super.getValueAt(row, Column.JSON_FIELD.getIndex());
	}

	public IPropertyIdentity.Type getValueType(int row) {
		// The cast assumes the field type column holds IPropertyIdentity.Type values; any other
		// value there throws ClassCastException.
		return (IPropertyIdentity.Type) super.getValueAt(row, Column.FIELD_TYPE.getIndex()); 
	}

	/**
	 * Make only the field type column editable
	 * 
	 * @param row
	 *            the row number to test
	 * @param col
	 *            the column to test
	 * @return boolean whether the cell is editable (true) or not
	 */
	@Override
	public boolean isCellEditable(final int row, final int col) {
		// Only the field type column can be edited; JSON field names stay fixed.
		if (col == Column.FIELD_TYPE.ordinal()) {
			return true;
		}
		return false;
	}

	public void unselectAll() {
		for(int row = 0; row < getRowCount(); row++) {
			// Resets every row's field type to the default twitter field value.
			super.setValue(row, Column.FIELD_TYPE, T2NJSONTwitterProfileField.JSONTwitterField.DEFAULT);
		}
	}
}
