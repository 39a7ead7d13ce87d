/*
 * Node model for one nodeset that records edits as delta operations in a DeltaMetaNetwork, leaving
 * the nodeset's own values unchanged. Reads overlay any recorded delta property on the base
 * values, so the grid shows the edited state. Delta nodes created here are cached by node id.
 * setDelta must be called before any edit, because writes create nodes and properties in the
 * delta.
 */
package edu.cmu.casos.ora.gui.keyset.nodeselector.model;

import edu.cmu.casos.gui.util.PropertyUtils;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaMetaNetworkFactory;
import edu.cmu.casos.metamatrix.DeltaNode;
import edu.cmu.casos.metamatrix.DeltaNodeset;
import edu.cmu.casos.metamatrix.DeltaProperty;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IDeltaPropertyValueOperation;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeySetDeltaNodeModel extends KeySetNodeModel {
    private DeltaMetaNetwork delta;
    /**
     * Cache of delta nodes this model created, keyed by node id. It is cleared whenever the delta
     * changes or all items are removed.
     */
    private final Map<String, DeltaNode> deltaNodes = new HashMap();

    public KeySetDeltaNodeModel() {
    }

    /**
     * The delta network the edits are recorded in.
     */
    public void setDelta(DeltaMetaNetwork delta) {
        this.delta = delta;
        // Cached nodes belong to the previous delta, so they are dropped.
        this.deltaNodes.clear();
    }

    public void removeAll() {
        super.removeAll();
        this.deltaNodes.clear();
    }

    public String getPropertyValue(String nodeId, IPropertyIdentity columnName) {
        // The fixed columns return the base value unchanged.
        String value = super.getPropertyValue(nodeId, columnName);
        if (columnName.equals(ENTITY_ID)) {
            return value;
        } else if (columnName.equals(CLASS_TYPE)) {
            return value;
        } else if (columnName.equals(CLASS_ID)) {
            return value;
        } else {
            List<String> values = this.getPropertyValues(nodeId, columnName);
            // Other properties show the first overlaid value; a multi-valued property shows only
            // that first value here.
            return values != null && !values.isEmpty() ? values.get(0) : null;
        }
    }

    public List<String> getPropertyValues(String nodeId, IPropertyIdentity columnName) {
        List<String> baseValues = super.getPropertyValues(nodeId, columnName);
        // A null base is treated as empty, so delta operations can still be applied on top of it.
        if (baseValues == null) {
            baseValues = new ArrayList();
        }

        DeltaNode deltaNode = this.getDeltaNode(nodeId);
        if (deltaNode == null) {
            return baseValues;
        } else {
            // The identity is looked up by id in the delta node's own container. A missing
            // identity or property means no edit was recorded, so the base values are returned.
            IPropertyIdentity identity = deltaNode.getPropertyIdentityContainer().getPropertyIdentity(columnName.getId());
            if (identity == null) {
                return baseValues;
            } else {
                IProperty property = deltaNode.getProperty(identity);
                return property == null ? baseValues : DeltaMetaNetworkFactory.applyDeltaProperty(baseValues, (DeltaProperty)property);
            }
        }
    }

    public void setPropertyValue(String nodeId, IPropertyIdentity propertyIdentity, Object newValue) {
        
        DeltaNode deltaNode = this.getDeltaNode(nodeId);
        // newValue must be a String; it is trimmed before use. Edits to the fixed columns are not
        // recorded.
        String text = ((String)newValue).trim();
        if (!propertyIdentity.equals(ENTITY_ID) && !propertyIdentity.equals(CLASS_TYPE) && !propertyIdentity.equals(CLASS_ID)) {
            // New values are compared with the base values, not the overlaid ones, so the
            // operations always describe the full difference from the nodeset.
            List<String> baseValues = super.getPropertyValues(nodeId, propertyIdentity);
            List<String> newValues = new ArrayList();
            // Empty text gives an empty target list. Otherwise a single-valued property takes the
            // whole text, and a multi-valued one is split as a delimited string.
            if (!text.isEmpty()) {
                if (propertyIdentity.isSingleValued()) {
                    newValues.add(text);
                } else {
                    newValues.addAll(PropertyUtils.parseDelimitedString(text));
                }
            }

            List<IDeltaPropertyValueOperation> operations = DeltaMetaNetworkFactory.createDeltaValueOperationList(baseValues, newValues);
            // No operations means the target equals the base, so any earlier recorded property is
            // removed from an existing delta node instead.
            if (operations != null && !operations.isEmpty()) {
                deltaNode = this.getOrCreateDeltaNode(nodeId);
                DeltaProperty property = this.delta.createProperty(deltaNode, propertyIdentity.getId(), propertyIdentity.getType(), false);
                // Earlier operations are cleared, so the property holds only the latest edit's
                // difference.
                property.clearValueOperationList();

                for(IDeltaPropertyValueOperation operation : operations) {
                    property.addValueOperation(operation);
                }

                // A node marked as added in the delta stays ADD; any other node becomes MODIFY.
                if (deltaNode.getOperation() != DynamicOperation.ADD) {
                    deltaNode.setOperation(DynamicOperation.MODIFY);
                }
            } else if (deltaNode != null) {
                deltaNode.removeProperty(deltaNode.getPropertyIdentityContainer().getPropertyIdentity(propertyIdentity.getId()));
            }
        }

        // The dirty bit is set on every call, including ignored fixed-column edits.
        this.getNodeset().getMetaMatrix().setDirtyBit();
    }

    private String getNodesetId() {
        return this.getNodeset().getId();
    }

    private String getNodesetType() {
        return this.getNodeset().getType();
    }

    public DeltaNode getDeltaNode(String nodeId) {
        // The cache is checked first. On a miss, the node is looked up in the delta's node class
        // for this model's nodeset id and type.
        DeltaNode deltaNode = this.deltaNodes.get(nodeId);
        if (deltaNode == null) {
            DeltaNodeset nodeset = this.getDeltaNodeClass(nodeId);
            if (nodeset != null) {
                deltaNode = (DeltaNode)nodeset.getNode(nodeId);
            }
        }

        return deltaNode;
    }

    private DeltaNode getOrCreateDeltaNode(String nodeId) {
        DeltaNode deltaNode = this.getDeltaNode(nodeId);
        if (deltaNode == null) {
            // The class and node are created with MODIFY and cached, so later reads find them
            // without a lookup.
            DeltaNodeset nodeset = this.delta.getOrCreateNodeClass(this.getNodesetId(), this.getNodesetType(), DynamicOperation.MODIFY);
            deltaNode = this.delta.getOrCreateNode(nodeset, nodeId, DynamicOperation.MODIFY);
            this.deltaNodes.put(nodeId, deltaNode);
        }

        return deltaNode;
    }

    private DeltaNodeset getDeltaNodeClass(String nodeId) {
        return this.delta.getDeltaNodeClass(this.getNodesetId(), this.getNodesetType());
    }
}
