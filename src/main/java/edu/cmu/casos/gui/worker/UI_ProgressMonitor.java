/*
 * Modal progress dialog built from a JOptionPane holding a message, an optional note label and a
 * bar, with a single Cancel button. Callers update bar, note and message while work runs and poll
 * isCanceled; pressing Cancel or closing the window records the cancel choice and hides and
 * disposes the dialog. close() hides it and nulls the dialog, pane and bar, after which the
 * null-guarded setters do nothing and isCanceled returns false.
 */
package edu.cmu.casos.gui.worker;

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

public class UI_ProgressMonitor {
    protected JDialog dialog;
    protected JOptionPane progressPane;
    protected JProgressBar myBar;
    protected JLabel noteLabel;
    protected String note;
    protected Object[] cancelOption = null;

     public UI_ProgressMonitor(Component c, Object o, String s, int min, int max) {
        cancelOption = new Object[1];
        cancelOption[0] = UIManager.getString("OptionPane.cancelButtonText");

        this.note = s;
        myBar = new JProgressBar();
        myBar.setMinimum(min);
        myBar.setMaximum(max);
        myBar.setValue(min);

        if (note != null) {
            noteLabel = new JLabel(note);
        }
        // With a null note there is no label, and setNote only stores the text.
        progressPane = new ProgressOptionPane(new Object[]{o,  noteLabel, myBar});
        // Built but not shown; setVisible or doshow shows it.
        dialog = progressPane.createDialog(c, UIManager.getString("ProgressMonitor.progressText"));
    }


     public JDialog getDialog() {
        return this.dialog;
    }

    public Component getParent() {
        return this.dialog.getParent();
    }

    public JOptionPane getProgressPane() {
        return this.progressPane;
    }

    /**
     * Not null-guarded, so it must not be called after close(), which nulls the bar.
     */
    public int getProgress() {
        return this.myBar.getValue();
    }

    /*
         * only works for single button dialogs
         */
    public void setButtonText(String s) {
		// isCanceled still compares against the original cancel text, so pressing a button with a
		// different label does not report cancel, though closing the window does.
		progressPane.setOptions(new Object[]{ s });
    }

    public void setProgress(int p) {
		// Values at or above the maximum are ignored: with range 0 to 100, setProgress(100) leaves
		// the bar at its last value.
		if (myBar != null && p < myBar.getMaximum()) {
     		myBar.setValue(p);
    	}
    }

     public void incrementProgress() {
        setProgress(getProgress() + 1);
    }

     public void close() {
		if (dialog != null) {
	        dialog.setVisible(false);
    	    // Nulling these makes the guarded setters no-ops and makes isCanceled return false.
    	    progressPane = null;
        	myBar = null;
        	dialog.dispose();
        	dialog = null;
		}
    }

     /**
      * Queues close() on the event thread so a background thread can end the dialog.
      */
     public void doclose() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                close();
            }
        });
    }

     public void doshow() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Queued so that the blocking show of the modal dialog does not hold up the
                // caller.
                dialog.setVisible(true);
            }
        });
    }

    public int getMinimum() {
		return myBar.getMinimum();
    }

     public void setMinimum(int min) {
		if (myBar != null) {
     		myBar.setMinimum(min);
    	}
    }

     public int getMaximum() {
        if (myBar != null) {
		    return myBar.getMaximum();
        } else {
            // Returns 0 once close() has nulled the bar.
            return 0;
        }
    }

     public void setMaximum(int max) {
		if (myBar != null) {
    	 	myBar.setMaximum(max);
		}
    }

     public boolean isCanceled() {
        if (progressPane == null) {
            return false;
        }
        Object v = progressPane.getValue();
        return ((v != null) && (cancelOption.length == 1) && (v.equals(cancelOption[0])));
    }

     public void setMessage(String s) {
     		progressPane.setMessage(s);
    }

     public void setNote(String s) {
        this.note = s;
        if (noteLabel != null){
            noteLabel.setText(s);
        }
    }

     public String getNote(){
        return this.note;
    }

     public void setVisible(boolean val) {
        // Showing the modal dialog blocks the calling thread until the dialog is hidden.
        dialog.setVisible(val);
    }

     public void setIndeterminate(boolean val) {
        if (myBar != null) {
        	myBar.setIndeterminate(val);
        }
    }

     public void writeString(String s) {
        setNote(s);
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
                    // Records the cancel choice; the listener below then hides and disposes the
                    // dialog.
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
                        	// Close the dialog once a button is pressed
                        	if (dialog.isVisible() &&
                            	event.getSource() == ProgressOptionPane.this &&
                            	(event.getPropertyName().equals(VALUE_PROPERTY) ||
                             	event.getPropertyName().equals(INPUT_VALUE_PROPERTY))) {
					        		// The pane and dialog fields stay set here, so isCanceled
					        		// keeps reporting the cancel choice.
					        		dialog.setVisible(false);
					        		dialog.dispose();
                        	}
                    	}
                	});
            return dialog;
        }
    }
}
