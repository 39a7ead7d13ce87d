package edu.cmu.casos.scm.worker;

import edu.cmu.casos.metamatrix.MetaMatrix;

/**
 * Callback for results from a SwingWorker.
 * Receives the MetaMatrix that includes the calculated data from a SCM
 * calculation run.
 */
public interface ISwingWorkerCallback {
    /**
     * Called once per finished calculation run; the receiving code may hold on to the matrix
     * passed in.
     */
    public void publish(MetaMatrix metaMatrix);
    /**
     * Polled by the calculation so a cancel request from the worker can stop the run early.
     */
    public boolean isCancelled();
}
