package edu.cmu.casos.metamatrix;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A helper class for reading and writing date/time values as part of the
 * DynetML format.
 */
public class MetaMatrixDateFormat {
    /**
     * SimpleDateFormat keeps mutable state, so one instance of this class should not be used from
     * several threads at once.
     */
    private final SimpleDateFormat PRETTY_DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private final SimpleDateFormat PRETTY_DATE_FORMAT_WITH_OFFSET = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ssX");
    private final SimpleDateFormat DYNETML_DATE_FORMAT = new SimpleDateFormat(
            NewPattern.FULL.toString());

    public MetaMatrixDateFormat() {
    }

    /**
     * Returns the shared instance; changes a caller makes to it also change format().
     */
    public SimpleDateFormat getDynetmlDateFormat() {
        return DYNETML_DATE_FORMAT;
    }

    public SimpleDateFormat getPrettyDateFormat() {
        return PRETTY_DATE_FORMAT;
    }

    /**
     * Formats a date with pattern 'yyyy-MM-dd'T'HH':'mm':'ssX'
     */
    public String format(Date date) {
        return DYNETML_DATE_FORMAT.format(date);
    }

    /**
     * Formats a date with pattern 'yyyy-MM-dd HH:mm:ss'
     */
    public String formatPretty(Date date) {
        return formatPretty(date, false);
    }

    /**
     * Formats a date with pattern 'yyyy-MM-dd HH:mm:ss', or if offset flag
     * is set to true then pattern is 'yyyy-MM-dd HH:mm:ssX'
     */
    public String formatPretty(Date date, boolean addOffset) {
        if (addOffset) {
            return PRETTY_DATE_FORMAT_WITH_OFFSET.format(date);
        } else {
            return PRETTY_DATE_FORMAT.format(date);
        }
    }

    /**
     * Parses date times with a number of different formats.
     * The following patterns are all tried:
     * <ul>
     *   <li>yyyy-MM-dd'T'HH:mm:ss</li>
     *   <li>yyyy-MM-dd'T'HH:mm:ssX</li>
     *   <li>yyyy-MM-dd'T'HH:mm</li>
     *   <li>yyyy-MM-dd'T'HH:mmX</li>
     *   <li>yyyy-MM-dd'T'HH</li>
     *   <li>yyyy-MM-dd'T'HHX</li>
     *   <li>yyyy-MM-dd</li>
     *   <li>yyyy-MM</li>
     *   <li>yyyy</li>
     *   <li>yyyyMMdd'T'HH:mm:ss</li>
     *   <li>yyyyMMdd'T'HH:mm</li>
     *   <li>yyyyMMdd'T'HH</li>
     *   <li>yyyyMMdd</li>
     *   <li>yyyyMM</li>
     *   <li>yyyy</li>
     * </ul>
     * @param dateTimeString  the date-time string to parse
     * @return the parsed date exactly as parsed or null if no suitable parsing
     * was performed.
     */
    public MetaDate parse(String dateTimeString) {
        // A null string throws NullPointerException inside isNewDateString before either helper's
        // null check is reached.
        if (isNewDateString(dateTimeString)) {
            return parseAsNewDateString(dateTimeString);
        } else {
            return parseAsOldDateString(dateTimeString);
        }
    }

