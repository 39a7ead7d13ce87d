package edu.cmu.casos.ora.gui.dataimport.wizard.json;

import edu.cmu.casos.dataimport.json.JsonField;
import edu.cmu.casos.dataimport.json.JsonScript;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.metamatrix.GraphInfo;

import java.util.Collection;

import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;

/**
 * Tab that defines networks between a source and target nodeset, with optional weight and
 * link-type fields.
 */
public class GraphPanel extends AbstractJsonTablePanel
{
	
	public GraphPanel(IJsonController controller)
	{
		super(controller);
		TableUtils.addDeleteButtonColumn(table, tableModel);
	}
	
	/**
	 * Creates a new graph table model.
	 * @return a new graph table model.
	 */
	protected JsonTableModel createModel()
	{
		return new GraphTableModel();
	}
	
	@Override
	void initialize(IJsonController controller)
	{
		// choices from file
		Object values[] = new Object[controller.getJsonFields().size() + 1];
		int i = 0;
		values[i++] = "Select...";
		for (JsonField field : controller.getJsonFields())
		{
			values[i++] = field;
		}
		Collection<JsonScript.NodesetBinding> nodesetBindings = controller.getNodesetBindings();
		// set the table control columns
		TableUtils.createComboBoxColumn(table, GraphTableModel.Column.SOURCE.ordinal(), nodesetBindings.toArray());
		TableUtils.createComboBoxColumn(table, GraphTableModel.Column.TARGET.ordinal(), nodesetBindings.toArray());
		// Weight and type combos share one array, so both offer the placeholder and the same
		// fields.
		TableUtils.createComboBoxColumn(table, GraphTableModel.Column.EDGE_VALUES.ordinal(), values);
		TableUtils.createComboBoxColumn(table, GraphTableModel.Column.EDGE_TYPE.ordinal(), values);
	}
	
	@Override
	public void initialize(JsonScript script)
	{
		initialize(controller);
		controller.getJsonFields();
		
		tableModel.clear();
		
		for (JsonScript.GraphBinding binding : script.getGraphBindings())
		{	
			// create empty row
			Object values[] = new Object[tableModel.getColumnCount()];
			values[GraphTableModel.Column.SOURCE.ordinal()] = 
				controller.getNodesetBinding(binding.sourceIdField);
			values[GraphTableModel.Column.TARGET.ordinal()] = 
				controller.getNodesetBinding(binding.targetIdField);
			values[GraphTableModel.Column.GRAPH_NAME.ordinal()] = binding.graphInfo.id;
			values[GraphTableModel.Column.EDGE_VALUES.ordinal()] =
				getControllerJsonField(binding.edgeValueField);
			values[GraphTableModel.Column.EDGE_TYPE.ordinal()] = 
				getControllerJsonField(binding.edgeTypeField);
			// add binding to the table
			tableModel.addRow(values);
		}
	}
	
	/**
	 * Gets a JSON field from the controller that has the same id as the
	 * provided object.  Makes sure that the fields share the same instantiation.
	 * if none is found, it just returns the original field
	 * @param field The field to replace with a field from the controller.
	 * @return a json field from the controller.  It just returns the original field
	 * if none are found in the controller.
	 */
	private JsonField getControllerJsonField(JsonField field)
	{
		if (field != null)
		{
			for (JsonField f : controller.getJsonFields())
			{
				// Match ignores case; the first field found wins when ids differ only by case.
				if (f.getId().equalsIgnoreCase(field.getId()))
				{
					return f;
				}
			}
		}
		return field;
	}
	
	@Override
	public void populate(JsonScript script)
	{
		// clear all of the old graph bindings
		script.clearGraphBindings();
		// add all of the graph bindings from the table.
		GraphTableModel model = (GraphTableModel)tableModel;
		for (int row = 0; row < model.getRowCount(); row++)
		{		
			// getSource and getTarget must be non-null, or this throws NullPointerException;
			// validation checks them.
			script.addGraphBinding(
					new GraphInfo(
							model.getId(row), 
							model.getSource(row).nodesetInfo, 
							model.getTarget(row).nodesetInfo), 
				model.getSource(row).nodeIdField,
				model.getTarget(row).nodeIdField,
				model.getLinkWeights(row),
				model.getLinkType(row));
		}
	}

	
	@Override
	public boolean validateControlState() 
	{
		for (int i = 0; i < table.getRowCount(); i++)
		{
			Object graphId = tableModel.getValue(i, GraphTableModel.Column.GRAPH_NAME);
			Object linkType = tableModel.getValue(i, GraphTableModel.Column.EDGE_TYPE);
			if (tableModel.getValue(i, GraphTableModel.Column.SOURCE) == null ||
					tableModel.getValue(i, GraphTableModel.Column.TARGET) == null)
			{
				JOptionPane.showMessageDialog(this, "<html>Please select a source and target nodeset.", "Missing Nodeset", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// A row passes if it has either a graph name or a link type field.
			if ((graphId == null || StringUtils.isEmpty(graphId.toString())) &&
					!(linkType instanceof JsonField))
			{
				JOptionPane.showMessageDialog(this, "<html>Please enter a Network ID or Link Type field.", "Missing Network ID", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}
}
