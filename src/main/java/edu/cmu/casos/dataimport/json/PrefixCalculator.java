package edu.cmu.casos.dataimport.json;

import java.util.ArrayList;
import java.util.List;

/**
 * Computes prefix of strings, and strips that prefix from each string.
 */
public class PrefixCalculator {

	public String prefix;
	public List<String> suffixes = new ArrayList<String>();

	public PrefixCalculator() {
	}

	/**
	 * Finds the greatest common prefix of the two JsonFields.
	 * The common prefix is removed from each field in this.suffixes.
	 *
	 * @param field1
	 * @param field2
	 * @return the common prefix
	 */
	public String compute(JsonField field1, JsonField field2) {
		compute(field1.getId(), field2.getId());
		return prefix;
	}

	public String compute(List<JsonField> fields) {
		String[] fieldArray = new String[fields.size()];
		int i = 0;
		for (JsonField field : fields) {
			fieldArray[i++] = field.getId();
		}
		compute(fieldArray);
		return prefix;
	}

	/**
	 * Finds the greatest common prefix of the Strings.
	 * The common prefix is removed from each String in this.suffixes.
	 *
	 * @param s
	 * @return the common prefix
	 */
	public String compute(String... s) {
		prefix = computePrefix(s);
		// Skips the period after the prefix as well, e.g. prefix "gig" of "gig.bar" gives
		// stripIndex 4 and suffix "bar".
		int stripIndex = prefix.isEmpty() ? 0 : prefix.length() + 1;
		suffixes.clear();
		for (String string : s) {
			// An input equal to the prefix is shorter than stripIndex and yields an empty suffix.
			suffixes.add(stripIndex > string.length() ? "" : string.substring(stripIndex));
		}
		return prefix;
	}

	public String getFirstSuffix() {
		return suffixes.get(0);
	}

	public String getSecondSuffix() {
		return suffixes.get(1);
	}

	/**
	 * The prefix only ends at a period boundary: "gig.bar" and "gig.foo" give "gig", while
	 * "foobar" and "foo.x" give "".
	 */
	public static String computePrefix(String s1, String s2) {
		String result;
		// determine the greatest common prefix
		int stripIndex = Math.min(s1.length(), s2.length());
		int i;
		int replaceIndex = -1;
		for (i = 0; i < stripIndex; i++) {
			if (s1.charAt(i) != s2.charAt(i)) {
				break;
			}
			// found common period...
			if (s1.charAt(i) == '.') {
				// Keeps the last matching period, so the prefix covers every whole shared segment.
				replaceIndex = i;
			}
		}

		// s1 and s2 are equivalent, e.g. s1="foo"
		// and s2="foo"
		if (s1.length() == i && s2.length() == i) {
			return s1;
		}

		// s1 is a prefix of s2, e.g. s1="foo" and s2="foo.bar"
		if (s1.length() == i) {
			return s2.charAt(i) == '.' ? s1 : "";
		}

		// s2 is a prefix of s1, e.g. s1="foo.bar" and s2="foo"
		if (s2.length() == i) {
			return (s1.charAt(i) == '.') ? s2 : "";
		}

		// returns prefix based on last period, e.g. s1="gig.bar", s2="gig.foo", "gig"
		if (replaceIndex >= 0) {
			result = s1.substring(0, replaceIndex);
			return result;
		}
		// found no common prefixes
		return "";
	}

	/**
	 * Folds pairwise from left to right; once an empty prefix is reached every later step stays
	 * empty.
	 */
	public static String computePrefix(String... s) {
		if (s == null || s.length == 0) {
			return "";
		}
		String sresult = s[0];
		for (int i = 1; i < s.length; i++) {
			sresult = computePrefix(sresult, s[i]);
		}

		return sresult;
	}
}
