/*
 * Holds the algorithm choice as two tabs, LSA and LDA; the selected tab decides which algorithm
 * runs, and each tab builds a fresh TopicAnalysisParameters from its spinners. The LDA panel
 * extends the LSA panel, so it shows the topic count first and then adds its own fields.
 */
package edu.cmu.casos.OraUI.mainview.topicAnalysis;

import edu.cmu.casos.Utils.VerticalFormPanel;

import javax.swing.BorderFactory;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;

public class ParametersTabControl extends JTabbedPane {

	LsaParametersControl lsa = new LsaParametersControl();
	LdaParametersControl lda = new LdaParametersControl();

	public ParametersTabControl() {
		super();
		
		addTab("Latent Semantic Analysis", lsa);
		addTab("Latent Dirichlet Allocation", lda);
	}

	/**
	 * Only one tab is selected at a time, so at most one of isSelectedLsa and isSelectedLda is
	 * true.
	 */
	public boolean isSelectedLsa() {
		return this.getSelectedComponent() == lsa;
	}
	public TopicAnalysisParameters getLsaParameters() {
		return lsa.getParameters();
	}

	public boolean isSelectedLda() {
		return this.getSelectedComponent() == lda;
	}
	public TopicAnalysisParameters getLdaParameters() {
		return lda.getParameters();
	}


	class LdaParametersControl extends LsaParametersControl {
		private final JSpinner beta = new JSpinner(new SpinnerNumberModel(0.1, 0.0001, 10.0, 0.1));
		private final JSpinner iterations = new JSpinner(new SpinnerNumberModel(1000, 1, 10000000, 1000));
		private final JSpinner stepSize = new JSpinner(new SpinnerNumberModel(100, 1, 10000000, 100));

		public LdaParametersControl() {
			super();

			add("Number of iterations:", iterations);
			add("Step size:", stepSize);
			add("Beta:", beta);
		}

		@Override
		public TopicAnalysisParameters getParameters() {
			// Starts from the inherited topic count, then overwrites the LDA-only fields; beta's
			// spinner yields a Double, which is narrowed here to float, for example 0.1 from the
			// default.
			TopicAnalysisParameters parameters = super.getParameters();
			parameters.beta = ((Double)beta.getValue()).floatValue();
			parameters.iterations = (Integer)iterations.getValue();
			parameters.stepSize = (Integer)stepSize.getValue();
			return parameters;
		}
	}

	class LsaParametersControl extends VerticalFormPanel{
		/**
		 * At least two topics, default 3, up to 1000.
		 */
		private final JSpinner numberOfTopics = new JSpinner(new SpinnerNumberModel(3, 2, 1000, 1));

		public LsaParametersControl() {
			super(3);
			super.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

			add("Number of topics:", numberOfTopics);
		}

		public TopicAnalysisParameters getParameters() {
			TopicAnalysisParameters parameters = new TopicAnalysisParameters();
			parameters.numberOfTopics = (Integer)numberOfTopics.getValue();
			return parameters;
		}
	}
}
