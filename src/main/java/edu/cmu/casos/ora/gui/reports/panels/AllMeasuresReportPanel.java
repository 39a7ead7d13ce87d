/*
 * Builds a report panel whose only control is a display options panel placed at the top of the
 * content panel, and exposes the ranked entity count chosen there. Its graph and nodeset getters
 * pass straight to the base class, which asks the report dialog, so getAllGraphs and
 * getGraphsToAnalyze return the same list.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.List;

public class AllMeasuresReportPanel extends AbstractReportPanel {
	private DisplayOptionsPanel displayOptionsPanel;

	public AllMeasuresReportPanel(OldWizardMainPanel parentMainPanel, Window parentWindow) {
		super(parentMainPanel, parentWindow);
		// createControls must run before layoutControls, because layout adds the options panel
		// field, which is still null until it is created.
		createControls();
		layoutControls();
	}

	protected void createControls() {
		this.displayOptionsPanel = new DisplayOptionsPanel();
	}

	protected void layoutControls() {
		getContentPanel().add(this.displayOptionsPanel, BorderLayout.NORTH);
	}

	/**
	 * Empty on purpose, so when the panel becomes current after a data change, onSetCurrentPanel
	 * only clears the dirty flag.
	 */
	@Override
	public void updatePanel() {
	}

	public int getNumberOfRankedEntities() {
		return displayOptionsPanel.getNumberOfRankedEntities();
	}

	/**
	 * @see #getAllGraphs() for selecting ALL networks for the return value.
	 * @return networks selected for the input data set.
	 */
	@Override
	public List<Graph> getGraphsToAnalyze() {
		return super.getGraphsToAnalyze();
	}

	@Override
	public List<Nodeset> getNodesetsToAnalyze() {
		return super.getNodesetsToAnalyze();
	}

	public List<Graph> getAllGraphs() {
		return super.getGraphsToAnalyze();
	}
}
