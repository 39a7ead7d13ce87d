/*
 * Applies a delta meta-network, a set of add, modify and remove operations on properties, node
 * classes, nodes, networks, links and property values, to an existing MetaMatrix by calling its
 * mutating methods. applyDelta walks the delta from the top down: meta-network properties, then
 * each node class with its nodes, then each network with its links. Each level chooses its branch
 * through isAddOperation, isModifyOperation and isRemoveOperation, which read the factory's enable
 * and aggregate flags, so those flags must be set before applyDelta runs. Targets are found by id,
 * or by type when the delta's id is empty, in which case one delta can act on several node sets or
 * graphs.
 */
package edu.cmu.casos.draft.model;

import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory.DeltaLink;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory.DeltaNetwork;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory.DeltaNode;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory.DeltaNodeClass;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.IDeltaElement;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.IDeltaLink;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.IDeltaMetaNetwork;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.IDeltaNetwork;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.IDeltaNode;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.IDeltaNodeClass;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.IDeltaProperty;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.IDeltaPropertyValueOperation;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.Operation;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixElement;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.metamatrix.interfaces.ILink;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity.Type;

import java.util.ArrayList;
import java.util.List;

public class KeyframeFactory {

    private AddPolicy addPolicy = AddPolicy.CREATE_ONLY;
    private ModifyPolicy modifyPolicy = ModifyPolicy.GET_ONLY;

    /**
     * Each enable flag gates one kind of operation in the is*Operation checks. With enableAdd
     * false, an ADD delta matches no branch and is skipped at every level.
     */
    private boolean enableAdd = true;
    private boolean enableModify = true;
    private boolean enableRemove = true;

    /**
     * With unionAggregate on, MODIFY deltas also count as adds and removes are suppressed. With
     * intersectAggregate on, adds are suppressed and MODIFY deltas also count as removes. Both are
     * off by default.
     */
    private boolean unionAggregate = false;
    private boolean intersectAggregate = false;

    public enum AddPolicy {
        CREATE_ONLY,
        GET_OR_CREATE
    }

    public enum ModifyPolicy {
        GET_ONLY,
        GET_OR_CREATE
    }

    public KeyframeFactory() {

    }

    public AddPolicy getAddPolicy() {
        return addPolicy;
    }

    public void setAddPolicy(AddPolicy addPolicy) {
        this.addPolicy = addPolicy;
    }

    public ModifyPolicy getModifyPolicy() {
        return modifyPolicy;
    }

    public void setModifyPolicy(ModifyPolicy modifyPolicy) {
        this.modifyPolicy = modifyPolicy;
    }

    public boolean isEnableAdd() {
        return enableAdd;
    }

    public void setEnableAdd(boolean enableAdd) {
        this.enableAdd = enableAdd;
    }

    public boolean isEnableModify() {
        return enableModify;
    }

    public void setEnableModify(boolean enableModify) {
        this.enableModify = enableModify;
    }

    public boolean isEnableRemove() {
        return enableRemove;
    }

    public void setEnableRemove(boolean enableRemove) {
        this.enableRemove = enableRemove;
    }

    public boolean isUnionAggregate() {
        return unionAggregate;
    }

    public void setUnionAggregate(boolean unionAggregate) {
        this.unionAggregate = unionAggregate;
    }

    public boolean isIntersectAggregate() {
        return intersectAggregate;
    }

    public void setIntersectAggregate(boolean intersectAggregate) {
        this.intersectAggregate = intersectAggregate;
    }

    /**
     * Networks are applied after node classes because they resolve their source and target node
     * sets, and links resolve their nodes, from what is already in the MetaMatrix. Node classes
     * and nodes added by the same delta must therefore exist first. The casts require the concrete
     * Delta classes; any other implementation throws ClassCastException.
     */
    public void applyDelta(MetaMatrix metaMatrix, IDeltaMetaNetwork<? extends IDeltaNode, ? extends IDeltaNodeClass, ? extends IDeltaLink, ? extends IDeltaNetwork> deltaMetaNetwork) throws Exception {
        //Apply the properties to the MetaMatrix
        applyDeltaPropertyList(metaMatrix, deltaMetaNetwork.getPropertyList());

        //apply the nodeclasses
        for (IDeltaNodeClass deltaNodeClass : deltaMetaNetwork.getNodeClassList()) {
            applyDeltaNodeclass(metaMatrix, (DeltaNodeClass) deltaNodeClass);
        }

        //apply the networks after the nodeclasses
        for (IDeltaNetwork deltaNetwork : deltaMetaNetwork.getNetworkList()) {
            applyDeltaNetwork(metaMatrix, (DeltaNetwork) deltaNetwork);
        }

    }

