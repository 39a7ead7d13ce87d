/*
 * Extends the ranked-entities page with a choice of the node attribute that gives each concept's
 * frequency within a text, plus a checkbox for adding the consolidated output network to the
 * interface. initUI builds on the parent's controls, hides the parent's attribute component, and
 * adds these controls to the center of the content panel. Each time a meta-matrix is selected, the
 * frequency list is refilled from the attributes of every nodeset across the selected series.
 * Validation blocks the run until a frequency attribute is chosen.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.AttributeComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.AbstractMetaMatrixSeries;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The panel for configuring the options for the content analysis report.
 *
 */
public class ContentAnalysisReportPanel extends RankedEntitiesReportPanel {

	protected JCheckBox returnSemanticNetworkCheckbox;
	protected AttributeComponent frequencyAttributeComponent;


	public static final String INSTRUCTIONS_FREQUENCY =
			"<html>Select the attribute that specifies the number of times the concept occurred in the text.<br><br>";

	static final String INSTRUCTIONS_RETURN =
			"<html>The report constructs a consolidated network that contains the union of each semantic network, "
					+ "and also a Concept x Text network that indicates which concepts were in which texts.<br><br>";

	public ContentAnalysisReportPanel(OldWizardMainPanel mainPanel,
									  Window parentWindow) {
		super(mainPanel, parentWindow);
		initUI();
	}

	/**
	 * Initializes the UI controls.
	 */
	@Override
	public void initUI() {
		// The parent's controls are built first; its attribute component is then hidden so only
		// the frequency selector below is offered.
		super.initUI();

		setAttributeComponentVisible(false);

		JPanel panel = new JPanel(new BorderLayout());
		Box verticalBox = new Box(BoxLayout.Y_AXIS);

		verticalBox.add(Box.createVerticalStrut(15));

		verticalBox.add(WindowUtils.alignLeft(new JLabel(
				INSTRUCTIONS_FREQUENCY)));

		frequencyAttributeComponent = new AttributeComponent();
		frequencyAttributeComponent.setLabel("Frequency Within Text attribute:");
		// Only the attribute is chosen here; no value combobox is shown.
		frequencyAttributeComponent.setDisplayValueCombobox(false);

		verticalBox.add(WindowUtils.alignLeft(frequencyAttributeComponent));

		verticalBox.add(Box.createVerticalStrut(15));


		verticalBox.add(WindowUtils.alignLeft(new JLabel(
				INSTRUCTIONS_RETURN)));

		returnSemanticNetworkCheckbox = new JCheckBox("Add the output network to the interface");
		// Defaults to adding the output network.
		returnSemanticNetworkCheckbox.setSelected(true);

		verticalBox.add(WindowUtils.alignLeft(returnSemanticNetworkCheckbox));

		panel.add(verticalBox, BorderLayout.NORTH);

		getContentPanel().add(panel, BorderLayout.CENTER);
	}

	/*
	 * (non-Javadoc)
	 * @see edu.cmu.casos.OraUI.ReportsManager.reportpanels.RankedEntitiesReportPanel
	 * #onMetaMatrixSelection()
	 */
	@Override
	public void onMetaMatrixSelection() {
		super.onMetaMatrixSelection();

		// Display all the properties.

		AbstractMetaMatrixSeries metaMatrixSeries = getGenerateReportsDialog()
				.getReportMetaMatrixSeries();

		// The attributes of every nodeset of the meta-matrices are offered.
		List<String> nodesetIds = new ArrayList<String>();
		// Collects each nodeset ID once, in first-seen order: meta-matrices with nodesets agent,
		// task and task, resource yield agent, task, resource.
		for (MetaMatrix metaMatrix : metaMatrixSeries) {
			for (String nodesetId : metaMatrix.getNodesetIds()) {
				if (!nodesetIds.contains(nodesetId)) {
					nodesetIds.add(nodesetId);
				}
			}
		}
		// The list is filled first so that selecting the frequency attribute next can find it
		// among the loaded choices.
		frequencyAttributeComponent.populateControls(metaMatrixSeries, nodesetIds);

		// Select the default property.
		frequencyAttributeComponent.setSelectedId("frequency");
	}

	/*
	 * (non-Javadoc)
	 * @see edu.cmu.casos.OraUI.ReportsManager.reportpanels.RankedEntitiesReportPanel
	 * #validateUserInput()
	 */
    @Override
	protected boolean validateUserInput() {
		// A null or empty ID fails validation; returning false keeps the wizard from running the
		// report or moving on.
		if (getFrequencyAttributeId() != null && !getFrequencyAttributeId().isEmpty()) {
			return true;
		}
		JOptionPane.showMessageDialog(this,
				"The report cannot be run because there is no node attribute to indicate frequency.",
				"Cannot run report", JOptionPane.ERROR_MESSAGE);
		return false;
	}

	/**
	 * Returns true if the output network should be added to the interface.
	 */
	public boolean getReturnSemanticNetwork() {
		return returnSemanticNetworkCheckbox.isSelected();
	}

	/**
	 * Returns id of the frequency attribute.
	 */
	public String getFrequencyAttributeId() {
		return frequencyAttributeComponent.getId();
	}
}
