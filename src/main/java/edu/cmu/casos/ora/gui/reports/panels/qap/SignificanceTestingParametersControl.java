package edu.cmu.casos.ora.gui.reports.panels.qap;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.reports.panels.components.RandomGeneratorSeedPanel;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 *  Used to configure significance testing parameters:
 *      - Number of permutations for the correlation test
 *      - Random number generator seed
 */
class SignificanceTestingParametersControl extends RandomGeneratorSeedPanel {
	/**
	 * Stores the user selection of number of permutations to use in the correlation test.
	 *  - Default value is 1,000
	 *  - Minimum value is 1
	 *  - Maximum value is 500,000
	 *  - Step is 10
	 */
	public JSpinner numberOfPermutationsField;
	
	/**
	 * <code>SignificanceTestingParametersControl</code> constructor to generate
	 * the GUI controls.
	 */
	public SignificanceTestingParametersControl() {
		// The subclass override of initialize runs from the constructor, and it calls
		// super.initialize so the seed controls are laid out first.
		initialize();
		
	}
	
	/**
	 * Generate the controls
	 */
	@Override
	public void initialize() {
		super.initialize();
		
		// Default 1000, minimum 1, maximum 500000, step 10; the minimum of 1 means a zero count
		// can never be entered.
		numberOfPermutationsField = new JSpinner(new SpinnerNumberModel(1000,1,500000,10));
		
		strut(5);
		// Added below a 5 pixel strut, after the seed controls built by super.initialize.
		alignLeft("Number of permutations:", 3, WindowUtils.wrapLeft(numberOfPermutationsField));
	}
}
