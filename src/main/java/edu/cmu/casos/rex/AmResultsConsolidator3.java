/*
 * Merges two per-token label streams, one marking segment boundaries and one giving content
 * categories, into labelled segments. Input comes either from two tab-separated files read line by
 * line in step, or from parallel vectors of text, boundary labels, category labels and
 * part-of-speech tags. Tokens are wrapped in ResultElement objects and grouped into Segment
 * objects by one of two policies: boundary labels decide the grouping, or runs of equal category
 * labels decide it. Each Segment then runs its own reasoning method to fill the resolved labels.
 * File variants write seven tab-separated columns, print precision, recall and F and dump
 * temp2.txt; vector variants return segments, a flattened sequence, or Hashtable frequency counts.
 * The line and score counters are instance fields that are never reset, so each file run needs a
 * fresh instance.
 */
package edu.cmu.casos.rex;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Consolidate Two Streams of Labels
 * One stream is about detecting the bounds. The other is the content category
 * The input to the class is two files with tab separated fields: [text original-Y inferred-Y ...]
 *   or the labels in vectors
 * The output is another file with the fields: [text original-Y-seg inferred-Y-seg consolidated-Y-seg original-Y-cat inferred-Y-cat consolidated-Y-cat]
 */
public class AmResultsConsolidator3 {
    /**
     * Counts loop iterations in both file readers, including the final read that hits end of file;
     * it is compared against limit and echoed by the on-screen trace, and it keeps growing across
     * calls on the same instance.
     */
    int lineNumber = 0;
    /**
     * Scoring tallies are updated only in writeResultElementToPrintStream and read after all
     * segments are written to compute precision, recall and F; they accumulate across calls on the
     * same instance.
     */
    int relevantAndRetrievedEntries = 0;
    int  relavantEntries = 0;
    int  retrievedEntries = 0;

    /**
     * Policy codes: resolutionPolicy starts at 0, which equals
     * RESOLUTION_POLICY_CAT_DOMINATES_SEGMENT, while the segment-dominates code is 1.
     */
    int resolutionPolicy = 0;
    int RESOLUTION_POLICY_CAT_DOMINATES_SEGMENT = 0;
    int RESOLUTION_POLICY_SEGMETNT_DOMINATES_CAT = 1;

    /**
     * Absolute directory prefix that main joins with relative input and output paths.
     */
    public static final String baseDir = "C:/myMind/REX thesis/CRF/iterRateModels/";
    /**
     * Upper bound on lineNumber in both file loops; because lineNumber is never reset, it bounds
     * the total pairs read over the instance's lifetime, not per call.
     */
    long limit = 2000000000;

    /**
     * When true, each written element is echoed with the current lineNumber, which after reading
     * holds the total read count rather than that element's own line.
     */
    boolean printOnSchreen = false;

    /**
     * Runs the boundary-led file consolidation on one fixed pair of result files under baseDir and
     * writes the fused file beside them.
     */
    public static void main(String[] args) {
        AmResultsConsolidator3 rc = new AmResultsConsolidator3();
        rc.consolidateResults2BoundDominatesCat(baseDir + "bound/bound/b_1_500_bl_res.txt", baseDir + "class/class/c_1_500_bl_res.txt", baseDir + "fused_bound/bc_1_500_bl.txt");
    }

    /**
     * Scores one element against its gold labels, then writes it as one line of seven
     * tab-separated columns; callers must run the Segment reasoning first, because it fills
     * resYSeg and resYCat.
     */
    public void writeResultElementToPrintStream(ResultElement re, PrintWriter pw){
        if (printOnSchreen) {
            System.out.println(getClass().getName() + ".writeResultElementToPrintStream() re.getAsString() " + lineNumber + " " + re.getAsString());
        }
        // An element counts as retrieved when its resolved segment label is anything other than
        // the exact lower-case string "none", including the empty string.
        if (!re.resYSeg.equals("none")) {
            retrievedEntries++;
        }

        // An element counts as relevant when its gold segment label is not "none". It is also
        // correct only if both the resolved segment and category labels equal the gold ones. For
        // example, orgYSeg "1", resYSeg "1", orgYCat "A", resYCat "B" adds to relevant but not to
        // correct.
        if (!re.orgYSeg.equals("none")) {
            relavantEntries++;
            // Uses case-sensitive equals, unlike the equalsIgnoreCase tests used for grouping, so
            // "None" and "none" count as different labels here.
            if (re.resYSeg.equals(re.orgYSeg) && (re.resYCat.equals(re.orgYCat))) {
                relevantAndRetrievedEntries++;
            }
        }
        // Column order: text, gold segment, inferred segment, resolved segment, gold category,
        // inferred category, resolved category.
        pw.print(re.text);
        pw.print("\t");
        pw.print(re.orgYSeg);
        pw.print("\t");
        pw.print(re.infYSeg);
        pw.print("\t");
        pw.print(re.resYSeg);
        pw.print("\t");
        pw.print(re.orgYCat);
        pw.print("\t");
        pw.print(re.infYCat);
         pw.print("\t");
        pw.print(re.resYCat);
        pw.println();
    }

