/*
 * Represents a group of graph nodes collapsed into one node. It keeps a list of member TGNodes and
 * sizes itself from the total leaf count, recursing into nested MetaNodes. It also builds text
 * reports on the members and on the edges that run between them. Edge counts and densities feed
 * both report methods. Painting is handed to a MetaNodeRenderer, which reads its size back from
 * this node.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.metamatrix.MetaOrgNode;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class MetaNode extends TGNode {
	private AbstractNodeRenderer renderer;
	private OrgNode orgNode;
	/**
	 * Members are kept in insertion order with no duplicate check, so adding a node twice counts
	 * it twice in sizes and densities.
	 */
	private List<TGNode> componentNodesCollection = new ArrayList<TGNode>();
	
	public MetaNode(String id, String title, TouchgraphCanvas wl) {
		super(id,title,wl.getController());
		setBackgroundColor(Color.cyan);
		// tgPanel is assigned before the renderer is built because the renderer is constructed
		// with tgPanel.
		this.tgPanel = wl;
		renderer = new MetaNodeRenderer(this,tgPanel,"MetaNode");
		// The id serves as both id and title, and the node is placed in the current meta-matrix's
		// meta-nodeset.
		orgNode = new MetaOrgNode(getID(),getID(),wl.getController().getCurrentMetaMatrix().getMetaNodeset());
	}

	public OrgNode getOrgNode() {
		return orgNode;
	}
	
	public List<TGNode> getComponentNodesCollection(){
		return componentNodesCollection ;
	}
	
	public void addComponentNode(TGNode n){
		componentNodesCollection.add(n);
	}
	
	/**
	 * @return a collection of ids of the nodesets in which the subgraph exists
	 */
	public Set<String> getComponentNodesetIds() {
		Set<String> ids = new HashSet<String>();
		for(TGNode n : getComponentNodesCollection()) {
			OrgNode orgNode = n.getOrgNode();
			// Members whose container type is "FOG Groups" are left out, and the set collapses
			// members that share a nodeset into one id.
			if (orgNode.getContainer().getType().equals("FOG Groups"))
				continue;
			ids.add(orgNode.getContainer().getId());
		}
		return ids;
	}

	/**
	 * @param nodesetId
	 * @return A set of TGNodes that are in the given nodeset
	 */
	public Set<TGNode> getComponentsFromNodeset(String nodesetId) {
		Set<TGNode> set = new HashSet<TGNode>();
		for (TGNode n : getComponentNodesCollection()) {
			// Container ids are matched ignoring case.
			if (n.getOrgNode().getContainer().getId().equalsIgnoreCase(nodesetId))
				set.add(n);
		}
		return set;
	}

	public void paint(Graphics g, TouchgraphCanvas wl) {
		this.tgPanel = wl;
		renderer.paint(g);
	}
	
	public int calculateInternalSize() {
		int size = 0; 
		for (TGNode n : componentNodesCollection){
			// A nested MetaNode adds its own recursive total instead of 1, so the size counts leaf
			// nodes.
			if (n instanceof MetaNode)
				size = size + ((MetaNode)n).calculateInternalSize();
			else size++;
		}		
		return size;
	}
	
	public int getWidth() {
		// The cast applies to the square root before the multiply. For example, 10 leaves give
		// sqrt 3.16, which becomes 3 and then 15. The result is clamped to 5..500, so an empty
		// group is 5 wide.
		return Math.max(Math.min((int)Math.sqrt(calculateInternalSize())*5,500),5);
	}
	
	public int getHeight() {
		return getWidth();
	}
	
	private Vector getInternalEdges() {
		Vector vEdges = new Vector();
		for (TGNode n : componentNodesCollection){            
			for (TGEdge te :n.edges) {
				TGNode from = te.from;
				TGNode to = te.to;
				// Keeps edges whose two ends both sit inside this MetaNode and neither end is the
				// MetaNode itself. An edge reached from both of its endpoints is added only once,
				// through the contains check.
				if ((from.getContainerMetanode()==this) && (to.getContainerMetanode()==this) && from!=this && to!=this && !vEdges.contains(te))
					vEdges.add(te);
			}
		}
		return vEdges;	
	}
	
	private int internalEdgeCount(boolean includeSelf) {
		Vector v = getInternalEdges();
		Iterator i = v.iterator();
		// With self links, every internal edge counts; otherwise edges from a node to itself are
		// dropped.
		if (includeSelf) return v.size();
		else {
			int j=0;
			while (i.hasNext()) {
				TGEdge e = (TGEdge) i.next();
				if (e.from!=e.to) j++;
			}
			return j;
		}
	}
	
	private float calculateMetanodeDensity(boolean includeSelf) {
		int nodes = componentNodesCollection.size();
		// Possible edges are n*n when self links count and n*(n-1) otherwise. For example, 4
		// members with 6 internal edges give 6/16 = 0.375 or 6/12 = 0.5.
		int eppossible = nodes * ((includeSelf)?nodes:nodes-1);
		float density = 0;
		density = (float)(internalEdgeCount(includeSelf))/eppossible;	
		return density;
	}

	/**
	 * The flag only picks the separator. The &nbsp; and <b> markup is written in both modes.
	 */
	public String getNodeAttributes(boolean html) {
		StringBuffer htmlInfo = new StringBuffer("");
		int intEdges=internalEdgeCount(true);
		int intEdgesNoSelf=internalEdgeCount(false);
		String sep;
		if (html) sep="<br>"; else sep="\n";

		htmlInfo.append("&nbsp;<b>&nbsp;Component Nodes</b>"+sep);
		htmlInfo.append("&nbsp;Contains "+componentNodesCollection.size()+" node(s)"+sep+sep);
		htmlInfo.append("&nbsp;<b>&nbsp;Internal Component Edges</b>"+sep);

		// Equal counts mean there are no self links, so a single figure is written; otherwise both
		// variants are listed.
		if (intEdges==intEdgesNoSelf) { 		// No self-links
			htmlInfo.append("&nbsp;Edges = "+intEdges+" edge(s)"+sep);
		}
		else { 		// there are self-links
			htmlInfo.append("&nbsp;Edges with self links = "+internalEdgeCount(true)+" edge(s)"+sep);
			htmlInfo.append("&nbsp;Edges without self links = "+internalEdgeCount(false)+" edge(s)"+sep);
		}
		htmlInfo.append(sep);
		htmlInfo.append("&nbsp;<b>&nbsp;MetaNode Density</b>"+sep);
		if (intEdges==intEdgesNoSelf) { 		
			htmlInfo.append("&nbsp;Density = "+this.calculateMetanodeDensity(true)+sep);
		}
		else {
			htmlInfo.append("&nbsp;Density with self links = "+this.calculateMetanodeDensity(true)+sep);
			htmlInfo.append("&nbsp;Density without self links = "+this.calculateMetanodeDensity(false)+sep);
		}
		htmlInfo.append(sep);
		// The returned text gets one extra separator ahead of the first header.
		return sep+htmlInfo.toString();
	}

	private String nodeObjectType(TGNode n) {
		if (n instanceof MetaNode) return "MetaNode"; 
		else return "Node";
	}

	public String getMetaNodeDetails(boolean html) {
		StringBuffer htmlInfo = new StringBuffer("");
		String sep;
		if (html) sep="<br>"; else sep="\n";

		String plural1 = "";
		String plural2 = "";
		int intEdges=internalEdgeCount(true);
		int intEdgesNoSelf=internalEdgeCount(false);

		htmlInfo.append(sep+"<b>MetaNode Density</b>"+sep);
		if (intEdges==intEdgesNoSelf) { 		// No self-links

			htmlInfo.append("Density = "+this.calculateMetanodeDensity(true)+sep);

		}
		else { 		// there are self-links
			htmlInfo.append("Density with self links = "+this.calculateMetanodeDensity(true)+sep);
			htmlInfo.append("Density without self links = "+this.calculateMetanodeDensity(false)+sep);
		}
		htmlInfo.append(sep);

		if (componentNodesCollection.size()!=1) plural2 = "s";
		htmlInfo.append("<b>Component Nodes</b>"+"<br>");
		htmlInfo.append("Contains "+componentNodesCollection.size()+" Node"+plural2+sep);
		for ( TGNode n : componentNodesCollection){
			htmlInfo.append("Node: "+n.getID()+" ("+n.getLabel()+")"+sep);
		}
		htmlInfo.append(sep);

		htmlInfo.append("<b>Component Edges</b>"+sep);
		Vector v = getInternalEdges();
		if (v.size()!=1) plural1 = "s";
		htmlInfo.append("Contains "+v.size()+" Link"+plural1+sep);
		if (intEdges==intEdgesNoSelf) { 		// No self-links
		}
		else { 		// there are self-links
			// The self-link count is the difference between the two internal edge counts.
			htmlInfo.append("including "+(internalEdgeCount(true)-internalEdgeCount(false))+" self link(s)"+sep);
		}

		htmlInfo.append(sep);
		for( Iterator i = v.iterator(); i.hasNext();) {
			TGEdge e = (TGEdge) i.next();
			// Ids are wrapped in &quot; entities in both modes.
			htmlInfo.append("From "+nodeObjectType(e.from)+" &quot;"+e.from.getID()+"&quot; ("+e.from.getLabel()+") to "+nodeObjectType(e.to)+" &quot;"+e.to.getID()+"&quot; ("+e.to.getLabel()+")"+sep);
		}	
		htmlInfo.append(sep);

		return htmlInfo.toString();
	}

	public String toString() {	    
		return "MetaNode: "+label;
	}	
}
