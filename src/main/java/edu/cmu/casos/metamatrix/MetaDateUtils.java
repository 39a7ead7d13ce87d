package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;

import java.text.DateFormat;
import java.text.ParseException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers for ordering, stepping, aggregating and formatting dates and MetaDate time
 * periods.
 */
public class MetaDateUtils {

    // Blank string
    private static final String EMPTY_STRING = new String("");
    // Default MetaMatrix Date formatter
    private static final MetaMatrixDateFormat META_MATRIX_DATE_FORMAT = new MetaMatrixDateFormat();

    /**
     * Returns the first date found in the specified dates, or null if all dates were null. If the specified collection is
     * empty, then null is returned.
     * 
     * @param dates the collection of dates to examine
     * @return the first date found in the specified dates, or null if all dates were null
     */
    public static Date getFirstDate(Collection<Date> dates) {
        // Skips null entries; a null collection throws rather than returning null.
        for (Date current : dates) {
            if (current != null)
                return current;
        }
        return null;
    }

    /**
     * Converts a Date or an Instant to a java.util.Date object.
     * 
     * @param dateOrInstant object being converted to a java.util.Date object
     * @return the converted date, or null if the specified object is null
     */
    public static Date toDate(Object dateOrInstant) {
        if (dateOrInstant == null)
            return null;
        // A Date is returned as is, not copied; any type other than Date or Instant throws.
        if (dateOrInstant instanceof java.util.Date)
            return (java.util.Date) dateOrInstant;
        else if (dateOrInstant instanceof Instant)
            return java.util.Date.from((Instant) dateOrInstant);
        else
            throw new IllegalArgumentException("Cannot convert object to a Date or Instant");
    }

    /**
     * Returns true if the specified dates are equal. Null dates are allowed.
     * 
     * @param dateOne the first date to examine
     * @param dateTwo the second date to examine
     * @return true if the specified dates are equal
     */
    public static final boolean areEqual(Object dateOne, Object dateTwo) {
        // Both values pass through toDate first, so a type that is neither a Date nor an Instant
        // throws instead of comparing unequal.
        return MetaDateUtils.NULL_DATE_COMPARATOR.compare(toDate(dateOne), toDate(dateTwo)) == 0;
    }

    /**
     * Comparator to handle null Dates
     */
    public static final Comparator<Date> NULL_DATE_COMPARATOR = new Comparator<Date>() {

        /**
         * Default comparator for Date objects that can be null
         * 
         * @see compareToAllowNull() in MetaMatrixUtils
         */
        public int compare(Date date1, Date date2) {
            return MetaMatrixUtils.compareToAllowNull(date1, date2);
        }
    };

    /**
     * An anonymous inner Comparator class which compares two dates. Use of the class avoids duplicating anonymous inner class
     * comparators in the application.
     * 
     * If one date is null and the other is not, then the non-null is considered larger.
     * 
     * Note that this Comparator is not serializable without effort!
     */
    public static final Comparator<Date> METADATE_COMPARATOR = createMetaDateComparator();

    /**
     * @return a comparator comparing dates by their dynetml date strings
     */
    public static Comparator<Date> createMetaDateComparator() {
        // Each call returns a new comparator with its own date format, so separate comparators
        // share no format state.
        return new Comparator<Date>() {

            private final AlphanumStringComparator timePeriodStringComparator = new AlphanumStringComparator();
            private final MetaMatrixDateFormat dynetmlDateFormat = new MetaMatrixDateFormat();

            /**
             * Compares two dates by converting them to dynetml date strings and comparing those strings with an
             * AlphanumStringComparator, so that time periods and dates can be ordered together.
             * 
             * @see AlphanumStringComparator
             */

            @Override
            public int compare(Date d1, Date d2) {
                // Try the traditional way, and handle null
                if (d1 == null && d2 == null)
                    return 0;
                // Nulls sort first; after that dates and periods are compared by their dynetml
                // strings, so both kinds can share one order.
                if (d1 == null)
                    return -1;
                if (d2 == null)
                    return 1;
                // Convert the dates to Strings, then compare using the
                // AlphanumStringComparator
                final String sd1 = createDynetmlDateString(dynetmlDateFormat, d1);
                final String sd2 = createDynetmlDateString(dynetmlDateFormat, d2);

                // Alphanumeric comparison orders runs of digits by number, so a period such as t2
                // comes before t10.
                return timePeriodStringComparator.compare(sd1, sd2);
            }
        };
    }

