/*
 * Matches items whose property values contain the filter text, case-insensitively, with '*' as a
 * wildcard. The constructor compiles the pattern once through convertToRegex, and accept tests
 * each property value from the key set model, stopping at the first match. If compiling fails, the
 * fallback empty pattern accepts no non-empty value, so the filter accepts nothing. The static
 * helpers test a single text without building a filter.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.model.filter;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;

import java.util.regex.Pattern;

public class SubstringGridFilter<ItemType> extends KeySetFilter<ItemType> {
    private final String filterString;
    private Pattern pattern;

    public SubstringGridFilter(KeySetModel<ItemType> keysetModel, String filterString) {
        super(keysetModel);
        this.filterString = filterString;
        try {
            this.pattern = Pattern.compile(convertToRegex(filterString), Pattern.CASE_INSENSITIVE);
        } catch (Exception e) {
            this.pattern = Pattern.compile("");
        }

    }

    public boolean isEmpty() {
        return filterString.isEmpty();
    }

    public boolean accept(ItemType item) {
        for (String value : keysetModel.getPropertyValues(item)) {
            if (matchSubstring(this.pattern, value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Note the argument order: text first, then filter. A null or empty filter, or one that fails
     * to compile, gives false.
     */
    public static boolean matchSubstring(String text, String filter) {
        if (filter == null) {
            return false;
        }
        if (filter.length() == 0) {
            return false;
        }

        boolean accept = false;
        try {
            String regex = convertToRegex(filter);
            Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            accept = matchSubstring(p, text);
        } catch (Exception e) {

        }
        return accept;
    }

    public static boolean matchSubstring(Pattern pattern, String text) {
        if (text == null) {
            return false;
        }

        if (text.length() == 0) {
            return false;
        }

        // matches() must cover the whole text; the leading and trailing ".*" from convertToRegex
        // turn this into a contains test.
        return pattern.matcher(text).matches();
    }

    /** Turns a '*' wildcard filter into a regex that matches the filter anywhere in the text. */
    public static String convertToRegex(String filter) {
        // Example: " ab*c " trims to "ab*c" and becomes ".*ab.*c.*", which matches "xABzzC". Other
        // characters are copied without escaping, so they keep any regex meaning, and an
        // unbalanced "(" makes compiling fail.
        filter = filter.trim();
        String regex = ".*";
        for (int i = 0; i < filter.length(); ++i) {
            final char c = filter.charAt(i);
            if (c == '*') {
                regex += ".*";
            } else {
                regex += c;
            }
        }
        regex += ".*";
        return regex;
    }
}
