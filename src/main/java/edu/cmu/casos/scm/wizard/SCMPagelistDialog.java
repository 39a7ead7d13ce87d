/*
 * Non-modal ORA dialog listing three pages that share one SCMController: frequency-data input,
 * model and optimization input, and results. Clicking Apply gathers parameters from both input
 * pages and has the controller build frequency data from the selected input meta-network. It then
 * runs the optimization on the results page.
 */
package edu.cmu.casos.scm.wizard;

import edu.cmu.casos.gui.dialogs.MultiplePagelistCasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.scm.SCMController;
import edu.cmu.casos.scm.SCMInputParameters;

/**
 * Dialog to perform socio-cultural cognitive mapping from ORA.
 */
public class SCMPagelistDialog extends MultiplePagelistCasosDialog {

	/**
	 * One controller per dialog: the frequency page fills it while parameters are gathered, and
	 * the output page reads its frequency graph when merging results.
	 */
	private final SCMController scmController;

	private InputFrequencyDataPage inputMetaMatrixPage;
	private InputModelOptimizationPage inputOptimizationParametersPage;
	private OutputViewPage outputPage;
	
	public SCMPagelistDialog(OraController controller, String id) {
		super(controller.getOraFrame());
		super.setModal(false);
		
		setTitle("Socio-cultural Cognitive Mapping");

		scmController = new SCMController();

		inputMetaMatrixPage = new InputFrequencyDataPage(this);
		inputOptimizationParametersPage = new InputModelOptimizationPage(this);
		outputPage = new OutputViewPage(this);
		
		addPageList(
			"Frequency Data",
			"Select how to extract the input frequency data.",
			inputMetaMatrixPage
		);
		
		addPageList(
				"Model and Optimization",
				"Select the models to run and how to optimize them.",
				inputOptimizationParametersPage
		);

		addPageList(
				"Results",
				"Optimize the models and view the results.",
				outputPage
		);
	}

    public SCMController getScmController() {
    	return scmController;
    }

	public void populate() {
		inputMetaMatrixPage.populate();
	}
	
	public SCMInputParameters getInputParameters() {
	    SCMInputParameters inputParameters = new SCMInputParameters();
	    // A failure on either page is printed and null is returned instead of a partly filled
	    // parameter object.
	    try {
			inputMetaMatrixPage.getParameters(inputParameters, scmController);
			inputOptimizationParametersPage.getParameters(inputParameters);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	    return inputParameters;
	}

	/**
	 * Calls getInputParameters for its effect on the controller, which the frequency page fills
	 * during getParameters; the returned object is dropped and the controller's current
	 * meta-matrix is returned.
	 */
	public MetaMatrix getFrequencyMetaMatrix() {
    	getInputParameters();
		return scmController.getMetaMatrix();
	}

	@Override
	protected void setDefaultBounds() {
		setBounds(0, 0, 450, 800);
	}

	/**
	 * Stops quietly when either page fails to supply parameters; frequency data must be created
	 * before run, because the run takes the controller that now holds it.
	 */
	@Override
	protected void applyClicked() {
		SCMInputParameters parameters = getInputParameters();
		if (parameters == null) {
			return;
		}
		scmController.createFrequencyData(getSelectedInputMetaMatrix(), parameters);
		outputPage.run(scmController, parameters);
	}

	@Override
	protected void closeClicked() {
		// Nothing to do here.
	}
	
	public MetaMatrix getSelectedInputMetaMatrix() {
		return inputMetaMatrixPage.getSelectedMetaMatrix();
	}
}
