package edu.cmu.casos.metamatrix.interfaces;

import java.util.EventListener;

/**
 * Callback for element add, change, remove and clear events from a dynamic meta-network.
 */
public interface IDynamicMetaNetworkEventListener extends EventListener {
	public void addedDynamicMetaNetworkElement(IDynamicMetaNetworkElement element);
	
	public void changedDynamicMetaNetworkElement(IDynamicMetaNetworkElement element);
	
	public void removedDynamicMetaNetworkElement(IDynamicMetaNetworkElement element);
	
	public void clearedDynamicMetaNetworkElement(IDynamicMetaNetworkElement element);
}
