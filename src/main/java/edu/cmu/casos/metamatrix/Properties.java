/*
 * Holds an ordered list of Property values, each bound to an identity taken from the identity
 * container. Lookups by id scan the list, ignore case and return the first match. Adding goes
 * through getOrCreateProperty: it fetches or registers the identity in the container, then reuses
 * an existing Property with that id or appends a new one. The copy constructors rebind every
 * copied property to an identity from the new container. Exceptions from the container are printed
 * and swallowed, so some methods return null instead of throwing.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Properties class collects a set of properties for a node.
 *
 */
public class Properties {
	private final IPropertyIdentityContainer identityContainer;
	private final List<Property> values = new ArrayList<Property>();

	public Properties(IPropertyIdentityContainer identityContainer) {
		this.identityContainer = identityContainer;
	}

	public Properties(Properties properties) {
		// Builds a new identity container from the source's container instead of reusing the same
		// object.
		this.identityContainer = new PropertyIdentityContainer(properties.getIdentityContainer());
		copyPropertyValues(properties);
	}
	
	public Properties(Properties properties, IPropertyIdentityContainer container) {
		this.identityContainer = container;
		copyPropertyValues(properties);
	}
	
	private void copyPropertyValues(Properties properties) {
		for (Property pvp : properties.getPropertyList()) {
			try {
				IPropertyIdentity pi = pvp.getIdentity();
				// Each copy gets an identity from this object's container with the same id, type
				// and single-valued flag.
				IPropertyIdentity id = identityContainer.getOrCreatePropertyIdentity(pi.getId(), pi.getType(), pi.isSingleValued());
				values.add(new Property(pvp, id));
			} catch (Exception e) {
				// A property that fails is printed to stderr and skipped, and copying goes on with
				// the rest.
				System.err.println(e);
			}
		}		
	}
	
	public Property add(IPropertyIdentity identity, String value) {
		
		Property property = getOrCreateProperty(identity.getId(), identity.getType(), identity.isSingleValued());
		
		// The flag on the identity passed in, not the flag on a property that already exists,
		// decides between setValue and addValue.
		if (identity.isSingleValued()) {
			property.setValue(value);
		} else {
			property.addValue(value);
		}
		return property;
	}
	
	public Property add(String propertyId, String typeName, String value) {
		// This form always asks for a multi-valued identity.
		return add(propertyId, IPropertyIdentity.Type.fromString(typeName), value, false);
	}

	public Property add(String propertyId, String typeName, String value, boolean singleValued) {
		return add(propertyId, IPropertyIdentity.Type.fromString(typeName), value, singleValued);
	}
	
	public Property add(String propertyId, IPropertyIdentity.Type type, String value, boolean singleValued) {
		Property result = null;
		try {
			// If the container throws, the exception is printed and null is returned.
			IPropertyIdentity identity = identityContainer.getOrCreatePropertyIdentity(propertyId, type, singleValued);
			result = add(identity, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean hasProperty(String id) {
		return getProperty(id) != null;
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}
	
	public String getValue(String propertyId) {
		Property property = getProperty(propertyId);
		return property == null ? null : property.getValue();
	}

	public List<String> getValues(String propertyId) {
		Property property = getProperty(propertyId);
		return property == null ? null : property.getValues();
	}

	public List<Property> getPropertyList() {
		// Only the list is copied, so callers can change it without affecting this object, but the
		// Property objects are shared.
		return new ArrayList<Property>(values);
	}
	
	public Set<String> getPropertiesNames() {
		// The set has no order, and only ids that are exactly equal collapse, so "Name" and "name"
		// both appear.
		Set<String> result = new HashSet<String>();
		for (Property p : values) {
			result.add(p.getIdentity().getId());
		}
		return result;
	}

	public Set<String> getPropertiesNames(IPropertyIdentity.Type type) {
		Set<String> result = new HashSet<String>();
		for (Property p : values) {
			if (p.getIdentity().getType() == type) {
				result.add(p.getIdentity().getId());
			}
		}
		return result;
	}
	
	public Property getProperty(String propertyId) {
		for (Property property: values) {
			// Case is ignored, so "Name" finds a property stored as "name".
			if (property.getIdentity().getId().equalsIgnoreCase(propertyId)) {
				return property;
			}
		}
		return null;
	}
	
	public Property deleteProperty(String propertyId) {
		// -1 marks "not found". The loop stops at the first match, so at most one entry is
		// removed.
		int index = -1;
		for (int i = 0; i < values.size(); ++i) {
			if (values.get(i).getIdentity().getId().equalsIgnoreCase(propertyId)) {
				index = i;
				break;
			}
		}
		Property remove = null;
		if (index >= 0) {
			remove = values.remove(index);
		}
		return remove;
	}
	
	/**
	 * Removes all properties from the properties
	 */
	public void clear() {
		values.clear();
	}

	public IPropertyIdentityContainer getIdentityContainer() {
		return identityContainer;
	}

	/**
	 * Gets a property value. If the property does not yet exist, this will auto-create the specified property.
	 */
	public Property getOrCreateProperty(String propertyId, IPropertyIdentity.Type type, boolean singleValued) {
		Property result = null;
		try {
			IPropertyIdentity identity = identityContainer.getOrCreatePropertyIdentity(propertyId, type, singleValued);
			// The lookup uses the id the container returned, not propertyId as given.
			result = getProperty(identity.getId());
			if (result == null) {
				result = new Property(identity);
				values.add(result);
			}
		} catch (Exception e) {
			// On failure null is returned and nothing is added to the list.
			e.printStackTrace();
		}
		return result;
	}

}
