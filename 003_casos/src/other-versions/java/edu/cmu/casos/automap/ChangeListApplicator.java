package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.algorithms.UnionMetaMatrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * ChangeListApplicator applies a ChangeList to a MetaMatrix.
 * <p> 
 * <b>Usage</b><br>
 * To use, instantiate a ChangeListApplicator.  Then, call the run() method with a ChangeList
 * and MetaMatrix.  The changes are applied in this order:
 * <ol><li>the add nodes are added to the corresponding nodesets, which are created if needed;</li>
 * <li>the nodes corresponding to each deleted node and to its incoming neighbors are removed;</li>
 * <li>the node types of the isolate nodes are applied;</li>
 * <li>the merges are applied, then the splits, and finally the nodes corresponding
 * to the split nodes are removed.</li>
 * </ol>
 */
public class ChangeListApplicator {
  
  /**
   * Performs the merges and splits.
   */
  protected final MergeAlgorithm mergeAlgorithm = new MergeAlgorithm();
  
  /**
   * Statistics on the changes.
   */
  protected final ChangeListApplicatorStats stats = new ChangeListApplicatorStats();
  
  /**
   * Determines whether the add nodes should be created.
   */
  private boolean createAddNodes = true;
  
  /**
   * Determines whether the missing add nodes and nodesets should be created.
   * 
   * @return True if the add nodes should be created.
   */
  public boolean isCreateAddNodes() {
    return createAddNodes;
  }

  /**
   * Sets whether the add nodes and nodesets should be created.
   * 
   * @param createAddNodes True if the addNodes should be created.
   */
  public void setCreateAddNodes(boolean createAddNodes) {
    this.createAddNodes = createAddNodes;
  }
  
  /**
   * Runs all the changes in a ChangeList on a MetaMatrix.  Events of the
   * MetaMatrix are disabled while the changes are applied and a single
   * change event is fired afterwards.
   * 
   * @param changes the transformations to apply
   * @param metaMatrix the matrix to apply the transformation.
   */
  public void run(final ChangeList changes, final MetaMatrix metaMatrix) throws Exception {

    try {
      
      // Keep track of how long it takes.
      stats.reset(metaMatrix);
      
      // Events stay off while every change is applied, so listeners see one change event at the
      // end rather than one per node.
      metaMatrix.setEnableEvents(false);
      applyChanges(changes, metaMatrix);
      
      // Keep track of how long it takes.
      stats.stop(metaMatrix);
    } finally {
      // Runs even when a change throws, so the matrix never stays with events disabled; listeners
      // then get a change event for whatever part was applied before the failure.
      metaMatrix.setEnableEvents(true);
      metaMatrix.fireChangeEvent();
    }
  }

  public ChangeListApplicatorStats getChangeStats() {
    return stats;
  }
  
  /**
   * Applies the ChangeList to the MetaMatrix: adds, deletes, isolates,
   * then merges and splits.
   * 
   * @param changes the ChangeList controlling the translation.
   * @param metaMatrix the current MetaMatrix to apply the changes to.
   * @throws Exception if the MetaMatrix could not be correctly changed.
   */
  protected void applyChanges(final ChangeList changes, final MetaMatrix metaMatrix)
      throws Exception {
        
    // Union of the node types of both matrices.
    final UnionMetaMatrix.MetaMatrixUnionTypes unionTypes = new UnionMetaMatrix.MetaMatrixUnionTypes();
    // Both matrices feed the same union; the result is never read after this method.
    unionTypes.add(metaMatrix);
    unionTypes.add(changes.getMetaMatrix());
    // Merges keep the reduced form only when the target matrix is already in reduced form, so
    // applying a change list does not switch its form.
    mergeAlgorithm.setKeepReducedForm(AutomapUtilities.isReducedForm(metaMatrix));
    
    // Order matters: adds come first so later merges can target the new nodes, deletes run before
    // isolates so removed nodes get no node type, and merges and splits run last on the final set
    // of nodes.
    applyAdds(changes, metaMatrix);
    applyDeletes(changes, metaMatrix);
    applyIsolates(changes, metaMatrix);
    applyMergesAndSplits(changes, metaMatrix);
  }
  
