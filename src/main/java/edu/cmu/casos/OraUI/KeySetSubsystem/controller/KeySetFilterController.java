package edu.cmu.casos.OraUI.KeySetSubsystem.controller;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.KeySetFilter;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.WildcardGridFilter;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.IKeySetFilterView;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.IKeySetGridView;
import edu.cmu.casos.Utils.trace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gathers filters from every registered filter view and applies them to the grid's key-set model
 * as one compound filter.
 */
public class KeySetFilterController<ItemType> implements IKeySetFilterController<ItemType> {
  private final IKeySetGridView<ItemType> keySetGridView;
  private final List<IKeySetFilterView<ItemType>> filterViews = new ArrayList<IKeySetFilterView<ItemType>>();
  private final List<KeySetFilter<ItemType>> filterList = new ArrayList<KeySetFilter<ItemType>>();

  public KeySetFilterController(IKeySetGridView<ItemType> keySetGridView) {
    this.keySetGridView = keySetGridView;
  }

  private KeySetModel<ItemType> getKeySetModel() {
    return keySetGridView.getKeySetGridModel().getKeySetModel();
  }

  public void runFilters() {
    trace.out("run filters");
    // The list is rebuilt on each run, so filters removed from a view do not linger.
    filterList.clear();
    for (IKeySetFilterView<ItemType> filterView : filterViews) {
      filterList.addAll(filterView.getFilters());
    }
    FilterFactory.CompoundKeySetFilter<ItemType> filter = new FilterFactory.CompoundKeySetFilter<ItemType>(filterList, getFilterConnector());
    getKeySetModel().applyFilter(filter);
    // An empty compound filter would leave visibility as it is, so all items are shown explicitly.
    if (filter.isEmpty()) {
      getKeySetModel().setAllItemsVisible(true);
    }
    keySetGridView.repaint();
  }

  private FilterFactory.Connector getFilterConnector() {
    // An item passes if it matches any single filter.
    return FilterFactory.Connector.OR;
  }

  public void resetFilters() {
    getKeySetModel().setAllItemsVisible(true);
    for (IKeySetFilterView<ItemType> filterView : filterViews) {
      filterView.resetFilters();
    }
    keySetGridView.repaint();
  }

  /**
   * Makes one wildcard filter per word of filterStr. For example, a b "c d" gives three filters:
   * a, b, and c d. Empty input gives no filters.
   */
  public static <ItemType> List<KeySetFilter<ItemType>> createFilters(KeySetModel<ItemType> keySetModel, String filterStr, 
        FilterFactory.MatchOperation matchOp) {
    final List<KeySetFilter<ItemType>> filters = new ArrayList<KeySetFilter<ItemType>>();

    for (String str : splitString(filterStr, " ")) {
      final int length = str.length();
      if (length > 0) {
        // splitString already strips outer quotes, so this removes a second pair when present,
        // e.g. ""x"" becomes x.
        if ((str.charAt(0) == '"') && (str.charAt(length - 1) == '"')) {
          str = str.substring(1, length - 1);
        }
        filters.add(new WildcardGridFilter<ItemType>(keySetModel, str, matchOp));
      }
    }
    return filters;
  }


  /**
   * Split string on the delimiter. Text quoted with '"' are not delimited. Example:
   *   splitString("one two  three   four \"five six\"  seven  \"   eight  nine   \"", " ")
   * returns
   *   "one"
   *   "two"
   *   "three"
   *   "four"
   *   "five six"
   *   "seven"
   *   "   eight  nine   "
   *
   * @param orig  string to split
   * @param delim  delimiter to split on
   * @return  array of strings in the order which they appeared in the original string.
   * The double quotes surrounding the matched string are removed for quoted strings
   * but white space within the quoted string is preserved.
   */
  public static String[] splitString(String orig, String delim) {
    // split only on delimiters followed by an even number of quotes, i.e. outside quoted text
    String[] array = orig.trim().split(delim + "(?=([^\"]*\"[^\"]*\")*[^\"]*$)");

    // For each 'trimmed' string, if it is surrounded with double quotes,
    // remove them and put the 'trimmed within quotes' string in the array, else
    // put the trimmed string in the array.
    // Condense array to exclude blank strings
    int index = 0;
    for (int i = 0; i < array.length; i++) {
      String str = array[i].trim();
      if (str.length() > 0) {
        final int length = str.length();
        if ((str.charAt(0) == '"') && (str.charAt(length - 1) == '"')) {
          array[index] = str.substring(1, length - 1);
        } else {
          array[index] = str;
        }
        ++index;
      }
    }
    // Only the first index slots were filled with kept values; the rest are dropped.
    return Arrays.copyOf(array, index);
  }
}
