/*
 * A node that contains other nodes and edges taken from a source MetaMatrix, and counts its member
 * nodes by nodeset type. Adding a node marks the cached counts stale. The next call to
 * getMostCommonType or getNodeDistribution rebuilds the counts from the member list.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisualizerOrgNode extends OrgNode{

	private List<OrgNode> containedNodes;
	private List<Edge>containedEdges;
	private MetaMatrix sourceMatrix;
	
	private  Map<NodesetType, Integer> nodeDistro = new HashMap<NodesetType, Integer>();
	/**
	 * Set only by addContainedNode, since edges do not affect the counts.
	 */
	private boolean dirtyNodes = false;
	public VisualizerOrgNode(String id, String name, Nodeset ns) {
		super(id, name, ns);
	}
	
	public void addContainedNode(OrgNode n){
		// Both lists are created on the first add, so their getters return null until something
		// has been added.
		if(containedNodes == null){
			containedNodes = new ArrayList<OrgNode>();
		}
		containedNodes.add(n);
		dirtyNodes = true;
	}
	
	public void addContainedEdge(Edge e){
		if(containedEdges == null){
			containedEdges = new ArrayList<Edge>();
		}
		containedEdges.add(e);
	}
	
	public List<Edge> getContainedEdges(){
		return containedEdges;
	}
	
	public List<OrgNode> getContainedNodes(){
		return containedNodes;
	}
	
	public void setSourceMatrix(MetaMatrix m){
		sourceMatrix = m;
	}
	
	public MetaMatrix getSourceMatrix(){
		return sourceMatrix;
	}
	
	public MetaMatrix getSubMetaMatrix() {
		// Requires setSourceMatrix to have been called first. The copy is built from the member
		// nodes and edges, either of which may still be null.
		return sourceMatrix.getDeepCopy(containedNodes, containedEdges);
	}

	
	public NodesetType getMostCommonType(){
		if (dirtyNodes) computePlurality();
		
		// A tie goes to whichever tied type the HashMap iterates last. For example, counts A=2,
		// B=5, C=5 yield B or C, and a node with no members yields null.
		int high = Integer.MIN_VALUE;
		NodesetType val = null;
		for(Map.Entry<NodesetType, Integer> entry: nodeDistro.entrySet()) {
		  high = Math.max(high, entry.getValue());
		  if(entry.getValue() == high) {
		    val = entry.getKey();
		  }
		}
		return val;
	}
	
	public Map<NodesetType, Integer> getNodeDistribution() {
		if (dirtyNodes) computePlurality();
		return this.nodeDistro;
	}
	
	private void computePlurality() {
		if (nodeDistro!=null)nodeDistro.clear();
		nodeDistro = new HashMap<NodesetType, Integer>();
		for(OrgNode n: containedNodes) {
			NodesetType t= n.getContainer().getNodesetType();
			Integer  count = nodeDistro.get(t);
			if (count!= null) {				
				nodeDistro.put(t,  count+1);
			}else{
				nodeDistro.put(t, 1);			
			}
		}
		dirtyNodes = false;
	}
}
