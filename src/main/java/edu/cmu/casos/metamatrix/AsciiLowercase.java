/*
 * Lowercases and compares strings by shifting only A-Z down by the ASCII case offset, leaving
 * every other character, accented letters included, unchanged; equality and the comparator both
 * rest on compareToIgnoreCase.
 */
package edu.cmu.casos.metamatrix;

import java.util.Comparator;

/**
 * Case folding of the ASCII letters A-Z only, so ids compare the same way on every locale.
 */
public class AsciiLowercase {

	public static final Comparator<String> STRING_COMPARATOR = createStringComparator();

	public static char toLowerCase(char c) {
		// Adds 32, the gap from 'A' to 'a', so 'Q' (81) becomes 'q' (113).
		return (c >= 'A' && c <= 'Z') ? (char) (c + ('a' - 'A')) : c;
	}

	public static String toLowerCase(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = toLowerCase(chars[i]);
		}
		return new String(chars);
	}

	public static int compareToIgnoreCase(String left, String right) {
		int n = Math.min(left.length(), right.length());
		for (int i = 0; i < n; i++) {
			// Returns the gap between the first unequal folded chars, e.g. "abc" against "ABd"
			// gives 'c' minus 'd', -1.
			int d = toLowerCase(left.charAt(i)) - toLowerCase(right.charAt(i));
			if (d != 0) return d;
		}
		// With an equal common prefix the shorter string sorts first: "ab" against "abc" gives -1.
		return left.length() - right.length();
	}

	public static boolean equalsIgnoreCase(String left, String right) {
		return compareToIgnoreCase(left, right) == 0;
	}

	public static Comparator<String> createStringComparator() {
		return new Comparator<String>() {
			public int compare(String left, String right) {
				return compareToIgnoreCase(left, right);
			}
		};
	}
}
