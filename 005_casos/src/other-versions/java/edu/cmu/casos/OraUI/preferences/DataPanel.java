/*
 * Builds a preferences page for data loading with three parts: a spinner for the partial-load
 * cutoff, four DyNetML filter checkboxes in an inner control panel, and three mutually exclusive
 * startup options backed by a file list. The constructor creates the filter panel before setup()
 * lays out the widgets, and setup() ends by calling load(), so every widget exists before stored
 * values are copied in. apply() pushes the cutoff and filter flags into the running dataset
 * loader, and writes the file list when the specify-files option is chosen. save() stores the
 * cutoff and the startup choice as preference values.
 */
package edu.cmu.casos.OraUI.preferences;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.OraConstants.Preference;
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

public class DataPanel extends JComponent implements IPreferencesPanel
{
    private final OraController oraController;

    private JSpinner partialLoadSpinner;
    private JRadioButton noFiles;
    private JRadioButton restoreWorkspace;
    private JRadioButton specifyFiles;
    private ButtonGroup buttonGroup;
    private FileBox filebox;

    /**
     * Anonymous ControlPanel: the checkbox controls are loaded and saved by the panel itself, but
     * apply() is overridden to copy each checkbox value into the dataset loader's filter.
     */
    private final ControlPanel dynetmlPanel;

    /**
     * dynetmlPanel must be assigned before setup() runs, because setup() adds it to the layout and
     * its final load() call invokes dynetmlPanel.load().
     */
    public DataPanel(OraController controller) {
        this.oraController = controller;

        // Used to filter dynetml loading.
        dynetmlPanel = new ControlPanel(controller, "") {
            @Override
            protected void createControls() {
                controlList.add(new CheckBoxControl(Preference.DYNETML_LOAD_SOURCES));
                controlList.add(new CheckBoxControl(Preference.DYNETML_LOAD_EDGE_PROPERTIES));
                controlList.add(new CheckBoxControl(Preference.DYNETML_LOAD_PROPERTIES));
                controlList.add(new CheckBoxControl(Preference.DYNETML_LOAD_NETWORKS));
            }

            @Override
            public void apply() {
                // Each control is matched by identity against the four DyNetML preferences, and
                // its value is cast to Boolean. A control matching none of them is skipped.
                for (IPreferenceControl control : controlList) {
                    if (Preference.DYNETML_LOAD_SOURCES == control.getPreference()) {
                        oraController.getDatasetController().getLoader().getFilter().setSources((Boolean) control.getValue());
                    }
                    else if (Preference.DYNETML_LOAD_EDGE_PROPERTIES == control.getPreference()){
                        oraController.getDatasetController().getLoader().getFilter().setEdgeProperties((Boolean) control.getValue());
                    }
                    else if (Preference.DYNETML_LOAD_PROPERTIES == control.getPreference()){
                        oraController.getDatasetController().getLoader().getFilter().setProperties((Boolean) control.getValue());
                    }
                    else if (Preference.DYNETML_LOAD_NETWORKS == control.getPreference()) {
                        oraController.getDatasetController().getLoader().getFilter().setNetworks((Boolean) control.getValue());
                    }
                }
            }
        };

        setup();
    }

