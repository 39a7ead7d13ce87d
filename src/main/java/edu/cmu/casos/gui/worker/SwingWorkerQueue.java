/*
 * Turns WorkQueue progress calls into property-change events on a SwingWorker for a listening
 * progress dialog; each synchronized method ends with notify() to wake a thread waiting on this
 * queue.
 */
package edu.cmu.casos.gui.worker;

import edu.cmu.casos.util.WorkQueue;

import javax.swing.SwingWorker;

public class SwingWorkerQueue extends WorkQueue {
    private SwingWorker<?, ?> worker;

    public SwingWorkerQueue(SwingWorker<?, ?> worker) {
        super(worker);
        this.worker = worker;
    }

    synchronized public void setProgress(String progressNote, int percentDone, int totalItems, int currentItem, int totalSteps) {
        if (worker != null) {
            if (currentItem == 0 && totalSteps == 0) {
                totalSteps = 1;
            }
            // Example: currentItem 1, totalItems 100, percentDone 50, totalSteps 4 gives 100 * 150
            // / 400 = 37.
            int overall_percent = (int)(100f * ((float)((currentItem * totalItems) + percentDone) / (float)(totalItems * totalSteps)));
            // The result is kept in 1 to 99; above 99, percentDone is used instead, capped at 99.
            if (overall_percent < 1) {
                overall_percent = 1;
            }
            if (overall_percent > 99) {
                overall_percent = percentDone < 99 ? percentDone : 99;
            }
            setProgress(progressNote, overall_percent);
        }
        notify();
    }

    synchronized public void setIndeterminate(String progressNote, boolean isIndeterminate) {
        if (worker != null) {
            // The old values differ from the new ones so the events fire; only an empty note
            // equals its old value and is dropped.
            worker.firePropertyChange("indeterminate", "", isIndeterminate);
            worker.firePropertyChange("progressNote", "", progressNote);
        }
        notify();
    }

    synchronized public void setProgress(String progressNote, int progress) {
        if (worker != null) {
            worker.firePropertyChange("progressNote", "", progressNote);
            // With an old value of 0, firePropertyChange sends nothing for a progress of 0.
            worker.firePropertyChange("progress", 0, progress);
        }
        notify();
    }

    synchronized public void setMessage(String message) {
        if (worker != null) {
            worker.firePropertyChange("message", "", message);
        }
        notify();
    }

}
