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

/* This feature is the combination of a word's occurrence in a dictionary
 * entry and the category of that entry.
 * Occurrences of the same word in different dictionary entries
 * are treated as different.
 * There is therefore one set of features for each word in the dictionary.
*/
public class PositionInDictionaryAndCategoryPerWordFeature extends FeatureTypes {

    final Hashtable<String, HashSet<String>> htSingleWordsInvertedIndex = new Hashtable<String, HashSet<String>>();
    String word = null;
    Iterator<String> it;
    final Hashtable<String, Integer> htFeaturePositions = new Hashtable<String, Integer>();
    LookupDictionary lookupDictionary;
    /**
     * Training vocabulary; words missing from it produce no feature even if they are in the lookup
     * dictionary.
     */
    WordsInTrain dict;
    int indexOfWordInDict = -1;
    int stateId = -1;

    public static final int FIRST = 0;
    public static final int CONTINUE = 1;
    public static final int LAST = 2;
    public static final int UNIQUE = 3;
    public static Vector<String> vRecorderA = new Vector<String>();
    public static Vector<String> vRecorderB = new Vector<String>();

    public static void main(String[] args) {
    }

    public PositionInDictionaryAndCategoryPerWordFeature(FeatureGenImpl fi, LookupDictionary lookupDictionary, WordsInTrain dict) {
        super(fi);
        this.lookupDictionary = lookupDictionary;
        this.dict = dict;
        HashSet<String> hsCat = new HashSet<String>();
        for (String s : lookupDictionary.htDictionary.keySet()) {
            String cat = lookupDictionary.htDictionary.get(s);
            hsCat.add(cat);
        }
        int counter = 0;

        // Same four-codes-per-category numbering as PositionInDictionaryAndCategoryFeature, so
        // each category owns a block of four.
        for (String cat : hsCat) {
            // multiple word entries FIRST, CONTINUE, LAST; and single word entry (LAST and FIRST at the same time)
            // correspond to the concept configurations we observe
            // wi -> xxx FIRST is multiple words entries
            // wi -> xxx LAST is multiple words entries
            // wi -> UNIQUE is for single word entries
            htFeaturePositions.put("0-" + cat, new Integer(counter++));
            htFeaturePositions.put("1-" + cat, new Integer(counter++));
            htFeaturePositions.put("2-" + cat, new Integer(counter++));
            htFeaturePositions.put("3-" + cat, new Integer(counter++));
        }

        createInvertedIndex();
    }

    private void createInvertedIndex() {
        for (String s : lookupDictionary.htDictionary.keySet()) {
            String category = lookupDictionary.htDictionary.get(s);
            s = s.trim().toLowerCase();
            if (s.length() > 0) {
                String[] sa = s.split("\\s");
                if (sa.length == 1) {
                    // a single word entries
                    addEntryToInvertedIndex(s, "3-" + category);
                } else {
                    // multiple word entries
                    for (int i = 0; i < sa.length; i++) {
                        // Last-word check precedes the first-word check, so the final word of a
                        // multi-word entry always gets code 2.
                        if (i == sa.length - 1) {
                            // LAST entry
                            addEntryToInvertedIndex(sa[i], "2-" + category);
                        } else if (i == 0) {
                            // FIRST entry
                            addEntryToInvertedIndex(sa[i], "0-" + category);
                        } else if (i > 0 && i < sa.length - 1) {
                            // CONTINUE entry
                            addEntryToInvertedIndex(sa[i], "1-" + category);
                        } else {
                            System.out.println(getClass().getName() + ".createInvertedIndex() inconsistency: entry:" + s + " word:" + word);
                        }
                    } // for
                }
            } // if
        } // for
    }

    private void addEntryToInvertedIndex(String word, String coding) {
        HashSet<String> hsEntry = htSingleWordsInvertedIndex.get(word);
        if (hsEntry == null) {
            hsEntry = new HashSet<String>();
        }
        hsEntry.add(coding);
        htSingleWordsInvertedIndex.put(word, hsEntry);
    }

    public boolean startScanFeaturesAt(DataSequence data, int prevPos, int pos) {
        boolean reply = false;
        word = ((String) data.x(pos)).toLowerCase();
        stateId = data.y(pos);
        if (word != null) {
            HashSet<String> hsEntries = htSingleWordsInvertedIndex.get(word);
            // Requires the word to exist in both the inverted index and the training vocabulary;
            // only then is its vocabulary index valid.
            if (hsEntries != null && hsEntries.size() > 0 && dict.inDictionary(word)) {
                indexOfWordInDict = dict.getIndex(word);
                it = hsEntries.iterator();
                reply = true;
            }
        }
        return reply;
    }

    public boolean hasNext() {
        return (it == null) ? false : it.hasNext();
    }

    public void next(FeatureImpl f) {
        f.ystart = -1;                                        // y; always -1 in the case of unigram features
        f.val = 1;
        f.yend = stateId;
        String catPosCode = it.next();
        int posInList = htFeaturePositions.get(catPosCode).intValue();
        // Word-major layout: with 8 category codes, word index 3 and code position 5 give id 3*8+5
        // = 29.
        int id = indexOfWordInDict * htFeaturePositions.size() + posInList;
        if (featureCollectMode()) {
            setFeatureIdentifier(id, stateId, "PositionInDictionaryAndCategoryPerWordFeatureW_" + word + "_" + catPosCode + "_" + id, f);
        } else {
            setFeatureIdentifier(id, stateId, "PositionInDictionaryAndCategoryPerWordFeature_" + word + "_" + catPosCode + "_" + id, f);
        }
    }

    /**
     * Covers every id above: codes per word times vocabulary size.
     */
    public int maxFeatureId() {
        return htFeaturePositions.size() * dict.dictionaryLength();
    }

    public void printIndex() {
        for (String s : htSingleWordsInvertedIndex.keySet()) {
            System.out.println(getClass().getName() + ".printIndex() word:" + s + " positions:" + htSingleWordsInvertedIndex.get(s));
        }
    }
}
