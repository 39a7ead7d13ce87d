package edu.cmu.casos.gui.keyset.view;

import edu.cmu.casos.gui.keyset.controller.IKeySetFilterController;
import edu.cmu.casos.gui.keyset.controller.KeySetFilterController;
import edu.cmu.casos.gui.keyset.filter.FilterFactory;
import edu.cmu.casos.gui.keyset.filter.KeySetFilter;

import java.util.List;

import javax.swing.JPanel;

/**
 * A simple filter panel containing search text field, a filter icon and a match operation.
 * */
public class KeySetSimpleFilterPanel<ItemType> extends SearchBar implements IKeySetFilterViewControl<ItemType>
{
	private IKeySetFilterController<ItemType> filterController;
	private IKeySetGridView<ItemType> keySetGridView;

	public KeySetSimpleFilterPanel()
	{
		// List the keys to display in the order to render
		layoutControls(SearchBar.Item.ICON, SearchBar.Item.SEARCH_TEXT, SearchBar.Item.OPERATION);

		// Run the filter each time the user types a character (in addition to hitting 'enter')
		setDetectSearchTextTyping();

		// Set the valid list of match operations to display in the drop-down
		setMatchOperations(FilterFactory.MatchOperation.CONTAINS, FilterFactory.MatchOperation.EQUALS);

		// filterController must be set through setKeySetFilterController() before the first search
		// event, otherwise this call throws.
		addEventListener(new EventListener() {
			@Override
			public void searchChanged()
			{
				filterController.runFilters();
			}
		});
	}

	@Override
	public JPanel getPanel()
	{
		return this;
	}

	@Override
	public void setKeySetFilterController(IKeySetFilterController<ItemType> controller)
	{
		filterController = controller;
	}

	@Override
	public IKeySetFilterController<ItemType> getKeySetFilterController()
	{
		return filterController;
	}

	@Override
	public void initializeFilters(IKeySetGridView<ItemType> keysetGrid)
	{
		keySetGridView = keysetGrid;
	}

	@Override
	public List<KeySetFilter<ItemType>> getFilters()
	{
		// Requires initializeFilters() to have run first, otherwise keySetGridView is null.
		return KeySetFilterController.createFilterList(keySetGridView.getKeySetModel(), getSearchText(), getMatchOperation());
	}

	@Override
	public void resetFilters()
	{
		clearSearchText();
	}
}
