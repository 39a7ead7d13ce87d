package edu.cmu.casos.gui.keyset.model;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.keyset.filter.FilterFactory;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.util.Histogram;

import gnu.trove.set.hash.THashSet;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Keeps all loaded items in order, the visible items as an ordered subset of them, and the
 * selected items as an unordered set. Selection is tracked separately from visibility, so hidden
 * items can stay selected.
 */
public abstract class KeySetModel<ItemType>  {
	private List<ItemType>	            items                       = new ArrayList<ItemType>();

	/** visibleItems is actually a list */
	private List<ItemType>	            visibleItems				= new ArrayList();
	
	private Set<ItemType>	            selectedItems	            = new THashSet();
	
	private List<IKeySetSelectionListener<ItemType>>	    keySetSelectionListeners			= new ArrayList<IKeySetSelectionListener<ItemType>>();
	private List<IKeySetModelListener<ItemType>>	        keySetModelListeners	    				= new ArrayList<IKeySetModelListener<ItemType>>();;
	
	private boolean										defaultSelectionState   = false;

	protected List<String> reuseablePropertyValuesList = new ArrayList<String>();

	/**
	 * Removes all items from the model. Derived classes should override. This
	 * method removes all visible items, all selected items and all items from
	 * this KeySetModel.
	 */
	public void reset(){
		this.removeAll();
	}
	
	/**
	 * replaces a item in both lists.
	 * @param oldItem
	 * @param newItem
	 */
	public void replaceItem(ItemType oldItem, ItemType newItem){
		// Only the first equal entry in each list is replaced. A list that lacks oldItem is left
		// unchanged.
		replace(items, oldItem, newItem);
		replace(visibleItems, oldItem, newItem);
		// newItem is selected only if oldItem was selected before.
		if (selectedItems.remove(oldItem)) {
			selectedItems.add(newItem);
		}
	}

	public abstract List<IPropertyIdentity> getPropertyNames();

	/**
	 * Gets the property value of the specified property of the specified node.
	 * @param item the node to examine
	 * @param property the property to retrieve
	 * @return the property value of the specified property of the specified
	 *         node, or null if the node is null or does not possess the
	 *         specified property.
	 */
	public abstract String getPropertyValue (ItemType item, IPropertyIdentity property);

	/**
	 * Sets the value of the property to the specified value.
	 * @param item the node to examine
	 * @param property the property to set
	 * @param value the new value
	 */
	public abstract void   setPropertyValue (ItemType item, IPropertyIdentity property, Object value);

	/** ---------------- implemented stuff -------------------------------- */

	// ---------------------------------------------------------- Collection
	// Type Management & Views
	/**
	 * Resets the capacity of the internal container.
	 * @param capacity
	 */
	public void setCapacity(int capacity) {
		// This drops every current item, the visibility and the selection without notifying
		// listeners, so call it before initialize or addItem.
		this.items = new ArrayList<ItemType>(capacity);
		this.visibleItems = new ArrayList<ItemType>(capacity);
		this.selectedItems = new THashSet<ItemType>(capacity, 0.75f);
	}
	
	/**
	 * Required: Reset the collection with the new collection of items.
	 * @param 	items
	 */
	public void initialize(Collection<ItemType> items){
		removeAll();
		this.items.addAll(items);
		this.visibleItems.addAll(items);
		// No selection event fires here. Listeners see the default selection only by querying the
		// model.
		if(getDefaultSelectionState())
			this.selectedItems.addAll(items);
	}
	
	/**
	 * @param source
	 */
	public void initialize(KeySetModel<? extends ItemType> source)
	{
		removeAll();
		items.addAll(source.getKeySetItems());
		// Visibility and selection are copied as they are, so the source's filter state carries
		// over unchanged.
		selectedItems.addAll(source.getSelectedItems());
		visibleItems.addAll(source.getVisibleItems());
	}
	
	/**
	 * 
	 * @param item
	 * @return
	 */
	public boolean addItem(ItemType item) {
		// ArrayList.add always returns true, so duplicates are accepted. New items become visible
		// even if a filter is active.
		boolean added = this.items.add(item);
		if(added)
			this.visibleItems.add(item);
		return added;
	}	
	/**
	 * 
	 * @param items
	 * @return
	 */
	public boolean addItems(Collection<ItemType> items){
		// This returns false only for an empty collection.
		boolean added = this.items.addAll(items);
		if(added)
			this.visibleItems.addAll(items);
		return added;
	}
	/**
	 * 
	 * @param item
	 * @return
	 */
	public boolean removeItem(ItemType item) {
		// Only the first occurrence is removed from items and visibleItems. The item leaves the
		// selection even if a duplicate stays loaded.
		boolean removed = this.items.remove(item);
		if(removed){
			visibleItems.remove(item);
			this.selectedItems.remove(item);
		}
		return removed;
	}

