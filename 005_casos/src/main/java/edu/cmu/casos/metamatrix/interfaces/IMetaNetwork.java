package edu.cmu.casos.metamatrix.interfaces;

import edu.cmu.casos.metamatrix.MetaDate;

import java.util.Date;
import java.util.List;

/**
 * The abstract interface of a meta-network. A meta-network is a network of node
 * classes and networks. A meta-network describes the classes that node's may
 * belong to and the classes of networks a node may belong to, along with the
 * relations between two nodes.
 * 
 * @param <Node>
 *            Node
 * @param <NodeClass>
 *            NodeClass
 * @param <Link>
 *            Link
 * @param <Network>
 *            Network
 * 
 */
public interface IMetaNetwork<Node extends INode, NodeClass extends INodeClass<Node>, 
                                            Link extends ILink<Node>, 
                                            Network extends INetwork<Node, Link>> extends IDynamicMetaNetworkElement, IPropertyIdentityContainer {

	public MetaDate getDate();
	public void setDate(Date date);
	
	/**
	 * Add a node class.
	 * 
	 * @param nodeClass
	 */
	public boolean addNodeClass(NodeClass nodeClass);
	public NodeClass getNodeClass(String label);
	/**
	 * The returned flag reports whether the node class was removed.
	 */
	public boolean removeNodeClass(NodeClass nodeClass);
	public void clearNodeClasses();
	public List<? extends NodeClass> getNodeClassList();
	

	/**
	 * Add a network.
	 * 
	 * @param network
	 */
	public boolean addNetwork(Network network);
	public Network getNetwork(String groupLabel);
	/**
	 * Lists the networks tied to the given node class as their source.
	 */
	public List<? extends Network> getNetworkByNodeClass(NodeClass sourceNodeClass);
	public boolean removeNetwork(Network network);
	public void clearNetworks();
	public List<? extends Network> getNetworkList();
	
	/**
	 * Returns the node class with this label, creating one when none exists, so repeated calls
	 * with one label give one class.
	 */
	public NodeClass getOrCreateNodeClass(String label, String description);
	/**
	 * Returns the network with this label, creating it between the two node classes when none
	 * exists.
	 */
	public Network getOrCreateNetwork(String label, NodeClass sourceClass, NodeClass targetClass);
}
