/*
 * Collects input, algorithm and output choices, runs the chosen topic analysis as a background
 * task when Compute is pressed, and adds the resulting meta-network to the workspace. Showing the
 * dialog first refreshes the input control. Pressing Compute calls run, which reads the directory,
 * series and existing graph from the input control and hands all three to the selected algorithm,
 * together with that tab's parameters and the member count. When the task finishes, addResults
 * stores the result, asks whether to keep output after a cancel, or reports the cancel or an
 * error.
 */
package edu.cmu.casos.OraUI.mainview.topicAnalysis;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.oradll.Algorithms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Dialog for running Latent Semantic Analysis (LSA) and Latent Dirichlet
 * Allocation (LDA) topic analysis on a Concept (nodes) x Texts frequency
 * network.
 */
public class TopicAnalysisDialog extends OkayCancelCasosDialog {

	private final OraController oraController;
	private final ConceptByTextInputControl conceptByTextInputControl;
	private final ParametersTabControl parametersControl = new ParametersTabControl();
	private final OutputTopicMembersControl outputMemberControl = new OutputTopicMembersControl();
	private String INSTRUCTIONS = 
			  "<html>Use this dialog to find topics within a corpus of texts, "
			+ "where each text has contains nodes and their frequencies.";

	public TopicAnalysisDialog(OraController oraController) {
		super(oraController.getOraFrame(), oraController.getPreferencesModel());

		this.oraController = oraController;
		conceptByTextInputControl = new ConceptByTextInputControl(this, oraController);

		setTitle("Topic Analysis");

		// Select how to construct the Concept-by-Text input network
		WindowUtils.VerticalBoxPanel pnl = new WindowUtils.VerticalBoxPanel();
		pnl.alignLeft(INSTRUCTIONS);
		pnl.strut(10);
		pnl.alignLeft("<html>Select how to input a Concept x Text frequency network:");
		pnl.strut(5);
		pnl.alignLeft(conceptByTextInputControl);
		pnl.strut(10);
		setNorthComponent(pnl);

		// --------------------------------------------------------------------
		// Set analysis parameters and select an algorithm
		pnl = new WindowUtils.VerticalBoxPanel();
		pnl.alignLeft("Choose an algorithm and set its parameters:");
		pnl.strut(5);
		pnl.alignLeft(parametersControl);
		pnl.strut(10);
		setCenterComponent(pnl);

		setSouthComponent(outputMemberControl);

		setOkayButtonText("Compute");
		addOkayButtonListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				run();
			}
		});

		setCancelButtonText("Close");
	}

	@Override
	public void setVisible(boolean b) {
		if (b) conceptByTextInputControl.populate();

		super.setVisible(b);
	}

	@Override
	public void setDefaultBounds() {
		this.setBounds(0, 0, 400, 600);
	}

	/**
	 * Work happens in doInBackground, and done then hands each result to addResults. Any exception
	 * from the algorithm call is caught and printed, which leaves that result null; addResults
	 * then reports it as a cancel or an error.
	 */
	private void run() {
		UI_SimpleProgressTask task = new UI_SimpleProgressTask<Void, Void>(this,
				"Topic Analysis",
				"working...") {

			// Null until the matching algorithm returns, which also covers the case where it
			// threw.
			private Object ldaResult;
			private Object lsaResult;

			@Override
			protected Void doInBackground() throws Exception {
				try {
					// Only one input mode is active, so at most one of these three is non-null,
					// and all three are passed together.
					IMetaMatrixSeries series = conceptByTextInputControl.getSeries();
					String directory = conceptByTextInputControl.getDirectory();
					Graph conceptByTextGraph = conceptByTextInputControl.getExistingGraph();

					if (TopicAnalysisDialog.this.isComputeLda()) {
						// workQueue is inherited from the progress task and handed to the
						// algorithm unchanged.
						TopicAnalysisParameters params = getLdaParameters();
						ldaResult = Algorithms.computeLDA(directory, series, conceptByTextGraph,
								params.numberOfTopics, params.iterations, params.stepSize, params.beta,
								getNumberOfTopicMembers(), workQueue);
					}
					if (TopicAnalysisDialog.this.isComputeLsa()) {
						lsaResult = Algorithms.computeLSA(directory, series, conceptByTextGraph,
								getLsaParameters().numberOfTopics, getNumberOfTopicMembers(), workQueue);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void done() {
				if (TopicAnalysisDialog.this.isComputeLda())
					addResults("LDA", ldaResult, this.isCanceled());

				if (TopicAnalysisDialog.this.isComputeLsa())
					addResults("LSA", lsaResult, this.isCanceled());
			}
		};
		task.execute();
	}

	@Override
	protected boolean isValidControlState() {
		// at least one Text must be selected
		if (conceptByTextInputControl.getSeries() != null && conceptByTextInputControl.getSeries().isEmpty()) {
			JOptionPane.showMessageDialog(this, "No meta-networks have been selected.", "No Input Data", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	private TopicAnalysisParameters getLsaParameters() { return parametersControl.getLsaParameters(); }
	private TopicAnalysisParameters getLdaParameters() { return parametersControl.getLdaParameters(); }
	private boolean isComputeLda() { return parametersControl.isSelectedLda(); }
	private boolean isComputeLsa() { return parametersControl.isSelectedLsa(); }
	// 0 requests all topic members
	private int getNumberOfTopicMembers() { return outputMemberControl.isAllMembers() ? 0 : outputMemberControl.getTopMemberCount(); }

	private void addResults(String modelName, Object results, boolean isCancelled) {
		// A MetaMatrix is kept outright when the run was not cancelled; after a cancel the user is
		// asked, and only a Yes adds it under the id "Topic Analysis - LDA" or "Topic Analysis -
		// LSA".
		if (results != null && results instanceof MetaMatrix) {
			int doAddResults = JOptionPane.YES_OPTION;
			if (isCancelled) {
				String prompt = "Do you want to keep what was computed?";
				String title = modelName + " Cancelled";
				doAddResults = JOptionPane.showConfirmDialog(this, prompt, title, JOptionPane.YES_NO_OPTION);
			}

			if (doAddResults == JOptionPane.YES_OPTION) {
				MetaMatrix metaMatrix = (MetaMatrix) results;
				metaMatrix.setId("Topic Analysis - " + modelName);
				oraController.getDatasetModel().add(metaMatrix);
			}
		} else {
			// was not yet any data: measure was cancelled and no data returned
			if (isCancelled) {
				String msg = "<html>The computation was cancelled.";
				String title = modelName + " Cancelled";
				JOptionPane.showMessageDialog(oraController.getOraFrame(), msg, title,
						JOptionPane.INFORMATION_MESSAGE);

				// was not yet any data: non-cancelled error
			} else {
				String msg = "<html>There was an error computing " + modelName + ":<br><br>" + results;
				String title = modelName + " Error";
				JOptionPane.showMessageDialog(oraController.getOraFrame(), msg, title, JOptionPane.ERROR_MESSAGE);
			}
		}
	}

}
