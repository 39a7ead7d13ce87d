package edu.cmu.casos.metamatrix.interfaces;

/**
 * The interface of a network.
 * 
 * @param <Node>
 *            Node
 * @param <Link>
 *            Link
 */
public interface INetwork<Node extends INode, Link extends ILink<Node>> extends IDynamicMetaNetworkElement, IPropertyIdentityContainer {

	
	
	public INodeClass<Node> getSourceNodeClass();
	public INodeClass<Node> getTargetNodeClass();
	public boolean isDirected();
	public void setDirected(boolean directed);
	
	public void addLink(Link link);
	/**
	 * Builds a link between the two nodes with the given weight.
	 */
	public Link createLink(Node sourceNode, Node targetNode, float value);
	
	public void clearLinks();
	public Iterable<? extends Link> getLinks();

	/**
	 * Looks a link up by the names of its endpoint nodes, not by node objects.
	 */
	public Link getLink(String sourceName, String targetName);
	
	public IMetaNetwork<Node, ? extends INodeClass<Node>, Link, ? extends INetwork<Node, Link>> getContainer();
}
