/*
 * Ways survey answers are interpreted. toString returns a readable label for display.
 */
package edu.cmu.casos.dataimport.surveymonkey;

public enum ResponseValueType {
	NODE_ID("Node IDs"), RANKING("Rankings"), LINK_WEIGHTS("Link weights");

	String label;
	
	private ResponseValueType(String label) {
		this.label = label;
	}
	
	public String toString() {
		return label;
	}
	
}
