/*
 * Shows a modal progress dialog driven by a SwingWorker's property-change events. The constructor
 * swaps the bar and option pane built by UI_ProgressMonitor for its own, whose Cancel button and
 * window close stop the work queue and cancel the worker. A listener on the worker maps
 * "progress", "message", "progressNote" and "indeterminate" events onto the dialog, makes the bar
 * indeterminate on start and closes the dialog when the worker is done. The SwingWorkerQueue
 * returned by getWorkQueue fires those events on the same worker, so work that reports through it
 * updates this dialog.
 */
package edu.cmu.casos.gui.worker;

import edu.cmu.casos.util.WorkQueue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

public class SwingWorkerProgressPane extends UI_ProgressMonitor {
    private final SwingWorker<?, ?> swingworker;
    private final WorkQueue workQueue;

    public SwingWorkerProgressPane(final SwingWorker<?, ?> swingworker, Component c, String s) {
        // Message and note both start as s, and the 0 to 100 range matches the values
        // SwingWorker's progress property takes.
        super(c, s, s, 0, 100);
        this.swingworker = swingworker;
        // A fresh bar replaces the one the parent built so that it lands in the new option pane
        // below.
        this.myBar = new JProgressBar();
        myBar.setMinimum(0);
        myBar.setMaximum(100);
        myBar.setValue(0);
        if (note != null) {
            noteLabel = new JLabel(note);
        }
        progressPane = new SimpleProgressOptionPane(new Object[]{s, noteLabel, myBar}, swingworker);
        dialog = progressPane.createDialog(c, UIManager.getString("ProgressMonitor.progressText"));
        // Closing the window does not hide it directly; the window listener sets the cancel value
        // and cancels the worker instead.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        workQueue = new SwingWorkerQueue(swingworker);

        swingworker.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // After cancellation, progress, message, note and indeterminate updates are
                // dropped, but the state checks below still run so the dialog closes on DONE.
                if (!isCanceled()) {
                    if (evt.getPropertyName().equals("progress")) {
                        setIndeterminate(false);
                        setProgress((Integer) evt.getNewValue());
                    } else if (evt.getPropertyName().equals("message")) {
                        setMessage(evt.getNewValue().toString());
                    } else if (evt.getPropertyName().equals("progressNote")) {
                        setNote(evt.getNewValue().toString());
                    } else if (evt.getPropertyName().equals("indeterminate")) {
                        setIndeterminate((Boolean) evt.getNewValue());
                    }
                }

                if (evt.getPropertyName().equals("state") && evt.getNewValue().equals(SwingWorker.StateValue.STARTED)) {
                    // The bar spins until the first progress event turns indeterminate off.
                    setIndeterminate(true);
                }

                if (evt.getPropertyName().equals("state") && evt.getNewValue().equals(SwingWorker.StateValue.DONE)) {
                    close();
                }
            }
        });

    }

    /**
     * Execute worker then show dialog
     */
    public void execute() {
        // The worker starts first because setVisible(true) on this modal dialog blocks until it is
        // closed.
        swingworker.execute();
        setVisible(true);
    }

    @Override
    public boolean isCanceled() {
        // A worker cancelled elsewhere counts as cancelled even if no button was pressed.
        if (swingworker.isCancelled()) {
            return true;
        }

        if (progressPane == null) {
            return false;
        }
        Object v = progressPane.getValue();
        // The pane's value equals the cancel text after the button is pressed or the window is
        // closed.
        return ((v != null) && (cancelOption.length == 1) && (v.equals(cancelOption[0])));
    }

    private void cancel() {
        // Stops the queue, then cancels the worker, allowing its thread to be interrupted.
        workQueue.stop();
        swingworker.cancel(true);
    }

    public WorkQueue getWorkQueue() {
        return workQueue;
    }

    private class SimpleProgressOptionPane extends JOptionPane {

        SimpleProgressOptionPane(Object s, SwingWorker<?, ?> worker) {
            super(s, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, cancelOption, null);
        }

        public int getMaxCharactersPerLineCount() {
            return 60;
        }

        public JDialog createDialog(Component parentComponent, String title) {
            Frame frame = JOptionPane.getFrameForComponent(parentComponent);
            final JDialog dialog = new JDialog(frame, title, true);
            Container contentPane = dialog.getContentPane();

            contentPane.setLayout(new BorderLayout());
            contentPane.add(this, BorderLayout.CENTER);
            dialog.validate();
            // Fixed 400 by 200 size; long message text wraps at the 60 characters set above.
            dialog.setSize(400, 200);
            dialog.setLocationRelativeTo(parentComponent);
            WindowAdapter adapter = new WindowAdapter() {
                private boolean gotFocus = false;

                public void windowClosing(WindowEvent we) {
                    // Records the cancel choice so isCanceled reports true, then stops the work.
                    setValue(cancelOption[0]);
                    cancel();
                }

                public void windowActivated(WindowEvent we) {
                    // The flag keeps later re-activations from selecting the initial value again.
                    if (!gotFocus) {
                        selectInitialValue();
                        gotFocus = true;
                    }
                }
            };
            dialog.addWindowListener(adapter);
            addPropertyChangeListener(
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent event) {
                        // Cancel the worker once a button is pressed
                        if (dialog.isVisible() &&
                                event.getSource() == SimpleProgressOptionPane.this &&
                                (event.getPropertyName().equals(VALUE_PROPERTY) ||
                                        event.getPropertyName().equals(INPUT_VALUE_PROPERTY))) {
                            cancel();
                        }
                    }
                });
            return dialog;
        }

    }
}
