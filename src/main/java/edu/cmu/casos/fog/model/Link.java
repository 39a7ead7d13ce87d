package edu.cmu.casos.fog.model;

import edu.cmu.casos.metamatrix.OrgNode;

import java.util.Collection;
import java.util.HashSet;

/**
 * A link to be Fogged - just a stub class holding a set of nodes
 * 
 *  
 */
public class Link
{
	/**
	 * A set, so a node added twice is held once and add returns false.
	 */
	HashSet<OrgNode> nodes;

	@Override
	public String toString()
	{
		String result = "[";
		for (OrgNode node : nodes)
			result += node + ",";
		result += "]";
		return result;
	}

	/**
	 * Returns the live set; changing it changes the link.
	 */
	public HashSet<OrgNode> getNodes()
	{
		return nodes;
	}

	// Construction
	public Link()
	{
		nodes = new HashSet<OrgNode>();
	}

	public Link(Collection<OrgNode> nodes)
	{
		this();
		this.nodes.addAll(nodes);
	}

	public int size()
	{
		return nodes.size();
	}

	// Modification
	public boolean add(OrgNode node)
	{
		return nodes.add(node);
	}

	public boolean remove(OrgNode node)
	{
		return nodes.remove(node);
	}
	
}