    /**
     * Boundary-led file pipeline: read both files in step, group tokens by inferred boundary
     * labels, let each segment resolve its labels, write and score every element, print the
     * metrics, then dump a debug copy.
     */
    public void consolidateResults2BoundDominatesCat(String fSegment, String fCatLabels, String fResults){
        try{
            //temp
            File file;

            // The results writer is opened before either input, so the results file is created or
            // truncated even when an input file is missing and the method then exits.
            FileWriter fwResults = new FileWriter(fResults);
            PrintWriter pwResults = new PrintWriter(fwResults);
            FileReader frSegment = new FileReader(fSegment);
            LineNumberReader lnrSegment = new LineNumberReader(frSegment);
            FileReader frCat = new FileReader(fCatLabels);
            LineNumberReader lnrCat = new LineNumberReader(frCat);
            Vector<ResultElement> vReContent = new Vector<ResultElement>();
            boolean run = true;
            String lineSeg;
            String lineCat;
            String[] saSeg;
            String[] saCat;
            ResultElement re;
            int reasoningDistance = 10;

            // Reading stops as soon as either file runs out, so when the files differ in length
            // the extra lines of the longer one are ignored.
            while(run && (lineNumber < limit)){
                lineSeg = lnrSegment.readLine();
                lineCat = lnrCat.readLine();
                lineNumber++;
                if (lineSeg != null && lineCat != null){
                    lineSeg = lineSeg.replace('\n', ' '); // replace LF
                    lineSeg = lineSeg.trim();
                    lineCat = lineCat.replace('\n', ' '); // replace LF
                    lineCat = lineCat.trim();
                    // trim also strips tabs, so a line whose first field is empty loses that field
                    // before the split and its remaining columns shift left by one.
                    saSeg = lineSeg.trim().split("\t");//tab separated
                    saCat = lineCat.trim().split("\t");//tab separated
                    // Both lines need at least five tab-separated fields, although only the first
                    // three are used. For example, "word\t1\t2\tx\ty" splits into 5 and is kept,
                    // while "word\t1\t2\tx" splits into 4 and the whole pair is skipped.
                    if (saSeg.length > 4  && saCat.length > 4){
                        re = new ResultElement();
                        // Text is taken only from the segment file; the category file contributes
                        // only its gold and inferred category columns, matched purely by line
                        // position.
                        re.text = saSeg[0];
                        re.orgYSeg = saSeg[1];
                        re.infYSeg = saSeg[2];
                        re.orgYCat = saCat[1];
                        re.infYCat = saCat[2];
                        vReContent.add(re);
                        if (lineNumber < 20){
                        }
                    }
                } else {
                    run = false;
                }
            }
            // Reports how many token pairs passed the field-count check.
            System.out.println(this.getClass().getName() + ".consolidateResults2BoundDominatesCat() re: " + vReContent.size());
            lnrSegment.close();
            frSegment.close();
            lnrCat.close();
            frCat.close();

            //resets the values (remove any existing data)
            int counter = 0;
            // Sets both resolved labels to empty strings before any Segment reasoning runs.
            for(ResultElement r: vReContent){
                r.resYCat = "";
                r.resYSeg = "";
            }

            //segment detection
            Vector<Segment> vSegments = new Vector<Segment>();
            // currentSegment carries over between iterations so that continuation labels can
            // attach to the last opened segment.
            Segment currentSegment = null;

            int line = 0;
            // Grouping trace for inferred labels 1, 2, 3, 0, 2: the first three tokens form one
            // segment; "0" opens a singleton; the trailing "2" is then appended to that singleton,
            // because currentSegment still points at it. Tokens whose label is none of none, 0, 1,
            // 2 or 3 join no segment and are never written or scored.
            for (ResultElement r: vReContent){
                line++;
                // "none" and "0" both give a token its own single-element segment, compared
                // case-insensitively.
                if (r.infYSeg.equalsIgnoreCase("none") || r.infYSeg.equalsIgnoreCase("0")){
                    //no segmentation
                    currentSegment = new Segment();
                    currentSegment.vElements.add(r);
                    vSegments.add(currentSegment);
                } else if (r.infYSeg.equalsIgnoreCase("1")){
                    //segmentation start
                    currentSegment = new Segment();
                    currentSegment.vElements.add(r);
                    vSegments.add(currentSegment);
                } else if (r.infYSeg.equalsIgnoreCase("2")){
                    // A "2" or "3" with no segment opened yet (the data starts with a continuation
                    // label) creates an empty segment first, so the token is kept rather than
                    // lost.
                    if (currentSegment == null){
                        currentSegment = new Segment();
                        vSegments.add(currentSegment);
                    }
                    currentSegment.vElements.add(r);
                } else if (r.infYSeg.equalsIgnoreCase("3")){
                    if (currentSegment == null){
                        currentSegment = new Segment();
                        vSegments.add(currentSegment);
                    }
                    currentSegment.vElements.add(r);
                }
            }
            //add category to each block
            for (Segment s: vSegments){
                // Resolution runs per segment before its elements are written, so each output line
                // shows the labels that segment set. Output order follows segment order, which is
                // input order minus any dropped tokens.
                s.reasonAboutCategoryAndSegment();
                for (ResultElement r: s.vElements){
                    writeResultElementToPrintStream(r, pwResults);
                }
            }
            pwResults.close();
            fwResults.close();
            float precision;
            float recall;
            float f;

            // Float division: with 6 correct, 8 retrieved and 10 relevant, precision is 0.75,
            // recall is 0.6 and F is 2*0.45/1.35 ≈ 0.667. A zero denominator yields NaN or
            // Infinity rather than an exception.
            precision = relevantAndRetrievedEntries / (float)retrievedEntries;
            recall = relevantAndRetrievedEntries / (float)relavantEntries;
            f = 2*precision*recall/(precision + recall);
            System.out.println(this.getClass().getName() + ".consolidateResults2BoundDominatesCat() relevantAndRetrievedEntries:" + relevantAndRetrievedEntries);
            System.out.println(this.getClass().getName() + ".consolidateResults2BoundDominatesCat() retrievedEntries:" + retrievedEntries);
            System.out.println(this.getClass().getName() + ".consolidateResults2BoundDominatesCat() relavantEntries:" + relavantEntries);
            System.out.println(this.getClass().getName() + ".consolidateResults2BoundDominatesCat() precision:" + precision);
            System.out.println(this.getClass().getName() + ".consolidateResults2BoundDominatesCat() recall:" + recall);
            System.out.println(this.getClass().getName() + ".consolidateResults2BoundDominatesCat() f:" + f);

            file = new File(fResults);
            // The debug file temp2.txt goes in the results file's parent directory, joined with a
            // backslash separator, and is overwritten on each run.
            FileWriter fwTemp = new FileWriter(file.getAbsoluteFile().getParentFile().getAbsolutePath() + "\\temp2.txt");
            PrintWriter pwTemp = new PrintWriter(fwTemp);

            for (Segment s: vSegments){
                for (ResultElement r: s.vElements) {
                    // One line per element, prefixed with "t:" and using ResultElement.toString;
                    // output is flushed after each segment.
                    pwTemp.println("t:" + r.toString());
                }
                pwTemp.flush();
            }
            pwTemp.close();
            fwTemp.close();

        } catch (Exception e){
            // Any failure, including a missing file, is printed and ends the JVM with status 1, so
            // callers never see the exception.
            System.out.println(this.getClass().getName() + ".consolidateResults2BoundDominatesCat() error:" + e);
            e.printStackTrace();
            System.exit(1);
        }


    }

