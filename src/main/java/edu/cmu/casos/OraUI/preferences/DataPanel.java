/*
 * Preference page for how data is loaded at startup. It combines a spinner for the partial-load
 * cutoff, an embedded ControlPanel of four DyNetML checkboxes, three radio buttons for the startup
 * mode, and a FileBox of files. load and save move these settings to and from controller
 * preferences. apply pushes the cutoff and checkbox values into the dataset loader and writes the
 * file list. The startup mode is stored as one of three fixed strings, and the FileBox is enabled
 * only while "Load Specified Files" is chosen.
 */
package edu.cmu.casos.OraUI.preferences;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

public class DataPanel extends JComponent implements IPreferencesPanel {
    private final OraController oraController;

    private JSpinner partialLoadSpinner;
	private JRadioButton noFiles, restoreWorkspace, specifyFiles;
    private ButtonGroup buttonGroup;
	private FileBox filebox;
    /**
     * Created in the constructor before setup, because setup adds it to the layout and load calls
     * its load.
     */
    private final ControlPanel dynetmlPanel;



    public DataPanel(OraController oraController) {
        super();
        this.oraController = oraController;

        // The empty title tells ControlPanel to draw no heading for this sub-panel.
        dynetmlPanel = new ControlPanel(oraController, "") {
            @Override
            protected void createControls() {
                controlList.add(new CheckBoxControl(OraConstants.Preference.DYNETML_LOAD_SOURCES));
                controlList.add(new CheckBoxControl(OraConstants.Preference.DYNETML_LOAD_EDGE_PROPERTIES));
                controlList.add(new CheckBoxControl(OraConstants.Preference.DYNETML_LOAD_NODE_PROPERTIES));
                controlList.add(new CheckBoxControl(OraConstants.Preference.DYNETML_LOAD_NETWORKS));
            }

            /**
             * These are dynetml loader properties, so they are applied directly to the dataset loader.
             */
            @Override public void apply() {
                // Matches each control to a loader setter by preference identity. The Boolean
                // casts hold because every control here is a CheckBoxControl, whose getValue
                // returns Boolean.
                for(IPreferenceControl control : controlList){
                    if (OraConstants.Preference.DYNETML_LOAD_SOURCES == control.getPreference()){
                       oraController.getDatasetController().getLoader().setLoadSources((Boolean)control.getValue());
                    }
                    else if (OraConstants.Preference.DYNETML_LOAD_EDGE_PROPERTIES == control.getPreference()){
                        oraController.getDatasetController().getLoader().setLoadEdgeProperties((Boolean)control.getValue());
                    }
                    else if (OraConstants.Preference.DYNETML_LOAD_NODE_PROPERTIES == control.getPreference()){
                        oraController.getDatasetController().getLoader().setLoadNodeProperties((Boolean)control.getValue());
                    }
                    else if (OraConstants.Preference.DYNETML_LOAD_NETWORKS == control.getPreference()){
                        oraController.getDatasetController().getLoader().setLoadNetworks((Boolean)control.getValue());
                    }
                }
            }
        };

        setup();
    }

