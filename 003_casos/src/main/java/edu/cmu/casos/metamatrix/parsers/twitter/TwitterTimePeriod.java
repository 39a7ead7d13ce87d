package edu.cmu.casos.metamatrix.parsers.twitter;

import edu.cmu.casos.draft.model.DynamicMetaMatrixFactory;

import java.text.SimpleDateFormat;

public enum TwitterTimePeriod {

    /**
     * Each pretty format is one shared SimpleDateFormat, which is not thread-safe.
     */
    YEARLY("Year(s)", DynamicMetaMatrixFactory.DateIncrementOption.YEAR, new SimpleDateFormat("yyyy")),
    MONTHLY("Month(s)", DynamicMetaMatrixFactory.DateIncrementOption.MONTH, new SimpleDateFormat("yyyy-MM")),
    /**
     * Uses a month name, e.g. "2020-Jan-05", unlike the numeric month in the other formats.
     */
    WEEKLY_SUNDAY("Week(s) - Sunday Start", DynamicMetaMatrixFactory.DateIncrementOption.WEEK_SUNDAY_START, new SimpleDateFormat("yyyy-MMM-dd")),
    WEEKLY_MONDAY("Week(s) - Monday Start", DynamicMetaMatrixFactory.DateIncrementOption.WEEK_MONDAY_START, new SimpleDateFormat("yyyy-MM-dd")),
    DAILY("Day(s)", DynamicMetaMatrixFactory.DateIncrementOption.DAY, new SimpleDateFormat("yyyy-MM-dd")),
    /**
     * Uses a 12-hour clock with an AM/PM marker, so "hh a" gives e.g. "03 PM".
     */
    HOURLY("Hour(s)", DynamicMetaMatrixFactory.DateIncrementOption.HOUR, new SimpleDateFormat("yyyy-MM-dd hh a"));
    
    private final String label;
    private final DynamicMetaMatrixFactory.DateIncrementOption dateIncrementOption;
    private final SimpleDateFormat prettyDateFormat;

    private TwitterTimePeriod(String label, DynamicMetaMatrixFactory.DateIncrementOption dateIncrementOption, SimpleDateFormat prettyDateFormat) {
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
    
    public DynamicMetaMatrixFactory.DateIncrementOption getDateIncrementOption() {
        return this.dateIncrementOption;
    }

    @Override
    public String toString() {
        return this.label;
    }   
}
