package edu.cmu.casos.OraUI.KeySetSubsystem.model.filter;

import edu.cmu.casos.OraUI.KeySetSubsystem.controller.KeySetFilterController;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory.Connector;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory.MatchOperation;

import java.util.Collection;
import java.util.regex.Pattern;

public class WildcardGridFilter<ItemType> extends KeySetFilter<ItemType> {
	private final String filterString;
	private final Pattern pattern;
	private final MatchOperation matchOperation;

	/*
	 * Constructor
	 *
	 * @param keysetModel keysetModel
	 * @param filterString the filter string
	 * @param matchOperation match operation
	 */
	public WildcardGridFilter(KeySetModel<ItemType> keysetModel, String filterString, MatchOperation matchOperation) {
		super(keysetModel);
		this.filterString = filterString.trim();
		this.matchOperation = matchOperation;
		// The pattern is built from the untrimmed argument. convertToRegex trims the string itself
		// before converting it.
		pattern = createRegexPattern(filterString, matchOperation);
	}

	public static Pattern createRegexPattern(String filterString, MatchOperation matchOperation) {
		// CONTAINS and NOT_CONTAINS wrap the term in '*', so "ab" becomes ^.*ab.*$. Other
		// operations must match the whole value, because the regex is anchored at both ends.
		boolean addWildcard = matchOperation == MatchOperation.CONTAINS || matchOperation == MatchOperation.NOT_CONTAINS;
		if (addWildcard)
			filterString = "*" + filterString + "*";

		Pattern pattern;
		try {
			// Matching ignores case. An expression that cannot be compiled falls back to the empty
			// pattern, which matches nothing non-empty.
			pattern = Pattern.compile(convertToRegex(filterString), Pattern.CASE_INSENSITIVE);
		}
		catch (Exception e) {
			// fall back to an empty pattern if the expression cannot be compiled
			pattern = Pattern.compile("");
		}
		return pattern;
	}

	private String createRegexString(
			String filterString,
			MatchOperation matchOperation,
			Connector connector) {

		boolean addWildcard = matchOperation == MatchOperation.CONTAINS || matchOperation == MatchOperation.NOT_CONTAINS;
		String[] tokens = KeySetFilterController.splitString(filterString, " ");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tokens.length; i++) {
			String token = convertToRegex(tokens[i]);
			if (addWildcard)
				token = "*" + token + "*";

			if (connector == Connector.AND) {
				sb.append("(?=.*\b");
				sb.append(token);
				sb.append("\b)");
			}
			else {
				if (i > 0)
					sb.append("|");

				sb.append("(");
				sb.append(token);
				sb.append(")");
			}
		}

		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.KeySetFilter#accept(ItemType)
	 */
	@Override
	public boolean accept(ItemType item) {
		return accept(keysetModel.getPropertyValues(item));
	}

	/* (non-Javadoc)
	 * @see edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.KeySetFilter#accept(java.util.Collection)
	 */
	@Override
	public boolean accept(Collection<String> propertyValues) {
		// An item is accepted if any single property value passes. An empty collection is
		// rejected.
		for (String value : propertyValues) {
			if (accept(value))
				return true;
		}

		return false;
	}

	private boolean accept(String text) {
		boolean isMatch = isMatch(pattern, text);

		// Positive operations accept values that match; negative operations accept values that do
		// not match.
		if (isMatch && matchOperation.isPositive())
			return true;

		if (!isMatch && matchOperation.isNegative())
			return true;

		return false;
	}

	/*
	 * Checks if the given display value matches the given pattern
	 *
	 * @param displayValue the text to check
	 * @param pattern the string pattern
	 * @return true if there is a match, false otherwise
	 */
	public static boolean isMatch(String displayValue, String pattern) {
		// A null or empty pattern never matches. A pattern that fails to compile is also treated
		// as no match.
		if (pattern == null)
			return false;
		if (pattern.length() == 0)
			return false;
		boolean isMatch = false;
		try {
			isMatch = isMatch(Pattern.compile(convertToRegex(pattern), Pattern.CASE_INSENSITIVE), displayValue);
		}
		catch (Exception e) {
		}
		return isMatch;
	}

	public static boolean isMatch(Pattern pattern, String displayValue) {
		// A null or empty value never matches, even under a negative operation.
		if (displayValue == null)
			return false;
		if (displayValue.length() == 0)
			return false;
		return pattern.matcher(displayValue).matches();
	}

	/**
	 * Only '*' and '?' are translated, into ".*" and ".". All other characters are matched
	 * literally. For example, "a?c*" becomes "^\Qa\E.\Qc\E.*$".
	 */
	public static String convertToRegex(String filter) {
		filter = filter.trim();
		StringBuilder reSb = new StringBuilder();
		reSb.append("^");	 		// begins with
		for (int i= 0; i < filter.length(); i++) {
			char ch = filter.charAt(i);
			if (ch == '*') 			// any set of characters
				reSb.append(".*");
			else if (ch =='?') 		// a single character
				reSb.append(".");
			else
				reSb.append(Pattern.quote(String.valueOf(ch))); 	// a character
		}
		reSb.append("$");	 		// ends with
		return reSb.toString();
	}


	@Override
	public boolean isEmpty() {
		// The filter counts as empty when its trimmed input is blank.
		return filterString.isEmpty();
	}
}