	private void setup() {
        final String preferredFiles = "<html>You can specify a set of files to always load at startup here, or you can re-load whichever files are loaded when you close the program.";

        // The spinner starts at the loader's current cutoff, with a range of 0 to 100000 in steps
        // of 100. SpinnerNumberModel rejects a start value outside that range, and load may
        // replace the value later.
        int maxLoadLimit = oraController.getDatasetController().getLoader().getPartialLoadCutoff();
        LabeledSpinnerComponent partialLoad = new LabeledSpinnerComponent("Maximum meta-networks to fully load:", new SpinnerNumberModel(maxLoadLimit, 0, 100000, 100));
        partialLoad.setToolTipText("<html>If more than this number of meta-networks is<br>selected to load, then they are partially<br>loaded and can be fully loaded later.");
        partialLoadSpinner = partialLoad.getSpinner();

        Box box = new Box(BoxLayout.Y_AXIS);
        box.add(WindowUtils.alignLeft("<html>Use this panel to determine how to load data files at startup."));
        box.add(Box.createVerticalStrut(10));

        box.add(WindowUtils.alignLeft(partialLoad));
        box.add(Box.createVerticalStrut(10));
        box.add(WindowUtils.alignLeft(dynetmlPanel));
        box.add(Box.createVerticalStrut(10));
        box.add(WindowUtils.alignLeft(preferredFiles));
        box.add(Box.createVerticalStrut(5));
        noFiles = new JRadioButton("Do not load any files at startup");
        WindowUtils.alignLeft(noFiles);
        restoreWorkspace = new JRadioButton("Restore previously loaded workspace files at startup");
        WindowUtils.alignLeft(restoreWorkspace);
        specifyFiles = new JRadioButton("Load specified files below:");
        WindowUtils.alignLeft(specifyFiles);
        // The ButtonGroup makes the three startup modes mutually exclusive.
        buttonGroup = new ButtonGroup();
        buttonGroup.add(noFiles);
        buttonGroup.add(restoreWorkspace);
        buttonGroup.add(specifyFiles);
        box.add(noFiles);
        box.add(Box.createVerticalStrut(3));
        box.add(restoreWorkspace);
        box.add(Box.createVerticalStrut(3));
        box.add(specifyFiles);
        box.add(Box.createVerticalStrut(5));
        // All three radio buttons share one handler, which recomputes whether the file box is
        // enabled.
        noFiles.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                radioButtonSelected();
            }
        });
        restoreWorkspace.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                radioButtonSelected();
            }
        });
        specifyFiles.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                radioButtonSelected();
            }
        });
        filebox = new FileBox(oraController);
        box.add(filebox);
        WindowUtils.alignLeft(filebox);

        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(10, 10, 10, 10));
        add(box, BorderLayout.CENTER);

        // Called last, because load touches the spinner, the radio buttons and the file box, which
        // must all exist first.
        load();
    }

	/**
	 * Also called at the end of load, since setSelected does not fire ActionListeners and would
	 * otherwise leave the file box's enabled state stale.
	 */
	protected void radioButtonSelected() {
		if (specifyFiles.isSelected())
			filebox.setEnabled(true);
		else
			filebox.setEnabled(false);

	}

    public JComponent getComponent() {
		return this;
	}

	public void load() {
        // A null preference keeps the cutoff that came from the loader in setup.
        Integer minimum = (Integer) oraController.getPreferenceValue(OraConstants.Preference.PARTIAL_LOAD_MINIMUM);
        if(minimum != null) {
            partialLoadSpinner.setValue(minimum);
        }

        dynetmlPanel.load();

		String val = (String) oraController.getPreferenceValue(OraConstants.Preference.RESTORE_WORKSPACE);
		// A missing mode falls back to no files. A stored string matching none of the three
		// selects no radio button, which leaves the file box disabled.
		if (val == null) {
            val = "Load No Files";
		}

		if (val.equals("Load No Files")) {
			noFiles.setSelected(true);
		} else if (val.equals("Load Previous Workspace")) {
			restoreWorkspace.setSelected(true);
		} else if (val.equals("Load Specified Files")) {
			specifyFiles.setSelected(true);
			// The saved file list is read only in specified-files mode.
			loadFileNames();
		}
		radioButtonSelected();
	}
     public void apply() {
         // The spinner value goes to the loader right away. The file list is rewritten only when
         // specified-files mode is selected.
         oraController.getDatasetController().getLoader().setPartialLoadCutoff(getPartialLoadMinimum());
         dynetmlPanel.apply();

        if (specifyFiles.isSelected()) {
			saveFileNames();
		}
    }
	public void save() {
		oraController.setPreferenceValue(OraConstants.Preference.PARTIAL_LOAD_MINIMUM, getPartialLoadMinimum());
        dynetmlPanel.save();

		// Stays null when no radio button is selected, which can happen after load meets an
		// unknown string. The next load reads that null as "Load No Files".
		String val = null;
		if (noFiles.isSelected()) {
			val = "Load No Files";
		} else if (restoreWorkspace.isSelected()) {
			val = "Load Previous Workspace";
		} else if (specifyFiles.isSelected()) {
			val = "Load Specified Files";
		}
		oraController.setPreferenceValue(OraConstants.Preference.RESTORE_WORKSPACE, val);
	}


	private void loadFileNames() {
		// Clears the box first, then adds one entry per line of the preferred-files file. On an
		// IOException, including a missing file, the box keeps whatever lines were read before the
		// failure.
		filebox.clearAllItems();
		try {
			BufferedReader br = new BufferedReader(new FileReader(OraConstants.PREFERRED_FILES));
			String nextLine = "";
			while ((nextLine = br.readLine()) != null) {
				filebox.addItem(nextLine);
			}
			br.close();
		} catch (IOException e) {
			// no files saved.
		}
	}

	private void saveFileNames() {
		try {
			// Writes the selected files to the same path that loadFileNames reads. A failure is
			// printed and not passed on to the caller.
			oraController.saveWorkspace(OraConstants.PREFERRED_FILES, filebox.getSelectedFiles());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    public int getPartialLoadMinimum() {
        // The cast holds because the spinner model was built from int arguments and so holds
        // Integer values.
        return (Integer)partialLoadSpinner.getValue();
    }
}
