/*
 * Read-only view of the settings an over-time measure computation needs: date or ordinal indexing,
 * whether and how to aggregate, which measures, and which transforms.
 */
package edu.cmu.casos.ora.gui.charts.overtime.model;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParameters;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerModel;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters;

public interface IOverTimeComputeParameters {
    boolean isUseDates();

    boolean isUseOrdinal();

    boolean isAggregate();

    AggregationParameters getAggregationParameters();

    MeasureManagerModel getMeasureManagerModel();
    
    TransformParameters getTransformParameters();
}
