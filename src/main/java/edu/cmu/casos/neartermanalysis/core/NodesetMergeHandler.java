/*
 * Merges groups of nodesets inside a MetaMatrix into new combined nodesets, along with the graphs
 * that touch them. Callers first register each target name and its source nodeset names with
 * add_mergeset. For each registration in order, merge then creates the target nodeset, copies all
 * source nodes into it, and copies each source's edges into graphs on the target. If creating a
 * target nodeset fails as a duplicate, an alert is shown and merge returns, so later registrations
 * are not processed.
 */
package edu.cmu.casos.neartermanalysis.core;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/** This is to handle nodesets being merged. All listed nodesets are merged
 *  into a new nodeset, together with their networks.
 *  
 *  When a merge with nodesets is requested, we represent the merge like this:
 *  
 *  { s1, {A, B, C}}
 *  { s2, {B, C, D}}
 *  
 *  This means nodeset s1 should be a merged nodeset between sources A, B and C.
 *  */
public class NodesetMergeHandler {
	/**
	 * Pairs one merged nodeset name with the names of the nodesets folded into it.
	 */
	private class NodesetMergeSet{
		public NodesetMergeSet(String merged_ns_name, List<String> mergeset){
			this.mergeset = mergeset;
			this.merged_ns_name = merged_ns_name;
		}
		public List<String> mergeset;
		public String merged_ns_name;
	}
	
	/**
	 * Processed in insertion order by merge; nothing in this class removes entries.
	 */
	List<NodesetMergeSet> merges = new ArrayList<NodesetMergeSet>();
	
	public NodesetMergeHandler(){
		
	}
	
