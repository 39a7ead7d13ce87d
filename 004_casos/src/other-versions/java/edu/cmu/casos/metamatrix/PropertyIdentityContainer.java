/*
 * Maps property id strings to identity objects; Properties resolves a name here and uses the
 * object it gets as the key of its value map. The copy constructor wraps each entry in a new
 * PropertyIdentity, so a copy can be renamed without affecting the source. Renaming removes the
 * identity, changes its id in place and puts it back under the new key. The nested
 * PropertyIdentity holds an id, a type and a single-valued flag, and its equality compares all
 * three.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.draft.model.DefaultMetaNetworkFactory;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PropertyIdentityContainer
extends DefaultMetaNetworkFactory.AbstractPropertyIdentityContainer {

	private final Map<String, IPropertyIdentity> map = new HashMap<String, IPropertyIdentity>();

	public PropertyIdentityContainer() {
	}
	
	public PropertyIdentityContainer(PropertyIdentityContainer identityContainer) {
		for (Map.Entry<String, IPropertyIdentity> entry: identityContainer.map.entrySet())
			this.map.put(entry.getKey(), new PropertyIdentity(entry.getValue()));
	}
	
	@Override
	public IPropertyIdentity addPropertyIdentity(IPropertyIdentity propertyIdentity) {
		// Put replaces any identity already stored under the same id.
		this.map.put(propertyIdentity.getId(), propertyIdentity);
		return propertyIdentity;
	}
	
	@Override
	public IPropertyIdentity removePropertyIdentity(String id) {
		return this.map.remove(id);
	}

	@Override
	public IPropertyIdentity getPropertyIdentity(String id) {
		return this.map.get(id);
	}

	@Override
	public void clearPropertyIdentities() {
		this.map.clear();
	}

	public boolean isProperty(String id) {
		return (getPropertyIdentity(id) != null);
	}

	public Set<String> getPropertyNames() {
		// This is the map's live key view, so removing a name from it removes that identity.
		return this.map.keySet();
	}

	public Set<String> getPropertyNames(IPropertyIdentity.Type type) {

		Set<String> set = new HashSet<String>();

		for (Map.Entry<String, IPropertyIdentity> entry : this.map.entrySet()) {
			// Types are compared by reference, not with equals.
			if (entry.getValue().getType() == type)
				set.add(entry.getKey());
		}

		return set;
	}

	public IPropertyIdentity renameProperty(String oldId, String newId)
	throws Exception {

		// Checked first so that an existing identity is never overwritten; renaming a name to
		// itself also throws, because the old name still exists.
		if (isProperty(newId)) {
			throw new Exception("Cannot rename the attribute because the new name already exists.");
		}

		// An unknown old id yields null and adds nothing.
		IPropertyIdentity identity = removePropertyIdentity(oldId);
		if (identity != null) {
			// The same object is kept and only its id changes, so anything already holding it sees
			// the new name.
			identity.setId(newId);
			addPropertyIdentity(identity);
		}
		return identity;
	}

	public Collection<IPropertyIdentity> getCollection() {
		return this.map.values();
	}

	public boolean isEmpty() {
		return this.map.isEmpty();
	}

	@Override
	public Collection<IPropertyIdentity> getPropertyIdentities() {
		return this.map.values();
	}


	// Inner Property identity class
	public static class PropertyIdentity
	implements Comparable<PropertyIdentity>, IPropertyIdentity {

		private String id;
		private Type type;
		private boolean singleValued = false;
		
		/**
		 * PropertyIdentity constructor comment.
		 */
		public PropertyIdentity(String id) {
			// This constructor alone defaults to single-valued true; the others default to false.
			this(id, Type.TEXT, true);
		}

		/**
		 * PropertyIdentity constructor comment.
		 */
		public PropertyIdentity(String id, String type) {
			this(id, Type.fromString(type), false);
		}

		/**
		 * PropertyIdentity constructor comment.
		 */
		public PropertyIdentity(String id, Type type) {
			this(id, type, false);
		}

		/**
		 * PropertyIdentity constructor comment.
		 */
		public PropertyIdentity(String id, Type type, boolean singleValued) {
			this.id					= id;
			this.type				= type;
			this.singleValued		= singleValued;
		}

		/**
		 * PropertyIdentity constructor comment.
		 */
		public PropertyIdentity(IPropertyIdentity identity) {
			this(identity.getId(), identity.getType(), identity.isSingleValued());
		}
		
		/**
		 * getId method comment.
		 */
		@Override
		public String getId() {
			return this.id;
		}

		/**
		 * setId method comment.
		 */
		@Override
		public void setId(String id) {
			this.id = id;
		}

		/**
		 * getType method comment.
		 */
		@Override
		public Type getType() {
			return this.type;
		}

		/**
		 * setType method comment.
		 */
		@Override
		public void setType(Type type) {
			this.type = type;
		}

		/**
		 * isSingleValued method comment.
		 */
		@Override
		public boolean isSingleValued() {
			return this.singleValued;
		}

		/**
		 * setSingleValued method comment.
		 */
		@Override
		public void setSingleValued(boolean singleValued) {
			this.singleValued = singleValued;
		}

		
		/**
		 * compareTo method comment.
		 * 
		 * @return int
		 * @param identity PropertyIdentity
		 */
		@Override
		public int compareTo(PropertyIdentity identity) {
			return getId().compareTo(identity.getId());
		}
		
		/**
		 * equals method comment.
		 * 
		 * @return boolean
		 * @param identity IPropertyIdentity
		 */
		public boolean equals(IPropertyIdentity identity) {
			// Two identities with the same id but different type, for example, are not equal.
			return (	getId().equals(identity.getId()) &&
						(getType().equals(identity.getType())) &&
						(isSingleValued() == identity.isSingleValued())		);
		}

		/**
		 * equals method comment.
		 */
		@Override
		public boolean equals(Object o) {

			// Any object that is not an IPropertyIdentity is never equal.
			if (o instanceof IPropertyIdentity) {
				return equals((IPropertyIdentity)o);
			} else {
				return false;
			}
		}

		/**
		 * toString method comment.
		 */
		@Override
		public String toString() {
			// Only the id is returned, which is what the error message in Properties shows.
			return getId();
		}
		
	}


}
