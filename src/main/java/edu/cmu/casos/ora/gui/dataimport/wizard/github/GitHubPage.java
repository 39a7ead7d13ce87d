/*
 * Swing page for the GitHub import wizard step. A multi-select chooser for Event json files sits
 * at the top, with tabs below: one for attribute files of each GitHub type, and one for
 * aggregation, derived-network and binarization options. GitHubPageManager calls
 * validateControlState on Finish and then reads the user's choices through the getters here. The
 * separate-result checkbox is switched on and off by a chooser change listener, depending on how
 * many Event files are selected.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.github;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationEntryMethod;
import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;
import edu.cmu.casos.dataimport.github.GitHubFileType;
import edu.cmu.casos.dataimport.github.GitHubFileTypeImportMap;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.dataimport.wizard.TimePeriodAggregateControl;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Package-private. It receives its GitHubPageManager so it can reach the OraController that the
 * file choosers need.
 */
class GitHubPage extends JPanel {
    private final GitHubPageManager pageManager;
    private CasosFileChooserTextField fileChooser;
    private JButton fileChooserClearButton;
    private GitHubFilePanel filePanel;
    private JCheckBox createSeparateResultPerFile;
    private TimePeriodAggregateControl timePeriodAggregateControl;
    private JCheckBox createDerivedGraphs;
    private JCheckBox createBinaryEventGraphs;

    public GitHubPage(GitHubPageManager pageManager) {
        super(new BorderLayout(5,10));
        this.pageManager = pageManager;

        fileChooser = new CasosFileChooserTextField(pageManager.getOraController());
        fileChooser.setMultiSelectionEnabled(true);

        fileChooserClearButton = new JButton("Clear");
        fileChooserClearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fileChooser.clearSelectedFiles();
            }
        });

        this.filePanel = new GitHubFilePanel();
        // Fixes which attribute file types appear on the Select Files tab, and their order; Event
        // files are chosen separately in the chooser above.
        filePanel.initialize(pageManager.getOraController(), GitHubFileType.USER, GitHubFileType.USER_GENDER, GitHubFileType.USER_LANGUAGE, GitHubFileType.REPO, GitHubFileType.ORGANIZATION, GitHubFileType.FOLLOWERS);

        createSeparateResultPerFile = new JCheckBox("Parse each file into a separate meta-network", false);
        createSeparateResultPerFile.setToolTipText("<html>Check to parse each file into a separate dynamic meta-network.<br>" +
                "Otherwise all files are parsed into a single dynamic meta-network.");

        // Enabled only when the chooser holds two or more files; with a single file it is
        // disabled. The box starts enabled until the first change event arrives, and
        // isCreateSeparateResultsPerFile reads only its selected state, not whether it is enabled.
        fileChooser.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                createSeparateResultPerFile.setEnabled(fileChooser.getFilenames().size() > 1);
            }
        });

        timePeriodAggregateControl = new TimePeriodAggregateControl();
        timePeriodAggregateControl.setToolTipText("<html>Check this to import the files into dynamic meta-networks.<br>Un-check to import into meta-networks.");

        createDerivedGraphs = new JCheckBox("Create derived networks", true);
        createDerivedGraphs.setToolTipText("<html>Click this to create networks that are derived<br>from network directly created during import.");

        createBinaryEventGraphs = new JCheckBox("Binarize the User x Repo - Event networks", false);
        createBinaryEventGraphs.setToolTipText("<html>Click this to binarize all networks created during import of Event files.");




        layoutControls();
    }

    private void layoutControls() {
        fileChooser.setLabel("");

        WindowUtils.VerticalBoxPanel fileChooserPanel = new WindowUtils.VerticalBoxPanel();
        fileChooserPanel.alignLeft("Select one or more GitHub Event json files:");
        fileChooserPanel.strut(3);
        fileChooserPanel.alignLeft(fileChooser, fileChooserClearButton);
        fileChooserPanel.strut(5);
        fileChooserPanel.alignLeft(createSeparateResultPerFile);
        fileChooserPanel.strut(5);
        add(fileChooserPanel, BorderLayout.NORTH);

        JTabbedPane tabbedPane = new JTabbedPane();
        Border border = BorderFactory.createEmptyBorder(5,5,5,5);

        WindowUtils.VerticalBoxPanel filePanelTopPanel = new WindowUtils.VerticalBoxPanel();
        filePanelTopPanel.alignLeft("<html>Select files to import as attributes to the nodes created from the import of the Event files above." +
                " New nodes are <b>not</b> created when importing attributes.");
        filePanelTopPanel.strut(10);
        // The attribute panel goes inside a scroll pane, so the six file type rows stay reachable
        // in a small dialog.
        JPanel filesTabPanel = WindowUtils.createBorderPanel(filePanelTopPanel, WindowUtils.createScrollPane(filePanel), null);
        filesTabPanel.setBorder(border);
        tabbedPane.addTab("Select Files", filesTabPanel);

        WindowUtils.VerticalBoxPanel optionsPanel = new WindowUtils.VerticalBoxPanel();
        optionsPanel.alignLeft("<html>Choose additional options for the import:");
        optionsPanel.strut(10);
        optionsPanel.alignLeft(timePeriodAggregateControl);
        optionsPanel.strut(10);
        optionsPanel.alignLeft(createDerivedGraphs);
        optionsPanel.strut(10);
        optionsPanel.alignLeft(createBinaryEventGraphs);
        // Made non-opaque so the tab's background shows through the option controls.
        WindowUtils.setOpaqueRecursive(optionsPanel, false);

        JPanel optionsTabPanel = WindowUtils.createBorderPanel(optionsPanel, null, null);
        optionsTabPanel.setBorder(border);
        tabbedPane.addTab("Other Import Options", optionsTabPanel);

        add(tabbedPane, BorderLayout.CENTER);
    }

    public boolean validateControlState() {
        // Fails only when no Event file and no attribute file are chosen and Create derived
        // networks is unchecked. With derived networks ticked, no file is required at all.
        if((fileChooser.getFilenames().isEmpty() && filePanel.getSelection().isEmpty()) && !isCreateDerivedGraphs()) {
            String message = "Please select at least one input file.";
            JOptionPane.showMessageDialog(GitHubPage.this, message,  "No Input File", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Returns the chosen Event files as an array, which the manager passes to the progress task.
     */
    public String[] getEventFilenames() {
        return fileChooser.getFilenamesAsArray();
    }

    public boolean isCreateSeparateResultsPerFile() {
        return createSeparateResultPerFile.isSelected();
    }

    public boolean isAggregate() {
        return timePeriodAggregateControl.isSelected();
    }

    public GitHubFileTypeImportMap getAttributeFilesMap() {
        return this.filePanel.getSelection();
    }

    public AggregationParametersByDate getAggregateParameters() {
        // Returns null when aggregation is off, so callers test isAggregate first. When
        // aggregation is on, the increment option and amount come from the control, and the entry
        // method is set to EMPTY.
        AggregationParametersByDate parameters = null;
        if (isAggregate()) {
            parameters = new AggregationParametersByDate(timePeriodAggregateControl.getIncrementOption(), timePeriodAggregateControl.getAmount());
            parameters.setEntryMethod(AggregationEntryMethod.EMPTY);
        }
        return parameters;
    }

    public boolean isCreateDerivedGraphs() {
        return createDerivedGraphs.isSelected();
    }

    public boolean isCreateBinaryEventGraphs() {
        return createBinaryEventGraphs.isSelected();
    }
}
