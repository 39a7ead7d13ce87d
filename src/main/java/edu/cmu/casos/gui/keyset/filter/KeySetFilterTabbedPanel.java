package edu.cmu.casos.gui.keyset.filter;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.view.IKeySetFilterViewControl;
import edu.cmu.casos.gui.keyset.view.IKeySetGridView;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

/**
 * Tabbed filter panel whose text and number extractors read item values through the keyset model,
 * so filter rules compare the same strings the grid displays.
 */
public abstract class KeySetFilterTabbedPanel<ItemType> extends FilterTabbedPanel<ItemType> {

    private final IKeySetFilterViewControl<ItemType> keysetFilterPanel;
    private KeySetModel<ItemType> keysetModel;

    public KeySetFilterTabbedPanel(IKeySetFilterViewControl<ItemType> keysetFilterPanel) {
        this.keysetFilterPanel = keysetFilterPanel;
        // The extractors are created here but read keysetModel only when they run, so initialize
        // must be called before any filter is evaluated.
        FilterFactory<ItemType> filterFactory = new FilterFactory<>();
        filterFactory.setTextExtractor(createTextExtractor());
        filterFactory.setNumberExtractor(createNumberExtractor());

        this.setFilterFactory(filterFactory);
        this.setPreferredSize(new Dimension(100, 96));
    }

    public void initialize(IKeySetGridView<ItemType> keysetGridPanel) {
        // The model is captured before super.initialize so the extractors already have a source of
        // values once the fields exist.
        this.keysetModel = keysetGridPanel.getKeySetModel();

        List<FilterFactory.IField> fields = new ArrayList<FilterFactory.IField>();

        // Add a field for each column of the grid
        for (IPropertyIdentity propertyIdentity : keysetGridPanel.getColumnNames()) {
            fields.add(new FilterFactory.Field(propertyIdentity));
        }

        super.initialize(fields);
    }

    public KeySetFilter<ItemType> getKeySetFilter() {
        return new KeySetFilter<ItemType>(this.keysetModel) {
            // The filter is built once, when getKeySetFilter is called, so rules edited later take
            // effect only through a new call.
            private final FilterFactory.IFilter<ItemType> filter = getFilter(keysetFilterPanel.getFilterConnector());

            @Override
            public boolean accept(ItemType item) {
                // With no filter rules every item is rejected, not accepted.
                return this.filter == null ? false : this.filter.accept(item);
            }

            @Override
            public boolean isEmpty() {
                // Never reports empty, so callers always apply this filter even when it rejects
                // everything.
                return false;
            }
        };
    }

    /**
     * Overriden to add blank rule row
     */
    @Override
    protected FilterPanel<ItemType> createFilterPanel() {
        FilterPanel<ItemType> panel = super.createFilterPanel();
        // The new panel starts with one blank rule row, ready for input.
        panel.getTable().addRow();
        return panel;
    }

    /**
     * Returns a <em>Number Extractor</em> that is used in the filtering of the Keyset.<br>
     * It is used for finding a number value from a field in an object.
     */
    protected FilterFactory.INumberExtractor<ItemType> createNumberExtractor() {
        return new FilterFactory.INumberExtractor<ItemType>() {
            @Override
            public Float get(FilterFactory.IField field, ItemType item) {
                // Values come back as strings; a missing value yields null so the rule treats it
                // as having no number.
                String value = keysetModel.getPropertyValue(item, field.getId());
                if (value == null) {
                    return null;
                }
                try {
                    // Any text that Float.valueOf cannot parse, such as "abc", gives null instead
                    // of an exception.
                    return Float.valueOf(value);
                } catch (Exception e) {
                    return null;
                }
            }
        };
    }

    /**
     * Returns a <em>Text Extractor</em> that is used in the filtering of the Keyset.<br>
     * It is used for finding a string value from a field in an object.
     */
    protected FilterFactory.ITextExtractor<ItemType> createTextExtractor() {
        return new FilterFactory.ITextExtractor<ItemType>() {
            @Override
            public String get(FilterFactory.IField field, ItemType item) {
                return keysetModel.getPropertyValue(item, field.getId());

            }
        };
    }
}