    /**
     * Creates and returns an anonymous inner Comparator class which compares two dynamic meta networks. Use of the class avoids
     * duplicating anonymous inner class comparators in the application.
     * 
     * DynamicMetaNetwork objects that emulate a MetaMatrix will be ordered before those that do not, e.g. those containing
     * another type of dynamic network object such as a DeltaMetaNetwork.
     * 
     * If the groups being compared both have MetaMatrix groups, then their dates are compared.
     * 
     * Note that this Comparator is not serializable without effort!
     * 
     * @return a comparator for DynamicMetaNetwork objects
     */

    public static final Comparator<DynamicMetaNetwork> createMetaNetworkDateComparator() {
        // Networks that do not emulate a MetaMatrix sort after those that do and tie with each
        // other.
        return new Comparator<DynamicMetaNetwork>() {

            private final Comparator<Date> comparator = MetaDateUtils.createMetaDateComparator();

            @Override
            public int compare(DynamicMetaNetwork dmn1, DynamicMetaNetwork dmn2) {
                // Quick check for edge cases
                if (!dmn1.isMetaMatrixEmulation() && !dmn2.isMetaMatrixEmulation())
                    return 0;
                // Check the meta matrix emulations
                if (!dmn1.isMetaMatrixEmulation())
                    return 1;
                if (!dmn2.isMetaMatrixEmulation())
                    return -1;

                // Both dynamic meta networks emulate MetaMatrix objects, so 
                // compare the dates
                MetaDate date1 = dmn1.getMetaMatrix().getDate();
                MetaDate date2 = dmn2.getMetaMatrix().getDate();
                // Null dates from getDate sort first through the date comparator.
                return comparator.compare(date1, date2);
            }
        };
    }

    /**
     * Compares IMetaNetwork objects by date. When the dates are equal, a DeltaMetaNetwork is ordered before a MetaMatrix
     * keyframe.
     * 
     * NOTE: This fails to satisfy the Comparator.compare contract but is still useful for easily assigning MetaMatrix as
     * basefiles and DeltaMetaNetworks as corresponding deltas.
     */
    public static Comparator<IMetaNetwork> createKeyframeDeltaComparator() {
        return new Comparator<IMetaNetwork>() {

            private final Comparator<Date> metaDateComparator = MetaDateUtils.createMetaDateComparator();

            @Override
            public int compare(IMetaNetwork n1, IMetaNetwork n2) {
                // Ties in date are broken by type: a DeltaMetaNetwork comes before a MetaMatrix,
                // and any other pair stays equal.
                int answer = metaDateComparator.compare(n1.getDate(), n2.getDate());
                if (answer == 0) {
                    if ((n1 instanceof MetaMatrix) && (n2 instanceof DeltaMetaNetwork)) {
                        // The DeltaMetaNetwork will appear before the MetaMatrix
                        answer = 1;
                    } else if ((n1 instanceof DeltaMetaNetwork) && (n2 instanceof MetaMatrix)) {
                        answer = -1;
                    }
                    // Otherwise the result stays 0
                }
                return answer;
            }
        };
    }

    /**
     * Sort the keyframe list
     * 
     * @param list list of MetaMatrix objects to sort by date in ascending order
     */
    public static void sortKeyframeList(List<MetaMatrix> list) {
        // Dates are compared by their string forms, so dates and time periods can be mixed in one
        // list.
        list.sort(new Comparator<MetaMatrix>() {

            public int compare(MetaMatrix m1, MetaMatrix m2) {
                return METADATE_COMPARATOR.compare(m1.getDate(), m2.getDate());
            }
        });
    }

