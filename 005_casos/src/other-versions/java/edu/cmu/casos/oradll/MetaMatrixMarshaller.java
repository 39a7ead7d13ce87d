package edu.cmu.casos.oradll;

import cern.colt.Arrays;

import edu.cmu.casos.OraUI.mainview.datasets.view.composer.GraphTreatAsPropertyFactory;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixElement;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.SourceContainer;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;
import edu.cmu.casos.metamatrix.interfaces.ISource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides an interface for other application classes to interact with a MetaMatrix object.
 * Collection and associative arrays are marshalled by storing the information in primitive data structures (primarily arrays).
 * 
 */
public class MetaMatrixMarshaller {
	/**
	 * Set by setMetaMatrix; every accessor below dereferences it, so setMetaMatrix must be called
	 * first.
	 */
	private MetaMatrix obj;
	private SourceIdentities sourceIdentities;
	/**
	 * Cache of NodeClass objects keyed by nodeset id. setMetaMatrix clears it so that indices from
	 * an earlier MetaMatrix are never reused.
	 */
	private Map<String,NodeClass> nodeclassMap = new HashMap<String,NodeClass>(); //maps nodeset id to NodeClass
	private PropertyIdentities propertyIdentities;

	// NodeClass represents information needed by the marshaller for data transfer of a Nodeset and its contents
	private class NodeClass {
		final Nodeset nodeset;
		final String type;
		final String[] nodeIds;
		final String[] nodeTitles;
		/**
		 * If two nodes share an id, the later index wins here, while nodeIds still holds both.
		 */
		final Map<String,Integer> nodeIndexMap = new HashMap<String,Integer>(); //maps node id to index in nodeIds

		/**
		 * Takes a snapshot of the nodeset's ids and titles in getNode order. Index i in nodeIds,
		 * nodeTitles and nodeIndexMap all refer to the same node.
		 */
		NodeClass(Nodeset nodeset) {
			this.nodeset = nodeset;
			type = nodeset.getType();
			int size = nodeset.size();
			nodeIds = new String[size];
			nodeTitles = new String[size];
			for (int i = 0; i < size; i++) {
				final OrgNode node = nodeset.getNode(i);
				nodeIds[i] = node.getId();
				nodeTitles[i] = node.getTitle();
				nodeIndexMap.put(node.getId(), i);
			}
		}

		// Returns the node index which corresponds to the position of a node in the nodeIds array
		public Integer getNodeIndex(String nodeId) {
			// Returns null for an unknown id. Callers that unbox the result into an int will then
			// throw NullPointerException.
			return nodeIndexMap.get(nodeId);
		}

		public int size() {
			// This reads the live nodeset rather than the snapshot, so it can differ from
			// nodeIds.length if the nodeset changes after caching.
			return nodeset.size();
		}
	}

	// PropertyIdentities indexes a collection of property identities for data transfer
	private class PropertyIdentities {
		final String[] ids;
		final String[] types;
		final boolean[] singleValued;
		final Map<String,Integer> propertyIndexMap = new HashMap<String,Integer>(); // maps property id to index in ids

		PropertyIdentities(IPropertyIdentityContainer map) {
			this(map.getPropertyIdentities());
		}

		/**
		 * Array position follows the collection's iteration order. ids, types and singleValued are
		 * parallel arrays.
		 */
		PropertyIdentities(Collection<IPropertyIdentity> identities) {
			int size = identities.size();
			ids = new String[size];
			types = new String[size];
			singleValued = new boolean[size];
			int index = 0;

			for (IPropertyIdentity identity: identities) {
				ids[index] = identity.getId();
				types[index] = identity.getType().getTagName();
				singleValued[index] = identity.isSingleValued();
				propertyIndexMap.put(ids[index], index);
				index++;
			}
		}

		int getIndex(String propertyId) {
			// Unboxing throws NullPointerException when the property id was not in the indexed
			// identities.
			return propertyIndexMap.get(propertyId);
		}
	}

	// SourceIdentities indexes the sources of a MetaMatrix for data transfer
	private class SourceIdentities {
		final String[] ids;
		final List<ISource> sourceList;
		final Map<ISource,Integer> sourceIndexMap = new HashMap<ISource,Integer>(); // maps source to index in ids

