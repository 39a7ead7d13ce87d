/*
 * Decides whether a keyset item passes a grid column-header dropdown filter on one property. The
 * constructor reads the dropdown state once: it either builds a custom number or text filter, or
 * copies the selected items into filterValues, parsed to Float when the property type is
 * numerical. accept then gathers the item's values for that property into a reused set. It returns
 * acceptBlank when there are none, tries the custom filter, and otherwise keeps the item if any
 * value equals a selected one.
 */
package edu.cmu.casos.gui.keyset.filter;

import edu.cmu.casos.gui.keyset.controller.KeySetFilterController;
import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.view.dropdown.DropdownData;
import edu.cmu.casos.gui.keyset.view.dropdown.NumberFilterValues;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import gnu.trove.set.hash.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * A filter specifically designed for the grid.
 */
public class ColumnHeaderGridFilter<ItemType> extends KeySetFilter<ItemType> {

  /**
   * Selected dropdown items, held as Float for numerical properties and as String otherwise; this
   * list stays empty when a custom filter is used.
   */
  private final List<Object> filterValues = new ArrayList<Object>();
  /**
   * Scratch set reused by every accept call and cleared at the start of each one, so calls on one
   * instance must not overlap.
   */
  private final Set<String> propertyValues = new THashSet<String>();
  private final IPropertyIdentity propertyId;
  private final boolean acceptBlank;
  private final boolean numerical;

  private FilterFactory.IKeySetFilter<ItemType> customFilter;


  public ColumnHeaderGridFilter(KeySetModel<ItemType> keysetModel, IPropertyIdentity propertyId, DropdownData data) {
    super(keysetModel);

    this.propertyId = propertyId;
    numerical = this.propertyId.getType().isNumerical();
    // A custom filter never accepts blank items; otherwise blank items pass only when the blank
    // dropdown entry was selected.
    acceptBlank = data.isCustomFilter() ? false : data.isBlankItemSelected();

    if (data.isCustomFilter()) {
      if (numerical) {
        customFilter = createCustomNumberFilter(data);
      } else {
        customFilter = createCustomTextFilter(data);
      }
    } else {
      if (numerical) {
        for (String s : data.getSelectedItems()) {
          // Float.valueOf throws NumberFormatException on a selected item that is not numeric, and
          // construction fails with it.
          filterValues.add(Float.valueOf(s));
        }
      } else {
        filterValues.addAll(data.getSelectedItems());
      }
    }
  }

  private FilterFactory.IKeySetFilter<ItemType> createCustomTextFilter(DropdownData data) {
    return KeySetFilterController.createFilter(keysetModel, data.getCustomTextFilterString(), data.getCustomTextFilterMatch(), data.getCustomTextFilterConnector());
  }

  private KeySetFilter<ItemType> createCustomNumberFilter(DropdownData data) {
    NumberFilterValues customNumberFilterValues = data.getCustomNumberFilterValues();
    return new CustomNumberFilter(customNumberFilterValues);
  }

  @Override
  public boolean accept(ItemType item) {
    propertyValues.clear();

    //get item property values. multiple values could exist if its an edge 
    //and either source or target filters are set
    keysetModel.addPropertyValuesToSet(item, propertyId, propertyValues);

    // An item with no value for the property is decided by acceptBlank alone.
    if (propertyValues.isEmpty()) {
      return acceptBlank;
    }

    boolean accept = false;
    if (customFilter != null) {
      accept = customFilter.accept(propertyValues);
    }

    // When a custom filter is set, filterValues is empty, so this fallback finds no match and a
    // custom rejection stands.
    if (!accept) {
      for (String itemPropertyValue : propertyValues) {
        if (accept) {
          break;
        }

        //if any value matches then keep the item
        //otherwise item is not a match
        if (numerical) {
          try {
            // Both sides are compared as Float, so an item value "3.0" matches a selected "3"
            // because each becomes 3.0f.
            Float value = Float.valueOf(itemPropertyValue);
            for (Object filterValue : filterValues) {
              if (value.equals(filterValue)) {
                accept = true;
                break;
              }
            }
          } catch (NumberFormatException nfe) {
            // A value that does not parse rejects the item, unless an earlier value already
            // matched and ended the loop at its top check.
            accept = false;
            break;
          }
        } else {
          //ignore case
          for (Object filterValue : filterValues) {
            // Matching ignores case, so a selected "Red" keeps an item whose value is "red".
            if (filterValue.toString().equalsIgnoreCase(itemPropertyValue)) {
              accept = true;
              break;
            }
          }
        }
      }
    }

    return accept;
  }

  @Override
  public boolean isEmpty() {
    return filterValues.isEmpty();
  }


  /**
   * Applies the one or two comparisons set in the custom number dropdown. It passes a null model
   * to the superclass, and its own methods never read that model.
   */
  class CustomNumberFilter extends KeySetFilter<ItemType> {
    final NumberFilterValues values;

    CustomNumberFilter(NumberFilterValues values) {
      super(null);
      this.values = values;
    }

    @Override
    public boolean isEmpty() {
      return values.firstValue == null && values.secondValue == null;
    }

    @Override
    public boolean accept(Collection<String> propertyValues) {
      try {
        // The first value that passes accepts the collection; a value that fails to parse rejects
        // it, even if a later value would pass.
        for (String numberText : propertyValues) {
          float number = Float.valueOf(numberText);
          if (accept(number)) {
            return true;
          }
        }
      } catch (Exception e) {
        return false;
      }

      return false;
    }

    private boolean accept(float number) {
      boolean r = false;

      // With both values set, the connector joins the two tests: firstValue 10 GREATER and
      // secondValue 20 LESS accept 15 but not 25 under AND, and accept both under OR. With only
      // one value set, that test alone decides; with neither, nothing passes.
      if ((values.firstValue != null) && (values.secondValue != null)) {
        boolean p = test(number, values.firstValue, values.firstOperation);
        boolean q = test(number, values.secondValue, values.secondOperation);

        if (values.connector == FilterFactory.Connector.AND) {
          r = p & q;
        } else {
          r = p | q;
        }
      } else if (values.firstValue != null) {
        r = test(number, values.firstValue, values.firstOperation);
      } else if (values.secondValue != null) {
        r = test(number, values.secondValue, values.secondOperation);
      }

      return r;
    }


    private boolean test(float value, float otherValue, FilterFactory.NumberOperation operation) {
      switch (operation) {
        case EQUALS:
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

  }//end CustomNumberFilter

}
