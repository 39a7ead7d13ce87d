/*
 * Runs a modal wizard that generates reports from the loaded meta-networks. init fills the main
 * panel with the dataset's meta-matrices, sets a default output path and shows the dialog. Each
 * report selection rebuilds a chain of panels: the main panel, then that report's own panels, then
 * the save panel. Report panels are created lazily, kept in fields for reuse, and read their
 * inputs back through this dialog's getters. runReport gathers the selections into a report style,
 * hands it to ReportsManager once or once per meta-network, hides the dialog and records the
 * output path and report choices in preferences; static helpers build and check the
 * per-meta-network output filenames.
 */
package edu.cmu.casos.ora.gui.reports;

import edu.cmu.casos.beliefpropagation.BeliefPropagationReportPanel;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.metamatrix.AbstractMetaMatrixSeries;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.configuration.OraReport;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerModel;
import edu.cmu.casos.ora.gui.reports.panels.AbstractReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.AllMeasuresReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.BlogReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.CommonMeasuresReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.CommunicatorsReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.CriticalSetsReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.CustomReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.EgoNetReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.GeospatialAssessmentReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.InfluenceNetReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.KCentralityReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.KeyEntityReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.LocalPatternsReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.MainPanel;
import edu.cmu.casos.ora.gui.reports.panels.ManagementReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.MedicalHealthReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.MissingLinksReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.NetworkDistributionReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.PublicHealthReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.RankedEntitiesReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.SavePage;
import edu.cmu.casos.ora.gui.reports.panels.SavePanel;
import edu.cmu.casos.ora.gui.reports.panels.SelectDataPage;
import edu.cmu.casos.ora.gui.reports.panels.ShortestPathReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.SimmelianTiesReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.SpatialPatternsReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.SphereOfInfluenceReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.StatisticalDistributionReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.StatisticalNetworkMonitoringReportCUSUMPanel;
import edu.cmu.casos.ora.gui.reports.panels.StatisticalNetworkMonitoringReportSelectAlgorithmPanel;
import edu.cmu.casos.ora.gui.reports.panels.StatisticalNetworkMonitoringReportShewhartPanel;
import edu.cmu.casos.ora.gui.reports.panels.TopicAnalysisReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters;
import edu.cmu.casos.ora.gui.reports.panels.TriadCensusReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.TwitterReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.components.INodesetAndNetworkSelector;
import edu.cmu.casos.ora.gui.reports.panels.immediateimpact.ImmediateImpactReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.optimizer.OptimizerMainReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.optimizer.OptimizerMeasuresReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.optimizer.OptimizerModel;
import edu.cmu.casos.ora.gui.reports.panels.optimizer.OptimizerVariablesReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.qap.QapReportAlgorithmPanel;
import edu.cmu.casos.ora.gui.reports.panels.qap.QapReportExtractorPanel;
import edu.cmu.casos.ora.gui.reports.panels.scm.SocioCulturalMapsReportOptimizationPanel;
import edu.cmu.casos.ora.gui.reports.panels.scm.SocioCulturalMapsReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.semantic.CommunicativePowerReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.semantic.ContentAnalysisReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.semantic.PartOfSpeechReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.semantic.SemanticNetworkReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.stance.StanceDetectionReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.stance.StanceDetectionSeedReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.SubgroupReportAlgorithmPanel;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.SubgroupReportDataPanel;
import edu.cmu.casos.ora.gui.reports.panels.topicgroup.TopicGroupDisplayReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.topicgroup.TopicGroupReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.trails.TrailsReportPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardSubPanel;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.util.Pair;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

/**
 * Main dialog for the report generation system.
 * <p/>
 * A wizard that lets the user select a report, the meta-networks and data to analyze,
 * any report specific options and the output location before the report is generated.
 */
@SuppressWarnings({"CyclicClassDependency"})
public class GenerateReportsDialog extends CasosDialog {
    // Preference key under which runReport stores the extension-less output path;
    // setDefaultUserFilename reads it back to prefill the save panel on a later run.
    public static String PREFERENCES_FILENAME_KEY = "generateReportsFilename";
    // Preference key for the most-recently-used report list, written at the end of runReport from
    // the string the report-and-meta-network page builds.
    public static String PREFERENCES_REPORT_CHOICES_KEY = "generateReportsMostRecentlyUsed";

    // Owning frame; it parents the modal dialog and the no-meta-network warning, and supplies the
    // controller and preferences model.
    protected final OraFrame oraFrame;
    // Captured once at construction and used for the dataset model, measure manager and
    // preferences, while getOraController asks the frame again on each call.
    protected OraController controller;

    // main wizard panels
    private OldWizardMainPanel wizardMainPanel;
    // First panel of every chain; its pages (report list, data selection, transform, remove nodes,
    // measures, positive/negative, union by thirds) are what the getters below read from.
    public MainPanel mainPanel;
    // Last panel of every chain; its path, formats and independent-meta-network options feed
    // getReportData and runReport.
    private SavePanel savePanel;

    // report specific panels
    // Subgroup
    public SubgroupReportDataPanel subgroupReportDataPanel;
    // Built with the data panel as a constructor argument so it can read that panel's choices; the
    // data panel must therefore be created first.
    public SubgroupReportAlgorithmPanel subgroupReportAlgorithmPanel;

    // Sphere of Influence
    public SphereOfInfluenceReportPanel sphereOfInfluenceReportPanel;

    // One model shared by the three optimizer panels below, so all three read and write the same
    // optimizer state.
    public OptimizerModel optimizerModel;
    public OptimizerMainReportPanel optimizerMainPanel;
    public OptimizerVariablesReportPanel optimizerVariablesPanel;
    public OptimizerMeasuresReportPanel optimizerMeasuresPanel;

    // QAP
    public QapReportExtractorPanel qapReportExtractorPanel;
    // Created under the same null check as the extractor panel, which it receives, so the two
    // always exist together.
    public QapReportAlgorithmPanel qapReportAlgorithmPanel;

