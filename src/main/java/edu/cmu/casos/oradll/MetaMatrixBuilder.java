package edu.cmu.casos.oradll;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Source;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;
import edu.cmu.casos.metamatrix.interfaces.ISourceContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a MetaMatrix from vectors of string and numeric data.
 * Errors are returned with errorMessage.
 */
public class MetaMatrixBuilder {

    private int returnCode = 0;
    private String errorMessage = null;

    /**
     * List of all the sources for the meta-matrix.
     * Integer references to this list are used by nodes and links.
     */
    private final List<Source> sourceIdentityList = new ArrayList<Source>();

    /**
     *Gets the return code.
     * @return int - the return code from many OraDLL functions.  0 = success; > 0 is a failure.
     */
    public int getReturnCode() {
        return returnCode;
    }

    /**
     * Gets the error message.
     * @return String - null when no error generated.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * clear(MetaMatrix) - clears the MetaMatrix and the source identity list.
     *
     * @return - error code.  0 = success
     */
    public int clear(MetaMatrix metaMatrix) {
        clearError();

        metaMatrix.clear();
        // The builder's index list is emptied together with the MetaMatrix so that no stale index
        // can refer to a source from a previous matrix.
        sourceIdentityList.clear();

        return getReturnCode();
    }

    /**
     * clearGraph(MetaMatrix, String) - deletes the links of the Graph specified by the graphId.
     * The Graph with specified graphId still exists with 0 links.
     *
     * @param metaMatrix - the MetaMatrix inside which the Graph resides
     * @param graphId - the Graph with the graphId to be cleared of links.
     * If the Graph does not exist by the specified graphId, then nothing is done.
     * @return - error code.  0 = success
     */
    public int clearGraph(MetaMatrix metaMatrix, String graphId) {
        clearError();

        Graph graph = metaMatrix.getGraph(graphId);
        if (null != graph) {
            graph.clearLinks();
        }

        return getReturnCode();
    }

    /**
     * removeGraph(MetaMatrix, graphId) - removes the Graph with the specified id, if it exists.
     * @param metaMatrix - the MetaMatrix inside which the Graph resides
     * @param graphId - the id of the graph to be removed
     * @return the error code 0 = success; non-zero = failure
     */
    public int removeGraph(MetaMatrix metaMatrix, String graphId) {
        clearError();

        Graph graph = metaMatrix.getGraph(graphId);
        if (null != graph) {
            metaMatrix.removeGraph(graph);
        }

        return getReturnCode();
    }

    /**
     * create(name, date, fileName) -
     * @param aMetaMatrixId - the name of the MetaMatrix
     * @param aMetaMatrixDate - String representing a date and time in MetaMatrix format
     * @param aFileName - the file name of the MetaMatrix
     * @return the newly created MetaMatrix
     */
    public MetaMatrix create(String aMetaMatrixId, String aMetaMatrixDate, String aFileName) {
        clearError();
        MetaMatrix metaMatrix = new MetaMatrix(aMetaMatrixId);

        // The date string is parsed by MetaMatrixFactory, and its format rules apply to
        // aMetaMatrixDate.
        metaMatrix.setDate(MetaMatrixFactory.parseDate(aMetaMatrixDate));
        metaMatrix.setFileName(aFileName);

        return metaMatrix;
    }

    /**
     * getGraph() -
     * @param metaMatrix - the MetaMatrix inside which the Graph resides
     * @param graphId - the id of the graph to be found.
     * @return the Graph in the MetaMatrix with the specified id, if it exists.
     * If no graph is found with the specified id, then the return value is null.
     */
    public Graph getGraph(MetaMatrix metaMatrix, String graphId) {
        clearError();
        return metaMatrix.getGraph(graphId);
    }

    /**
     * getOrCreateNodeset() -
     * @param metaMatrix
     * @param aNodeSetType
     * @param aNodeSetId 
     * @return Nodeset with the given id and type.  If nodeset with same id exists
     * already, but with different NodeSetType then the function returns null.
     */

    public Nodeset getOrCreateNodeset(MetaMatrix metaMatrix, String aNodeSetType, String aNodeSetId) {
        clearError();

        // A null result means the id exists with another type. The error set here is the only
        // signal to callers besides the null.
        Nodeset nodeset = metaMatrix.getOrCreateNodeClass(aNodeSetId, aNodeSetType);
        if (null == nodeset) {
            setError(1, "MetaMatrixBuilder::getOrCreateNodeset - a nodeset in the MetaMatrix already exists with id = " + aNodeSetId + ", but with a different type.");
        }
        return nodeset;
    }