    //both boundaries and categories are available
    //just segments are needed
    public Vector<ResultElement> consolidateResults2BoundDominatesCatAsSequence (Vector<String> vText, Vector<String> vBoundaryLabels, Vector<String> vCategoryLabels, Vector<String> vPos) {
        // Flattens the boundary-led segments back into a single element list in segment order;
        // tokens with unrecognised boundary labels are absent from it.
        Vector<ResultElement> vReply = new Vector<ResultElement>();
        Vector<Segment> vset = consolidateResults2BoundDominatesCatAsSegments (vText, vBoundaryLabels, vCategoryLabels, vPos);
        for (Segment seg: vset) {
            for (ResultElement re: seg.vElements) {
                vReply.add(re);
            }
        }
        return vReply;
    }

    //both boundaries and categories are available
    //returns a hashtable with segments and frequencies as values
    public Hashtable<Segment, Integer> consolidateResults2BoundDominatesCatAsUniqueSegments (Vector<String> vText, Vector<String> vBoundaryLabels, Vector<String> vCategoryLabels, Vector<String> vPos) {
        // Counts how often each segment occurs among the boundary-led segments.
        Hashtable<Segment, Integer> htReply =  new Hashtable<Segment, Integer>();

        try {
            Vector<Segment> v =   consolidateResults2BoundDominatesCatAsSegments (vText, vBoundaryLabels, vCategoryLabels,vPos);
            int count;
            Integer integerCount;
            for (Segment seg: v) {

                count = 1;
                // Duplicate detection relies entirely on Segment's equals and hashCode; two
                // segments are merged only if the Hashtable treats them as the same key.
                if (htReply.containsKey(seg)){
                    integerCount = htReply.get(seg);
                    count += integerCount.intValue();
                }
                // The first occurrence stores 1, and each repeat stores the previous count plus
                // one. For example, the same segment seen three times ends with value 3.
                htReply.put(seg, new Integer(count));


            }
        } catch (Exception e) {
            System.out.println(this.getClass().getName() + ".consolidateResults2BoundDominatesCatAsUniqueSegments() error: " + e);
            e.printStackTrace();
            System.exit(1);
        }
        return htReply;
    }


