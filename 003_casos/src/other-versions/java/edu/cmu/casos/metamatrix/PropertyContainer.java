package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class represents a list of Property objects
 * 
 */
public abstract class PropertyContainer implements IPropertyContainer {
    /**
     * Allocated lazily on the first add. Null means the component has no properties.
     */
    private Properties properties;
    
    public PropertyContainer() {
	}
    
    public PropertyContainer(final PropertyContainer otherPropertyContainer) {
    	// Both identities and values are copied, so the new container has its own identities.
    	this.properties = (otherPropertyContainer.properties == null ? null : new Properties(otherPropertyContainer.properties));
	}

    /**
     * get the property of the component identified by the property identity 
     * @param pid property identity
     * @return property identified by the given property identity
     */
    @Override
    public Property getProperty(IPropertyIdentity pid) {
        if (pid == null) {
            return null;
        }
        return this.getProperty(pid.getId());
    }
    
    /**
     * get the property of the component identified by the name 
     * @param name name of the property
     * @return property value identified by the given name
     */
    public Property getProperty(String name) {
        return properties == null ?
            null : properties.getProperty(name);
    }

    /**
     * get the list of properties of the component
     * @return list of properties of the component 
     */
	@Override
	public List<Property> getPropertyList() {
        // Returns an empty list rather than null when no properties were ever added.
        return (List<Property>)(properties == null ?
                    new ArrayList<Property>(0) :
                    properties.getPropertyList());		
	}
	
	/**
	 * This method returns a list of the node properties in a simple array. 
	 * If there are no properties, it returns a zero-length array to save callers 
	 * from having to check for null.
	 * @return a Property[] containing all Properties attached to this node
	 */
	public Property[] getPropertyArray() {
		List<Property> l = getPropertyList();
		return (Property[])l.toArray(new Property[l.size()]);
	}

	/**
	 * add the given property to this properties.  This method should be named addPropertyValue because it just 
	 * adds the property's value and possibly property identity to the list of properties of the component.
	 * @param property property to be added to the component
	 * @return property added
	 */
	@Override
	public Property addProperty(IProperty property) {
		allocateProperties();
		// All values of the given property are appended under its identity. If that identity
		// conflicts with the container's identity for the same id, Properties prints the error and
		// this returns null.
		return this.properties.add(property.getIdentity(),property.getValues());
	}

	/**
	 * add the given properties to this properties
	 * @param properties properties to be added to this properties
	 */
    public void addProperties(Collection<? extends IProperty> properties) {
		for (IProperty p : properties) {
            addProperty(p);
        }
    }

    /**
     * add a new property with the given name, type, and value to this component
     * @param name name of the property 
     * @param type type of the property
     * @param value value of the property
     * @return the new property added to the component.
     */
    public Property addProperty(String name, String type, String value) {
    	allocateProperties();
		return this.properties.add(name, type, value);
    }

    /**
     * add a new property with the given name, type, and value to this component
     * @param name name of the property 
     * @param type type of the property
     * @param value value of the property
     * @return the new property added to the component.
     */
    public Property addProperty(String name, String type, String value, boolean singleValued) {
    	allocateProperties();
		return this.properties.add(name, type, value, singleValued);
    }
    
    /**
     * add a new property value based on the given property identity and the value to this component
     * @param pid property identity
     * @param value value of the property
     * @return the new property added to the component
     */
    public Property addProperty(IPropertyIdentity pid, String value) {
    	allocateProperties();
    	return this.properties.add(pid, value);
    }
	
	/**
	 * remove the property identified by the given property identity from this component
	 * @param pid property identity
	 * @return property identified by the given identity that has been removed from thsi component
	 */
    @Override
    public Property removeProperty(IPropertyIdentity pid) {
        // The pid must not be null, since its id is read directly.
        return removeProperty(pid.getId());
    }
    
    /**
     * remove the property with the given name from this component. 
     * @param name name of the property to be removed
     * @return the property identified by the given name that has been removed from this component
     */
    public Property removeProperty(String name) {
        if (properties != null) {
            return properties.deleteProperty(name);
        }
        return null;
    }

    /**
     * get all names of all properties of the component
     * @return set of all names of all properties of the component
     */
	public Set<String> getPropertiesNames() {
		HashSet<String> s = new HashSet<String>();
        // Returns a new empty set when no properties exist, so callers may modify the result.
        return properties == null ?
            s : properties.getPropertiesNames();
	}
	
	/**
	 * get the value of the property identified the given name
	 * @param name name of the property
	 * @return value of the property identified the given name
	 */
	public String getPropertyValue(String name) {
		final Property p = getProperty(name);
		return p == null ? null : p.getValue();
	}
	/**
	 * get the list of values of the property identified the given name
	 * @param name name of the property
	 * @return list of values of the property identified the given name
	 */
	public List<String> getPropertyValues(String name) {
		final Property p = getProperty(name);
		return p == null ? null : p.getValues();
	}
    
    @Override
    public void clearProperties() {
    	if (properties != null) {
         // Clears the values but keeps the Properties object and its identity container.
         properties.clear();
    	}
    }

	/**
	 * Check whether this component has a non-empty list of properties
	 * @return true if this component has a non-empty list of properties, otherwise return false
	 */
	public boolean hasProperties() {
		return properties != null && !properties.isEmpty();
	}

	/**
	 * Check whether this component has a property with the given name
	 * @param name name of the property
	 * @return true if this component has the property with the given name, otherwise return false
	 */
	public boolean hasProperty(String name) {
		return getProperty(name) != null;
	}
	
	/**
	 * Deep copy of the values (no identities copied)
	 * @param identityContainer
	 * @param other
	 */
    public void copyProperties(IPropertyIdentityContainer identityContainer, PropertyContainer other) {
		if (other.properties != null) {
	        // Values are re-bound to identities in identityContainer. If the source has no
	        // properties, this component also ends up with none.
	        properties = new Properties(identityContainer, other.properties);   
		}
		else {
			properties = null;
		}
	}
    
    public void copyProperties(PropertyContainer other) {
		if (other.properties != null) {
	        // Copies the identities along with the values, unlike the overload above.
	        properties = new Properties(other.properties);   
		}
		else {
			properties = null;
		}
	}
    
    private void allocateProperties() {
		if (this.properties == null) {
			// Uses the subclass's identity container. For OrgNode that container is the owning
			// Nodeset, so all nodes of a nodeset share one set of identities.
			this.properties = new Properties(getPropertyIdentityContainer()); 
		}
	}
}
