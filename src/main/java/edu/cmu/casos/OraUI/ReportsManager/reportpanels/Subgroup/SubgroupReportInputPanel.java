package edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.AbstractReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.DataSelectionPanel.AnalysisMode;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.SubgroupTransformParametersControl;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * GUI panel for selecting subgroup algorithm and parameters.
 *
 */
public class SubgroupReportInputPanel extends AbstractReportPanel implements ActionListener {

    /** The unimodal input panel. */
    private SubgroupUnimodalInputPanel unimodalInputPanel = new SubgroupUnimodalInputPanel(SubgroupAlgorithm.getUnimodalAlgorithms());
    
    /** The bimodal input panel. */
    private SubgroupBimodalInputPanel bimodalInputPanel = new SubgroupBimodalInputPanel(SubgroupAlgorithm.getBimodalAlgorithms());

    /** The analysis mode. */
    private AnalysisMode analysisMode = AnalysisMode.ONE_MODE;

    /**
     * Instantiates a new subgroup report input panel.
     *
     * @param wizard the wizard
     * @param gr the gr
     */
    public SubgroupReportInputPanel(OldWizardMainPanel wizard, GenerateReportsDialog gr) {
        super(wizard, gr);
    }
    
    /**
     * Called when panel is put up on jwizard stack.
     * Determine analysis mode and layout the control panel (bipartite versus unipartite)
     */
    @Override
    public void onSetCurrentPanel() {
        // The mode is computed first because layoutControls and every getter below branch on the
        // analysisMode field.
        computeAnalysisMode();
        layoutControls(analysisMode);
        
        // With no report meta-network the layout is still switched, but the selectors keep
        // whatever they were last populated with.
        final MetaMatrix reportMetaMatrix = getGenerateReportsDialog().getReportMetaMatrix();
        if (reportMetaMatrix == null) {
            return;
        }
        populateMetaMatrix(reportMetaMatrix);
    }
    
    /**
     * Gets the analysis mode.
     *
     * @return the analysis mode
     */
    public AnalysisMode getAnalysisMode() {
        return analysisMode;
    }

    /**
     * Decide based on the category of set chosen in the two set selector in the page of metamatrix element selectors 
     * whether this is considered a unipartite or bipartite dataset.
     */
    private void computeAnalysisMode() {
    	// Copied into sets so the comparison ignores order and duplicates; e.g. lists [A, B] and
    	// [B, A, A] give equal sets and so one-mode.
    	final Set<Nodeset> nodesets = new HashSet<Nodeset>(getGenerateReportsDialog().getNodesetsToAnalyze());
    	final Set<Nodeset> incidentNodesets = new HashSet<Nodeset>(getGenerateReportsDialog().getIncidentNodesetsToAnalysis());
    	
		// Creating a meta-network forces one-mode whatever nodesets were chosen.
		if (getGenerateReportsDialog().isCreateMetaMatrix()) {
    		analysisMode = AnalysisMode.ONE_MODE;
    	} else if (nodesets.containsAll(incidentNodesets) && incidentNodesets.containsAll(nodesets)){
    		analysisMode = AnalysisMode.ONE_MODE;
    	} else {
    		analysisMode = AnalysisMode.TWO_MODE;
    	}
    }

    /**
     * Does proper initialization of main control panel depending on analysis mode.
     *
     * @param analysisMode the analysis mode
     */
    private void layoutControls(AnalysisMode analysisMode) {
        // Both panels are removed first so repeated visits never leave both in CENTER; removing
        // one that is absent does nothing.
        getContentPanel().remove(unimodalInputPanel);
        getContentPanel().remove(bimodalInputPanel);
        
        // MULTI_MODE is handled like ONE_MODE here and in every branch below; computeAnalysisMode
        // itself never sets it, only its initial ONE_MODE or TWO_MODE.
        if (analysisMode == AnalysisMode.ONE_MODE || analysisMode == AnalysisMode.MULTI_MODE) {
        	getContentPanel().add(unimodalInputPanel, BorderLayout.CENTER);
        } else {
            getContentPanel().add(bimodalInputPanel, BorderLayout.CENTER);
        } 
    }

