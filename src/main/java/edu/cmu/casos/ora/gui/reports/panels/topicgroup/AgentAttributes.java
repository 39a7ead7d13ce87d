/*
 * Lists the agent characteristics a topic group report can map onto node attributes, each pairing
 * a default property id with a description used as its tooltip.
 */
package edu.cmu.casos.ora.gui.reports.panels.topicgroup;

public enum AgentAttributes implements ITopicGroupAttribute {
	IS_BOT("IS_BOT", "The probability that the agent is a BOT; this should be a value between 0 and 1."),
	IS_NEWS_AGENCY("IS_NEWS_AGENCY", "A binary value indicating whether the agent is a news agency."),
	IS_GOVT_AGENCY("IS_GOVT_AGENCY", "A binary value indicating whether the agent is a government agency."),
	IS_VERIFIED("IS_VERIFIED", "A binary value indicating whether the agent is verified (or authenticated) as an agent."),
	IS_REPORTER("IS_REPORTER", "A binary value indicating whether the agent is a reporter."),
	;

	/**
	 * Used as the exact id MappedAttributeTable looks up to preselect a node attribute; here each
	 * id matches its constant name.
	 */
	final String defaultPropertyId;
	final String description;

	AgentAttributes(String defaultPropertyId, String description) {
		this.defaultPropertyId = defaultPropertyId;
		this.description = description;
	}

	@Override
	public String getToolTipText() {
		return description;
	}

	@Override
	public String getDefaultMappedPropertyId() {
		return defaultPropertyId;
	}
}
