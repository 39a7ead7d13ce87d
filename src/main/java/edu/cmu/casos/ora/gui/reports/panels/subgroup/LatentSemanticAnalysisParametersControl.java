/*
 * Shows a short description of LSA topic membership above an embedded LsaParametersControl.
 * getParameters returns that control's parameters, and validateValues accepts any input.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.mainview.topicanalysis.LsaParametersControl;
import edu.cmu.casos.ora.gui.mainview.topicanalysis.TopicAnalysisParameters;

import java.awt.BorderLayout;

/**
 * Latent Semantic Analysis panel.
 */
public class LatentSemanticAnalysisParametersControl extends SubgroupParametersComponent<SubgroupAlgorithm> {

	/**
	 * Created with the field and placed once in the constructor; getParameters reads from this
	 * same instance.
	 */
	private LsaParametersControl control = new LsaParametersControl();

	public LatentSemanticAnalysisParametersControl() {
		super(SubgroupAlgorithm.LATENT_SEMANTIC_ANALYSIS);

		WindowUtils.VerticalBoxPanel p = new WindowUtils.VerticalBoxPanel();
		p.alignLeft("<html>Computes the membership of row node belongs to each topic group. Text analysis uses an input network of Concept x Text whose values are concept frequency.");
		p.strut(10);
		p.alignLeft(control);
		WindowUtils.setOpaqueRecursive(p, false);

		add(p, BorderLayout.NORTH);
	}

	@Override
	public boolean validateValues() {
		// Always passes; the embedded control is not checked here.
		return true;
	}

	public TopicAnalysisParameters getParameters() {
		return control.getParameters();
	}

}
