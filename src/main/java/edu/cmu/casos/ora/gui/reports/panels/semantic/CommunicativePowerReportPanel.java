/*
 * A semantic report panel whose parameters page gains a control at the bottom for choosing how the
 * high and low tails of a measure distribution are defined; the report reads that choice through
 * getTailsMethodParameters.
 */
package edu.cmu.casos.ora.gui.reports.panels.semantic;

import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;

public class CommunicativePowerReportPanel extends SemanticReportPanel {
	private CommunicativePowerTailMethod tailsMethod;
	
	public CommunicativePowerReportPanel(OldWizardMainPanel mainPanel, Window parent) {
		super(mainPanel, parent);
	}

	@Override
	protected ParametersPage createParametersPage() {
		return new ParametersPage();
	}

	class ParametersPage extends SemanticReportPanel.ParametersPage {
		@Override
		public void lazyInitialize() {
			super.lazyInitialize();
			tailsMethod = new CommunicativePowerTailMethod();
			add(tailsMethod, BorderLayout.SOUTH);
		}
	}
	
	/**
	 * tailsMethod is assigned only when the parameters page is lazily initialized, so call this
	 * only after that page has been built.
	 */
	public DefaultReportStyle.DistributionTailParameters getTailsMethodParameters() {
		return tailsMethod.getTailsMethodParameters();
	}
	
}