	/**
	 * 
	 * @param items
	 * @return
	 */
	public boolean removeItems(Collection<ItemType> items){
		// A hashed copy keeps the contains checks of removeAll constant time. Every occurrence is
		// removed, not just the first.
		THashSet<ItemType> itemsRemove = new THashSet<ItemType>(items);
		boolean removed = this.items.removeAll(itemsRemove);
		visibleItems.removeAll(itemsRemove);
		selectedItems.removeAll(itemsRemove);
		return removed;
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}
	
	public List<ItemType> getKeySetItems() {
		return Collections.unmodifiableList(items);
	}

	/**
	 * Access with care - this is the full set of loaded items.
	 */
	public ItemType getKeySetItem(int index) {
		return items.get(index);
	}
	
	public void removeAll() {
		items.clear();
		visibleItems.clear();
		selectedItems.clear();
	}

	public int getSize() {
		return items.size();
	}

	public void sort(Comparator<ItemType> comparator)
	{
		// Both lists use the same comparator, so visible rows keep the same relative order as
		// items.
		items.sort(comparator);
		visibleItems.sort(comparator);
	}


	// -------------------------------------------------------------- Selection
	// Management
	public int getSelectedCount() {
		return selectedItems.size();
	}

	public List<ItemType> getSelectedItems() {
		// This is a copy in hash-set order, not item order.
		return new ArrayList<ItemType>(this.selectedItems);
	}

	public boolean isSelected(ItemType item) {
		return this.selectedItems.contains(item);
	}

	/**
	 * 
	 * @param collection
	 * @return true if every item of collection is selected in KeySetModel.
	 */
	public boolean isSelected(Collection<ItemType> collection) {
		// This returns true for an empty collection, so with no visible rows isVisibleSelected is
		// true.
		return selectedItems.containsAll(collection);
	}

	
	/**
	 * are all visible rows selected ?
	 * @return true if every visible item is selected in KeySetModel.
	 */
	public boolean isVisibleSelected() {
		return isSelected(visibleItems);
	}
	
	/**
	 * Set all items selected or not according to boolean parameter
	 * @param selected
	 */
	public void setAllItemsSelected(boolean selected) {
		selectedItems.clear();
		if(selected)
			selectedItems.addAll(items);
		
		// The event carries every item even when unselecting, whether or not each one was selected
		// before.
		this.fireItemSelectionEvent(items, selected);
	}
	
	/**
	 * Sets the selection state of a single item and notifies listeners.
	 * @param selected
	 */

	public void setSelected(ItemType item, boolean selected) {
		setSelected(item, selected, true);
	}

	public void setSelected(Collection<ItemType> items, boolean selected) {
		if (selected){
			selectedItems.addAll(items);
		}
		else{
			selectedItems.removeAll(items);
		}
		// This fires even when no item's state actually changed.
		this.fireItemSelectionEvent(items, selected);
	}
	

	/**
	 * @param item
	 * @param selected
	 * @param notify true to notify listeners when the selection changed
	 */
	public void setSelected(ItemType item, boolean selected, boolean notify)
	{
		// Set.add and Set.remove report whether the set changed, so repeated calls fire no event.
		final boolean changed = (selected) ? selectedItems.add(item) : selectedItems.remove(item);
		if(changed && notify)
			fireItemSelectionEvent(item);
	}


