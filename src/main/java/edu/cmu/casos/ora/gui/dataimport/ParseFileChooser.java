/*
 * Builds a vertical panel with a title, a multi-select file field with a Clear button, a checkbox
 * for one meta-network per file, and an empty tray that callers fill. The constructor creates the
 * controls before laying them out. A change listener on the file field keeps the checkbox enabled
 * only while more than one file is chosen. Callers run validateControlState, then read the
 * filenames and the checkbox state.
 */
package edu.cmu.casos.ora.gui.dataimport;

import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel that lets the user select one or more files to import and choose whether
 * each file is parsed into a separate meta-network.
 */
public class ParseFileChooser extends WindowUtils.VerticalBoxPanel {
    private final OraController oraController;
    private JLabel title;
    private CasosFileChooserTextField fileChooser;
    private JButton fileChooserClearButton;


    /**
     * Its enabled state changes only when the file field fires a change, so it starts enabled.
     * Disabling it does not clear the check, so the getter still reports the last choice.
     */
    private JCheckBox createSeparateResultPerFile;
    /**
     * Placed under the checkbox and left empty here; callers get it through getTrayPanel and add
     * their own controls.
     */
    private JPanel trayPanel;

    public ParseFileChooser(OraController theOraController) {
        super();
        this.oraController = theOraController;
        createControls();
        layoutControls();
    }

    /**
     * Chains to the one-argument constructor first, so the label exists before its default prompt
     * is replaced.
     */
    public ParseFileChooser(OraController theOraController, String theTitle)
    {
        this(theOraController);
        setTitle(theTitle);
    }

    public void setTitle(String theTitle)
    {
        this.title.setText(theTitle);
    }

    public JPanel getTrayPanel() {
        return trayPanel;
    }

    /**
     * Must run before layoutControls, which places these fields. The anonymous listeners read the
     * fields only when events fire.
     */
    protected void createControls() {
        title = new JLabel("Select the file(s) to import:");
        fileChooser = new CasosFileChooserTextField(this.oraController);
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setLabel("");

        fileChooserClearButton = new JButton("Clear");
        fileChooserClearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fileChooser.clearSelectedFiles();
            }
        });

        createSeparateResultPerFile = new JCheckBox("Parse each file into a separate meta-network", false);
        createSeparateResultPerFile.setToolTipText("<html>Check to parse each file into a separate dynamic meta-network." +
                "<br>Otherwise all files are parsed into a single dynamic meta-network.");

        trayPanel = new WindowUtils.VerticalBoxPanel();

        fileChooser.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                // Example: choosing three files gives size 3, which is more than 1, so the
                // checkbox is enabled; a single file gives 1 and disables it.
                createSeparateResultPerFile.setEnabled(fileChooser.getFilenames().size() > 1);
            }
        });

    }

    protected void layoutControls() {
        alignLeft(title);
        strut(3);
        alignLeft(fileChooser, fileChooserClearButton);
        strut(5);
        alignLeft(createSeparateResultPerFile, 5, trayPanel);
    }

    /**
     * Shows a modal error and returns false when no filename is held. It does not check that the
     * files exist.
     */
    public boolean validateControlState() {
        if (fileChooser.getFilenames().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please select at least one input file.", "No Input File", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    public String[] getFilenames() {
        return this.fileChooser.getFilenamesAsArray();
    }


    public boolean isCreateSeparateResultsPerFile()
    {
        return createSeparateResultPerFile.isSelected();
    }
    /**
     * Registers on the inner file field, so the listener sees the same selection changes that
     * drive the checkbox.
     */
    public void addChangeListener(ChangeListener listener)
    {
        this.fileChooser.addChangeListener(listener);
    }
}
