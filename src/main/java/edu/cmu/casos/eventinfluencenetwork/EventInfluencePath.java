/*
 * Holds an ordered list of OrgNodes. The second constructor copies an existing path and appends
 * one node, leaving the original unchanged so that paths can branch.
 */
package edu.cmu.casos.eventinfluencenetwork;

import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.List;

public class EventInfluencePath {
	public List <OrgNode> path ;
	public EventInfluencePath(){
		path = new ArrayList<OrgNode>();
	}
	public EventInfluencePath ( EventInfluencePath in, OrgNode node){
		path = new ArrayList <OrgNode>();
		path.addAll(in.path);
		path.add(node);
		
	}
	public int length(){
		return path.size();
	}
}