    /**
     * Returns true if the specified collection of meta matrix objects are sorted in strictly ascending order.
     * 
     * @param metaMatrices collection of meta matrix objects to evaluate
     * @return true if the specified collection of meta matrix objects are sorted in ascending order
     */
    public static boolean isSortedAscending(Collection<MetaMatrix> metaMatrices) {
        java.util.Comparator<Date> c = MetaDateUtils.createMetaDateComparator();
        MetaMatrix lastMatrix = null;
        for (MetaMatrix current : metaMatrices) {
            if (lastMatrix != null) {
                int comp = c.compare(lastMatrix.getDate(), current.getDate());
                // The check requires exactly -1 and not any negative value, so it depends on what
                // the alphanumeric comparator returns; equal neighbours count as unsorted.
                if (comp != -1)
                    return false;
            }
            lastMatrix = current;
        }
        return true;
    }

    /**
     * Returns true if one of the dates in the specified meta matrices are time period instead of date objects.
     * 
     * @param metaMatrices meta matrices being evaluated
     * @return true if one of the dates in the specified meta matrices are time period instead of date objects
     */
    public static boolean hasTimePeriod(List<MetaMatrix> metaMatrices) {
        for (MetaMatrix current : metaMatrices) {
            // Null dates are skipped rather than counted as time periods.
            if (current.getDate() != null && current.getDate().isTimePeriodMode())
                return true;
        }
        return false;
    }

    /**
     * Possible options to increment a date
     */
    public enum DateIncrementOption {
        /**
         * The declaration order runs from the coarsest unit to the finest.
         */
        YEAR, MONTH, WEEK_MONDAY_START, WEEK_SUNDAY_START, DAY, HOUR, MINUTE, SECOND, MILLISECOND;
        @Override
        public String toString() {
            // These labels are the text shown for each option.
            switch (this) {
                case YEAR:
                    return "Year";
                case MONTH:
                    return "Month";
                case WEEK_MONDAY_START:
                    return "Week (starting Monday)";
                case WEEK_SUNDAY_START:
                    return "Week (starting Sunday)";
                case DAY:
                    return "Day";
                case HOUR:
                    return "Hour";
                case MINUTE:
                    return "Minute";
                case SECOND:
                    return "Second";
                case MILLISECOND:
                    return "Millisecond";
                default:
                    return super.toString();
            }
        }
    }
    ;

    /**
     * Increments a date by the specified increment option using a increment size of 1.
     * 
     * @param date date to increment
     * @param option option for date to increment
     * @return null if a non-null date is not specified, otherwise a new date instance is returned with the incremented value
     */
    public static Date incrementDate(Date date, DateIncrementOption option) {
        return incrementDate(date, option, 1);
    }

    /**
     * Increments a date by the specified increment option using a specified increment size.
     * 
     * @param date date to increment
     * @param option option for date to increment
     * @param incrementSize size to use for the increment
     * @return null if a non-null date is not specified, otherwise a new date instance is returned with the incremented value
     */
    public static Date incrementDate(Date date, DateIncrementOption option, int incrementSize) {
        Date incremented = null;
        if (date != null) {
            // The calendar uses the default zone and locale, so steps such as DAY follow local
            // clock changes.
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(date);
            switch (option) {
                case YEAR:
                    calendar.add(Calendar.YEAR, incrementSize);
                    break;
                case MONTH:
                    calendar.add(Calendar.MONTH, incrementSize);
                    break;
                case WEEK_MONDAY_START:
                case WEEK_SUNDAY_START:
                    // Both week options step by 7 days; the start day only matters to
                    // createStartDate.
                    calendar.add(Calendar.DAY_OF_MONTH, incrementSize * 7);
                    break;
                case DAY:
                    calendar.add(Calendar.DAY_OF_MONTH, incrementSize);
                    break;
                case HOUR:
                    calendar.add(Calendar.HOUR_OF_DAY, incrementSize);
                    break;
                case MINUTE:
                    calendar.add(Calendar.MINUTE, incrementSize);
                    break;
                case SECOND:
                    calendar.add(Calendar.SECOND, incrementSize);
                    break;
                case MILLISECOND:
                    calendar.add(Calendar.MILLISECOND, incrementSize);
                    break;
            }
            // Returns a new Date; a MetaDate input comes back as a plain Date.
            incremented = calendar.getTime();
        }
        return incremented;
    }

