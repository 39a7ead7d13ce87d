package edu.cmu.casos.textToNetworkWizard.gui;

import java.util.Collection;

/**
 * A field in a profile
 *
 */
public class T2NProfileField {

	/**
	 * The id of the field
	 */
	private String id = null;

	/**
	 * Set of parents of the field
	 */
	private Collection<String> parents = null;
	
	/**
	 * The full name of this field
	 */
	private String fullName = null;

	/**
	 * Create an empty profile field
	 */
	public T2NProfileField() {

	}

	/**
	 * Create a profile field using the XML id and the parents
	 * @param id The XML id of the field
	 * @param parents The parents of the field
	 */
	public T2NProfileField(String id, Collection<String> parents) {
		this.id = id;
		this.parents = parents;
		this.buildFullName();
	}


	/**
	 * Build the full name of this id
	 */
	private void buildFullName() {
		// With no parents the full name is just the id.
		if ( this.parents == null || this.parents.size() == 0 ) {
			this.fullName = this.id;
			return;
		}

		// Each parent gets a trailing dot, so parents A and B with id C give "A.B.C". Order
		// follows the collection's iteration order.
		for ( String parent : this.parents ) {
			if ( this.fullName != null )
				this.fullName += parent;
			else
				this.fullName = parent;
			this.fullName += ".";
		}

		this.fullName += this.id;
	}

	/**
	 * Get this fields ID
	 * @return The XML id of this field
	 */
	public String getID() {
		return this.id;
	}
	/**
	 * Get the parent fields of this field
	 * @return The parents of this field
	 */
	public Collection<String> getParents() {
		return this.parents;
	}


	public String toString() {
		return this.getID();
	}

	/**
	 * Get the full name of this field
	 * @return The full name of this field (note, each parent includes dot, like TypeDeclaration.Type)
	 */
	public String getFullName() {
		return this.fullName;
	}
}
