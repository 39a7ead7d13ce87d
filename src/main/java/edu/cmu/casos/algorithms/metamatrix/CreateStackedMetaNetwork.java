/*
 * Stacks one named network from several meta-networks into a single graph. Each input meta-network
 * gets its own block of rows in a "stacked-rows" nodeset, while the columns share one "Knowledge"
 * nodeset. createNodeIndexMaps assigns row and column indices over all inputs, and
 * computeStackedMetaMatrix copies the edges with a row offset per meta-network. copyAttribute
 * depends on the maps and networkId left by compute, so compute must run first on the same
 * instance.
 */
package edu.cmu.casos.algorithms.metamatrix;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.util.NodeIndexMap;

import java.util.List;

public class CreateStackedMetaNetwork {
	private MetaMatrix result;
	private String networkId;
	private NodeIndexMap sourceNodeIndexMap;
	private NodeIndexMap targetNodeIndexMap;
	
	/**
	 * An empty list returns an empty meta-network without building the index maps.
	 */
	public MetaMatrix compute(String networkId, List<MetaMatrix> metaMatrices) throws Exception {
		this.networkId = networkId;
		this.result = new MetaMatrix();
		if (metaMatrices.isEmpty()) {
			return this.result;
		}
		createNodeIndexMaps(metaMatrices);
		computeStackedMetaMatrix(metaMatrices);
		return this.result;
	}

	private void computeStackedMetaMatrix(List<MetaMatrix> matrices) throws Exception {
		// The block width is the number of row ids in the map after all inputs have been added.
		// For example, 3 row ids and 2 meta-networks give 6 stacked rows.
		int sourceSize = sourceNodeIndexMap.size();
		int targetSize = targetNodeIndexMap.size();
		int totalSourceSize = sourceSize * matrices.size();
		Nodeset sourceNodeset = result.createNodeset("stacked-rows", "Agent", totalSourceSize);
		Nodeset targetNodeset = result.createNodeset("Knowledge", "Knowledge", targetSize);
		Graph g = result.createGraph(this.networkId, sourceNodeset, targetNodeset);
		
		int matrixIndex=0;
		for (MetaMatrix m : matrices) {
			Graph g2 = getGraph(m);
			int sourceOffset = matrixIndex * sourceSize;
			for (Edge e : (Iterable<Edge>) (Iterable) g2.getLinks()) {
				Integer sourceNodeIndex = sourceNodeIndexMap.getIndex(e.getSourceId());
				Integer targetNodeIndex = targetNodeIndexMap.getIndex(e.getTargetId());
				// The row is the id's index plus the block offset. With 3 row ids, a node at index
				// 1 in the second meta-network (matrixIndex 1) lands on row 1 + 3 = 4. Column
				// indices are shared across all blocks.
				g.createEdge(sourceNodeset.getNode(sourceNodeIndex + sourceOffset), targetNodeset.getNode(targetNodeIndex));
			}
			matrixIndex++;
		}
	}

	private void createNodeIndexMaps(List<MetaMatrix> metaMatrices) throws Exception {
		sourceNodeIndexMap = new NodeIndexMap();
		targetNodeIndexMap = new NodeIndexMap();
		for (MetaMatrix m : metaMatrices) {
			Graph g2 = getGraph(m);
			for (OrgNode n : g2.getSourceNodeset().getNodes()) sourceNodeIndexMap.put(n.getId());
			for (OrgNode n : g2.getTargetNodeset().getNodes()) targetNodeIndexMap.put(n.getId());
		}
	}

	/**
	 * Every input must contain the network with this id, and the first one missing it throws.
	 */
	private Graph getGraph(MetaMatrix m) throws Exception {
		Graph g2 = m.getGraph(networkId);
		if (g2 == null) {
			throw new Exception("Meta-Network " + m.getId() + " does not contain network to stack.");
		}
		return g2;
	}

	/**
	 * The value is read from each stacked row node and written as a number property onto the
	 * matching row node of the input meta-network, using the same offset as compute. Rows whose
	 * stacked node lacks the attribute are skipped.
	 */
	public void copyAttribute(MetaMatrix stackedMetaNetwork, String attributeName, List<MetaMatrix> metaNetworks) throws Exception {
		if (metaNetworks.isEmpty()) {
			return;
		}
		
		int sourceSize = sourceNodeIndexMap.size();
		Graph resultGraph = stackedMetaNetwork.getGraph(networkId);
		if (resultGraph == null) {
			throw new Exception("Stacked meta-network does not contain a network " + this.networkId);
		}
		Nodeset resultRowNodeset = resultGraph.getSourceNodeset();
		int matrixIndex=0;
		for (MetaMatrix m : metaNetworks) {
			Graph g = getGraph(m);
			int sourceOffset = matrixIndex * sourceSize;
			IPropertyIdentity attrType = g.getSourceNodeset().getOrCreatePropertyIdentity(attributeName, IPropertyIdentity.Type.NUMBER, true);
			for (OrgNode n : (Iterable<OrgNode>) (Iterable) g.getSourceNodeset().getNodes()) {
				int resultIndex = sourceNodeIndexMap.getIndex(n.getId()) + sourceOffset;
				OrgNode resultNode = resultRowNodeset.getNode(resultIndex);
				IProperty attr = resultNode.getProperty(attributeName);
				if (attr!= null) {
					n.addProperty(attrType, attr.getValue());
				}
			}
			matrixIndex++;
		}
	}
}
