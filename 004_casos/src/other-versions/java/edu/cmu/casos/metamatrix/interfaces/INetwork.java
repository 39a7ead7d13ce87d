/*
 * Declares a network of links between a source node class and a target node class, with a directed
 * flag, link creation and lookup by endpoint ids.
 */
package edu.cmu.casos.metamatrix.interfaces;

public interface INetwork<Node extends INode, Link extends ILink<Node>> extends IDynamicMetaNetworkElement {
	public INodeClass<Node> getSourceNodeClass();

	public INodeClass<Node> getTargetNodeClass();

	public boolean isDirected();

	public void setDirected(boolean directed);

	public void addLink(Link link);

	public Link createLink(Node sourceNode, Node targetNode, float value);

	public void clearLinks();

	public Iterable<? extends Link> getLinks();

	public Link getLink(String sourceId, String targetId);

	/**
	 * Narrows the inherited container to a meta network that uses the same node and link types as
	 * this network.
	 */
	public IMetaNetwork<Node, ? extends INodeClass<Node>, Link, ? extends INetwork<Node, Link>> getContainer();
}
