package edu.cmu.casos.parser;

/**
 *  MonitoredTask:  Will monitor the maximum and current status of the task.
 *  Used with LongTaskProgressMonitor to track the work accomplished during parsing
 * and allow metrics and control of that process
 *
 */

public abstract class MonitoredTask extends Thread {
    
    /**
     * The monitor keeps polling until this returns true or the operator cancels.
     */
    abstract public boolean isFinished();
    abstract public int getMaxNumber();
    abstract public int getCurrentStatus();
    abstract public void setInterrupter(Interruptor interrupter);
   
	/**
	 * Used as the progress dialog title; empty unless a subclass overrides it.
	 */
	public String getTitle() { return ""; }
}
