/*
 * Adapts one OrgNode into a key set item whose columns are read and written as strings. Four fixed
 * properties map to the node's id, its title, and its container's type and id. Any other identity
 * maps to the node's stored property values. Multi-valued properties are shown as one string
 * joined with the delimiter and are split by the same delimiter on writes. Each call to
 * setPropertyValue marks the node's MetaMatrix as dirty.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetItem;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetProperty;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

@SuppressWarnings("unchecked")
public class KeySetNodeItem extends KeySetItem<OrgNode> {

    public static final KeySetProperty ENTITY_ID = new KeySetProperty("Node ID");
    public static final KeySetProperty ENTITY_TITLE = new KeySetProperty("Node Title");
    public static final KeySetProperty CLASS_TYPE = new KeySetProperty("Class Type");
    public static final KeySetProperty CLASS_ID = new KeySetProperty("Class ID");
    // delimiter to split string into seperate properties -- currently separated by ; 
    private char delimiter = ';';
    private String delimiterString = new String(";");

    public KeySetNodeItem(OrgNode node) {
        super(node);

    }

    public char getDelimiter() {
        return delimiter;
    }

    public String getDelimiterString() {
        return delimiterString;
    }

    /**
     * Keeps the char and string forms in step by swapping the old char inside the string; for
     * example, changing ';' to ',' turns ";" into ",".
     */
    public void setDelimiter(char delimiter) {
        delimiterString = delimiterString.replace(this.getDelimiter(), delimiter);
        this.delimiter = delimiter;
    }

    @Override
    public String getPropertyValue(IPropertyIdentity propIdentity) {
        return getPropertyValue(propIdentity, false);
    }

    /**
     * Fixed properties return their single field. For other properties, joined true returns only
     * the first stored value, or null when there are none. Joined false returns all values joined
     * by the delimiter, or "" when there are none.
     */
    public String getPropertyValue(IPropertyIdentity propIdentity, boolean joined) {
        if (propIdentity.equals(ENTITY_ID)) {
            return getOrgNode().getId();
        } else if (propIdentity.equals(ENTITY_TITLE)) {
            return getOrgNode().getRealTitle();
        } else if (propIdentity.equals(CLASS_TYPE)) {
            return getOrgNode().getContainer().getType();
        } else if (propIdentity.equals(CLASS_ID)) {
            return getOrgNode().getContainer().getId();
        } else {
            List<String> vals = getPropertyValues(propIdentity);
            if (joined) {
                return vals.isEmpty() ? null : vals.get(0);
            }
            return createDelimitedString(getPropertyValues(propIdentity));
        }
    }

    /**
     * Never returns null: a node without the property yields a new empty list.
     */
    protected List<String> getPropertyValues(IPropertyIdentity propIdentity) {
        IProperty prop = getOrgNode().getProperty(propIdentity);
        return (prop == null) ? new ArrayList<String>() : (List<String>) prop.getValues();
    }

    /**
     * Unlike getPropertyValue, this drops empty strings from stored values and collapses
     * duplicates, so values ["a", "", "a"] give {"a"}.
     */
    public Set<String> getPropertyValueAsSet(IPropertyIdentity propIdentity) {
        Set<String> ret = new HashSet<String>();

        if (propIdentity.equals(ENTITY_ID)) {
            ret.add(getOrgNode().getId());
        } else if (propIdentity.equals(ENTITY_TITLE)) {
            ret.add(getOrgNode().getRealTitle());
        } else if (propIdentity.equals(CLASS_TYPE)) {
            ret.add(getOrgNode().getContainer().getType());
        } else if (propIdentity.equals(CLASS_ID)) {
            ret.add(getOrgNode().getContainer().getId());
        } else {
            ret.addAll(getPropertyValues(propIdentity));
            ret.remove("");
        }
        return ret;
    }

    /**
     * Gathers the four fixed fields and the values of each of the node's properties into one set,
     * merging duplicates.
     */
    public Set<String> getPropertyValues() {
        Set<String> ret = new HashSet<String>();
        ret.add(getPropertyValue(ENTITY_ID));
        ret.add(getPropertyValue(ENTITY_TITLE));
        ret.add(getPropertyValue(CLASS_ID));
        ret.add(getPropertyValue(CLASS_TYPE));

        for (Property prop : (object).getPropertyList()) {
            ret.addAll(getPropertyValues(prop.getIdentity()));
        }
        return ret;
    }

    /**
     * value must be non-null, since toString is called on it. Class type and class id cannot be
     * changed here, yet the dirty bit is still set for them.
     */
    public void setPropertyValue(IPropertyIdentity propIdentity, Object value) {
        if (propIdentity.equals(ENTITY_ID)) {
            getOrgNode().setId(value.toString());
        } else if (propIdentity.equals(ENTITY_TITLE)) {
            getOrgNode().setTitle(value.toString());
        } else if (propIdentity.equals(CLASS_TYPE)) {
            // Nothing. 
        } else if (propIdentity.equals(CLASS_ID)) {
            // Nothing.
        } else {
            setNodeProperty(propIdentity, value.toString().trim());
        }

        // Property Changes with the Table Model.
        getOrgNode().getMetaMatrix().setDirtyBit();
    }

    /**
     * An empty string removes the property and returns whatever removeProperty gives back.
     * Otherwise the property is fetched or added and its old values are cleared. A single-valued
     * property then stores the string whole, while a multi-valued one splits it, so "x; y" becomes
     * the two values x and y.
     */
    public Property setNodeProperty(IPropertyIdentity propIdentity, String value) {
        Property property = null;
        if (value.isEmpty()) {
            property = getOrgNode().removeProperty(propIdentity);
        } else {
            // Get or creat the property.
            property = getOrgNode().getProperty(propIdentity);

            if (property == null) {
                property = getOrgNode().addProperty(new Property(propIdentity));
            }

            // SET THE DATA.
            property.clearValues();
            if (propIdentity.isSingleValued()) {
                property.addValue(value);
            } else {
                property.addValues(parseDelimitedString(value));
            }
        }
        return property;
    }

    public OrgNode getOrgNode() {
        return object;
    }

    /**
     * The delimiter is added only once the buffer holds text. So ["a","b"] gives "a;b", but a
     * leading empty value is swallowed: ["","b"] gives "b".
     */
    protected String createDelimitedString(List<String> values) {
        String buf = "";
        if (values != null) {
            for (String v : values) {
                if (buf.length() > 0) {
                    buf += getDelimiter();
                }
                buf += v;
            }
        }
        return buf;
    }

    /**
     * StringTokenizer skips empty tokens between adjacent delimiters, each token is trimmed, and
     * the set merges repeats. So "a; b;;a" gives {"a","b"}, and the input order is not kept.
     */
    protected Set<String> parseDelimitedString(String mvoInput) {
        Set<String> ret = new HashSet<String>();
        StringTokenizer st = new StringTokenizer(mvoInput, getDelimiterString(), false);
        while (st.hasMoreElements()) {
            ret.add(st.nextToken().trim());
        }
        return ret;
    }
}
