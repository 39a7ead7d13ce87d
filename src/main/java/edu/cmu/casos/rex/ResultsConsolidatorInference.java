/*
 * Reads a segment-label result file and a category-label result file in lockstep and pairs each
 * line into the inner ResultElement. These are buffered in a sliding window, where a rule-based
 * pass resolves each element's segment and category labels. Each element is then written to a
 * "long" file with every element and a "short" file without elements resolved to none/none. While
 * writing, counts of retrieved, relevant and relevant-and-retrieved entries build up. main runs
 * only consolidateResults2, and lineNumber is shared by the reading methods.
 */
package edu.cmu.casos.rex;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.Vector;

public class ResultsConsolidatorInference {
    /**
     * Never reset, so it keeps counting across calls, and limit is compared against it.
     */
    int lineNumber = 0;
    /**
     * Each element passes through writeResultElementToPrintStream twice, once per output, so it is
     * counted twice.
     */
    int relevantAndRetrievedEntries = 0;
    int relavantEntries = 0;
    int retrievedEntries = 0;
    /**
     * Only policy 0 resolves labels in reason(); with any other value resYSeg stays null and
     * writing throws.
     */
    int resolutionPolicy = 0;
    int RESOLUTION_POLICY_CAT_DOMINATES_SEGMENT=0;
    int RESOLUTION_POLICY_SEGMETNT_DOMINATES_CAT=1;
    public static final String baseDir = "C:/Documents and Settings/user/My Documents/rex/data";
    /**
     * 200000000 * 10 = 2,000,000,000 still fits in an int, so the product does not overflow before
     * widening.
     */
    long limit = 200000000*10;
    
    boolean printOnSchreen=false;
    

    public static void main(String[] args) {	
	
	 ResultsConsolidatorInference rc = new ResultsConsolidatorInference();	
	 rc.consolidateResults2("C:/Documents and Settings/user/My Documents/rex/data/inference_results/filesForConsolidation/results_learnWithAll_500_posagg_dicthard_fullText_bound.txt","C:/Documents and Settings/user/My Documents/rex/data/inference_results/filesForConsolidation/results_learnWithAll_500_posagg_dicthard_fullText_class.txt","C:/Documents and Settings/user/My Documents/rex/data/inference_results/consolidation_output.txt");
	 
    }

    /**
     * Checks only that both reads return equally many elements, then counts the pairs.
     */
    public void consolidateResults(String fSegment, String fCatLabels) {
	try {
	    Vector<ResultElement> vSeg = readResults(fSegment);
	    Vector<ResultElement> vCats = readResults(fCatLabels);
	    int counter = 0;
	    if (vSeg.size() == vCats.size()) {
		for (int i = 0; i < vSeg.size(); i++) {
		    ResultElement reSeg = vSeg.get(i);
		    ResultElement reCats = vCats.get(i);
		    counter++;

		}
	    } else {
		System.out.println(this.getClass().getName()
			+ ".consolidateResults() size of input data sets does not match");
	    }
	    System.out.println(this.getClass().getName()
		    + ".consolidateResults() counter:" + counter);
	} catch (Exception e) {
	    System.out.println(this.getClass().getName()
		    + ".consolidateResults() error:" + e);
	    e.printStackTrace();
	    System.exit(1);
	}
    }

    /**
     * Reports each line with fewer than five tab fields, giving the running lineNumber.
     */
    private Vector<ResultElement> readResults(String fName) {
	Vector<ResultElement> v = new Vector<ResultElement>();
	try {
	    FileReader frSegment = new FileReader(fName);
	    LineNumberReader lnrSegment = new LineNumberReader(frSegment);
	    String line;

	    while ((line = lnrSegment.readLine()) != null) {
		lineNumber++;
		String[] sa = line.trim().split("\t");
		if (sa.length > 4) {

		} else {
		    System.out.println(this.getClass().getName()
			    + ".readResults() line not correct: " + lineNumber
			    + " :" + line);
		}
	    }

	    lnrSegment.close();
	    frSegment.close();
	} catch (Exception e) {
	    System.out.println(this.getClass().getName()
		    + ".readResults() error:" + e);
	    e.printStackTrace();
	    System.exit(1);
	}
	return v;
    }

    /**
     * Within this file this private class hides the package-level ResultElement of the same name.
     */
    private class ResultElement {
	String text;
	String ySeg;
	String yCat;

	String resYCat;
	String resYSeg;
	String pos;
	boolean correct = false;

	@Override
	public String toString() {
	    return text;
	}

	public String getAsString(){
	   return ySeg + "-"+ yCat+"\t"+ resYSeg+"-"+resYCat+"\t\t"+ text;   
	}
    }