	public void setVisible(Collection<ItemType> items, boolean visible) {
		if(visible) {
			// The hash lookup avoids a linear scan of visibleItems and also skips duplicates
			// within items. Hiding removes every occurrence.
			Set<ItemType> known = new THashSet(visibleItems);
			for (ItemType item : items) {
				if (!known.contains(item)) {
					visibleItems.add(item);
					known.add(item);
				}
			}
		}
		else
			visibleItems.removeAll(items);
	}
	
	
	/**
	 * Sets the selected property of all visible items. This will set selected of
	 * visible items and leave invisible items the same as before.
	 * 
	 * @param selected
	 *            true to selected all visible items or false to unselected all
	 *            visible items.
	 */
	public void setVisibleItemsSelected(boolean selected)
	{
		// Per-item events are suppressed, and one bulk event is sent instead. It fires even when
		// nothing is visible.
		for(ItemType item : visibleItems)
			setSelected(item, selected, false);
		
		fireItemSelectionEvent(visibleItems, selected);
	}
	
	
	// ------------------------------------------------ Filtering Management
	/**
	 * @return an unmodifiable view of the visible items.
	 */
	public List<ItemType> getVisibleItems() {
		return Collections.unmodifiableList(visibleItems);
	}

	/**
	 * Makes visible exactly those items that are accepted by the filter.
	 * 
	 * @param filter
	 */
	public void applyFilter(FilterFactory.IFilter<ItemType> filter){
		if (filter == null)
			return;

		// This rebuilds in items order. A null filter leaves visibility untouched.
		visibleItems.clear();
		for (ItemType item : items)
			if(filter.accept(item))
				visibleItems.add(item);
	}

	/**
	 * Removes all visible items that are not accepted by the filter. but only from
	 * the set of items that is visible before applying the filter.
	 * 
	 * @param filter
	 */
	public void applyRefineFilter(FilterFactory.IFilter<ItemType> filter) {
		if (filter == null)
			return;

		// The copy is required because getVisibleItems is a view of visibleItems, which is cleared
		// before the loop.
		List<ItemType> previouslyAccepted = new ArrayList<ItemType>(getVisibleItems());
		visibleItems.clear();
		for (ItemType item : previouslyAccepted)
			if(filter.accept(item))
				visibleItems.add(item);
	}
	
	
	/**
	 * Sets all items as visible or not cf. visible boolean
	 * @param visible
	 */
	public void setAllItemsVisible(boolean visible){
		visibleItems.clear();
		if(visible)
			visibleItems.addAll(items);
	}


	/**
	 * 
	 * @param rowIndex absolute row
	 * @return
	 */
	public boolean isVisibleRowSelected(int rowIndex)
	{
		return isSelected(this.getVisibleElementAt(rowIndex));
	}
	
	/**
	 * @return the number of visible items.
	 */
	@SuppressWarnings("javadoc")
	public int getVisibleItemCount()
	{
		return visibleItems.size();
	}

	/**
	 * @param row is absolute index
	 * @return
	 */
	public ItemType getVisibleElementAt(int row)
	{
		// This only logs. get still throws for an out-of-range row, and negative rows are not
		// checked here.
		if (row >= visibleItems.size())
			System.err.println("Out of visible list bounds row = " + row);

		return visibleItems.get(row);
	}
	
	/**
	 * Notifies selection listeners about the current selection state of one item.
	 */
	private void fireItemSelectionEvent(ItemType item)
	{
		for (IKeySetSelectionListener<ItemType> l : keySetSelectionListeners)
			l.keySetSelectionPerformed(item, isSelected(item));
	}
	
	/**
	 * Notifies selection listeners that the given items were selected or unselected.
	 */
	public void fireItemSelectionEvent(Collection<ItemType> items, boolean selected)
	{
		for (IKeySetSelectionListener<ItemType> l : keySetSelectionListeners)
			l.keySetSelectionPerformed(items, selected);
	}
	
	public void fireCreateKeySetItemEvent(Object rowObject){
		for (IKeySetModelListener<ItemType> l : keySetModelListeners) 
			l.createdNewItem((ItemType) rowObject);			
	}
	
	public void fireChangedPropertyValueEvent(ItemType networkItem, IPropertyIdentity propertyID, Object value, Object oldValue){
		for(IKeySetModelListener l : keySetModelListeners)
			l.changedPropertyValue(networkItem, propertyID, value, oldValue);
	}

	/**
	 * @return the live set of selected items
	 */
	public Set<ItemType> getSelectedItemSet()
	{
		// Changes made through this set bypass listeners.
		return selectedItems;
	}
	
	public void addKeySetSelectionListener(IKeySetSelectionListener<ItemType> l){
		// Removing first keeps each listener registered once. Re-adding moves it to the end of the
		// notification order.
		keySetSelectionListeners.remove(l);
		keySetSelectionListeners.add(l);
	}
	
	public void removeKeySetSelectionListener(IKeySetSelectionListener<ItemType> l){
 		keySetSelectionListeners.remove(l);
	}
	