    public BeliefPropagationReportPanel beliefPropagationReportPanel;

    public ShortestPathReportPanel shortestPathReportPanel;

    public ImmediateImpactReportPanel immediateImpactReportPanel;

    public AllMeasuresReportPanel allMeasuresReportPanel;

    public KeyEntityReportPanel keyEntityReportPanel;

    public ManagementReportPanel managementReportPanel;

    public PublicHealthReportPanel publicHealthReportPanel;

    // The capabilities, key change and communication assessment fields share the
    // RankedEntitiesReportPanel type but hold separate instances, each given its final pages once
    // when it is created.
    public RankedEntitiesReportPanel capabilitiesReportPanel;


    public SemanticNetworkReportPanel semanticNetworkReportPanel;

    public CommunicativePowerReportPanel communicativePowerReportPanel;

    public ContentAnalysisReportPanel contentAnalysisReportPanel;

    public InfluenceNetReportPanel influenceNetReportPanel;

    public RankedEntitiesReportPanel keyChangeReportPanel;

    public SimmelianTiesReportPanel simmelianTiesReportPanel;

    public CustomReportPanel customReportPanel;

    public LocalPatternsReportPanel localPatternsReportPanel;

    // The three monitoring panels are created together; the chain holds this selector plus only
    // one of the Shewhart or CUSUM panels, chosen when the chain is rebuilt.
    public StatisticalNetworkMonitoringReportSelectAlgorithmPanel statisticalNetworkMonitoringReportSelectAlgorithmPanel;
    public StatisticalNetworkMonitoringReportShewhartPanel statisticalNetworkMonitoringReportShewhartPanel;
    public StatisticalNetworkMonitoringReportCUSUMPanel statisticalNetworkMonitoringReportCusumPanel;

    public StatisticalDistributionReportPanel statisticalDistributionReportPanel;

    public PartOfSpeechReportPanel partOfSpeechReportPanel;

    public CommonMeasuresReportPanel commonMeasuresReportPanel;

    public MissingLinksReportPanel missingLinksReportPanel;

    public CriticalSetsReportPanel criticalSetsReportPanel;

    public GeospatialAssessmentReportPanel geospatialAssessmentReportPanel;

    public SpatialPatternsReportPanel spatialPatternsReportPanel;

    public RankedEntitiesReportPanel communicationAssessmentReportPanel;

    public NetworkDistributionReportPanel networkDistributionReportPanel;

    public MedicalHealthReportPanel medicalHealthReportPanel;

    public KCentralityReportPanel kCentralityReportPanel;

    public TopicAnalysisReportPanel topicAnalysisReportPanel;

    public TwitterReportPanel twitterReportPanel;

    public TriadCensusReportPanel triadCensusReportPanel;

    public EgoNetReportPanel egonetReportPanel;

    public SocioCulturalMapsReportPanel socioCulturalMapsReportPanel;
    // Receives the maps panel at construction and is always placed right after it in the chain.
    public SocioCulturalMapsReportOptimizationPanel socioCulturalMapsReportOptimizationPanel;

    public BlogReportPanel blogReportPanel;

    public TrailsReportPanel trailsReportPanel;

    public TopicGroupReportPanel topicGroupReportPanel;
    // Receives the topic group panel at construction and follows it in the chain.
    public TopicGroupDisplayReportPanel topicGroupDisplayReportPanel;

    public StanceDetectionReportPanel stanceDetectionReportPanel;
    // Receives the stance detection panel at construction and follows it in the chain.
    public StanceDetectionSeedReportPanel stanceDetectionSeedReportPanel;

    public CommunicatorsReportPanel communicatorsReportPanel;

    /**
     * Dialog to generate reports from.
     *
     * @param oraFrame a reference to the main controller frame
     */
    public GenerateReportsDialog(OraFrame oraFrame) {
        // The true argument makes the dialog modal over the frame, so setVisible(true) in init
        // blocks input to the frame until the dialog is hidden or closed.
        super(oraFrame, true, oraFrame.getPreferencesModel());
        this.oraFrame = oraFrame;
        this.controller = oraFrame.getController();
        setTitle("Generate Reports");

        // Closing the window disposes it, whereas runReport only hides it so the same instance can
        // be shown again.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Runs after oraFrame and controller are assigned, so the panels built there are handed a
        // dialog whose fields are already set.
        initializePanels();
    }

    @Override
    protected void setDefaultBounds() {
        // Default window size in pixels: 600 wide by 600 high.
        setSize(600, 600);
    }

    @Override
    public void reset() {
        // The main panel is released first; chainedPanelReset then walks only the panels after it,
        // so both steps are needed to clear the whole chain.
        mainPanel.release();
        chainedPanelReset();
    }

    private void initializePanels() {
        // Container that holds whichever panel is shown; every panel is constructed against it so
        // they can switch the displayed page.
        wizardMainPanel = new OldWizardMainPanel(oraFrame);
        mainPanel = new MainPanel(wizardMainPanel, this);
        // Created once and reused; updatePanelSequence appends this same instance to the end of
        // every chain.
        savePanel = new SavePanel(wizardMainPanel, this);
        getContentPane().add(wizardMainPanel);
        // Only the main panel is shown here; panels are not linked until a report is selected and
        // updatePanelSequence runs.
        wizardMainPanel.setCurrentPanel(mainPanel);
    }

    public OraFrame getOraFrame() {
        return oraFrame;
    }

    public OraController getOraController() {
        return oraFrame.getController();
    }