    //both boundaries and categories are available
    public Vector<Segment> consolidateResults2BoundDominatesCatAsSegments(Vector<String> vText, Vector<String> vBoundaryLabels, Vector<String> vCategoryLabels, Vector<String> vPos) {
        Vector<Segment> vSegments = new Vector<Segment>();
        ResultElement re;
        try{
            // Only text, boundary and category sizes are compared; vPos is not checked here, and a
            // shorter vPos fails at the get call inside the catch, which exits the JVM.
            if (!(vText.size() == vBoundaryLabels.size() && vText.size() == vCategoryLabels.size())) {
                System.out.println(this.getClass().getName() + ".consolidateResults2BoundDominatesCatAsSegments() input data of different sizes detected (vText, vBoundaryLabels, vCategoryLabels)");
                return null;
            } else {
                //from above -- same loop start
                Vector<ResultElement> vReContent = new Vector<ResultElement>();
                for (int i = 0; i < vText.size(); i++) {
                    re = new ResultElement();
                    re.text = vText.get(i);
                    // No gold labels exist for vector input, so the gold fields are empty and only
                    // inferred labels drive grouping.
                    re.orgYSeg = "";
                    re.infYSeg = vBoundaryLabels.get(i);
                    re.orgYCat = "";
                    re.infYCat = vCategoryLabels.get(i);
                    re.resYCat = "";
                    re.resYSeg = "";
                    re.pos = vPos.get(i);
                    vReContent.add(re);
                }

                //from above -- same loop end
                Segment currentSegment = null;
                int line = 0;
                for (ResultElement r : vReContent) {
                    line++;
                    // The grouping rules are the same as in the file pipeline: none/0 give
                    // singletons, 1 opens a segment, 2/3 extend the current one, and other labels
                    // are dropped.
                    if (r.infYSeg.equalsIgnoreCase("none") || r.infYSeg.equalsIgnoreCase("0")) {
                        //no segmentation
                        currentSegment = new Segment();
                        currentSegment.vElements.add(r);
                        vSegments.add(currentSegment);
                    } else if (r.infYSeg.equalsIgnoreCase("1")) {
                        //segmentation start
                        currentSegment = new Segment();
                        currentSegment.vElements.add(r);
                        vSegments.add(currentSegment);
                    } else if (r.infYSeg.equalsIgnoreCase("2")) {
                        if (currentSegment == null){
                            currentSegment = new Segment();
                            vSegments.add(currentSegment);
                        }
                        currentSegment.vElements.add(r);

                    } else if (r.infYSeg.equalsIgnoreCase("3")) {
                        if (currentSegment == null){
                            currentSegment = new Segment();
                            vSegments.add(currentSegment);
                        }
                        currentSegment.vElements.add(r);
                    }
                }
                //add category to each block
                for (Segment s : vSegments) {
                    // Each segment resolves its own labels here; the returned segments already
                    // carry resYSeg and resYCat.
                    s.reasonAboutCategoryAndSegment();
                }
            }
        } catch (Exception e) {
            System.out.println(this.getClass().getName() + ".consolidateResults2BoundDominatesCatAsSegments() error:" + e);
            e.printStackTrace();
            System.exit(1);
        }
        return vSegments;
    }


    //both boundaries and categories are available
    //returns a hashtable with the ambiguous segments and frequencies as values
    public Hashtable<Segment, Integer> consolidateResults2BoundDominatesCatAsUniqueSegments_AmbiguousCases(Vector<String> vText, Vector<String> vBoundaryLabels, Vector<String> vCategoryLabels, Vector<String> vPos) {
        // Frequency counting identical to consolidateResults2BoundDominatesCatAsUniqueSegments,
        // but over the ambiguous singleton segments only.
        Hashtable<Segment, Integer> htReply =  new Hashtable<Segment, Integer>();

        try {
            Vector<Segment> v =   consolidateResults2BoundDominatesCatAsSegments_AmbiguousCases (vText, vBoundaryLabels, vCategoryLabels,vPos);
            int count;
            Integer integerCount;
            for (Segment seg: v) {

                count = 1;
                // Equality of keys depends on Segment's equals and hashCode, so repeated ambiguous
                // tokens merge only if those methods treat the segments as equal.
                if (htReply.containsKey(seg)){
                    integerCount = htReply.get(seg);
                    count += integerCount.intValue();
                }
                htReply.put(seg, new Integer(count));


            }
        } catch (Exception e) {
            System.out.println(this.getClass().getName() + ".consolidateResults2BoundDominatesCatAsUniqueSegments_AmbiguousCases() error: " + e);
            e.printStackTrace();
            System.exit(1);
        }
        return htReply;
    }

