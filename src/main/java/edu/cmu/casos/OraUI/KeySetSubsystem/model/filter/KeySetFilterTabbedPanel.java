/*
 * Builds a filter panel over a key-set grid. The constructor gives a filter factory text and
 * number extractors. initialize turns the grid's column identities into fields and stores the
 * grid's model. getKeySetFilter captures the panel's current rows as a KeySetFilter. The
 * extractors look up values through keysetModel, which stays null until initialize runs, so
 * initialize must be called before any filter built here is applied.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.model.filter;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory.Field;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory.IField;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory.IFilter;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory.INumberExtractor;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory.ITextExtractor;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.IKeySetFilterViewControl;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.IKeySetGridView;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

public abstract class KeySetFilterTabbedPanel<ItemType> extends FilterTabbedPanel<ItemType> {

	private final IKeySetFilterViewControl<ItemType> keysetFilterPanel;
	private KeySetModel<ItemType> keysetModel;

	public KeySetFilterTabbedPanel(IKeySetFilterViewControl<ItemType> panel) {

		this.keysetFilterPanel = panel;
		FilterFactory<ItemType> filterFactory = new FilterFactory<ItemType>();
		// The extractors are created while keysetModel is still null; they read the field on every
		// call, so they use whatever model initialize has stored by then.
		filterFactory.setTextExtractor(createTextExtractor());
		filterFactory.setNumberExtractor(createNumberExtractor());
		this.setFilterFactory(filterFactory);
		this.setPreferredSize(new Dimension(100, 96));
	}

	public void initialize(IKeySetGridView<ItemType> keysetGrid) {

		keysetModel = keysetGrid.getKeySetModel();
		List<Field> fieldList = new ArrayList<Field>();
		// Create a Field object for each available IPropertyIdentity
		for (IPropertyIdentity id : keysetGrid.getColumnNames())
			fieldList.add(new Field(id));
		super.initialize(fieldList);
	}

	public KeySetFilter<ItemType> getKeySetFilter() {
		return new KeySetFilter<ItemType>(keysetModel) {
			// This field initializer runs when getKeySetFilter is called, so the returned filter
			// keeps the rows and connector as they were at that moment; later edits need a new
			// call.
			private final IFilter<ItemType> filter = KeySetFilterTabbedPanel.this.getFilter(keysetFilterPanel.getFilterConnector());

			/* (non-Javadoc)
			 * @see edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.KeySetFilter#accept(java.lang.Object)
			 */
			@Override
			public boolean accept(ItemType item) {
				// If getFilter returned null, every item is rejected.
				return filter == null ? false : filter.accept(item);
			}

			/* (non-Javadoc)
			 * @see edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.KeySetFilter#isEmpty()
			 */
			@Override
			public boolean isEmpty() {
				// Never reports empty, even when no row produced a usable filter.
				return false;
			}
		};
	}

	@Override
	protected FilterPanel<ItemType> createFilterPanel() {
		FilterPanel<ItemType> panel = super.createFilterPanel();
		// Adds one row to the table of each new filter panel before returning it.
		panel.getTable().addRow();
		return panel;
	}

	protected INumberExtractor<ItemType> createNumberExtractor() {
		return new INumberExtractor<ItemType>() {
			@Override
			public Float get(IField field, ItemType item) {
				String propertyValue = keysetModel.getPropertyValue(item, field.getId());
				// Yields null when the property is missing or does not parse as a float: "3.5"
				// gives 3.5f, while "abc" throws, is caught and falls through to null.
				if (propertyValue == null)
					return null;

				try {
					return Float.valueOf(propertyValue);
				}
				catch (Exception e) {}

				return null;
			}
		};
	}

	protected ITextExtractor<ItemType> createTextExtractor() {
		return new ITextExtractor<ItemType>() {
			@Override
			public String get(IField field, ItemType item) {
				return keysetModel.getPropertyValue(item, field.getId());
			}
		};
	}
}
