package edu.cmu.casos.ora.gui.mainview.componentanalysis;

import edu.cmu.casos.measures.incremental.DisjointSets;
import edu.cmu.casos.measures.largescale.LargeScaleComponentInfo;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.util.Histogram;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Logical controller for analyzing components in MetaNetworks.
 *
 */
public class MetaNetworkComponentController
{

   /**
    * Helper class to calculate the ordered index of a node (i.e., the index of
    * a node among all nodes in  a meta network) from the nodeset's index. Given
    * a nodeset's index, just add the nodeset's offset to use this class to find
    * a node's global index.
    */
   public static class NodesetOffsetMap
   {
      private final Map<Nodeset, Integer> nodesetOffsetMap = new HashMap<Nodeset, Integer>();

      /**
       * Fixed at construction; later changes to the nodesets are not reflected here.
       */
      final Integer nodeCount;
      private final MetaMatrix metaMatrix;

      public NodesetOffsetMap(MetaMatrix metaMatrix)
      {
         this.metaMatrix = metaMatrix;

         // Offsets follow the order of getNodesets(). With nodesets of sizes 3 and 5, the offsets
         // are 0 and 3, nodeCount is 8, and local node 2 of the second nodeset has global index 5.
         Integer offset = 0;
         for (Nodeset nodeset : metaMatrix.getNodesets()) {
            nodesetOffsetMap.put(nodeset, offset);
            offset += nodeset.getSize();
         }

         nodeCount = offset;
      }

      /**
       * Get the total # of nodes in all nodesets.
       */
      public int getNodeCount()
      {
         return nodeCount;
      }

      /**
       * Get the offset location of the nodeset used to find a node's global index.
       * Given the node's local index in the nodeset, its index is (index + offset).
       *
       * WARNING: The results of a call to this method should not be cached. If nodes
       * are added or removed from the metamatrix, this will invalidate the offsets.
       */
      public Integer get(Nodeset nodeset)
      {
         return nodesetOffsetMap.get(nodeset);
      }

      /**
       * Get the MetaMatrix for which these offsets were computed for.
       */
      public MetaMatrix getMetaMatrix()
      {
         return metaMatrix;
      }
   }

   /**
    * Evaluates the connected components of the given graphs using the
    * {@link NodesetOffsetMap} for index support.
    */
   public static LargeScaleComponentInfo computeComponents(MetaMatrix metaMatrix, Collection<Graph> graphs)
   {
      NodesetOffsetMap identityMap = new NodesetOffsetMap(metaMatrix);
      // Sized to the total node count so every global index from the offset map is a valid
      // element.
      final DisjointSets disjointSets = new DisjointSets(identityMap.getNodeCount());

      for (Graph graph : graphs) {
         // get returns null for a nodeset that was not in metaMatrix when the map was built, and
         // unboxing that to int throws a NullPointerException.
         final int iOffset = identityMap.get(graph.getSourceNodeset());
         final int jOffset = identityMap.get(graph.getTargetNodeset());

         graph.forEachEdge(new Graph.IForEachEdge()
         {
            @Override
            public boolean edge(int i, int j, float v)
            {
               // Direction and edge value are ignored, so any visited edge joins its two ends into
               // one component.
               disjointSets.unionSets(iOffset + i, jOffset + j);
               return true;
            }
         });
      }

      return new LargeScaleComponentInfo(disjointSets);
   }

