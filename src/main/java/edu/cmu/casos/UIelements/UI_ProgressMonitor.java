package edu.cmu.casos.UIelements;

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
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A progress monitor shown in a modal dialog with a message, an optional
 * note, a progress bar and a cancel button.
 * <P>
 * Use doshow() and doclose() to show and close the dialog from within the
 * Swing event thread.
 */

public class UI_ProgressMonitor {

    protected JDialog dialog;
    protected JOptionPane progressPane;
    protected JProgressBar myBar;
    protected JLabel noteLabel;
    protected String note;
    protected Object[] cancelOption = null;

    /**
     * Constructor for the Progress Monitor.
     *
     * @param parentComponent Determines the Frame in which the dialog is
     *                        displayed. If null, a default Frame is used.
     * @param message         describes the operation being timed
     * @param note            additional details on the operation being timed. If
     *                        not null, the note is displayed in a separate line below the message and can be
     *                        changed during the operation.
     * @param min             minimum value
     * @param max             maximum value
     */
    public UI_ProgressMonitor(Component parentComponent, Object message,
                              String note, int min, int max) {

        // The only option is the look-and-feel cancel text. The window close handler sets the pane
        // value to this same object, and isCanceled compares against it.
        cancelOption = new Object[1];
        cancelOption[0] = UIManager.getString("OptionPane.cancelButtonText");
        this.note = note;
        myBar = new JProgressBar();
        myBar.setMinimum(min);
        myBar.setMaximum(max);
        myBar.setValue(min);
        if (note != null) {
            // With a null note the label stays null and no note line is shown. setNote then only
            // stores the text.
            noteLabel = new JLabel(note);
        }
        progressPane = new ProgressOptionPane(new Object[]{message, noteLabel, myBar});
        // The dialog is modal but not yet shown; doshow() shows it.
        dialog = progressPane.createDialog(parentComponent, UIManager.getString("ProgressMonitor.progressText"));
    }

    /**
     * The dialog containing the progress pane. Useful for example for
     * centering a cancel confirmation dialog.
     *
     * @return the dialog used to communicate with the user
     */
    public JDialog getDialog() {
        return dialog;
    }

    /**
     * @return the parent of the dialog
     */
    public Component getParent() {
        return dialog.getParent();
    }

    /**
     * The option pane shown in the dialog.
     *
     * @return the pane holding the message, note and progress bar
     */
    public JOptionPane getProgressPane() {
        return progressPane;
    }

    /**
     * @return The current progress of the progress bar.
     * @see javax.swing.JProgressBar#getValue()
     */
    public int getProgress() {
        return myBar.getValue();
    }

    /**
     * Set the progress of the progress bar if the new value is
     * below its max value.
     *
     * @param progress value to set on the progress bar
     * @see #setNote
     */
    public void setProgress(int progress) {

        // myBar is null after close(), so progress updates after closing are ignored.
        if (myBar != null) {
            // Values at or above the maximum are dropped, not clamped: with max 100,
            // setProgress(100) leaves the bar at its last value.
            if (progress < myBar.getMaximum()) {
                myBar.setValue(progress);
            }
        }
    }

    /**
     * Increments the progress by 1. If the new value would reach
     * the max value, does nothing.
     *
     * @see #setProgress
     */
    public void incrementProgress() {
        // With max 100 the bar stops at 99, since setProgress drops 100.
        setProgress(getProgress() + 1);
    }


    /**
     * Close and dispose the dialog and print a message to
     * System.out indicating that it is closing.
     *
     * @see #setProgress
     */

    public void close() {

        if (dialog != null) {
            dialog.setVisible(false);
            // These are nulled so that after closing isCanceled returns false and the progress
            // setters do nothing.
            progressPane = null;
            myBar = null;
            dialog.dispose();
            dialog = null;
            System.out.println("disposing");
        }
    }

