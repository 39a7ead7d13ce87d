package edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.AlgorithmTabComponent;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

/**
 * GUI panel to select subgroup algorithm and parameters for two-mode data
 *
 */
public class SubgroupBimodalInputPanel extends JPanel {

	/** The algorithm selector. */
	private final SubgroupAlgorithmSelector algorithmSelector;
	
    /**
	 * Instantiates a new subgroup bimodal input panel.
	 *
	 * @param algorithms the algorithms
	 */
	public SubgroupBimodalInputPanel(SubgroupAlgorithm[] algorithms) {
		// The anonymous subclass gives two-mode layouts to the algorithms that have them; every
		// other key keeps the default control.
		algorithmSelector = new SubgroupAlgorithmSelector(algorithms) {
		   
		   /* (non-Javadoc)
 * @see edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector#createControl(java.lang.Enum)
 */
@Override
		   public AlgorithmTabComponent<SubgroupAlgorithm>.AbstractParametersComponent createControl(SubgroupAlgorithm key) {
		      switch (key) {
		         case CONCOR:
		            ConcorParametersControl concorParametersControl = new ConcorParametersControl();
		            // The bimodal layout is applied here, before the control is returned; any
		            // control added to the bimodal list that needs a two-mode layout must get its
		            // own case here.
		            concorParametersControl.layoutBimodal();
		            return concorParametersControl;
		            
		         case KFOG:
		            KFogParametersControl kfogParametersControl = new KFogParametersControl();
                     kfogParametersControl.layoutBimodal();
                     return kfogParametersControl;
                     
		         case ALPHAFOG:
		             AlphaFogParametersControl alphaFogParametersControl = new AlphaFogParametersControl();
		             alphaFogParametersControl.layoutBimodal();
		             return alphaFogParametersControl;

		         // Bimodal algorithms without a case here, such as LSA and LDA, fall back to the
		         // selector's default control.
		         default:
		            return super.createControl(key);
		      }
		   }
		};
		// Must run after the selector is assigned, since layoutControls calls initUI on it and
		// adds it to the panel.
		layoutControls();
	}
	
	/**
	 * Validate user input.
	 *
	 * @return true, if successful
	 */
	protected boolean validateUserInput() {
		return algorithmSelector.validateParameters();
	}
	
	/**
	 * Gets the algorithm selector.
	 *
	 * @return the algorithm selector
	 */
	public SubgroupAlgorithmSelector getAlgorithmSelector() {
	   return algorithmSelector;
	}
	
	/**
	 * Populate meta matrix.
	 *
	 * @param mm the mm
	 */
	public void populateMetaMatrix(MetaMatrix mm){
	   // This only passes the meta-network on; what the selector fills from it is up to the
	   // selector.
	   algorithmSelector.initialize(mm);
	}
	
	/**
	 * Layout controls.
	 */
	private void layoutControls() {
		setLayout(new BorderLayout());
		
		// initUI runs before the selector is added to the box panel, so it is built before it is
		// placed.
		algorithmSelector.initUI();
		
		final WindowUtils.VerticalBoxPanel controls = new WindowUtils.VerticalBoxPanel();
		controls.alignLeft("<html>Select one or more grouping algorithms:");
		controls.strut(5);
		controls.alignLeft(algorithmSelector);

		add(controls, BorderLayout.CENTER);
	}
	
	/**
	 * Gets the selected algorithms.
	 *
	 * @return the selected algorithms
	 */
	public List<SubgroupAlgorithm> getSelectedAlgorithms() {
		return algorithmSelector.getSelectedAlgorithms();
	}

	   /**
    	 * Gets the selected algorithms as strings.
    	 *
    	 * @return the selected algorithms as strings
    	 */
    	public List<String> getSelectedAlgorithmsAsStrings() {
	        return  algorithmSelector.getSelectedAlgorithmsAsStrings();
	    }
}
