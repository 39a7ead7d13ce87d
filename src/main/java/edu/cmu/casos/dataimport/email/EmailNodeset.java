/*
 * Names the three node classes an email import creates, mapping emails to Event, agents to Agent
 * and topics to Knowledge nodesets, and gives each a nodeset id.
 */
package edu.cmu.casos.dataimport.email;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.metamatrix.NodesetType;

public enum EmailNodeset implements EnumUtility.IEnumNodeset {
	EMAIL(NodesetType.Event, "Email"), 
	AGENT(NodesetType.Agent, "Agent"), 
	TOPIC(NodesetType.Knowledge, "Topic"), 
	;

	final NodesetType type;
	final String id;
	
	EmailNodeset(final NodesetType type, final String id) {
		this.type = type;
		this.id = id;
	}
	
	@Override public NodesetType getType() {
		return type;
	}

	@Override public String getId() {
		return id;
	}	
}
