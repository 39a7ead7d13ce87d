/*
 * Fixed set of variable transforms; toString returns the label so lists and tables show readable
 * text.
 */
package edu.cmu.casos.ora.gui.reports.panels.qap;

public enum Transform {
	NONE ("No transform"),
	SQUARED ("Squared"),
	LOG_NATURAL ("Natural log"),
	LOG_10 ("Log base 10"),
	SQRT ("Sqrt"),
	INVERT ("Invert");

	final String label;
	Transform(String label) {
		this.label = label;

	}

	@Override
	public String toString() {
		return label;
	}
}
