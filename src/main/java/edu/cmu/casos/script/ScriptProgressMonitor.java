package edu.cmu.casos.script;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * This class creates a progress monitor using a modeless dialog.
 */
public class ScriptProgressMonitor extends JDialog implements ActionListener {

    /** Logger */
    private static final Logger logger = Logger.getLogger(ScriptProgressMonitor.class);

    /**
     * Fixed size used after pack(), so the packed preferred size is overridden.
     */
    private static final int DEFAULT_WIDTH = 250;
    private static final int DEFAULT_HEIGHT = 150;

    private boolean isCancelled;
    private JProgressBar progressBar;
    private JLabel progressMessage;
    private JLabel progressNote;


    /**
     * Constructor for the progress monitor dialog
     * @param parent The parent frame for the dialog.
     * @param message The dialogs informational message.
     * @param note An optional note to display.
     * @param minProgress The minimum progress.
     * @param maxProgress The maximum progress.
     */
    public ScriptProgressMonitor(JFrame parent, String message, String note, int minProgress, int maxProgress) {
        // The last argument makes the dialog modeless, so the caller keeps running and must poll
        // isCanceled().
        super(parent, "Please wait...", false);

        // Listen for windowClosing event
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing the window counts as cancelling, the same as the Cancel button.
                isCancelled = true;
                dispose();
            }
        });

        // Create components
        progressMessage = new JLabel(message);
        progressNote = new JLabel(note);
        progressBar = new JProgressBar(minProgress, maxProgress);
        JButton cancel = new JButton("Cancel");
        cancel.setActionCommand("Cancel");
        cancel.addActionListener(this);

        // Set layout
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);

        // Size components
        GroupLayout.ParallelGroup hGroup = layout.createParallelGroup();
        hGroup.addComponent(progressMessage, GroupLayout.Alignment.LEADING)
                .addComponent(progressNote, GroupLayout.Alignment.LEADING)
                .addComponent(progressBar, GroupLayout.Alignment.LEADING)
                .addComponent(cancel, GroupLayout.Alignment.CENTER);
        GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
        vGroup.addComponent(progressMessage).addComponent(progressNote).addComponent(progressBar)
                .addComponent(cancel);

        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);

        pack();
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);

        //Place dialog in center of screen
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres on the whole screen rather than on the parent; with a 1920-pixel-wide screen and
        // a 250-pixel dialog, x = 960 - 125 = 835.
        int x = d.width / 2 - getWidth() / 2;
        int y = d.height / 2 - getHeight() / 2;
        setLocation(x, y);
    }

    /**
     * The listener for the cancel button
     * @param e The action event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("Cancel")) {
            isCancelled = true;
            dispose();
        }
    }

    /**
     * Indicates whether the task has been canceled.
     * @return True if canceled, false otherwise.
     */
    public boolean isCanceled() {
        return isCancelled;
    }

    /**
     * Set the information and note messages.
     * @param message The new informational message.
     * @param note The new information note.
     */
    public void setText(String message, String note) {
        progressMessage.setText(message);
        progressNote.setText(note);
        // Revalidate so the labels are laid out again when the new text has a different length.
        validate();
    }

    /**
     * Adds the changelistener for updating the progress bar. Delegated to the progress bar.
     * @param l The change listener for progress changes.
     */
    public void addChangeListener(ChangeListener l) {
        progressBar.addChangeListener(l);
    }

    /**
     * Set the progress. The dialog closes once it reaches 100.
     * @param progress The new progress.
     */
    public void setProgress(int progress) {
        progressBar.setValue(progress);
        // Completion is fixed at 100 whatever maxProgress was passed, so a larger maximum closes
        // the dialog early and a smaller one never closes it here.
        if (progress >= 100) {
            close();
        }
    }

    /** Closes the dialog. */
    public void close() {
        dispose();
    }
}
