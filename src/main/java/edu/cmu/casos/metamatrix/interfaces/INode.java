package edu.cmu.casos.metamatrix.interfaces;

/**
 * Node with an id and a display title, held by a nodeset.
 */
public interface INode extends IDynamicMetaNetworkPropertyElement {
	public String getTitle();

	public void setTitle(String title);

	public INodeset getContainer();
}