    /* (non-Javadoc)
 * @see edu.cmu.casos.OraUI.ReportsManager.reportpanels.AbstractReportPanel#validateUserInput()
 */
@Override
    protected boolean validateUserInput() {
       if (analysisMode == AnalysisMode.ONE_MODE || analysisMode == AnalysisMode.MULTI_MODE) {
          return unimodalInputPanel.validateUserInput();
       }else {
          return bimodalInputPanel.validateUserInput();
       }
    }
    
    /**
     * Populate meta matrix.
     *
     * @param mm the mm
     */
    public void populateMetaMatrix(MetaMatrix mm) {
       // Both panels are populated whatever the mode, so switching mode on a later visit finds
       // either one already filled from the same meta-network.
       unimodalInputPanel.populateMetaMatrix(mm);
       bimodalInputPanel.populateMetaMatrix(mm);
    }

    /**
     * Gets the selected algorithms.
     *
     * @return the selected algorithms
     */
    public List<SubgroupAlgorithm> getSelectedAlgorithms() {
        if (analysisMode == AnalysisMode.ONE_MODE || analysisMode == AnalysisMode.MULTI_MODE) {
            return unimodalInputPanel.getSelectedAlgorithms();
        }else {
            return bimodalInputPanel.getSelectedAlgorithms();
        } 
    }

    /**
     * Gets the selected algorithms as strings.
     *
     * @return the selected algorithms as strings
     */
    public List<String> getSelectedAlgorithmsAsStrings() {
        if (analysisMode == AnalysisMode.ONE_MODE || analysisMode == AnalysisMode.MULTI_MODE) {
            return unimodalInputPanel.getSelectedAlgorithmsAsStrings();
        }else {
            return bimodalInputPanel.getSelectedAlgorithmsAsStrings();
        } 
    }

   /**
	 * Gets the parameters control.
	 *
	 * @param key the key
	 * @return the parameters control
	 */
	private Object getParametersControl(SubgroupAlgorithm key) {
      // The lookup follows the current mode, so asking for an algorithm that is not in that mode's
      // list goes to a selector that does not offer it.
      if (analysisMode == AnalysisMode.ONE_MODE || analysisMode == AnalysisMode.MULTI_MODE) {
         return unimodalInputPanel.getAlgorithmSelector().getParametersComponent(key);
      }else {
         return bimodalInputPanel.getAlgorithmSelector().getParametersComponent(key);
      }
   }

   /**
    * Gets the alphafog parameters control.
    *
    * @return the alphafog parameters control
    */
   public SubgroupAlgorithmSelector.AlphaFogParametersControl getAlphafogParametersControl() {
      Object c = getParametersControl(SubgroupAlgorithm.ALPHAFOG);
      if (c == null) return null;
      // The cast holds only as long as the selector maps each key to this control class; the null
      // check only passes on the null from the lookup.
      return (SubgroupAlgorithmSelector.AlphaFogParametersControl) c;
   }
   
   /**
    * Gets the components parameters control.
    *
    * @return the components parameters control
    */
   public SubgroupAlgorithmSelector.ComponentsParametersControl getComponentsParametersControl() {
     Object c = getParametersControl(SubgroupAlgorithm.COMPONENTS);
     if (c == null) return null;
     return (SubgroupAlgorithmSelector.ComponentsParametersControl)c;
   }

   /**
    * Gets the attribute parameters control.
    *
    * @return the attribute parameters control
    */
   public SubgroupAlgorithmSelector.AttributeParametersControl getAttributeParametersControl() {
      Object c = getParametersControl(SubgroupAlgorithm.ATTRIBUTE);
      if (c == null) return null;
      return (SubgroupAlgorithmSelector.AttributeParametersControl) c;
   }

   /**
    * Gets the kmeans parameters control.
    *
    * @return the kmeans parameters control
    */
   public SubgroupAlgorithmSelector.KMeansParametersControl getKmeansParametersControl() {
      Object c = getParametersControl(SubgroupAlgorithm.KMEANS);
      if (c == null) return null;
      return (SubgroupAlgorithmSelector.KMeansParametersControl) c;
   }