    /**
     * Generates a report or list of reports (if independent meta-networks were requested)
     * using the currently selected options, then hides the dialog and stores the
     * filename and report choices in the preferences.
     */
    public void runReport() {
        // The style gathers everything the report needs: a fresh ReportData snapshot from the save
        // panel plus the positive/negative graph pairs from the main panel.
        DefaultReportStyle style = new GenerateReportsDialogReportStyle(this, oraFrame);
        style.setReportData(getReportData());
        style.setPositiveNegativeInputs(getPositiveNegativeInputs());

        // Built over the controller's measure manager model, not the model from the measures page
        // that getSelectedMeasures returns.
        ReportsManager manager = new ReportsManager(controller.getMeasureManagerModel());
        // With independent meta-networks each meta-matrix gets its own report and filename;
        // otherwise one report covers all selected meta-matrices.
        if (savePanel.isRunIndependentMetaNetworks()) {
            // create separate reports for each meta-matrix (don't add to style)
            boolean createIndependentMetaNetworkDirectories = savePanel.isCreateIndependentMetaNetworkDirectories();
            // For an output path "/home/u/report" and a meta-network id "net1", this yields
            // "/home/u/net1/report" with directories, or "/home/u/report-net1" without them.
            List<Pair<MetaMatrix, String>> reportFilenames = createIndependentReportFilenames(getReportData().getFilename(),
                    createIndependentMetaNetworkDirectories, getReportMetaMatrixSeries());
            // The meta-matrices are not added to the style here; each pair supplies its own
            // meta-matrix and filename to the manager.
            manager.generateIndependentReports(style, controller, reportFilenames);
        } else {
            // add all selected meta-matrices to the style for the final report creation
            style.addMetaMatrices(getReportMetaMatrixSeries().asArray());
            manager.generateReport(style, controller);
        }
        // Hiding the dialog and returning to the main panel means a later init shows the wizard
        // from its first page.
        setVisible(false);
        wizardMainPanel.setCurrentPanel(mainPanel);

        //save report and filename (w/o extension) in preferences (most recently used list)
        mainPanel.getReportAndMetaNetworkPage().updateMostRecentlyUsedOrder();
        // Stores the extension-less path from getReportData, which setDefaultUserFilename reads
        // back next time.
        controller.getPreferencesModel().setStringValue(PREFERENCES_FILENAME_KEY, style.getReportData().getFilename());
        controller.getPreferencesModel().setStringValue(PREFERENCES_REPORT_CHOICES_KEY, mainPanel.getReportAndMetaNetworkPage().getMostRecentlyUsedPreferenceString());
    }

    /**
     * Creates a list of filenames based on a given filename and option to use subdirectories.
     *
     * @param filename                       the filename to append meta-network title to
     * @param createIndependentMetaNetworks  use sub-directories when appending meta-network title
     * @param independentMetaNetworkSeries   all meta-matrices to get names from
     * @return list of meta-matrices and filenames including the meta-network title
     */
    public static List<Pair<MetaMatrix, String>> createIndependentReportFilenames(String filename, boolean createIndependentMetaNetworks,
                                                                                                     Iterable<MetaMatrix> independentMetaNetworkSeries) {
        // One pair per meta-matrix, in the order the series yields them; an empty series gives an
        // empty list.
        List<Pair<MetaMatrix, String>> separateReportFilenames = new ArrayList<Pair<MetaMatrix, String>>();

        //for each meta matrix, generate a report filename
        File outputReportFile = new File(filename);
        for (MetaMatrix metaMatrix : independentMetaNetworkSeries) {
            String metaMatrixId = metaMatrix.getId();
            // The id is used as a directory name or filename suffix, so characters not allowed in
            // file paths are replaced with underscores.
            metaMatrixId = FileUtils.replaceIllegalChars(metaMatrixId, '_');

            String filenameWithMetaMatrixId = null;
            String filePath = outputReportFile.getParent();
            if (createIndependentMetaNetworks) {
                String directoryPath = filePath + File.separator + metaMatrixId;
                File reportDirectory = new File(directoryPath);
                // An existing directory is reused and mkdir creates only the last path level; if
                // neither works the filename stays null, and the pair is still added with a null
                // filename.
                if (reportDirectory.exists() || reportDirectory.mkdir()) {
                    // The directory variant keeps the original base name inside the
                    // per-meta-network directory.
                    String fullPathReportFilename = directoryPath + File.separator + outputReportFile.getName();
                    filenameWithMetaMatrixId = fullPathReportFilename;
                }
            } else {
                // The flat variant appends "-" and the id to the full absolute path, after the
                // base name.
                filenameWithMetaMatrixId = outputReportFile.getAbsolutePath() + "-" + metaMatrixId;
            }
            separateReportFilenames.add(new Pair<MetaMatrix, String>(metaMatrix, filenameWithMetaMatrixId));
        }
        return separateReportFilenames;
    }

    /** Validate independent report filenames
     * 
     * @param parent the parent component for the message dialogs
     * @param independentMetaNetworks pairs of meta-matrix and report filename
     * @return true if the user approves overwrite or no overwrite is done
     */
    public static boolean validateIndependentReportFilenames(Component parent, List<Pair<MetaMatrix, String>> independentMetaNetworks) {
        // Once the user answers yes, later overwrites in other directories are not asked about
        // again.
        boolean allowedOverwriteAll = false;
        for (Pair<MetaMatrix, String> pair : independentMetaNetworks) {
            String metaMatrixId = pair.getFirst().getId();
            File reportFile = new File(pair.getSecond());
            // Each report file's parent is its own sub-directory, which is created here if
            // missing, one level only.
            File reportSubdirectory = reportFile.getParentFile();
            //create sub-directory for report if it doesn't exists
            if (!reportSubdirectory.exists()) {
                if (!reportSubdirectory.mkdir()) {
                    JOptionPane.showMessageDialog(parent, "<html>The sub-directory could not be created for meta-network: " + metaMatrixId,
                            "Could Not Create Sub-Directory", JOptionPane.ERROR_MESSAGE);
                    // Stops at the first directory that cannot be made; directories already
                    // created for earlier pairs are left in place.
                    return false;
                }
            }
            //check for overwriting existing report files
            String subdirectoryName = reportSubdirectory.getAbsolutePath();
            String reportName = reportFile.getName();
            // SavePage.willOverwriteFiles checks whether the given directory already holds files
            // for this report name; the check is skipped once overwriting all has been allowed.
            if (!allowedOverwriteAll && SavePage.willOverwriteFiles(subdirectoryName, reportName)) {
                int confirmResult = JOptionPane.showConfirmDialog(parent,
                        "<html>The report for meta-network: " + metaMatrixId
                                + " would overwrite existing files.<br>Would you like to overwrite files in all existing directories?",
                        "Overwrite Existing Files", JOptionPane.YES_NO_OPTION);
                // Yes applies to every remaining pair; No, or closing the dialog, makes the whole
                // check fail.
                allowedOverwriteAll = (confirmResult == JOptionPane.YES_OPTION);
                if (!allowedOverwriteAll) {
                    return false;
                }
            }
        }
        // Reached only when every sub-directory exists or was created and no overwrite was
        // refused.
        return true;
    }


