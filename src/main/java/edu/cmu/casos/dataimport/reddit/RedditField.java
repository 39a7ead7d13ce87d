package edu.cmu.casos.dataimport.reddit;

/**
 * An enumeration that defines all of the fields used by data files. Associated
 * with each RedditField an indication exists as to whether or not it must be
 * contained in a data file in order to be able to import from it. Each
 * RedditField also contains an ID that will be used to create any attributes
 * that involve it and a class that represents the value contained in the field.
 * If no ID is specified the RedditField name will be used.
 */
public enum RedditField {
	/**
	 * identifier overrides its id to "id", so the data file column and any attribute built from it
	 * are named "id", not "identifier".
	 */
	author(String.class, true), identifier("id", String.class, true),
	body(String.class, false), created_utc(String.class, false), distinguished(String.class, false),
	edited(Boolean.class, false), is_submitter(Boolean.class, false), link_id(String.class, false),
	parent_id(String.class, false), permalink(String.class, false), replies(String.class, false),
	score(Integer.class, false), stickied(Boolean.class, false), submission(String.class, false),
	/**
	 * A file lacking any of author, identifier, subreddit or subreddit_id is rejected before any
	 * row is read.
	 */
	subreddit(String.class, true), subreddit_id(String.class, true),
	title(String.class, false), upvote_ratio(String.class, false),
	date_created(String.class, false)
	;

	public final String id;
	public final Class<?> clazz;
	public final boolean mustExist;

	/**
	 * @param id
	 *            what will be used to create any attributes that involve this
	 *            RedditField.
	 * @param mustExist
	 *            does the data file need to contain this field in order to
	 *            import from it.
	 */
	private RedditField(String id, Class<?> clazz, boolean mustExist) {
		this.id = id;
		this.clazz = clazz;
		this.mustExist = mustExist;
	}

	/**
	 * @param mustExist
	 *            does the data file need to contain this field in order to
	 *            import from it.
	 */
	private RedditField(Class<?> clazz,
			boolean mustExist) {
		// The constant name doubles as the header to match and as the attribute ID, so renaming a
		// constant changes both.
		this.id = name();
		this.clazz = clazz;
		this.mustExist = mustExist;
	}

	@Override
	public String toString() {
		// Returns the column ID rather than the constant name, so error messages show the header
		// text the file must contain.
		return id;
	}
}
