/*
 * Defines the directed networks an email import can build between the agent, email and topic
 * nodesets. Each network's graph id is computed once, in the constructor, from its source, target
 * and name.
 */
package edu.cmu.casos.dataimport.email;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

public enum EmailNetwork implements EnumUtility.IEnumNetwork {
	
	SENDER(EmailNodeset.AGENT, EmailNodeset.EMAIL, "Sender"), 
	RECIPIENT(EmailNodeset.EMAIL, EmailNodeset.AGENT, "Recipient"), 
	REPLY_TO(EmailNodeset.EMAIL, EmailNodeset.AGENT, "ReplyTo"), 
	EMAIL_TOPIC(EmailNodeset.AGENT, EmailNodeset.TOPIC, ""), 
	
	// Derived
	DERIVED_AGENT_AGENT(EmailNodeset.AGENT, EmailNodeset.AGENT, "Sender x Receiver"), 
	DERIVED_AGENT_TOPIC(EmailNodeset.AGENT, EmailNodeset.TOPIC, ""), 
	DERIVED_TOPIC_TOPIC(EmailNodeset.TOPIC, EmailNodeset.TOPIC, "Co-Occurrence"), 
	;
	
	final EmailNodeset source;
	final EmailNodeset target;
	final String id;
	
	EmailNetwork(final EmailNodeset source, final EmailNodeset target, final String name) {
		this.source = source;
		this.target = target;
		id = EnumUtility.createDefaultNetworkId(source, target, name);
	}
	
	/**
	 * Looks up the graph stored under this network's id. SENDER runs agent to email and RECIPIENT
	 * runs email to agent, so multiplying them gives agent to agent.
	 */
	public Graph get(MetaMatrix metamatrix) {
		return metamatrix.getGraph(id);
	}
	
	@Override public EnumUtility.IEnumNodeset getSource() {
		return source;
	}
	
	public EnumUtility.IEnumNodeset getTarget() {
		return target;
	}

	public boolean isBinary() {
		return false;
	}

	@Override
	public String getId() {
		return id;
	}
}
