/*
 * One-condition variant of the rule row: a single comparison box and value field, with no boolean
 * operator. populate must run before validateControls or getRule, which read the stored identity
 * to choose numeric or text handling.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.mainview.recode.NumberComparisonItem;
import edu.cmu.casos.ora.gui.mainview.recode.ValueField;
import edu.cmu.casos.ora.gui.matrixeditor.panel.attributes.RecodeOperation.BooleanOperator;
import edu.cmu.casos.ora.gui.matrixeditor.panel.attributes.RecodeOperation.NumberRule;
import edu.cmu.casos.ora.gui.matrixeditor.panel.attributes.RecodeOperation.SingleArgumentRule;
import edu.cmu.casos.ora.gui.matrixeditor.panel.attributes.RecodeOperation.TextRule;

import info.clearthought.layout.TableLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class SinglePropertySimpleRuleComponent extends WindowUtils.VerticalFormPanel
{
	private IPropertyIdentity propertyIdentity;

	private JComboBox<Object> comparison1=new JComboBox<Object>();
	private ValueField value1=new ValueField();

	public SinglePropertySimpleRuleComponent()
	{
		super(5, 5, TableLayout.PREFERRED, TableLayout.FILL);

		super.addRow(comparison1, value1);
	}

	public void populate(IPropertyIdentity propertyIdentity)
	{
		this.propertyIdentity=propertyIdentity;
		ComponentUtils.populateItems(propertyIdentity, comparison1);
	}

	public boolean validateControls(JComponent page)
	{
		// Get whether this is a numerical property
		boolean numericalProperty=propertyIdentity.getType().isNumerical();

		// Validate the value
		if(!value1.validateControls(page, numericalProperty))
			return false;

		return true;
	}

	/**
	 * Always builds a rule with operator NONE, so SingleArgumentRule.evaluate applies only first
	 * and second stays null.
	 */
	public SingleArgumentRule getRule()
	{
		SingleArgumentRule result=new SingleArgumentRule();

		result.operator=BooleanOperator.NONE; // No boolean operator: one parameter

		if(propertyIdentity.getType().isNumerical())
			result.first=new NumberRule(((NumberComparisonItem)comparison1.getSelectedItem()).getItem(), value1.getNumberValue());
		else
			result.first=new TextRule(((TextComparisonItem)comparison1.getSelectedItem()).getItem(), value1.getTextValue());
		return result;
	}
}
