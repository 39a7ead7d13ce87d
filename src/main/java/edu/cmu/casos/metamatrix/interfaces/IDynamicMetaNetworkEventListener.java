/*
 * Declares callbacks for elements that are added, changed, removed or cleared. Each callback takes
 * varargs, so one call can report several elements at once.
 */
package edu.cmu.casos.metamatrix.interfaces;

import java.util.EventListener;

public interface IDynamicMetaNetworkEventListener extends EventListener {
	public void addedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... elements);
	
	public void changedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... elements);
	
	public void removedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... elements);
	
	public void clearedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... elements);
}
