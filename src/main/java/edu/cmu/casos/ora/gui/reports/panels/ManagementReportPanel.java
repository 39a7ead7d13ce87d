package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JCheckBox;

/**
 * Ranked entities report panel with an extra parameters page for the management report.
 */
public class ManagementReportPanel extends RankedEntitiesReportPanel {
	/**
	 * Created with the panel, not the page, so its state can be read even if the parameters page
	 * was never shown. It starts unselected.
	 */
	private final JCheckBox returnAvailabiltyGraphs = new JCheckBox("Return Role availability networks");
	
	/**
	 * Constructor.
	 * 
	 * @param parentPanel parent panel of this panel
	 * @param windowParam hosting window of this panel
	 */
	public ManagementReportPanel(OldWizardMainPanel parentPanel,
	                             Window windowParam) {
		super(parentPanel, windowParam);
		// add the parameters page to the pages
		initializePages(new ParametersPage());
	}
	
	public boolean isReturnAvailabilityGraphs() {
		return returnAvailabiltyGraphs.isSelected();
	}

	/**
	 * First page in this panel.
	 * 
	 */
	class ParametersPage extends PageListPanel.Page {
		/**
		 * Constructor.
		 */
		ParametersPage() {
			super("Parameters");
		}
		
		@Override
		public void lazyInitialize() {
			super.lazyInitialize();
			// The checkbox is attached here, when the page is first built, not in the constructor.
			setLayout(new BorderLayout());
			add(returnAvailabiltyGraphs, BorderLayout.NORTH);
		}

		/**
		 * Validate input data.
		 * @return true if the input data is valid
		 */
		public boolean validateUserInput() {
			
			// A checkbox has no invalid state, so input is always valid.
			return true;
		}

		public void updatePanel() {

		}
		
		public void release() {
			
		}

	}
}
