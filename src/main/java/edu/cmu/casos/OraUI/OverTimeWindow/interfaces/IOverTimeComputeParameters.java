/*
 * Read-only settings for an over-time computation: date or ordinal time points, whether and how to
 * aggregate, the measure model to run and the transform parameters.
 */
package edu.cmu.casos.OraUI.OverTimeWindow.interfaces;

import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.draft.algorithms.AggregationAlgorithm;

public interface IOverTimeComputeParameters {
    public boolean isUseDates();

    public boolean isUseOrdinal();
    public boolean isAggregate();

    public AggregationAlgorithm.Parameters getAggregationParameters();

    public MeasureManagerModel getMeasureManagerModel();

    public TransformParameters getTransformParameters();
}
