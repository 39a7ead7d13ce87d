/*
 * Shows a node as it would look after the changes held in a DeltaMetaNetwork, and records edits as
 * changes in that delta instead of altering the node. Reads look up the matching delta nodeset and
 * delta node and layer their title or property operations over the node's own values. Writes
 * create those delta entries on demand and mark them MODIFY unless the node is already an ADD. The
 * nodeset and node are cached in fields once found, and every write sets the MetaMatrix dirty bit.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model;

import edu.cmu.casos.metamatrix.DeltaMetaNetworkFactory;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaNode;
import edu.cmu.casos.metamatrix.DeltaNodeset;
import edu.cmu.casos.metamatrix.DeltaProperty;
import edu.cmu.casos.metamatrix.interfaces.IDeltaPropertyValueOperation;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class KeySetDeltaNodeItem extends KeySetNodeItem {
    private DeltaMetaNetwork delta;
    private DeltaNodeset deltaNodeClass = null;
    private DeltaNode deltaNode = null;

    public KeySetDeltaNodeItem(DeltaMetaNetwork delta, OrgNode node) {
        super(node);
        this.delta = delta;
    }

    /**
     * Id and class fields come unchanged from the base item, and the title comes from the delta.
     * Other properties are recomputed here: joined returns only the first value, otherwise all
     * values are delimited.
     */
    @Override
    public String getPropertyValue(IPropertyIdentity propIdentity, boolean joined) {
        String result = super.getPropertyValue(propIdentity, joined);
        if (propIdentity.equals(ENTITY_ID)) {
            return result;
        } else if (propIdentity.equals(ENTITY_TITLE)) {
            return getDeltaNodeTitle();
        } else if (propIdentity.equals(CLASS_TYPE)) {
            return result;
        } else if (propIdentity.equals(CLASS_ID)) {
            return result;
        } else if (propIdentity instanceof IPropertyIdentity) {
            List<String> vals = getPropertyValues(propIdentity);
            if (joined) {
                return (vals != null && !vals.isEmpty()) ? vals.get(0) : null;
            } else {
                return createDelimitedString(vals);
            }
        }

        return null;
    }

    /**
     * Falls back to the node's own title when no delta node exists or the delta node holds no
     * title.
     */
    private String getDeltaNodeTitle() {
        getDeltaNode();
        if (deltaNode == null || deltaNode.getTitle() == null) {
            return getOrgNode().getTitle();
        } else {
            return deltaNode.getTitle();
        }
    }

    /**
     * Delta identities live in the delta node's own container, so the matching one is looked up by
     * id. If the delta node, the identity or the delta property is missing, the node's own values
     * come back unchanged. Otherwise the delta property's operations are applied to them.
     */
    private List<String> getPropertyValues(Object propertyIdentity) {
        IPropertyIdentity pi = (IPropertyIdentity) propertyIdentity;

        // Get the property from the Node.
        List<String> cur_values = super.getPropertyValues(pi, false);
        getDeltaNode();
        if (deltaNode == null) {
            return cur_values;
        }
        IPropertyIdentity delta_pi = deltaNode.getPropertyIdentityContainer().getPropertyIdentity(pi.getId());
        if (delta_pi == null) {
            return cur_values;
        }
        IProperty delta_property = deltaNode.getProperty(delta_pi);
        if (delta_property == null) {
            return cur_values;
        }
        return DeltaMetaNetworkFactory.applyDeltaProperty(cur_values, (DeltaProperty) delta_property);
    }

    @Override
    public void setPropertyValue(IPropertyIdentity propIdentity, Object value) {
        // value must be a non-null String. Id and class fields are not changed by this method.
        String val = ((String) value).trim();

        if (propIdentity.equals(ENTITY_ID)) {
        } else if (propIdentity.equals(ENTITY_TITLE)) {
            // Restoring the original title, compared ignoring case, clears the delta title instead
            // of storing a copy, and touches the delta node only if one already exists.
            if (val.equalsIgnoreCase(getOrgNode().getTitle())) {
                if (getDeltaNode() != null) {
                    deltaNode.setTitle(null);
                }
            } else {
                getOrCreateDeltaNode(); // Create node if not existant. 
                // An ADD node keeps its operation, so a newly added node is not turned into a
                // modification.
                if (deltaNode.getOperation() != DynamicOperation.ADD) {
                    deltaNode.setOperation(DynamicOperation.MODIFY);
                }
                deltaNode.setTitle(val);
            }
        } else if (propIdentity.equals(CLASS_TYPE)) {


        } else if (propIdentity.equals(CLASS_ID)) {


        } else if (propIdentity instanceof IPropertyIdentity) {
            IPropertyIdentity pi = propIdentity;
            List<String> orig_values = super.getPropertyValues(pi, false);
            List<String> cur_values = new ArrayList<String>();
            // Empty input means no values. Otherwise a single-valued property keeps the text whole
            // and a multi-valued one is split by the delimiter.
            if (!val.isEmpty()) {
                if (pi.isSingleValued()) {
                    cur_values.add(val);
                } else {
                    Set<String> modifiedVals = parseDelimitedString(val);
                    cur_values.addAll(modifiedVals);
                }
            }
            // The new values are diffed against the node's own values, not against earlier delta
            // operations, so the old operations are cleared and replaced. When there are no
            // differences, the delta property is removed and the node shows its stored values
            // again.
            List<IDeltaPropertyValueOperation> valueOps = DeltaMetaNetworkFactory.createDeltaValueOperationList(orig_values, cur_values);
            if (valueOps != null && !valueOps.isEmpty()) {
                DeltaProperty deltaProperty = delta.createProperty(getOrCreateDeltaNode(), pi.getId(), pi.getType(), !pi.isSingleValued());
                deltaProperty.clearValueOperationList(); // TODO Override Strategy (Append and Remove Strategy)
                for (IDeltaPropertyValueOperation op : valueOps) {
                    deltaProperty.addValueOperation(op);
                }
                if (deltaNode.getOperation() != DynamicOperation.ADD) {
                    deltaNode.setOperation(DynamicOperation.MODIFY);
                }
            } else {
                if (getDeltaNode() != null) {
                    IPropertyIdentity delta_pi = deltaNode.getPropertyIdentityContainer().getPropertyIdentity(pi.getId());
                    deltaNode.removeProperty(delta_pi);
                }
            }

        }
        getOrgNode().getMetaMatrix().setDirtyBit();


    }

    private String getId() {
        return getObject().getContainer().getId();
    }

    private String getType() {
        return getObject().getContainer().getType();
    }

    /**
     * Only finds, never creates: returns null while no delta nodeset or node exists. Once found,
     * the node is cached for later calls.
     */
    public DeltaNode getDeltaNode() {
        if (deltaNode == null && getDeltaNodeClass() != null) {
            deltaNode = (DeltaNode) deltaNodeClass.getNode(getObject().getId());
        }
        return deltaNode;
    }

    /**
     * Creates the delta nodeset and node when they are missing, both with MODIFY.
     */
    private DeltaNode getOrCreateDeltaNode() {
        if (deltaNode == null) {
            deltaNode = this.delta.getOrCreateNode(getOrCreateDeltaNodeClass(), getObject().getId(), DynamicOperation.MODIFY);
        }
        return deltaNode;
    }

    private DeltaNodeset getDeltaNodeClass() {
        if (deltaNodeClass == null) {
            deltaNodeClass = this.delta.getDeltaNodeClass(getId(), getType());
        }
        return deltaNodeClass;
    }

    private DeltaNodeset getOrCreateDeltaNodeClass() {
        if (deltaNodeClass == null) {
            deltaNodeClass = this.delta.getOrCreateNodeClass(getId(), getType(), DynamicOperation.MODIFY);
        }
        return deltaNodeClass;
    }
}