    private Collection<DefaultReportStyle.PositiveNegativeGraphIds> getPositiveNegativeInputs() {
        // Pairs of positive and negative graph ids chosen on the main panel's positive/negative
        // page; runReport passes them to the style.
        return this.mainPanel.getPositiveNegativePage().getPositiveNegativeInputs();
    }

    /**
     * Populates the meta-matrix panel with the loaded meta-matrices.
     *
     * @return the number of loaded meta-matrices
     */
    private int loadMetaNetworks() {
        // The dataset's dynamic meta-matrices, which fill the main panel's meta-network choices.
        List dynamicMetaMatrices = controller.getDatasetModel().getDynamicMetaMatrixList();
        // The dataset's current selection list is passed along with the meta-matrices for the main
        // panel to use.
        mainPanel.populate(dynamicMetaMatrices, controller.getDatasetModel().getSelectionList());
        // init uses this count; zero means the dialog is not shown.
        return dynamicMetaMatrices.size();
    }

    /**
     * Determines the default output filename from the last time the user ran the dialog.
     * If none was saved, the filename defaults to the user's home directory with the
     * selected report name as the filename.
     */
    public void setDefaultUserFilename() {
        // Holds the path stored by the last runReport, or nothing on a first run.
        String previousRunFilename = controller.getPreferencesModel().getStringValue(PREFERENCES_FILENAME_KEY);

        String filename = previousRunFilename;
        // With no saved path, the default is the home directory plus the selected report's name,
        // e.g. "/home/u/" and "Key Entity" give "/home/u/Key Entity".
        if (StringUtils.isEmpty(previousRunFilename)) {
            String userHomeDir = OraConstants.USER_HOME_DIRECTORY + System.getProperty("file.separator");
            OraReport selectedReport = getSelectedReport();
            // Without a selected report the name "No Report Selected" is used instead, so the save
            // panel always gets a path.
            filename = selectedReport != null ? userHomeDir + selectedReport.getName() : userHomeDir + "No Report Selected";
        }
        
        // The path is stored without an extension, matching what getReportData and the preferences
        // hold.
        savePanel.setPath(FileUtils.getPathNoExtension(filename));
    }

    /**
     * Loads the meta-matrices and shows the dialog, optionally selecting the given report.
     */
    public void init(OraReport defaultSelectedReport) {
        // populate the data selection page with the loaded meta-matrices
        int numLoadedMetaNetworks = loadMetaNetworks();
        // With no meta-networks loaded only the warning is shown and the dialog stays hidden; the
        // main panel has still been repopulated with the empty list.
        if (numLoadedMetaNetworks == 0) {
            JOptionPane.showMessageDialog(oraFrame,
                    "<html>To generate a report you must first load<br>a meta-network using the Meta-Network Manager.",
                    "No Meta-Networks Loaded",
                    JOptionPane.WARNING_MESSAGE);
        } else {
            // A filename the user already set in this dialog instance is kept; the default applies
            // only when the save panel's filename is empty.
            if (savePanel.getFilename().isEmpty()) {
                setDefaultUserFilename();
            }
            // A null report leaves the current selection as it is.
            if (defaultSelectedReport != null) {
                mainPanel.selectReport(defaultSelectedReport);
            }
            // Always opens on the main panel, whichever page was last shown.
            wizardMainPanel.setCurrentPanel(mainPanel);
            setVisible(true);
        }
    }

    /** Update panel UI after a report selection event
     *
     */
    public void updateReportSelection() {
        OraReport selectedReport = getSelectedReport();
        // With no report the title reads "Generate Reports - No Reports Available".
        String newTitle = selectedReport == null ? "No Reports Available": getSelectedReport().toString();
        setTitle("Generate Reports - " + newTitle);
        // The save panel's filename follows the newly selected report, which may be null.
        savePanel.setFilename(selectedReport);

        // rebuild and then update
        updatePanelSequence(true);
    }

    /** Rebuilds the chain of wizard panels for the selected report.
     *
     * @param resetChain reset the chain if true; otherwise, only update panels with data selection
     */
    public void updatePanelSequence(boolean resetChain) {
        // With false the existing panels keep their state and are only relinked and refreshed with
        // the current data selection.
        if (resetChain) {
            chainedPanelReset();
        }

        OraReport report = getSelectedReport();
        // With no report the old chain links are left untouched and no data refresh happens.
        if (report == null) {
            return;
        }

        List<OldWizardSubPanel> panels = new ArrayList<OldWizardSubPanel>();
        // added panels are in the order they will appear in the final sequence
        mainPanel.getDataSelectionPage().setDefaultFilterMode();
        mainPanel.getDataSelectionPage().setNodesetSelectorTitle("Nodesets to analyze:");
        mainPanel.getDataSelectionPage().setGraphSelectorTitle("Networks to analyze:");
        mainPanel.getDataSelectionPage().setFullyIncidentGraphs(true);
        mainPanel.getDataSelectionPage().setOnlyShowIncidentGraphs(true);
        mainPanel.getDataSelectionPage().setVisibleMultiModal(true);
        mainPanel.getDataSelectionPage().setCreateMetaMatrixVisible(true);
        mainPanel.getDataSelectionPage().setAnalysisMode(SelectDataPage.AnalysisMode.MULTI_MODE);
        // The union-by-thirds page appears only when the report's properties ask for it, matching
        // getUnionByThirdsParameters, which returns null otherwise.
        mainPanel.setShowUnionByThirdsPage(report.getProperties().hasUnionByThirds);
        mainPanel.setShowMeasuresPage(true);

        // build the panel chain here
        panels.add(mainPanel);
        // Report panels sit between the main panel and the save panel; an unknown report id adds
        // none, leaving main then save.
        panels.addAll(createReportPanelSequence(report));
        panels.add(savePanel);

        // rebuild the chain before updating data
        OldWizardMainPanel.chainPanels(panels);

        // Runs only after linking so the walk reaches the newly added report panels.
        updatePanelDataSelection();
    }

