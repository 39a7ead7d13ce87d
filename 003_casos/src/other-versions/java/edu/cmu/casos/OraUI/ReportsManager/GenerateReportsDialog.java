/*
 * Runs a modal wizard that collects a meta-network, optional transforms, data selections,
 * report-specific options and an output path, and then generates the chosen report. init fills the
 * main panel from the dataset model and shows the dialog. updateReportSelection and
 * updatePanelSequence rebuild the linked chain of panels in this order: the main panel, any
 * checked transform panels, the data selection panel, the panels for the selected report, and the
 * save panel. Report panels are created on first use and kept in fields. The getters read the
 * current state of those panels, and the report style receives this dialog so it can query them.
 * runReport fills reportData, which a rebuild clears and one report's panel may supply, hands it
 * to a ReportsManager, adds any returned partition meta-networks to the dataset, and records the
 * filename and report choices in preferences.
 */
package edu.cmu.casos.OraUI.ReportsManager;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.AbstractReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.AllMeasuresReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.AssessChangeInPlanReportPanel;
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
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.KCentralityReportPanel;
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
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.SphereOfInfluenceVisualizationPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.StatisticalDistributionReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.StatisticalNetworkMonitoringReportCUSUMPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.StatisticalNetworkMonitoringReportSelectAlgorithmPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.StatisticalNetworkMonitoringReportShewhartPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupReportInputPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupReportOutputPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TaviReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TopicAnalysisReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TrailsReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformGeneralPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformPartitionEntitiesPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformRemoveEntitiesPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TwitterReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.UniqueTrailsReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.INodesetAndNetworkSelector;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.NodeAndLinkSelectionComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerMainReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerMeasuresReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerModel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerVariablesReportPanel;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.OraUI.wizard.OldWizardSubPanel;
import edu.cmu.casos.Utils.FileUtils;
import edu.cmu.casos.beliefpropagation.BeliefPropagationReportPanel;
import edu.cmu.casos.metamatrix.AbstractMetaMatrixSeries;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrganizationFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Dialog box used to produce a report of a meta-network.
 */
public class GenerateReportsDialog extends JDialog {

    /**
     * Preferences key for the last output path: runReport writes it and setDefaultUserFilename
     * reads it back when a default path is needed.
     */
    public static String PREFERENCES_FILENAME_KEY = "generateReportsFilename";

    /**
     * Preferences key for the report selector's most-recently-used string, written at the end of
     * each runReport.
     */
    public static String PREFERENCES_REPORT_CHOICES_KEY = "generateReportsMostRecentlyUsed";

    /**
     * Parent of this modal dialog, anchor for the "no meta-networks" warning, and the source of
     * the controller.
     */
    protected final OraFrame oraFrame;
    /**
     * Gives access to the dataset, preferences and measure manager models that loading, running
     * and remembering choices depend on.
     */
    protected OraController controller;

    /**
     * Container that shows one chained sub-panel at a time; every panel is constructed with it so
     * it can be placed in the chain.
     */
    private OldWizardMainPanel wizardMainPanel;
    /**
     * Always the first panel of every chain; it supplies the selected report, the selected
     * meta-networks and the three transform check states that decide which panels follow it.
     */
    public MainPanel mainPanel;
    /**
     * Shared by every report; updatePanelSequence resets its titles and modes to defaults on each
     * rebuild before a report's branch may override them.
     */
    public DataSelectionPanel dataSelectionPanel;

    // builtin report panels
    //
    private TransformGeneralPanel generalTransformPanel;
    /**
     * Created once in initializePanels but linked into the chain only while its checkbox on the
     * main panel is checked; its selected nodes become a REMOVE_NODES operation.
     */
    private TransformRemoveEntitiesPanel removeEntitiesTransformPanel;
    /**
     * Besides its place in the chain, this panel holds the partition meta-networks that
     * computeTransformations fills and getTransformMetaMatrices returns.
     */
    private TransformPartitionEntitiesPanel partitionEntitiesTransformPanel;
    /**
     * Always the last panel of a chain and the only source of the output path and formats used by
     * runReport and getSelectedReportData.
     */
    private SavePanel savePanel;

    /**
     * This and the following report panels stay null until their report is first chosen, then are
     * reused, so options set earlier are still there when the report is chosen again.
     */
    public SubgroupReportInputPanel subgroupReportInputPanel;
    public SubgroupReportOutputPanel subgroupReportOutputPanel;
    public SphereOfInfluenceReportPanel sphereOfInfluenceReportPanel;
    /**
     * Shown after sphereOfInfluenceReportPanel for both the egoNetwork and roleView report ids.
     */
    public SphereOfInfluenceVisualizationPanel sphereOfInfluenceVisualizationPanel;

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
     * The location, event, capabilities, keyChange and communicationAssessment reports each get
     * their own RankedEntitiesReportPanel instance, so their settings do not overwrite one
     * another.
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

    // custom report panel
    public CustomReportPanel customReportPanel;
    /**
     * Created and chained only for the localPatterns report id.
     */
    public LocalPatternsReportPanel localPatternsReportPanel;

    /**
     * Always chained first for statisticalNetworkMonitoring; its isShewhart state picks which of
     * the next two panels follows it.
     */
    public StatisticalNetworkMonitoringReportSelectAlgorithmPanel statisticalNetworkMonitoringReportSelectAlgorithmPanel;
    public StatisticalNetworkMonitoringReportShewhartPanel statisticalNetworkMonitoringReportShewhartPanel;
    public StatisticalNetworkMonitoringReportCUSUMPanel statisticalNetworkMonitoringReportCusumPanel;
    public StatisticalDistributionReportPanel statisticalDistributionReportPanel;
    public PartOfSpeechReportPanel partOfSpeechReportPanel;
    public SNAReportPanel snaReportPanel;

