package edu.cmu.casos.dll;

import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixElement;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;
import edu.cmu.casos.metamatrix.interfaces.ISourceContainer;
import edu.cmu.casos.metamatrix.interfaces.ISourceIdentity;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * Provides methods to programmatically build or modify a MetaMatrix. The
 * instance maintains a visible return code after calling any of its public
 * methods. A return code of zero (<code>0</code>) indicates a successful
 * operation. When an error occurs, a nonzero return code is set and the error
 * message will be available using {@link #getErrorMessage()}.
 * 
 */
public class MetaMatrixBuilder {

    private final List<ISourceIdentity> sourceIdentityList = new ArrayList<>();

    private int returnCode = 0;

    private String errorMessage = null;

    public int getReturnCode() {
        return returnCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Disables event firing for the given element.
     * 
     * @param metaMatrixElement
     * @return value of the previous event enable state
     */
    public boolean disableEventFiring(IMetaMatrixElement metaMatrixElement) {
        // Returns the previous state so the caller can hand it to restoreEventFiring afterwards.
        return metaMatrixElement.setEnableEvents(false);
    }

    /**
     * Restores the event firing state of the given element.
     * 
     * @param metaMatrixElement
     * @param enableEvents
     */
    public void restoreEventFiring(IMetaMatrixElement metaMatrixElement,
            boolean enableEvents) {
        MetaMatrixGuiUtils.restoreEventsFireChange(metaMatrixElement,
                enableEvents);
    }

    /**
     * Clears the MetaMatrix data.
     * 
     * @param metaMatrix
     *            The MetaMatrix to clear.
     */
    public int clear(MetaMatrix metaMatrix) {
        clearError();
        metaMatrix.clear();
        // The registered source list belongs to this builder, not to the MetaMatrix, so it is
        // emptied here to keep source indices matching the cleared matrix.
        sourceIdentityList.clear();
        return getReturnCode();
    }

    /**
     * Removes the links from the graph corresponding to <code>graphId</code>
     * 
     * @param metaMatrix
     *            The MetaMatrix containing the graph to lose its edges.
     * @param graphId
     *            The Id of the graph to clear.
     */
    public int clearGraph(MetaMatrix metaMatrix, String graphId) {
        clearError();
        Graph graph = metaMatrix.getGraph(graphId);
        // An unknown graph id is not an error; the call returns 0.
        if (graph != null) {
            graph.clearLinks();
        }
        return getReturnCode();
    }

    /**
     * Removes a nodeset from the meta matrix.
     * 
     * @param metaMatrix
     *            The meta matrix.
     * @param nodesetId
     *            The nodeset id.
     * 
     */
    public int removeNodeset(MetaMatrix metaMatrix, String nodesetId) {
        clearError();
        Nodeset nodeset = metaMatrix.getNodeset(nodesetId);
        // An unknown nodeset id is not an error; the call returns 0.
        if (nodeset != null) {
            metaMatrix.removeNodeset(nodeset);
        }
        return getReturnCode();
    }

    /**
     * Removes a graph from the meta matrix.
     * 
     * @param metaMatrix
     *            The meta matrix.
     * @param graphId
     *            The graph id.
     * 
     */
    public int removeGraph(MetaMatrix metaMatrix, String graphId) {
        clearError();
        Graph graph = metaMatrix.getGraph(graphId);
        // An unknown graph id is not an error; the call returns 0.
        if (graph != null) {
            metaMatrix.removeGraph(graph);
        }
        return getReturnCode();
    }

    /**
     * Creates a new MetaMatrix.
     * 
     * @param id
     *            The MetaMatrix id
     * @param dateString
     *            The date of the MetaMatrix, parsed by MetaDateUtils.
     * @param fileName
     *            The filename
     * @return MetaMatrix metamatrix
     */
    public MetaMatrix create(String id, String dateString, String fileName) {
        clearError();
        MetaMatrix metaMatrix = new MetaMatrix(id);
        // The parse result is stored as is; this method never sets a nonzero return code.
        metaMatrix.setDate(MetaDateUtils.parseDate(dateString));
        metaMatrix.setFileName(fileName);
        return metaMatrix;
    }

    /**
     * Retrieves a graph with a given id.
     * 
     * @param metaMatrix
     *            The MetaMatrix in which the graph is located.
     * @param graphId
     *            The graph id.
     */
    public Graph getGraph(MetaMatrix metaMatrix, String graphId) {
        clearError();
        return metaMatrix.getGraph(graphId);
    }

    /**
     * Retrieves a nodeset with a given id.
     * 
     * @param metaMatrix
     *            The MetaMatrix with the nodeset.
     * @param nodesetId
     */
    public Nodeset getNodeset(MetaMatrix metaMatrix, String nodesetId) {
        clearError();
        return metaMatrix.getNodeset(nodesetId);
    }

    /**
     * Tries to retrieve an existing nodeset with <code>id</code> before
     * creating a new nodeset.
     * 
     * @param metaMatrix
     *            The MetaMatrix containing the nodeset.
     * @param nodesetClass
     *            The nodeset type.
     * @param nodesetId
     *            The nodeset id.
     */
    public Nodeset getOrCreateNodeset(MetaMatrix metaMatrix, String nodesetClass,
            String nodesetId) {
        clearError();
        // A null result is read as an id collision with a different nodeset type; the caller gets
        // null and return code 1.
        Nodeset nodeset = metaMatrix.getOrCreateNodeset(nodesetId, nodesetClass);
        if (nodeset == null) {
            setError(
                    1,
                    "MetaMatrixBuilder::getOrCreateNodeset - a nodeset in the MetaMatrix already exists with id = "
                            + nodesetId + ", but with a different type.");
        }
        return nodeset;
    }

    /**
     * For the given nodeset, creates a set of nodes. If the nodeset already
     * has nodes with a different number, ordering or id, the error code 2 is
     * set. If the nodeset is empty and all nodes are added, the return code is
     * 1, meaning the nodes were created. If the nodeset already holds identical
     * nodes, 0 is returned.
     * 
     * @param nodeset
     *            A MetaMatrix nodeset instance.
     * @param nodeIds
     *            The node ids.
     */
    public int createNodes(Nodeset nodeset, String[] nodeIds) {
        clearError();
        final int n = nodeIds.length;
        // A nonempty nodeset is never extended; the call only verifies that it already holds
        // exactly these ids.
        if (nodeset.size() > 0) { // Nodeset already exists
            if (nodeset.size() != n) {
                setError(2,
                        "MetaMatrixBuilder::createNodes - nodeset already exists with a different"
                                + " number of nodes: " + nodeset.getId());
                return getReturnCode();
            } else { // The nodeset already exists, check if it matches
                for (int i = 0; i < n; i++) {
                    // Ids are compared without regard to case and by position, so the same ids in
                    // another order count as a mismatch.
                    if (!nodeIds[i].equalsIgnoreCase(nodeset.getNodeId(i))) {
                        setError(2,
                                "MetaMatrixBuilder::createNodes - nodeset node with index "
                                        + i + " differs in id: " + nodeset.getId());
                        return getReturnCode();
                    }
                }
            }
            // Everything is good
            returnCode = 0;
        } else {
            // Nodeset is empty, default case
            if (nodeset.addNodes(Arrays.asList(nodeIds)) == nodeIds.length) {
                returnCode = 1;
            } else {
                setError(2,
                        "MetaMatrixBuilder::createNodes - not all nodes could be created.");
            }
        }
        return returnCode;
    }

    /**
     * Creates a graph.
     * 
     * @param metaMatrix
     *            The meta matrix.
     * @param graphId
     *            The graph id.
     * 
     * @param sourceNodeSetId
     *            The source nodeset id of the graph.
     * @param targetNodeSetId
     *            The target nodeset id of the graph.
     * @return The graph.
     * 
     */
    public Graph getOrCreateGraph(MetaMatrix metaMatrix, String graphId,
            String sourceNodeSetId, String targetNodeSetId) {
        clearError();
        Graph graph = metaMatrix.getGraph(graphId);
        if (graph != null) {
            // An existing graph is reused only when both nodeset ids match, compared without
            // regard to case; otherwise null is returned and the existing graph is left untouched.
            if (!graph.getSourceNodeset().getId().equalsIgnoreCase(sourceNodeSetId)) {
                setError(
                        1,
                        "MetaMatrixBuilder::createGraph - requested graph exists, but has a different"
                                + " source nodeset.");
                return null;
            } else if (!graph.getTargetNodeset().getId()
                    .equalsIgnoreCase(targetNodeSetId)) {
                setError(
                        1,
                        "MetaMatrixBuilder::createGraph - requested graph exists, but has a different"
                                + " target nodeset.");
                return null;
            }
            // Reusing an existing graph wipes its properties, sources and links, so this call
            // always yields an empty graph with the requested endpoints.
            graph.clearProperties();
            graph.clearSources();
            graph.clearLinks();
        } else {
            Nodeset sourceNodeset = metaMatrix.getNodeset(sourceNodeSetId);
            if (sourceNodeset == null) {
                setError(1,
                        "MetaMatrixBuilder::createGraph - could not find the source nodeset = "
                                + sourceNodeSetId);
                return null;
            }
            Nodeset targetNodeset = metaMatrix.getNodeset(targetNodeSetId);
            if (targetNodeset == null) {
                setError(1,
                        "MetaMatrixBuilder::createGraph - could not find the target nodeset = "
                                + targetNodeSetId);
                return null;
            }
            try {
                graph = metaMatrix
                        .createGraph(graphId, sourceNodeset, targetNodeset);
            } catch (DuplicateGraphException exception) {
                // On a duplicate id the error is recorded and graph stays null, so callers receive
                // null with return code 1.
                setError(1, exception.getMessage());
            }
        }
        return graph;
    }

    /**
     * Set the characteristics of the given graph.
     * 
     * @param graph
     *            The graph.
     * @param undirected
     *            True if the graph is undirected.
     * @param selfLoops
     *            True if the graph allows self-loops.
     * @param unweighted
     *            True if the graph is unweighted.
     * 
     */
    public int setGraphCharacteristics(Graph graph, boolean undirected,
            boolean selfLoops, boolean unweighted) {
        clearError();
        graph.setDirected(!undirected);
        graph.setAllowSelfLoops(selfLoops);
        graph.setBinary(unweighted);
        return getReturnCode();
    }

    /**
     * Creates edges from <code>sourceIndex</code> to each of the target indexes
     * in <code>targetIndexes</code> with weights <code>weights</code>.
     * 
     * @param graph
     *            The graph.
     * @param sourceIndex
     *            The source node index.
     * @param targetIndexes
     *            The target node indexes.
     * @param weights
     *            The edge weights.
     * 
     */
    public int createEdges(Graph graph, int sourceIndex, int[] targetIndexes,
            float[] weights) {
        clearError();
        int n = graph.getRowCount();
        // Only the source index is checked against the row count; target indexes go straight to
        // createEdge unchecked.
        if (sourceIndex < 0 || sourceIndex >= n) {
            setError(1,
                    "MetaMatrixBuilder::createEdges - sourceIndex is out of bounds");
            return getReturnCode();
        }
        int nTargets = targetIndexes.length;
        if (nTargets != weights.length) {
            setError(
                    1,
                    "MetaMatrixBuilder::createEdges - number of targetIndices ids "
                            + "differs from the number of edge weights");
            return getReturnCode();
        }
        // Edges are created one by one, so an exception partway leaves the earlier edges in the
        // graph.
        for (int i = 0; i < nTargets; i++) {
            graph.createEdge(sourceIndex, targetIndexes[i], weights[i]);
        }
        return returnCode;
    }

    /**
     * Creates property identities with ids <code>ids</code>, types
     * <code>types</code>, and single-value <code>singleValue</code> attribute
     * in a container. Types are parsed with
     * {@link edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity.Type#fromString(String)}.
     * 
     * @param container
     *            A container for property identities.
     * @param ids
     *            The property ids.
     * @param types
     *            The property types.
     * @param singleValue
     *            The single value flags.
     * @return The MetaMatrix return value.
     */
    public int createPropertyIdentities(
            IPropertyIdentityContainer container, String[] ids,
            String[] types, boolean[] singleValue) {
        clearError();
        // All three arrays must be of equal length; each index i describes one identity.
        if (!(ids.length == types.length && types.length == singleValue.length)) {
            setError(
                    1,
                    "MetaMatrixBuilder::createPropertyIdentities - number of ids, types, and "
                            + "singleValued are different");
            return getReturnCode();
        }
        int nIds = ids.length;
        for (int i = 0; i < nIds; i++) {
            try {
                container.getOrCreatePropertyIdentity(ids[i],
                        IPropertyIdentity.Type.fromString(types[i]),
                        singleValue[i]);
            } catch (Exception e) {
                setError(1, e.getMessage());
                // Identities created before the failing index remain in the container; processing
                // stops at the first failure.
                break;
            }
        }
        return getReturnCode();
    }

    /**
     * Creates properties with property identity ids <code>ids</code> and values
     * <code>values</code> in a container.
     * 
     * @param container
     *            A container for properties.
     * @param ids
     *            The property identity ids.
     * @param values
     *            The property values.
     * @return The MetaMatrix return value.
     */
    public int createProperties(IPropertyContainer container, String[] ids,
            String[] values) {
        clearError();
        int nIds = ids.length;
        if (nIds != values.length) {
            setError(1,
                    "MetaMatrixBuilder::createProperties - number of ids differs from the number of values");
            return getReturnCode();
        }
        for (int i = 0; i < nIds; i++) {
            IPropertyIdentity pi = container.getPropertyIdentityContainer()
                    .getPropertyIdentity(ids[i]);
            if (pi != null) {
                // addValue appends, so calling this twice with the same id gives a property
                // holding both values.
                container.getOrCreateProperty(pi).addValue(values[i]);
            } else {
                setError(1,
                        "MetaMatrixBuilder::createProperties - the property identity does not exist: "
                                + ids[i]);
                // Stops at the first unknown identity id; values added for earlier ids remain in
                // the container.
                break;
            }
        }
        return getReturnCode();
    }

    public int addNodePropertyFloatValues(Nodeset nodeset, String propertyId,
            int[] nodeIndices, float[] propertyFloatValues) {
        clearError();
        LargeScaleProperty property = null;
        IPropertyIdentity pi = nodeset.getPropertyIdentity(propertyId);
        try {
            // pi may be null when the id is unknown; that case is reported either by an exception
            // or by a null property below.
            property = nodeset.getOrCreateNodeProperty(pi);
        } catch (Exception e) {
            setError(
                    1,
                    "MetaMatrixBuilder::addNodePropertyStringValues - could not create node property identity: "
                            + propertyId + "\r\n" + e.getMessage());
            // These methods return 1 directly instead of getReturnCode(); the value is the same
            // because setError just stored 1.
            return 1;
        }
        if (property == null) {
            setError(
                    1,
                    "MetaMatrixBuilder::addNodePropertyNumberValues - the property identity does not exist: "
                            + propertyId);
            return 1;
        }
        if (!property.getIdentity().getType().isNumerical()) {
            setError(
                    1,
                    "MetaMatrixBuilder::addNodePropertyNumberValues - the property identity is not numerical: "
                            + propertyId);
            return 1;
        }
        if (nodeIndices.length != propertyFloatValues.length) {
            setError(
                    1,
                    "MetaMatrixBuilder::addNodePropertyNumberValues - node indices and node values have different length: "
                            + propertyId);
            return 1;
        }
        for (int i = 0; i < nodeIndices.length; i++) {
            int nodeIndex = nodeIndices[i];
            // Validation runs per index while values are applied, so an out-of-range index leaves
            // the values before it already written.
            if (!(nodeIndex >= 0 && nodeIndex < nodeset.size())) {
                setError(
                        1,
                        "MetaMatrixBuilder::addNodePropertyStringValues - node index is out of bounds");
                return 1;
            }
            property.addNumberValue(nodeIndex, propertyFloatValues[i]);
        }
        return 0;
    }

    public int addNodePropertyStringValues(Nodeset nodeset, String propertyId,
            int[] nodeIndices, String[] propertyValues) {
        clearError();
        LargeScaleProperty property = null;
        IPropertyIdentity pi = nodeset.getPropertyIdentity(propertyId);
        try {
            property = nodeset.getOrCreateNodeProperty(pi);
        } catch (Exception e) {
            setError(
                    1,
                    "MetaMatrixBuilder::addNodePropertyStringValues - could not create node property identity: "
                            + propertyId + "\r\n" + e.getMessage());
            return 1;
        }
        if (property == null) {
            setError(
                    1,
                    "MetaMatrixBuilder::addNodePropertyStringValues - the property identity does not exist: "
                            + propertyId);
            return 1;
        }
        // String values are accepted only for non-numerical identities, the reverse of the float
        // variant.
        if (property.getIdentity().getType().isNumerical()) {
            setError(
                    1,
                    "MetaMatrixBuilder::addNodePropertyStringValues - the property identity is numerical: "
                            + propertyId);
            return 1;
        }
        if (nodeIndices.length != propertyValues.length) {
            setError(
                    1,
                    "MetaMatrixBuilder::addNodePropertyStringValues - node indices and node values have different length: "
                            + propertyId);
            return 1;
        }
        for (int i = 0; i < nodeIndices.length; i++) {
            int nodeIndex = nodeIndices[i];
            // Validation runs per index while values are applied, so an out-of-range index leaves
            // the values before it already written.
            if (!(nodeIndex >= 0 && nodeIndex < nodeset.size())) {
                setError(
                        1,
                        "MetaMatrixBuilder::addNodePropertyStringValues - node index is out of bounds");
                return 1;
            }
            property.addTextValue(nodeIndex, propertyValues[i]);
        }
        return 0;
    }

    public int setNodePropertyValues(Nodeset nodeset, String propertyId,
            String propertyType, boolean singleValued, float[] propertyFloatValues) {
        clearError();
        // A length mismatch records error 1 but does not return; the values are still passed to
        // setNumberValues, and a later failure overwrites this message.
        if (propertyFloatValues.length != nodeset.size()) {
            setError(1,
                    "Property value length (" + propertyFloatValues.length
                            + ") does not equal " + "the number of nodes in the nodeset ("
                            + nodeset.size() + ").");
        }
        try {
            boolean set = nodeset.getOrCreateNodeProperty(propertyId,
                    IPropertyIdentity.Type.fromString(propertyType), singleValued)
                    .setNumberValues(propertyFloatValues);
            if (!set) {
                setError(1, "Could not set the property values.");
            }
        } catch (Exception e) {
            setError(1, e.getMessage());
        }
        return getReturnCode();
    }

    public int setNodePropertyStringValues(Nodeset nodeset, String propertyId,
            String propertyType, boolean singleValued, String[] propertyValues) {
        clearError();
        // A length mismatch records error 1 but does not return; the values are still passed to
        // setTextValues, and a later failure overwrites this message.
        if (propertyValues.length != nodeset.size()) {
            setError(1,
                    "Property value length (" + propertyValues.length
                            + ") does not equal " + "the number of nodes in the nodeset ("
                            + nodeset.size() + ").");
        }
        try {
            boolean set = nodeset.getOrCreateNodeProperty(propertyId,
                    IPropertyIdentity.Type.fromString(propertyType), singleValued)
                    .setTextValues(propertyValues);
            if (!set) {
                setError(1, "Could not set the property values.");
            }
        } catch (Exception e) {
            setError(1, e.getMessage());
        }
        return getReturnCode();
    }

    /**
     * Creates a source identity container with <code>id</code> and binds a set
     * of properties with ids <code>propertyIds</code> and values
     * <code>propertyValues</code> to it.
     * 
     * @param metaMatrix
     *            The MetaMatrix owning the source identity.
     * @param id
     *            The source id.
     * @param propertyIds
     *            The property values ids for the source identity.
     * @param propertyValues
     *            The property values.
     * @return The MetaMatrix return value.
     */
    public int createSourceIdentity(MetaMatrix metaMatrix, String id,
            String[] propertyIds, String[] propertyValues) {
        clearError();
        ISourceIdentity sourceIdentity = metaMatrix.getOrCreateSourceIdentity(id);
        // createProperties resets and sets the return code itself, so its result decides
        // registration: a source identity joins the index list only when every property was
        // applied. A failed identity still exists in the MetaMatrix but gets no index, so later
        // indices shift down by one compared with the call order.
        if (0 == this.createProperties(sourceIdentity, propertyIds, propertyValues)) {
            sourceIdentityList.add(sourceIdentity);
        }
        return this.getReturnCode();
    }

    /**
     * Adds sources to an element that can contain a list of sources.
     * 
     * To register source identities, first call
     * {@link #createSourceIdentity(MetaMatrix, String, String[], String[])}.
     * The sources are kept in a list indexed from zero, in the order in which
     * they were created. Indices outside that list are skipped.
     * 
     * @param sourceContainer
     *            The container of sources.
     * @param indices
     *            The source indices.
     */
    public int createSources(ISourceContainer sourceContainer, int[] indices) {
        clearError();
        for (int i : indices) {
            addSourceSafe(sourceContainer, i);
        }
        return getReturnCode();
    }

    /**
     * Creates a source list for a node.
     * 
     * @param nodeSet
     *            The nodeset.
     * @param nodeIndex
     *            The node index.
     * @param sourceIndexes
     *            The source indexes.
     * 
     */
    public int createNodeSources(Nodeset nodeSet, int nodeIndex, int[] sourceIndexes) {
        clearError();
        for (int sourceIndex : sourceIndexes) {
            // Unlike createSources, indices here are not range-checked; an index outside the
            // registered list, or a node index outside the nodeset, surfaces as an exception
            // rather than a return code.
            nodeSet.addNodeSource(nodeSet.getNodeId(nodeIndex), sourceIdentityList.get(sourceIndex));
        }
        return getReturnCode();
    }

    private void addSourceSafe(ISourceContainer sourceContainer, int index) {
        // Out-of-range indices are skipped without setting an error, so createSources returns 0
        // even when some indices matched no registered source.
        if (index >= 0 && index < sourceIdentityList.size()) {
            sourceContainer.addSource(sourceIdentityList.get(index));
        }
    }

    /**
     * Every public operation starts here, so the code and message reflect only the most recent
     * call.
     */
    private void clearError() {
        this.returnCode = 0;
        this.errorMessage = null;
    }

    private void setError(int code, String errorMessage) {
        this.errorMessage = errorMessage;
        this.returnCode = code;
        // Each error is also printed to standard error, besides being kept for getErrorMessage.
        System.err.println(errorMessage);
    }
}