    public void consolidateResults2(String fSegment, String fCatLabels,
	    String fResults) {
	try {

	    // The two output names are fResults with "long.txt" or "short.txt" appended.
	    FileWriter fwResultsWithNoneDoubles = new FileWriter(fResults+"long.txt");
	    FileWriter fwResultsNoNoneDoubles = new FileWriter(fResults+"short.txt");;
	    
	    PrintWriter pwResultsWithNoneDoubles = new PrintWriter(fwResultsWithNoneDoubles);
	    PrintWriter pwResultsNoNoneDoubles = new PrintWriter(fwResultsNoNoneDoubles);
	    
	    FileReader frSegment = new FileReader(fSegment);
	    LineNumberReader lnrSegment = new LineNumberReader(frSegment);
	    FileReader frCat = new FileReader(fCatLabels);
	    LineNumberReader lnrCat = new LineNumberReader(frCat);

	    LinkedList<ResultElement> llRes = new LinkedList<ResultElement>();
	    String lineSeg;
	    String lineCat;
	    
	    boolean run=true;
	    
	    int reasoningDistance=10;
	    
	    
	    // elements are reasoned about once reasoningDistance newer ones are buffered,
	    // and written out once the buffer holds more than twice that many
	    while (run && lineNumber<limit){
		// Both files must stay aligned line by line; the loop stops as soon as either one is
		// exhausted.
		lineSeg = lnrSegment.readLine();
		lineCat = lnrCat.readLine();
		
		lineNumber++;
		if (lineSeg != null && lineCat != null) {
		    String[] saSeg = lineSeg.trim().split("\t");
		    String[] saCat = lineCat.trim().split("\t");

		    // Lines with four or fewer fields in either file are skipped, but lineNumber still
		    // counts them. Text and segment come from the segment file, and category and POS from
		    // the category file.
		    if (saSeg.length > 3 && saCat.length > 3) {

			ResultElement re = new ResultElement();
			re.text = saSeg[0];
			re.ySeg = saSeg[1];
			re.yCat = saCat[1];
			re.pos = saCat[3];
			llRes.add(re);
			
			// With 21 buffered elements, reasoning runs at index 11, and then the oldest is
			// written, leaving 20. So each element is resolved while its two earlier neighbours
			// are still buffered and can be rewritten.
			if( llRes.size()>=reasoningDistance){
		        reason(llRes, llRes.size()-reasoningDistance);					
			}
			
			if(llRes.size()> reasoningDistance*2){
			ResultElement lastElement = llRes.poll();			
			writeResultElementToPrintStream(lastElement, pwResultsWithNoneDoubles, true);	
			writeResultElementToPrintStream(lastElement, pwResultsNoNoneDoubles, false);
			}

			
		    }

		} else {
		    run = false;
		}
	    }
	    // Drains the rest of the buffer. Once fewer than ten remain, the element reasoned about is
	    // the one written next at index 0, which has no earlier buffered neighbours.
	    while(llRes.size()>0){
		
		if( llRes.size()>=reasoningDistance){
	        reason(llRes, llRes.size()-reasoningDistance);					
		}else{
			reason(llRes, 0);	
		}
		
		ResultElement lastElement = llRes.poll();			
		writeResultElementToPrintStream(lastElement, pwResultsWithNoneDoubles, true);	
		writeResultElementToPrintStream(lastElement, pwResultsNoNoneDoubles, false);
	    }

	    lnrSegment.close();
	    frSegment.close();
	    lnrCat.close();
	    frCat.close();
	    
	    pwResultsWithNoneDoubles.close();
	    pwResultsNoNoneDoubles.close();
	    
	    fwResultsWithNoneDoubles.close();
	    fwResultsNoNoneDoubles.close();

	} catch (Exception e) {
	    System.out.println(this.getClass().getName()
		    + ".consolidateResults() error:" + e);
	    e.printStackTrace();
	    System.exit(1);
	}
    }
    
    public void reason(LinkedList<ResultElement> ll, int currentPos){
	
	if(resolutionPolicy==RESOLUTION_POLICY_CAT_DOMINATES_SEGMENT){
	    reasonCatDominatesSeg(ll, currentPos);		
	}
    }
    
