/*
 * Flattens a meta-matrix into string, int and float arrays: meta-matrix, nodeset and graph ids,
 * node ids and titles per nodeset, and edge lists per graph. setMetaMatrix must be called before
 * any other method. NodeClass takes a snapshot of a nodeset's ids, titles and an id-to-index map,
 * and is cached by nodeset id on first request. Edges are encoded as float pairs of target node
 * index and edge value, with the index found through the target nodeset's cached NodeClass.
 */
package edu.cmu.casos.oradll;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetaMatrixMarshaller {

	private MetaMatrix metaMatrix;
	/**
	 * Snapshots are built once per nodeset id, so later changes to a nodeset are not reflected in
	 * its cached NodeClass.
	 */
	private Map<String,NodeClass> nodeclassMap = new HashMap<String,NodeClass>();

	public void setMetaMatrix(MetaMatrix metaMatrix) {
		this.metaMatrix = metaMatrix;
	}

	public String getMetaMatrixId() {
		return metaMatrix.getId();
	}

	public String getMetaMatrixDate() {
		return MetaMatrixFactory.createDynetmlDateString(metaMatrix.getDate());
	}

	public String[] getNodesetIds() {
		return createStringArray(metaMatrix.getNodesetIds());
	}

	/**
	 * Returns null, after logging, when no nodeset has this id.
	 */
	public NodeClass getNodeclass(String nodesetId) {
		return getOrCreateNodeClass(nodesetId);
	}

	public String getNodeclassType(NodeClass nc) {
		return nc.type;
	}

	public String[] getNodeIds(NodeClass nc) {
		return nc.nodeIds;
	}

	public String[] getNodeTitles(NodeClass nc) {
		return nc.nodeTitles;
	}

	public String[] getGraphIds() {
		return createStringArray(metaMatrix.getGraphIds());
	}

	public Graph getGraph(String id) {
		return metaMatrix.getGraph(id);
	}

	public String getSourceId(Graph graph) {
		return graph.getSourceNodeClass().getId();
	}

	public String getTargetId(Graph graph) {
		return graph.getTargetNodeClass().getId();
	}

	public boolean isSymmetric(Graph graph) {
		return graph.isUndirected();
	}

	public boolean isAllowSelfLoops(Graph graph) {
		return graph.isAllowSelfLoops();
	}

	// TODO: how to communicate edge values that are not float?
	public float[] getEdges(Graph graph, int rowIndex) {
		// rowIndex selects a node of the source nodeset. If its edges go to index 3 with value 0.5
		// and index 7 with value 2, the result is [3, 0.5, 7, 2]. A target id missing from the
		// index map fails on unboxing and makes the whole result null.
		NodeClass numerator = getOrCreateNodeClass(graph.getTargetNodeClass().getId());
		List<Edge> edges = graph.getOutgoingEdges(graph.getSourceNodeClass().getNode(rowIndex));
		float[] result = new float[2 * edges.size()];

		try {
			copyEdges(edges, 0, numerator, result);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/* Used to stuff edge indices and "values" into a float array.
	 * That may be a problem in the future if edge values are things other than
	 * floats.  The nodeIndex is currently the index of the neighbor, not the
	 * edge number.
	 */
	private int copyEdges(List<Edge> edges, int offset, NodeClass numerator, float[] result) throws Exception {
		// The check keeps the pairs inside the array. The returned offset is the next free slot,
		// so calls can be chained row after row.
		if (offset + 2 * edges.size() > result.length) {
			throw new Exception("Cannot copy edges into result because result is not long enough.");
		} else {
			int k = offset;
			for (Edge edge : edges) {
				// The Integer index is stored as a float, which holds integers exactly only up to
				// 16,777,216.
				result[k++] = numerator.getNodeIndex(edge.getTargetId());
				result[k++] = edge.getValue();
			}
			return k;
		}
	}

	public boolean isSparse(Graph graph) {
		// With 40 rows and 40 columns the sum is 80, which counts as sparse. With 100 rows, 100
		// columns and 250 edges, 250 < 300 is also sparse; 400 edges would be dense.
		if ((graph.getRowCount() + graph.getColumnCount()) < 100) {
			// Small graphs are always treated as sparse.
			return true;
		}
		if (graph.getEdgeCount() < 3 * graph.getRowCount()) {
			// Fewer than three edges per row on average counts as sparse.
			return true;
		}
		return false;
	}

	public int[] getEdgeCounts(Graph graph) {
		// Counts follow the source node list order, the same order getAllEdges writes rows, so
		// count i gives the number of pairs for row i there. Any exception yields null.
		int[] edgeCounts = new int[graph.getRowCount()];
		try {
			int i = 0;
			for (OrgNode node : graph.getSourceNodeClass().getNodeList()) {
				edgeCounts[i++] = graph.getOutgoingEdgeCount(node);
			}
		} catch (Exception e) {
			System.out.println("MetaMatrixMarshaller: could not get edge counts for graph: " + graph.getId());
			System.out.println(e.getMessage());
			edgeCounts = null;
		}
		return edgeCounts;
	}

	/**
	 * The first pass sums the counts to size the array exactly, and the second fills it row by
	 * row. Rows with 2 and 1 edges give length 6, with row 0 at indices 0–3 and row 1 at 4–5.
	 */
	public float[] getAllEdges(Graph graph) {
		List<OrgNode> rowNodes = graph.getSourceNodeClass().getNodeList();
		int totalEdgeCount = 0;
		for (OrgNode row : rowNodes) {
			totalEdgeCount += graph.getOutgoingEdgeCount(row);
		}

		NodeClass numerator = getOrCreateNodeClass(graph.getTargetNodeClass().getId());
		float[] result = new float[2 * totalEdgeCount];

		try {
			int offset = 0;
			for (OrgNode row : rowNodes) {
				offset = copyEdges(graph.getOutgoingEdges(row), offset, numerator, result);
			}
		} catch (Exception e) {
			System.out.println(e);
			result = null;
		}

		return result;
	}

	private NodeClass getOrCreateNodeClass(String nodesetId) {
		Nodeset nodes = metaMatrix.getNodeset(nodesetId);
		if (nodes == null) {
			System.out.println("MetaMatrixMarshaller: cannot find a nodeset with id = " + nodesetId);
			return null;
		} else {
			NodeClass nc = nodeclassMap.get(nodesetId);
			if (nc == null) {
				nc = new NodeClass(nodes);
				nodeclassMap.put(nodesetId, nc);
			}
			return nc;
		}
	}

	/**
	 * Each item's toString is taken in the collection's iteration order.
	 */
	private <T> String[] createStringArray(Collection<T> collection) {
		String[] array = new String[collection.size()];
		int i = 0;
		for (Object item : collection) {
			array[i++] = item.toString();
		}
		return array;
	}

	/**
	 * Index i is the node's position in the nodeset when the snapshot was made. If two nodes share
	 * an id, the map keeps the later index.
	 */
	private class NodeClass {
		final String type;
		final String[] nodeIds;
		final String[] nodeTitles;
		final Map<String,Integer> nodeIndexMap = new HashMap<String,Integer>();

		NodeClass(Nodeset nodes) {
			type = nodes.getType();
			int count = nodes.size();
			nodeIds = new String[count];
			nodeTitles = new String[count];
			for (int i = 0; i < count; i++) {
				OrgNode node = nodes.getNode(i);
				nodeIds[i] = node.getId();
				nodeTitles[i] = node.getTitle();
				nodeIndexMap.put(node.getId(), i);
			}
		}

		public Integer getNodeIndex(String nodeId) {
			return nodeIndexMap.get(nodeId);
		}
	}
}
