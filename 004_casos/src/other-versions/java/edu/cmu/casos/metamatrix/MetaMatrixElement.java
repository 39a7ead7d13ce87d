package edu.cmu.casos.metamatrix;

import edu.cmu.casos.draft.model.interfaces.IDynamicMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;

/**
 * Represents general superclass for elements in a metamatrix file (property containers, classes, org nodes, and networks).
 * 
 */
public abstract class MetaMatrixElement extends PropertyContainer implements IDynamicMetaNetworkElement {

	public MetaMatrixElement()
	{
		super();
	}
	public MetaMatrixElement(MetaMatrixElement element)
	{
		super(element);
	}
	
	public void setDirtyBit()
	{
		// No-op for an element outside any MetaMatrix.
		MetaMatrix metaMatrix = this.getMetaMatrix();
		if (metaMatrix != null) metaMatrix.setDirtyBit();
	}
	
	/**
	 * Returns the network that contains this metamatrix element.
	 * ( Walks up the containment hierarchy until you get to the network. )
	 * 
	 * @return				dynamic meta network that contains the metamatrix/network/uncertain value matrix with this element, or null
	 */
	public IDynamicMetaNetwork getDynamicMetaNetwork()
	{
		// The search starts at this element itself and follows getContainer, returning the first
		// IDynamicMetaNetwork found.
		IDynamicMetaNetworkElement element = this;
		while (element != null)
		{
			if (element instanceof IDynamicMetaNetwork) return ((IDynamicMetaNetwork)element);
			element = element.getContainer();
		}
		return null;
	}
	
	/**
	 * Gets the parent MetaMatrix object containing the metamatrix element.
	 * @return							the parent MetaMatrix object or null if the element does not exist in a MetaMatrix.
	 */
	public abstract MetaMatrix getMetaMatrix();
	
	@Override
	public PropertyIdentityContainer getPropertyIdentityContainer()
	{
		// Needs a containing MetaMatrix; a detached element throws NullPointerException here.
		return getMetaMatrix().getPropertyIdentityContainer();
	}
	
	
	
	
	/*
	 * FireEvent functions: 
	 * 1) Sets the dirty bit on the getMetaMatrix metamatrix that owns the element.
	 * 2) Checks if enabled to fire events, then fires the event.
	 */
	/**
	 * Generates an add event for this element; fires event for this element.
	 */
	public void fireAddEvent() { fireAddEvent(this); }

	/**
	 * Generates an add event for this element using the specific element in the event.
	 *  
	 * @param element		organization node, class, network, meta matrix to supply in the event
	 */
	public void fireAddEvent(IDynamicMetaNetworkElement element) 
	{
		// The dirty bit is set even when events are disabled or no network exists.
		setDirtyBit();
		if (isEnableEvents())
		{
			// Each fire walks the containment chain twice: once in isEnableEvents and once here.
			IDynamicMetaNetwork network = getDynamicMetaNetwork();
			if (network != null) 
			{
				network.fireAddEvent(element);
			}
		}
	}
	
	/**
	 * Generates a change event for this element; fires event for this element.
	 */
	public void fireChangeEvent() { fireChangeEvent(this); }

	/**
	 * Generates an change event for this element using the specific element in the event.
	 *  
	 * @param element	sets the element that has changed in the event
	 */
	public void fireChangeEvent(IDynamicMetaNetworkElement element) 
	{
		setDirtyBit();
		if (isEnableEvents())
		{
			IDynamicMetaNetwork network = getDynamicMetaNetwork();
			if (network != null) 
			{
				network.fireChangeEvent(element);
			}
		}
	}
	
	/**
	 * Generates a remove event for this element;
	 */
	public void fireRemoveEvent() { fireRemoveEvent(this); }

	/**
	 * Generates a remove event for the network using the specific element in the event.
	 * @param element		element to supply with the event
	 */
	public void fireRemoveEvent(IDynamicMetaNetworkElement element)
	{
		setDirtyBit();
		if (isEnableEvents())
		{
			IDynamicMetaNetwork network = getDynamicMetaNetwork();
			if (network != null) 
			{
				network.fireRemoveEvent(element);
			}
		}
	}		

	/**
	 * Generates a clear event for this element.
	 */
	public void fireClearEvent() { fireClearEvent(this); }

	/**
	 * Generates a clear event for the network using the supplied element.
	 * <p><b>NOTE: </b> The supplied element should be a parent element of the element.
	 * Implicit with clear is that all the children elements of the supplied element should be cleared.
	 * <p>NB: If the element is the network itself, then this is +/- equivalent to creating a new network.
	 * @param element		parent element (e.g. network) whose children are going to be cleared.
	 */
	public void fireClearEvent(IDynamicMetaNetworkElement element)
	{
		// Marks dirty first, then fires only through a containing network.
		setDirtyBit();
		if (isEnableEvents())
		{
			IDynamicMetaNetwork network = getDynamicMetaNetwork();
			if (network != null) 
			{
				network.fireClearEvent(element);
			}
		}
	}		
	
	/**
	 * Determines whether events created by this element are enabled (as managed at the network level).
	 * @return					true if events are enabled (the network has not disabled event firing).
	 */
	public boolean isEnableEvents()
	{
		IDynamicMetaNetwork dynamicMetaNetwork = getDynamicMetaNetwork();
		// Detached elements report events as enabled, though nothing fires without a network.
		if (dynamicMetaNetwork != null)
			return dynamicMetaNetwork.isEnableEvents();
		else 
			return true;
	}
	/**
	 * Sets whether the events created by the element are enabled (as managed by the network).
	 * @param enableEvents			whether events should be enabled
	 * @return						result from the network, or false if there is no network.
	 */
	public boolean setEnableEvents(boolean enableEvents)
	{
		// With no network, nothing is changed and false is returned.
		IDynamicMetaNetwork dynamicMetaNetwork = getDynamicMetaNetwork();
		if (dynamicMetaNetwork != null)
			return dynamicMetaNetwork.setEnableEvents(enableEvents);
		else
			return false;
	}
}
