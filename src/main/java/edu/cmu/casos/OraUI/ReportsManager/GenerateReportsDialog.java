/*
 * A modal wizard that collects report settings and runs the chosen report. Its pages are built as
 * one chain: the main selection panel, any checked transform panels, the data selection panel, the
 * panels of the chosen report, and finally the save panel. Report panels are created lazily in
 * public fields and kept across report switches. The reportData field is cleared when the chain is
 * rebuilt, may be pre-filled by a report panel, and is completed by runReport. runReport then
 * hands a style object and the controller to a new ReportsManager. The expected order is
 * constructor, then init to show the dialog, then updateReportSelection on each report change,
 * then runReport to finish.
 */
package edu.cmu.casos.OraUI.ReportsManager;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.AbstractReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.AllMeasuresReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.AssessChangeInPlanReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.SphereOfInfluenceVisualizationPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TwitterReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.ContentAnalysisReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.CriticalSetsReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.CustomReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.DataSelectionPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.DrillDownReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.GeospatialAssessmentReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.ImmediateImpactAnalysisReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.ImmediateImpactReportAdditionPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.ImmediateImpactReportOutputPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.ImmediateImpactReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.ImmediateImpactReportReplicationPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.InfluenceNetReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.IntelligenceReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.LocalPatternsReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.MainPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.ManagementReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.MedicalHealthReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.MerchantMarineReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.MissingLinksReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.NetworkDistributionReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.PartOfSpeechReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.PublicHealthReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.QapReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.RankedEntitiesReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.RulesOfEngagementReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.SNAReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.SavePanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.SemanticNetworkReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.ShortestPathReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.SimmelianTiesReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.SpatialPatternsReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.SphereOfInfluenceReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.StatisticalDistributionReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.StatisticalNetworkMonitoringReportCUSUMPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.StatisticalNetworkMonitoringReportSelectAlgorithmPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.StatisticalNetworkMonitoringReportShewhartPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupReportInputPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupReportOutputPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TaviReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TrailsReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformGeneralPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformPartitionEntitiesPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformRemoveEntitiesPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.UniqueTrailsReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.NodeAndLinkSelectionComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.INodesetAndNetworkSelector;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerMainReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerMeasuresReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerModel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerVariablesReportPanel;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardSubPanel;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.beliefpropagation.BeliefPropagationReportPanel;
import edu.cmu.casos.metamatrix.AbstractMetaMatrixSeries;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrganizationFactory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Wizard dialog that collects report options from the user and generates
 * the selected report through the ReportsManager.
 */
public class GenerateReportsDialog extends JDialog {

	/**
	 * Preference key under which runReport saves the last output path; setDefaultUserFilename
	 * reads it back, so the next report starts from the same path.
	 */
	public static String PREFERENCES_FILENAME_KEY = "generateReportsFilename";
	/**
	 * Preference key for the report selector's most-recently-used ordering string, written at the
	 * end of runReport.
	 */
	public static String PREFERENCES_REPORT_CHOICES_KEY = "generateReportsMostRecentlyUsed";

	/**
	 * Owner of the modal dialog, source of the controller, and parent for the warning shown by
	 * init.
	 */
	protected final OraFrame oraFrame;
	/**
	 * Gives access to the dataset, preferences and measure-manager models that the dialog reads
	 * and updates.
	 */
	protected OraController controller;

	// Panel definitions
	private OldWizardMainPanel wizardMainPanel;
	/**
	 * First panel of every chain; it holds the report selector, the meta-network selector and the
	 * transform check boxes that the isTransform... helpers query.
	 */
	public MainPanel mainPanel;
	/**
	 * Always chained before the report panels; updatePanelSequence resets its filter mode and
	 * incident-graph flag on every rebuild.
	 */
	public DataSelectionPanel dataSelectionPanel;
	/**
	 * Created once in initializePanels; it joins the chain only while the general transform box on
	 * mainPanel is checked, and it then supplies the base TransformParameters.
	 */
	private TransformGeneralPanel generalTransformPanel;
	/**
	 * Chained only when remove-entities is checked; its selected nodes become removeNodeList in
	 * getTransformParameters.
	 */
	private TransformRemoveEntitiesPanel removeEntitiesTransformPanel;
	/**
	 * Chained only when partitioning is checked; runReport has it compute partition meta-networks,
	 * and getTransformMetaMatrices reads them back.
	 */
	private TransformPartitionEntitiesPanel partitionEntitiesTransformPanel;
	/**
	 * Last panel of every chain; it supplies the output path and the selected formats.
	 */
	private SavePanel savePanel;

