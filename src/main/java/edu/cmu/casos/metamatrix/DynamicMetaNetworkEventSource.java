/*
 * Keeps a list of dynamic meta-network listeners and broadcasts add, change and remove
 * notifications for single elements to them. Each fire method walks the listeners in registration
 * order and calls the matching callback with the element. No state besides the listener list is
 * kept, and the list is not copied before dispatch.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * An internal class used basically just to make the implementation of the MetaMatrix
 * implementer of IDynamicMetaNetwork easier.
 */
//======================================================================================================================
public class DynamicMetaNetworkEventSource
{
	//-- Fields ----------------------------------------------------------------------------------------------------------

	private final List<IDynamicMetaNetworkEventListener> eventListenerList = new ArrayList<IDynamicMetaNetworkEventListener>();

	//==================================================================================================================
	// -- Public Methods ----------------------------------------------------------------------------------------------------------------

	public void addEventListener(IDynamicMetaNetworkEventListener listener)
	{
		// Duplicates are not filtered, so a listener added twice receives every event twice.
		eventListenerList.add(listener);
	}

	//------------------------------------------------------------------------------------------------------------------
	public boolean removeEventListener(IDynamicMetaNetworkEventListener listener)
	{
		// Removes only the first matching registration, found with equals, and returns false when
		// the listener was not registered.
		return eventListenerList.remove(listener);
	}

	//------------------------------------------------------------------------------------------------------------------
	public void fireAddEvent(IDynamicMetaNetwork source, IDynamicMetaNetworkElement element)
	{
		// Listeners must not add or remove listeners from inside a callback, since the ArrayList
		// iterator would throw ConcurrentModificationException.
		for(IDynamicMetaNetworkEventListener eventListener: eventListenerList)
			eventListener.addedDynamicMetaNetworkElement(element);
	}

	//------------------------------------------------------------------------------------------------------------------
	public void fireChangeEvent(IDynamicMetaNetwork source, IDynamicMetaNetworkElement element)
	{
		// A listener that throws stops delivery to the listeners after it, and the exception
		// reaches the caller.
		for(IDynamicMetaNetworkEventListener eventListener: eventListenerList)
			eventListener.changedDynamicMetaNetworkElement(element);
	}

	//------------------------------------------------------------------------------------------------------------------
	public void fireRemoveEvent(IDynamicMetaNetwork source, IDynamicMetaNetworkElement element)
	{
		// Dispatch follows the same rule as the other fire methods: one call for each
		// registration, in the order added.
		for(IDynamicMetaNetworkEventListener eventListener: eventListenerList)
			eventListener.removedDynamicMetaNetworkElement(element);
	}
}
