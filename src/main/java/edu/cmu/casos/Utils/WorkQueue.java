package edu.cmu.casos.Utils;

import javax.swing.SwingWorker;

public class WorkQueue {
    private SwingWorker<?, ?> sw;
    private boolean isCancelled = false;

    public WorkQueue(SwingWorker<?, ?> sw) {
        this.sw = sw;
    }

    /**
     * Set the proportion of completion based on the index of the overall
     * process being proportioned out into multiple discrete steps.
     * <p>
     * @param note A label to describe the fractional part.
     * @param index The index of discrete item.
     * @param max The number of items for each discrete fraction.
     * @param order Ordering of the part for the overall process.
     * @param process Total number of sub-processes/fractions.
     */
    public synchronized void setProgress(String note, int index, int max, int order, int process) {
        if (sw != null) {
            // Overall percent equals (order * max + index) / (max * process). For example, order
            // 1, max 10, index 5 and process 4 give 15/40, which is 37. If max or process is 0,
            // the float division gives NaN or infinity before the clamp.
            int n = (int) (100 * (((float) (order * max + index)) / (max * process)));

            // Keep the value between 1 and 99.
            if (n < 1) {
                n = 1;
            }
            if (n > 99) {
                // Above 99 the result is index when index is below 99, otherwise 99, so 100 is
                // never reported from here.
                n = (index < 99) ? index : 99;
            }
            setProgress(note, n);
        }
        // Wakes one thread waiting on this queue's monitor after every update, even when no worker
        // is attached.
        this.notify();
    }

    public synchronized void setIndeterminate(String note, boolean ready) {
        if (sw != null) {
            sw.firePropertyChange("indeterminate", "", ready);
            sw.firePropertyChange("progressNote", "", note);
        }
        this.notify();

    }

    public synchronized void setProgress(String note) {
        setProgress(note, 0);
    }

    public synchronized void setMessage(String message) {

        if (sw != null) {
            sw.firePropertyChange("message", "", message);

        }

        this.notify();
    }

    public synchronized void setProgress(String note, int n) {

        if (sw != null) {

            // Custom property carrying the progress note.
            sw.firePropertyChange("progressNote", "", note);
            // The old value is fixed at 0, so an n of 0 fires no event because old and new values
            // are equal. The note event just before it still fires.
            sw.firePropertyChange("progress", 0, n);

        }

        this.notify();
    }

    public synchronized void stop() {
        // Only sets a flag. Work using this queue must check isCancelled itself to stop.
        isCancelled = true;
    }

    public synchronized boolean isCancelled() {
        return isCancelled;
    }
}
