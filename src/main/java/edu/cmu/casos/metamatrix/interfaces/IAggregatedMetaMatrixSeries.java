/*
 * Extends a meta-matrix series with queries for whether it was aggregated by date or by count, and
 * with the set of interval end dates.
 */
package edu.cmu.casos.metamatrix.interfaces;

import java.util.Date;
import java.util.Set;

public interface IAggregatedMetaMatrixSeries extends IMetaMatrixSeries {
	public boolean isAggregatedByDate();

	public Set<Date> getIntervalEndDates();

	public boolean isAggregatedByCount();

	public boolean getIntervalSize();
}
