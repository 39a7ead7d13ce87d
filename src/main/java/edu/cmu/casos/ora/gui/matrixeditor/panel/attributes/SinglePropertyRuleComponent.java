/*
 * Form row for a condition on one attribute: a comparison and a value, optionally joined by And/Or
 * to a second comparison and value. Choosing an operator, or pressing the "..." button (which
 * selects AND), rebuilds the row with or without the second operand. populate must run before
 * validateControls or getRule, because both read the stored identity to choose numeric or text
 * handling. getRule turns the selections into a SingleArgumentRule with NumberRule or TextRule
 * leaves.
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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class SinglePropertyRuleComponent extends WindowUtils.VerticalFormPanel
{
	private IPropertyIdentity propertyIdentity;

	private JComboBox<Object> comparison1=new JComboBox<Object>();
	private ValueField value1=new ValueField();
	private JComboBox<BooleanOperator> booleanOperator=new JComboBox<BooleanOperator>(BooleanOperator.values());
	private JComboBox<Object> comparison2=new JComboBox<Object>();
	private ValueField value2=new ValueField();
	private JButton showBooleanOperatorButton=new JButton("...");

	public SinglePropertyRuleComponent()
	{
		super(5, 5);

		booleanOperator.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				// Swing sends both DESELECTED and SELECTED for one change, so reacting only to
				// SELECTED rebuilds the layout once per change.
				if(e.getStateChange()==ItemEvent.SELECTED)
					booleanOperatorSelected();
			}
		});

		showBooleanOperatorButton.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		showBooleanOperatorButton.setFocusable(false);
		showBooleanOperatorButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The explicit call keeps the layout in step even if AND was already selected,
				// because the item listener fires only when the selection actually changes.
				booleanOperator.setSelectedItem(BooleanOperator.AND);
				booleanOperatorSelected();
			}
		});

		// A combo box built from values() already has NONE selected, and reselecting it would fire
		// nothing. Clearing the selection first makes NONE fire SELECTED, which runs the first
		// layout.
		booleanOperator.setSelectedItem(null);
		booleanOperator.setSelectedItem(BooleanOperator.NONE);
	}

	/**
	 * Both comparison boxes get the same item set, so getRule can cast either selection to the
	 * same item class.
	 */
	public void populate(IPropertyIdentity propertyIdentity)
	{
		this.propertyIdentity=propertyIdentity;
		ComponentUtils.populateItems(propertyIdentity, comparison1);
		ComponentUtils.populateItems(propertyIdentity, comparison2);
	}

	/**
	 * The second value is checked only when an operator is chosen, because in the NONE layout it
	 * is not shown at all.
	 */
	public boolean validateControls(JComponent page)
	{
		// Get whether this is a numerical property
		boolean numericalProperty=propertyIdentity.getType().isNumerical();

		// Validate the first value
		if(!value1.validateControls(page, numericalProperty))
			return false;

		// If we have two values, validate them
		if(getBooleanOperator()==BooleanOperator.NONE)
			return true;
		if(!value2.validateControls(page, numericalProperty))
			return false;

		return true;
	}

	/**
	 * With an operator, the row has five columns: both operands with the operator box between
	 * them. With NONE, it has three columns ending in the "..." button. Returning to NONE happens
	 * through the operator box, whose NONE entry is labelled "...".
	 */
	protected void booleanOperatorSelected()
	{
		boolean showSecondOperand=getBooleanOperator()!=BooleanOperator.NONE;

		super.clearRows();
		if(showSecondOperand)
		{
			super.initialize(5, 5, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL);
			super.addRow(comparison1, value1, booleanOperator, comparison2, value2);
		}
		else
		{
			super.initialize(5, 5, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED);
			super.addRow(comparison1, value1, showBooleanOperatorButton);
		}

		revalidate();
		repaint();
	}

	public BooleanOperator getBooleanOperator()
	{
		return (BooleanOperator)booleanOperator.getSelectedItem();
	}

	/**
	 * The second leaf stays null when the operator is NONE, which matches
	 * SingleArgumentRule.evaluate never reading it in that case.
	 */
	public SingleArgumentRule getRule()
	{
		SingleArgumentRule result=new SingleArgumentRule();

		if(propertyIdentity.getType().isNumerical())
		{
			result.first=new NumberRule(((NumberComparisonItem)comparison1.getSelectedItem()).getItem(), value1.getNumberValue());
			result.operator=getBooleanOperator();
			if(result.operator!=BooleanOperator.NONE)
				result.second=new NumberRule(((NumberComparisonItem)comparison2.getSelectedItem()).getItem(), value2.getNumberValue());
		}
		else
		{
			result.first=new TextRule(((TextComparisonItem)comparison1.getSelectedItem()).getItem(), value1.getTextValue());
			result.operator=getBooleanOperator();
			if(result.operator!=BooleanOperator.NONE)
				result.second=new TextRule(((TextComparisonItem)comparison2.getSelectedItem()).getItem(), value2.getTextValue());
		}
		return result;
	}
}