    /**
     * An add uses getOrCreateNodeClass, so adding an id that already exists merges the delta into
     * that node set. Other operations go through getMatchingNodesets, so a remove with an empty id
     * deletes every node set of the given type.
     */
    protected void applyDeltaNodeclass(MetaMatrix metaMatrix, DeltaNodeClass dnc) {
        final String dncId = dnc.getId();
        final String dncType = dnc.getType();

        if (isAddOperation(dnc)) {
            Nodeset nodeset = metaMatrix.getOrCreateNodeClass(dncId, dncType);
            applyDeltaNodeClass(nodeset, dnc);
        } else {
            for (Nodeset nodeset : getMatchingNodesets(metaMatrix, dncId, dncType)) {
                if (isRemoveOperation(dnc)) {
                    metaMatrix.removeNodeset(nodeset);
                } else if (isModifyOperation(dnc)) {
                    applyDeltaNodeClass(nodeset, dnc);
                }
            }
        }
    }

    /**
     * The node set's own properties are applied before its nodes.
     */
    protected void applyDeltaNodeClass(Nodeset nodeset, DeltaNodeClass dnc) {
        applyDeltaPropertyList(nodeset, dnc.getPropertyList());

        for (DeltaNode dn : dnc.getNodeList()) {
            applyDeltaNode(nodeset, dn);
        }
    }

    /**
     * A null title leaves the node's current title untouched, so a delta can change only
     * properties.
     */
    protected void setNodeTitle(OrgNode node, String title) {
        if (title != null) {
            node.setTitle(title);
        }
    }

    /**
     * An add reuses an existing node with the same id. A modify on an id that is not present is
     * ignored, and a remove goes straight to the node set by id.
     */
    protected void applyDeltaNode(Nodeset nodeset, DeltaNode dn) {
        final String nodeId = dn.getId();
        final String nodeTitle = dn.getTitle();

        if (isAddOperation(dn)) {
            OrgNode node = nodeset.getOrCreateNode(nodeId);
            setNodeTitle(node, nodeTitle);
            applyDeltaPropertyList(node, dn.getPropertyList());

        } else if (isRemoveOperation(dn)) {
            nodeset.removeNode(nodeId);

        } else if (isModifyOperation(dn)) {
            OrgNode node = nodeset.getNode(nodeId);
            if (node != null) {
                setNodeTitle(node, nodeTitle);
                applyDeltaPropertyList(node, dn.getPropertyList());
            }
        }
    }

    /**
     * On add, an empty source or target id can match several node sets of that type. More than one
     * match throws, because the network would not know which node set to attach to. For example,
     * id "" with type "agent" and two agent node sets fails. No match creates the node set.
     */
    protected void applyDeltaNetwork(MetaMatrix metaMatrix, DeltaNetwork deltaNetwork) throws Exception {
        final String graphId = deltaNetwork.getId();

        String sourceNodesetId = deltaNetwork.getSourceNodeClass().getId();
        String sourceNodesetType = deltaNetwork.getSourceNodeClass().getType();

        String targetNodesetId = deltaNetwork.getTargetNodeClass().getId();
        String targetNodesetType = deltaNetwork.getTargetNodeClass().getType();

        if (isAddOperation(deltaNetwork)) {

            List<Nodeset> sourceNodesetList = getMatchingNodesets(metaMatrix, sourceNodesetId, sourceNodesetType);
            if (sourceNodesetList.size() > 1) {
                throw new Exception("Could not add a network because the source nodeset was not well-defined");
            }

            List<Nodeset> targetNodesetList = getMatchingNodesets(metaMatrix, targetNodesetId, targetNodesetType);
            if (targetNodesetList.size() > 1) {
                throw new Exception("Could not add a network because the target nodeset was not well-defined");
            }

            Nodeset sourceNodeset;
            if (sourceNodesetList.size() == 0) {
                sourceNodeset = metaMatrix.getOrCreateNodeClass(sourceNodesetId, sourceNodesetType);
            } else {
                sourceNodeset = sourceNodesetList.get(0);
            }

            Nodeset targetNodeset;
            if (targetNodesetList.size() == 0) {
                targetNodeset = metaMatrix.getOrCreateNodeClass(targetNodesetId, targetNodesetType);
            } else {
                targetNodeset = targetNodesetList.get(0);
            }

            Graph graph = metaMatrix.getOrCreateNetwork(graphId, sourceNodeset, targetNodeset);
            applyDeltaNetwork(graph, deltaNetwork);

        }

        // These checks are separate ifs rather than an else chain. When unionAggregate is on, a
        // MODIFY network passes both the add check and the modify check.
        if (isRemoveOperation(deltaNetwork)) {
            for (Graph graph : getMatchingGraphs(metaMatrix, deltaNetwork)) {
                metaMatrix.removeGraph(graph);
            }
        }

        if (isModifyOperation(deltaNetwork)) {
            for (Graph graph : getMatchingGraphs(metaMatrix, deltaNetwork)) {
                applyDeltaNetwork(graph, deltaNetwork);
            }
        }
    }

