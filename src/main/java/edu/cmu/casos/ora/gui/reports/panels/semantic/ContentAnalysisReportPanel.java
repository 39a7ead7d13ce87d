/*
 * A semantic report panel whose parameters page gains an explanation of the consolidated output
 * and a checkbox, selected by default, for adding the output network to the interface; the report
 * reads that choice through isReturnSemanticNetwork.
 */
package edu.cmu.casos.ora.gui.reports.panels.semantic;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JCheckBox;

public class ContentAnalysisReportPanel extends SemanticReportPanel {
	private JCheckBox returnSemanticNetworkCheckbox;
	
	public ContentAnalysisReportPanel(OldWizardMainPanel mainPanel, Window parent) {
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
			// The text and checkbox are grouped in their own vertical box so they sit together in
			// the south region of the page's border layout.
			WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
			
			String s = "<html>The report constructs a consolidated network " +
			           "that contains the union of each semantic network, " +
			           "and also a Concept x Text network that indicates " +
			           "which concepts were in which texts.";
			panel.alignLeft(s);
			panel.strut(10);
			returnSemanticNetworkCheckbox = new JCheckBox("Add the output network to the interface");
			returnSemanticNetworkCheckbox.setSelected(true);
			panel.alignLeft(returnSemanticNetworkCheckbox);
			add(panel, BorderLayout.SOUTH);
		}
	}
	
	/**
	 * The checkbox exists only after the parameters page has been lazily initialized, so call this
	 * only after that.
	 */
	public boolean isReturnSemanticNetwork() {
		return returnSemanticNetworkCheckbox.isSelected();
	}
}
