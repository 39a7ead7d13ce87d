/*
 * Turns each token's part-of-speech tag into a unigram feature whose id is the tag's index in a
 * coding list read from a file. The list is held in a static field filled by the first constructor
 * call, so later instances share it and ignore their own file name. startScanFeaturesAt reads the
 * tag from RexTextDataSequence content, records it and looks up its index, and next emits that one
 * feature. A token with no tag or an uncoded tag gives no feature, and so does any other sequence
 * type.
 */
package edu.cmu.casos.rex;

import iitb2.CRF.DataSequence;
import iitb2.Model.FeatureGenImpl;
import iitb2.Model.FeatureImpl;
import iitb2.Model.FeatureTypes;

import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Vector;

public class PosFeatures extends FeatureTypes {

    /**
     * Static registry of every distinct tag seen by any instance, kept in first-seen order; the
     * set makes the duplicate check fast.
     */
    static final Vector<String> vPosTags = new Vector<String>();
    static final HashSet<String> hsPosTags = new HashSet<String>();
    boolean hasNext;
    String word;
    String partOfSpeach;
    int partOfSpeachPosition = -1;
    public static Vector<String> vPosCoding = null;

    public static void main(String[] args) {
        String[] tags = {
                "NNP", " ", "CD", "NNS", "JJ", "MD", "VB", "DT", "NN", "IN", ".", "VBZ", "$",
                "CC", "VBD", "VBN", "RB", "TO", "PRP", "RBR", "VBG", "WDT", "PRP$", "JJS", "VBP",
                "POS", "LS", "EX", "WP", "JJR", "UH", "WRB", "NNPS", "WP$", "RP", "JJSS", "FW",
                "PDT", "RBS", "PRP$R", "SYM"
        };
        Vector<String> vPosCoding = new Vector<String>();
        Collections.addAll(vPosCoding, tags);
        System.out.println(vPosCoding);
    }

    public PosFeatures(FeatureGenImpl fi, String fNameFeatureCoding) {
        super(fi);
        if (vPosCoding == null) {
            vPosCoding = getPosCodingFromFile(fNameFeatureCoding);
        }
    }

    public boolean startScanFeaturesAt(DataSequence data, int prevPos, int pos) {
        word = (String) data.x(pos);
        if (data instanceof RexTextDataSequence) {
            RexTextDataSequence sequence = (RexTextDataSequence) data;
            partOfSpeach = sequence.vContent.get(pos).pos;

            if (partOfSpeach == null || partOfSpeach.length() <= 0) {
                hasNext = false;
                return false;
            }
            if (!hsPosTags.contains(partOfSpeach)) {
                hsPosTags.add(partOfSpeach);
                vPosTags.add(partOfSpeach);
            }
            // indexOf scans the list linearly; a tag missing from the coding file yields -1 and
            // thus no feature.
            partOfSpeachPosition = vPosCoding.indexOf(partOfSpeach);
            hasNext = partOfSpeachPosition >= 0;
            return hasNext;
        }
        hasNext = false;
        return false;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public void next(FeatureImpl f) {
        f.ystart = -1;
        f.val = 1;
        String designation = partOfSpeach;
        if (featureCollectMode()) {
            setFeatureIdentifier(partOfSpeachPosition, partOfSpeachPosition, "PosFeaturesW_" + partOfSpeachPosition, f);
        } else {
            setFeatureIdentifier(partOfSpeachPosition, partOfSpeachPosition, "PosFeatures_" + partOfSpeachPosition, f);
        }
        hasNext = false;
    }

    public int maxFeatureId() {
        // Ids are coding-list indexes, so this bound holds only while the file lists at most 100
        // tags.
        int maxFeatureId = 100;
        return maxFeatureId;
    }

    /**
     * Reads one tag per line: each line is trimmed, blank lines are skipped and double quotes are
     * removed, so a quoted NN becomes NN. Any read error prints the exception and ends the
     * process.
     */
    public Vector<String> getPosCodingFromFile(String fName) {
        Vector<String> v = new Vector<String>();
        try {
            FileReader fr = new FileReader(fName);
            LineNumberReader lnr = new LineNumberReader(fr);
            String line = null;
            while ((line = lnr.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                // strip the quotes around the tag
                line = line.replace("\"", "");
                v.add(line);
            }
        } catch (Exception e) {
            System.out.println(getClass().getName() + ".getPosCodingFromFile() error: " + e);
            e.printStackTrace();
            System.exit(1);
        }
        return v;
    }
}
