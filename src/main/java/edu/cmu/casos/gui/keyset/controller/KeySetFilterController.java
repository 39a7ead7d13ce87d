/*
 * Collects filters from its filter views, joins them with OR into one compound filter, applies
 * that to the grid's key set model and repaints the grid. Reset makes every item visible and
 * clears each view's filters. The static helpers turn user text into wildcard filters:
 * createFilter wraps the whole text, and createFilterList makes one filter per space-separated
 * term while keeping quoted phrases together. splitString splits on any delimiter outside double
 * quotes. The model is fetched through the grid view on each call, so a model replaced in the view
 * is picked up on the next run.
 */
package edu.cmu.casos.gui.keyset.controller;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.keyset.filter.FilterFactory;
import edu.cmu.casos.gui.keyset.filter.KeySetFilter;
import edu.cmu.casos.gui.keyset.filter.WildcardGridFilter;
import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.view.IKeySetFilterView;
import edu.cmu.casos.gui.keyset.view.IKeySetGridView;
import edu.cmu.casos.util.trace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 * Implements KeySet filter and other common operations.
 *
 */
public class KeySetFilterController<ItemType> implements IKeySetFilterController<ItemType> {

    private final IKeySetGridView<ItemType> keySetGridView;

    private final List<IKeySetFilterView<ItemType>> filterViews = new ArrayList<IKeySetFilterView<ItemType>>();

    /**
     * Rebuilt on every run, and between runs it holds the filters of the last run.
     */
    private final List<KeySetFilter<ItemType>> filterList = new ArrayList<KeySetFilter<ItemType>>();

    public KeySetFilterController(IKeySetGridView<ItemType> keySetGridView) {
        this.keySetGridView = keySetGridView;
    }

    private KeySetModel<ItemType> getKeySetModel() {
        return keySetGridView.getKeySetGridModel().getKeySetModel();
    }

    @Override
    public void runFilters() {
        trace.out("run filters");
        // Cleared first so filters from earlier runs don't pile up.
        filterList.clear();

        for (IKeySetFilterView view : filterViews) {
            filterList.addAll(view.getFilters());
        }

        FilterFactory.CompoundKeySetFilter<ItemType> compoundFilter =
            new FilterFactory.CompoundKeySetFilter<ItemType>(filterList, getFilterConnector());

        getKeySetModel().applyFilter(compoundFilter);

        // With no filters collected, every item is made visible, so an empty filter set shows the
        // full grid whatever applying it did.
        if (compoundFilter.isEmpty())
            getKeySetModel().setAllItemsVisible(true);

        this.keySetGridView.repaint();
    }

    private FilterFactory.Connector getFilterConnector() {
        return FilterFactory.Connector.OR;
    }

    @Override
    public void resetFilters() {
        // Visibility is restored directly rather than by running an empty filter.
        getKeySetModel().setAllItemsVisible(true);

        for (IKeySetFilterView view : filterViews) {
            view.resetFilters();
        }

        this.keySetGridView.repaint();
    }

    /**
     * Splits on the delimiter outside of double quotes; empty tokens are dropped
     * and surrounding quotes are removed.
     *
     * @param subject
     * @param delimiter
     */
    public static String[] splitString(String subject, String delimiter) {
        String[] tokens;

        // The lookahead lets the delimiter match only when an even number of quotes follows it,
        // meaning it sits outside quotes. For example, `a, "b, c", d` split on "," gives `a`, `"b,
        // c"`, `d`. The delimiter is a regex, so special characters such as "|" must be escaped.
        tokens = subject.trim().split(delimiter + "(?=([^\"]*\"[^\"]*\")*[^\"]*$)");

        // Kept tokens are packed to the front of the same array. j never passes i, so no unread
        // token is overwritten.
        int j = 0;
        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i].trim();

            if (StringUtils.isEmpty(token)) continue;
            int len = token.length();

            boolean isEscaped;
            // Requiring length ≥ 2 means a lone `"` is kept as it is, and substring(1, 0) is never
            // reached.
            isEscaped = len >= 2 && token.charAt(0) == '"' &&
                token.charAt(len - 1) == '"';

            if (isEscaped) {
                tokens[j++] = token.substring(1, len - 1);
            } else {
                tokens[j++] = token;
            }
        }

        // Trims the array to the kept tokens. Blank ones are gone, so `a,,b` gives two tokens.
        tokens = Arrays.copyOf(tokens, j);

        return tokens;
    }

    /**
     *
     * @param modelObject
     * @param filterText
     * @param matchOperation
     * @param connector
     * @return filter, or null if the filter text is empty
     */
    public static <ItemType> KeySetFilter<ItemType> createFilter(KeySetModel<ItemType> modelObject, String filterText, FilterFactory.MatchOperation matchOperation, FilterFactory.Connector connector) {
        // Null or blank text returns null, so callers must check the result.
        if (filterText==null || filterText.trim().isEmpty())
            return null;

        return new WildcardGridFilter<ItemType>(modelObject, filterText, matchOperation, connector);
    }

    /**
     *
     * @param keySetModel
     * @param filterText
     * @param matchOperation
     * @return one filter per space-separated term, not null
     */
    public static <ItemType> List<KeySetFilter<ItemType>> createFilterList(KeySetModel<ItemType> keySetModel, final String filterText, final FilterFactory.MatchOperation matchOperation) {
        List<KeySetFilter<ItemType>> list = new ArrayList<KeySetFilter<ItemType>>();

        if (filterText==null || filterText.trim().isEmpty())
            return list;

        // The same quote-aware lookahead, but on single spaces, and quotes are not stripped. For
        // example, `red "dark blue"` gives `red` and `"dark blue"`, each becoming its own filter
        // with the OR connector.
        String[] fields = filterText.trim().split(" (?=([^\"]*\"[^\"]*\")*[^\"]*$)");

        for (final String field : fields) {
            KeySetFilter<ItemType> filter = new WildcardGridFilter<ItemType>(keySetModel, field, matchOperation, FilterFactory.Connector.OR);

            if (null != filter)
                list.add(filter);
        }

        return list;
    }
}