  /**
   * Adds the "add nodes" to the metaMatrix.
   * 
   * @param changes the translation object.
   * @param metaMatrix the MetaMatrix to apply the changes to.
   * @throws Exception if a nodeset could not be created.
   */
  protected void applyAdds(final ChangeList changes, final MetaMatrix metaMatrix) throws Exception {
    // Each add node is looked up by its nodeset id, type and node id, and created only if missing
    // and createAddNodes is set, so a duplicate add leaves one node and counts at most once.
    for (final OrgNode orgNode : changes.getAddNodes()) {
      final OrgNode node = createAddNodes ? getOrCreateCorrespondingNode(orgNode, metaMatrix)
          : metaMatrix.getMatchingNode(orgNode);
      if (node == null) {
        continue;
      }
      // addCount grows only when setMetaType reports a change, so an add node that already exists
      // with the same type is not counted.
      if (AutomapUtilities.setMetaType(node, getResultNodeType(orgNode))) {
        stats.addCount += 1;
      }
    }
  }
  
  /**
   * Removes the nodes corresponding to each deleted node and to the
   * neighbors on its incoming edges from the metaMatrix.
   * 
   * @param changes the translation object.
   * @param metaMatrix the MetaMatrix to apply the changes to.
   * @throws Exception if a node could not be removed.
   */
  protected void applyDeletes(final ChangeList changes, final MetaMatrix metaMatrix) throws Exception {
    final AllCorrespondingNodes correspondingNodes = new AllCorrespondingNodes(metaMatrix);
    
    for (final OrgNode node : changes.getDeleteNodes()) {
      // The neighbors on the incoming edges of a deleted node are removed as well as the node
      // itself, and each removal adds one to deleteCount.
      for (final Object neighbor : node.getNeighborNodesFromIncomingEdge()) {
        // compute returns the one shared list, so it must be fully iterated before the next
        // compute call; nesting two compute loops on one instance would clear the outer list.
        for (final OrgNode secondaryNode : correspondingNodes.compute((OrgNode) neighbor)) {
          metaMatrix.removeNode(secondaryNode);
          stats.deleteCount += 1;
        }
      }
      for (final OrgNode primaryNode : correspondingNodes.compute(node)) {
        metaMatrix.removeNode(primaryNode);
        stats.deleteCount += 1;
      }
    }
  }
  
  /**
   * Applies the merges, then the splits, and finally removes the nodes
   * corresponding to the split nodes.
   * 
   * @param changes the translation object.
   * @param metaMatrix the MetaMatrix to apply the changes to.
   * @throws Exception if a merge or split could not be applied.
   */
  protected void applyMergesAndSplits(final ChangeList changes, final MetaMatrix metaMatrix) throws Exception {
    final AllCorrespondingNodes correspondingNodes = new AllCorrespondingNodes(metaMatrix);
    
    final List<Edge> splitList = new ArrayList<Edge>();
    // Merges whose source is a split node are held back, so every plain merge is applied before
    // any split.
    for (final Edge edge : changes.getMergeEdges()) {
      if (ChangeList.isSplitNode(edge.getSourceNode())) {
        splitList.add(edge);
      } else {
        applyMerge(edge.getSourceNode(), edge.getTargetNode(), metaMatrix, correspondingNodes);
      }
    }

    for (final Edge edge : splitList) {
      applyMerge(edge.getSourceNode(), edge.getTargetNode(), metaMatrix, correspondingNodes);
    }
    
    // The split nodes are removed only after all splits, since each split still reads its source
    // node through the matching lookup.
    for (final Object node : changes.getSplitNodes()) {
      for (final OrgNode node2 : correspondingNodes.compute((OrgNode) node)) {
        metaMatrix.removeNode(node2);
        stats.deleteCount += 1;
      }
    }
  }

  /**
   * Applies the node types to the isolate nodes.
   * 
   * @param changes the translation object.
   * @param metaMatrix the MetaMatrix to apply the changes to.
   * @throws Exception if a node type could not be determined.
   */
  protected void applyIsolates(final ChangeList changes, final MetaMatrix metaMatrix) throws Exception {
    // The lookup is built on the matrix after adds and deletes, so deleted nodes have no match and
    // are skipped.
    final AllCorrespondingNodes correspondingNodes = new AllCorrespondingNodes(metaMatrix);
    
    for (final OrgNode node : changes.getIsolateNodes()) {
      applyNodeType(node, metaMatrix, correspondingNodes);
    }
  }
  
