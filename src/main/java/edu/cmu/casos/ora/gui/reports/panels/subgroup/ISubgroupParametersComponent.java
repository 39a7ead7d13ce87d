package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.reports.panels.SelectDataPage;

import java.util.List;

import javax.swing.JComponent;

/**
 * A component holding the parameter controls of a subgroup algorithm.
 */
public interface ISubgroupParametersComponent<Algorithm> {
	/**
	 * Component to place in the report page, holding the parameter controls.
	 */
	public JComponent getComponent();

	public Algorithm getAlgorithm();

	/**
	 * Returns false when the current inputs cannot run the algorithm.
	 */
	public boolean validateValues();

	/**
	 * Sets up the controls for the given analysis mode and data.
	 */
	void initialize(SelectDataPage.AnalysisMode mode, List<Nodeset> nodesets, List<Graph> graphs);
}