    /**
     * One model shared by the three optimizer panels below; it is created before them so each
     * panel receives the same instance.
     */
    public OptimizerModel optimizerModel;
    public OptimizerMainReportPanel optimizerMainPanel;
    public OptimizerVariablesReportPanel optimizerVariablesPanel;
    public OptimizerMeasuresReportPanel optimizerMeasuresPanel;
    /**
     * Created and chained only for the missingLinks report id.
     */
    public MissingLinksReportPanel missingLinksReportPanel;
	public CriticalSetsReportPanel criticalSetsReportPanel;
	public GeospatialAssessmentReportPanel geospatialAssessmentReportPanel;
    public SpatialPatternsReportPanel spatialPatternsReportPanel;
    public RankedEntitiesReportPanel communicationAssessmentReportPanel;
    public TaviReportPanel taviReportPanel;
    public RulesOfEngagementReportPanel rulesOfEngagementReportPanel;
    public NetworkDistributionReportPanel networkDistributionReportPanel;
    public MedicalHealthReportPanel medicalHealthReportPanel;
    public AssessChangeInPlanReportPanel assessChangeInPlanReportPanel;
    public KCentralityReportPanel kCentralityReportPanel;
    public TopicAnalysisReportPanel topicAnalysisReportPanel;
    public TwitterReportPanel twitterReportPanel;

    // report data, used for reports which need more information than simply the report's id
    public OraReport.ReportData reportData;

    /**
     * Builds the modal dialog and its fixed panels but does not show it; init must be called to
     * load data and display it.
     */
    public GenerateReportsDialog(OraFrame oraFrame) {
        // Passing true makes the dialog modal, so setVisible(true) in init blocks its caller until
        // the dialog is hidden or disposed.
        super(oraFrame, true);

        this.oraFrame = oraFrame;
        this.controller = oraFrame.getController();

        setTitle("Generate Reports");
        // Fixed starting size of 450 by 600 pixels, centred over the frame by the next line.
        setSize(450,600);
        setLocationRelativeTo(oraFrame);
        // Closing through the window control disposes the dialog, whereas runReport only hides it.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        initializePanels();
    }

    /**
     * Creates the panels every chain may use and starts on the main panel; report-specific panels
     * are created later by createReportPanelSequence.
     */
    private void initializePanels() {
        wizardMainPanel = new OldWizardMainPanel(oraFrame);
        mainPanel = new MainPanel(wizardMainPanel, this);
        dataSelectionPanel = new DataSelectionPanel(wizardMainPanel, this);
        savePanel = new SavePanel(wizardMainPanel, this);

        generalTransformPanel = new TransformGeneralPanel(wizardMainPanel, this);
        removeEntitiesTransformPanel = new TransformRemoveEntitiesPanel(wizardMainPanel, this);
        partitionEntitiesTransformPanel = new TransformPartitionEntitiesPanel(wizardMainPanel, this);

        getContentPane().add(wizardMainPanel);
        // Until a report selection triggers a rebuild, the main panel is shown without any chained
        // successors.
        wizardMainPanel.setCurrentPanel(mainPanel);
    }

    public OraFrame getOraFrame() {
        return oraFrame;
    }

    // Runs the selected report through the ReportsManager and stores the choices in preferences.
    public void runReport() {
        // Partition meta-networks must exist before the report style queries the data and before
        // they are added to the dataset further down.
        computeTransformations();
        OraReport report = getSelectedReport();

        // A ReportData left by a panel (spatialPatterns sets one during the chain rebuild) or by
        // an earlier run is kept and only its id, filename and formats are overwritten; a new one
        // is built only when the field is null.
        if (this.reportData == null) {
            this.reportData = new OraReport.ReportData(report);
        }

        // Custom reports are stored as their whole definition, while built-in reports are
        // identified by id alone.
        if (report instanceof CustomReportsModel.CustomReport) {
            reportData.setCustomReport((CustomReportsModel.CustomReport) report);
        } else {
            reportData.reportID = report.getId();
        }

        reportData.filename = getFilename();
        // Converts the save panel's selected format list to an array; both getFormats calls read
        // the same panel.
        reportData.formats = getFormats().toArray(new String[getFormats().size()]);

        // The style is given this dialog, which lets the report generation read the transform
        // parameters, nodesets and graphs through the getters below.
        DefaultReportStyle reportStyle = new GenerateReportsDialogReportStyle(this, oraFrame);
        reportStyle.setSelectedReport(reportData);
        // A new ReportsManager is built for each run from the controller's measure manager model.
        new ReportsManager(controller.getMeasureManagerModel()).generateReport(reportStyle, controller);

        // add all transformed meta-matrices to the dataset
        //
        boolean returnTransformedGraphs = isReturnTransformMetaMatrices();
        // Partition results are added to the dataset only when the partition transform is checked
        // and its panel asks for them to be returned; otherwise the helper returns false.
        if (returnTransformedGraphs) {
            MetaMatrix transformedMetaMatrix;
            for (Iterator<MetaMatrix> matIt = getTransformMetaMatrices().iterator(); matIt.hasNext();) {
                transformedMetaMatrix = matIt.next();
                controller.getDatasetModel().add(transformedMetaMatrix);
            }
        }

        // Hiding keeps the dialog and its cached panels alive for the next init, and the wizard is
        // reset to the main panel so a new run starts at the beginning.
        setVisible(false);
        wizardMainPanel.setCurrentPanel(mainPanel);
        // The most-recently-used order is updated first so that the preference string written
        // below already includes this run's report.
        mainPanel.getReportSelectorComponent().updateMostRecentlyUsedOrder();

        // remember the filename and the report choices in preferences
        controller.getPreferencesModel().setStringValue(PREFERENCES_FILENAME_KEY,  getFilename());
        controller.getPreferencesModel().setStringValue(PREFERENCES_REPORT_CHOICES_KEY, mainPanel.getReportSelectorComponent().getPreferenceString());
    }

