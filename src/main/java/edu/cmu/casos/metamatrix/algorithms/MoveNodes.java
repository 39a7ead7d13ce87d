package edu.cmu.casos.metamatrix.algorithms;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.ISource;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Moves nodes to another Nodeset.
 * 
 *
 */public class MoveNodes {
   
   private MetaMatrix metaMatrix;  // metamatrix of the source nodeset
   
   /** Nodes to move */
   private List<OrgNode> sourceNodes;
   
   /** Nodeset to move the nodes to */
   private Nodeset targetNodeset;
   
   /** Nodeset the nodes are moved from */
   private Nodeset sourceNodeset;
   
   /**
    * Nodes to move mapped to new nodes in the target nodeset 
    * with the same id as the node to be moved
    * 
    * The key are the old nodes, the values are the new nodes.
    */
   private final Map<OrgNode, OrgNode> targetNodeMap; 
   
   /**
    * Mapping from the original graph to the corresponding graph IDs 
    * in the new metamatrix.
    * 
    * The key is the old graph, the values are the IDs of the graph.
    */
   private final Map<Graph, TargetGraphIds> targetGraphMap;
   
   
   /**
    * Create a command to move the source nodes to the target nodeset.
    * 
    * @param sourceNodes the nodes to be moved
    * @throws Exception 
    */
   public MoveNodes(List<OrgNode> sourceNodes) throws Exception {
       this(sourceNodes, null);
   }
   
   /**
    * Create a command to move the source nodes to the target nodeset.
    * 
    * @param sourceNodes the nodes to be moved
    * @param targetNodeset where to move the nodes
    * @throws Exception 
    */
   public MoveNodes(List<OrgNode> sourceNodes, Nodeset targetNodeset) throws Exception {
       setSourceNodes(sourceNodes);
       this.targetNodeset = targetNodeset;
       targetGraphMap = new HashMap<Graph, TargetGraphIds>();
       targetNodeMap = new HashMap<OrgNode, OrgNode>();
   }
   
   /**
    * @return the nodes to be moved
    */
   public List<OrgNode> getSourceNodes() {
       return this.sourceNodes;
   }
   
   /**
    * @param sourceNodes the nodes to move
    * @throws Exception 
    */
   public void setSourceNodes(List<OrgNode> sourceNodes) throws Exception {
       this.sourceNodes = sourceNodes;
       this.sourceNodeset = null;
       
       if(sourceNodes != null) {
           for(OrgNode node : this.sourceNodes) {
               if(this.sourceNodeset == null) {
                   this.sourceNodeset = node.getContainer();
               } else {
                   // Reference comparison against the first node's container; a mixed list throws
                   // and leaves sourceNodes already assigned.
                   if(node.getContainer() != this.sourceNodeset) {
                       throw new Exception("All nodes must be from the same node class.");
                   }
               }
           }
       }
       // The metamatrix comes from the shared source nodeset; it stays null for a null or empty
       // node list.
       metaMatrix = (this.sourceNodeset != null) ? this.sourceNodeset.getMetaMatrix() : null;
   }
   
   public Nodeset getSourceNodeset() {
       return this.sourceNodeset;
   }

   public Nodeset getTargetNodeset() {
       return this.targetNodeset;
   }

   public void setTargetNodeset(Nodeset targetNodeset) {
       this.targetNodeset = targetNodeset;
   }

   public void execute() throws Exception {
       validate();
       //Special case when moving the nodes within a nodeset: in this case do nothing.
       if(sourceNodeset != targetNodeset){
           createNewNodes();
           moveEdges();
           removeNodes();
       }
   }
   
   public void executeCopy() throws Exception {
       validate();
       //Take care of special case when copying the nodes within a nodeset: in this case do nothing.
       if(sourceNodeset != targetNodeset){
           createNewNodes();
           moveEdges();
       }
   }
   
   public void addGraphEntry(Graph sourceGraph, TargetGraphIds entry) {
       targetGraphMap.put(sourceGraph, entry);
   }
    
   public void removeGraphEntry(Graph sourceGraph) {
       targetGraphMap.remove(sourceGraph);
   }
   
   public void clearGraphEntries() {
       targetGraphMap.clear();
   }
   
   public Nodeset getMappedNodeset(Nodeset nodeset) { 
       if (nodeset == sourceNodeset) 
           return targetNodeset;
       else
           return nodeset;
   }
   
   private void validate() throws Exception {
      if(sourceNodes == null) {
         throw new Exception("No source nodes to move were specified.");
      }
      if(targetNodeset == null) {
         throw new Exception("No target node class was specified.");
      }
   }

   /**
    * Creates new nodes in the target nodeset corresponding to 
    * each node in the source nodeset.
    */
   private void createNewNodes() { 
      targetNodeMap.clear();
      for(OrgNode sourceNode : sourceNodes) {
         String id = getUniqueNodeId(sourceNode);
         // Reference comparison of strings: a title equal in content but a distinct object is
         // still kept as the label.
         String label = (sourceNode.getTitle() != sourceNode.getId() ) ? sourceNode.getTitle() : "";
         OrgNode targetNode = targetNodeset.createNode(id, label);

         targetNode.copyProperties(sourceNode);
         if (sourceNode.hasSources()) for (ISource source : sourceNode.getSources()) targetNode.addSource(source);

         targetNodeMap.put(sourceNode, targetNode);
      }
   }
   
   /**
    * Returns an unique node ID from the original node ID. 
    * If the original node ID is already used, appends 
    * progressive -1, -2, -3, ... to it, until it finds
    * one which is not used. 
    */
   private String getUniqueNodeId(OrgNode sourceNode) {  
       String sourceId = sourceNode.getId();
       String returnId = sourceId;
       // On a clash the node's toString form becomes the base, and numeric suffixes are tried only
       // if that also clashes; for example base "A" taken gives "A-1", then "A-2".
       if (targetNodeset.getNode(returnId) != null)
           returnId = sourceNode.toString();
       sourceId = returnId;
       Integer n = new Integer(1);
       while  (targetNodeset.getNode(returnId) != null) {
           returnId = sourceId + '-' + n.toString();
           n++;
       }
       return returnId;
   }

   /**
    * Responsible for copying all source edges to the target nodeset.
    * It will place any copied edges into corresponding target graphs
    * specified with the addGraphEntry method.  
    * 
    * @throws Exception
    */
   private void moveEdges() throws Exception {
      // An edge between two moved nodes is incident to both; the visited set keeps it from being
      // copied twice.
      Set<Edge> visited = new HashSet<Edge>();
      for(OrgNode sourceNode : sourceNodes) {
    	 OrgNode targetNode = this.targetNodeMap.get(sourceNode);
         if (targetNode == null) {
            throw new Exception("There is no node mapped to the source node: " + sourceNode.toString());
         }
         for(Edge sourceEdge : sourceNode.getIncidentEdges()) {
            if(visited.contains(sourceEdge) == true) {
               continue;
            }
            moveEdge(sourceEdge);
            visited.add(sourceEdge);
         }
      }
   }
   
   
   
   /**
    * The responsibility of this method is to move the source edge 
    * to the target graph determined by the graphs entered with the
    * addGraphEntry method.
    * 
    * Primarily it maps the edges source and target nodes to the 
    * new nodes in target nodeset.  Secondarily, it makes a copy 
    * of the sourceEdge and places into the new target graph.
    * 
    * @param sourceEdge
    * @throws Exception
    */
   private void moveEdge(Edge sourceEdge) throws Exception {
      boolean isSourceOnContainer = true;
      boolean isTargetOnContainer = true;

      // Get the graph to where we will be moving the source edge
      TargetGraphIds graphIds = targetGraphMap.get(sourceEdge.getGraph());
      // Edges whose graph has no entry from addGraphEntry are silently not copied, and are lost
      // when execute removes the nodes.
      if(graphIds == null) {
         return;
      }
      
      OrgNode sourceNode = targetNodeMap.get(sourceEdge.getSourceNode());
      if(sourceNode == null) {
         isSourceOnContainer = false; // the source is remaining in the container nodeset
         sourceNode = sourceEdge.getSourceNode();
      }
      OrgNode targetNode = targetNodeMap.get(sourceEdge.getTargetNode());
      if(targetNode == null) {
         isTargetOnContainer = false; // the target is still in the container nodeset
         targetNode = sourceEdge.getTargetNode();
      }

      // When neither endpoint was moved the graph is null, but moveEdges only reaches edges
      // incident to moved nodes, so at least one flag is true.
      Graph networkGraph = getTargetGraph(graphIds, isSourceOnContainer, isTargetOnContainer);
      // The endpoint order is swapped when the target graph's source class is not the container of
      // the edge's source endpoint, so edges fit the graph's orientation.
      if(networkGraph.getSourceNodeClass() == sourceNode.getContainer()) {
         networkGraph.createEdge(sourceNode, targetNode, sourceEdge.getValue());
      } else {
         networkGraph.createEdge(targetNode, sourceNode, sourceEdge.getValue());
      }
   }
  
   /**
    * Remove the source nodes.
    */
   private void removeNodes() {
      // Removal happens only after edges are copied, since copying reads the source nodes'
      // incident edges.
      for(OrgNode targetNode : sourceNodes) {
         sourceNodeset.removeNode(targetNode);
      }
   }
   
   /**
    * Returns the target graph to place a copied edge. The graph 
    * entry specifies the source and node classes of the graph 
    * and the IDs of those classes where both nodes of the source 
    * edge exist in the target nodeset, or just one node of the 
    * source edge exists in the target nodeset if the other node 
    * exists in the source nodeset. 
    * 
    *  @param graphEntry defines the target graph ID information
    * @param isSourceOnContainer true if source node in container Nodeset
    * @param isTargetOnContainer true if target node in container Nodeset
    * @return a graph or null if a graph is not found 
    * @throws DuplicateGraphException
    */
   private Graph getTargetGraph(TargetGraphIds graphEntry, boolean isSourceOnContainer, boolean isTargetOnContainer) throws DuplicateGraphException {

      Graph targetGraph = null;
      if(isSourceOnContainer && isTargetOnContainer) {
         targetGraph = metaMatrix.getOrCreateNetwork(graphEntry.unimodalId, getTargetNodeset(), getTargetNodeset());
      } else  if(isSourceOnContainer) {
         targetGraph = getTargetGraph(graphEntry.sourceMovedGraphIds); // source node class
      } else if(isTargetOnContainer) {
         targetGraph = getTargetGraph(graphEntry.targetMovedGraphIds); // target node class
      }      
      return targetGraph;
   }

   /**
    * Helper method to get a bimodal target graph. 
    * 
    * @param bimodalTarget a node and target class ID pair that makes a graph in the target network
    * @return a target bimodal network from the ID pair
    */
   Graph getTargetGraph(BimodalTargetGraphIds bimodalTarget) {
      Graph targetGraph = null;
      if(bimodalTarget != null) {
         Nodeset sourceNodeClass = metaMatrix.getNodeset(bimodalTarget.sourceNodesetId);
         Nodeset targetNodeClass = metaMatrix.getNodeset(bimodalTarget.targetNodesetId);
         targetGraph = metaMatrix.getOrCreateNetwork(bimodalTarget.id, sourceNodeClass, targetNodeClass);
      }
      return targetGraph;
   }
   
   /**
    * An entry for each graph with key to the original graph
    */
   public static class TargetGraphIds {
      public String unimodalId;
      public BimodalTargetGraphIds sourceMovedGraphIds;
      public BimodalTargetGraphIds targetMovedGraphIds;
      
      
      public boolean isValid() {
         // A null id passes this check; only an empty string is rejected.
         if(unimodalId != null && unimodalId.isEmpty() ) {
            return false;
         }
         // Both bimodal entries must be non-null here, or this throws NullPointerException.
         if(sourceMovedGraphIds.isValid() && targetMovedGraphIds.isValid()) {
            return true;
         }
         return false;
      }
   }
   
   public static class BimodalTargetGraphIds {
      public String sourceNodesetId;
      public String targetNodesetId;
      public String id;   // id of the target graph

      public BimodalTargetGraphIds() {
      }

      public BimodalTargetGraphIds(String sourceNodesetId, String targetNodesetId, String id) {
         this.sourceNodesetId = sourceNodesetId;
         this.targetNodesetId = targetNodesetId;
         this.id = id;
      }
      
      public boolean isValid() {
         if(id != null && id.isEmpty() ) {
            return false;
         }
         return true;
      }
   }


}
