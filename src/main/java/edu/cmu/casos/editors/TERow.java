package edu.cmu.casos.editors;

import java.awt.Color;

/**
 * One thesaurus row of the Thesauri Editor: column 0 the "Select" flag, then the thesaurus cells,
 * with the spelling suggestions found for the conceptFrom (set 1) and conceptTo (set 2) cells.
 */
public class TERow extends Row {
	/**
	 * Indexed by table column: 1 for conceptFrom, 2 for conceptTo; index 0 is not used.
	 */
	private String[] spellingSuggestions = new String[3];

	public TERow(Object... cells) {
		super(cells);
	}

	public int getSize() {
		return values.size();
	}

	public void updateColor(Color color) {
		updateColor(color, true);
	}

	public void removeValue(int i) {
		// All three lists lose the cell, so they keep the same length.
		values.remove(i);
		colors.remove(i);
		altValues.remove(i);
	}

	public String getSpellingSuggestions(int set) {
		return spellingSuggestions[set];
	}

	public void addSpellingSuggestions(int set, String[] suggestions) {
		spellingSuggestions[set] = String.join(", ", suggestions);
	}
}
