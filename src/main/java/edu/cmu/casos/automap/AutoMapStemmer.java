package edu.cmu.casos.automap;

import java.util.regex.Matcher;

import org.tartarus.snowball.SnowballProgram;

/**
 * Porter (snowball) stemmer for the language named, e.g. "english", "german", "porter".
 */
public class AutoMapStemmer {

	/**
	 * Stems every word of the text. noCaps leaves words with a capital letter as they are;
	 * ingRule "only_ing"/"only_ies" stems only words with that ending, "no_ing"/"no_ies" all others.
	 */
	public static String stemText(String text, String language, boolean noCaps, String ingRule) {
		SnowballProgram stemmer;
		try {
			// "english" gives EnglishStemmer; a new stemmer is made on every call.
			stemmer = (SnowballProgram) Class.forName("org.tartarus.snowball.ext."
					+ Character.toUpperCase(language.charAt(0)) + language.substring(1) + "Stemmer").newInstance();
		} catch (ReflectiveOperationException e) {
			// A language with no such class ends in IllegalArgumentException.
			throw new IllegalArgumentException("No Porter stemmer for the language " + language);
		}
		Matcher m = KStemmer.WORD.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String word = m.group();
			// "only_ing" gives "ing"; the word's ending is compared in lower case.
			String ending = ingRule == null ? null : ingRule.substring(ingRule.indexOf('_') + 1);
			boolean ends = ending != null && word.toLowerCase().endsWith(ending);
			// With "only_*", only words with the ending are stemmed; with "no_*", only words
			// without it.
			if (!(noCaps && !word.equals(word.toLowerCase())) && (ingRule == null || ingRule.startsWith("only") == ends)) {
				stemmer.setCurrent(word);
				stemmer.stem();
				word = stemmer.getCurrent();
			}
			// Quoted so that $ or \ in a word is taken literally.
			m.appendReplacement(sb, Matcher.quoteReplacement(word));
		}
		// The text between and after words is kept as it was.
		m.appendTail(sb);
		return sb.toString();
	}
}
