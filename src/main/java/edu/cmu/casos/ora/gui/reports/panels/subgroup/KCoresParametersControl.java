/*
 * Shows a description of the K-Cores analysis and has no parameters to set, so validateValues
 * accepts every state.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;

/**
 * JPanel for K-Cores-specific parameters.
 */
public class KCoresParametersControl extends SubgroupParametersComponent<SubgroupAlgorithm> {

	public KCoresParametersControl() {
		super(SubgroupAlgorithm.K_CORES);
		add(WindowUtils.alignLeft("<html>Computes all k-cores for the network."), BorderLayout.NORTH);
	}

	public boolean validateValues() {
		// No validation necessary
		return true;
	}
}
