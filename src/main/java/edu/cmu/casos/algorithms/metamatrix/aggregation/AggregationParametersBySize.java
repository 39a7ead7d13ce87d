package edu.cmu.casos.algorithms.metamatrix.aggregation;

/**
 * Defines the parameters for {@link MetaMatrixTimeSeriesAggregatedBySize}.
 * Used for computing aggregates over a fixed number of consecutive series elements.
 */
public class AggregationParametersBySize extends AggregationParameters {
  /**
   * Elements per aggregate; it is not checked here, so zero or a negative value is kept as given.
   */
  private final int size;

  public AggregationParametersBySize(int size) {
    super();
    this.size = size;
  }

  public int getSize() {
    return size;
  }
}
