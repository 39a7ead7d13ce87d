/*
 * Keeps an ordered list of distinct, non-null strings for one property identity. Every add path
 * goes through addValue, which skips nulls and duplicates with a linear contains check, and
 * setValue clears first so that at most one value remains. getValue picks the first non-empty
 * entry, and ordering compares ids only.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A Property holds a set of distinct string values for a property identity.
 */
public class Property implements Comparable<Property>, IProperty {

    private static final int INITIAL_VALUE_CAPACITY = 1;

    private final IPropertyIdentity identity;
    private final List<String> values = new ArrayList<String>(INITIAL_VALUE_CAPACITY);

    public Property(IPropertyIdentity identity) {
        this.identity = identity;
    }

    public Property(IPropertyIdentity identity, String value) {
        this(identity);
        addValue(value);
    }

    /**
     * Values are read straight from the original's list, and each is added as a new String object;
     * the identity passed in is used as is, not the original's.
     */
    public Property(IPropertyIdentity identity, Property original) {
        this(identity);

        for (String value : original.values) {
            addValue(new String(value));
        }
    }

    @Override
    public IPropertyIdentity getIdentity() {
        return identity;
    }

    @Override
    public void addValue(String value) {
        // Add the value to the value set
        // if the value is not already part of the data set.
        // If the value is null, then we do not add a value.
        if ((value != null) && !values.contains(value)) {
            values.add(value);
        }
    }

    /**
     * Returns the live list, so changes a caller makes to it change this property.
     */
    @Override
    public List<String> getValues() {
        return values;
    }

    @Override
    public void removeValue(String value) {
        values.remove(value);
    }

    @Override
    public void clearValues() {
        values.clear();
    }

    public String getName() {
        return identity.getId();
    }

    public String getType() {
        return identity.getType().getTagName();
    }

    public boolean isSingleValued() {
        return identity.isSingleValued();
    }

    /**
     * Passing null leaves the property with no values, because addValue ignores null after the
     * clear.
     */
    public void setValue(String value) {
        clearValues();
        addValue(value);
    }

    public void addValues(Collection<? extends String> values) {
        for (String value : values) {
            addValue(value);
        }
    }

    /**
     * For values ["", "b"] this returns "b"; for [""] it returns ""; for an empty list it returns
     * null.
     */
    public String getValue() {
        for (String value : values) {
            if (!value.isEmpty()) {
                return value;
            }
        }

        return values.size() > 0 ? "" : null;
    }

    @Override
    public String toString() {
        return identity.getId() + ":" + getValue();
    }

    @Override
    public int compareTo(Property property) {
        // Only ids are compared, case-sensitively; type and the single-valued flag are ignored, so
        // two properties with equal ids order as equal.
        IPropertyIdentity myIdentity = getIdentity();
        IPropertyIdentity otherIdentity =
                property.getIdentity();
        int diff = myIdentity.getId().compareTo(otherIdentity.getId());
        return diff;
    }

    public int size() {
        return values.size();
    }
}