	// Report panels
	public SubgroupReportInputPanel subgroupReportInputPanel;
	/**
	 * These report panels start null and are created the first time createReportPanelSequence
	 * needs them; the same instance is reused later, so its settings persist while the dialog
	 * lives.
	 */
	public SubgroupReportOutputPanel subgroupReportOutputPanel;
	public SphereOfInfluenceReportPanel sphereOfInfluenceReportPanel;
	public SphereOfInfluenceVisualizationPanel sphereOfInfluenceVisualizationPanel;
	public AssessChangeInPlanReportPanel assessChangeInPlanReportPanel;
	public TwitterReportPanel twitterReportPanel;
	public DrillDownReportPanel drillDownReportPanel;
	public QapReportPanel qapReportPanel;
	public BeliefPropagationReportPanel beliefPropagationReportPanel;
	public MerchantMarineReportPanel mmvReportPanel;
	public ShortestPathReportPanel shortestPathReportPanel;
	public ImmediateImpactAnalysisReportPanel immediateImpactAnalysisReportPanel;
	public ImmediateImpactReportPanel immediateImpactReportPanel;
	public ImmediateImpactReportAdditionPanel immediateImpactReportAdditionPanel;
	public ImmediateImpactReportOutputPanel immediateImpactReportOutputPanel;
	public ImmediateImpactReportReplicationPanel immediateImpactReportReplicationPanel;
	public AllMeasuresReportPanel allMeasuresReportPanel;
	public IntelligenceReportPanel intelligenceReportPanel;
	/**
	 * RankedEntitiesReportPanel backs five separate fields (location, event, capabilities,
	 * keyChange, communicationAssessment), so each of those reports keeps its own panel state.
	 */
	public RankedEntitiesReportPanel locationReportPanel;
	public RankedEntitiesReportPanel eventReportPanel;
	public ManagementReportPanel managementReportPanel;
	public PublicHealthReportPanel publicHealthReportPanel;
	public RankedEntitiesReportPanel capabilitiesReportPanel;
	public SemanticNetworkReportPanel semanticNetworkReportPanel;
	public ContentAnalysisReportPanel contentAnalysisReportPanel;
	public InfluenceNetReportPanel influenceNetReportPanel;
	public RankedEntitiesReportPanel keyChangeReportPanel;
	public TrailsReportPanel trailsReportPanel;
	public UniqueTrailsReportPanel uniqueTrailsReportPanel;
	public SimmelianTiesReportPanel simmelianTiesReportPanel;
	public CustomReportPanel customReportPanel;
	public LocalPatternsReportPanel localPatternsReportPanel;
	public StatisticalNetworkMonitoringReportSelectAlgorithmPanel statisticalNetworkMonitoringReportSelectAlgorithmPanel;
    public StatisticalNetworkMonitoringReportShewhartPanel statisticalNetworkMonitoringReportShewhartPanel;
    public StatisticalNetworkMonitoringReportCUSUMPanel statisticalNetworkMonitoringReportCusumPanel;
    public StatisticalDistributionReportPanel statisticalDistributionReportPanel;
	public PartOfSpeechReportPanel partOfSpeechReportPanel;
	public SNAReportPanel snaReportPanel;
	/**
	 * One model shared by the three optimizer panels; it must exist before they are constructed
	 * because each receives it.
	 */
	public OptimizerModel optimizerModel;
	public OptimizerMainReportPanel optimizerMainPanel;
	public OptimizerVariablesReportPanel optimizerVariablesPanel;
	public OptimizerMeasuresReportPanel optimizerMeasuresPanel;
	public MissingLinksReportPanel missingLinksReportPanel;
	public CriticalSetsReportPanel criticalSetsReportPanel;
	public GeospatialAssessmentReportPanel geospatialAssessmentReportPanel;
	public SpatialPatternsReportPanel spatialPatternsReportPanel;
	public RankedEntitiesReportPanel communicationAssessmentReportPanel;
	public TaviReportPanel taviReportPanel;
	public RulesOfEngagementReportPanel rulesOfEngagementReportPanel;
	public NetworkDistributionReportPanel networkDistributionReportPanel;
	public MedicalHealthReportPanel medicalHealthReportPanel;

	/**
	 * Set to null whenever a non-null report's panel chain is built; only the spatial patterns
	 * branch pre-fills it from its panel. runReport creates one if it is still null and then fills
	 * in the report, filename and formats.
	 */
	public OraReport.ReportData reportData;
	
	/**
	 * Builds the fixed panels but does not show the dialog; init makes it visible.
	 */
	public GenerateReportsDialog(OraFrame oraFrame) {
		super(oraFrame, true);
		this.oraFrame = oraFrame;
		this.controller = this.oraFrame.getController();

		// The size is set before setLocationRelativeTo below, so centering uses the 450 by 600
		// bounds.
		setTitle("Generate Reports");
        // Set initial size, but allow resizing
        setSize(450, 600);

		// Center within the main window
		setLocationRelativeTo(oraFrame);
		// Dispose the dialog when it is closed
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// Set up all wizard panels
		initializePanels();
	}

	/**
	 * Initializes the fixed wizard panels.
	 * Report-specific panels are created when a report is selected.
	 */
	private void initializePanels() {
		// The container must exist first because every sub-panel constructor receives it;
		// report-specific panels are left null here.
		wizardMainPanel = new OldWizardMainPanel(oraFrame);
		// Each panel also receives this dialog, through which it can reach the selection and data
		// helpers below.
		mainPanel = new MainPanel(wizardMainPanel, this);
		dataSelectionPanel = new DataSelectionPanel(wizardMainPanel, this);
		savePanel = new SavePanel(wizardMainPanel, this);
		generalTransformPanel = new TransformGeneralPanel(wizardMainPanel, this);
		removeEntitiesTransformPanel = new TransformRemoveEntitiesPanel(wizardMainPanel, this);
		partitionEntitiesTransformPanel = new TransformPartitionEntitiesPanel(wizardMainPanel, this);

		// mainPanel is shown but not yet linked to any other panel; the chain is built by
		// updatePanelSequence.
		getContentPane().add(wizardMainPanel);
		wizardMainPanel.setCurrentPanel(mainPanel);
	}

	public OraFrame getOraFrame() {
		return oraFrame;
	}

