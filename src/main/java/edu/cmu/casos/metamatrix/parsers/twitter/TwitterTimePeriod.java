/*
 * Lists the periods a Twitter import can group tweets by. Each pairs a label shown to users with
 * the MetaDateUtils step used to advance dates and a format for printing a period's date.
 */
package edu.cmu.casos.metamatrix.parsers.twitter;

import edu.cmu.casos.metamatrix.MetaDateUtils;

import java.text.SimpleDateFormat;

public enum TwitterTimePeriod {

    YEARLY("Year(s)", MetaDateUtils.DateIncrementOption.YEAR, new SimpleDateFormat("yyyy")),
    MONTHLY("Month(s)", MetaDateUtils.DateIncrementOption.MONTH, new SimpleDateFormat("yyyy-MM")),
    /**
     * The Sunday-start format shows the month as a short name, while the Monday-start one shows
     * its number.
     */
    WEEKLY_SUNDAY("Week(s) - Sunday Start", MetaDateUtils.DateIncrementOption.WEEK_SUNDAY_START, new SimpleDateFormat("yyyy-MMM-dd")),
    WEEKLY_MONDAY("Week(s) - Monday Start", MetaDateUtils.DateIncrementOption.WEEK_MONDAY_START, new SimpleDateFormat("yyyy-MM-dd")),
    DAILY("Day(s)", MetaDateUtils.DateIncrementOption.DAY, new SimpleDateFormat("yyyy-MM-dd")),
    /**
     * "hh a" prints a 12-hour clock with an AM/PM marker, e.g. "03 PM" rather than "15".
     */
    HOURLY("Hour(s)", MetaDateUtils.DateIncrementOption.HOUR, new SimpleDateFormat("yyyy-MM-dd hh a"));
    
    private final String label;
    private final MetaDateUtils.DateIncrementOption dateIncrementOption;
    /**
     * Each constant holds one format instance, which every caller of getPrettyDateFormat shares.
     */
    private final SimpleDateFormat prettyDateFormat;

    private TwitterTimePeriod(String label, MetaDateUtils.DateIncrementOption dateIncrementOption, SimpleDateFormat prettyDateFormat) {
        this.label = label;
        this.dateIncrementOption = dateIncrementOption;
        this.prettyDateFormat = prettyDateFormat;
    }

    public String getLabel() {
        return this.label;
    }
    
    public SimpleDateFormat getPrettyDateFormat() {
        return this.prettyDateFormat;
    }
    
    public MetaDateUtils.DateIncrementOption getDateIncrementOption() {
        return this.dateIncrementOption;
    }

    @Override
    public String toString() {
        return this.label;
    }   
}
