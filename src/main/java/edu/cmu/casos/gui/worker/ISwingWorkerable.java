/*
 * Contract for cancellable work that reports percent done and a note, then yields a result or
 * error.
 */
package edu.cmu.casos.gui.worker;

public interface ISwingWorkerable<T> {

    public void start();

    public int getPercentDone();

    public String getProgressNote();

    public void cancel();

    public T getResult();

    public boolean isError();

    public String getErrorMessage();
}
