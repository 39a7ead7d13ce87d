/*
 * Holds the string values of one property, paired with the identity that names and types it.
 * Values are stored in one of three forms: null when there are none, a single String when there is
 * one, and a List once a second distinct value arrives. Every accessor and mutator branches on
 * these three forms. Null and empty strings are never stored, and neither are duplicate values.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Property represents an instance of a property identity .
 *
 */
public class Property implements Comparable<Property>, IProperty {

    /**
     * Shared by every property with no values, so callers must not modify the list getValues
     * returns in that case.
     */
    private static final List<String> EMPTY_STRING_LIST = new ArrayList<String>();

    private final IPropertyIdentity identity;
    /**
     * Holds null, a String or a List<String>; the list keeps insertion order and has no
     * duplicates.
     */
    private Object values = null;

    public Property(IPropertyIdentity identity) {
        this.identity = identity;
    }

    /**
     * Constructor given the property identity and an initial value
     *
     * @param identity  The identity of the property
     * @param value  The initial value of the property
     */
    public Property(IPropertyIdentity identity, String value) {
        this(identity);
        addValue(value);
    }

    /**
     * Copy constructor
     * @param p
     */
    public Property(Property p, IPropertyIdentity newPropertyIdentity) {
        // Values are re-added through addValue, so the copy applies the same null, empty and
        // duplicate filtering.
        this(newPropertyIdentity);

        for(String value: p.getValues()) {
            addValue(value);
        }
    }

    @Override
    public IPropertyIdentity getIdentity() {
        return identity;
    }

    @Override
    public void addValue(String value) {
        if (value == null || value.isEmpty()) {
            return;
        }

        if (values == null) {
            values = value;
        } else {
            // Upgrades to a list only when the new value differs, e.g. "a" then "a" stays "a",
            // while "a" then "b" becomes [a, b].
            if (values instanceof String) {
                if (!((String)values).equals(value)) {
                    String s = (String)values;
                    List<String> v = new ArrayList<String>(2);
                    v.add(s);
                    v.add(value);
                    values = v;
                }
            } else {
                List<String> v = (List<String>) values;
                // Removing duplicate values
                if (!v.contains(value)) {
                    v.add(value);
                }
            }
        }
    }

    @Override
    public List<String> getValues() {
        List<String> result = null;
        if(values == null) {
            result = EMPTY_STRING_LIST;
        } else if(values instanceof String) {
            // A single value is wrapped in a fresh list, so edits to it don't reach this property,
            // whereas the list form below is returned directly.
            result = new ArrayList<String>(1);
            result.add( (String) values);
        } else if(values instanceof List) {
            result = (List<String>) values;
        }

        return result;
    }

    @Override
    public void removeValue(String value) {
        if(values == null) {

        } else if(values instanceof String) {
            // Removing the sole value resets to null; in list form the list can end up empty,
            // which getValue and size treat as no values.
            if (((String)values).equals(value)) {
                values = null;
            }
        } else {
            ((List<String>)values).remove(value);
        }
    }

    @Override
    public void clearValues() {
        values = null;
    }

    @Override
    public String getName() {
        return identity.getId();
    }

    public String getType() {
        return identity.getType().getTagName();
    }

    public boolean isSingleValued() {
        return identity.isSingleValued();
    }

    @Override
    public void setValue(String value) {
        // Passing null or empty leaves the property with no values.
        clearValues();
        addValue(value);
    }

    public void addValues(Collection<? extends String> newValues) {
        for(String value: newValues) {
            addValue(value);
        }
    }

    @Override
    public String getValue() {
        if (values == null) {
            return null;
        }

        if (values instanceof String) {
            return (String) values;
        }

        List<String> v = (List<String>)values;
        return v.isEmpty() ? null : v.get(0);
    }

    @Override
    public String toString() {
        return identity.getId() + ":" + getValue();
    }

    @Override
    public int compareTo(Property p) {
        // Uses plain String.compareTo on the ids, so letter case affects the order.
        return getIdentity().getId().compareTo(p.getIdentity().getId());
    }

    /**
     * Number of entries in this property.  This is the number of values held,
     * or 0 if there are none.
     *
     * @return  Number of entries in this property.
     */
    @Override
    public int size() {
        if (values == null) {
            return 0;
        } else if (values instanceof String) {
            return 1;
        } else {
            return ((List<String>)values).size();
        }
    }
}
