/*
 * Builds a meta-graph whose nodes are the values of one attribute on one nodeset, collapsing that
 * nodeset's links onto those values. The constructor indexes the chosen values and marks which
 * value pairs are allowed for links inside the nodeset. It also marks which values are allowed for
 * links to other nodesets and counts the nodes that hold each value. processEdges then handles
 * each input graph by how it touches the nodeset, adding link values or counts into the
 * meta-graph, and it can also copy each qualifying original link into a pre-image graph. With the
 * density method, the totals are finally divided by the node counts of the values involved.
 */
package edu.cmu.casos.ora.gui.mainview.partition;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.util.Histogram;
import edu.cmu.casos.util.IndexMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;

public class PropertyMetaGraph {
	/**
	 * Chooses what a qualifying link adds to its meta-edge: its own value for EDGE_SUM and 1
	 * otherwise. DENSITY additionally triggers normalization afterwards.
	 */
	public enum EdgeMethod {EDGE_SUM("Link sum"), EDGE_COUNT("Link count"), DENSITY("Density");
		String label;
		EdgeMethod(String label) {
			this.label = label;
		}
		public String toString() {
			return label;
		}
	};
	private final Nodeset nodeset;
	private final String propertyId;
	private final List<String> propertyValueList = new ArrayList<>();
	/**
	 * Maps each property value to its position in propertyValueList; those positions index the
	 * filter matrix and vector.
	 */
	private final IndexMap<String> propertyValueIndexMap = new IndexMap<>();
	/**
	 * Number of nodes in the nodeset that hold each listed value; it is the divisor for density.
	 */
	private final Histogram<String> propertyValueNodeSizes;
	/**
	 * Square matrix over the property values. Entry (i, j) is 1.0 when links inside the nodeset
	 * from value i to value j are kept.
	 */
	private Array2DRowRealMatrix unimodalEdgeFilterMatrix;
	/**
	 * Records, per property value, whether links between the nodeset and another nodeset are kept
	 * for that value.
	 */
	private boolean[] bimodalEdgeFilterVector;
	private boolean createPreImageGraphs = false;
	private EdgeMethod edgeMethod = EdgeMethod.EDGE_COUNT;


	public PropertyMetaGraph(Nodeset nodeset, String attributeName, List<String> propertyValues, Collection<AttributePartitionController.GraphData> unimodalPropertyValuePairs, Collection<String> bimodalPropertyValues) throws Exception {
		this.nodeset = nodeset;
		this.propertyId = attributeName;
		this.propertyValueList.clear();
		this.propertyValueList.addAll(propertyValues);
		this.propertyValueIndexMap.clear();
		this.propertyValueIndexMap.put(propertyValueList);

		// Only the pairs listed here are set to 1.0; every other entry stays 0, so unlisted pairs
		// are dropped. Both values of each pair must be among propertyValues, because their
		// indices are looked up in the map.
		this.unimodalEdgeFilterMatrix = new Array2DRowRealMatrix(propertyValueList.size(), propertyValueList.size());
		for (AttributePartitionController.GraphData propertyValuePair : unimodalPropertyValuePairs) {
			Integer sourceIndex = this.propertyValueIndexMap.get(propertyValuePair.rowValue);
			Integer targetIndex = this.propertyValueIndexMap.get(propertyValuePair.columnValue);
			this.unimodalEdgeFilterMatrix.setEntry(sourceIndex, targetIndex, 1.0);
		}
		this.bimodalEdgeFilterVector = new boolean[propertyValueList.size()];
		// A null collection keeps every value for cross-nodeset links, while an empty collection
		// keeps none.
		if (bimodalPropertyValues == null) {
			Arrays.fill(bimodalEdgeFilterVector, true);
		}
		else {
			for (String propertyValue : bimodalPropertyValues) {
				Integer index = propertyValueIndexMap.get(propertyValue);
				this.bimodalEdgeFilterVector[index] = true;
			}
		}
		// Computed last because it reads propertyValueList and propertyId, which are set above.
		this.propertyValueNodeSizes = computePropertyValueNodeSizes();
	}