    //both boundaries and categories are available
    //ambiguous cases: no boundary but a category, one segment per element
    public Vector<Segment> consolidateResults2BoundDominatesCatAsSegments_AmbiguousCases(Vector<String> vText, Vector<String> vBoundaryLabels, Vector<String> vCategoryLabels, Vector<String> vPos) {
        // Collects only tokens that carry a category but no boundary; each becomes its own
        // singleton segment and no Segment reasoning is called on them.
        Vector<Segment> vSegments = new Vector<Segment>();
        ResultElement re;
        try{
            if (!(vText.size() == vBoundaryLabels.size() && vText.size() == vCategoryLabels.size())) {
                System.out.println(this.getClass().getName() + ".consolidateResults2BoundDominatesCatAsSegments() input data of different sizes detected (vText, vBoundaryLabels, vCategoryLabels)");
                return null;
            } else {
                //from above -- same loop start
                Vector<ResultElement> vReContent = new Vector<ResultElement>();
                for (int i = 0; i < vText.size(); i++) {
                    re = new ResultElement();
                    re.text = vText.get(i);
                    re.orgYSeg = "";
                    re.infYSeg = vBoundaryLabels.get(i);
                    re.orgYCat = ""; //unknown in unlabeled cases
                    re.infYCat = vCategoryLabels.get(i);
                    re.resYCat = "";
                    re.resYSeg = "";
                    re.pos = vPos.get(i);
                    vReContent.add(re);
                }

                //from above -- same loop end
                Segment currentSegment = null;
                int line = 0;
                for (ResultElement r : vReContent) {
                    line++;
                    // Both tests are case-insensitive. For example, boundary "NONE" with category
                    // "A" is kept, boundary "none" with category "none" is skipped, and boundary
                    // "1" is skipped whatever its category; currentSegment is never read back in
                    // this loop.
                    if (r.infYSeg.equalsIgnoreCase("none") && !r.infYCat.equalsIgnoreCase("none")) {
                        currentSegment = new Segment();
                        currentSegment.vElements.add(r);
                        vSegments.add(currentSegment);
                    }
                }

            }
        } catch (Exception e) {
            System.out.println(this.getClass().getName() + ".consolidateResults2BoundDominatesCatAsSegments_AmbiguousCases() error:" + e);
            e.printStackTrace();
            System.exit(1);
        }
        return vSegments;
    }

    // returns a hashtable with segments and frequencies as values
    public Hashtable<Segment, Integer> consolidateResultsAsUniqueBoundarySegments(Vector<String> vText, Vector<String> vBoundaryLabels,  Vector<String> vPos) {
        // Frequency table over boundary-only segments. Unlike the other counting methods, its
        // catch does not exit, so on failure it returns whatever was counted so far.
        Hashtable<Segment, Integer> htReply =  new Hashtable<Segment, Integer>();
        try {
            Vector<Segment> v =   consolidateResultsAsBoundarySegments(vText, vBoundaryLabels, vPos);
            int count;
            Integer integerCount;
            for (Segment seg: v) {

                count = 1;
                if (htReply.containsKey(seg)){
                    integerCount = htReply.get(seg);
                    count += integerCount.intValue();
                }
                htReply.put(seg, new Integer(count));


            }
        } catch (Exception e) {
            System.out.println(this.getClass().getName() + ".consolidateResultsAsUniqueBoundarySegments() error: " + e);
            e.printStackTrace();
        }
        return htReply;
    }

    // no categories available
    public Vector<Segment> consolidateResultsAsBoundarySegments(Vector<String> vText, Vector<String> vBoundaryLabels, Vector<String> vPos) {
        // Boundary-only grouping for callers that have no category labels; the inferred category
        // is set to the empty string, so any category test in the Segment reasoning sees "" rather
        // than "none".
        Vector<Segment> vSegments = new Vector<Segment>();
        ResultElement re;
        try{
            if (!(vText.size() == vBoundaryLabels.size())) {
                System.out.println(this.getClass().getName() + ".consolidateResultsAsBoundarySegments() input data of different sizes detected (vText, vBoundaryLabels)");
                return null;
            } else {
                //from above -- same loop start
                Vector<ResultElement> vReContent = new Vector<ResultElement>();
                for (int i = 0; i < vText.size(); i++) {
                    re = new ResultElement();
                    re.text = vText.get(i);
                    re.orgYSeg = "";
                    re.infYSeg = vBoundaryLabels.get(i);
                    re.orgYCat = "";
                    re.infYCat = "";
                    re.resYCat = "";
                    re.resYSeg = "";
                    re.pos = vPos.get(i);
                    vReContent.add(re);
                }

                //from above -- same loop end
                Segment currentSegment = null;
                int line = 0;
                for (ResultElement r : vReContent) {
                    line++;
                    // Same boundary rules as the category-aware version, so a continuation label
                    // after a "none"/"0" singleton extends that singleton.
                    if (r.infYSeg.equalsIgnoreCase("none") || r.infYSeg.equalsIgnoreCase("0")) {
                        //no segmentation
                        currentSegment = new Segment();
                        currentSegment.vElements.add(r);
                        vSegments.add(currentSegment);
                    } else if (r.infYSeg.equalsIgnoreCase("1")) {
                        //segmentation start
                        currentSegment = new Segment();
                        currentSegment.vElements.add(r);
                        vSegments.add(currentSegment);
                    } else if (r.infYSeg.equalsIgnoreCase("2")) {
                        if (currentSegment == null){
                            currentSegment = new Segment();
                            vSegments.add(currentSegment);
                        }
                        currentSegment.vElements.add(r);

                    } else if (r.infYSeg.equalsIgnoreCase("3")) {
                        if (currentSegment == null){
                            currentSegment = new Segment();
                            vSegments.add(currentSegment);
                        }
                        currentSegment.vElements.add(r);
                    }
                }
                // Each segment resolves its labels using an empty category on every element.
                for (Segment s : vSegments) {
                    s.reasonAboutCategoryAndSegment();
                }
            }
        } catch (Exception e) {

            System.out.println(this.getClass().getName() + ".consolidateResultsAsBoundarySegments() error:" + e);
            e.printStackTrace();
            System.exit(1);
        }
        return vSegments;
    }