    /**
     * Creates and returns a new date which is the starting date according to the specified option and date. For instance, if
     * WEEK_SUNDAY_START option is specified with the date ‘2009-09-01 15:22:51_+0000’ which is a Tuesday, then the start of the
     * week will be Sunday, ‘2009-08-30 00:00:00_+0000’.
     * 
     * @param date date to use when creating the starting date
     * @param option option to use during evaluation
     * @return a new date which is the starting date according to the specified option or null if date parameter is null
     */
    public static Date createStartDate(Date date, DateIncrementOption option) {
        return createStartDate(date, option, 1);
    }

    /**
     * Creates and returns a new date which is the starting date according to the specified option and date. For instance, if
     * WEEK_SUNDAY_START option is specified with the date ‘2009-09-01 15:22:51_+0000’ which is a Tuesday, then the start of the
     * week will be Sunday, ‘2009-08-30 00:00:00_+0000’.
     * 
     * The incrementSize is used as a hint. When incrementSize is greater than 1, the start is taken at the next coarser unit
     * than the specified option; for YEAR the year is rounded down to a multiple of the incrementSize.
     * 
     * @param date date to use when creating the starting date
     * @param option option to use during evaluation
     * @param incrementSize A hint that can be used to limit starting points to a multple of the incremental size.
     * @return a new date which is the starting date according to the specified option or null if date parameter is null
     */
    public static Date createStartDate(Date date, DateIncrementOption option, int incrementSize) {
        Date startDate = null;
        if (date != null) {
            Calendar startDateGreg = GregorianCalendar.getInstance();
            startDateGreg.setTime(date);
            // Sunday is set by default so WEEK_SUNDAY_START does not rely on the locale; the
            // Monday case overrides it below.
            startDateGreg.setFirstDayOfWeek(Calendar.SUNDAY);
            DateIncrementOption alternateOption = option;
            // Beyond single steps the start moves to the next coarser unit, so, with step 3 on
            // DAY, ranges begin at a Monday.
            if (incrementSize > 1) {
                switch (alternateOption) {
                    case YEAR:
                        // YEAR stays YEAR after rounding, so with step 5 the year 1997 becomes
                        // 1995 and then Jan 1 of that year.
                        startDateGreg.set(Calendar.YEAR, (int) roundDown(startDateGreg.get(Calendar.YEAR), incrementSize));
                        alternateOption = DateIncrementOption.YEAR;
                        break;
                    case MONTH:
                        alternateOption = DateIncrementOption.YEAR;
                        break;
                    case WEEK_MONDAY_START:
                    case WEEK_SUNDAY_START:
                        alternateOption = DateIncrementOption.MONTH;
                        break;
                    case DAY:
                        alternateOption = DateIncrementOption.WEEK_MONDAY_START;
                        break;
                    case HOUR:
                        alternateOption = DateIncrementOption.DAY;
                        break;
                    case MINUTE:
                        alternateOption = DateIncrementOption.HOUR;
                        break;
                    case SECOND:
                        alternateOption = DateIncrementOption.MINUTE;
                        break;
                    case MILLISECOND:
                        alternateOption = DateIncrementOption.SECOND;
                        break;
                }
            }
            switch (alternateOption) {
                case YEAR:
                    startDateGreg.set(Calendar.MILLISECOND, 0);
                    startDateGreg.set(Calendar.SECOND, 0);
                    startDateGreg.set(Calendar.MINUTE, 0);
                    startDateGreg.set(Calendar.HOUR_OF_DAY, 0);
                    startDateGreg.set(Calendar.DAY_OF_MONTH, 1);
                    startDateGreg.set(Calendar.MONTH, 0);
                    break;
                case MONTH:
                    startDateGreg.set(Calendar.MILLISECOND, 0);
                    startDateGreg.set(Calendar.SECOND, 0);
                    startDateGreg.set(Calendar.MINUTE, 0);
                    startDateGreg.set(Calendar.HOUR_OF_DAY, 0);
                    startDateGreg.set(Calendar.DAY_OF_MONTH, 1);
                    break;
                case WEEK_MONDAY_START:
                    startDateGreg.setFirstDayOfWeek(Calendar.MONDAY);
                    // falls through
                case WEEK_SUNDAY_START:
                    // We have the first day of the week, so set all fields to 0 then
                    // figure out the number of days before the current date and compute
                    // the go back from the previous date.
                    startDateGreg.add(Calendar.DAY_OF_MONTH, -7);
                    startDateGreg.set(Calendar.MILLISECOND, 0);
                    startDateGreg.set(Calendar.SECOND, 0);
                    startDateGreg.set(Calendar.MINUTE, 0);
                    startDateGreg.set(Calendar.HOUR_OF_DAY, 0);
                    int dayOfWeek = startDateGreg.get(Calendar.DAY_OF_WEEK);
                    startDateGreg.add(Calendar.DAY_OF_MONTH, 7 - (dayOfWeek - startDateGreg.getFirstDayOfWeek() + 7) % 7);
                    break;
                case DAY:
                    startDateGreg.set(Calendar.MILLISECOND, 0);
                    startDateGreg.set(Calendar.SECOND, 0);
                    startDateGreg.set(Calendar.MINUTE, 0);
                    startDateGreg.set(Calendar.HOUR_OF_DAY, 0);
                    break;
                case HOUR:
                    startDateGreg.set(Calendar.MILLISECOND, 0);
                    startDateGreg.set(Calendar.SECOND, 0);
                    startDateGreg.set(Calendar.MINUTE, 0);
                    break;
                case MINUTE:
                    startDateGreg.set(Calendar.MILLISECOND, 0);
                    startDateGreg.set(Calendar.SECOND, 0);
                    break;
                case SECOND:
                    startDateGreg.set(Calendar.MILLISECOND, 0);
                    break;
            }
            // MILLISECOND only resets fields when the step is above 1, where it becomes SECOND;
            // with a step of 1 the time is returned unchanged.
            startDate = startDateGreg.getTime();
        }
        return startDate;
    }

