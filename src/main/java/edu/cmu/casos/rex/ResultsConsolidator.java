/*
 * Merges two tab-separated inference outputs, read line by line in lockstep: the text and segment
 * labels come from one file and the category labels from the other. consolidateResults2 buffers
 * the entries in a sliding window and calls reason ten positions from the tail to resolve each
 * final segment label from its neighbours. It writes entries from the head of the window and
 * accumulates counts in instance fields, from which precision, recall and F score are printed.
 * lineNumber is shared by all readers and is never reset.
 */
package edu.cmu.casos.rex;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.Vector;

public class ResultsConsolidator {
    int lineNumber = 0;
    int relevantAndRetrievedEntries = 0;
    int relavantEntries = 0;
    int retrievedEntries = 0;
    /**
     * Only policy 0 triggers any resolution in reason; for any other value reason does nothing.
     */
    int resolutionPolicy = 0;
    int RESOLUTION_POLICY_CAT_DOMINATES_SEGMENT = 0;
    int RESOLUTION_POLICY_SEGMETNT_DOMINATES_CAT = 1;
    public final static String baseDir = "";
    /**
     * Upper bound on lines read by consolidateResults2, checked against the shared lineNumber, so
     * earlier reads on the same instance use up part of it.
     */
    long limit = 2000000000;
    boolean printOnSchreen = false; 
    public static void main(String[] args) {
        ResultsConsolidator rc = new ResultsConsolidator();
        // consolidate without pos and without dictionary features
        rc.consolidateResults2("inference_results/results_nb_bound_noPos_noDict_500_1heldout.txt", 
                "inference_results/results_nb_class_noPos_noDict_500_1heldout.txt",
                "inference_results/consolidation_output.txt");
    }
    
    /**
     * Pairs the two lists by index; when their sizes differ nothing is paired and the counter
     * stays 0.
     */
    public void consolidateResults(String fSegment, String fCatLabels){
        try {
            Vector<ResultElement> vSeg = readResults(fSegment);
            Vector<ResultElement> vCats = readResults(fCatLabels);
            int counter = 0;
            if(vSeg.size() == vCats.size()){
                for(int i = 0; i < vSeg.size(); i++){
                    ResultElement reSeg = vSeg.get(i);
                    ResultElement reCats = vCats.get(i);
                    counter++;
                }
            } else {
                System.out.println(this.getClass().getName()+".consolidateResults() "+
                        "size of input data sets does not match");
            }
            System.out.println(this.getClass().getName()+".consolidateResults() "+
                    "counter:"+counter);
        } catch(Exception e){
            System.out.println(this.getClass().getName()+".consolidateResults() error:"+e);
            e.printStackTrace();
        }
    }
    
    private Vector<ResultElement> readResults(String fName){
        Vector<ResultElement> v = new Vector<ResultElement>();
        try {
            String line;
            FileReader frSegment = new FileReader(fName);
            LineNumberReader lnrSegment = new LineNumberReader(frSegment);
            while ((line = lnrSegment.readLine())!=null){
                lineNumber++;
                String[] sa = line.trim().split("\t");
                // Lines need at least five tab-separated fields; shorter ones are only reported,
                // and lineNumber counts them too.
                if(sa.length > 4){
                } else {
                    System.out.println(this.getClass().getName()+".readResults() "+
                            "line not correct: "+lineNumber +" :"+line);
                }                
            }
            lnrSegment.close();
            frSegment.close();
        } catch (Exception e){
            System.out.println(this.getClass().getName()+".readResults() "+
                    "error:"+e);
            e.printStackTrace();
        }
        return v;
    }
    
    /**
     * One merged input line; the res fields are filled by the reasoning methods and must be set
     * before the element is written.
     */
    private class ResultElement {
        String text;
        String orgYSeg;
        String infYSeg;
        String orgYCat;
        String infYCat;
        String resYCat;
        String resYSeg;
        boolean correct = false;
        
        public String toString(){
            return text;
        }
        
        /**
         * Dash-joined segment and category for the org, inf and res pairs, then the text after two
         * tabs.
         */
        public String getAsString(){
            return orgYSeg+"-"+orgYCat+"\t"
            +infYSeg +"-"+infYCat+"\t"
            +resYSeg +"-"+resYCat+"\t\t"
            +text;            
        }
    }
    
