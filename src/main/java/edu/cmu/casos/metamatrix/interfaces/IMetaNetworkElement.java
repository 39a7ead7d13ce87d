/*
 * Declares a property-carrying element with a string id whose container is itself such an element.
 */
package edu.cmu.casos.metamatrix.interfaces;

public interface IMetaNetworkElement extends IPropertyContainer {
	public String getId();

	public IMetaNetworkElement getContainer();
}
