/*
 * Wraps a SubgroupAlgorithmListSelector in a BorderLayout panel so one page can show one mode's
 * set of algorithms. Each public method forwards to the selector: reset, validation, the selected
 * algorithms and the meta-matrix data. The selector's user interface is built once, in the
 * constructor.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.reports.panels.SelectDataPage;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

public class SubgroupAlgorithmPanel extends JPanel {
	private final SubgroupAlgorithmListSelector algorithmSelector;

	/**
	 * The selector is created with this panel as its parent, then layoutControls builds its UI and
	 * adds it. Both steps must finish before the panel is shown.
	 */
	public SubgroupAlgorithmPanel(OraMeasuresModel oraMeasuresModel,
			SubgroupAlgorithm[] items) {
		algorithmSelector = new SubgroupAlgorithmListSelector(this, oraMeasuresModel, items);
		layoutControls();
	}

	public void reset() {
		algorithmSelector.reset();
	}

	protected boolean validateUserInput() {
		return algorithmSelector.validateParameters();
	}

	public SubgroupAlgorithmListSelector getAlgorithmSelector() {
		return algorithmSelector;
	}

	/**
	 * Passes the mode and the chosen nodesets and graphs to the selector, which may hold controls
	 * whose choices depend on this data.
	 */
	public void populateMetaMatrix(SelectDataPage.AnalysisMode analysisMode, List<Nodeset> nodesets, List<Graph> graphs) {
		algorithmSelector.initialize(analysisMode, nodesets, graphs);
	}

	/**
	 * initializeUserInterface is run before getPanel is read, and the result fills CENTER, which
	 * is this panel's only area.
	 */
	private void layoutControls() {
		this.setLayout( new BorderLayout() );
		algorithmSelector.initializeUserInterface();
		add(algorithmSelector.getPanel(), BorderLayout.CENTER );
	}

	public List<SubgroupAlgorithm> getSelectedAlgorithms() {
		return this.algorithmSelector.getSelectedAlgorithms();
	}

	public List<String> getSelectedAlgorithmsAsStrings() {
		return this.algorithmSelector.getSelectedAlgorithmsAsStrings();
	}
}