    public void consolidateResults2(String fSegment, String fCatLabels, String fResults){
        try {
            FileWriter fwResults = new FileWriter(fResults);
            PrintWriter pwResults = new PrintWriter(fwResults);            
            FileReader frSegment = new FileReader(fSegment);
            LineNumberReader lnrSegment = new LineNumberReader(frSegment);
            FileReader frCat = new FileReader(fCatLabels);
            LineNumberReader lnrCat = new LineNumberReader(frCat);
            LinkedList<ResultElement> llRes = new LinkedList<ResultElement>();
            
            boolean run = true;
            int reasoningDistance = 10;
            // Stops when either file runs out or the limit is reached, so the longer file's
            // remaining lines are ignored.
            while(run && lineNumber < limit){
                String lineSeg = lnrSegment.readLine();
                String lineCat = lnrCat.readLine();
                lineNumber++;
                if(lineSeg == null || lineCat == null){
                    run=false;
                } else {
                    String[] saSeg = lineSeg.trim().split("\t");
                    String[] saCat = lineCat.trim().split("\t");
                    // If either line has fewer than five fields, both are dropped; both readers
                    // have already advanced, so the files stay in step by line count.
                    if(saSeg.length > 4 && saCat.length > 4){
                        ResultElement re = new ResultElement();
                        // Column 0 of the segment file is the text; columns 1 and 2 of each file
                        // fill the org and inf fields.
                        re.text = saSeg[0];
                        re.orgYSeg = saSeg[1];
                        re.infYSeg = saSeg[2];
                        re.orgYCat = saCat[1];
                        re.infYCat = saCat[2];
                        llRes.add(re);
                        
                        // With ten elements index 0 is reasoned, with eleven index 1, and so on.
                        // Each new element is therefore resolved once nine elements follow it, and
                        // it may later be revised as a predecessor of the next two.
                        if(llRes.size() >= reasoningDistance){
                            reason(llRes, llRes.size() - reasoningDistance);
                        }
                        // At twenty-one elements the head is written, leaving twenty. By then the
                        // head is eleven positions before the last reasoned index, so no later
                        // step touches it.
                        if(llRes.size() > reasoningDistance*2){
                            ResultElement lastElement = llRes.poll();
                            writeResultElementToPrintStream(lastElement, pwResults);
                        }
                    }
                }
            }
            
            //final processing
            while (llRes.size() > 0){
                // Draining the window: while ten or more entries remain, index size-10 is reasoned
                // again before each head is written. Once fewer than ten remain, each head is
                // reasoned at index 0, with no predecessors, just before it is written.
                if(llRes.size() >= reasoningDistance){
                    reason(llRes, llRes.size() - reasoningDistance);
                } else {
                    reason(llRes, 0);
                }
                ResultElement lastElement = llRes.poll();
                writeResultElementToPrintStream(lastElement, pwResults);
            }
            

            lnrSegment.close();
            frSegment.close();
            lnrCat.close();
            frCat.close();
            pwResults.close();
            fwResults.close();
            // Float division, so zero retrieved or relevant entries gives NaN rather than an
            // exception. For example, 30 correct of 40 retrieved and 50 relevant gives precision
            // 0.75, recall 0.6 and f = 0.9/1.35, about 0.667.
            float precision = (float)relevantAndRetrievedEntries/(float)retrievedEntries;
            float recall = (float)relevantAndRetrievedEntries/(float)relavantEntries;
            float f = 2*precision*recall/(precision+recall);
            System.out.println(this.getClass().getName()+".consolidateResults() "+
                    "relevantAndRetrievedEntries:"+relevantAndRetrievedEntries);

            System.out.println(this.getClass().getName()+".consolidateResults() "+
                    "retrievedEntries:"+retrievedEntries);
            System.out.println(this.getClass().getName()+".consolidateResults() "+
                    "relavantEntries:"+relavantEntries);
            System.out.println(this.getClass().getName()+".consolidateResults() "+
                    "precision:"+precision);
            System.out.println(this.getClass().getName()+".consolidateResults() "+
                    "recall:"+recall);
            System.out.println(this.getClass().getName()+".consolidateResults() "+
                    "f:"+f);
        } catch(Exception e){
            System.out.println(this.getClass().getName()+".consolidateResults() "+
                    "error:"+e);
            e.printStackTrace();
        }
    }
    
    public void reason(LinkedList<ResultElement> ll, int currentPos){
        if(resolutionPolicy==RESOLUTION_POLICY_CAT_DOMINATES_SEGMENT){
            reasonCatDominatesSeg(ll, currentPos);
        }
    }
    