   /**
    * Counts the internal edges of each component and sums their values.
    */
   public static void populateComponentInfo(MetaMatrix metaMatrix, Collection<Graph> graphs,
                                            final LargeScaleComponentInfo componentInfo)
   {
      // The arrays are replaced on each call, so counts and sums always start from zero.
      componentInfo.componentToEdgeCount = new long[componentInfo.componentCount];
      componentInfo.componentToEdgeSum = new double[componentInfo.componentCount];

      final NodesetOffsetMap offsetMap = new NodesetOffsetMap(metaMatrix);
      for (Graph graph : graphs) {
         final int iOffset = offsetMap.get(graph.getSourceNodeset());
         final int jOffset = offsetMap.get(graph.getTargetNodeset());

         graph.forEachEdge(graph.getEdgeTraits(), new Graph.IForEachEdge()
         {
            @Override
            public boolean edge(int i, int j, float value)
            {
               int nodeI = iOffset + i;
               int nodeJ = jOffset + j;
               // Only edges with both ends in the same component are counted; a negative component
               // id is skipped.
               if (componentInfo.nodeToComponent[nodeI] == componentInfo.nodeToComponent[nodeJ]) {
                  int component = componentInfo.nodeToComponent[nodeI];

                  if (component >= 0) {
                     componentInfo.componentToEdgeCount[component]++;
                     componentInfo.componentToEdgeSum[component] += value;
                  }
               }
               return true;
            }
         });
      }
   }

   /**
    * Creates a new meta network where the nodesets only contain those nodes
    * in the mask and the graphs only contain the edges between nodes in the mask.
    *
    * To be clear, nodesets must be copied for each component because in this case,
    * we want the nodesets to contain only those nodes IN the component. It's the
    * nodesets that contain the "traits" of the nodes that we need to preserve to
    * compute meta-network measures. We lose the rest of the node attributes in
    * the process but the alternative is just much too slow when manyy components
    * have the same nodes.
    *
    * @param graphs - the graphs to populate as edges.
    */
   public static MetaMatrix createMetaNetworkComponent(final NodesetOffsetMap identityMap, final BitSet overallNodeMask,
                                                       boolean copyNodes, Collection<Graph> graphs)
      throws Exception
   {
      MetaMatrix originalNetwork = identityMap.getMetaMatrix();
      // The new network starts with no nodesets or graphs; they are created on demand below.
      final MetaMatrix newMatrix = new MetaMatrix(originalNetwork, new ArrayList<Nodeset>(), new ArrayList<Graph>());

      /**
       * The method for adding nodes can be slow when there are a large number of
       * nodes in various nodesets, so you can set copyNodes to false if you are
       * very sure that the nodes are already in the nodesets (i.e., b/c you
       * copied the nodesets with removed nodes).
       */
      if (copyNodes) {
         copyOrCreateMetaNetworkNodes(identityMap, overallNodeMask, newMatrix);
      }

      populateMetaNetwork(identityMap, newMatrix, graphs, new IPopulateFilter()
      {
         @Override
         public boolean accept(Graph sourceGraph)
         {
            return true;
         }

         @Override
         public boolean accept(int indexI, int indexJ)
         {
            // The edge is kept only when both ends are in the mask, which is indexed by global
            // node index.
            return overallNodeMask.get(indexI) && overallNodeMask.get(indexJ);
         }
      });

      return newMatrix;
   }

   public static void copyOrCreateMetaNetworkNodes(NodesetOffsetMap identityInfo, BitSet nodeMask,
                                                   MetaMatrix resultMatrix)
      throws Exception
   {
      MetaMatrix oldMatrix = identityInfo.getMetaMatrix();

      // nodeIndex walks the nodesets in the same order and sizes as NodesetOffsetMap, so bit n of
      // the mask is the node with global index n. A nodeset is only copied once one of its nodes
      // is in the mask.
      int nodeIndex = 0;
      for (Nodeset nodeset : oldMatrix.getNodesets()) {
         Nodeset newNodeset = null;
         for (int i = 0; i < nodeset.size(); ++i) {
            if (nodeMask.get(nodeIndex)) {
               if (newNodeset == null) {
                  newNodeset = getOrCopyNodesetWithoutNodes(nodeset, resultMatrix);
               }
               newNodeset.copyNode(nodeset, nodeset.getNodeId(i));
            }
            ++nodeIndex;
         }
      }
   }

