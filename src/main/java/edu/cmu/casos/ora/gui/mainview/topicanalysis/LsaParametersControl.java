/*
 * Builds the LSA form, which holds one spinner for the number of topics, and builds a fresh
 * parameters object from it on each call.
 */
package edu.cmu.casos.ora.gui.mainview.topicanalysis;

import edu.cmu.casos.gui.controls.VerticalFormPanel;

import javax.swing.BorderFactory;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class LsaParametersControl extends VerticalFormPanel
{
	/**
	 * Between 2 and 1000 topics, starting at 3.
	 */
	private final JSpinner numberOfTopics = new JSpinner(new SpinnerNumberModel(3, 2, 1000, 1));
	
	public LsaParametersControl()
	{
		super(3);

		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		add("Number of topics:", numberOfTopics);
	}
	
	public TopicAnalysisParameters getParameters()
	{
		TopicAnalysisParameters parameters = new TopicAnalysisParameters();
		// Other fields keep the defaults of TopicAnalysisParameters.
		parameters.numberOfTopics =  (Integer) numberOfTopics.getValue();
		
		return parameters;
	}
}
