package edu.cmu.casos.metamatrix.interfaces;

/**
 * Node with an id and a display title, held by a node class.
 */
public interface INode extends IDynamicMetaNetworkElement {
	public String getTitle();

	public void setTitle(String title);

	public INodeClass<? extends INode> getContainer();
}
