/*
 * Preferences page for startup data loading: a spinner for the partial-load cutoff, three DyNetML
 * load checkboxes held in an embedded ControlPanel, and three radio choices for which files to
 * open at startup, with a FileBox listing the specified files. load reads stored preferences into
 * these widgets, apply pushes the cutoff, checkbox settings and file list to the dataset loader
 * and preferences, and save stores them. The widgets exist only after createContentPanel runs, so
 * load, apply and save depend on it having run first, which isCreated reports. The FileBox is
 * enabled only while the specify-files choice is selected.
 */
package edu.cmu.casos.ora.gui.preferences;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.OraPreference;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class DataPanel extends PreferencesPage {

	private final OraController oraController;

	/**
	 * These widget fields are set in createContentPanel and are null until then.
	 */
	private JSpinner partialLoadSpinner;
	private JRadioButton noFiles;
	private JRadioButton restoreWorkspace;
	private JRadioButton specifyFiles;
	private FileBox filebox;
	
	/**
	 * Anonymous ControlPanel holding the three DyNetML load checkboxes; DataPanel forwards load,
	 * apply and save to it.
	 */
	private final ControlPanel dynetmlPanel;

	public DataPanel(OraController oraController) {
		setTitle("Loading Data");
		this.oraController = oraController;
		// Empty title and description, since this panel is laid out inside DataPanel rather than
		// opened as its own page.
		this.dynetmlPanel = new ControlPanel(oraController, "", "") {

			@Override
			protected void createControls() {
				controlList.add(new CheckBoxControl(OraPreference.DYNETML_LOAD_SOURCES));
				controlList.add(new CheckBoxControl(OraPreference.DYNETML_LOAD_PROPERTIES));
				controlList.add(new CheckBoxControl(OraPreference.DYNETML_LOAD_NETWORKS));
			}

			@Override
			public void apply() {
				// Each checkbox value is a Boolean and goes to the matching setter on the loader's
				// filter; preferences are matched by identity.
				for (IPreferenceControl control : controlList) {
					if (OraPreference.DYNETML_LOAD_SOURCES == control.getPreference()) {
						oraController.getDatasetController().getLoader().getFilter()
								.setAcceptSources((Boolean) control.getValue());
					} else if (OraPreference.DYNETML_LOAD_PROPERTIES == control.getPreference()) {
						oraController.getDatasetController().getLoader().getFilter()
								.setAcceptProperties((Boolean) control.getValue());
					} else if (OraPreference.DYNETML_LOAD_NETWORKS == control.getPreference()) {
						oraController.getDatasetController().getLoader().getFilter()
								.setNetworks((Boolean) control.getValue());
					}
				}

			}

			// Reports created unconditionally, whereas the outer page checks isInitialized.
			@Override
			public boolean isCreated() {
				return true;
			}
		};
	}

	@Override
	public boolean isCreated() {
		return isInitialized();
	}

	@Override
	protected JPanel createContentPanel() {

		String title = "<html>You can specify a set of files to always load at startup here, or you can re-load whichever files are loaded when you close the program.";

		// The spinner starts at the loader's current cutoff, and load may then overwrite it with
		// the stored PARTIAL_LOAD_MINIMUM.
		int cutoff = oraController.getDatasetController().getLoader().getPartialLoadCutoff();
		// Range 0 to 100000 in steps of 100; SpinnerNumberModel throws IllegalArgumentException if
		// the starting cutoff lies outside that range.
		LabeledSpinnerComponent component = new LabeledSpinnerComponent("Maximum meta-networks to fully load:", new SpinnerNumberModel(
				cutoff, 0, 100000, 100));
		component.setToolTipText("<html>If more than this number of meta-networks is<br>selected to load, then they are partially<br>loaded and can be fully loaded later.");

		partialLoadSpinner = component.getSpinner();

		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();

		panel.alignLeft("<html>Use this panel to determine how to load data files at startup.");
		panel.strut(10);
		panel.alignLeft(component);
		panel.strut(10);
		panel.alignLeft(dynetmlPanel);
		panel.strut(10);

		panel.alignLeft(title);
		panel.strut(5);

		noFiles = new JRadioButton("Do not load any files at startup");
		restoreWorkspace = new JRadioButton("Restore previously loaded workspace files at startup");
		specifyFiles = new JRadioButton("Load specified files below:");
		// Grouped so at most one of the three choices is selected at a time.
		WindowUtils.createButtonGroup(noFiles, restoreWorkspace, specifyFiles);

		panel.alignLeft(noFiles);
		panel.strut(3);
		panel.alignLeft(restoreWorkspace);
		panel.strut(3);
		panel.alignLeft(specifyFiles);
		panel.strut(5);

		// All three buttons share one listener that recomputes the FileBox enabled state.
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				radioButtonSelected();
			}
		};
		noFiles.addActionListener(listener);
		restoreWorkspace.addActionListener(listener);
		specifyFiles.addActionListener(listener);

		filebox = new FileBox(oraController);
		panel.alignLeft(Integer.valueOf(20), filebox);

		return WindowUtils.createNorthPanel(panel);

	}

	/**
	 * Also called at the end of load, so the FileBox state matches the choice restored from
	 * preferences.
	 */
	protected void radioButtonSelected() {

		if (specifyFiles.isSelected()) {
			filebox.setEnabled(true);
		} else {
			filebox.setEnabled(false);
		}

	}

	public void load() {
		// Null when no value is stored, in which case the spinner keeps the loader's cutoff.
		Integer partialLoadMin = (Integer) oraController.getPreferenceValue(OraPreference.PARTIAL_LOAD_MINIMUM);
		if (partialLoadMin != null) {
			partialLoadSpinner.setValue(partialLoadMin);
		}
		dynetmlPanel.load();

		Boolean restoreWorkspacePredicate = (Boolean) oraController.getPreferenceValue(OraPreference.RESTORE_WORKSPACE);
		String specifiedFiles = (String) oraController.getPreferenceValue(OraPreference.RESTORE_SPECIFIED_FILES);
		// Restore-workspace takes precedence over specified files, and with neither stored the
		// no-files choice is selected. Example: with RESTORE_WORKSPACE true and
		// RESTORE_SPECIFIED_FILES set, restoreWorkspace is selected and the FileBox list is left
		// as it was.
		if (Boolean.TRUE.equals(restoreWorkspacePredicate)) {
			restoreWorkspace.setSelected(true);
		} else if (specifiedFiles != null) {
			specifyFiles.setSelected(true);
			loadRestoreSpecifiedFiles();
		} else {
			noFiles.setSelected(true);
		}
		radioButtonSelected();
	}

	@Override
	public void apply() {

		// The cutoff takes effect on the loader immediately; only save stores it as a preference.
		oraController.getDatasetController().getLoader().setPartialLoadCutoff(getPartialLoadMinimum());
		dynetmlPanel.apply();
		// With the specify choice selected, the file list is stored here as well as in save.
		if (specifyFiles.isSelected()) {
			saveRestoreSpecifiedFiles();
		}

	}

	@Override
	public void save() {
		oraController.setPreferenceValue(OraPreference.PARTIAL_LOAD_MINIMUM, getPartialLoadMinimum());
		dynetmlPanel.save();

		// Both keys are removed first so that only the selected choice leaves a value; choosing no
		// files stores neither, which load reads back as noFiles.
		oraController.removePreference(OraPreference.RESTORE_SPECIFIED_FILES);
		oraController.removePreference(OraPreference.RESTORE_WORKSPACE);
		if (restoreWorkspace.isSelected()) {
			oraController.setPreferenceValue(OraPreference.RESTORE_WORKSPACE, Boolean.TRUE);
		} else if (specifyFiles.isSelected()) {
			// Paths are joined with the platform path separator, which loadRestoreSpecifiedFiles
			// splits on.
			String files = StringUtils.concatenate(File.pathSeparator, 100, filebox.getSelectedFiles());
			oraController.setPreferenceValue(OraPreference.RESTORE_SPECIFIED_FILES, files);
		}

	}

	private void loadRestoreSpecifiedFiles() {
		// Cleared first so that repeated loads do not duplicate entries.
		filebox.clearAllItems();
		String s = (String) oraController.getPreferenceValue(OraPreference.RESTORE_SPECIFIED_FILES);
		if (s != null) {
			// split takes a regular expression; the platform path separator has no special meaning
			// in one.
			String[] files = s.split(File.pathSeparator);
			for (String f : files) {
				filebox.addItem(f);
			}
		}
	}

	private void saveRestoreSpecifiedFiles() {

		String files = StringUtils.concatenate(File.pathSeparator, 100, filebox.getSelectedFiles());
		oraController.setPreferenceValue(OraPreference.RESTORE_SPECIFIED_FILES, files);

	}

	public int getPartialLoadMinimum() {
		// The model holds Integers because it was built from int values.
		return (Integer) partialLoadSpinner.getValue();
	}

}
