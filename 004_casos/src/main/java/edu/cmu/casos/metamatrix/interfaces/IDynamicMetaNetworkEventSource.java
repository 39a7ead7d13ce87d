package edu.cmu.casos.metamatrix.interfaces;

/**
 * Source of element events; setEnableEvents lets callers switch event firing on or off.
 */
public interface IDynamicMetaNetworkEventSource {
	public boolean setEnableEvents(boolean enabled);
	
	public boolean isEnableEvents();

	public void fireAddEvent(IDynamicMetaNetworkElement element);
	
	public void fireChangeEvent(IDynamicMetaNetworkElement element);
	
	public void fireRemoveEvent(IDynamicMetaNetworkElement element);
	
	public void fireClearEvent(IDynamicMetaNetworkElement element);
	
	/**
	 * Kinds of event, one for each fire method above.
	 */
	public enum EventType {
		ADD_EVENT,
		REMOVE_EVENT,
		CHANGE_EVENT,
		CLEAR_EVENT
	}
}