	public boolean isCreatePreImageGraphs() {

		return createPreImageGraphs;
	}

	public void setCreatePreImageGraphs(boolean createPreImageGraphs) {
		this.createPreImageGraphs = createPreImageGraphs;
	}

	public EdgeMethod getEdgeMethod() {
		return edgeMethod;
	}

	public void setEdgeMethod(EdgeMethod edgeMethod) {
		this.edgeMethod = edgeMethod;
	}

	/**
	 * True only when both values are in the index and their pair was marked in the constructor.
	 * Any value outside the list never matches, including the blank marker unless it was listed.
	 */
	private boolean usePropertyValueEdge(String propertyValueX, String propertyValueY) throws Exception {

		Integer indexX = this.propertyValueIndexMap.getIndex(propertyValueX);
		Integer indexY = this.propertyValueIndexMap.getIndex(propertyValueY);

		return indexX != null && indexY != null && unimodalEdgeFilterMatrix.getEntry(indexX, indexY) == 1.0;
	}

	private boolean usePropertyValueEdge(String propertyValueX) throws Exception {

		Integer indexX = this.propertyValueIndexMap.getIndex(propertyValueX);
		return indexX != null && bimodalEdgeFilterVector[indexX];
	}

	/**
	 * A node counts once for each listed value it holds. For example, nodes with values {A} and
	 * {A, B} give counts A=2 and B=1.
	 */
	private Histogram<String> computePropertyValueNodeSizes() {

		Histogram<String> nodeSizes = new Histogram<>(String.class);
		for (OrgNode node : nodeset.getNodes()) {
			for (String propertyValue : propertyValueList) {
				if (PropertyValueUtils.hasPropertyValue(node, propertyId, propertyValue)) {
					nodeSizes.increment(propertyValue);
				}
			}
		}
		return nodeSizes;
	}


	public void processEdges(Graph inputGraph, Graph preImageMetaGraph, Graph metaGraph) throws Exception {
		// Nodesets are compared by reference. Graphs that do not touch this nodeset are ignored.
		if (inputGraph.getSourceNodeset() == nodeset && inputGraph.getTargetNodeset() == nodeset) {
			processFullyIncidentGraph(inputGraph, preImageMetaGraph, metaGraph);
		}
		else if (inputGraph.getSourceNodeset() == nodeset || inputGraph.getTargetNodeset() == nodeset) {
			processPartiallyIncidentGraph(inputGraph, preImageMetaGraph, metaGraph);
		}
	}

	private void processFullyIncidentGraph(Graph inputGraph, Graph preImageGraph, Graph metaGraph) throws Exception {
		// Either output graph may be null, which skips producing that graph.
		boolean createPreImageEdges = preImageGraph != null;
		boolean createMetaEdges = metaGraph != null;

		for (Edge edge : inputGraph.getLinks()) {
			boolean createPreImageEdge = false;
			// Every combination of the source's and target's values is tried. For example, a link
			// from a node valued A,B to one valued C adds to meta-edges A->C and B->C when both
			// pairs are kept.
			for (String sourcePropertyValue : PropertyValueUtils.getPropertyValues(edge.getSourceNode(), propertyId)) {
				for (String targetPropertyValue : PropertyValueUtils.getPropertyValues(edge.getTargetNode(), propertyId)) {
					if (usePropertyValueEdge(sourcePropertyValue, targetPropertyValue)) {
						createPreImageEdge = true;
						if (createMetaEdges) {
							metaGraph.incrementLinkValue(metaGraph.getSourceNodeset().getNode(sourcePropertyValue), metaGraph.getTargetNodeset().getNode(targetPropertyValue), edgeMethod == EdgeMethod.EDGE_SUM ? edge.getValue() : 1);
						}
						else {
							//already found the edge to create so break and create a preImage edge.
							if (createPreImageEdge) {
								break;
							}
						}
					}
				}
			}
			// The original link is copied at most once, with its original value, if any value pair
			// qualified.
			if (createPreImageEdge && createPreImageEdges) {
				preImageGraph.createEdge(preImageGraph.getSourceNodeset().getNode(edge.getSourceId()), preImageGraph.getTargetNodeset().getNode(edge.getTargetId()), edge.getValue());
			}
		}
		if (createMetaEdges) {
			// Both ends are property values here, so density divides by both value counts.
			normalizeMetaGraphEdges(propertyValueNodeSizes, metaGraph, true, true, edgeMethod);
		}
	}

