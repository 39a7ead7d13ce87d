/*
 * Gives subclasses lazy property storage: the Properties object stays null until the first add,
 * which allocates it against the identity container returned by getPropertyIdentityContainer().
 * Every read treats the unallocated state as empty, returning null for lookups, an empty list or
 * set, or false. Copying either builds fresh identities or binds the values to a supplied identity
 * container.
 */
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

public abstract class PropertyContainer implements IPropertyContainer {

    private Properties properties;

    public PropertyContainer() {
    }

    public PropertyContainer(PropertyContainer original) {
        // new Properties(original) copies the original's identities into a new
        // PropertyIdentityContainer, so renaming a property in one container does not rename it in
        // the copy.
        this.properties = (original.properties == null
                ? null
                : new Properties(original.properties));
    }

    @Override
    public Property getProperty(IPropertyIdentity propertyIdentity) {
        // Only the id is used, so an identity of another type with the same name still finds the
        // property.
        return getProperty(propertyIdentity.getId());
    }

    public Property getProperty(String propertyName) {
        return properties == null
                ? null
                : properties.getProperty(propertyName);
    }

    @Override
    public List<Property> getPropertyList() {
        return properties == null
                ? new ArrayList(0)
                : properties.getPropertyList();
    }

    public Property[] getPropertyArray() {
        List<Property> propertyList = getPropertyList();
        return (Property[]) propertyList.toArray(new Property[propertyList.size()]);
    }

    @Override
    public Property addProperty(IProperty property) {
        // The identity's values are added to any existing ones, even for a single-valued identity,
        // since the list form of Properties.add never clears. If a same-named identity with
        // another type or single-valued flag is already registered, Properties.add catches the
        // IllegalArgumentException, prints it and returns null.
        allocateProperties();
        Property result = properties.add(property.getIdentity(), property.getValues());
        return result;
    }

    public void addProperties(Collection<? extends IProperty> properties) {
        for (IProperty property : properties) {
            addProperty(property);
        }
    }

    public Property addProperty(String propertyName,
            String propertyTypeText,
            String propertyValue) {
        allocateProperties();
        // The identity is requested with single-valued set to false, and an unknown type text goes
        // through Type.fromString.
        Property result = properties.add(propertyName, propertyTypeText, propertyValue);
        return result;
    }

    public Property addProperty(IPropertyIdentity propertyIdentity,
            String value) {
        allocateProperties();
        Property result = properties.add(propertyIdentity, value);
        return result;
    }

    @Override
    public Property removeProperty(IPropertyIdentity propertyIdentity) {
        return removeProperty(propertyIdentity.getId());
    }

    public Property removeProperty(String name) {
        if (properties != null) {
            return properties.deleteProperty(name);
        }
        // Nothing was ever added, so there is nothing to remove.
        return null;
    }

    public Set<String> getPropertiesNames() {
        Set<String> names = new HashSet<String>();

        return properties == null
                ? names
                : properties.getPropertiesNames();
    }

    /**
     * @param key The key of the property the value at which we would like to acquire.
     * @return Value of property for key, else null (if key doesn't exist
     * in the property map).
     */
    public String getPropertyValue(String key) {
        Property property = getProperty(key);
        return property == null
                ? null
                : property.getValue();
    }

    public List<String> getPropertyValues(String key) {
        Property property = getProperty(key);
        return property == null
                ? null
                : property.getValues();
    }

    @Override
    public void clearProperties() {
        // The allocated Properties object is kept, and hasProperties then reports false through
        // isEmpty.
        if (properties != null) {
            properties.clear();
        }
    }

    public boolean hasProperties() {
        return properties == null
                ? false
                : !properties.isEmpty();
    }

    public boolean hasProperty(String propertyName) {
        return getProperty(propertyName) != null;
    }

    public void copyProperties(IPropertyIdentityContainer idContainer, PropertyContainer original) {
        if (original.properties != null) {
            // Replaces whatever this container held; values are attached to idContainer through
            // getOrCreateIdentity rather than to copied identities, and a null source leaves this
            // container unallocated.
            properties = new Properties(idContainer, original.properties);
        } else {
            properties = null;
        }
    }

    public void copyProperties(PropertyContainer original) {
        if (original.properties != null) {
            properties = new Properties(original.properties);
        } else {
            properties = null;
        }
    }

    private void allocateProperties() {
        // Each add calls this first because properties starts out null after the no-argument
        // constructor.
        if (properties == null) {
            properties = new Properties(getPropertyIdentityContainer());
        }
    }
}
