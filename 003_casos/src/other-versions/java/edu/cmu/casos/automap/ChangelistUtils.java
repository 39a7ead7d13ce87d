/*
 * Static helpers over a change list's meta network. They keep the edges whose two ends both lie in
 * a node set, and strip a node's outgoing or all edges to make it a sink or an isolate. They also
 * test whether a node is a sink or a no-op. NodeTypeStats counts nodes per canonical nodeset type
 * and per meta type in Count objects, which sort highest count first; call compute before
 * pruneZeros or the getters. NodeDegreeInfo adds up edge values per node into in-degree and
 * out-degree maps.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChangelistUtils
{

	/**
	 *
	 * @return edges in the change list's meta network whose both end points are in {@code enclosingNodes}
	 */
	public static List<Edge> getIncidentEdges(ChangeList changeList, Set<OrgNode> enclosingNodes)
	{
		List<Edge> edges = new ArrayList<Edge>();
		// An edge with only one end in the set is left out, so the result is the subgraph induced
		// by the set.
		for (Edge edge : changeList.getMetaMatrix().getAllEdgesList())
		{
			if (enclosingNodes.contains(edge.getSourceNode()) && enclosingNodes.contains(edge.getTargetNode()))
			{
				edges.add(edge);
			}
		}
		return edges;
	}

	/**
	 * @return {@code node} after modifying it so that it has no outgoing edges, unless it is a split node.
	 */
	public static OrgNode convertToSinkNode(OrgNode node)
	{
		if (!ChangeList.isSplitNode(node))
		{
			// Split nodes keep their outgoing edges, and isSinkNode still reports them as sinks.
			// Each edge is removed through its own graph, so this works for edges from any of the
			// network's graphs.
			for (Edge edge : node.getOutgoingEdges())
			{
				edge.getGraph().removeEdge(edge);
			}
		}
		return node;
	}

	/**
	 * @return {@code node} after modifying it so that it has no outgoing or incoming edges. This becomes an isolate node.
	 */
	public static OrgNode convertToIsolateNode(OrgNode node) {
		for (Edge edge : node.getIncidentEdges()) {
			edge.getGraph().removeEdge(edge);
		}
		return node;
	}

	public static int getOutDegree(OrgNode node)
	{
		// This counts neighbour nodes on outgoing edges, not edge values, unlike
		// NodeDegreeInfo.getOutDegree, which adds up weights.
		return node.getNeighborNodesFromOutgoingEdge().size();
	}

	public static boolean isSinkNode(OrgNode node)
	{
		return getOutDegree(node) == 0 || ChangeList.isSplitNode(node);
	}

	/**
	 * Returns true if node is isolate without any change action, type, or edges
	 */
	public static boolean isNoOperation(OrgNode node)
	{
		// A node is a no-op only when it has no action, no meta type and no edges in either
		// direction; the first check that fails returns false.
		if (ChangeList.getNodeAction(node) != ChangeListAction.NONE)
		{
			return false;
		}
		if (ChangeList.getNodeType(node) != AutomapConstants.MetaType.NONE)
		{
			return false;
		}
		if (!node.getIncidentEdges().isEmpty())
		{
			return false;
		}
		return true;
	}

	public static class NodeTypeStats {
		final EnumMap<OrganizationFactory.NodesetType, Count<OrganizationFactory.NodesetType>> nodesetTypeFrequencyMap = new EnumMap<OrganizationFactory.NodesetType, Count<OrganizationFactory.NodesetType>>(OrganizationFactory.NodesetType.class);
		final EnumMap<AutomapConstants.MetaType, Count<AutomapConstants.MetaType>> nodeTypeFrequencyMap = new EnumMap<AutomapConstants.MetaType, Count<AutomapConstants.MetaType>>(AutomapConstants.MetaType.class);

		public NodeTypeStats()
		{

		}

		public void compute(Collection<OrgNode> orgNodes)
		{
			// Clearing and then putting a zero Count back for every key gives each compute call a
			// fresh start. Types with no nodes still show up with count 0 until pruneZeros removes
			// them.
			nodesetTypeFrequencyMap.clear();
			nodeTypeFrequencyMap.clear();
			// Setup the nodeset types
			for (OrganizationFactory.NodesetType nodesetType : OrganizationFactory.NodesetType.getCanonicalTypes()) {
				nodesetTypeFrequencyMap.put(nodesetType, new Count<OrganizationFactory.NodesetType>(nodesetType));
			}
			for (AutomapConstants.MetaType metaType : AutomapConstants.MetaType.values()) {
				nodeTypeFrequencyMap.put(metaType, new Count<AutomapConstants.MetaType>(metaType));
			}

			for (OrgNode node : orgNodes)
			{
				// Nodes in Unknown nodesets are left out of the nodeset tally but still counted by
				// meta type below.
				if (node.getContainer().getNodesetType() != OrganizationFactory.NodesetType.Unknown) // Unknown nodeset types are not counted.
				{
					nodesetTypeFrequencyMap.get(node.getContainer().getNodesetType()).increment();
				}
				// Every MetaType value got a key above, so this lookup finds a Count for any node
				// type.
				nodeTypeFrequencyMap.get(ChangeList.getNodeType(node)).increment();
			}
		}

		public void pruneZeros()
		{
			// Prune the node types
			for (Map.Entry<AutomapConstants.MetaType, Count<AutomapConstants.MetaType>> metaTypeCountEntry : nodeTypeFrequencyMap.entrySet()) {
				// Remove the entries with zero count
				if (metaTypeCountEntry.getValue().count == 0) {
					// After pruning, the getters return only types with at least one node.
					nodeTypeFrequencyMap.remove(metaTypeCountEntry.getKey());
				}
			}
			// Prune the nodeset types
			for (Map.Entry<OrganizationFactory.NodesetType, Count<OrganizationFactory.NodesetType>> nodesetCountEntry : nodesetTypeFrequencyMap.entrySet()) {
				// Remove the entries with zero count
				if (nodesetCountEntry.getValue().count == 0) {
					nodesetTypeFrequencyMap.remove(nodesetCountEntry.getKey());
				}
			}

		}

		public List<Count<OrganizationFactory.NodesetType>> getNodesetTypeFrequencies()
		{
			// Sorted by Count.compareTo, so the most frequent nodeset type comes first.
			ArrayList<Count<OrganizationFactory.NodesetType>> counts = new ArrayList<Count<OrganizationFactory.NodesetType>>(nodesetTypeFrequencyMap.values());
			Collections.sort(counts);
			return counts;
		}

		public List<Count<AutomapConstants.MetaType>> getNodeTypeFrequencies()
		{
			final List<Count<AutomapConstants.MetaType>> counts = new ArrayList<Count<AutomapConstants.MetaType>>();
			// Only GENERIC and SPECIFIC are reported; after pruneZeros either may be missing,
			// in which case it is skipped here.
			if (nodeTypeFrequencyMap.containsKey(AutomapConstants.MetaType.GENERIC))
				counts.add(nodeTypeFrequencyMap.get(AutomapConstants.MetaType.GENERIC));
			if (nodeTypeFrequencyMap.containsKey(AutomapConstants.MetaType.SPECIFIC))
				counts.add(nodeTypeFrequencyMap.get(AutomapConstants.MetaType.SPECIFIC));

			Collections.sort(counts);
			return counts;
		}
	}

	public static class Count<ObjectType> implements Comparable<Count<ObjectType>> {
		public ObjectType object;
		@SuppressWarnings("UnusedDeclaration")
		public Integer count = 0;

		public Count(ObjectType object) {
			this.object = object;
		}

		@Override
		public String toString() {
			return object.toString() + " : " + count;
		}

		public void increment() {
			count++;
		}

		@Override
		public int compareTo(Count<ObjectType> o) {
			// The sign is flipped so sorting gives descending counts. For counts 5 and 3,
			// comparing 3 with 5 gives -(-1) = 1, so 5 goes before 3; equal counts compare as 0.
			return - this.count.compareTo(o.count);
		}
	}

	public static class NodeDegreeInfo
	{
		final Map<OrgNode, Float> inDegreeMap = new HashMap<OrgNode, Float>();
		final Map<OrgNode, Float> outDegreeMap = new HashMap<OrgNode, Float>();

		public NodeDegreeInfo(List<Edge> edges) throws Exception
		{
			for (Edge edge : edges)
			{
				float value = edge.getValue();
				// Halving means an undirected edge is not counted twice. An undirected edge of
				// value 4 adds 2 to the source's out-degree and 2 to the target's in-degree.
				if (edge.getGraph().isUndirected()) value /= 2;

				final OrgNode sourceNode = edge.getSourceNode();
				Float outDegree = outDegreeMap.get(sourceNode);
				outDegreeMap.put(sourceNode, outDegree == null ? value : outDegree + value);


				final OrgNode targetNode = edge.getTargetNode();
				Float inDegree = inDegreeMap.get(targetNode);
				inDegreeMap.put(targetNode, inDegree == null ? value : inDegree + value);
			}
		}

		public Float getInDegree(OrgNode node)
		{
			final Float inDegree = inDegreeMap.get(node);
			// A node that is on none of the given edges reports 0 instead of null.
			return inDegree == null ? 0 : inDegree;
		}

		public Float getOutDegree(OrgNode node)
		{
			final Float outDegree = outDegreeMap.get(node);
			return outDegree == null ? 0 : outDegree;
		}

		public Float getTotalDegree(OrgNode node)
		{
			// Example: directed edges A→B with value 3 and C→A with value 1 give A an out-degree
			// of 3, an in-degree of 1 and a total of 4.
			return getInDegree(node) + getOutDegree(node);
		}

	}
}
