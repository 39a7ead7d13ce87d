/*
 * A non-modal tool that takes a meta-network and one of its networks, computes a dyad measure or a
 * fold of that network, and stores the result as a new network. The result goes into an existing
 * meta-network or a new one. The caller sets the measure with setMeasure, and computeButtonClicked
 * branches on it. innerFold and outerFold go to Algorithms.foldGraph with the dot-product method,
 * while every other measure passes its enum constant name to Measures.computeDyadMeasure. After a
 * successful compute, the selectors are refilled from the dataset model so the new output can be
 * picked.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.MetaMatrixAndSingleGraphSelector;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.datasets.DatasetModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.Utils.controls.MetaMatrixSelector;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.Measures;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class DyadMeasuresDialog extends JDialog {

	private static final String INSTRUCTIONS = "<html>Select an input network:";
	OraController oraController;

	MetaMatrixAndSingleGraphSelector inputMetaMatrix;
	Measure measure;
	MetaMatrixSelector outputSelector;
	LabeledComponent<JTextField> outputGraphId;

	public DyadMeasuresDialog(OraController oraController) {
		super(oraController.getOraFrame(), false);
		this.oraController = oraController;
		setTitle("Dyad Measure Tool");
		setResizable(true);
		createControls();
		layoutControls();
		this.setSize(500, 300);
		setLocationRelativeTo(oraController.getOraFrame());
	}

	/**
	 * The constructor calls setTitle before createControls, so outputSelector is still null at
	 * that point. Later titles also become the default ID for a new output meta-network.
	 */
	@Override
	public void setTitle(String title) {
		super.setTitle(title);
		if(outputSelector != null) {
			outputSelector.setCreateNewId(title);
		}
	}

	public Measure getMeasure() {
		return measure;
	}

	public void setMeasure(Measure measure) {
		this.measure = measure;
	}

	private void createControls() {
		inputMetaMatrix = new MetaMatrixAndSingleGraphSelector();
		outputSelector = new MetaMatrixSelector();
		outputSelector.setInstructions("<html>Select a location for the output network:");
		outputGraphId = new LabeledComponent<JTextField>("Enter an output network ID:", new JTextField("<new network id>"));
	}

	private void layoutControls() {
		Box controlBox = new Box(BoxLayout.Y_AXIS);
		controlBox.setBorder(new EmptyBorder(10,10,10,10));
		controlBox.add(WindowUtils.alignLeft(INSTRUCTIONS));
		controlBox.add(Box.createVerticalStrut(10));
		inputMetaMatrix.setBorder(new EmptyBorder(0,10,0,0));
		controlBox.add(WindowUtils.wrapLeft(inputMetaMatrix));

		controlBox.add(Box.createVerticalStrut(10));
		controlBox.add(WindowUtils.alignLeft(outputSelector));
		controlBox.add(Box.createVerticalStrut(10));
		controlBox.add(WindowUtils.alignLeft(outputGraphId));
		controlBox.add(Box.createVerticalStrut(10));

		JButton closeButton = new JButton(" Close ");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeButtonClicked();
			}
		});
		JButton computeButton = new JButton("Compute");
		computeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				computeButtonClicked();
			}
		});
		Box buttonBox = Box.createHorizontalBox();
		buttonBox.add(computeButton);
		buttonBox.add(Box.createHorizontalStrut(5));
		buttonBox.add(closeButton);
		buttonBox.setBorder(new EmptyBorder(10,10,10,10));
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(controlBox, BorderLayout.NORTH);
		this.getContentPane().add(WindowUtils.wrapRight(buttonBox), BorderLayout.SOUTH);
		populateOrganizations();
	}

	private void populateOrganizations()
	{
		DatasetModel datasetModel = oraController.getDatasetModel();
		inputMetaMatrix.populate(datasetModel.getMetaMatrixSeries());
		MetaMatrix selectedMatrix = oraController.getDatasetController().getSelectedParentMetaMatrix();
		if(selectedMatrix != null) {
			inputMetaMatrix.setSelectedMetaMatrix(selectedMatrix);
		}
		outputSelector.populateControls(datasetModel.getKeyframeSeries().asList());
	}

	protected void closeButtonClicked() {
		this.dispose();
	}

	protected void computeButtonClicked()
	{
		// A new output meta-network is built before validation, but it is only added to the
		// dataset model after the measure has been computed.
		final MetaMatrix outputOrganization;
		if(outputSelector.isCreateNewMetaMatrix()){
			outputOrganization = new MetaMatrix(outputSelector.getCreateNewId());
		}
		else {
			outputOrganization = outputSelector.getSelectedExistingMetaMatrix();
		}
		// validate
		if(validateUserInput(outputOrganization)){
			// The boolean passed to foldGraph separates the two folds: true for innerFold, false
			// for outerFold.
			if(getMeasure() == Measure.innerFold){
				Algorithms.foldGraph(getInputOrganization(), getInputGraph(), true, getOutputGraphId(), Algorithms.FoldMethod.DOT_PRODUCT, outputOrganization);
			}
			else if(getMeasure() == Measure.outerFold){
				Algorithms.foldGraph(getInputOrganization(), getInputGraph(), false, getOutputGraphId(), Algorithms.FoldMethod.DOT_PRODUCT, outputOrganization);
			}
			else {
				// Enum toString gives the constant name, so correlationSimilarity is sent as
				// "correlationSimilarity".
				Graph graph = Measures.computeDyadMeasure(getInputGraph(), getMeasure().toString(), getOutputGraphId(), outputOrganization);
				if(graph == null) {
					JOptionPane.showMessageDialog(this, "<html>Could not compute the measure.<br><br>Check that the network sizes are compatible.", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			// A new meta-network is added to the dataset model. An existing one instead fires a
			// change event, so its listeners see the added network.
			if(outputSelector.isCreateNewMetaMatrix()) {
				oraController.getDatasetModel().add(outputOrganization);
			}
			else {
				outputOrganization.fireChangeEvent();
			}
			// Refilling the selectors also resets the input meta-network to the dataset
			// controller's current selection, when there is one.
			populateOrganizations();
		}
	}

	private MetaMatrix getInputOrganization() {
		return inputMetaMatrix.getSelectedMetaMatrix();
	}
	private Graph getInputGraph() {
		return inputMetaMatrix.getSelectedGraph();
	}
	private String getOutputGraphId() {
		return outputGraphId.getComponent().getText();
	}

	/**
	 * Rejects only an output network ID that already exists in the target meta-network; a blank ID
	 * is passed through.
	 */
	private boolean validateUserInput(MetaMatrix outputOrganization) {
		// validate that there isn't a graph with this id
		if(outputOrganization.getGraph(getOutputGraphId()) != null) {
			JOptionPane.showMessageDialog(this, "<html>A network with id " + getOutputGraphId() + " already exists in meta-network " +
					outputOrganization.getId() + ".<br>Please select a different network id.");
			return false;
		}
		return true;
	}

	/**
	 * The constant names are sent as measure names, except innerFold and outerFold, which are
	 * never passed to computeDyadMeasure.
	 */
	public static enum Measure {	distance, innerFold, outerFold, correlationExpertise,
		correlationResemblance, correlationDistinctiveness, correlationSimilarity}
}
