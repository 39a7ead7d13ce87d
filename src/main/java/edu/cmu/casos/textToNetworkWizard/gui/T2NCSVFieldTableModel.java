/*
 * Table model that maps CSV columns to field roles. Column 0 holds the CSV column name and column
 * 1 holds a field type, and only the field type column is editable. The column identifiers come
 * from the Column enum, so each constant's ordinal equals its table column index. A row counts as
 * unselected while its field type is CSVField.DEFAULT or the "Select..." string.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.dataimport.wizard.json.ITableColumn;

import javax.swing.table.DefaultTableModel;

public class T2NCSVFieldTableModel extends DefaultTableModel{
	T2NCSVFieldTableModel()
	{
		super();
		setColumnIdentifiers(Column.values());
	}

	public boolean isSelected(int i){
		// A row is unselected when its cell holds CSVField.DEFAULT or the placeholder string.
		Object value = super.getValueAt(i, Column.FIELD_TYPE.getIndex());
		return value != T2NCSVProfileField.CSVField.DEFAULT && !"Select...".equals(value);
	}
	
	public String getValueField(int i){
		return (String) super.getValueAt(i, Column.CSV_COLUMN.getIndex());
	}

	public IPropertyIdentity.Type getValueType(int i){
		return (IPropertyIdentity.Type) super.getValueAt(i, Column.FIELD_TYPE.getIndex());
	}
	
	@Override
	public boolean isCellEditable(int row, int col)
	{
		if (col == Column.FIELD_TYPE.ordinal())
			return true;
		else
			return false;
	}

	/**
	 * Resets every row to DEFAULT; each setValueAt fires its own cell update event.
	 */
	public void unselectAll()
	{
		for (int i = 0; i < getRowCount(); ++i)
			setValueAt(T2NCSVProfileField.CSVField.DEFAULT, i, Column.FIELD_TYPE.getIndex());
	}

	/**
	 * Empties the row data directly and then fires a full data-changed event so that views redraw.
	 * The column identifiers are kept.
	 */
	public void clear()
	{
		this.dataVector.clear();
		fireTableDataChanged();
	}

	public static enum Column implements ITableColumn {
		CSV_COLUMN("CSV Column"),
		FIELD_TYPE ("Field Type"); 

		private final String label;

		private Column(String label) {
			this.label = label;
		}

		public String toString() {
			return label;
		}

		public String getId() {
			return name();
		}

		/**
		 * Returns the ordinal, which matches the order passed to setColumnIdentifiers in the
		 * constructor.
		 */
		public int getIndex() {
			return ordinal();
		}
	};

}