		SourceIdentities(MetaMatrix metaMatrix) {
			// Sized from getSourceCount but filled from getSourceList. The two must agree, or the
			// loop overruns or leaves null ids.
			ids = new String[metaMatrix.getSourceCount()];
			sourceList = new ArrayList<ISource>(metaMatrix.getSourceList());
			int i = 0;

			for (ISource source: sourceList) {
				ids[i] = source.getId();
				sourceIndexMap.put(source, i);
				i++;
			}
		}

		int size() {
			return ids.length;
		}

		ISource getSource(int index) {
			return sourceList.get(index);
		}

		int getIndex(ISource source) {
			// Throws NullPointerException for a source that is not in this MetaMatrix.
			return sourceIndexMap.get(source);
		}
	}

	// PropertyValues provides information about a property for marshalling
	class PropertyValues {
		final int[] propertyIndices; // property identity indices
		final String[] propertyValues; // values of the properties all put together

		PropertyValues(PropertyIdentities propertyIdentities, IPropertyContainer pc) {
			int size = pc.getPropertyList().size()*2;
			List<Integer> indices = new ArrayList<Integer>(size);
			List<String> values = new ArrayList<String>(size);
			for (IProperty property: pc.getPropertyList()) {
				// Property ids must exist in the MetaMatrix-level PropertyIdentities passed in, or
				// getIndex throws.
				int index = propertyIdentities.getIndex(property.getIdentity().getId());
				for (String value: property.getValues()) {
					indices.add(index);
					values.add(value);
				}
			}
			propertyIndices = createIntArray(indices);
			propertyValues = createStringArray(values);
		}
	}

	// EdgePropertyValues provides information about an edge property for marshalling
	private class EdgePropertyValues {
		final int[] targetIndices;
		final String[] propertyValues;

		EdgePropertyValues(Graph graph, int rowIndex, String identityId) throws Exception {
			// Target indices refer to positions in the cached NodeClass of the graph's target
			// nodeset.
			NodeClass nc = getOrCreateNodeClass(graph.getTargetNodeClass().getId());
			IPropertyIdentity propertyIdentity = graph.getPropertyIdentity(identityId);
			if (propertyIdentity == null) {
				throw new Exception("Network " + graph.getId() + " does not have the property " + identityId);
			}
			List<Integer> indices = new ArrayList<Integer>();
			List<String> values = new ArrayList<String>();
			OrgNode node = graph.getSourceNodeClass().getNode(rowIndex);
			for (Edge edge : graph.getOutgoingEdges(node)) {
				IProperty property = edge.getProperty(propertyIdentity);
				if (property != null) {
					// The edge target must be in the target nodeset; otherwise unboxing null
					// throws.
					int index = nc.getNodeIndex(edge.getTargetId());
					for (String value : property.getValues()) {
						indices.add(index);
						values.add(value);
					}
				}
			}
			assert(indices.size() == values.size());

			targetIndices = new int[indices.size()];
			for (int i = 0; i < targetIndices.length; i++) {
				targetIndices[i] = indices.get(i);
			}
			propertyValues = values.toArray(new String[targetIndices.length]);
		}
	}

	// sets the MetaMatrix to marshal and builds its source and property identities
	public void setMetaMatrix(MetaMatrixElement element) {
		nodeclassMap.clear();
		obj = element.getMetaMatrix();
		sourceIdentities = new SourceIdentities(obj);
		propertyIdentities = new PropertyIdentities(obj.getPropertyIdentityContainer());
	}

	//
	// methods for retrieving MetaMatrix information
	//

	// returns MetaMatrix id
	public String getMetaMatrixId() {
		return obj.getId();
	}

	// returns MetaMatrix date
	public String getMetaMatrixDate() {
		return MetaMatrixFactory.createDynetmlDateString(obj.getDate());
	}

	// returns MetaMatrix file name
	public String getMetaMatrixFileName() {
		return obj.getFileName();
	}

	// returns MetaMatrix sources
	public String[] getMetaMatrixSourceIdentities() {
		// This returns the internal array itself, so callers that modify it change the
		// marshaller's state.
		return sourceIdentities.ids;
	}

	// returns property values associated with a MetaMatrix source
	public PropertyValues getSourcePropertyValues(int sourceIndex) {
		return new PropertyValues(propertyIdentities, sourceIdentities.getSource(sourceIndex));
	}

	// returns property identities associated with MetaMatrix
	public PropertyIdentities getMetaMatrixPropertyIdentities() {
		return propertyIdentities;
	}

	// returns property values associated with a MetaMatrix
	public PropertyValues getMetaMatrixPropertyValues() {
		return new PropertyValues(propertyIdentities, obj);
	}

