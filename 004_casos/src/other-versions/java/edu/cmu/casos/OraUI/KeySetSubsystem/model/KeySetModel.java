package edu.cmu.casos.OraUI.KeySetSubsystem.model;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class implements the keyset model
 * 
 * @see edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory 
 * 
 *
 */
public abstract class KeySetModel<KeySetItemType extends KeySetItem> {
	/**
	 * Master list of all items in display order.
	 */
	private List<KeySetItemType> keySetItems;
	/**
	 * Cache of visible items in master order used for row lookup; it must be rebuilt after
	 * visibility changes.
	 */
	private List<KeySetItemType> visibleKeySetItems;;
	private List<IKeySetSelectionListener> keySetSelectionListeners = new ArrayList<IKeySetSelectionListener>();
	private List<IKeySetModelListener> keySetModelListeners = new ArrayList<IKeySetModelListener>();
	private boolean isSingleSelectionMode = false;
	/**
	 * Last item passed to fireItemSelectionEvent in single selection mode; cleared by removeAll.
	 */
	private KeySetItemType singleSelectedItem;
	private boolean defaultSelectionState = false;
	
	
	public KeySetModel() {
	    keySetItems = new ArrayList<KeySetItemType>();
	    visibleKeySetItems = new ArrayList<KeySetItemType>();
	}
	
	/**
	 * Subclasses must implement this. Returns list of property names
	 * @return List of PropertyNames
	 */
	public abstract List<IPropertyIdentity> getPropertyNames();	
	
	/**
	 * Returns a list of all keyset items in the model, visible or not
	 * 
	 * @return List<KeySetItemType> List of items
	 */
	public List<KeySetItemType> getKeySetItems() {
	    return keySetItems;
	}
	
	/**
	 * Removes all items from the keyset model
	 */
	public void removeAll() {
		keySetItems.clear();
		visibleKeySetItems.clear();
		// Prevents a removed item from being deselected later by fireItemSelectionEvent.
		this.singleSelectedItem = null;
	}
	
	/** 
	 * Returns the total number of items in the model (visible or not)
	 * 
	 * @return int Number of items in the keyset model
	 */
	public int getSize() {
		return keySetItems.size();
	}
	
	/**
	 * Adds an item to the model
	 * 
	 * @param newItem New item to be added to the model
	 */
	public void addItem(KeySetItemType newItem) {
		keySetItems.add(newItem);
		
		if (newItem.isVisible()) {
		    // The visible cache is appended to, not rebuilt, so after sort() a new item can be out
		    // of master order.
		    visibleKeySetItems.add(newItem);
		}
		
		// Set last; the item must be attached before any firing setSelected call.
		newItem.setModel(this);
	}
	
	public boolean removeItem(KeySetItemType newItem) {
	    boolean ret = keySetItems.remove(newItem);

	    // Removes only the first match from each list, so if an item was added twice one copy
	    // stays in each list.
	    if (visibleKeySetItems.contains(newItem)) {
		visibleKeySetItems.remove(newItem);
	    }

	    return ret;
	}
	
	/**
	 * Allows the user to sort the items
	 * 
	 * @param comparator A comparator with which to compare
	 * two items and determine which one should be first
	 */
	public void sort(Comparator<KeySetItemType> comparator) {
	    // The visible cache is rebuilt so visible rows follow the new master order.
	    Collections.sort(keySetItems, comparator);
	    resetVisibleItems();
	}
	
	/**
	 * Returns number of selected items
	 * 
	 * @return Number of selected items
	 */	
	public int getSelectedItemCount() {
		// Builds a full list just to count it, so the cost grows with the number of items.
		return getSelectedItems().size();
	}
	
