/*
 * Wizard page for subgroup reports. It holds one unimodal and one bimodal input panel, both built
 * eagerly from the enum's filtered lists, and shows the one that matches the dialog's data
 * analysis mode. onSetCurrentPanel lays the page out again on each entry and feeds the report
 * MetaMatrix to both panels. Validation, the selected-algorithm queries and the parameter-control
 * lookups each re-read the analysis mode and delegate by the same rule. ONE_MODE and MULTI_MODE go
 * to the unimodal panel, and any other mode goes to the bimodal panel. The typed getters look up a
 * parameter component by algorithm and cast it to its control class, returning null when the
 * lookup gives null.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.AbstractReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.DataSelectionPanel.AnalysisMode;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector.AlphaFogParametersControl;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector.AttributeParametersControl;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector.CliquesParametersControl;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector.ComponentsParametersControl;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector.ConcorParametersControl;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector.GirvanNewmanParametersControl;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector.JohnsonParametersControl;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector.KFogParametersControl;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector.KMeansParametersControl;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector.LatentDirichletAllocationParametersControl;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector.LatentSemanticAnalysisParametersControl;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector.LouvainParametersControl;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector.NewmanParametersControl;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.List;

public class SubgroupReportInputPanel extends AbstractReportPanel implements ActionListener {
	/**
	 * Both panels are built by field initialisers, so they exist before the constructor body and
	 * stay the same objects for the page's lifetime. Only layoutControls decides which one is
	 * attached.
	 */
	private SubgroupUnimodalInputPanel unimodalInputPanel = new SubgroupUnimodalInputPanel(SubgroupAlgorithm.getUnimodalAlgorithms());
	private SubgroupBimodalInputPanel bimodalInputPanel = new SubgroupBimodalInputPanel(SubgroupAlgorithm.getBimodalAlgorithms());

	public SubgroupReportInputPanel(OldWizardMainPanel parent, GenerateReportsDialog reportsDialog) {
		super(parent, reportsDialog);
	}

	/**
	 * Layout comes first, so the panel for the current mode is shown even when there is no report
	 * MetaMatrix. In that case neither panel is given data.
	 */
	public void onSetCurrentPanel() {
		layoutControls(getGenerateReportsDialog().getDataAnalysisMode());
		MetaMatrix mm = getGenerateReportsDialog().getReportMetaMatrix();
		if (mm == null)
			return;
		populateMetaMatrix(mm);
	}

	private void layoutControls(AnalysisMode analysisMode) {
		// Both panels are removed before one is added back, so after a mode change only the panel
		// for the new mode remains in the content panel.
		getContentPanel().remove(unimodalInputPanel);
		getContentPanel().remove(bimodalInputPanel);
		// ONE_MODE and MULTI_MODE show the unimodal panel. Every other mode, including a null
		// mode, shows the bimodal panel.
		if (analysisMode == AnalysisMode.ONE_MODE || analysisMode == AnalysisMode.MULTI_MODE || analysisMode == AnalysisMode.MULTI_MODE)
			getContentPanel().add(unimodalInputPanel, BorderLayout.CENTER);
		else
			getContentPanel().add(bimodalInputPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Validates user input in the dialog. Each panel wizard panel is responsible for
	 * verifying user input. The method returns <CODE>true</CODE> if the 
	 * user input is valid; <CODE>false</CODE> otherwise.
	 * 
	 * @return <CODE>true</CODE> if the user input is valid; <CODE>false</CODE> 
	 * otherwise.
	 */
	protected boolean validateUserInput() {
		// The mode is read again rather than remembered from the last layout. Only the panel for
		// the current mode is validated, and the hidden panel's inputs are ignored.
		AnalysisMode analysisMode = getGenerateReportsDialog().getDataAnalysisMode();
		if (analysisMode == AnalysisMode.ONE_MODE || analysisMode == AnalysisMode.MULTI_MODE)
			return unimodalInputPanel.validateUserInput();
		return bimodalInputPanel.validateUserInput();
	}

	/**
	 * Both panels are populated, not just the visible one. Whichever panel a later mode change
	 * shows has already been initialised with this MetaMatrix.
	 */
	public void populateMetaMatrix(MetaMatrix mm) {
		unimodalInputPanel.populateMetaMatrix(mm);
		bimodalInputPanel.populateMetaMatrix(mm);
	}

	/**
	 * Follows the mode rule, so the selection always comes from the panel that is currently shown.
	 */
	public List<SubgroupAlgorithm> getSelectedAlgorithms() {
		AnalysisMode analysisMode = getGenerateReportsDialog().getDataAnalysisMode();
		if (analysisMode == AnalysisMode.ONE_MODE || analysisMode == AnalysisMode.MULTI_MODE)
			return unimodalInputPanel.getSelectedAlgorithms();
		return bimodalInputPanel.getSelectedAlgorithms();
	}
	
	public List<String> getSelectedAlgorithmsAsStrings() {
		AnalysisMode analysisMode = getGenerateReportsDialog().getDataAnalysisMode();
		if (analysisMode == AnalysisMode.ONE_MODE || analysisMode == AnalysisMode.MULTI_MODE)
			return unimodalInputPanel.getSelectedAlgorithmsAsStrings();
		return bimodalInputPanel.getSelectedAlgorithmsAsStrings();
	}
	
	/**
	 * Returns the raw component from the mode-matched selector's getParametersComponent. The typed
	 * getters below null-check it and cast it. For example, KMEANS looked up in a bimodal mode
	 * goes to the bimodal selector, even though that selector's list does not contain K-Means.
	 */
	private Object getParametersControl(SubgroupAlgorithm algorithm) {
		AnalysisMode analysisMode = getGenerateReportsDialog().getDataAnalysisMode();
		if (analysisMode == AnalysisMode.ONE_MODE || analysisMode == AnalysisMode.MULTI_MODE)
			return unimodalInputPanel.getAlgorithmSelector().getParametersComponent(algorithm);
		return bimodalInputPanel.getAlgorithmSelector().getParametersComponent(algorithm);
	}
	
	/**
	 * In a bimodal mode this is the AlphaFogParametersControl that SubgroupBimodalInputPanel
	 * created with layoutBimodal. In ONE_MODE or MULTI_MODE it is whatever the unimodal selector
	 * holds for ALPHAFOG.
	 */
	public AlphaFogParametersControl getAlphafogParametersControl() {
		Object object = getParametersControl(SubgroupAlgorithm.ALPHAFOG);
		if (object == null)
			return null;
		return (AlphaFogParametersControl)object;
	}

	public ComponentsParametersControl getComponentsParametersControl() {
		Object object = getParametersControl(SubgroupAlgorithm.COMPONENTS);
		if (object == null)
			return null;
		return (ComponentsParametersControl)object;
	}
	
	public AttributeParametersControl getAttributeParametersControl() {
		Object object = getParametersControl(SubgroupAlgorithm.ATTRIBUTE);
		if (object == null)
			return null;
		return (AttributeParametersControl)object;
	}
	
	public KMeansParametersControl getKmeansParametersControl() {
		Object object = getParametersControl(SubgroupAlgorithm.KMEANS);
		if (object == null)
			return null;
		return (KMeansParametersControl)object;
	}

	/**
	 * CONCOR is in both lists, so the control returned depends on the mode. In a bimodal mode it
	 * is the bimodal-laid-out control.
	 */
	public ConcorParametersControl getConcorParametersControl() {
		Object object = getParametersControl(SubgroupAlgorithm.CONCOR);
		if (object == null)
			return null;
		return (ConcorParametersControl)object;
	}

	public GirvanNewmanParametersControl getGirvanNewmanParametersControl() {
		Object object = getParametersControl(SubgroupAlgorithm.GIRVAN_NEWMAN);
		if (object == null)
			return null;
		return (GirvanNewmanParametersControl)object;
	}
	
	/**
	 * Unlike the other getters, this ignores the analysis mode and always reads the unimodal
	 * panel's transformParametersControl field directly.
	 */
	public SubgroupTransformParametersControl getTransformParametersControl() {
		return unimodalInputPanel.transformParametersControl;
	}

	public NewmanParametersControl getNewmanParametersControl() {
		Object object = getParametersControl(SubgroupAlgorithm.NEWMAN);
		if (object == null)
			return null;
		return (NewmanParametersControl)object;
	}

	public LouvainParametersControl getLouvainParametersControl() {
		Object object = getParametersControl(SubgroupAlgorithm.LOUVAIN);
		if (object == null)
			return null;
		return (LouvainParametersControl)object;
	}

	public CliquesParametersControl getCliquesParametersControl() {
		Object object = getParametersControl(SubgroupAlgorithm.CLIQUES);
		if (object == null)
			return null;
		return (CliquesParametersControl)object;
	}
	
	public JohnsonParametersControl getJohnsonParametersControl() {
		Object object = getParametersControl(SubgroupAlgorithm.JOHNSON);
		if (object == null)
			return null;
		return (JohnsonParametersControl)object;
	}
	
	public KFogParametersControl getKfogParametersControl() {
		Object object = getParametersControl(SubgroupAlgorithm.KFOG);
		if (object == null)
			return null;
		return (KFogParametersControl)object;
	}

	/**
	 * LSA is bimodal only in the enum. A lookup in ONE_MODE or MULTI_MODE therefore asks the
	 * unimodal selector, whose list lacks this algorithm.
	 */
	public LatentSemanticAnalysisParametersControl getLatentSemanticAnalysisParametersControl() {
		Object object = getParametersControl(SubgroupAlgorithm.LATENT_SEMANTIC_ANALYSIS);
		if (object == null)
			return null;
		return (LatentSemanticAnalysisParametersControl)object;
	}

	/**
	 * LDA, like LSA, appears only in the bimodal list, so the same mode dependence applies here.
	 */
	public LatentDirichletAllocationParametersControl getLatentDirichletAllocationParametersControl() {
		Object object = getParametersControl(SubgroupAlgorithm.LATENT_DIRICHLET_ALLOCATION);
		if (object == null)
			return null;
		return (LatentDirichletAllocationParametersControl)object;
	}
}
