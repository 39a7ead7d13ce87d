/*
 * Collects one or more input meta-network files and an output directory, then runs the dialog's
 * current changelist over each file in a background worker and shows per-file results below the
 * form. The Apply button calls apply(), which checks the inputs and then starts an
 * ApplySwingWorker inside a progress pane. The worker calls back into getChangelist,
 * getOutputDirectory and addResult, so this panel supplies its settings and receives its output.
 * Results accumulate in the stats viewer across runs.
 */
package edu.cmu.casos.automap.changelist.gui;

import edu.cmu.casos.automap.ChangeList;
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

public class ApplyPanel extends JPanel {
	/**
	 * Owning dialog; it parents the error and progress windows and supplies the changelist being
	 * applied.
	 */
	private final ChangelistDialog dialog;

	private CasosFileChooserTextField inputDirectory;
	private CasosFileChooserTextField outputDirectory;
	private JButton applyButton;

	/**
	 * Receives one FileState per processed file through addResult; it is never reset here, so
	 * repeated runs append.
	 */
	private ChangeStatsViewer changeStatsViewer = new ChangeStatsViewer();

	ApplyPanel(ChangelistDialog dialog) {
		super(new BorderLayout(5, 5));
		this.dialog = dialog;
		createControls();
	}

	/**
	 * Called once from the constructor; both chooser fields share the ".OraPreferences" store and
	 * the same "changelist.dialog.apply" key.
	 */
	public void createControls() {
		PreferencesModel prefs = new PreferencesModel(".OraPreferences");

		inputDirectory = new CasosFileChooserTextField(prefs, "changelist.dialog.apply", true);
		// Multi-selection lets a single run process several meta-networks.
		inputDirectory.getCasosFileChooser().setMultiSelectionEnabled(true);
		inputDirectory.setLabel("<html>Select one or more input meta-network files:");

		outputDirectory = new CasosFileChooserTextField(prefs, "changelist.dialog.apply", true);
		outputDirectory.getCasosFileChooser().setMultiSelectionEnabled(false);
		// Restricted to directories because each output file is written into this folder under the
		// input file's own name.
		outputDirectory.getCasosFileChooser().setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		outputDirectory.setLabel("<html>Select the output directory:");

		applyButton = new JButton("Apply");
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();                
			}
		});

		WindowUtils.VerticalBoxPanel signature = new WindowUtils.VerticalBoxPanel();
		signature.alignLeft(inputDirectory);
		signature.strut(3);
		signature.alignLeft(outputDirectory);
		signature.strut(3);
		signature.alignLeft(applyButton);

		add(WindowUtils.alignLeft(signature), BorderLayout.NORTH);
		add(WindowUtils.alignLeft(changeStatsViewer), BorderLayout.CENTER);
	}

	/**
	 * Runs on the event thread: it shows an error for the first failed check and otherwise hands
	 * the work off, so the GUI stays responsive.
	 */
	private void apply() {
		if (inputDirectory.getFilenames().isEmpty()) {
			JOptionPane.showMessageDialog(dialog, "Please select an input meta-network.", "No Input Meta-Networks",
					JOptionPane.ERROR_MESSAGE);
		} else if (outputDirectory.getFilename().isEmpty()) {
			JOptionPane.showMessageDialog(dialog, "Please select an output directory.", "No Ouptut Directory",
					JOptionPane.ERROR_MESSAGE);
		} else if (new File(inputDirectory.getFilenames().get(0)).getParentFile().equals(new File(outputDirectory.getFilename()))) {
			JOptionPane.showMessageDialog(dialog, "Input and output directories must differ.", "Overwrite Error",
					JOptionPane.ERROR_MESSAGE);
		} else {
			// The worker gets the chooser's selected File objects, while the checks above read the
			// text field's filenames.
			final ApplySwingWorker sw = new ApplySwingWorker(this, inputDirectory.getCasosFileChooser().getSelectedFiles());
			(new SwingWorkerProgressPane(sw, dialog, "Processing...")).execute();
		}
	}

	public ChangeList getChangelist() {
		return dialog.getChangelist();
	}
	
	/**
	 * Built fresh on each call from the text field's current contents.
	 */
	public File getOutputDirectory() {
		return new File(outputDirectory.getFilename());
	}
	
	/**
	 * Called by the worker's process() on the event thread, so adding to the Swing viewer here
	 * needs no extra locking.
	 */
	public void addResult(ChangeStatsViewer.FileState result) {
		changeStatsViewer.addResult(result);
	}
}
