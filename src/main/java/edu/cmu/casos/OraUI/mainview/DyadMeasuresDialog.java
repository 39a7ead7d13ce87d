/*
 * A non-modal dialog for picking an input meta-network and graph, an output meta-network (new or
 * existing) and an output network name, then computing the measure given through setMeasure. The
 * constructor builds and lays out the controls, and the layout step also fills the selectors from
 * the dataset model. Compute gets or creates the output meta-network and validates the name. It
 * then runs a dot-product fold for the two fold measures, or a generic dyad measure call keyed by
 * the enum constant's name for the rest. Last, it registers or signals the output and refreshes
 * the selectors.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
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

/**
 * Display dyad measures.
 */
public
class DyadMeasuresDialog
	extends JDialog
{
	public
	enum Measure
	{
		/**
		 * Outside the two fold constants, the constant's name itself is sent as the measure string
		 * (for example "correlationSimilarity"), so renaming a constant changes what is requested.
		 */
		distance,
		innerFold, outerFold,
		correlationExpertise, correlationResemblance, correlationDistinctiveness, correlationSimilarity,
		;

	}

	private static final String INSTRUCTIONS = "<html>Select an input network:";
	OraController oraController;
	MetaMatrixAndSingleGraphSelector inputMetaMatrix;
	/**
	 * Compute dispatches on this field, so setMeasure must be called before the user presses
	 * Compute.
	 */
	Measure measure;
	MetaMatrixSelector outputSelector;
	LabeledComponent<JTextField> outputGraphId;
	
    public
	DyadMeasuresDialog(OraController oraController)
	{
		super(oraController.getOraFrame(), false);

		this.oraController = oraController;

		setTitle("Dyad Measure Tool");
		setResizable(true);

    	createControls();
    	layoutControls();

		setSize(500, 300);
		setLocationRelativeTo(oraController.getOraFrame());
    }

	/**
	 * Also makes the title the suggested id for a new output meta-network. The null check matters
	 * because the constructor calls setTitle before createControls, so "Dyad Measure Tool" is not
	 * pushed to the selector there.
	 */
	@Override
	public
	void setTitle(String title)
	{

		super.setTitle(title);
		if (null != outputSelector)
		{
			outputSelector.setCreateNewId(title);
		}
		
	}

	public Measure getMeasure()
	{
		return measure;
	}

	public void setMeasure(Measure measure)
	{
		this.measure = measure;
	}

	private void createControls()
	{
		inputMetaMatrix = new MetaMatrixAndSingleGraphSelector();

		outputSelector = new MetaMatrixSelector();
		outputSelector.setInstructions("<html>Select a location for the output network:");

		outputGraphId = new LabeledComponent<>("Enter an output network name:", new JTextField("<new network name>"));
	}

	private void layoutControls()
	{
		Box vbox = new Box(BoxLayout.Y_AXIS);
		vbox.setBorder(new EmptyBorder(10, 10, 10, 10));

		vbox.add(WindowUtils.alignLeft(INSTRUCTIONS));
		vbox.add(Box.createVerticalStrut(10));
		inputMetaMatrix.setBorder(new EmptyBorder(0, 10, 0, 0));
		vbox.add(WindowUtils.wrapLeft(inputMetaMatrix));
		vbox.add(Box.createVerticalStrut(10));

		vbox.add(WindowUtils.alignLeft(outputSelector));
		vbox.add(Box.createVerticalStrut(10));
		vbox.add(WindowUtils.alignLeft(outputGraphId));
		vbox.add(Box.createVerticalStrut(10));
		JButton okay = new JButton(" Close ");
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				closeButtonClicked();
			}
		});

		JButton computeButton = new JButton("Compute");
		computeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				computeButtonClicked();
			}
		});

		Box hbox = Box.createHorizontalBox();
		hbox.add(computeButton);
		hbox.add(Box.createHorizontalStrut(5));
		hbox.add(okay);
		hbox.setBorder(new EmptyBorder(10, 10, 10, 10));

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(vbox, BorderLayout.NORTH);
		this.getContentPane().add(WindowUtils.wrapRight(hbox), BorderLayout.SOUTH);
		
		// Called here because the selectors must exist before they are filled; compute calls it
		// again to refresh them.
		populateOrganizations();
	}

	private
	void populateOrganizations()
	{
		DatasetModel datasetModel = oraController.getDatasetModel();
		inputMetaMatrix.populate(datasetModel.getMetaMatrixSeries());
		MetaMatrix metaMatrix = oraController.getDatasetController().getSelectedParentMetaMatrix();
		// Preselects the meta-network currently selected in the dataset view, if there is one.
		if (metaMatrix != null)
			inputMetaMatrix.setSelectedMetaMatrix(metaMatrix);

		outputSelector.populateControls(datasetModel.getKeyframeSeries().asList());
	}

	protected void closeButtonClicked()
	{
		dispose();
	}

	protected
	void computeButtonClicked()
	{
		MetaMatrix outputMetaMatrix;
		
		// A new meta-network lives only in memory here and is added to the dataset model only
		// after the measure succeeds.
		if (outputSelector.isCreateNewMetaMatrix())
		{
			outputMetaMatrix = new MetaMatrix(outputSelector.getCreateNewId());
		}
		else
		{
			outputMetaMatrix = outputSelector.getSelectedExistingMetaMatrix();
		}
		
		// If the name check fails, nothing is computed and a freshly created output meta-network
		// is dropped.
		if(validateUserInput(outputMetaMatrix))
		{
			if(getMeasure() == Measure.innerFold)
			{
				// The boolean is the row-fold flag (FoldNetworkDialog.foldGraph calls it
				// isRowFold). True is used for innerFold and false for outerFold. The fold result
				// is not checked for null here.
				Algorithms.foldGraph(getInputOrganization(),getInputGraph(),true,getOutputGraphId(), Algorithms.FoldMethod.DOT_PRODUCT, outputMetaMatrix);
			}
            else if (getMeasure() == Measure.outerFold)
			{
				Algorithms.foldGraph(getInputOrganization(),getInputGraph(),false,getOutputGraphId(), Algorithms.FoldMethod.DOT_PRODUCT, outputMetaMatrix);
			}
			else
			{
				// Only the graph goes in here, not the input meta-network. A null result shows the
				// error and returns before the output is registered.
				Graph result = Measures.computeDyadMeasure(getInputGraph(), this.getMeasure().toString(), getOutputGraphId(), outputMetaMatrix);
				if (result == null)
				{
					JOptionPane.showMessageDialog(this, "<html>Could not compute the measure.<br><br>Check that the network sizes are compatible.",
						"Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			
			// A new meta-network is added to the model. An existing one fires a change event so
			// its views pick up the added network.
			if (outputSelector.isCreateNewMetaMatrix())
				oraController.getDatasetModel().add(outputMetaMatrix);
			else
				outputMetaMatrix.fireChangeEvent();

			populateOrganizations();
		}
	}

	private MetaMatrix getInputOrganization() {
		return inputMetaMatrix.getSelectedMetaMatrix();
	}
	private Graph getInputGraph() {
		return inputMetaMatrix.getSelectedGraph();
	}

    private String getOutputGraphId()
	{
        return outputGraphId.getComponent().getText();
    }

    private
	boolean validateUserInput(MetaMatrix outputMetaMatrix)
	{
		return MetaMatrixGuiUtils.validateNetworkId(this, outputMetaMatrix, getOutputGraphId());
	}
}
