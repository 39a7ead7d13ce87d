/*
 * Two check boxes, both ticked by default, decide whether the summary meta-network and the
 * best-model meta-network are returned; getParameters copies them into the publish flags.
 */
package edu.cmu.casos.scm.wizard;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.scm.SCMInputParameters;

import javax.swing.JCheckBox;

public class OutputParametersPanel extends WindowUtils.VerticalBoxPanel {
	protected JCheckBox publishSummaryNetwork;
	protected JCheckBox publishBestNetwork;
	
	/**
	 * Must run before getParameters, which reads both boxes.
	 */
	public void createControls() {
		publishSummaryNetwork = new JCheckBox("Return a meta-network summarizing the model optimization", true);
		publishBestNetwork = new JCheckBox("Return a meta-network with results from the best model", true);

		alignLeft(publishSummaryNetwork);
		alignLeft(publishBestNetwork);
	}
	
	public void getParameters(SCMInputParameters parameters) {
		parameters.publishSummaryResult = publishSummaryNetwork.isSelected();
		parameters.publishBestResult = publishBestNetwork.isSelected();
	}
	
}
