/*
 * The "Algorithms" wizard page keeps three algorithm panels, one for each algorithm set (unimodal,
 * bimodal, bimodal attributes-only). At any time it shows the one that matches the analysis mode
 * taken from the data panel. lazyInitialize must run before updatePanel, because that is where the
 * three panels are created. updatePanel reads the mode again, swaps in the matching panel and
 * hands the current nodesets and graphs to all three panels. Every getter for a parameters control
 * looks up the panel for the current mode and casts what its selector returns to that algorithm's
 * control class.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.reports.panels.SelectDataPage;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;

import java.awt.BorderLayout;
import java.util.List;

public class SubgroupReportAlgorithmPage extends PageListPanel.Page {

	/**
	 * Source of the analysis mode, the first meta-matrix and the grouping nodesets and graphs.
	 */
	private final SubgroupReportDataPanel subgroupDataPanel;
	private final OraMeasuresModel oraMeasuresModel;
	/**
	 * The three panels stay null until lazyInitialize runs.
	 */
	private SubgroupAlgorithmPanel unimodalInputPanel;
	private SubgroupAlgorithmPanel bimodalInputPanel;
	private SubgroupAlgorithmPanel bimodalAttributesOnlyInputPanel;
	/**
	 * ONE_MODE until the first updatePanel, so before then the getters use the unimodal panel.
	 */
	private SelectDataPage.AnalysisMode analysisMode = SelectDataPage.AnalysisMode.ONE_MODE;

	public SubgroupReportAlgorithmPage(SubgroupReportDataPanel subgroupDataPanel, OraMeasuresModel oraMeasuresModel) {
		super("Algorithms");
		this.oraMeasuresModel = oraMeasuresModel;
		this.subgroupDataPanel = subgroupDataPanel;
	}

	/**
	 * Builds each panel from the matching filtered array, with 19, 9 and 4 algorithms under the
	 * current enum flags.
	 */
	public void lazyInitialize() {
		super.lazyInitialize();
		setLayout(new BorderLayout(0, 10));
		unimodalInputPanel = new SubgroupAlgorithmPanel(oraMeasuresModel, SubgroupAlgorithm.getUnimodalAlgorithms());
		bimodalInputPanel = new SubgroupAlgorithmPanel(oraMeasuresModel, SubgroupAlgorithm.getBimodalAlgorithms());
		bimodalAttributesOnlyInputPanel = new SubgroupAlgorithmPanel(oraMeasuresModel, SubgroupAlgorithm.getBimodalAttributesOnlyAlgorithms());
	}

	/**
	 * The null checks cover a release that comes before lazyInitialize has created the panels.
	 */
	public void release(){
		if (unimodalInputPanel!=null) {
			unimodalInputPanel.reset();
		}
		if (bimodalInputPanel!=null) {
			bimodalInputPanel.reset();
		}
		if (bimodalAttributesOnlyInputPanel!=null) {
			bimodalAttributesOnlyInputPanel.reset();
		}
	}

	/**
	 * The mode is computed and the layout is swapped even when there is no meta-matrix yet. Only
	 * the data hand-off is skipped then.
	 */
	public void updatePanel(){
		analysisMode = subgroupDataPanel.computeAnalysisMode();
		layoutControls(analysisMode);
		if( subgroupDataPanel.getFirstMetaMatrix() == null ) {
			return;
		}

		populateMetaMatrix(analysisMode, subgroupDataPanel.getGroupingNodesets(), subgroupDataPanel.getGroupingGraphs() );
	}

	public SelectDataPage.AnalysisMode getAnalysisMode(){ return analysisMode; }
	/**
	 * All three panels are removed first, so that only the panel for the current mode is left in
	 * CENTER. For example, a change from ONE_MODE to TWO_MODE takes out the unimodal panel and
	 * puts in the bimodal one.
	 */
	private void layoutControls(SelectDataPage.AnalysisMode analysisMode) {

		// Remove old portions of user interface
		remove(unimodalInputPanel);
		remove(bimodalInputPanel);
		remove(bimodalAttributesOnlyInputPanel);

		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.alignLeft("<html>Select the grouping algorithms and specify the parameters.");
		add(panel, BorderLayout.NORTH);

		add(getAlgorithmPanel(), BorderLayout.CENTER);
	}

	/**
	 * Validates only the panel shown for the current mode.
	 */
	public boolean validateUserInput( ) {

		return getAlgorithmPanel().validateUserInput();
	}

	/**
	 * All three panels get the data, not only the visible one, so each holds the latest nodesets
	 * and graphs.
	 */
	public void populateMetaMatrix(SelectDataPage.AnalysisMode analysisMode,
		List<Nodeset> nodesets, List<Graph> graphs ) {

		unimodalInputPanel.populateMetaMatrix(analysisMode, nodesets, graphs );
		bimodalInputPanel.populateMetaMatrix(analysisMode, nodesets, graphs );
		bimodalAttributesOnlyInputPanel.populateMetaMatrix(analysisMode, nodesets, graphs );
	}

	public List<SubgroupAlgorithm> getSelectedAlgorithms() {
		return getAlgorithmPanel().getSelectedAlgorithms();
	}

	public List<String> getSelectedAlgorithmsAsStrings() {
		return getAlgorithmPanel().getSelectedAlgorithmsAsStrings();
	}

	/**
	 * Looks only in the current mode's panel. The same algorithm in another mode's panel has a
	 * separate control.
	 */
	private Object getParametersControl(SubgroupAlgorithm algorithm) {
		return getAlgorithmPanel().getAlgorithmSelector().getParametersComponent(algorithm);
	}

	/**
	 * MULTI_MODE shares the unimodal panel with ONE_MODE. The trailing null is returned only for a
	 * mode value without a case here.
	 */
	private SubgroupAlgorithmPanel getAlgorithmPanel() {
		switch (analysisMode) {
			case MULTI_MODE:
			case ONE_MODE:
				return unimodalInputPanel;
			case TWO_MODE:
				return bimodalInputPanel;
			case TWO_MODE_ATTRIBUTES_ONLY:
				return bimodalAttributesOnlyInputPanel;
		}
		return null;
	}

	public AlphaFogParametersControl getAlphafogParametersControl() {
		return ((AlphaFogParametersControl)getParametersControl(SubgroupAlgorithm.ALPHAFOG));
	}
	public ComponentsParametersControl getComponentsParametersControl() {
		return ((ComponentsParametersControl)getParametersControl(SubgroupAlgorithm.COMPONENTS));
	}
	public AttributeParametersControl getAttributeParametersControl() {
		return ((AttributeParametersControl)getParametersControl(SubgroupAlgorithm.ATTRIBUTE));
	}
	public KMeansParametersControl getKmeansParametersControl() {
		return ((KMeansParametersControl)getParametersControl(SubgroupAlgorithm.KMEANS));
	}
	public SpectralAnalysisParametersControl getSpectralAnalysisParametersControl() {
		return ((SpectralAnalysisParametersControl)getParametersControl(SubgroupAlgorithm.SPECTRAL_ANALYSIS));
	}
	public ConcorParametersControl getConcorParametersControl() {
		return ((ConcorParametersControl)getParametersControl(SubgroupAlgorithm.CONCOR));
	}
	public GirvanNewmanParametersControl getGirvanNewmanParametersControl() {
		return ((GirvanNewmanParametersControl)getParametersControl(SubgroupAlgorithm.GIRVAN_NEWMAN));
	}
	/**
	 * Unlike the other getters, this builds a new control on every call and does not look anything
	 * up in a selector.
	 */
	public SubgroupTransformParametersControl getTransformParametersControl() {
		return new SubgroupTransformParametersControl();
	}
	public NewmanParametersControl getNewmanParametersControl() {
		return ((NewmanParametersControl)getParametersControl(SubgroupAlgorithm.NEWMAN));
	}
	public LouvainParametersControl getLouvainParametersControl() {
		return ((LouvainParametersControl)getParametersControl(SubgroupAlgorithm.LOUVAIN));
	}

	public LeidenParametersControl getLeidenParametersControl() {
		return (LeidenParametersControl) getParametersControl(SubgroupAlgorithm.LEIDEN);
	}

	public CoClusterParametersControl getCoClusterParametersControl() {
		return ((CoClusterParametersControl)getParametersControl(SubgroupAlgorithm.CO_CLUSTER));
	}
	public JohnsonParametersControl getJohnsonParametersControl() {
		return ((JohnsonParametersControl)getParametersControl(SubgroupAlgorithm.JOHNSON));
	}
	public KFogParametersControl getKfogParametersControl() {
		return ((KFogParametersControl)getParametersControl(SubgroupAlgorithm.KFOG));
	}
	public LatentSemanticAnalysisParametersControl getLatentSemanticAnalysisParametersControl() {
		return ((LatentSemanticAnalysisParametersControl)getParametersControl(SubgroupAlgorithm.LATENT_SEMANTIC_ANALYSIS));
	}
	public LatentDirichletAllocationParametersControl getLatentDirichletAllocationParametersControl() {
		return ((LatentDirichletAllocationParametersControl)getParametersControl(SubgroupAlgorithm.LATENT_DIRICHLET_ALLOCATION));
	}
	public GraphPatternAlgorithmParametersControl getPatternsParametersControl() {
		return ((GraphPatternAlgorithmParametersControl)getParametersControl(SubgroupAlgorithm.GRAPH_PATTERNS));
	}
	public KCoresParametersControl getKCoresParametersControl() {
		return ((KCoresParametersControl)getParametersControl(SubgroupAlgorithm.K_CORES));
	}
	public DenseSubgraphsParametersControl getDenseSubgraphsControl() {
		return ((DenseSubgraphsParametersControl)getParametersControl(SubgroupAlgorithm.DENSE_SUBGRAPHS));
	}
	/**
	 * Taken from the current panel's list selector, which, unlike the tab selector, has a case for
	 * NEAREST_NEIGHBOR.
	 */
	public NearestNeighborParametersControl getNearestNeighborParametersControl() {
		return ((NearestNeighborParametersControl)getParametersControl(SubgroupAlgorithm.NEAREST_NEIGHBOR));
	}
}
