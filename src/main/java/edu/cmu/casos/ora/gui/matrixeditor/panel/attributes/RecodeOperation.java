/*
 * Holds the rule model for attribute recoding: leaf rules compare one value against a number or a
 * text, SingleArgumentRule and DoubleArgumentRule join up to two leaf rules with a
 * BooleanOperator, and the recoding classes pair a rule with the value to write. The GUI
 * components build these objects. RecodeController then walks every node and evaluates each
 * recoding in list order against the node's first source value. Each match clears the target
 * attribute before writing, so the last matching recoding in the list decides a node's value.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import com.jidesoft.comparator.AlphanumComparator;

import edu.cmu.casos.ora.gui.mainview.recode.NumberComparison;

public class RecodeOperation
{
	/**
	 * The labels are what the operator combo box shows. NONE means only the first operand counts.
	 */
	static enum BooleanOperator
	{
		NONE("..."),
		AND("And"),
		OR("Or");
		
		final String label;
		BooleanOperator(String label) {
			this.label = label;
		}
		
		@Override
		public String toString() { return label; }
	}
	
	/**
	 * Combines two results that the caller has already computed. NONE ignores bool2, so neither
	 * AND nor OR avoids running the second test.
	 */
	public static boolean evaluateBooleanOperator(boolean bool1, BooleanOperator op, boolean bool2)
	{
		boolean result=false;
		
		switch(op) {
		case NONE:
			result=bool1;
			break;
		case AND:
			result=bool1 & bool2;
			break;
		case OR:
			result=bool1 || bool2;
			break;
		}
		
		return result;
	}
	
	/**
	 * Numbers are compared as floats, so equality uses a 1e-6 tolerance: with value 3.5, a node
	 * value within 1e-6 of 3.5 matches EQUALS and fails NOT_EQUALS.
	 */
	public static boolean evaluateNumberComparison(Number number, NumberComparison comparison, float value)
	{
		boolean result=false;

		float nodeValue=number.floatValue();

		switch(comparison)
		{
		case EQUALS:
			result=Math.abs(nodeValue-value)<1e-6;
			break;
		case NOT_EQUALS:
			result=Math.abs(nodeValue-value)>1e-6;
			break;
		case GREATER:
			result=nodeValue>value;
			break;
		case GREATER_EQUALS:
			result=nodeValue>=value;
			break;
		case LESS:
			result=nodeValue<value;
			break;
		case LESS_EQUALS:
			result=nodeValue<=value;
			break;
		}

		return result;
	}

	/**
	 * A single comparator is shared for every ordering comparison. Alphanumeric ordering compares
	 * digit runs as numbers, so "item2" sorts before "item10".
	 */
	private static final AlphanumComparator ALPHANUM_COMPARATOR=new AlphanumComparator(false);
	
	/**
	 * EQUALS and NOT_EQUALS ignore case, while CONTAINS, STARTS_WITH and ENDS_WITH are
	 * case-sensitive. For example, "Boston" EQUALS "boston" but does not contain "bos".
	 */
	public static boolean evaluateTextComparison(String nodeValue, TextComparison comparison, String value)
	{
		boolean result=false;

		switch(comparison)
		{
		case EQUALS:
			result=nodeValue.compareToIgnoreCase(value)==0;
			break;
		case NOT_EQUALS:
			result=nodeValue.compareToIgnoreCase(value)!=0;
			break;
		case GREATER:
			result=ALPHANUM_COMPARATOR.compare(nodeValue, value)>0;
			break;
		case GREATER_EQUALS:
			result=ALPHANUM_COMPARATOR.compare(nodeValue,value)>=0;
			break;
		case LESS:
			result=ALPHANUM_COMPARATOR.compare(nodeValue,value)<0;
			break;
		case LESS_EQUALS:
			result=ALPHANUM_COMPARATOR.compare(nodeValue,value)<=0;
			break;
		case CONTAINS:
			result=nodeValue.contains(value);
			break;
		case STARTS_WITH:
			result=nodeValue.startsWith(value);
			break;
		case ENDS_WITH:
			result=nodeValue.endsWith(value);
		}

		return result;
	}


	/**
	 * Each implementation reads the value in its own way: NumberRule casts it to Number and
	 * TextRule uses its toString.
	 */
	static interface IRule
	{
		public boolean evaluate(Object value);
	}

	/**
	 * first tests the first attribute's value and second tests the second attribute's value.
	 */
	static class DoubleArgumentRule
	{
		public IRule first;
		public BooleanOperator operator;
		public IRule second;

		/**
		 * When both values are present, the operator combines the two tests as usual. With only
		 * value1 present, AND fails and NONE or OR fall back to the first test. With only value2
		 * present, AND and NONE fail and OR falls back to the second test, so OR with value1 null
		 * and value2 = 5 matches if second accepts 5.
		 */
		public boolean evaluate(Object value1, Object value2) {
			if (value1 != null && value2 != null) {
				if (operator == BooleanOperator.NONE) {
					return first.evaluate(value1);
				}
				return evaluateBooleanOperator(first.evaluate(value1), operator, second.evaluate(value2));
			}
			if (value1 != null)
			{
				if (operator == BooleanOperator.AND)
					return false;
				return first.evaluate(value1);
			}
			if (value2 != null) {
				if (operator == BooleanOperator.AND || operator == BooleanOperator.NONE)
					return false;
				return second.evaluate(value2);
			}
			return false; // Always skip when both attributes are blank
		}
	}

	/**
	 * Both tests apply to the same value. second is read only when operator is not NONE, so it may
	 * stay null in that case.
	 */
	static class SingleArgumentRule implements IRule
	{
		public IRule first;
		public BooleanOperator operator;
		public IRule second;

		@Override
		public boolean evaluate(Object value) {
			if (operator==BooleanOperator.NONE)
				return first.evaluate(value);

			return evaluateBooleanOperator(first.evaluate(value), operator, second.evaluate(value));
		}
	}

	/**
	 * The cast to Number ties this rule to numeric attributes.
	 */
	static class NumberRule implements IRule {
		public NumberComparison comparison;
		public float ruleValue;
		
		NumberRule(NumberComparison comparison, float ruleValue) {
			this.comparison=comparison;
			this.ruleValue=ruleValue;
		}

		@Override
		public boolean evaluate(Object obj) {
			return evaluateNumberComparison((Number)obj, comparison, ruleValue);
		}
	}
	
	/**
	 * Any non-null value works here because it is compared through its toString.
	 */
	static class TextRule implements IRule {
		public TextComparison comparison;
		public String ruleValue;
		
		public TextRule(TextComparison comparison, String ruleValue) {
			this.comparison=comparison;
			this.ruleValue=ruleValue;
		}

		@Override
		public boolean evaluate(Object obj) {
			return evaluateTextComparison(obj.toString(), comparison, ruleValue);
		}
	}
	
	static class EmptyRule implements IRule
	{
		@Override
		public boolean evaluate(Object value) { return true; }
	}

	/**
	 * A null recodedValue leaves a matched node's target attribute cleared. A Number is stored as
	 * a float and anything else is stored as text.
	 */
	static class SingleArgumentRecoding
	{
		public final SingleArgumentRule rule;
		public final Object recodedValue;

		public SingleArgumentRecoding(SingleArgumentRule rule, Object recodedValue) {
			this.rule=rule;
			this.recodedValue=recodedValue;
		}
	}
	
	static class DualArgumentRecoding
	{
		public final DoubleArgumentRule rule;
		public final Object recodedValue;

		public DualArgumentRecoding(DoubleArgumentRule rule, Object recodedValue) {
			this.rule=rule;
			this.recodedValue=recodedValue;
		}
	}
}
