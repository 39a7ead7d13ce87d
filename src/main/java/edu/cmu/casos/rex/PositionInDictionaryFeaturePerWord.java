/*
 * Builds an inverted index from every token of the lookup dictionary's entries to the set of
 * positions it takes in them (first, continue, last or unique), then acts as a CRF feature type
 * over that index. startScanFeaturesAt sets the shared fields word, stateId, indexOfWordInDict and
 * the iterator it for one token, so hasNext and next only work after it has returned true. Each
 * call to next emits one feature per stored position code, with id word index * 5 + code, below
 * maxFeatureId.
 */
package edu.cmu.casos.rex;

import iitb2.CRF.DataSequence;
import iitb2.Model.FeatureGenImpl;
import iitb2.Model.FeatureImpl;
import iitb2.Model.FeatureTypes;
import iitb2.Model.WordsInTrain;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class provides features that encode the position (first, continue,
 * last, unique) a word takes within the entries of a lookup dictionary.
 * 
 */

public class PositionInDictionaryFeaturePerWord extends FeatureTypes {
	/**
	 * Maps each lowercased token to every position code it has across all entries, with duplicates
	 * collapsed by the set; for example, the entries "new york" and "york" give york -> {LAST,
	 * UNIQUE}.
	 */
	final Hashtable<String, HashSet<Integer>> htSingleWordsInvertedIndex = new Hashtable<String, HashSet<Integer>>();
	String word = null;
	LookupDictionary lookupDictionary;
	/**
	 * Walks the position codes of the current word; it is null until a scan first succeeds.
	 */
	Iterator<Integer> it;
	/**
	 * Codes 0 to 3 fit inside the five id slots each word gets in next(), so ids of different
	 * words never collide.
	 */
	public final static int FIRST = 0;
	public final static int CONTINUE = 1;
	public final static int LAST = 2;
	public final static int UNIQUE = 3;

	boolean hasNext;
	int maxFeatureId = -1;

	int stateId = -1;
	int featureId = -1;
	WordsInTrain dict;
	int indexOfWordInDict = -1;

	public static Vector<String> vRecorderA = new Vector<String>();
	public static Vector<String> vRecorderB = new Vector<String>();

	public static void main(String[] args) {

	}

	public PositionInDictionaryFeaturePerWord(FeatureGenImpl fi,
			LookupDictionary lookupDictionary, WordsInTrain dict) {
		super(fi);
		this.lookupDictionary = lookupDictionary;
		this.dict = dict;

		// Five slots per training word: the largest id next() can make is 5 * (length - 1) + 3,
		// which stays below this bound.
		maxFeatureId = 5 * dict.dictionaryLength();

		createInvertedIndex();
	}

	/*
	 * This method creates an inverted index that indexes the individual terms
	 * occuring in the dictionary
	 */
	private void createInvertedIndex() {
		// Keys are trimmed and lowercased here so they match the lowercased tokens looked up in
		// startScanFeaturesAt.
		for (String s : lookupDictionary.htDictionary.keySet()) {
			s = s.trim().toLowerCase();
			if (s.length() > 0) {
				String[] sa = s.split("\\s");
				if (sa.length == 1) {
					addEntryToInvertedIndex(s, UNIQUE);
				} else

					for (int i = 0; i < sa.length; i++) {
						// The last-token test comes first, so a two-token entry gives FIRST and
						// LAST, and "a b c" gives a FIRST, b CONTINUE and c LAST.
						if (i == sa.length - 1) {
							addEntryToInvertedIndex(sa[i], LAST);
						} else if (i == 0) {
							addEntryToInvertedIndex(sa[i], FIRST);
						} else if (i > 0 && i < sa.length - 1) {
							addEntryToInvertedIndex(sa[i], CONTINUE);
						} else {
							System.out.println(this.getClass().getName()
									+ ".createInvertedIndex() inconsistency: entry:"
									+ s + " word:" + word);
						}
					}
			}
		}
	}

	/**
	 * Creates the set the first time a word is seen; putting the same set back again is harmless.
	 */
	private void addEntryToInvertedIndex(String word, int posCodeInOccurance) {
		HashSet<Integer> hsEntry = htSingleWordsInvertedIndex.get(word);
		if (hsEntry == null) {
			hsEntry = new HashSet<Integer>();
		}
		hsEntry.add(new Integer(posCodeInOccurance));
		htSingleWordsInvertedIndex.put(word, hsEntry);
	}

	/**
	 * Returns true only if the token is both in the inverted index and known to WordsInTrain,
	 * because the feature id needs its training index; data.x(pos) must hold a String.
	 */
	public boolean startScanFeaturesAt(DataSequence data, int prevPos, int pos) {
		boolean reply = false;

		// Lookup keys are matched against the lowercased token, as the inverted index keys are
		// lowercased too.
		word = ((String) data.x(pos)).toLowerCase();
		// The label at pos becomes yend of every feature emitted for this token.
		stateId = data.y(pos);
		if (word != null) {
			HashSet<Integer> hsEntries = htSingleWordsInvertedIndex.get(word);
			if (hsEntries != null && hsEntries.size() > 0
					&& dict.inDictionary(word)) {
				indexOfWordInDict = dict.getIndex(word);
				it = hsEntries.iterator();
				reply = true;
			}
		}
		return reply;
	}

	/**
	 * Returns false before any successful scan, since it is still null then.
	 */
	public boolean hasNext() {
		return it != null && it.hasNext();
	}

	/**
	 * Needs hasNext() to be true. Each call yields a state feature (ystart -1) with value 1; for
	 * example, word index 7 with code LAST gives id 7 * 5 + 2 = 37.
	 */
	public void next(FeatureImpl f) {
		f.ystart = -1;
		f.val = 1;
		f.yend = stateId;
		int posType = it.next().intValue();
		featureId = indexOfWordInDict * 5 + posType;

		// Collect mode and the other mode name the feature differently, but both names end in the
		// same id.
		if (featureCollectMode())
			setFeatureIdentifier(featureId, stateId,
					"PositionInDictionaryPerWordW_" + word + "_" + posType + "_"
							+ featureId, f);

		else
			setFeatureIdentifier(featureId, stateId,
					"PositionInDictionaryPerWord_" + posType + "_"
							+ indexOfWordInDict + "_" + word + "_" + featureId,
					f);

	}

	public int maxFeatureId() {
		return maxFeatureId;
	}

	public void printIndex() {
		for (String s : htSingleWordsInvertedIndex.keySet()) {
			System.out.println(this.getClass().getName()
					+ ".printIndex() word:" + s + " positions:"
					+ htSingleWordsInvertedIndex.get(s));
		}
	}
}
