package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maintains a map of PropertyIdentities to Properties.
 */
public class Properties {

    // Our container (not an owning container) which maintains the name/type
    // relationship for properties.
    private final IPropertyIdentityContainer identityContainer;

    // Property values, keyed by property identity.
    private final HashMap<IPropertyIdentity, Property> valuesMap = new HashMap(3);

    /**
     * This Properties uses the given container as is. Identities first seen through add() are
     * registered in it, so other holders of the container see them.
     */
    public Properties(IPropertyIdentityContainer identityContainer) {
        this.identityContainer = identityContainer;
    }

    /**
     * The copy gets its own identity container of copied identities. Each value is then
     * re-attached to the copy whose name matches, so renaming in the copy leaves the original
     * alone.
     */
    public Properties(Properties original) {
        // Create a new identity container holding copies of the
        // identities of the source Properties
        this.identityContainer =
                new PropertyIdentityContainer(original.getIdentityContainer());

        // Use the properties in the source Properties object to create
        // values against the newly created Property Identity Container.
        copyPropertyValues(original);
    }

    /**
     * Identities are looked up or created in the given container by id, type and
     * single-valuedness. This lets several copies share one container.
     */
    public Properties(IPropertyIdentityContainer identityContainer,
            Properties original) {
        this.identityContainer = identityContainer;
        copyPropertyValues(original);
    }

    /**
     * A property that fails to copy is printed and skipped; the rest are still copied. Values are
     * added as a list, so they are appended, not replaced.
     */
    private void copyPropertyValues(Properties original) {
        // Copy the property values over to the new Properties object
        for (Property property : original.getPropertyList()) {
            try {
                add(this.identityContainer.getOrCreateIdentity(
                        property.getIdentity().getId(),
                        property.getIdentity().getType(),
                        property.getIdentity().isSingleValued()),
                        property.getValues());
            } catch (Exception ex) {
                System.err.println(ex);
            }
        }
    }

