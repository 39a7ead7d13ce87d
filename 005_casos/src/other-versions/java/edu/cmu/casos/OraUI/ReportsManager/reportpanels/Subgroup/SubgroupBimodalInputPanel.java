/*
 * Wraps a SubgroupAlgorithmSelector for the bimodal algorithm list and places it in the center of
 * a BorderLayout. The selector is an anonymous subclass, so CONCOR, K-Fog and Alpha-Fog get
 * parameter controls laid out for bimodal data. The constructor builds the selector and then lays
 * it out. Every other method only forwards to the selector: validation, MetaMatrix initialisation
 * and the selection queries.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.AlgorithmTabComponent;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

public class SubgroupBimodalInputPanel extends JPanel {
	private final SubgroupAlgorithmSelector algorithmSelector;

	public SubgroupBimodalInputPanel(SubgroupAlgorithm[] algorithms) {
		// Create the selector widget
		this.algorithmSelector = new SubgroupAlgorithmSelector(algorithms) {

			// Each of the three special algorithms gets a fresh control with layoutBimodal applied
			// before it is returned. Any other algorithm, such as LSA or LDA, falls through to the
			// selector's default control.
			public AlgorithmTabComponent<SubgroupAlgorithm>.AbstractParametersComponent createControl(
					SubgroupAlgorithm algorithm) {
				if (algorithm == SubgroupAlgorithm.CONCOR) {
					// CONCOR
					ConcorParametersControl control = new ConcorParametersControl();
					control.layoutBimodal();
					return control;
				} else if (algorithm == SubgroupAlgorithm.KFOG) {
					// K-Fog
					KFogParametersControl control = new KFogParametersControl();
					control.layoutBimodal();
					return control;
				} else if (algorithm == SubgroupAlgorithm.ALPHAFOG) { 
					// Alpha-Fog
					AlphaFogParametersControl control = new AlphaFogParametersControl();
					control.layoutBimodal();
					return control;
				}
				return super.createControl(algorithm);
			}

		};
		// Must run after the field is assigned, because layoutControls calls setTitle and initUI
		// on the selector before adding it.
		layoutControls();
	}

	protected boolean validateUserInput() {
		return this.algorithmSelector.validateParameters();
	}

	public SubgroupAlgorithmSelector getAlgorithmSelector() {
		return this.algorithmSelector;
	}

	/**
	 * Passes the MetaMatrix to the selector's initialize. SubgroupReportInputPanel calls this on
	 * this panel and on the unimodal panel.
	 */
	public void populateMetaMatrix(MetaMatrix mm) {
		this.algorithmSelector.initialize(mm);
	}

	private void layoutControls() {
		setLayout(new BorderLayout());
		algorithmSelector.setTitle("<html>Select one or more grouping algorithms:");
		algorithmSelector.initUI();
		add(algorithmSelector, BorderLayout.CENTER);
	}

	public List<SubgroupAlgorithm> getSelectedAlgorithms() {
		return algorithmSelector.getSelectedAlgorithms();
	}

	public List<String> getSelectedAlgorithmsAsStrings() {
		return algorithmSelector.getSelectedAlgorithmsAsStrings();
	}
}
