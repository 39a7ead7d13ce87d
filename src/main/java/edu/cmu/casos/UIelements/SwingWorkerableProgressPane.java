package edu.cmu.casos.UIelements;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingWorker;
import javax.swing.Timer;

/**
 * Wraps an ISwingWorkerable in a SwingWorker so SwingWorkerProgressPane can run it.
 */
public class SwingWorkerableProgressPane<T> extends SwingWorkerProgressPane {

    public SwingWorkerableProgressPane(ISwingWorkerable<T> swingWorkerable, Component component, String title) {
        super(new InnerSwingWorker<>(swingWorkerable), component, title);
    }

    // a swing worker which runs the workers start method.
    private static class InnerSwingWorker<T> extends SwingWorker<T, Void> {
        private final ISwingWorkerable<T> swingWorkerable;
        private Timer timer;

        InnerSwingWorker(ISwingWorkerable<T> swingWorkerable) {
            this.swingWorkerable = swingWorkerable;
        }

        @Override // doInBackground
        protected T doInBackground() throws Exception {
            // A Swing Timer fires on the event thread every 1000 ms, so progress and note reach
            // listeners at most once a second.
            timer = new Timer(1000, new ActionListener() {
                @Override // actionPerformed
                public void actionPerformed(ActionEvent e) {
                    updateSwingWorkerable();
                }
            });
            timer.start(); // start the gui update timer
            swingWorkerable.start();  // start the work
            return swingWorkerable.getResult(); // retrieve the result
        }

        @Override // done
        protected void done() {
            // done() runs after doInBackground returns or throws, so polling stops with the work.
            timer.stop(); // turn off the gui update timer
            if (isCancelled()) swingWorkerable.cancel(); // pass the cancel on to the work
        }

        protected void updateSwingWorkerable() {
            if (isDone()) return;
            if (isCancelled()) swingWorkerable.cancel();
            setProgress(swingWorkerable.getPercentDone());
            // The old value is always "", so an empty note equals it and fires no event.
            firePropertyChange("progressNote", "",
                    swingWorkerable.getProgressNote());
        }
    }
}