    private void chainedPanelReset() {
        // Starts after the main panel and follows getNextPanel to the end, treating every later
        // panel, the save panel included, as an AbstractReportPanel.
        AbstractReportPanel panel = (AbstractReportPanel) mainPanel.getNextPanel();
        while (panel != null) {
            panel.release();
            // Marked dirty as well as released, so each panel is known to need refreshing before
            // it is used again.
            panel.setDirty(true);
            panel = (AbstractReportPanel) panel.getNextPanel();
        }
    }

    /** Update data selection in panels in the wizard. Only the currently displayed panel is not updated.
     */
    public void updatePanelDataSelection() {
        // if updating the panels directly following this one, do not update the current (likely active) one
        AbstractReportPanel panel = mainPanel;
        // The walk includes the main panel itself and runs to the end of the chain.
        while (panel != null) {
            if (panel != wizardMainPanel.getCurrentPanel()) {
                // Each panel recomputes what depends on the current meta-network and data
                // selection.
                panel.onDataSelection();
            }
            panel = (AbstractReportPanel) panel.getNextPanel();
        }
    }

    /**
     * @param report the selected report
     * @return the report specific panels to show
     */
    @SuppressWarnings("unchecked")
    private List<OldWizardSubPanel> createReportPanelSequence(OraReport report) {

        List<OldWizardSubPanel> panels = new ArrayList<OldWizardSubPanel>();
        // Null gives an empty list; updatePanelSequence already returns before calling here in
        // that case.
        if (report == null) {
            return panels;
        }

        // Report ids are compared ignoring case and the first matching branch wins; an id that
        // matches none and is not a CustomReport adds no panels.
        if (report.getId().equalsIgnoreCase("allMeasures")) {
            // Output Measures
            if (allMeasuresReportPanel == null) {
                allMeasuresReportPanel = new AllMeasuresReportPanel(wizardMainPanel, this);
            }
            panels.add(allMeasuresReportPanel);
        } else if (report.getId().equalsIgnoreCase("optimizer")) {

            // The model is created before the panels because each optimizer panel takes it in its
            // constructor.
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
        } else if (report.getId().equalsIgnoreCase("subGroup")) {
            // Subgroups
            if (subgroupReportDataPanel == null) {
                subgroupReportDataPanel = new SubgroupReportDataPanel(wizardMainPanel, this);
            }
            if (subgroupReportAlgorithmPanel == null) {
                // Receives the data panel and the controller's measures model, so the data panel
                // must exist first.
                subgroupReportAlgorithmPanel = new SubgroupReportAlgorithmPanel(wizardMainPanel, this, subgroupReportDataPanel, getOraController().getOraMeasuresModel());
            }
            panels.add(subgroupReportDataPanel);
            panels.add(subgroupReportAlgorithmPanel);
        } else if (report.getId().equalsIgnoreCase("egoNetwork")
                || report.getId().equalsIgnoreCase("roleView")) {
            // Sphere of Influence
            if (sphereOfInfluenceReportPanel == null) {
                sphereOfInfluenceReportPanel = new SphereOfInfluenceReportPanel(wizardMainPanel, this);
            }
            panels.add(sphereOfInfluenceReportPanel);
        } else if (report.getId().equalsIgnoreCase("qap")) {
            // QAP
            if (qapReportExtractorPanel == null) {
                qapReportExtractorPanel = new QapReportExtractorPanel(wizardMainPanel, this);
                qapReportAlgorithmPanel = new QapReportAlgorithmPanel(wizardMainPanel, qapReportExtractorPanel, this);
            }
            // always show unimodal and bimodal selections
            mainPanel.getDataSelectionPage().setVisibleUnimodal(true);
            mainPanel.getDataSelectionPage().setVisibleBimodal(true);
            mainPanel.getDataSelectionPage().setCreateMetaMatrixVisible(false);
            mainPanel.setShowMeasuresPage(false);

            // Extractor panel comes before the algorithm panel, which was built from it.
            panels.add(qapReportExtractorPanel);
            panels.add(qapReportAlgorithmPanel);

        } else if (report.getId().equalsIgnoreCase("immediateImpact")) {
            if (immediateImpactReportPanel == null) {
                immediateImpactReportPanel = new ImmediateImpactReportPanel(wizardMainPanel, this);
            }
            panels.add(immediateImpactReportPanel);
        } else if (report.getId().equalsIgnoreCase("shortestPath")) {
            if (shortestPathReportPanel == null) {
                shortestPathReportPanel = new ShortestPathReportPanel(wizardMainPanel, this);
            }
            panels.add(shortestPathReportPanel);
        } else if (report.getId().equalsIgnoreCase("keyEntity")) {
            if (keyEntityReportPanel == null) {
                keyEntityReportPanel = new KeyEntityReportPanel(wizardMainPanel, this);
            }
            panels.add(keyEntityReportPanel);
        } else if (report.getId().equalsIgnoreCase("management")) {
            if (managementReportPanel == null) {
                managementReportPanel = new ManagementReportPanel(wizardMainPanel, this);
            }
            panels.add(managementReportPanel);
        } else if (report.getId().equalsIgnoreCase("capabilities")) {
            if (capabilitiesReportPanel == null) {
                capabilitiesReportPanel = new RankedEntitiesReportPanel(wizardMainPanel, this);
                // addFinalPages runs only when the instance is created, so the pages are added
                // once however often the report is selected.
                capabilitiesReportPanel.addFinalPages();
            }
            panels.add(capabilitiesReportPanel);
        } else if (report.getId().equalsIgnoreCase("semanticNetwork")) {
            if (semanticNetworkReportPanel == null) {
                semanticNetworkReportPanel = new SemanticNetworkReportPanel(wizardMainPanel, this);
            }
            panels.add(semanticNetworkReportPanel);
        } else if (report.getId().equalsIgnoreCase("influenceNetwork")) {
            if (influenceNetReportPanel == null) {
                influenceNetReportPanel = new InfluenceNetReportPanel(wizardMainPanel, this);
            }
            panels.add(influenceNetReportPanel);
        } else if (report.getId().equalsIgnoreCase("keyChange")) {
            if (keyChangeReportPanel == null) {
                keyChangeReportPanel = new RankedEntitiesReportPanel(wizardMainPanel, this);
                // Same setup as the capabilities panel but a separate instance, so the two reports
                // keep independent settings.
                keyChangeReportPanel.addFinalPages();
            }
            panels.add(keyChangeReportPanel);
        } else if (report.getId().equalsIgnoreCase("simmelianTies")) {
            if (simmelianTiesReportPanel == null) {
                simmelianTiesReportPanel = new SimmelianTiesReportPanel(wizardMainPanel, this);
            }
            panels.add(simmelianTiesReportPanel);
        } else if (report.getId().equalsIgnoreCase("publicHealth")) {
            if (publicHealthReportPanel == null) {
                publicHealthReportPanel = new PublicHealthReportPanel(wizardMainPanel, this);
            }
            panels.add(publicHealthReportPanel);
        } else if (report.getId().equalsIgnoreCase("beliefPropagation")) {
            if (beliefPropagationReportPanel == null) {
                beliefPropagationReportPanel = new BeliefPropagationReportPanel(wizardMainPanel, this);
            }
            panels.add(beliefPropagationReportPanel);
        } else if (report.getId().equalsIgnoreCase("communicativePower")) {
            if (communicativePowerReportPanel == null) {
                communicativePowerReportPanel = new CommunicativePowerReportPanel(wizardMainPanel, this);
            }
            panels.add(communicativePowerReportPanel);
        } else if (report.getId().equalsIgnoreCase("contentAnalysis")) {
            if (contentAnalysisReportPanel == null) {
                contentAnalysisReportPanel = new ContentAnalysisReportPanel(wizardMainPanel, this);
            }
            panels.add(contentAnalysisReportPanel);
        } else if (report.getId().equalsIgnoreCase("statisticalNetworkMonitoring")) {
            if (statisticalNetworkMonitoringReportSelectAlgorithmPanel == null) {
                statisticalNetworkMonitoringReportSelectAlgorithmPanel = new StatisticalNetworkMonitoringReportSelectAlgorithmPanel(wizardMainPanel, this);
                statisticalNetworkMonitoringReportShewhartPanel = new StatisticalNetworkMonitoringReportShewhartPanel(wizardMainPanel, this);
                statisticalNetworkMonitoringReportCusumPanel = new StatisticalNetworkMonitoringReportCUSUMPanel(wizardMainPanel, this);
            }
            panels.add(statisticalNetworkMonitoringReportSelectAlgorithmPanel);
            // The choice reflects the selector's state when the chain is rebuilt; a later change
            // of algorithm alters the chain only when updatePanelSequence runs again.
            if (statisticalNetworkMonitoringReportSelectAlgorithmPanel.isShewhart()) {
                panels.add(statisticalNetworkMonitoringReportShewhartPanel);
            } else {
                panels.add(statisticalNetworkMonitoringReportCusumPanel);
            }
        } else if (report.getId().equalsIgnoreCase("partOfSpeech")) {
            if (partOfSpeechReportPanel == null) {
                partOfSpeechReportPanel = new PartOfSpeechReportPanel(wizardMainPanel, this);
            }
            panels.add(partOfSpeechReportPanel);
        } else if (report.getId().equalsIgnoreCase("localPatterns")) {
            if (localPatternsReportPanel == null) {
                localPatternsReportPanel = new LocalPatternsReportPanel(wizardMainPanel, this);
            }
            panels.add(localPatternsReportPanel);
        } else if (report.getId().equalsIgnoreCase("networkAnalysis")) {
            if (commonMeasuresReportPanel == null) {
                commonMeasuresReportPanel = new CommonMeasuresReportPanel(wizardMainPanel, this);
            }
            panels.add(commonMeasuresReportPanel);
        } else if (report.getId().equalsIgnoreCase("statisticalDistribution")) {
            if (statisticalDistributionReportPanel == null) {
                statisticalDistributionReportPanel = new StatisticalDistributionReportPanel(wizardMainPanel, this);
            }
            panels.add(statisticalDistributionReportPanel);
        } else if (report.getId().equalsIgnoreCase("missingLinks")) {
            if (missingLinksReportPanel == null) {
                missingLinksReportPanel = new MissingLinksReportPanel(wizardMainPanel, this);
            }
            panels.add(missingLinksReportPanel);
        } else if (report.getId().equalsIgnoreCase("criticalSets")) {
            if (criticalSetsReportPanel == null) {
                criticalSetsReportPanel = new CriticalSetsReportPanel(wizardMainPanel, this);
            }
            panels.add(criticalSetsReportPanel);
        } else if (report.getId().equalsIgnoreCase("geospatialAssessment")) {
            if (geospatialAssessmentReportPanel == null) {
                geospatialAssessmentReportPanel = new GeospatialAssessmentReportPanel(wizardMainPanel, this);
            }
            panels.add(geospatialAssessmentReportPanel);
        } else if (report.getId().equalsIgnoreCase("spatialPatterns")) {
            if (spatialPatternsReportPanel == null) {
                spatialPatternsReportPanel = new SpatialPatternsReportPanel(wizardMainPanel, this);
            }
            panels.add(spatialPatternsReportPanel);
        } else if (report.getId().equalsIgnoreCase("communicationAssessment")) {
            if (communicationAssessmentReportPanel == null) {
                communicationAssessmentReportPanel = new RankedEntitiesReportPanel(wizardMainPanel, this);
                // A third separate RankedEntitiesReportPanel instance, given its final pages once
                // at creation.
                communicationAssessmentReportPanel.addFinalPages();
            }
            panels.add(communicationAssessmentReportPanel);
        } else if (report.getId().equalsIgnoreCase("networkDistribution")) {
            if (networkDistributionReportPanel == null) {
                networkDistributionReportPanel = new NetworkDistributionReportPanel(wizardMainPanel, this);
            }
            panels.add(networkDistributionReportPanel);
        } else if (report.getId().equalsIgnoreCase("medicalHealth")) {
            if (medicalHealthReportPanel == null) {
                medicalHealthReportPanel = new MedicalHealthReportPanel(wizardMainPanel, this);
            }
            panels.add(medicalHealthReportPanel);
        } else if (report.getId().equalsIgnoreCase("k-centrality")) {
            if (kCentralityReportPanel == null) {
                kCentralityReportPanel = new KCentralityReportPanel(wizardMainPanel, this);
            }
            panels.add(kCentralityReportPanel);
        } else if (report.getId().equalsIgnoreCase("topicAnalysis")) {
            if (topicAnalysisReportPanel == null) {
                topicAnalysisReportPanel = new TopicAnalysisReportPanel(wizardMainPanel, this);
            }
            panels.add(topicAnalysisReportPanel);
        } else if (report.getId().equalsIgnoreCase("twitter")) {
            if (twitterReportPanel == null) {
                twitterReportPanel = new TwitterReportPanel(wizardMainPanel, this);
            }
            panels.add(twitterReportPanel);
        } else if (report.getId().equalsIgnoreCase("triadCensus")) {
            if (triadCensusReportPanel == null) {
                triadCensusReportPanel = new TriadCensusReportPanel(wizardMainPanel, this);
            }
            // Triad census hides the create-meta-matrix option and the measures page, overriding
            // the defaults restored in updatePanelSequence.
            mainPanel.getDataSelectionPage().setCreateMetaMatrixVisible(false);
            mainPanel.setShowMeasuresPage(false);
            panels.add(triadCensusReportPanel);
        } else if (report.getId().equalsIgnoreCase("egoNet")) {
            if (egonetReportPanel == null) {
                egonetReportPanel = new EgoNetReportPanel(wizardMainPanel, this);
            }
            panels.add(egonetReportPanel);
        } else if (report.getId().equalsIgnoreCase("socioCulturalMaps")) {
            if (socioCulturalMapsReportPanel == null) {
                socioCulturalMapsReportPanel = new SocioCulturalMapsReportPanel(wizardMainPanel, this);
                // Receives the maps panel so the optimization page can read its choices; both are
                // created under one null check.
                socioCulturalMapsReportOptimizationPanel = new SocioCulturalMapsReportOptimizationPanel(wizardMainPanel,
                        socioCulturalMapsReportPanel, this);
            }
            panels.add(socioCulturalMapsReportPanel);
            panels.add(socioCulturalMapsReportOptimizationPanel);
        } else if (report.getId().equalsIgnoreCase("blog")) {
            if (blogReportPanel == null) {
                blogReportPanel = new BlogReportPanel(wizardMainPanel, this);
            }
            panels.add(blogReportPanel);
        } else if (report.getId().equalsIgnoreCase("trails")) {
            if (trailsReportPanel == null) {
                trailsReportPanel = new TrailsReportPanel(wizardMainPanel, this);
            }
            panels.add(trailsReportPanel);
        } else if (report.getId().equalsIgnoreCase("topicGroup")) {
            if (topicGroupReportPanel == null) {
                topicGroupReportPanel = new TopicGroupReportPanel(wizardMainPanel, this);
                // Receives the topic group panel and is created together with it.
                topicGroupDisplayReportPanel = new TopicGroupDisplayReportPanel(wizardMainPanel, this, topicGroupReportPanel);
            }
            panels.add(topicGroupReportPanel);
            panels.add(topicGroupDisplayReportPanel);
        } else if (report.getId().equalsIgnoreCase("stanceDetection")) {
            if (stanceDetectionReportPanel == null) {
                stanceDetectionReportPanel = new StanceDetectionReportPanel(wizardMainPanel, this);
                // Receives the stance detection panel and is created together with it.
                stanceDetectionSeedReportPanel = new StanceDetectionSeedReportPanel(wizardMainPanel, this,
                        stanceDetectionReportPanel);
            }
            panels.add(stanceDetectionReportPanel);
            panels.add(stanceDetectionSeedReportPanel);
        } else if (report.getId().equalsIgnoreCase("communicators")) {
            if (communicatorsReportPanel == null) {
                communicatorsReportPanel = new CommunicatorsReportPanel(wizardMainPanel, this);
            }
            panels.add(communicatorsReportPanel);
        } else if (report instanceof CustomReport) {
            // Custom reports
            if (customReportPanel == null) {
                customReportPanel = new CustomReportPanel(wizardMainPanel, this);
            }
            // One panel serves every custom report, so the selected report is set again on every
            // rebuild.
            customReportPanel.setSelectedCustomReport(report);
            panels.add(customReportPanel);
        }

        return panels;
    }

