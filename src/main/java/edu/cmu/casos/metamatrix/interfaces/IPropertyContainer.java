package edu.cmu.casos.metamatrix.interfaces;

import java.util.Collection;
import java.util.List;

/**
 * The IPropertyContainer is used to monitor an associated collection of
 * Property objects.
 */
public interface IPropertyContainer {
    /**
     * Gives the identities that the properties here are keyed by.
     */
    public IPropertyIdentityContainer getPropertyIdentityContainer();

    /**
     * Returns the property object associated with the specified id. If the id
     * is null then the property object with null id will be returned if it
     * exists.
     */
    public IProperty getProperty(IPropertyIdentity id);

    public IProperty getProperty(String name);

    public IProperty getOrCreateProperty(IPropertyIdentity id);

    public IProperty getOrCreateProperty(String name, IPropertyIdentity.Type type, boolean singleValued);

    /**
     * Returns the property objects associated with this property container.
     */
    public Collection<? extends IProperty> getProperties();

    /**
     * Adds the value to the property of the specified identity, creating the property if absent.
     */
    public IProperty addProperty(IPropertyIdentity id, String value);

    /**
     * Removes the property with this identity and returns it.
     */
    public IProperty removeProperty(IPropertyIdentity id);

    public IProperty removeProperty(String name);

    public String getPropertyValue(String name);

    public List<String> getPropertyValues(String name);

    public boolean hasProperties();

    public void clearProperties();
}
