/*
 * Lays out a two-step input panel for unimodal subgroup detection, with network transformation
 * options on top and a tabbed algorithm selector in a scroll pane below. The selector is
 * subclassed inline so KFOG and ALPHAFOG get their unimodal parameter layouts, while every other
 * algorithm goes to the selector's own createControl. Validation, MetaMatrix loading and selection
 * queries are passed on to the selector.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.SubgroupTransformParametersControl;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

@SuppressWarnings("serial")
public class SubgroupUnimodalInputPanel extends JPanel {

	/**select unimodal algorithms to compute subgroups*/
	private final SubgroupAlgorithmSelector algorithmSelector;

	/**
	 * Replaced by a new instance in layoutControls, and only that second instance is placed on
	 * screen, so read this field after construction.
	 */
	public SubgroupTransformParametersControl transformParametersControl = new SubgroupTransformParametersControl();

	public SubgroupUnimodalInputPanel(SubgroupAlgorithm[]algs) {
		this.algorithmSelector = new SubgroupAlgorithmSelector(algs) {
			@Override
			public AbstractParametersComponent createControl(SubgroupAlgorithm algorithm) {
				switch(algorithm){
				case KFOG:
					KFogParametersControl kFogControl = new KFogParametersControl();
					kFogControl.layoutUnimodal();
					return kFogControl;
				case ALPHAFOG:
					AlphaFogParametersControl alphaFogControl = new AlphaFogParametersControl();
					alphaFogControl.layoutUnimodal();
					return alphaFogControl;
				default:
					return super.createControl(algorithm);
				}
			}
		};
		// Must come after the selector is assigned, since layoutControls calls its initUI.
		layoutControls();
	}
	
	protected boolean validateUserInput(){  
		return algorithmSelector.validateParameters();
	}
	
	public SubgroupAlgorithmSelector getAlgorithmSelector(){
		return(this.algorithmSelector);
	}

	/**
	 * Hands the MetaMatrix to every parameters panel; those panels exist because initUI already
	 * ran in the constructor.
	 */
	public void populateMetaMatrix(MetaMatrix metaMatrix) {
		algorithmSelector.initialize(metaMatrix);
	}

	private void layoutControls() {
		this.setLayout(new BorderLayout(0, 5));
		{
			WindowUtils.VerticalBoxPanel v = new WindowUtils.VerticalBoxPanel();
			v.alignLeft("<html><b>Step 1:</b> Select the network transformations to apply:");
			v.strut(5);
			transformParametersControl = new SubgroupTransformParametersControl();
			v.indentLeft(transformParametersControl, 10);
			v.strut(5);

			this.add(v, BorderLayout.NORTH);
		}
		{
			algorithmSelector.initUI();
			WindowUtils.VerticalBoxPanel v = new WindowUtils.VerticalBoxPanel();
			v.alignLeft("<html><b>Step 2:</b> Select one or more grouping algorithms:");
			v.strut(5);
			v.alignLeft(new JScrollPane(algorithmSelector));
			this.add(v, BorderLayout.CENTER);
		}
	}

	public List<SubgroupAlgorithm> getSelectedAlgorithms(){
		return algorithmSelector.getSelectedAlgorithms();
	}

	public List<String> getSelectedAlgorithmsAsStrings(){
		return algorithmSelector.getSelectedAlgorithmsAsStrings();
	}
}
