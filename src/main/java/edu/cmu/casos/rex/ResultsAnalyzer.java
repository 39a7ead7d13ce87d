/*
 * Reads tab-separated token lines from a fixed file, groups them into labelled segments, rates how
 * well each segment's inferred labels match the original ones, and writes one line per segment.
 * The constructor runs readInput, identifySegments and saveResults in that order, because each
 * step uses the vectors the previous one filled. Original label "0" is a one-token segment, while
 * "1", "2" and "3" open, continue and close a longer one. Tokens with any other label lie outside
 * segments, and runs of mislabelled tokens there become "overfitting" segments. Errors are printed
 * and end the JVM.
 */
package edu.cmu.casos.rex;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.Vector;

public class ResultsAnalyzer {

    Vector<ShortTextElement> vTextElements = new Vector<ShortTextElement>();
    Vector<NerSegment> vNerSegments = new Vector<NerSegment>();
    Vector<NerSegment> vNerSegmentsOverfitting = new Vector<NerSegment>();

    public static void main(String[] args) {
	new ResultsAnalyzer();
    }

    public ResultsAnalyzer() {
	readInput("e:/analysis input.txt");
	identifySegments();
	saveResults("e:/analysis results.txt");
    }

    public void readInput(String fileName) {
	try {

	    FileReader fr = new FileReader(fileName);
	    LineNumberReader lnr = new LineNumberReader(fr);
	    String line;
	    while ((line = lnr.readLine()) != null) {
		line = line.trim();
		if (line.length() > 0) {
		    String[] sa = line.split("\t");
		    // Only lines with six or more tab fields are kept, and only the first three fields are
		    // read.
		    if (sa.length > 5) {
			ShortTextElement ste = new ShortTextElement();
			ste.text = sa[0].trim();

			ste.orgLabel = sa[1].trim();
			ste.inferredLabel = sa[2].trim();
			vTextElements.add(ste);
		    }
		}
	    }

	    lnr.close();
	    fr.close();

	    System.out.println(this.getClass().getName()
		    + ".analyzeResults() v.size: " + vTextElements.size());
	} catch (Exception e) {
	    System.out.println(this.getClass().getName()
		    + ".analyzeResults() error: " + e);
	    e.printStackTrace();
	    System.exit(1);
	}
    }

    public void identifySegments() {
	try {
	    NerSegment currentSegment = null;
	    NerSegment currentSegmentOverfitting = null;
	    ShortTextElement te;
	    for (int i = 0; i < vTextElements.size(); i++) {
		te = vTextElements.get(i);
		// A "0" is complete at once, so it is categorised and stored immediately.
		if (te.orgLabel.equals("0")) {
		    currentSegment = new NerSegment();
		    currentSegment.vElements.add(te);
		    currentSegment.determineCategory();
		    vNerSegments.add(currentSegment);
		    currentSegmentOverfitting = null;

		} else if (te.orgLabel.equals("1")) {
		    // An opened segment is stored only when a "3" closes it; if another opening or an
		    // outside label comes first, it is dropped.
		    currentSegment = new NerSegment();
		    currentSegment.vElements.add(te);
		    currentSegmentOverfitting = null;

		} else if (te.orgLabel.equals("2")) {
		    // A "2" or "3" needs an open segment before it; otherwise currentSegment is null, and
		    // the NullPointerException is caught and ends the run.
		    currentSegment.vElements.add(te);
		    currentSegmentOverfitting = null;

		} else if (te.orgLabel.equals("3")) {
		    currentSegment.vElements.add(te);
		    currentSegment.determineCategory();
		    vNerSegments.add(currentSegment);
		    currentSegmentOverfitting = null;

		} else {
		    // Consecutive outside tokens whose inferred label differs from the original form one
		    // overfitting segment, and a matching token ends the run; for example, mismatch,
		    // mismatch, match gives one two-token segment.
		    currentSegment = null;
		    if (!te.inferredLabel.equals(te.orgLabel)) {
			if (currentSegmentOverfitting == null) {
			    currentSegmentOverfitting = new NerSegment();
			    currentSegmentOverfitting.vElements.add(te);
			    currentSegmentOverfitting.cat = "overfitting";
			    vNerSegmentsOverfitting
				    .add(currentSegmentOverfitting);
			} else {
			    currentSegmentOverfitting.vElements.add(te);
			}
		    } else {
			currentSegmentOverfitting = null;
		    }

		}

	    }

	} catch (Exception e) {
	    System.out.println(this.getClass().getName()
		    + ".identifySegments() error: " + e);
	    e.printStackTrace();
	    System.exit(1);
	}
    }

    public void saveResults(String fName) {
	try {
	    FileWriter fw = new FileWriter(fName);
	    PrintWriter pw = new PrintWriter(fw);
	    // All labelled segments are written first, then all overfitting ones.
	    for (NerSegment ns : vNerSegments) {
		pw.println(ns.getStringRepresentation());
	    }

	    for (NerSegment ns : vNerSegmentsOverfitting) {
		pw.println(ns.getStringRepresentation());
	    }

	    pw.close();
	    fw.close();
	} catch (Exception e) {
	    System.out.println(this.getClass().getName()
		    + ".saveResults() error: " + e);
	    e.printStackTrace();
	    System.exit(1);
	}
    }

    class ShortTextElement {
	String text;
	String orgLabel;
	String inferredLabel;
	String category;

	public ShortTextElement() {
	}
    }

    class NerSegment {
	String cat;
	Vector<ShortTextElement> vElements = new Vector<ShortTextElement>();

	public NerSegment() {
	}

	/**
	 * Layout: token texts, a tab, a quote and the original labels, a tab, a quote and the inferred
	 * labels, a tab, then the category; each list is space-separated.
	 */
	public String getStringRepresentation() {
	    StringBuffer sb = new StringBuffer();
	    for (ShortTextElement te : vElements) {
		sb.append(te.text);
		sb.append(" ");
	    }
	    sb.append("\t");
	    sb.append("'");
	    for (ShortTextElement te : vElements) {
		sb.append(te.orgLabel);
		sb.append(" ");
	    }
	    sb.append("\t");
	    sb.append("'");
	    for (ShortTextElement te : vElements) {
		sb.append(te.inferredLabel);
		sb.append(" ");
	    }
	    sb.append("\t");
	    sb.append(cat);
	    return sb.toString();
	}

	/**
	 * One matching and one mismatching token give "partially correct"; for example, original 1 2 3
	 * against inferred 1 2 none.
	 */
	public void determineCategory() {
	    boolean allCorrect = true;
	    boolean allIncorrect = true;
	    for (ShortTextElement te : vElements) {
		if (te.orgLabel.equals(te.inferredLabel)) {
		    allIncorrect = false;
		} else {
		    allCorrect = false;
		}
	    }
	    if (allCorrect) {
		cat = "correct";
	    } else if (allIncorrect) {
		cat = "incorrect";
	    } else {
		cat = "partially correct";
	    }

	}

    }
}
