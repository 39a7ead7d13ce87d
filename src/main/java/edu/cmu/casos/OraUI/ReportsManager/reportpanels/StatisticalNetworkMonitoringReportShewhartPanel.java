/*
 * Wizard panel gathering the settings for a Shewhart X-Bar monitoring report: how many networks
 * set in-control behavior, the false-alarm risk, whether measures run on the whole meta-network or
 * on one graph, and which measures to track. The constructor calls createControls and then
 * layoutControls, both overridable, and the CUSUM panel extends this class by overriding them.
 * onMetaMatrixSelection resizes the in-control range and fills the graph selector from the
 * dialog's meta-matrix series. The getters then report the choices, and validateUserInput requires
 * at least one measure.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.MetaMatrixOrSingleGraphSelector;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.metamatrix.Graph;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

@SuppressWarnings("serial")
public class StatisticalNetworkMonitoringReportShewhartPanel extends AbstractReportPanel {

    /**
     * Protected so that subclasses can lay it out; onMetaMatrixSelection replaces its model.
     */
    protected LabeledSpinnerComponent inControlNetworksSpinner;
    private LabeledSpinnerComponent riskSpinner;
    protected MetaMatrixOrSingleGraphSelector metaMatrixInput;
    protected CheckboxItemSelector<OraMeasure> measureSelector;

    public StatisticalNetworkMonitoringReportShewhartPanel(OldWizardMainPanel mainPanel, Window parentWindow) {
        super(mainPanel, parentWindow);
        createControls();
        layoutControls();
    }

    /**
     * Looked up on each call through the dialog's frame and controller.
     */
    protected OraMeasuresModel getOraMeasuresModel() {
        return getGenerateReportsDialog().getOraFrame().getController().
                getOraMeasuresModel();
    }

    protected void createControls() {
        inControlNetworksSpinner = new LabeledSpinnerComponent();
        inControlNetworksSpinner.setText("Number of networks to establish in-control behavior:");

        riskSpinner = new LabeledSpinnerComponent();
        riskSpinner.setText("Risk (probability of a false alarm):");
        riskSpinner.setModel(new SpinnerNumberModel(0.0027d, 0d, 1d, .01));

        measureSelector = new CheckboxItemSelector<OraMeasure>();
        // Offers exactly the measures returned by getMeasures.
        measureSelector.initialize(getMeasures());
        measureSelector.setBorder(new EmptyBorder(0, 20, 0, 0));

        metaMatrixInput = new MetaMatrixOrSingleGraphSelector();
        metaMatrixInput.setTitle("<html>Select the input for the measures.  Selecting the entire meta-network will combine all networks into a single network.");
        // The entire meta-network is the default, so getSelectedGraph returns null until the user
        // picks a single graph.
        metaMatrixInput.entireMetaNetwork.setSelected(true);
    }

    @Override
    public void onMetaMatrixSelection() {
    	// The count of meta-matrices in the series sets the range: 5 gives an in-control range of
    	// 2 to 4 starting at 2, which leaves at least one network to monitor; with 2 or fewer, the
    	// existing model is kept.
    	int nMetaMatrix = this.getGenerateReportsDialog().getReportMetaMatrixSeries().size();
    	if (nMetaMatrix > 2) {
    		this.inControlNetworksSpinner.setModel(new SpinnerNumberModel(2, 2, nMetaMatrix - 1, 1));
    	}
    	if (nMetaMatrix > 0) {
    		// The graph choices come from the first meta-matrix only; an empty series leaves the
    		// selector unchanged.
    		this.metaMatrixInput.populate(this.getGenerateReportsDialog().getReportMetaMatrixSeries().first(), true);
    	}
    }

    /**
     * Builds a new list on each call from three fixed measure ids looked up in the measures model.
     */
    protected List<OraMeasure> getMeasures() {
        List<OraMeasure> measures = new ArrayList<OraMeasure>();
        measures.add(getOraMeasuresModel().getMeasureByID("betweennessCentrality"));
        measures.add(getOraMeasuresModel().getMeasureByID("closenessCentrality"));
        measures.add(getOraMeasuresModel().getMeasureByID("density"));
        return measures;
    }

    protected String getInstructions() {
        return "<html>Select the number of networks used to establish in-control behavior, and then the risk - which is the probability of a false alarm.";
    }

    protected void layoutControls() {
    	Box vertBox = Box.createVerticalBox();

        vertBox.add(WindowUtils.alignLeft(getInstructions()));
        vertBox.add(Box.createVerticalStrut(10));
        vertBox.add(WindowUtils.alignLeft(inControlNetworksSpinner));
        vertBox.add(Box.createVerticalStrut(5));
        vertBox.add(WindowUtils.alignLeft(riskSpinner));
        vertBox.add(Box.createVerticalStrut(20));
        vertBox.add(WindowUtils.alignLeft(metaMatrixInput));
        vertBox.add(Box.createVerticalStrut(20));
        vertBox.add(WindowUtils.alignLeft("<html>Select the network measures to monitor:<br>(values must be normally distributed for meaningful analysis):"));
        vertBox.add(Box.createVerticalStrut(3));
        vertBox.add(WindowUtils.alignLeft(measureSelector));

        getContentPanel().add(WindowUtils.alignLeft(vertBox), BorderLayout.CENTER);
    }

    public int getNumberOfControlNetworks() {
        return inControlNetworksSpinner.getValue();
    }

    /**
     * Reads the model value as a Number, which covers the Double it was built with, and narrows it
     * to float; the default 0.0027 comes back as 0.0027f.
     */
    public Float getRiskValue() {
    	JSpinner tmp = riskSpinner.getSpinner();
    	SpinnerModel mdl = tmp.getModel();
    	Object val = mdl.getValue();
    	Number nval = (Number) val;
        return nval.floatValue();
    }

	public List<String> getMeasureIds() {
		List<String> measureIds = new ArrayList<String>();
		for (OraMeasure measure: measureSelector.getSelectedItems()) {
			measureIds.add(measure.getId());
		}
		return measureIds;
	}

	/**
	 * null signals the entire meta-network; otherwise this returns the single graph chosen in the
	 * selector.
	 */
	public Graph getSelectedGraph() {
		if (metaMatrixInput.isEntireMetaMatrix()) {
			return null; // return null for the entire meta-network
		} else {
			return metaMatrixInput.getSelectedGraph(); 
		}
	}

	/**
	 * Returns false after showing a dialog when no measure is checked; no other input is checked
	 * here.
	 */
	protected boolean validateUserInput() {
		if (getMeasureIds().isEmpty()) {
			showMessageDialog("No Measure Selected", "Please select a measure to analyze.");
			return false;
		}
		return true;
	}

}
