/*
 * Wizard page for choosing the frequency input data. createContentPanel builds an
 * InputFrequencyDataPanel, and the page hands queries, parameters, validation and release on to
 * it. The panel field is null until createContentPanel runs, so every method except the
 * no-argument populate relies on that having happened.
 */
package edu.cmu.casos.scm.wizard;

import edu.cmu.casos.gui.controls.attribute.AttributeValueOption;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.scm.InputDataType;
import edu.cmu.casos.scm.SCMController;
import edu.cmu.casos.scm.SCMInputParameters;

import javax.swing.JPanel;

public class InputFrequencyDataPage extends AbstractPage {

	private InputFrequencyDataPanel dataPanel;

	public InputFrequencyDataPage(SCMPagelistDialog dialog) {
		super(dialog, "Frequency Data");
	}

	public void populate() {
		// Fills the panel from the dataset model's keyframe series and its selected meta-matrix,
		// but only while isInitialized is true.
		if (isInitialized()) {
			dataPanel.populate(getOraController().getDatasetModel().getKeyframeSeries(), 
					getOraController().getDatasetModel().getSelectedMetaMatrix());
		}
	}

	@Override
	protected JPanel createContentPanel() {
		dataPanel = new InputFrequencyDataPanel(AttributeValueOption.values());
		populate();
		return dataPanel;
	}

	public boolean isValidateAttributes() {
		return dataPanel.isValidateAttributes();
	}
	
	public void populate(MetaMatrix metaMatrix) {
		dataPanel.populate(metaMatrix);
	}

	public InputDataType getSCMType() {
		return dataPanel.getSCMType();
	}
	
	public MetaMatrix getSelectedMetaMatrix() {
		return dataPanel.getSelectedMetaMatrix();
	}

	public Graph getSelectedGraph() {
		return dataPanel.getSelectedGraph();
	}

	public Nodeset getSelectedNodeset() {
		return dataPanel.getSelectedNodeset();
	}

	public void getParameters(SCMInputParameters params, SCMController scmController) throws Exception {
		dataPanel.getParameters(params);
	}

	@Override
	public boolean validateControlState() {
		// The page is valid exactly when the panel's own check passes.
		if (!dataPanel.validateControlState()) {
			return false;
		}
		return true;
	}
	
	@Override
	public void release() {
		dataPanel.release();
	}
}
