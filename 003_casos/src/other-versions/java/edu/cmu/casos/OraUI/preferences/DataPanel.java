/*
 * Preference page for how data is loaded: the partial-load cutoff, four DynetML load filters and
 * which files to open at startup. createContentPanel builds the widgets, so load, apply, save and
 * getPartialLoadMinimum need it to have run first, and isCreated reports whether it has. The
 * DynetML checkboxes live in a nested ControlPanel, whose load, save and apply are called from
 * this page's own methods. The startup choice is stored as one of three strings in
 * RESTORE_WORKSPACE. The file list for the specified-files choice is kept in the PREFERRED_FILES
 * file rather than in a preference.
 */
package edu.cmu.casos.OraUI.preferences;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.OraConstants.Preference;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A Preferences page representing the settings for restoring a previous
 * session. These include the ones concerning loading from the last saved
 * settings, which cannot be accessed through the <code>ControlPanel</code>
 * baseclass.
 * 
 */
public class DataPanel extends PreferencesPage
{
	private final OraController oraController;
	private JSpinner partialLoadSpinner;
	private JRadioButton noFiles;
	private JRadioButton restoreWorkspace;
	private JRadioButton specifyFiles;
	private FileBox filebox;
	private final ControlPanel dynetmlPanel;

	public DataPanel(OraController controller)
	{
		this.setTitle("Loading Data");
		this.oraController = controller;
		// Anonymous ControlPanel with an empty title and description; it is embedded in this
		// page's content and driven by this page, not by the window.
		this.dynetmlPanel = new ControlPanel(controller, "", "") {
			public void createControls()
			{
				controlList.add(new CheckBoxControl(Preference.DYNETML_LOAD_SOURCES));
				controlList.add(new CheckBoxControl(Preference.DYNETML_LOAD_EDGE_PROPERTIES));
				controlList.add(new CheckBoxControl(Preference.DYNETML_LOAD_PROPERTIES));
				controlList.add(new CheckBoxControl(Preference.DYNETML_LOAD_NETWORKS));
			}

			public void apply()
			{
				// Each value is a Boolean from a CheckBoxControl and goes to the matching setter
				// on the loader's filter.
				for(IPreferenceControl control : controlList)
					if(Preference.DYNETML_LOAD_SOURCES == control.getPreference())
						oraController.getDatasetController().getLoader()
								.getFilter()
								.setSources((Boolean) control.getValue());
					else if(Preference.DYNETML_LOAD_EDGE_PROPERTIES == control.getPreference())
						oraController.getDatasetController().getLoader()
								.getFilter()
								.setEdgeProperties((Boolean) control.getValue());
					else if(Preference.DYNETML_LOAD_PROPERTIES == control.getPreference())
						oraController.getDatasetController().getLoader()
								.getFilter()
								.setProperties((Boolean) control.getValue());
					else if(Preference.DYNETML_LOAD_NETWORKS == control.getPreference())
						oraController.getDatasetController().getLoader()
								.getFilter()
								.setNetworks((Boolean) control.getValue());
			}

			// Always true, so this nested panel never reports itself as not created.
			public boolean isCreated()
			{
				return true;
			}
		};
	}

