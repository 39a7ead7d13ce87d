/*
 * Applies a change list to a meta-network in a fixed sequence: adds, then deletes, then type
 * changes for isolates, then merges and splits. run() resets a shared ChangeStats and turns the
 * meta-network's events off. It then turns events back on and fires one change event in a finally
 * block, even when a step throws. Each change-list node is mapped to its meta-network counterpart
 * through AllCorrespondingNodes, which by default finds at most one matching node. Node types come
 * from a change node's new or current type string, parsed by its first letter.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.algorithms.UnionMetaMatrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base class for applying a change list to a meta-network.
 */
public class ChangeListApplicator
{
    /**
     * Shared by every merge and split of a run; applyChanges sets its reduced-form flag from the
     * target meta-network before any step runs.
     */
    protected final MergeAlgorithm mergeAlgorithm = new MergeAlgorithm();
    private boolean createAddNodes = true;
    /**
     * getChangeStats hands out this same object, so the next run() overwrites its values; the
     * ChangeStats copy constructor keeps a snapshot.
     */
    protected final ChangeStats stats = new ChangeStats();

	public ChangeListApplicator()
	{

	}

    public boolean isCreateAddNodes()
    {
        return createAddNodes;
    }

    public void setCreateAddNodes(boolean createAddNodes)
    {
        this.createAddNodes = createAddNodes;
    }


    /**
     * With events disabled, the many removals and merges do not each notify listeners. If
     * applyChanges throws, the finally block still restores events and the exception then
     * propagates. stats.stop is skipped in that case, so endTime and the nodeset map keep their
     * reset values.
     */
    public void run(final ChangeList changelist, final MetaMatrix metaMatrix)
			throws Exception
	{
        try
        {
            stats.reset(metaMatrix);
            metaMatrix.setEnableEvents(false);
            applyChanges(changelist, metaMatrix);
            stats.stop(metaMatrix);
        }
        finally
        {
            metaMatrix.setEnableEvents(true);
            metaMatrix.fireChangeEvent();
        }
	}

    public ChangeStats getChangeStats()
    {
        return stats;
    }


    protected void applyChanges(final ChangeList changelist, final MetaMatrix metaMatrix)
			throws Exception
	{
        UnionMetaMatrix.MetaMatrixUnionTypes unionTypes = new UnionMetaMatrix.MetaMatrixUnionTypes();
        unionTypes.add(metaMatrix);
        unionTypes.add(changelist.getMetaMatrix());

        mergeAlgorithm.setKeepReducedForm(AutomapUtilities.isReducedForm(metaMatrix));

		// Order matters: deletes see nodes that applyAdds just created, and merges run last,
		// against nodes already retyped by applyIsolates.
		applyAdds(changelist, metaMatrix);
		applyDeletes(changelist, metaMatrix);
		applyIsolates(changelist, metaMatrix);
		applyMergesAndSplits(changelist, metaMatrix);
	}

    /**
     * Add all nodes from the changelist
     * @param changelist
     * @param metaMatrix
     * @throws Exception
     */
    protected void applyAdds(final ChangeList changelist, final MetaMatrix metaMatrix)
    		throws Exception
    {
        // Each add node is found or created in the nodeset whose id and type match the change
        // node's container. addCount rises once per add entry, even when the node already existed.
        for (OrgNode changeNode : changelist.getAddNodes())
        {
            OrgNode metaNetworkNode = getOrCreateCorrespondingNode(changeNode, metaMatrix);
            AutomapUtilities.setMetaType(metaNetworkNode, getResultNodeType(changeNode));
            stats.addCount++;
        }
    }

