/*
 * Supplies a meta-matrix time series plus two aggregated forms: by size, giving a plain series,
 * and by date, giving a time series; both may throw.
 */
package edu.cmu.casos.OraUI.OverTimeWindow.interfaces;

import edu.cmu.casos.draft.algorithms.AggregationAlgorithm;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;

public interface IOverTimeDataset {
    public IMetaMatrixTimeSeries getTimeSeries();

    public IMetaMatrixSeries getTimeSeriesAggregatedBySize(AggregationAlgorithm.SizeParameters params) throws Exception;
    public IMetaMatrixTimeSeries getTimeSeriesAggregatedByDate(AggregationAlgorithm.DateParameters params) throws Exception;
}
