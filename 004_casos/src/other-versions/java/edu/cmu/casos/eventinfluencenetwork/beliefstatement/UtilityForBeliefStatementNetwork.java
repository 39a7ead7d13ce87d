/*
 * Static helpers that keep a node's neighbours whose container id matches a fixed nodeset type,
 * ignoring case. Three of them look at all neighbours of the node. The two task-sequence methods
 * look only along incoming or outgoing edges, so "previous" and "next" follow the direction of the
 * edges.
 */
package edu.cmu.casos.eventinfluencenetwork.beliefstatement;

import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.List;

public class UtilityForBeliefStatementNetwork {
	
	/**
	 * Keeps neighbours in the order getNeighborNodes returns them, repeats included; when nothing
	 * matches it returns an empty list, never null.
	 */
	public static List<OrgNode> getAssignedResourceToTask(OrgNode mNode) {
		List<OrgNode> rList = new ArrayList<OrgNode>();
		List<OrgNode> neighbor = mNode.getNeighborNodes();
		
		for(OrgNode m : neighbor) {
			if(m.getContainer().getId().equalsIgnoreCase("RESOURCE")) {
				rList.add(m);
			}
		}
		
		return rList;
	}
	public static List<OrgNode> getAssignedInformationToTask(OrgNode mNode) {
		List<OrgNode> iList = new ArrayList<OrgNode>();
		List<OrgNode> neighbor = mNode.getNeighborNodes();
		
		for(OrgNode m : neighbor) {
			if(m.getContainer().getId().equalsIgnoreCase("KNOWLEDGE")) {
				iList.add(m);
			}
		}
		
		return iList;
	}
	
	public static List<OrgNode> getAssignedPersonnelToTask(OrgNode mNode) {
		List<OrgNode> aList = new ArrayList<OrgNode>();
		
		List<OrgNode> neighbor = mNode.getNeighborNodes();
		
		for(OrgNode m : neighbor) {
			if(m.getContainer().getId().equalsIgnoreCase("AGENT")) {
				aList.add(m);
			}
		}
		
		return aList;
	}
	
	/**
	 * Tasks with an edge into the given task; the network constructor pairs each one with its
	 * adjacent agents.
	 */
	public static List<OrgNode> getPreviousTaskList(OrgNode task) {
		List<OrgNode> rList = new ArrayList<OrgNode>();
		List<OrgNode> neighbor = task.getNeighborNodesFromIncomingEdge();
		
		for(OrgNode m : neighbor) {
			if(m.getContainer().getId().equalsIgnoreCase("TASK")) {
				rList.add(m);
			}
		}
		
		return rList;
	}
	
	public static List<OrgNode> getNextTaskList(OrgNode task) {
		List<OrgNode> rList = new ArrayList<OrgNode>();
		List<OrgNode> neighbor = task.getNeighborNodesFromOutgoingEdge();
		
		for(OrgNode m : neighbor) {
			if(m.getContainer().getId().equalsIgnoreCase("TASK")) {
				rList.add(m);
			}
		}
		
		return rList;
	}
	
}
