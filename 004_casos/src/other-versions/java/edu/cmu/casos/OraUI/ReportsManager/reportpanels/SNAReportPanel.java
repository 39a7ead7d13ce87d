/*
 * Extends the ranked-entities report page with a "Create network pictures" checkbox, which is
 * ticked by default. The checkbox is added to the content panel when initUI runs.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class SNAReportPanel extends RankedEntitiesReportPanel {
	private final JCheckBox createNetworkPictures;

	public SNAReportPanel(OldWizardMainPanel oldWizardMainPanel, Window parent) {
		super(oldWizardMainPanel,  parent);
		this.createNetworkPictures = new JCheckBox("Create network pictures", true);
	}

	/**
	 * The inherited constructor does not call initUI, so createNetworkPictures is already set by
	 * the time this lazy build runs.
	 */
	@Override
	public void initUI() {
		super.initUI();
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(this.createNetworkPictures, BorderLayout.NORTH);
		getContentPanel().add(panel, BorderLayout.CENTER);
	}

	@Override
	public void onChainPanel() {
	}

	public boolean isCreateNetworkPictures() {
		return this.createNetworkPictures.isSelected();
	}

}
