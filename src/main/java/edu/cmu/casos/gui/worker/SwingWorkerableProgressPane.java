/*
 * Runs an ISwingWorkerable on a SwingWorker so SwingWorkerProgressPane can show it: doInBackground
 * starts the work and returns its result, while a one-second timer copies its percent and note
 * into worker properties. Cancellation is passed on to the work on each tick and in done().
 */
package edu.cmu.casos.gui.worker;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingWorker;
import javax.swing.Timer;

public class SwingWorkerableProgressPane<T> extends SwingWorkerProgressPane {

    public SwingWorkerableProgressPane(ISwingWorkerable<T> swc, Component c, String s) {
        super(new InnerSwingWorker<T>(swc), c, s);
    }

    private static class InnerSwingWorker<T> extends SwingWorker<T, Void> {
        private final ISwingWorkerable<T> swingWorkerable;
        private Timer timer;

        InnerSwingWorker(ISwingWorkerable<T> swc) {
            swingWorkerable = swc;
        }

        @Override
        protected T doInBackground() throws Exception {
            // Swing timers fire on the event thread, so polling runs there while start() blocks
            // the worker thread.
            timer = new Timer(1000, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    updateSwingWorkerable();
                }
            });
            timer.start();
            swingWorkerable.start();
            return swingWorkerable.getResult();
        }

        protected void done() {
            timer.stop();
            // A cancelled worker is done at once, so the cancel is passed on to the work here.
            if (isCancelled()) {
                swingWorkerable.cancel();
            }
        }

        protected void updateSwingWorkerable() {
            if (isDone()) {
                return;
            }

            if (isCancelled()) {
                swingWorkerable.cancel();
            }
            // SwingWorker.setProgress rejects values outside 0 to 100, so getPercentDone must stay
            // in that range.
            setProgress(swingWorkerable.getPercentDone());
            firePropertyChange("progressNote", "", swingWorkerable.getProgressNote());

        }
    }
}