    /**
     * Delete all nodes from the changelist
     * @param changelist
     * @param metaMatrix
     */
    protected void applyDeletes(final ChangeList changelist, final MetaMatrix metaMatrix)
    		throws Exception
    {
        // One AllCorrespondingNodes is reused for the whole loop, and its compute returns the same
        // internal list each time, so each result must be used up before the next compute, as both
        // inner loops do.
        AllCorrespondingNodes correspondingNodes = new AllCorrespondingNodes(metaMatrix);
        for (OrgNode changeNode : changelist.getDeleteNodes())
        {
            // Change nodes with an edge into the delete node are removed first. For example, if A
            // and B both point at D and each has a match, the matches of A, B and then D are
            // removed, adding three to deleteCount.
            for (OrgNode incomingChangeNode : changeNode.getNeighborNodesFromIncomingEdge())
            {
                List<OrgNode> correspondingTargetNodes = correspondingNodes.compute(incomingChangeNode);
                for (OrgNode deleteNode : correspondingTargetNodes)
                {
                    metaMatrix.removeNode(deleteNode);
                    stats.deleteCount++;
                }
            }

            for (OrgNode deleteNode : correspondingNodes.compute(changeNode))
            {
                metaMatrix.removeNode(deleteNode);
                stats.deleteCount++;
            }
        }
    }

    /**
     * Apply merges to the target meta-network.
     *
     * The SplitNode edges are processed last, right before
     *     the split nodes.
     * @param changelist The change list to apply to the meta-network
     * @param metaMatrix The meta-network
     */
    protected void applyMergesAndSplits(final ChangeList changelist, final MetaMatrix metaMatrix)
    		throws Exception
    {
        List<OrgNode> correspondingTargetNodes;
        // Merge edges whose source is a split node are held back, so every ordinary merge finishes
        // before any split, and split nodes are removed only after all split edges have used them.
        AllCorrespondingNodes correspondingNodes = new AllCorrespondingNodes(metaMatrix);

        // Deal with split edges last.
        List<Edge> splitEdges = new ArrayList<Edge>();

        // Perform the merges first
        for (Edge mergeEdge : changelist.getMergeEdges())
        {
            if (ChangeList.isSplitNode(mergeEdge.getSourceNode()))
            {
                // Save the split edge and process it last
                splitEdges.add(mergeEdge);
                continue;
            }

            applyMerge(mergeEdge.getSourceNode(), mergeEdge.getTargetNode(), metaMatrix, correspondingNodes);
        }

        // Deal with split edges now

        for (Edge splitEdge : splitEdges)
        {
            applyMerge(splitEdge.getSourceNode(), splitEdge.getTargetNode(), metaMatrix, correspondingNodes);
        }

        // Now process the split nodes
        for (OrgNode splitNode : changelist.getSplitNodes())
        {
            // Every split edge has already built its targets from this node, so its meta-network
            // copy can now be removed.
            correspondingTargetNodes = correspondingNodes.compute(splitNode);
            for (OrgNode deleteNode : correspondingTargetNodes)
            {
                metaMatrix.removeNode(deleteNode);
                stats.deleteCount++;
            }
        }
    }

    /**
     * Change the node types.
     *
     * @param changelist The change list to apply to the meta-network
     * @param metaMatrix The meta-network
     */
    protected void applyIsolates(final ChangeList changelist, final MetaMatrix metaMatrix)
    		throws Exception
	{
        // Isolate entries only change node types; each matching meta-network node takes the type
        // from its new node type column.
        AllCorrespondingNodes correspondingNodes = new AllCorrespondingNodes(metaMatrix);

        for (OrgNode changeNode : changelist.getIsolateNodes())
        {
            applyNodeType(changeNode, metaMatrix, correspondingNodes);
        }
    }



    /**
     * With no match, nothing changes and nodeTypeCount stays the same; otherwise each match is
     * retyped and counted.
     */
    protected void applyNodeType(final OrgNode changeNode,
    	final MetaMatrix metaMatrix,
    	final AllCorrespondingNodes correspondingNodes)
		throws Exception
	{
        for (OrgNode metaMatrixNode : correspondingNodes.compute(changeNode))
        {
            AutomapUtilities.setMetaType(metaMatrixNode, getResultNodeType(changeNode));
                stats.nodeTypeCount++;
        }
    }


