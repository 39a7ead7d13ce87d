/*
 * Builds one recode rule row that tests two node attributes, joined by AND or OR, and maps a match
 * to an output value. The constructor fills the operator box and lays out a labelled row. populate
 * must then be called with both attribute identities, because getRule and validateControls read
 * them and fail while they are null. populate fills each comparison box through ComponentUtils
 * from its attribute, and getRule reads those boxes back, building a number or text rule for each
 * side from the attribute type.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.mainview.recode.NumberComparisonItem;
import edu.cmu.casos.ora.gui.mainview.recode.ValueField;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A JPanel that contains a rule row: first comparison, value, boolean operator, second comparison, value, -> output value.
 * 
 */
public class DualPropertySimpleRuleComponent extends WindowUtils.VerticalFormPanel {
	/**
	 * Set by populate; each attribute's type decides whether its side is read as a number or as
	 * text.
	 */
	private IPropertyIdentity propertyIdentity1;
	private IPropertyIdentity propertyIdentity2;

	private JComboBox comparison1 = new JComboBox();
	private ValueField value1 = new ValueField();
	private JComboBox<RecodeOperation.BooleanOperator> booleanOperator = new JComboBox<RecodeOperation.BooleanOperator>();
	private JComboBox comparison2 = new JComboBox();
	private ValueField value2 = new ValueField();
	private JLabel firstLabel = new JLabel();
	private JLabel secondLabel = new JLabel();
	private JLabel outputLabel = new JLabel("Output value:");
	private ValueField targetValue = new ValueField();


	public DualPropertySimpleRuleComponent() {
		// Only AND and OR are offered, so the user has to join the two conditions with one of
		// them.
		ComboBoxUtils.populate(booleanOperator, new RecodeOperation.BooleanOperator[]{
				RecodeOperation.BooleanOperator.AND,
				RecodeOperation.BooleanOperator.OR
		});
		layoutAsOneRow();
	}

	/**
	 * The seven column sizes match the seven cells of the input row. A label row goes above it:
	 * the first label spans the first comparison, value and operator columns, the second spans the
	 * second comparison and value, and the output label sits over the target value.
	 */
	public void layoutAsOneRow() {
		// set up a grid layout
		super.initialize(5, 5,
				-2.0, -1.0, -2.0, -2.0, -1.0, -2.0, -1.0);

		super.insertRow();
		add(firstLabel, "0,0,2,0");
		add(secondLabel, "3,0,4,0");
		add(outputLabel, "6,0");
		// The arrow string takes column 5, between the second value and the output field.
		super.addRow(comparison1, value1, booleanOperator, comparison2, value2, "->", targetValue);
	}

	public void populate(IPropertyIdentity propertyIdentity1, IPropertyIdentity propertyIdentity2) {
		this.propertyIdentity1 = propertyIdentity1;
		this.propertyIdentity2 = propertyIdentity2;
		firstLabel.setText(propertyIdentity1.getId());
		// getRule casts the selected items to number or text comparison items from the attribute
		// type, so these box contents must agree with that type.
		ComponentUtils.populateItems(propertyIdentity1, comparison1);
		secondLabel.setText(propertyIdentity2.getId());
		ComponentUtils.populateItems(propertyIdentity2, comparison2);
	}

	public RecodeOperation.BooleanOperator getBooleanOperator() {
		return (RecodeOperation.BooleanOperator) booleanOperator.getSelectedItem();
	}

	/**
	 * Builds the rule from the current widget state. Each side becomes a NumberRule when its
	 * attribute type is numerical, else a TextRule, using the selected comparison and the value
	 * field read in the matching form. The target value field is not read here.
	 */
	public RecodeOperation.DoubleArgumentRule getRule() {
		RecodeOperation.DoubleArgumentRule rule = new RecodeOperation.DoubleArgumentRule();
		rule.operator = getBooleanOperator();
		if (propertyIdentity1.getType().isNumerical()) {
			rule.first = new RecodeOperation.NumberRule(((NumberComparisonItem) comparison1.getSelectedItem()).getItem(),
					value1.getNumberValue());
		} else {
			rule.first = new RecodeOperation.TextRule(((TextComparisonItem) comparison1.getSelectedItem()).getItem(),
					value1.getTextValue());
		}
		if (propertyIdentity2.getType().isNumerical()) {
			rule.second = new RecodeOperation.NumberRule(((NumberComparisonItem) comparison2.getSelectedItem()).getItem(),
					value2.getNumberValue());
		} else {
			rule.second = new RecodeOperation.TextRule(((TextComparisonItem) comparison2.getSelectedItem()).getItem(),
					value2.getTextValue());
		}
		return rule;
	}

	/**
	 * Checks the first value field in the form its attribute type needs, then the second unless
	 * the operator is NONE; the first failing field returns false.
	 */
	public boolean validateControls(JComponent parent) {
		if (!value1.validateControls(parent, propertyIdentity1.getType().isNumerical()))
			return false;

		if (getBooleanOperator() == RecodeOperation.BooleanOperator.NONE)
			return true;

		if (!value2.validateControls(parent, propertyIdentity2.getType().isNumerical()))
			return false;
		return true;
	}
}