    /**
     * Rounds the value down to the closest multiple of the rounding value.
     * <br>Examples:
     * <ul>
     * <li>roundDown(1990, 5) = 1990</li>
     * <li>roundDown(1992, 5) = 1990</li>
     * <li>roundDown(1994, 5) = 1990</li>
     * <li>roundDown(1996, 5) = 1995</li>
     * <li>roundDown(1998, 5) = 1995</li>
     * <li>roundDown(1999, 5) = 1995</li>
     * </ul>
     * 
     * @param value value being evaluated
     * @param roundTo increment to use for roundTo
     * @return the value rounded down to the closest multiple of the rounding value
     */
    private static double roundDown(double value, double roundTo) {
        // Floor division makes negative values round toward minus infinity, as in roundDown(-3, 5)
        // = -5.
        return roundTo * Math.floor(value / roundTo);
    }

    /**
     * Creates and returns a new date the falls into the aggregated range. The aggregated range is determined according to the
     * starting date computed for the given date, the increment option, and the number of increments per range.
     * 
     * @param date date being incremented
     * @param increment increment option to use when incrementing the date
     * @param roundTo the number of increments in each aggregated range
     * @return a new date the falls into the aggregated range
     */
    public static Date createAggregateDate(Date date, DateIncrementOption increment, int roundTo) throws ParseException {
        if (date == null)
            return null;
        Date startDate = createStartDate(date, increment, roundTo);
        Date aggregateDate = startDate;
        // From the aligned start, move forward by whole ranges and keep the last start that is not
        // after date. Start 1995 with date 2003 and step 5 gives 1995, 2000, then 2005, which is
        // after the date, so the result is 2000.
        if (roundTo > 1) {
            // Gotta go forward and find the range the given date fits in ...
            aggregateDate = startDate;
            // Ends once a step goes past date; the increment must be at least 1 or the loop never
            // stops.
            while (!date.before(startDate)) {
                aggregateDate = startDate;
                startDate = incrementDate(startDate, increment, roundTo);
            }
        }
        return aggregateDate;
    }

