/*
 * Adapts FilterTabbedPanel to key set items. It builds its own FilterFactory whose extractors read
 * item property values, and takes the filter fields from a grid view's column identities. The
 * combined tab filter is exposed as a KeySetFilter, joined with the connector chosen in the filter
 * control view. Each new filter panel starts with one empty row ready for input.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.model.filter;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetItem;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.IKeySetFilterControlView;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.IKeySetGridView;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

public abstract class KeySetFilterTabbedPanel<KeySetItemType extends KeySetItem<?>> extends FilterTabbedPanel<KeySetItemType>
{
    private final IKeySetFilterControlView keysetFilterPanel;

    public KeySetFilterTabbedPanel(IKeySetFilterControlView keysetFilterPanel)
    {
        // The super constructor runs with a null factory; the factory built here is installed
        // before initialize can create any panel.
        this.keysetFilterPanel = keysetFilterPanel;

        FilterFactory<KeySetItemType> filterFactory = new FilterFactory<KeySetItemType>();
        filterFactory.setTextExtractor(createTextExtractor());
        filterFactory.setNumberExtractor(createNumberExtractor());
        setFilterFactory(filterFactory);
        setPreferredSize(new Dimension(100, 96));
    }

    public void initialize(IKeySetGridView<?> keysetPanel)
    {
        List<FilterFactory.IField> fields = new ArrayList<FilterFactory.IField>();
        // Only grid columns become fields, so the filter tabs offer exactly what the grid shows.
        for (IPropertyIdentity propertyIdentity : keysetPanel.getColumnNames()) {
            fields.add(new FilterFactory.Field(propertyIdentity));
        }
        super.initialize(fields);
    }

    public KeySetFilter getKeySetFilter()
    {
        return new KeySetFilter(null) {
            // Evaluated once when the KeySetFilter is created, so later edits to the tabs do not
            // change this object; callers must request a new one after changes.
            private final FilterFactory.IFilter<KeySetItemType> filter =
                    getFilter(keysetFilterPanel.getFilterConnector());

            public boolean accept(KeySetItem<?> keySetItem)
            {
                // A null combined filter, meaning no filter tabs or a failed panel, makes the
                // filter accept nothing.
                return filter == null ? false : filter.accept((KeySetItemType) keySetItem);
            }
        };
    }

    protected FilterPanel<KeySetItemType> createFilterPanel()
    {
        FilterPanel<KeySetItemType> filterPanel = super.createFilterPanel();
        filterPanel.getTable().addRow(); // add predicate clause
        return filterPanel;
    }

    protected FilterFactory.INumberExtractor<KeySetItemType> createNumberExtractor()
    {
        return new FilterFactory.INumberExtractor<KeySetItemType>() {
            @Override
            public Float get(FilterFactory.IField field, KeySetItemType item)
            {
                String value = item.getPropertyValue(field.getId());
                // Missing or non-numeric values become null instead of throwing, so one bad cell
                // does not abort filtering.
                if (value == null) {
                    return null;
                }
                try {
                    return Float.valueOf(value);
                } catch (Exception e) {
                    return null;
                }
            }
        };
    }

    protected FilterFactory.ITextExtractor<KeySetItemType> createTextExtractor()
    {
        return new FilterFactory.ITextExtractor<KeySetItemType>() {
            @Override
            public String get(FilterFactory.IField filterField, KeySetItemType item)
            {
                return item.getPropertyValue(filterField.getId());
            }
        };
    }
}