   /**
    * Creates a new meta network where just the nodes in the given groups and attached links have
    * been copied over to the new meta network.
    *
    * @param sourceGraphs - the graphs to populate as edges.
    */
   public static MetaMatrix createMetaNetworkGroup(NodesetOffsetMap identityInfo, BitSet nodeMask,
                                                   final Collection<Nodeset> componentNodesets,
                                                   Collection<Graph> sourceGraphs)
      throws Exception
   {
      final MetaMatrix oldMatrix = identityInfo.getMetaMatrix();
      MetaMatrix newMatrix = new MetaMatrix(oldMatrix, new ArrayList<Nodeset>(), new ArrayList<Graph>());
      // Events stay off while nodes and links are copied in bulk and are turned on again before
      // returning.
      newMatrix.setEnableEvents(false);

      copyOrCreateMetaNetworkNodes(identityInfo, nodeMask, newMatrix);

      // transfer the links of each graph.
      for (Graph sourceGraph : sourceGraphs) {
         final Nodeset sourceNodeset = sourceGraph.getSourceNodeset();
         final Nodeset targetNodeset = sourceGraph.getTargetNodeset();

         // don't bother examining graphs with no edges
         if (sourceNodeset.size() == 0 || targetNodeset.size() == 0) {
            continue;
         }

         // get or create the matching graph in the new matrix from the source graph's info.
         final Graph resultGraph = new GraphInfo(sourceGraph).getOrCreate(newMatrix);
         sourceGraph.forEachEdge(new Graph.IForEachEdge()
         {
            @Override
            public boolean edge(int i, int j, float v)
            {
               // Links are set by node id rather than index because the new nodesets hold only the
               // masked nodes, so their indices differ from the source.
               resultGraph.setLinkValue(sourceNodeset.getNodeId(i), targetNodeset.getNodeId(j), v);
               return true;
            }
         });
      }

      newMatrix.setEnableEvents(true);
      return newMatrix;
   }

   /**
    * Given a group's meta network, add any edges to this group that demarcate
    * links to other nodes that share a connection in the original "meta" network.
    * This is helpful when wanting a network that does not include isolates and/or
    * when wanting to see if your links connect to other nodes with normal measures.
    */
   public static void addAdjacentComponentEdges(NodesetOffsetMap identityMap, final BitSet componentMask,
                                                MetaMatrix groupMetaNetwork, Collection<Graph> metaNetworkGraphs)
      throws Exception
   {
      // Nodesets are matched by id because the group network holds copies, not the original
      // nodeset objects.
      final Set<String> componentNodesetIds = new HashSet<String>();

      for (Nodeset nodeset : groupMetaNetwork.getNodesets()) {
         componentNodesetIds.add(nodeset.getId());
      }

      // only reveal edges that adjacent to each component.
      populateMetaNetwork(identityMap, groupMetaNetwork, metaNetworkGraphs, new IPopulateFilter()
      {
         // set when accept(Graph) is called.
         boolean isSourceAdjacent;
         // These flags carry state from accept(Graph) to the accept(int, int) calls that follow
         // it, so this filter relies on each graph being accepted before its edges are visited,
         // one graph at a time.
         boolean isTargetAdjacent;

         @Override
         public boolean accept(Graph sourceGraph)
         {
            isSourceAdjacent = componentNodesetIds.contains(sourceGraph.getSourceNodeset().getId());
            isTargetAdjacent = componentNodesetIds.contains(sourceGraph.getTargetNodeset().getId());
            return isSourceAdjacent || isTargetAdjacent;
         }

         @Override
         public boolean accept(int indexI, int indexJ)
         {
            boolean result = false;

            // see if either end lies in the component
            if (isSourceAdjacent && componentMask.get(indexI)) {
               result = true;
            }
            else if (isTargetAdjacent && componentMask.get(indexJ)) {
               result = true;
            }

            return result;
         }
      });
   }