	private void processPartiallyIncidentGraph(Graph inputGraph, Graph preImageGraph, Graph metaGraph) throws Exception {
		boolean createPreImageEdges = preImageGraph != null;
		boolean createMetaEdges = metaGraph != null;

		boolean inSourceNodeset = inputGraph.getSourceNodeset() == nodeset;

		for (Edge edge : inputGraph.getLinks()) {
			boolean createPreImageEdge = false;
			// The endpoint in this nodeset is mapped to its property values; the other endpoint
			// keeps its own id in the meta-graph.
			OrgNode mainAttributeNode = inSourceNodeset ? edge.getSourceNode() : edge.getTargetNode();
			OrgNode relatedNode = edge.getAlter(mainAttributeNode);
			for (String propertyValue : PropertyValueUtils.getPropertyValues(mainAttributeNode, propertyId)) {
				if (usePropertyValueEdge(propertyValue)) {
					createPreImageEdge = true;
					if (createMetaEdges) {
						// Keeps the original link direction: the property value takes the side
						// that this nodeset was on.
						String xId = inSourceNodeset ? propertyValue : relatedNode.getId();
						String yId = inSourceNodeset ? relatedNode.getId() : propertyValue;
						metaGraph.incrementLinkValue(metaGraph.getSourceNodeset().getNode(xId), metaGraph.getTargetNodeset().getNode(yId), edgeMethod == EdgeMethod.EDGE_SUM ? edge.getValue() : 1);
					}
					else {
						//already found the edge to create so break and create a preImage edge.
						if (createPreImageEdge) {
							break;
						}
					}
				}
			}
			if (createPreImageEdge && createPreImageEdges) {
				preImageGraph.createEdge(preImageGraph.getSourceNodeset().getNode(edge.getSourceId()), preImageGraph.getTargetNodeset().getNode(edge.getTargetId()), edge.getValue());
			}
		}
		if (createMetaEdges) {
			// Only the side that is a property value is divided by its node count.
			normalizeMetaGraphEdges(propertyValueNodeSizes, metaGraph, inSourceNodeset, !inSourceNodeset, edgeMethod);
		}
	}

	/**
	 * Does nothing unless the method is DENSITY. For example, a meta-edge A->B with total 6 and
	 * counts A=2, B=3 becomes 6/(2*3)=1.0 when both sides are normalized, or 3.0 when only A is. A
	 * zero count leaves the edge unchanged.
	 */
	public void normalizeMetaGraphEdges(Histogram<String> nodeSizeHistogram, Graph metaGraph, boolean normalizeByXNodeSize, boolean normalizeByYNodeSize, EdgeMethod edgeMethod) {
		if (edgeMethod == EdgeMethod.DENSITY) {
			for (Edge metaEdge : metaGraph.getLinks()) {
				double normalizer = 0;
				if (normalizeByXNodeSize && normalizeByYNodeSize) {
					normalizer = nodeSizeHistogram.getCount(metaEdge.getSourceId()) * nodeSizeHistogram.getCount(metaEdge.getTargetId());
				}
				else if (normalizeByXNodeSize) {
					normalizer = nodeSizeHistogram.getCount(metaEdge.getSourceId());
				}
				else if (normalizeByYNodeSize) {
					normalizer = nodeSizeHistogram.getCount(metaEdge.getTargetId());
				}
				if (normalizer > 0) {
					metaEdge.setValue((float) (((double) metaEdge.getValue()) / normalizer));
				}
			}
		}
	}

	/**
	 * Number of nodes that hold the value, as counted at construction.
	 */
	public Integer getNodeSize(String propertyValue) {
		return propertyValueNodeSizes.getCount(propertyValue);
	}
}
