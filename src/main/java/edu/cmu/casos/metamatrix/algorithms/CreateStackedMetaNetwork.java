package edu.cmu.casos.metamatrix.algorithms;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates a meta-network by stacking networks of the same type from a list of meta-networks
 */
public class CreateStackedMetaNetwork {
	private MetaMatrix result;
	private String networkId;
	private NodeIndexMap sourceNodeIndexMap;
	private NodeIndexMap targetNodeIndexMap;


	/**
	 * Computes and returns the stacked meta-network. Contains the nodesets
	 * "stacked-rows" and "Knowledge" and the one network passed in with id 'networkId'.
	 * @param networkId the ID of the network type to stack.
	 * @param list the list of meta-networks
	 * @return a meta-network with one network of the given type.
	 * @throws Exception if the given networkId does not exist in one of the meta-networks in the list.
	 */
	public MetaMatrix compute(String networkId, List<MetaMatrix> list) throws Exception {
		// The network id is kept in a field because copyAttribute reuses it, together with the
		// index maps built here, so it must be called on the same instance after compute.
		this.networkId = networkId;
		result = new MetaMatrix();
		// An empty list yields an empty meta-network with no nodesets and no network, and the
		// index maps stay as they were.
		if (list.isEmpty()) {
			return result;
		}
		// The index maps must cover every node of every input first, because their sizes fix the
		// stacked nodeset sizes and the offsets.
		createNodeIndexMaps(list);
		computeStackedMetaMatrix(list);
		return result;
	}

	private void computeStackedMetaMatrix(List<MetaMatrix> list) throws Exception {
		int numberOfSourceNodes = sourceNodeIndexMap.size();
		int numberOfTargetNodes = targetNodeIndexMap.size();
		// Each input gets its own block of rows. For example, 3 distinct source nodes and 4
		// meta-networks give 12 stacked rows.
		int numberOfStackedSourceNodes =  numberOfSourceNodes * list.size();
		Nodeset sourceNodeset = result.createNodeset("stacked-rows", "Agent", numberOfStackedSourceNodes);
		Nodeset targetNodeset = result.createNodeset("Knowledge", "Knowledge", numberOfTargetNodes);
		Graph graph = result.createGraph(networkId, sourceNodeset, targetNodeset);
		int networkNumber = 0;
		for (MetaMatrix metaMatrix : list) {
			Graph sourceGraph = getGraph(metaMatrix);
			// The block for input k starts at k times the number of source nodes, so with 3 source
			// nodes the third input (k = 2) uses rows 6 to 8.
			int nodeOffset = networkNumber * numberOfSourceNodes;
			for (Edge edge : sourceGraph.getLinks()) {
				Integer sourceIndex = sourceNodeIndexMap.getIndex(edge.getSourceId());
				Integer targetIndex = targetNodeIndexMap.getIndex(edge.getTargetId());
				// Target nodes are shared by all inputs, so only the source index is shifted. An
				// edge whose node id is missing from a map throws.
				graph.createEdge(sourceNodeset.getNode(sourceIndex + nodeOffset), targetNodeset.getNode(targetIndex));
			}
			networkNumber++;
		}
	}

	private void createNodeIndexMaps(List<MetaMatrix> list) throws Exception {
		sourceNodeIndexMap = new NodeIndexMap();
		targetNodeIndexMap = new NodeIndexMap();
		for (MetaMatrix metaMatrix : list) {
			Graph network = getGraph(metaMatrix);
			// Ids are indexed in first-seen order across all inputs, so a node id maps to the same
			// row position in every block, even if some inputs lack that node.
			sourceNodeIndexMap.getOrCreateIndex(network.getSourceNodeClass());
			targetNodeIndexMap.getOrCreateIndex(network.getTargetNodeClass());
		}
	}

	private Graph getGraph(MetaMatrix metaMatrix) throws Exception {
		Graph network = metaMatrix.getGraph(networkId);
		if (network == null) {
			throw new Exception("Meta-Network " + metaMatrix.getId() + " does not contain network to stack.");
		}
		return network;
	}