   /**
    * Provides filtering criteria to populate a meta network.
    */
   public interface IPopulateFilter
   {
      /**
       * When true, the passed in graph will be examined for populating edges.
       */
      public boolean accept(Graph sourceGraph);

      /**
       * Returns true if the edge between the two indices should be included in
       * the meta network.
       */
      public boolean accept(int indexI, int indexJ);
   }

   /**
    * Populates the given metaMatrix's graphs by looking through the graphs for
    * edges that meet the criteria specified in the given filter. This method
    * is helpful when several different criteria for adding edges is necessary.
    */
   public static void populateMetaNetwork(NodesetOffsetMap idx, MetaMatrix metaMatrix,
                                          Collection<Graph> sourceGraphs, final IPopulateFilter filter)
      throws Exception
   {
      try {
         metaMatrix.setEnableEvents(false);

         for (Graph sourceGraph : sourceGraphs) {
            final Nodeset source = sourceGraph.getSourceNodeset();
            final Nodeset target = sourceGraph.getTargetNodeset();

            if (!filter.accept(sourceGraph)) {
               continue;
            }

            // The filter is given global indices, matching the masks built with the same offset
            // map.
            final int iOffset = idx.get(source);
            final int jOffset = idx.get(target);
            // Both nodesets and the graph are created as soon as the graph is accepted, so the
            // result can hold empty nodesets and graphs when no edge passes the filter.
            final Nodeset sourceResult = getOrCopyNodesetWithoutNodes(source, metaMatrix);
            final Nodeset targetResult = getOrCopyNodesetWithoutNodes(target, metaMatrix);
            final Graph targetGraph = metaMatrix.getOrCreateNetwork(sourceGraph.getId(), sourceResult, targetResult);
            sourceGraph.forEachEdge(new Graph.IForEachEdge()
            {
               @Override
               public boolean edge(int i, int j, float v)
               {
                  int newI = i + iOffset;
                  int newJ = j + jOffset;
                  if (filter.accept(newI, newJ)) {
                     String sourceId = source.getNodeId(i);
                     String targetId = target.getNodeId(j);

                     // A node reached by several edges is copied only on the first of them.
                     if (!sourceResult.containsNode(sourceId)) {
                        sourceResult.copyNode(source, sourceId);
                     }
                     if (!targetResult.containsNode(targetId)) {
                        targetResult.copyNode(target, targetId);
                     }

                     targetGraph.setLinkValue(sourceId, targetId, v);
                  }
                  return true;
               }
            });
         }
      } finally {
         // Events are always re-enabled here, even if they were off before this call.
         metaMatrix.setEnableEvents(true);
      }
   }

   /**
    * Given an overall nodeset, extend it to any nodes that are adjacent in the
    * sourceLinks matrix.
    */
   public static BitSet extendToAdjacentBitset(final NodesetOffsetMap idx, final BitSet overallNodeMask,
                                               List<Graph> sourceLinks)
      throws Exception
   {
      // we will build up the node list with additional nodes (from other
      // networks) that are adjacent to our starting point.
      final BitSet adjacentBitset = (BitSet) overallNodeMask.clone();

      // find links that touch nodes in our starting set
      // and add both ends of such edges to our adjacentBitset.
      for (Graph sourceGraph : sourceLinks) {
         Nodeset sourceNodeset = sourceGraph.getSourceNodeset();
         Nodeset targetNodeset = sourceGraph.getTargetNodeset();

         final int iOffset = idx.get(sourceNodeset);
         final int jOffset = idx.get(targetNodeset);
         sourceGraph.forEachEdge(new Graph.IForEachEdge()
         {
            @Override
            public boolean edge(int i, int j, float v)
            {
               // i and j are reused as global indices from here on.
               i += iOffset;
               j += jOffset;

               if (overallNodeMask.get(i) || overallNodeMask.get(j)) {
                  adjacentBitset.set(i);
                  adjacentBitset.set(j);
               }

               return true;
            }
         });
      }
      return adjacentBitset;
   }