   /**
    * Gets the concor parameters control.
    *
    * @return the concor parameters control
    */
   public SubgroupAlgorithmSelector.ConcorParametersControl getConcorParametersControl() {
      Object c = getParametersControl(SubgroupAlgorithm.CONCOR);
      if (c == null) return null;
      return (SubgroupAlgorithmSelector.ConcorParametersControl) c;
   }
   
   /**
    * Gets the girvan newman parameters control.
    *
    * @return the girvan newman parameters control
    */
   public SubgroupAlgorithmSelector.GirvanNewmanParametersControl getGirvanNewmanParametersControl() {
      Object c = getParametersControl(SubgroupAlgorithm.GIRVAN_NEWMAN);
      if (c == null) return null;
      return (SubgroupAlgorithmSelector.GirvanNewmanParametersControl)c;
   }

   /**
    * Gets the transform parameters control.
    *
    * @return the transform parameters control
    */
   public SubgroupTransformParametersControl  getTransformParametersControl() {
	   // Always read from the unimodal panel, whatever the analysis mode.
	   return unimodalInputPanel.transformParametersControl;
   }  

   /**
    * Gets the newman parameters control.
    *
    * @return the newman parameters control
    */
   public SubgroupAlgorithmSelector.NewmanParametersControl getNewmanParametersControl() {
      Object c = getParametersControl(SubgroupAlgorithm.NEWMAN);
      if (c == null) return null;
      return (SubgroupAlgorithmSelector.NewmanParametersControl)c;
   }
   
   /**
    * Gets the louvain parameters control.
    *
    * @return the louvain parameters control
    */
   public SubgroupAlgorithmSelector.LouvainParametersControl getLouvainParametersControl() {
      Object c = getParametersControl(SubgroupAlgorithm.LOUVAIN);
      if (c == null) return null;
      return (SubgroupAlgorithmSelector.LouvainParametersControl)c;
   }

   /**
    * Gets the johnson parameters control.
    *
    * @return the johnson parameters control
    */
   public SubgroupAlgorithmSelector.JohnsonParametersControl getJohnsonParametersControl() {
      Object c = getParametersControl(SubgroupAlgorithm.JOHNSON);
      if (c == null) return null;
      return (SubgroupAlgorithmSelector.JohnsonParametersControl)c;
   }

   /**
    * Gets the kfog parameters control.
    *
    * @return the kfog parameters control
    */
   public SubgroupAlgorithmSelector.KFogParametersControl getKfogParametersControl() {
      Object c = getParametersControl(SubgroupAlgorithm.KFOG);
      if (c == null) return null;
      return (SubgroupAlgorithmSelector.KFogParametersControl)c;
   }

   /**
	 * Gets the latent semantic analysis parameters control.
	 *
	 * @return the latent semantic analysis parameters control
	 */
	public SubgroupAlgorithmSelector.LatentSemanticAnalysisParametersControl getLatentSemanticAnalysisParametersControl() {
		Object c = getParametersControl(SubgroupAlgorithm.LATENT_SEMANTIC_ANALYSIS);
		  if (c == null) return null;
		   return (SubgroupAlgorithmSelector.LatentSemanticAnalysisParametersControl)c;
	}

	/**
	 * Gets the latent dirichlet allocation parameter control.
	 *
	 * @return the latent dirichlet allocation parameters control
	 */
	public SubgroupAlgorithmSelector.LatentDirichletAllocationParametersControl getLatentDirichletAllocationParametersControl() {
	      Object c = getParametersControl(SubgroupAlgorithm.LATENT_DIRICHLET_ALLOCATION);
	      if (c == null) return null;
	      return (SubgroupAlgorithmSelector.LatentDirichletAllocationParametersControl)c;
	   }
	
	/**
 * Gets the patterns parameters control.
 *
 * @return the patterns parameters control
 */
public SubgroupAlgorithmSelector.GraphPatternAlgorithmParametersControl getPatternsParametersControl()
	{
		// GRAPH_PATTERNS is unimodal only, so in two-mode this lookup goes to the bimodal
		// selector, which does not list it.
		Object c = getParametersControl(SubgroupAlgorithm.GRAPH_PATTERNS);
		if (c == null) return null;
		return (SubgroupAlgorithmSelector.GraphPatternAlgorithmParametersControl)c;
	}

}
