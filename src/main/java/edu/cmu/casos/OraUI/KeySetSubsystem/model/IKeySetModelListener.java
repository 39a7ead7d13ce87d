/*
 * Callback interface for key-set model notifications, triggered through KeySetModel's
 * fireCreateKeySetItemEvent and fireChangedPropertyValueEvent.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.model;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.EventListener;

/** 
 * Listener for key set model events.
 */
public interface IKeySetModelListener<Item> extends EventListener {
		
	public void createdNewItem(Object object);
	public void changedPropertyValue(Item item, IPropertyIdentity property, Object oldValue, Object newValue);

}
