/*
 * Table model behind the attribute panel: each row binds a nodeset, a JSON value field, a value
 * type, a multi-valued flag and an attribute name. AttributePanel.populate reads these through the
 * typed getters to build attribute bindings. Choosing a value field fills in a default attribute
 * name taken from the field id's last dotted segment.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.json;

import edu.cmu.casos.dataimport.json.JsonScript;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

public class AttributeTableModel extends JsonTableModel
{	
	AttributeTableModel()
	{
		// Column order and cell indexes come from the enum's ordinals.
		super(Column.values());
	}
	
	public JsonScript.NodesetBinding getNodesetField(int row)
	{
		return (JsonScript.NodesetBinding)super.getValueAt(row, Column.NODE_NAMES.getIndex());
	}
	
	public String getValueField(int row)
	{
		return (String)super.getValueAt(row, Column.ATTRIBUTE_VALUES.getIndex());
	}
	
	public IPropertyIdentity.Type getValueType(int row)
	{
		return (IPropertyIdentity.Type)super.getValueAt(row, Column.ATTRIBUTE_TYPE.getIndex());
	}

	public String getId(int row)
	{
		return (String)super.getValueAt(row, Column.ATTRIBUTE_NAME.getIndex());
	}
	
	public boolean isSingleValued(int row)
	{
		// Inverts the multi-valued flag, so the cell must hold a Boolean; createNewRow seeds it
		// with TRUE.
		return !((Boolean)super.getValue(row, Column.ATTRIBUTE_MULTI_VALUED));
	}
	
	@Override
	public boolean isCellEditable(int row, int column)
	{
		return true;
	}
	
	@Override
	public void setValueAt(Object value, int row, int column)
	{
		super.setValueAt(value, row, column);
		// Only a change to the values column rewrites the name; setDefaultName writes the name
		// column, so this branch is not re-entered.
		if (column == AttributeTableModel.Column.ATTRIBUTE_VALUES.ordinal())
		{
			setDefaultName(row);
		}
	}
	
	@Override
	public void createNewRow()
	{
		Object values[] = new Object[getColumnCount()];
		// New rows start multi-valued, so isSingleValued returns false until the box is cleared.
		values[AttributeTableModel.Column.ATTRIBUTE_MULTI_VALUED.ordinal()] = Boolean.TRUE;
		super.addRow(values);
	}
	
	private void setDefaultName(int row)
	{
		String name = getValueField(row);
		if (name == null)
		{
			return;
		}
		// the default name is the field after the last dot
		int dotIndex = name.lastIndexOf('.');
		// create default name from what follows the last dot
		name = name.substring(dotIndex + 1);
		// For example "person.address.city" gives "city"; with no dot lastIndexOf returns -1 and
		// the whole id is kept. Any name typed earlier is overwritten.
		setValueAt(name, row, AttributeTableModel.Column.ATTRIBUTE_NAME.ordinal());
		fireTableRowsUpdated(row, row);
	}
	
	/**
	 * Constant order fixes the column order, since getIndex returns the ordinal and the panels
	 * also index rows by ordinal.
	 */
	public enum Column implements ITableColumn
	{
		NODE_NAMES("Nodeset"),
		ATTRIBUTE_VALUES("Values"),
		ATTRIBUTE_TYPE("Type"),
		ATTRIBUTE_MULTI_VALUED("Multi-valued?"),
		ATTRIBUTE_NAME("Name");
		
		private final String label;
		
		private Column(String label)
		{
			this.label = label;
		}
		
		public String toString()
		{
			return this.label;
		}

		@Override
		public String getId() {
			return name();
		}

		@Override
		public int getIndex() {
			return ordinal();
		}
	}

}