	/**
	 * Returns list of selected items
	 * 
	 * @return List of selected items
	 */	
	public List<KeySetItemType> getSelectedItems() {
		List<KeySetItemType> selectedItems = new ArrayList<KeySetItemType>();
		
		// Scans the master list, so hidden items that are selected are included.
		for (KeySetItem item : keySetItems) {
			if (item.isSelected() == true) {
				selectedItems.add((KeySetItemType)item);
			}
		}
		
		return selectedItems;
	}	
	
	/**
	 * Allows the user to set a specific selected state for all items
	 * 
	 * @param isSelected If true, all items are selected
	 */
	public void setAllItemsSelected(boolean isSelected) {
	    for (KeySetItem item : keySetItems) {
		// change the state without firing an event for each item
		item.setSelected(isSelected, false);
	    }
	    
	    // fire a global selection event (the null item indicates
	    // that all items have changed state at once)
	    fireItemSelectionEvent(null);
	}
	
	/**
	 * Allows the user to set a specific selected state for all visible items
	 * 
	 * @param isSelected If true, all items are selected
	 */
	public void setVisibleItemsSelected(boolean isSelected) { 
		// Uses each item's flag, not the visible cache, to decide which items change.
		for (KeySetItem item : keySetItems) {
			if (item.isVisible()) {
				// change the state without firing an event for each item
				item.setSelected(isSelected, false);
			}
		}
	    // fire a global selection event (the null item indicates
	    // that all items have changed state at once)
	    fireItemSelectionEvent(null);
	}
	
	/**
	 * This method returns a list of all visible items
	 * 
	 * @return A list with all visible items
	 */
	public List<KeySetItemType> getVisibleItems() {
		// Returns a fresh copy built from item flags; getVisibleElementAt uses the cache instead.
		List<KeySetItemType> visibleItems = new ArrayList<KeySetItemType>();
		
		for (KeySetItem item : keySetItems) {
			if (item.isVisible()) {
				visibleItems.add((KeySetItemType)item);
			}
		}
		
		return visibleItems;
	}
	
	/**
	 * Applies the specified filter on the model
	 * 
	 * @param filter Filter used to filter out items 
	 */
	public void applyFilter(FilterFactory.IFilter filter) {
		// A null filter leaves visibility and the cache unchanged.
		if (filter == null) {
		    return;
		}

		for (int i=0; i<keySetItems.size(); i++) {
		    KeySetItem item = keySetItems.get(i);
			item.setVisible(filter.accept(item));
		}
		
		// Required because setVisible only changes the item's flag.
		resetVisibleItems();
	}
	
	/**
	 * Allows the caller to specify the same visibility for all items
	 * 
	 * @param isVisible If true, all items are visible
	 */
	public void setAllItemsVisible(boolean isVisible) {
	    for (KeySetItem<?> item : keySetItems) {
		item.setVisible(isVisible);
	    }
	    
	    resetVisibleItems();
	}
	
	/**
	 * Checks if specified row is selected
	 * @param rowIndex Row index of visible items.
	 *  
	 * 
	 * @return boolean True if the row at index rowIndex is selected 
	 */	
	public boolean isVisibleRowSelected(int rowIndex) {
		KeySetItem item = getVisibleElementAt(rowIndex);
		// Row index is into the visible cache; out of range throws IndexOutOfBoundsException.
		return item.isSelected();
	}
	
	private void resetVisibleItems() {
	    visibleKeySetItems.clear();
            
	    for (KeySetItemType item : keySetItems) {
	        if (item.isVisible()) {
	            visibleKeySetItems.add(item);
	        }
	    }
	}
	
	/** 
	 * Returns the total number of visible items in the model
	 * 
	 * @return int Number of visible items in model
	 */
	public int getVisibleItemCount() {
	    return visibleKeySetItems.size();
	}
	
	/**
	 * Returns the Item in grid specified by row. This is used by the grid model to fetch item
	 * to display on the grid.
	 * 
	 * @param rowIndex Row index of the visible items.
	 * 
	 * @return KeySetItem Item associated with that row
	 */
	public KeySetItemType getVisibleElementAt(int rowIndex) {
	    return visibleKeySetItems.get(rowIndex);
	}

