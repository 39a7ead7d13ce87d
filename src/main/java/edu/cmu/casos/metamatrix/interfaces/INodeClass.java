/*
 * Declares a typed group of nodes that also holds property identities, with node lookup by id,
 * add, remove, clear and get-or-create.
 */
package edu.cmu.casos.metamatrix.interfaces;

import java.util.List;

public interface INodeClass<Node extends INode> extends IDynamicMetaNetworkElement, IPropertyIdentityContainer {
	public String getType();

	public Node getOrCreateNode(String id);

	public boolean addNode(Node node);

	public boolean removeNode(Node node);

	public Node getNode(String id);

	public void clearNodes();

	public List<? extends Node> getNodeList();

	/**
	 * Returns the raw IMetaNetwork type, so callers lose the generic node and network types unless
	 * they cast.
	 */
	public IMetaNetwork getContainer();
}
