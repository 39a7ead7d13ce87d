/*
 * Builds the Options form: the executable path, the output directory and file names, and whether
 * created meta-networks are added to the main interface. The executable field and the checkbox
 * write through to the controller on every change. The output names stay in their text fields for
 * callers to read or set. Controls go into three titled groups before fillPanel finishes the form.
 */
package edu.cmu.casos.orgahead.gui;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.SavePanel;
import edu.cmu.casos.OraUI.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.Utils.controls.CasosFileChooserTextField;
import edu.cmu.casos.orgahead.controller.OrgAheadController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel with the output options that the 'Options' tab contains.
 */
public class OrgAheadOptionsPanel extends AbstractFormPanel {

    /**
     * Initial contents of the output name field and the series name field.
     */
    private static final String DEFAULT_OUTPUT_FILENAME = "tmpOutput";
    private static final String DEFAULT_SERIES_FILENAME = "tmpOutput2";

    private final OrgAheadController orgaheadController;

    private CasosFileChooserTextField executableField;
    private SavePanel.DirectoryBrowser outputDirField;
    private JTextField outputFileField;
    private JTextField outputSeriesField;
    private JCheckBox addMetaNetworks;

    public OrgAheadOptionsPanel(OrgAheadController controller) {
        this.orgaheadController = controller;
        createControls();
    }

    private void createControls() {
        // Executable
        executableField = new CasosFileChooserTextField(orgaheadController.getPreferencesModel(), OrgAheadController.Preference.EXECUTABLE_PREFERENCE_KEY.getKey(), true);
        executableField.setLabel("");
        executableField.setCurrentFile(new File(orgaheadController.getExecutable()));
        // Each change stores the new path as the executable preference right away.
        executableField.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                String executable = executableField.getFilename();
                orgaheadController.setPreferenceValue(OrgAheadController.Preference.EXECUTABLE_PREFERENCE_KEY, executable);
            }
        });

        // Output setup
        outputDirField = new SavePanel.DirectoryBrowser(orgaheadController.getPreferencesModel(), OrgAheadController.Preference.OUTPUT_DIRECTORY_PREFERENCE_KEY.getKey());
        // The directory path cannot be typed into the text field.
        outputDirField.setTextFieldEditable(false);

        outputFileField = new JTextField(DEFAULT_OUTPUT_FILENAME);
        outputSeriesField = new JTextField(DEFAULT_SERIES_FILENAME);

        // Main panel layout. Executable first, output options, etc.
        JPanel subPanel = addSubPanel("Executable");
        addLabeledComponent(subPanel, "File:", executableField);

        subPanel = addSubPanel("Output Options");
        addLabeledComponent(subPanel, "Directory:", outputDirField);
        addLabeledComponent(subPanel, "Filename:", outputFileField);
        addLabeledComponent(subPanel, "Series filename:", outputSeriesField);

        subPanel = addSubPanel("Meta-Network Options");
        // Starts from the controller's setting, and each toggle is pushed back to the controller.
        addMetaNetworks = addCheckBox(subPanel, "Add created meta-networks to main interface");
        addMetaNetworks.setSelected(orgaheadController.isAddMetaNetworksToMainInterface());
        addMetaNetworks.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                orgaheadController.setAddMetaNetworksToMainInterface(addMetaNetworks.isSelected());
            }
        });

        // Called last, after all three sub-panels have been added.
        fillPanel(this);
    }

    public String getExecutableFilename() {
        return executableField.getFilename();
    }

    /**
     * Replaces the whole field text with the given name, with no checks.
     */
    public void setOutputFilename(String basename) {
        this.outputFileField.setText(basename);
    }

    public String getOutputFilename() {
        return this.outputFileField.getText();
    }

    /**
     * Reads the checkbox directly; the listener keeps the controller's setting equal to this
     * value.
     */
    public boolean isAddMetaNetworks() {
        return this.addMetaNetworks.isSelected();
    }

}