    public OraReport getSelectedReport() {
        return mainPanel.getSelectedReport();
    }

    public MeasureManagerModel getSelectedMeasures() {
        return mainPanel.getSelectMeasuresPage().getMeasureManagerModel();
    }

    public ReportData getReportData() {
        // A new ReportData on each call, so every caller gets a snapshot of the save panel's
        // current settings.
        ReportData reportData = new ReportData(getSelectedReport());
        // The stored filename has no extension; runReport later saves this same value in
        // preferences.
        reportData.setFilename(FileUtils.getPathNoExtension(savePanel.getPath()));
        reportData.setFormats(savePanel.getSelectedFormats());
        reportData.setOutputPowerPointImageSlidesOnly(savePanel.isPowerPointOnlyImageSlides());
        return reportData;
    }

    /**
     * Returns the first meta-matrix from the meta-matrix series.
     * @return the first selected meta matrix
     */
    public MetaMatrix getReportMetaMatrix() {
        // Taken from the compound series built on each call.
        return getReportMetaMatrixSeries().first();
    }

    /**
     * Returns the selected meta-matrix series.
     * @return the meta-matrix series; may consist of multiple selected meta-matrices
     */
    public AbstractMetaMatrixSeries getReportMetaMatrixSeries() {
        // Wraps the main panel's series in a compound series so callers get one series type
        // whether one or several meta-matrices were chosen.
        MetaMatrixCompoundSeries series = new MetaMatrixCompoundSeries();
        series.add(mainPanel.getMetaMatrixSeries());
        return series;
    }

