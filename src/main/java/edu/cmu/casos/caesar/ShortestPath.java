/*
 * Holds a source, a target and the node path between them, and fixes distance at construction to
 * the path's element count.
 */
package edu.cmu.casos.caesar;

import edu.cmu.casos.metamatrix.OrgNode;

import java.util.List;

public class ShortestPath {
	
	public OrgNode src;
	public OrgNode tar;
	public List<OrgNode> path;
	public int distance;
	
	public ShortestPath(OrgNode src, OrgNode tar, List<OrgNode> path){
		this.src = src;
		this.tar = tar;
		this.path = path;
		this.distance = path.size();
	}

}
