package edu.cmu.casos.neartermanalysis.core;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JOptionPane;

public class NodesetMergeHandler{
	 
	 List<NodesetMergeSet> merges = new ArrayList<NodesetMergeHandler.NodesetMergeSet>();

	 
 /**
  * Each merge set first gets a new nodeset named after its target; if that name already exists,
  * the run stops and later merge sets are not processed.
  */
 public void merge(MetaMatrix mat, MetaMatrix merged_mat){
	 for(int m = 0; m < merges.size(); m++){
		 try{
			 mat.createNodeset(merges.get(m).merged_ns_name,merges.get(m).merged_ns_name);
		 }
		 catch(DuplicateNodesetException e){
			 JOptionPane.showMessageDialog(null, "NearTerm Critical Error", "Alert",
			            	JOptionPane.INFORMATION_MESSAGE);
			 return;
		 }
	 
		 // All source nodesets are copied into the merged nodeset before any network is rewired,
		 // so every node already exists when edges are appended.
		 for(int i = 0; i < merges.get(m).mergeset.size(); i++){
			 _merge_nodesets(mat,merges.get(m).merged_ns_name,merges.get(m).mergeset.get(i));
		 }
		 for(int i = 0; i < merges.get(m).mergeset.size(); i++){
				_merge_networks(mat,merges.get(m).merged_ns_name,merges.get(m).mergeset.get(i));
		 }
	 
	 } 
 }
 /**
  * Copies nodes by id and title only; the source nodeset itself is left in the matrix.
  */
 private void _merge_nodesets(MetaMatrix mat,String ns_merged_to,String ns_merged_from){
  Nodeset ns1 = mat.getNodeset(ns_merged_to);
  Nodeset ns2 = mat.getNodeset(ns_merged_from);
  for(int i = 0; i < ns2.size(); i++)
   ns1.createNode(ns2.getNode(i).getId(), ns2.getNode(i).getTitle());
 }
 void unmerge_nodesets(MetaMatrix mat,MetaMatrix merged_mat){
	
 }
 private void _append_net(Graph g1,Graph g2){
  for(Edge e:g2.getLinks())
   g1.addEdge(e);
 }
 
 
 private ArrayList<Graph> _get_nets_with_src_ns(MetaMatrix mat, String ns_id){
  ArrayList<Graph> matching_nets = new ArrayList<Graph>();
  for(Graph g:mat.getGraphList())
   if(Objects.equals(g.getSourceNodeClass().getId(), ns_id))
    matching_nets.add(g);
  return matching_nets;
 }

 private ArrayList<Graph> _get_nets_with_target_ns(MetaMatrix mat, String ns_id){
  ArrayList<Graph> matching_nets = new ArrayList<Graph>();
  for(Graph g:mat.getGraphList())
   if(Objects.equals(g.getTargetNodeClass().getId(), ns_id))
    matching_nets.add(g);
  return matching_nets;
 }
 
 /**
  * Returns null when creation throws, so callers that look the graph up by id afterwards may get
  * nothing back.
  */
 private Graph _create_graph(MetaMatrix mat, String newid, String src_ns, String tgt_ns){

  Graph g = null;
  try{
   g = mat.createGraph(newid, mat.getNodeset(src_ns), mat.getNodeset(tgt_ns), false);
  }catch(InvalidParameterException e){}catch(DuplicateGraphException e){}
  return g;
 }
 
 /**
  * One nodeset is merged into another.  The merged into (to) and merged from (from) nodesets are now the same nodeset.
  * Networks from/to the nodeset being merged into (to) need to combine with the networks from the merged any
  * networks from/to the merged_from nodesets
  * */

 private void _merge_networks(MetaMatrix mat,String ns_merged_to,String ns_merged_from){
  /*
   * First, we start with all the networks going out of ns_merged_from.  
   * these graphs representing either dependency or interaction will be added to an existing or new graph
   * that goes from ns_merged_to
   * */
  
  // all graphs leading out from ns_merged_from
  List<Graph> ns_out = _get_nets_with_src_ns(mat,ns_merged_from);
  // Graphs that go out from merged nodeset (what graphs go iout of the merged nodeset that formerly was ns_merged_to
  List<Graph> ns_merged_out = _get_nets_with_src_ns(mat, ns_merged_to);
  
  // An outgoing network is appended to every merged-nodeset network with the same target; a new
  // one is made only when none matches.
  for(int i = 0;i < ns_out.size();i++){
   boolean found_match = false;
   String tgt_ns = ns_out.get(i).getTargetNodeClass().getId();
    
   for(int j = 0; j < ns_merged_out.size(); j++){
    if(Objects.equals(ns_merged_out.get(j).getTargetNodeClass().getId(), tgt_ns)){
     found_match = true;
     _append_net(ns_merged_out.get(j),ns_out.get(i));
    }
   }
   if(found_match == false){
    // A new id joins source and target with "x", e.g. "agent" and "task" give "agentxtask".
    String newid = new String(ns_merged_to+"x"+tgt_ns);
    _create_graph(mat, newid,ns_merged_to,tgt_ns);
    _append_net(mat.getNetwork(newid),ns_out.get(i));
   }
  }
  
  // all networks that target ns_merged_from
  List<Graph> ns_in = _get_nets_with_target_ns(mat,ns_merged_from);
  // reusing the reference named ns_merged_out
  ns_merged_out = _get_nets_with_target_ns(mat, ns_merged_to);
  
  for(int i = 0; i < ns_in.size(); i++){
   boolean found_match = false;
   String src_ns = ns_in.get(i).getSourceNodeClass().getId();
   
   for(int j = 0; j < ns_merged_out.size(); j++){
    if(Objects.equals(ns_merged_out.get(j).getSourceNodeClass().getId(), src_ns)){
     found_match = true;
     _append_net(ns_merged_out.get(j), ns_in.get(i));
    }
   }
   if(found_match == false){
    String newid = src_ns+"x"+ns_merged_to;
    _create_graph(mat,newid,src_ns,ns_merged_to);
    _append_net(mat.getNetwork(newid),ns_in.get(i) );
   }
  }
  /**
   * Remaining case: graphs of the merged nodeset that start or end at the merged from nodeset
   * are added to the merged nodeset's self network
   */
  
  List<Graph> ns_out_ins =  _get_nets_with_src_ns(mat,ns_merged_to);
  ns_out_ins.addAll( _get_nets_with_target_ns(mat,ns_merged_to));
  
  for(Graph g:ns_out_ins){
   if(Objects.equals(g.getSourceNodeClass().getId(), ns_merged_from) || Objects.equals(g.getTargetNodeClass().getId(), ns_merged_from)){
    String graphid = new String(ns_merged_to + "x" + ns_merged_to);
    Graph g1 = mat.getGraph(graphid);
    if(g1 == null)
     g1 = _create_graph(mat, graphid, ns_merged_to, ns_merged_to);
    _append_net(g1,g);
   }
  }
  
 }
 
 /**
  * The from list is stored as given, not copied, so later changes to it affect the merge.
  */
 public void add_mergeset(String to,List<String> from){
	 merges.add(new NodesetMergeSet(to,from));
 }
 
 private class NodesetMergeSet{
  public List<String> mergeset;
  public String merged_ns_name;
  
  public NodesetMergeSet(String name,List<String> set){
   mergeset = set;
   merged_ns_name = name;
  }
 }
}
