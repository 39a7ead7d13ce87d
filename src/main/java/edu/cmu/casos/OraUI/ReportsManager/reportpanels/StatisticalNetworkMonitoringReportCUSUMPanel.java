/*
 * Wizard panel that collects the settings for a CUSUM report: the in-control network count, a
 * standardized change, a decision interval h, the measure input and the measures to monitor. It
 * reuses the inherited controls and overrides createControls and layoutControls, which the
 * superclass constructor calls, so its own fields are set during super(...). The decision interval
 * comes from one of three radio-selected sources: it is typed directly, or it is derived from a
 * false-alarm risk or an average run length by closed-form expressions in delta, which is half the
 * standardized change. validateUserInput rejects a selection with no measures.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;
import edu.cmu.casos.metamatrix.Graph;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * CUSUM Control Chart for Statistical Network Monitoring Report Generation.
 *
 */
@SuppressWarnings("serial")
public class StatisticalNetworkMonitoringReportCUSUMPanel extends StatisticalNetworkMonitoringReportShewhartPanel {

    /**
     * Spinner for the standardized change; half its value is the delta used by both
     * decision-interval formulas.
     */
    private LabeledSpinnerComponent standardizedChangeSpinner;
    /**
     * Each spinner below is paired with a radio button in layoutControls; the three buttons share
     * one ButtonGroup, and the selected button decides which spinner getDecisionInterval reads.
     */
    private JSpinner decisionIntervalSpinner;
    private JRadioButton decisionIntervalButton;
    private JSpinner probabilityOfFalseAlarmSpinner;
    private JRadioButton probabilityOfFalseAlarmButton;
    private JSpinner expectedObservationsSpinner;
    private JRadioButton expectedObservationsButton;

    /**
     * Only passes through; the superclass constructor calls the overridden createControls and then
     * layoutControls, so all CUSUM controls exist once this returns.
     */
    public StatisticalNetworkMonitoringReportCUSUMPanel(OldWizardMainPanel panel, Window parentWindow) {
        super(panel, parentWindow);
    }

    @Override
    protected void createControls() {
        // Builds the inherited controls first, including inControlNetworksSpinner, metaMatrixInput
        // and measureSelector, which layoutControls below places.
        super.createControls();
        standardizedChangeSpinner = new LabeledSpinnerComponent();
        standardizedChangeSpinner.setText("Enter a standardized change to optimize for:");
        // Default 1, range 0.05 to 4 in steps of 0.05, so delta in the formulas runs from 0.025 to
        // 2.
        standardizedChangeSpinner.setModel(new SpinnerNumberModel(1d, .05, 4d, .05));

        decisionIntervalSpinner = new JSpinner(new SpinnerNumberModel(4d, 1d, 6d, .05));
        decisionIntervalButton = new JRadioButton("Decision interval:");

        // Same default and range as the inherited risk spinner: 0.0027, from 0 to 1.
        probabilityOfFalseAlarmSpinner = new JSpinner(new SpinnerNumberModel(0.0027d, 0d, 1d, .01));
        probabilityOfFalseAlarmButton = new JRadioButton("Risk (probability of a false alarm):");

        // Average run length defaults to 4, in whole steps from 1 to 1000.
        expectedObservationsSpinner = new JSpinner(new SpinnerNumberModel(4d, 1d, 1000d, 1d));
        expectedObservationsButton = new JRadioButton("Average number of observations before false alarm:");
    }

    @Override
    protected String getInstructions() {
        return "<html>Select the number of networks used to establish in-control behavior, and then the optimization and decision interval.";
    }

