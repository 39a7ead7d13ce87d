package edu.cmu.casos.gui.keyset.view.dropdown;

import edu.cmu.casos.gui.keyset.filter.FilterFactory;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.util.Histogram;

import gnu.trove.set.hash.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Data store for the drop down control in keyset grids.
 */
public class DropdownData {

    /** The identity of this column's data. */
    private final IPropertyIdentity identity;
    /**
     * These start as the identity's values and then hold the edits. The identity itself is never
     * modified here.
     */
    private String id;
    private IPropertyIdentity.Type type;
    private boolean singleValued;

    /** The data items displayed in the dropdown popup. */
    private List<String> items = new ArrayList<String>();

    /**
     * Histogram of the item values with their counts.
     */
    private Histogram<String> itemHistogram;

    /**
     * Running statistics over the item values.
     */
    private IncrementalStatistics itemStatistics;

    /**
     * Set when user operates against the select panel in the dropdown editor.
     */
    private Set<String> selectedItems = new THashSet<String>();

    /**
     * True if the blank item was selected.
     */
    private boolean blankItemSelected = false;

    /**
     * Flag showing that a custom filter has been added to this column.
     */
    private boolean customFilter = false;

    /**
     * How the custom text filter string is matched.
     */
    private FilterFactory.MatchOperation customTextFilterMatch = FilterFactory.MatchOperation.CONTAINS;

    /**
     * Search string with wildcards for text matches. Can be an empty string, ie "".
     */
    private String customTextFilterString = "";

    private FilterFactory.Connector customTextFilterConnector = FilterFactory.Connector.OR;

    /**
     * Null means no number filter is stored, and CustomNumberFilter then resets its controls.
     */
    private NumberFilterValues customNumberFilterValues;

    private ColumnSortState sortState;

    /**
     * identity must be non-null, since it is dereferenced immediately.
     */
    public DropdownData(IPropertyIdentity identity) {
        this.identity = identity;
        this.id = identity.getId();
        this.type = identity.getType();
        this.singleValued = identity.isSingleValued();
    }

    /**
     * Shows the edited id, not the identity's id.
     */
    public String toString() {
        return id;
    }

    public IPropertyIdentity getIdentity() {
        return identity;
    }

    /**
     * Returns the id of the underlying identity, not the edited id.
     */
    public String getId() {
        return identity.getId();
    }

    /**
     * Used by dropdown editor to track changes to identity. @see getNewId.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the id as edited in the dropdown editor.
     */
    public String getNewId() {
        return id;
    }

    public IPropertyIdentity.Type getType() {
        return type;
    }

    public void setType(IPropertyIdentity.Type type) {
        this.type = type;
    }

    public boolean isSingleValued() {
        return singleValued;
    }

    public void setSingleValued(boolean singleValued) {
        this.singleValued = singleValued;
    }

    public void setCustomFilter(boolean customFilter) {
        this.customFilter = customFilter;
    }

    public boolean isCustomFilter() {
        return customFilter;
    }

    public FilterFactory.MatchOperation getCustomTextFilterMatch() {
        return customTextFilterMatch;
    }

    public void setCustomTextFilterMatch(FilterFactory.MatchOperation operation) {
        customTextFilterMatch = operation;
    }

    public FilterFactory.Connector getCustomTextFilterConnector() {
        return customTextFilterConnector;
    }

    public String getCustomTextFilterString() {
        return customTextFilterString;
    }

    public void setCustomTextFilterString(String customTextFilterString) {
        this.customTextFilterString = customTextFilterString;
    }

    public NumberFilterValues getCustomNumberFilterValues() {
        return customNumberFilterValues;
    }

    public void setCustomNumberFilterValues(NumberFilterValues values) {
        this.customNumberFilterValues = values;
    }

    /**
     * Compares counts, not contents. The result is meaningful only while selectedItems stays a
     * subset of items.
     */
    public boolean isAllSelected() {
        return blankItemSelected && selectedItems.size() == items.size();
    }

    /**
     * Afterwards isAllSelected is true.
     */
    public void selectAll() {
        selectedItems.clear();
        selectedItems.addAll(items);
        setBlankItemSelected(true);
    }

    public boolean isBlankItemSelected() {
        return blankItemSelected;
    }

    public void setBlankItemSelected(boolean blankItemSelected) {
        this.blankItemSelected = blankItemSelected;
    }

    /**
     * Set the data items.
     * @param items items for display in the filter popup.
     */
    public void setItems(List<String> items) {
        // Copies into this object's own list, so the caller may change its list later. A null
        // argument throws NullPointerException from addAll.
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Provide a histogram of values with counts.
     */
    public void setItemHistogram(Histogram<String> h) {
        itemHistogram = h;
    }

    /**
     * Provide a running statistics instance.
     */
    public void setItemStatistics(IncrementalStatistics stats) {
        itemStatistics = stats;
    }

    /**
     * Selects the blank item but no values. The sort state, match operation and number filter
     * values are kept.
     */
    public void clear() {
        items.clear();
        itemHistogram = null;
        itemStatistics = null;
        selectedItems.clear();
        blankItemSelected = true;
        customFilter = false;
        customTextFilterString = "";
    }

    public void setSelectedItems(Collection<String> items) {
        selectedItems.clear();
        selectedItems.addAll(items);
    }

    /**
     * Returns the live set. Caller changes alter this data.
     */
    public Set<String> getSelectedItems() {
        return selectedItems;
    }

    public boolean hasSelectedItems() {
        return !selectedItems.isEmpty();
    }

    /**
     * A custom filter always counts as active. With no items there is nothing to filter. Otherwise
     * the filter is empty only when all items and the blank item are selected. Example: 3 items, 3
     * selected, blank selected gives true; the same with blank unselected gives false.
     */
    public boolean isEmptyFilter() {
        if (isCustomFilter()) return false;
        if (items.size() == 0) return true;
        return isAllSelected();
    }

    /**
     * Returns the live list.
     */
    public List<String> getItems() {
        return items;
    }

    public Histogram<String> getItemHistogram() {
        return itemHistogram;
    }

    public IncrementalStatistics getItemStatistics() {
        return itemStatistics;
    }

    /**
     * Clear any filter and select all values.
     */
    public void clearFilter() {
        selectAll();
        blankItemSelected = true;
        customTextFilterString = "";
        customFilter = false;
    }

    public ColumnSortState getSortState() {
        return sortState;
    }

    public void setSortState(ColumnSortState sort) {
        sortState = sort;
    }
}