    /**
     * createNodes() - creates all the nodes in a nodeset
     * @param nodeset
     * @param nodeIds
     * @param nodeLabels
     * @return error code.  0 = existing nodes matched; 1 = nodes created; 2 = failure
     */
    public int createNodes(Nodeset nodeset, String[] nodeIds, String[] nodeLabels) {
        clearError();

        // Both arrays are read by the same index, so a length mismatch is rejected before any node
        // is touched.
        if (nodeIds.length != nodeLabels.length) {
            String errStr = "MetaMatrixBuilder::createNodes - number of node ids differs from the number of node titles";
            setError(2, errStr);
            return getReturnCode();
        }
        int nNodes = nodeIds.length;
        // A non-empty nodeset is never extended. It must hold exactly nNodes nodes or the call
        // fails with code 2.
        if (nodeset.size() > 0) {
            if (nodeset.size() != nNodes) {
                setError(2, "MetaMatrixBuilder::createNodes - nodeset already exists with a different number of nodes: " + nodeset.getId());
                return getReturnCode();
            }
            // Existing nodes are matched by position and id, ignoring case, so the same ids in
            // another order count as a mismatch. Labels are never compared, so differing labels
            // still return 0.
            for (int iNode = 0; iNode < nNodes; ++iNode) {
                if (!nodeIds[iNode].equalsIgnoreCase(nodeset.getNode(iNode).getId())) {
                    setError(2, "MetaMatrixBuilder::createNodes - nodeset node with index " + iNode + " differs in id: " + nodeset.getId());
                    return getReturnCode();
                }
            }
            // Code 0 here means "matched existing nodes", not "created". For example, a second
            // call with the same three ids returns 0, while the first call returned 1.
            returnCode = 0;
        } else {
            // Creation stops at the first id that createNode rejects. Nodes made before that
            // failure stay in the nodeset, so a later call sees size > 0 and takes the matching
            // path, where it fails with a count mismatch.
            for (int iNode = 0; iNode < nNodes; ++iNode) {
                if (null == nodeset.createNode(nodeIds[iNode], nodeLabels[iNode])) {
                    OrgNode node = nodeset.getNode(nodeIds[iNode]);
                    if (null != node) {
                        setError(2, "MetaMatrixBuilder::createNodes - a node with id = " + nodeIds[iNode] + " already as id = " + node.getId());
                    } else {
                        setError(2, "MetaMatrixBuilder::createNodes - could not create node with id = " + nodeIds[iNode] + " because the node already exists.");
                    }
                    return getReturnCode();
                }
            }
            // return code 1 signals that the nodes were newly created.
            returnCode = 1;
        }
        return returnCode;
    }

    /**
     * getOrCreateGraph(MetaMatrix, graphId, SourceNodeSetId, TargetNodeSetId) -
     * @param metaMatrix - the MetaMatrix inside which the graph will be created or found
     * @param graphId - Used for the id of the graph
     * @param sourceNodeSetId - the id of the source nodeset (for rows) in the graph.
     * @param targetNodeSetId - the id of the target nodeset (for columns) in the graph
     * @return the found or created graph, or null on failure
     */
    public Graph getOrCreateGraph(MetaMatrix metaMatrix, String graphId, String sourceNodeSetId, String targetNodeSetId) {
        clearError();
        Graph graph = metaMatrix.getGraph(graphId);

        if (null != graph) {
            if (!graph.getSourceNodeClass().getId().equalsIgnoreCase(sourceNodeSetId)) {
                setError(1, "MetaMatrixBuilder::createGraph - requested graph exists, but has a different source nodeset.");
                return null;
            }
            // Reaching here means the graph already links the requested nodesets (ids compared
            // ignoring case), so it is reused in place. Its properties, sources and links are
            // wiped, so a caller always gets an empty graph under the same object identity.
            if (!graph.getTargetNodeClass().getId().equalsIgnoreCase(targetNodeSetId)) {
                setError(1, "MetaMatrixBuilder::createGraph - requested graph exists, but has a different target nodeset.");
                return null;
            }
            graph.clearProperties();
            graph.clearSources();
            graph.clearLinks();
        } else {

            Nodeset sourceNodeset = metaMatrix.getNodeClass(sourceNodeSetId);
            if (null == sourceNodeset) {
                setError(1, "MetaMatrixBuilder::createGraph - could not find the source nodeset = " + sourceNodeSetId);
                return null;
            }
            Nodeset targetNodeset = metaMatrix.getNodeClass(targetNodeSetId);
            if (null == targetNodeset) {
                setError(1, "MetaMatrixBuilder::createGraph - could not find the target nodeset = " + targetNodeSetId);
                return null;
            }
            // The exception path still returns graph, which is null at this point, so callers must
            // check getReturnCode or the null result rather than assume a graph came back.
            try {
                graph = metaMatrix.createGraph(graphId, sourceNodeset, targetNodeset);
            } catch (DuplicateGraphException e) {
                setError(1, e.getMessage());
            }
        }

        return graph;
    }

