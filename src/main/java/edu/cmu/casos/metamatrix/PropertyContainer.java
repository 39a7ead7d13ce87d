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
 * PropertyContainer represents a MetaMatrixElement that has properties.
 *
 */
public abstract class PropertyContainer extends MetaMatrixElement implements IPropertyContainer {

    /**
     * The properties for this container.
     */
    private Properties properties;

    /**
     * Creates an empty PropertyContainer.
     */
    public PropertyContainer() {
    }

    /**
     * Construct a PropertyContainer by making a copy of another.
     *
     * @param source The container to be copied; may not be null.
     * @param propertyIdentityContainer The container for the property identities; may not be null.
     */
    public PropertyContainer( PropertyContainer source, IPropertyIdentityContainer propertyIdentityContainer ) {
        // Property values are rebuilt against the target identity container rather than sharing
        // the source's identities.
        properties = (source.properties == null) ? null : new Properties(source.properties,propertyIdentityContainer);
    }

    /* (non-Javadoc)
     * @see edu.cmu.casos.metamatrix.interfaces.IPropertyContainer#getProperty(edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity)
     */
    @Override
    public IProperty getProperty(IPropertyIdentity prop) {
        // A null identity is treated as an absent property rather than an error.
        if (prop == null) return null;
        return getProperty(prop.getId());
    }

    /* (non-Javadoc)
     * @see edu.cmu.casos.metamatrix.interfaces.IPropertyContainer#getProperty(java.lang.String)
     */
    @Override
    public IProperty getProperty(String name) {
        return properties == null ? null : properties.getProperty(name);
    }

    /* (non-Javadoc)
     * @see edu.cmu.casos.metamatrix.interfaces.IPropertyContainer#getOrCreateProperty(edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity)
     */
    @Override
    public IProperty getOrCreateProperty(IPropertyIdentity propertyIdentity) {
        return getOrCreateProperty(propertyIdentity.getId(), propertyIdentity.getType(), propertyIdentity.isSingleValued());
    }

    /* (non-Javadoc)
     * @see edu.cmu.casos.metamatrix.interfaces.IPropertyContainer#getOrCreateProperty(java.lang.String,
     *      edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity.Type, boolean)
     */
    @Override
    public IProperty getOrCreateProperty(String name, edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity.Type type, boolean isSingleValued) {
        // The property set is allocated and marked dirty even when the property already exists or
        // creation then fails.
        allocateProperties();
        setDirtyBit();
        try {
            // Any failure from the identity container, such as a missing type or a clash between
            // numerical and non-numerical types, becomes a null return.
            return properties.getOrCreateProperty(name,type,isSingleValued);
        } catch (Exception e) {
            // The property could not be created; report it as absent.
            return null;
        }
    }

    /**
     * Gets a collection of all of the properties for this container.
     *
     * @return A collection of {@link IProperty} objects
     */
    @Override
    public Collection <? extends IProperty > getProperties() {
        // Returns a fresh empty list when nothing was ever allocated, so callers must not rely on
        // adding to it.
        return properties == null ? new ArrayList<Property>(0) : properties.getPropertyList();
    }

    /**
     * Gets a collection of all the properties for this container.
     *
     * @return An array of {@link IProperty} objects
     */
    public IProperty[] getPropertyArray() {
        final Collection<? extends IProperty> propertyList = getProperties();
        // The array is typed Property[], so every element must be a Property or toArray throws
        // ArrayStoreException.
        return propertyList.toArray(new Property[propertyList.size()]);
    }

    /**
     * Add a property to this container with the specified identity.
     *
     * @param propertyIdentity The identity of the property to add
     * @param value The value for this property
     * @return The Property
     */
    @Override
    public Property addProperty(IPropertyIdentity propertyIdentity, String value) {
        allocateProperties();
        setDirtyBit();
        return this.properties.add(propertyIdentity,value);
    }

    /**
     * Add a property to this container with the specified name and type.
     *
     * @param name the name of the property; may not be null
     * @param type the type of the property; may not be null
     * @param value The value for this property
     * @return The Property
     */
    public IProperty addProperty( String name, IPropertyIdentity.Type type, String value ) {
        // The property is always created as multi-valued; if getOrCreateProperty returns null, the
        // next line throws NullPointerException.
        IProperty result = getOrCreateProperty(name,type,false);
        result.addValue(value);
        return result;
    }

