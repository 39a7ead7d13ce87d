/*
 * Shows a description of the Leiden algorithm and a random-seed panel. The seed panel is
 * initialized before it is laid out, and the seed is read back from it on request. validateValues
 * accepts any input.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.reports.panels.components.RandomGeneratorSeedPanel;

import java.awt.BorderLayout;

/**
 * Leiden algorithm parameter panel
 */
public class LeidenParametersControl extends SubgroupParametersComponent<SubgroupAlgorithm> {

	protected RandomGeneratorSeedPanel randomSeedPanel = new RandomGeneratorSeedPanel();

	public LeidenParametersControl() {
		super(SubgroupAlgorithm.LEIDEN);

		// The seed panel is initialized and made transparent before it is added to the layout.
		randomSeedPanel.initialize();
		WindowUtils.setOpaqueRecursive(randomSeedPanel, false);

		WindowUtils.VerticalBoxPanel p = new WindowUtils.VerticalBoxPanel();
		p.alignLeft("<html>Computes community structure similar to Louvain's algorithm, but it produces guaranteed connected clusters and is faster.");
		p.strut(10);
		p.alignLeft(randomSeedPanel);
		add(p, BorderLayout.NORTH);
	}

	/** Shows or hides the random generator seed. */
	public void setShowRandomSeed(boolean show) {
		// Changes only visibility; getRandomSeed still returns the panel's value while it is
		// hidden.
		randomSeedPanel.setVisible(show);
	}

	// Random generator seed value.
	public long getRandomSeed() {
		return randomSeedPanel.getRandomSeed();
	}

	@Override
	public boolean validateValues() {
		// Parameter validator.
		return true;
	}
}
