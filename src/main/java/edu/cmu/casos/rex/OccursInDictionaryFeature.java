/*
 * Fires one binary feature for a token whose closest dictionary match, by Jaro-Winkler similarity,
 * is one of the words that make up the dictionary's entries. The constructor builds that word set
 * once from the dictionary keys. Each startScanFeaturesAt then does the lookup and arms at most
 * one feature, which next emits under id 1 and then disarms.
 */
package edu.cmu.casos.rex;

import iitb2.CRF.DataSequence;
import iitb2.Model.FeatureGenImpl;
import iitb2.Model.FeatureImpl;
import iitb2.Model.FeatureTypes;

import java.util.HashSet;

public class OccursInDictionaryFeature extends FeatureTypes {

    final HashSet<String> hsSingleWordsInvertedIndex = new HashSet<String>();
    String word = null;
    boolean hasNext;
    LookupDictionary lookupDictionary;

    public static void main(String[] args) {
    }

    public OccursInDictionaryFeature(FeatureGenImpl fi, LookupDictionary lookupDictionary) {
        super(fi);
        this.lookupDictionary = lookupDictionary;
        createInvertedIndex();
    }

    /**
     * Splits every trimmed, non-empty key on whitespace and keeps each non-empty piece, so the key
     * "new york" adds "new" and "york"; case is kept as it is in the dictionary.
     */
    private void createInvertedIndex() {
        for (String s : lookupDictionary.htDictionary.keySet()) {
            s = s.trim();
            if (s.length() > 0) {
                String[] sa = s.split("\\s");
                for (int i = 0; i < sa.length; i++) {
                    String s2 = sa[i].trim();
                    if (s2.length() > 0) {
                        hsSingleWordsInvertedIndex.add(s2);
                    }
                } // for
            } // if
        } // for
    }

    public boolean startScanFeaturesAt(DataSequence data, int prevPos, int pos) {
        word = ((String) data.x(pos)).toLowerCase();
        String bestMatch = lookupDictionary.getDictEntryOfBestJaroWinklerMatch(word);
        if (bestMatch != null) {
            // Only an exact, case-sensitive set hit counts; the token was lowercased above, but
            // the match string is used exactly as the lookup returns it.
            hasNext = hsSingleWordsInvertedIndex.contains(bestMatch);
        } else {
            hasNext = false;
        }
        return hasNext;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public void next(FeatureImpl f) {
        f.ystart = -1; // y; always -1 in the case of unigram features
        f.val = 1;
        if (featureCollectMode()) {
            setFeatureIdentifier(1, 1, "OccursInDictionaryW_", f);
        } else {
            setFeatureIdentifier(1, 1, "OccursInDictionary_", f);
        }
        hasNext = false;
    }

    public int maxFeatureId() {
        int maxFeatureId = 1;
        return maxFeatureId;
    }

    public void printIndex() {
        for (String s : hsSingleWordsInvertedIndex) {
            System.out.println(getClass().getName() + ".printIndex() word:" + s);
        }
    }
}
