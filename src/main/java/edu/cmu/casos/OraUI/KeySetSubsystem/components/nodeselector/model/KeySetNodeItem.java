/*
 * Adapts an OrgNode to a key-set item. Four built-in identities map to the node's id and title and
 * to its container's type and id; every other identity maps to a node property. Multi-valued
 * properties are turned into one string joined by the delimiter for display. Text coming back is
 * split into trimmed, distinct values in their original order. Writes mark the node's meta matrix
 * dirty.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetItem;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetProperty;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class KeySetNodeItem extends KeySetItem<OrgNode> {
    public static final KeySetProperty ENTITY_ID = new KeySetProperty("Node ID");
    public static final KeySetProperty ENTITY_TITLE = new KeySetProperty("Node Title");
    public static final KeySetProperty CLASS_TYPE = new KeySetProperty("Class Type");
    public static final KeySetProperty CLASS_ID = new KeySetProperty("Class ID");
    /**
     * The char and string forms of the delimiter must stay in step; setDelimiter updates both.
     */
    private char delimiter = ';';
    private String delimiterString = new String(";");

    public KeySetNodeItem(OrgNode orgNode) {
        super(orgNode);
    }

    public char getDelimiter() {
        return delimiter;
    }
    public String getDelimiterString() {
        return this.delimiterString;
    }

    public void setDelimiter(char newDelimiter) {
        // The string is rewritten before the char is reassigned, because getDelimiter must still
        // return the old char, for example ';' giving "," when the new delimiter is ','.
        this.delimiterString = this.delimiterString.replace( this.getDelimiter(), newDelimiter );
        delimiter = newDelimiter;
    }

    @Override
    public String getPropertyValue(IPropertyIdentity key) {
        return getPropertyValue(key, false);
    }

    /**
     * A missing property gives null. With isKey, only the first value is returned, or "" when the
     * property exists but has no values; otherwise the values are joined with the delimiter.
     */
    public String getPropertyValue(IPropertyIdentity key, boolean isKey) {
        if (key.equals(ENTITY_ID)) {
            return getOrgNode().getId();
        } else if (key.equals(ENTITY_TITLE)) {
            return getOrgNode().getTitle();
        } else if (key.equals(CLASS_TYPE)) {
            return getOrgNode().getContainer().getType();
        } else if (key.equals(CLASS_ID)) {
            return getOrgNode().getContainer().getId();
        } else {
            List<String> values = getPropertyValues(key, true);
            if( values == null) return null;
            if( isKey ) {
                return values.isEmpty() ? "" : values.get(0);
            } else {
                return this.createDelimitedString(values);
            }
        }
    }

    public List<String> getPropertyValues(IPropertyIdentity key, boolean nullIfMissing) {
        IProperty property = getOrgNode().getProperty(key);
        if (property == null)
            return nullIfMissing ? null : new ArrayList<String>();
        else {
            return property.getValues();
        }
    }

    /**
     * For a built-in identity the set holds exactly one value; for a property the empty string is
     * removed, so blank values do not count as values.
     */
    public Set<String> getPropertyValueAsSet(IPropertyIdentity key) {
        Set<String> values = new HashSet<>();
        if (key.equals(ENTITY_ID)) {
            values.add(getOrgNode().getId());
        } else if (key.equals(ENTITY_TITLE)) {
            values.add(getOrgNode().getTitle());
        } else if (key.equals(CLASS_TYPE)) {
            values.add(getOrgNode().getContainer().getType());
        } else if (key.equals(CLASS_ID)) {
            values.add(getOrgNode().getContainer().getId());
        } else {
            List<String> newValues = getPropertyValues(key, false);
            if (newValues != null) {
                values.addAll(newValues);
            }
            values.remove("");
        }
        return values;
    }

    @Override
    public Set<String> getPropertyValues() {
        // All built-in values and all property values end up in one flat set, so a value shared by
        // two properties appears once.
        Set<String> values = new HashSet<>();
        values.add(getPropertyValue(ENTITY_ID));
        values.add(getPropertyValue(ENTITY_TITLE));
        values.add(getPropertyValue(CLASS_ID));
        values.add(getPropertyValue(CLASS_TYPE));
        for (IProperty property : getObject().getProperties()) {
            List<String> propertyValues = getPropertyValues(property.getIdentity(), false);
            if (propertyValues != null) {
                values.addAll(propertyValues);
            }
        }
        return values;
    }

    @Override
    public void setPropertyValue(IPropertyIdentity key, Object propertyValue) {
        // Class type and class id are read-only here: their branches change nothing.
        if (key.equals(ENTITY_ID)) {
            getOrgNode().setId(propertyValue.toString());
        } else if (key.equals(ENTITY_TITLE)) {
            getOrgNode().setTitle(propertyValue.toString());
        } else if (key.equals(CLASS_TYPE)) {
        } else if (key.equals(CLASS_ID)) {
        } else {
            setNodeProperty(key, propertyValue.toString().trim());
        }
        getOrgNode().getMetaMatrix().setDirtyBit();
    }

    /**
     * Empty text removes the property, and the result is whatever removeProperty returns.
     * Otherwise the values are replaced, not appended.
     */
    public IProperty setNodeProperty(IPropertyIdentity key, String propertyText) {
        IProperty property = null;

        if (propertyText.isEmpty()) {
            property = getOrgNode().removeProperty( key );
        } else {
            property = getOrgNode().getOrCreateProperty(key);
            property.clearValues();
            // TODO: At some point, we should support converting between single and multi valued.
            if( key.isSingleValued() ) {
                property.addValue(propertyText);
            } else {
                // For example, "a; b;;a" yields tokens "a", " b" and "a", which are trimmed and
                // de-duplicated to a and b.
                for (String value : parseDelimitedString(propertyText)) {
                    property.addValue(value);
                }
            }
        }
        return property;
    }

    public OrgNode getOrgNode() {
        return object;
    }

    /**
     * Values are joined with the delimiter char and no spaces, so [x, y] gives "x;y". A null or
     * empty list gives "".
     */
    protected String createDelimitedString(List<String> valueList)
    {
        String retval = "";
        if( valueList != null ) {
            for( String it : valueList)
            {
                if( retval.length() > 0 ) {
                    retval += this.getDelimiter();
                }
                retval += it;
            }
        }
        return retval;
    }
    protected Set<String> parseDelimitedString(String propertyText)
    {
        Set<String> retval = new LinkedHashSet<>();
        // Every character in the delimiter string acts as a separator, and runs of separators
        // produce no empty tokens.
        StringTokenizer tok = new StringTokenizer(propertyText, this.getDelimiterString(), false );
        while( tok.hasMoreElements()) {
            retval.add(tok.nextToken().trim());
        }
        return retval;
    }
}
