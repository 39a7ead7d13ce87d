package edu.cmu.casos.UIelements;

import edu.cmu.casos.Utils.WorkQueue;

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

/**
 * Progress monitor which closes itself when the SwingWorker which it is
 * assigned to reaches the DONE state.
 */
public class SwingWorkerProgressPane extends UI_ProgressMonitor {

    private final SwingWorker<?, ?> swingworker;

    // Provides an interface for long-running processes to update status of progress.
    private final WorkQueue workQueue;

    public SwingWorkerProgressPane(SwingWorker<?, ?> sw, Component parent, String text) {

        super(parent, text, text, 0, 100);

        // Keep a reference to the swing worker so that we can cancel it.
        this.swingworker = sw;

        // Initialize progress bar.
        myBar = new JProgressBar();
        myBar.setMinimum(0);
        myBar.setMaximum(100);
        myBar.setValue(0);

        // Create a progress note field.
        if (note != null) {
            noteLabel = new JLabel(note);
        }

        // Add components to progress pane.
        Object[] array = {text, noteLabel, myBar};

        // Create a progress option pane.
        SimpleProgressOptionPane pane
                = new SimpleProgressOptionPane(array, sw);
        this.progressPane = pane;
        this.dialog = pane.createDialog(parent, UIManager.getString("ProgressMonitor.progressText"));

        // Disable closing window. See SwingWorker finished state listener below.
        this.dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        workQueue = new WorkQueue(sw);

        // Make sure to only update progress for non-canceled swing workers.
        // Also, initiate close() when swing worker is finished.
        sw.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {

                // Once the user has cancelled, later progress, message and note events from the
                // worker are ignored, so the dialog does not keep changing while it shuts down.
                if (isCanceled() == false) {

                    if (evt.getPropertyName().equals("progress")) {
                        setIndeterminate(false);
                        // The cast assumes "progress" always carries an Integer, which holds for
                        // SwingWorker.setProgress and WorkQueue.setProgress.
                        setProgress((Integer) evt.getNewValue());

                    } else if (evt.getPropertyName().equals("message")) {
                        setMessage(evt.getNewValue().toString());

                    } else if (evt.getPropertyName().equals("progressNote")) {
                        // Custom property to more finely update progress.
                        setNote(evt.getNewValue().toString());

                    } else if (evt.getPropertyName().equals("indeterminate")) {
                        // User can pass a boolean object with new value -- for blocking operations.
                        setIndeterminate((Boolean) evt.getNewValue());
                    }

                }

                // Runs even after a cancel, so the bar still switches to indeterminate once the
                // worker starts and before it reports any progress.
                if (evt.getPropertyName().equals("state") && evt.getNewValue().equals(SwingWorker.StateValue.STARTED)) {
                    setIndeterminate(true);
                }


                // Automatically close when swing worker is finished doing whatever it is doing.
                if (evt.getPropertyName().equals("state") && evt.getNewValue().equals(SwingWorker.StateValue.DONE)) {
                    close();
                }
            }
        });

    }

    public void execute() {
        // The worker starts before the dialog is shown. If the dialog is modal, setVisible blocks
        // until it closes.
        swingworker.execute();
        setVisible(true);
    }

    @Override
    public boolean isCanceled() {
        if (swingworker.isCancelled()) {
            return true;
        }

        if (progressPane == null) {
            return false;
        }

        Object v = progressPane.getValue();
        // The user has cancelled only when the option pane value equals the single cancel option.
        // An unset value or a cancelOption array of another length counts as not cancelled.
        return ((v != null) && (cancelOption.length == 1) && (v.equals(cancelOption[0])));
    }



    /**
     * Marks the work queue stopped before cancelling the worker, so code polling
     * WorkQueue.isCancelled sees the stop even if the interrupt arrives later.
     */
    private void cancel() {

        // Abort swing worker.
        workQueue.stop();
        swingworker.cancel(true);

    }

    /**
     * Returns a work queue which lets you change the progress dialog via
     * its "setProgress" methods.
     */
    public WorkQueue getWorkQueue() {
        return workQueue;
    }

    private class SimpleProgressOptionPane extends JOptionPane {

        SimpleProgressOptionPane(Object messageList, final SwingWorker<?, ?> sw) {
            super(messageList,
                    JOptionPane.INFORMATION_MESSAGE,
                    JOptionPane.DEFAULT_OPTION,
                    null,
                    cancelOption,
                    null);
        }

        @Override
        public int getMaxCharactersPerLineCount() {
            // Wraps message text at 60 characters per line inside the fixed 400x200 dialog.
            return 60;
        }

        @Override
        public JDialog createDialog(Component parentComponent, String title) {
            final Frame frame = JOptionPane.getFrameForComponent(parentComponent);
            final JDialog dialog = new JDialog(frame, title, true);
            Container contentPane = dialog.getContentPane();
            contentPane.setLayout(new BorderLayout());
            contentPane.add(this, BorderLayout.CENTER);
            dialog.validate();

            dialog.setSize(400, 200);
            dialog.setLocationRelativeTo(parentComponent);
            WindowAdapter adapter = new WindowAdapter() {
                private boolean gotFocus = false;

                @Override
                public void windowClosing(WindowEvent we) {
                    // Closing the window records the cancel option first, so isCanceled reports
                    // true, and then aborts the worker.
                    setValue(cancelOption[0]);
                    cancel();
                }

                @Override
                public void windowActivated(WindowEvent we) {
                    // The initial value is selected only on the first activation, so later
                    // activations leave the focus where the user put it.
                    if (!gotFocus) {
                        selectInitialValue();
                        gotFocus = true;
                    }
                }
            };
            dialog.addWindowListener(adapter);

            addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    // Only value changes made while the dialog is showing and fired by this pane
                    // count as a cancel, so values set before the dialog opens are ignored.
                    if (dialog.isVisible()
                            && (event.getSource() == SimpleProgressOptionPane.this)
                            && (event.getPropertyName().equals(VALUE_PROPERTY)
                            || event.getPropertyName().equals(INPUT_VALUE_PROPERTY))) {
                        cancel();
                    }
                }
            });
            return dialog;
        }

    }
}
