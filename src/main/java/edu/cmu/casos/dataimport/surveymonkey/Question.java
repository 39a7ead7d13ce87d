/*
 * A survey question identified by its header text with any choice suffix removed. Every column of
 * one multi-choice question therefore gives an equal Question. Equality, hashing and ordering all
 * use that text.
 */
package edu.cmu.casos.dataimport.surveymonkey;

public class Question implements Comparable<Question> {
	private final String text;
	
	public Question(String text) {
		this.text = FormatAnalyzer.getXlsPlusHeaderQuestion(text);
	}
	
	public String getText() {
		return text;
	}

	
	public int hashCode() {
		return text.hashCode();
	}
	

	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof Question)) {
			return false;
		}
		return text.equals(((Question) obj).text);
	}

	public String toString() {
		return text;
	}

	public int compareTo(Question other) {
		return text.compareTo(other.text);
	}

}
