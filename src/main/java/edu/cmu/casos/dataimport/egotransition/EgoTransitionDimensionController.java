/*
 * Builds a graph of transitions between consecutive windows of states for each ego across all
 * keyframes of a dynamic network. Each edge of the source graph in a keyframe queues its target
 * state under its source ego, tagged with the keyframe date. After each keyframe, every ego queue
 * is drained as far as it has complete pairs of windows, and each pair adds 1 to the link from the
 * earlier window to the later one. Optional entry and exit nodes add links into each trail's first
 * windows and out of each ego's last remaining window.
 */
package edu.cmu.casos.dataimport.egotransition;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.OrgNode;

import gnu.trove.map.hash.THashMap;

import java.util.List;
import java.util.Map;

public class EgoTransitionDimensionController {

	public static Graph createTransitionGraph(final DynamicMetaNetwork dynamicMetaNetwork,
											  final GraphInfo sourceInfo,
											  int dimension,
											  final Parameters.EntryExitParameters entry,
											  final Parameters.EntryExitParameters exit,
											  final MetaMatrix metaMatrix) {
		// One queue per ego id, kept across all keyframes, so an ego's states form a single chain
		// through time.
		EgoQueueMap egoQueueMap = new EgoQueueMap(dimension);
		// A source target nodeset with id X and dimension 2 gives nodeset X-2D and graph X-2D x
		// X-2D, with both sides using the same nodesetInfo.
		NodesetInfo nodesetInfo = new NodesetInfo(sourceInfo.targetNodeset.id + "-" + dimension + "D", sourceInfo.targetNodeset.type);
		GraphInfo graphInfo = new GraphInfo(nodesetInfo.id + " x " + nodesetInfo.id,
				nodesetInfo, nodesetInfo);
		Graph graph = graphInfo.getOrCreate(metaMatrix);
		OrgNode entryNode = null;
		// The entry node is made only when entry is enabled and has an id; all nodes live in the
		// graph's source nodeset.
		if (entry.enabled && entry.nodeId != null) {
			Nodeset nodeset = graph.getSourceNodeset();
            entryNode = nodeset.getOrCreateNode(entry.nodeId);
        }
		// Keyframes are read in list order, which sets the order of the states in each queue.
		for (final MetaMatrix metaMatrix1 : (List<MetaMatrix>) (List) dynamicMetaNetwork.getKeyframeList()) {
			final MetaDate date = metaMatrix1.getDate();
            final Graph matrixGraph = metaMatrix1.getGraph(sourceInfo.id);
            // A keyframe without the source graph queues nothing, but ego queues still carry over.
            if (matrixGraph != null) {
                final Nodeset egos = matrixGraph.getSourceNodeset();
                final Nodeset states = matrixGraph.getTargetNodeset();
                // Every edge, whatever its weight, queues its state under its ego with this
                // keyframe's date.
                matrixGraph.forEachEdge(new Graph.IForEachEdge() {
                    @Override
                    public boolean edge(final int i,
                                        final int j,
                                        final float v) {
                        egoQueueMap.push(egos.getNodeId(i), states.getNodeId(j), date);
                        return true;
                    }
                });

                for (EgoDimensionQueue egoQueue : egoQueueMap.getMap().values()) {
                    // One window is always held back for the next keyframe or for the exit step.
                    // Example with dimension 1: an ego with states A,B,C links A to B and B to C
                    // and leaves C queued.
                    while (egoQueue.hasNextLink()) {
                        EgoDimensionQueue.EgoTransitionNode c1Entry = egoQueue.popNextEntry();
                        OrgNode c1Node = graph.getSourceNodeset().getOrCreateNode(c1Entry.string);
                        // Each ego queue keeps one trail start date for the whole run, so the
                        // entry node links to every popped window dated like that ego's first
                        // state.
                        if (c1Entry.trailStart && entryNode != null) {
                            graph.incrementLinkValue(entryNode, c1Node,
									1.0F);
                        }
                        // Peeks without popping, so this window becomes the source of the next
                        // link.
                        EgoDimensionQueue.EgoTransitionNode c2Entry = egoQueue.getNextEntry();
                        OrgNode c2Node = graph.getSourceNodeset().getOrCreateNode(c2Entry.string);
                        graph.incrementLinkValue(c1Node, c2Node, 1.0F);
                    }
                }
            }
		}
		// link each ego's remaining entry to the exit node
		if (exit.enabled) {
			if (exit.nodeId != null) {
                OrgNode exitNode = graph.getSourceNodeset().getOrCreateNode(exit.nodeId);
                for (EgoDimensionQueue egoQueue : egoQueueMap.getMap().values()) {
                    // Only an ego with a whole window left gets an exit link; with dimension 2 and
                    // one unread state left, none is made.
                    if (egoQueue.hasNextNode()) {
                        EgoDimensionQueue.EgoTransitionNode c1Entry = egoQueue.popNextEntry();
                        OrgNode c1Node = graph.getSourceNodeset().getOrCreateNode(c1Entry.string);
                        // This window is popped here for the first time, so its entry link, if
                        // any, is added here too.
                        if (c1Entry.trailStart && entryNode != null) {
                            graph.incrementLinkValue(entryNode, c1Node,
									1.0F);
                        }
                        graph.incrementLinkValue(c1Node, exitNode, 1.0F);
                    }
                }
            }
		}
		return graph;
	}

	public static Graph createTransitionGraph(final DynamicMetaNetwork dynamicMetaNetwork,
											  final GraphInfo sourceInfo,
											  int dimension,
											  final MetaMatrix metaMatrix) {
		// Default entry and exit parameters are disabled, so only transition links are made.
		return createTransitionGraph(dynamicMetaNetwork, sourceInfo, dimension, new Parameters.EntryExitParameters(), new Parameters.EntryExitParameters(),
				metaMatrix);
	}

	static class EgoQueueMap {
		private Map<String, EgoDimensionQueue> map = new THashMap<>();
		private final int dimension;

		EgoQueueMap(int dimension) {
			this.dimension = dimension;
		}

		/**
		 * Creates an ego's queue on its first push, using the shared dimension.
		 */
		void push(String s1,
				String s2,
				MetaDate date) {
			EgoDimensionQueue egoQueue = map.get(s1);
			if (egoQueue == null) {
				egoQueue = new EgoDimensionQueue();
				egoQueue.setDimension(dimension);
				map.put(s1, egoQueue);
			}
			egoQueue.push(s2, date);
		}

		EgoDimensionQueue get(final String s) {
			return map.get(s);
		}

		Map<String, EgoDimensionQueue> getMap() {
			return map;
		}
	}

}
