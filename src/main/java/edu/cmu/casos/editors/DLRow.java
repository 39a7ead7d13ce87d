package edu.cmu.casos.editors;

import java.awt.Color;

/**
 * One delete-list row: column 0 the "Delete?" flag, column 1 the word, plus the color the table
 * shows it in and the spelling suggestions found for it. Rows are equal when their words are.
 */
public class DLRow {
	private Boolean deleteStatus = Boolean.FALSE;
	private String word;
	private Color color = Color.WHITE;
	private String spellingSuggestions;

	public DLRow(String word) {
		this.word = word;
	}

	public Object getValue(int column) {
		// Every column other than 0 reads the word.
		return column == 0 ? deleteStatus : word;
	}

	public void setValue(int column, Object value) {
		if (column == 0) {
			// Column 0 takes a Boolean, any other column a String; another type throws
			// ClassCastException.
			deleteStatus = (Boolean) value;
		} else {
			word = (String) value;
		}
	}

	public String getWord() {
		return word;
	}

	public Boolean getDeleteStatus() {
		return deleteStatus;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void addSpellingSuggestions(String[] suggestions) {
		spellingSuggestions = String.join(", ", suggestions);
	}

	public String getSpellingSuggestions() {
		return spellingSuggestions;
	}

	public boolean equals(Object o) {
		// Equality and hashCode use only the word, so it must not be null, and two rows with one
		// word count as one.
		return o instanceof DLRow && word.equals(((DLRow) o).word);
	}

	public int hashCode() {
		return word.hashCode();
	}
}
