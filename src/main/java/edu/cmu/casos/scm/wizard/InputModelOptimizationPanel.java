/*
 * Stacks the model, frequency data and optimization sub-panels under titled separators and ties
 * them together. Picking the Morgan visual segregation model turns on frequency inversion and
 * disables the negative-multiplier box; any other model turns inversion off and enables the box
 * again. Validation needs both the model and optimization panels to pass, and getParameters lets
 * each sub-panel write its part into the same SCMInputParameters.
 */
package edu.cmu.casos.scm.wizard;

import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.scm.ModelType;
import edu.cmu.casos.scm.SCMInputParameters;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

public class InputModelOptimizationPanel extends JPanel {
	private ModelParametersPanel modelPanel;
	private FrequencyParametersPanel frequencyPanel;
	private OptimizationParametersPanel optimizationPanel;

	public InputModelOptimizationPanel() {
		super(new BorderLayout(10, 10));
		createContentPanel();
	}

	protected void createContentPanel() {
		modelPanel = new ModelParametersPanel();
		// A sub-panel's controls exist only after createControls, which must run before the
		// listener below can read them.
		modelPanel.createControls();
		frequencyPanel = new FrequencyParametersPanel();
		frequencyPanel.createControls();
		optimizationPanel = new OptimizationParametersPanel();
		optimizationPanel.createControls();
		
		// side effects of control changes
		modelPanel.addModelTypeItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				boolean isMorgan = modelPanel.getSelectedModelType()==ModelType.MORGAN_VISUAL_SEGREGATION;
				// Runs on both SELECTED and DESELECTED events; this does no harm because the
				// result depends only on the current selection.
				frequencyPanel.setSelectedInvertFrequencies(isMorgan);
				// If Morgan parameters specified, then negative multipliers must be disabled
				optimizationPanel.setEnabledAllowNegativeMultipliers(!isMorgan);
			}
		});
		
		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.alignLeft(new TitledSeparator("Model parameters:"));
			panel.strut(10);
			panel.alignLeft(25, modelPanel);
			panel.strut(20);
		panel.alignLeft(new TitledSeparator("Frequency data options:"));
			panel.strut(10);
			panel.alignLeft(25, frequencyPanel);
			panel.strut(20);
		panel.alignLeft(new TitledSeparator("Optimization parameters:"));
			panel.strut(10);
			panel.alignLeft(25, optimizationPanel);

		add(panel, BorderLayout.NORTH);
	}
	
	public boolean validateControlState() {
		// Short-circuits, so the optimization panel is not checked once the model panel has shown
		// an error.
		return modelPanel.validateParameters() && optimizationPanel.validateParameters();
	}

	public void getParameters(SCMInputParameters inputParameters) {
		modelPanel.getParameters(inputParameters);
		frequencyPanel.getParameters(inputParameters);
		optimizationPanel.getParameters(inputParameters);
	}

}
