/*
 * Stores a component's property values keyed by IPropertyIdentity and resolves every string id
 * through a shared IPropertyIdentityContainer. The add methods obtain or create the identity in
 * that container, then find or create the Property and store the value. Errors during an add are
 * printed and the method returns null instead of throwing. Lookups, deletes and renames by id go
 * from the container's identity to valuesMap.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Properties {
	private final IPropertyIdentityContainer identityContainer;
	/**
	 * Initial capacity 3 keeps the map small.
	 */
	private final HashMap<IPropertyIdentity, Property> valuesMap = new HashMap<IPropertyIdentity, Property>(3);	// map property identity to values

	public Properties(IPropertyIdentityContainer identityContainer) {
		this.identityContainer = identityContainer;
	}
	
	/**
	 * Values are copied against the given container, creating any identity it lacks by id, type
	 * and single-valuedness.
	 */
	public Properties(IPropertyIdentityContainer identityContainer, Properties otherProps) {
		this.identityContainer = identityContainer;
		copyPropertyValues(otherProps);
	}
	
    public Properties(Properties otherProps) {
    	// copy property identity containers...
		this.identityContainer = new PropertyIdentityContainer(otherProps.getIdentityContainer());
		// copy property values...
		copyPropertyValues(otherProps);
	}

    private void copyPropertyValues(Properties otherProps) {
    	for (Property p : otherProps.getPropertyList()) {
			try {
				// A property that fails, for example when getOrCreateIdentity throws, is printed
				// and skipped so the remaining properties still copy.
				this.add(identityContainer.getOrCreateIdentity(p.getIdentity().getId(), p.getIdentity().getType(), p.getIdentity().isSingleValued()), p.getValues());
			} catch (Exception e) {
				// report and continue with the next property
			    System.err.println(e);
			}
		}
	}

    public Property add(IPropertyIdentity identity, String value) {
    	Property p = null;
		try {
			p = getOrCreateProperty(identity);
	    	// A single-valued identity replaces the current value; a multi-valued one appends, so
	    	// adding "x" twice gives ["x","x"].
	    	if (identity.isSingleValued()) {
	    		p.setValue(value);
	    	}
	    	else {
	    		p.addValue(value);
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return p;
    }
    public Property add(IPropertyIdentity identity, List<String> values) {
    	Property p = null;
		try {
			p = getOrCreateProperty(identity);
			// The list form always appends through addValues, whatever the identity's
			// single-valuedness.
			p.addValues(values);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return p;
    }
    
	public Property add(String id, String type, String value) {
		Property p = null;
		try {
			// Identities created through this overload are always multi-valued.
			p = add(identityContainer.getOrCreateIdentity(id, IPropertyIdentity.Type.fromString(type), false), value);
    	} catch (Exception e) {
			e.printStackTrace();
		}
		return p;
	}

	public Property add(String id, String type, String value, boolean singleValued) {
		Property p = null;
		try {
			p = add(identityContainer.getOrCreateIdentity(id, IPropertyIdentity.Type.fromString(type), singleValued), value);
    	} catch (Exception e) {
			e.printStackTrace();
		}
		return p;
	}

	
    public boolean hasProperty(String id) {
    	return (getProperty(id) != null);
	}

	public boolean isEmpty() {
		return valuesMap.isEmpty();
	}

	public String getValue(String id) {
		final Property p = getProperty(id);
		if (p == null) {
			return null;
		}
		return p.getValue();
	}

	public List<String> getValues(String id) {
		final Property p = getProperty(id);
		if (p == null) {
			return null;
		}
		return p.getValues();
	}

	public List<Property> getPropertyList() {
		return new ArrayList<Property>(valuesMap.values());
	}
	
	public Set<String> getPropertiesNames() {
		Set<String> propertyNameSet = new HashSet<String>();
		for (Map.Entry<IPropertyIdentity, Property> entry : valuesMap.entrySet()) {
			propertyNameSet.add(entry.getKey().getId());
		}
		return propertyNameSet;
	}
	
	public Set<String> getPropertiesNames(IPropertyIdentity.Type type) {
		Set<String> propertyNameSet = new HashSet<String>();
		for (Map.Entry<IPropertyIdentity, Property> entry : valuesMap.entrySet()) {
			if (entry.getKey().getType() == type)
				propertyNameSet.add(entry.getKey().getId());
		}
		return propertyNameSet;
	}
	
	public Property getProperty(String id) {
		// A value is found only when the identity the container now returns for the id is equal to
		// the key the value was stored under.
		return valuesMap.get(identityContainer.getPropertyIdentity(id));
	}

	public void renameProperty(String oldId, String newId) {
		try {
			// Only the container's identity is renamed; any exception is swallowed, so a failed
			// rename leaves everything unchanged and reports nothing.
			identityContainer.renamePropertyIdentity(oldId, newId);
		} catch (Exception e) {
			// eat it
		}
	}
	
	public Property deleteProperty(String id) {
		// Only the value is removed; the identity stays in the container for other components
		// sharing it.
		return valuesMap.remove(identityContainer.getPropertyIdentity(id));
	}

	public void clear() {
		valuesMap.clear();
	}
	
	public IPropertyIdentityContainer getIdentityContainer() {
		return identityContainer;
	}

	private Property getOrCreateProperty(IPropertyIdentity propertyIdentity) {
		// An identity whose id the container already maps to a different identity is rejected,
		// e.g. a second "age" identity not equal to the registered one; the add callers catch this
		// and return null.
		if (identityContainer.getPropertyIdentity(propertyIdentity.getId()) != null &&
				!identityContainer.getPropertyIdentity(propertyIdentity.getId()).equals(propertyIdentity)) {
			throw new IllegalArgumentException("Property identity is not from our container: " + propertyIdentity.toString() + "; " + identityContainer.getPropertyIdentity(propertyIdentity.getId()).toString());
		}
		
		// An identity unknown to the container is registered first, so later lookups by its id
		// find the new value.
		if (identityContainer.getPropertyIdentity(propertyIdentity.getId()) == null) {
			identityContainer.addPropertyIdentity(propertyIdentity);
		}
		Property property = valuesMap.get(propertyIdentity);
		// A new Property starts from the identity alone; the caller then sets or appends its
		// values.
		if (property == null) {
			property = new Property(propertyIdentity);
			valuesMap.put(propertyIdentity, property);
		}
		return property;
	}
}
