/*
 * Collects the Shewhart X-Bar monitoring settings: how many networks of the loaded series define
 * in-control behaviour, a false alarm risk, the input (the whole meta-network or one graph), and
 * the measures to monitor. The constructor calls the overridable createControls and then
 * layoutControls, so a subclass override runs before that subclass's own field initializers, and
 * its fields must be assigned inside its overrides rather than at declaration. updatePanel
 * refreshes the spinner range and the graph choices from the current series. validateUserInput
 * checks the input and measure choices that the getters later return.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.ora.configuration.OraMeasure;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.reports.panels.components.MetaMatrixOrSingleGraphSelector;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Wizard panel for Shewhart X-Bar algorithm.
 * 
 */
public class StatisticalNetworkMonitoringReportShewhartPanel extends AbstractReportPanel
{
	/**
	 * Protected so that subclasses can place it in their own layouts; updatePanel replaces its
	 * model.
	 */
	protected JSpinner inControlNetworksSpinner;
	private JSpinner riskSpinner;
	protected MetaMatrixOrSingleGraphSelector metaMatrixInput;
	protected CheckboxItemSelector<OraMeasure> measureSelector;

	/**
	 * Constructs an instance.
	 * 
	 * @param contentPanel
	 *            content panel
	 * @param owner
	 *            owner window
	 */
	public StatisticalNetworkMonitoringReportShewhartPanel(
			final OldWizardMainPanel contentPanel, final Window owner)
	{
		super(contentPanel, owner);
		createControls();
		layoutControls();
	}

	public void release() {
		super.release();
		if (metaMatrixInput != null) {
			metaMatrixInput.reset();
		}
	}

	protected OraMeasuresModel getOraMeasuresModel() {
		return getGenerateReportsDialog().getOraFrame().getController().getOraMeasuresModel();
	}

	protected void createControls()
	{
		// The no-argument JSpinner has an unbounded integer model starting at 0, so
		// getNumberOfControlNetworks returns 0 until updatePanel installs a bounded model.
		inControlNetworksSpinner = new JSpinner();
		// Defaults to a risk of 0.0027, kept between 0 and 1 and stepped by 0.01.
		riskSpinner = new JSpinner(new SpinnerNumberModel(0.0027, 0.0, 1.0, 0.01));

		measureSelector = new CheckboxItemSelector<OraMeasure>();
		// getMeasures runs during construction, so the dialog's frame and controller must already
		// be reachable when the constructor runs.
		measureSelector.initialize(getMeasures());
		measureSelector.setBorder(null);

		metaMatrixInput = new MetaMatrixOrSingleGraphSelector();
		metaMatrixInput.setTitle("<html>Select the input for the measures. Selecting the entire meta-network will combine all networks into a single network.");
		// The entire meta-network starts selected, which lets validateUserInput pass the graph
		// check without any graph being picked.
		metaMatrixInput.setEntireMetaNetworkSelected(true);
	}

	public void updatePanel()
	{
		super.updatePanel();
		
		final int size = getMetaMatrixSeries().size();
		// The range 2 to size-1 always leaves at least one network after the in-control set; for a
		// series of 5 the spinner allows 2 to 4. With two or fewer networks the earlier model
		// stays in place.
		if (size > 2)
		{
			inControlNetworksSpinner.setModel(new SpinnerNumberModel(2, 2, size-1, 1));
		}

		// An empty series has no first meta-matrix, so the selector is not repopulated.
		if (size > 0)
		{
			metaMatrixInput.populate(getFirstMetaMatrix(), true);
		}
	}

	protected List<OraMeasure> getMeasures()
	{
		final List<OraMeasure> measures = new ArrayList<OraMeasure>();
		measures.add(getOraMeasuresModel().getMeasureByID("betweennessCentrality"));
		measures.add(getOraMeasuresModel().getMeasureByID("closenessCentrality"));
		measures.add(getOraMeasuresModel().getMeasureByID("density"));
		return measures;
	}

	protected String getInstructions()
	{
		return "<html>Select the number of networks used to establish in-control behavior, and then the risk - which is the probability of a false alarm.";
	}

	protected void layoutControls()
	{
		final WindowUtils.VerticalBoxPanel p = new WindowUtils.VerticalBoxPanel();
		p.alignLeft(getInstructions());
		p.strut(10);
		p.alignLeft("Number of networks to establish in-control behavior:", inControlNetworksSpinner);
		p.strut(5);
		p.alignLeft("Risk (probability of a false alarm):", riskSpinner);
		p.strut(20);
		p.alignLeft(metaMatrixInput);
		p.strut(20);
		p.alignLeft("<html>Select the network measures to monitor (values must be normally distributed for meaningful analysis):");
		p.strut(5);
		p.alignLeft(10, measureSelector);
		getContentPanel().add(WindowUtils.alignLeft(p), BorderLayout.CENTER);
	}

	public int getNumberOfControlNetworks()
	{
		// The cast holds for both the default model and the one set in updatePanel, because both
		// hold Integer values.
		return (Integer) inControlNetworksSpinner.getModel().getValue();
	}

	public Double getRiskValue()
	{
		return ((Double) (riskSpinner.getModel().getValue()));
	}

	/**
	 * Converts the checked measures to their ids; an empty list means nothing is checked, which
	 * validateUserInput rejects.
	 */
	public List<String> getMeasureIds()
	{
		final List<String> measureIds = new ArrayList<String>();
		for (final OraMeasure measure : measureSelector.getSelectedItems())
		{
			measureIds.add(measure.getId());
		}
		return measureIds;
	}

	public boolean isEntireMetaMatrix()
	{
		return metaMatrixInput.isEntireMetaMatrix();
	}

	public Graph getSelectedGraph()
	{
		return metaMatrixInput.getSelectedGraph();
	}
	
	protected boolean validateUserInput()
	{
		// The input check runs first, so a user missing both the network and the measures sees
		// only the network message.
		if (!isEntireMetaMatrix() && getSelectedGraph() == null)
		{
			showMessageDialog("No Network Selected", "Please select an input network; or select to use the entire meta-network.");
			return false;
		}
		if (getMeasureIds().isEmpty())
		{
			showMessageDialog("No Measure Selected", "Please select a measure to analyze.");
			return false;
		}
		return true;
	}
}