   /**
    * Returns the nodesets that were removed and how many of nodes were
    * removed from each nodeset when removing components of the given size.
    */
   public static class RemoveComponentsResult
   {
      /**
       * Each nodeset's histogram shows the total number of nodes that were
       * removed from that nodeset.
       */
      public final Histogram<Nodeset> nodesetToRemoveCount = new Histogram<Nodeset>(Nodeset.class);

      /**
       * The number of removed components of each size.
       */
      public final Histogram<Integer> componentSizeToRemoveCount = new Histogram<Integer>(Integer.class);

      /**
       * Only code in this package creates results; callers outside it read them.
       */
      RemoveComponentsResult()
      {
         // do nothing.
      }

      public int getTotalComponentsRemoved()
      {
         return componentSizeToRemoveCount.getTotalCount();
      }

      public int getTotalNodesRemoved()
      {
         return nodesetToRemoveCount.getTotalCount();
      }
   }

   /**
    * Removes any component that is smaller than the given minimum size.
    */
   public static RemoveComponentsResult removeComponentsSmallerThan(MetaMatrix metaMatrix,
                                                                    int minSize)
      throws Exception
   {
      RemoveComponentsResult result = new RemoveComponentsResult();
      // The previous event state is kept so the finally block restores it rather than forcing
      // events on, and one change event is fired whether or not removal succeeded.
      boolean eventOldValue = metaMatrix.setEnableEvents(false);
      try {
         LargeScaleComponentInfo componentInfo = MetaNetworkComponentController.computeComponents(metaMatrix, metaMatrix.getGraphs());

         List<String> nodesToRemove = new ArrayList<String>();
         int globalNodeIndex = 0;

         // Each nodeset is fully scanned before its nodes are removed, and removal only changes
         // that nodeset's indices, so globalNodeIndex still matches the component info computed
         // before any removal.
         for (Nodeset nodeset : metaMatrix.getNodesets()) {
            nodesToRemove.clear();

            for (int i = 0; i < nodeset.size(); ++i) {
               // A node is removed when its whole component is below minSize; with minSize 3,
               // members of pairs and isolated nodes are removed.
               if (componentInfo.componentToSize[componentInfo.nodeToComponent[globalNodeIndex]] < minSize) {
                  nodesToRemove.add(nodeset.getNodeId(i));
               }
               ++globalNodeIndex;
            }

            // A count is recorded for every nodeset, including zero when nothing is removed.
            result.nodesetToRemoveCount.put(nodeset, nodesToRemove.size());
            metaMatrix.removeNodes(nodeset.getId(), nodesToRemove);
         }

         // One count per removed component, keyed by its size: two removed pairs add 2 to the
         // count for size 2.
         for (int componentSize : componentInfo.componentToSize) {
            if (componentSize < minSize) {
               result.componentSizeToRemoveCount.increment(componentSize);
            }
         }
      } finally {
         metaMatrix.setEnableEvents(eventOldValue);
         metaMatrix.fireChangeEvent();
      }
      return result;
   }

   /**
    * Copies a nodeset by the given nodeset's id from the source into the target (if it doesn't exist).
    */
   public static Nodeset getOrCopyNodesetWithoutNodes(Nodeset nodeset, MetaMatrix network)
      throws Exception
   {
      // Nodesets are matched by id; a new one gets the same type and properties but no nodes.
      Nodeset newNodeset = network.getNodeset(nodeset.getId());
      if (newNodeset == null) {
         newNodeset = network.createNodeset(nodeset.getId(), nodeset.getType());
         newNodeset.copyProperties(nodeset);
      }
      else if (newNodeset.getType() != nodeset.getType()) {
         // Do we want to change the type of the nodeset to the most "inclusive type"? (e.g., Person and Entity = Entity).
         throw new Exception("Cannot create the nodeset "
            + nodeset.getId() + " because a nodeset exists with the same ID but different type.");
      }
      return newNodeset;
   }
}