    public int getReportMetaMatrixCount() {
        // Counts the main panel's series directly instead of building a compound series.
        return mainPanel.getMetaMatrixSeries().size();
    }

    public DefaultReportStyle.UnionByThirdsParameters getUnionByThirdsParameters() {
        // Returns null for reports without union by thirds, matching the page being hidden in
        // updatePanelSequence.
        return getSelectedReport().getProperties().hasUnionByThirds ? mainPanel.getUnionByThirdsPage().getParameters() : null;
    }

    /**
     * Returns all manipulation functions that must be applied to the meta-matrix
     * prior to report or analysis execution.
     *
     * @return the selected transformation instructions
     */
    public TransformParameters getTransformParameters() {
        TransformParameters params = new TransformParameters();
        // The transform page's parameters are the starting point; the operations below are
        // appended to that object.
        params = mainPanel.getTransformPage().getTransformParameters();
        // Subsetting and meta-matrix creation are added only when the data page is in
        // remove-filter mode.
        if (mainPanel.getDataSelectionPage().getFilterMode() ==  SelectDataPage.FilterMode.FILTER_REMOVE) {
            INodesetAndNetworkSelector nns = mainPanel.getDataSelectionPage().getMetaNetworkSelectorPanel();
            // Added only if some nodeset is unchecked; the subset list is the incident nodesets,
            // not only the checked ones.
            if (nns.getNotSelectedNodesets().size() > 0) {
                params.addOperation(TransformParameters.Operation.SUBSET_NODES);
                params.setSubsetNodesetList(nns.getIncidentNodesets());
            }
            // Added only if some graph is unchecked; the subset list is the selected graphs.
            if (nns.getNotSelectedGraphs().size() > 0) {
                params.addOperation(TransformParameters.Operation.SUBSET_GRAPHS);
                params.setSubsetGraphList(nns.getSelectedGraphs());
            }
            // if create new meta-matrix, then add meta-matrix from selected data (if any)
            if (mainPanel.getDataSelectionPage().getMetaNetworkSelectorPanel().isCreateMetaMatrix()) {
                params.addOperation(TransformParameters.Operation.CREATE_METAMATRIX);
                params.setCreateMetaMatrixNodesetData(mainPanel.getDataSelectionPage().getMetaNetworkSelectorPanel().getCreateMetaMatrixNodesetData());
            }
        }
        // Reports whose properties require conformed networks get a conform step using the union
        // method.
        if (getSelectedReport().getProperties().mustConformNetworks) {
            params.addOperation(TransformParameters.Operation.CONFORM);
            params.setConformMethod(TransformParameters.ConformMethod.Union);
        }
        // Node removal is always added last, whatever the remove-nodes page holds, so operations
        // are appended in the order subset nodes, subset graphs, create, conform, remove.
        params.addOperation(TransformParameters.Operation.REMOVE_NODES);
        params.setRemoveNodeList(mainPanel.getRemoveNodesPage().getSelectedNodes());
        return params;
    }

