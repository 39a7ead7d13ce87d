/*
 * Extends the topic-count form with the LDA settings: iteration count, alpha and beta. Its rows
 * follow the topic row added by the base constructor.
 */
package edu.cmu.casos.ora.gui.mainview.topicanalysis;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class LdaParametersControl extends LsaParametersControl
{
	/**
	 * Alpha ranges from 1 to 10000, starts at 50 and steps by 10.
	 */
	private final JSpinner alpha = new JSpinner(new SpinnerNumberModel(50d, 1d, 10000d, 10d));
	/**
	 * Beta ranges from 0.0001 to 10, starts at 0.1 and steps by 0.1.
	 */
	private final JSpinner beta = new JSpinner(new SpinnerNumberModel(0.1d, 0.0001d, 10d, 0.1d));
	private final JSpinner iterations = new JSpinner(new SpinnerNumberModel(1000, 1, 10000000, 1000));
	
	public LdaParametersControl()
	{
		super();

		add("Number of iterations:", iterations);
		add("Alpha:", alpha);
		add("Beta:", beta);
	}
	
	public TopicAnalysisParameters getParameters()
	{
		TopicAnalysisParameters parameters = super.getParameters();
		// The double-valued models return Doubles, which are narrowed to float here.
		parameters.alpha = ((Double)alpha.getValue()).floatValue();
		parameters.beta = ((Double)beta.getValue()).floatValue();
		parameters.iterations =  (Integer) iterations.getValue();
		
		return parameters;
	}
}
