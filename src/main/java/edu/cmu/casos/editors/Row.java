package edu.cmu.casos.editors;

import java.awt.Color;
import java.util.ArrayList;

/**
 * One table row: its cell values (column 0 the Boolean selection flag in the editors), the color
 * each cell is shown in and the text its tool tip shows (the other file's value after a compare).
 */
public class Row {
	/** Index of the concept column in the rows of the concept list being viewed. */
	public static int conceptKey = -1;
	/**
	 * values, colors and altValues always have the same length: addValue grows all three together.
	 */
	protected ArrayList<Object> values = new ArrayList<Object>();
	protected ArrayList<Color> colors = new ArrayList<Color>();
	protected ArrayList<String> altValues = new ArrayList<String>();

	public Row(Object... cells) {
		for (Object cell : cells) {
			addValue(cell);
		}
	}

	public void addValue(Object value) {
		values.add(value);
		// A new cell starts white, with no tool tip.
		colors.add(Color.WHITE);
		altValues.add(null);
	}

	public Object getValue(int i) {
		return values.get(i);
	}

	public void setValue(int i, Object value) {
		values.set(i, value);
	}

	/**
	 * The value list itself; adding to it directly would leave colors and altValues shorter.
	 */
	public ArrayList getRow() {
		return values;
	}

	public Color getColor(int i) {
		return colors.get(i);
	}

	public void updateColorAtCell(Color color, int i) {
		// Colors one cell, including column 0 if i is 0.
		colors.set(i, color);
	}

	/** Colors every cell, or every cell but the selection flag in column 0. */
	public void updateColor(Color color, boolean withFirstColumn) {
		for (int i = withFirstColumn ? 0 : 1; i < colors.size(); i++) {
			colors.set(i, color);
		}
	}

	public String getAltValue(int i) {
		return altValues.get(i);
	}

	public void setAltValue(int i, String value) {
		altValues.set(i, value);
	}
}