	public void addKeySetModelListener(IKeySetModelListener<ItemType> l){
		keySetModelListeners.remove(l);
		keySetModelListeners.add(l);
	}
	
	public void removeKeySetModelListener(IKeySetModelListener<ItemType> l){
		keySetModelListeners.remove(l);
	}
	
	public boolean getDefaultSelectionState(){
		return this.defaultSelectionState;
	}
	
	public void setDefaultSelectionState(boolean state){
		this.defaultSelectionState = state;
	}

	/**
	 * 
	 * @param item
	 * @param property
	 * @return List of property values for property on item or null
	 */
	public List<String> getPropertyValues(ItemType item, IPropertyIdentity property) {
		final String propertyValue = getPropertyValue(item, property);
		if (propertyValue == null)
			return null;

		// The same list is returned on every call, so a later call overwrites earlier results.
		// Copy it before calling again.
		reuseablePropertyValuesList.clear();
		reuseablePropertyValuesList.add(propertyValue);
		return reuseablePropertyValuesList;
	}

	/**
	 * @param property
	 * @return Unique set of property values
	 */
	public final Set<String> getPropertyValues(IPropertyIdentity property)
	{
		final int count = getKeySetItems().size();
		Set<String> out = new THashSet<String>(count);
		for(ItemType item : getKeySetItems())
			addPropertyValuesToSet(item, property, out);
		return out;
	}

	/**
	 * Get a histogram listing each property value and the number of rows with that value.
	 * Note:: if there are multiple values in row for a property, adds row to bin for each value
	 * @param property
	 * @param visibleOnly - true if histogram should only consider rows that are visible
	 * @return Histogram bin for each property value with rows counts
	 */
	public final Histogram<String> getPropertyValueHistogram(IPropertyIdentity property, boolean visibleOnly)
	{
		// NUMBER properties get no histogram. Use getPropertyValueStatistics instead.
		if (property.getType() == IPropertyIdentity.Type.NUMBER)
		{
			return null;
		}

		List<ItemType>  rowsToExamine = new ArrayList<ItemType>((visibleOnly)? getVisibleItems() : getKeySetItems());

		// Rows without a value share this HTML-formatted label. A real value equal to it would
		// land in the same bin.
		final String blankString = "<html><b>(blank)";

		Histogram<String> hist = new Histogram<String>(String.class);
		for(ItemType item : rowsToExamine)
		{
			List<String> propValues = getPropertyValues(item, property);
			if (propValues == null)
			{
				hist.increment(blankString); // no value existed for property, counter under "(blank)"
			}
			else {
				// A row with several values is counted once in each value's bin.
				hist.increment(propValues);
			}
		}
		return hist;
	}

	/**
	 * Get true statistics for properties.  Only use for numeric properties
	 * @param property
	 * @param visibleOnly - true if statistics should only consider rows that are visible
	 * @return statistics over the property values, or null for non-numerical properties
	 */
	public IncrementalStatistics getPropertyValueStatistics(IPropertyIdentity property, boolean visibleOnly) {
		if (!property.getType().isNumerical()) {
			return null;
		}

		IncrementalStatistics stats = new IncrementalStatistics();
		List<ItemType>  rowsToExamine = new ArrayList<ItemType>((visibleOnly)? getVisibleItems() : getKeySetItems());
		for(ItemType item : rowsToExamine) {
			List<String> propValues = getPropertyValues(item, property);
			if (propValues != null) {
				for (String prop : propValues) {
					try {
						// Values that fail to parse are logged and skipped, so they do not count
						// toward the statistics.
						stats.add(CasosNumberFormat.doubleValue(prop));
					} catch (ParseException e) {
						e.printStackTrace();
					};
				}
			}
		}
		return stats;
	}

	public final void addPropertyValuesToSet(ItemType item, IPropertyIdentity property, Set<String> out)
	{
		 List<String> values = getPropertyValues(item, property);
		 if(values != null)
			 out.addAll(values);
	}


	/**
	 * Replace o with n in list
	 * @param list
	 * @param o
	 * @param n
	 */
	private void replace(List<ItemType> list, ItemType o, ItemType n)
	{
        // indexOf uses equals, so only the first equal element is found.
        int idx = list.indexOf(o);
        if (idx < 0)
        	return;

        list.set(idx, n);
	}
	
} // end KeySetModel
