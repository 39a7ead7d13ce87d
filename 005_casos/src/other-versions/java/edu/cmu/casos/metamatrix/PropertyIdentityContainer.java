package edu.cmu.casos.metamatrix;

import edu.cmu.casos.draft.model.DefaultMetaNetworkFactory;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Maintains a map of names to property identities.
 */
public class PropertyIdentityContainer
        extends DefaultMetaNetworkFactory.AbstractPropertyIdentityContainer {

    // Keys are property names, compared ignoring ASCII case;
    // values are IPropertyIdentity objects.
    private final Map<String, IPropertyIdentity> map = new TreeMap<String, IPropertyIdentity>(AsciiLowercase.STRING_COMPARATOR);

    public PropertyIdentityContainer() {
    }

    /**
     * Each identity is copied, so later changes in either container do not reach the other.
     */
    public PropertyIdentityContainer(IPropertyIdentityContainer original) {
        for (IPropertyIdentity propertyIdentity : original.getPropertyIdentities()) {
            // Create a new PropertyIdentity copied from the original
            map.put(propertyIdentity.getId(), new PropertyIdentity(propertyIdentity));
        }
    }

    /**
     * Replaces any identity stored under the same name ignoring ASCII case. The key is the
     * identity's current id.
     */
    public IPropertyIdentity addPropertyIdentity(IPropertyIdentity propertyIdentity) {
        // We return the inserted property identity as a convenience
        map.put(propertyIdentity.getId(), propertyIdentity);
        return propertyIdentity;
    }

    public IPropertyIdentity removePropertyIdentity(String propertyName) {
        return map.remove(propertyName);
    }

    public IPropertyIdentity getPropertyIdentity(String propertyName) {
        // Matching ignores ASCII case, so "Name" finds "name".
        IPropertyIdentity identity = map.get(propertyName);

        return identity;
    }

    public void clearPropertyIdentities() {
        map.clear();
    }

    public boolean isProperty(String propertyName) {
        boolean result = false;
        IPropertyIdentity propertyIdentity = getPropertyIdentity(propertyName);
        if (propertyIdentity != null) {
            result = true;
        }
        return result;
    }

    /**
     * Get names of all the properties for this container.
     * @return set of property names of for this container.
     */
    public Set<String> getPropertyNames() {
        // A live view in comparator order. Removing names through it changes this container.
        return map.keySet();
    }

    /**
     * Get names of all the properties for this container
     * for the given property value type.
     * @return set of property names of for this container.
     */
    public Set<String> getPropertyNames(IPropertyIdentity.Type valueType) {
        Set<String> propertyNames = new HashSet();
        for (Map.Entry<String, IPropertyIdentity> entry : map.entrySet()) {
            // Get the property name
            if (entry.getValue().getType() == valueType) {
                propertyNames.add(entry.getKey());
            }
        }

        return propertyNames;
    }

    /**
     * Throws if the new name exists, ignoring case. So renaming "A" to "a" throws, because "a"
     * already matches. Returns null when the old name is unknown.
     */
    public IPropertyIdentity renamePropertyIdentity(String oldPropertyName, String newPropertyName) throws Exception {
        IPropertyIdentity result = null;
        if (isProperty(newPropertyName)) {
            throw new Exception("Cannot rename the attribute because the new name already exists.");
        }

        // Get the property with the old name
        IPropertyIdentity oldPropertyIdentity = removePropertyIdentity(oldPropertyName);
        if (oldPropertyIdentity != null) {
            result = oldPropertyIdentity;

            // Rename the property identity to be the new name.
            oldPropertyIdentity.setId(newPropertyName);

            // Add the property identity to the property identity container.
            addPropertyIdentity(oldPropertyIdentity);
        }
        return result;
    }

    public Collection<IPropertyIdentity> getCollection() {
        // A live view of the stored identities, not a copy.
        return map.values();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public Collection<IPropertyIdentity> getPropertyIdentities() {
        return map.values();
    }

    /**
     * A property's name, value type and whether it holds one value or several. Unlike the
     * container's keys, equality compares ids case-sensitively.
     */
    public static class PropertyIdentity
            implements IPropertyIdentity {

        private String id;
        private Type type;
        private boolean singleValued = false;

        public PropertyIdentity(String id) {
            // Only this constructor defaults to single-valued TEXT. The others default to
            // multi-valued.
            this(id, Type.TEXT, true);
        }

        public PropertyIdentity(String id, String typeName) {
            this(id, Type.fromString(typeName), false);
        }

        public PropertyIdentity(String id, Type type) {
            this(id, type, false);
        }

        public PropertyIdentity(String id, Type type, boolean isSingleValued) {
            this.id = id;
            this.type = type;
            this.singleValued = isSingleValued;
        }

        public PropertyIdentity(IPropertyIdentity propertyIdentity) {
            this(propertyIdentity.getId(),
                    propertyIdentity.getType(),
                    propertyIdentity.isSingleValued());
        }

        /**
         * @return the id
         */
        public String getId() {
            return id;
        }

        /**
         * @param id the id to set
         */
        public void setId(String id) {
            this.id = id;
        }

        /**
         * @return the type
         */
        public Type getType() {
            return type;
        }

        /**
         * @param type the type to set
         */
        public void setType(Type type) {
            this.type = type;
        }

        @Override
        public boolean isSingleValued() {
            return singleValued;
        }

        @Override
        public void setSingleValued(boolean singleValue) {
            this.singleValued = singleValue;
        }

        public int compareTo(IPropertyIdentity o) {
            // Case-sensitive, whereas the container's keys ignore ASCII case.
            return getId().compareTo(o.getId());
        }

        public boolean equals(IPropertyIdentity other) {
            // All three must match. "Name" and "name" are unequal here although the container maps
            // both to one entry, which makes getOrCreateProperty throw.
            return getId().equals(other.getId())
                    && getType().equals(other.getType())
                    && (isSingleValued()) == other.isSingleValued();
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o instanceof IPropertyIdentity) {
                result = equals((IPropertyIdentity) o);
            }
            return result;
        }

        @Override
        public String toString() {
            return getId();
        }
    }
}