  /**
   * Changes the node type of all the <code>metaMatrix</code> nodes corresponding
   * to the <code>node</code> to the node type of <code>node</code>.
   */
  private void applyNodeType(final OrgNode node, final MetaMatrix metaMatrix, AllCorrespondingNodes correspondingNodes) throws Exception {
    for (final OrgNode node2 : correspondingNodes.compute(node)) {
      if (AutomapUtilities.setMetaType(node2, getResultNodeType(node))) {
        stats.nodeTypeCount += 1;
      }
    }
  }
  
  /**
   * Merges (or splits, if the from node is a split node) every node corresponding
   * to the from node into the node corresponding to the to node, and sets the
   * node type of the result.
   * 
   * @param from the node to merge from.
   * @param to the node to merge to.
   * @param metaMatrix the MetaMatrix to merge them in.
   * @return the last resulting node, or null if there was no corresponding node.
   */    
  protected OrgNode applyMerge(final OrgNode from, final OrgNode to, final MetaMatrix metaMatrix,
      AllCorrespondingNodes correspondingNodes) throws Exception {
    // Stays null when the from node has no match in the matrix; with several matches only the last
    // result is returned.
    OrgNode result = null; 
    for (final OrgNode primaryNode : correspondingNodes.compute(from)) {
      if (ChangeList.isSplitNode(from)) {
        result = split(primaryNode, to);
      } else {
        result = merge(primaryNode, to);
      }
      // The type of the to node wins; the from node's type is used only when the to node has none.
      if (AutomapUtilities.setMetaType(result, getResultNodeType(from, to))) {
        stats.nodeTypeCount += 1;
      }
    }
    return result;
  }
  
  /**
   * Fills the list with the node of the matrix matching the given node, if any.
   */
  protected void getAllCorrespondingNodes(final OrgNode node, final MetaMatrix matrix, 
      final List<OrgNode> correspondingNodes) {
    // The list is cleared first, so it holds at most one node: the matching node, or nothing when
    // there is no match.
    correspondingNodes.clear();
    final OrgNode correspondingNode = matrix.getMatchingNode(node);
    if (correspondingNode != null) {
      correspondingNodes.add(correspondingNode);
    }
  }
  
  /**
   * Returns the node in the matrix with the same nodeset id, type and node id as the given node,
   * creating the nodeset and the node if needed.
   */
  protected OrgNode getOrCreateCorrespondingNode(final OrgNode node, 
      final MetaMatrix metaMatrix) throws Exception {
    final Nodeset correspondingNodeset = 
        metaMatrix.getOrCreateNodeClass(node.getContainer().getId(), node.getContainer().getType());
    // A null nodeset is turned into an exception so callers never get a node without a nodeset.
    if (correspondingNodeset == null) {
      throw new Exception("Could not create a nodeset with id = " + node.getContainer().getId() + 
          " and type = " + node.getContainer().getType());
    }
    return correspondingNodeset.getOrCreateNode(node.getId());
  }
   
  /**
   * Returns the meta type for the result of a merge: the node type of the to node
   * if it has one, else the node type of the from node, else NONE.
   * 
   * @param fromNode the from node.
   * @param toNode the to node.
   * @return the meta type of the merged node.
   */
  protected AutomapConstants.MetaType getResultNodeType(final OrgNode fromNode,
      final OrgNode toNode) {
    final String type1 = ChangeList.getNodeTypeString(toNode);
    if (type1 != null) {
      return AutomapConstants.MetaType.parseByFirstLetter(type1);
    } else {
      final String type = ChangeList.getNodeTypeString(fromNode);
      if (type != null) {
        return AutomapConstants.MetaType.parseByFirstLetter(type);
      } else {
        return AutomapConstants.MetaType.NONE;
      }
    }
  }

  /**
   * Returns the meta type for a node.  Add nodes use their current node type;
   * other nodes use their node type, falling back to the current node type.
   * 
   * @param node the node of the change list.
   * @return the meta type, or NONE if no type is given.
   */
  protected AutomapConstants.MetaType getResultNodeType(final OrgNode node) throws Exception {
    // This local is never used.
    Nodeset nodeset = null;
    final String type;
    // For an add node only its current type counts; for other nodes the current type is a fallback
    // when no node type is given.
    if (ChangeList.isAddNode(node)) {
      type = ChangeList.getCurrentNodeTypeString(node);
    } else {
      String type1 = ChangeList.getNodeTypeString(node);
      if (type1 == null) {
        type1 = ChangeList.getCurrentNodeTypeString(node);
      }
      type = type1;
    }
    // Only the first letter of the type string decides the meta type; a null type gives NONE.
    return (type ==  null) ? AutomapConstants.MetaType.NONE : 
      AutomapConstants.MetaType.parseByFirstLetter(type);
  }

