package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.controls.labeled.ButtonLabeledComponent;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * CUSUM variant of the Shewhart panel: reuses the in-control spinner, input selector and measure
 * list, and replaces the risk control with a standardized change plus one of three mutually
 * exclusive ways to set the decision interval.
 */
public class StatisticalNetworkMonitoringReportCUSUMPanel extends StatisticalNetworkMonitoringReportShewhartPanel
{
	//	set mean change parameters
	private JSpinner standardizedChangeSpinner;
	//	set sensitivity to false alarm with a decision interval
	private JSpinner decisionIntervalSpinner;
	private JRadioButton decisionIntervalButton;
	//	set sensitivity to false alarm with probability of false alarm, or average number of observations before false alarm
	private JSpinner probabilityOfFalseAlarmSpinner;
	private JRadioButton probabilityOfFalseAlarmButton;
	private JSpinner expectedObservationsSpinner;
	private JRadioButton expectedObservationsButton;

	public StatisticalNetworkMonitoringReportCUSUMPanel(
			final OldWizardMainPanel contentPanel, final Window owner)
	{
		super(contentPanel, owner);
	}

	protected void createControls()
	{
		// Must run first so the inherited spinner and selectors exist before layoutControls, which
		// the parent constructor calls right after this method.
		super.createControls();
		// Default change of 1.0 halves to a delta of 0.5 in the decision interval formulas; the
		// minimum of one step keeps delta above 0, where the logarithm and the division in those
		// formulas are undefined.
		standardizedChangeSpinner = new JSpinner(new SpinnerNumberModel(1.0, 0.05, 4.0, 0.05));
		decisionIntervalSpinner = new JSpinner(new SpinnerNumberModel(4.0, 1.0, 6.0, 0.05));
		decisionIntervalButton = new JRadioButton("Decision interval:");
		probabilityOfFalseAlarmSpinner = new JSpinner(new SpinnerNumberModel(0.0027, 0.0, 1.0, 0.01));
		probabilityOfFalseAlarmButton = new JRadioButton("Risk (probability of a false alarm):");
		expectedObservationsSpinner= new JSpinner(new SpinnerNumberModel(4.0, 1.0, 1000.0, 1.0));
		expectedObservationsButton = new JRadioButton("Average number of observations before false alarm:");
	}

	protected String getInstructions()
	{
		return "<html>Select the number of networks used to establish in-control behavior, and then the optimization and decision interval."; 
	}

	/**
	 * Overrides the parent layout entirely, so the inherited risk spinner is created but never
	 * shown on this panel.
	 */
	protected void layoutControls()
	{
		final WindowUtils.VerticalBoxPanel p = new WindowUtils.VerticalBoxPanel();
		p.alignLeft(getInstructions());
		p.strut(10);
		p.alignLeft("Number of networks to establish in-control behavior:", inControlNetworksSpinner);
		p.strut(10);
		p.alignLeft("Enter a standardized change to optimize for:", standardizedChangeSpinner);
		p.strut(10);
		final WindowUtils.VerticalBoxPanel c = new WindowUtils.VerticalBoxPanel();
		c.alignLeft("Set sensitivity to false alarm:");
		c.strut(5);
		c.alignLeft(20, new ButtonLabeledComponent(decisionIntervalButton, decisionIntervalSpinner));
		c.strut(3);
		c.alignLeft(20, new ButtonLabeledComponent(probabilityOfFalseAlarmButton, probabilityOfFalseAlarmSpinner));
		c.strut(3);
		c.alignLeft(20, new ButtonLabeledComponent(expectedObservationsButton, expectedObservationsSpinner));
		// Decision interval is the default choice; grouping the three buttons afterwards keeps
		// exactly one selected.
		decisionIntervalButton.setSelected(true);
		final ButtonGroup bg = new ButtonGroup();
		bg.add(decisionIntervalButton);
		bg.add(probabilityOfFalseAlarmButton);
		bg.add(expectedObservationsButton);
		p.alignLeft(c);
		p.strut(20);
		p.alignLeft(metaMatrixInput);
		p.strut(20);
		p.alignLeft("<html>Select the network measures to monitor (values must be normally distributed for meaningful analysis):");
		p.strut(5);
		p.alignLeft(10, measureSelector);
		getContentPanel().add(WindowUtils.alignLeft(p), BorderLayout.CENTER);
	}

	public Double getStandardizedChange() {
		return (((Double)standardizedChangeSpinner.getModel().getValue()).doubleValue());
	}

	/**
	 * Returns 0.0 only if no button is selected, which the button group and default selection
	 * prevent. The two computed paths are narrowed to float, so they lose precision relative to
	 * the direct spinner value.
	 */
	public Double getDecisionInterval() {
		double d = 0.0;
		if (decisionIntervalButton.isSelected()) {
			d = ((Double)decisionIntervalSpinner.getValue()).doubleValue();
		} else if (probabilityOfFalseAlarmButton.isSelected()) {
			d = (float)computeDecisionIntervalFromAlpha();
		} else if (expectedObservationsButton.isSelected()) {
			d = (float)computeDecisionIntervalFromLambda();
		}
		return d;
	}

	/* Calculate h based on the given equations if the user selected the
	 * alternate option to specify probability of a false alarm 
	 */
	double computeDecisionIntervalFromAlpha() {
	    // Half of the standardized change the chart is tuned to detect; for example, 1.0 gives
	    // 0.5.
	    double delta = ((Double)standardizedChangeSpinner.getModel().getValue()).doubleValue() / 2;
	    // An alpha of 0 makes the logarithm and the power of alpha below infinite, so h is not
	    // finite.
	    double alpha = ((Double)probabilityOfFalseAlarmSpinner.getValue()).doubleValue();

	    // approximation of the decision interval from the half change and the false alarm probability
	    double h = (1 / (5 * delta * Math.pow(alpha, 0.1))) * (Math.log(delta)) - ((0.53 * (Math.log(alpha)) + 0.3141592653589793) * Math.pow(delta, -0.89));

	    return(h);
	}

	/* Calculate h based on the given equations if the user selected the
	 * alternate option to specify the number of observations before a false alarm 
	 */
	double computeDecisionIntervalFromLambda() {
	    // Same half change as in the alpha formula, so both alternatives start from one delta.
	    double delta = ((Double)standardizedChangeSpinner.getModel().getValue()).doubleValue() / 2;
	    // Lambda is at least 1, so its logarithm is never negative.
	    double lambda = ((Double)expectedObservationsSpinner.getValue()).doubleValue();

	    // approximation of the decision interval from the half change and the expected run length
	    double h = (Math.pow(lambda, 0.1)) / (5 * delta) * Math.log(delta) + (0.53 * (Math.log(lambda)) - 0.3141592653589793) * (Math.pow(delta, -0.89));

	    return(h);
	}

	protected boolean validateUserInput() {
		return(super.validateUserInput());
	}
} // class
