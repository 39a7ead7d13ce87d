/*
 * Options form for the executable path, the output directory and filenames, and whether created
 * meta-networks go to the main interface. Changes to the executable field and the checkbox are
 * written to controller preferences as they happen. The output name fields are plain text fields
 * that callers read or set through the accessors. Subpanels are added first, and fillPanel
 * completes the layout.
 */
package edu.cmu.casos.orgahead.gui;

import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.controls.DirectoryBrowser;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.orgahead.controller.OrgAheadController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OrgAheadOptionsPanel extends AbstractFormPanel
{
    /**
     * Initial contents of the output and series filename fields.
     */
    private static final String DEFAULT_OUTPUT_FILENAME = "tmpOutput";
    private static final String DEFAULT_SERIES_FILENAME = "tmpOutput2";

    private final OrgAheadController orgaheadController;

    // Controls
    private CasosFileChooserTextField executableField;
    private DirectoryBrowser outputDirField;
    private JTextField outputFileField;
    private JTextField outputSeriesField;
    private JCheckBox addMetaNetworks;


    public OrgAheadOptionsPanel(OrgAheadController orgaheadController)
    {
        this.orgaheadController = orgaheadController;

        createControls();
    }


    private void createControls()
    {
        // Executable
        executableField = new CasosFileChooserTextField(orgaheadController.getPreferencesModel(),
                OrgAheadController.Preference.EXECUTABLE_PREFERENCE_KEY.getKey(), true);
        executableField.setLabel("");
        // Starts from the executable path stored in the controller.
        executableField.setCurrentFile(new File(orgaheadController.getExecutable()));
        // Every change to the chosen file is saved straight to the executable preference.
        executableField.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                String exePath = executableField.getFilename();
                orgaheadController.setPreferenceValue(OrgAheadController.Preference.EXECUTABLE_PREFERENCE_KEY, exePath);
            }
        });

        // Output options
        this.outputDirField = new DirectoryBrowser(orgaheadController.getPreferencesModel(),
                OrgAheadController.Preference.OUTPUT_DIRECTORY_PREFERENCE_KEY.getKey());
        // The directory can only be changed through the browser, not by typing.
        this.outputDirField.setTextFieldEditable(false);
        this.outputFileField = new JTextField(DEFAULT_OUTPUT_FILENAME);
        this.outputSeriesField = new JTextField(DEFAULT_SERIES_FILENAME);

        // Add panels
        addLabeledComponent(addSubPanel("Executable"), "File:", executableField);

        JPanel outputPanel = addSubPanel("Output Options");
        addLabeledComponent(outputPanel, "Directory:", outputDirField);
        addLabeledComponent(outputPanel, "Filename:", outputFileField);
        addLabeledComponent(outputPanel, "Series filename:", outputSeriesField);

        // Rest of the GUI
        JPanel metaNetworkPanel = addSubPanel("Meta-Network Options");
        this.addMetaNetworks =addCheckBox(metaNetworkPanel, "Add created meta-networks to main interface");
        // The checkbox starts from the controller's setting, and each toggle is written back to
        // it.
        this.addMetaNetworks.setSelected(orgaheadController.isAddMetaNetworksToMainInterface());
        this.addMetaNetworks.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                orgaheadController.setAddMetaNetworksToMainInterface(addMetaNetworks.isSelected());
            }
        });

        // Called only after all subpanels and rows have been added.
        fillPanel(this);
    }



    public String getExecutableFilename()
    {
        return executableField.getFilename();
    }



    /**
     * Replaces whatever the user typed in the filename field.
     */
    public void setOutputFilename(String baseName)
    {
        outputFileField.setText(baseName);
    }


    public String getOutputFilename()
    {
        return outputFileField.getText();
    }


    public boolean isAddMetaNetworks()
    {
        return addMetaNetworks.isSelected();
    }
}