    @Override
    protected void layoutControls() {
        // Replaces the inherited layout entirely, so only the controls added here appear, with the
        // CUSUM choices between the change spinner and the input selector.
        Box vertBox = Box.createVerticalBox();

        vertBox.add(WindowUtils.alignLeft(getInstructions()));
        vertBox.add(Box.createVerticalStrut(10));
        vertBox.add(WindowUtils.alignLeft(inControlNetworksSpinner));
        vertBox.add(Box.createVerticalStrut(10));
        vertBox.add(WindowUtils.alignLeft(standardizedChangeSpinner));
        vertBox.add(Box.createVerticalStrut(10));

        int hPad = 20;
        Box vBox = Box.createVerticalBox();
        vBox.add(WindowUtils.alignLeft("Set sensitivity to false alarm:"));
        vBox.add(Box.createVerticalStrut(3));
        vBox.add(WindowUtils.alignLeft(new ButtonLabeledComponent(decisionIntervalButton, decisionIntervalSpinner, hPad)));
        vBox.add(Box.createVerticalStrut(3));
        vBox.add(WindowUtils.alignLeft(new ButtonLabeledComponent(probabilityOfFalseAlarmButton, probabilityOfFalseAlarmSpinner, hPad)));
        vBox.add(Box.createVerticalStrut(3));
        vBox.add(WindowUtils.alignLeft(new ButtonLabeledComponent(expectedObservationsButton, expectedObservationsSpinner, hPad)));

        // Preselecting the decision-interval button makes it the default choice; the group then
        // keeps one button selected as the user clicks.
        decisionIntervalButton.setSelected(true);
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(decisionIntervalButton);
        buttonGroup.add(probabilityOfFalseAlarmButton);
        buttonGroup.add(expectedObservationsButton);


        // Align-left the spinners

        JPanel jp = new JPanel();
        // BorderLayout.NORTH keeps the option box at its preferred height instead of stretching
        // it.
        jp.setLayout(new BorderLayout());
        jp.add(WindowUtils.alignLeft(vBox), BorderLayout.NORTH);

        vertBox.add(WindowUtils.alignLeft(jp));
        vertBox.add(Box.createVerticalStrut(20));
        vertBox.add(WindowUtils.alignLeft(metaMatrixInput));
        vertBox.add(Box.createVerticalStrut(20));
        vertBox.add(WindowUtils.alignLeft("<html>Select the network measures to monitor:<br>(values must be normally distributed for meaningful analysis):"));
        vertBox.add(Box.createVerticalStrut(3));
        vertBox.add(WindowUtils.alignLeft(measureSelector));

        getContentPanel().add(WindowUtils.alignLeft(vertBox), BorderLayout.CENTER);
    }

    public Float getStandardizedChange() {
        return (float) standardizedChangeSpinner.getDoubleValue();
    }

    /**
     * Returns h from whichever button is selected; the result stays 0 only when no button is
     * selected.
     */
    public Float getDecisionInterval() {
        // Set h (the decision interval)
        float h = 0f;
        if (decisionIntervalButton.isSelected()) {
            // The model was built with double values, so its value is a Double and this cast
            // holds.
            h = ((Double)this.decisionIntervalSpinner.getValue()).floatValue();
        }
        else if (this.probabilityOfFalseAlarmButton.isSelected()) {
            h = (float)computeDecisionIntervalFromAlpha();
        }
        else if (this.expectedObservationsButton.isSelected()) {
            h = (float)computeDecisionIntervalFromLambda();
        }
        return h;
    }

    /**
     * Collects the ids of the checked measures; the list is empty when none is checked.
     */
    public List<String> getMeasureIds() {
        List<String> measureIds = new ArrayList<String>();
        for (OraMeasure measure : measureSelector.getSelectedItems()) {
            measureIds.add(measure.getId());
        }
        return measureIds;
    }

    public Graph getSelectedGraph() {
        // null stands for the whole meta-network, so callers must handle it.
        if (metaMatrixInput.isEntireMetaMatrix()) {
            return null; // return null for the entire meta-network
        } else {
            return metaMatrixInput.getSelectedGraph();
        }
    }

    /**
     * Derives h from the risk alpha and delta. With the defaults, delta 0.5 and alpha 0.0027, the
     * first term is about 0.723 times ln 0.5, roughly -0.50, and the second is about -2.82 times
     * 1.853, roughly -5.23, so h is about 4.73.
     */
    double computeDecisionIntervalFromAlpha() {
        // Delta is half the standardized change; a change of 1 gives delta 0.5. The spinner's
        // minimum of one step keeps delta above 0, where log and the negative power are not finite.
        double delta = standardizedChangeSpinner.getDoubleValue()/2;
        double alpha = (Double)this.probabilityOfFalseAlarmSpinner.getValue();
        return 1/(5*delta* Math.pow(alpha,0.1))*Math.log(delta) -
                (0.53*Math.log(alpha)+0.3141592653589793)* Math.pow(delta,-0.89);
    }


    /**
     * Counterpart that derives h from the average run length lambda, with delta as above. With
     * delta 0.5 and lambda 4, the first term is 1.149/2.5 times ln 0.5, about -0.32, and the
     * second is (0.735 - 0.314) times 1.853, about 0.78, so h is near 0.46.
     */
    double computeDecisionIntervalFromLambda() {
        double delta = standardizedChangeSpinner.getDoubleValue()/2;
        double lambda = (Double) this.expectedObservationsSpinner.getValue();
        return Math.pow(lambda,0.1)/(5*delta)*Math.log(delta) +
                (0.53*Math.log(lambda)-0.3141592653589793)* Math.pow(delta,-0.89);
    }

    /**
     * Blocks the step and shows a dialog when no measure is checked; the other inputs are bounded
     * by their spinner models.
     */
    protected boolean validateUserInput() {
        if (getMeasureIds().isEmpty()) {
            showMessageDialog("No Measure Selected", "Please select a measure to analyze.");
            return false;
        }
        return true;
    }
}