    /**
     * Only the partition transform is computed ahead of the report; removal and general transforms
     * are passed on as operations in getTransformParameters.
     */
    private void computeTransformations() {
        AbstractMetaMatrixSeries reportMetaMatrixSeries = getReportMetaMatrixSeries();

        if (isTransformPartitionSelected()) {
            // The partition panel receives the current report series, which combines the
            // meta-networks chosen on the main panel with any partition results it already holds.
            partitionEntitiesTransformPanel.computePartitionMetaMatrices(reportMetaMatrixSeries);
        }
    }

    /**
     * Fills the main panel with the dataset's dynamic meta-network list and the dataset's current
     * selection, and returns the list size; init treats 0 as "nothing loaded".
     */
    private int loadOrganizationNames() {
        List organizationNames = controller.getDatasetModel().getDynamicMetaMatrixList();
        mainPanel.populate(organizationNames, controller.getDatasetModel().getSelectionList());
        return organizationNames.size();
    }

    /**
     * A stored preference path always wins; otherwise the default is the user home directory, a
     * file separator and the selected report's name, or "No Report Selected" when there is no
     * selection. Any extension is stripped before the path is placed in the save panel.
     */
    public void setDefaultUserFilename() {
        String filename = controller.getPreferencesModel().getStringValue(PREFERENCES_FILENAME_KEY);
        if (filename == null || filename.length() == 0) {
            filename = OraConstants.USER_HOME_DIRECTORY + System.getProperty("file.separator");
            OraReport report = getSelectedReport();
            if (report != null) {
                filename += report.getName();
            } else {
                filename += "No Report Selected";
            }
        }
        savePanel.setPath(FileUtils.getPathNoExtension(filename));
    }

    /**
     * Entry point that refreshes the meta-network list each time; with none loaded it shows a
     * warning and returns without showing the dialog.
     */
    public void init(OraReport selectedReport) {
        int nmetaMatrices = loadOrganizationNames();
        if (nmetaMatrices == 0) {
            JOptionPane.showMessageDialog(oraFrame, "<html>To generate a report you must first load <br>" +
                                                     "a meta-network using the Meta-Network Manager.",
                                                     "No Meta-Networks Loaded",
                                                     JOptionPane.WARNING_MESSAGE);
        } else {
            // A default path is applied only while the save panel is empty, so a path typed in an
            // earlier session of the dialog survives.
            if (savePanel.getFilename().isEmpty()) {
                setDefaultUserFilename();
            }
            // A null argument leaves the report selector's current choice unchanged.
            if (selectedReport != null) {
                mainPanel.getReportSelectorComponent().setSelectedReport(selectedReport, true, true);
            }

            // Always opens on the main panel, even if a previous session ended on a later panel.
            wizardMainPanel.setCurrentPanel(mainPanel);
            // Blocks here because the dialog is modal, until runReport hides it or the user closes
            // it.
            setVisible(true);
        }
    }

    // set the dialog title to match the selected report
    //
    public void updateReportSelection() {
        OraReport selectedReport = getSelectedReport();
        // A null selection produces the title "Generate Reports - No Reports Available".
        String reportTitle = (selectedReport == null) ? "No Reports Available" : getSelectedReport().toString();
        setTitle("Generate Reports - " + reportTitle);

        savePanel.setFilename(selectedReport);

        updatePanelSequence(false);
    }

    // rebuild the chain of wizard panels for the selected transforms and report
    //
    public void updatePanelSequence() {
        // Rebuilds the chain and also moves the wizard back to its first panel, the main panel.
        updatePanelSequence(true);
    }

    /**
     * Chain order: the main panel, then the remove, partition and general transform panels in that
     * order if checked, then data selection, the report's panels, and finally the save panel.
     */
    public void updatePanelSequence(boolean setCurrentPanel) {
        OraReport currentSelectedReport = getSelectedReport();

        List<OldWizardSubPanel> panelVector = new ArrayList<OldWizardSubPanel>();
        panelVector.add(mainPanel);
        if (mainPanel.isTransformRemoveSelected()) {
            panelVector.add(removeEntitiesTransformPanel);
        }
        if (mainPanel.isTransformPartitionSelected()) {
            panelVector.add(partitionEntitiesTransformPanel);
        }
        if (mainPanel.isTransformGeneralSelected()) {
            panelVector.add(generalTransformPanel);
        }
        // The data selection panel is reset to multi-mode defaults on every rebuild, before
        // createReportPanelSequence runs, so overrides made for subGroup or qap apply only while
        // that report is selected and are replaced by these defaults once another report is
        // chosen.
        dataSelectionPanel.setDefaultFilterMode();
        dataSelectionPanel.setNodesetSelectorTitle("Nodesets to analyze:");
        dataSelectionPanel.setGraphSelectorTitle("Networks to analyze:");
        dataSelectionPanel.setFullyIncidentGraphs(true);
        dataSelectionPanel.setOnlyShowIncidentGraphs(true);
        dataSelectionPanel.setVisibleMultiModal(true);
        dataSelectionPanel.setCreateMetaMatrixVisible(true);
        dataSelectionPanel.setAnalysisMode(DataSelectionPanel.AnalysisMode.MULTI_MODE);
        dataSelectionPanel.setValidateAtLeastOneNetwork(true);
        panelVector.add(dataSelectionPanel);
        // Adds nothing for a null or unrecognised report, in which case data selection leads
        // straight to the save panel.
        panelVector.addAll(createReportPanelSequence(currentSelectedReport));
        panelVector.add(savePanel);

        // Links each panel to its neighbours so next and back follow the list order.
        OldWizardMainPanel.chainPanels(panelVector);
        if (setCurrentPanel) {
            // With false the wizard keeps showing the current panel, which is what
            // updateReportSelection needs while the user is still on the main panel.
            wizardMainPanel.setCurrentPanel(panelVector.get(0));
        }

        // Must run after chaining, because it walks the chain through next-panel links.
        updatePanelMetaMatrixSelection();
    }

