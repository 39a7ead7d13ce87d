/*
 * Runs Latent Dirichlet Allocation from a dialog. The user picks the input meta-networks (a
 * directory, the loaded series or the selected meta-matrices) and the algorithm parameters, and
 * Compute starts a background task that calls an Algorithms routine. When the task finishes,
 * addResults either adds the returned MetaMatrix to the dataset, asks whether to keep it after a
 * cancel, or reports a cancel or an error.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.oradll.Algorithms;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class LatentDirichletAllocationDialog extends OkayCancelCasosDialog
{
	private final OraController oraController;
	/**
	 * Supplies the input choice: a directory, the whole loaded series, or only the selected
	 * meta-matrices.
	 */
	private final MetaMatrixUnionTool.DataSetControl datasetControl;
	private final ParametersControl parametersControl;
	
	/**
	 * Written in HTML so the label wraps and is split into paragraphs.
	 */
	private String INSTRUCTIONS = 
    	"<html>" +
    		"Latent Dirichlet Allocation takes as input a collection of meta-networks and the number" +
    		" of topics to find." + 
    		"<br><br>" +
			"Each meta-network models a document, and the node classes are combined to create a" +
			" single list of concepts with frequencies determined by an attribute called 'frequency'" +
			" (otherwise frequency is one)." +
    		"<br><br>" +
			"The algorithm assigns a probability that a topic belongs to a document, and a probability" +
			" that a concept belongs to a topic. For each topic, the ten concepts with the highest" +
			" probability of belonging to that topic are reported." +
    		"<br><br>" 
    		;

	public LatentDirichletAllocationDialog(OraController controller) 
	{
		super(controller.getOraFrame(), controller.getPreferencesModel());

		this.oraController = controller;

		this.datasetControl = new MetaMatrixUnionTool.DataSetControl(this, controller);
		this.parametersControl = new ParametersControl();

		this.setTitle("LDA (Latent Dirichlet Allocation)");

		this.datasetControl.setBorder(BorderFactory.createTitledBorder("Select the input meta-networks:"));
		JPanel up = new JPanel(new BorderLayout());
		up.add(new JLabel(this.INSTRUCTIONS), BorderLayout.NORTH);
		up.add(this.datasetControl, BorderLayout.CENTER);
		this.setNorthComponent(up);

		this.parametersControl.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder("Specify the algorithm parameters:"),
                    BorderFactory.createEmptyBorder(10,10,10,10)));
		this.setCenterComponent(this.parametersControl);

		this.setOkayButtonText("Compute");
		// Compute only starts the task; the outcome arrives later through addResults.
		this.addOkayButtonListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				run();
			}});

		this.setCancelButtonText("Close");
	}

	@Override
	protected void setDefaultBounds() 
	{
		this.setBounds(0, 0, 400, 600);
	}

	private void run()
	{
		// The anonymous task keeps the algorithm's return value in result so done() can pass it
		// on; result stays null if an exception is thrown.
		new UI_SimpleProgressTask<Void, Void>(this, "LDA", "working...") {
			private Object result;

			@Override
			protected Void doInBackground() throws Exception
			{
				try {
					// Parameters are read inside the background work, so they hold whatever the
					// controls show when the task starts.
					Parameters parameters = getParameters();

                                    // Directory mode passes the folder straight to the algorithm;
                                    // the other two modes first build a MetaMatrixCompoundSeries.
                                    if ( datasetControl.isUseDirectory()) {
                                        this.result = Algorithms.computeLdaDirectory(
				                        datasetControl.getDirectory(),
					                parameters.numberOfTopics,
									parameters.iterations,
					                parameters.stepSize,
				                    this.workQueue);
                                    } else {
			
					    MetaMatrixCompoundSeries mmSrs = null;
					
					    if (datasetControl.isUseLoaded()) {
                                                // Loaded mode uses the dataset's full meta-matrix
                                                // series; otherwise a new series is built around
                                                // just the selected meta-matrices.
                                                mmSrs = LatentDirichletAllocationDialog.this.oraController.getDatasetModel().getMetaMatrixSeries();
					    } else {
							mmSrs = new MetaMatrixCompoundSeries(
									LatentDirichletAllocationDialog.this.oraController.getDatasetModel().getSelectedMetaMatrixList());
						}

					    // The task's workQueue is passed to the algorithm along with the number of
					    // topics, the iterations and the step size.
					    this.result = Algorithms.computeLda(mmSrs,
				                    parameters.numberOfTopics,
									parameters.iterations,
					                parameters.stepSize,
				                    this.workQueue);
                                    }
				} catch (Exception e) {
					// A failure is only printed; result stays null, and addResults then reports an
					// error unless the task was cancelled.
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void done() {
				// Passes the outcome and the cancel flag to addResults once the background work
				// ends.
				addResults(this.result, this.isCanceled());
			}
		}.execute();
	}

	protected void addResults(Object result, boolean isCanceled)
	{
            // Only a MetaMatrix counts as a result; anything else, including null, falls through
            // to the cancel or error branch.
            if ( result != null && result instanceof MetaMatrix) {

                    // n starts at 0, which equals JOptionPane.YES_OPTION, so a result from a run
                    // that was not cancelled is kept without asking; only a cancelled run asks the
                    // user.
                    int n = 0;
                    if (isCanceled) {
                            n = JOptionPane.showConfirmDialog(this,
                                "Do you want to keep what was computed?",
                                "LDA Cancelled", JOptionPane.YES_NO_OPTION);
                    }

                    if ( n == JOptionPane.YES_OPTION) {
                        MetaMatrix mm = (MetaMatrix)result;
                        // Every kept result gets the same id, "LDA Result".
                        mm.setId("LDA Result");
                        oraController.getDatasetModel().add(mm);
                    }
            } else {
                // When there is no MetaMatrix and no cancel, the error message appends result by
                // string conversion, so a caught exception shows up as "null".
                if (isCanceled) {
                    JOptionPane.showMessageDialog(this.oraController.getOraFrame(),
                            "<html>The computation was cancelled.",
                            "LDA Cancelled",
                            JOptionPane.INFORMATION_MESSAGE);
                } else {
                    // there was an error
                    JOptionPane.showMessageDialog(this.oraController.getOraFrame(),
                            "<html>There was an error computing LDA:<br><br>" +
                            result,
                            "LDA Error",
                            JOptionPane.ERROR_MESSAGE);
            }
        }
	}
	
	/**
	 * Delegates to the parameters control; the background task in run calls it.
	 */
	protected Parameters getParameters()
	{
		return this.parametersControl.getParameters();
	}
}
