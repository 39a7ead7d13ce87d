/*
 * Builds one network that stacks the same unimodal network from several meta-networks, with one
 * block of rows per input, and can copy a node property back out of those stacked rows. compute
 * records the network id and then calls createNodeIndexMap, which gives each distinct source-node
 * id a row index shared by all inputs. computeStackedMetaMatrix then copies every link into the
 * block for its input. copyAttribute reuses the index map and network id left by compute, so
 * compute must run first on the same instance.
 */
package edu.cmu.casos.metamatrix.algorithms;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.metamatrix.PropertyIdentityContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateStackedMetaNetwork {

  /**
   * Holds the meta-network built by the latest compute call, which replaces it.
   */
  private MetaMatrix result;
  private String networkId;
  /**
   * Maps a node id to its row within one block; filled by createNodeIndexMap and read by both
   * computeStackedMetaMatrix and copyAttribute.
   */
  private NodeIndexMap nodeIndexMap;

  public MetaMatrix compute(String networkId, List<MetaMatrix> metaNetworks) throws Exception {
    this.networkId = networkId;
    result = new MetaMatrix();
    // With no inputs the result stays empty and the index map is not built.
    if (metaNetworks.isEmpty()) return result;
    this.createNodeIndexMap(metaNetworks);
    this.computeStackedMetaMatrix(metaNetworks);
    return result;
  }

  private void computeStackedMetaMatrix(List<MetaMatrix> metaNetworks) throws Exception {
    // Compute the total number of agents
    int numAgentsInOneTimeSlice = this.nodeIndexMap.size();
    // Example: 3 distinct agents and 2 inputs give 6 stacked rows, while the columns keep one node
    // per distinct agent.
    int numAgents = numAgentsInOneTimeSlice * metaNetworks.size();
    Nodeset sourceNodeset = result.createNodeset("stacked-rows", "Agent", numAgents);
    Nodeset targetNodeset = result.createNodeset("Knowledge", "Knowledge", numAgentsInOneTimeSlice);
    Graph resultGraph = result.createGraph(networkId, sourceNodeset, targetNodeset);
    int metaNetworkCount = 0;
    for (MetaMatrix metaMatrix : metaNetworks) {
      Graph graph = getGraph(metaMatrix);
      // Each input gets its own block. The second input (count 1), with 3 agents per block, starts
      // at row 3, so its node with index 1 lands in row 4; the column index is used unshifted.
      int rowOffset = metaNetworkCount * numAgentsInOneTimeSlice;
      for (Edge link : graph.getLinks()) {
        // getIndex throws when an endpoint id was not among any input's source nodes.
        Integer sourceAgentIndex = this.nodeIndexMap.getIndex(link.getSourceId());
        Integer targetAgentIndex = this.nodeIndexMap.getIndex(link.getTargetId());
        resultGraph.createEdge(sourceNodeset.getNode(sourceAgentIndex + rowOffset),
          targetNodeset.getNode(targetAgentIndex));
      }
      metaNetworkCount++;
    }
  }
  
  private NodeIndexMap createNodeIndexMap(List<MetaMatrix> metaNetworks) throws Exception {
    this.nodeIndexMap = new NodeIndexMap();
    for (MetaMatrix metaMatrix : metaNetworks) {
      Graph graph = getGraph(metaMatrix);
      // Ids are numbered in first-seen order across all inputs, so a node present in several
      // inputs keeps the same index in every block.
      nodeIndexMap.getOrCreateIndex(graph.getSourceNodeClass());
    }
    return nodeIndexMap;
  }
  
  private Graph getGraph(MetaMatrix metaMatrix) throws Exception {
    Graph graph = metaMatrix.getGraph(networkId);
    // Both the compute and copyAttribute paths reject an input that lacks the network or whose
    // network is not square.
    if (graph == null) throw new Exception("Meta-Network " + metaMatrix.getId() + " does not contain network to stack.");
    if (!graph.isSquare()) throw new Exception("Network must be unimodal");
    return graph;
  }

  public void copyAttribute(MetaMatrix result, String attributeName, List<MetaMatrix> metaNetworks) throws Exception {
    if (metaNetworks.isEmpty()) return;
    int numAgentsInOneTimeSlice = this.nodeIndexMap.size();
    Graph resultGraph = result.getGraph(networkId);
    if (resultGraph == null) throw new Exception("Stacked meta-network does not contain a network " + networkId);
    Nodeset sourceNodeset = resultGraph.getSourceNodeClass();
    int metaNetworkCount = 0;
    for (MetaMatrix metaMatrix : metaNetworks) {
      Graph graph = getGraph(metaMatrix);
      int rowOffset = metaNetworkCount * numAgentsInOneTimeSlice;
      Nodeset nodeset = graph.getSourceNodeClass();
      IPropertyIdentity propertyIdentity = nodeset.getPropertyIdentity(attributeName);
      if (propertyIdentity == null) {
        propertyIdentity = nodeset.addPropertyIdentity(new PropertyIdentityContainer.PropertyIdentity(attributeName, IPropertyIdentity.Type.NUMBER, true));
      }
      // Each source node of this input finds its stacked row by the same index plus the block
      // offset. If that row has the property, its value is written onto the input node under a
      // property identity, which is added as a numeric one when the nodeset lacked it.
      for (OrgNode fromNode : graph.getSourceNodeClass().getNodeList()) {
        Integer index = nodeIndexMap.getIndex(fromNode.getId());
        OrgNode toNode = sourceNodeset.getNode(index + rowOffset);
        Property property = toNode.getProperty(attributeName);
        // Rows without the attribute leave the input node unchanged.
        if (property == null) continue;
        fromNode.addProperty(propertyIdentity, property.getValue());
      }
      metaNetworkCount++;
    }
  }

  private class NodeIndexMap {

    private final Map<String, Integer> nodeIndexMap = new HashMap<String, Integer>();

    public NodeIndexMap() {}
    
    public NodeIndexMap(Nodeset nodeset) { getOrCreateIndex(nodeset); }
    
    /**
     * Unlike getOrCreateIndex, this never adds ids, so looking up an unknown id throws an
     * exception.
     */
    public Integer getIndex(String id) throws Exception {
      Integer index = nodeIndexMap.get(id);
      if (index == null) throw new Exception("Could not find an index for " + id);
      return index;
    }
    
    public Integer getOrCreateIndex(String id) {
      Integer index = nodeIndexMap.get(id);
      if (index == null) {
        // The next index equals the current size, so ids get 0, 1, 2 in insertion order. For
        // example, "a" then "b" gives 0 and 1, and "a" again returns 0.
        index = nodeIndexMap.size();
        nodeIndexMap.put(id, nodeIndexMap.size());
      }
      return index;
    }

    public void getOrCreateIndex(Nodeset nodeset) { for (OrgNode node : nodeset.getNodeList()) getOrCreateIndex(node.getId()); }
    public int size() { return nodeIndexMap.size(); }
  }
}