    public void reasonCatDominatesSeg(LinkedList<ResultElement> ll, int currentPos){
        // Predecessors must already hold resolved segment labels, since their resYSeg is compared
        // with equals; the increasing positions used by consolidateResults2 ensure this.
        ResultElement reCurrent = ll.get(currentPos);
        ResultElement reBefore = null;
        ResultElement reAfter = null;
        ResultElement reTwoBefore = null;
        
        // initializing
        if(currentPos > 0){
            reBefore = ll.get(currentPos - 1);
        }
        if(currentPos > 1){
            reTwoBefore = ll.get(currentPos - 2);
        }
        if(currentPos < ll.size() - 1){
            reAfter = ll.get(currentPos + 1);
        }

        // Resolution starts from the inferred labels, which also overwrites any result set by an
        // earlier call on the same element.
        reCurrent.resYSeg = reCurrent.infYSeg;
        reCurrent.resYCat = reCurrent.infYCat;
        if(reCurrent.infYCat.equals("none") && !reCurrent.infYSeg.equals("none")){
            // p(none)/p(none) does not exist
            reCurrent.resYCat = reCurrent.infYCat;
            reCurrent.resYSeg ="none"; 
            
            if(reTwoBefore != null){
                if(reCurrent.resYSeg.equals("none") && !reTwoBefore.resYSeg.equals("none")){
                }
            }            
        }
        
        if(reBefore != null){
            if(reBefore.resYSeg.equals("none") && !reCurrent.resYSeg.equals("none")){
            }
        }
        
        if(reTwoBefore != null && reBefore != null){
            // The two rewrites below cannot both apply in one call, since the first leaves
            // reBefore at 1 and the second needs it to be none.
            if(reTwoBefore.resYSeg.equals("none") && reBefore.resYSeg.equals("2")){
                // p(none)/p(2) => p(1)/p(2)
                reBefore.resYSeg = "1";
            }
            if(reTwoBefore.resYSeg.equals("2") && reBefore.resYSeg.equals("none")){
                // p(2)/p(none) => p(2)/p(3) 
                reTwoBefore.resYSeg = "3";
            }
        }
    }

    /**
     * Variant rule set that also repairs a predecessor that has a category but no segment: it
     * becomes 0 when the current line is none and 1 otherwise. Its rules run only when currentPos
     * is above 2, and they run in order. A 1 set by the first rule cannot be turned into 0 by the
     * last rule in the same call, since that rule needs the current line to be none.
     */
    public void reasonCatDominatesSeg02(LinkedList<ResultElement> ll, int currentPos){
        ResultElement reCurrent = ll.get(currentPos);
        ResultElement reBefore = null;
        ResultElement reAfter = null;
        ResultElement reTwoBefore = null;
        ResultElement reThreeBefore = null;
        
        // initializing
        if(currentPos > 0){
            reBefore = ll.get(currentPos - 1);
        }
        if(currentPos > 2){
            reTwoBefore = ll.get(currentPos - 2);
            reThreeBefore = ll.get(currentPos - 3);
        }
        
        if(currentPos < ll.size() - 1){
            reAfter = ll.get(currentPos + 1);
        }
        // current state is predicted by the model. No action needed
        reCurrent.resYSeg = reCurrent.infYSeg;
        reCurrent.resYCat = reCurrent.infYCat;
            
        // correcting the line short before
        if(reTwoBefore != null && reBefore != null){
            if(!reBefore.infYCat.equals("none") && reBefore.infYSeg.equals("none")){
                // p(none) follows p(1|1|2) => p(1|1|2):p(none|1)
                if(reCurrent.resYSeg.equals("none")){
                    reBefore.resYSeg = "0";
                } else {
                    reBefore.resYSeg = "1";
                }
            }
            // For example, none, then 2, then a non-none current line turns the middle 2 into 1.
            if(reTwoBefore.resYSeg.equals("none") && reBefore.resYSeg.equals("2")){
                // p(none)/p(2) => p(1)/p(2)
                if(!reCurrent.resYSeg.equals("none")){
                    reBefore.resYSeg = "1";
                }
            }
            if(reTwoBefore.resYSeg.equals("2") && reBefore.resYSeg.equals("none")){
                // p(2)/p(none) => p(2)/p(3) 
                reTwoBefore.resYSeg = "3";
            }
            if(reTwoBefore.resYSeg.equals("none") && reBefore.resYSeg.equals("1")){
                // p(none)/p(1)/p(none) => p(none)/p(0)/p(none)
                if(reCurrent.resYSeg.equals("none")){
                    reBefore.resYSeg = "0";
                }
            }
        }
    }
    
    /**
     * An entry counts as retrieved when its resolved segment is not none, and as relevant when its
     * org segment is not none. It counts as correct when it is relevant and both resolved labels
     * equal the org ones. One line of seven tab-separated columns is then written.
     */
    public void writeResultElementToPrintStream(ResultElement re, PrintWriter pw){
        if(printOnSchreen){
            // lineNumber here counts input lines read so far, which runs ahead of this element
            // because of the window.
            System.out.println(this.getClass().getName()+".writeResultElementToPrintStream() "+
                    "re.getAsString() "+lineNumber +" "+re.getAsString());
        }
        if(!re.resYSeg.equals("none")){
            retrievedEntries++;
        }
        if(!re.orgYSeg.equals("none")){
            relavantEntries++;
            if(re.resYSeg.equals(re.orgYSeg) && re.resYCat.equals(re.orgYCat)){
                relevantAndRetrievedEntries++;
            }
        }
        
        pw.print(re.text);
        pw.print("\t");
        
        pw.print(re.orgYSeg);
        pw.print("\t");
        pw.print(re.infYSeg);
        pw.print("\t");
        
        pw.print(re.orgYCat);
        pw.print("\t");
        pw.print(re.infYCat);
        pw.print("\t");
        
        pw.print(re.resYSeg);
        pw.print("\t");
        pw.print(re.resYCat);
        
        pw.println();
      }
}
