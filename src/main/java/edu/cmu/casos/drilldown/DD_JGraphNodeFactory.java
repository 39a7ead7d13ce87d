package edu.cmu.casos.drilldown;

import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a factory for creating DD_JGraphNodes and holding a list
 * of created nodes.
 */
public class DD_JGraphNodeFactory 
{
	/**
	 * Create a new DD_JGraphNodeFactory.
	 */
	public DD_JGraphNodeFactory()
	{
	}
	
	/**
	 * Holds every node this factory has created, in creation order. It is never cleared, and
	 * getJGraphNodes returns this same list.
	 */
	private List nodeList = new ArrayList();

	/**
	 * Creates a new DD_JGraphNode.
	 * 
	 * @param userObject The object represented by the node.
	 * @return The created DD_JGraphNode. 
	 */
	public DD_JGraphNode createNode(OrgNode userObject)
	{
		// Every node starts at the same point, (200, 50).
		DD_JGraphNode node = new DD_JGraphNode(userObject, 200, 50);
		
		nodeList.add(node);

		return(node);
	}
	
	/**
	 * Get a list of created nodes.
	 * 
	 * @return List of created DD_JGraphNodes.
	 */
	public List getJGraphNodes()
	{
		return(nodeList);
	}
}