    private void setup() {
        String loadHelpText = "<html>You can specify a set of files to always load at startup " +
            "here, or you can re-load whichever files are loaded when you close the program.";

        // The spinner starts at the loader's current cutoff, and load() may replace that with the
        // stored PARTIAL_LOAD_MINIMUM. SpinnerNumberModel throws IllegalArgumentException if this
        // starting value lies outside 0 to 100000.
        int partialLoadCutoff = oraController.getDatasetController().getLoader().getPartialLoadCutoff();

        LabeledSpinnerComponent component = new LabeledSpinnerComponent(
            "Maximum meta-networks to fully load:", new SpinnerNumberModel(partialLoadCutoff, 0, 100000, 100));

        component.setToolTipText("<html>If more than this number of meta-networks is<br>" +
            "selected to load, then they are partially<br>" +
            "loaded and can be fully loaded later.");

        partialLoadSpinner = component.getSpinner();

        Box mainPanel = new Box(BoxLayout.Y_AXIS);
        mainPanel.add(WindowUtils.alignLeft("<html>Use this panel to determine how to load data files at startup."));
        mainPanel.add(Box.createVerticalStrut(10));
        mainPanel.add(WindowUtils.alignLeft(component));
        mainPanel.add(Box.createVerticalStrut(10));
        mainPanel.add(WindowUtils.alignLeft(dynetmlPanel));
        mainPanel.add(Box.createVerticalStrut(10));

        mainPanel.add(WindowUtils.alignLeft(loadHelpText));
        mainPanel.add(Box.createVerticalStrut(5));

        noFiles = new JRadioButton("Do not load any files at startup");
        WindowUtils.alignLeft(noFiles);

        restoreWorkspace = new JRadioButton("Restore previously loaded workspace files at startup");
        WindowUtils.alignLeft(restoreWorkspace);

        specifyFiles = new JRadioButton("Load specified files below:");
        WindowUtils.alignLeft(specifyFiles);

        // The ButtonGroup keeps at most one of the three startup options selected.
        buttonGroup = new ButtonGroup();
        buttonGroup.add(noFiles);
        buttonGroup.add(restoreWorkspace);
        buttonGroup.add(specifyFiles);

        mainPanel.add(noFiles);
        mainPanel.add(Box.createVerticalStrut(3));
        mainPanel.add(restoreWorkspace);
        mainPanel.add(Box.createVerticalStrut(3));
        mainPanel.add(specifyFiles);
        mainPanel.add(Box.createVerticalStrut(5));

        // All three listeners call radioButtonSelected(), so the file box's enabled state follows
        // whichever option the user clicks.
        noFiles.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                radioButtonSelected();
            }
        });

        restoreWorkspace.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                radioButtonSelected();
            }
        });

        specifyFiles.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                radioButtonSelected();
            }
        });

        filebox = new FileBox(oraController);
        mainPanel.add(filebox);
        WindowUtils.alignLeft(filebox);

        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(10, 10, 10, 10));
        add(mainPanel, BorderLayout.CENTER);

        // This load() call is placed last because it writes to the spinner, the radio buttons and
        // the file box, which must already exist.
        load();
    }

    /**
     * The file list is editable only while specifyFiles is selected; the other two options disable
     * it.
     */
    protected void radioButtonSelected() {
        if (specifyFiles.isSelected()) {
            filebox.setEnabled(true);
        }
        else {
            filebox.setEnabled(false);
        }
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void load() {
        // A missing preference leaves the spinner at the loader's cutoff set in setup().
        Integer preferenceValue = (Integer) oraController.getPreferenceValue(Preference.PARTIAL_LOAD_MINIMUM);
        if (preferenceValue != null) {
            partialLoadSpinner.setValue(preferenceValue);
        }

        dynetmlPanel.load();

        // A missing value is treated as "Load No Files". A string matching none of the three known
        // values selects no button. radioButtonSelected() then enables the file box only if
        // specifyFiles was already selected.
        String restoreValue = (String) oraController.getPreferenceValue(Preference.RESTORE_WORKSPACE);
        if (restoreValue == null) {
            restoreValue = "Load No Files";
        }

        if (restoreValue.equals("Load No Files")) {
            noFiles.setSelected(true);
        }
        else if (restoreValue.equals("Load Previous Workspace")) {
            restoreWorkspace.setSelected(true);
        }
        else if (restoreValue.equals("Load Specified Files")) {
            specifyFiles.setSelected(true);
            // The preferred-files list is read from disk only when the specified-files option is
            // the stored choice.
            loadFileNames();
        }

        radioButtonSelected();
    }

    @Override
    public void apply() {
        // Only the running loader is changed here; the cutoff and filter flags become persistent
        // preferences only through save().
        oraController.getDatasetController().getLoader().setPartialLoadCutoff(getPartialLoadMinimum());
        dynetmlPanel.apply();
        if (specifyFiles.isSelected()) {
            saveFileNames();
        }
    }

    @Override
    public void save() {
        oraController.setPreferenceValue(Preference.PARTIAL_LOAD_MINIMUM, getPartialLoadMinimum());
        dynetmlPanel.save();

        // If no option is selected, null is stored as the RESTORE_WORKSPACE value.
        String restoreValue = null;
        if (noFiles.isSelected()) {
            restoreValue = "Load No Files";
        }
        else if (restoreWorkspace.isSelected()) {
            restoreValue = "Load Previous Workspace";
        }
        else if (specifyFiles.isSelected()) {
            restoreValue = "Load Specified Files";
        }

        oraController.setPreferenceValue(Preference.RESTORE_WORKSPACE, restoreValue);
    }

    private void loadFileNames() {
        // The box is cleared first so that repeated load() calls do not duplicate entries. Each
        // line of PREFERRED_FILES then becomes one entry.
        filebox.clearAllItems();

        try {
            final BufferedReader reader = new BufferedReader(new FileReader(OraConstants.PREFERRED_FILES));
            String fileName;
            while ((fileName = reader.readLine()) != null) {
                filebox.addItem(fileName);
            }
            reader.close();
        }
        catch (IOException e) {
            // Missing or unreadable file; nothing to load.
        }
    }

    private void saveFileNames() {
        try {
            // Only the files selected in the box are written to PREFERRED_FILES. A write failure
            // is printed to the console and not shown to the user.
            oraController.saveWorkspace(OraConstants.PREFERRED_FILES, filebox.getSelectedFiles());
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getPartialLoadMinimum() {
        // The model was built with int arguments, so its value is an Integer that is unboxed here.
        return (int) partialLoadSpinner.getValue();
    }
}
