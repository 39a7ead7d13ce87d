package edu.cmu.casos.ora.gui.mainview.componentanalysis;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NodeMap {
  private final Map<OrgNode, Integer> indexMap = new HashMap<OrgNode, Integer>();
  
  private final List<OrgNode> nodeList = new ArrayList<OrgNode>();
  
  /**
   * Create an empty node map.
   */
  
  public NodeMap() {    
  }
  
  /**
   * Create a node map from the collection of nodesets.
   * 
   * @param nodesets the collection of nodesets.
   */
  
  public NodeMap(Collection<Nodeset> nodesets) {
    initialize(nodesets);
  }
  
  /** 
   * Initialize map with collection of nodesets.
   * 
   * @param nodesets the collection of nodesets.
   */
  
  public void initialize(Collection<Nodeset> nodesets) {
    indexMap.clear();
    nodeList.clear();

    int index = 0;
    
    for (Nodeset nodeset : nodesets) {
      for (OrgNode node : nodeset.getNodes()) {
        // Indices follow the nodeset iteration order and then node order. If one node appears
        // twice, the map keeps its later index while the list holds it twice.
        indexMap.put(node, index++);
        nodeList.add(node);
      }
    }
  }
  
  /** 
   * Get the index of the specified node.
   * 
   * @param node the node.
   * 
   * @return the index of the specified node.
   */
  
  public Integer getIndex(OrgNode node) {
    return indexMap.get(node);
  }

  /** 
   * Get the node at the specified index.
   * 
   * @param index the node index.
   * 
   * @return the node at the specified index.
   */
  
  public OrgNode getNode(int index) {
    return nodeList.get(index);
  }
  
  /**
   * Get the number of nodes in the map.
   * 
   * @return the number of nodes in the map.
   */
  
  public int size() {
    // This counts distinct nodes, so it is smaller than the list length when a node is repeated,
    // and getNode(size() - 1) need not be the last entry.
    return indexMap.size();
  }
}
