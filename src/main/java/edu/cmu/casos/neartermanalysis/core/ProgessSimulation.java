package edu.cmu.casos.neartermanalysis.core;

/**
 * Progress sink for a running simulation; close ends the display.
 */
public interface ProgessSimulation {
    
    /**
     * Assign progress value.
     * @param progress The progress value
     */
    void setProgress(final int progress);
    
    /**
     * Close the progress bar.
     */
    void close();

}
