/*
 * Filters grid items by the values one property takes on each item, as set in a column header
 * drop-down. The constructor picks one of two modes from the drop-down data. One is a custom
 * filter: number conditions, or text patterns joined by a connector. The other is a list of chosen
 * values, parsed to Float for number properties. accept gathers the item's values into a reused
 * set and returns the blank choice when there are none. Otherwise it defers to the custom filter
 * or looks for any chosen value that matches.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.model.filter;

import edu.cmu.casos.OraUI.KeySetSubsystem.controller.KeySetFilterController;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.MatrixEditor.ExcelDropdown;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The filter of one column of the grid, made from the column header's drop-down: either the
 * chosen values (and blank) or a custom text or number filter.
 */
public class ColumnHeaderGridFilter<ItemType> extends KeySetFilter<ItemType> {

  /**
   * Float values for a numerical property and Strings otherwise.
   */
  private final List<Object> filterValues = new ArrayList<Object>();
  /**
   * A scratch set that each accept call clears and refills, so calls must not overlap.
   */
  private final Set<String> propertyValues = new HashSet<String>();
  private final IPropertyIdentity propertyId;
  private final boolean acceptBlank;
  private final boolean numerical;

  private FilterFactory.IKeySetFilter<ItemType> customFilter;

  public ColumnHeaderGridFilter(KeySetModel<ItemType> keysetModel, IPropertyIdentity propertyId, ExcelDropdown.Data data) {
    super(keysetModel);
    this.propertyId = propertyId;
    numerical = propertyId.getType() == IPropertyIdentity.Type.NUMBER;
    // Blank items are never accepted under a custom filter, whatever the blank check box shows.
    acceptBlank = data.isCustomFilter() ? false : data.isBlankItemSelected();

    if (data.isCustomFilter()) {
      if (numerical) {
        customFilter = new CustomNumberFilter(data.getCustomNumberFilterValues());
      } else {
        customFilter = new FilterFactory.CompoundKeySetFilter<ItemType>(KeySetFilterController.createFilters(keysetModel,
            data.getCustomTextFilterString(), data.getCustomTextFilterMatch()), data.getCustomTextFilterConnector());
      }
    } else {
      for (String s : data.getSelectedItems()) {
        // Values are parsed once, here; a selected item that is not a number makes Float.valueOf
        // throw out of the constructor.
        filterValues.add(numerical ? (Object) Float.valueOf(s) : s);
      }
    }
  }

  @Override
  public boolean accept(ItemType item) {
    propertyValues.clear();
    keysetModel.addPropertyValuesToSet(item, propertyId, propertyValues);
    if (propertyValues.isEmpty()) {
      return acceptBlank;
    }
    if (customFilter != null) {
      // The custom filter receives the item's whole value set.
      return customFilter.accept(propertyValues);
    }
    //if any value matches then keep the item
    for (String itemPropertyValue : propertyValues) {
      for (Object filterValue : filterValues) {
        if (numerical) {
          try {
            // Comparison uses Float.equals, so "1" and "1.0" parse to the same Float and match.
            // The first value that cannot be parsed rejects the item at once, even if a later
            // value would match.
            if (Float.valueOf(itemPropertyValue).equals(filterValue)) {
              return true;
            }
          } catch (NumberFormatException nfe) {
            return false;
          }
        } else if (filterValue.toString().equalsIgnoreCase(itemPropertyValue)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Made only for a column whose drop-down holds a filter, so it is never empty.
   */
  @Override
  public boolean isEmpty() {
    return false;
  }

  class CustomNumberFilter extends KeySetFilter<ItemType> {
    final ExcelDropdown.NumberFilterValues values;

    CustomNumberFilter(ExcelDropdown.NumberFilterValues values) {
      // No keyset model is given, so this filter works only on the value collection passed to
      // accept.
      super(null);
      this.values = values;
    }

    @Override
    public boolean isEmpty() {
      // Counts as empty only when no number conditions were supplied.
      return values == null;
    }

    @Override
    public boolean accept(Collection<String> propertyValues) {
      try {
        // Any value that meets the conditions accepts the item. The first value that cannot be
        // parsed rejects it unless an earlier value has already matched.
        for (String numberText : propertyValues) {
          if (accept(Float.valueOf(numberText))) {
            return true;
          }
        }
      } catch (NumberFormatException e) {
        return false;
      }
      return false;
    }

    private boolean accept(float number) {
      // With no second operation only the first test counts; otherwise AND or OR joins the two
      // results. Example: GREATER 5 AND LESS 10 passes 7 and fails 12.
      boolean p = test(number, values.firstValue, values.firstOperation);
      if (values.secondOperation == null) {
        return p;
      }
      boolean q = test(number, values.secondValue, values.secondOperation);
      return values.connector == FilterFactory.Connector.AND ? p & q : p | q;
    }

    private boolean test(float value, float otherValue, FilterFactory.NumberOperation operation) {
      switch (operation) {
        case EQUALS:
          // Exact float equality, so 0.1 typed and 0.1 computed differently can fail to match.
          return value == otherValue;
        case NOT_EQUALS:
          return value != otherValue;
        case GREATER:
          return value > otherValue;
        case GREATER_EQUALS:
          return value >= otherValue;
        case LESS:
          return value < otherValue;
        case LESS_EQUALS:
          return value <= otherValue;
        default:
          return false;
      }
    }
  }
}
