/*
 * Declares access to a list of item filters and a filter connector, plus a reset operation.
 */
package edu.cmu.casos.gui.keyset.view;

import edu.cmu.casos.gui.keyset.filter.FilterFactory;
import edu.cmu.casos.gui.keyset.filter.KeySetFilter;

import java.util.List;

public interface IKeySetFilterView<ItemType> {

	List<KeySetFilter<ItemType>> getFilters();

	FilterFactory.Connector getFilterConnector();

	void resetFilters();

}
