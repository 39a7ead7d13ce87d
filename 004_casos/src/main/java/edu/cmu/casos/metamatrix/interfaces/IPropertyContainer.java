package edu.cmu.casos.metamatrix.interfaces;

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

    /**
     * Returns the list of property objects associated with this property
     * container.
     */
    public List<? extends IProperty> getPropertyList();

    /**
     * Overrides the current property associated with the specified id with the
     * supplied property.
     */
    public IProperty addProperty(IProperty property);

    /**
     * Removes the property with this identity and returns it.
     */
    public IProperty removeProperty(IPropertyIdentity id);

    public void clearProperties();
}
