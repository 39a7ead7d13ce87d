/*
 * A report panel for the triad census. It shows instructions above a selector of a nodeset and
 * unimodal networks. updatePanel fills the selector from the base panel's nodesets and graphs. The
 * overridden getGraphsToAnalyze returns what the user picked, and validateUserInput then requires
 * that choice to be non-empty.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork.UnimodalNodesetAndNetworkSelectorPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.List;

public class TriadCensusReportPanel extends AbstractReportPanel implements ActionListener {
	/**
	 * The HTML prefix lets the Swing label render the instruction text as HTML.
	 */
	private final String INSTRUCTIONS = "<html>Select a nodeset and the unimodal networks to analyze.";
	private UnimodalNodesetAndNetworkSelectorPanel selector;

	public TriadCensusReportPanel(OldWizardMainPanel wizardPanel, GenerateReportsDialog dialog) {
		super(wizardPanel, dialog);
		selector = new UnimodalNodesetAndNetworkSelectorPanel();
		layoutControls();
	}

	private void layoutControls() {
		getContentPanel().setLayout(new BorderLayout());
		
		WindowUtils.VerticalBoxPanel north = new WindowUtils.VerticalBoxPanel();
		north.alignLeft(INSTRUCTIONS);
		north.strut(15);
		getContentPanel().add(north, BorderLayout.NORTH);
		getContentPanel().add(selector, BorderLayout.CENTER);
	}

	/* (non-Javadoc)
	 * @see edu.cmu.casos.ora.gui.reports.panels.AbstractReportPanel#updatePanel()
	 */
	@Override
	public void updatePanel() {
		super.updatePanel();
		// Calls super.getGraphsToAnalyze explicitly so the selector is offered the base panel's
		// graphs. This class's own override would return only the current selection.
		selector.initialize(super.getNodesetsToAnalyze(), super.getGraphsToAnalyze());
	}

	/* (non-Javadoc)
	 * @see edu.cmu.casos.ora.gui.reports.panels.AbstractReportPanel#validateUserInput()
	 */
	@Override
	public boolean validateUserInput() {
		// The base checks run first, and any failure there stops validation before the network
		// check.
		if (!super.validateUserInput()) {
			return false;
		}
		// Goes through the override, so this tests the user's selected networks. Selecting none
		// shows a message and blocks continuing.
		if (getGraphsToAnalyze().isEmpty()) {
			super.showMessageDialog("No Networks Selected", "<html>Please select an input network.");
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see edu.cmu.casos.ora.gui.reports.panels.AbstractReportPanel#getGraphsToAnalyze()
	 */
	@Override
	public List<Graph> getGraphsToAnalyze() {
		// Returns the selector's picks instead of the base panel's graph list, so report code sees
		// only the chosen networks.
		return selector.getSelectedGraphs();
	}
	
	
	/* (non-Javadoc)
	 * @see edu.cmu.casos.ora.gui.reports.panels.AbstractReportPanel#release()
	 */
	@Override
	public void release() {
		// Runs the base release first and then clears the selector's selections.
		super.release();
		if (selector != null) {
			selector.reset();
		}
	}

}
