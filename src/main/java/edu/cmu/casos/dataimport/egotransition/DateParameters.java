/*
 * Holds the date settings for an import: which column holds dates, whether windowing is on with
 * its period and amount, and the period and amount used for transition-duration networks.
 */
package edu.cmu.casos.dataimport.egotransition;

import edu.cmu.casos.dataimport.AggregationPeriod;
import edu.cmu.casos.dataimport.DateInfo;

public class DateParameters {

	public Integer dateColumnIndex;

	public boolean useWindowing = false;

	public DateInfo dateInfo;
	public AggregationPeriod windowPeriod;
	public int windowAmount;

	public boolean isCreateTransitionDurationNetworks = false;
	public AggregationPeriod transitionDurationPeriod;
	public int transitionDurationAmount;

	public void setAggregation(final AggregationPeriod period,
							   final int amount) {
		// Needs dateInfo set beforehand, since this writes the period's increment option and the
		// amount straight into it.
		this.dateInfo.setAggregationOption(period.getDateIncrementOption());
		this.dateInfo.setAggregationAmount(amount);

	}

}
