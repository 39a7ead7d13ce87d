/*
 * Wraps one measure as a sortable, displayable key-set entry that also carries that measure's
 * input values; ordering defers to the measure's own comparison, and the display text is its
 * formatted name.
 */
package edu.cmu.casos.ora.gui.measuremanager;

import edu.cmu.casos.ora.configuration.OraMeasure;

public class KeySetMeasureItem implements Comparable<KeySetMeasureItem>
{

  private final OraMeasure measure;

  private final MeasureManagerModel.OraMeasureInputValues inputValues;

  public KeySetMeasureItem(OraMeasure measure)
  {

    this.measure = measure;

    this.inputValues = new MeasureManagerModel.OraMeasureInputValues(measure);

  }

  public OraMeasure getMeasure()
  {

    return measure;

  }

  public MeasureManagerModel.OraMeasureInputValues getInputValues()
  {

    return inputValues;

  }

  @Override
  public int compareTo(final KeySetMeasureItem t)
  {

    return measure.compareTo(t.getMeasure());

  }

  @Override
  public String toString()
  {

    return measure.getFormattedName();

  }

  public void setInputValues(final MeasureManagerModel.OraMeasureInputValues t)
  {

    // Replaces the contents in place instead of swapping the final field, so anyone holding the
    // object from getInputValues sees the new values.
    inputValues.clear();
    inputValues.addAll(t);

  }

}
