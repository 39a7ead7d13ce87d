/*
 * Combines pair predicates with And (the default) or Or, stopping at the first result that decides
 * the outcome. An empty list counts as symmetric and accepts every pair; otherwise the list is
 * symmetric only when each member is.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.matchquery;

import java.util.ArrayList;

public class PredicateList<T> extends ArrayList<Predicate<T>>
{
	public enum Operator {And, Or};
	private Operator operator = Operator.And;
	private boolean symmetric;

	public PredicateList()
	{
		super();
	}

	public boolean isSymmetric()
	{
		for (Predicate<T> pred : this)
		{
			if (!pred.isSymmetric()) return false;
		}
		return true;
	}

	public boolean evaluate(T x, T y)
	{
		if (this.isEmpty()) return true;

		for(Predicate<T> pred : this)
		{
			boolean b = pred.evaluate(x, y);
			if (this.getOperator() == Operator.Or)
			{
				if (b) return true;
			}
			else
			{
				if (!b) return false;
			}
		}

		// Reached only when no predicate decided the result: under And every predicate held, and
		// under Or none did.
		return (this.getOperator() == Operator.And);
	}

	public Operator getOperator()
	{
		return operator;
	}

	public void setOperator(Operator operator)
	{
		this.operator = operator;
	}
}
