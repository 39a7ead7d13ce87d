/*
 * Shows a short description of LDA topic grouping above an embedded LdaParametersControl.
 * getParameters returns that control's parameters, and validateValues accepts any input.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.mainview.topicanalysis.LdaParametersControl;
import edu.cmu.casos.ora.gui.mainview.topicanalysis.TopicAnalysisParameters;

import java.awt.BorderLayout;

public class LatentDirichletAllocationParametersControl extends SubgroupParametersComponent<SubgroupAlgorithm> {

	/**
	 * Created with the field and placed once in the constructor; getParameters reads from this
	 * same instance.
	 */
	private LdaParametersControl control = new LdaParametersControl();

	public LatentDirichletAllocationParametersControl() {
		super(SubgroupAlgorithm.LATENT_DIRICHLET_ALLOCATION);

		WindowUtils.VerticalBoxPanel p = new WindowUtils.VerticalBoxPanel();
		p.alignLeft("<html>Computes the probability (e.g. amount) each row node belongs to each topic group. Text analysis uses an input network of Concept x Text whose values are concept frequency.");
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