    /**
     * Determines whether the string uses the dashed date format, judged by
     * its fifth character. Strings shorter than 5 characters are not.
     */
    private boolean isNewDateString(String s) {
        if (s.length() < 5) {
            return false;
        }

        // Index 4 follows a four-digit year: "2020-05-01" gives '-' (new format), while "20200501"
        // gives a digit (old format).
        char c = s.charAt(4);
        if (c == 'T' || c == 'Z' || c == '-') {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Attempts to parse the date as a string containing 6 digit months,
     * 8 digit days, and 1 or 2 digit hours without a UTC offset time zone.
     * @param s  the date string to parse
     * @return the date exactly as parsed or null if no suitable parsing
     * was performed.
     */
    private MetaDate parseAsOldDateString(String s) {

        if (s == null || s.isEmpty()) {
            return null;
        }

        MetaDate parsedDate = null;
        int length = s.length();

        // Determine the most likely pattern
        OldPattern pattern = null;
        // The patterns are ordered longest first, so the first one that fits is the most detailed.
        // For example, "20200501T10" (length 11) selects HOURS. Strings shorter than 4 select none
        // and return null.
        for (OldPattern onePattern : OldPattern.values()) {
            if (length >= onePattern.getDateStringLength()) {
                pattern = onePattern;
                break;
            }
        }

        if (pattern != null) {
            SimpleDateFormat oldDateFormat = new SimpleDateFormat(pattern.toString());
            try {
                parsedDate = MetaDate.createInstance(oldDateFormat.parse(s));
            } catch (ParseException ex) {
                parsedDate = null;
            }
        }

        return parsedDate;
    }

    /**
     * Attempts to parse the date as a string containing 4 digit years,
     * 2 digit months, 2 digit days, 1 or 2 digit hours, and with
     * or without a UTC offset time zone.
     * @param s  the date string to parse
     * @return the date exactly as parsed or null if no suitable parsing
     * was performed.
     */
    private MetaDate parseAsNewDateString(String s) {

        if (s == null || s.isEmpty()) {
            return null;
        }

        // The offset is removed only to pick the pattern; the full string is parsed
        String sWithoutOffset = removeOffsetUTC(s);
        // This is a reference comparison: removeOffsetUTC returns the same instance when nothing
        // was stripped and a new string otherwise.
        boolean hasOffset = sWithoutOffset != s;

        // Determine the most likely pattern
        MetaDate parsedDate = null;
        // For example, "2020-05-01T10:30+02" strips to "2020-05-01T10:30" (length 16). That picks
        // MINUTES, and an "X" is appended to parse the offset.
        int length = sWithoutOffset.length();
        NewPattern pattern = null;
        for (NewPattern onePattern : NewPattern.values()) {
            if (length >= onePattern.getDateStringLength()) {
                pattern = onePattern;
                break;
            }
        }

        if (pattern != null) {
            String patternString = pattern.toString();
            // FULL already ends in X. The 'T' is re-added when stripping removed it:
            // "2020-05-01T+02" parses with "yyyy-MM-dd'T'X".
            if (pattern != NewPattern.FULL && hasOffset) {
                if (!s.endsWith("Z") && sWithoutOffset.indexOf('T') == -1) {
                    patternString += "'T'";
                }
                patternString += "X";
            }

            SimpleDateFormat newDateFormat = new SimpleDateFormat(patternString);
            try {
                parsedDate = MetaDate.createInstance(newDateFormat.parse(s));
            } catch (ParseException ex) {
                parsedDate = null;
            }
        }

        return parsedDate;
    }

    /**
     * Removes the UTC offset time zone information if it exists.
     * @param s  the date string to parse
     * @return the date without any UTC offset time zone
     */
    private String removeOffsetUTC(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }

        // Check the last character is a 'Z'
        int length = s.length();
        if (s.charAt(length - 1) == 'Z') {
            return s.substring(0, length - 1);
        }

        // Check whether a time was specified
        int timeIndex = s.indexOf('T');
        // Without a 'T', a trailing "-01" in "2020-05-01" would otherwise be mistaken for an
        // offset.
        if (timeIndex == -1) {
            return s;
        }

        // Check that an offset time zone exists
        if (length < 3) {
            return s;
        }
        char c = s.charAt(length - 3);
        if (c == '+' || c == '-') {
            // Strip the 3 character offset, and the 'T' too when it directly
            // precedes the offset
            if (length - 4 == timeIndex) {
                return s.substring(0, length - 4);
            }
            return s.substring(0, length - 3);
        }

        return s;
    }

    /**
     * Patterns for full dates, date/time down to the minute, date/time
     * down to the hour, date, month, and year.
     */
    enum NewPattern {
        /**
         * Lengths count the characters after the offset is stripped; FULL's 22 is
         * FULL_WITHOUT_OFFSET's 19 plus a three-character offset. The order must stay longest
         * first for the first-fit search.
         */
        FULL("yyyy-MM-dd'T'HH':'mm':'ssX", 22),
        FULL_WITHOUT_OFFSET("yyyy-MM-dd'T'HH':'mm':'ss", 19),
        MINUTES("yyyy-MM-dd'T'HH':'mm", 16),
        HOURS("yyyy-MM-dd'T'HH", 13),
        DAYS("yyyy-MM-dd", 10),
        MONTHS("yyyy-MM", 7),
        YEAR("yyyy", 4);

        final String patternString;
        final int dateStringLength;

        NewPattern(String val, int length) {
            patternString = val;
            dateStringLength = length;
        }

        @Override
        public String toString() {
            return patternString;
        }

        public int getDateStringLength() {
            return dateStringLength;
        }
    }


    /**
     * Patterns for full dates, date/time down to the minute, date/time
     * down to the hour, date, month, and year in the older format without
     * dashes.
     */
    enum OldPattern {
        /**
         * Must also stay longest first; for example, DAYS' 8 is "20200501".
         */
        FULL("yyyyMMdd'T'HH':'mm':'ss", 17),
        MINUTES("yyyyMMdd'T'HH':'mm", 14),
        HOURS("yyyyMMdd'T'HH", 11),
        DAYS("yyyyMMdd", 8),
        MONTHS("yyyyMM", 6),
        YEAR("yyyy", 4);

        final String patternString;
        final int dateStringLength;

        OldPattern(String val, int length) {
            patternString = val;
            dateStringLength = length;
        }

        @Override
        public String toString() {
            return patternString;
        }

        public int getDateStringLength() {
            return dateStringLength;
        }
    }
}
