/*
 * Declares a container that holds node classes and networks, each found by a string id, together
 * with an optional date, and that can get or create either one by id.
 */
package edu.cmu.casos.metamatrix.interfaces;

import java.util.Date;
import java.util.List;

/**
 * The four type parameters are bound to each other, so one implementation's node classes, links
 * and networks all share a single node type, and its getters return the concrete types without a
 * cast.
 */
public interface IMetaNetwork<Node extends INode, NodeClass extends INodeClass<Node>, Link extends ILink<Node>, Network extends INetwork<Node, Link>>
		extends IDynamicMetaNetworkElement {
	public Date getDate();

	public void setDate(Date date);

	public boolean addNodeClass(NodeClass nodeClass);

	public NodeClass getNodeClass(String id);

	public boolean removeNodeClass(NodeClass nodeClass);

	public void clearNodeClasses();

	public List<? extends NodeClass> getNodeClassList();

	public boolean addNetwork(Network network);

	public Network getNetwork(String id);
	
	/**
	 * Returns a list rather than a single network, because several networks can refer to the same
	 * node class.
	 */
	public List<? extends Network> getNetworkByNodeClass(NodeClass nodeClass);

	public boolean removeNetwork(Network network);
	
	public void clearNetworks();
	
	public List<? extends Network> getNetworkList();
	
	public abstract NodeClass getOrCreateNodeClass(String id, String type);

	public abstract Network getOrCreateNetwork(String id, NodeClass sourceNodeClass, NodeClass targetNodeClass);
}
