/*
 * Adds the interval unit and count to the base settings. The date-based algorithms pass both to
 * MetaDateUtils to find the first interval start and to step each interval end, so an amount of 2
 * makes each interval two units of the chosen option long.
 */
package edu.cmu.casos.algorithms.metamatrix.aggregation;

import edu.cmu.casos.metamatrix.MetaDateUtils;

/**
 * Defines the parameters for {@link MetaMatrixTimeSeriesAggregatedByDate}.
 * Used for computing aggregates based on fixed {@link java.util.Date} intervals.
 */
public class AggregationParametersByDate extends AggregationParameters {
  private MetaDateUtils.DateIncrementOption aggregationOption;
  /**
   * The default of 1 is replaced by the constructor. Interval building only stops once
   * incrementing by this amount carries the start past the series' last date.
   */
  private int aggregationAmount = 1;

  public AggregationParametersByDate(MetaDateUtils.DateIncrementOption aggregationOption, int aggregationAmount) {
    super();
    this.aggregationOption = aggregationOption;
    this.aggregationAmount = aggregationAmount;
  }

  public MetaDateUtils.DateIncrementOption getAggregationOption() {
    return aggregationOption;
  }

  public void setAggregationOption(MetaDateUtils.DateIncrementOption aggregationOption) {
    this.aggregationOption = aggregationOption;
  }

  public int getAggregationAmount() {
    return aggregationAmount;
  }

  public void setAggregationAmount(int aggregationAmount) {
    this.aggregationAmount = aggregationAmount;
  }
}
