/*
 * Declares a network whose links run from a source node to a target node, between a source nodeset
 * and a target nodeset, and which reports its IMetaNetwork container. Links can be created, added,
 * valued, incremented and removed. Lookups take node objects or string names.
 */
package edu.cmu.casos.metamatrix.interfaces;

/**
 * The interface of a network.
 * 
 */
public interface INetwork extends IDynamicMetaNetworkPropertyElement {
	public INodeset getSourceNodeset();
	public INodeset getTargetNodeset();
	public boolean isDirected();
	public void setDirected(boolean directed);
	public void addLink(ILink link);
	public DynamicOperation createLink(INode sourceNode, INode targetNode, float value);
	public void clearLinks();
	public Iterable<? extends ILink> getLinks();
	public ILink getLink(String sourceName, String targetName);
	public boolean removeLink(INode sourceNode, INode targetNode);
	public Float getLinkValue(INode sourceNode, INode targetNode);
	public DynamicOperation setLinkValue(INode sourceNode, INode targetNode, float value);
	public DynamicOperation incrementLinkValue(INode sourceNode, INode targetNode, float value);
	/**
	 * Overload of the increment that takes the two nodes' ids as strings instead of INode objects.
	 */
	public DynamicOperation incrementLinkValue(String sourceId, String targetId, float value);
	public IMetaNetwork getContainer();
}