    /**
     * Returns a new list containing the specified dates, using the specified increment to aggregated the dates. The list will
     * include all boundaries, where each boundary would occur.
     * 
     * @param dates dates being evaluated
     * @param increment increment or size to use
     * @param step the step or number of increments over which dates are to be aggregated
     * @return a new list containing the specified dates
     */
    public static List<Date> createAggregatedDateList(List<Date> dates, DateIncrementOption increment, int step) {
        // Make sure the dates are in ascending order
        dates.sort(METADATE_COMPARATOR);
        List<Date> aggregatedDates = new ArrayList<Date>();
        if (dates.isEmpty())
            return aggregatedDates;

        // Get the first date that is non-null
        Date aggregatedDate = null;
        Iterator<Date> iterator = dates.iterator();
        while (iterator.hasNext()) {
            aggregatedDate = iterator.next();
            if (aggregatedDate != null) {
                aggregatedDates.add(aggregatedDate);
                break;
            }
            // Only null entries reach this line, so every leading null is kept ahead of the first
            // real date.
            aggregatedDates.add(aggregatedDate);
        }

        // The result is returned as is when the list holds only nulls or a single real date at the
        // end.
        if (aggregatedDate == null || iterator.hasNext() == false)
            return aggregatedDates;

        // Include the first aggregated date, if not included yet
        if (aggregatedDates.isEmpty())
            aggregatedDates.add(aggregatedDate);

        // Compute the aggregate dates, beginning with the second step
        Date incrementDate = incrementDate(aggregatedDate, increment, step);
        while (iterator.hasNext()) {
            aggregatedDate = iterator.next();
            // A date is kept only when it is at least one step past the last kept date; dates in
            // between are dropped.
            if (!aggregatedDate.before(incrementDate)) {
                aggregatedDates.add(aggregatedDate);
                incrementDate = incrementDate(aggregatedDate, increment, step);
            }
        }

        // Add the last date, if it was not included
        if (aggregatedDates.get(aggregatedDates.size() - 1).compareTo(aggregatedDate) != 0)
            aggregatedDates.add(aggregatedDate);
        return aggregatedDates;
    }

    /**
     * Includes pattern dates, so that there are corresponding timestamps for all the steps between the first non-null date and
     * the last date in the specified list.
     * 
     * @param dates dates being evaluated
     * @param increment increment or size to use
     * @param step the step or number of increments over which dates are to be aggregated
     * @return a new list containing the specified dates
     */
    public static List<Date> createAggregatedDateListPattern(List<Date> dates, DateIncrementOption increment, int step) {
        // Make sure the dates are in ascending order
        dates.sort(METADATE_COMPARATOR);
        List<Date> aggregatedDates = new ArrayList<Date>();
        if (dates.isEmpty())
            return aggregatedDates;
        // Get the first date that is non-null
        Date aggregatedDate = null;
        Iterator<Date> iterator = dates.iterator();
        // Leading nulls are copied across until the first real date is found.
        while (iterator.hasNext() && aggregatedDate == null) {
            aggregatedDate = iterator.next();
            if (aggregatedDate == null) {
                aggregatedDates.add(aggregatedDate);
            }
        }

        // The list's last element sets the end; if every entry is null the nulls are returned
        // as they are.
        if (aggregatedDate == null)
            return aggregatedDates;
        Date nextDate = dates.get(dates.size() - 1);
        // Add the stepped dates up to the last date
        while (aggregatedDate.before(nextDate)) {
            aggregatedDates.add(aggregatedDate);
            aggregatedDate = incrementDate(aggregatedDate, increment, step);
        }
        // The last date is always added, so the result ends on it even when it falls between
        // steps.
        aggregatedDates.add(nextDate);
        return aggregatedDates;
    }