	/**
	 * Develop a ReportData structure from the selections in the wizard, then launch the ReportsManager
	 * to run and store the report.
	 */
	public void runReport() {
		// Partitions are computed before anything else, so getTransformMetaMatrices and
		// getReportMetaMatrixSeries return them while the report is generated.
		computeTransformations();

		// A ReportData already supplied by a report panel is reused; otherwise a new one is built
		// for the selected report.
		OraReport selectedReport = getSelectedReport();
		if (reportData == null) {
			reportData = new OraReport.ReportData(selectedReport);
		}
		// A custom report is stored as its whole definition, while a built-in report is identified
		// only by its id.
		if (selectedReport instanceof CustomReportsModel.CustomReport) {
			reportData.setCustomReport((CustomReportsModel.CustomReport) selectedReport);
		}
		else {
			reportData.reportID = selectedReport.getId();
		}
		reportData.filename = getFilename();
		// The save panel's format list is converted to an array; getFormats is asked twice, once
		// for the size and once for the contents.
		reportData.formats = getFormats().toArray(new String[getFormats().size()]);

		// The style is given this dialog, the frame and the assembled ReportData; ReportsManager
		// receives it together with the controller.
		DefaultReportStyle style = new GenerateReportsDialogReportStyle(this, oraFrame);
		style.setSelectedReport(reportData);

		// A new ReportsManager is made for every run from the controller's measure-manager model.
		ReportsManager rm = new ReportsManager(controller.getMeasureManagerModel());
		rm.generateReport(style, controller);

		// Add Transform meta-matrices for return.
		if (isReturnTransformMetaMatrices()) {
			// Each partition meta-network becomes a separate entry in the dataset model.
			for (MetaMatrix metaMatrix : getTransformMetaMatrices()) {
				controller.getDatasetModel().add(metaMatrix);
			}
		}

		// The dialog is hidden rather than disposed and rewound to mainPanel, so the same instance
		// and its panels can be shown again by init.
		setVisible(false);
		wizardMainPanel.setCurrentPanel(mainPanel);

		// Update states for next time
		mainPanel.getReportSelectorComponent().updateMostRecentlyUsedOrder();
		// Stores the extension-free path; setDefaultUserFilename uses it as the default path next
		// time.
		controller.getPreferencesModel().setStringValue(PREFERENCES_FILENAME_KEY, getFilename());
		controller.getPreferencesModel().setStringValue(PREFERENCES_REPORT_CHOICES_KEY, mainPanel.getReportSelectorComponent().getPreferenceString());
	}

	/**
	 * Compute the user-requested transformations.
	 */
	private void computeTransformations() {
		// The series is the user's selected meta-networks followed by whatever
		// getTransformMetaMatrices returns at this moment.
		AbstractMetaMatrixSeries mmSeries = getReportMetaMatrixSeries();

		if (isTransformPartitionSelected()) {
			partitionEntitiesTransformPanel.computePartitionMetaMatrices(mmSeries);
		}
	}

	/**
	 * Load names of loaded dynamic meta-matrices into a list structure
	 * for user selection.
	 *
	 * @return number of entries in the list
	 */
	private int loadOrganizationNames() {
		// Returns the count so init can refuse to open with nothing loaded; the dataset's
		// selection list lets mainPanel mark the current selection.
		List oganizationList = controller.getDatasetModel().getDynamicMetaMatrixList();
		mainPanel.populate(oganizationList, controller.getDatasetModel().getSelectionList());

		return oganizationList.size();
	}

	/**
	 * Sets the file path to the user's home directory appended with the report name
	 */
	public void setDefaultUserFilename() {
		// A stored path takes precedence; a default is built only when the preference is missing
		// or empty.
		String fileName = controller.getPreferencesModel().getStringValue(PREFERENCES_FILENAME_KEY);
		if (fileName == null || fileName.length() == 0) {
			// Example: with no stored path and a selected report named Trails, the result is the
			// home directory, the platform file separator, then Trails.
			final String USER_HOME_DIR = OraConstants.USER_HOME_DIRECTORY + System.getProperty("file.separator");
			// Append report name to path
			OraReport selectedReport = this.getSelectedReport();
			if (selectedReport != null) {
				fileName = USER_HOME_DIR + selectedReport.getName();
			}
			else {
				fileName = USER_HOME_DIR + "No Report Selected";
			}
		}
		// The extension is stripped, so the save panel holds a bare path, matching what
		// getFilename returns.
		savePanel.setPath(FileUtils.getPathNoExtension(fileName));
	}

	/**
	 * Start the wizard with the MainPanel showing.
	 * Loads all dynamic meta-matrices in the workbench using their names.
	 */
	public void init(final OraReport initReport) {

		// Populate panel that lets the user select data
		int numOrganizations = loadOrganizationNames();
		// With no loaded meta-networks only a warning is shown; the dialog stays hidden and no
		// panel is touched.
		if (numOrganizations == 0) {
			JOptionPane.showMessageDialog(oraFrame, "<html>To generate a report you must first load <br>" +
					"a meta-network using the Meta-Network Manager.",
				"No Meta-Networks Loaded", JOptionPane.WARNING_MESSAGE);
		}
		else {
            // A default is applied only to an empty path, so a path already in the save panel is
            // kept when the dialog is reopened.
            if (savePanel.getFilename().isEmpty()) {
                setDefaultUserFilename();
            }
            if (initReport != null) {
                // The two boolean arguments are passed through to the selector unchanged.
                mainPanel.getReportSelectorComponent().setSelectedReport(initReport, true, true);
            }
            // Always rewinds to the first panel, so a reopened dialog never resumes partway
            // through the chain.
            wizardMainPanel.setCurrentPanel(mainPanel);
            setVisible(true);
		}
	}

	/**
	 * Handles when a user selects a report from the report list.
	 */
	public void updateReportSelection() {
		// Falls back to a fixed label when nothing is selected, so the title never shows null.
		String reportName = (getSelectedReport() == null) ? "No Reports Available" : getSelectedReport().toString();
		setTitle("Generate Reports - " + reportName);
		// Changing the report rebuilds the whole chain and shows mainPanel again.
		updatePanelSequence();
	}

