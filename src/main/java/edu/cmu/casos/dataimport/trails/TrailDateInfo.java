/*
 * Holds a trail date column with its format, and derives the matching DateMode.
 */
package edu.cmu.casos.dataimport.trails;

import edu.cmu.casos.dataimport.DateInfo;
import edu.cmu.casos.dataimport.DateType;

// Represents a trails date column, and its date format.
public class TrailDateInfo {
	public Integer dateColumnIndex;
	public DateInfo dateInfo;
	public boolean isOrderedAscending;

	/**
	 * The ascending flag wins over the date type; dateInfo is read only when that flag is false,
	 * giving PERIOD for time-period strings and TIMESTAMP otherwise.
	 */
	public DateMode getDateMode() {
		if (isOrderedAscending) {
			return DateMode.ORDINAL;
		} else if (dateInfo.getDateType() == DateType.TIME_PERIOD_STRING) {
			return DateMode.PERIOD;
		} else {
			return DateMode.TIMESTAMP;
		}
	}
}