    /**
     * For each match of the source, the target is found or created in that match's own
     * meta-network and the source is merged or split into it. The result takes the target's new
     * type if set, otherwise the source's. Returns the last result, or null when the source has no
     * match.
     */
    protected OrgNode applyMerge(final OrgNode sourceNode,
    	final OrgNode targetNode, final MetaMatrix metaMatrix,
    	final AllCorrespondingNodes correspondingNodes)
		throws Exception
	{
        OrgNode resultNode = null;

        for (OrgNode metaNetorkNode : correspondingNodes.compute(sourceNode))
        {
            if (ChangeList.isSplitNode(sourceNode))
            {
                resultNode = split(metaNetorkNode, targetNode);
            }
            else
            {
                resultNode = merge(metaNetorkNode, targetNode);
            }
            AutomapUtilities.setMetaType(resultNode, getResultNodeType(sourceNode, targetNode));
            stats.nodeTypeCount++;
        }

        return resultNode;
    }

    /**
     * Leaves list empty or with a single matched node, so callers' loops run zero or one time
     * unless a subclass overrides this to return more.
     */
    protected void getAllCorrespondingNodes(final OrgNode changeNode, final MetaMatrix metaMatrix, final List<OrgNode> list)
    {
        list.clear();
        OrgNode correspondingNode = metaMatrix.getMatchingNode(changeNode);
        if(correspondingNode != null) 
            list.add(correspondingNode);
    }

    protected  OrgNode getOrCreateCorrespondingNode(final OrgNode changeNode, final MetaMatrix metaMatrix)
    	throws Exception
{
        // A null nodeset becomes an Exception that ends the whole run; run() still re-enables
        // events and fires its change event.
        Nodeset nodeset = metaMatrix.getOrCreateNodeClass(changeNode.getContainer().getId(), changeNode.getContainer().getType());
        if (nodeset != null)
        {
            return nodeset.getOrCreateNode(changeNode.getId());
        }
        else
        {
            throw new Exception("Could not create a nodeset with id = " + changeNode.getContainer().getId() + " and type = " + changeNode.getContainer().getType());
        }

    }

    /**
     * Get the result node type from the changelist nodes.
     *
     * The new node type of the target node takes precedence over the
     * new node type of the source node.
     * @param sourceNode
     * @param targetNode
     * @return
     */

    protected AutomapConstants.MetaType getResultNodeType(final OrgNode sourceNode, final OrgNode targetNode)
    {
        String nodeTypeString;
        // Only a null string falls through: the target is checked first, then the source, then
        // NONE.
        nodeTypeString = ChangeList.getNewNodeTypeString(targetNode);

        if (nodeTypeString != null)
        {
            return AutomapConstants.MetaType.parseByFirstLetter(nodeTypeString);
        }
        nodeTypeString = ChangeList.getNewNodeTypeString(sourceNode);

        if (nodeTypeString != null)
        {
            return AutomapConstants.MetaType.parseByFirstLetter(nodeTypeString);
        }

        return AutomapConstants.MetaType.NONE;
    }

    /**
     * Get the result node type from the changelist node.
     *
     * Added nodes use the current node type, all others use the new node type.
     * @param changeNode
     * @return
     */
    protected AutomapConstants.MetaType getResultNodeType(final OrgNode changeNode)
		throws Exception
	{
        String nodeTypeString = null;
        // Pick the correct source to use for the new node type string
        // based on add, merge, or node type action
        if (ChangeList.isAddNode(changeNode))
        {
            nodeTypeString = ChangeList.getCurrentNodeTypeString(changeNode);
        }
        else
        {
            nodeTypeString = ChangeList.getNewNodeTypeString(changeNode);
        }

        // A missing type column gives NONE rather than an error.
        if (nodeTypeString != null)
        {
            return AutomapConstants.MetaType.parseByFirstLetter(nodeTypeString);
        }
        return AutomapConstants.MetaType.NONE;
    }


	/**
	 * Binds the meta-network to getAllCorrespondingNodes and reuses one list, so a compute result
	 * stays valid only until the next compute on the same instance.
	 */
	protected class AllCorrespondingNodes
	{
        private final MetaMatrix metaMatrix; 
		private final List<OrgNode> list = new ArrayList<OrgNode>();

		AllCorrespondingNodes(MetaMatrix metaMatrix)
		{
            this.metaMatrix = metaMatrix;
		}

		/**
		 * Compute all of the corresponding nodes
		 * @param node
		 * @return
		 */
		List<OrgNode> compute(OrgNode node)
		{
			// Clearing here keeps results from piling up even if an override of
			// getAllCorrespondingNodes only appends.
			list.clear();
            ChangeListApplicator.this.getAllCorrespondingNodes(node, metaMatrix, list);
			return list;
		}
	}

