package edu.cmu.casos.dataimport.reddit;

import edu.cmu.casos.dataimport.EnumUtility.IEnumNetwork;
import edu.cmu.casos.dataimport.EnumUtility.IEnumNodeset;

/**
 * An enumeration that defines all of the Reddit networks that will be created
 * during an import. Each enumeration contains both a source and target nodeset
 * and information on whether or not it is a binary network. Each network also
 * contains an ID that will be used as the network ID and title.
 */
public enum RedditNetwork implements IEnumNetwork {
	/**
	 * Only the first seven networks are built per line; the DERIVED ones come from matrix products
	 * after import.
	 */
	POST_AUTHOR(RedditNodeset.POST, RedditNodeset.AUTHOR),
	POST_SUBREDDIT(RedditNodeset.POST, RedditNodeset.SUBREDDIT),
	POST_WORD(RedditNodeset.POST, RedditNodeset.WORD),
	COMMENT_AUTHOR(RedditNodeset.COMMENT, RedditNodeset.AUTHOR),
	COMMENT_POST(RedditNodeset.COMMENT, RedditNodeset.POST),
	COMMENT_SUBREDDIT(RedditNodeset.COMMENT, RedditNodeset.SUBREDDIT),
	COMMENT_WORD(RedditNodeset.COMMENT, RedditNodeset.WORD),
	DERIVED_AUTHOR_WORD_POST(RedditNodeset.AUTHOR, RedditNodeset.WORD, "Post"),
	DERIVED_AUTHOR_WORD_COMMENT(RedditNodeset.AUTHOR, RedditNodeset.WORD, "Comment"),
	DERIVED_AUTHOR_AUTHOR_COMMENT_ON_SAME_POST(RedditNodeset.AUTHOR, RedditNodeset.AUTHOR, "Comment on same Post"),
	DERIVED_AUTHOR_AUTHOR_POST_TO_SAME_SUBREDDIT(RedditNodeset.AUTHOR, RedditNodeset.AUTHOR, "Post to same Subreddit"),
	DERIVED_AUTHOR_AUTHOR_COMMENT_ON_POST(RedditNodeset.AUTHOR, RedditNodeset.AUTHOR, "Comment on Post")
	;

	final RedditNodeset source;
	final RedditNodeset target;
	final String id;

	// ===============================================================

	/**
	 * @param source
	 * @param target
	 * @param label
	 *            appended to the network ID if not empty.
	 */
	RedditNetwork(RedditNodeset source, RedditNodeset target, String label) {
		this.source = source;
		this.target = target;
		// For example, AUTHOR, WORD and "Post" give "Author x Word - Post"; derived-network code
		// finds graphs by these exact IDs.
		this.id = source.getId() + " x " + target.getId() + (label.isEmpty() ? "" : " - " + label);
	}

	RedditNetwork(RedditNodeset source, RedditNodeset target) {
		this(source, target, "");
	}

	@Override
	public IEnumNodeset getSource() {
		return this.source;
	}

	@Override
	public IEnumNodeset getTarget() {
		return this.target;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public boolean isBinary() {
		// All networks are binary, so a repeated edge between the same nodes is kept once.
		return true;
	}
}
