package edu.cmu.casos.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.Serializable;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Base dialog window for configuring an extractor run.
 */
abstract public class ExtractorPane extends JDialog implements ActionListener, DocumentListener, Serializable {
    /**
     * Subclasses use the script path, sleep time and parameter list to launch an extractor run.
     */
    private static final long serialVersionUID = -1381551824504109741L;
    protected String script;

    /**
     * Returns the path to the program to run, or null if none.
     */
    public String getScriptFile() {
        return script;
    }

    protected long time;

    /**
     * Milliseconds in one hour and in one minute, used to turn the hours and minutes fields into a
     * sleep time.
     */
    protected static final long MILLIS_PER_HOUR = 3600000;
    protected static final long MILLIS_PER_MIN  = 60000;

    /**
     * Returns the amount of time to sleep between submissions, or 0 if one-time.
     */
    public long getSleepTime() {
        return time;
    }

    /**
     * Resets form to allow new queries to be submitted.
     */
    public abstract void clear();

    /**
     * Returns arguments for executing the program.
     */
    public abstract List<String> getParameters();

    /**
     * Create a dialog box.
     */
    public ExtractorPane(JFrame parent, String s) {
        // Modal dialog, so showing it blocks the caller until dispose, which lets the caller read
        // the results after it returns.
        super(parent, s, true);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing the window resets the form the same way Cancel does.
                clear();
            }
        });
        setResizable(false);
    }

    abstract public void changedUpdate(DocumentEvent e);
    /**
     * Plain text fields fire insert and remove events rather than change events, so both are
     * routed to changedUpdate, which then handles every edit.
     */
    public void removeUpdate(DocumentEvent e) {
        changedUpdate(e);
    }
    public void insertUpdate(DocumentEvent e) {
        changedUpdate(e);
    }
    public abstract void actionPerformed(ActionEvent e);
}
