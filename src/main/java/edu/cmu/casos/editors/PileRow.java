package edu.cmu.casos.editors;

import java.util.StringTokenizer;

/**
 * PileRow contains the concept pair and the concept status
 * A concept status names the pile category. Three methods are provided to
 * check for the status - similar, different, unknown.
 */
public class PileRow implements Comparable {
	//default value false
	private Boolean similar;
	
	//default value false
	private Boolean different;
	
	private String conceptPair;
	
	/**
	 * s and d must not be null, because the other methods unbox them.
	 */
	public PileRow (Boolean s, Boolean d, String c) {
		this.similar = s;
		this.different = d;
		this.conceptPair = c;
	}
	
	public PileRow (String c) {
		this(false, false, c);
	}
	
	public PileRow() {
		this(false, false, "");
	}
	
	public String getConceptPair() {
		return this.conceptPair;
	}
	
	public Boolean isDifferent() {
		return this.different;
	}
	
	public Boolean isSimilar() {
		return this.similar;
	}
	
	public boolean isUnknown() {
		if ((this.similar == false) && (this.different == false)) 
			return true;
		else return false;
	}
	
	public void setConceptPair(String c) {
		this.conceptPair = c;
	}

	/**
	 * Toggles the similar flag when status is 0, otherwise the different flag;
	 * turning one flag on turns the other off.
	 * @param status
	 */
	public void setConceptStatus(int status){
		// Status 0 toggles similar; any other value toggles different. Example: on a "different"
		// row, 0 gives similar; 0 again clears both, so the row is unknown.
		if (status == 0) {
			this.similar = !this.similar;
			if(this.similar)
				this.different = false;
		}
		else {
			this.different = !this.different;
			if(this.different)
				this.similar = false;
		}
	}
	
	public String toString() {
		StringBuffer csvFormat = new StringBuffer();
		if (this.isUnknown())
			csvFormat.append("unknown,");
		else if (similar)
			csvFormat.append("similar,");
		else
			csvFormat.append("different,");
		// Example: similar row "a b" gives "similar,a,b". An empty pair gives "unknown,".
		StringTokenizer tokenizer = new StringTokenizer(this.conceptPair, " ");
		while(tokenizer.hasMoreTokens()) {	//space separated terms become comma separated
			String term = tokenizer.nextToken();
			if (tokenizer.hasMoreTokens() == true){
				csvFormat.append(term+",");
			}
			else {
				csvFormat.append(term);
			}
		}
		return csvFormat.toString();
	}

	/**
	 * Equality and hashCode use only the concept pair, so rows with the same pair but a different
	 * status are equal. obj must be a PileRow.
	 */
	public boolean equals(Object obj)
	{
		return (obj == null) ? false : conceptPair.equals(((PileRow) obj).getConceptPair());
	}

	public int compareTo(Object other)
	{
		// null compares as equal.
		if (other == null) return 0;
		PileRow otherPileRow = (PileRow) other;
		return conceptPair.compareTo(otherPileRow.getConceptPair());
	}

	public int hashCode() { return conceptPair.hashCode(); }
}