	/**
	 * Updates the report's panels in which the user needs to interact with
	 */
	public void updatePanelSequence() {
		// The no-argument form always moves the wizard back to the first panel.
		updatePanelSequence(true);
	}

	/**
	 * Updates the report's panels in which the user needs to interact with
	 *
	 * @param showGenerateReportsDialog whether to show the first panel of the new sequence
	 */
	public void updatePanelSequence(boolean showGenerateReportsDialog) {
		// The chain order is main, remove, partition, general, data selection, report panels,
		// save. For example, with only partition checked and the qap report, the chain is main,
		// partition, data selection, qap, save.
		OraReport selectedReport = getSelectedReport();
		List<OldWizardSubPanel> panels = new ArrayList<OldWizardSubPanel>();

		// Initially add mainPanel.  After that, report selection mode determines what panels are included.
		panels.add(mainPanel);

		// Add transform panels, if wanted
		if (mainPanel.isTransformRemoveSelected())
			panels.add(removeEntitiesTransformPanel);
		if (mainPanel.isTransformPartitionSelected())
			panels.add(partitionEntitiesTransformPanel);
		if (mainPanel.isTransformGeneralSelected())
			panels.add(generalTransformPanel);

		// Resetting here keeps a filter mode or incident-graph setting left by a previously
		// selected report from carrying over; report panels can change them through the
		// setDataSelection methods.
		dataSelectionPanel.setDefaultFilterMode();
		dataSelectionPanel.setOnlyShowIncidentGraphs(true); // all report types should use this.
		panels.add(dataSelectionPanel);

		// Add panels for the specific report
		panels.addAll(createReportPanelSequence(selectedReport));
		panels.add(savePanel);
		
		// Links each panel to its neighbours; updatePanelMetaMatrixSelection relies on these next
		// links to walk the chain.
		OldWizardMainPanel.chainPanels(panels);
		// Passing false rebuilds the chain without moving the user off the current panel.
		if (showGenerateReportsDialog) {
			wizardMainPanel.setCurrentPanel(panels.get(0));
		}

		// Runs after chaining, so every panel in the new chain is refreshed against the current
		// meta-network selection.
		updatePanelMetaMatrixSelection();
	}

	/**
	 * Triggers all wizard panels to update their user interface widgets to match
	 * the meta-matrices selected by the user in mainPanel.  This is useful when
	 * the meta-matrix selection changes.
	 */
	public void updatePanelMetaMatrixSelection() {

		// Walks from mainPanel through getNextPanel until null; the cast requires every chained
		// panel to be an AbstractReportPanel, or a ClassCastException is thrown.
		AbstractReportPanel panel = mainPanel;
		while (panel != null) {
			panel.onMetaMatrixSelection();
			panel = (AbstractReportPanel) panel.getNextPanel();
		}
	}