    // NOTE: This must be done after chaining the panels
    //
    public void updatePanelMetaMatrixSelection() {
        // Follows getNextPanel from the main panel until null, so every panel in the chain must be
        // an AbstractReportPanel or the cast throws.
        for (AbstractReportPanel panel = mainPanel; panel != null; panel = (AbstractReportPanel)panel.getNextPanel()) {
            panel.onMetaMatrixSelection();
        }
    }

    /**
     * Picks the report's panels by a case-insensitive id match, creating each one on first use;
     * the first matching branch wins. A null report returns an empty list without touching
     * reportData.
     */
    private List<OldWizardSubPanel> createReportPanelSequence(OraReport currentSelectedReport) {
        List<OldWizardSubPanel> panelVector = new ArrayList<OldWizardSubPanel>();
        if (currentSelectedReport == null) {
            return panelVector;
        }

        // Clears the ReportData of any previously selected report; only the spatialPatterns branch
        // sets it again, and runReport builds a fresh one when it is still null.
        this.reportData = null;

        if (currentSelectedReport.getId().equalsIgnoreCase("riskCategories")) {

            if (allMeasuresReportPanel == null) {
                allMeasuresReportPanel = new AllMeasuresReportPanel(wizardMainPanel, this);
            }
            panelVector.add(allMeasuresReportPanel);

        } else if (currentSelectedReport.getId().equalsIgnoreCase("subGroup")) {

            if (subgroupReportInputPanel == null) {
                subgroupReportInputPanel = new SubgroupReportInputPanel(wizardMainPanel, this);
            }
            if (subgroupReportOutputPanel == null) {
                subgroupReportOutputPanel = new SubgroupReportOutputPanel(wizardMainPanel, this);
            }
            // Subgroup grouping relabels the selectors and turns off fully incident graphs,
            // replacing the defaults set just before this method was called.
            dataSelectionPanel.setNodesetSelectorTitle("Group these nodes together:");
            dataSelectionPanel.setGraphSelectorTitle("Networks to define the groups:");
            dataSelectionPanel.setFullyIncidentGraphs(false);
            dataSelectionPanel.setCreateMetaMatrixVisible(true);

            panelVector.add(subgroupReportInputPanel);
            panelVector.add(subgroupReportOutputPanel);

        } else if (currentSelectedReport.getId().equalsIgnoreCase("egoNetwork") ||
                currentSelectedReport.getId().equalsIgnoreCase("roleView")) {

            if (sphereOfInfluenceReportPanel == null) {
                sphereOfInfluenceReportPanel = new SphereOfInfluenceReportPanel(wizardMainPanel, this);
            }
            if ((sphereOfInfluenceVisualizationPanel == null)) {
                sphereOfInfluenceVisualizationPanel = new SphereOfInfluenceVisualizationPanel(wizardMainPanel, this);
            }

            panelVector.add(sphereOfInfluenceReportPanel);
            panelVector.add(sphereOfInfluenceVisualizationPanel);

        } else if (currentSelectedReport.getId().equalsIgnoreCase("qap")) {

            if (qapReportPanel == null) {
                qapReportPanel = new QapReportPanel(wizardMainPanel, this);
            }
            // QAP limits selection to one-mode (unimodal) networks and hides the
            // create-meta-network option.
            dataSelectionPanel.setVisibleMultiModal(false);
            dataSelectionPanel.setVisibleUnimodal(true);
            dataSelectionPanel.setVisibleBimodal(false);
            dataSelectionPanel.setAnalysisMode(DataSelectionPanel.AnalysisMode.ONE_MODE);
            dataSelectionPanel.setCreateMetaMatrixVisible(false);

            panelVector.add(qapReportPanel);

        } else if (currentSelectedReport.getId().equalsIgnoreCase("merchantMarineVessel")) {
            if (mmvReportPanel == null) {
                mmvReportPanel = new MerchantMarineReportPanel(wizardMainPanel, this);
            }

            panelVector.add(mmvReportPanel);

        } else if (currentSelectedReport.getId().equalsIgnoreCase("immediateImpact")) {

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

            panelVector.add(immediateImpactAnalysisReportPanel);
            // The panels after the analysis panel depend on its isolation and add-nodes choices as
            // they stand at this rebuild. Isolation analysis chains either the addition or the
            // removal panel followed by the output panel, and replication analysis chains only the
            // replication panel.
            if (immediateImpactAnalysisReportPanel.isIsolationAnalysis()) {
                if (immediateImpactAnalysisReportPanel.isAddNodes()) {
                    panelVector.add(immediateImpactReportAdditionPanel);
                } else {
                    panelVector.add(immediateImpactReportPanel);
                }
                panelVector.add(immediateImpactReportOutputPanel);
            } else {
                String replicationDescription;
                String replicationInstructions;

                if (immediateImpactAnalysisReportPanel.isAddNodes()) {
                    replicationDescription = "<html><b>Replication Analysis:</b> select the number of nodes to add to each nodeset, " +
                                             "how their links should be determined, and the number of replications. " +
                                             "Each replication consists of removing randomly selected nodes and computing measures. " +
                                             "The impact is measured by the change in the measure values.";

                    replicationInstructions = "<html>On each replication, new nodes will be linked to a random set of existing nodes within " +
                                              "the restrictions set below.  For example, if you specify links to between 0 and 10 nodes " +
                                              "with the highest degree, a new node in the first replication may link to nodes of the fourth, " +
                                              "eight and tenth highest degree values ";
                    // A new selector component and fresh description texts are passed to the
                    // replication panel on every rebuild, one set for adding nodes and one for
                    // removing them.
                    immediateImpactReportReplicationPanel.initialize(new NodeAndLinkSelectionComponent(2), replicationDescription, replicationInstructions);

                } else {
                    replicationDescription = "<html><b>Replication Analysis:</b> select the number of nodes to remove from each nodeset " +
                                             "and the number of replications. Each replication consists of removing randomly selected " +
                                             "nodes and computing measures. The impact is measured by the change in the measure values.";

                    replicationInstructions = "<html>Select the number of nodes to remove from each nodeset.";
                    immediateImpactReportReplicationPanel.initialize(new NodeAndLinkSelectionComponent(1), replicationDescription, replicationInstructions);
                }
                panelVector.add(immediateImpactReportReplicationPanel);
            }


        } else if (currentSelectedReport.getId().equalsIgnoreCase("shortestPath")) {

            if (shortestPathReportPanel == null) {
                shortestPathReportPanel = new ShortestPathReportPanel(wizardMainPanel, this);
            }

            panelVector.add(shortestPathReportPanel);
        } else if (currentSelectedReport.getId().equalsIgnoreCase("drillDown")) {
            if (drillDownReportPanel == null) {
                drillDownReportPanel = new DrillDownReportPanel(wizardMainPanel, this);
            }

            panelVector.add(drillDownReportPanel);
        } else if (currentSelectedReport.getId().equalsIgnoreCase("intelligence")) {

            if (intelligenceReportPanel == null) {
                intelligenceReportPanel = new IntelligenceReportPanel(wizardMainPanel, this);
            }

            panelVector.add(intelligenceReportPanel);
        } else if (currentSelectedReport.getId().equalsIgnoreCase("management")) {

            if (managementReportPanel == null) {
                managementReportPanel = new ManagementReportPanel(wizardMainPanel, this);
            }

            panelVector.add(managementReportPanel);

        } else if (currentSelectedReport.getId().equalsIgnoreCase("location")) {
            if (locationReportPanel == null) {
                locationReportPanel = new RankedEntitiesReportPanel(wizardMainPanel, this);
            }

            panelVector.add(locationReportPanel);

        } else if (currentSelectedReport.getId().equalsIgnoreCase("event")) {
            if (eventReportPanel == null) {
                eventReportPanel = new RankedEntitiesReportPanel(wizardMainPanel, this);
            }

            panelVector.add(eventReportPanel);

        } else if (currentSelectedReport.getId().equalsIgnoreCase("capabilities")) {

            if (capabilitiesReportPanel == null) {
                capabilitiesReportPanel = new RankedEntitiesReportPanel(wizardMainPanel, this);
            }

            panelVector.add(capabilitiesReportPanel);
        } else if (currentSelectedReport.getId().equalsIgnoreCase("semanticNetwork")) {
            if (semanticNetworkReportPanel == null) {
                semanticNetworkReportPanel = new SemanticNetworkReportPanel(wizardMainPanel, this);
            }

            panelVector.add(semanticNetworkReportPanel);

        } else if (currentSelectedReport.getId().equalsIgnoreCase("influenceNetwork")) {
            if (influenceNetReportPanel == null) {
                influenceNetReportPanel = new InfluenceNetReportPanel(wizardMainPanel, this);
            }

            panelVector.add(influenceNetReportPanel);

        } else if (currentSelectedReport.getId().equalsIgnoreCase("keyChange")) {

            if (keyChangeReportPanel == null) {
                keyChangeReportPanel = new RankedEntitiesReportPanel(wizardMainPanel, this);
            }

            panelVector.add(keyChangeReportPanel);
        } else if (currentSelectedReport.getId().equalsIgnoreCase("trails")) {

            if (trailsReportPanel == null) {
                trailsReportPanel = new TrailsReportPanel(wizardMainPanel, this);
            }

            panelVector.add(trailsReportPanel);

        } else if  (currentSelectedReport.getId().equalsIgnoreCase("simmelianTies")) {

            if (simmelianTiesReportPanel == null) {
                simmelianTiesReportPanel = new SimmelianTiesReportPanel(wizardMainPanel, this);
            }

            panelVector.add(simmelianTiesReportPanel);

        } else if (currentSelectedReport.getId().equalsIgnoreCase("uniqueTrails")) {
            if (uniqueTrailsReportPanel == null) {
                uniqueTrailsReportPanel = new UniqueTrailsReportPanel(wizardMainPanel, this);
            }

            panelVector.add(uniqueTrailsReportPanel);


        } else if (currentSelectedReport.getId().equalsIgnoreCase("health")) {
            if (publicHealthReportPanel == null) {
                publicHealthReportPanel = new PublicHealthReportPanel(wizardMainPanel, this);
            }

            panelVector.add(publicHealthReportPanel);
        } else if (currentSelectedReport.getId().equalsIgnoreCase("beliefPropagation")) {
            if (beliefPropagationReportPanel == null) {
                beliefPropagationReportPanel = new BeliefPropagationReportPanel(wizardMainPanel, this);
            }

            panelVector.add(beliefPropagationReportPanel);
        } else if (currentSelectedReport.getId().equalsIgnoreCase("contentAnalysis")) {
            if (contentAnalysisReportPanel == null) {
                contentAnalysisReportPanel = new ContentAnalysisReportPanel(wizardMainPanel, this);
            }

            panelVector.add(contentAnalysisReportPanel);
        } else if (currentSelectedReport.getId().equalsIgnoreCase("statisticalNetworkMonitoring")) {
            if (statisticalNetworkMonitoringReportSelectAlgorithmPanel == null) {
                statisticalNetworkMonitoringReportSelectAlgorithmPanel = new StatisticalNetworkMonitoringReportSelectAlgorithmPanel(wizardMainPanel, this);
            }

            if (statisticalNetworkMonitoringReportShewhartPanel == null) {
                statisticalNetworkMonitoringReportShewhartPanel = new StatisticalNetworkMonitoringReportShewhartPanel(wizardMainPanel, this);
            }

            if (statisticalNetworkMonitoringReportCusumPanel == null) {
                statisticalNetworkMonitoringReportCusumPanel = new StatisticalNetworkMonitoringReportCUSUMPanel(wizardMainPanel, this);
            }

            panelVector.add(statisticalNetworkMonitoringReportSelectAlgorithmPanel);
            // Exactly one algorithm settings panel follows: the Shewhart panel when isShewhart is
            // true, otherwise the CUSUM panel.
            if (statisticalNetworkMonitoringReportSelectAlgorithmPanel.isShewhart()) {
                panelVector.add(statisticalNetworkMonitoringReportShewhartPanel);
            } else {
                panelVector.add(statisticalNetworkMonitoringReportCusumPanel);
            }

        } else if (currentSelectedReport.getId().equalsIgnoreCase("partOfSpeech")) {
            if (partOfSpeechReportPanel == null) {
                partOfSpeechReportPanel = new PartOfSpeechReportPanel(wizardMainPanel, this);
            }

            panelVector.add(partOfSpeechReportPanel);
        } else if (currentSelectedReport.getId().equalsIgnoreCase("localPatterns")) {
            if (localPatternsReportPanel == null) {
                localPatternsReportPanel = new LocalPatternsReportPanel(wizardMainPanel, this);
            }

            panelVector.add(localPatternsReportPanel);
        } else if (currentSelectedReport.getId().equalsIgnoreCase("sna")) {
            if (snaReportPanel == null) {
                snaReportPanel = new SNAReportPanel(wizardMainPanel, this);
            }

            panelVector.add(snaReportPanel);
        }  else if (currentSelectedReport.getId().equalsIgnoreCase("statisticalDistribution")) {
            if (statisticalDistributionReportPanel == null) {
                statisticalDistributionReportPanel = new StatisticalDistributionReportPanel(wizardMainPanel, this);
            }

            panelVector.add(statisticalDistributionReportPanel);
        } else if (currentSelectedReport.getId().equalsIgnoreCase("optimizer")) {
            if (optimizerModel == null) {
                optimizerModel = new OptimizerModel();
            }
            if (optimizerMainPanel == null) {
                // All three optimizer panels receive the shared optimizerModel, so choices made on
                // one panel are visible to the others.
                optimizerMainPanel = new OptimizerMainReportPanel(wizardMainPanel, this, optimizerModel);
            }
            if (optimizerVariablesPanel == null) {
                optimizerVariablesPanel = new OptimizerVariablesReportPanel(wizardMainPanel, this, optimizerModel);

            }
            if (optimizerMeasuresPanel == null) {
                optimizerMeasuresPanel = new OptimizerMeasuresReportPanel(wizardMainPanel, this, optimizerModel);
            }
            panelVector.add(optimizerMainPanel);
            panelVector.add(optimizerVariablesPanel);
            panelVector.add(optimizerMeasuresPanel);
        } else if (currentSelectedReport.getId().equalsIgnoreCase("missingLinks")) {
            if (missingLinksReportPanel == null) {
                missingLinksReportPanel = new MissingLinksReportPanel(wizardMainPanel, this);
            }
            panelVector.add(missingLinksReportPanel);
        } else if (currentSelectedReport.getId().equalsIgnoreCase("criticalSets")) {
			if (criticalSetsReportPanel == null) {
				criticalSetsReportPanel = new CriticalSetsReportPanel(wizardMainPanel, this);
			}
			panelVector.add(criticalSetsReportPanel);
		} else if (currentSelectedReport.getId().equalsIgnoreCase("geospatialAssessment")) {
            if (geospatialAssessmentReportPanel == null) {
                geospatialAssessmentReportPanel = new GeospatialAssessmentReportPanel(wizardMainPanel, this);
            }
            panelVector.add(geospatialAssessmentReportPanel);
        } else if (currentSelectedReport.getId().equalsIgnoreCase("spatialPatterns")) {
            if (spatialPatternsReportPanel == null) {
                spatialPatternsReportPanel = new SpatialPatternsReportPanel(wizardMainPanel, this);
            }
            panelVector.add(spatialPatternsReportPanel);
            // This is the only branch that supplies reportData, and runReport keeps this object
            // rather than creating a new one.
            reportData = spatialPatternsReportPanel.getReportData();
        } else if (currentSelectedReport.getId().equalsIgnoreCase("communicationAssessment")) {
            if (communicationAssessmentReportPanel == null) {
                communicationAssessmentReportPanel = new RankedEntitiesReportPanel(wizardMainPanel, this);
            }
            panelVector.add(communicationAssessmentReportPanel);
        } else if (currentSelectedReport.getId().equalsIgnoreCase("tavi")) {
            if (taviReportPanel == null) {
                taviReportPanel = new TaviReportPanel(wizardMainPanel, this);
            }
            panelVector.add(taviReportPanel);
        } else if (currentSelectedReport.getId().equalsIgnoreCase("rulesOfEngagement")) {
            if (rulesOfEngagementReportPanel == null) {
                rulesOfEngagementReportPanel = new RulesOfEngagementReportPanel(wizardMainPanel, this);
            }
            panelVector.add(rulesOfEngagementReportPanel);
        } else if (currentSelectedReport.getId().equalsIgnoreCase("networkDistribution")) {
            if (networkDistributionReportPanel == null) {
                networkDistributionReportPanel = new NetworkDistributionReportPanel(wizardMainPanel, this);
            }
            panelVector.add(networkDistributionReportPanel);
        } else if (currentSelectedReport.getId().equalsIgnoreCase("medicalHealth")) {
            if (medicalHealthReportPanel == null) {
                medicalHealthReportPanel = new MedicalHealthReportPanel(wizardMainPanel, this);
            }
            panelVector.add(medicalHealthReportPanel);
        } else if (currentSelectedReport.getId().equalsIgnoreCase("assessChangeInPlan")) {
            if (assessChangeInPlanReportPanel == null) {
                assessChangeInPlanReportPanel = new AssessChangeInPlanReportPanel(wizardMainPanel, this);
            }
            panelVector.add(assessChangeInPlanReportPanel);
        } else if (currentSelectedReport.getId().equalsIgnoreCase("k-centrality")) {
            if (kCentralityReportPanel == null) {
                kCentralityReportPanel = new KCentralityReportPanel(wizardMainPanel, this);
            }
            panelVector.add(kCentralityReportPanel);
        } else if (currentSelectedReport.getId().equalsIgnoreCase("topicAnalysis")) {
            if (topicAnalysisReportPanel == null) {
                topicAnalysisReportPanel = new TopicAnalysisReportPanel(wizardMainPanel, this);
            }
            panelVector.add(topicAnalysisReportPanel);
        } else if (currentSelectedReport.getId().equalsIgnoreCase("twitter")) {
            if (twitterReportPanel == null) {
                twitterReportPanel = new TwitterReportPanel(wizardMainPanel, this);
            }
            panelVector.add(twitterReportPanel);
        } else if (currentSelectedReport instanceof CustomReportsModel.CustomReport) {
            if (customReportPanel == null) {
                customReportPanel = new CustomReportPanel(wizardMainPanel, this);
            }
            // One panel serves all custom reports, so it is pointed at the current custom report
            // on every rebuild.
            customReportPanel.setSelectedCustomReport(currentSelectedReport);

            panelVector.add(customReportPanel);
        }

        return panelVector;
    }

