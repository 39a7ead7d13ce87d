package edu.cmu.casos.automap;

import java.util.Arrays;
import java.util.List;

/**
 * Replaces a personal pronoun by the last proper noun of the same number.
 */
public class Anaphora {

	private static final List<String> SINGULAR = Arrays.asList("he", "she", "him", "her", "it", "his", "its", "hers");
	private static final List<String> PLURAL = Arrays.asList("they", "them", "their", "theirs");

	/**
	 * Returns the word to write and its POS tag: the last singular (NNP) or plural (NNPS) subject
	 * for a matching pronoun, else the word and tag unchanged.
	 */
	public static String[] convertAnaphora(String word, String posTag, String lastSingular, String lastSingularTag,
			String lastPlural, String lastPluralTag) {
		String lower = word.toLowerCase();
		if (lastSingular != null && SINGULAR.contains(lower))
			return new String[] { lastSingular, lastSingularTag };
		if (lastPlural != null && PLURAL.contains(lower))
			return new String[] { lastPlural, lastPluralTag };
		return new String[] { word, posTag };
	}
}
