/*
 * Defines a fixed set of node property identities, each with an id, a property type, a
 * single-valued flag and a tooltip description. `getOrCreate` and `get` look up the matching
 * identity in an `IPropertyIdentityContainer` using that id. `getProperty` first finds the
 * identity in the container's own identity container and then reads the value through it. `get`
 * also rejects an identity stored under the same id with a different type. `asPropertyIdentity`
 * builds a standalone identity that is not tied to any container.
 */
package edu.cmu.casos.ora;

import edu.cmu.casos.automap.AutomapConstants;
import edu.cmu.casos.gui.util.IToolTipProvider;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

public enum OraPropertyIdentity implements IToolTipProvider {
	NODE_TITLE("Display Name", IPropertyIdentity.Type.TEXT, true, 
			"Default display name for the node for use in reports, visualization, and charts."),
	NODE_IMAGE("Node Image", IPropertyIdentity.Type.CATEGORY_TEXT, false,
			"Location of a node image for a node."),
	/**
	 * The id and type come from `AutomapConstants.MetaType` rather than from literals.
	 */
	NODE_TYPE(AutomapConstants.MetaType.PROPERTY_ID, AutomapConstants.MetaType.PROPERTY_TYPE, true, 
			"Whether the node refers to a 'specific' or 'generic' entity."),
	/**
	 * Marked not single-valued, so one node can hold several merged aliases.
	 */
	MERGE_ALIAS("Merge Alias", IPropertyIdentity.Type.TEXT, false,
			"Nodes that have been merged into the node."),
	MERGE_COUNT("Merge Count", IPropertyIdentity.Type.NUMBER, true, "Number of nodes merged into the node."),
	LONGITUDE("Longitude", IPropertyIdentity.Type.NUMBER, true, 
			"The numerical longitude geographic coordinate of a node."), 
	LATITUDE("Latitude", IPropertyIdentity.Type.NUMBER, true, 
			"The numerical latitude geographic coordinate for a node.");

	/**
	 * These fields are package-private and final. Each constant's values are fixed when the enum
	 * loads.
	 */
	final String id;
	final IPropertyIdentity.Type type;
	final boolean singleValued;
	final String description;
	
	/**
	 * Forwards with a null description, so `getToolTipText` would return null for any constant
	 * built this way.
	 */
	private OraPropertyIdentity(String id, IPropertyIdentity.Type type, boolean singleValued) {
		this(id, type, singleValued, null);
	}
	private OraPropertyIdentity(String id, IPropertyIdentity.Type type, boolean singleValued, String description) {
		this.id = id;
		this.type = type;
		this.singleValued = singleValued;
		this.description = description;
	}
	
	public String getId() {
		return id;
	}
	
	public IPropertyIdentity.Type getType() {
		return type;
	}
	
	public boolean isSingleValued() {
		return singleValued;
	}
	
	@Override
	public String getToolTipText() {
		// The tooltip is the description passed to the constructor.
		return description;
	}

	@Override
	public String toString() {
		return id;
	}

	public IPropertyIdentity getOrCreate(IPropertyIdentityContainer container) throws Exception {
		// Passes this constant's id, type and single-valued flag. Finding or creating the identity
		// is left to the container.
		return container.getOrCreatePropertyIdentity(this.id, this.type, this.singleValued);
	}
	
	/**
	 * Returns null when the id is absent. Throws when an identity with this id exists but its type
	 * differs, with types compared by reference.
	 */
	public IPropertyIdentity get(IPropertyIdentityContainer container) throws Exception {
		IPropertyIdentity propertyIdentity = container.getPropertyIdentity(this.id);
		if (propertyIdentity == null) {
			return null;
		}
		if (propertyIdentity.getType() != this.type) {
			throw new Exception("Identity differs in type: " + this.id);
		}
		return propertyIdentity;
	}
	
	public IProperty getProperty(IPropertyContainer container) throws Exception {
		// Looks up the identity in the property container's own identity container. A
		// type-mismatch exception from `get` is passed on unchanged.
		IPropertyIdentity identity = this.get(container.getPropertyIdentityContainer());
		if (identity == null) {
			return null;
		}
		
		return container.getProperty(identity);
	}
		
	/**
	 * Builds a new `PropertyIdentity` on each call, and it is not registered in any container.
	 */
	public IPropertyIdentity asPropertyIdentity() {
		return new PropertyIdentity(this.id, this.type, this.singleValued);
	}
}