    /**
     * Add a property with the type given by its name (see {@link IPropertyIdentity.Type#fromString}).
     */
    public IProperty addProperty( String name, String typeName, String value ) {
        return addProperty(name, IPropertyIdentity.Type.fromString(typeName), value);
    }

    /**
     * Removes the property with this identity. Does nothing if the property
     * isn't present.
     *
     * @param propertyIdentity The identity of the property to remove
     * @return The removed property or null if nothing was removed.
     */
    @Override
    public Property removeProperty(IPropertyIdentity propertyIdentity) {
        return removeProperty(propertyIdentity.getId());
    }

    /**
     * Removes the property with this name. Does nothing if the property
     * isn't present.
     *
     * @param id The name of the property to remove
     * @return The removed property or null if nothing was removed.
     */
    @Override
    public Property removeProperty(String id) {
        if (properties == null) {
            return null;
        }
        // Marked dirty even when no property with this id exists.
        setDirtyBit();
        return properties.deleteProperty(id);
    }

    /**
     * Return the Strings for names of the properties for this container.
     *
     * @return An set of String objects, possible empty
     */
    public Set<String> getPropertiesNames() {
        Set<String> names = new HashSet<String>();
        if (properties == null) return names;
        // When properties exist, the set comes from Properties instead of the fresh HashSet
        // created above.
        return properties.getPropertiesNames();
    }

    /**
     * Gets a string representation of the value for a property by name.
     *
     * Returns the value of a property as a string given a property's name.
     *
     * @param name The name of the property
     * @return A string representation of the property value, possibly null
     */
    @Override
    public String getPropertyValue(String name) {
        IProperty p = getProperty(name);
        return (p == null) ? null : p.getValue();
    }

    /**
     * Gets a List of values for a property by name.
     *
     * @param name The name of the property
     * @return The List of values.
     */
    @Override
    public List<String> getPropertyValues(String name) {
        IProperty p = getProperty(name);
        return (p == null) ? null : p.getValues();
    }

    /**
     * Deletes all of the properties in this container.
     */
    @Override
    public void clearProperties() {
        if (properties != null) {
            setDirtyBit();
            properties.clear();
        }
    }

    /**
     * Determine if this container has at least one property.
     *
     * @return true if at least one property exists, or false otherwise
     */
    @Override
    public boolean hasProperties() {
        // An allocated but cleared property set counts as having no properties.
        return (this.properties == null) ? false : !properties.isEmpty();
    }

    /**
     * Determine if this container has a property with the specified name.
     *
     * @param name the name of the property; may not be null or empty
     * @return true if there is a property with the specified name, or false otherwise
     */
    public boolean hasProperty( String name ) {
        return getProperty(name) != null;
    }

    /**
     * Copy the properties from the specified container into this container.
     * Note this will completely clear all of the existing properties in this container,
     * and will create and add new ones that mirror the properties in the
     * other container.
     *
     * @param propertyContainer The container that will be copied
     * @param propertyIdentityContainer the container for property identities into which the copied property identities should be added; may not be null
     */
    public void copyProperties(PropertyContainer propertyContainer,IPropertyIdentityContainer propertyIdentityContainer) {
        if ( propertyContainer.properties != null ) {
            setDirtyBit();

            // When the source has properties, the existing ones are replaced rather than merged.
            properties = new Properties(propertyContainer.properties,propertyIdentityContainer);
        } else {
            // When the source has none, this container's properties are dropped without setting
            // the dirty bit.
            properties = null;
        }
    }

    /**
     * Copy the properties from the specified container, which must have the same property identity container as this container.
     *
     * @param propertyContainer The container that will be copied from
     */
    public void copyProperties(PropertyContainer propertyContainer) {
        if ( propertyContainer.properties != null ) {
            setDirtyBit();
            // Uses the same identities as the source, which is only valid when both containers
            // share one identity container.
            properties = new Properties(propertyContainer.properties);
        } else {
            properties = null;
        }
    }

    /**
     * Created lazily so that elements without properties do not carry an empty Properties object.
     */
    private void allocateProperties() {
        if (properties == null) {
            setDirtyBit();
            properties = new Properties(getPropertyIdentityContainer());
        }
    }
}
