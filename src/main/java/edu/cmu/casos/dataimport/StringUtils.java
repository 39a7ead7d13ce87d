package edu.cmu.casos.dataimport;

import edu.cmu.casos.metamatrix.AsciiLowercase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class StringUtils {
    public final static String EMPTY_STRING = new String();

    /**
     * Order matters: invalid XML characters are stripped first, so trimming then removes any
     * whitespace they were hiding. Lowercasing runs last, on strings that nulls have already
     * turned into empty strings.
     */
    public static void cleanStrings(final String[] strings) {
        stripNonValidXMLCharacters(strings);
        nullToEmptyAndTrim(strings);
        toLowercase(strings);
    }

    /**
     * Replaces each element in place. The stripper is a single instance reused across the whole
     * array, so its internal buffer is allocated only once.
     */
    public static void stripNonValidXMLCharacters(final String[] strings) {
        final StripInvalidXMLCharacters stripInvalidXMLCharacters = new StripInvalidXMLCharacters();
        for (int i = 0; i < strings.length; i++) {
            strings[i] = stripInvalidXMLCharacters.run(strings[i]);
        }
    }

    /**
     * Stops at the first element that contains a character outside the XML character ranges. An
     * empty array returns false.
     */
    public static boolean hasNonValidXMLCharacters(final String[] strings) {
        for (int i = 0; i < strings.length; i++) {
            if (hasNonValidXMLCharacters(strings[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Replaces null strings with the empty string and trims all others with
     * {@link #trim(String)}.
     *
     * @param strings
     * @return
     */
    public static String[] nullToEmptyAndTrim(final String[] strings) {
        for (int i = 0; i < strings.length; i++) {
            if (strings[i] == null) {
                strings[i] = EMPTY_STRING;
            } else {
                strings[i] = trim(strings[i]);
            }
        }

        return strings;
    }

    /**
     * Trims leading and trailing white space and doublequotes. Also, collapses
     * two or more consecutive spaces or doublequotes into a single one.
     *
     * NOTE: This algorithm runs in linear time.  Also, it DOES NOT use regular expressions.
     * @param s
     * @return
     */
    public static String trim(final String s) {
        final char[] chars = s.toCharArray();
        final char SPACE = ' ';
        final char SINGLE_QUOTE = '"';

        int end = chars.length;

        int begin = 0;

        // Every char at or below a space counts as leading junk, including tabs, newlines and
        // other control characters, and so does a doublequote. For example, "\t\"Sam\"" becomes
        // Sam.
        while (begin < end && (chars[begin] <= SPACE || chars[begin] == SINGLE_QUOTE)) {
            ++begin;
        }

        // The begin < end guard stops this loop from crossing the front cursor. An input made only
        // of spaces or quotes therefore ends up with begin == end and returns the empty string.
        while (begin < end && (chars[end - 1] <= SPACE || chars[end - 1] == SINGLE_QUOTE)) {
            --end;
        }

        int global_dest = 0;
        int source = begin;

        while (source < end) {
            final char sourceChar = chars[source];
            chars[global_dest++] = sourceChar;

            // Only runs of the same character collapse: "a  b" becomes "a b", and "a\"\"b" becomes
            // "a\"b". A mixed run such as " \"" is kept as two characters, and inner tabs are not
            // collapsed.
            if (sourceChar == SPACE || sourceChar == SINGLE_QUOTE) {
                // skip following characters that repeat the current space or doublequote
                while (source < (end - 1) && chars[source + 1] == sourceChar) {
                    source++; // skip all duplicates
                }
            }

            source++;
        }

        // If nothing was trimmed or collapsed, the output length equals the input length and the
        // original instance is returned without allocating.
        if (global_dest == chars.length) {
            return s;
        }

        return new String(chars, 0, global_dest);
    }

    /**
     * Changes the array in place and returns the same array.
     */
    public static String[] toLowercase(final String[] strings) {
        for (int i = 0; i < strings.length; i++) {
            strings[i] = AsciiLowercase.toLowerCase(strings[i]);
        }

        return strings;
    }

    /**
     * This returns true if the supplied String has any non-valid XML
     * characters.
     *
     * @param s
     * @return
     */
    public static boolean hasNonValidXMLCharacters(final String s) {
        int c;
        for (int i = 0; i < s.length(); i += Character.charCount(c)) {
            c = s.codePointAt(i);
            // Accepts tab, newline, carriage return and the XML 1.0 character ranges. A surrogate
            // pair is one supplementary character; a lone half falls outside every accepted range.
            if ((c == 0x9) || (c == 0xA) || (c == 0xD)
                    || ((c >= 0x20) && (c <= 0xD7FF))
                    || ((c >= 0xE000) && (c <= 0xFFFD))
                    || ((c >= 0x10000) && (c <= 0x10FFFF))) {
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Method will return true if all the String are empty or null.
     *
     * @param strings
     * @return true if all strings are empty, null or blank-space.
     */
    public static boolean isBlankLine(final String[] strings) {
        for (int i = 0; i < strings.length; i++) {
            if (!isEmpty(strings[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Test if a string is empty.<br>
     * A String is empty if the reference equals null or the length of its
     * trimmed equals 0.
     *
     * <pre>
     * StringUtils.isEmpty(null)   == true
     * StringUtils.isEmpty("")     == true
     * StringUtils.isEmpty("a")    == false
     * StringUtils.isEmpty(" ")    == true
     * StringUtils.isEmpty("     ")    == true
     * StringUtils.isEmpty("\n")    == true
     *
     * </pre>
     *
     * @param s The value to test.
     * @return True is null or empty. False otherwise.
     */
    public static boolean isEmpty(final String s) {
        // Uses String.trim, which removes every char at or below a space. This is a different rule
        // from this class's trim, which also strips doublequotes.
        return (s == null || s.trim().length() == 0);
    }

    /**
     * Test if a string is not empty.<br>
     * The method return the {@code !isEmpty()}.
     *
     * @param s The value to test.
     * @return True if is not null and not empty (after trim). Else returns false.
     * @see #isEmpty(String)
     */
    public static boolean isNotEmpty(final String s) {
        return (!isEmpty(s));
    }

    /**
     * Loops through each array element and does an equalsIgnoreCase compare.
     *
     * Note that if both arrays are null then this method will return true.
     *
     * @return True if @param rhs and @param lhs are the same.
     */
    public static boolean equals(String[] rhs, String[] lhs) {
        if (rhs == null && lhs == null) {
            return true;
        }

        if (rhs == null || lhs == null) {
            return false;
        }

        if (rhs.length != lhs.length) {
            return false;
        }

        for (int i = 0; i < rhs.length; i++) {
            if (!rhs[i].equalsIgnoreCase(lhs[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * @param separator
     * @param maxSize
     * @param items
     * @return
     */
    @SafeVarargs
    public static <T> String concatenate(final String separator, final int maxSize, T... items) {
        return concatenate(separator, maxSize, Arrays.asList(items));
    }

    /**
     * @param separator
     * @param maxSize
     * @param items
     * @return
     */
    public static <T> String concatenate(final String separator, final int maxSize, Collection<T> items) {
        final StringBuilder stringbuilder = new StringBuilder();

        int count = 0;

        for (T itemObject : items) {
            final String item = itemObject.toString();

            if (item.isEmpty()) {
                continue;
            }

            if (count >= maxSize) {
                stringbuilder.append(" ("); //there are n more
                stringbuilder.append(Integer.toString(items.size() - count));
                stringbuilder.append(" more) ...");

                break;
            }

            // The separator is placed only between items, never before the first one.
            if (stringbuilder.length() > 0) {
                stringbuilder.append(separator);
            }

            stringbuilder.append(item);

            ++count;
        }

        return stringbuilder.toString();
    }

    /**
     * @param separator
     * @param items
     * @return
     */
    public static <T> String concatenate(final String separator, Collection<T> items) {
        return concatenate(separator, items.size(), items);
    }

    public static <T> String[] createStringArray(T[] array) {
        String[] retValue = new String[array.length];

        for (int i = 0; i < retValue.length; ++i) {
            // A null element throws a NullPointerException.
            retValue[i] = array[i].toString();
        }

        return retValue;
    }

    public static String unQuote(String s) {
        int len = s.length();

        // Removes exactly one pair of surrounding doublequotes, and only when both ends have one.
        // A lone "\"" has length 1 and is returned as it is.
        boolean quotedString = len >= 2 && s.charAt(0) == '\"' && s.charAt(len - 1) == '\"';
        if (quotedString) {
            return s.substring(1, len - 1);
        } else {
            return s;
        }
    }

    /**
     * Split a string using one or multiple separator - either a semicolon ';' or a space ' '
     *
     * @param str
     */
    public static List<Float> splitToFloats(final String str) {
        // Because runs of separators count as one, "1;; 2" gives [1.0, 2.0]. A leading separator
        // produces an empty first token, which the isNotEmpty check then drops. A token that is
        // not a number throws NumberFormatException.
        final String[] strings = str.split("[; ]+");
        final List<Float> result = new ArrayList<>();

        for (final String splitString : strings) {
            final String trimString = splitString.trim();

            if (isNotEmpty(trimString)) {
                result.add(Float.valueOf(trimString));
            }
        }

        return result;
    }

    /**
     * Split a string using one or multiple separator - a semicolon ';', a comma ',' or a space ' '
     *
     * @param str
     */
    public static List<Integer> splitToIntegers(final String str) {
        // Commas are also separators here. For example, "1, 2;3" gives [1, 2, 3]. A token that is
        // not an integer throws NumberFormatException.
        final String[] strings = str.split("[;, ]+");
        final List<Integer> result = new ArrayList<>();

        for (final String splitString : strings) {
            final String trimString = splitString.trim();

            if (isNotEmpty(trimString)) {
                result.add(Integer.valueOf(trimString));
            }
        }

        return result;
    }

    public static void main(String[] args) {
        System.out.println(trim("   Sam"));
        System.out.println(trim("   Sam    "));
        System.out.println(trim("   Sam    Porter  "));
        System.out.println(trim("  "));
        System.out.println(trim("\"\""));
        System.out.println(trim("Samuel \"Ace\" Porter"));
        System.out.println(trim("Samuel \"Ace\"   Porter"));
        System.out.println(trim("Samuel \"\"Ace\"   Porter"));
        System.out.println(trim("\"Samuel \"\"Ace\"   Porter"));
    }

    /**
     * Holds a reusable buffer, so one instance must not be shared between threads that call run at
     * the same time.
     */
    public static class StripInvalidXMLCharacters {

        private StringBuilder sb = new StringBuilder();

        public String run(final String s, String defaultReturnValue) {
            // Null, empty or whitespace-only input returns the caller's default rather than a
            // stripped copy.
            if (isEmpty(s)) {
                return defaultReturnValue;
            }

            // Clears whatever the previous call left in the buffer.
            sb.setLength(0);

            int c;
            boolean altered = false;

            for (int i = 0; i < s.length(); i += Character.charCount(c)) {
                c = s.codePointAt(i);
                if ((c == 0x9) || (c == 0xA) || (c == 0xD)
                        || ((c >= 0x20) && (c <= 0xD7FF))
                        || ((c >= 0xE000) && (c <= 0xFFFD))
                        || ((c >= 0x10000) && (c <= 0x10FFFF))) {
                    sb.appendCodePoint(c);
                } else {
                    altered = true;
                }
            }

            // Returns the original instance when no character was dropped.
            if (altered) {
                return sb.toString();
            } else {
                return s;
            }
        }

        public String run(final String s) {
            return run(s, EMPTY_STRING);
        }
    }
}
