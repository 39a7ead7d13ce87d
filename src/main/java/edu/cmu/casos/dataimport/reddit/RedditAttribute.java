package edu.cmu.casos.dataimport.reddit;

import edu.cmu.casos.dataimport.EnumUtility.IEnumAttribute;
import edu.cmu.casos.dataimport.EnumUtility.IEnumNodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity.Type;

/**
 * An enumeration that defines the node attributes we look for while importing
 * data, the field from the data file that each attribute is created from, the
 * nodeset containing the attribute and the type of attribute that will be
 * created. It also provides information on the ID used to define an attribute
 * and whether or not that attribute is single valued.
 */
public enum RedditAttribute implements IEnumAttribute {
	/**
	 * Both POST and COMMENT attributes are tried on every line, but createNodeAttribute skips any
	 * whose nodeset has no node for the line, so only the nodeset chosen by the file format
	 * receives them.
	 */
	POST_TITLE(RedditField.title, RedditNodeset.POST, Type.TEXT),
	POST_DATE(RedditField.created_utc, RedditNodeset.POST, Type.DATE),
	POST_PERMALINK(RedditField.permalink, RedditNodeset.POST, Type.CATEGORY_TEXT),
	POST_SCORE(RedditField.score, RedditNodeset.POST, Type.NUMBER),

	COMMENT_DATE(RedditField.created_utc, RedditNodeset.COMMENT, Type.DATE),
	COMMENT_BODY(RedditField.body, RedditNodeset.COMMENT, Type.TEXT),

	/**
	 * Set on the author node, so each line that carries a value rewrites the author's attribute
	 * with that line's value.
	 */
	DISTINGUISHED(RedditField.distinguished, RedditNodeset.AUTHOR,
			Type.CATEGORY_TEXT);

	// ===============================================================

	final RedditField field;
	final RedditNodeset nodeset;
	final Type type;

	private RedditAttribute(RedditField field, RedditNodeset nodeset, Type type) {
		this.field = field;
		this.nodeset = nodeset;
		this.type = type;
	}

	@Override
	public IEnumNodeset getNodeset() {
		return nodeset;
	}

	@Override
	public Type getType() {
		return type;
	}

	@Override
	public String getPropertyId() {
		return field.id;
	}

	@Override
	public boolean isSingleValued() {
		// Every attribute holds one value per node; a later line for the same node replaces the
		// earlier value.
		return true;
	}
}
