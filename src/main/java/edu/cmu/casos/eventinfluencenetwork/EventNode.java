/*
 * Event in an influence network: a text label, the OrgNodes it concerns, a mode constant, outgoing
 * and incoming links, a baseline and a marginal probability. Each constructor fills relatedNode in
 * a fixed order and sets text according to mode. Links live in a per-node list, and getParentNode
 * and getChildNode filter that list by reference equality. A link is therefore only seen as a
 * parent on the node whose list holds it with to == this, and as a child where from == this.
 */
package edu.cmu.casos.eventinfluencenetwork;

import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.List;

public class EventNode {
	public String text;
	public List <OrgNode> relatedNode;
	public List <EventLink> eventLinks;
	/**
	 * The mode values are not in declaration order; AGENTKNOWLEDGENODE is 5 and the organization
	 * and location modes run from 6 to 11.
	 */
	public int mode;
	public static final int OBJECTIVENODE = 0;
	public static final int AGENTRESOURCENODE = 1;
	public static final int AGENTKNOWLEDGENODE = 5;
	public static final int AGENTASSIGNNODE = 2;
	public static final int IMPORTANCENODE = 3;
	public static final int COMPLEXNODE = 4;
	
	public static final int ORGRESOURCENODE =6;
	public static final int ORGKNOWLEDGENODE =7;
	public static final int ORGASSIGNNODE=8;
	
	public static final int LOCRESOURCENODE =9;
	public static final int LOCKNOWLEDGENODE =10;
	public static final int LOCASSIGNNODE=11;
	
	/**
	 * Indexed by mode for 0–5 only (0 TaskNode through 5 InformationAvailableNode). Modes 6–11
	 * have no entry and would throw if used as an index.
	 */
	public static final String[] modeText = {"TaskNode",
		"ResourceAccessibleNode",
		"PersonnelAssignmentNode",
		"TaskImportanceNode",
		"TaskComplexityNode",
		"InformationAvailableNode"
	};
	public double marginalProb;
	public double baseline;
	
	public EventNode(){
		relatedNode = new ArrayList<OrgNode>();
		eventLinks = new ArrayList<EventLink>();
	}
	
	/**
	 * Only the three assignment modes fill relatedNode, with the list first and obj last, and set
	 * text. Any other mode leaves relatedNode empty and text null.
	 */
	public EventNode(List <OrgNode> in, OrgNode obj, int mode){
		relatedNode = new ArrayList<OrgNode>();
		eventLinks = new ArrayList<EventLink>();
		this.mode= mode;
		if ( mode ==  this.AGENTASSIGNNODE ){
			relatedNode.addAll(in);
			relatedNode.add(obj);
			text="Sufficient actors associated with " + obj.getId();
		}
		else if ( mode ==  this.ORGASSIGNNODE ){
			relatedNode.addAll(in);
			relatedNode.add(obj);
			text="Sufficient organizations associated with " + obj.getId();
		}
		else if ( mode ==  this.LOCASSIGNNODE ){
			relatedNode.addAll(in);
			relatedNode.add(obj);
			text="Sufficient locations associated with " + obj.getId();
		}
		
	}
	
	
	/**
	 * relatedNode is always [in, resource] in that order, which isSameEvent depends on. Text is
	 * set only for AGENTRESOURCENODE and is otherwise null.
	 */
	public EventNode(OrgNode in, OrgNode resource, int mode){
		relatedNode = new ArrayList<OrgNode>();
		eventLinks = new ArrayList<EventLink>();
		relatedNode.add(in);
		relatedNode.add(resource);
		this.mode = mode;
		if ( this.mode == this.AGENTRESOURCENODE){
			text = in.getId() + " has " +resource.getId() + ".";
		}
		

	}
	