	// returns property identity array within a MetaMatrix
	public String[] getPropertyIds(PropertyIdentities propertyIdentities) {
		return propertyIdentities.ids;
	}

	// returns property types within a MetaMatrix
	public String[] getPropertyTypes(PropertyIdentities propertyIdentities) {
		return propertyIdentities.types;
	}

	public boolean[] getPropertySingleValued(PropertyIdentities propertyIdentities) {
		return propertyIdentities.singleValued;
	}

	// returns property value indices associated with property identities
	public int[] getPropertyIndices(PropertyValues propertyValues) {
		return propertyValues.propertyIndices;
	}

	// returns property string values associated with a MetaMatrix
	public String[] getPropertyStringValues(PropertyValues propertyValues) {
		return propertyValues.propertyValues;
	}

	// returns an array of the nodeset ids in the MetaMatrix
	public String[] getNodesetIds() {
		return createStringArray(obj.getNodesetIds());
	}

	// returns node class based on a node class ID
	public NodeClass getNodeclass(String nodeclassId) {
		return getOrCreateNodeClass(nodeclassId);
	}

	// returns node type associated with a node class
	public String getNodeclassType(NodeClass nc) {
		return nc.type;
	}

	// returns node IDs associated with a node class
	public String[] getNodeIds(NodeClass nc) {
		return nc.nodeIds;
	}

	// returns node titles associated with a node class
	public String[] getNodeTitles(NodeClass nc) {
		return nc.nodeTitles;
	}

	// returns indices of sources associated with the nodeset of a node class
	public int[] getNodesetSources(NodeClass nc) {
		return createSourceArray(nc.nodeset);
	}

