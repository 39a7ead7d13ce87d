/*
 * Declares a typed set of nodes that carries properties, looked up by id, with add, remove, clear
 * and size.
 */
package edu.cmu.casos.metamatrix.interfaces;

public interface INodeset extends IDynamicMetaNetworkPropertyElement, IPropertyIdentityContainer {
	public String getType();
	public INode getNode(String id);
	public INode getOrCreateNode(String id);
	public Iterable<? extends INode> getNodes();
	public int size();
	public boolean addNode(INode node);
	public boolean removeNode(INode node);
	public void clearNodes();
}
