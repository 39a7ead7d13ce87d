/*
 * Swing panel where the user picks one or more input meta-network files and an output directory,
 * then presses Apply. apply validates the choice and hands the selected files to an
 * ApplySwingWorker run inside a progress pane. The worker calls back into getChangelist,
 * getOutputDirectory and addResult. Each result it returns appears in the embedded
 * ChangeStatsViewer.
 */
package edu.cmu.casos.automap.changelist.gui;

import edu.cmu.casos.UIelements.SwingWorkerProgressPane;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.CasosFileChooserTextField;
import edu.cmu.casos.automap.ChangeList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ApplyPanel extends JPanel {

  private final ChangelistDialog dialog;
  private CasosFileChooserTextField inputDirectory;
  private CasosFileChooserTextField outputDirectory;
  private JButton applyButton;
  
  /**
   * Filled by addResult as the worker finishes each file.
   */
  private ChangeStatsViewer changeStatsViewer = new ChangeStatsViewer();

  ApplyPanel(ChangelistDialog dialog) {
    super(new BorderLayout(5, 5));
    this.dialog = dialog;
    createControls();
  }

  public void createControls() {

    // Both choosers are built on this one preferences model with the same key.
    final PreferencesModel model = new PreferencesModel(".OraPreferences");

    inputDirectory = new CasosFileChooserTextField(model, "changelist.dialog.apply", true);
    inputDirectory.getCasosFileChooser().setMultiSelectionEnabled(true);
    inputDirectory.setLabel("<html>Select one or more input meta-network files:");

    outputDirectory = new CasosFileChooserTextField(model, "changelist.dialog.apply", true);
    // The output chooser allows only one selection and only directories.
    outputDirectory.getCasosFileChooser().setMultiSelectionEnabled(false);
    outputDirectory.getCasosFileChooser().setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    outputDirectory.setLabel("<html>Select the output directory:");

    applyButton = new JButton("Apply");
    applyButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        apply();
      }
    });

    final WindowUtils.VerticalBoxPanel mainPanel  = new WindowUtils.VerticalBoxPanel();
    mainPanel.alignLeft(inputDirectory);
    mainPanel.strut(3);
    mainPanel.alignLeft(outputDirectory);
    mainPanel.strut(3);
    mainPanel.alignLeft(applyButton);

    add(WindowUtils.alignLeft(mainPanel), BorderLayout.NORTH);
    add(WindowUtils.alignLeft(changeStatsViewer), BorderLayout.CENTER);
  }

  /**
   * Checks run in order and stop at the first failure: no inputs, no output directory, then input
   * and output in the same directory.
   */
  private void apply() {
    if(inputDirectory.getFilenames().isEmpty()) {
      JOptionPane.showMessageDialog(dialog, "Please select an input meta-network.",
        "No Input Meta-Networks", JOptionPane.ERROR_MESSAGE);
    } else if(outputDirectory.getFilename().isEmpty()) {
      JOptionPane.showMessageDialog(dialog, "Please select an output directory.",
        "No Ouptut Directory", JOptionPane.ERROR_MESSAGE);
    } else if(new File((String) inputDirectory.getFilenames().get(0)).getParentFile().equals(new File(outputDirectory.getFilename()))) {
      JOptionPane.showMessageDialog(dialog, "Input and output directories must differ.",
        "Overwrite Error", JOptionPane.ERROR_MESSAGE);
    } else {
      // The worker runs off the event thread; the progress pane shows its progress while results
      // arrive through addResult.
      ApplySwingWorker worker = new ApplySwingWorker(this, inputDirectory.getCasosFileChooser().getSelectedFiles());
      SwingWorkerProgressPane progressPane = new SwingWorkerProgressPane(worker, dialog, "Processing...");
      progressPane.execute();
    }
  }

  public ChangeList getChangelist() {
    return dialog.getChangelist();
  }

  /**
   * Read by the worker for each file, so it reflects the field's text at that moment.
   */
  public File getOutputDirectory() {
    return new File(outputDirectory.getFilename());
  }

  public void addResult(ChangeStatsViewer.FileState result) {
    changeStatsViewer.addResult(result);
  }

}