    /**
     * Parses the date string and returns a new Date instance.
     * 
     * @param dateString a formated date string.
     * @return a new Date instance.
     */
    public static MetaDate parseDate(String dateString) {
        return META_MATRIX_DATE_FORMAT.parse(dateString);
    }

    /**
     * Parses the time period string and returns a new MetaDate instance.
     * 
     * @param timePeriod parseable time period string
     * @return a new MetaDate instance
     */
    public static MetaDate parseTimePeriod(String timePeriod) {
        // Null or empty text gives null rather than an empty period.
        return (timePeriod == null || timePeriod.isEmpty()) ? null : new MetaDate(timePeriod);
    }

    /**
     * Returns a normalized date string for the specified date.
     * 
     * @param date the date to parse
     * @return normalized date string
     */
    public static String createDynetmlDateString(MetaDate date) {
        return MetaDateUtils.createDynetmlDateString(META_MATRIX_DATE_FORMAT, date);
    }

    /**
     * Returns a normalized date string for the specified date.
     * 
     * @param dateFormat date format to use to parse the specified date
     * @param date the date to parse
     * @return normalized date string
     */
    public static String createDynetmlDateString(MetaMatrixDateFormat dateFormat, MetaDate date) {
        // A null MetaDate becomes an empty string, which sorts before any other string in the
        // comparators above.
        if (date == null)
            return EMPTY_STRING;
        // Handle DATE mode
        return date.isDateMode() ? dateFormat.format(date) : date.getTimePeriod();
    }

    /**
     * Returns a normalized date string for the specified date.
     * 
     * @param dateFormat date format to use to parse the specified date
     * @param date the date to parse
     * @return normalized date string
     */
    public static String createDynetmlDateString(MetaMatrixDateFormat dateFormat, Date date) {
        // A MetaDate is routed to the overload that honors the period string; a plain Date is
        // formatted directly.
        if (date instanceof MetaDate)
            return MetaDateUtils.createDynetmlDateString(dateFormat, (MetaDate) date);
        return date == null ? EMPTY_STRING : dateFormat.format(date);
    }

    /**
     * Returns a formatted date string for the specified date.
     * 
     * @param date the date to format
     * @return formatted date string
     */
    public static String createDateString(MetaDate date) {
        // The null text here is "No date", while the Date overload below gives "No Date".
        if (date == null)
            return "No date";
        // Handle DATE mode
        return date.isDateMode() ? META_MATRIX_DATE_FORMAT.formatPretty(date) : date.getTimePeriod();
    }

    /**
     * Returns a formatted date string for the specified date.
     * 
     * @param dateFormat date format to use to format the specified date
     * @param date the date to format
     * @return formatted date string
     */
    public static String createDateString(DateFormat dateFormat, MetaDate date) {
        if (date == null)
            return "No date";
        // Handle DATE mode
        return date.isDateMode() ? dateFormat.format(date) : date.getTimePeriod();
    }

    /**
     * Returns true if the specified date is null or empty.
     * 
     * @param date date being evaluated
     * @return true if the specified date is null or empty
     */
    public static boolean isEmptyDate(MetaDate date) {
        if (date == null)
            return true;
        // A zero time in DATE mode or an empty period counts as empty.
        return date.isEmpty();
    }

