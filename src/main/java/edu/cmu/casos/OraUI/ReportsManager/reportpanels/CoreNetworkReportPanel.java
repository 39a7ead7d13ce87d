/*
 * Builds a wizard page that lists the networks of the selected meta-matrix so the user can pick
 * one or more for the core network report. onMetaMatrixSelection reloads the selector from the
 * dialog's current meta-matrix each time it runs, and getSelectedGraphs reads the choice back.
 * Validation rejects an empty selection with an error dialog, which stops Finish from running the
 * report and Next from advancing.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.GraphSelectorComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * <p>The panel for configuring the core network report.</p>
 */
public class CoreNetworkReportPanel extends AbstractReportPanel {

	private static final String INSTRUCTIONS =
			"<html>Select one or more networks to analyze:";


	private GraphSelectorComponent graphSelector;

	/**
	 * Latest meta-matrix taken from the dialog; replaced on every selection.
	 */
	private MetaMatrix metaMatrix;

	public CoreNetworkReportPanel(OldWizardMainPanel mainPanel, Window parentWindow) {
		super(mainPanel, parentWindow);
		initUI();
	}

	/**
	 * Initializes the UI controls.
	 */
	private void initUI() {

		Box verticalBox = new Box(BoxLayout.PAGE_AXIS);

		verticalBox.add(WindowUtils.alignLeft(INSTRUCTIONS));
		verticalBox.add(Box.createVerticalStrut(5));

		graphSelector = new GraphSelectorComponent(BorderLayout.EAST);

		verticalBox.add(WindowUtils.alignLeft(graphSelector));

		getContentPanel().add(verticalBox, BorderLayout.CENTER);
	}

	/*
	 * (non-Javadoc)
	 * @see edu.cmu.casos.OraUI.ReportsManager.reportpanels.AbstractReportPanel#onMetaMatrixSelection()
	 */
	@Override
	public void onMetaMatrixSelection() {
		metaMatrix = getGenerateReportsDialog().getReportMetaMatrix();
		// Populate the graph selector.
		graphSelector.initialize(metaMatrix);
	}

	public List<Graph> getSelectedGraphs() {
		return graphSelector.getSelectedGraphs();
	}

	/*
	 * (non-Javadoc)
	 * @see edu.cmu.casos.OraUI.ReportsManager.reportpanels.AbstractReportPanel#validateUserInput()
	 */
	@Override
	protected boolean validateUserInput() {
		// At least one network must be selected.
		if (getSelectedGraphs().isEmpty()) {
			showMessageDialog("No Network Selected",
					"<html>Please select at least one network.");

			return false;
		} else {
			return true;
		}
	}

}
