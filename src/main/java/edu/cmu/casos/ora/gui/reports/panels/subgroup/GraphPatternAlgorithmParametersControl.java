/*
 * Wraps the local patterns parameter panel as a subgroup option panel, and passes validation and
 * parameter retrieval on to it.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.reports.GraphPatternAlgorithmParameters;
import edu.cmu.casos.ora.gui.reports.panels.LocalPatternsReportPanel;

import java.awt.BorderLayout;

public class GraphPatternAlgorithmParametersControl extends SubgroupParametersComponent<SubgroupAlgorithm> {
	private final LocalPatternsReportPanel.PatternParametersPanel panel = new LocalPatternsReportPanel.PatternParametersPanel();

	public GraphPatternAlgorithmParametersControl() {
		super(SubgroupAlgorithm.GRAPH_PATTERNS);
		add(this.panel, BorderLayout.NORTH);
		// Runs after the add so the nested pattern panel is also made non-opaque.
		WindowUtils.setOpaqueRecursive(this, false);
	}

	public boolean validateValues() {
		return this.panel.validateUserInput();
	}

	public GraphPatternAlgorithmParameters getParameters() {
		return panel.getPatternParameters();
	}
}
