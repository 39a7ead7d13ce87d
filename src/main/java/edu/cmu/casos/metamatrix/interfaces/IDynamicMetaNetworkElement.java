package edu.cmu.casos.metamatrix.interfaces;

/**
 * Common base of elements that belong to a dynamic meta-network; each reports its enclosing
 * element.
 */
public interface IDynamicMetaNetworkElement {
	public String getId();

	public IDynamicMetaNetworkElement getContainer();
	
	//This function is for constraining elements to their parent metamatrix
	//It should only be used in places where you cannot decide which container you should refer to
	public IDynamicMetaNetwork getDynamicMetaNetwork();
	public DynamicOperation getOperation();
}
