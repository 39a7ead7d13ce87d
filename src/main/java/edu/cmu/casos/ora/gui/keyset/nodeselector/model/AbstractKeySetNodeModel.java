/*
 * Base key-set model for node items. Subclasses map each item to its nodeset and node id, and
 * every read and write is routed through that pair. The three fixed columns (node id, nodeset id
 * and nodeset class) are answered from the id and the nodeset. Every other identity is read from
 * or written to that node's properties in the nodeset.
 */
package edu.cmu.casos.ora.gui.keyset.nodeselector.model;

import edu.cmu.casos.automap.AutomapConstants;
import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.model.KeySetProperty;
import edu.cmu.casos.gui.util.PropertyUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractKeySetNodeModel<ItemType> extends KeySetModel<ItemType> {
    public static final KeySetProperty ENTITY_ID = new KeySetProperty("Node ID");
    public static final KeySetProperty CLASS_TYPE = new KeySetProperty("Nodeset Class");
    public static final KeySetProperty CLASS_ID = new KeySetProperty("Nodeset ID");
    public static final KeySetProperty ENTITY_TYPE = new KeySetProperty("Node Type");
    /**
     * Reused by each multi-valued read in getPropertyValue to join the values into one delimited
     * string.
     */
    private final StringBuilder stringBuilder = new StringBuilder();

    public AbstractKeySetNodeModel() {
    }

    public abstract Nodeset getNodeset(ItemType item);

    public abstract String getNodeId(ItemType item);

    /**
     * A new list is built on each call, so subclasses can append columns to it.
     */
    public List<IPropertyIdentity> getPropertyNames() {
        List<IPropertyIdentity> columns = new ArrayList();
        columns.add(ENTITY_ID);
        return columns;
    }

    public String getPropertyValue(ItemType item, IPropertyIdentity columnName) {
        Nodeset nodeset = this.getNodeset(item);
        String nodeId = this.getNodeId(item);
        // The fixed identities are tested before isSingleValued, so they never reach the nodeset's
        // property lookup.
        if (columnName.equals(ENTITY_ID)) {
            return nodeId;
        } else if (columnName.equals(CLASS_TYPE)) {
            return nodeset.getType();
        } else if (columnName.equals(CLASS_ID)) {
            return nodeset.getId();
        } else if (columnName.isSingleValued()) {
            return nodeset.getNodePropertyValue(nodeId, columnName.getId());
        } else {
            List<String> values = nodeset.getNodePropertyValues(nodeId, columnName.getId());
            // A null or empty value list gives null rather than an empty string.
            return values != null && !values.isEmpty() ? PropertyUtils.createDelimitedString(this.stringBuilder, values) : null;
        }
    }

    public List<String> getPropertyValues(ItemType item, IPropertyIdentity columnName) {
        Nodeset nodeset = this.getNodeset(item);
        String nodeId = this.getNodeId(item);
        List<String> values = null;
        if (columnName.equals(ENTITY_ID)) {
            values = new ArrayList();
            values.add(nodeId);
        } else if (columnName.equals(CLASS_TYPE)) {
            values = new ArrayList();
            values.add(nodeset.getType());
        } else if (columnName.equals(CLASS_ID)) {
            values = new ArrayList();
            values.add(nodeset.getId());
        } else {
            // For non-fixed identities this is the nodeset's own list, which may be null.
            values = nodeset.getNodePropertyValues(nodeId, columnName.getId());
        }

        return values;
    }

    public void setPropertyValue(ItemType item, IPropertyIdentity propertyIdentity, Object newValue) {
        Nodeset nodeset = this.getNodeset(item);
        String nodeId = this.getNodeId(item);
        String text = null;
        // A String is taken as is. For a List, only its first element becomes the text used for a
        // rename. Any other type leaves text null.
        if (newValue instanceof String) {
            text = (String)newValue;
        } else if (newValue instanceof List) {
            List<String> values = (List)newValue;
            text = values.size() > 0 ? values.get(0) : null;
        }

        if (propertyIdentity.equals(ENTITY_ID)) {
            // The item is replaced, and the event fired, only if the nodeset accepts the id
            // change. The event carries the old item and the new id text.
            if (nodeset.changeNodeId(nodeId, text)) {
                this.replaceItem(item, (ItemType) text);
                this.fireChangedPropertyValueEvent(item, ENTITY_ID, item, text);
            }
        } else if (!propertyIdentity.equals(CLASS_TYPE) && !propertyIdentity.equals(CLASS_ID)) {
            if (newValue instanceof List) {
                nodeset.setNodePropertyValues(nodeId, propertyIdentity.getId(), (List)newValue);
            } else if (newValue instanceof String || newValue == null) {
                String newText = (String)newValue;
                nodeset.setNodePropertyValues(nodeId, propertyIdentity.getId(), PropertyUtils.parseDelimitedString(newText));
                // For a node-type property, the ENTITY_TYPE event carries the value read back
                // after the write, together with the raw new text.
                if (AutomapConstants.isNodeTypeProperty(propertyIdentity.getId())) {
                    this.fireChangedPropertyValueEvent(item, ENTITY_TYPE, nodeset.getNodePropertyValue(nodeId, propertyIdentity.getId()), newText);
                }
            }
        }

    }
}
