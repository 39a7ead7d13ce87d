package edu.cmu.casos.automap.conceptmap;

import edu.cmu.casos.automap.NodeInfo;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;

import java.io.File;
import java.util.List;

/**
 * A concept map backed by a metamatrix, with merge edges connecting duplicate concept nodes.
 */
public interface IConceptMap {

    /**
     * Replaces the map contents with the model read from the DyNetML file.
     */
    void loadFromDynetml(File dynetmlFile) throws Exception;

    void saveToDynetml(File dynetmlFile) throws Exception;

    /**
     * Clears the underlying data structures.
     */
    void clear();

    List<OrgNode> getIsolateNodes();

    List<OrgNode> getSinkNodes();

    /**
     * Gets the metamatrix representing the concept map model.
     *
     * @return the metamatrix
     */
    MetaMatrix getMetaMatrix();
    /**
     * Get the node with the given nodeset and node names. If the nodeset or node does not exist, they will be
     * created.
     *
     * @param nodesetType   The type of the nodeset if it must be created
     * @param nodesetId     The name of the nodeset to get or create
     * @param nodeId      The name of the node to get or create
     * @throws IllegalArgumentException Raised when an existing nodeset or node of the wrong type is found
     * @return              The existing or created node
     */
    OrgNode getOrCreateNode(NodesetType nodesetType, String nodesetId, String nodeId) throws IllegalArgumentException;

    /**
     * Removes elements associated with the given node.
     *
     * @param node the node to remove
     */
    void removeNode(OrgNode node);

    /**
     * Gets an existing node given the NodeInfo token.
     *
     * @param nodeInfo the token of the node to get
     * @return the node or null if not found
     * @throws IllegalArgumentException if the NodeInfo is invalid.
     */
    OrgNode getNode(NodeInfo nodeInfo) throws IllegalArgumentException;

    /**
     * Gets an existing node given the supply arguments.
     *
     * @param nodesetType the type of the containing nodeset
     * @param nodesetId the name of the containing nodeset
     * @param nodeId the name of the node
     * @return the node or null if not found
     * @throws IllegalArgumentException if the arguments are invalid.
     */
    OrgNode getNode(NodesetType nodesetType, String nodesetId, String nodeId) throws IllegalArgumentException;

    /**
     * Adds a directed edge to the concept map and updates validation information.
     *
     * @param startNode the source or tail of the edge.
     * @param endNode the sink or head of the edge;
     */
    void addMergeEdge(OrgNode startNode, OrgNode endNode);

    /**
     * Merge edges point from a duplicate node toward the node it merges into.
     */
    Iterable<Edge> getMergeEdges();

    Iterable<OrgNode> getAllNodes();

    /**
     * Find the appropriate merge graph to host a merge edge starting at
     * the startnode and ending at the endnode.
     *
     * @param a the start loc of the edge
     * @param b the end loc of the edge
     * @return a mergeEdges graph for the a, b combination or null if the a,
     * b combination is not valid
     */
    Graph getOrCreateMergeGraph(OrgNode a, OrgNode b) throws IllegalArgumentException;
}
