package edu.cmu.casos.gui.keyset.view.dropdown;

/**
 * Sort direction of a column.
 */
public enum ColumnSortState {

    /**
     * Only two directions, with no value for an unsorted column.
     */
    ASCENDING, DESCENDING

}
