package edu.cmu.casos.gui.keyset.filter;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.keyset.controller.KeySetFilterController;
import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.util.PropertyUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Filter expressions are strings and can be either wildcard-search strings or exact matches search strings. By
 * default a logical OR operator will be used for generating the regex expression.
 *
 * @param <ItemType> The general item
 */
public class WildcardGridFilter<ItemType> extends KeySetFilter<ItemType> {

    private final String filterString;
    private final Pattern pattern;
    private final FilterFactory.MatchOperation matchOperation;

    /**
     * WARNING: always call {@link KeySetFilter#putFilterForKeysetProperties} or {@link KeySetFilter#putFilterForAllKeysetProperties}
     */
    public WildcardGridFilter(KeySetModel<ItemType> model, String filterString,
            FilterFactory.MatchOperation matchOperation, FilterFactory.Connector connector) {
        super(model);
        // The stored string is trimmed and unquoted for exact comparison, while the pattern below
        // is built from the raw input.
        this.filterString = StringUtils.unQuote(filterString.trim());
        this.matchOperation = matchOperation;
        this.pattern = createRegexPattern(filterString, matchOperation, connector);
    }

    /**
     * Defaults to logical OR
     */
    public WildcardGridFilter(KeySetModel<ItemType> model, String filterString, FilterFactory.MatchOperation matchOperation) {
        this(model, filterString, matchOperation, FilterFactory.Connector.OR);
    }

    /**
     * Convert a list of filter tokens into a Regex pattern.
     *
     * @return pattern
     */
    public static Pattern createRegexPattern(String filterString, FilterFactory.MatchOperation matchOperation, FilterFactory.Connector connector) {
        // A regex that fails to compile falls back to an empty pattern, which matches only empty
        // input; isMatch rejects empty input, so such a filter matches nothing.
        Pattern pattern = null;
        try {
            String regex = createRegexString(filterString, matchOperation, connector);

            // DOTALL lets the ".*" parts cross line breaks in multi-line values.
            int flags = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;

            pattern = Pattern.compile(regex, flags);
        } catch (Exception e) {
            // This can occur when the filter string is not a valid regex
            pattern = Pattern.compile("");
        }
        return pattern;
    }

    /**
     * Returns a Regex pattern string for the given token list.
     */
    public static String createRegexString(String filterString, FilterFactory.MatchOperation matchOperation,
            FilterFactory.Connector connector) {
        // Example, literal characters shown without their \Q...\E quotes: "foo ba?" with OR
        // gives "(.*foo.*)|(.*ba..*).*"; with AND it gives "(?=.*foo)(?=.*ba.).*".
        String[] tokens = KeySetFilterController.splitString(filterString, " ");
        StringBuilder sb = new StringBuilder();

        // Loop through all the tokens and build the Regex pattern String. If there's more than one token then we'll
        // separate by the connector. Two are supported now OR or AND. OR will separate the tokens with the logical
        // Or (|) character and any filter will match. AND will separate the tokens by putting a filter for matching
        // each token in place, hence forcing all tokens to match.
        for (int i = 0; i < tokens.length; i++) {
            // Only '*' and '?' are translated; other characters in a token are matched
            // literally.
            String token = convertToRegex(tokens[i]);

            // Don't use *token2* when an exact match is requested.
            // Use  \btoken2\b
            if (matchOperation == FilterFactory.MatchOperation.EQUALS) {
                token = "\\b" + token + "\\b";
            }

            if (connector == FilterFactory.Connector.AND) {
                sb.append("(?=.*");
                sb.append(token);
                sb.append(")");
            } else {
                if (i > 0) {
                    sb.append("|");
                }
                sb.append("(.*");
                sb.append(token);
                sb.append(".*)");
            }
        }
        // The trailing ".*" lets matches() accept any text after the last token.
        sb.append(".*");

        return sb.toString();
    }

    @Override
    public boolean accept(ItemType item) {
        // The values for each property in this grid for this value.
        for (IPropertyIdentity propertyIdentity : keysetProperties) {
            // Returns true as soon as any value of any property passes; keysetProperties must be
            // set first, as the constructor's warning says.
            List<String> values = keysetModel.getPropertyValues(item, propertyIdentity);
            if (values != null) {
                // For numbers the formatted string is tested, so what matches is the text shown,
                // not the raw value.
                boolean isNumber = propertyIdentity.getType().isNumerical();

                for (String value : values) {
                    // In case it's a number, we have to match against the formatted number.
                    // I.e. If the filter expression is \b1000\b it should match "1,000" in the value. Condition is that
                    // displaying numbers (without decimals) puts a thousand-separator.
                    if (accept(isNumber ? PropertyUtils.createLocaleNumberString(value) : value)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean accept(Collection<String> strings) {
        for (String value : strings) {
            if (accept(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A value passes when it matches under a positive operation, or when it fails to match under a
     * negative one.
     */
    private boolean accept(String value) {
        boolean isMatch;
        switch (this.matchOperation) {
            case EQUALS:
            case NOT_EQUALS:
                //The pattern dynamically looks for words with boundaries
                // However, we don't want to match values where a number is part of the name. e.g.
                // We don't want 100 to match 1000.
                isMatch = value.equalsIgnoreCase(this.filterString);
                break;
            default:
                //If an item in the list is null, don't include it
                isMatch = isMatch(pattern, value);
        }

        // In case of positive filtering operations, value should match.
        // In case of negative filtering operations, value should not match.
        if (isMatch && this.matchOperation.isPositive()) {
            return true;
        } else if (!isMatch && this.matchOperation.isNegative()) {
            return true;
        }

        return false;
    }

    /**
     * Test to see if the test string matches the wildcard filter expression.
     *
     * @param test the string to test
     * @param filterExpression can contain a wildcard which is '*' and '?'
     * @return true if the test string matches
     */
    public static boolean isMatch(String test, String filterExpression) {
        // Null or empty expressions never match.
        if (filterExpression == null) return false;
        if (filterExpression.length() == 0) return false;
        boolean ret = false;
        try {
            int flags = Pattern.CASE_INSENSITIVE;
            // Unlike the filter pattern, this one has no DOTALL, so '*' does not cross line
            // breaks.
            Pattern pattern = Pattern.compile(convertToRegex(filterExpression), flags);
            ret = isMatch(pattern, test);
        } catch (Exception e) {
            // This can occur when the filter string is not a valid regex
            ret = false;
        }
        return ret;
    }

    public static boolean isMatch(Pattern pattern, String test) {
        // Empty or null text never matches, even against a pattern such as ".*".
        if (test == null) return false;
        if (test.length() == 0) return false;
        // matches() requires the whole string to match, not just a part of it.
        return pattern.matcher(test).matches();
    }

    /**
     * Convert a filter string with (*,?) wildcards to a Regex pattern.
     */
    private static String convertToRegex(String text) {
        // Each token is trimmed before wildcard translation.
        String str = text.trim();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '*')
                sb.append(".*");
            else if (c == '?')
                sb.append(".");
            else
                sb.append(Pattern.quote(String.valueOf(c)));
        }
        return sb.toString();
    }

    @Override
    public boolean isEmpty() {
        // Empty means there is nothing to filter after trimming and unquoting.
        return this.filterString.isEmpty();
    }
}
