/*
 * Wizard panel where the user picks the monitoring algorithm, Shewhart X-Bar or CUSUM, with two
 * grouped radio buttons and Shewhart selected at start. Each click asks the owning reports dialog
 * to update its panel sequence, and isShewhart and isCUSUM expose the current choice.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

@SuppressWarnings("serial")
public class StatisticalNetworkMonitoringReportSelectAlgorithmPanel  extends AbstractReportPanel {
    static final String INSTRUCTIONS = "<html>What algorithm do you want to use?";
	private JRadioButton shewhartButton;
	private JRadioButton cusumButton;

	public StatisticalNetworkMonitoringReportSelectAlgorithmPanel(OldWizardMainPanel mainPanel, Window parentWindow) {
		super(mainPanel, parentWindow);
		// The buttons must be built before layoutControls adds them.
		createControls();
		layoutControls();
	}

	protected void createControls() {
		shewhartButton = new JRadioButton("Shewhart X-Bar Chart", true);
		shewhartButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Fires on every click of this button, even when it is already selected, so the
				// dialog is asked to update its panel sequence again.
				getGenerateReportsDialog().updatePanelSequence(false);
			}
		});
		cusumButton = new JRadioButton("Cumulative Sum (CUSUM) Chart");
		cusumButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getGenerateReportsDialog().updatePanelSequence(false);
			}
		});
		// Grouping makes the choices exclusive; with Shewhart preselected, exactly one of
		// isShewhart and isCUSUM is true.
		ButtonGroup group = new ButtonGroup();
		group.add(shewhartButton);
		group.add(cusumButton);

		cusumButton.setToolTipText("<html>The CUSUM is usually better at detecting small changes over time,<br>" +
				"while the X-Bar chart is better at detecting large changes.<br>" +
				"A small change is considered a shift of 2 standard deviations or less.");
	}

	protected String getInstructions() {
		return INSTRUCTIONS;
	}

	protected void layoutControls() {

		Box vertBox = Box.createVerticalBox();

		vertBox.add(WindowUtils.alignLeft(getInstructions()));
		vertBox.add(Box.createVerticalStrut(10));
		vertBox.add(WindowUtils.alignLeft(shewhartButton));
		vertBox.add(Box.createVerticalStrut(5));
		vertBox.add(WindowUtils.alignLeft(cusumButton));

		getContentPanel().add(WindowUtils.alignLeft(vertBox), BorderLayout.CENTER);
	}

	public boolean isShewhart() {
		return shewhartButton.isSelected();
	}

	public boolean isCUSUM() {
		return cusumButton.isSelected();
	}
}
