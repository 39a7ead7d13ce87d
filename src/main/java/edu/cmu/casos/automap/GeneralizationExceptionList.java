/*
 * Loads a set of words from a UTF-8 file, one per line, and answers membership queries on it.
 */
package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;

/**
 * Words, one a line, that a text tool leaves as they are.
 */
public class GeneralizationExceptionList {

	private HashSet<String> words = new HashSet<String>();

	public GeneralizationExceptionList(String filename) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "utf-8"));
		String line;
		while ((line = br.readLine()) != null) {
			// Lines are trimmed and blank ones are skipped.
			if (line.trim().length() > 0)
				words.add(line.trim());
		}
		br.close();
	}

	/**
	 * The match is exact and case-sensitive against the trimmed words.
	 */
	public boolean contains(String word) {
		return words.contains(word);
	}
}