  private OrgNode mergeOrSplit(final OrgNode primaryNode, final OrgNode toNode, final boolean isMerge) throws Exception {
    // The target node is created in the matrix of the primary node when it does not exist yet, so
    // a merge can point at a node that is not in the matrix.
    final OrgNode secondaryNode = getOrCreateCorrespondingNode(toNode, primaryNode.getMetaMatrix());
    // The same merge call does both jobs; the flag is true for a merge and false for a split.
    mergeAlgorithm.merge(primaryNode, secondaryNode, isMerge);
    return secondaryNode;
  }

  private OrgNode merge(final OrgNode primaryNode, final OrgNode toNode) throws Exception {
    stats.mergeCount += 1;
    return mergeOrSplit(primaryNode, toNode, true);
  }

  private OrgNode split(final OrgNode primaryNode, final OrgNode toNode) throws Exception {
    stats.splitCount += 1;
    return mergeOrSplit(primaryNode, toNode, false);
  }

  /**
   * Internally used to compute all the corresponding nodes of a node
   * removing a need to keep recreating a list.
   *
   */
  protected class AllCorrespondingNodes {
  
    private final MetaMatrix metaMatrix;
    /**
     * One list is reused for every lookup, so a list returned by compute is valid only until the
     * next compute call.
     */
    private final List<OrgNode> list = new ArrayList<OrgNode>();
    
    AllCorrespondingNodes(final MetaMatrix metaMatrix) {
      this.metaMatrix = metaMatrix;
    }
    
    List<OrgNode> compute(final OrgNode node) {
      list.clear();
      getAllCorrespondingNodes(node, metaMatrix, list);
      return list;
    }
  }
  
  /**
   * Holds the same fields and logic as ChangeListApplicatorStats.
   */
  public static class ChangeStats {
    
    public long startTime;
    public int addCount = 0;
    public int mergeCount = 0;
    public int deleteCount = 0;
    public int splitCount = 0;
    public int nodeTypeCount = 0;
    public long endTime;
    public Map<Nodeset, Integer> nodesetSizeMap = new TreeMap<Nodeset, Integer>();
    public StringBuilder messageLog = new StringBuilder();
    
    public ChangeStats() {
      // Default constructor.
    }
    
    public ChangeStats(final ChangeStats other) {
      addCount = other.addCount;
      mergeCount = other.mergeCount;
      splitCount = other.splitCount;
      deleteCount = other.deleteCount;
      nodeTypeCount = other.nodeTypeCount;
      messageLog = new StringBuilder(other.messageLog);
      // The copy is a HashMap, while new instances use a TreeMap.
      nodesetSizeMap = new HashMap<Nodeset, Integer>(other.nodesetSizeMap);
      startTime = other.startTime;
      endTime = other.endTime;
    }
    
    public void add(final ChangeStats other) {
      addCount += other.addCount;
      mergeCount += other.mergeCount;
      splitCount += other.splitCount;
      deleteCount += other.deleteCount;
      nodeTypeCount += other.nodeTypeCount;
      messageLog.append(other.messageLog);
    }
    
    public boolean isSuccess() {
      // Success means nothing was logged, whatever the counters say.
      return messageLog.length() == 0;
    }
    
    public void reset(MetaMatrix metaMatrix) {
      startTime = System.currentTimeMillis();
      
      nodeTypeCount = 0;
      splitCount = 0;
      deleteCount = 0;
      mergeCount = 0;
      addCount = 0;
      nodesetSizeMap.clear();
      for (final Nodeset nodeset : metaMatrix.getNodesets()) {
        nodesetSizeMap.put(nodeset,  nodeset.getSize());
      }
      messageLog.setLength(0);
    }
    
    public void stop(MetaMatrix metaMatrix) {
      // Keep track of how long it takes.
      endTime = System.currentTimeMillis();
      for (final Nodeset nodeset : metaMatrix.getNodesets()) {
       Integer size = nodesetSizeMap.get(nodeset);
       if (size == null) {
         nodesetSizeMap.put(nodeset, nodeset.size());
       } else {
         // After stop, each entry holds the growth of a nodeset that was present at reset, for
         // example 10 nodes at reset and 13 at stop gives 3; a nodeset created during the run
         // holds its full size.
         nodesetSizeMap.put(nodeset, nodeset.getSize() - size);
       }
      }
    }
  }
}