    /**
     * setGraphCharacteristics() - set the directed/undirected and binary/valued characteristics of a graph.
     * @param graph - the relevant graph
     * @param fUndirected - true means that the graph is undirected.  (and therefore symmetric)
     * false, implies differently.  (source is on the rows, targets are in the columns)
     * @param fAllowSelfLoops - true allows self referencing links on the diagonal.
     * @param fBinaryLinks - true/one means that all links are binary.
     * @return - error code; 0 = success
     */
    public int setGraphCharacteristics(Graph graph, boolean fUndirected, boolean fAllowSelfLoops, boolean fBinaryLinks) {
        clearError();
        // The graph stores "directed", so the undirected flag is inverted here.
        graph.setDirected(!fUndirected);
        graph.setAllowSelfLoops(fAllowSelfLoops);
        graph.setBinary(fBinaryLinks);

        return getReturnCode();
    }

    /**
     * Create a set of links for a row, sourceIndex.
     *
     * @param graph
     * @param sourceIndex
     * @param targetIndices
     * @param linkValues
     * @return an indication of success.  0 = success; > 0 = error code
     */
    public int createEdges(Graph graph, int sourceIndex, int[] targetIndices, float[] linkValues) {

        // check whether the source node index exists in the graph or not.
        clearError();

        // Only the row index is range-checked. Target indices are passed to getNode unchecked, so
        // an out-of-range column surfaces from Nodeset, not as an error code.
        if (!((0 <= sourceIndex) && (sourceIndex < graph.getRowCount()))) {
            String errStr = "MetaMatrixBuilder::createEdges - sourceIndex is out of bounds";
            setError(1, errStr);
            return getReturnCode();
        }

        if (targetIndices.length != linkValues.length) {
            String errStr = "MetaMatrixBuilder::createEdges - number of targetIndices ids differs from the number of edge weights";
            setError(1, errStr);
            return getReturnCode();
        }

        OrgNode sourceNode = graph.getSourceNodeClass().getNode(sourceIndex);

        OrgNode targetNode;
        Nodeset targetNodeSet = graph.getTargetNodeClass();

        int nEdges = targetIndices.length;
        // Each target index pairs with the link value at the same position, for example targets
        // {2, 5} with values {1.0, 0.5} give edges (row, 2) = 1.0 and (row, 5) = 0.5.
        for (int iEdge = 0; iEdge < nEdges; ++iEdge) {
            targetNode = targetNodeSet.getNode(targetIndices[iEdge]);

            graph.createEdge(sourceNode, targetNode, linkValues[iEdge]);
        }

        // Edge creation sets no error, so this is always 0 once both checks pass.
        return returnCode;
    }

    /**
     * createPropertyIdentities() - creates property ids with particular types and with a single-valued bit.
     * The number of elements in the input arrays needs to be consistent.
     * @param container - IPropertyIdentityContainer, almost always a MetaMatrix.
     * @param propertyIdentities - an array of property identity string ids
     * @param types - types of the IPropertyIdentity, e.g. MMDataTypes::NUMERIC, which is defined elsewhere
     * @param areSingleValued - specified with true/1 if and only if a particular identity is single-valued
     * @return - 0 = success; > 0 = error code
     */
    public int createPropertyIdentities(IPropertyIdentityContainer container, String[] propertyIdentities, String[] types, boolean[] areSingleValued) {
        clearError();

        // Existing identities are cleared before the input is validated, so a call with mismatched
        // array lengths still leaves the container with no identities.
        container.clearPropertyIdentities();

        if (propertyIdentities.length != types.length || types.length != areSingleValued.length) {
            String errStr = "MetaMatrixBuilder::createPropertyIdentities - number of ids, types, and singleValued are different";

            setError(1, errStr);
            return getReturnCode();
        }
        int nIds = propertyIdentities.length;
        for (int iId = 0; iId < nIds; ++iId) {
            try {
                IPropertyIdentity.Type metaMatrixType = IPropertyIdentity.Type.fromString(types[iId]);
                container.getOrCreatePropertyIdentity(propertyIdentities[iId], metaMatrixType, areSingleValued[iId]);

            } catch (Exception e) {
                setError(1, e.getMessage());
                break;
            }
        }
        return getReturnCode();
    }

    /**
     * createProperties() - generic method to create properties for things implementing
     * the PropertyContainer interface
     * The number of elements in the input arrays needs to be consistent.  The types
     * are pre-existing.
     * @param propertyContainer - a PropertyContainer
     * @param ids - the string ids of the identities to be added
     * @param values - a list of string values corresponding to the properties in ids
     * @return - 0 = success; > 0 = error code
     */

