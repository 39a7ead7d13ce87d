package edu.cmu.casos.dataimport.trails;

import edu.cmu.casos.metamatrix.MetaDateUtils.DateIncrementOption;

/**
 * A time span: an amount of date increments (e.g. 2 HOURs).
 */
public class Duration {
	public final DateIncrementOption increment;
	/**
	 * Not checked, so zero and negative amounts are accepted.
	 */
	public final int amount;

	public Duration(DateIncrementOption increment, int amount) {
		this.increment = increment;
		this.amount = amount;
	}
}
