package edu.cmu.casos.dataimport.reddit;

import edu.cmu.casos.gui.util.IToolTipProvider;

/**
 * An enumeration that allows a user to select what type of Reddit files they
 * want to import. Each format type contains both the label displayed and a
 * tooltip describing that format type.
 */
public enum RedditFileFormat implements IToolTipProvider {
	/**
	 * The label is also returned by toString, so it is the text shown wherever this format is
	 * listed.
	 */
	POST("Post file(s)", "<html>Posts (one per line) by one or more authors."),
	COMMENT("Comment file(s)", "<html>Comments (one per line) by one or more authors");

	final String label;
	final String description;

	// ===============================================================

	private RedditFileFormat(String label, String description) {
		this.label = label;
		this.description = description;
	}

	@Override
	public String toString() {
		return label;
	}

	@Override
	public String getToolTipText() {
		return description;
	}
}
