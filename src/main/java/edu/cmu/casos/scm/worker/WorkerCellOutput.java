package edu.cmu.casos.scm.worker;

import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.scm.SCMController;

/**
 * All output for one cell will be grouped in class so that other
 * instances have a way to access this data for display.
 */
public class WorkerCellOutput {
    public IncrementalStatistics chiSquareStats = new IncrementalStatistics();
    /**
     * Stays null until the first result reaches this cell, and getMinkowski fails until then.
     */
    public SCMController.CalculationResult bestChiSquareResult;


    public double getMinkowski() {
        return bestChiSquareResult.minkowski;
    }


}