	public void merge(MetaMatrix merge_into, MetaMatrix merge_from)
	{
		for(int i=0;i<merges.size();i++){
			try {
				merge_into.createNodeset(merges.get(i).merged_ns_name, merges.get(i).merged_ns_name);
			} catch (DuplicateNodesetException e) {
				JOptionPane.showMessageDialog(null, "NearTerm Critical Error","Alert",JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// Every source's nodes are copied before any edges are moved, so the target nodeset
			// holds all source nodes when graphs on it are filled.
			for(int j=0;j<merges.get(i).mergeset.size();j++){
				_merge_nodesets(merge_into, merges.get(i).merged_ns_name, merges.get(i).mergeset.get(j));
			}
			for(int j=0;j<merges.get(i).mergeset.size();j++){
				_merge_networks(merge_into, merges.get(i).merged_ns_name, merges.get(i).mergeset.get(j));
			}
		}
	}
	
	private void _merge_nodesets(MetaMatrix into, String target_ns, String source_ns){
		Nodeset merged_ns = into.getNodeset(target_ns);
		Nodeset src_ns = into.getNodeset(source_ns);
		// Creates a node from each source node's id and title; a node found in several sources is
		// passed to createNode once per source.
		for(int i=0;i<src_ns.size();i++){
			merged_ns.createNode(src_ns.getNode(i).getId(), src_ns.getNode(i).getTitle());
		}
	}
	
	void unmerge_nodesets(MetaMatrix split_from, MetaMatrix split_to){
		
	}
	
	/**
	 * Adds each edge of src to dest through addEdge; src keeps its own edges.
	 */
	private void _append_net(Graph dest, Graph src){
		Iterator<Edge> edge_iterator = src.getLinks().iterator();
        Edge edge;
        while (edge_iterator.hasNext()) {
            edge = edge_iterator.next();
            dest.addEdge(edge);
        }
	}
	
	private ArrayList<Graph> _get_nets_with_src_ns(MetaMatrix matrix,String src_nodeset_name){
		ArrayList<Graph> result = new ArrayList<Graph>();
		List<Graph> graph_list = matrix.getGraphs();
		for(int i=0;i<graph_list.size();i++){
			if(graph_list.get(i).getSourceNodeset().getId() == src_nodeset_name){
				result.add(graph_list.get(i));
			}
		}
		return result;
	}
	
	private ArrayList<Graph> _get_nets_with_target_ns(MetaMatrix matrix,String trg_nodeset_name){
		ArrayList<Graph> result = new ArrayList<Graph>();
		List<Graph> graph_list = matrix.getGraphs();
		for(int i=0;i<graph_list.size();i++){
			if(graph_list.get(i).getTargetNodeset().getId() == trg_nodeset_name){
				result.add(graph_list.get(i));
			}
		}
		return result;
	}
	
	/**
	 * Returns null when createGraph throws InvalidParameterException or DuplicateGraphException; a
	 * created graph is set undirected.
	 */
	private Graph _create_graph(MetaMatrix matrix,String name,String src_nodeset_name,String trg_nodeset_name){
		Graph result = null;
		try {
			result = matrix.createGraph(name, matrix.getNodeset(src_nodeset_name), matrix.getNodeset(trg_nodeset_name));
			// TODO: if we support directed networks, remove this.
		    result.setDirected(false);
		} catch (InvalidParameterException e) {
		} catch (DuplicateGraphException e) {
		}
		return result;
	}
	
	/**
	 * Works in three passes. Graphs whose source side is src_ns go into target_ns-to-same-target
	 * graphs. Graphs whose target side is src_ns go into same-source-to-target_ns graphs. Graphs
	 * between target_ns and src_ns go into target_ns x target_ns.
	 */
	private void _merge_networks(MetaMatrix matrix, String target_ns, String src_ns){
		String trg_id;
		String new_graph_name;
		
		// split up by src
		ArrayList<Graph> src_nets_to_merge = _get_nets_with_src_ns(matrix,src_ns);
		// Looked up once before the loop, so a graph created during this pass is not matched by
		// later iterations.
		ArrayList<Graph> src_merged_nets = _get_nets_with_src_ns(matrix,target_ns);
		for(int i=0;i<src_nets_to_merge.size();i++)
		{
			boolean is_new_graph = true;
			trg_id = src_nets_to_merge.get(i).getTargetNodeset().getId();
			for(int j=0;j<src_merged_nets.size();j++)
			{
				if(src_merged_nets.get(j).getTargetNodeset().getId() == trg_id){
					is_new_graph = false;
					_append_net(src_merged_nets.get(j), src_nets_to_merge.get(i));
				}
			}
			if(is_new_graph){
				// For example, merging s into M with a graph from s to Agent, where no M graph
				// targets Agent yet, creates MxAgent and copies the edges into it.
				new_graph_name = new String(target_ns + 'x' + trg_id);
				_create_graph(matrix, new_graph_name, target_ns, trg_id);
				_append_net(matrix.getNetwork(new_graph_name), src_nets_to_merge.get(i));
			}
		}
		// split up by target
		ArrayList<Graph> trg_nets_to_merge = _get_nets_with_target_ns(matrix,src_ns);
		ArrayList<Graph> trg_merged_nets = _get_nets_with_target_ns(matrix,target_ns);
		for(int i=0;i<trg_nets_to_merge.size();i++)
		{
			boolean is_new_graph = true;
			// Here trg_id holds the graph's source nodeset, the side that is not being merged.
			trg_id = trg_nets_to_merge.get(i).getSourceNodeset().getId();
			for(int j=0;j<trg_merged_nets.size();j++)
			{
				if(trg_merged_nets.get(j).getSourceNodeset().getId() == trg_id){
					is_new_graph = false;
					_append_net(trg_merged_nets.get(j), trg_nets_to_merge.get(i));
				}
			}
			if(is_new_graph){
				new_graph_name = new String(trg_id + 'x' + target_ns);
				_create_graph(matrix, new_graph_name, trg_id, target_ns);
				_append_net(matrix.getNetwork(new_graph_name), trg_nets_to_merge.get(i));
			}
		}
		// split up by source==target
		ArrayList<Graph> merged_to_merged_graphs = _get_nets_with_src_ns(matrix, target_ns);
		merged_to_merged_graphs.addAll(_get_nets_with_target_ns(matrix, target_ns));
		for(Graph merged_to_merged_graph : merged_to_merged_graphs){
			if(merged_to_merged_graph.getSourceNodeset().getId() != src_ns && merged_to_merged_graph.getTargetNodeset().getId() != src_ns){
				continue;
			}
			new_graph_name = new String(target_ns + 'x' + target_ns);
			Graph dest_graph = matrix.getGraph(new_graph_name);
			// Created for the first matching graph and reused for the rest.
			if(dest_graph == null){
				dest_graph = _create_graph(matrix, new_graph_name, target_ns, target_ns);
			}
			_append_net(dest_graph, merged_to_merged_graph);
		}
	}
	
	/**
	 * Only records the request, keeping the given list itself; no MetaMatrix changes until merge
	 * is called.
	 */
	public void add_mergeset(String merge_nodeset, List<String> mergeset){
		merges.add(new NodesetMergeSet(merge_nodeset, mergeset));
	}
}
