/*
 * Adapts measures to the key-set table model: it defines the column properties, reports each
 * property of a measure as a string and finds an item by measure id. Values are read-only here,
 * because setting a property does nothing.
 */
package edu.cmu.casos.ora.gui.measuremanager;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.model.KeySetProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.configuration.OraMeasure;

import java.util.ArrayList;
import java.util.List;

public class KeySetMeasureModel extends KeySetModel<KeySetMeasureItem>
{

  public static final KeySetProperty MEASURE_TITLE = new KeySetProperty("Measure Title");

  public static final KeySetProperty FIRST_NAME = new KeySetProperty("First Name");

  public static final KeySetProperty LAST_NAME = new KeySetProperty("Last Name");

  public static final KeySetProperty IS_NETWORK_LEVEL = new KeySetProperty("Network Level");

  public static final KeySetProperty IS_NODE_LEVEL = new KeySetProperty("Node Level");

  public static final KeySetProperty COMPUTATION_TIME = new KeySetProperty("Computation Time");

  public static final KeySetProperty USES_WEIGHTED_DATA = new KeySetProperty("Uses Link Values");

  public KeySetMeasureModel()
  {

    super.setDefaultSelectionState(true);

  }

  public KeySetMeasureItem getItem(final String measureId)
  {

    // Linear search over all items that compares ids ignoring letter case; returns the first
    // match, or null when no id matches.
    for (final KeySetMeasureItem item : getKeySetItems())
      if (item.getMeasure().getId().equalsIgnoreCase(measureId))
        return item;

    return null;

  }

  @Override
  public List<IPropertyIdentity> getPropertyNames()
  {

    final List<IPropertyIdentity> properties = new ArrayList<IPropertyIdentity>();

    // Order in list is ordering in table columns.

    properties.add(MEASURE_TITLE);

    // Last name comes before first name in column order.
    properties.add(LAST_NAME);

    properties.add(FIRST_NAME);

    properties.add(IS_NETWORK_LEVEL);

    properties.add(IS_NODE_LEVEL);

    properties.add(COMPUTATION_TIME);

    properties.add(USES_WEIGHTED_DATA);

    return properties;

  }

  @Override
  public String getPropertyValue(KeySetMeasureItem item, IPropertyIdentity propertyIdentity)
  {

    final OraMeasure measure = item.getMeasure();

    // Each branch turns its property into a string. The two level columns are "true" only when the
    // measure's output levels contain graphLevel or nodeLevel respectively. Computation time is
    // the lower-cased text of the time value. Any other property yields null.
    if (propertyIdentity.equals(MEASURE_TITLE))
      return measure.getFormattedName();

    else if (propertyIdentity.equals(IS_NETWORK_LEVEL))
      return Boolean.toString(measure.getOutputLevels().contains("graphLevel"));

    else if (propertyIdentity.equals(IS_NODE_LEVEL))
      return Boolean.toString(measure.getOutputLevels().contains("nodeLevel"));

    else if (propertyIdentity.equals(FIRST_NAME))
      return measure.getFirstName();

    else if (propertyIdentity.equals(LAST_NAME))
      return measure.getLastName();

    else if (propertyIdentity.equals(COMPUTATION_TIME))
      return measure.getProperties().time.toString().toLowerCase();

    else if (propertyIdentity.equals(USES_WEIGHTED_DATA))
      return Boolean.toString(measure.usesWeightedData());

    return null;

  }

  /**
   * The body is empty, so edits made in the table are ignored and measures are never changed
   * through this model.
   */
  @Override
  public void setPropertyValue(KeySetMeasureItem element, IPropertyIdentity propertyIdentity,
      Object property)
  {}

}
