/*
 * Defines how a key set view runs or clears its active filters.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.controller;

public interface IKeySetFilterController<ItemType> {
    void runFilters();
    void resetFilters();
}
