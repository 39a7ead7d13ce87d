/*
 * Wraps one meta-matrix time series and hands out views of it: the raw series, a regrouping by
 * date intervals, or a regrouping into fixed-size batches. Each aggregated getter builds a new
 * view on every call. Its constructor may throw on unacceptable parameters, such as a batch size
 * below 1 or not below the series length.
 */
package edu.cmu.casos.OraUI.OverTimeWindow;

import edu.cmu.casos.OraUI.OverTimeWindow.interfaces.IOverTimeDataset;
import edu.cmu.casos.draft.algorithms.AggregationAlgorithm;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;

public class OverTimeDataset implements IOverTimeDataset {

    private final IMetaMatrixTimeSeries series;

    public OverTimeDataset(IMetaMatrixTimeSeries series) {
        this.series = series;
    }

    @Override
    public IMetaMatrixTimeSeries getTimeSeries() {
        return series;
    }

    @Override
    public IMetaMatrixTimeSeries getTimeSeriesAggregatedByDate(AggregationAlgorithm.DateParameters parameters)
            throws Exception {
        return new MetaMatrixTimeSeriesAggregatedByDate(series, parameters);
    }

    @Override
    public IMetaMatrixSeries getTimeSeriesAggregatedBySize(AggregationAlgorithm.SizeParameters parameters)
            throws Exception {
        return new MetaMatrixTimeSeriesAggregatedBySize(series, parameters);
    }
}
