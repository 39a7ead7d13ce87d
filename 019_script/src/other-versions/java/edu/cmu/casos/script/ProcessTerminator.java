/*
 * Runs a background loop that kills a child process once the user cancels a Swing progress dialog.
 * Callers hand over the monitor and the process through the setters, and the loop reads both once
 * a second; while either is null, nothing is destroyed.
 */
package edu.cmu.casos.script;

import javax.swing.ProgressMonitor;

public class ProcessTerminator extends Thread{

	 ProgressMonitor progressMonitor = null;
	    
	    Process currentProcess = null;

	    
	    ProcessTerminator(){
	    }

	    /**
	     * @param progressMonitor The progressMonitor to set.
	     */
	    public void setProgressMonitor(ProgressMonitor progressMonitor) {
	        this.progressMonitor = progressMonitor;
	    }

	    /**
	     * @param currentProcess The currentProcess to set.
	     */
	    public void setCurrentProcess(Process currentProcess) {
	        this.currentProcess = currentProcess;
	    }
	    
	    /* (non-Javadoc)
	     * @see java.lang.Thread#run()
	     */
	    @Override
	    public void run() {
	        // The loop has no exit. Interrupting the thread only prints a stack trace and polling
	        // goes on, and destroy() is called again on every pass while the monitor stays
	        // cancelled.
	        while(true)
	        {
	            if(progressMonitor != null && progressMonitor.isCanceled() && currentProcess != null)
	            {
	                currentProcess.destroy();
	            }
	            try {
	                Thread.sleep(1000);
	            }
	            catch (InterruptedException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    
}
