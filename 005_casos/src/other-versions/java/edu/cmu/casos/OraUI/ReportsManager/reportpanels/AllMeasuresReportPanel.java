/*
 * Builds a wizard page where the user chooses to report every node or only a top-ranked count of
 * nodes, and hands that choice to the report run. The constructor creates the radio buttons and
 * spinner before laying them out, so the layout step always finds its fields set. The two getters
 * read the live widget state whenever the report asks for it.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.SpinnerNumberModel;

public class AllMeasuresReportPanel extends AbstractReportPanel {

    private JRadioButton displayAllNodesButton;
    private JRadioButton displayRankedNodesButton;
    private LabeledSpinnerComponent rankedEntitiesSpinner;

    /**
     * Starting value of the count spinner; it is read when createControls runs, so a later change
     * only affects panels built afterward.
     */
    protected static int DEFAULT_SPINNER_VALUE = 10;

    public AllMeasuresReportPanel(OldWizardMainPanel wizard, Window parent) {
        super(wizard, parent);

        createControls();
        layoutControls();
    }

    protected void createControls() {
        displayAllNodesButton = new JRadioButton("Display all nodes");
        displayRankedNodesButton = new JRadioButton("Display only the top ranked nodes");

        rankedEntitiesSpinner = new LabeledSpinnerComponent("Select the number of ranked nodes to display: ");
        // The count stays between 1 and 500 in steps of 1 and starts at 10 by default.
        rankedEntitiesSpinner.setModel(new SpinnerNumberModel(DEFAULT_SPINNER_VALUE, 1, 500, 1));

        ButtonGroup btngroup = new ButtonGroup();
        btngroup.add(displayAllNodesButton);
        btngroup.add(displayRankedNodesButton);
        // The group makes the two buttons exclusive, and selecting all nodes up front gives the
        // page a defined default.
        displayAllNodesButton.setSelected(true);

        ButtonTriggerEnable triggerEnable = new ButtonTriggerEnable(displayRankedNodesButton);
        triggerEnable.addReceiver(rankedEntitiesSpinner);
        // The spinner is tied to the ranked-nodes button and starts disabled, which matches the
        // initial all-nodes selection.
        triggerEnable.enableReceivers(false);
    }

    protected void layoutControls() {
        Box controlPanel = new Box(BoxLayout.Y_AXIS);

        controlPanel.add(WindowUtils.alignLeft("<html>Choose how to report the top ranked nodes:"));
        controlPanel.add(Box.createVerticalStrut(10));
        controlPanel.add(WindowUtils.alignLeft(displayAllNodesButton));
        controlPanel.add(WindowUtils.alignLeft(displayRankedNodesButton));
        controlPanel.add(WindowUtils.indentLeft(rankedEntitiesSpinner, 25));

        this.getContentPanel().setLayout(new BorderLayout());
        this.getContentPanel().add(WindowUtils.alignLeft(controlPanel), BorderLayout.NORTH);
    }

    public boolean isDisplayAllNodes() {
        return displayAllNodesButton.isSelected();
    }

    /**
     * The spinner value is returned whichever button is selected; isDisplayAllNodes tells whether
     * the count applies.
     */
    public int getNumberOfRankedEntities() {
        return rankedEntitiesSpinner.getValue();
    }
}
