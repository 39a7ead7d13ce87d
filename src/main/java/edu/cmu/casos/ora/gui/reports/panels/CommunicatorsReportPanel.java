/*
 * Lets the user choose which unimodal networks from the report's input to analyze as communication
 * networks. The Parameters page builds a graph selector limited to unimodal networks in
 * lazyInitialize and fills it on update with the panel's networks to analyze. Moving on is blocked
 * until at least one network is picked, and getSelectedCommunicationNetworks reads the picks back.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork.AbstractNodesetAndNetworkSelectorPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Report panel that lets the user select the communication networks to analyze.
 */
public class CommunicatorsReportPanel extends RankedEntitiesReportPanel {
	/**
	 * Created by the field initializer so it is ready when the constructor passes it to
	 * initializePages.
	 */
	private ParametersPage parametersPage = new ParametersPage();


	public CommunicatorsReportPanel(OldWizardMainPanel parentMainPanel, Window parentWindow) {
		super(parentMainPanel, parentWindow);
		initializePages(parametersPage);
	}
	
	public List<Graph> getSelectedCommunicationNetworks() {
		// Reads the page's selector, which is null until lazyInitialize has run.
		return parametersPage.graphSelector.getSelectedGraphs();
	}
	
	class ParametersPage extends PageListPanel.Page {
		private AbstractNodesetAndNetworkSelectorPanel.GraphSelector graphSelector;

		ParametersPage() {
			super("Parameters");
		}

		public void lazyInitialize() {
			super.lazyInitialize();
			this.graphSelector = new AbstractNodesetAndNetworkSelectorPanel.GraphSelector(BorderLayout.EAST);
			// The unimodal restriction is set right after construction, before initialize ever
			// fills the selector.
			graphSelector.setOnlyUnimodal(true);
			final WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
			panel.alignLeft("<html>Select the Communication networks to analyze:");
			panel.strut(10);
			setLayout(new BorderLayout());
			add(panel, BorderLayout.NORTH);
			add(this.graphSelector, BorderLayout.CENTER);
		}

		/* (non-Javadoc)
		 * @see edu.cmu.casos.ora.gui.wizard.OldWizardSubPanel#release()
		 */
		@Override
		public void release() {
			// Skips reset when the page was never initialized and so has no selector.
			if (graphSelector != null) {
				graphSelector.reset();
			}
		}
		
		/* (non-Javadoc)
		 * @see edu.cmu.casos.ora.gui.wizard.OldWizardSubPanel#updatePanel()
		 */
		@Override
		public void updatePanel() {
						
			// The qualified call makes clear the outer panel's method is used, which here is the
			// base version that asks the report dialog for its networks.
			final List<Graph> graphsToAnalyze = CommunicatorsReportPanel.this.getGraphsToAnalyze(); 
			
			graphSelector.initialize(graphsToAnalyze);
		}

		@Override
		public boolean validateUserInput() {
			// The error dialog is owned by the report dialog, and returning false keeps the user
			// on this page.
			if (getSelectedCommunicationNetworks().isEmpty()) {
				JOptionPane.showMessageDialog(getGenerateReportsDialog(), 
						"Please select a network to analyze.",
						"No Network Selected",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}
	}
}