	/**
	 * Copies an attribute from the nodes of the stacked meta-network back to the source nodes of the input meta-networks.
	 * The first set of stacked nodes is copied to the first meta-network, the second to the second...
	 * @param stackedMetaNetwork the input meta-network in stacked form.
	 * @param propertyName the name of the attribute to copy.
	 * @param list the list of MetaMatrix objects that were stacked to form stackedMetaNetwork
	 * @throws Exception if the network could not be stacked or nodes do not match.
	 */
	public void copyAttribute(MetaMatrix stackedMetaNetwork, String propertyName, List<MetaMatrix> list) throws Exception {
		if (list.isEmpty()) {
			return;
		}
		// This relies on sourceNodeIndexMap from the last compute call, so the list must be the
		// same, in the same order, as the one that was stacked.
		int numberOfSourceNodes = sourceNodeIndexMap.size();
		Graph stackedNetwork = stackedMetaNetwork.getGraph(networkId);
		if (stackedNetwork == null) {
			throw new Exception("Stacked meta-network does not contain a network " + networkId);
		}
		Nodeset stackedSourceNodeclass = stackedNetwork.getSourceNodeClass();
		int networkNumber = 0;
		for (MetaMatrix metaMatrix : list) {
			Graph sourceGraph = getGraph(metaMatrix);
			int nodeOffset = networkNumber * numberOfSourceNodes;
			Nodeset sourceNodeClass = sourceGraph.getSourceNodeClass();
			IPropertyIdentity propertyIdentity = sourceNodeClass.getPropertyIdentity(propertyName);
			// A missing attribute is declared as a NUMBER property identity on each input's source
			// nodeset before any values are copied into it.
			if (propertyIdentity == null) {
				propertyIdentity = sourceNodeClass.addPropertyIdentity(
						new PropertyIdentity(
								propertyName,
								IPropertyIdentity.Type.NUMBER,
								true));
			}
			for (OrgNode node : sourceGraph.getSourceNodeClass().getNodeList()) {
				// The offset formula matches computeStackedMetaMatrix, so node k of input n reads
				// row index(k) + n times the number of source nodes.
				IProperty property = stackedSourceNodeclass.getNode(sourceNodeIndexMap.getIndex(node.getId()) + nodeOffset).getProperty(propertyName);
				// Stacked rows with no value for the attribute leave the source node unchanged
				// rather than clearing it.
				if (property == null) {
					continue;
				}
				node.addProperty(propertyIdentity,property.getValue());
			}
			networkNumber++;
		}
	}

	/**
	 * Assigns dense indices 0..n-1 to node ids in insertion order. Duplicate ids keep their first
	 * index.
	 */
	private class NodeIndexMap {
		private final Map<String,Integer> nodeIndexMap = new HashMap<String, Integer>();

		public NodeIndexMap() {}

		public NodeIndexMap(Nodeset nodeset) {
			for (OrgNode node : nodeset.getNodeList()) {
				getOrCreateIndex(node.getId());
			}
		}

		public Integer getIndex(String nodeId) throws Exception {
			Integer index = nodeIndexMap.get(nodeId);
			if (index == null) {
				throw new Exception("Could not find an index for " + nodeId);
			}
			return index;
		}

		public Integer getOrCreateIndex(String nodeId) {
			Integer index = nodeIndexMap.get(nodeId);
			if (index == null) {
				// The new index equals the map size before insertion, which is the same value that
				// put stores.
				index = nodeIndexMap.size();
				nodeIndexMap.put(nodeId, nodeIndexMap.size());
			}
			return index;
		}

		public void getOrCreateIndex(Nodeset nodeset) {
			for (OrgNode node : nodeset.getNodeList()) {
				getOrCreateIndex(node.getId());
			}
		}

		public int size() {
			return nodeIndexMap.size();
		}
	}
}