    /**
     * Returns a formatted date string for the specified date.
     * 
     * @param date the date to format
     * @return formatted date string
     */
    public static String createDateString(Date date) {
        if (date instanceof MetaDate)
            return MetaDateUtils.createDateString((MetaDate) date);
        // The null text differs in case from the MetaDate overload.
        return date == null ? "No Date" : META_MATRIX_DATE_FORMAT.formatPretty(date);
    }

    /**
     * Returns a normalized date string for the specified date.
     * 
     * @param date the date to parse
     * @return normalized date string
     */
    public static String createDynetmlDateString(Date date) {
        return MetaDateUtils.createDynetmlDateString(META_MATRIX_DATE_FORMAT, date);
    }

    /**
     * Returns a date string formatted in the system default time zone.
     * 
     * @param formatter formatter to use
     * @param instant instant
     * @return formatted system zone date string
     */
    public static String formatToSystemZone(DateTimeFormatter formatter, Instant instant) {
        // The output depends on the JVM default zone at the time of the call.
        return formatter.format(ZonedDateTime.ofInstant(instant, ZoneId.systemDefault()));
    }

    /**
     * Returns a date string formatted in the UTC time zone.
     * 
     * @param formatter formatter to use
     * @param instant instant
     * @return formatted UTC zone date string
     */
    public static String formatToUtcZone(DateTimeFormatter formatter, Instant instant) {
        return formatter.format(ZonedDateTime.ofInstant(instant, ZoneOffset.UTC));
    }

    /**
     * Returns a new list of dynamic networks: networks that do not emulate a meta matrix first, then dated networks sorted by
     * date, and finally undated networks sorted by id.
     * 
     * The original list is not modified!
     */
    public static List<DynamicMetaNetwork> createSortedList(List<DynamicMetaNetwork> dynamicMetaNetworks) {
        // Networks that do not emulate a MetaMatrix come first, then dated ones in date order,
        // then undated ones by id ignoring case; new lists are built and the input list is left
        // unchanged.
        List<DynamicMetaNetwork> localeNetworks = new ArrayList<DynamicMetaNetwork>();
        List<DynamicMetaNetwork> datedNetworks = new ArrayList<DynamicMetaNetwork>();
        List<DynamicMetaNetwork> namedNetworks = new ArrayList<DynamicMetaNetwork>();

        // Build the three parts of the sorted list
        for (DynamicMetaNetwork current : dynamicMetaNetworks) {
            if (!current.isMetaMatrixEmulation())
                localeNetworks.add(current);
            else if (!MetaDateUtils.isEmptyDate(current.getMetaMatrix().getDate()))
                datedNetworks.add(current);
            else
                namedNetworks.add(current);
        }

        // Sort the three parts of the sorted list
        localeNetworks.sort(new Comparator<DynamicMetaNetwork>() {

            @Override
            public int compare(DynamicMetaNetwork o1, DynamicMetaNetwork o2) {
                return o1.compareTo(o2);
            }
        });
        datedNetworks.sort(new Comparator<DynamicMetaNetwork>() {

            @Override
            public int compare(DynamicMetaNetwork o1, DynamicMetaNetwork o2) {
                return MetaDateUtils.METADATE_COMPARATOR.compare(o1.getMetaMatrix().getDate(), o2.getMetaMatrix().getDate());
            }
        });
        namedNetworks.sort(new Comparator<DynamicMetaNetwork>() {

            @Override
            public int compare(DynamicMetaNetwork o1, DynamicMetaNetwork o2) {
                return MetaMatrixUtils.compareIgnoreCase(o1.getId(), o2.getId());
            }
        });

        List<DynamicMetaNetwork> sorted = new ArrayList<DynamicMetaNetwork>();
        sorted.addAll(localeNetworks);
        sorted.addAll(datedNetworks);
        sorted.addAll(namedNetworks);
        return sorted;
    }

}
