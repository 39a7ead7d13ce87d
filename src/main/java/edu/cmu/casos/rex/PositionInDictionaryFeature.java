/*
 * Marks tokens that occur in dictionary entries with their place in an entry, ignoring category:
 * first, middle, last or single word, coded 0 to 3. The constructor builds an index from each
 * lowercased entry word to the set of places it holds. startScanFeaturesAt records the token's
 * label and opens an iterator over that token's places, and next emits one feature per place,
 * using the place code as the id. Helper methods print the index, or write it and string vectors
 * to text files.
 */
package edu.cmu.casos.rex;

import iitb2.CRF.DataSequence;
import iitb2.Model.FeatureGenImpl;
import iitb2.Model.FeatureImpl;
import iitb2.Model.FeatureTypes;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public class PositionInDictionaryFeature extends FeatureTypes {

    final Hashtable<String, HashSet<Integer>> htSingleWordsInvertedIndex = new Hashtable<String, HashSet<Integer>>();
    String word = null;
    LookupDictionary lookupDictionary;
    Iterator<Integer> it;
    public static Vector<String> vRecorderA = new Vector<String>();
    public static Vector<String> vRecorderB = new Vector<String>();

    // multiple word entries FIRST, CONTINUE, LAST; and single word entry (LAST and FIRST at the same time)
    // correspond to the concept configurations we observe
    // wi -> xxx FIRST is multiple words entries
    // wi -> xxx LAST is multiple words entries
    // wi -> UNIQUE is for single word entries
    public static final int FIRST = 0;
    public static final int CONTINUE = 1;
    public static final int LAST = 2;
    public static final int UNIQUE = 3;
    boolean hasNext;
    int maxFeatureId = -1;
    int dictWordId = -1, stateId = -1, featureId = -1;

    public static void main(String[] args) {
    }

    public PositionInDictionaryFeature(FeatureGenImpl fi, LookupDictionary lookupDictionary) {
        super(fi);
        this.lookupDictionary = lookupDictionary;
        maxFeatureId = lookupDictionary.htDictionary.size() * 50;
        createInvertedIndex();
    }

    /**
     * A word in several entries collects several places: with the entries "new york" and "york",
     * york holds 2 and 3, so a token york later yields two features.
     */
    private void createInvertedIndex() {
        for (String s : lookupDictionary.htDictionary.keySet()) {
            s = s.trim().toLowerCase();
            if (s.length() > 0) {
                String[] sa = s.split("\\s");
                if (sa.length == 1) {
                    // a single word entries
                    addEntryToInvertedIndex(s, UNIQUE);
                } else {
                    // multiple word entries
                    for (int i = 0; i < sa.length; i++) {
                        if (i == sa.length - 1) {
                            // LAST entry
                            addEntryToInvertedIndex(sa[i], LAST);
                        } else if (i == 0) {
                            // FIRST entry
                            addEntryToInvertedIndex(sa[i], FIRST);
                        } else if (i > 0 && i < sa.length - 1) {
                            // CONTINUE entry
                            addEntryToInvertedIndex(sa[i], CONTINUE);
                        } else {
                            System.out.println(getClass().getName() + ".createInvertedIndex() inconsistency: entry:" + s + " word:" + word);
                        }
                    } // for
                }
            } // if
        } // for
    }

    /**
     * Fetches or creates the word's place set and stores it back; a place already present is not
     * added twice.
     */
    private void addEntryToInvertedIndex(String word, int posCodeInOccurance) {
        HashSet<Integer> hsEntry = htSingleWordsInvertedIndex.get(word);
        if (hsEntry == null) {
            hsEntry = new HashSet<Integer>();
        }
        hsEntry.add(new Integer(posCodeInOccurance));
        htSingleWordsInvertedIndex.put(word, hsEntry);
    }

    public boolean startScanFeaturesAt(DataSequence data, int prevPos, int pos) {
        boolean reply = false;
        word = ((String) data.x(pos)).toLowerCase();
        // Taken before the lookup so that next can bind each feature to the label at this
        // position.
        stateId = data.y(pos);
        if (word != null) {
            HashSet<Integer> hsEntries = htSingleWordsInvertedIndex.get(word);
            if (hsEntries != null && hsEntries.size() > 0) {
                // The iterator reads the live set, and nothing in this class changes the index
                // after construction, so iteration is not disturbed.
                it = hsEntries.iterator();
                // true if we can extract at least one feature
                reply = true;
            }
        }
        return reply;
    }

    public boolean hasNext() {
        // Returns false until some match has opened an iterator.
        return (it == null) ? false : it.hasNext();
    }

    public void next(FeatureImpl f) {
        f.ystart = -1;                                        // y; always -1 in the case of unigram features
        f.val = 1;
        f.yend = stateId;
        // Place codes 0 to 3 serve directly as the feature ids, all below the 5 from maxFeatureId.
        int posType = it.next().intValue();
        if (featureCollectMode()) {
            setFeatureIdentifier(posType, stateId, "PositionInDictionaryW_", f);
        } else {
            setFeatureIdentifier(posType, stateId, "PositionInDictionary_", f);
        }
    }

    public int maxFeatureId() {
        return 5;
    }

    public void printIndex() {
        for (String s : htSingleWordsInvertedIndex.keySet()) {
            System.out.println(getClass().getName() + ".printIndex() word:" + s + " positions:" + htSingleWordsInvertedIndex.get(s));
        }
    }

    /**
     * Writes one line per indexed word: the word, then its places sorted ascending, each followed
     * by a tab, so york with places 3 and 2 becomes york, tab, 2, tab, 3, tab. A write failure
     * prints the error and ends the process.
     */
    private void saveInvertedIndex(String fname) {
        try {
            FileWriter fw = new FileWriter(fname);
            PrintWriter pw = new PrintWriter(fw);
            for (String s : htSingleWordsInvertedIndex.keySet()) {
                HashSet<Integer> hs = htSingleWordsInvertedIndex.get(s);
                TreeSet<Integer> ts = new TreeSet<Integer>();
                ts.addAll(hs);
                StringBuffer sb = new StringBuffer();
                sb.append(s + "\t");
                for (Integer in : ts) {
                    sb.append(in + "\t");
                }
                pw.println(sb.toString());
            }
            // The PrintWriter is closed before its FileWriter so that buffered text is flushed
            // through first.
            pw.close();
            fw.close();
        } catch (Exception e) {
            System.out.println(getClass().getName() + ".saveInvertedIndex() error: " + e);
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Writes each string on its own line in vector order; on error it prints a message and exits
     * the process.
     */
    public static void saveVector(Vector<String> v, String fName) {
        try {
            FileWriter fw = new FileWriter(fName);
            PrintWriter pw = new PrintWriter(fw);
            for (String s : v) {
                pw.println(s);
            }
            pw.close();
            fw.close();
        } catch (Exception e) {
            System.out.println("PositionInDictionaryFeature.saveInvertedIndex() error: " + e);
            e.printStackTrace();
            System.exit(1);
        }
    }
}