    /**
     * Returns a reference to the currently selected nodesets within the meta-network.
     *
     * @return the list of nodesets to analyze
     */
    public List<Nodeset> getNodesetsToAnalyze() {
        INodesetAndNetworkSelector panel = mainPanel.getDataSelectionPage().getMetaNetworkSelectorPanel();
        // The nodesets checked in the data selection page's meta-network selector.
        return panel.getSelectedNodesets();
    }

    public List<Nodeset> getSourceNodesetsToAnalyze() {
        INodesetAndNetworkSelector panel = mainPanel.getDataSelectionPage().getMetaNetworkSelectorPanel();
        // Source-side nodesets chosen in the same selector, for reports that separate source and
        // target.
        return panel.getSelectedSourceNodesets();
    }

    public List<Nodeset> getTargetNodesetsToAnalyze() {
        INodesetAndNetworkSelector panel = mainPanel.getDataSelectionPage().getMetaNetworkSelectorPanel();
        // Target-side counterpart of the source nodesets above.
        return panel.getSelectedTargetNodesets();
    }

    public List<Nodeset> getIncidentNodesetsToAnalysis() {
        // Nodesets incident to the chosen data; getTransformParameters uses the same list for node
        // subsetting.
        return mainPanel.getDataSelectionPage().getMetaNetworkSelectorPanel().getIncidentNodesets();
    }

    /**
     * Returns a reference to the currently selected networks within the meta-network.
     *
     * @return the list of graphs to analyze
     */
    public List<Graph> getGraphsToAnalyze() {
        INodesetAndNetworkSelector panel = mainPanel.getDataSelectionPage().getMetaNetworkSelectorPanel();
        // Same list as the graph subset used in getTransformParameters.
        return panel.getSelectedGraphs();
    }

    /** Return the data analysis mode.
     *
     * @return the data analysis mode as selected in the "Select Data" page.
     */
    public SelectDataPage.AnalysisMode getDataAnalysisMode() {
        // Set to multi-mode by default on each chain rebuild; a data page may change it
        // afterwards.
        return mainPanel.getDataSelectionPage().getAnalysisMode();
    }

    public boolean isCreateMetaMatrix() {
        // Same flag that getTransformParameters checks before adding the create step.
        return mainPanel.getDataSelectionPage().getMetaNetworkSelectorPanel().isCreateMetaMatrix();
    }

    public NodesetInfo getCreateMetaMatrixNodesetData() {
        // Nodeset data for building the new meta-matrix, as passed to the create step in
        // getTransformParameters.
        return mainPanel.getDataSelectionPage().getMetaNetworkSelectorPanel().getCreateMetaMatrixNodesetData();
    }
}
