/*
 * Copies a list of nodes, by id, from one nodeset into a target nodeset, carries their incident
 * edges into graphs chosen per source graph, and then optionally deletes the originals. Callers
 * register graph mappings with addGraphEntry before calling execute. Edges in graphs with no entry
 * are not recreated. execute runs three steps in a fixed order: create the new nodes and record
 * the id map, move edges using that map, then delete. executeReducedForm replaces the last two
 * steps with a MergeAlgorithm run per node. Both methods return the map from old id to new id.
 */
package edu.cmu.casos.algorithms.metamatrix;

import edu.cmu.casos.algorithms.metamatrix.merge.MergeAlgorithm;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
public class MoveNodes
{
    private Nodeset sourceNodeset;
    private List<String> sourceNodes;
    private Nodeset targetNodeset;
    private MetaMatrix metaMatrix;
    /**
     * Keys are source ids and values are target ids; getTargetNodeId returns its argument, so each
     * key equals its value.
     */
    private final Map<String, String> targetNodeMap;
    private boolean deleteSourceNodes = true;
    /**
     * For each original graph, gives the ids of the graphs that receive its edges, depending on
     * which endpoints were moved.
     */
    private final Map<Graph, TargetGraphIds> targetGraphMap;

    public MoveNodes(Nodeset sourceNodeset, List<String> sourceNodes) throws Exception
    {
        this(sourceNodeset, sourceNodes, null);
    }

    public MoveNodes(Nodeset sourceNodeset, List<String> sourceNodes, Nodeset targetNodeset) throws Exception
    {
        this.setSourceNodes(sourceNodeset, sourceNodes);
        this.targetNodeset = targetNodeset;
        targetGraphMap = new HashMap<Graph, TargetGraphIds>();
        targetNodeMap = new HashMap<String, String>();
    }

    public boolean isDeleteSourceNodes()
    {
        return deleteSourceNodes;
    }

    public void setDeleteSourceNodes(boolean deleteSourceNodes)
    {
        this.deleteSourceNodes = deleteSourceNodes;
    }

    private void setSourceNodes(Nodeset sourceNodeset, List<String> sourceNodes) throws Exception
    {
        this.sourceNodeset = sourceNodeset;
        // The owning meta-network is where target graphs are looked up or created during edge
        // moves.
        this.metaMatrix = sourceNodeset != null ? sourceNodeset.getMetaMatrix() : null;
        this.sourceNodes = sourceNodes;
    }

    public Nodeset getSourceNodeset()
    {
        return sourceNodeset;
    }

    public Nodeset getTargetNodeset()
    {
        return targetNodeset;
    }

    public void setTargetNodeset(Nodeset targetNodeset)
    {
        this.targetNodeset = targetNodeset;
    }

    // returns mapping of old node id to new node id
    public Map<String, String> execute() throws Exception
    {
        validate();

        targetNodeMap.clear();

        // When source and target are the same nodeset nothing is done, and the returned map is
        // empty.
        if (this.sourceNodeset != this.targetNodeset)
        {
            // Nodes must exist before edges are created by id, and deletion comes last because
            // moveEdges reads the source nodes' incident edges.
            createNewNodes();
            moveEdges();
            deleteSourceNodes();
        }
        return targetNodeMap;
    }

    // returns mapping of old node id to new node id
    public Map<String, String> executeReducedForm() throws Exception
    {
        validate();

        targetNodeMap.clear();

        if (this.sourceNodeset != this.targetNodeset) {
            MergeAlgorithm mergeAlgorithm = new MergeAlgorithm();
            mergeAlgorithm.setKeepReducedForm(true);
            createNewNodes();

            for (String sourceNodeId : sourceNodes) {
                String targetNodeId = targetNodeMap.get(sourceNodeId);
                if (targetNodeId == null) {
                    throw new Exception("There is no node mapped to the source node: " + sourceNodeId);
                }
                // Here deletion of the source node is passed to the merge, and the graph map is
                // not used.
                mergeAlgorithm.run(sourceNodeset,sourceNodeId, targetNodeset, targetNodeId, isDeleteSourceNodes());
            }
        }
        return targetNodeMap;
    }

    public void addGraphEntry(Graph graph, TargetGraphIds targetGraphIds)
    {
        targetGraphMap.put(graph, targetGraphIds);
    }

    public void removeGraphEntry(Graph graph)
    {
        targetGraphMap.remove(graph);
    }

    public void clearGraphEntries()
    {
        targetGraphMap.clear();
    }

    public Nodeset getMappedNodeset(Nodeset nodeset)
    {
        if (nodeset == sourceNodeset)
        {
            return targetNodeset;
        }
        return nodeset;
    }

    private void validate() throws Exception
    {
        if (sourceNodes == null)
        {
            throw new Exception("No source nodes to move were specified.");
        }
        else if (this.targetNodeset == null)
        {
            throw new Exception("No target nodeset was specified.");
        }
    }

