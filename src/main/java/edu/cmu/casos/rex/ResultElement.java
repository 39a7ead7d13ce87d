/*
 * Holds one token's text with its original, inferred and resolved segment and category labels.
 * Equality and hashing use only the trimmed text, resolved segment and resolved category, so those
 * three must be non-null before either is called.
 */
package edu.cmu.casos.rex;

public class ResultElement {

    String text;
    String orgYSeg;
    String infYSeg;
    String orgYCat;
    String infYCat;
    String resYCat;
    String resYSeg;
    String pos;
    String infYSegUnrepaired;
    boolean correct = false;

    @Override
    public String toString() {
	return text;
    }

    public String getAsString() {
	return orgYSeg + "-" + orgYCat + "\t" + infYSeg + "-" + infYCat + "\t"
		+ resYSeg + "-" + resYCat + "\t\t" + text;
    }

    @Override
    public int hashCode() {
	String s = text.trim() + resYSeg.trim() + resYCat.trim();
	return s.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
	boolean reply = false;
	if (obj instanceof ResultElement) {
	    ResultElement reOther = (ResultElement) obj;
	    reply = reOther.hashCode() == hashCode();
	}
	return reply;
    }

}
