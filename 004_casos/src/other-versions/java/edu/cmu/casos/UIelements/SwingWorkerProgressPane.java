/*
 * Shows a modal dialog with a message, an optional note and a 0–100 progress bar that follows a
 * SwingWorker, and closes it when the worker reaches DONE. The constructor builds the pane and
 * dialog, then listens to the worker's property changes. `execute` starts the worker before
 * showing the dialog. Pressing the pane's single option or closing the window stops the work queue
 * and cancels the worker with interruption. After cancellation, progress updates are ignored, but
 * state changes are still handled.
 */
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

public class SwingWorkerProgressPane extends UI_ProgressMonitor {
  private final SwingWorker<?, ?> swingworker;
  private final WorkQueue workQueue;

  public SwingWorkerProgressPane(SwingWorker<?, ?> worker,
                                 Component parentComponent,
                                 String message) {
    // The 0..100 range matches the range SwingWorker.setProgress accepts, so "progress" values go
    // straight to the bar.
    super(parentComponent, message, message, 0, 100);
    this.swingworker = worker;
    myBar = new JProgressBar();
    myBar.setMinimum(0);
    myBar.setMaximum(100);
    myBar.setValue(0);
    // The label is only built here when the monitor has a note.
    if (note != null) {
      noteLabel = new JLabel(note);
    }

    progressPane = new SimpleProgressOptionPane(new Object[]{message, noteLabel, myBar}, worker);

    dialog = progressPane.createDialog(parentComponent, UIManager.getString("ProgressMonitor.progressText"));
    // The close box does nothing on its own; the windowClosing listener below does the cancel
    // instead.
    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    workQueue = new WorkQueue(worker);


    worker.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        // Drops late progress, note and indeterminate events once canceled, so a worker still
        // winding down does not redraw the bar.
        if (!isCanceled()) {
          if (evt.getPropertyName().equals("progress")) {
            setIndeterminate(false);
            setProgress((Integer) evt.getNewValue());
          } else if (evt.getPropertyName().equals("progressNote")) {
            // "progressNote" and "indeterminate" are not standard SwingWorker properties; the
            // worker must fire them itself, and "indeterminate" must carry a Boolean or the cast
            // fails.
            setNote(evt.getNewValue().toString());
          } else if (evt.getPropertyName().equals("indeterminate")) {
            setIndeterminate((Boolean) evt.getNewValue());
          }
        }

        // On STARTED the bar runs indeterminate until the first "progress" event switches it back.
        if (evt.getPropertyName().equals("state") && evt.getNewValue().equals(SwingWorker.StateValue.STARTED)) {
          setIndeterminate(true);
        }

        if (evt.getPropertyName().equals("state") && evt.getNewValue().equals(SwingWorker.StateValue.DONE)) {
          close();
        }

      }
    });
  }

  public void execute() {
    // The worker is started first because the dialog is modal, so setVisible(true) blocks this
    // thread until the dialog closes.
    swingworker.execute();
    setVisible(true);
  }

  /**
   * Indicate whether or not the execution has been canceled by the user.
   */
  public boolean isCanceled() {
    if (swingworker.isCancelled()) {
      return true;
    }

    if (progressPane == null) {
      return false;
    }

    Object v = progressPane.getValue();
    // Canceled when the pane's chosen value is the one cancel option, e.g. after the button is
    // pressed or windowClosing sets it.
    return ((v != null) && (cancelOption.length == 1) && (v.equals(cancelOption[0])));
  }

  // Stops the work queue as well as cancelling the worker itself.
  private void cancel() {
    workQueue.stop();
    swingworker.cancel(true);
  }

  /**
   * Return the work queue that is associated with the progress pane
   */
  public WorkQueue getWorkQueue() {
    return workQueue;
  }

  private class SimpleProgressOptionPane extends JOptionPane {
    SimpleProgressOptionPane(Object messageComponent, SwingWorker<?, ?> worker) {
      // Passing cancelOption as the options array gives the pane its button; pressing it sets the
      // pane's value, which the listener in createDialog turns into cancel().
      super(messageComponent, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, cancelOption, null);
    }

    // Overridden so we can provide more room
    public int getMaxCharactersPerLineCount() {
      return 60;
    }

    // Builds a modal, fixed-size dialog holding this pane.
    @Override
    public JDialog createDialog(Component parentComponent, String tt) {
      Frame f = JOptionPane.getFrameForComponent(parentComponent);
      JDialog dialog = new JDialog(f, tt, true);
      Container contentPane = dialog.getContentPane();
      contentPane.setLayout(new BorderLayout());
      contentPane.add(this, BorderLayout.CENTER);
      dialog.validate();
      // A fixed 400x200 size, ignoring the pane's preferred size.
      dialog.setSize(400, 200);
      dialog.setLocationRelativeTo(parentComponent);
      dialog.addWindowListener(new WindowAdapter() {
        boolean gotFocus = false;

        public void windowClosing(WindowEvent we) {
          setValue(cancelOption[0]);
          cancel();
        }

        public void windowActivated(WindowEvent we) {
          // Once window gets focus, set initial focus
          if (!gotFocus) {
            selectInitialValue();
            gotFocus = true;
          }
        }
      });
      addPropertyChangeListener(new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {
          // The isVisible check ignores value changes made before the dialog is shown.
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