    /**
     * Returns the formats currently ticked on the save panel; the list is read live, not stored.
     */
    public List<String> getFormats() {
        return savePanel.getSelectedFormats();
    }

    /**
     * Returns the save panel's path with its extension removed.
     */
    public String getFilename() {
        return FileUtils.getPathNoExtension(savePanel.getPath());
    }

    public OraReport getSelectedReport() {
        return mainPanel.getSelectedReport();
    }

    /**
     * Builds a new ReportData from the current selection without touching the reportData field or
     * any panel-supplied data; it needs a selected report, because a null one fails at getId.
     */
    public OraReport.ReportData getSelectedReportData() {
        OraReport report = getSelectedReport();

        OraReport.ReportData data = new OraReport.ReportData();

        if (report instanceof CustomReportsModel.CustomReport) {
            data.setCustomReport((CustomReportsModel.CustomReport) report);
        } else {
            data.reportID = report.getId();
        }

        data.filename = getFilename();
        data.formats = getFormats().toArray(new String[getFormats().size()]);

        return data;
    }

    /**
     * The series lists the main panel's selected meta-networks before any partition results, so
     * this returns the first of those.
     */
    public MetaMatrix getReportMetaMatrix() {
        return getReportMetaMatrixSeries().first();
    }

    /**
     * A new compound series is built on each call, holding the meta-networks chosen on the main
     * panel followed by the current partition meta-networks.
     */
    public AbstractMetaMatrixSeries getReportMetaMatrixSeries() {
        MetaMatrixCompoundSeries metaMatrixCompoundSeries = new MetaMatrixCompoundSeries();

        metaMatrixCompoundSeries.add(mainPanel.metaMatrixSelector.getSelectedCollection());
        metaMatrixCompoundSeries.add(getTransformMetaMatrices());

        return metaMatrixCompoundSeries;
    }


