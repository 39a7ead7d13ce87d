/*
 * Layers pending delta edits over a base OrgNode, so the node's title and properties can be shown
 * and changed without touching the node itself. Reads start from the base values in
 * KeySetNodeItem. If a delta node exists and holds a matching property, that property is applied
 * on top. Writes compare the base values with the new text and store the resulting value
 * operations in a delta property, or drop that property when nothing differs. The delta node class
 * and delta node are cached in fields and looked up lazily; the read paths only find them, while
 * the write paths may create them, marked MODIFY.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model;

import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

public class KeySetDeltaNodeItem extends KeySetNodeItem {

    private DeltaMetaNetworkFactory.DeltaNodeClass deltaNodeClass = null;
    private DeltaMetaNetworkFactory.DeltaNode deltaNode = null;
    private DeltaMetaNetworkFactory.DeltaMetaNetwork delta;

    public KeySetDeltaNodeItem(DeltaMetaNetworkFactory.DeltaMetaNetwork delta, OrgNode orgNode) {
        super(orgNode);
        this.delta = delta;
    }

    @Override

    public String getPropertyValue(IPropertyIdentity identifier, boolean isKey) {

        String retval;

        retval = super.getPropertyValue(identifier, isKey);

        if (identifier.equals(ENTITY_ID)) {
            retval = retval;
        } else if (identifier.equals(ENTITY_TITLE)) {
            retval = getDeltaNodeTitle();
        } else if (identifier.equals(CLASS_TYPE)) {
            retval = retval;
        } else if (identifier.equals(CLASS_ID)) {
            retval = retval;
        } else if (identifier instanceof IPropertyIdentity) {
            List<String> valueList = this.getPropertyValues(identifier);
            if (isKey) {
                retval = valueList == null || valueList.isEmpty() ? null : valueList.get(0);
            } else {
                retval = createDelimitedString(valueList);
            }
        } else
            retval = null;


        return retval;
    }

    private String getDeltaNodeTitle() {
        String retval = getDeltaNode() == null ? null : deltaNode.getTitle();
        return retval == null ? getOrgNode().getTitle() : retval;
    }

    private List<String> getPropertyValues(Object key) {
        IPropertyIdentity identifier = (IPropertyIdentity) key;

        // Base values always come back as a list, because a missing property yields an empty list.
        List<String> retval = super.getPropertyValues(identifier, false);

        // Called only to fill the deltaNode field, which the lines below read directly.
        getDeltaNode();

        if (deltaNode == null) return retval;
            // no delta node, just return the base set

        else {
            // The delta keeps its own identity objects, so the match is made by id rather than by
            // the caller's identity object.
            IPropertyIdentity mine = deltaNode.getPropertyIdentityContainer().getPropertyIdentity(identifier.getId());
            if (mine == null) return retval; // OK, the node has no delta properties for this property, base set returned
            else {

                IProperty property = this.deltaNode.getProperty(mine);
                if (property == null) return retval;
                else {
                    // Relies on every property stored on a delta node being a DeltaProperty.
                    return DeltaMetaNetworkFactory.applyDeltaProperty(retval, (DeltaMetaNetworkFactory.DeltaProperty) property);
                }
            }
        }

    }

    @Override
    public void setPropertyValue(IPropertyIdentity identifier, Object propertyValue) {
        // Any value that is not a String fails with a ClassCastException here, before any branch
        // runs.
        String propertyText = ((String) propertyValue).trim();
        if (identifier.equals(ENTITY_ID)) {

        } else if (identifier.equals(ENTITY_TITLE)) {
            // Typing the real title back, in any case (for example "node a" for "Node A"), clears
            // the delta title so the base title shows again.
            if( propertyText.equalsIgnoreCase(getOrgNode().getRealTitle())) {
                if( this.getDeltaNode() != null ) this.deltaNode.setTitle(null);
            } else {
                this.getOrCreateDeltaNode();
                // A node added in this delta stays ADD; any other node is marked MODIFY.
                if( this.deltaNode.getOperation() != DeltaInterfaces.Operation.ADD ) this.deltaNode.setOperation(DeltaInterfaces.Operation.MODIFY);
                this.deltaNode.setTitle(propertyText);
            }
        } else if (identifier.equals(CLASS_TYPE)) {

        } else if (identifier.equals(CLASS_ID)) {
        } else {
            if (identifier instanceof IPropertyIdentity) {
                IPropertyIdentity identity = identifier;
                // The comparison is made against the base values, not the delta-applied ones, so
                // the operation list always describes the full change from the base.
                List<String> valueList = super.getPropertyValues(identity, false);

                List<String> newValueList = new ArrayList<String>();
                // Empty text leaves the new list empty, so the operations describe going from the
                // base values to none.
                if (!propertyText.isEmpty()) {
                    if( identity.isSingleValued() ) {
                        newValueList.add(propertyText);
                    } else {
                        newValueList.addAll(parseDelimitedString(propertyText));
                    }
                }

                List<DeltaInterfaces.IDeltaPropertyValueOperation> operationList = DeltaMetaNetworkFactory.createDeltaValueOperationList( valueList, newValueList);

                // When nothing differs, the delta property is removed and the node reads as its
                // base again.
                if( operationList == null || operationList.isEmpty()) {
                    if( this.getDeltaNode() != null ) {
                        IPropertyIdentity idptr = this.deltaNode.getPropertyIdentityContainer().getPropertyIdentity(identity.getId());
                        this.deltaNode.removeProperty( idptr );
                    }
                } else {
                    DeltaMetaNetworkFactory.DeltaProperty deltaProperty = this.delta.createProperty(getOrCreateDeltaNode(), identity.getId(), identity.getType().getTagName());

                    // The old operations are cleared first, so the stored operations replace
                    // earlier edits instead of adding to them.
                    deltaProperty.clearValueOperationList();
                    for( DeltaInterfaces.IDeltaPropertyValueOperation it : operationList ) {
                        deltaProperty.addValueOperation(it);
                    }
                    if( this.deltaNode.getOperation() != DeltaInterfaces.Operation.ADD ) this.deltaNode.setOperation(DeltaInterfaces.Operation.MODIFY);
                }
            }
        }
        // The dirty bit is set on every call, even for ids that are ignored.
        getOrgNode().getMetaMatrix().setDirtyBit();
    }

    /**
     * The container id and type together are the key used to find or create this node's delta node
     * class.
     */
    private String getId() {
        return getObject().getContainer().getId();
    }

    private String getType() {
        return getObject().getContainer().getType();
    }

    /**
     * Lookup only: while no delta node class exists, this returns null and tries the lookup again
     * on the next call.
     */
    public DeltaMetaNetworkFactory.DeltaNode getDeltaNode() {
        if( this.deltaNode == null && this.getDeltaNodeClass() != null) {
            this.deltaNode = this.deltaNodeClass.getNode(this.getObject().getId());
        }
        return this.deltaNode;
    }

    /**
     * Only the cached field is checked here; whether an existing delta node is reused is left to
     * delta.getOrCreateNode.
     */
    private DeltaMetaNetworkFactory.DeltaNode getOrCreateDeltaNode() {
        if( this.deltaNode == null ) {
            this.deltaNode = this.delta.getOrCreateNode( this.getOrCreateDeltaNodeClass(), this.getObject().getId(), DeltaInterfaces.Operation.MODIFY);
        }
        return this.deltaNode;
    }

    private DeltaMetaNetworkFactory.DeltaNodeClass getDeltaNodeClass() {
        if( this.deltaNodeClass == null ) {
            this.deltaNodeClass = this.delta.getDeltaNodeClass( getId(), getType() );
        }
        return this.deltaNodeClass;
    }

    private DeltaMetaNetworkFactory.DeltaNodeClass getOrCreateDeltaNodeClass() {
        if( this.deltaNodeClass == null ) {
            // create the node class if necessary
            this.deltaNodeClass = this.delta.getOrCreateNodeClass( getId(), getType(), DeltaInterfaces.Operation.MODIFY );
        }
        return this.deltaNodeClass;
    }
}
