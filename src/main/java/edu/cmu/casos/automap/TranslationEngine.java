/*
 * Rewrites free text by swapping thesaurus phrases for their concepts, walking a character trie
 * over the text. A constructor loads two-column thesaurus rows and stores each source phrase in
 * the trie, lowercased unless it is on the generalization exception list. Each phrase maps to its
 * target with a marker string appended to every word. replaceConcepts runs replace twice, first
 * splitting only on whitespace and then on punctuation as well, then optionally drops or masks
 * unmarked words, and finally strips the markers. The trie, exception list, replacement tally and
 * counters are all static, so the engine built last serves every caller; until a constructor runs,
 * the trie is null and no phrase is replaced.
 */
package edu.cmu.casos.automap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslationEngine {

	static String dummy = "xxx";

	static Collection stopChars = null;
	static GeneralizationExceptionList exceptionList;

	/**
	 * Counts how often each substitution was made, keyed by "old,concept" with both parts
	 * lowercased. It is null when the engine was built without recording, which also stops the two
	 * counters below from advancing.
	 */
	private static HashMap<String, Integer> replacements2 = null;
	/**
	 * Totals across all engines since the class was loaded; neither constructor resets them.
	 */
	private static int countSubstitutions = 0, countDistinctSubstitutions = 0;

	/**
	 * Boundary characters for the second pass: punctuation, the space and whitespace control
	 * characters. The hyphen is handled separately in isTokenizableCharacter.
	 */
	private static String genTokenizer = "`~=[]\\;',./!@#$%^&*()+{}|:\"<>? \n\t\r\f\007";

	static TrieNode trie = null;

	/**
	 * One node per character of a source phrase; val is set only on the node where a phrase ends
	 * and holds its marked replacement.
	 */
	private static class TrieNode {
		private HashMap<Character, TrieNode> map = new HashMap<Character, TrieNode>();
		private String val;

		private void addNode(char i, TrieNode d) {
			map.put(i, d);
		}

		public TrieNode getNode(char i) {
			return map.get(i);
		}

		public String getValue() {
			return val;
		}

		public boolean addWord(CharSequence string, String v) {
			return addWord(string, 0, string.length(), v);
		}

		/**
		 * Walks or creates one child per character from start to end, recursing once per
		 * character. The first value stored for a key stays, so a duplicate phrase returns false
		 * and is ignored. Example: adding "new" then "new york" shares the n, e and w nodes and
		 * puts a value on both the w node and the final k node.
		 */
		public boolean addWord(CharSequence string, int start, int end, String v) {
			if ((start < 0) || (end < 0) || (start > string.length()) || (end > string.length()) || (start > end)) {
				throw new IndexOutOfBoundsException();
			}
			if (start == end) {
				if (val == null) {
					val = v;
					return true;
				} else {
					return false;
				}
			}
			TrieNode d = map.get(string.charAt(start));
			if (d == null) {
				d = new TrieNode();
				addNode(string.charAt(start), d);
			}
			return d.addWord(string, start + 1, end, v);
		}

		public boolean equals(TrieNode m) {
			return val.equals(m.getValue());
		}
	}

	/**
	 * One open match attempt. startIndex is the boundary character just before the candidate
	 * phrase, and current is the trie node reached after the characters read so far (null once no
	 * key continues). best and bestIndex hold the longest key found so far and the exclusive end
	 * of its text.
	 */
	private static class SearchPair {
		private int startIndex, bestIndex;
		private String best;
		private TrieNode current;

		public SearchPair(int l, TrieNode c) {
			startIndex = l;
			best = null;
			bestIndex = 0;
			current = c;
		}

		public String getBest() {
			return best;
		}

		public int getBestIndex() {
			return bestIndex;
		}

		public int getStartIndex() {
			return startIndex;
		}

		public TrieNode getCurrent() {
			return current;
		}

		public void setBest(int i, String s) {
			best = s;
			bestIndex = i;
		}

		public void setCurrent(TrieNode c) {
			current = c;
		}

		public boolean equals(SearchPair s) {
			if ((startIndex == s.getStartIndex()) && current.equals(s.getCurrent())) {
				return true;
			}
			return false;
		}

		@Override
		public String toString() {
			return best;
		}
	}

	/**
	 * Builds the engine from a thesaurus file and an optional generalization
	 * exception list file.
	 * 
	 * @param thesFile
	 *            thesaurus file
	 * @param except
	 *            exception list file, or null if there is none
	 * @param recordReplacements
	 *            indicates if this application maintains the list of words and
	 *            their replacements. If the program does not maintain the list
	 *            of replacements, the replacements must be recorded elsewhere
	 *            else the information is lost forever.
	 * @throws IllegalArgumentException
	 * @throws IOException
	 */
	public TranslationEngine(String thesFile, String except, boolean recordReplacements)
			throws IllegalArgumentException, IOException {
		dummy = TextUtilities.getDummy();
		stopChars = TextUtilities.getStopCharactes();

		Thesaurus thes = loadThesaurus(thesFile);

		if (recordReplacements) {
			replacements2 = new HashMap<String, Integer>();
		} else {
			replacements2 = null;
		}

		// Read exception list and load it
		if (except == null) {
			// Do nothing, file is not set
		} else {
			// A failing exception list is only reported, and exceptionList keeps whatever an
			// earlier engine left in it; the same holds when except is null.
			try {
				exceptionList = new GeneralizationExceptionList(except);
			} catch (Exception e) {
				// report and go on without loading the exception list
				Debug.exceptHandler(e, "General");
			}
		}

		// Must come after the exception list is loaded, because buildTrie reads that list to
		// decide which keys keep their case.
		trie = buildTrie(thes);
	}

	/**
	 * Unlike the file-based constructor, it never touches exceptionList. Trie keys therefore
	 * follow whatever list an earlier engine loaded, or are all lowercased if none was.
	 */
	public TranslationEngine(Thesaurus thes, String except, boolean recordReplacements)
			throws IllegalArgumentException, IOException {
		dummy = TextUtilities.getDummy();
		stopChars = TextUtilities.getStopCharactes();
		trie = buildTrie(thes);

		if (recordReplacements) {
			replacements2 = new HashMap<String, Integer>();
		} else {
			replacements2 = null;
		}

	}

	/**
	 * Each CSV row needs at least two columns: the first, trimmed, is the phrase to find and the
	 * second the concept to put in. Extra columns are ignored, and shorter rows are reported by
	 * their 1-based row number.
	 */
	private static Thesaurus loadThesaurus(String gen) throws IOException

	{
		Thesaurus thesaurus = new Thesaurus();
		ArrayList finds = new ArrayList();

		ArrayList<String[]> aRows = CSVUtils.getRows(gen);
		String[] aThesItem;

		if (aRows.size() == 0) {
			System.out.println("Warning: The thesaurus file \"" + gen + "\" is blank and contains no Generalization entries.");
		}

		for (int i = 0; i < aRows.size(); i++) {
			aThesItem = aRows.get(i);

			ArrayList<String> aThesItems = CSVUtils.getColumns(aThesItem);
			if (aThesItems.size() >= 2) {
				thesaurus.addEntry(aThesItems.get(0).trim(), aThesItems.get(1).trim());



			}
			else
				finds.add(i + 1);

			
		}
		if (finds.size() > 0) {
			System.out.println("Warning: The following lines are blank in your Generalization Thesauri:");

			for (Iterator<Integer> it = finds.iterator(); it.hasNext();) {
				int i = it.next();
				System.out.println(i);
			}
		}
		return thesaurus;
	}

	/**
	 * Entries whose source already contains the lowercased marker are skipped, so keys never hold
	 * it. A failing entry is logged and skipped without stopping the build. For duplicate keys the
	 * first entry's target stays, since addWord ignores later ones.
	 */
	private static TrieNode buildTrie(Thesaurus thes) {
		Vector vecTranslations = thes.getTranslationThes();

		ThesaurusEntry entry = null;
		String a = null;
		String b = null;
		TrieNode trie = new TrieNode();
		for (Iterator i = vecTranslations.iterator(); i.hasNext();) {
			entry = (ThesaurusEntry) i.next();

			a = entry.wordA;
			b = entry.wordB;

			try {
				if (a.indexOf(TextUtilities.getTempString().toLowerCase()) == -1) {
					b = getMarkedString(b);
					if ((exceptionList != null) && (exceptionList.contains(a))) {
						trie.addWord(a, b);
					} else {
						// replace lowercases the text before walking the trie, so keys are stored
						// lowercased. Only words in the exception list keep their case, in both.
						trie.addWord(a.toLowerCase(), b);
					}
				}
			} catch (Exception e) {
				// Drop the entries and move to the next entry
				TM.ass("TranslationEnging.replaceConcepts_() error: " + e);
				TM.ass("TranslationEnging.replaceConcepts_() a: " + a);
				TM.ass("TranslationEnging.replaceConcepts_() b: " + b);
				// Report details to debug
				e.printStackTrace();
			}
		}

		return trie;

	}

	public HashMap<String, Integer> getReplacements() {
		return replacements2;
	}

	/**
	 * 
	 * @return each position will contain a number of substitutions, distinct
	 *         substitutions, and percent of distinct substitutions.
	 */
	public int[] getComputations() {
		// Example: 8 substitutions of which 6 changed the text give {8, 6, 75}, since 6/8 is 0.75.
		// With no substitutions the percentage is set to 0 instead of dividing.
		int[] res = new int[3];
		res[0] = countSubstitutions;
		res[1] = countDistinctSubstitutions;
		if(countSubstitutions !=0)
			res[2] = (int) ((countDistinctSubstitutions / (float) countSubstitutions) * 100);
		else
			res[2] = 0;
		return res;
	}

	/**
	 * Ignores s and always runs without adjacency cleanup.
	 */
	public String thesProcessing(String t, String s) {
		return replaceConcepts(t, "NO_ADJACENCY");
	}

	public static String replaceConcepts(String text, String adjacencyType) {
		return TextUtilities.getReducedSpacesText(replaceConcepts_(text, trie, adjacencyType));
	}

	private static String replaceConcepts_(String text, TrieNode tries, String adjacencyType) {
		String replacePtrn = "", temp = "";

		// first pass splits on whitespace only, second pass on punctuation too
		temp = replace(text, tries, true);
		temp = replace(temp, tries, false);

		text = temp;
		replacePtrn = TextUtilities.getTempString();
		String dummy = TextUtilities.getDummy();

		// drop or mask the words that were not replaced by a concept
		if (!adjacencyType.equalsIgnoreCase("NO_ADJACENCY")) {
			// DIRECT_ADJACENCY drops unreplaced words and RHETORICAL_ADJACENCY swaps each for the
			// dummy token; any other type changes nothing here.
			if (adjacencyType.equalsIgnoreCase("DIRECT_ADJACENCY")) {
				text = cleanProcess(text, replacePtrn, "");
			} else if (adjacencyType.equalsIgnoreCase("RHETORICAL_ADJACENCY")) {
				text = cleanProcess(text, replacePtrn, dummy);
			}
		}
		// Markers are stripped last because cleanProcess uses them to tell replaced words from the
		// rest; the marker is compiled as a regular expression.
		text = replace_(text, replacePtrn, "");
		return text;
	}

	/**
	 * Splits on single spaces. A one-character token is kept only if it is a space or stop
	 * character and is otherwise dropped, not replaced. Longer tokens are kept when they contain
	 * the marker and are replaced by `by` otherwise. Every output token is followed by a space, so
	 * an empty `by` leaves runs of spaces.
	 */
	private static String cleanProcess(String text, String of, String by) {
		StringTokenizer bringThemAll = new StringTokenizer(text, " ", false);
		StringBuilder bflt = new StringBuilder(text.length());

		String t = null;
		while (bringThemAll.hasMoreTokens()) {
			t = bringThemAll.nextToken();
			if (t.length() == 1) {
				if (Character.isSpaceChar(t.charAt(0)) || (TextUtilities.getStopCharactes().contains(t))) {
					bflt.append(t);
				}
			} else if (t.indexOf(of) != -1) {
				bflt.append(t);
			} else {
				bflt.append(by);
			}
			bflt.append(" ");
		}
		return bflt.toString();
	}

	/**
	 * Appends the marker and then a space to each space-separated word. For example, "new york"
	 * becomes "new<marker> york<marker> " with a trailing space.
	 */
	private static String getMarkedString(String s) {
		StringTokenizer stN = new StringTokenizer(s, " ", false);
		StringBuffer buf = new StringBuffer();

		String t;
		while (stN.hasMoreTokens()) {
			t = stN.nextToken();
			buf.append(t);
			buf.append(TextUtilities.getTempString());
			buf.append(" ");
		}
		return buf.toString();
	}

	/**
	 * Scans one character at a time, opening a candidate at every boundary character and advancing
	 * each open candidate through the trie. A candidate records a hit when a key ends right before
	 * a boundary, so longer keys overwrite shorter ones. Only the earliest open candidate, or any
	 * candidate at the last character, may be resolved, so the leftmost and then longest match
	 * wins. Example: in " New York is big " with key "new york", the candidate opened at 0 records
	 * a hit at 9, the space ends its path, and text 1 to 9 is replaced.
	 */
	private static String replace(String name, TrieNode root, boolean sWs) {
		name = name.trim();
		// One space of padding on each side gives the first and last words a boundary before and
		// after them.
		StringBuffer n = new StringBuffer(name);
		n.insert(0, " ");
		n.append(" ");
		// the text the trie is walked on: lowercased but for the words of the exception list
		String lower = exceptionList == null ? null : toLowerCase(n.toString());

		List<SearchPair> matches = new LinkedList<SearchPair>();

		char curChar = 'a';

		for (int i = 0; i < n.length(); i++) {
			curChar = n.charAt(i);
			// lower is rebuilt after every splice so its indexes line up with n; without an
			// exception list, each character is lowercased in place.
			curChar = lower == null ? Character.toLowerCase(curChar) : lower.charAt(i);

			// length before this step, used to step back after a shortening replacement
			int lengthBefore = n.length();

			for (ListIterator<SearchPair> e = matches.listIterator(); e.hasNext();) {
				SearchPair s = e.next();
				TrieNode tries = s.getCurrent();

				if (tries != null) {

					if (tries.getValue() != null) {
						if ((isTokenizableCharacter(curChar, sWs))) {
							if (curChar == '-') {

								// A hyphen followed by a letter or digit joins a word and ends no
								// match. The break leaves the candidate loop for this character,
								// so later candidates are not advanced at it.
								if ((i + 1) < n.length() && Character.isLetterOrDigit(n.charAt(i + 1))) {
									break;
								}
								s.setBest(i, tries.getValue());
							} else {
								s.setBest(i, tries.getValue());
							}
						} else if (i == (n.length() - 1)) {
							s.setBest(n.length(), tries.getValue());
						}
					}

					tries = tries.getNode(curChar);
				}

				s.setCurrent(tries);

				if (tries == null) {
					// A dead candidate that is not first waits with a null node, so an earlier and
					// possibly longer match is settled before it.
					if ((s == matches.get(0)) || i == n.length() - 1) {
						String oldTxt = null, newTxt = null, newTxtLast = null;

						if (s.getBest() != null) {
							// contains current concept without marks and
							// boundaries
							oldTxt = n.substring(s.getStartIndex() + 1, s.getBestIndex());
							// contains text before
							newTxt = n.substring(0, s.getStartIndex() + 1);
							// contains text after
							newTxtLast = n.substring(s.getBestIndex());

							// replace only if the text after the match is not
							// already a replaced concept
							if (!termWithinTerm(n.toString(), s.getBest(), s.getStartIndex(), s.getBestIndex())) {
								// Rebuilds the text from the part before the match, the marked
								// concept and the part after. i then jumps just past the concept's
								// trimmed length, and all open candidates are dropped because
								// their indexes no longer fit the text.
								n = n.delete(0, n.length()).append(newTxt).append(s.getBest()).append(newTxtLast);
								if (lower != null)
									lower = toLowerCase(n.toString());
								n.toString().toLowerCase();
								i = newTxt.length() + (s.getBest().trim().length());
								matches.clear();
								if (replacements2 != null) {
									countSubstitutions++;

									String concept = replace_(s.getBest(), TextUtilities.getTempString(), "").trim();

									// A substitution counts as distinct only if the concept, with
									// markers stripped, differs from the matched text ignoring
									// case.
									if ((concept.toLowerCase().compareTo(oldTxt.toLowerCase())) != 0) {
										countDistinctSubstitutions++;
									}

									// count how often each replacement occurs
									if (!replacements2.containsKey(oldTxt.toLowerCase() + "," + concept.toLowerCase())) {
										replacements2.put(oldTxt.toLowerCase() + "," + concept.toLowerCase(), 1);
									} else {
										replacements2.put(oldTxt.toLowerCase() + "," + concept.toLowerCase(),
												replacements2.get(oldTxt.toLowerCase() + "," + concept.toLowerCase()) + 1);

									}
								}
								break;
							}
						}
						// no usable match: drop this candidate
						e.remove();
						continue;

					} else {
						// keep the candidate until it is the first open one
						continue;
					}
				}
				e.set(s);
			}
			// If the splice made the text shorter, i is moved back by the amount it shrank, never
			// below 0.
			int lengthAfter = n.length();
			if (lengthBefore > lengthAfter) {
				i -= lengthBefore - lengthAfter;
				if (i < 0)
					i = 0;
			}

			// A new candidate starts at each boundary character; a hyphen that joins two word
			// characters opens none.
			if ((isTokenizableCharacter(curChar, sWs))) {
				if (curChar == '-') {
					if (!((i + 1) < n.length() && Character.isLetterOrDigit(n.charAt(i + 1)))) {
						matches.add(new SearchPair(i, root));
					}
				} else {
					matches.add(new SearchPair(i, root));
				}
			}
		}

		return n.toString();
	}

	/**
	 * Collects characters from end up to the first space or one of , . ? ! ; : and reports whether
	 * that run holds the marker. This tells whether the match ends inside a word that was already
	 * replaced. new_term and start are not read.
	 */
	private static boolean termWithinTerm(String new_text, String new_term, int start, int end) {
		String second_word = new String();
		int i = end;
		boolean stop = false;

		while (i < new_text.length()) {
			char c = new_text.charAt(i);
			if ((c == ' ') || (c == ',') || (c == '.') || (c == '?') || (c == '!') || (c == ';') || (c == ':'))
				stop = true;
			if (stop == false) {
				second_word += c;
				i++;
			}
			if (stop)
				break;
		}
		return (second_word.contains(TextUtilities.getTempString()));
	}

	/**
	 * Replaces every match of a regular expression and pads the result with
	 * spaces.
	 * 
	 * @param s
	 * @param rep_ptrn
	 * @param to
	 * @return
	 */
	private static String replace_(String s, String rep_ptrn, String to) {
		// rep_ptrn is read as a regular expression, not as literal text; the result always gets
		// one space added at each end.
		String pat = rep_ptrn;

		Pattern p = Pattern.compile(pat);

		Matcher m = p.matcher(s);

		String simple_clean;
		simple_clean = m.replaceAll(to);
		String n = " " + simple_clean + " ";

		return n;
	}

	/**
	 * Depth-first walk in which w holds the characters on the path to the current node. Each
	 * character is removed after its subtree, so one buffer serves the whole walk.
	 */
	private static void printTrie(TrieNode t, StringBuilder w) {
		if (t.val != null) {
			System.out.println(w.toString() + ": " + t.val);
		}
		for (Iterator<java.util.Map.Entry<Character, TrieNode>> i = t.map.entrySet().iterator(); i.hasNext();) {
			Map.Entry<Character, TrieNode> m = i.next();
			char c = m.getKey();
			w.append(c);
			printTrie(m.getValue(), w);
			w.deleteCharAt(w.length() - 1);
		}

	}

	/**
	 * Splits on the stop characters and the space, keeping them as tokens. It lowercases every
	 * token not on the exception list and joins them back, so an exception word keeps its case
	 * where it stands alone.
	 */
	private static String toLowerCase(String orig) {

		String text = "";
		String d = "";
		for (Iterator i = TextUtilities.getStopCharactes().iterator(); i.hasNext();) {
			d += i.next().toString();
		}
		d = d + " ";

		StringTokenizer st = new StringTokenizer(orig, d, true);
		while (st.hasMoreTokens()) {
			String str = st.nextToken();
			if ((exceptionList != null) && (exceptionList.contains(str))) {
				text = text + str;
			} else {
				text = text + str.toLowerCase();
			}
		}
		return text;

	}

	/**
	 * Whitespace-only mode accepts only whitespace or Unicode space characters; the other mode
	 * accepts the hyphen and any genTokenizer character.
	 */
	private static boolean isTokenizableCharacter(char curChar, boolean sWs) {
		if (sWs) {
			return ((Character.isWhitespace(curChar) || (Character.isSpaceChar(curChar))));
		} else {
			if (curChar == '-') {
				return true;
			} else {

				for (int i = 0; i < genTokenizer.length(); i++) {
					if (curChar == genTokenizer.charAt(i))
						return true;
				}
				return false;
			}
		}
	}
}