    /**
     * Starts from the general transform panel's parameters when that transform is checked,
     * otherwise from empty parameters, and then adds operations. Subset and create steps are added
     * only in FILTER_REMOVE mode; for example, leaving one nodeset unticked adds SUBSET_NODES
     * using the incident nodesets. A union CONFORM is added if the report requires conformed
     * networks, and REMOVE_NODES is added last when the remove transform is checked.
     */
    public TransformParameters getTransformParameters() {
        TransformParameters transformParameters = new TransformParameters();
        if (isTransformGeneralSelected()) {
            transformParameters = generalTransformPanel.getTransformParameters();
        }
        if (dataSelectionPanel.getFilterMode() == DataSelectionPanel.FilterMode.FILTER_REMOVE) {
            INodesetAndNetworkSelector dataSelectionPanelStuff = dataSelectionPanel.getMetaNetworkSelectorPanel();
            // Node subsetting is added only when at least one nodeset is left unticked, and graph
            // subsetting only when at least one graph is left unticked.
            if (dataSelectionPanelStuff.getNotSelectedNodesets().size() > 0) {
                transformParameters.addOperation(TransformParameters.Operation.SUBSET_NODES);
                transformParameters.setSubsetNodesetList(dataSelectionPanelStuff.getIncidentNodesets());
            }
            if (dataSelectionPanelStuff.getNotSelectedGraphs().size() > 0) {
                transformParameters.addOperation(TransformParameters.Operation.SUBSET_GRAPHS);
                transformParameters.setSubsetGraphList(dataSelectionPanelStuff.getSelectedGraphs());
            }

            if (dataSelectionPanel.getMetaNetworkSelectorPanel().isCreateMetaMatrix()) {
                transformParameters.addOperation(TransformParameters.Operation.CREATE_METAMATRIX);
                transformParameters.setCreateMetaMatrixNodesetType(dataSelectionPanel.getMetaNetworkSelectorPanel().getCreateMetaMatrixNodesetType().getName());
                transformParameters.setCreateMetaMatrixNodesetId(dataSelectionPanel.getMetaNetworkSelectorPanel().getCreateMetaMatrixNodesetId());
            }
        }

        // Requires a selected report, because its properties are read without a null check.
        OraReport selectedReport = getSelectedReport();
        if (selectedReport.getProperties().mustConformNetworks) {
            transformParameters.addOperation(TransformParameters.Operation.CONFORM);
            transformParameters.setConformMethod(TransformParameters.ConformMethod.Union);
        }

        if (isTransformRemoveSelected()) {
            transformParameters.addOperation(TransformParameters.Operation.REMOVE_NODES);
            transformParameters.setRemoveNodeList(removeEntitiesTransformPanel.getSelectedNodes());
        }
        
        return transformParameters;
    }

