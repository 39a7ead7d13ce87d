package edu.cmu.casos.dataimport.filter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * On definition graphs, keeps only edges whose two endpoints have the same component index. On
 * adjacency graphs, keeps edges with at least one indexed endpoint. Edges on all other graphs are
 * rejected.
 */
public class ComponentImporterFilter extends GraphImporterFilter {

  /**
   * Maps nodeset id to node id to component index. Negative indexes are refused.
   */
  class NodeComponentIndexMap {
    private final Map<String, Map<String, Integer>> map = new HashMap<String, Map<String, Integer>>();

    public void put(String nodesetId, String nodeId, int index) throws IllegalArgumentException {
      if (index < 0) {
        throw new IllegalArgumentException("Component index must be >= 0");
      }
      Map<String, Integer> nodeComponentMap = map.get(nodesetId);
      if (nodeComponentMap == null) {
        nodeComponentMap = new HashMap<String, Integer>();
        map.put(nodesetId, nodeComponentMap);
      }
      nodeComponentMap.put(nodeId, index);
    }

    public Integer get(String nodesetId, String nodeId) {
      final Map<String, Integer> nodeComponentMap = map.get(nodesetId);
      if (nodeComponentMap == null) {
        return null;
      }
      return nodeComponentMap.get(nodeId);
    }
  }

  private final NodeComponentIndexMap nodeComponentIndexMap = new NodeComponentIndexMap();

  private final Set<String> definitionGraphs = new HashSet<String>();
  private final Set<String> adjacentGraphs = new HashSet<String>();

  /**
   * Add a graph to be used to define the components to be extracted.
   * @param graphId Id of graph to accept
   * @param sourceNodesetId Id of source nodeset for graph
   * @param targetNodesetId Id of target nodeset for graph
   */
  public void addDefinitionGraph(String graphId, String sourceNodesetId, String targetNodesetId) {
    this.addAcceptNodeset(sourceNodesetId);
    this.addAcceptNodeset(targetNodesetId);
    this.addAcceptGraph(graphId, sourceNodesetId, targetNodesetId);

    this.definitionGraphs.add(graphId);
  }

  /**
   * Add a graph to be used to define the adjacencies that will be extracted.
   * @param graphId Id of graph to accept
   * @param sourceNodesetId Id of source nodeset for graph
   * @param targetNodesetId Id of target nodeset for graph
   */
  public void addAdjacencyGraph(String graphId, String sourceNodesetId, String targetNodesetId)
      throws Exception {
    // Only this direction is checked. A graph added here first can still be added later as a
    // definition graph.
    if (this.definitionGraphs.contains(graphId)) {
      throw new Exception("Adajcent graphs cannot be definition graphs.");
    }

    this.addAcceptNodeset(sourceNodesetId);
    this.addAcceptNodeset(targetNodesetId);
    this.addAcceptGraph(graphId, sourceNodesetId, targetNodesetId);

    this.adjacentGraphs.add(graphId);
  }

  /**
   * @param nodesetId Id of nodeset for this node
   * @param nodeId Id of this node
   * @param index Component number
   */
  public void setComponentIndex(String nodesetId, String nodeId, int index) {
    this.nodeComponentIndexMap.put(nodesetId, nodeId, index);
  }

  /**
   * @param nodesetId Id of nodeset containing the node
   * @param nodeId Id of node on graph
   * @return Returns null if the node index is not found.
   */
  private Integer getComponentIndex(String nodesetId, String nodeId) {
    return this.nodeComponentIndexMap.get(nodesetId, nodeId);
  }

  @Override
  public boolean acceptNode(String nodesetId, String nodeId) {
    // Nodes are filtered by nodeset alone. The component index never removes a node, and per-node
    // filters are bypassed.
    return super.acceptNodeset(nodesetId);
  }

  @Override
  public boolean acceptEdge(String graphId, String sourceNodeId, String targetNodeId, float weight) {
    // The weight filter is applied before any component test.
    if (!super.acceptEdge(graphId, sourceNodeId, targetNodeId, weight)) {
      return false;
    }

    // Nodeset ids come from addAcceptGraph. A graph registered some other way finds no index for
    // either endpoint.
    final Integer i = this.getComponentIndex(this.getSourceNodesetId(graphId), sourceNodeId);
    final Integer j = this.getComponentIndex(this.getTargetNodesetId(graphId), targetNodeId);

    if (this.definitionGraphs.contains(graphId)) {
      if (i == null || j == null) {
        return false;
      }
      // equals is used because == on boxed Integers compares identity outside the small cached
      // range.
      return i.equals(j);
    }

    if (this.adjacentGraphs.contains(graphId)) {
      // Keeping edges with one indexed endpoint brings in the neighbours of the extracted
      // components.
      return i != null || j != null;
    }

    return false;

  }

}
