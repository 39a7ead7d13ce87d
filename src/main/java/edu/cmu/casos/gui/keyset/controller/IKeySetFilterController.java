package edu.cmu.casos.gui.keyset.controller;

/**
 *
 * Base KeySet controller that performs filters and other common operations
 *
 */
public interface IKeySetFilterController<ItemType> {
    /**
     * Run Filters
     */
    void runFilters();

    /**
     * Reset filters
     */
    void resetFilters();
}
