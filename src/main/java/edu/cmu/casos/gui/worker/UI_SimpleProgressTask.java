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
import java.util.concurrent.ExecutionException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

/**
 * This is a convenience class that makes using SwingWorker more convenient.
 * <p>
 * It includes:
 * <ul>
 * <li>Simple progress dialog</li>
 * <li>Implementations that manage things like cancel</li>
 * <li>Simple execution logic</li>
 * <li>Hides overhead</li>
 * </ul>
 * <p>
 * This implementation uses the UI_ProgressMonitor components
 *
 * @param <T>
 * @param <K>
 * @see javax.swing.SwingWorker
 * @see edu.cmu.casos.gui.worker.UI_ProgressMonitor
 */
@SuppressWarnings("serial")
public abstract class UI_SimpleProgressTask< T, K > extends UI_ProgressMonitor {

    protected final SwingWorker<T, K> swingworker;
    protected final WorkQueue workQueue;
    private boolean mayInterruptIfRunning = true;

    /**
     * A simple progress task.  This will report the progress.  You must specify a message.
     * You have begin and end values as well as a initial note.  While most fields can be changed on the fly,
     * the `min` and `max` of the `progressBar` will not change after instantiation.
     *
     * @param parentComponent     must be non-null
     * @param message             must be non-null
     * @param note                may be null
     * @param min                 minimum number
     * @param max                 maximum number
     *                            <p>
     *                            One of the primary differences with the regular UI_ProgressMonitor is that the size of the dialog
     *                            is NOT updated based on the contents of the dialog.
     *                            Another change is that the minimum and maximum are now fixed and not changing on the fly.
     */
    public UI_SimpleProgressTask(Component parentComponent, Object message, String note, int min, int max) {
        // The superclass gets max for both bounds; the real range is set on the replacement bar
        // below, so min here has no effect.
        super(parentComponent, message, note, max, max);

        final UI_SimpleProgressTask<T, K> task = this;

        swingworker = new SwingWorker<T, K>() {
            @Override
            protected T doInBackground() throws Exception {
                return task.doInBackground();
            }

            @Override
            protected void done() {
                // close() is queued on the event thread while the subclass done() runs at once in
                // the worker's done(), so done() may finish before the dialog closes.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        task.close();
                    }
                });
                task.done();
            }
        };

        // super() will set up the GUI, but then myBar points to a progressbar
        // that is no longer active, so create a new one and make it active
        myBar = new JProgressBar();
        myBar.setMinimum(min);
        myBar.setMaximum(max);
        myBar.setValue(min);

        if (note != null) {
            noteLabel = new JLabel(note);
        }
        // noteLabel stays as set by super() when note is null; the pane is built after the new bar
        // so it shows the bar that later updates reach.
        progressPane = new SimpleProgressOptionPane(new Object[]{message, noteLabel, myBar}, swingworker);
        dialog = progressPane.createDialog(parentComponent, UIManager.getString("ProgressMonitor.progressText"));
        // Closing the window goes through the windowClosing listener instead, which marks the pane
        // canceled and stops the worker and queue.
        dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

        // The queue is bound to this worker, and canceling the dialog stops it too.
        workQueue = new SwingWorkerQueue(swingworker);
        swingworker.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Once canceled, late progress events from the worker are ignored so the dialog is
                // not updated after cancel.
                if (isCanceled()) {
                    return;
                }
                if (evt.getPropertyName().equals("progress")) {
                    setIndeterminate(false);
                    // The new value is cast to Integer; "progress" events from
                    // SwingWorker.setProgress carry values from 0 to 100.
                    setProgress((Integer) evt.getNewValue());
                } else if (evt.getPropertyName().equals("progressNote")) {
                    // A null new value for "progressNote" would throw here.
                    setNote(evt.getNewValue().toString());
                } else if (evt.getPropertyName().equals("indeterminate")) {
                    setIndeterminate((Boolean) evt.getNewValue());
                }
            }
        });

        // Shown later on the event thread so the constructor can return and callers can call
        // execute() first.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setVisible(true);
            }
        });
    }

    /**
     * We aren't always sure about the limits of the data.
     * This is a more convenient implementation
     *
     * @param parentComponent
     * @param message
     * @param note
     */
    public UI_SimpleProgressTask(Component parentComponent, Object message, String note) {
        this(parentComponent, message, note, 0, 100);
        // You are forcing it to be indeterminate
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                myBar.setIndeterminate(true);
            }
        });
    }

    public boolean isMayInterruptIfRunning() {
        return mayInterruptIfRunning;
    }

    public void setMayInterruptIfRunning(boolean mayInterruptIfRunning) {
        this.mayInterruptIfRunning = mayInterruptIfRunning;
    }

    public void execute() {
        // SwingWorker runs only once; a second call does nothing.
        swingworker.execute();
    }

    protected abstract T doInBackground() throws Exception;

    protected abstract void done();

    public T get() throws InterruptedException, ExecutionException {
        // Blocks until doInBackground finishes; throws CancellationException if the worker was
        // canceled.
        return swingworker.get();
    }

    /**
     * Is this task canceled?
     *
     * @return true if canceled, otherwise false
     */
    @Override
    public boolean isCanceled() {
        if (swingworker.isCancelled()) {
            return true;
        }
        if (progressPane == null) {
            return false;
        }

        Object v = progressPane.getValue();
        // Canceled when the pane's value equals the single cancel option, set either by the button
        // or by closing the window.
        return ((v != null) && (cancelOption.length == 1) && (v.equals(cancelOption[0])));
    }

    /**
     * The progress pane for the progress dialog.
     * This is why we needed our own dialog.
     *
     */
    private class SimpleProgressOptionPane
            extends JOptionPane {
        /**
         * A reference to the worker
         */
        private final SwingWorker<T, K> swingworker;

        /**
         * the option pane
         *
         * @param messageList   the list of message components
         * @param swingworker   swingworker
         */
        SimpleProgressOptionPane(
                final Object messageList,
                final SwingWorker<T, K> swingworker
        ) {
            super(
                    messageList,
                    JOptionPane.INFORMATION_MESSAGE,
                    JOptionPane.DEFAULT_OPTION,
                    null,
                    cancelOption,
                    null
            );
            this.swingworker = swingworker;
        }

        @Override
        public int getMaxCharactersPerLineCount() {
            // Wraps long message text at 60 characters per line.
            return 60;
        }

        /**
         * Create the dialog.  This is an overridden method
         *
         * @param parentComponent   prentComponent
         * @param title             title
         *                          <p>
         *                          We do not do setVisible here.
         */
        @Override
        public JDialog createDialog(
                Component parentComponent,
                String title
        ) {


            Frame frame = JOptionPane.getFrameForComponent(parentComponent);

            // Modal dialog, so setVisible(true) blocks the calling event until it closes; that is
            // why it is shown through invokeLater.
            final JDialog dialog = new JDialog(frame, title, true);
            Container contentPane = dialog.getContentPane();

            contentPane.setLayout(new BorderLayout());
            contentPane.add(this, BorderLayout.CENTER);
            dialog.validate();

            //hack for size for now ...  change this later
            dialog.setSize(400, 200);
            dialog.setLocationRelativeTo(parentComponent);
            dialog.addWindowListener(new WindowAdapter() {
                boolean gotFocus = false;

                @Override
                public void windowClosing(WindowEvent we) {
                    // Setting the value marks isCanceled() as true before the worker is canceled.
                    setValue(cancelOption[0]);
                    workQueue.stop();
                    // The window close always interrupts, ignoring mayInterruptIfRunning.
                    swingworker.cancel(true);
                }

                @Override
                public void windowActivated(WindowEvent we) {
                    // Initial selection is done only on the first activation.
                    if (!gotFocus) {
                        selectInitialValue();
                        gotFocus = true;
                    }
                }
            });

            addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    // Fires only for value changes on this pane while the dialog is showing, such
                    // as pressing the cancel button.
                    if (dialog.isVisible()
                            && (event.getSource() == SimpleProgressOptionPane.this)
                            && (event.getPropertyName().equals(VALUE_PROPERTY) || event.getPropertyName().equals(INPUT_VALUE_PROPERTY))) {
                        // If interruption is off, the worker keeps running but the queue stops and
                        // isCanceled() still turns true.
                        if (mayInterruptIfRunning) {
                            swingworker.cancel(true);
                        }
                        workQueue.stop();
                    }
                }
            });
            return dialog;
        }

    }

    /**
     * The worker queue to manage the progress task
     *
     * @return worker queue we are using
     */
    public WorkQueue getWorkQueue() {
        return workQueue;
    }
}