    /**
     * Category-led file pipeline: reading, filtering, writing, scoring and the debug dump match
     * the boundary-led version, but segments are cut wherever the inferred category sequence
     * changes, and each segment resolves with reasonAboutSegmentBoundDominates.
     */
    public void consolidateResults2CatDominatesBound(String fSegment, String fCatLabels, String fResults){
        try{
            FileWriter fwResults = new FileWriter(fResults);
            PrintWriter pwResults = new PrintWriter(fwResults);
            FileReader frSegment = new FileReader(fSegment);
            LineNumberReader lnrSegment = new LineNumberReader(frSegment);
            FileReader frCat = new FileReader(fCatLabels);
            LineNumberReader lnrCat = new LineNumberReader(frCat);
            Vector<ResultElement> vReContent = new Vector<ResultElement>();
            boolean run = true;
            String lineSeg;
            String lineCat;
            String[] saSeg;
            String[] saCat;
            ResultElement re;

            int reasoningDistance = 10;

            while(run && (lineNumber < limit)){
                lineSeg = lnrSegment.readLine();
                lineCat = lnrCat.readLine();
                lineNumber++;
                if (lineSeg != null && lineCat != null){
                    lineSeg = lineSeg.replace('\n', ' '); // replace LF
                    lineSeg = lineSeg.trim();
                    lineCat = lineCat.replace('\n', ' '); // replace LF
                    lineCat = lineCat.trim();
                    saSeg = lineSeg.trim().split("\t");//tab separated
                    saCat = lineCat.trim().split("\t");//tab separated
                    // Same five-field minimum as the boundary-led reader; lines that are too short
                    // are skipped without ending the loop.
                    if (saSeg.length > 4  && saCat.length > 4){
                        re = new ResultElement();
                        re.text = saSeg[0];
                        re.orgYSeg = saSeg[1];
                        re.infYSeg = saSeg[2];
                        re.orgYCat = saCat[1];
                        re.infYCat = saCat[2];
                        vReContent.add(re);
                        if (lineNumber < 50){
                        }
                    }
                } else {
                    run = false;
                }
            }
            System.out.println(this.getClass().getName() + ".consolidateResults2CatDominatesBound() re: " + vReContent.size());
            lnrSegment.close();
            frSegment.close();
            lnrCat.close();
            frCat.close();

            //resets the values (remove any existing data)
            ResultElement reCurrent;
            ResultElement reBefore;
            // resYSeg is set to empty rather than "0" or "1", since without a reference boundary
            // the segment reasoning must decide it.
            for(ResultElement r: vReContent){
                r.resYCat = "";
                r.resYSeg = "";//unknown (do not set to 1 or 0 if reference is not available (original seg)
            }

            //segment detection
            Vector<Segment> vSegments = new Vector<Segment>();
            Segment currentSegment = null;

            int line = 0;
            // Grouping trace for categories A, A, none, B, b: one segment [A A]; "none" after A
            // falls to the else branch and gets its own segment; B opens a new one; b joins it
            // because the comparison ignores case.
            for (int i=0; i<vReContent.size(); i++){
                reCurrent = vReContent.get(i);
                // The first element always opens a segment, so currentSegment is non-null for
                // every later step.
                if (i == 0){
                    currentSegment = new Segment();
                    currentSegment.vElements.add(reCurrent);
                    vSegments.add(currentSegment);
                } else {
                    reBefore = vReContent.get(i-1);
                    // Two consecutive "none" categories never merge: each uncategorised token is
                    // its own segment.
                    if (reBefore.infYCat.equalsIgnoreCase("none") && reCurrent.infYCat.equalsIgnoreCase("none")){
                        //no category
                        currentSegment = new Segment();
                        currentSegment.vElements.add(reCurrent);
                        vSegments.add(currentSegment);
                    } else if (reBefore.infYCat.equalsIgnoreCase("none") && (!reCurrent.infYCat.equalsIgnoreCase("none"))){
                        //category starts
                        currentSegment = new Segment();
                        currentSegment.vElements.add(reCurrent);
                        vSegments.add(currentSegment);

                    } else if ((!reBefore.infYCat.equalsIgnoreCase("none")) && (!reCurrent.infYCat.equalsIgnoreCase("none")) && (!reCurrent.infYCat.equalsIgnoreCase(reBefore.infYCat))){
                        //different category
                        currentSegment = new Segment();
                        currentSegment.vElements.add(reCurrent);
                        vSegments.add(currentSegment);

                    } else if (reBefore.infYCat.equalsIgnoreCase("none") && (!reCurrent.infYCat.equalsIgnoreCase("none"))){
                        //category starts
                        currentSegment = new Segment();
                        currentSegment.vElements.add(reCurrent);
                        vSegments.add(currentSegment);

                    } else if ((!reBefore.infYCat.equalsIgnoreCase("none")) && (!reCurrent.infYCat.equalsIgnoreCase("none")) && (reCurrent.infYCat.equalsIgnoreCase(reBefore.infYCat))){
                        //same category
                        if (currentSegment == null){
                            currentSegment = new Segment();
                            vSegments.add(currentSegment);
                        }
                        // Equal non-none categories (ignoring case) extend the current run.
                        currentSegment.vElements.add(reCurrent);

                    }else {
                        // Reached when a categorised token is followed by "none"; the token still
                        // gets its own segment, and "check2 other" is printed for each such case.
                        System.out.println("check2 other: " + reCurrent.text);
                        currentSegment = new Segment();
                        currentSegment.vElements.add(reCurrent);
                        vSegments.add(currentSegment);
                    }
                }
            }

            //add category to each block
            int counter = 0;
            for (Segment s: vSegments){
                // Calls reasonAboutSegmentBoundDominates, not the reasonAboutCategoryAndSegment
                // used by the boundary-led methods, before the elements are written and scored.
                s.reasonAboutSegmentBoundDominates();
                for (ResultElement r: s.vElements){
                    writeResultElementToPrintStream(r, pwResults);
                    // Only the first 50 written elements are echoed to the console.
                    if (counter++ < 50) {
                        System.out.println("check1: " + r.text);
                    }
                }
            }
            pwResults.close();
            fwResults.close();
            float precision;
            float recall;
            float f;

            // Same metric arithmetic as the boundary-led pipeline, over the counters accumulated
            // by writeResultElementToPrintStream during this and any earlier runs on this
            // instance.
            precision = relevantAndRetrievedEntries / (float)retrievedEntries;
            recall = relevantAndRetrievedEntries / (float)relavantEntries;
            f = 2*precision*recall/(precision + recall);
            System.out.println(this.getClass().getName() + ".consolidateResults2BoundDominatesCat() relevantAndRetrievedEntries:" + relevantAndRetrievedEntries);
            System.out.println(this.getClass().getName() + ".consolidateResults2BoundDominatesCat() retrievedEntries:" + retrievedEntries);
            System.out.println(this.getClass().getName() + ".consolidateResults2BoundDominatesCat() relavantEntries:" + relavantEntries);
            System.out.println(this.getClass().getName() + ".consolidateResults2BoundDominatesCat() precision:" + precision);
            System.out.println(this.getClass().getName() + ".consolidateResults2BoundDominatesCat() recall:" + recall);
            System.out.println(this.getClass().getName() + ".consolidateResults2BoundDominatesCat() f:" + f);

            File file = new File(fResults);
            // Writes the same temp2.txt as the boundary-led pipeline, so running both in one
            // directory leaves only the later dump.
            FileWriter fwTemp = new FileWriter(file.getAbsoluteFile().getParentFile().getAbsolutePath() + "\\temp2.txt");
            PrintWriter pwTemp = new PrintWriter(fwTemp);

            for (Segment s: vSegments){
                for (ResultElement r: s.vElements) {
                    pwTemp.println("t:" + r.toString());
                }
                pwTemp.flush();
            }
            pwTemp.close();
            fwTemp.close();

        } catch (Exception e){
            System.out.println(this.getClass().getName() + ".consolidateResults2CatDominatesBound() error:" + e);
            e.printStackTrace();
            System.exit(1);
        }


    }

