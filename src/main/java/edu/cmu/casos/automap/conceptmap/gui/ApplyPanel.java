/*
 * Lets the user pick input meta-network files and an output directory, then applies the dialog's
 * concept map to each input in the background. The Apply button validates the choices and hands
 * the selected files to an ApplySwingWorker run under a progress pane. The worker calls back into
 * getChangelist, getOutputDirectory and addResult, and its results land in the embedded
 * ChangeStatsViewer.
 */
package edu.cmu.casos.automap.conceptmap.gui;

import edu.cmu.casos.automap.conceptmap.ConceptMap;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.gui.worker.SwingWorkerProgressPane;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * GUI for applying concept map to existing meta-networks
 *
 */
public class ApplyPanel extends JPanel {

    private final ConceptMapDialog dialog;

    private CasosFileChooserTextField inputDirectory;
    private CasosFileChooserTextField outputDirectory;
    private JButton applyButton;
    /**
     * Created up front so addResult can forward results from the first finished file on.
     */
    private ChangeStatsViewer changeStatsViewer = new ChangeStatsViewer();

    ApplyPanel(ConceptMapDialog dialog) {
        super(new BorderLayout(5, 5));
        this.dialog = dialog;
        createControls();
    }

    public void createControls() {
        // File choosers
        PreferencesModel p = new PreferencesModel(".OraPreferences");

        inputDirectory = new CasosFileChooserTextField(p, "changelist.dialog.apply", true);
        inputDirectory.getCasosFileChooser().setMultiSelectionEnabled(true);
        inputDirectory.setLabel("<html>Select one or more input meta-network files:");

        outputDirectory = new CasosFileChooserTextField(p, "changelist.dialog.apply", true);
        outputDirectory.getCasosFileChooser().setMultiSelectionEnabled(false);
        // Restricting to directories keeps getFilename a folder path, which apply compares against
        // and getOutputDirectory wraps.
        outputDirectory.getCasosFileChooser().setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        outputDirectory.setLabel("<html>Select the output directory:");

        applyButton = new JButton("Apply");
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        });


        final WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft(inputDirectory);
        panel.strut(3);
        panel.alignLeft(outputDirectory);
        panel.strut(3);
        panel.alignLeft(applyButton);

        add(WindowUtils.alignLeft(panel), BorderLayout.NORTH);
        add(WindowUtils.alignLeft(changeStatsViewer), BorderLayout.CENTER);
    }


    /**
     * Runs on the event thread; checks for inputs, then for an output, then that the input and
     * output folders differ, showing an error dialog and stopping at the first check that fails.
     */
    private void apply() {

        if (inputDirectory.getFilenames().isEmpty()) {
            JOptionPane.showMessageDialog(dialog,
                    "Please select an input meta-network.",
                    "No Input Meta-Networks",
                    JOptionPane.ERROR_MESSAGE);
        } else if (outputDirectory.getFilename().isEmpty()) {
            JOptionPane.showMessageDialog(dialog,
                    "Please select an output directory.",
                    "No Ouptut Directory",
                    JOptionPane.ERROR_MESSAGE);
        } else {
            // Compares the parent folder of the first selected input with the output folder; for
            // input /data/x.xml and output /data both are /data and the run is refused.
            File parent1 = new File(inputDirectory.getFilenames().get(0)).getParentFile();
            File parent2 = new File(outputDirectory.getFilename());
            if (parent1.equals(parent2)) {
                JOptionPane.showMessageDialog(dialog,
                        "Input and output directories must differ.",
                        "Overwrite Error",
                        JOptionPane.ERROR_MESSAGE);
            } else {
                // The worker gets the chooser's selected File objects and reads the output
                // directory back from this panel for each file.
                ApplySwingWorker worker = new ApplySwingWorker(this, inputDirectory.getCasosFileChooser().getSelectedFiles());
                SwingWorkerProgressPane progressPane = new SwingWorkerProgressPane(worker, dialog, "Processing...");
                progressPane.execute();
            }
        }

    }

    /**
     * Called from the worker thread; returns whatever map the dialog holds at that moment.
     */
    public ConceptMap getChangelist() {
        return this.dialog.getConceptMap();
    }

    public File getOutputDirectory() {
        return new File(outputDirectory.getFilename());
    }

    /**
     * Called from the worker's process method on the event thread, adding one list entry per
     * finished file.
     */
    public void addResult(ChangeStatsViewer.FileState state) {
        changeStatsViewer.addResult(state);
    }
}
