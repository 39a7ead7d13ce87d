package edu.cmu.casos.ora.gui.charts.overtime;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;
import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersBySize;
import edu.cmu.casos.algorithms.metamatrix.aggregation.MetaMatrixTimeSeriesAggregatedByDate;
import edu.cmu.casos.algorithms.metamatrix.aggregation.MetaMatrixTimeSeriesAggregatedBySize;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeDataset;

/**
 * Pairs a time series with the dates-or-index preference that OverTimeComputePanel.setDataset
 * reads.
 */
public class OverTimeDataset implements IOverTimeDataset {
  /**
   * The time series that is the basis for this dataset.
   */
  private final IMetaMatrixTimeSeries series;

  /**
   * Indicates whether to use dates, use the index, or choose heuristically (null.)
   */
  private Boolean showByIndex = null;

  /**
   * Create a dataset from this time series.
   *
   * @param series the time series.
   */
  public OverTimeDataset(IMetaMatrixTimeSeries series) {
    this.series = series;
  }

  /**
   * @return the time-series underlying this dataset.
   */
  @Override
  public IMetaMatrixTimeSeries getTimeSeries() {
    return series;
  }

  /**
   * Returns the time series aggregated according to date parameters.
   *
   * @param date The date parameters with which to generate the aggregation.
   * @return the aggregated time series.
   */
  @Override
  public IMetaMatrixTimeSeries getTimeSeriesAggregatedByDate(AggregationParametersByDate date) throws Exception {
    // Each call builds a new aggregation from the unaggregated series. Nothing is cached.
    return new MetaMatrixTimeSeriesAggregatedByDate(series, date);
  }

  /**
   * Returns the time series aggregated according to size parameters.
   *
   * @param size The size parameters with which to generate the aggregation.
   */
  @Override
  public IMetaMatrixSeries getTimeSeriesAggregatedBySize(AggregationParametersBySize size) throws Exception {
    // Each call builds a new aggregation from the unaggregated series, typed only as a series
    // rather than a time series.
    return new MetaMatrixTimeSeriesAggregatedBySize(series, size);
  }

  /**
   * This value can be set to indicate to use dates, to use an index, or to
   * heuristically use dates if dates are not duplicates or null. This
   * will be null if no setting was selected.
   *
   * @return the show by index boolean, which can be null.
   */
  @Override
  public Boolean isShowByIndex() {
    return showByIndex;
  }

  /**
   * Set whether to use dates, use indices, or heuristically choose, depending on whether the dates are unique.
   *
   * @param showByIndex true, false, or null
   */
  public void setShowByIndex(Boolean showByIndex) {
    // TRUE shows by index and FALSE by date. null uses dates only when they are unique and none is
    // null.
    this.showByIndex = showByIndex;
  }
}
