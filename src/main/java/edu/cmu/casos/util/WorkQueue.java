package edu.cmu.casos.util;

import javax.swing.SwingWorker;

/**
 * Progress reporting under this package's name; the queue is {@link edu.cmu.casos.Utils.WorkQueue}.
 */
public class WorkQueue extends edu.cmu.casos.Utils.WorkQueue {

    public WorkQueue(SwingWorker<?, ?> sw) {
        // The SwingWorker is passed unchanged to the base queue.
        super(sw);
    }
}