	/**
	 * Sets one related node and picks text by mode. Modes not listed here, such as the assignment
	 * modes, leave text null.
	 */
	public EventNode(OrgNode in, int mode){
		relatedNode = new ArrayList<OrgNode>();
		eventLinks = new ArrayList<EventLink>();
		relatedNode.add(in);
		this.mode = mode;
		
		if ( this.mode == this.OBJECTIVENODE){
			text = in.getId() + " is done.";
		}
		else if ( this.mode == this.IMPORTANCENODE){
			text = "importance of " + in.getId();
		}
		else if ( this.mode == this.COMPLEXNODE){
			text = "complexity of " + in.getId();
		}
		else if ( this.mode == this.AGENTKNOWLEDGENODE){
			text = "Expertise for " + in.getId() + " is directly available.";
		}
		else if ( this.mode == this.AGENTRESOURCENODE){
			text = in.getId() + " is directly accesible.";
		}
		else if ( this.mode == this.ORGRESOURCENODE){
			text = in.getId() + " is directly accesible through organizations.";
		}
		else if ( this.mode == this.ORGKNOWLEDGENODE){
			text = "Expertise for " + in.getId() + " is directly available through organizations.";
		}
		else if ( this.mode == this.LOCRESOURCENODE){
			text = in.getId() + " is directly accesible on-site.";
		}
		else if ( this.mode == this.LOCKNOWLEDGENODE){
			text = "Expertise for " + in.getId() + " is directly available on-site.";
		}
		
	}
	
	public void addEventLink(EventLink in){
		eventLinks.add(in);
	}
	
	/**
	 * Collects the source of every stored link that points at this exact object (compared with ==,
	 * not equals). A link kept only on its source node never appears here.
	 */
	public List <EventNode> getParentNode(){
		List<EventNode> parent;
		parent = new ArrayList<EventNode>();
		for ( EventLink i : eventLinks){
			if ( i.to == this)
				parent.add(i.from);
		}
		return parent;
	}
	
	public List <EventNode> getChildNode(){
		List<EventNode> parent;
		parent = new ArrayList<EventNode>();
		for ( EventLink i : eventLinks){
			if ( i.from == this)
				parent.add(i.to);
		}
		return parent;
	}
	
	/**
	 * Emits a Node XML fragment at the given box. The text is "label (baseline)|baseline$0#", so a
	 * baseline of 0.5 gives "X is done. (0.5)|0.5$0#". A null text prints as "null".
	 */
	public String getSLTTagStupidWay(int cx, int cy, int width, int height){
		String attrib="";
		attrib=attrib+ "<Node Left=\"" + cx + "\" Top=\"" + cy + "\" Width=\"" + width + "\" Height=\"" + height+ "\">";
		attrib=attrib+ "<FillColor>" + -1 + "</FillColor>"; //0xFFFFFFFF
		attrib=attrib+ "<TextColor>" + -16777216 + "</TextColor>"; //0xFF000000
		attrib=attrib+ "<Text>" + this.text + " (" +baseline + ")|" + baseline + "$0#" + "</Text>";  
		attrib=attrib+ "<Font ";
		attrib=attrib+ " Name = \"Verdana\"";
		attrib=attrib+ " Size = \"8\"";
		attrib=attrib+ " Bold = \"False\"";
		attrib=attrib+ " Italic = \"False\"";
		attrib=attrib+ " Strikeout = \"False\"";
		attrib=attrib+ " Underline = \"False\"/>";
		attrib = attrib + "</Node>"; 
		return attrib;
	}
	
	/**
	 * Returns the first related node. This is the task or resource for single-node events, and the
	 * first list element for assignment events. It throws IndexOutOfBoundsException when
	 * relatedNode is empty.
	 */
	public OrgNode getOrgNodeFromObjType(){
		return relatedNode.get(0);
	}
	
	/**
	 * Matches only two-element events, by reference and in order [in, res]. Swapped arguments, or
	 * equal but different objects, return false.
	 */
	public boolean isSameEvent(OrgNode in, OrgNode res){
		if ( this.relatedNode.size() != 2 )
			return false;
		if ( this.relatedNode.get(0) == in && this.relatedNode.get(1) == res ){
			return true;
		}
		return false;
	}
}
