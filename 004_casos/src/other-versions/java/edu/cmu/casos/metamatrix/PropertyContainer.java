/*
 * Holds a Properties collection for a subclass and creates it only when the first property is
 * added, taking the identity container from the subclass through getPropertyIdentityContainer.
 * Until then, every read treats the missing collection as empty and returns null, an empty list or
 * false. Copying builds a new Properties from another container's, either with a duplicated
 * identity container or with one supplied by the caller.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class PropertyContainer implements IPropertyContainer {

	private Properties properties;

	public PropertyContainer() {
	}

	public PropertyContainer(PropertyContainer propertyContainer) {
		// The copy gets its own duplicated identity container, so renaming a property here does
		// not rename it in the source.
		this.properties = (propertyContainer.properties == null ? null : new Properties(propertyContainer.properties));
	}

	@Override
	public Property getProperty(IPropertyIdentity identity) {
		// Lookup goes by id alone, so an identity with the same id but a different type or
		// single-valued flag still finds the property.
		return getProperty(identity.getId());
	}

	public Property getProperty(String name) {
		return (this.properties == null ? null : this.properties.getProperty(name));
	}

	@Override
	public List<Property> getPropertyList() {
		// Both branches return a new list, so a caller may change it without touching the stored
		// properties.
		return (this.properties == null ? new ArrayList<Property>(0) : this.properties.getPropertyList());
	}

	public Property[] getPropertyArray() {
		List<Property> list = getPropertyList();
		return list.toArray(new Property[list.size()]);
	}

	@Override
	public Property addProperty(IProperty property) {
		// Must run before delegating, since the field stays null until the first add.
		allocateProperties();
		// Values merge into any property already held under that identity; a value already present
		// is skipped.
		return this.properties.add(property.getIdentity(), property.getValues());
	}
	
	public void addProperties(Collection<? extends IProperty> properties) {
		for (IProperty property: properties)
			addProperty(property);
	}

	public Property addProperty(String name, String type, String value) {
		allocateProperties();
		return this.properties.add(name, type, value);
	}

	public Property addProperty(IPropertyIdentity identity, String value) {
		allocateProperties();
		return this.properties.add(identity, value);
	}

	@Override
	public Property removeProperty(IPropertyIdentity identity) {
		return removeProperty(identity.getId());
	}
	
	public Property removeProperty(String name) {
		// Returns null both when nothing was ever added and when the name is unknown.
		return (this.properties != null ? this.properties.deleteProperty(name) : null);
	}

	public Set<String> getPropertiesNames() {
		Set<String> set = new HashSet<String>();

		return (this.properties == null ? set : this.properties.getPropertiesNames());
	}

	public String getPropertyValue(String name) {
		Property property = getProperty(name);
		return (property == null ? null : property.getValue());
	}
	
	public List<String> getPropertyValues(String name) {
		Property property = getProperty(name);
		// The list returned is the property's own value list, so changing it changes the stored
		// values.
		return (property == null ? null : property.getValues());
	}
	
	@Override
	public void clearProperties() {
		// Keeps the emptied Properties object, so hasProperties then returns false and a later add
		// reuses it.
		if (this.properties != null)
			this.properties.clear();
	}

	public boolean hasProperties () {
		return (this.properties != null && ! this.properties.isEmpty());
	}
	
	public boolean hasProperty (String name) {
		return (getProperty(name) != null);
	}
	
	public void copyProperties(PropertyIdentityContainer identityContainer, PropertyContainer other) {
		// Replaces any properties already held; if the other container never allocated any, this
		// one is reset to null.
		this.properties = (other.properties == null ? null : new Properties(identityContainer, other.properties));
	}
	
	public void copyProperties(PropertyContainer other) {
		this.properties = (other.properties == null ? null : new Properties(other.properties));
	}

	/** private methods ************************************************************************************************************/

	/**
	 * allocateProperties method comment.
	 */
	private void allocateProperties() {
		// The cast throws ClassCastException if the subclass returns an identity container of
		// another class.
		if (this.properties == null)
			this.properties = new Properties((PropertyIdentityContainer)getPropertyIdentityContainer());
	}

}
