package edu.cmu.casos.gui;

/** One pass in the pass list: its label, its number and the folder holding its texts. */
public class PassListItem {
	public String label;
	public int pass;
	public String directory;

	public PassListItem(String label, int pass) {
		this.label = label;
		this.pass = pass;
	}

	/**
	 * This is what the pass list shows, for example "1: Imported Text".
	 */
	public String toString() {
		return pass + ": " + label;
	}
}
