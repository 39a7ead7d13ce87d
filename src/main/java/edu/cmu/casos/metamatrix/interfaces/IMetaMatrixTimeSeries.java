/*
 * Extends a meta-matrix series with date queries: first and last date, the list of dates,
 * null-date presence and date uniqueness.
 */
package edu.cmu.casos.metamatrix.interfaces;

import java.util.Date;
import java.util.List;

public interface IMetaMatrixTimeSeries extends IMetaMatrixSeries{
	public boolean hasNullDate();
	
	public Date getFirstDate();
	
	public Date getLastDate();
	
	public List<Date> getDateList();

	public boolean hasUniqueDates();
}
