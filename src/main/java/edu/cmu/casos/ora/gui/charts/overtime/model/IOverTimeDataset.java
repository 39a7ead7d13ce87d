/*
 * Source of meta-network time series for over-time views: the raw series plus variants aggregated
 * by size or by date, both of which may throw. isShowByIndex returns a boxed Boolean.
 */
package edu.cmu.casos.ora.gui.charts.overtime.model;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;
import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersBySize;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;

public interface IOverTimeDataset {
    Boolean isShowByIndex();

    IMetaMatrixTimeSeries getTimeSeries();

    IMetaMatrixSeries getTimeSeriesAggregatedBySize(AggregationParametersBySize parameters) throws Exception;

    IMetaMatrixTimeSeries getTimeSeriesAggregatedByDate(AggregationParametersByDate parameters) throws Exception;
}