    /**
     * merge() and split() both delegate to the merge algorithm, one that merges, and
     * the other that splits.
     */


    private OrgNode mergeOrSplit(OrgNode sourceNode, OrgNode targetNode, boolean isMerge)
            throws Exception
    {
    	// The target is resolved in the source node's own meta-network, so the result lives beside
    	// the source. isMerge is true for merges and false for splits; MergeAlgorithm decides what
    	// the flag changes.
    	OrgNode newNode;

        newNode = getOrCreateCorrespondingNode(targetNode, sourceNode.getMetaMatrix());
        mergeAlgorithm.merge(sourceNode, newNode, isMerge);
        return newNode;
    }

    private OrgNode merge(OrgNode sourceNode, OrgNode targetNode)
    	throws Exception
    {
    	// Counted before the merge runs, so a merge that throws is still counted.
    	stats.mergeCount++;

    	return mergeOrSplit(sourceNode, targetNode, true);
    }


    private OrgNode split(OrgNode sourceNode, OrgNode targetNode)
    	throws Exception
    {
    	stats.splitCount++;

        return mergeOrSplit(sourceNode, targetNode, false);
    }

    /**
     * Holds counters, timing and per-nodeset size changes; isSuccess treats an empty messageLog as
     * success.
     */
    public static class ChangeStats
    {
        public long startTime;
        public int addCount = 0;
        public int mergeCount = 0;
        public int deleteCount = 0;
        public int splitCount = 0;
        public int nodeTypeCount = 0;
        public long endTime;
        /**
         * Between reset and stop this holds each nodeset's starting size; after stop it holds the
         * change. For example, a nodeset going from 10 to 7 nodes maps to -3, and one created
         * during the run maps to its full size.
         */
        public Map<Nodeset, Integer> nodesetSizeMap = new TreeMap<Nodeset, Integer>();
        public StringBuilder messageLog = new StringBuilder();


        public ChangeStats()
        {
        }

        /**
         * Copy constructor
         * @param other
         */
        public ChangeStats(ChangeStats other)
        {
            this.addCount = other.addCount;
            this.mergeCount = other.mergeCount;
            this.splitCount = other.splitCount;
            this.deleteCount = other.deleteCount;
            this.nodeTypeCount = other.nodeTypeCount;
            this.messageLog = new StringBuilder(other.messageLog);
            this.nodesetSizeMap = new HashMap<Nodeset, Integer>(other.nodesetSizeMap);
            this.startTime = other.startTime;
            this.endTime = other.endTime;
        }

        /**
         * Sums the add, merge, split and delete counters and appends the log; nodeTypeCount, times
         * and nodeset sizes stay as they are.
         */
        public void add(ChangeStats other)
        {
            this.addCount += other.addCount;
            this.mergeCount += other.mergeCount;
            this.splitCount += other.splitCount;
            this.deleteCount += other.deleteCount;
            this.messageLog.append(other.messageLog);
        }

        public boolean isSuccess()
        {
            return messageLog.length() == 0;
        }

        public void reset(final MetaMatrix metaMatrix)
        {
            startTime = System.currentTimeMillis();
            nodeTypeCount = 0;
            splitCount = 0;
            deleteCount = 0;
            mergeCount = 0;
            addCount = 0;
            nodesetSizeMap.clear();
            for (Nodeset nodeset : metaMatrix.getNodesets())
            {
                nodesetSizeMap.put(nodeset, nodeset.getSize());
            }
            messageLog.setLength(0);
        }

        public void stop(final MetaMatrix metaMatrix)
        {
            // Must follow reset on the same meta-network, or the map compares against starting
            // sizes taken elsewhere.
            endTime = System.currentTimeMillis();
            for (Nodeset nodeset : metaMatrix.getNodesets())
            {
                Integer oldSize = nodesetSizeMap.get(nodeset);
                if (oldSize == null)
                {
                    nodesetSizeMap.put(nodeset, nodeset.size());
                }
                else
                {
                    nodesetSizeMap.put(nodeset, nodeset.getSize() - oldSize);
                }
            }
        }
    }

}
