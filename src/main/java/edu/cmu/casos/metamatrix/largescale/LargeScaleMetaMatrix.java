/*
 * Holds one meta-matrix that is built up from named nodes and weighted edges. Nodesets and graphs
 * sit in maps keyed by their info objects, and each is created the first time it is asked for.
 * addEdge is the main path: it turns both names into label indices through addNode, then fetches
 * or creates the graph, which in turn creates any missing source or target nodeset, widens the
 * graph data to cover both indices and stores the value. Every Nodeset and Graph is built with
 * this matrix's one property identity container, while node-level values live in each nodeset's
 * own map.
 */
package edu.cmu.casos.metamatrix.largescale;

import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LargeScaleMetaMatrix {
	//===== DATA =====
	//Fields
	private String id;
	/**
	 * Optional: it stays null when the matrix is built from a plain id, and then id is just a free
	 * identifier.
	 */
	private MetaDate date;

	//Member structures
	private Map<NodesetInfo, Nodeset> nodesets = new HashMap<NodesetInfo, Nodeset>();
	/**
	 * Keyed by GraphInfo, so lookups depend on its equals and hashCode, and there is at most one
	 * Graph per distinct info.
	 */
	private Map<GraphInfo,Graph> graphs = new HashMap<GraphInfo,Graph>();
	/**
	 * Handed to every Nodeset and Graph created here, which pass it to their element-level
	 * property maps.
	 */
	private final LargeScalePropertyIdentityContainer propertyIdentityContainer = new LargeScalePropertyIdentityContainer();
	private final LargeScalePropertyMap propertyValuesMap = new LargeScalePropertyMap();

	//===== LIFECYCLE =====
	public LargeScaleMetaMatrix() {}
	public LargeScaleMetaMatrix(String id) {
		this.id = id;
	}

	public LargeScaleMetaMatrix(MetaDate date) {
		this.date = date;
		// The id comes from the date, so getId returns the date string unless setId replaces it
		// later; setDate does not refresh the id.
		this.id = MetaDateUtils.createDateString(date);
	}

	//===== API =====

	//Structures
	public LargeScalePropertyIdentityContainer getPropertyIdentityContainer() {
		return propertyIdentityContainer;
	}

	public LargeScalePropertyMap getPropertyValuesMap() {
		return propertyValuesMap;
	}

	/**
	 * Creates an empty nodeset with STRING labels on first use and caches it, so later calls with
	 * equal info return the same instance.
	 */
	public Nodeset getOrCreateNodeset(NodesetInfo info) {
		Nodeset nodeset = nodesets.get(info);
		if (nodeset==null) {
			nodeset = new Nodeset(this, info, LargeScaleDataType.STRING);
			nodesets.put(info, nodeset);
		}

		return nodeset;
	}

	/**
	 * Get the date id or some other matrix identifier if no date exists
	 * @return
	 */
	public String getId() {
		return id;
	}

	/**
	 * Set the date id or some other matrix identifier
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}

	public MetaDate getDate() {
		return date;
	}

	public void setDate(MetaDate date) {
		this.date = date;
	}

	public int addNode(NodesetInfo nsinfo, String nodename) {
		int index = -1;
		final Nodeset nodeset = getOrCreateNodeset(nsinfo);
		if (nodeset!=null) {
			// Names are lower-cased and trimmed before lookup, so "Alice " and "alice" give the
			// same index.
			index = nodeset.getLabelmap().getIndex(nodename.toLowerCase().trim());
		}

		return index;
	}

	public Graph getOrCreateGraph(GraphInfo info) {
		Graph graph = graphs.get(info);
		if (graph==null) {
			final Nodeset sourceNodeset = getOrCreateNodeset(info.sourceNodeset);
			final Nodeset targetNodeset = getOrCreateNodeset(info.targetNodeset);
			// The new graph is sized from the label maps as they are now; addEdge calls
			// ensureInRange before each set to cover indices added after this point.
			final LargeScaleGraph data = new LargeScaleGraph(sourceNodeset.getLabelmap().size(), targetNodeset.getLabelmap().size(), true);
			graph = new Graph(this, info, data);
			graphs.put(info, graph);
		}

		return graph;
	}

	/**
	 * Both endpoints are registered before the graph is fetched, so a graph created here is sized
	 * from label maps that already hold both names.
	 */
	public void addEdge(GraphInfo info, String sourceName, String targetName, float value) {
		final int source = addNode(info.sourceNodeset, sourceName);
		final int target = addNode(info.targetNodeset, targetName);

		final Graph graph = getOrCreateGraph(info);
		graph.data.ensureInRange(source, target);
		graph.data.set(source, target, value, true);
	}

	/**
	 * Live view of the backing map rather than a snapshot, as is getGraphs.
	 */
	public Collection<Nodeset> getNodesets() {
		return nodesets.values();
	}
	public Set<Map.Entry<GraphInfo,Graph>> getGraphs() {
		return graphs.entrySet();
	}

	//===== CLASSES =====
	public static class Nodeset extends LargeScaleMetaMatrixElement {
		//=== API ===
		public final NodesetInfo info;
		/**
		 * Maps node names to indices, and its size sets the length of new node property vectors.
		 */
		public final LargeScaleLabelMap labelmap;
		/**
		 * Per-node values, built without the matrix's identity container, unlike the element-level
		 * map inherited from the superclass.
		 */
		public final LargeScalePropertyMap nodePropertyValuesMap;

		//=== LIFECYCLE ===
		private Nodeset(LargeScaleMetaMatrix matrix, NodesetInfo info, LargeScaleDataType type) {
			super(matrix.getPropertyIdentityContainer());
			this.info = info.clone();
			this.labelmap = new LargeScaleLabelMap(type);
			this.nodePropertyValuesMap = new LargeScalePropertyMap();
		}

		//=== API ===
		public NodesetInfo getInfo() {
			return info;
		}

		public LargeScaleLabelMap getLabelmap() {
			return labelmap;
		}

		public Collection<IPropertyIdentity> getNodePropertyIdentities() {
			return nodePropertyValuesMap.getPropertyIdentities();
		}
		public Collection<LargeScaleProperty> getNodePropertyValues() {
			return nodePropertyValuesMap.getProperties();
		}

		/**
		 * The new property gets one slot per label present at call time.
		 */
		public LargeScaleProperty getOrCreateNodeProperty(IPropertyIdentity identity) throws Exception {
			return nodePropertyValuesMap.getOrCreateProperty(identity, labelmap.size());
		}

	}

	public static class Graph extends LargeScaleMetaMatrixElement {
		//=== API ===
		private final GraphInfo info;
		/**
		 * Stays null until setLabels is called.
		 */
		private LargeScaleLabels labels;

		//Data
		private final LargeScaleGraph data;

		//=== LIFECYLE ===
		Graph(LargeScaleMetaMatrix matrix, GraphInfo info, LargeScaleGraph data) {
			super(matrix.getPropertyIdentityContainer());
			this.info = info.clone();
			this.data = data;
		}

		//=== API ===
		public LargeScaleGraph getData() {
			return data;
		}
		public LargeScaleLabels getLabels() {
			return labels;
		}
		public void setLabels(LargeScaleLabels labels) {
			this.labels = labels;
		}

		public GraphInfo getInfo() {
			return info;
		}

		/**
		 * True when the source and target nodeset infos are equal, that is, when the graph links a
		 * nodeset to itself.
		 */
		public boolean isUnimodal() {
			return info.sourceNodeset.equals(info.targetNodeset);
		}
	}
}
