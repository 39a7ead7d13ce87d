/*
 * Holds a JSON field path split into its chain of parent names and the final field name; parents
 * is null when the path had no dot.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import java.util.Collection;

public class T2NFullyResolvedJSONField {
	
	private Collection<String> parents;
	private String fieldName;

	public T2NFullyResolvedJSONField(Collection<String> parents, String fieldName) {
		this.parents = parents;
		this.fieldName = fieldName;
	}

	public Collection<String> getParents() {
		return parents;
	}

	public String getFieldName() {
		return fieldName;
	}
	
	

}
