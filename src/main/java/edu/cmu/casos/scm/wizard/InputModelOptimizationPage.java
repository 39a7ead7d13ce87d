/*
 * Wraps InputModelOptimizationPanel as the wizard page titled "Model and Optimization", forwarding
 * validation and parameter collection to it.
 */
package edu.cmu.casos.scm.wizard;

import edu.cmu.casos.scm.SCMInputParameters;

import javax.swing.JPanel;

public class InputModelOptimizationPage extends AbstractPage {
	/**
	 * Set by createContentPanel; both delegating methods need it set first.
	 */
	private InputModelOptimizationPanel panel;
	
	public InputModelOptimizationPage(SCMPagelistDialog wiz) {
		super(wiz, "Model and Optimization");
	}
	
	@Override
	protected JPanel createContentPanel() {
		panel = new InputModelOptimizationPanel();
		return panel;
	}
	
	@Override
	public boolean validateControlState() {
		return panel.validateControlState();
	}

	public void getParameters(SCMInputParameters inputParameters) {
		panel.getParameters(inputParameters);
	}

}
