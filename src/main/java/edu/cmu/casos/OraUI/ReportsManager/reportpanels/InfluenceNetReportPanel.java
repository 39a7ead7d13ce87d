package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * A panel for selecting the options of an Influence Net report.
 *
 */
public class InfluenceNetReportPanel extends RankedEntitiesReportPanel {

    private static final String INSTRUCTIONS1 = "<html>The created Influence Net " +
            "will use the above number of top ranked nodes from the Intelligence report measures.";

    private static final String INSTRUCTIONS2 = "<html>An Influence Network consists of a single entity class and " +
            "a single directed, acyclic network. If the selected meta-network is not in this format, then you should " +
            "select to transform the meta-network into an Influence Net.";

    private JCheckBox createInferenceNetCheckbox;

    private JCheckBox addInferenceNetToPanelCheckbox;

    public InfluenceNetReportPanel(OldWizardMainPanel wizardMainPanel, Window window) {
        super(wizardMainPanel, window);

        // initialize the GUI
        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();

        // create the main content panel
        Box contentPanel = new Box(BoxLayout.PAGE_AXIS);

        contentPanel.add(Box.createVerticalStrut(5));

        // add instructions label to the content panel
        contentPanel.add(WindowUtils.alignLeft(new JLabel(INSTRUCTIONS1)));

        contentPanel.add(Box.createVerticalStrut(10));

        // add instructions label to the content panel
        contentPanel.add(WindowUtils.alignLeft(new JLabel(INSTRUCTIONS2)));

        contentPanel.add(Box.createVerticalStrut(10));

        // create the transform into Influence Net checkbox
        createInferenceNetCheckbox = new JCheckBox("Transform the input network into an inference network");

        contentPanel.add(WindowUtils.alignLeft(createInferenceNetCheckbox));

        // add listener for the create Influence Net checkbox
        createInferenceNetCheckbox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addInferenceNetToPanelCheckbox.setEnabled(createInferenceNetCheckbox.isSelected());
            }
        });

        // create the add to panel checkbox
        addInferenceNetToPanelCheckbox = new JCheckBox("Add inference network to the meta-network panel");

        contentPanel.add(WindowUtils.alignLeft(addInferenceNetToPanelCheckbox));

        // add the content panel to the dialogs content panel
        getContentPanel().add(WindowUtils.alignLeft(contentPanel));
    }

    public boolean getCreateInferenceNet() {
        return this.createInferenceNetCheckbox.isSelected();
    }

    /**
     * Both enabled and selected are required, so a stale tick left from when transformation was on
     * is ignored.
     */
    public boolean getAddInfluenceNetToMetaMatrixPanel() {
        return this.addInferenceNetToPanelCheckbox.isEnabled() && this.addInferenceNetToPanelCheckbox.isSelected();
    }

    @Override
    protected boolean validateUserInput() {

        return true;
    }
}
