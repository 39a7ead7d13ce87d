/*
 * Provides a report page that shows a ranked-entities panel and fills it from the dialog's
 * meta-network series. The content is built lazily: the initialized flag makes the first
 * onMetaMatrixSelection call initUI once before the panel is filled, and subclasses extend initUI
 * to add their own controls.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.RankedEntitiesPanel;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.AbstractMetaMatrixSeries;

import java.awt.BorderLayout;
import java.awt.Window;

public class RankedEntitiesReportPanel extends AbstractReportPanel {

	protected RankedEntitiesPanel rankedEntitiesPanel;
	protected boolean initialized;

	public RankedEntitiesReportPanel(OldWizardMainPanel oldWizardMainPanel, Window parentFrame) {
		super(oldWizardMainPanel, parentFrame);
		rankedEntitiesPanel = new RankedEntitiesPanel();
		initialized = false;
	}

	/**
	 * Sets the flag before building the UI, so a subclass that calls initUI early prevents a
	 * second build later.
	 */
	public void initUI() {
		initialized = true;
		getContentPanel().setLayout(new BorderLayout());
		getContentPanel().add(WindowUtils.alignLeft(rankedEntitiesPanel), BorderLayout.NORTH);
	}

	public RankedEntitiesPanel getRankedEntitiesPanel() {
		return rankedEntitiesPanel;
	}

	public void setAttributeComponentVisible(boolean v) {
		rankedEntitiesPanel.setAttributeComponentVisible(v);
	}

	@Override
	public void onMetaMatrixSelection() {
		if (!initialized) { initUI(); }
		AbstractMetaMatrixSeries inputMetaMatrixSeries = this.getGenerateReportsDialog().getReportMetaMatrixSeries();
		// With a null series the ranked panel keeps whatever it showed before.
		if (inputMetaMatrixSeries != null)
			rankedEntitiesPanel.initialize(inputMetaMatrixSeries);
	}

	/**
	 * This page accepts any input, so it never blocks moving on in the wizard.
	 */
	@Override
	protected boolean validateUserInput() {

		return true;
	}
}