    /**
     * Resets the current element's resolved labels to its raw ones and, under this policy, drops
     * its segment when its category is "none". It then repairs the previous element from the
     * resolved labels of the two before it. That relies on those neighbours having been reasoned
     * already, which the in-order calls from consolidateResults2 provide.
     */
    public void reasonCatDominatesSeg(LinkedList<ResultElement> ll, int currentPos){
	ResultElement reCurrent = ll.get(currentPos);
	
	ResultElement reBefore = null;
	ResultElement reAfter = null;
	ResultElement reTwoBefore = null;
	
	if(currentPos>0)reBefore = ll.get(currentPos-1);
	if(currentPos>1){
	    reTwoBefore = ll.get(currentPos-2);
	}
	
	if(currentPos<ll.size()-1)reAfter = ll.get(currentPos+1);
   
	reCurrent.resYSeg=reCurrent.ySeg;
	reCurrent.resYCat=reCurrent.yCat;
	

	// For example, category "none" with segment "2" resolves to segment "none" and category
	// "none".
	if(reCurrent.yCat.equals("none")){
	    if(!reCurrent.ySeg.equals("none")){
		reCurrent.resYCat=reCurrent.yCat;
		reCurrent.resYSeg="none";
		if(reTwoBefore!=null){
		    if(reCurrent.resYSeg.equals("none")){
			if(!reTwoBefore.resYSeg.equals("none")){	
			}	
		    }
		}
	    }
	}

	if(reBefore!=null){
	    if(reBefore.resYSeg.equals("none")){
		if(!reCurrent.resYSeg.equals("none")){		    
		}	
	    }	
	    
	}
	
	// Resolved segments none, 2 turn the 2 into an opening "1", and 2, none turn the earlier 2
	// into a closing "3".
	if(reTwoBefore!=null && reBefore!=null){
	    if(reTwoBefore.resYSeg.equals("none")){
		if(reBefore.resYSeg.equals("2")){
		    reBefore.resYSeg="1";
		}	
	    }
	    
	    if(reTwoBefore.resYSeg.equals("2")){
		if(reBefore.resYSeg.equals("none")){
		    reTwoBefore.resYSeg="3";
		}
	    }	
	}

	
    }
    
    
    /**
     * Earlier neighbours are set only from index 3 onward. An earlier element with a category but
     * no segment becomes "0" if the current one resolves to none, and "1" otherwise. A "2" after
     * "none" opens as "1" only if the current element is not none, and a "1" between two nones
     * becomes "0".
     */
    public void reasonCatDominatesSeg02(LinkedList<ResultElement> ll, int currentPos){
	ResultElement reCurrent = ll.get(currentPos);
	
	ResultElement reBefore = null;
	ResultElement reAfter = null;
	ResultElement reTwoBefore = null;
	ResultElement reThreeBefore = null;
	
	if(currentPos>0)reBefore = ll.get(currentPos-1);
	if(currentPos>2){
	    reTwoBefore = ll.get(currentPos-2);
	    reThreeBefore = ll.get(currentPos-3);
	  }
	if(currentPos<ll.size()-1)reAfter = ll.get(currentPos+1);
   
	reCurrent.resYSeg=reCurrent.ySeg;
	reCurrent.resYCat=reCurrent.yCat;

	if(reTwoBefore!=null && reBefore!=null){
	    
	    if(!reBefore.yCat.equals("none") && reBefore.ySeg.equals("none")){
		if(reCurrent.resYSeg.equals("none")){
		    reBefore.resYSeg="0";	
		}else{
		    reBefore.resYSeg="1";
		}    
		}	
	    
	    
	    if(reTwoBefore.resYSeg.equals("none")){
		if(reBefore.resYSeg.equals("2")){
		    if(!reCurrent.resYSeg.equals("none")){
			reBefore.resYSeg="1";
		    }
		    
		}	
	    }
	    
	    if(reTwoBefore.resYSeg.equals("2")){
		if(reBefore.resYSeg.equals("none")){
		    reTwoBefore.resYSeg="3";
		}
	    }
	    
	    if(reTwoBefore.resYSeg.equals("none")){
		if(reBefore.resYSeg.equals("1")){
		   if( reCurrent.resYSeg.equals("none")){
		       reBefore.resYSeg="0";
		   }
		}
	    }	
	    
	      	
	}

	
    }
 
    /**
     * A resolved segment other than "none" counts as retrieved, and an original segment other than
     * "none" counts as relevant. It counts as both when the resolved segment and category both
     * equal the original ones. Output: text, segment, category, resolved segment-category, POS.
     */
    public void writeResultElementToPrintStream(ResultElement re, PrintWriter pw, boolean includeNoneNone){
	
	if(printOnSchreen)System.out.println(this.getClass().getName()+".writeResultElementToPrintStream() re.getAsString() "+lineNumber+" "+re.getAsString());
	if(!re.resYSeg.equals("none")){
	    retrievedEntries++;
	}
	
	if(!re.ySeg.equals("none")){
	    relavantEntries++;
	    if(re.resYSeg.equals(re.ySeg) && re.resYCat.equals(re.yCat)){
		relevantAndRetrievedEntries++;
	    }
	}
	
	if(includeNoneNone){
	    pw.print(re.text);
	    pw.print("\t");
	    pw.print(re.ySeg);
	    pw.print("\t");
	    pw.print(re.yCat);
	    pw.print("\t");
	    
	    pw.print(re.resYSeg);
	    pw.print("-");
	    pw.print(re.resYCat);
	    
	    pw.print("\t");
	    pw.print(re.pos);
	    pw.println();
	    
	} else {
	    // The short output leaves out elements resolved to none in both segment and category.
	    if(re.resYSeg.equals("none") && re.resYCat.equals("none")){
		
	    }else{
		
		    pw.print(re.text);
		    pw.print("\t");
		    pw.print(re.ySeg);
		    pw.print("\t");
		    pw.print(re.yCat);
		    pw.print("\t");
		    
		    pw.print(re.resYSeg);
		    pw.print("-");
		    pw.print(re.resYCat);
		    
		    pw.print("\t");
		    pw.print(re.pos);
		    pw.println();
		
	    }
	    
	}
	    
    }
}
