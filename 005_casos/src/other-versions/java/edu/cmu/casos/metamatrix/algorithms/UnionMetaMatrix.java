/*
 * Merges a series of meta-networks into one accumulated result, and checks beforehand whether a
 * set of meta-networks can be merged. The union method adds every nodeset, node, graph and edge to
 * a single result held by the instance, matching nodesets and graphs by ID. It combines the
 * weights of edges that already exist using the chosen method. The static helpers and
 * MetaMatrixUnionTypes keep case-insensitive maps from ID to the first type seen, and report the
 * first nodeset or graph whose type conflicts with it.
 */
package edu.cmu.casos.metamatrix.algorithms;

import edu.cmu.casos.metamatrix.AsciiLowercase;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class UnionMetaMatrix {
	/**
	 * Accumulates across union calls until clear() is called; getResult hands out this same
	 * instance rather than a copy.
	 */
	private final MetaMatrix result = new MetaMatrix();
	private Measures.CombineEdgeMethod combineEdgeMethod = Measures.CombineEdgeMethod.Sum;

	public Measures.CombineEdgeMethod getCombineEdgeMethod() {
		return combineEdgeMethod;
	}

	public void setCombineEdgeMethod(final Measures.CombineEdgeMethod combineEdgeMethod) {
		this.combineEdgeMethod = combineEdgeMethod;
	}

	public void clear()
	{
		result.clear();
	}
	
	/**
	 * Processes each meta-network fully (nodesets, then graphs, then edges) before the next one,
	 * so later meta-networks merge into what earlier ones built. If an exception is thrown partway
	 * through, the result keeps everything merged up to that point.
	 */
	public void union(final IMetaMatrixSeries sequence) throws Exception {
		// Compute union

		for (final MetaMatrix mm : sequence) {

			// Nodeset
			for (final Nodeset ns1 : mm.getNodesets()) {
				// A null return signals that a nodeset with this ID already exists in the result
				// with a different type, which aborts the whole union.
				final Nodeset ns2 = result.getOrCreateNodeClass(ns1.getId(), ns1.getType());

				if (ns2 == null)
					throw new Exception("Error trying to union meta-network " + mm.getId() + ": the nodeset "
							+ ns1.getId() + " could not be created because its class is " + ns1.getType()
							+ ", whereas an existing nodeset in the union with the same ID has class "
							+ result.getNodeClass(ns1.getId()).getType());

				// Nodes
				for (final OrgNode n1 : ns1.getNodeList()) {
					// Nodes are matched by ID, so a node present in several meta-networks ends up
					// in the result once.
					ns2.getOrCreateNode(n1.getId(), n1.getTitle());
				}
			}

			// Graph
			for (final Graph g1 : mm.getGraphList()) {
				// Looks up the endpoints by ID in the result, where the nodeset loop above has
				// already created this meta-network's nodesets.
				final Nodeset s21 = result.getNodeClass(g1.getSourceNodeClass().getId());
				final Nodeset s22 = result.getNodeClass(g1.getTargetNodeClass().getId());
				// A null return means a graph with this ID already exists in the result with
				// different source or target nodesets.
				final Graph g2 = result.getOrCreateNetwork(g1.getId(), s21, s22);

				if (g2 == null)
					throw new Exception("Error trying to union meta-network " + mm.getId() + ": the network "
							+ g1.getId()
							+ " could not be created because an existing network in the union "
							+ "has the same name but with a different source or target nodeset.");

				// Edge
				for (final Edge l1 : g1.getLinks()) {
					final Edge l2 = g2.getLink(l1.getSourceId(), l1.getTargetId());

					// An edge seen for the first time keeps its own weight; the combine method
					// only applies from the second occurrence onward.
					if (l2 == null) {
						final OrgNode n1 = s21.getNode(l1.getSourceId());
						final OrgNode n2 = s22.getNode(l1.getTargetId());

						g2.createEdge(n1, n2, l1.getValue());
					} else {
						// For example, with Sum, weights 2.0 then 3.0 for the same source and
						// target give 5.0; with three meta-networks the rule folds in each new
						// weight in turn.
						final double v = Measures.combineEdgeWeights(combineEdgeMethod, l2.getValue(), l1.getValue());

						l2.setValue(v);
					}
				}
			}
		}
	}

	public MetaMatrix getResult() {
		return result;
	}

	/**
	 * Returns null if any meta-network fails to merge, after printing the stack trace, so callers
	 * never receive a partial union.
	 */
	public static MetaMatrix compute(final IMetaMatrixSeries sequence) {
		UnionMetaMatrix union = new UnionMetaMatrix();
		try {
			union.union(sequence);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			union = null;
		}

		return (union == null) ? null : union.getResult();
	}

	/** Nodeset type map keyed case-insensitively by nodeset ID. */
	public static class NodesetTypeMap extends TreeMap<Nodeset, OrganizationFactory.NodesetType> {
		public NodesetTypeMap() {
			super(new Comparator<Nodeset>() {
				@Override
				public int compare(final Nodeset o1, final Nodeset o2) {
					// Nodesets whose IDs differ only in ASCII letter case compare equal, so they
					// share one entry.
					return AsciiLowercase.STRING_COMPARATOR.compare(o1.getId(), o2.getId());
				}
			});
		}
	}

	/**
	 * The no-argument form means compatible; the two-argument form records the first conflicting
	 * object and a message naming the expected type.
	 */
	public static class CompatibilityResult<T> {
		boolean areCompatible;
		T errorObject;
		String errorMessage;

		CompatibilityResult() {
			areCompatible = true;
		}

		CompatibilityResult(final T errorObject, final String errorMessage) {
			areCompatible = false;
			this.errorObject = errorObject;
			this.errorMessage = errorMessage;
		}
	}

	/**
	 * null nodesetTypes is ok, in which case this function will act as if there are no nodesetTypes.
	 */
	public static CompatibilityResult<Nodeset> checkNodesetsCompatible(final Collection<Nodeset> nodesets,
			NodesetTypeMap nodesetTypes) {
		// A supplied map is both read and written, so repeated calls with the same map check each
		// new collection against every type recorded so far.
		if (nodesetTypes == null) {
			nodesetTypes = new NodesetTypeMap();
		}

		for (final Nodeset ns1 : nodesets) {
			final OrganizationFactory.NodesetType t1 = nodesetTypes.get(ns1);
			if (t1 != null) {
				// The first nodeset seen for an ID fixes its type. For example, "Agent" of one
				// type followed by "agent" of another fails here with the first type in the
				// message.
				if (t1 == ns1.getNodesetType()) {
					continue;
				}

				// Returns at the first conflict; entries already added during this call stay in
				// the map.
				return new CompatibilityResult<Nodeset>(ns1, "Expected a type of " + t1);
			}

			nodesetTypes.put(ns1, ns1.getNodesetType());
		}

		return new CompatibilityResult<Nodeset>();
	}

	public static Collection<Graph> getAllGraphs(final Collection<MetaMatrix> metamatrices) {
		final List<Graph> result = new ArrayList<Graph>();

		for (final MetaMatrix mm : metamatrices) {
			// Keeps duplicates: a graph ID present in two meta-networks appears twice.
			result.addAll(mm.getGraphList());
		}

		return result;
	}

	public static Set<String> getAllGraphIds(final Collection<MetaMatrix> metamatrices) {
		// Unlike getAllGraphs, IDs that differ only in ASCII case are collapsed into one entry.
		final Set<String> result = new TreeSet<String>(AsciiLowercase.STRING_COMPARATOR);
		
		for (final MetaMatrix mm : metamatrices) {
			result.addAll(mm.getGraphIds());
		}

		return result;
	}
	
	public static Collection<Nodeset> getAllNodesets(final Collection<MetaMatrix> metamatrices) {
		final List<Nodeset> result = new ArrayList<Nodeset>();

		for (final MetaMatrix mm : metamatrices) {
			result.addAll(mm.getNodesets());
		}

		return result;
	}

	public static Set<String> getAllNodesetIds(final Collection<MetaMatrix> metamatrices) {
		final Set<String> result = new TreeSet<String>(AsciiLowercase.STRING_COMPARATOR);

		for (final MetaMatrix mm : metamatrices) {
			result.addAll(mm.getNodesetIds());
		}

		return result;
	}
	
	/** Graph type map keyed case-insensitively by graph ID. */
	public static class GraphTypeMap extends TreeMap<Graph, GraphType> {
		public GraphTypeMap() {
			super(new Comparator<Graph>() {
				@Override
				public int compare(final Graph o1, final Graph o2) {
					return AsciiLowercase.STRING_COMPARATOR.compare(o1.getId(), o2.getId());
				}
			});
		}
	}

	/**
	 * Records a graph's source and target nodeset IDs so that later graphs with the same ID can be
	 * checked against them.
	 */
	public static class GraphType {
		final String sourceId;
		final String targetId;

		public GraphType(final Graph g1) {
			sourceId = g1.getSourceNodeClass().getId();
			targetId = g1.getTargetNodeClass().getId();
		}

		public boolean matches(final Graph g2) {
			final String s = g2.getSourceNodeClass().getId();
			final String t = g2.getTargetNodeClass().getId();

			// IDs are compared ignoring case, matching the case-insensitive keys of GraphTypeMap.
			return sourceId.equalsIgnoreCase(s) && targetId.equalsIgnoreCase(t);
		}

		public boolean isUnimodal() {
			return (sourceId == targetId);
		}

		public String getSourceId() {
			return sourceId;
		}

		public String getTargetId() {
			return targetId;
		}

		@Override
		public String toString() {
			return "(" + sourceId + "," + targetId + ")";
		}
	}

	public static CompatibilityResult<Graph> checkGraphsCompatible(final Collection<Graph> graphs,
			GraphTypeMap graphTypes) {
		if (graphTypes == null) {
			graphTypes = new GraphTypeMap();
		}

		for (final Graph g1 : graphs) {
			final GraphType t1 = graphTypes.get(g1);
			if (t1 != null) {
				// A graph is compatible when its endpoints match those of the first graph recorded
				// under the same ID; the message shows the expected pair as "(source,target)".
				if (t1.matches(g1)) {
					continue;
				}

				return new CompatibilityResult<Graph>(g1, "Expected a type of " + t1);
			}

			graphTypes.put(g1, new GraphType(g1));
		}

		return new CompatibilityResult<Graph>();
	}

	public static class AttributeIds extends TreeSet<String> {
		public AttributeIds() {
			super(AsciiLowercase.STRING_COMPARATOR);
		}
	}

	public static boolean hasEdgeSources(final MetaMatrix metamatrix, final Collection<Graph> graphs) {
		// True only when the meta-network reports more than one source.
		return (metamatrix.getSourceCount() > 1);
	}

	public static boolean hasEdgeSources(final MetaMatrix metamatrix) {
		return hasEdgeSources(metamatrix, metamatrix.getGraphList());
	}

	public static boolean hasEdgeProperties(final MetaMatrix metamatrix, final Collection<Graph> graphs) {
		// Returns true at the first graph with any edge property identity; an empty collection
		// gives false.
		for (final Graph g : graphs) {
			if (!g.getEdgePropertyIdentityContainer().isEmpty()) {
				return true;
			}
		}

		return false;
	}

	public static boolean hasEdgeProperties(final MetaMatrix metamatrix) {
		return hasEdgeProperties(metamatrix, metamatrix.getGraphList());
	}

	/**
	 * Builds up the combined types of several meta-networks one at a time, so they can be
	 * validated before calling union. After a failed add, the error fields describe the first
	 * conflict.
	 */
	public static class MetaMatrixUnionTypes {
		private final NodesetTypeMap nodesetTypeMap = new NodesetTypeMap();
		private final GraphTypeMap graphTypeMap = new GraphTypeMap();
		private final AttributeIds attributeIds = new AttributeIds();
		private boolean hasEdgeSources = false;
		private boolean hasEdgeProperties = false;

		private Object errorObject;
		private String errorMessage;

		public MetaMatrixUnionTypes() {
		}

		/**
		 * Stops at the first incompatible meta-network and throws its error message.
		 */
		public MetaMatrixUnionTypes(final Iterable<MetaMatrix> metamatrices) throws Exception {
			if (!addAll(metamatrices)) {
				throw new Exception(errorMessage);
			}
		}

		public MetaMatrixUnionTypes(final MetaMatrix metamatrix) {
			add(metamatrix);
		}

		public void clear() {
			nodesetTypeMap.clear();
			graphTypeMap.clear();
			attributeIds.clear();

			hasEdgeSources = false;
			hasEdgeProperties = false;
		}

		public boolean addAll(final Iterable<MetaMatrix> metamatrices) {
			for (final MetaMatrix mm : metamatrices) {
				if (!add(mm)) {
					return false;
				}
			}

			return true;
		}

		/**
		 * Nodesets are checked before graphs. If the graph check fails, the nodeset types from
		 * this meta-network have already been recorded and the attribute IDs and flags are left as
		 * they were.
		 */
		public boolean add(final MetaMatrix metamatrix) {
			if (metamatrix == null) {
				return false;
			}

			// Nodesets
			{
				final CompatibilityResult<Nodeset> result = checkNodesetsCompatible(metamatrix.getNodesets(),
						nodesetTypeMap);

				if (!result.areCompatible) {
					errorObject = result.errorObject;
					errorMessage = result.errorMessage;

					return false;
				}
			}

			// Graphs
			{
				final CompatibilityResult<Graph> result = checkGraphsCompatible(metamatrix.getGraphList(), graphTypeMap);

				if (!result.areCompatible) {
					errorObject = result.errorObject;
					errorMessage = result.errorMessage;

					return false;
				}
			}

			// Attribute Ids
			{
				// Attribute IDs form a case-insensitive union across every added meta-network.
				attributeIds.addAll(metamatrix.getNodesetPropertyNames());
			}

			// The flags are OR'd together, so once any added meta-network sets one it stays true
			// until clear().
			hasEdgeSources |= UnionMetaMatrix.hasEdgeSources(metamatrix, metamatrix.getGraphList());
			hasEdgeProperties |= UnionMetaMatrix.hasEdgeProperties(metamatrix, metamatrix.getGraphList());

			return true;
		}

		public AttributeIds getAttributeIds() {
			return attributeIds;
		}

		public Object getErrorObject() {
			return errorObject;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public Set<Map.Entry<Nodeset, OrganizationFactory.NodesetType>> getNodesetData() {
			// Returns a live view of the internal map, so later add or clear calls are reflected
			// in it.
			return nodesetTypeMap.entrySet();
		}

		public Set<Nodeset> getNodesets()
		{
			return nodesetTypeMap.keySet();
		}
		
		public Map<Nodeset, OrganizationFactory.NodesetType> getNodesetTypeMap() {
			return nodesetTypeMap;
		}

		/**
		 * Produces one ID for each case-insensitively distinct nodeset, in comparator order,
		 * spelled as in the first nodeset recorded.
		 */
		public List<String> getNodesetIds() {
			final List<String> nodesetIds = new ArrayList<String>();

			for (Map.Entry<Nodeset, OrganizationFactory.NodesetType> e : getNodesetData()) {
				nodesetIds.add(e.getKey().getId());
			}

			return nodesetIds;
		}

		public Collection<OrganizationFactory.NodesetType> getNodesetTypes() {
			return nodesetTypeMap.values();
		}

		public Set<Map.Entry<Graph, GraphType>> getGraphData() {
			return graphTypeMap.entrySet();
		}

		public Map<Graph, GraphType> getGraphTypeMap() {
			return graphTypeMap;
		}

		public Set<Graph> getGraphs() {
			return graphTypeMap.keySet();
		}

		/**
		 * Like getNodesetIds, lists each case-insensitively distinct graph ID once, as first
		 * recorded, in sorted order.
		 */
		public List<String> getGraphIds() {
			final List<String> graphIds = new ArrayList<String>();

			for (Map.Entry<Graph, GraphType> e : getGraphData()) {
				graphIds.add(e.getKey().getId());
			}

			return graphIds;
		}

		public Collection<GraphType> getGraphTypes() {
			return graphTypeMap.values();
		}

		public boolean hasEdgeSources() {
			return hasEdgeSources;
		}

		public boolean hasEdgeProperties() {
			return hasEdgeProperties;
		}
	}

}