	// returns sources associated with each node in the nodeset of a specified node class
	public int[][] getNodeSources(NodeClass nc) {
		int[][] ret = new int[nc.size()][];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = createSourceArray(nc.nodeset.getNode(i));
		}
		return ret;
	}

	// returns property values associated with the nodeset of a specified node class
	public PropertyValues getNodesetPropertyValues(NodeClass nc) {
		return new PropertyValues(propertyIdentities, nc.nodeset);
	}
	
	// returns property identities of the nodes in a specified node class
	public PropertyIdentities getNodePropertyIdentities(NodeClass nc) {
		return new PropertyIdentities(nc.nodeset.getPropertyIdentities());
	}

	// returns string property values of a specified property in a node class
	public String[][] getNodePropertyStringValues(NodeClass nc, String propertyId) {
		IPropertyIdentity propertyIdentity = nc.nodeset.getPropertyIdentity(propertyId);
		if (propertyIdentity == null) {
			System.err.println("Nodeset " + nc.nodeset.getId() + " does not have the property " + propertyId);
			return null;
		}
		String[][] ret = new String[nc.size()][];
		for (int i = 0; i < nc.nodeset.getSize(); i++) {
			IProperty property = nc.nodeset.getNode(i).getProperty(propertyIdentity);
			if (property != null) {
				ret[i] = createStringArray(property.getValues());
			}
		}
		return ret;
	}

	// returns number property values of a specified property in a node class
	public float[][] getNodePropertyNumberValues(NodeClass nc, String propertyId) {
		IPropertyIdentity propertyIdentity = nc.nodeset.getPropertyIdentity(propertyId);
		if (propertyIdentity == null) {
			System.err.println("Nodeset " + nc.nodeset.getId() + " does not have the property " + propertyId);
			return null;
		}
		float[][] ret = new float[nc.size()][];
		for (int i = 0; i < nc.nodeset.getSize(); i++) {
			IProperty property = nc.nodeset.getNode(i).getProperty(propertyIdentity);
			if (property != null) {
				ret[i] = createFloatArray(property.getValues());
			}
		}
		return ret;
	}

	// returns graph IDs associated with a MetaMatrix object
	public String[] getGraphIds() {
		return createStringArray(obj.getGraphIds());
	}

	// returns the ID of a specified graph
	public String getGraphId(Graph graph) {
		return graph.getId();
	}

	// returns the graph with the specified graph ID
	public Graph getGraph(String graphId) {
		return obj.getGraph(graphId);
	}

	// returns the ID of the source nodeset of a specified graph
	public String getSourceId(Graph graph) {
		return graph.getSourceNodeClass().getId();
	}

	// returns the ID of the target nodeset of a specified graph
	public String getTargetId(Graph graph) {
		return graph.getTargetNodeClass().getId();
	}

	// determines whether a graph is flagged as symmetric
	public boolean isSymmetric(Graph graph) {
		return graph.isUndirected();
	}

	// determines whether a graph is allowed to have self loops
	public boolean isAllowSelfLoops(Graph graph) {
		return graph.isAllowSelfLoops();
	}

	// determines whether a graph is flagged as binary
	public boolean isBinary(Graph graph) {
		return graph.isBinary();
	}

	// returns graph sources associated with a specified graph
	public int[] getGraphSources(Graph graph) {
		return createSourceArray(graph);
	}

	// returns (target index, source index) pairs for the edges at a specified row index in a graph
	public int[] getEdgeSources(Graph graph, int rowIndex) {
		OrgNode node = graph.getSourceNodeClass().getNode(rowIndex);
		NodeClass targetNodeclass = getOrCreateNodeClass(graph.getTargetNodeClass().getId());
		// Upper bound: every target node paired with every source, times two entries. The result
		// is then trimmed to the number actually written.
		int[] values = new int[2*targetNodeclass.size()*sourceIdentities.size()]; // each pair takes two entries
		int index = 0;
		for (Edge edge: graph.getOutgoingEdges(node)) {
			int targetIndex = targetNodeclass.getNodeIndex(edge.getTargetId());
			for (ISource source: edge.getSourceList()) {
				values[index++] = targetIndex;
				values[index++] = sourceIdentities.getIndex(source);
			}
		}
		return Arrays.trimToCapacity(values, index);
	}

	// returns property values associated with a specified graph
	public PropertyValues getGraphPropertyValues(Graph graph) {
		return new PropertyValues(propertyIdentities, graph);
	}

	// returns property identities associated with a specified graph
	public PropertyIdentities getEdgePropertyIdentities(Graph graph) {
		return new PropertyIdentities(graph.getPropertyIdentities());
	}

	// returns values of a specified edge property
	public EdgePropertyValues getEdgePropertyValues(Graph graph, int row, String identityId) {
		try {
			return new EdgePropertyValues(graph, row, identityId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// returns target indices of a specified edge property
	public int[] getEdgePropertyTargetIndices(EdgePropertyValues edgePropertyValues) {
		return edgePropertyValues.targetIndices;
	}

	// returns string property values of a specified edge property
	public String[] getEdgePropertyStringValues(EdgePropertyValues edgePropertyValues) {
		return edgePropertyValues.propertyValues;
	}

	// returns number property values of a specified edge property
	public float[] getEdgePropertyNumberValues(EdgePropertyValues edgePropertyValues) {
		return createFloatArray(edgePropertyValues.propertyValues);
	}

	// determines whether a graph should be treated as symmetric
	public int getTreatAsSymmetric(Graph graph) {
		// The result is the ordinal of the treat-as value, so reordering that enum changes what
		// callers receive.
		return GraphTreatAsPropertyFactory.getPropertyValue(graph, GraphTreatAsPropertyFactory.TreatAs.SYMMETRIC).ordinal();
	}

	// determines whether a graph should be treated as binary
	public int getTreatAsBinary(Graph graph) {
		return GraphTreatAsPropertyFactory.getPropertyValue(graph, GraphTreatAsPropertyFactory.TreatAs.BINARY).ordinal();
	}

	// determines whether a graph should be treated as having no self loops
	public int getTreatAsNoSelfLoops(Graph graph) {
		return GraphTreatAsPropertyFactory.getPropertyValue(graph, GraphTreatAsPropertyFactory.TreatAs.NO_SELF_LOOPS).ordinal();
	}

	// returns the values of edges at a specified row index in a graph where each edge is represented by a pair of floats.
	public float[] getEdges(Graph graph, int rowIndex) {
		NodeClass nodeClass = getOrCreateNodeClass(graph.getTargetNodeClass().getId());
		List<Edge> edges = graph.getOutgoingEdges(graph.getSourceNodeClass().getNode(rowIndex));
		float[] edgeValues = new float[2*edges.size()];

		try {
			copyEdges(edges, 0, nodeClass, edgeValues);
		} catch (Exception e) {
			e.printStackTrace();
			edgeValues = null;
		}

		return edgeValues;
	}

	// writes (target index, value) pairs of the edges into edgeValues starting at the offset; returns the next free index
	private int copyEdges(List<Edge> edges, int edgeValueOffset, NodeClass nodeClass, float[] edgeValues) throws Exception {
		if (edgeValueOffset+2*edges.size() > edgeValues.length) {
			throw new Exception("Cannot copy edges into result because result is not long enough.");
		}
		int edgeValuesIndex = edgeValueOffset;
		for (Edge edge: edges) {
			edgeValues[edgeValuesIndex++] = nodeClass.getNodeIndex(edge.getTargetId());
			edgeValues[edgeValuesIndex++] = edge.getValue();
		}
		return edgeValuesIndex;
	}

	// determines whether a graph is sparse
	public boolean isSparse(Graph graph) {
		if (graph.getRowCount() + graph.getColumnCount() < 100) {
			return true;
		}
		if (graph.getEdgeCount() < 3*graph.getRowCount()) {
			return true;
		}
		return false;
	}

	// gets the number of edges for the source node associated with each row index in a specified graph
	public int[] getEdgeCounts(Graph graph) {
		int[] edgeCounts = new int[graph.getRowCount()];
		try {
			int row = 0;
			for (OrgNode node: graph.getSourceNodeClass().getNodeList()) {
				edgeCounts[row++] = graph.getOutgoingEdgeCount(node);
			}
		} catch (Exception e) {
			System.out.println("MetaMatrixMarshaller: could not get edge counts for graph: " + graph.getId());
			System.out.println(e.getMessage());
			edgeCounts = null;
		}
		return edgeCounts;
	}

	// gets all the edge values of a graph
	public float[] getAllEdges(Graph graph) {
		List<OrgNode> nodeList = graph.getSourceNodeClass().getNodeList();
		int edgeCount = 0;

		for (OrgNode node: nodeList) {
			edgeCount += graph.getOutgoingEdgeCount(node);
		}

		NodeClass nodeClass = getOrCreateNodeClass(graph.getTargetNodeClass().getId());
		float[] edgeValues = new float[2*edgeCount];

		try {
			int edgeValuesIndex = 0;
			for (OrgNode node: nodeList) {
				edgeValuesIndex = copyEdges(graph.getOutgoingEdges(node), edgeValuesIndex, nodeClass, edgeValues);
			}
		} catch (Exception e) {
			System.out.println(e);
			edgeValues = null;
		}

		return edgeValues;
	}

	// retrieves a node class of a specified nodeset ID if it is already in the map, otherwise it will create one.
	private NodeClass getOrCreateNodeClass(String nodesetID) {
		Nodeset nodeset = obj.getNodeset(nodesetID);
		if (nodeset == null) {
			System.out.println("MetaMatrixMarshaller: cannot find a nodeset with id = " + nodesetID);
			return null;
		}
		NodeClass retval = nodeclassMap.get(nodesetID);
		if (retval == null) {
			retval = new NodeClass(nodeset);
			nodeclassMap.put(nodesetID, retval);
		}
		return retval;
	}

	/**
	 * Indices refer to positions in sourceIdentities. Returns null, not an empty array, when there
	 * are no sources.
	 */
	private int[] createSourceArray(SourceContainer sc) {
		int size = sc.getSourceCount();
		if (size == 0) {
			return null;
		}
		int[] indices = new int[size];
		int index = 0;
		for (ISource source: sc.getSourceList()) {
			indices[index++] = sourceIdentities.getIndex(source);
		}
		return indices;
	}

	private <T> String[] createStringArray(Collection<T> elements) {
		String[] result = new String[elements.size()];
		int index = 0;
		for (T element : elements) {
			result[index++] = element.toString();
		}
		return result;
	}

	/**
	 * Values that do not parse become -999, so callers cannot tell them apart from a real -999.
	 */
	private float[] createFloatArray(String[] stringElements) {
		float[] result = new float[stringElements.length];
		int index = 0;
		for (String stringElem : stringElements) {
			try {
				result[index] = Float.valueOf(stringElem);
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				result[index] = -999.0F;
			}
			index++;
		}
		return result;
	}

	private float[] createFloatArray(List<String> stringElements) {
		float[] result = new float[stringElements.size()];
		int index = 0;
		for (String string: stringElements) {
			try {
				result[index] = Float.valueOf(string);
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				result[index] = -999.0F;
			}
			index++;
		}
		return result;
	}

	private int[] createIntArray(List<Integer> elements) {
		int[] result = new int[elements.size()];
		for (int i = 0; i < elements.size(); i++) {
			result[i] = elements.get(i).intValue();
		}
		return result;
	}

}
