package edu.cmu.casos.metamatrix.interfaces;

/**
 * Element of a dynamic meta-network that carries properties; its container carries them too.
 */
public interface IDynamicMetaNetworkPropertyElement extends IDynamicMetaNetworkElement, IPropertyContainer {
	public IDynamicMetaNetworkPropertyElement getContainer();
}