	/**
	 * Subclasses should call this function when a single item has been selected by the user. This triggers
	 * a call to the selection listener. Before calling this method, the item's selection state should 
	 * have been changed to selected. 
	 */
	public void fireItemSelectionEvent(KeySetItemType item) {
		if (isSingleSelectionMode) {
			if (singleSelectedItem != null) {
				// clear out the previously selected item
				singleSelectedItem.setSelected(false, false);
			}
			singleSelectedItem = item;
		}
		
		// Deselects every selected item except singleSelectedItem, so with a null item nothing
		// stays selected.
		enforceSingleSelectionMode();
		
		// Listeners are called after the state has been enforced, so they see the final selection.
		for (IKeySetSelectionListener listener : keySetSelectionListeners) {
			listener.keySetSelectionPerformed(item);
		}
	}	
	
	public void fireCreateKeySetItemEvent(Object newItemsObject){
		for (IKeySetModelListener listener : keySetModelListeners) {
			listener.createKeySetItem(newItemsObject);
		}
	
	}
	
	void enforceSingleSelectionMode() {
	    if (isSingleSelectionMode) {
		List<KeySetItemType> selectedItems = getSelectedItems();

		for (KeySetItem item : selectedItems) {
		    if (item != singleSelectedItem) {
			item.setSelected(false, false);
		    }
		}
	    } 
	}
	
	/**
	 * Adds listener to the model. When a selection has been made,
	 * all listeners are notified. 
	 * 
	 * @param listener Listener to be added
	 */
	public void addKeySetSelectionListener(IKeySetSelectionListener listener) {
	    // Removing first means a listener added twice is stored once and is moved to the end.
	    keySetSelectionListeners.remove(listener);
	    keySetSelectionListeners.add(listener);
	}	
	
	/**
	 * Removes listener from model
	 * @param listener Listener to be removed.
	 */	
	public void removeKeySetSelectionListener(IKeySetSelectionListener listener) {
	    keySetSelectionListeners.remove(listener);
	}
	
	/**
	 * Adds creation listener to the model. When a request to create an KeySet has been made,
	 * all listeners are notified. 
	 * 
	 * @param listener Listener to be added
	 */
	public void addKeySetModelListener(IKeySetModelListener listener) {
	    keySetModelListeners.remove(listener);
	    keySetModelListeners.add(listener);
	}	
	
	/**
	 * Removes listener from model
	 * @param listener Listener to be removed.
	 */	
	public void removeKeySetModelListener(IKeySetModelListener listener) {
	    keySetModelListeners.remove(listener);
	}
	
	/*
	 * This function enables exclusive selected state of items. When this mode
	 * is set to true, calling the setSelected() method on an item, automatically
	 * clears out the selected value on the previously selected item.
	 * 
	 * @param isSingleSelectionMode
	 */
	public void setSingleSelectionMode(boolean isSingleSelectionMode) {
		this.isSingleSelectionMode = isSingleSelectionMode;
	}
	
	/** 
	 * Returns the single selection mode state.
	 * 
	 * @return isSingleSelectionMode Indicates whether the model is in single selection mode
	 */
	public boolean isSingleSelectionMode() {
		return isSingleSelectionMode;
	}
	
	public boolean getDefaultSelectionState() {
		return defaultSelectionState;
	}
	
	public void setDefaultSelectionState(boolean state) {
		defaultSelectionState = state;
	}

	public Set<String> getPropertyValues(IPropertyIdentity propertyId) {
		Set<String> valueSet = new HashSet<String>();

		for (KeySetItem<?> ks : getKeySetItems()) {
			String value = ks.getPropertyValue(propertyId);

			// Null and empty values are skipped, so blanks appear only as the BLANK_FILTER entry.
			if ((value != null) && (value.isEmpty() == false)) {
				valueSet.add(value);
			}
		}
		
		return valueSet;
	}
}