	/**
	 * Create the sequence of Panels needed to generate the selected report.
	 *
	 * @param selectedReport - the Wizard report type as selected by the user.
	 * @return list of Panels needed to create report parameters and run the report
	 */
	private List<OldWizardSubPanel> createReportPanelSequence(OraReport selectedReport) {
		// With no selected report, an empty list is returned before reportData is cleared, so the
		// chain is only main, any transforms, data selection and save.
		final List<OldWizardSubPanel> panels = new ArrayList<OldWizardSubPanel>();

		if (selectedReport == null)
			return panels;

		this.reportData = null;
		// Ids are compared ignoring case and the first matching branch wins. An id matching no
		// branch, on a report that is not custom, adds no report-specific panels.
		if (selectedReport.getId().equalsIgnoreCase("riskCategories")) {
			// Each branch follows the same pattern: create the panel on first use, then reuse it
			// in the list.
			if (allMeasuresReportPanel == null) {
				allMeasuresReportPanel = new AllMeasuresReportPanel(wizardMainPanel, this);
			}
			panels.add(allMeasuresReportPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("subGroup")) {
			if (subgroupReportInputPanel == null) {
				subgroupReportInputPanel = new SubgroupReportInputPanel(wizardMainPanel, this);
			}
			if (subgroupReportOutputPanel == null) {
				subgroupReportOutputPanel = new SubgroupReportOutputPanel(wizardMainPanel, this);
			}
			panels.add(subgroupReportInputPanel);
			panels.add(subgroupReportOutputPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("egoNetwork") ||
				selectedReport.getId().equalsIgnoreCase("roleView")) {
			// egoNetwork and roleView share the same two panel instances, so their settings are
			// shared as well.
			if (sphereOfInfluenceReportPanel == null) {
				sphereOfInfluenceReportPanel = new SphereOfInfluenceReportPanel(wizardMainPanel, this);
			}
			if (sphereOfInfluenceVisualizationPanel == null) {
				sphereOfInfluenceVisualizationPanel = new SphereOfInfluenceVisualizationPanel(wizardMainPanel, this);
			}
			panels.add(sphereOfInfluenceReportPanel);
			panels.add(sphereOfInfluenceVisualizationPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("qap")) {
			if (qapReportPanel == null) {
				qapReportPanel = new QapReportPanel(wizardMainPanel, this);
			}
			panels.add(qapReportPanel);

		} else if (selectedReport.getId().equalsIgnoreCase("merchantMarineVessel")) {
			if (mmvReportPanel == null) {
				mmvReportPanel = new MerchantMarineReportPanel(wizardMainPanel, this);
			}
			panels.add(mmvReportPanel);

		} else if (selectedReport.getId().equalsIgnoreCase("immediateImpact")) {
			if (immediateImpactAnalysisReportPanel == null) {
				immediateImpactAnalysisReportPanel = new ImmediateImpactAnalysisReportPanel(wizardMainPanel, this);
			}
			if (immediateImpactReportPanel == null) {
				immediateImpactReportPanel = new ImmediateImpactReportPanel(wizardMainPanel, this);
			}
			if (immediateImpactReportAdditionPanel == null) {
				immediateImpactReportAdditionPanel = new ImmediateImpactReportAdditionPanel(wizardMainPanel, this);
			}
			if (immediateImpactReportReplicationPanel == null) {
				immediateImpactReportReplicationPanel = new ImmediateImpactReportReplicationPanel(wizardMainPanel, this);
			}
			if (immediateImpactReportOutputPanel == null) {
				immediateImpactReportOutputPanel = new ImmediateImpactReportOutputPanel(wizardMainPanel, this);
			}

			// The analysis panel is always first, and its current choices pick what follows.
			// Isolation with added nodes gives analysis, addition, output; isolation otherwise
			// gives analysis, report, output; a non-isolation analysis gives analysis,
			// replication.
			panels.add(immediateImpactAnalysisReportPanel);
			// The choice is read from the analysis panel's state when the chain is built, so a
			// change on that panel only alters the chain once the sequence is rebuilt.
			if (immediateImpactAnalysisReportPanel.isIsolationAnalysis()) {
				if (immediateImpactAnalysisReportPanel.isAddNodes()) {
					panels.add(immediateImpactReportAdditionPanel);
				}
				else {
					panels.add(immediateImpactReportPanel);
				}
				panels.add(immediateImpactReportOutputPanel);
			} else {
				// A new NodeAndLinkSelectionComponent and instruction texts matching the add or
				// remove mode are passed to initialize on every rebuild of this branch.
				if (immediateImpactAnalysisReportPanel.isAddNodes()) {
					// selection component in node-adding mode
					immediateImpactReportReplicationPanel.initialize(
							new NodeAndLinkSelectionComponent(2),
							"<html><b>Replication Analysis:</b> select the number of nodes to add to each node class, how their links should be determined, and the number of replications. " +
									"Each replication consists of removing randomly selected nodes and computing measures. " +
									"The impact is measured by the change in the measure values.",
							"<html>On each replication, new nodes will be linked to a random set of existing nodes " +
									"within the restrictions set below.  For example, if you specify links to between 0 and 10 nodes with the highest degree, " +
									"a new node in the first replication may link to nodes of the fourth, eight and tenth highest degree values ");
				}
				else {
					// selection component in node-removing mode
					immediateImpactReportReplicationPanel.initialize(
							new NodeAndLinkSelectionComponent(1),
							"<html><b>Replication Analysis:</b> select the number of nodes to remove from each node class and the number of replications. " +
									"Each replication consists of removing randomly selected nodes and computing measures. " +
									"The impact is measured by the change in the measure values.",
							"<html>Select the number of nodes to remove from each node class.");
				}

				// In the non-isolation branch the replication panel is the last immediate-impact
				// panel; no output panel follows it.
				panels.add(immediateImpactReportReplicationPanel);
			}
		}
		else if (selectedReport.getId().equalsIgnoreCase("shortestPath")) {
			if (shortestPathReportPanel == null) {
				shortestPathReportPanel = new ShortestPathReportPanel(wizardMainPanel, this);
			}
			panels.add(shortestPathReportPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("drillDown")) {
			if (drillDownReportPanel == null) {
				drillDownReportPanel = new DrillDownReportPanel(wizardMainPanel, this);
			}
			panels.add(drillDownReportPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("intelligence")) {
			if (intelligenceReportPanel == null) {
				intelligenceReportPanel = new IntelligenceReportPanel(wizardMainPanel, this);
			}
			panels.add(intelligenceReportPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("management")) {
			if (managementReportPanel == null) {
				managementReportPanel = new ManagementReportPanel(wizardMainPanel, this);
			}
			panels.add(managementReportPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("location")) {
			// Location, event, capabilities, keyChange and communicationAssessment all use the
			// same generic ranked-entities panel type, each in its own field.
			if (locationReportPanel == null) {
				locationReportPanel = new RankedEntitiesReportPanel(wizardMainPanel, this);
			}
			panels.add(locationReportPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("event")) {
			if (eventReportPanel == null) {
				eventReportPanel = new RankedEntitiesReportPanel(wizardMainPanel, this);
			}
			panels.add(eventReportPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("capabilities")) {
			if (capabilitiesReportPanel == null) {
				capabilitiesReportPanel = new RankedEntitiesReportPanel(wizardMainPanel, this);
			}
			panels.add(capabilitiesReportPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("semanticNetwork")) {
			if (semanticNetworkReportPanel == null) {
				semanticNetworkReportPanel = new SemanticNetworkReportPanel(wizardMainPanel, this);
			}
			panels.add(semanticNetworkReportPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("influenceNetwork")) {
			if (influenceNetReportPanel == null) {
				influenceNetReportPanel = new InfluenceNetReportPanel(wizardMainPanel, this);
			}
			panels.add(influenceNetReportPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("keyChange")) {
			if (keyChangeReportPanel == null) {
				keyChangeReportPanel = new RankedEntitiesReportPanel(wizardMainPanel, this);
			}
			panels.add(keyChangeReportPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("trails")) {
			if (trailsReportPanel == null) {
				trailsReportPanel = new TrailsReportPanel(wizardMainPanel, this);
			}
			panels.add(trailsReportPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("simmelianTies")) {
			if (simmelianTiesReportPanel == null) {
				simmelianTiesReportPanel = new SimmelianTiesReportPanel(wizardMainPanel, this);
			}
			panels.add(simmelianTiesReportPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("uniqueTrails")) {
			if (uniqueTrailsReportPanel == null) {
				uniqueTrailsReportPanel = new UniqueTrailsReportPanel(wizardMainPanel, this);
			}
			panels.add(uniqueTrailsReportPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("health")) {
			if (publicHealthReportPanel == null) {
				publicHealthReportPanel = new PublicHealthReportPanel(wizardMainPanel, this);
			}
			panels.add(publicHealthReportPanel);
		}else if(selectedReport.getId().equalsIgnoreCase("beliefPropagation")){
			if(beliefPropagationReportPanel == null){
				beliefPropagationReportPanel = new BeliefPropagationReportPanel(wizardMainPanel, this);
			}
			panels.add(beliefPropagationReportPanel);		
		}
		else if (selectedReport.getId().equalsIgnoreCase("contentAnalysis")) {
			if (contentAnalysisReportPanel == null) {
				contentAnalysisReportPanel = new ContentAnalysisReportPanel(wizardMainPanel, this);
			}
			panels.add(contentAnalysisReportPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("statisticalNetworkMonitoring")) {
			// All three monitoring panels are created, but only the algorithm selector plus one of
			// Shewhart or CUSUM is chained, chosen by isShewhart when the chain is built.
			if (statisticalNetworkMonitoringReportSelectAlgorithmPanel == null) {
				statisticalNetworkMonitoringReportSelectAlgorithmPanel = new StatisticalNetworkMonitoringReportSelectAlgorithmPanel(wizardMainPanel, this);
			}
			if (statisticalNetworkMonitoringReportShewhartPanel == null) {
				statisticalNetworkMonitoringReportShewhartPanel = new StatisticalNetworkMonitoringReportShewhartPanel(wizardMainPanel, this);
			}
			if (statisticalNetworkMonitoringReportCusumPanel == null) {
				statisticalNetworkMonitoringReportCusumPanel = new StatisticalNetworkMonitoringReportCUSUMPanel(wizardMainPanel, this);
			}
			panels.add(statisticalNetworkMonitoringReportSelectAlgorithmPanel);
			if (statisticalNetworkMonitoringReportSelectAlgorithmPanel.isShewhart()) {
				panels.add(statisticalNetworkMonitoringReportShewhartPanel);
			}
			else {
				panels.add(statisticalNetworkMonitoringReportCusumPanel);
			}
		}
		else if (selectedReport.getId().equalsIgnoreCase("partOfSpeech")) {
			if (partOfSpeechReportPanel == null) {
				partOfSpeechReportPanel = new PartOfSpeechReportPanel(wizardMainPanel, this);
			}
			panels.add(partOfSpeechReportPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("localPatterns")) {
			if (localPatternsReportPanel == null) {
				localPatternsReportPanel = new LocalPatternsReportPanel(wizardMainPanel, this);
			}
			panels.add(localPatternsReportPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("sna")) {
			if (snaReportPanel == null) {
				snaReportPanel = new SNAReportPanel(wizardMainPanel, this);
			}
			panels.add(snaReportPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("statisticalDistribution")) {
			if (statisticalDistributionReportPanel == null) {
				statisticalDistributionReportPanel = new StatisticalDistributionReportPanel(wizardMainPanel, this);
			}
			panels.add(statisticalDistributionReportPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("optimizer")) {
			// The model is created before the panels because each of the three optimizer
			// constructors takes it.
			if (optimizerModel == null) {
				optimizerModel = new OptimizerModel();
			}
			if (optimizerMainPanel == null) {
				optimizerMainPanel = new OptimizerMainReportPanel(wizardMainPanel, this, optimizerModel);
			}
			if (optimizerVariablesPanel == null) {
				optimizerVariablesPanel = new OptimizerVariablesReportPanel(wizardMainPanel, this, optimizerModel);
			}
			if (optimizerMeasuresPanel == null) {
				optimizerMeasuresPanel = new OptimizerMeasuresReportPanel(wizardMainPanel, this, optimizerModel);
			}
			panels.add(optimizerMainPanel);
			panels.add(optimizerVariablesPanel);
			panels.add(optimizerMeasuresPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("missingLinks")) {
			if (missingLinksReportPanel == null) {
				missingLinksReportPanel = new MissingLinksReportPanel(wizardMainPanel, this);
			}
			panels.add(missingLinksReportPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("criticalSets")) {
			if (criticalSetsReportPanel == null) {
				criticalSetsReportPanel = new CriticalSetsReportPanel(wizardMainPanel, this);
			}
			panels.add(criticalSetsReportPanel);
		}
        else if (selectedReport.getId().equalsIgnoreCase("geospatialAssessment")) {
            if (geospatialAssessmentReportPanel == null) {
                geospatialAssessmentReportPanel = new GeospatialAssessmentReportPanel(wizardMainPanel, this);
            }
            panels.add(geospatialAssessmentReportPanel);
        }
		else if (selectedReport.getId().equalsIgnoreCase("spatialPatterns")) {
			if (spatialPatternsReportPanel == null) {
				spatialPatternsReportPanel = new SpatialPatternsReportPanel(wizardMainPanel, this);
			}
			panels.add(spatialPatternsReportPanel);
			// This is the only branch that pre-fills reportData; runReport then keeps this object
			// and sets its report, filename and formats.
			this.reportData = spatialPatternsReportPanel.getReportData();
		}
		else if (selectedReport.getId().equalsIgnoreCase("communicationAssessment")) {
			if (communicationAssessmentReportPanel == null) {
				communicationAssessmentReportPanel = new RankedEntitiesReportPanel(wizardMainPanel, this);
			}
			panels.add(communicationAssessmentReportPanel);
		}
        else if (selectedReport.getId().equalsIgnoreCase("tavi")) {
            if (taviReportPanel == null) {
                taviReportPanel = new TaviReportPanel(wizardMainPanel, this);
            }
            panels.add(taviReportPanel);
        }
        else if (selectedReport.getId().equalsIgnoreCase("rulesOfEngagement")) {
            if (rulesOfEngagementReportPanel == null) {
                rulesOfEngagementReportPanel = new RulesOfEngagementReportPanel(wizardMainPanel, this);
            }
            panels.add(rulesOfEngagementReportPanel);
        }
        else if (selectedReport.getId().equalsIgnoreCase("networkDistribution")) {
            if (networkDistributionReportPanel == null) {
                networkDistributionReportPanel = new NetworkDistributionReportPanel(wizardMainPanel, this);
            }
            panels.add(networkDistributionReportPanel);
        }
		else if (selectedReport.getId().equalsIgnoreCase("medicalHealth")) {
			if (medicalHealthReportPanel == null) {
				medicalHealthReportPanel = new MedicalHealthReportPanel(wizardMainPanel, this);
			}
			panels.add(medicalHealthReportPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("assessChangeInPlan")) {
			if (assessChangeInPlanReportPanel == null) {
				assessChangeInPlanReportPanel = new AssessChangeInPlanReportPanel(wizardMainPanel, this);
			}
			panels.add(assessChangeInPlanReportPanel);
		}
		else if (selectedReport.getId().equalsIgnoreCase("twitter")) {
			if (twitterReportPanel == null) {
				twitterReportPanel = new TwitterReportPanel(wizardMainPanel, this);
			}
			panels.add(twitterReportPanel);
		}
		else if (selectedReport instanceof CustomReportsModel.CustomReport) {
            if (customReportPanel == null) {
                customReportPanel = new CustomReportPanel(wizardMainPanel, this);
            }
            // The shared custom panel is pointed at the current custom report on every rebuild.
            customReportPanel.setSelectedCustomReport(selectedReport);
            panels.add(customReportPanel);
        }
		return panels;
	}

	/**
	 * Get list of selected formats for report
	 *
	 * @return list of selected formats, as strings
	 */
	public List<String> getFormats() {
		// The formats come straight from the save panel's current selection.
		return savePanel.getSelectedFormats();
	}

	public String getFilename() {
		// The save panel's path with its extension removed; runReport stores this form both in
		// ReportData and in the preferences.
		return FileUtils.getPathNoExtension(savePanel.getPath());
	}

	/**
	 * Return the report selected by the user in the wizard.  This report is then used
	 * to drive the creation of additional wizard panels.
	 *
	 * @return user-selected report
	 */
	public OraReport getSelectedReport() {
		// All selection state lives in mainPanel; the result can be null, which
		// updateReportSelection and setDefaultUserFilename check for.
		return mainPanel.getSelectedReport();
	}

	/**
	 * Builds a fresh ReportData on each call without touching the reportData field, so data
	 * pre-filled by a panel is not included.
	 */
	public OraReport.ReportData getSelectedReportData() {
		OraReport selectedReport = getSelectedReport();
		OraReport.ReportData reportData = new OraReport.ReportData();
		if (selectedReport instanceof CustomReportsModel.CustomReport) {
			reportData.setCustomReport((CustomReportsModel.CustomReport) selectedReport);
		}
		else {
			reportData.reportID = selectedReport.getId();
		}
		reportData.filename = getFilename();
		reportData.formats = getFormats().toArray(new String[getFormats().size()]);
		return reportData;
	}

	public MetaMatrix getReportMetaMatrix() {
		// Since the selected collection is added to the series first, this gives the first
		// selected meta-network when the selection is not empty.
		return getReportMetaMatrixSeries().first();
	}

	public AbstractMetaMatrixSeries getReportMetaMatrixSeries() {
		// Order matters: the user's selection comes first, then any partition meta-networks.
		MetaMatrixCompoundSeries mmSeries = new MetaMatrixCompoundSeries();
		mmSeries.add(mainPanel.metaMatrixSelector.getSelectedCollection());
		mmSeries.add(getTransformMetaMatrices());
		return mmSeries;
	}

	/**
	 * Return transform parameters specified by the user when preparing the report.
	 * @return parameters for use when transforming data sources.
	 */
	public TransformParameters getTransformParameters() {
		// Defaults are used unless the general transform is checked, in which case that panel's
		// parameters replace them.
		TransformParameters transformParameters = new TransformParameters();
		if (isTransformGeneralSelected()) {
			transformParameters = generalTransformPanel.getTransformParameters();
		}

		// In remove-filter mode, whatever the user left unchecked is appended to the removal
		// lists. For example, two unchecked node classes and one unchecked graph set removeNodes
		// and removeGraphs and add two and one entries.
		if (dataSelectionPanel.getFilterMode() == DataSelectionPanel.FilterMode.FILTER_REMOVE) {
			INodesetAndNetworkSelector selectorPanel = dataSelectionPanel.getMetaNetworkSelectorPanel();
			// These not-selected node classes and graphs will be removed as part of the transformation.
			if (selectorPanel.getNotSelectedNodesets().size() > 0) {
				transformParameters.removeNodes = true;
				// Lists may already hold entries from the general transform panel, so they are
				// created only when null and then extended.
				if (transformParameters.removeNodesetList == null) {
					transformParameters.removeNodesetList = new ArrayList<Nodeset>();
				}
				transformParameters.removeNodesetList.addAll(selectorPanel.getNotSelectedNodesets());
			}
			if (selectorPanel.getNotSelectedGraphs().size() > 0) {
				transformParameters.removeGraphs = true;
				if (transformParameters.removeGraphsList == null) {
					transformParameters.removeGraphsList = new ArrayList<Graph>();
				}
				transformParameters.removeGraphsList.addAll(selectorPanel.getNotSelectedGraphs());
			}
			if (dataSelectionPanel.getMetaNetworkSelectorPanel().isCreateMetaMatrix()) {
				transformParameters.createMetaMatrix = true;
			}
		}

		// A report whose properties require conformed networks gets union conformance, unless
		// conforming is already on, in which case the chosen method is kept.
		if (getSelectedReport().getProperties().mustConformNetworks &&
				transformParameters.conform == false) {
			transformParameters.conform = true;
			transformParameters.conformMethod = TransformParameters.ConformMethod.Union;
		}

		// Runs last and sets removeNodeList to the remove panel's nodes; removeNodesetList from
		// the filter step is kept separately.
		if (isTransformRemoveSelected()) {
			transformParameters.removeNodes = true;
			transformParameters.removeNodeList = removeEntitiesTransformPanel.getSelectedNodes();
		}

		return transformParameters;
	}

	/**
	 * Return the nodesets selected by the user for a given report.
	 *
	 * @return list of Nodesets to use for analysis or report generation
	 */
	public List<Nodeset> getNodesetsToAnalyze() {
		// The selection is read live from the data selection panel each time it is called.
		INodesetAndNetworkSelector selectorPanel = dataSelectionPanel.getMetaNetworkSelectorPanel();
		return selectorPanel.getSelectedNodesets();
	}

	/**
	 * Return the Graphs selected by the user for a given report.
	 *
	 * @return list of graphs to use for analysis or report generation
	 */
	public List<Graph> getGraphsToAnalyze() {
		INodesetAndNetworkSelector selectorPanel = dataSelectionPanel.getMetaNetworkSelectorPanel();
		return selectorPanel.getSelectedGraphs();
	}

	/**
	 * The nodesets that the selected graphs connect (sources and targets), each once.
	 */
	public List<Nodeset> getIncidentNodesetsToAnalysis() {
		// LinkedHashSet drops duplicates but keeps first-seen order. For example, graphs A to B
		// and B to C give A, B, C, because the second B is ignored.
		java.util.Set<Nodeset> nodesets = new java.util.LinkedHashSet<Nodeset>();
		for (Graph graph : getGraphsToAnalyze()) {
			nodesets.add(graph.getSourceNodeClass());
			nodesets.add(graph.getTargetNodeClass());
		}
		return new ArrayList<Nodeset>(nodesets);
	}

	/**
	 * Source node classes chosen in the data selection panel, read live on each call.
	 */
	public List<Nodeset> getSourceNodesetsToAnalyze() {
		return dataSelectionPanel.getMetaNetworkSelectorPanel().getSelectedSourceNodesets();
	}

	/**
	 * These three getters read the create-meta-network options from the data selection panel;
	 * getTransformParameters also reads the first one in remove-filter mode.
	 */
	public boolean isCreateMetaMatrix() {
		return dataSelectionPanel.getMetaNetworkSelectorPanel().isCreateMetaMatrix();
	}

	public OrganizationFactory.NodesetType getCreateMetaMatrixNodesetType() {
		return dataSelectionPanel.getMetaNetworkSelectorPanel().getCreateMetaMatrixNodesetType();
	}

	public String getCreateMetaMatrixNodesetId() {
		return dataSelectionPanel.getMetaNetworkSelectorPanel().getCreateMetaMatrixNodesetId();
	}

	/**
	 * Lets a report panel switch the filter mode; updatePanelSequence puts it back to the default
	 * on the next rebuild.
	 */
	public void setDataSelectionModeToFilterRemove() {
		dataSelectionPanel.setFilterMode(DataSelectionPanel.FilterMode.FILTER_REMOVE);
	}

	public void setDataSelectionModeToSelectionOnly() {
		dataSelectionPanel.setFilterMode(DataSelectionPanel.FilterMode.SELECTION_ONLY);
	}

	/**
	 * Overrides the flag that updatePanelSequence sets to true on every rebuild.
	 */
	public void setDataSelectionOnlyShowIncidentGraphs(boolean onlyShowIncidentGraphs) {
		dataSelectionPanel.setOnlyShowIncidentGraphs(onlyShowIncidentGraphs);
	}

	private boolean isTransformGeneralSelected() {
		return mainPanel.isTransformGeneralSelected();
	}

	private boolean isTransformRemoveSelected() {
		return mainPanel.isTransformRemoveSelected();
	}

	private boolean isTransformPartitionSelected() {
		return mainPanel.isTransformPartitionSelected();
	}

	/**
	 * A new list on each call; it is empty unless partitioning is checked on mainPanel.
	 */
	private List<MetaMatrix> getTransformMetaMatrices() {
		List<MetaMatrix> metaMatrixList = new ArrayList<MetaMatrix>();
		if (isTransformPartitionSelected()) {
			metaMatrixList.addAll(partitionEntitiesTransformPanel.getPartitionMetaMatrices());
		}
		return metaMatrixList;
	}

	/**
	 * Always false unless partitioning is checked; otherwise the partition panel decides.
	 */
	private boolean isReturnTransformMetaMatrices() {
		if (isTransformPartitionSelected()) {
			return partitionEntitiesTransformPanel.isReturnPartitionMetaMatrices();
		}
		return false;
	}

}
