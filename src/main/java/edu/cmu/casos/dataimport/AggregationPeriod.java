/*
 * Enumerates the time buckets a user can pick for aggregating dates, pairing each with a display
 * label, the DateIncrementOption that drives date arithmetic, and a SimpleDateFormat for showing a
 * bucket's date. getTwitterTimePeriod maps an option back to its period.
 */
package edu.cmu.casos.dataimport;

import edu.cmu.casos.metamatrix.MetaDateUtils.DateIncrementOption;

import java.text.SimpleDateFormat;

public enum AggregationPeriod {
    YEARLY ("Year(s)", DateIncrementOption.YEAR, new SimpleDateFormat("yyyy")),
    MONTHLY ("Month(s)", DateIncrementOption.MONTH, new SimpleDateFormat("yyyy-MM")),
    WEEKLY_SUNDAY ("Week(s) - Sunday Start", DateIncrementOption.WEEK_SUNDAY_START,
            new SimpleDateFormat("yyyy-MMM-dd")),
    WEEKLY_MONDAY ("Week(s) - Monday Start", DateIncrementOption.WEEK_MONDAY_START,
            new SimpleDateFormat("yyyy-MM-dd")),
    DAILY ("Day(s)", DateIncrementOption.DAY, new SimpleDateFormat("yyyy-MM-dd")),
    /**
     * The hh pattern is a 12-hour clock, so the am/pm marker is what keeps hours apart; 13:00
     * prints as 01 PM.
     */
    HOURLY ("Hour(s)", DateIncrementOption.HOUR, new SimpleDateFormat("yyyy-MM-dd hh a")),
    MINUTE  ("Minute(s)", DateIncrementOption.MINUTE, new SimpleDateFormat("yyyy-MM-dd hh:mm a"));

    private final String label;
    private final DateIncrementOption dateIncrementOption;
    private final SimpleDateFormat prettyDateFormat;

    AggregationPeriod(String label, DateIncrementOption dateIncrementOption,
                      SimpleDateFormat prettyDateFormat) {
        this.label = label;
        this.dateIncrementOption = dateIncrementOption;
        this.prettyDateFormat = prettyDateFormat;
    }

    public String getLabel() {
        return label;
    }

    public SimpleDateFormat getPrettyDateFormat() {
        return prettyDateFormat;
    }

    public DateIncrementOption getDateIncrementOption() {
        return dateIncrementOption;
    }

    public String toString() {
        return label;
    }

    /**
     * Linear scan returning the constant whose option is the same object as the argument; each
     * constant holds a different option, so at most one matches, and an option with no period
     * here, or null, gives null.
     */
    public static AggregationPeriod getTwitterTimePeriod(DateIncrementOption option) {
      for(AggregationPeriod period : AggregationPeriod.values()) {
          if(period.getDateIncrementOption() == option) {
              return period;
          }
      }
      return null;
    }
}