    /**
     * Graph properties are applied first, then each link. Every link must be a DeltaLink or the
     * cast throws.
     */
    protected void applyDeltaNetwork(Graph graph, DeltaNetwork dn) {
        applyDeltaPropertyList(graph, dn.getPropertyList());

        for (ILink ln : dn.getLinks()) {
            DeltaLink lnd = (DeltaLink) ln;
            applyDeltaLink(graph, lnd);
        }
    }

    /**
     * Endpoints are looked up by id in the graph's own source and target node sets. A link whose
     * node is absent is skipped silently; links never create nodes.
     */
    protected void applyDeltaLink(Graph graph, DeltaLink link) {
        OrgNode source = graph.getSourceNodeClass().getNode(link.getSourceNode().getId());
        OrgNode target = graph.getTargetNodeClass().getNode(link.getTargetNode().getId());

        if (source == null || target == null) {
            return;
        }

        Edge edge = graph.getLink(source, target);

        if (isAddOperation(link)) {
            if (edge == null) {
                graph.createEdge(source, target, link.getValue());
            } else {
                // Adding to an existing edge combines the two values with + rather than replacing
                // the old one, so repeated add deltas accumulate.
                edge.setValue(edge.getValue() + link.getValue());
            }

        } else {
            // Remove and modify deltas for an edge that does not exist do nothing.
            if (edge == null) {
                return;
            }

            if (isRemoveOperation(link)) {
                if (edge != null) {
                    graph.removeEdge(edge);
                }
            } else if (isModifyOperation(link)) {
                edge.setValue(link.getValue());
            }
        }
    }

    /**
     * An empty id selects every node set whose type equals nsType, ignoring case; for example ""
     * with "agent" matches a node set of type "Agent". A non-empty id is looked up directly and
     * nsType is ignored. The list may be empty, and a null id throws.
     */
    protected List<Nodeset> getMatchingNodesets(MetaMatrix metaMatrix, String nsId, String nsType) {
        List<Nodeset> result = new ArrayList<>();

        if (nsId.isEmpty()) {
            for (Nodeset nodeset : metaMatrix.getNodesets()) {
                if (nodeset.getType().equalsIgnoreCase(nsType)) {
                    result.add(nodeset);
                }
            }
        } else {
            Nodeset nods = metaMatrix.getNodeset(nsId);
            if (nods != null) {
                result.add(nods);
            }
        }

        return result;
    }

    /**
     * An empty graph id collects the graphs between every pair of matching source and target node
     * sets. For example, two matching source sets and one target set produce the union of two
     * getGraphs calls. A non-empty id is looked up directly, and the delta's node classes are not
     * checked.
     */
    protected List<Graph> getMatchingGraphs(MetaMatrix metaMatrix, DeltaNetwork deltaNetwork) {
        final String graphId = deltaNetwork.getId();

        String sourceNodesetId = deltaNetwork.getSourceNodeClass().getId();
        String sourceNodesetType = deltaNetwork.getSourceNodeClass().getType();

        String targetNodesetId = deltaNetwork.getTargetNodeClass().getId();
        String targetNodesetType = deltaNetwork.getTargetNodeClass().getType();

        List<Graph> result = new ArrayList<>();

        if (graphId.isEmpty()) {
            List<Nodeset> sourceNodesetList = getMatchingNodesets(metaMatrix, sourceNodesetId, sourceNodesetType);
            List<Nodeset> targetNodesetList = getMatchingNodesets(metaMatrix, targetNodesetId, targetNodesetType);
            for (Nodeset sourceNodeset : sourceNodesetList) {
                for (Nodeset targetNodeset : targetNodesetList) {
                    result.addAll(metaMatrix.getGraphs(sourceNodeset, targetNodeset));
                }
            }
        } else {
            Graph graph = metaMatrix.getGraph(graphId);
            if (graph != null) {
                result.add(graph);
            }
        }

        return result;
    }

