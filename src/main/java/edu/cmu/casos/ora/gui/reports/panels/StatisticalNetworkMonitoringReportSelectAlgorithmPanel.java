/*
 * Presents a two-choice radio group for picking the chart type used in statistical network
 * monitoring, and exposes the choice through isShewhart and isCUSUM. The constructor builds the
 * buttons and then lays them out, so layoutControls relies on createControls having assigned the
 * fields first. Every click on either button asks the owning reports dialog to recompute its panel
 * sequence, so the wizard pages that follow can depend on the chosen algorithm.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Wizard panel for statistical network monitoring - Shewhart X-Bar or CUSUM.
 * 
 */
public class StatisticalNetworkMonitoringReportSelectAlgorithmPanel extends AbstractReportPanel
{
	static final String INSTRUCTIONS = "<html>What algorithm do you want to use?";

	/**
	 * Both buttons share one ButtonGroup, so selecting one clears the other; the Shewhart button
	 * starts selected.
	 */
	private JRadioButton shewhartButton, cusumButton;

	public StatisticalNetworkMonitoringReportSelectAlgorithmPanel(final OldWizardMainPanel contentPanel, final Window owner)
	{
		super(contentPanel, owner);
		createControls();
		layoutControls();
	}

	protected void createControls()
	{
		// One listener serves both buttons and passes false to updatePanelSequence on each click,
		// including a click on the button that is already selected.
		final ActionListener actionListener = new ActionListener()
		{
			public void actionPerformed(final ActionEvent e) {
				getGenerateReportsDialog().updatePanelSequence(false);
			}
		};

		shewhartButton = new JRadioButton("Shewhart X-Bar Chart", true);
		shewhartButton.addActionListener(actionListener);
		cusumButton = new JRadioButton("Cumulative Sum (CUSUM) Chart");
		cusumButton.addActionListener(actionListener);

		final ButtonGroup group = new ButtonGroup();
		group.add(shewhartButton);
		group.add(cusumButton);
		
		cusumButton.setToolTipText("<html>The CUSUM is usually better at detecting small changes over time,<br>"+
				"while the X-Bar chart is better at detecting large changes.<br>"+
				"A small change is considered a shift of 2 standard deviations or less.");
	}

	protected String getInstructions()
	{
		return INSTRUCTIONS;
	}

	protected void layoutControls()
	{
		final WindowUtils.VerticalBoxPanel p = new WindowUtils.VerticalBoxPanel();
		p.alignLeft(getInstructions());
		p.strut(10);
		p.alignLeft(shewhartButton);
		p.strut(5);
		p.alignLeft(cusumButton);
		getContentPanel().add(WindowUtils.alignLeft(p), BorderLayout.CENTER);
	}

	/**
	 * With only these two buttons in the group and one selected from the start, button clicks keep
	 * isShewhart and isCUSUM returning opposite values.
	 */
	public boolean isShewhart()
	{
		return shewhartButton.isSelected();
	}

	public boolean isCUSUM()
	{
		return cusumButton.isSelected();
	}
}