    /**
     * Flattens the category-led segments into one list; every input token appears exactly once,
     * because the category grouping drops none.
     */
    public Vector<ResultElement> consolidateResults2CatDominatesBoundAsSequence (Vector<String> vText, Vector<String> vBoundaryLabels, Vector<String> vCategoryLabels, Vector<String> vPos) {
        Vector<ResultElement> vReply = new Vector<ResultElement>();
        Vector<Segment> vset = consolidateResults2CatDominatesBoundAsSegments (vText, vBoundaryLabels, vCategoryLabels, vPos);
        for (Segment seg: vset) {
            for (ResultElement re: seg.vElements) {
                vReply.add(re);
            }
        }
        return vReply;
    }


    /**
     * Category-led grouping for vector input; it builds elements the same way as the other vector
     * methods, then cuts segments on category changes.
     */
    public Vector<Segment> consolidateResults2CatDominatesBoundAsSegments(Vector<String> vText, Vector<String> vBoundaryLabels, Vector<String> vCategoryLabels,  Vector<String> vPos) {
        Vector<Segment> vSegments = new Vector<Segment>();
        ResultElement re;
        try{
            // The three main vectors must match in size, or the method returns null; vPos is read
            // by index without a size check.
            if (!(vText.size() == vBoundaryLabels.size() && vText.size() == vCategoryLabels.size())) {
                System.out.println(this.getClass().getName() + ".consolidateResults2CatDominatesBoundAsSegments() input data of different sizes detected (vText, vBoundaryLabels, vCategoryLabels)");
                return null;
            } else {
                //from above -- same loop start
                Vector<ResultElement> vReContent = new Vector<ResultElement>();
                for (int i = 0; i < vText.size(); i++) {
                    re = new ResultElement();
                    re.text = vText.get(i);
                    re.orgYSeg = "";
                    re.infYSeg = vBoundaryLabels.get(i);
                    re.orgYCat = "";
                    re.infYCat = vCategoryLabels.get(i);
                    re.resYCat = "";
                    re.resYSeg = "";
                    re.pos = vPos.get(i);
                    vReContent.add(re);
                }
                //from above -- same loop end


                //segment detection
                Segment currentSegment = null;
                int line = 0;
                // The same category-run rules as the file version: a new segment on "none", on a
                // category starting after "none", on a change of category, or on "none" after a
                // category; the run continues only while equal non-none categories repeat.
                for (int i = 0; i < vReContent.size(); i++) {
                    ResultElement reCurrent = vReContent.get(i);
                    if (i == 0) {
                        currentSegment = new Segment();
                        currentSegment.vElements.add(reCurrent);
                        vSegments.add(currentSegment);
                    } else {
                        ResultElement reBefore = vReContent.get(i - 1);
                        if (reBefore.infYCat.equalsIgnoreCase("none") && reCurrent.infYCat.equalsIgnoreCase("none")) {
                            //no category
                            currentSegment = new Segment();
                            currentSegment.vElements.add(reCurrent);
                            vSegments.add(currentSegment);
                        } else if (reBefore.infYCat.equalsIgnoreCase("none") && (!reCurrent.infYCat.equalsIgnoreCase("none"))) {
                            //category starts
                            currentSegment = new Segment();
                            currentSegment.vElements.add(reCurrent);
                            vSegments.add(currentSegment);

                        } else if ((!reBefore.infYCat.equalsIgnoreCase("none")) && (!reCurrent.infYCat.equalsIgnoreCase("none")) && (!reCurrent.infYCat.equalsIgnoreCase(reBefore.infYCat))) {
                            //different category
                            currentSegment = new Segment();
                            currentSegment.vElements.add(reCurrent);
                            vSegments.add(currentSegment);

                        } else if (reBefore.infYCat.equalsIgnoreCase("none") && (!reCurrent.infYCat.equalsIgnoreCase("none"))) {
                            //category starts
                            currentSegment = new Segment();
                            currentSegment.vElements.add(reCurrent);
                            vSegments.add(currentSegment);

                        } else if ((!reBefore.infYCat.equalsIgnoreCase("none")) && (!reCurrent.infYCat.equalsIgnoreCase("none")) && (reCurrent.infYCat.equalsIgnoreCase(reBefore.infYCat))) {
                            //same category
                            if (currentSegment == null) {
                                currentSegment = new Segment();
                                vSegments.add(currentSegment);
                            }
                            currentSegment.vElements.add(reCurrent);

                        } else {
                            // Handles a "none" category that follows a categorised token; the
                            // diagnostic line goes to standard output.
                            System.out.println("check2 other: " + reCurrent.text);
                            currentSegment = new Segment();
                            currentSegment.vElements.add(reCurrent);
                            vSegments.add(currentSegment);

                        }
                    }
                }
                //add category to each block
                for (Segment s : vSegments) {
                    // Each segment resolves its labels in place; the caller receives segments
                    // whose elements already hold resYSeg and resYCat.
                    s.reasonAboutSegmentBoundDominates();
                }
            }
        } catch (Exception e) {
            System.out.println(this.getClass().getName() + ".consolidateResults2CatDominatesBoundAsSegments() error:" + e);
            e.printStackTrace();
            System.exit(1);
        }
        return vSegments;
    }

    /**
     * Sums element counts over all segments. For the ambiguous-case segments this equals the
     * number of segments, since each holds one element.
     */
    public int getContentCount(Vector<Segment> segments) {
        int reply = 0;
        for (Segment seg: segments) {
            reply += seg.vElements.size();
        }
        return reply;
    }
}
