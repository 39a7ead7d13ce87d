package edu.cmu.casos.ora.gui.mainview.setoperations.union;

import edu.cmu.casos.algorithms.metamatrix.union.NumberValueRule;
import edu.cmu.casos.dll.UnionAlgorithms;
import edu.cmu.casos.gui.controls.TablePanel;

import java.util.Map;

/**
* Display the custom attribute rule panel.
*/
class CustomAttributePanel extends TablePanel implements MetaMatrixUnionDialog.IUnionParameterComponent
{
  /**
  * Construct a new custom attribute rule panel.
  *
  */
  public CustomAttributePanel()
  {
    super();
    initialize("Attribute ID", "Union Value Rule");
	  addDeleteButtonColumn();
		// Column 1 offers the same number rules as the default attribute option.
		setComboBoxColumn(AttributeOptionsPanel.NUMBER_VALUE_RULES, 1);
		// Rules live only in the union parameters, so table load and save are removed.
		buttonPanel.removeButton(loadButton);
		buttonPanel.removeButton(saveButton);

		// Add standard values for initial rows
		for (Map.Entry<String, ?> entry : UnionAlgorithms.getStandardAttributeRules().entrySet())
    {
			// Rows start from the standard attribute rules, so the user edits those defaults.
			addRow(new Object [] {entry.getKey(), entry.getValue()});
		}
  }
  
  /**
  * Add a new row to the table set to blank.
  */
  @Override
  protected void newButtonClicked()
  {
    // A blank row holds no rule until one is chosen; such rows are skipped by setUnionParameters.
    addRow(new Object [] {"", null});
  }
  
  /**
  * Set the parameters for the meta-network union based on the chosen
  * criteria.
  *
  * @param parameters stores the result options
  */
	public void setUnionParameters(UnionAlgorithms.UnionParameters parameters)
  {
    // The map is rebuilt from the table each time, so deleted rows leave nothing behind.
    parameters.customAttributeValueRules.clear(); // start over

    for (int i=0; i<getModel().getRowCount(); i++)
    {
      Object attribute = getModel().getValueAt(i, 0);
      Object rule = getModel().getValueAt(i, 1);
      // Rows with an empty attribute ID or no rule are ignored; a repeated ID keeps the rule of
      // the last row.
      if (attribute != null && !attribute.toString().isEmpty() && rule != null)
      {
        parameters.customAttributeValueRules.put(attribute.toString(), (NumberValueRule)rule);
      }
    }
  }
}