    private void createNewNodes()
    {
        targetNodeMap.clear();
        MergeAlgorithm mergeAlgorithm = new MergeAlgorithm();

        for (String sourceNodeId : sourceNodes)
        {
            String targetNodeId = getTargetNodeId(sourceNodeId);
            // The target node is added before the merge runs so that the merge has a node to write
            // into. A merge failure is only printed, and the id is still mapped.
            targetNodeset.addNode(targetNodeId);
            try {
                mergeAlgorithm.run(sourceNodeset,sourceNodeId,targetNodeset,targetNodeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            targetNodeMap.put(sourceNodeId, targetNodeId);
        }
    }

    private String getTargetNodeId(String sourceNodeId)
    {
        return sourceNodeId;
    }

    private void moveEdges() throws Exception
    {
        Set<Edge> movedEdges = new HashSet<Edge>();
        for (String sourceNodeId : sourceNodes)
        {
            OrgNode sourceNode = sourceNodeset.getNode(sourceNodeId);
            // Ids not found in the source nodeset are skipped.
            if (sourceNode == null)
            {
                continue;
            }

            String newNodeId = targetNodeMap.get(sourceNode.getId());
            if (newNodeId == null)
            {
                throw new Exception("There is no node mapped to the source node: " + sourceNodeId);
            }

            for (Edge edge : sourceNode.getIncidentEdges())
            {
                // An edge between two moved nodes is reached from both endpoints; the set ensures
                // it is moved only once.
                if (!movedEdges.contains(edge))
                {
                    moveEdge(edge);
                    movedEdges.add(edge);
                }
            }
        }
    }

    private void moveEdge(Edge edge) throws Exception
    {
        TargetGraphIds targetGraphIds = targetGraphMap.get(edge.getGraph());
        if (targetGraphIds == null)
        {	// graph is not mapped
            return;
        }

        boolean sourceNodeMapped = true;
        // An endpoint that was not moved keeps its original id and is resolved in its own nodeset.
        String sourceId = targetNodeMap.get(edge.getSourceId());
        if (sourceId == null)
        {
            sourceId = edge.getSourceId();
            sourceNodeMapped = false;
        }

        boolean targetNodeMapped = true;
        String targetId = targetNodeMap.get(edge.getTargetId());
        if (targetId == null)
        {
            targetId = edge.getTargetId();
            targetNodeMapped = false;
        }

        // Both ends moved selects the unimodal graph on the target nodeset; only the source moved
        // selects sourceMovedGraphIds; only the target moved selects targetMovedGraphIds.
        Graph targetGraph = getTargetGraph(targetGraphIds, sourceNodeMapped, targetNodeMapped);
        // When the target graph's source nodeset is not the edge's source side after the move, the
        // endpoints are swapped to match it.
        if (targetGraph.getSourceNodeset() == (sourceNodeMapped ? getTargetNodeset() : edge.getSourceNode().getContainer()))
        {
            // For example, for an edge from moved node a to unmoved node x, the edge is created as
            // a to x if the chosen graph's source nodeset is the target nodeset, and as x to a
            // otherwise.
            targetGraph.createEdge(sourceId, targetId, edge.getValue());
        }
        else
        {
            targetGraph.createEdge(targetId, sourceId, edge.getValue());
        }
    }

    private void deleteSourceNodes()
    {
        if (isDeleteSourceNodes())
        {
            // The whole id list is removed, including ids that were not found and skipped during
            // the edge move.
            sourceNodeset.removeNodes(sourceNodes);
        }
    }

    private Graph getTargetGraph(TargetGraphIds targetGraphIds, boolean sourceNodeMapped, boolean targetNodeMapped)
            throws DuplicateGraphException
    {
        Graph targetGraph = null;
        if (sourceNodeMapped && targetNodeMapped)
        {
            targetGraph = metaMatrix.getOrCreateNetwork(targetGraphIds.unimodalId, getTargetNodeset(), getTargetNodeset());
        }
        else if (sourceNodeMapped)
        {
            targetGraph = getTargetGraph(targetGraphIds.sourceMovedGraphIds);
        }
        else if (targetNodeMapped)
        {
            targetGraph = getTargetGraph(targetGraphIds.targetMovedGraphIds);
        }
        return targetGraph;
    }

    /**
     * Resolves both nodesets by id and gets or creates the graph between them; it returns null
     * when no ids are given.
     */
    Graph getTargetGraph(BimodalTargetGraphIds bimodalTargetGraphIds)
    {
        Graph targetGraph = null;
        if (bimodalTargetGraphIds != null)
        {
            Nodeset sourceNodeset = metaMatrix.getNodeset(bimodalTargetGraphIds.sourceNodesetId);
            Nodeset targetNodeset = metaMatrix.getNodeset(bimodalTargetGraphIds.targetNodesetId);
            targetGraph = metaMatrix.getOrCreateNetwork(bimodalTargetGraphIds.id, sourceNodeset, targetNodeset);
        }
        return targetGraph;
    }

    public static class TargetGraphIds
    {
        public String unimodalId;
        public BimodalTargetGraphIds sourceMovedGraphIds;
        public BimodalTargetGraphIds targetMovedGraphIds;

        public boolean isValid()
        {
            // A null unimodal id passes; only an empty string is rejected.
            if (unimodalId != null && unimodalId.isEmpty())
            {
                return false;
            }
            if (!sourceMovedGraphIds.isValid() || !targetMovedGraphIds.isValid())
            {
                return false;
            }
            return true;
        }
    }

    public static class BimodalTargetGraphIds
    {
        public String sourceNodesetId;
        public String targetNodesetId;
        public String id;

        public BimodalTargetGraphIds()
        {
        }

        public BimodalTargetGraphIds(String sourceNodesetId, String targetNodesetId, String id)
        {
            this.sourceNodesetId = sourceNodesetId;
            this.targetNodesetId = targetNodesetId;
            this.id = id;
        }

        public boolean isValid()
        {
            // A null id counts as valid; only an empty string fails.
            if (id != null && id.isEmpty())
            {
                return false;
            }
            return true;
        }
    }
}
