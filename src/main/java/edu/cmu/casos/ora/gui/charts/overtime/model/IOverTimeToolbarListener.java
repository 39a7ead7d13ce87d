package edu.cmu.casos.ora.gui.charts.overtime.model;

/**
 * Listener for button presses that will be seen.
 *
 */
public interface IOverTimeToolbarListener {
    /**
     * Save the computed measures back to a data set.
     *
     */
    boolean saveComputedMeasures();

    /**
     * Recompute the measures (using the parameters that were used for the initial computations).
     *
     */
    boolean recomputeMeasures();

    /**
     * Clear the computed measures.
     *
     */
    boolean clearComputedMeasures();
}
