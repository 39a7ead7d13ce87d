/*
 * Shows a Swing frame that reports how far a run of near-term analysis simulations has progressed.
 * The simulation reports the current run through setProgress, which only stores the count. A 500
 * ms Swing timer then queues an Update task that copies that count into the label and the progress
 * bar. Cancel sets the caller's stopAnalysis flag to 1, hides the frame and stops the timer. In
 * invisible mode no components or timer are created, and the frame never becomes visible.
 */
package edu.cmu.casos.neartermanalysis.gui;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.neartermanalysis.core.NearTermAnalysis;
import edu.cmu.casos.neartermanalysis.core.ProgessSimulation;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

public class ProgressDialog extends CasosFrame implements ActionListener,
        ProgessSimulation {

    private JProgressBar progressBar;
    private JLabel currentRun;
    private JLabel targetRun;
    private Timer timer;
    /**
     * Total number of runs; it is also the progress bar's maximum.
     */
    private final int run;
    private int curRun;
    private final NearTermAnalysis caller;

    public ProgressDialog(NearTermAnalysis paraCaller, int aRun, boolean aInvisible, PreferencesModel preferences) {
        super(preferences);
        this.caller = paraCaller;
        this.setTitle("Processing Near term analysis");
        this.setName("Processing Near term analysis");

        run = aRun;
        curRun = 0;
        // Only in visible mode are the bar, the label and the timer created. They must exist
        // before createAndShowGUI runs, because that method adds currentRun and progressBar to the
        // layout.
        if (aInvisible == false) {
            progressBar = new JProgressBar(0, run);
            currentRun = new JLabel("Current Simulation Run : 0");
            timer = new Timer(500, this);
            timer.start();
            createAndShowGUI();
        }
    }

    private void createAndShowGUI() {
        SwingUtilities.updateComponentTreeUI(this);

        try {
            // If the system look and feel cannot be set, frames created later use default
            // decorations instead.
            UIManager.setLookAndFeel(
                    UIManager.getSystemLookAndFeelClassName());
        } catch (Exception exc) {
            JFrame.setDefaultLookAndFeelDecorated(true);
        }


        // First panel includes component labels
        Box labelBox1 = new Box(BoxLayout.LINE_AXIS);
        labelBox1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        targetRun = new JLabel("Total Simulation Run : " + run);
        labelBox1.add(currentRun);
        labelBox1.add(Box.createHorizontalStrut(30));
        labelBox1.add(targetRun);

        Box labelBox = new Box(BoxLayout.PAGE_AXIS);
        labelBox.add(labelBox1);

        JButton cancelButton = new JButton("Cancel");
        cancelButtonSetup(cancelButton);

        Box buttonPanel = new Box(BoxLayout.PAGE_AXIS);
        Box buttonBox = new Box(BoxLayout.LINE_AXIS);
        buttonBox.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonBox.add(cancelButton);
        buttonPanel.add(buttonBox);

        Box progressBox = new Box(BoxLayout.PAGE_AXIS);
        progressBox.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        progressBox.add(progressBar);

        JPanel mainPanel3 = new JPanel();
        mainPanel3.setLayout(new BoxLayout(mainPanel3, BoxLayout.PAGE_AXIS));
        mainPanel3.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        mainPanel3.add(labelBox);
        mainPanel3.add(progressBox);
        mainPanel3.add(buttonPanel);

        // The wait cursor stays on for as long as this frame is shown.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        getContentPane().add(mainPanel3);
        pack();
        restorePreferredLocation();
        setVisible(true);
    }

    @Override
    public void setProgress(int curRun) {
        // Only records the value; the label and bar change on the next timer tick.
        this.curRun = curRun;
    }

    private void cancelButtonSetup(JButton cancelButton) {
        cancelButton.addActionListener(new ActionListener() {

            /**
             * @see ActionListener#actionPerformed(ActionEvent)
             */
            @Override
            public void actionPerformed(ActionEvent e) {
                // The caller reads this flag to stop the analysis. The timer is stopped and
                // cleared so that Update no longer runs after the frame is hidden.
                caller.stopAnalysis = 1;
                close();
                if (timer != null) {
                    timer.stop();
                }
                timer = null;
            }
        });
    }

    @Override
    public void close() {
        setVisible(false);
        // The timer is null in invisible mode, or after Cancel has already cleared it.
        if (timer != null) {
            timer.stop();
        }
    }

    /**
     * @see ActionListener#actionPerformed(ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Each timer tick queues one Update on the event-dispatch thread.
        SwingUtilities.invokeLater(new Update());
    }

    class Update implements Runnable {

        @Override
        public void run() {
            currentRun.setText("Current Simulation Run : " + curRun);
            // The bar's range is 0 to run, so a count outside that range is held to the nearest
            // bound by the bar's model.
            progressBar.setValue(curRun);
        }
    }
}
