/*
 * Holds the optimizer settings (number of repetitions, whether negative multipliers are allowed,
 * the random seed and the iteration limit) and copies them into SCMInputParameters on request;
 * validation accepts any state.
 */
package edu.cmu.casos.scm.wizard;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.reports.panels.components.RandomGeneratorSeedPanel;
import edu.cmu.casos.scm.SCMInputParameters;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class OptimizationParametersPanel extends WindowUtils.VerticalBoxPanel {
	protected JSpinner repetitionSelector;
	protected JCheckBox allowNegativeMultipliersBox;
	protected RandomGeneratorSeedPanel randomSeedPanel;
	protected JSpinner maxMajorIterations;
	
	public void createControls() {
		// The spinner models start at 5 and 10 and keep values between 1 and 10000, so the Integer
		// casts in getParameters see a value in that range.
		repetitionSelector = new JSpinner(new SpinnerNumberModel(5, 1, 10000, 1));
		randomSeedPanel = new RandomGeneratorSeedPanel();
		randomSeedPanel.initialize();
		allowNegativeMultipliersBox = new JCheckBox("Allow negative multipliers", true);
		maxMajorIterations = new JSpinner(new SpinnerNumberModel(10, 1, 10000, 1));
		
		alignLeft("Number of repetitions:", WindowUtils.wrapLeft(repetitionSelector));
			strut(5);
		alignLeft(allowNegativeMultipliersBox);
			strut(5);
		alignLeft(randomSeedPanel);
			strut(5);
		alignLeft("Maximum optimization iterations:", WindowUtils.wrapLeft(maxMajorIterations));
	}
	
	public boolean validateParameters() {
		return true;
	}

	public void getParameters(SCMInputParameters parameters) {
		parameters.cellRepetitions = (Integer) repetitionSelector.getValue();
		parameters.allowNegativeMultipliers = allowNegativeMultipliersBox
				.isSelected();
		parameters.randomSeed = randomSeedPanel.getSeedValue();
		parameters.maxIterations = (Integer) maxMajorIterations.getValue();
	}
	
	public void setEnabledAllowNegativeMultipliers(boolean enabled) {
		// Only the enabled state changes; the tick stays, and getParameters still copies it.
		allowNegativeMultipliersBox.setEnabled(enabled);
	}
}
