package edu.cmu.casos.OraUI.KeySetSubsystem.model;

import java.util.EventListener;

/**
 * 
 * Interface for defining listeners for keyset events
 *
 */
public interface IKeySetModelListener<Item> extends EventListener {
	/**
	 * Notifies that a key set item should be created.
	 * 
	 * @param object Object for which an item is requested
	 */
	public void createKeySetItem(Object object);	
}
