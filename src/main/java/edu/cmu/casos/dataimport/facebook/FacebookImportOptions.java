/*
 * Holds import settings; setting aggregationParameters to a non-null value turns on date
 * aggregation, which isAggregate reports.
 */
package edu.cmu.casos.dataimport.facebook;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;

public class FacebookImportOptions {

    public AggregationParametersByDate aggregationParameters;

    public boolean isAggregate() {
        return aggregationParameters != null;
    }

}
