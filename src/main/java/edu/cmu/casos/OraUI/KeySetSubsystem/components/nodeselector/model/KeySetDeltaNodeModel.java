/*
 * Layers edits recorded in a delta network over the base node model. Reads return base values with
 * any matching delta title or property changes applied, and writes record the difference from the
 * base instead of changing the node. Delta nodes are found through a cache filled by
 * getOrCreateDeltaNode or, on a miss, by looking the node up in the delta's matching nodeset.
 * setDelta must run before any call reaches the delta, and both setDelta and removeAll empty the
 * cache. Every write marks the node's meta-matrix dirty.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeySetDeltaNodeModel extends KeySetNodeModel
{
    private DeltaMetaNetwork delta;
    /**
     * Cache of delta nodes keyed by the base node; only getOrCreateDeltaNode adds entries.
     */
    private final Map<OrgNode, DeltaNode> deltaNodes = new HashMap<>();

    /**
     * The delta network the edits are recorded in.
     */
    public void setDelta(DeltaMetaNetwork delta)
    {
        this.delta = delta;
        // Cached delta nodes belong to the old delta, so they are dropped to keep lookups from
        // returning nodes of another network.
        deltaNodes.clear();
    }

    @Override
    public void removeAll()
    {
        super.removeAll();

        deltaNodes.clear();
    }
    
    @Override
    public String getPropertyValue(OrgNode orgNode, IPropertyIdentity identity)
    {
        // Base value for the identity; it is the answer for the name and the two nodeset
        // pseudo-properties, which no delta edit changes.
        final String entityId = super.getPropertyValue(orgNode, identity);
        
        if (identity.equals(ENTITY_ID))
        {
            return entityId;
        }
        else if (identity.equals(ENTITY_TITLE))
        {
            return getDeltaNodeTitle(orgNode);
        }
        else if (identity.equals(CLASS_TYPE))
        {
            return entityId;
        }
        else if (identity.equals(CLASS_ID))
        {
            return entityId;
        }
        else
        {
            // Ordinary properties show the first value left after delta operations are applied, or
            // null when the resulting list is empty.
            final List<String> values = getPropertyValues(orgNode, identity);

            return values != null && !values.isEmpty() ? values.get(0) : null;
        }
    }

    private String getDeltaNodeTitle(OrgNode orgNode)
    {
        String title = null;
        final DeltaNode deltaNode = getDeltaNode(orgNode); 

        // A delta title wins; a delta node without a title, or no delta node at all, falls back to
        // the base title.
        if (deltaNode != null && deltaNode.getTitle() != null)
        {
            title = deltaNode.getTitle();
        }
        else
        {
            title = orgNode.getTitle();
        }
        
        return title;
    }

    @Override
    public List<String> getPropertyValues(OrgNode orgNode, IPropertyIdentity identity)
    {
        List<String> values = super.getPropertyValues(orgNode, identity);
        // A null base list becomes empty so the delta operations always have a list to apply to.
        values = values != null ? values : new ArrayList<String>();

        final DeltaNode deltaNode = getDeltaNode(orgNode);

        if (deltaNode == null)
        {
            return values;
        }

        // The identity is matched by id in the delta node's own identity container; an id it lacks
        // means no recorded change, so the base values stand.
        final IPropertyIdentity propertyIdentity = deltaNode.getPropertyIdentityContainer().getPropertyIdentity(identity.getId());

        if (propertyIdentity == null)
        {
            return values;
        }

        final IProperty property = deltaNode.getProperty(propertyIdentity);

        if (property == null)
        {
            return values;
        }

        // The cast relies on every property held by a delta node being a DeltaProperty.
        return DeltaMetaNetworkFactory.applyDeltaProperty(values, (DeltaProperty) property);
    }

    @Override
    public void setPropertyValue(OrgNode node, IPropertyIdentity identity, Object value)
    {
        final DeltaNode deltaNode = getDeltaNode(node);

        // The value must be a String: any other type throws ClassCastException, and null throws on
        // trim.
        String scrubbedValue = (String) value;

        scrubbedValue = scrubbedValue.trim();

        if (identity.equals(ENTITY_ID))
        {
            // Do nothing
        }
        else if (identity.equals(ENTITY_TITLE))
        {
            // Entering the original title again, in any letter case, clears the delta title
            // instead of recording a change.
            if (scrubbedValue.equalsIgnoreCase(node.getTitle()))
            {
                if (deltaNode != null)
                {
                    deltaNode.setTitle(null);
                }
            }
            else
            {
                final DeltaNode node2 = getOrCreateDeltaNode(node);

                // A node the delta adds stays ADD; any other node is marked MODIFY so the title is
                // applied as an edit.
                if (node2.getOperation() != DynamicOperation.ADD)
                {
                    node2.setOperation(DynamicOperation.MODIFY);
                }

                node2.setTitle(scrubbedValue);
            }
        }
        else if (identity.equals(CLASS_TYPE))
        {
            // Do nothing
        }
        else if (identity.equals(CLASS_ID))
        {
            // Do nothing
        }
        else
        {
            // The diff is taken against the base values, not the values currently shown, so the
            // operation list describes the whole change from the base and replaces any earlier
            // edit.
            final List<String> originalValues = super.getPropertyValues(node, identity);
            final List<String> newValues = new ArrayList<>();

            // Blank input yields no values, which clears the property; single-valued properties
            // keep the text whole, and multi-valued ones are split by parseDelimitedString.
            if (!scrubbedValue.isEmpty())
            {
                if (identity.isSingleValued())
                {
                    newValues.add(scrubbedValue);
                }
                else
                {
                    newValues.addAll(parseDelimitedString(scrubbedValue));
                }
            }

            final List<IDeltaPropertyValueOperation> operations = DeltaMetaNetworkFactory.createDeltaValueOperationList(originalValues,
                    newValues);
            
            if (operations != null && !operations.isEmpty())
            {
                final DeltaNode propertyNode = getOrCreateDeltaNode(node);
                
                // The property is created on the delta node and flagged multi-valued for any
                // identity that is not single-valued.
                final DeltaProperty property = delta.createProperty(propertyNode, identity.getId(), identity.getType(), !identity.isSingleValued());

                // Earlier operations are cleared so the property holds only this diff.
                property.clearValueOperationList();
                
                for (final IDeltaPropertyValueOperation operation : operations)
                {
                    property.addValueOperation(operation);
                }

                if (propertyNode.getOperation() != DynamicOperation.ADD)
                {
                    propertyNode.setOperation(DynamicOperation.MODIFY);
                }
            }
            else
            {
                // No difference from the base, so any recorded change for this property is dropped
                // and the node shows its base values again.
                if (deltaNode != null)
                {
                    deltaNode.removeProperty(deltaNode.getPropertyIdentityContainer().getPropertyIdentity(identity.getId()));
                }
            }
        }

        node.getMetaMatrix().setDirtyBit();
    }
    
    private String getId(OrgNode node)
    {
        return node.getContainer().getId();
    }

    private String getType(OrgNode node)
    {
        return node.getContainer().getType();
    }

    /**
     * Checks the cache first; on a miss, searches the delta's nodeset for the node's container by
     * node id. A node found that way is not cached, and null means the node has no delta entry.
     */
    public DeltaNode getDeltaNode(OrgNode node)
    {
        DeltaNode deltaNode = deltaNodes.get(node);
        
        if (deltaNode == null)
        {
            DeltaNodeset nodeClass = getDeltaNodeClass(node);

            if (nodeClass != null)
            {
                deltaNode = (DeltaNode) nodeClass.getNode(node.getId());
            }
        }

        return deltaNode;
    }

    private DeltaNode getOrCreateDeltaNode(OrgNode node)
    {
        DeltaNode deltaNode = getDeltaNode(node);

        if (deltaNode == null)
        {
            // Both the nodeset and the node are created as MODIFY entries, keyed by the
            // container's id and type and the node id, and the node is cached for later lookups.
            final DeltaNodeset deltaNodeClass = delta.getOrCreateNodeClass(getId(node), getType(node), DynamicOperation.MODIFY);

            deltaNode = delta.getOrCreateNode(deltaNodeClass, node.getId(), DynamicOperation.MODIFY);

            deltaNodes.put(node, deltaNode);
        }

        return deltaNode;
    }

    private DeltaNodeset getDeltaNodeClass(OrgNode node)
    {
        return delta.getDeltaNodeClass(getId(node), getType(node));
    }
}
