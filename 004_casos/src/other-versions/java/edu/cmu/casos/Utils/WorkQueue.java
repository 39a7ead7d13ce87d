/*
 * Relays progress notes and percentages from a task to a SwingWorker as property-change events,
 * and holds a cancel flag that the task can poll. Every method is synchronized on this object, and
 * each setter ends with notify(), which wakes one thread waiting on this object's monitor, even
 * when no worker is set.
 */
package edu.cmu.casos.Utils;

import javax.swing.SwingWorker;

public class WorkQueue {
	
	private SwingWorker<?,?> worker;
	private boolean isCancelled = false;
	
	public WorkQueue(SwingWorker<?,?> worker) {
		
		this.worker = worker;
		
	}
	
	public synchronized void setProgress(String str,int p, int partialInt, int totalInt, int totalMaxInt) {
		if(worker != null){
			// This gives the share done overall, clamped to the range 1 to 99. For example, p=5,
			// partialInt=10, totalInt=1 and totalMaxInt=4 give 100*(10+5)/40 = 37.
			int newP = (int) (100*((float)(totalInt*partialInt+p)/(partialInt*totalMaxInt)));
			if(newP<1) newP = 1;
			if(newP>99) newP = p<99?p:99;
			setProgress(str, newP);
		}
		notify();
	}
	
	public synchronized void setIndeterminate(String str,boolean t) {
		if(worker != null) {
			worker.firePropertyChange("indeterminate", "", t);
			worker.firePropertyChange("progressNote", "", str);
		}
		notify();
	}

	public synchronized void setProgress(String str) {
		setProgress(str,0);
	}
	
	public synchronized void setProgress(String str, int p) {
		if(worker != null) {
			worker.firePropertyChange("progressNote", "", str);
			worker.firePropertyChange("progress", 0, p);
		}
		notify();
	}

	/**
	 *  stop this process
	 */
	public synchronized void stop() {
		this.isCancelled = true;
	}
	
	public synchronized boolean isCancelled() {
		return isCancelled;
	}

}