    /**
     * Put close method call in the GUI thread.
     */
    public void doclose() {
        // Can be called from any thread; the close happens on the event thread after pending
        // events.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                close();
            }
        });
    }

    /**
     * Show the dialog from the GUI thread.
     */
    public void doshow() {

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The dialog is modal, so setVisible(true) does not return until it is hidden.
                // Running it later keeps the caller from blocking.
                dialog.setVisible(true);
            }
        });
    }

    /**
     * @return The current progress minimum value.
     */
    public int getMinimum() {
        return myBar.getMinimum();
    }

    /**
     * Set the min of the progress bar.
     *
     * @param min The progress bar minimum
     * @see #getMinimum
     */

    public void setMinimum(int min) {

        if (myBar != null) {
            myBar.setMinimum(min);
        }
    }

    /**
     * @return The current progress maximum value.
     */
    public int getMaximum() {

        if (myBar != null) {
            return myBar.getMaximum();
        } else {
            // Returns 0 after close().
            return 0;
        }
    }

    /**
     * Set the max of the progress bar.
     *
     * @param max The progress bar maximum
     * @see #getMaximum
     */

    public void setMaximum(int max) {

        if (myBar != null) {
            myBar.setMaximum(max);
        }
    }

    /**
     * @return true if the user pushed the cancel or close button.
     */
    public boolean isCanceled() {

        // Null after close(), which reads as not cancelled.
        if (progressPane == null) {
            return false;
        }

        Object value = progressPane.getValue();

        if (value != null) {
            // Pressing cancel or closing the window both set the value to cancelOption[0]. Any
            // other value, including the pane's initial uninitialized value, reads as not
            // cancelled.
            if (cancelOption.length == 1 && value.equals(cancelOption[0])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set the message to be displayed by the progress
     * pane. Change the old parameter if necessary.
     *
     * @param message The message to show at the top of the progress pane.
     */
    public void setMessage(String message) {
        progressPane.setMessage(message);
    }

    /**
     * Set note to be displayed by the progress pane
     * under the message
     *
     * @param note The note to show under the message.
     */
    public void setNote(String note) {
        this.note = note;
        // Without an initial note there is no label, so the text is only stored.
        if (noteLabel != null) {
            noteLabel.setText(note);
        }
    }

    /**
     * Return note to be displayed by the progress pane
     * under the message
     *
     * @return The current note in the progress pane.
     */
    public String getNote() {
        return note;
    }

    /**
     * Set the progress dialog to visible.
     *
     * @param flag true to show contained dialog, false to hide the dialog
     */

    public void setVisible(boolean flag) {
        dialog.setVisible(flag);
    }

    public void setIndeterminate(boolean t) {
        myBar.setIndeterminate(t);
    }


    /**
     * Same as setNote.
     */
    public void writeString(String string) {
        setNote(string);
    }

    /**
     * Option pane whose single option is the cancel text, shown in a modal 400x200 dialog.
     */
    private class ProgressOptionPane extends JOptionPane {

        ProgressOptionPane(Object messageList) {
            super(messageList,
                    JOptionPane.INFORMATION_MESSAGE,
                    JOptionPane.DEFAULT_OPTION,
                    null,
                    cancelOption,
                    null);
        }

        public int getMaxCharactersPerLineCount() {
            // Message text wraps at 60 characters per line.
            return 60;
        }

        public JDialog createDialog(Component parentComponent,
                                    String title) {

            Frame frame = JOptionPane.getFrameForComponent(parentComponent);

            // true makes the dialog modal.
            final JDialog dialog = new JDialog(frame, title, true);
            Container contentPane = dialog.getContentPane();

            contentPane.setLayout(new BorderLayout());
            contentPane.add(this, BorderLayout.CENTER);
            dialog.validate();
            dialog.setSize(400, 200);
            dialog.setLocationRelativeTo(parentComponent);
            WindowAdapter adapter = new WindowAdapter() {
                boolean gotFocus = false;

                public void windowClosing(WindowEvent we) {
                    // Closing the window counts as cancel, so isCanceled returns true afterwards.
                    setValue(cancelOption[0]);
                }

                public void windowActivated(WindowEvent we) {
                    // Once window gets focus, set initial focus
                    if (!gotFocus) {
                        // Runs only on the first activation.
                        selectInitialValue();
                        gotFocus = true;
                    }
                }
            };
            dialog.addWindowListener(adapter);
            // Any chosen value, including cancel, hides and disposes the dialog. The monitor's
            // fields stay set, so isCanceled still sees the value.
            addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent event) {
                    // Close the dialog once a value has been chosen on this pane.
                    if (dialog.isVisible() &&
                            event.getSource() == ProgressOptionPane.this &&
                            (event.getPropertyName().equals(VALUE_PROPERTY) ||
                                    event.getPropertyName().equals(INPUT_VALUE_PROPERTY))) {
                        dialog.setVisible(false);
                        dialog.dispose();

                    }
                }
            });
            return dialog;
        }
    }
}
