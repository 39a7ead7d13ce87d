/*
 * Presents a dynamic meta-network as an over-time dataset. A plain time series is built once in
 * the constructor and returned on every call, while each aggregated series is built anew per
 * request. Date aggregation works from the network itself, and size aggregation works from the
 * cached series.
 */
package edu.cmu.casos.OraUI.OverTimeWindow;

import edu.cmu.casos.OraUI.OverTimeWindow.interfaces.IOverTimeDataset;
import edu.cmu.casos.draft.algorithms.AggregationAlgorithm;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.draft.model.iterators.DynamicMetaMatrixAggregatedTimeSeries;
import edu.cmu.casos.metamatrix.DynamicMetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;

public class OverTimeDynamicDataset implements IOverTimeDataset {
  private final DynamicMetaNetwork dynamicMetaNetwork;
  private final IMetaMatrixTimeSeries series;

  public OverTimeDynamicDataset(final DynamicMetaNetwork dynamicMetaNetwork) {
    this.dynamicMetaNetwork = dynamicMetaNetwork;
    this.series = new DynamicMetaMatrixTimeSeries(this.dynamicMetaNetwork);
  }

  @Override
  public IMetaMatrixTimeSeries getTimeSeries() {
    return series;
  }

  @Override
  public IMetaMatrixTimeSeries getTimeSeriesAggregatedByDate(final AggregationAlgorithm.DateParameters params) throws Exception {
    // Any exception from building the aggregated series passes to the caller.
    return new DynamicMetaMatrixAggregatedTimeSeries(dynamicMetaNetwork, params);
  }

  @Override public IMetaMatrixSeries getTimeSeriesAggregatedBySize(AggregationAlgorithm.SizeParameters params)
    throws Exception {
    return new MetaMatrixTimeSeriesAggregatedBySize(series, params);
  }
}
