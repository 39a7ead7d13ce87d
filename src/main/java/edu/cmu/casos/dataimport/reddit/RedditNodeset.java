package edu.cmu.casos.dataimport.reddit;

import edu.cmu.casos.dataimport.EnumUtility.IEnumNodeset;
import edu.cmu.casos.metamatrix.NodesetType;

/**
 * An enumeration that defines all of the Reddit nodeset that will be created
 * during an import. Associated with each nodeset is the type of nodeset it is,
 * its ID and the RedditField used to determine the name of the node for that
 * nodeset.
 */
public enum RedditNodeset implements IEnumNodeset {
	AUTHOR(RedditField.author, NodesetType.Agent, "Author"),
	/**
	 * POST and COMMENT both use the id column, so nodes in both sets share one naming scheme.
	 */
	POST(RedditField.identifier, NodesetType.Event, "Post"),
	COMMENT(RedditField.identifier, NodesetType.Event, "Comment"),
	SUBREDDIT(RedditField.subreddit, NodesetType.Location, "Subreddit"),
	/**
	 * WORD nodes are built by name from the word parser; the body field here is only used if a
	 * line's WORD node were built through RedditDataLine.
	 */
	WORD(RedditField.body, NodesetType.Unknown, "Word");

	final RedditField nodeIdField;
	private final String id;
	private final NodesetType type;

	// ===============================================================

	private RedditNodeset(RedditField nodeIdField, NodesetType type, String id) {
		this.nodeIdField = nodeIdField;
		this.id = id;
		this.type = type;
	}

	@Override
	public NodesetType getType() {
		return this.type;
	}

	@Override
	public String getId() {
		return this.id;
	}
}
