/*
 * Abstract state of a selectable, filterable item grid, kept in three collections: all items in
 * order, the visible subset chosen by a filter, and an unordered selected set. Subclasses define
 * the property names and per-item values that make up the columns, and they report edits through
 * fireChangedPropertyValueEvent. Selection changes notify selection listeners, either per item or
 * as one collection event depending on the method used. removeItem and removeAll drop items from
 * all three collections together.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.model;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class KeySetModel<ItemType> {

    /**
     * Ordered master list; duplicates are not rejected.
     */
    private ArrayList<ItemType> items = new ArrayList<ItemType>();
    private ArrayList<ItemType> visibleItems = new ArrayList<ItemType>();   //Visible Items in the grid (determined by filters)
    /**
     * Hash set, so getSelectedItems returns selected items in hash order rather than item order.
     */
    private Set<ItemType> selectedItems = new HashSet<ItemType>();  //selected items in the grid
    private List<IKeySetSelectionListener<ItemType>> keySetSelectionListeners = new ArrayList<IKeySetSelectionListener<ItemType>>();
    private List<IKeySetModelListener> keySetModelListeners = new ArrayList<IKeySetModelListener>();

    private boolean defaultSelectionState = false;
    /**
     * When set, selecting an item clears the rest of the selection without events.
     */
    private boolean singleSelectionMode = false;
    /**
     * Single buffer reused by every call to the two-argument getPropertyValues.
     */
    private List<String> reuseablePropertyValuesList = new ArrayList<>();

    public abstract List<IPropertyIdentity> getPropertyNames();

    public abstract String getPropertyValue(ItemType item, IPropertyIdentity property);

    /**
     * Should implement since Set value can be provided by user.
     * @param object
     * @param property
     * @param newValue
     */
    public abstract void setPropertyValue(ItemType object, IPropertyIdentity property, Object newValue);

    /**
     * Replaces all three collections, discarding current contents without events, so it belongs
     * before the model is filled.
     */
    public void setCapacity(int size){
        items = new ArrayList<ItemType>(size);
        visibleItems = new ArrayList<ItemType>(size);
        selectedItems = new HashSet<ItemType>(size, 0.75f); // default load factor
    }

    /**
     * Starts from an empty model and makes every item visible; items are preselected only when the
     * default selection state is on. No selection events are fired.
     */
    public void initialize(Collection<ItemType> items){
        removeAll();
        this.items.addAll(items);
        this.visibleItems.addAll(items);
        if(getDefaultSelectionState()){
            this.selectedItems.addAll(items);
        }
    }

    /**
     * Used especially from filtering to copy necessary information from the old model to the filtered one
     * @param keySetModel
     */
    public void initialize(KeySetModel<? extends ItemType> keySetModel){
        // Copies items, selection and visibility from the source model, so a filtered model starts
        // in the same state.
        this.removeAll();
        this.items.addAll(keySetModel.getKeySetItems());
        this.selectedItems.addAll(keySetModel.getSelectedItems());
        this.visibleItems.addAll(keySetModel.getVisibleItems());
    }


    public boolean addItem(ItemType item){
        // ArrayList.add always returns true, so the item is always appended and made visible
        // whatever the current filter; it is not selected.
        boolean added =  this.items.add(item);
        if(added){
            this.visibleItems.add(item);
        }
        return added;
    }

    public boolean removeItem(ItemType item){
        // Removes only the first occurrence when an item appears more than once.
        boolean removed = this.items.remove(item);
        if(removed){
            this.visibleItems.remove(item);
            this.selectedItems.remove(item);
        }
        return removed;
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }
    public List<ItemType> getKeySetItems(){
        return new ArrayList<ItemType>(this.items);
    }

    public void removeAll() {
        items.clear();
        visibleItems.clear();
        selectedItems.clear();
    }

    public int getSize() {
        return items.size();
    }


    public void sort(Comparator<ItemType> comparator){
        // Items are re-sorted through a copy and the visible list is sorted in place with the same
        // comparator, so both keep a matching order.
        List<ItemType> itemsCopy = getKeySetItems();
        Collections.sort(itemsCopy, comparator);
        items.clear();
        items.addAll(itemsCopy);
        Collections.sort(visibleItems, comparator);
    }



    /**
     * @return number of selected items
     */
    public int getSelectedCount(){
        return selectedItems.size();
    }

    public List<ItemType> getSelectedItems(){
        return new ArrayList<ItemType>(selectedItems); // copy of the selected elements
    }

    public boolean isSelected(ItemType item){
        return this.selectedItems.contains(item);
    }

    public boolean isSelected(Collection<ItemType> items){
        // containsAll is true for an empty collection, so isVisibleSelected is true when nothing
        // is visible.
        return this.selectedItems.containsAll(items);
    }

    public boolean isVisibleSelected() {
        return isSelected(this.visibleItems);
    }

    /**
     * One collection event carries the whole item list, even if the selection did not actually
     * change.
     */
    public void setAllItemsSelected(boolean sel) {
        this.selectedItems.clear();
        if(sel) {
            this.selectedItems.addAll(this.items);
        }

        // event to delegate selection all case..
        fireItemSelectionEvent(this.items, sel);
    }

    public void setSelected(ItemType item, boolean sel){
        setSelected(item, sel, true);
    }

    /**
     * Unlike the per-item path, this ignores single-selection mode and fires an event even when
     * nothing changed.
     */
    public void setSelected(Collection<ItemType> items, boolean sel){
        if(sel){
            this.selectedItems.addAll(items);
        } else {
            this.selectedItems.removeAll(items);
        }
        fireItemSelectionEvent(items, sel);
    }


    /**
     * @param item : key set item
     * @param sel : selected status <var>sel</var>
     * @param fireEvent : whether listeners are notified when the selection state changed
     */
    public void setSelected(ItemType item, boolean sel, boolean fireEvent){
        boolean selectionStateChanged = false;
        // Clearing only when the item is not yet selected lets a reselect keep the selection. For
        // example, with {a, b} selected in single mode, selecting c leaves {c} and fires one
        // event, for c only; a and b get none.
        if(sel && singleSelectionMode && !isSelected(item)){
            this.selectedItems.clear();
        }
        if(sel){
            selectionStateChanged = this.selectedItems.add(item);
        }
        else {
            selectionStateChanged = this.selectedItems.remove(item);
        }

        // Set add and remove report whether membership changed, so repeated calls with the same
        // state fire nothing.
        if(selectionStateChanged && fireEvent) {
            fireItemSelectionEvent(item);
        }
    }



    /**
     * Each item is changed silently, then one collection event is fired for the whole visible
     * list.
     */
    public void setVisibleItemsSelected(boolean sel) {
        for (Object item:this.visibleItems) {
            setSelected((ItemType)item, sel, false);
        }
        fireItemSelectionEvent(this.visibleItems, sel);
    }

    public List<ItemType> getVisibleItems() {
        return new ArrayList<ItemType>(this.visibleItems);
    }

    public void applyFilter(FilterFactory.IFilter<ItemType> filter){

        // A null filter leaves visibility unchanged; otherwise visible items keep the order of the
        // master list.
        if(filter == null) return; // quick return when null..
        this.visibleItems.clear();
        for (ItemType item:this.items) { // ux table item filter operation.
            if(filter.accept(item)){ 
                this.visibleItems.add(item);
            }
        }
    }


   
    /**
     * Resets visibility to every item, in master-list order.
     */
    public void setAllItemsVisible(boolean sel) {
        this.visibleItems.clear();
        this.visibleItems.addAll(this.items);
    }

    /**
     * The row index counts visible items, not the master list.
     */
    public boolean isVisibleRowSelected(int row) {
        return isSelected(getVisibleElementAt(row));
    }

    public int getVisibleItemCount() {
        return this.visibleItems.size();
    }

    public ItemType getVisibleElementAt(int i) {
        // An out-of-range index is logged, and get then still throws IndexOutOfBoundsException.
        if(i >= this.visibleItems.size()) {
            System.err.println("Out of visible list bounds");
        }
        return this.visibleItems.get(i);
    }


    private void fireItemSelectionEvent(ItemType item) {
        for (IKeySetSelectionListener<ItemType> listener:this.keySetSelectionListeners){
            // Listeners receive the item's state after the change, read from the selected set.
            listener.keySetSelectionPerformed(item, isSelected(item));
        }
    }

    public void fireItemSelectionEvent(Collection<ItemType> items, boolean sel) {
        for (IKeySetSelectionListener<ItemType> listener:this.keySetSelectionListeners){
            listener.keySetSelectionPerformed(items, sel);
        }
    }
    

    public void fireCreateKeySetItemEvent(Object newObject){
        for (IKeySetModelListener listener:this.keySetModelListeners){
            listener.createdNewItem(newObject);
        }
    }

    public void fireChangedPropertyValueEvent(ItemType object, IPropertyIdentity property, Object oldValue, Object newValue) {
        for (IKeySetModelListener listener:this.keySetModelListeners){
            listener.changedPropertyValue(object, property, oldValue, newValue);
        }
    }


    public Set<ItemType> getSelectedItemSet(){
        // Returns the live set, so changes made through it bypass listeners.
        return this.selectedItems;
    }

    public void addKeySetSelectionListener(IKeySetSelectionListener<ItemType> listener){
        // Removing first keeps each listener registered only once and moves it to the end of the
        // notification order.
        this.keySetSelectionListeners.remove(listener);
        this.keySetSelectionListeners.add(listener);
    }

    public void removeKeySetSelectionListener(IKeySetSelectionListener<ItemType> listener){
        this.keySetSelectionListeners.remove(listener);
    }

    public void addKeySetModelListener(IKeySetModelListener listener){
        this.keySetModelListeners.remove(listener);
        this.keySetModelListeners.add(listener);
    }

    public void removeKeySetModelListener(IKeySetModelListener listener){
        this.keySetModelListeners.remove(listener);
    }

    public void setSingleSelectionMode(boolean singleSelectionMode){
        this.singleSelectionMode = singleSelectionMode;
    }

    public boolean isSingleSelectionMode(){
        return singleSelectionMode;
    }

    /**
     * @return whether items are selected when the model is initialized
     */
    public boolean getDefaultSelectionState(){
        return defaultSelectionState;
    }

    /**
     * @param defaultSelectionState
     */
    public void setDefaultSelectionState(boolean defaultSelectionState){
        this.defaultSelectionState = defaultSelectionState;
    }


    /**
     * @param item
     * @param property
     * @return list of values of the specified property, or null; the list is reused between calls
     */
    public List<String> getPropertyValues(ItemType item, IPropertyIdentity property) {
        // The default gives at most one value per property. The returned list is cleared by the
        // next call, so callers must copy it before calling again.
        String propValue = getPropertyValue(item, property);
        if(propValue == null){
            return null;
        }
        reuseablePropertyValuesList.clear();
        reuseablePropertyValuesList.add(propValue);
        return reuseablePropertyValuesList;
    }

    /**
     * Collects the distinct values of one property across all items, not just the visible ones.
     */
    public final Set<String> getPropertyValues(IPropertyIdentity property){
        Set<String> values = new HashSet<String>();
        for (ItemType item:getKeySetItems()){
            addPropertyValuesToSet(item, property, values);
        }
        return values;
    }

    public final void addPropertyValuesToSet(ItemType item, IPropertyIdentity property, Set<String> propertySetToAddTo) {
        List<String> properties = getPropertyValues(item, property);
        if(properties != null) {
            // Copies at once, before the reusable list can be overwritten by the next call.
            propertySetToAddTo.addAll(properties);
        }
    }

    public final Set<String> getPropertyValues(ItemType item) {
        Set<String> valueSet = new HashSet<String>();
        // Gathers the values of every property of one item, dropping nulls and merging duplicates.
        for(IPropertyIdentity identity : getPropertyNames()) {
            String propertyValue = getPropertyValue(item, identity);
            if(propertyValue != null) {
                valueSet.add(propertyValue);
            }
        }
        return  valueSet;
    }


}
