/*
 * Marks tokens that occur in dictionary entries, with one feature for each pairing of the token's
 * place in an entry and that entry's category. The constructor gives each category four
 * consecutive ids, for the codes "0-" (first), "1-" (middle), "2-" (last) and "3-" (single word),
 * each followed by the category name. It then builds an index from each lowercased word to the
 * codes that word carries. startScanFeaturesAt opens an iterator over the token's codes, and next
 * emits one feature per code, tied to the token's label.
 */
package edu.cmu.casos.rex;

import iitb2.CRF.DataSequence;
import iitb2.Model.FeatureGenImpl;
import iitb2.Model.FeatureImpl;
import iitb2.Model.FeatureTypes;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public class PositionInDictionaryAndCategoryFeature extends FeatureTypes {

    final Hashtable<String, HashSet<String>> htSingleWordsInvertedIndex = new Hashtable<String, HashSet<String>>();
    String word = null;
    Iterator<String> it;
    final Hashtable<String, Integer> htFeaturePositions = new Hashtable<String, Integer>();
    LookupDictionary lookupDictionary;
    int stateId = -1;

    public static final int FIRST = 0;
    public static final int CONTINUE = 1;
    public static final int LAST = 2;
    public static final int UNIQUE = 3;

    public static void main(String[] args) {
    }

    public PositionInDictionaryAndCategoryFeature(FeatureGenImpl fi, LookupDictionary lookupDictionary) {
        super(fi);
        this.lookupDictionary = lookupDictionary;
        HashSet<String> hsCat = new HashSet<String>();
        for (String s : lookupDictionary.htDictionary.keySet()) {
            String cat = lookupDictionary.htDictionary.get(s);
            hsCat.add(cat);
        }
        int counter = 0;

        // Ids follow the HashSet iteration order of the categories, so a category's ids are not
        // fixed by its name; with categories A and B, the ids run 0 to 3 for one and 4 to 7 for
        // the other.
        for (String cat : hsCat) {
            htFeaturePositions.put("0-" + cat, new Integer(counter++));
            htFeaturePositions.put("1-" + cat, new Integer(counter++));
            htFeaturePositions.put("2-" + cat, new Integer(counter++));
            htFeaturePositions.put("3-" + cat, new Integer(counter++));
        }

        createInvertedIndex();
    }

    /**
     * The entry "new york city" with category LOC indexes new as 0-LOC, york as 1-LOC and city as
     * 2-LOC, while "paris" indexes paris as 3-LOC. The last-position test comes first, but a
     * multiword entry has at least two words, so the first word never meets it.
     */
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

    /**
     * Fetches or creates the word's code set and stores it back; the set drops a repeated code, so
     * a word in many entries with the same category and place yields one feature.
     */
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
        // The label at this position becomes the feature's yend and state, so each emitted feature
        // is bound to the token's own label.
        stateId = data.y(pos);
        if (word != null) {
            HashSet<String> hsEntries = htSingleWordsInvertedIndex.get(word);
            if (hsEntries != null && hsEntries.size() > 0) {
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
        // Every indexed code was built from a category registered in the constructor, so this
        // lookup finds an id as long as the dictionary is unchanged since construction.
        int posInList = htFeaturePositions.get(catPosCode).intValue();
        if (featureCollectMode()) {
            setFeatureIdentifier(posInList, stateId, "PositionInDictionaryAndCategoryFeatureW_" + posInList + "_" + catPosCode, f);
        } else {
            setFeatureIdentifier(posInList, stateId, "PositionInDictionaryAndCategoryFeature_" + posInList + "_" + catPosCode, f);
        }
    }

    public int maxFeatureId() {
        // Four ids per category, for example 12 for three categories.
        return htFeaturePositions.size();
    }

    public void printIndex() {
        for (String s : htSingleWordsInvertedIndex.keySet()) {
            System.out.println(getClass().getName() + ".printIndex() word:" + s + " positions:" + htSingleWordsInvertedIndex.get(s));
        }
    }
}
