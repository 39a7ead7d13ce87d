package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * PropertyIdentityContainer contains all of the PropertyIdentity objects
 * for the containing MetaMatrix object.  It provides infrastructure for validation when
 * creating and changing properties.
 */
public class PropertyIdentityContainer implements IPropertyIdentityContainer {

    /**
     * Keys are compared by AsciiLowercase.STRING_COMPARATOR, which is why lookups can match ids
     * whatever their letter case.
     */
    private final Map<String, IPropertyIdentity> map = new TreeMap<String, IPropertyIdentity>(AsciiLowercase.STRING_COMPARATOR);

    /**
     * Constructs an empty container.
     */
    public PropertyIdentityContainer( ) {
    }

    /**
     * Copy constructor
     * @param source The container to be copied
     */
    public PropertyIdentityContainer( IPropertyIdentityContainer source ) {
        for (IPropertyIdentity id : source.getPropertyIdentities()) {
            this.map.put(id.getId(), new PropertyIdentity(id));
        }
    }

    @Override
    public IPropertyIdentity changePropertyIdentity( String oldId, String newId, IPropertyIdentity.Type type, boolean singleValued )
        throws Exception {
        IPropertyIdentity prop = getPropertyIdentity(oldId);
        // No change is needed when the new id differs only in case and the type and flag match.
        if (prop != null &&
            prop.getId().equalsIgnoreCase(newId) &&
            prop.getType() == type &&
            prop.isSingleValued() == singleValued ) {
            return prop;
        }
        // A case-only rename cannot collide with itself, so the existence check applies only to
        // genuinely different names.
        if ( !oldId.equalsIgnoreCase(newId) ) {
            if (getPropertyIdentity(newId) != null) {
                throw new Exception ("Cannot rename the attribute because the new name already exists.");
            }
        }
        // Removing first means getOrCreate builds a new identity with the new id and the requested
        // type and flag, keeping the old type when no type is given.
        prop = removePropertyIdentity(oldId);
        if (prop != null) {
            prop = getOrCreatePropertyIdentity(newId, type != null ? type : prop.getType(), singleValued);
            addPropertyIdentity(prop);
        }
        // Returns null when oldId was absent, and nothing is added in that case.
        return prop;
    }

    @Override
    public IPropertyIdentity getOrCreatePropertyIdentity( String id, IPropertyIdentity.Type type, boolean singleValued ) throws Exception {
        IPropertyIdentity propId = getPropertyIdentity(id);
        if (propId == null) {
            if (id == null || id.isEmpty()) {
                throw new Exception ("Cannot create property identity: missing id.");
            }
            if ( type == null ) {
                throw new Exception ("No property identity exists for the property with id " + id + ", and no type was specified.");
            }
            propId = new PropertyIdentity(id, type, singleValued);
            // Stored under its own id, so the key matches what getId returns.
            map.put(propId.getId(), propId);
        }
        else if (type != null && type.isNumerical() != propId.getType().isNumerical() ) {
            throw new Exception ("Property identity " + id + " could not be created with type " + type + " because it already exists as type " + propId.getType() + ".");
        }

        return propId;
    }

    /*
     * Add a IPropertyIdentity to this set.
     * @param An IPropertyIdentity object
     */
    @Override
    public IPropertyIdentity addPropertyIdentity( IPropertyIdentity id ) {
        // Replaces any identity whose id compares equal ignoring case.
        map.put(id.getId(), id);
        return id;
    }

    /*
     * Remove the IPropertyIdentity with the given id. Returns null if the
     * attribute is not in this set.
     * @param id the identifier of the property identity to be removed
     * @return the removed IPropertyIdentity or null if it was not present
     */
    @Override
    public IPropertyIdentity removePropertyIdentity( String id ) {
        return this.map.remove(id);
    }

    /*
     * Return the IPropertyIdentity with the given id. Null is returned if there is
     * no IPropertyIdentity with this id.
     * @param id the identifier of the identity to be returned
     * @return the IPropertyIdentity of null if there is no such identity
     */
    @Override
    public IPropertyIdentity getPropertyIdentity( String id ) {
        return this.map.get(id);
    }

    /*
     * Empty the collection of IPropertyIdentitys
     */
    @Override
    public void clearPropertyIdentities() {
        this.map.clear();
    }

    public Set<String> getPropertyNames() {
        // Live view of the map keys, in case-insensitive order; removing a name through it removes
        // the identity.
        return this.map.keySet();
    }

    public Set<String> getPropertyNames(IPropertyIdentity.Type type) {
        Set<String> names = new HashSet<String>();
        for (Map.Entry<String, IPropertyIdentity> e : this.map.entrySet()) {
            if( e.getValue().getType() == type) {
                names.add(e.getKey());
            }
        }
        return names;
    }

    public Collection<IPropertyIdentity> getCollection() {
        return this.map.values();
    }

    /**
     * Has any IPropertyIdentity elements
     */
    public boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public Collection<IPropertyIdentity> getPropertyIdentities() {
        return this.map.values();
    }
}