    /**
     * Each entry must be an IDeltaProperty; plain properties fail the cast.
     */
    protected void applyDeltaPropertyList(MetaMatrixElement element, List<? extends IProperty> propertyList) {
        for (IProperty prop : propertyList) {
            IDeltaProperty dprop = (IDeltaProperty) prop;
            applyDeltaProperty(element, dprop);
        }
    }

    /**
     * Each value operation in the list is handled in turn against the same propertyId. Because
     * `property` is reassigned after an add, later operations in the same list act on the property
     * that add created.
     */
    protected void applyDeltaProperty(MetaMatrixElement element, IDeltaProperty deltaProperty) {
        final String propertyId = deltaProperty.getIdentity().getId();
        Type type = deltaProperty.getIdentity().getType();
        Property property = element.getProperty(propertyId);

        for (IDeltaPropertyValueOperation operation : deltaProperty.getValueOperationList()) {
            final String value = operation.getValue().toString();

            if (isAddOperation(operation)) {
                // Type resolution: with no existing identity, a missing delta type falls back to
                // TEXT. With an existing identity, a missing type inherits that identity's type,
                // while a conflicting type skips this one operation.
                IPropertyIdentity identity = element.getPropertyIdentityContainer().getPropertyIdentity(propertyId);
                if (identity == null) {
                    if (type == null) {
                        type = Type.TEXT;
                    }
                } else {
                    if (type == null) {
                        type = identity.getType();
                    } else if (type != identity.getType()) {
                        continue;
                    }
                }

                // addProperty receives the value, and the value is then also passed to addValue.
                property = element.addProperty(propertyId, type.getTagName(), value);
                property.addValue(value);
            }

            if (isRemoveOperation(operation)) {
                // An empty value means the whole property is removed; otherwise only the matching
                // value is removed.
                if (value.isEmpty()) {
                    //Remove this property from element
                    element.removeProperty(propertyId);
                } else {
                    //Remove just the given value
                    if (property != null) {
                        property.removeValue(value);
                    }
                }
            }

            // A modify never creates a property. An empty value removes the property, and any
            // other value replaces the existing one.
            if (isModifyOperation(operation)) {
                if (property != null) {
                    if (value.isEmpty()) {
                        //Remove this property from element
                        element.removeProperty(propertyId);
                    } else {
                        //Replace the value with the given one
                        property.setValue(value);
                    }
                }
            }
        }
    }

    /**
     * The union check comes before the intersect check, so with both flags on, a MODIFY delta
     * still counts as an add. With only intersect on, even ADD deltas return false. The union rule
     * calls isModifyOperation, so it also depends on enableModify.
     */
    protected boolean isAddOperation(IDeltaElement delta) {

        if (isUnionAggregate() && isModifyOperation(delta)) {
            return true;
        }

        if (isIntersectAggregate()) {
            return false;
        }

        return isEnableAdd() && delta.getOperation() == Operation.ADD;
    }

    /**
     * This ignores the aggregate flags, so under either aggregate mode a MODIFY delta passes this
     * check as well as the add or remove check.
     */
    protected boolean isModifyOperation(IDeltaElement delta) {
        return isEnableModify() && delta.getOperation() == Operation.MODIFY;
    }

    /**
     * Example with intersectAggregate on and a MODIFY delta: this returns true, isAddOperation
     * returns false and isModifyOperation returns true. With unionAggregate on, REMOVE deltas are
     * dropped.
     */
    protected boolean isRemoveOperation(IDeltaElement delta) {

        //if intersect=true and modify=true, then return true
        if (isIntersectAggregate() && isModifyOperation(delta)) {
            return true;
        }
        
        //if union = true, then return false, because there can be no remove
        if (isUnionAggregate()) {
            return false;
        }

        return isEnableRemove() && delta.getOperation() == Operation.REMOVE;
    }

    /**
     * Returns Operation.NULL for every argument without reading it.
     */
    protected Operation getOperation(IDeltaElement de) {
        return Operation.NULL;
    }

}
