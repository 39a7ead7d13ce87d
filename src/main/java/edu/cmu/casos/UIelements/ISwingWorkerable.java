package edu.cmu.casos.UIelements;

/**
 * Work run by SwingWorkerableProgressPane off the event thread. getResult() is read as soon as
 * start() returns, so the result must be ready by then. Progress and note are polled once a second
 * while start() runs.
 */
public interface ISwingWorkerable<T> {

    /**
     * called to start work
     */
    void start();

    /**
     * @return the percentage of the task that has been completed. This can be
     * used to update a progress bar.
     */
    int getPercentDone();

    /**
     * @return a note indicating the current status of the process. This can be
     * used to display a note to the user.
     */
    String getProgressNote();

    /**
     * called when the user has pressed cancel
     */
    void cancel();

    /**
     * @return the result of the processing completed by the worker thread.
     */
    T getResult();

    /**
     * @return true if there was some kind of error in the processing. This can
     * be used to ignore any results that were returned from running the process.
     */
    boolean isError();

    /**
     * @return a String describing the error. This will be used to alert the
     * user.
     */
    String getErrorMessage();

}