    /**
     * add a new property or set the value of an existing property.
     */
    public Property add(IPropertyIdentity propertyIdentity,
            String propertyValue) {

        // Stays null when getOrCreateProperty rejects the identity. Callers must handle a null
        // return.
        Property property = null;
        try {
            // Get or create the property.
            property = getOrCreateProperty(propertyIdentity);

            // For single valued properties, we change the value
            // (clearing any other values).
            // For multivalued properties we add the new value if it is
            // not already part of the Property's value set.
            if (propertyIdentity.isSingleValued()) {
                // Replaces all earlier values. A null value leaves the property present but with
                // no values.
                property.setValue(propertyValue);
            } else {
                property.addValue(propertyValue);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Return the property with this property identity.
        return property;
    }

    /**
     * add a new property or add values to an existing property.
     */
    public Property add(IPropertyIdentity propertyIdentity,
            List<String> propertyValues) {
        Property property = null;
        try {
            // Get or create the property.
            property = getOrCreateProperty(propertyIdentity);
            // Each distinct non-null value is appended and existing values are kept. This holds
            // even for a single-valued identity.
            property.addValues(propertyValues);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Return the property with this property identity.
        return property;
    }

    public Property add(String propertyName,
            String propertyTypeText,
            String propertyValue) {
        Property property = null;
        try {
            // Asks for a multi-valued identity of the parsed type, so the value is added rather
            // than replacing earlier ones. Any failure yields null.
            property = add(identityContainer.getOrCreateIdentity(
                    propertyName,
                    IPropertyIdentity.Type.fromString(propertyTypeText),
                    false),
                    propertyValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Return the property with this property identity.
        return property;
    }

    /**
     * return true if this object has a property with the given name
     * @param propertyName Name of property to search for.
     * @return true if this object has a property with the given name
     */
    public boolean hasProperty(String propertyName) {
        boolean result = false;
        // The lookup goes through the identity container. A name whose identity exists but has no
        // value here gives false.
        Property property = getProperty(propertyName);
        if (property != null) {
            result = true;
        }
        return result;
    }

    public boolean isEmpty() {
        return valuesMap.isEmpty();
    }

    /**
     * return the value of the given property
     * @param propertyName the name of the property
     * @return the value of the given property
     */
    public String getValue(String propertyName) {
        // Null when the property is absent. See Property.getValue for which of several values is
        // returned.
        Property property = getProperty(propertyName);
        String value = null;
        if (property == null) {
            return null;
        }
        value = property.getValue();
        return value;
    }

    public List<String> getValues(String propertyName) {
        Property property = getProperty(propertyName);
        List<String> values = null;
        if (property == null) {
            return null;
        }
        values = property.getValues();
        return values;
    }

    /**
     *
     * @return List of Property objects for this entity
     */
    public List<Property> getPropertyList() {
        // A new list on each call, so changing it does not touch the map. The Property objects in
        // it are the stored ones, not copies.
        ArrayList<Property> valuesList =
                new ArrayList(valuesMap.values());
        return valuesList;
    }

    /**
     * Get names of all the properties for this container.
     * @return set of property names of for this container.
     */
    public Set<String> getPropertiesNames() {
        Set<String> propertyNames = new HashSet();
        // Lists only identities that hold a value here, not every name known to the identity
        // container.
        for (Map.Entry<IPropertyIdentity, Property> entry : valuesMap.entrySet()) {
            // Get the property name
            propertyNames.add(entry.getKey().getId());
        }

        return propertyNames;
    }

    /**
     * Collection of property names for this entity with
     * the given property value type
     * @return collection of Property Names for the given value type
     */
    public Set<String> getPropertiesNames(IPropertyIdentity.Type valueType) {
        Set<String> propertyNames = new HashSet();
        for (Map.Entry<IPropertyIdentity, Property> entry : valuesMap.entrySet()) {
            // Get the property name
            if (entry.getKey().getType() == valueType) {
                propertyNames.add(entry.getKey().getId());
            }
        }

        return propertyNames;
    }

    /**
     * Get the property of this object which matches the given name.
     * If the property does not exist for this object, then return null.
     * @param propertyName name of the property to return
     * @return The entity's Property with the given name, else null
     */
    public Property getProperty(String propertyName) {
        // Looks up the name in the identity container first, then the identity in the map. Null
        // when either lookup misses.
        IPropertyIdentity propertyIdentity = identityContainer.getPropertyIdentity(propertyName);
        return valuesMap.get(propertyIdentity);
    }

    /**
     * Rename the property identity asspciated with any active properties
     * assigned to the given entity.
     *
     * @param oldPropertyName
     * @param newPropertyName
     */
    public void renameProperty(String oldPropertyName, String newPropertyName) {
        try {
            // A failed rename, for example to a name already in use, is silently ignored. Values
            // stay with the identity object, which keeps its place as the map key.
            identityContainer.renamePropertyIdentity(oldPropertyName, newPropertyName);
        } catch (Exception ex) {
        }
    }

    /**
     * Delete a property from the property map.
     * The identity for the property will remain in the identity container.
     * @param propertyName name of the property to delete.
     *
     * @return the property object associated with the old name.
     * Do not use this returned property object by adding it to a container.
     * Instead create a copy of it.
     */
    public Property deleteProperty(String propertyName) {
        IPropertyIdentity propertyIdentity = identityContainer.getPropertyIdentity(propertyName);
        // Only the value entry is removed, and the identity stays registered. Null when the name
        // has no value here.
        return valuesMap.remove(propertyIdentity);
    }

    /**
     * Completely clear the property map.
     */
    public void clear() {
        // Identities are left in the identity container.
        valuesMap.clear();
    }

    public IPropertyIdentityContainer getIdentityContainer() {
        return identityContainer;
    }

    /**
     * Rule: an id already registered must map to an equal identity, meaning same id, type and
     * single-valuedness. Otherwise this throws. An unknown id is registered with the given
     * identity object. The Property itself is created on first use.
     */
    private Property getOrCreateProperty(IPropertyIdentity propertyIdentity) {
        // If we have a property definiton of the same name, but of a differnt
        // type, then it is not the same property definition.
        if ((identityContainer.getPropertyIdentity(propertyIdentity.getId()) != null)
                && !identityContainer.getPropertyIdentity(propertyIdentity.getId()).equals(propertyIdentity)) {
            throw new IllegalArgumentException("Property identity is not from our container: " + propertyIdentity.toString() + "; " + identityContainer.getPropertyIdentity(propertyIdentity.getId()).toString());
        }
        if (identityContainer.getPropertyIdentity(propertyIdentity.getId()) == null) {
            identityContainer.addPropertyIdentity(propertyIdentity);
        }

        Property property = valuesMap.get(propertyIdentity);
        if (property == null) {
            property = new Property(propertyIdentity);
            valuesMap.put(propertyIdentity, property);
        }
        return property;
    }
}
