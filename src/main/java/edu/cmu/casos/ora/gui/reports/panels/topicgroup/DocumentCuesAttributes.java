/*
 * Enumerates fifteen per-document linguistic cue counts that can be mapped onto node attributes in
 * a topic group report. Each constant carries a default property id, used to preselect a node
 * attribute with exactly that id, and a description that serves both as tooltip and as the result
 * of getDescription. Unlike AgentAttributes, the ids differ from the constant names: they are
 * lowercase, and two contain spaces.
 */
package edu.cmu.casos.ora.gui.reports.panels.topicgroup;

public enum DocumentCuesAttributes implements ITopicGroupAttribute {
	ABUSIVE		("abusive", "The number of terms in that document that are considered abusive. Abusives are words or phrases that are profanities, expletives, or are derogatory to a particular group such as an ethnic, religious or gender based group."),
	EXCLUSIVE	("exclusive", "The number of terms in that document indicating the use of exclusive language; i.e., words that make someone feel rejected, not values, or cast-out."),
	INCLUSIVE	("inclusive", "The number of terms in that document indicating the use of inclusive language; i.e., words that make someone feel that they are included and part of the group."),
	POWER_ANGER ("poweranger", "The number of terms in that document that are thought to have disproportionate rhetorical power for expressing anger."),
	POWER_ENCOURAGE		("powerencourage", "The number of terms in that document that are thought to have disproportionate rhetorical power for expressing encouragement."),
	POWER_FEAR	("powerfear", "The number of terms in that document that are thought to have disproportionate rhetorical power for expressing fear."),
	POWER_FORBIDDEN		("powerforbidden", "The number of terms in that document that are thought to have disproportionate rhetorical power for expressing that something is forbidden."),
	POWER_GREED	("powergreed", "The number of terms in that document that are thought to have disproportionate rhetorical power for expressing greed."),
	POWER_LUST	("powerlust", "The number of terms in that document that are thought to have disproportionate rhetorical power for expressing lust."),
	POWER_SAFETY("powersafety", "The number of terms in that document that are thought to have disproportionate rhetorical power for expressing safety."),
	ABSOLUTIST	("absolutist", "The number of terms in that document that denote totality, either of magnitude or probability."),
	EQUIVOCAL	("equivocal", "The number of terms in that document that denote potential doubt, alternative interpretations, or ambiguity."),
	CONNECTIVE	("connective", "The number of terms in that document that join one part of a document to another."),
	/**
	 * These ids contain a space, so the node attribute must be named with the space, as in "named
	 * entity", for the default preselection to find it.
	 */
	NAMED_ENTITY("named entity", "The number of terms in that document that represent a specific person, organization, location, or event."),
	PRONOUN_LEVEL_1	("1st person", "The number of terms in that document that are 1st person pronouns."),
	;

	/**
	 * Lookup is by exact string, so a node property named "PowerAnger" would not match the
	 * "poweranger" id of POWER_ANGER.
	 */
	final String defaultPropertyId;
	final String description;

	DocumentCuesAttributes(String defaultPropertyId, String description) {
		this.defaultPropertyId = defaultPropertyId;
		this.description = description;
	}

	@Override
	public String getDefaultMappedPropertyId() {
		return defaultPropertyId;
	}

	/**
	 * Returns the same text as getToolTipText; the mapping table reports the constant name(), for
	 * example POWER_FEAR, as its key, not this description or the property id.
	 */
	public String getDescription() {
		 return description;
	}

	@Override
	public String getToolTipText() {
		return description;
	}
}