    public int createProperties(IPropertyContainer propertyContainer, String[] ids, String[] values) {
        clearError();

        if (ids.length != values.length) {
            String errStr = "MetaMatrixBuilder::createProperties - number of ids differs from the number of values";
            setError(1, errStr);
            return getReturnCode();
        }
        int nIds = ids.length;
        IPropertyIdentity propertyIdentity;

        // Properties are added in order until the first unknown id. Earlier properties remain
        // attached even though the call reports code 1.
        for (int i = 0; i < nIds; ++i) {
            // Identities are looked up through the container's own identity container, so
            // createPropertyIdentities must have run on that container first.
            propertyIdentity = propertyContainer.getPropertyIdentityContainer().getPropertyIdentity(ids[i]);
            if (null == propertyIdentity) {
                String errStr = "MetaMatrixBuilder::createProperties - the property identity does not exist: " + ids[i];
                setError(1, errStr);
                break;
            }
            propertyContainer.addProperty(propertyIdentity, values[i]);
        }
        return getReturnCode();
    }

    /**
     * createNodeProperties() - create properties that are associated directly with a node
     * @param nodeset - the container nodeset.
     * @param nodeIndex - the index in nodeset of the node to which the properties will be added.
     * @param ids - the string ids of the identities to be added
     * @param values - a list of string values corresponding to the properties in ids
     * @return - 0 = success; > 0 = error code
     */
    public int createNodeProperties(Nodeset nodeset, int nodeIndex, String[] ids, String[] values) {
        clearError();

        if (!((0 <= nodeIndex) && (nodeIndex < nodeset.size()))) {
            String errStr = "MetaMatrixBuilder::createNodeProperties - node index is out of bounds";
            setError(1, errStr);
            return getReturnCode();
        }

        OrgNode node = nodeset.getNode(nodeIndex);
        return this.createProperties(node, ids, values);
    }

    /**
     * createSourceIdentity() - create a source in the MetaMatrix source identity list.
     * The properties of the sources are:
     * <p/>
     * 1. id
     *
     * @param metaMatrix
     * @param sourceId
     * @param properyIds
     * @param values
     * @return an indication of success.  0 = success; > 0 = error code
     */
    public int createSourceIdentity(MetaMatrix metaMatrix, String sourceId, String[] properyIds, String[] values) {
        clearError();

        // The source is registered only if every property was added. On failure it is added
        // neither to the MetaMatrix nor to sourceIdentityList, so list indices stay dense.
        Source source = new Source(sourceId, metaMatrix);
        if (0 == createProperties(source, properyIds, values)) {
            metaMatrix.addSource(source);
            // The position in this list is the integer index that createSources, createNodeSources
            // and createEdgeSources expect, so the order of createSourceIdentity calls fixes those
            // indices.
            sourceIdentityList.add(source);
        }
        return getReturnCode();
    }

    /**
     * createSources() - adds the sources at the given indexes of the source identity list to a container.
     *
     * @param container
     * @param sourceIndices
     * @return - error code; 0 = success
     */
    public int createSources(ISourceContainer container, int[] sourceIndices) {
        clearError();

        Source source;
        int nSources = sourceIndices.length;
        for (int iSource = 0; iSource < nSources; ++iSource) {
            // Indices are not range-checked, so a bad index makes List.get throw
            // IndexOutOfBoundsException instead of returning an error code.
            source = sourceIdentityList.get(sourceIndices[iSource]);
            container.addSource(source);
        }
        return getReturnCode();
    }

    /**
     * createNodeSources() - add sources to a node
     * Input sources are specified by index into the source identity list
     *
     * @param nodeset       -
     * @param nodeIndex     - index of particular node in the nodeset
     * @param sourceIndices - an array indicating indexes of sources for the node.
     * @return an indication of success.  0 = success; > 0 = error code
     */
    public int createNodeSources(Nodeset nodeset, int nodeIndex, int[] sourceIndices) {
        clearError();
        // The node index is not bounds-checked here, unlike createNodeProperties.
        return this.createSources(nodeset.getNode(nodeIndex), sourceIndices);
    }

    /**
     * Every public method calls this first, so the code and message always describe only the most
     * recent call.
     */
    private void clearError() {
        returnCode = 0;
        errorMessage = null;
    }

    /**
     * The code is stored, the message is kept for getErrorMessage, and the message is also echoed
     * to stderr.
     */
    private void setError(int errorCode, String errorMsg) {
        errorMessage = errorMsg;
        returnCode = errorCode;
        System.err.println(errorMsg);
    }

}
