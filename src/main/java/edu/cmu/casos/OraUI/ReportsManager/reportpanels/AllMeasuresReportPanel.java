/*
 * Builds a wizard page where the user chooses between reporting every node and reporting only a
 * number of top-ranked nodes, with the count spinner enabled only for the ranked choice. The
 * constructor creates the controls before laying them out, because layoutControls adds the fields
 * that createControls fills. Callers read the choice through isDisplayAllNodes and
 * getNumberOfRankedEntities. Validation always passes, so this page never blocks Next or Finish.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.SpinnerNumberModel;

/**
 * <p>The panel for configuring the tabular nodes report.</p>
 */
public class AllMeasuresReportPanel extends AbstractReportPanel {

	protected JRadioButton displayAllNodesButton;
	protected JRadioButton displayRankedNodesButton;
	protected LabeledSpinnerComponent rankedEntitiesSpinner;

	/**
	 * Non-final and shared by all instances; it is read each time a panel's spinner model is
	 * built.
	 */
	protected static int DEFAULT_SPINNER_VALUE = 10;


	public AllMeasuresReportPanel(OldWizardMainPanel mainPanel, Window parentWindow) {
		super(mainPanel, parentWindow);
		createControls();
		layoutControls();
	}

	/**
	 * Creates the UI controls.
	 */
	protected void createControls() {
		displayAllNodesButton = new JRadioButton("Display all nodes");
		displayRankedNodesButton = new JRadioButton(
				"Display only the top ranked nodes");

		rankedEntitiesSpinner = new LabeledSpinnerComponent(
				"Select the number of ranked nodes to display: ");

		// Starts at the default of 10 and accepts 1 to 500 in steps of 1.
		rankedEntitiesSpinner.setModel(new SpinnerNumberModel(
				DEFAULT_SPINNER_VALUE, 1, 500, 1));

		ButtonGroup group = new ButtonGroup();

		group.add(displayAllNodesButton);
		group.add(displayRankedNodesButton);

		displayAllNodesButton.setSelected(true);

		// The spinner is tied to the ranked-nodes button, and disabling the receivers here matches
		// the initial all-nodes selection.
		ButtonTriggerEnable enableTrigger = new ButtonTriggerEnable(
				displayRankedNodesButton);

		enableTrigger.addReceiver(rankedEntitiesSpinner);
		enableTrigger.enableReceivers(false);
	}

	/**
	 * Lays out the UI controls.
	 */
	protected void layoutControls() {
		Box verticalBox = new Box(BoxLayout.Y_AXIS);

		verticalBox.add(WindowUtils.alignLeft(
				"<html>Choose how to report the top ranked nodes:"));

		verticalBox.add(Box.createVerticalStrut(10));

		verticalBox.add(WindowUtils.alignLeft(displayAllNodesButton));
		verticalBox.add(WindowUtils.alignLeft(displayRankedNodesButton));

		verticalBox.add(WindowUtils
				.indentLeft(rankedEntitiesSpinner, 25));

		getContentPanel().setLayout(new BorderLayout());

		getContentPanel().add(WindowUtils.alignLeft(verticalBox),
				BorderLayout.NORTH);
	}

	/**
	 * Returns true if all nodes will be reported, and false if only the ranked nodes will be
	 * reported.
	 */
	public boolean isDisplayAllNodes() {
		return displayAllNodesButton.isSelected();
	}

	/**
	 * Returns the number of ranked nodes that will be reported.
	 */
	public int getNumberOfRankedEntities() {
		// Returns the spinner value even when all nodes are selected, so callers should check
		// isDisplayAllNodes first.
		return rankedEntitiesSpinner.getValue();
	}
	/*
	 * (non-Javadoc)
	 * @see edu.cmu.casos.OraUI.ReportsManager.reportpanels.AbstractReportPanel#validateUserInput()
	 */
	@Override
	protected boolean validateUserInput() {
		return true;
	}
}
