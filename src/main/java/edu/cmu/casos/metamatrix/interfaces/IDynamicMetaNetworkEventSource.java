/*
 * Declares an event source that can switch firing on or off and fire add, change, remove and clear
 * notifications for varargs element lists.
 */
package edu.cmu.casos.metamatrix.interfaces;

public interface IDynamicMetaNetworkEventSource {
	public boolean setEnableEvents(boolean enabled);
	
	public boolean isEnableEvents();

	public void fireAddEvent(IDynamicMetaNetworkElement... elements);
	
	public void fireChangeEvent(IDynamicMetaNetworkElement... elements);
	
	public void fireRemoveEvent(IDynamicMetaNetworkElement... elements);
	
	public void fireClearEvent(IDynamicMetaNetworkElement... elements);
	
	/**
	 * Has one constant for each of the four fire methods.
	 */
	public enum EventType {
		ADD_EVENT,
		REMOVE_EVENT,
		CHANGE_EVENT,
		CLEAR_EVENT
	}
}
