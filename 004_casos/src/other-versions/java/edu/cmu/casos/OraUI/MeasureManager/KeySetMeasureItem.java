/*
 * Adapts one OraMeasure to the key-set grid. A fixed set of KeySetProperty constants name the
 * columns, and getPropertyValue maps each constant to a string read from the measure, so the grid
 * can show and search rows without knowing OraMeasure. The item's generic payload is an
 * OraMeasureInputValues built from the same measure.
 */
package edu.cmu.casos.OraUI.MeasureManager;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetItem;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetProperty;
import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.HashSet;
import java.util.Set;

/**
 * KeySetItem that represents one OraMeasure
 *
 */
public class KeySetMeasureItem extends KeySetItem<MeasureManagerModel.OraMeasureInputValues>
{
  public static final KeySetProperty MEASURE_ID = new KeySetProperty("Measure ID");

  public static final KeySetProperty MEASURE_TITLE = new KeySetProperty("Measure Title");
  public static final KeySetProperty FIRST_NAME = new KeySetProperty("First Name");
  public static final KeySetProperty LAST_NAME = new KeySetProperty("Last Name");

  public static final KeySetProperty IS_NETWORK_LEVEL = new KeySetProperty("Network Level");

  public static final KeySetProperty IS_NODE_LEVEL = new KeySetProperty("Node Level");
   public static final KeySetProperty COMPUTATION_TIME = new KeySetProperty("Computation Time");

  public static final KeySetProperty USES_WEIGHTED_DATA = new KeySetProperty("Uses Link Weights");

  /**
   * Kept alongside the input-values payload so that getMeasure can return the measure directly.
   */
  private final OraMeasure measure;

  public KeySetMeasureItem(OraMeasure measure)
  {
    // The superclass payload is a new input-values object for this measure, so each item gets its
    // own.
    super(new MeasureManagerModel.OraMeasureInputValues(measure));

    this.measure = measure;
  }

  /**
   * Matches against the static constants with equals, so a property that equals none of them
   * yields the empty string. Boolean columns render as "true" or "false"; the two level flags test
   * whether getOutputLevels contains "graphLevel" or "nodeLevel".
   */
  public String getPropertyValue(IPropertyIdentity property)
  {
    if (property.equals(MEASURE_ID)) {
      return getMeasure().getId();
    }
    else if (property.equals(MEASURE_TITLE)) {
      return getMeasure().getFormattedName();
    }
    else if (property.equals(IS_NETWORK_LEVEL)) {
      return Boolean.toString(getMeasure().getOutputLevels().contains("graphLevel"));
    }
    else if(property.equals(IS_NODE_LEVEL)) {
      return Boolean.toString(getMeasure().getOutputLevels().contains("nodeLevel"));
    }
    else if(property.equals(FIRST_NAME)) {
      return getMeasure().getFirstName();
    }
    else if(property.equals(LAST_NAME)) {
      return getMeasure().getLastName();
    }
    else if(property.equals(COMPUTATION_TIME)) {
      return getMeasure().getTimeComplexity();
    }
    else if(property.equals(USES_WEIGHTED_DATA)) {
      return Boolean.toString(getMeasure().usesWeightedData());
    }
    return "";
  }

  /**
   * Collects the values of all eight properties. Because it is a set, equal values collapse: a
   * measure that is both network and node level contributes one "true", not two.
   */
  public Set<String> getPropertyValues()
  {
    Set set = new HashSet();
    set.add(this.getPropertyValue(KeySetMeasureItem.MEASURE_ID));
    set.add(this.getPropertyValue(KeySetMeasureItem.FIRST_NAME));
    set.add(this.getPropertyValue(KeySetMeasureItem.LAST_NAME));
    set.add(this.getPropertyValue(KeySetMeasureItem.MEASURE_TITLE));
    set.add(this.getPropertyValue(KeySetMeasureItem.IS_NETWORK_LEVEL));
    set.add(this.getPropertyValue(KeySetMeasureItem.IS_NODE_LEVEL));
    set.add(this.getPropertyValue(KeySetMeasureItem.COMPUTATION_TIME));
    set.add(this.getPropertyValue(KeySetMeasureItem.USES_WEIGHTED_DATA));
    return set;
  }

  public void setPropertyValue(IPropertyIdentity property, Object value)
  {
  }

  /**
   * Get the OraMeasure
   */
  public OraMeasure getMeasure()
  {
    return measure;
  }
}
