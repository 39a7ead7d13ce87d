/*
 * Shows one modal indeterminate progress dialog for any number of registered UI_Task objects. The
 * first registration builds and shows the dialog, each new task's executable goes to a
 * single-thread executor so tasks run one after another, and unregistering the last task closes
 * the dialog. The Cancel button or closing the window cancels the executables of all tasks still
 * listed. Show and close are queued on the event thread with invokeLater.
 */
package edu.cmu.casos.gui.worker;

import edu.cmu.casos.ora.gui.dataimport.wizard.TrailsPageManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class UI_MultiProgressMonitor implements TrailsPageManager.Updateable {

    protected JDialog dialog;
    protected JOptionPane progressPane;
    protected JProgressBar myBar;
    protected JLabel noteLabel;
    protected String note;
    protected Object[] cancelOption = null;
    /**
     * Registered tasks; an empty list means no dialog is open.
     */
    protected ArrayList<UI_Task> workQueue = new ArrayList<UI_Task>();
    private final Component parent;
    private final Object message;
    /**
     * One thread, so submitted tasks run in submission order and never at once.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    public UI_MultiProgressMonitor(Component c, Object o, String s) {
        this.parent = c;
        this.message = o;
        this.note = s;
        // One option, the look-and-feel cancel text, which isCanceled compares against.
        cancelOption = new Object[1];
        cancelOption[0] = UIManager.getString("OptionPane.cancelButtonText");
    }

    protected void initialize() {
        myBar = new JProgressBar();
        // The bar stays indeterminate; this class never sets a value on it.
        myBar.setIndeterminate(true);

        if (note != null) {
            noteLabel = new JLabel(note);
        }
        progressPane = new ProgressOptionPane(new Object[]{ message, noteLabel, myBar });
        // Modal dialog, owned by the parent's frame and shown later by doshow.
        dialog = progressPane.createDialog(parent, UIManager.getString("ProgressMonitor.progressText"));
    }

    protected void close() {
        if (dialog != null) {
            // The fields are kept, so a later initialize builds a new dialog rather than reusing
            // this one.
            dialog.setVisible(false);
            dialog.dispose();
            System.out.println("disposing dialog");
        }
    }

    protected void doclose() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                close();
            }
        });
    }

    protected void dohide() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                hide();
            }
        });
    }

    protected void hide() {
        // Calls made before initialize find dialog null, and the resulting exception is swallowed.
        try {
            dialog.setVisible(false);
        } catch (RuntimeException re) {}
    }

    protected void doshow() {
        // Queued rather than called directly because showing the modal dialog blocks until it is
        // hidden, which would hold up registerTask.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                show();
            }
        });
    }

    protected void show() {
        try {
            dialog.setVisible(true);
        } catch (RuntimeException re) {}
    }

    public boolean isCanceled() {
        if (progressPane == null) {
            return false;
        }
        Object v = progressPane.getValue();
        return ((v != null) && (cancelOption.length == 1) && (v.equals(cancelOption[0])));
    }

    public void setMessage(String s) {
        // Replaces the pane's whole message, which was built as the message, note label and bar
        // array.
        progressPane.setMessage(s);
    }

    public void setNote(String s) {
        this.note = s;
        if (noteLabel != null) {
            noteLabel.setText(s);
        }
    }

    public String getNote() {
        return this.note;
    }

    public void writeString(String s) {
        setNote(s);
    }

    public void registerTask(UI_Task task) {
        //add task to your list of tasks
        System.out.println("registering task");
        // Checked before adding, so only a registration onto an empty list builds and shows a
        // dialog.
        if (workQueue.isEmpty()) {
            //show the progress bar
            initialize();
            doshow();
        }
        // A task already listed is neither added nor submitted again.
        if (!workQueue.contains(task)) {
            workQueue.add(task);
            executor.submit(task.getExecutable());

        }
    }

    public void unregisterTask(UI_Task task) {
        System.out.println("unregistering task");
        // Removing a task that is not listed changes nothing, but an empty list still closes the
        // dialog.
        workQueue.remove(task);
        if (workQueue.isEmpty()) {
            System.out.println("hiding progress bar");
            if (EventQueue.isDispatchThread()) {
                doclose();
            } else {
                doclose();
            }
        }
    }

    private class ProgressOptionPane extends JOptionPane {

        ProgressOptionPane(Object messageList) {
            super(messageList, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, cancelOption, null);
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
            dialog.setSize(400, 200);
            dialog.setLocationRelativeTo(parentComponent);
            WindowAdapter adapter = new WindowAdapter() {
                private boolean gotFocus = false;

                public void windowClosing(WindowEvent we) {
                    // Sets the cancel value, which the listener below turns into cancelling every
                    // listed task.
                    setValue(cancelOption[0]);
                }

                public void windowActivated(WindowEvent we) {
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
                        // Cancel all registered tasks once a button is pressed
                        if (dialog.isVisible() &&
                                event.getSource() == ProgressOptionPane.this &&
                                (event.getPropertyName().equals(VALUE_PROPERTY) ||
                                        event.getPropertyName().equals(INPUT_VALUE_PROPERTY))) {
                            System.err.println("close dialog?");
                            if (workQueue != null) {
                                // Walks the list from last to first and cancels with interruption
                                // allowed; tasks stay listed until unregistered.
                                for (int x = workQueue.size() - 1; x >= 0; x--) {
                                    workQueue.get(x).getExecutable().cancel(true);
                                }
                            }
                        }
                    }
                });
            return dialog;
        }

    }
}
