package edu.cmu.casos.ora.gui.mainview.setoperations.union;

import edu.cmu.casos.algorithms.metamatrix.union.NumberValueRule;
import edu.cmu.casos.algorithms.metamatrix.union.StringValueRule;
import edu.cmu.casos.dll.UnionAlgorithms;

import info.clearthought.layout.TableLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
* Displays panel for selecting options for combining node & network attributes
* during the meta-network union.
*/
class AttributeOptionsPanel extends JPanel implements MetaMatrixUnionDialog.IUnionParameterComponent
{
  /**
   * Only these rules are offered; CustomAttributePanel reuses NUMBER_VALUE_RULES as its combo box
   * choices, so a change here changes both places.
   */
  public static final StringValueRule[] STRING_VALUE_RULES =
  {
    StringValueRule.KEEP_ALL_VALUES,
    StringValueRule.KEEP_EXISTING_VALUE
  };

  public static final NumberValueRule[] NUMBER_VALUE_RULES =
  {
    NumberValueRule.SUM_VALUES,
    NumberValueRule.KEEP_MINIMUM_VALUE,
    NumberValueRule.KEEP_MAXIMUM_VALUE,
    NumberValueRule.KEEP_ALL_VALUES,
    NumberValueRule.KEEP_EXISTING_VALUE
  };

  /**
   * With no explicit selection the first array entry is preselected, so SUM_VALUES and
   * KEEP_ALL_VALUES are the defaults.
   */
  private JComboBox<NumberValueRule> numberValuesComboBox = new JComboBox<>(NUMBER_VALUE_RULES);
	private JComboBox<StringValueRule> textValuesComboBox = new JComboBox<>(STRING_VALUE_RULES);

  /**
  * Construct a new attribute option panel for the meta-network union.
  */
	public AttributeOptionsPanel()
	{
		layoutControls();
	}

  private void layoutControls()
  {

    // Two preferred-size columns for label and combo box; the last FILL row takes spare height so
    // both rows stay at the top.
    double [][] size =
        {{TableLayout.PREFERRED, TableLayout.PREFERRED},                  // columns
        {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL}}; // rows

		TableLayout tableLayout = new TableLayout(size);
    tableLayout.setVGap(3);
    tableLayout.setHGap(3);
		this.setLayout(tableLayout);

		this.add(new JLabel("Numeric attribute combine method:"), "0,0");
    this.add(numberValuesComboBox, "1,0");

    this.add(new JLabel("Text attribute combine method:"), "0,1");
    this.add(textValuesComboBox, "1,1");
  }

  /**
  * Set the parameters for the meta-network union based on the chosen
  * criteria.
  *
  * @param parameters stores the result options
  */
  public void setUnionParameters(UnionAlgorithms.UnionParameters parameters)
  {
		// Cast is safe only because the combo boxes are built from these typed arrays and are not
		// editable.
		parameters.defaultAttributeValueNumberRule =
        (NumberValueRule) numberValuesComboBox.getSelectedItem();
		parameters.defaultAttributeValueStringRule =
        (StringValueRule)textValuesComboBox.getSelectedItem();
  }

}
