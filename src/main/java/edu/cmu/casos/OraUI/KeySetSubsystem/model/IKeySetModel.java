package edu.cmu.casos.OraUI.KeySetSubsystem.model;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.Comparator;
import java.util.List;

/**
 * This interface defines methods that need to be implemented for 
 * keyset model.
 * 
 *
 */
public interface IKeySetModel<Item> {
	/**
	 * Return property identity associated with keyset. 
	 *  
	 * @return List<IPropertyIdentity> list of properties
	 */
	public List<IPropertyIdentity> getPropertyIdentity();
	
	/**
	 * 
	 * @param item Item to be set
	 * @param propertyId Property ID associated with item
	 * @param value Value to be set
	 */
	public void setItemProperty(Item item, IPropertyIdentity propertyId, Object value); 
	
	/**
	 * 
	 * @param item Item for which value is queried
	 * @param propertyId Property ID associated with item
	 * @return Object property value of the item
	 */
	public Object getItemProperty(Item item, IPropertyIdentity propertyId);
	
	/**
	 * Add item to keyset
	 * @param newItem
	 */
	public void addItem(Item newItem);
	
	/**
	 * Remove item from keyset
	 * @param item
	 */
	public void removeItem(Item item);
	
	/**
	 * Remove all items from keyset
	 */
	public void removeAllItems();
	
	/**
	 * Fetch a list of all items in keyset
	 * @return List<Item> List of all keyset items
	 */
	public List<Item> getItems();
	
	/**
	 * Set selected state
	 * @param item
	 * @param selected
	 */
	public void setSelected(Item item, boolean selected);
	
	/**
	 * Set same selected state to all keyset items
	 * @param keyset
	 * @param selected
	 */
	public void setAllSelected(Item keyset,boolean selected);
	
	/**
	 * Fetch all selected items
	 * @return List<Item> List of all selected items 
	 */
	public List<Item> getSelectedItems();		
	
	/**
	 * Set visible state for keyset. Only visible items should be
	 * shown on the grid and should be affected by the actions
	 * on the grid.
	 * @param item
	 * @param visible
	 */
	public void setVisible(Item item, boolean visible);
	
	/**
	 * Set same visibility state to all keyset items
	 * @param visible
	 */
	public void setAllVisible(boolean visible);
	
	/**
	 * Get a list of all visible keyset items.
	 * @return List<Item> List of all visible items 
	 */
	public List<Item> getVisibleItems();
	
	/**
	 * Set comparator. This comparator should be used to sort the keyset
	 * by various columns.
	 * @param comparator
	 */
	public void setComparator(Comparator<Item> comparator);
	
	/**
	 * Add listener
	 * @param listener
	 */
	public void addListener(IKeySetModelListener<Item> listener);
	
	/**
	 * Remove listener
	 * @param listener
	 */
	public void removeListener(IKeySetModelListener<Item> listener);
	
}
