package edu.cmu.casos.ora.gui.dataimport.wizard.json;

import edu.cmu.casos.dataimport.json.JsonField;
import edu.cmu.casos.dataimport.json.JsonScript;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Tab that maps JSON value fields onto node attributes of a chosen nodeset, one row per attribute
 * binding.
 */
public class AttributePanel extends AbstractJsonTablePanel 
{
	
	/**
	 * Constructs a new attribute panel.
	 * @param controller The controller object that coordinates all panel interactions.
	 */
	public AttributePanel(IJsonController controller)
	{
		super(controller);
		TableUtils.addDeleteButtonColumn(table, tableModel);
	}

	@Override
	protected JsonTableModel createModel() 
	{
		return new AttributeTableModel();
	}	
	
	/**
	 * Goes through the fields and columns and initializes all of them.
	 * @param controller The controller object that has coordinates all panel interactions.
	 */
	void initialize(IJsonController controller)
	{
		// set the table control columns
		TableUtils.createComboBoxColumn(
				table, 
				AttributeTableModel.Column.NODE_NAMES.ordinal(), 
				controller.getNodesetBindings().toArray());
		// Type combo offers every IPropertyIdentity.Type constant, in declaration order.
		IPropertyIdentity.Type values[] = IPropertyIdentity.Type.values();
		TableUtils.createComboBoxColumn(
				table, 
				AttributeTableModel.Column.ATTRIBUTE_TYPE.ordinal(), 
				values);
		TableUtils.createCheckBoxColumn(table, AttributeTableModel.Column.ATTRIBUTE_MULTI_VALUED.ordinal());
		List<Object> values2 = new ArrayList<Object>();
		for (JsonField field : this.controller.getJsonFields())
		{
			values2.add(field.getId());
		}
		// The values combo lists field ids as strings, so a chosen value is stored as a String,
		// which AttributeTableModel.getValueField casts to.
		TableUtils.ComboboxColumnControls controlsColumn = TableUtils.createComboBoxColumn(
				table, 
				AttributeTableModel.Column.ATTRIBUTE_VALUES.ordinal(),
				values2.toArray());
		// make the column sources both editable and user selectable
		controlsColumn.editor.setEditable(true);
		// The renderer is made editable as well so the cell looks the same whether or not it is
		// being edited.
		controlsColumn.renderer.setEditable(true);
	}
	
	@Override
	public void initialize(JsonScript script)
	{
		// Editors are rebuilt first so loaded nodeset objects appear among the combo choices.
		initialize(controller);
		tableModel.clear();
		// set all of the field values
		for (JsonScript.AttributeBinding binding : script.getAttributeBindings())
		{
			// create an empty row
			Object values[] = new Object[tableModel.getColumnCount()];
			// fill in values
			values[AttributeTableModel.Column.NODE_NAMES.ordinal()] = 
				controller.getNodesetBinding(binding.nodesetBinding.nodeIdField);
			values[AttributeTableModel.Column.ATTRIBUTE_NAME.ordinal()] = binding.attributeInfo.getId();
			// The script stores single-valued; the table shows the inverse, multi-valued.
			values[AttributeTableModel.Column.ATTRIBUTE_MULTI_VALUED.ordinal()] = 
				!binding.attributeInfo.isSingleValued();
			values[AttributeTableModel.Column.ATTRIBUTE_TYPE.ordinal()] = binding.attributeInfo.getType();
			values[AttributeTableModel.Column.ATTRIBUTE_VALUES.ordinal()] = binding.valueField.getId();
			// add new row to table
			tableModel.addRow(values);			
		}
	}
	
	@Override
	public void populate(JsonScript script)
	{
		// clear the old graph bindings
		script.clearGraphBindings();	
		AttributeTableModel model = (AttributeTableModel)tableModel;
		// add all of the attribute bindings from the table.
		for (int row = 0; row < model.getRowCount(); row++)
		{
			JsonScript.AttributeBinding binding = new JsonScript.AttributeBinding();
			binding.attributeInfo = new PropertyIdentity(
					model.getId(row), 
					model.getValueType(row), 
					model.isSingleValued(row));	
			binding.nodesetBinding = model.getNodesetField(row);
			// A new JsonField is built from the id string, so it is not the controller's instance.
			binding.valueField = new JsonField(model.getValueField(row));
			script.addAttributeBinding(binding);
		}	
	}

	@Override
	public boolean validateControlState() 
	{
		// Only the name is required; a row with no nodeset or value field passes.
		for (int i = 0; i < table.getRowCount(); i++)
		{
			Object attributeId = tableModel.getValue(i, AttributeTableModel.Column.ATTRIBUTE_NAME);
			if (attributeId == null || attributeId.toString().isEmpty())
			{
				JOptionPane.showMessageDialog(this, "<html>Please enter an Attribute ID.", "Missing Attribute ID", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}
}
