/*
 * Stems words with Lucene's Krovetz filter and rewrites the .txt files of a directory with those
 * stems. stemText swaps only the letter and digit runs and keeps every other character in place.
 */
package edu.cmu.casos.automap;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.analysis.KeywordTokenizer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.en.KStemFilter;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

/**
 * Krovetz stemmer over the text files of a directory.
 */
public class KStemmer {

	/**
	 * Runs of letters and digits; underscores, punctuation and whitespace fall between matches and
	 * are copied unchanged.
	 */
	static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+");

	/** The Krovetz stem of one word. */
	public String stem(String word) {
		try {
			// KeywordTokenizer emits the whole input as one token, so the filter stems exactly
			// this word.
			TokenStream ts = new KStemFilter(new KeywordTokenizer(new StringReader(word)));
			CharTermAttribute term = ts.addAttribute(CharTermAttribute.class);
			// The stream must be reset before incrementToken is called.
			ts.reset();
			// If no token comes back, as for an empty word, the word is returned unchanged.
			String stem = ts.incrementToken() ? term.toString() : word;
			ts.close();
			return stem;
		} catch (IOException e) {
			return word;
		}
	}

	/** Stems every word of the text; words with a capital letter only if stemCaps. */
	public static String stemText(String text, boolean stemCaps) {
		KStemmer stemmer = new KStemmer();
		Matcher m = WORD.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String word = m.group();
			// A word with any uppercase character, e.g. "Running", is left as is unless stemCaps
			// is set.
			if (stemCaps || word.equals(word.toLowerCase()))
				word = stemmer.stem(word);
			// quoteReplacement keeps any "$" or "\" in the word from being read as a group
			// reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(word));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** usage: input_directory output_directory stem_capitalized(true|false) */
	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println("usage: input_directory output_directory stem_capitalized(true|false)");
			System.exit(1);
		}
		try {
			new File(args[1]).mkdirs();
			for (String name : Utils.getFileList(args[0], new FileExtensionFilter("txt"))) {
				String text = FileUtils.readFileToString(new File(args[0], name), "utf-8");
				// Boolean.parseBoolean enables cap stemming only for "true" in any case; any other
				// value means false.
				FileUtils.writeStringToFile(new File(args[1], name), stemText(text, Boolean.parseBoolean(args[2])), "utf-8");
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "KStemmer");
		}
	}
}
