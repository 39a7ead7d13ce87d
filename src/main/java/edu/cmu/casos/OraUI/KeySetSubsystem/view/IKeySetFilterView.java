/*
 * Contract for a source of key set filters: it hands out its current filters, says how they are
 * combined, and can clear them.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.KeySetFilter;

import java.util.List;

public interface IKeySetFilterView<ItemType> {
    public List<KeySetFilter<ItemType>> getFilters();
    public FilterFactory.Connector getFilterConnector();
    void resetFilters();
}