	protected JPanel createContentPanel()
	{
		String s = "<html>You can specify a set of files to always load at startup here, or you can re-load whichever files are loaded when you close the program.";
		// The spinner starts at the loader's current cutoff, limited to 0 through 100000 in steps
		// of 100; load later replaces this with the stored preference if one exists.
		int original = oraController.getDatasetController().getLoader().getPartialLoadCutoff();
		final LabeledSpinnerComponent spinner = new LabeledSpinnerComponent(
				"Maximum meta-networks to fully load:", new SpinnerNumberModel(original, 0, 100000,
						100));
		spinner.setToolTipText("<html>If more than this number of meta-networks is<br>"
				+ "selected to load, then they are partially<br>" + "loaded and can be fully loaded later.");
		this.partialLoadSpinner = spinner.getSpinner();

		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.alignLeft("<html>Use this panel to determine how to load data files at startup.");
		panel.strut(10);
		panel.alignLeft(spinner);
		panel.strut(10);
		panel.alignLeft(dynetmlPanel);
		panel.strut(10);
		panel.alignLeft(s);
		panel.strut(5);

		noFiles = new JRadioButton("Do not load any files at startup");
		restoreWorkspace = new JRadioButton("Restore previously loaded workspace files at startup");
		specifyFiles = new JRadioButton("Load specified files below:");
		WindowUtils.createButtonGroup(noFiles, restoreWorkspace, specifyFiles);

		panel.alignLeft(noFiles);
		panel.strut(3);
		panel.alignLeft(restoreWorkspace);
		panel.strut(3);
		panel.alignLeft(specifyFiles);
		panel.strut(5);

		// All three buttons run the same handler, so the file box is enabled only while the
		// specified-files choice is selected.
		noFiles.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				radioButtonSelected();
			}
		});
		restoreWorkspace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				radioButtonSelected();
			}
		});
		specifyFiles.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				radioButtonSelected();
			}
		});

		filebox = new FileBox(oraController);
		panel.alignLeft(filebox);
		return WindowUtils.createNorthPanel(panel);
	}

	protected void radioButtonSelected()
	{
		// Enables the file box only in specified-files mode; either of the other two choices
		// disables it.
		if(specifyFiles.isSelected()) {
			filebox.setEnabled(true);
		} else
			filebox.setEnabled(false);
	}

	public void load()
	{
		// If no cutoff is stored, the spinner keeps its current value.
		Integer value = (Integer) oraController.getPreferenceValue(Preference.PARTIAL_LOAD_MINIMUM);
		if(value != null)
			partialLoadSpinner.setValue(value);

		dynetmlPanel.load();

		String s = (String) oraController.getPreferenceValue(Preference.RESTORE_WORKSPACE);
		// No stored choice counts as loading no files; a stored string that matches none of the
		// three selects no button.
		if(s == null)
			s = "Load No Files";

		if(s.equals("Load No Files"))
			noFiles.setSelected(true);
		else if(s.equals("Load Previous Workspace"))
			restoreWorkspace.setSelected(true);
		else if(s.equals("Load Specified Files")) {
			specifyFiles.setSelected(true);
			// The file list is read only in specified-files mode.
			loadFileNames();
		}

		// Brings the file box's enabled state in line with the button selected above, because
		// setSelected does not fire the action listeners.
		radioButtonSelected();
	}

	public void apply()
	{
		oraController.getDatasetController().getLoader().setPartialLoadCutoff(getPartialLoadMinimum());

		dynetmlPanel.apply();

		// The file list is written only when specified-files is chosen; the other choices leave
		// PREFERRED_FILES as it was.
		if(specifyFiles.isSelected()) {
			saveFileNames();
		}
	}

	public void save()
	{
		oraController.setPreferenceValue(Preference.PARTIAL_LOAD_MINIMUM, getPartialLoadMinimum());

		dynetmlPanel.save();

		// Stays null if no button is selected, and that null is what gets stored.
		String s = null;

		if(noFiles.isSelected())
			s = "Load No Files";
		else if(restoreWorkspace.isSelected())
			s = "Load Previous Workspace";
		else if(specifyFiles.isSelected())
			s = "Load Specified Files";
		oraController.setPreferenceValue(Preference.RESTORE_WORKSPACE, s);
	}

	private void loadFileNames()
	{
		// Clears first so repeated loads do not duplicate entries; each line of PREFERRED_FILES
		// becomes one item, and a read failure leaves whatever was read up to that point.
		filebox.clearAllItems();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(OraConstants.PREFERRED_FILES));
			String line;
			while((line = reader.readLine()) != null) {
				filebox.addItem(line);
			}
			reader.close();
		} catch(IOException e) {
		}
	}

	private void saveFileNames()
	{
		try {
			oraController.saveWorkspace(OraConstants.PREFERRED_FILES, filebox.getSelectedFiles());
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	public int getPartialLoadMinimum()
	{
		// The spinner model was built from int values, so its value is an Integer.
		return (Integer) partialLoadSpinner.getValue();
	}

	public boolean isCreated()
	{
		return super.isInitialized();
	}
}