    /**
     * This and the following data getters read the selector panel live, so they reflect whatever
     * is ticked at the moment they are called.
     */
    public List<Nodeset> getNodesetsToAnalyze() {
        return dataSelectionPanel.getMetaNetworkSelectorPanel().getSelectedNodesets();
    }

    public List<Nodeset> getSourceNodesetsToAnalyze() {
        return dataSelectionPanel.getMetaNetworkSelectorPanel().getSelectedSourceNodesets();
    }

    public List<Nodeset> getTargetNodesetsToAnalyze() {
        return dataSelectionPanel.getMetaNetworkSelectorPanel().getSelectedTargetNodesets();
    }

    /**
     * Returns the selector's incident nodesets, the same list getTransformParameters uses for
     * SUBSET_NODES.
     */
    public List<Nodeset> getIncidentNodesetsToAnalysis() {
        return dataSelectionPanel.getMetaNetworkSelectorPanel().getIncidentNodesets();

    }

    public List<Graph> getGraphsToAnalyze() {
        return dataSelectionPanel.getMetaNetworkSelectorPanel().getSelectedGraphs();
    }

    /**
     * Reports the analysis mode as last set, either the multi-mode default or an override such as
     * QAP's one-mode setting.
     */
    public DataSelectionPanel.AnalysisMode getDataAnalysisMode() {
        return dataSelectionPanel.getAnalysisMode();
    }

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
     * FILTER_REMOVE is the mode in which getTransformParameters turns unticked nodesets and graphs
     * into subset operations.
     */
    public void setDataSelectionModeToFilterRemove() {
        dataSelectionPanel.setFilterMode(DataSelectionPanel.FilterMode.FILTER_REMOVE);
    }

    /**
     * In SELECTION_ONLY mode getTransformParameters skips all subset and create-meta-network
     * operations.
     */
    public void setDataSelectionModeToSelectionOnly() {
        dataSelectionPanel.setFilterMode(DataSelectionPanel.FilterMode.SELECTION_ONLY);
    }

    /**
     * Passes the flag straight to the data selection panel; updatePanelSequence sets it back to
     * true on each rebuild.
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
     * Returns a new list on every call: the partition panel's meta-networks when that transform is
     * checked, otherwise an empty list.
     */
    private List<MetaMatrix> getTransformMetaMatrices() {
        List<MetaMatrix> transformMetaMatrixList = new ArrayList<MetaMatrix>();

        if (isTransformPartitionSelected()) {
            transformMetaMatrixList.addAll(partitionEntitiesTransformPanel.getPartitionMetaMatrices());
        }

        return transformMetaMatrixList;
    }

    /**
     * True only when the partition transform is checked and its panel asks for the partition
     * meta-networks to be returned.
     */
    private boolean isReturnTransformMetaMatrices() {
        if (isTransformPartitionSelected()) {
            return partitionEntitiesTransformPanel.isReturnPartitionMetaMatrices();
        }
        return false;
    }
}
