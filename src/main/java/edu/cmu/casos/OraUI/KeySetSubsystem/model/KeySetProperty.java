/*
 * Identifies a key set column by a string id plus a type that defaults to TEXT. toString returns
 * the id, so the header row displays it, and compareTo orders properties by comparing their ids as
 * strings.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.model;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

public class KeySetProperty implements IPropertyIdentity {
	private final String id;
	private final Type type;
	
	public KeySetProperty(String id) {
		this(id, Type.TEXT);
	}
	
	public KeySetProperty(String id, Type type) {
		this.id = id;
		this.type = type;
	}

	public String getId() {
		return id;
	}
	
	public String toString() {
		return id;
	}
	
	
	public Type getType() {
		return type;
	}

	public boolean isSingleValued() {
		return true;
	}

	public void setId(String id) {
		;
	}

	public void setSingleValued(boolean isSingleValued) {
		;
	}

	public void setType(Type type) {
		;
	}

	public int compareTo(IPropertyIdentity identity) {
		return getId().compareTo(identity.getId());
	}
}
