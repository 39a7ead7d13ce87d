/*
 * Acts as the central dispatcher behind the main window's menus: each menu method reads the
 * current selection from the dataset model or controller, then opens a dialog, visualizer or tool
 * for it and usually records a line in the user action log. The constructor builds the preferences
 * model first, applies the look and feel, creates the measure and report models only when a
 * preference file name is given, and then builds the dataset model, dataset controller, directory
 * monitor and event log. The main frame is attached afterwards through setOraFrame, and most menu
 * methods dereference it. Many dialogs are kept in fields, created on first use and reused, and
 * release() resets or releases those that exist. Preferences are read and written through typed
 * helpers that dispatch on each preference's declared class and fall back to its default value.
 */
package edu.cmu.casos.ora.gui.controller;

import com.jidesoft.plaf.LookAndFeelFactory;

import edu.cmu.casos.algorithms.metamatrix.merge.MergeNodesets;
import edu.cmu.casos.algorithms.metamatrix.union.EdgeValueRule;
import edu.cmu.casos.automap.AutomapUtilities;
import edu.cmu.casos.automap.ChangeListManager;
import edu.cmu.casos.automap.conceptmap.gui.ConceptMapDialog;
import edu.cmu.casos.caesar.ConvertToCeasarIII;
import edu.cmu.casos.construct.OraConstructAdapter;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dll.GraphGeneration;
import edu.cmu.casos.drilldown.DrillDownController;
import edu.cmu.casos.drilldown.DynamicDrillDownDialog;
import edu.cmu.casos.eventinfluencenetwork.gui.MainDialog;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.OraGIS;
import edu.cmu.casos.gis.dialogs.GISDialogs;
import edu.cmu.casos.gui.CasosAboutWindow;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.CasosFontChooser;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.loom.LoomMain;
import edu.cmu.casos.loom.convert.TrailSetToGraph;
import edu.cmu.casos.loom.gui.view.LoomFrame;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.machineLearning.MachineLearningDialog;
import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IDeltaMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;
import edu.cmu.casos.minivisualizers.HexagonalNetworkViewer.HexagonalNetworkDialog;
import edu.cmu.casos.minivisualizers.NetworkBoxDialog;
import edu.cmu.casos.minivisualizers.RegionViewer.RegionViewer;
import edu.cmu.casos.neartermanalysis.main.OraConstruct;
import edu.cmu.casos.ora.IOraPreference;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.OraFileFormat;
import edu.cmu.casos.ora.OraPreference;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.configuration.OraReport;
import edu.cmu.casos.ora.gui.charts.controller.ChartController;
import edu.cmu.casos.ora.gui.charts.overtime.OverTimeWindow;
import edu.cmu.casos.ora.gui.dataexport.wizard.DataExportDialog;
import edu.cmu.casos.ora.gui.datafiles.wizard.DataFilesDialog;
import edu.cmu.casos.ora.gui.dataimport.wizard.ImportWizardDialog;
import edu.cmu.casos.ora.gui.dataimport.wizard.dynamic.DynamicMetaNetworkImporterDialog;
import edu.cmu.casos.ora.gui.dataimport.wizard.largescale.LargeScaleDialog;
import edu.cmu.casos.ora.gui.mainview.AttributeManagerWindow;
import edu.cmu.casos.ora.gui.mainview.CorrespondenceAnalysisDialog;
import edu.cmu.casos.ora.gui.mainview.CreateMetaNetworkDialog;
import edu.cmu.casos.ora.gui.mainview.ExitDialog;
import edu.cmu.casos.ora.gui.mainview.FoldNetworkDialog;
import edu.cmu.casos.ora.gui.mainview.GISHelperDialog;
import edu.cmu.casos.ora.gui.mainview.GearyMoranAnalysisDialog;
import edu.cmu.casos.ora.gui.mainview.GenerateGraphDialog;
import edu.cmu.casos.ora.gui.mainview.GenericStatusWindow;
import edu.cmu.casos.ora.gui.mainview.MicroSimCreateAndAnalyzeDialog;
import edu.cmu.casos.ora.gui.mainview.NetworkDistanceOverTimeWindow;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.SearchNodesDialog;
import edu.cmu.casos.ora.gui.mainview.UserActionLog;
import edu.cmu.casos.ora.gui.mainview.VectorMapWindow;
import edu.cmu.casos.ora.gui.mainview.algebra.MatrixAlgebraController;
import edu.cmu.casos.ora.gui.mainview.algebra.MatrixAlgebraDialog;
import edu.cmu.casos.ora.gui.mainview.anonymize.AnonymizeDialog;
import edu.cmu.casos.ora.gui.mainview.batchmode.BatchModeController;
import edu.cmu.casos.ora.gui.mainview.colorgrid.ColorGridFrame;
import edu.cmu.casos.ora.gui.mainview.componentanalysis.MetaNetworkComponentController;
import edu.cmu.casos.ora.gui.mainview.componentanalysis.preview.IncrementalAnalysisDialog;
import edu.cmu.casos.ora.gui.mainview.database.view.ImportCasosDatabaseDialog;
import edu.cmu.casos.ora.gui.mainview.datasets.DatasetController;
import edu.cmu.casos.ora.gui.mainview.datasets.DatasetModel;
import edu.cmu.casos.ora.gui.mainview.egonet.EgoNetworkDialog;
import edu.cmu.casos.ora.gui.mainview.graphgeneration.random.RandomGraphDialog;
import edu.cmu.casos.ora.gui.mainview.graphgeneration.random.Topology;
import edu.cmu.casos.ora.gui.mainview.graphgeneration.similarity.SimilarityDialog;
import edu.cmu.casos.ora.gui.mainview.groupviewer.MetaNetworkGroupDialog;
import edu.cmu.casos.ora.gui.mainview.inference.BeliefInferenceDialog;
import edu.cmu.casos.ora.gui.mainview.partition.AttributeValueDialog;
import edu.cmu.casos.ora.gui.mainview.save.SaveController;
import edu.cmu.casos.ora.gui.mainview.schema.MetaNetworkSchemaDialog;
import edu.cmu.casos.ora.gui.mainview.setoperations.MetaMatrixConformDialog;
import edu.cmu.casos.ora.gui.mainview.setoperations.MetaMatrixIntersectDialog;
import edu.cmu.casos.ora.gui.mainview.setoperations.MetaMatrixSymmetricDifferenceDialog;
import edu.cmu.casos.ora.gui.mainview.setoperations.union.MetaMatrixUnionDialog;
import edu.cmu.casos.ora.gui.mainview.transform.MetaMatrixTransformDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.changelist.ChangeListManagerDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.merge.TargetNodesetControl;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerDialog;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerModel;
import edu.cmu.casos.ora.gui.preferences.PreferencesWindow;
import edu.cmu.casos.ora.gui.preferences.WorkspaceController;
import edu.cmu.casos.ora.gui.reports.CustomReportsModel;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;
import edu.cmu.casos.ora.gui.reports.selectionwizard.ReportSelectionWizardDialog;
import edu.cmu.casos.orgahead.controller.OrgAheadController;
import edu.cmu.casos.orgahead.gui.DynadsWorkflowDialog;
import edu.cmu.casos.orgahead.gui.OrgAheadDialog;
import edu.cmu.casos.scm.wizard.SCMPagelistDialog;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.util.JavaHelpManager;
import edu.cmu.casos.util.MenuBuilder;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFactory;
import edu.cmu.casos.visualizer.dialogs.MultipleMetaDisplay;
import edu.cmu.casos.visualizer.dialogs.OraKeySetDialog;
import edu.cmu.casos.visualizer.dialogs.PathFinderDialog;
import edu.cmu.casos.visualizer.dialogs.SceneSelectorOraDialog;
import edu.cmu.casos.visualizer.dialogs.SphereOfInfluenceDialog;
import edu.cmu.casos.visualizer3d.SpringVisualizer.SpringVisualizer;
import edu.cmu.casos.visualizer3d.ThreeDeeFrame;
import edu.cmu.casos.wordcloud.WordCloudFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import src.ConstructUI;

/**
 * Holds three kinds of state. Final fields are built once in the constructor or at declaration.
 * Dialog and window fields stay null until their menu method first runs and are then reused. The
 * shared trail-set map and visualizer list are filled by other parts of the program through the
 * associate and add methods.
 */
public class OraController {

    /**
     * Created by the first generateReportsMenu call and reused afterwards; release() calls reset
     * on it when it exists.
     */
    private GenerateReportsDialog generateReportsDialog;
    /**
     * Created once, and populateControls runs each time it is opened, so the controls are
     * refreshed from the preferences model.
     */
    private ImportCasosDatabaseDialog casosDatabaseDialog;
    /**
     * Null until setOraFrame is called. The constructor does not assign it, and most menu methods
     * pass or dereference it, so the frame must be attached before any menu action runs.
     */
    private OraFrame oraFrame;
    /**
     * Created in the constructor before datasetController, which receives it, so both always refer
     * to the same model.
     */
    private final DatasetModel datasetModel;
    private final DatasetController datasetController;
    /**
     * One instance for the life of this controller; it is handed to ChangeListManagerDialog and
     * returned by getChangeListManager, so the dialog and other callers work on the same change
     * lists.
     */
    private final ChangeListManager changeListManger = new ChangeListManager();
    private ChangeListManagerDialog changeListManagerDialog;
    /**
     * Remains null when the constructor received a null preference file name; the measure toggle
     * methods call it directly, so they need a preference file.
     */
    private MeasureManagerModel measureManagerModel;
    private MeasureManagerDialog measureManagerDialog;
    private final PreferencesModel preferencesModel;
    /**
     * Built lazily by getFileChooser together with its DynetML accessory panel; one chooser is
     * shared by the open-network and font dialogs, so settings made by one remain until another
     * changes them.
     */
    private CasosFileChooser oraFileChooser;
    /**
     * Assigned only inside getFileChooser, so it is null until that method has run once.
     */
    private CasosFileChooser.GraphImporterFilterPanel oraFileChooserDynetmlAccessory;
    /**
     * Created lazily by getWorkspaceController; the save, open and restore workspace methods and
     * exitMenu all go through that getter.
     */
    private WorkspaceController workspaceController;
    //*************************************************************************
    //* DIALOGS
    //*************************************************************************
    private CorrespondenceAnalysisDialog correspondenceAnalysisDialog;
    private GearyMoranAnalysisDialog gearyMoranAnalysisDialog;
    private OrgAheadDialog orgAheadDialog;
    /**
     * Built from the preferences model in the constructor only when a preference file name is
     * given; the vector map window reads it through getOraMeasuresModel.
     */
    private OraMeasuresModel oraMeasuresModel;
    /**
     * Wraps the measure manager model, so it is also null without a preference file.
     */
    private CustomReportsModel customReportsModel;
    private MetaMatrixTransformDialog transformDialog;
    private MatrixAlgebraDialog matrixAlgebraDialog;
    private AnonymizeDialog anonymizeDialog;
    /**
     * Generic window typed on MetaMatrix; metaNetworkStatusMenu shows the selected parent
     * meta-network in it.
     */
    private GenericStatusWindow<MetaMatrix> statusWindow;
    private BeliefInferenceDialog beliefInferenceDialog;
    private MetaMatrixUnionDialog metaMatrixUnionDialog;
    private PreferencesWindow preferencesWindow;
    private final JavaHelpManager helpManager = new JavaHelpManager();
    private AttributeManagerWindow attributeManagerWindow;
    /**
     * Maps a meta-network to the trail set built for it. associateTrailSet fills it,
     * loomMenuSingle offers its keys when no dynamic network is selected, and release() clears it.
     * A HashMap uses MetaMatrix's equals and hashCode for lookup.
     */
    private final HashMap<MetaMatrix, TrailSet> trailSetMap = new HashMap<MetaMatrix, TrailSet>();
    /**
     * Live visualizers registered through addVisualizer. loadSelectedIntoVisualizer looks one up
     * by position and setVisualizerFont walks all of them.
     */
    private final List<VisualizerController> visualizerControllers = new ArrayList<VisualizerController>();
    private CreateMetaNetworkDialog createMetaNetworkDialog;
    private MicroSimCreateAndAnalyzeDialog microSimDialog;
    /**
     * Final and built in the constructor after the custom fonts have been loaded; pileSortMenu
     * runs it with the PILESORT key.
     */
    private final DirectoryMonitorManager directoryMonitorManager;
    private ImportWizardDialog importWizardDialog;
    private DataExportDialog dataExportDialog;
    /**
     * Created during field initialization, which runs before the constructor body, so when
     * BatchModeController receives this, preferencesModel, datasetModel and the other
     * constructor-assigned fields are still null.
     */
    private BatchModeController batchModeController = new BatchModeController(this);
    private SearchNodesDialog searchNodesDialog;
    private OverTimeWindow overTimeWindow;
    private MetaNetworkGroupDialog groupsDialog;
    private MetaNetworkSchemaDialog derivedDataDialog;
    private RandomGraphDialog randomGraphDialog;
    private EgoNetworkDialog egoNetworkDialog;
    private SCMPagelistDialog socioCulturalMappingDialog;
    private SimilarityDialog similarityDialog;
    private DataFilesDialog dataFilesDialog;
    /**
     * Created last in the constructor; addEventString and appendEventString dereference it, so
     * logging works only once construction has finished.
     */
    private UserActionLog eventLog;
    private MachineLearningDialog machineLearningDialog;


    /**
     * The preferences model must be assigned before setLookAndFeel, because the look and feel is
     * read from it. Apply the look and feel before any window is created so those windows pick it
     * up.
     */
    public OraController(String preferenceFileName) {
        // The file name may be null; the model is still created, so getPreferenceValue and
        // setLookAndFeel always have a model to read from.
        preferencesModel = new PreferencesModel(preferenceFileName);
        setLookAndFeel();

        // With a null preference file name, the measures, measure manager and custom reports
        // models all stay null. Any method that uses them needs a preference file.
        if ((preferenceFileName != null)) {
            // The three models form a chain: measures from preferences, the manager from measures,
            // and reports from the manager, so they must be built in this order.
            oraMeasuresModel = new OraMeasuresModel(preferencesModel);
            measureManagerModel = new MeasureManagerModel(this.oraMeasuresModel, false);
            customReportsModel = new CustomReportsModel(this.measureManagerModel);
        }

        // The dataset model is created first because the dataset controller on the next line
        // receives it along with this controller.
        datasetModel = new DatasetModel();
        datasetController = new DatasetController(this, datasetModel);

        //set the default frame icon.  individual frames should change their icon images
        CasosFrame.setSharedIconImage(Toolkit.getDefaultToolkit().getImage(OraConstants.IMAGE_FOLDER + "/OraFrameIcon.gif"));

        //make the tool tips appear much sooner
        ToolTipManager.sharedInstance().setInitialDelay(200);

        //remain visible a much longer period of time
        ToolTipManager.sharedInstance().setDismissDelay(10000);

        // Fonts copied into the user font folder by loadCustomFontMenu are registered again here
        // on every start.
        loadCustomFonts();
        // Receives this controller and is kept for pileSortMenu.
        directoryMonitorManager = new DirectoryMonitorManager(this);
        // The event log is created only now, at the end of construction, so nothing earlier in the
        // constructor may call addEventString.
        eventLog = new UserActionLog(this);

    }


    //*************************************************************************
    //*  CUSTOM FONTS
    //*************************************************************************

    private void loadCustomFonts() {
        // This folder path must match the one loadCustomFontMenu copies fonts into, or copied
        // fonts would not be found at the next start.
        String dirPath = OraConstants.USER_HOME_DIRECTORY + File.separator + "Ora Fonts";
        File fontDirectory = new File(dirPath);
        // An anonymous filter that accepts names by suffix only; it does not look inside the file,
        // so a misnamed file is rejected later by Font.createFont.
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Matches case-insensitively on a name ending in "ttf", so both "A.TTF" and
                // "a.ttf" are accepted.
                if (name.toLowerCase().endsWith("ttf")) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        // listFiles returns null when the folder does not exist or cannot be read, and that is
        // treated as having no fonts.
        File[] files = fontDirectory.listFiles(filter);
        // For example, on a first run the folder has not been created yet, listFiles returns null,
        // and no fonts are registered.
        if (files == null) {    //the Ora Fonts folder doesn't exist yet
            return;
        }
        // Each accepted file is parsed and registered on its own, so one bad file does not stop
        // the others.
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            // A file that cannot be parsed as a TrueType font is skipped silently, and the
            // remaining files still load.
            try {
                // Parses the file as a TrueType font; FontFormatException and IOException are both
                // swallowed below.
                Font font = Font.createFont(Font.TRUETYPE_FONT, f);
                GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
                // Registration makes the font available by name to the whole graphics environment
                // for this run of the JVM.
                graphicsEnvironment.registerFont(font);
            } catch (FontFormatException e) {

            } catch (IOException e) {

            }
        }
    }

    /**
     * A stored look-and-feel class name takes priority over the native one. The JIDE extension is
     * installed after either choice, and any failure is only printed.
     */
    private void setLookAndFeel() {
        try {
            // getPreferenceValue already substitutes the preference's default value, so this is
            // null only when there is neither a stored value nor a default.
            Object lookAndFeelObject = getPreferenceValue(OraPreference.LOOK_AND_FEEL);
            if (lookAndFeelObject != null) {
                // A stored value that is not a String makes this cast throw; the catch below
                // prints it, and the JIDE extension installation is then skipped as well.
                String lookAndFeelName = (String) lookAndFeelObject;
                // UIManager loads the class by name, so an unknown or unavailable class name
                // throws and is printed below.
                UIManager.setLookAndFeel(lookAndFeelName);
            } else {
                // Used when no look and feel is stored or defaulted.
                WindowUtils.setNativeLookAndFeel();
            }

            //Install JIDE extension.
            LookAndFeelFactory.installJideExtension(LookAndFeelFactory.VSNET_STYLE_WITHOUT_MENU);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeSelectedMetaNetworkMenu() {
        // The removal request and the log line are issued in sequence; the log line is written
        // whatever the removal did, because no result is checked.
        datasetController.removeSelectedMetaNetworks(true);
        addEventString("Removed selected meta-networks.");
    }

    /**
     * Registers the chosen fonts for this session and copies each one into the user font folder so
     * it loads again at the next start.
     */
    public void loadCustomFontMenu() {
        // The shared chooser's filters are cleared so every file type can be picked, and
        // multi-selection is switched on; both settings stay on the shared chooser afterwards.
        getFileChooser().resetChoosableFileFilters();
        getFileChooser().setMultiSelectionEnabled(true);

        // Shown relative to the main frame; any answer other than approve leaves the method
        // without loading anything.
        int returnVal = getFileChooser().showOpenDialog(oraFrame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File[] files = getFileChooser().getSelectedFiles();

            // Counts only fonts that were parsed and registered; a later copy failure does not
            // reduce it.
            int numFontLoaded = 0;
            // Each selected file is handled on its own, so a file that is not a valid font only
            // triggers a printed stack trace from the outer catch.
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                try {
                    // If parsing fails, the outer catch skips this file, so nothing is registered
                    // or copied for it.
                    Font font = Font.createFont(Font.TRUETYPE_FONT, f);
                    GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
                    graphicsEnvironment.registerFont(font);
                    numFontLoaded++;

                    // Same folder that loadCustomFonts reads at startup, so copies placed here are
                    // loaded again next time.
                    String fontDirectoryPath = OraConstants.USER_HOME_DIRECTORY + File.separator + "Ora Fonts";
                    String fontFileName = f.getName(); //gets file name from absolute path
                    File fontDirectory = new File(fontDirectoryPath);
                    // mkdir does nothing when the folder already exists.
                    fontDirectory.mkdir();
                    // The copy keeps the original file name; for example, a chosen file named
                    // Serif.ttf is copied to the Ora Fonts folder as Serif.ttf.
                    String pathToNewFont = fontDirectoryPath + File.separator + fontFileName;
                    File newFontFile = new File(pathToNewFont);
                    // Files.copy fails when a file with the same name is already in the folder.
                    // The font still counts as loaded because it was registered above.
                    try {
                        // The copy is what makes the font persist across restarts; registration
                        // above only lasts for this run.
                        Files.copy(f.toPath(), newFontFile.toPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only fonts that registered successfully are counted; a failed copy does not lower
            // the count.
            if (numFontLoaded > 0) {
                // For example, choosing three files of which one is not a font reports that 2
                // fonts were loaded.
                JOptionPane.showMessageDialog(getOraFrame(), numFontLoaded + " fonts were loaded.  Use the Change Font option to switch to a new font.");
            } else {
                JOptionPane.showMessageDialog(getOraFrame(), "No fonts were able to be loaded.  Check the filetypes and try again.");
            }
        }
    }

    public void changeFontMenu() {
        // A new chooser is created on every call, built from the main frame and the preferences
        // model.
        CasosFontChooser fontChooser = new CasosFontChooser(oraFrame, preferencesModel);
        fontChooser.setRestoreDefaultsButtonVisible(true);
        fontChooser.setLocationRelativeTo(oraFrame);
        // The current frame font is passed in as the starting selection; the checks below read the
        // chooser's result right after this call returns.
        fontChooser.setVisible(true, oraFrame.getFont());
        // Only assigned in the branch that applies a chosen font.
        boolean apply;
        // Restoring the default fonts only takes effect after a restart, while a chosen font is
        // applied straight away. The yes/no answer decides whether the chosen font also becomes
        // the saved default.
        if (fontChooser.isOkay()) {
            if (fontChooser.isRestoreDefault()) {
                // Asks for confirmation; only a yes answer restores the default fonts.
                int reply = JOptionPane.showConfirmDialog(oraFrame,
                        "<html>Restore the default fonts for this look and feel?<br>Changes will take effect when ORA is restarted.", "Restore Default Fonts",
                        JOptionPane.YES_NO_OPTION);
                if (reply == JOptionPane.YES_OPTION) {
                    oraFrame.restoreDefaultFonts();
                }
            } else {
                // The selected font is read before the default-font question, so it is applied
                // even when the user answers no.
                Font userFont = fontChooser.getSelectedFont();
                int reply = JOptionPane.showConfirmDialog(oraFrame,
                        "Would you like to make this your default font?", "Default Font", JOptionPane.YES_NO_OPTION);
                apply = (reply == JOptionPane.YES_OPTION);
                // The flag is true only for a yes answer; the font is applied in both cases.
                oraFrame.setDisplayFont(userFont, apply);
            }
        }
    }

    public void addNewMetaNetworkMenu() {
        // Every call creates another meta-network with the same fixed name; the dataset controller
        // decides how duplicates are handled.
        getDatasetController().createMetaMatrix("New Meta-Network");
        addEventString("Create a new meta-network.");
    }

    public void pileSortMenu() {
        // The directory monitor manager runs the task registered under the PILESORT key.
        directoryMonitorManager.run(DirectoryMonitorManager.Key.PILESORT);
    }

    public void loadIntoVisualizer() {
        // All selected meta-networks are passed to the multiple display dialog together.
        List<MetaMatrix> loadMetaList = getDatasetModel()
                .getSelectedMetaMatrixList();
        MultipleMetaDisplay presentMetas = new MultipleMetaDisplay(
                this.getOraFrame(), this, loadMetaList);
        presentMetas.setVisible(true);
    }

    public void attributePartitionToolMenu() {
        // A new dialog is built on every call, with only the main frame as parent.
        AttributeValueDialog attributeValueDialog = new AttributeValueDialog(
                getOraFrame());
        attributeValueDialog.setVisible(true);
    }

    public void measuresManagerMenu() {
        // getMeasureManagerDialog creates the dialog on first use, so this works even before the
        // dialog was opened.
        getMeasureManagerDialog().setVisible(true);
        addEventString("Opened the Measures Manager.");
    }

    public void generateReportsMenu() {
        // Passing null means no report is preselected.
        generateReportsMenu(null);
    }

    public void generateReportsMenu(OraReport defaultReport) {
        // Created once with the main frame and kept for later calls.
        if (generateReportsDialog == null) {
            generateReportsDialog = new GenerateReportsDialog(oraFrame);
        }
        // init is called on every open so the dialog takes the given default report, which may be
        // null.
        generateReportsDialog.init(defaultReport);
        addEventString("Opened the Generate Reports dialog.");
    }

    public void sphereOfInfluenceMenu() {
        // A new dialog each time, built from the main frame and the preferences model.
        SphereOfInfluenceDialog dialog = new SphereOfInfluenceDialog(oraFrame,
                getPreferencesModel());
        dialog.setVisible(true);
        addEventString("Opened the Sphere of Influence visualization tool.");
    }

    public void keySetSelectorMenu() {
        // A new dialog each time, with only the main frame as parent.
        OraKeySetDialog dialog = new OraKeySetDialog(oraFrame);
        dialog.setVisible(true);
        addEventString("Opened the Key Set Selector visualization tool.");
    }

    public void blankVisualizationMenu() {
        // A new empty meta-network is created and immediately opened in a visualizer, whose
        // designer menu is then invoked.
        visualizeMetaMatrix(getDatasetController().createMetaMatrix("New Meta-Network"), true)
                .designerMenu();
    }

    public void pathFinderMenu() {
        // A new dialog each time, built from the main frame and the preferences model.
        PathFinderDialog dialog = new PathFinderDialog(oraFrame,
                getPreferencesModel());
        dialog.setVisible(true);
        addEventString("Opened the Path Finder visualization tool.");
    }

    /**
     * A selected dynamic meta-network takes priority. Otherwise the dynamic owner of the first
     * selected meta-network is used. With nothing selected, no dialog opens.
     */
    public void scenesMenu() {
        DynamicMetaNetwork selectedDynamic = null;

        // Dynamic networks selected directly in the dataset view are checked first.
        List<DynamicMetaNetwork> selectedDynamicMetaMatrixList = getDatasetModel()
                .getSelectedDynamicMetaMatrixList();
        // When several are selected, only the first is used.
        if (selectedDynamicMetaMatrixList.size() > 0)
            selectedDynamic = selectedDynamicMetaMatrixList.get(0);
        else {
            List<MetaMatrix> selectedMetaMatrixList = getDatasetModel()
                    .getSelectedMetaMatrixList();
            // A selected meta-network may have no dynamic owner; then selectedDynamic stays null
            // and no dialog opens.
            if (selectedMetaMatrixList.size() > 0)
                selectedDynamic = selectedMetaMatrixList.get(0)
                        .getDynamicMetaMatrix();
        }
        if (selectedDynamic != null) {
            // Opens the scene selector for the chosen dynamic network with the main frame as
            // parent.
            SceneSelectorOraDialog dialog = new SceneSelectorOraDialog(
                    getOraFrame(), selectedDynamic);
            dialog.setVisible(true);
        }
    }

    /**
     * A true dynamic network is shown from its keyframe at the first date, while an emulated one
     * uses the selected meta-network directly.
     */
    public void visualizer3DMenu() {
        // Both selections are read so the dynamic one can replace the plain meta-network below.
        MetaMatrix selMeta = getDatasetController().getSelectedParentMetaMatrix();
        DynamicMetaNetwork selDyn = getDatasetController().getSelectedParentDynamicMetaMatrix();

        // An emulated dynamic network wraps a single meta-network (getMetaMatrix is used for such
        // networks elsewhere in this class), so the selected meta-network is kept in that case.
        if (selDyn != null && !selDyn.isMetaMatrixEmulation()) {
            // For a true dynamic network the keyframe at its first date is shown; for example,
            // with dates in three years the earliest keyframe is used.
            selMeta = selDyn.getKeyframeMetaNetwork(selDyn.getFirstDate());
        }

        DynamicMetaNetwork initialMeta = null;

        // With no selection at all, no window opens, but the launch is still logged below.
        if (selMeta != null) {
            VisualizerController controller3D = VisualizerFactory
                    .createEmptyVisualizer(selMeta, null, this, true, false, true, null);
            // A null controller only triggers a garbage collection request here.
            if (controller3D == null) {
                System.gc();
            }
            // The 3-D frame is built from the 2-D controller. The 2-D panel, drawing and layout
            // are then switched off so only the 3-D content stays active.
            ThreeDeeFrame frame = ThreeDeeFrame.startUp3D(controller3D);
            // These three calls stop the 2-D view from drawing and laying out, which would
            // otherwise keep running behind the 3-D content.
            controller3D.getTgPanel().setVisible(false);
            controller3D.turnOffDrawing();
            controller3D.stopLayout();

            // Disables frame features that have no 3-D counterpart before the frame is shown.
            controller3D.getFrame().disableNonFunctionalIn3DStuff();
            controller3D.getFrame().setVisible(true);
            // The 3-D content takes over the 2-D frame's root pane. After that the 2-D controller
            // is removed from the frame's controller list so it is no longer treated as a live
            // view.
            controller3D.getFrame().replaceRootPane(frame.getContentPane(), "3-D Visualizer", frame.getVisualizationController());

            //delete the old VC
            controller3D.getFrame().getVisualizationControllers().remove(controller3D);

        }
        // Logged whether or not a visualizer was created.
        addEventString("<Visualizer>3-D Visualizer launched.");
    }

    /**
     * Same setup as visualizer3DMenu, but it switches to over-time mode before the root pane is
     * replaced. It then attaches the selected dynamic network, which can be null, with the data
     * listener turned off.
     */
    public void visualizer3DOverTimeMenu() {
        // Same selection logic as visualizer3DMenu: a true dynamic network is replaced by its
        // first keyframe.
        MetaMatrix selMeta = getDatasetController().getSelectedParentMetaMatrix();
        DynamicMetaNetwork selDyn = getDatasetController().getSelectedParentDynamicMetaMatrix();

        // Emulated dynamic networks keep the selected meta-network.
        if (selDyn != null && !selDyn.isMetaMatrixEmulation()) {
            selMeta = selDyn.getKeyframeMetaNetwork(selDyn.getFirstDate());
        }

        DynamicMetaNetwork initialMeta = null;

        // Nothing opens without a selected meta-network or keyframe.
        if (selMeta != null) {
            VisualizerController controller3D = VisualizerFactory
                    .createEmptyVisualizer(selMeta, null, this, true, false, true, null);
            if (controller3D == null) {
                System.gc();
            }
            // The 3-D frame is started from the 2-D controller, which then stops drawing and
            // layout.
            ThreeDeeFrame frame = ThreeDeeFrame.startUp3D(controller3D);
            controller3D.getTgPanel().setVisible(false);
            controller3D.turnOffDrawing();
            controller3D.stopLayout();

            // Over-time mode is switched on before the frame is shown and its root pane replaced.
            controller3D.dynamicOverTimeMenu();
            controller3D.getFrame().disableNonFunctionalIn3DStuff();
            controller3D.getFrame().setVisible(true);
            controller3D.getFrame().replaceRootPane(frame.getContentPane(), "3-D Visualizer", frame.getVisualizationController());

            // The original dynamic selection is passed on, so for an emulated network this is the
            // emulating wrapper and with no dynamic selection it is null.
            controller3D.setSelectedDynamicMetaNetwork(selDyn);
            // Turning the data listener off means later data changes are not pushed into this
            // visualizer.
            controller3D.toggleDataListener(false);

            //delete the old VC
            controller3D.getFrame().getVisualizationControllers().remove(controller3D);

        }
        // Logged whether or not a visualizer was created.
        addEventString("<Visualizer>3-D Visualizer launched.");
    }

    /**
     * A non-emulated dynamic network opens in the dynamic visualizer. With no data loaded, the
     * user may type a name to create an empty meta-network; that network is created but not
     * visualized.
     */
    public void visualizerMenu() {
        // Both selections are read; the dynamic one decides which visualizer is used.
        MetaMatrix selectedMetaMatrix = getDatasetController()
                .getSelectedParentMetaMatrix();
        DynamicMetaNetwork selectedDynamic = getDatasetController()
                .getSelectedParentDynamicMetaMatrix();
        // Only a true dynamic network uses the dynamic visualizer; an emulated one falls through
        // to the meta-network path.
        if ((selectedDynamic != null) && (!selectedDynamic.isMetaMatrixEmulation()))
            visualizeDynamicMetaMatrix(selectedDynamic, true);
        else {
            // With nothing selected, the user is asked for a name instead of being shown an error.
            if (selectedMetaMatrix == null) {
                // The prompt returns null on cancel, and the typed text otherwise, even when it is
                // empty.
                String newMetaName = JOptionPane
                        .showInputDialog(
                                oraFrame,
                                "There is currently no data loaded to visualize.\nUse File->Open Meta-Network to load data, or \ninput a name for a new Meta-Network");
                // For example, typing "Test" creates an empty meta-network named Test; canceling
                // creates nothing.
                if (newMetaName != null)
                    getDatasetController().createMetaMatrix(newMetaName);
            } else
                visualizeMetaMatrix(selectedMetaMatrix, true);
        }
    }

    /**
     * Returns null when dynamic is null or the visualizer could not be created; in the second case
     * a garbage collection is requested before returning.
     */
    public VisualizerController visualizeDynamicMetaMatrix(DynamicMetaNetwork dynamic, boolean show) {
        VisualizerController controller = null;
        if (dynamic != null) {
            // The factory call creates and registers the visualizer itself; the returned
            // controller is only passed back to the caller.
            controller = VisualizerFactory.createVisualizer(dynamic, null, this, true, true);
            if (controller == null) {
                System.gc();
                return null;
            }
        }
        return controller;
    }

    /**
     * Returns null when meta is null or the visualizer could not be created; a garbage collection
     * is requested in the second case.
     */
    public VisualizerController visualizeMetaMatrix(MetaMatrix meta, boolean show) {
        VisualizerController controller = null;
        if (meta != null) {
            // The factory builds the visualizer from the meta-network and this controller.
            controller = VisualizerFactory.createVisualizer(meta, null, this, true, true);
            if (controller == null) {
                System.gc();
                return null;
            }
        }
        return controller;
    }

    private WorkspaceController getWorkspaceController() {
        // Created once with this controller and kept, so saving, opening and restoring share one
        // instance.
        if (workspaceController == null) {
            workspaceController = new WorkspaceController(this);
        }
        return workspaceController;
    }

    public void saveWorkspaceMenu() {
        // The save runs first, and the event is logged after it returns.
        getWorkspaceController().saveWorkspace();
        addEventString("Saved a workspace.");
    }

    public void openWorkspaceMenu() {
        getWorkspaceController().openWorkspace();
        // Logged after the open call returns, whether or not a workspace was actually chosen.
        addEventString("Opened a workspace.");
    }

    public void restoreWorkspace() {
        // Called without logging, since it restores the workspace recorded in the preferences
        // rather than a user action.
        getWorkspaceController().restoreFromPreferences();
    }

    public void saveMetaNetworkMenu() {
        // Only the selected parent dynamic networks are saved, through the list save with its
        // auto-save prompts.
        save(datasetModel.getSelectedParentDynamicMetaMatrixList());
    }

    /**
     * Collects every loaded dynamic meta-network whose dirty bit is set, whether or not it is
     * selected.
     */
    public List<DynamicMetaNetwork> getDirtyMetaNetworks() {
        // The order of the result follows the dataset model's list.
        List<DynamicMetaNetwork> dirtyList = new ArrayList<DynamicMetaNetwork>();
        for (DynamicMetaNetwork dynamic : getDatasetModel()
                .getDynamicMetaMatrixList()) {
            // Only networks that report a set dirty bit are collected; selection plays no part.
            if (dynamic.getDirtyBit()) {
                dirtyList.add(dynamic);
            }
        }
        return dirtyList;
    }

    /**
     * Saves each meta-network in the list and returns how many were saved. autoSave has three
     * states: null means no choice has been made yet and the user is prompted; true means the rest
     * go to one folder with a name built from the id; false means each network gets its own
     * prompt.
     */
    public int save(List<DynamicMetaNetwork> dynamicMetaNetworkList) {
        int saveCount = 0;
        // For example, with four networks where the first has a filename and the rest have ids:
        // the first is saved to its file, the second prompts for a target, and a yes to auto save
        // writes the third and fourth to the same folder as id plus extension.
        Boolean autoSave = null;
        // These defaults are used only after a yes to auto save has replaced them with the folder,
        // format and extension of that save.
        File autoSaveFolder = new File(".");
        // Replaced by the format chosen in the prompt when auto save is accepted.
        OraFileFormat autoSaveFileFormat = OraFileFormat.DYNETML;
        // Replaced by the extension of the prompted save when auto save is accepted.
        String autoSaveExtension = "";
        // The continue and auto-save questions are only asked when there are more than two
        // networks. For example, with 3 networks the first two can ask them, but the last one
        // never does, because nothing would follow it.
        boolean needsContinue = dynamicMetaNetworkList.size() > 2;
        // Networks are saved one by one in list order; a break stops the loop and leaves the
        // remaining networks unsaved.
        for (int i = 0; i < dynamicMetaNetworkList.size(); i++) {
            // Each network is classified by whether it has a filename, an id, or neither.
            DynamicMetaNetwork dynamic = dynamicMetaNetworkList.get(i);
            // Always false for the last entry, so a failure on the final network never asks
            // whether to continue.
            boolean canContinue = needsContinue && (i < dynamicMetaNetworkList.size() - 1);
            // Both checks treat null and empty strings alike, so an empty filename takes the id
            // path.
            boolean hasFilename = StringUtils.isNotEmpty(dynamic.getFilename());
            boolean hasId = StringUtils.isNotEmpty(dynamic.getId());
            // A network that already has a filename is saved to that file without a prompt, and it
            // never changes the autoSave choice.
            if (hasFilename) {
                // Included filename
                if (!SaveController.saveFile(this, dynamic)) {
                    // With three or fewer networks, or on the last one, a failed save simply moves
                    // on without asking.
                    if (canContinue) {
                        // There was a save failure
                        if (!SaveController.promptContinueSaving(this)) {
                            break; // User decided not to continue
                        }
                    }
                } else {
                    saveCount++;
                }
            } else if (hasId) {
                // No filename, but at least the meta-network has id
                if (autoSave == null) {
                    // Normal prompting for saving the file
                    SaveController.SaveInfo saveInfo = save(dynamic, true);
                    // Only a successful save can lead to the auto-save question.
                    if (saveInfo.success) {
                        saveCount++;
                        if (canContinue) {
                            // Saved one, see if wishes to auto save the rest in the same folder// using the same file format
                            String msg = "<html>Auto save the remaining meta-networks to the same folder?<br>Meta-networks without a filename will use the meta-network name.";
                            // Asked once at most, since autoSave is no longer null after a yes or
                            // no answer.
                            int reply = JOptionPane.showConfirmDialog(oraFrame, msg,
                                    "Auto Save", JOptionPane.YES_NO_CANCEL_OPTION);
                            // Yes remembers the folder, format and extension of this save. Every
                            // later network with an id is then written to that folder as id +
                            // extension without being asked.
                            if (reply == JOptionPane.YES_OPTION) {
                                autoSave = true;
                                // The chosen file's parent folder becomes the target for every
                                // later network with an id.
                                autoSaveFolder = saveInfo.file.getParentFile();
                                autoSaveFileFormat = saveInfo.fileFormat;
                                // The extension is appended directly after the id when later paths
                                // are built.
                                autoSaveExtension = FileUtils.getExtension(saveInfo.file.getAbsolutePath(), true);
                            } else if (reply == JOptionPane.NO_OPTION) {
                                // No keeps prompting for each later network, using the
                                // separate-prompt branch below.
                                autoSave = false;  // Save each file in its prompt folder
                            } else if (reply == JOptionPane.CANCEL_OPTION) {
                                // Cancel stops the whole loop, including networks that have
                                // filenames.
                                break; // Not save file per user's cancel request
                            }
                        }
                    } else {
                        // No file was saved
                        if (!saveInfo.canceled) {
                            if (canContinue) {
                                // There was a save failure
                                if (!SaveController.promptContinueSaving(this)) {
                                    break; // User decided not to continue
                                }
                            }
                        } else {
                            break; // User decided not to continue
                        }
                    }
                } else if (autoSave == true) {
                    // Performing auto save; file name must be valid
                    String filename = FileUtils.replaceIllegalChars(dynamic.getId(), '_');
                    // The path is the remembered folder, the separator, the cleaned id and the
                    // remembered extension; for example, a folder named data, id Net1 and an
                    // extension of .xml give data/Net1.xml.
                    String outPath = autoSaveFolder.getAbsolutePath() + OraConstants.FILE_SEPARATOR + filename + autoSaveExtension;
                    // Saved in the format remembered from the prompted save, without any dialog.
                    if (!SaveController.saveFile(this, dynamic, new File(outPath), autoSaveFileFormat)) {
                        // There was a save failure
                        if (canContinue) {
                            // There was a save failure
                            if (!SaveController.promptContinueSaving(this)) {
                                break; // User decided not to continue
                            }
                        }
                    } else {
                        saveCount++;
                    }
                } else {
                    // User wants successive meta-networks to be saved in separate folders
                    SaveController.SaveInfo saveInfo = save(dynamic, true);
                    // In this branch each network is prompted separately, and a failed or canceled
                    // save asks whether to continue.
                    if (!saveInfo.success) {
                        // No file was saved
                        String msg = "Do wish to continue saving other meta-networks?";
                        // Unlike the other failure prompts, this question is asked even for the
                        // last network.
                        int reply = JOptionPane.showConfirmDialog(oraFrame, msg, "Continue Saving?", JOptionPane.YES_NO_OPTION);
                        if (reply != JOptionPane.YES_OPTION) {
                            break; // User decided not to continue
                        }
                    } else {
                        saveCount++;
                    }
                }
            } else {
                // No filename or id
                SaveController.SaveInfo saveInfo = save(dynamic, true);
                // Networks with neither a filename nor an id always get their own prompt, even
                // during auto save.
                if (!saveInfo.success) {
                    // No file was saved
                    String msg = "Do wish to continue saving other meta-networks?";
                    // A reply other than yes stops the loop.
                    int reply = JOptionPane.showConfirmDialog(oraFrame, msg, "Continue Saving?", JOptionPane.YES_NO_OPTION);
                    if (reply != JOptionPane.YES_OPTION) {
                        break; // User decided not to continue
                    }
                } else {
                    saveCount++;
                }
            }
        }
        // The summary is only shown when auto save was chosen. The failure count also includes
        // networks that were skipped when the loop stopped early.
        if (autoSave == Boolean.TRUE) {
            // For example, saving 5 of 5 shows the success message; saving 3 of 5 reports 2
            // failures.
            if (saveCount == dynamicMetaNetworkList.size()) {
                JOptionPane.showMessageDialog(oraFrame, "Successfully saved all " + saveCount + " meta-network(s).",
                        "Success", JOptionPane.INFORMATION_MESSAGE);
            } else {
                // The failure count is the list size minus the saved count.
                String msg = "<html>Successfully saved " + saveCount + " meta-networks.<br>"
                        + "Failed to save " + (dynamicMetaNetworkList.size() - saveCount) + " meta-network(s).";
                JOptionPane.showMessageDialog(oraFrame, msg, "Save Complete", JOptionPane.INFORMATION_MESSAGE);
            }
        }
        return saveCount;
    }

    public void saveMetaNetworkAsMenu() {
        // Each selected network is prompted for a target even when it already has a filename; the
        // results are not collected.
        for (DynamicMetaNetwork dynamic : datasetModel.getSelectedParentDynamicMetaMatrixList()) {
            save(dynamic, true);
        }
    }

    public void aboutMenu() {
        // Builds the credits text as HTML, with line breaks as tags, which the about window
        // renders.
        StringBuilder sb = new StringBuilder();
        sb.append("This product includes software developed by <br>");
        sb.append("Alex Sample, alex@mail.example and Jordan Sample, jordan@mail.example <br>");
        sb.append("of the University of Maryland Human-Computer Interaction Lab");
        sb.append("<br>Used by permission. See http://www.cs.umd.edu/hcil");
        sb.append("<br><br>The following software libraries are used by permission:<br>");
        sb.append("<br>JFreeChart (http://www.jfree.org/index.php)");
        sb.append("<br>FreeHEP (http://java.freehep.org)");
        sb.append("<br>TouchGraph (http://www.touchgraph.com)");
        sb.append("<br>JUNG (http://jung.sourceforge.net)");
        sb.append("<br>OpenMap (http://openmap.bbn.com)");
        sb.append("<br>JDOM Project (http://www.jdom.org/)");
        CasosAboutWindow aboutWindow = new CasosAboutWindow();
        // The window is shown with the main frame as parent and the product name as title and
        // heading.
        aboutWindow.show(oraFrame, "ORA", "ORA", sb.toString());
        addEventString("Opened the About ORA dialog.");

    }

    public JFrame helpContentsMenu() {
        // Logged before the window opens; the help window is returned so the caller can work with
        // it.
        addEventString("Opened the Help system.");
        return helpManager.showHelpWindow();
    }

    public void addOutputTab(String text) {
        // Appends the text as a new result in the frame's report results panel.
        oraFrame.getReportResultsViewPanel().addResult(text);
    }

    /**
     * Nothing is saved and the program keeps running unless the dialog is confirmed.
     */
    public void exitMenu() {
        // A new exit dialog is built and initialized on every call.
        ExitDialog dialog = new ExitDialog(this);
        dialog.initialize();
        dialog.setLocationRelativeTo(oraFrame);
        dialog.setVisible(true);
        // All saving and the exit itself happen only when the dialog is confirmed.
        if (dialog.isOkay()) {
            // When the user chooses not to keep preferences, all of them are cleared before the
            // restore settings are written again below.
            if (!dialog.isRestorePreferences()) {
                // Clears every stored preference, so the restore settings written below are the
                // only choices kept from this dialog.
                getPreferencesModel().clear();
            }
            // Handle restore to last saved workspace.
            removePreference(OraPreference.RESTORE_WORKSPACE);
            // Both restore keys are removed first, so at most one of them is set below; for
            // example, choosing restore workspace leaves only RESTORE_WORKSPACE set to true.
            removePreference(OraPreference.RESTORE_SPECIFIED_FILES);

            // Restoring the workspace takes priority over restoring specified files.
            if (dialog.isRestoreWorkspace()) {
                setPreferenceValue(OraPreference.RESTORE_WORKSPACE, true);
            } else if (dialog.isRestoreSpecifiedFiles()) {
                setPreferenceValue(OraPreference.RESTORE_SPECIFIED_FILES,
                        dialog.getRestoreSpecifiedFilenames());
            }
            // The workspace and the preferences are both written before System.exit, because
            // nothing runs after it. A failed workspace save is only printed, and the exit still
            // goes ahead.
            try {
                // Saved under the default workspace name, which is where the restore option looks
                // at the next start.
                getWorkspaceController().saveWorkspace(
                        OraConstants.DEFAULT_WORKSPACE_NAME);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Preferences are written after the workspace save, so the restore choices above reach
            // disk.
            getPreferencesModel().saveToDisk();
            // Ends the JVM; nothing after this call runs.
            System.exit(0);
        }
    }

    /**
     * Check for the modified organizations and dirty change lists.
     */
    public void promptToSaveDirty() {
        // Modified organizations are handled before dirty change lists; each prompt is a static
        // helper that receives this controller.
        ExitDialog.promptToSaveModifiedOrganizations(this);
        ExitDialog.promptToSaveDirtyChangeLists(this);

    }

    /**
     * With prompt set, the user picks the target first and the save only runs if that choice
     * succeeded, so a canceled prompt writes nothing. Without prompt, the save goes ahead with an
     * empty SaveInfo.
     */
    public SaveController.SaveInfo save(DynamicMetaNetwork dynamic, boolean prompt) {
        // An empty SaveInfo is used when no prompt is shown.
        SaveController.SaveInfo saveInfo = new SaveController.SaveInfo();
        boolean save = true;
        if (prompt) {
            // The prompt supplies the target file and format; its success flag decides whether the
            // save runs.
            saveInfo = SaveController.promptSave(this, dynamic);
            save = saveInfo.success;
        }
        if (save) {
            // The save receives the SaveInfo from the prompt and the prompt flag, and its result
            // replaces the prompt's SaveInfo.
            saveInfo = SaveController.save(this, dynamic, saveInfo, prompt);
        }
        return saveInfo;
    }

    public OraFrame getOraFrame() {
        return oraFrame;
    }

    /**
     * Must be called before any menu method runs, because those methods use the frame as a parent
     * and for menu actions.
     */
    public void setOraFrame(OraFrame oraFrame) {
        this.oraFrame = oraFrame;
    }

    public DatasetModel getDatasetModel() {
        return datasetModel;
    }

    public DatasetController getDatasetController() {
        return datasetController;
    }

    /**
     * A single selected emulated network opens no window. In any other case, the time series is
     * built from every loaded emulated network, not only the selected ones.
     */
    public void vectorMapsMenu() {
        // Logged before the selection is checked, so the early return below still leaves a log
        // entry.
        addEventString("Opened the Vector Map tool.");
        VectorMapWindow mapWindow = null;
        List<DynamicMetaNetwork> dynamicList = datasetModel
                .getSelectedDynamicMetaMatrixList();
        // Exactly one selected dynamic network decides the path; zero or several selections build
        // a series instead.
        if (dynamicList.size() == 1) {
            if (dynamicList.get(0).isMetaMatrixEmulation()) {
                // Use delta function
                return;
            } else {
                // A single true dynamic network is shown directly in the vector map window.
                DynamicMetaNetwork dynamic = dynamicList.get(0);
                // Meta-networks produced by the window are added to the dataset, and measures come
                // from this controller's model.
                mapWindow = new VectorMapWindow(preferencesModel, dynamic) {
                    public void outputMetaMatrix(MetaMatrix outputMeta) {
                        // Output meta-networks from the window are added to the dataset model.
                        OraController.this.getDatasetModel().add(outputMeta);
                    }

                    @Override
                    public OraMeasuresModel getMeasuresModel() {
                        // The window takes the measures model from this controller, which is null
                        // without a preference file.
                        return OraController.this.getOraMeasuresModel();
                    }
                };
            }
        } else {
            // Convert whatever is imported to a series
            List<MetaMatrix> metaList = new ArrayList<MetaMatrix>();
            // For example, with two selected true dynamic networks and three emulated networks
            // loaded, the series is built from the three emulated networks only.
            for (DynamicMetaNetwork dynamic : datasetModel
                    .getDynamicMetaMatrixList()) {
                if (dynamic.isMetaMatrixEmulation())
                    metaList.add(dynamic.getMetaMatrix());
            }
            // The series keeps the order of the dataset model's list.
            MetaMatrixTimeSeries series = new MetaMatrixTimeSeries(metaList);
            mapWindow = new VectorMapWindow(this.preferencesModel, series) {
                public void outputMetaMatrix(MetaMatrix outputMeta) {
                    OraController.this.getDatasetModel().add(outputMeta);
                }

                @Override
                public OraMeasuresModel getMeasuresModel() {
                    return OraController.this.getOraMeasuresModel();
                }
            };
        }
        // The window is shown in both paths; the early return above is the only case without a
        // window.
        mapWindow.setVisible(true);
    }

    /**
     * Same selection rules as vectorMapsMenu: a single selected emulated network opens nothing.
     */
    public void networkDistanceOverTimeMenu() {
        // Logged before the selection check, just as in vectorMapsMenu.
        addEventString("Opened the View Network Distance Over Time tool.");
        NetworkDistanceOverTimeWindow distanceWindow = null;
        List<DynamicMetaNetwork> dynamicList = datasetModel
                .getSelectedDynamicMetaMatrixList();
        if (dynamicList.size() == 1) {
            if (dynamicList.get(0).isMetaMatrixEmulation()) {
                // Use delta function
                return;
            } else {
                // A single true dynamic network opens the distance window directly.
                DynamicMetaNetwork dynamic = dynamicList.get(0);
                distanceWindow = new NetworkDistanceOverTimeWindow(
                        preferencesModel, dynamic) {
                    @Override
                    public void outputMetaMatrix(MetaMatrix outputMeta) {
                        // Output meta-networks from the window are added to the dataset model.
                        OraController.this.getDatasetModel().add(outputMeta);
                    }
                };
            }
        } else {
            // Convert whatever is imported to a series
            List<MetaMatrix> metaList = new ArrayList<MetaMatrix>();
            // Only emulated networks are collected into the series, from every loaded network.
            for (DynamicMetaNetwork dynamic : datasetModel
                    .getDynamicMetaMatrixList()) {
                if (dynamic.isMetaMatrixEmulation())
                    metaList.add(dynamic.getMetaMatrix());
            }
            // The series is built from the collected meta-networks in list order.
            MetaMatrixTimeSeries series = new MetaMatrixTimeSeries(metaList);
            distanceWindow = new NetworkDistanceOverTimeWindow(preferencesModel, series) {
                @Override
                public void outputMetaMatrix(MetaMatrix outputMeta) {
                    OraController.this.getDatasetModel().add(outputMeta);
                }
            };
        }
        // Shown in both paths once a window was built.
        distanceWindow.setVisible(true);
    }

    public void viewMeasuresOverTimeMenu() {
        addEventString("Opened the View Measures Over Time tool.");
        // Created once and reused across calls.
        if (overTimeWindow == null) {
            overTimeWindow = new OverTimeWindow(this);
        }
        // The dataset is cleared to null on each open before the window is shown.
        overTimeWindow.setDataset(null);
        overTimeWindow.setVisible(true);
    }

    /**
     * The first entry is flagged hidden; for example, with 3 metas the flags are [true, false,
     * false]. An empty list shows nothing.
     */
    public void viewTheseMetasOverTime(List<MetaMatrix> loadSet) {
        if (loadSet.isEmpty()) {
            return;
        }
        // One flag per meta-network, all false by default.
        boolean[] toHide = new boolean[loadSet.size()];
        // Only the first entry is marked hidden.
        toHide[0] = true;
        // The factory takes the whole list and the hide flags together.
        VisualizerController controller = VisualizerFactory
                .createVisualizer(loadSet, null, this, true, true, toHide);
        // A null controller only requests a garbage collection.
        if (controller == null) {
            System.gc();
            return;
        }
    }

    public void viewNetworksOverTimeMenu() {
        List<DynamicMetaNetwork> dynamicList = getDatasetModel()
                .getSelectedDynamicMetaMatrixList();
        // Exactly one selected dynamic network opens the dynamic visualizer. Otherwise the
        // selected meta-networks are loaded together as an over-time set.
        if (dynamicList.size() == 1) {
            // Exactly one selected dynamic network opens in the dynamic visualizer.
            visualizeDynamicMetaMatrix(dynamicList.get(0), true);
        } else { // Delta metas are selected
            // With zero or several dynamic networks selected, the selected meta-networks are used;
            // an empty list opens nothing.
            List<MetaMatrix> loadSet = getDatasetModel()
                    .getSelectedMetaMatrixList();
            viewTheseMetasOverTime(loadSet);
        }
    }

    public void chartsMenu() {
        ChartController chartController = new ChartController(this);
        // Reaches the dataset controller through the frame's controller rather than this object's
        // own field.
        MetaMatrix metaMatrix = oraFrame.getController().getDatasetController().getSelectedParentMetaMatrix();
        // The selected parent meta-network, possibly null, is passed to the chart window.
        chartController.showChartWindow(metaMatrix);
        addEventString("Opened the Charts tool.");
    }

    public void importCasosDatabaseMenu() {
        try {
            // Created once with the main frame and preferences model and reused.
            if (casosDatabaseDialog == null) {
                casosDatabaseDialog = new ImportCasosDatabaseDialog(oraFrame, getPreferencesModel());
            }
            // Controls are repopulated each time before the dialog is shown.
            casosDatabaseDialog.populateControls();
            casosDatabaseDialog.setVisible(true);
            addEventString("Import Casos Database dialog opened.");
        } catch (Exception e) {
            // Any exception while creating or showing the dialog is printed, and nothing is logged
            // for it.
            e.printStackTrace();
        }
    }

    /**
     * getFileChooser also creates the DynetML accessory, so it must run before the accessory is
     * used here. The accessory is detached afterwards so other dialogs that share the chooser do
     * not show it.
     */
    public void openMetaNetworkMenu() {
        CasosFileChooser oraFileChooser = getFileChooser();
        // Filters are cleared first so that the DynetML filter set next becomes the one the
        // chooser starts with.
        oraFileChooser.resetChoosableFileFilters();
        oraFileChooser.setFileFilter(OraFileFormat.DYNETML.getFileFilter());
        oraFileChooser.setMultiSelectionEnabled(true);
        // The accessory is wrapped in a north-aligned panel before being attached.
        oraFileChooser.setAccessory(WindowUtils.createNorthPanel(oraFileChooserDynetmlAccessory));

        int returnVal = oraFileChooser.showOpenDialog(oraFrame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // Multiple selection was enabled above, so this array can hold several files.
            File[] inputFiles = oraFileChooser.getSelectedFiles();
            // The custom load filter only applies when exactly one file is chosen. Choosing
            // several files loads them normally, with the selected importer filter.
            if ((oraFileChooserDynetmlAccessory.isCreateCustomLoadFilter()) && (inputFiles.length == 1)) {
                // One file with the custom load filter option goes to the large-scale incremental
                // dialog instead of the normal loader.
                loadLargeScaleMetaNetworks(inputFiles[0]);
            } else {
                // All chosen files are loaded together with the importer filter picked in the
                // accessory.
                datasetController.loadMetaNetworks(Arrays.asList(inputFiles),
                        oraFileChooserDynetmlAccessory.getGraphImporterFilter());
            }
        }
        // Logged even when the dialog was canceled.
        addEventString("Loaded meta-networks.");
        // The accessory is removed even when nothing was loaded.
        oraFileChooser.setAccessory(null);
    }

    public void createMetaNetworkMenu() {
        // Created once and reused, so its settings persist between calls.
        if (createMetaNetworkDialog == null) {
            createMetaNetworkDialog = new CreateMetaNetworkDialog(oraFrame, preferencesModel);
        }
        createMetaNetworkDialog.setVisible(true);
        if (createMetaNetworkDialog.isOkay()) {
            // Only a confirmed dialog creates a meta-network, which is added to the dataset model
            // at once.
            MetaMatrix createdMeta = createMetaNetworkDialog.getControlPanel().createMetaMatrix();
            getDatasetModel().add(createdMeta);
            // Visualizing is optional and chosen in the dialog's control panel.
            if (createMetaNetworkDialog.getControlPanel().isVisualize()) {
                visualizeMetaMatrix(createdMeta, true);
            }
        }
    }

    public void createAndAnalyzeMicroSimsMenu() {
        // Only the first selected meta-network is used by the dialog.
        List<MetaMatrix> metaMatrixList = getDatasetModel().getSelectedMetaMatrixList();
        // With nothing selected, nothing opens.
        if (metaMatrixList.isEmpty()) {
            return;
        }
        // The first call creates the dialog; later calls hide the old one and build a fresh one
        // for the current first selection.
        if (this.microSimDialog == null && metaMatrixList.size() > 0) {
            microSimDialog = new MicroSimCreateAndAnalyzeDialog(oraFrame, preferencesModel, metaMatrixList.get(0), this);
        } else {
            microSimDialog.setVisible(false);
            microSimDialog = new MicroSimCreateAndAnalyzeDialog(oraFrame, preferencesModel, metaMatrixList.get(0), this);
        }
        // Shown in both paths.
        microSimDialog.setVisible(true);
    }

    public void randomizeExistingNetworkMenu() {
        String dialogTitle = "Randomize Network";
        StringBuilder message = new StringBuilder();
        message.append("<html>");
        message.append("Use this function to <b>randomize</b> an existing meta-network.<br><br>");
        message.append("A new meta-network is created with identical nodesets, and with networks of the same");
        message.append("<br>size and density, but with links distributed randomly according to Erdos-Renyi.<br>");
        message.append("<br>Select a meta-network to randomize below:<br>");
        // The loaded meta-networks are offered as choices, with the first preselected.
        MetaMatrix[] metaMatrices = getDatasetModel().getMetaMatrixArray();
        // With no meta-networks loaded, no prompt is shown. Canceling the choice returns null and
        // nothing is created.
        if (metaMatrices.length > 0) {
            // Passing an array of options makes the dialog offer a choice list; the chosen object
            // comes back and is cast to MetaMatrix.
            MetaMatrix selectedMetaMatrix = (MetaMatrix) JOptionPane.showInputDialog(oraFrame, message.toString(),
                    dialogTitle, JOptionPane.QUESTION_MESSAGE, null, metaMatrices, metaMatrices[0]);
            if (selectedMetaMatrix != null) {
                // A null result from the generator adds nothing, but the event below is still
                // logged.
                MetaMatrix randomizedMatrix = GraphGeneration.createRandomizedNetwork(selectedMetaMatrix);
                if (randomizedMatrix != null) {
                    // The copy gets the source id with " randomized" appended, for example "net"
                    // becomes "net randomized".
                    randomizedMatrix.setId(selectedMetaMatrix.getId() + " randomized");
                    // Added to the dataset model alongside the source.
                    getDatasetModel().add(randomizedMatrix);
                }
                // Logged whenever a meta-network was chosen, whether or not the randomized copy
                // was created.
                addEventString("Randomized meta-network: " + selectedMetaMatrix.getId());
            }
        }
    }

    public void fixedDegreeDistributionMenu() {
        try {
            // Starts from the generator's default parameters, which the dialog lets the user
            // change.
            GraphGeneration.GenerateGraphParameterList parameterList = GraphGeneration.getFixedDegreeDistributionGraphParameters();
            GenerateGraphDialog dialog = new GenerateGraphDialog(this, parameterList);
            dialog.setVisible(true);
            // A canceled dialog creates nothing and logs nothing.
            if (!dialog.isCanceled()) {
                parameterList = dialog.getGraphParameters();
                // The edited parameters are passed to the generator, which reports success and an
                // error message.
                GraphGeneration.BoolGraph graph = GraphGeneration.createFixedDegreeDistributionGraph(parameterList);
                MetaMatrix metaMatrix = null;
                // On failure, an empty meta-network whose id carries the error message is still
                // added, so the failure shows up in the dataset.
                if (graph.success) {
                    // A successful graph becomes a new meta-network named after the generator.
                    metaMatrix = new MetaMatrix("Fixed Degree Distribution Network");
                    // Parameter 4 is used as the node count of the single "agent" nodeset, which
                    // serves as both source and target.
                    Integer count = (Integer) parameterList.getParameterValue(4);
                    // For example, a parameter value of 50 creates an agent nodeset with 50 nodes.
                    Nodeset nodeset = metaMatrix.createNodeset("agent", "agent", count.intValue());
                    // The same nodeset is passed as source and target, so the result is a square
                    // agent-by-agent network.
                    GraphGeneration.createGraphFromBoolGraph(graph, metaMatrix,
                            "Fixed Degree Distribution Network", nodeset, nodeset);
                } else {
                    // For example, a failure message of "bad degree" gives an id of
                    // "FixedDegreeERROR: bad degree".
                    metaMatrix = new MetaMatrix("FixedDegreeERROR: " + graph.errorMessage);
                }
                // Added to the dataset model in both the success and error cases.
                datasetModel.add(metaMatrix);
                addEventString("Created a degree-distibution random network.");
            }
        } catch (DuplicateGraphException e) {
            e.printStackTrace();
        } catch (DuplicateNodesetException e) {
            e.printStackTrace();
        }
    }

    /**
     * One dialog is reused for every topology and is re-initialized each time it opens.
     */
    private void showRandomGraphDialog(Topology topology) {
        // Created once and reused for every topology menu.
        if (randomGraphDialog == null) {
            randomGraphDialog = new RandomGraphDialog(this, preferencesModel);
        }
        // Reinitialized with the requested topology each time, so the same dialog serves all six
        // topology menus.
        randomGraphDialog.initialize(topology);
        randomGraphDialog.setVisible(true);
        addEventString("Opened the Core Periphery network dialog.");
    }

    public void erdosRenyiMenu() {
        showRandomGraphDialog(Topology.ErdosRenyi);
    }

    public void corePeripheryMenu() {
        showRandomGraphDialog(Topology.CorePeriphery);
    }

    public void scaleFreeMenu() {
        showRandomGraphDialog(Topology.ScaleFree);
    }

    public void cellularMenu() {
        showRandomGraphDialog(Topology.Cellular);
    }

    public void latticeMenu() {
        showRandomGraphDialog(Topology.Lattice);
    }

    public void smallWorldMenu() {
        showRandomGraphDialog(Topology.SmallWorld);
    }

    public void createExpectedInteractionNetworkMenu() {
        // Created once and reused.
        if (similarityDialog == null) {
            similarityDialog = new SimilarityDialog(this);
        }
        // The keyframe list is refreshed on every open, so networks loaded since the last open are
        // offered.
        similarityDialog.setMetaMatrixList(Arrays.asList(getDatasetModel().getKeyframeArray()));
        similarityDialog.setVisible(true);
    }

    public void fileOperationsMenu() {
        // Created once with the main frame and preferences model.
        if (dataFilesDialog == null) {
            dataFilesDialog = new DataFilesDialog(oraFrame, getPreferencesModel());
        }
        dataFilesDialog.setVisible(true);
    }

    public void dataImportWizardMenu() {
        // Created once and reused.
        if (importWizardDialog == null) {
            importWizardDialog = new ImportWizardDialog(this);
        }
        // Returned to its first page each time it opens.
        importWizardDialog.resetPage();
        importWizardDialog.setVisible(true);
        addEventString("Opened the Data Import Wizard.");
    }

    public void dataExportMenu() {
        if (dataExportDialog == null) {
            // The export toggle action from the menu is attached only when the dialog is first
            // created here.
            dataExportDialog = new DataExportDialog(this);
            dataExportDialog.addToggleAction(getOraFrame().getMenuManager().getMenuActionMap().getAction("dataExport"));
        }
        // The null list is cast to select the overload that takes a list of graphs; saveGraph
        // calls the same overload with the selected graphs.
        dataExportDialog.setVisible((List<Graph>) null);
        addEventString("Opened the Data Export Dialog.");
    }

    public void batchModeConsoleMenu() {
        // The batch mode controller was built with this controller at field initialization.
        batchModeController.showConsole();
    }


    public OraMeasuresModel getOraMeasuresModel() {
        return oraMeasuresModel;
    }

    public MeasureManagerModel getMeasureManagerModel() {
        return measureManagerModel;
    }

    public MeasureManagerDialog getMeasureManagerDialog() {
        // Built with the measure manager model, which is null when no preference file was given.
        if (measureManagerDialog == null) {
            measureManagerDialog = new MeasureManagerDialog(this,
                    getMeasureManagerModel());
        }
        return measureManagerDialog;
    }

    public void handleDropList(List<File> files) {
        // The one-argument load call is used, so dropped files get no importer filter from the
        // accessory.
        datasetController.loadMetaNetworks(files);
    }

    private void showEventInfluenceDiagram() {
        MetaMatrix currentMeta = getDatasetController()
                .getSelectedParentMetaMatrix();
        // The selected parent meta-network, possibly null, is passed to the event influence
        // diagram together with this controller.
        MainDialog.execute(currentMeta, this);
        addEventString("Opened the Event Influence Diagram dialog.");
    }

    private void showCaesarFileGenerator() {
        MetaMatrix currentMeta = getDatasetController()
                .getSelectedParentMetaMatrix();
        // The selected parent meta-network is passed to the generator together with this
        // controller.
        ConvertToCeasarIII.execute(currentMeta, this); //loads the Caesar III gui
        addEventString("Opened the Caesar File Generator dialog.");
    }

    public void addEventString(String eventString) {
        // Every logging call in this class goes through this method to the shared user action log.
        eventLog.addEventString(eventString);
    }

    public void appendEventString(String eventString) {
        // Passes the text to the log's addEventChar method instead of addEventString.
        eventLog.addEventChar(eventString);
    }

    public UserActionLog getEventLog() {
        return eventLog;
    }

    public void eventLogMenu() {
        // Shows the event log panel of the main frame.
        oraFrame.setEventLogVisible(true);
    }


    public void networkDrillDownMenu() {
        // The selected parent dynamic network decides which drill-down view opens.
        DynamicMetaNetwork dynamic = getDatasetController().getSelectedParentDynamicMetaMatrix();
        if (dynamic == null) {
            JOptionPane.showMessageDialog(oraFrame,
                    "Please load a meta-network and re-open the Drill-Down window.", "No Meta-Network loaded",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // An emulated network opens the drill-down controller on its single meta-network; a true
        // dynamic network opens the dynamic drill-down dialog.
        if (dynamic.isMetaMatrixEmulation()) {
            new DrillDownController(dynamic.getMetaMatrix(), getPreferencesModel());
        } else {
            DynamicDrillDownDialog dialog = new DynamicDrillDownDialog(oraFrame, preferencesModel);
            dialog.setVisible(true);
        }
        // Logged for both kinds of network, but not when nothing was loaded.
        addEventString("Opened the Drill Down tool.");
    }

    /**
     * The cast needs the selected element to be a Graph; with nothing selected, the method returns
     * without showing the dialog.
     */
    public void foldGraph() {
        Graph graph = (Graph) getDatasetModel().getSelectedMetaMatrixElement();
        if (graph == null)
            return;
        // The fold dialog is built for the selected graph and positioned over the main frame.
        FoldNetworkDialog dialog = new FoldNetworkDialog(oraFrame, graph);
        dialog.setLocationRelativeTo(oraFrame);
        dialog.setVisible(true);
        if (!dialog.isOkay())
            return;
        try {
            // The busy cursor is cleared in finally, so it is removed even if folding throws.
            BusyCursor.set(oraFrame);
            // When only top-valued links are kept, the mask is the graph's edge count; otherwise
            // it is 0.
            long mask = dialog.isTopValuedEdgesOnly() ? GraphMeasures.edgeCount(graph) : 0L;

            // The fold runs with the dialog's output id, its row-or-column choice, its edge weight
            // flag and the mask.
            MatrixAlgebraController.foldGraph(graph,
                    dialog.getFoldedGraphId(), dialog.isCompareRows(),
                    dialog.isUseEdgeWeights(), mask);
        } finally {
            BusyCursor.clear(oraFrame);
        }
    }

    /**
     * Merges every selected nodeset into the chosen target. All selected nodesets must belong to
     * the first one's meta-network.
     */
    public void combineNodesets() {

        // The selection must contain at least one nodeset.
        List<Nodeset> selectedNodesetList = getDatasetController()
                .getSelectedNodesetList();
        if (selectedNodesetList.isEmpty())
            return;

        // The first nodeset's meta-network is used for the target list and all merges.
        MetaMatrix metaMatrix = selectedNodesetList.get(0).getMetaMatrix();
        TargetNodesetControl targetNodesetControl = new TargetNodesetControl();
        // The target control lists the nodesets of that meta-network so an existing one can be
        // picked or a new one named.
        targetNodesetControl.populate(metaMatrix);

        OkayCancelDialog dialog = new OkayCancelDialog(oraFrame, true);
        dialog.setTitle("Combine Nodesets");

        WindowUtils.VerticalBoxPanel panel1 = new WindowUtils.VerticalBoxPanel();
        panel1.alignLeft("<html>Combine the selected nodesets into a new or existing nodeset.");
        panel1.alignLeft("<html>Nodes with the same Node ID will be merged.");
        panel1.strut(10);
        dialog.setNorthComponent(panel1);

        WindowUtils.VerticalBoxPanel panel2 = new WindowUtils.VerticalBoxPanel();
        panel2.alignLeft("<html>Select a target nodeset:");
        panel2.strut(5);
        panel2.alignLeft(targetNodesetControl);
        panel2.strut(10);
        dialog.setCenterComponent(panel2);
        dialog.pack();

        dialog.setLocationRelativeTo(oraFrame);
        dialog.setVisible(true);
        if (dialog.isOkay()) {
            // Resolves the chosen target, creating a new nodeset when a new name was entered.
            Nodeset targetNodeset = targetNodesetControl
                    .getOrCreateNodeset(metaMatrix);
            // The target is taken out of the list so it is never merged into itself when it was
            // one of the selected nodesets.
            selectedNodesetList.remove(targetNodeset);

            // Whether reduced networks are created is decided once from the meta-network and
            // passed to every merge.
            boolean createReducedNetwork = AutomapUtilities
                    .isReducedForm(metaMatrix);
            // Change events are held back during the merges. The previous setting is restored in
            // finally, and one change event is then fired for the whole batch, even after an
            // error.
            boolean oldEvents = metaMatrix.setEnableEvents(false);
            try {
                BusyCursor.set(oraFrame);
                // For example, with A, B and C selected and B chosen as target, A and then C are
                // merged into B.
                for (Nodeset nodeset : selectedNodesetList) {
                    // A failure stops the remaining merges; earlier merges are not undone.
                    MergeNodesets.run(metaMatrix, nodeset, targetNodeset,
                            createReducedNetwork);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The error is shown to the user as well as printed.
                JOptionPane.showMessageDialog(oraFrame,
                        "<html>There was a merge error:<br>" + e, "Merge Error",
                        JOptionPane.ERROR_MESSAGE);
            } finally {
                BusyCursor.clear(oraFrame);
                metaMatrix.setEnableEvents(oldEvents);
                metaMatrix.fireChangeEvent();
            }
        }
    }

    public void correspondenceAnalysisMenu() {
        // Created once and reused.
        if (correspondenceAnalysisDialog == null) {
            correspondenceAnalysisDialog = new CorrespondenceAnalysisDialog(
                    oraFrame, preferencesModel);
        }
        // The selection can be a meta-network, a graph or another element type.
        IDynamicMetaNetworkElement element = getDatasetModel()
                .getSelectedMetaMatrixElement();
        // A selected meta-network or graph is opened directly. With neither selected, the first
        // meta-network in the series is used. With no data at all, the dialog is not shown.
        if (element instanceof MetaMatrix) {
            correspondenceAnalysisDialog.setVisible(true, (MetaMatrix) element);
        } else if (element instanceof Graph) {
            correspondenceAnalysisDialog.setVisible(true, (Graph) element);
        } else if (getDatasetModel().getMetaMatrixCount() > 0) {
            // The first meta-network of the dataset series is the fallback when the selection is
            // neither a meta-network nor a graph.
            correspondenceAnalysisDialog.setVisible(true, getDatasetModel()
                    .getMetaMatrixSeries().first());
        }
        // Logged even when no dialog was shown.
        addEventString("Opened Correspondence Analysis tool.");
    }

    public void orgAheadMenu() {
        // Created once and reused.
        if (orgAheadDialog == null) {
            orgAheadDialog = new OrgAheadDialog(oraFrame, preferencesModel);
        }
        // Any other kind of selection opens the dialog with a null meta-network.
        IDynamicMetaNetworkElement element = getDatasetModel().getSelectedMetaMatrixElement();
        // Stays null when the selection is neither a meta-network nor a dynamic network.
        MetaMatrix metaMatrix = null;
        if (element instanceof MetaMatrix) {
            metaMatrix = (MetaMatrix) element;
        } else if (element instanceof DynamicMetaNetwork) {
            // A selected dynamic network contributes its meta-network.
            metaMatrix = ((DynamicMetaNetwork) element).getMetaMatrix();
        }
        // Shown in every case, with the resolved meta-network or null.
        orgAheadDialog.setVisible(true, metaMatrix);
        addEventString("Opened OrgAhead tool.");
    }

    public void dynadsMenu() {
        // A new controller and workflow dialog are built on every call.
        OrgAheadController controller = new OrgAheadController(this);
        DynadsWorkflowDialog dialog = new DynadsWorkflowDialog(getOraFrame(), controller);
        // The workflow is created before the dialog is shown.
        dialog.createWorkflow();
        dialog.setVisible(true);
    }

    public void gearyMoranAnalysisMenu() {
        // Only delegates, so both entry points share the same dialog and selection rules.
        showGearyMoranAnalysisDialog();
    }

    public void showGearyMoranAnalysisDialog() {
        // Created once and reused.
        if (gearyMoranAnalysisDialog == null) {
            gearyMoranAnalysisDialog = new GearyMoranAnalysisDialog(oraFrame,
                    preferencesModel);
        }
        // Same selection rules as correspondenceAnalysisMenu.
        IDynamicMetaNetworkElement element = getDatasetModel()
                .getSelectedMetaMatrixElement();
        if (element instanceof MetaMatrix) {
            gearyMoranAnalysisDialog
                    .setVisible(true, (MetaMatrix) element);
        } else if (element instanceof Graph) {
            gearyMoranAnalysisDialog.setVisible(true, (Graph) element);
        } else if (getDatasetModel().getMetaMatrixCount() > 0) {
            gearyMoranAnalysisDialog.setVisible(true, getDatasetModel()
                    .getMetaMatrixSeries().first());
        }
        addEventString("Opened Geary-Moran Analysis tool.");
    }

    public void loadSelectedIntoMatrixAlgebra() {
        List<Graph> graphList = getDatasetController().getSelectedGraphList();
        // A new dialog is built for the selected graphs on each call.
        MatrixAlgebraDialog dialog = new MatrixAlgebraDialog(oraFrame, graphList);
        dialog.setVisible(true);
        // release runs as soon as setVisible returns.
        dialog.release();
        addEventString("Opened Meta-Network Algebra tool.");
    }

    /**
     * All selected graphs must come from the same meta-network. The copy keeps the source's
     * dynamic owner and file name and is then opened in a new visualizer.
     */
    public void visualizeOnlyTheseNetworks() {
        // Final so the background task below can read it.
        final List<Graph> selectedGraphList = getDatasetController().getSelectedGraphList();

        // Tracks the container of the first graph; any graph with a different container ends the
        // method with an error.
        MetaMatrix previousMetaMatrix = null;
        for (Graph g : selectedGraphList) {
            if (previousMetaMatrix == null)
                previousMetaMatrix = g.getContainer();
            else if (previousMetaMatrix != g.getContainer()) {
                JOptionPane.showMessageDialog(getOraFrame(),
                        "Graphs are not from the same network",
                        "Graph error", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        // The copy is made off the event thread, and done() then handles the result.
        new UI_SimpleProgressTask<MetaMatrix, Object>(getOraFrame(), "Ora is Running", "Running...") {

            @Override
            protected MetaMatrix doInBackground() {
                try {
                    // Every graph shares this container after the check above.
                    MetaMatrix g = selectedGraphList.get(0).getContainer();
                    // A new meta-network built from the container for the selected graphs only.
                    MetaMatrix newMatrix = g.getDeepCopy(selectedGraphList);
                    // The copy keeps the source's dynamic owner and file name.
                    newMatrix.setDynamicMetaMatrix(g.getDynamicMetaMatrix());
                    newMatrix.setFileName(g.getFileName());
                    return newMatrix;
                } catch (OutOfMemoryError e) {
                    // An out-of-memory error is printed and null is returned, which shows the
                    // failure message in done().
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void done() {
                // An empty selection passes the container check, then get(0) throws in the
                // background; get() reports it as ExecutionException, metaMatrix stays null, and
                // the failure message appears.
                MetaMatrix metaMatrix = null;
                try {
                    // Waits for the background result; the worker has finished by the time done()
                    // runs.
                    metaMatrix = swingworker.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                // A canceled task shows neither a message nor a visualizer.
                if (!swingworker.isCancelled()) {
                    if (metaMatrix == null) {
                        JOptionPane.showMessageDialog(OraController.this.getOraFrame(), "Could not create a new MetaNetwork!");
                    } else {
                        // The copy is opened in a new visualizer; it is not added to the dataset
                        // model here.
                        VisualizerController visualizerController = VisualizerFactory
                                .createVisualizer(metaMatrix, null,
                                        OraController.this, true, true);
                        if (visualizerController == null) {
                            // A null visualizer only triggers a garbage collection request.
                            System.gc();
                        }
                    }
                }

            }
        }.execute();


        addEventString("Opened Meta-Network Algebra tool.");
    }

    public void binarizeGraphs() {
        // The dataset controller binarizes the selected graphs and reports success; only success
        // produces a message.
        boolean success = getDatasetController().binarizeSelectedGraphs();
        if (success) {
            JOptionPane.showMessageDialog(getOraFrame(),
                    "The binarize completed successfully.",
                    "Binarize Complete", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    public void symmetrizeGraphs() {
        // All symmetrize methods are offered, with the first one preselected.
        TransformParameters.SymmetrizeMethod[] methods = TransformParameters.SymmetrizeMethod.values();
        Object result = JOptionPane.showInputDialog(oraFrame, "Symmetrize by Method",
                "Symmetrize", JOptionPane.INFORMATION_MESSAGE, null, methods,
                methods[0]);
        // Canceling the choice returns null and changes nothing.
        if (result == null)
            return;
        // The chosen option is cast back to the enum and applied to every selected graph.
        getDatasetController().symmetrizeSelectedGraphs((TransformParameters.SymmetrizeMethod) result);
    }

    /**
     * SUM is the preselected rule for a union. The dialog checks the output id against the target
     * meta-network before the action runs.
     */
    public void unionGraphs() {
        // The selected parent meta-network is the target whose ids the entered name is checked
        // against.
        final GraphOperationDialog dialog = new GraphOperationDialog(
                getDatasetController().getSelectedParentMetaMatrix());
        dialog.setTitle("Union Selected Networks");
        dialog.setGraphId("Union Network");
        dialog.setEdgeValueRule(EdgeValueRule.SUM);
        // All setters run before run(), because run() lays out and shows the dialog.
        dialog.setOkayButtonText("Union");
        // The action is wrapped so the busy cursor shows while the union runs.
        dialog.addOkayButtonListener(BusyCursor.createActionListener(
                getOraFrame(), new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        try {
                            // Reads the id and rule from the dialog at the moment the okay button
                            // is pressed.
                            getDatasetController().unionSelectedGraphs(dialog.getGraphId(), dialog.getEdgeValueRule());
                        } catch (Exception e1) {
                            // A failure is only printed.
                            e1.printStackTrace();
                        }
                    }
                }));
        dialog.run();
    }

    public void intersectGraphs() {
        // Same setup as unionGraphs, but with a different title, default id and rule.
        final GraphOperationDialog dialog = new GraphOperationDialog(getDatasetController().getSelectedParentMetaMatrix());
        dialog.setTitle("Intersect Selected Networks");
        dialog.setGraphId("Intersection Network");
        dialog.setOkayButtonText("Intersect");
        // MINIMUM is the preselected rule for an intersection.
        dialog.setEdgeValueRule(EdgeValueRule.MINIMUM);
        dialog.addOkayButtonListener(BusyCursor.createActionListener(
                getOraFrame(), new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        try {
                            // Reads the id and rule when the okay button is pressed; a failure is
                            // only printed.
                            getDatasetController().intersectSelectedGraphs(dialog.getGraphId(), dialog.getEdgeValueRule());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }));
        dialog.run();
    }

    public void removeEdgesFromSelectedGraphs() {
        // This JDialog constructor creates a modeless dialog, so the method returns right after
        // showing it and the removal happens later, when the button is pressed.
        final JDialog dialog = new JDialog(getOraFrame(), "Remove Links");
        dialog.setLocationRelativeTo(oraFrame);
        // The combo box lists every dichotomize criterion.
        final JComboBox criteria = new JComboBox(TransformParameters.DichotomizeCriteria.values());
        final LabeledSpinnerComponent valueComponent = new LabeledSpinnerComponent("value:");
        // Threshold starts at 1 with steps of 1 within ±999999. It is narrowed to float before
        // use.
        valueComponent.setModel(new SpinnerNumberModel(1.0D, -999999.0D, 999999.0D, 1.0D));
        JButton button = new JButton("Remove Links");
        // The busy cursor shows while the removal runs.
        button.addActionListener(BusyCursor.createActionListener(getOraFrame(), new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DatasetController controller = getDatasetController();
                // For example, a spinner value of 2.5 is passed as 2.5f together with the chosen
                // criterion.
                controller.removeEdgesFromSelectedGraphs((TransformParameters.DichotomizeCriteria) criteria
                        .getSelectedItem(), (float) valueComponent.getDoubleValue());
                // The dialog is hidden only after the removal call returns.
                dialog.setVisible(false);
            }
        }));
        WindowUtils.VerticalBoxPanel content = new WindowUtils.VerticalBoxPanel();
        content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Lays out the label, criterion, value and button together with a gap of 5.
        content.alignLeft("Remove links", criteria, valueComponent, 5, button);

        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(content, BorderLayout.NORTH);
        dialog.pack();
        // Repositioned after pack, so the centering uses the dialog's final size.
        dialog.setLocationRelativeTo(oraFrame);
        dialog.setVisible(true);
    }

    public void saveGraph() {
        // Created on demand here too, without the menu toggle action that dataExportMenu attaches.
        if (dataExportDialog == null) {
            dataExportDialog = new DataExportDialog(this);
        }
        List<Graph> graphList = new ArrayList<Graph>();
        // Only graphs are taken from the selection; other selected elements are ignored.
        for (IDynamicMetaNetworkElement element : getDatasetModel().getSelectionList()) {
            if (element instanceof Graph) {
                graphList.add((Graph) element);
            }
        }
        // The collected graphs, possibly an empty list, are handed to the export dialog.
        dataExportDialog.setVisible(graphList);
        addEventString("Saved networks");
    }

    /**
     * Shared dialog for graph union and intersection. It offers a rule for combining link values
     * and an output network id, and only accepts an id that is valid in the target meta-network.
     */
    private class GraphOperationDialog extends OkayCancelDialog {

        /**
         * Offers every edge value rule; the caller preselects one through setEdgeValueRule.
         */
        private final JComboBox<EdgeValueRule> criteria = new JComboBox<EdgeValueRule>(EdgeValueRule.values());
        /**
         * The initial text is replaced by setGraphId before the dialog is shown.
         */
        private final JTextField idTextField = new JTextField("Result Network");
        /**
         * The meta-network the output id is validated against.
         */
        private final MetaMatrix targetMetaMatrix;


        public GraphOperationDialog(final MetaMatrix targetMetaMatrix) {
            super(oraFrame);
            this.targetMetaMatrix = targetMetaMatrix;
            // The validator runs with the text present when okay is pressed, so an id that is not
            // valid in the target keeps the dialog from accepting.
            this.setValidateListener(new OkayCancelDialog.ValidateListener() {
                @Override
                public boolean validate() {
                    // The dialog itself is passed as parent for any message the check shows.
                    return MetaMatrixGuiUtils.validateNetworkId(
                            GraphOperationDialog.this, targetMetaMatrix, getGraphId());
                }
            });
        }

        /**
         * Builds the layout and shows the dialog; it is called once per dialog instance.
         */
        public void run() {
            WindowUtils.VerticalBoxPanel panel1 = new WindowUtils.VerticalBoxPanel();
            panel1.alignLeft("Select a method for combining link values:");
            panel1.strut(3);
            panel1.alignLeft(criteria);
            panel1.strut(10);
            panel1.alignLeft("Enter a Network ID for the output:");
            panel1.strut(3);
            panel1.alignLeft(idTextField);
            panel1.strut(5);

            panel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            // The panel becomes the center of the okay/cancel layout before packing.
            setCenterComponent(panel1);
            pack();
            setLocationRelativeTo(oraFrame);
            setVisible(true);
        }

        public void setEdgeValueRule(EdgeValueRule rule) {
            // Selects the given rule in the combo box.
            criteria.setSelectedItem(rule);
        }

        public EdgeValueRule getEdgeValueRule() {
            // Cast back from the combo box's untyped selection.
            return (EdgeValueRule) criteria.getSelectedItem();
        }

        public void setGraphId(String graphId) {
            idTextField.setText(graphId);
        }

        public String getGraphId() {
            // Returns the raw field text, without trimming.
            return idTextField.getText();
        }
    }


    public PreferencesModel getPreferencesModel() {
        return preferencesModel;
    }

    /**
     * The chooser and its DynetML accessory are created together, so the accessory exists whenever
     * the chooser does.
     */
    public CasosFileChooser getFileChooser() {
        // The accessory is created from the chooser in the same step, so it exists whenever the
        // chooser does.
        if (oraFileChooser == null) {
            oraFileChooser = new CasosFileChooser(preferencesModel);
            oraFileChooserDynetmlAccessory = new CasosFileChooser.GraphImporterFilterPanel(oraFileChooser);
        }
        return oraFileChooser;
    }

    public void matrixAlgebraMenu() {
        // Created once without a graph list and reused, unlike the per-call dialog in
        // loadSelectedIntoMatrixAlgebra.
        if (matrixAlgebraDialog == null) {
            matrixAlgebraDialog = new MatrixAlgebraDialog(getOraFrame());
        }
        matrixAlgebraDialog.setVisible(true);
        addEventString("Opened the Matrix Algebra dialog.");
    }

    public void transformMetaNetworkMenu() {
        // Created once and reused.
        if (transformDialog == null) {
            transformDialog = new MetaMatrixTransformDialog(getOraFrame());
        }
        transformDialog.setVisible(true);
        addEventString("Opened the Meta-Network Transform dialog.");
    }

    public void geospatialHelperMenu() {
        // A new helper dialog is built on each call.
        new GISHelperDialog(getOraFrame()).setVisible(true);
        addEventString("Opened the Geospatial Helper.");
    }

    public void anonymizeMetaNetworkMenu() {
        if (anonymizeDialog == null) {
            // Created once; it receives the frame's controller.
            anonymizeDialog = new AnonymizeDialog(oraFrame, oraFrame.getController());
        }
        // The keyframe series is set before the selected meta-network, so the selection can be
        // found among the series.
        anonymizeDialog.initialize(getDatasetModel().getKeyframeSeries());
        anonymizeDialog.setSelectedMetaMatrix(getDatasetController().getSelectedParentMetaMatrix());
        anonymizeDialog.setVisible(true);
        addEventString("Opened the Meta-Network Anonymize dialog.");
    }

    public void metaNetworkStatusMenu() {
        if (statusWindow == null) {
            // Created once, with the preferences model read through the frame's controller.
            statusWindow = new GenericStatusWindow<MetaMatrix>(oraFrame, oraFrame.getController().getPreferencesModel());

        }
        // Shows the selected parent meta-network each time it opens.
        statusWindow.displayElement(getDatasetController().getSelectedParentMetaMatrix());
        statusWindow.setVisible(true);
        addEventString("Opened the Meta-Network Status dialog.");
    }

    public void generateInferredLinksMenu() {
        if (beliefInferenceDialog == null) {
            // Created once and reused.
            beliefInferenceDialog = new BeliefInferenceDialog(oraFrame, oraFrame.getController());
        }
        // Initialized with the keyframe series and then given the current selection, in the same
        // order as the anonymize dialog.
        beliefInferenceDialog.initialize(getDatasetModel().getKeyframeSeries());
        beliefInferenceDialog.setSelectedMetaMatrix(getDatasetController().getSelectedParentMetaMatrix());
        beliefInferenceDialog.setVisible(true);
        addEventString("Opened the belief inference dialog.");
    }

    public void unionMetaNetworksMenu() {
        // Logged before the dialog opens.
        addEventString("Opened the Meta-Network Union dialog.");
        if (metaMatrixUnionDialog == null) {
            // Created once and reused.
            metaMatrixUnionDialog = new MetaMatrixUnionDialog(oraFrame);
        }
        metaMatrixUnionDialog.setVisible(true);
    }

    public void intersectMetaNetworksMenu() {
        addEventString("Opened the Meta-Network Intersect dialog.");
        // A new dialog each time, unlike the union dialog.
        MetaMatrixIntersectDialog dialog = new MetaMatrixIntersectDialog(getOraFrame(), "Meta-Network Intersect");
        dialog.setVisible(true);
    }

    public void subtractMetaNetworksMenu() {
        addEventString("Opened the Meta-Network Symmetric Difference dialog.");
        // A new dialog each time with a fixed title.
        MetaMatrixSymmetricDifferenceDialog dialog = new MetaMatrixSymmetricDifferenceDialog(getOraFrame(),
                "Meta-Network Difference");
        dialog.setVisible(true);
    }

    public void conformMetaNetworksMenu() {
        addEventString("Opened the Meta-Network Conform dialog.");
        // A new dialog each time with a fixed title.
        MetaMatrixConformDialog dialog = new MetaMatrixConformDialog(getOraFrame(), "Meta-Network Conform");
        dialog.setVisible(true);
    }

    public void wordCloudMenu() {
        // Nothing opens without a selected parent meta-network.
        MetaMatrix selectedParentMetaMatrix = getDatasetController().getSelectedParentMetaMatrix();
        if (selectedParentMetaMatrix != null) {
            WordCloudFrame.createWordCloud(selectedParentMetaMatrix, this);
        }
    }

    public void networkBlockMenu() {
        // Nothing opens without a selected parent meta-network.
        MetaMatrix selectedParentMetaMatrix = getDatasetController().getSelectedParentMetaMatrix();
        if (selectedParentMetaMatrix != null) {
            new NetworkBoxDialog(this, selectedParentMetaMatrix).setVisible(true);
        }
    }

    public void networkHexMenu() {
        // Nothing opens without a selected parent meta-network.
        MetaMatrix selectedParentMetaMatrix = getDatasetController().getSelectedParentMetaMatrix();
        if (selectedParentMetaMatrix != null) {
            new HexagonalNetworkDialog(getOraFrame(), preferencesModel, selectedParentMetaMatrix).setVisible(true);
        }
    }

    public void colorGridMenu() {
        // Nothing opens without a selected parent meta-network.
        MetaMatrix selectedParentMetaMatrix = getDatasetController().getSelectedParentMetaMatrix();
        if (selectedParentMetaMatrix != null) {
            ColorGridFrame.createColorGrid(selectedParentMetaMatrix, this);
        }
    }

    /**
     * Uses the one selected graph, or asks for a network that has locations when zero or several
     * are selected. The trail meta-network is built behind a progress dialog, and then the GIS
     * view opens on the event thread.
     */
    public void viewTrailsGISMenu() {
        // Final so the background task can read it; nothing happens without a selected dynamic
        // network.
        final DynamicMetaNetwork dynMat = getDatasetController()
                .getSelectedParentDynamicMetaMatrix();

        if (dynMat != null) {
            Graph selectedGraph;
            List<Graph> selectedGraphs = getDatasetController().getSelectedGraphList();
            if (selectedGraphs.size() != 1) {
                // The chooser used here offers only networks with locations.
                selectedGraph = GISDialogs.showChooseNetworkDialogRequireLocation(getOraFrame(), dynMat);
            } else {
                selectedGraph = selectedGraphs.get(0);
            }
            // A canceled choice ends the method.
            if (selectedGraph == null)
                return;

            try {
                final Graph gr = selectedGraph;

                // The trail conversion runs in the background behind a progress dialog.
                UI_SimpleProgressTask<MetaMatrix, Object> task = new UI_SimpleProgressTask<MetaMatrix, Object>(getOraFrame(),
                        "Ora is Running", "Running...") {
                    @Override
                    protected MetaMatrix doInBackground() {
                        // Builds the trail meta-network from the dynamic network and the chosen
                        // graph.
                        return TrailSetToGraph.toMetaMatrixThorough(dynMat, gr);
                    }

                    @Override
                    protected void done() {

                    }
                };
                // The task is started before the progress dialog is shown.
                task.execute();
                task.setVisible(true);
                // Blocks until the background conversion finishes. Its result is tied to the
                // source dynamic network before the GIS view opens.
                final MetaMatrix result = task.get();
                // The new meta-network is linked back to the source dynamic network.
                result.setDynamicMetaMatrix(dynMat);
                Runnable gisMakerRunnable = new Runnable() {
                    @Override
                    public void run() {
                        GISController.GISMode mode = GISController.GISMode.DEFAULT;
                        OraGIS.createGISVisualizer(result, OraController.this, true, mode);
                    }
                };
                // Queued on the event thread so the GIS view is built there.
                SwingUtilities.invokeLater(gisMakerRunnable);
                // Logged once the GIS view has been queued, not after it opens.
                addEventString("Opened GIS Trails.");
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
                JOptionPane
                        .showMessageDialog(
                                this.getOraFrame(),
                                "You must select a network where 'From' nodes have only one connection at a time if you wish to use it in Loom");
            } catch (Exception e) {
                e.printStackTrace();
                // Any other exception shows the same message as the case above.
                JOptionPane
                        .showMessageDialog(
                                this.getOraFrame(),
                                "You must select a network where 'From' nodes have only one connection at a time if you wish to use it in Loom");

            }
        }
    }

    public void geospatialMenu() {
        // Every path below opens the GIS view in default mode.
        GISController.GISMode mode = GISController.GISMode.DEFAULT;
        DynamicMetaNetwork dynamic = getDatasetController()
                .getSelectedParentDynamicMetaMatrix();
        MetaMatrix meta = getDatasetController()
                .getSelectedParentMetaMatrix();

        // Without a selected meta-network, the keyframe at the date of the first selected delta
        // network is used. The labeled break stops the search after that first match.
        findNetwork: if (meta == null && dynamic != null) {
            // Only the selected networks are searched, in selection order.
            List<IMetaNetwork> networks = getDatasetController().getSelectedMetaNetworkList();
            for (IMetaNetwork network : networks) {
                // Only delta networks count; their date picks the keyframe.
                if (network instanceof IDeltaMetaNetwork) {
                    // For example, a selected delta dated in March yields the keyframe for March,
                    // created if needed.
                    meta = dynamic.getOrCreateMetaMatrix(network.getDate());
                    break findNetwork;
                }
            }
            // None found
        }

        // With no data at all, an empty GIS view opens. A true dynamic network opens the dynamic
        // view. Otherwise a single meta-network is shown.
        if (dynamic == null && meta == null) {
            // only display
            OraGIS.createGISVisualizer(this, true, mode);
        } else if (meta == null && !dynamic.isMetaMatrixEmulation()) {
            // A true dynamic network with no meta-network found opens the dynamic GIS view.
            OraGIS.createGISVisualizer(dynamic, this, true, mode);
        } else {
            if (meta == null) {
                // An emulated dynamic network contributes its single meta-network.
                meta = dynamic.getMetaMatrix();
            }
            // A single meta-network is shown.
            OraGIS.createGISVisualizer(meta, this, true, mode);
        }
        // Logged in all three cases.
        addEventString("Opened the GIS tool.");
    }

    public void regionViewerMenu() {
        DynamicMetaNetwork dynamic = getDatasetController()
                .getSelectedParentDynamicMetaMatrix();
        MetaMatrix meta = getDatasetController().getSelectedParentMetaMatrix();

        // Same delta lookup as geospatialMenu.
        findNetwork: if (meta == null && dynamic != null) {
            // Same search as geospatialMenu: the first selected delta network's date picks a
            // keyframe.
            List<IMetaNetwork> networks = getDatasetController()
                    .getSelectedMetaNetworkList();
            for (IMetaNetwork network : networks) {
                if (network instanceof IDeltaMetaNetwork) {
                    meta = dynamic.getOrCreateMetaMatrix(network.getDate());
                    break findNetwork;
                }
            }
        }
        // meta can still be null here, when nothing is selected or a true dynamic network has no
        // selected delta.
        if ((meta == null) && (dynamic == null || !dynamic.isMetaMatrixEmulation())) {
            // Not implemented

        } else {
            // An emulated dynamic network supplies its single meta-network.
            if (meta == null)
                meta = dynamic.getMetaMatrix();
        }
        // The region viewer is opened in every case, with meta passed as it stands, including
        // null.
        RegionViewer regionViewer = new RegionViewer(oraFrame,  preferencesModel, meta, this);
        regionViewer.setVisible(true);

    }

    public void viewTrailsMenu() {
        // The number of selected dynamic networks decides the Loom path.
        List<DynamicMetaNetwork> metaMatrices = datasetModel
                .getSelectedDynamicMetaMatrixList();
        if (metaMatrices.size() == 1) {
            loomMenuSingle();
        } else if (metaMatrices.size() > 1) {
            // Zero selected dynamic networks opens nothing.
            loomMenuMultiple(metaMatrices);
        }
    }

    /**
     * The network is chosen from the first dynamic network, and the graph with the same id is
     * collected from each of them. Loom only opens when at least two graphs are found.
     */
    public void loomMenuMultiple(List<DynamicMetaNetwork> metaMatrices) {
        List<Graph> graphs = new ArrayList<Graph>();
        // The network is chosen from the first dynamic network only; canceling ends the method.
        Graph gr = GISDialogs.showChooseNetworkDialog(getOraFrame(), metaMatrices.get(0));
        if (gr == null)
            return;
        for (DynamicMetaNetwork e : metaMatrices) {
            // A dynamic network without a graph of that id is skipped; for example, with three
            // networks where only two contain the graph, two graphs are collected and Loom opens.
            Graph theGraph = e.getMetaMatrix().getGraph(gr.getId());
            if (theGraph != null)
                graphs.add(theGraph);
        }

        // One graph is not enough for this path.
        if (graphs.size() > 1) {
            final ArrayList<Graph> finGraphs = new ArrayList<Graph>(
                    graphs);
            UI_SimpleProgressTask<TrailSet, Object> task = new UI_SimpleProgressTask<TrailSet, Object>(
                    getOraFrame(), "Ora is Running", "Running...") {
                @Override
                protected TrailSet doInBackground() {
                    // The trail set is built from all collected graphs in the background.
                    return new TrailSet(finGraphs);
                }

                @Override
                protected void done() {
                }
            };
            // The task is started before the progress dialog is shown, and get() below waits for
            // its result.
            task.execute();
            task.setVisible(true);
            try {
                TrailSet trailSet = task.get();
                // Created before the null check, so it exists even when no trail set is produced.
                LoomMain loomMain = new LoomMain(oraFrame);
                if (trailSet == null)
                    return;

                // The trail set is set before Loom is run.
                loomMain.setTrailSet(trailSet);
                new Thread(loomMain).run();
                // Logged only when a trail set was produced.
                addEventString("Opened the LOOM tool.");

            } catch (InterruptedException | ExecutionException e1) {
                // Interrupts and background failures are only printed.
                e1.printStackTrace();
            }

        }
    }

    public void loomMenuSingle() {
        DynamicMetaNetwork selectedDynamicMetaMatrix = getDatasetController()
                .getSelectedParentDynamicMetaMatrix();
        // Delegates with the selected parent dynamic network, which may be null.
        loomMenuSingle(selectedDynamicMetaMatrix);

    }

    /**
     * With a dynamic network, trails are built from one of its graphs. Without one, a meta-network
     * with a stored trail set can be chosen. The Loom frame opens in both cases, even when no
     * trail set was found.
     */
    public void loomMenuSingle(final DynamicMetaNetwork dynMat) {

        // Stays null when neither path produces a trail set.
        TrailSet trailSet = null;

        if (dynMat != null) {
            Graph selectedGraph;

            List<Graph> selectedGraphs = getDatasetController()
                    .getSelectedGraphList();
            // With zero or several selected graphs, the user chooses one; a canceled choice ends
            // the method.
            if (selectedGraphs.size() != 1) {
                selectedGraph = GISDialogs.showChooseNetworkDialog(getOraFrame(), dynMat);
            } else {
                selectedGraph = selectedGraphs.get(0);
            }
            if (selectedGraph == null)
                return;

            final Graph gr = selectedGraph;

            try {
                // The trail set is built in the background from the dynamic network and the chosen
                // graph.
                UI_SimpleProgressTask<TrailSet, Object> task = new UI_SimpleProgressTask<TrailSet, Object>(getOraFrame(),
                        "Ora is Running", "Creating trails...") {

                    @Override
                    protected TrailSet doInBackground() {
                        return new TrailSet(dynMat, new GraphInfo(gr));
                    }

                    @Override
                    protected void done() {
                    }
                };
                task.execute();
                task.setVisible(true);
                // Blocks until the background work finishes.
                trailSet = task.get();
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
                // Shows a message asking for a network with single-connection From nodes.
                JOptionPane
                        .showMessageDialog(
                                getOraFrame(),
                                "<html>Please select an input network for Loom<br>where 'From' nodes have only one connection at a time.");
            } catch (Exception e) {
                e.printStackTrace();

                // Any other exception is shown with its message.
                JOptionPane.showMessageDialog(getOraFrame(),
                        "<html>Unexpected error:<br>" + e.getMessage());
            }
        } else if (!trailSetMap.keySet().isEmpty()) {
            // Stored trail sets are offered by their meta-network keys, with no preselection.
            MetaMatrix metaMatrix = (MetaMatrix) JOptionPane
                    .showInputDialog(oraFrame,
                            "Select a meta-network", "Loom Input Chooser",
                            JOptionPane.INFORMATION_MESSAGE, null,
                            trailSetMap.keySet().toArray(), null);
            if (metaMatrix == null)
                return;

            // Looks up the trail set stored for the chosen meta-network.
            trailSet = getAssociatedTrailSet(metaMatrix);
        }

        // A new Loom frame is built on every call.
        LoomFrame loomFrame = new LoomFrame(oraFrame);
        loomFrame.initDisplay();
        // The trail set is only set when one was found.
        if (trailSet != null)
            loomFrame.setTrailSet(trailSet);
        loomFrame.setVisible(true);
        addEventString(("Opened the LOOM tool."));
    }

    public void copyMenu() {
        // Only logs the action.
        addEventString("Copy.");
    }

    public void pasteMenu() {
        // Only logs the action.
        addEventString("Paste.");
    }

    /**
     * Whole networks are added as copies. Nodesets and graphs are created in the target
     * meta-network, which is then added to the dataset if its container is not already loaded.
     */
    public void paste(List<IDynamicMetaNetworkElement> elements, MetaMatrix targetMetaMatrix) {
        // A null or empty list changes nothing.
        if ((elements == null) || (elements.isEmpty())) {
            return;
        }
        // Each element is handled by its type; types not listed below are skipped.
        for (IDynamicMetaNetworkElement nex : elements) {
            if (nex instanceof DynamicMetaNetwork) {
                // Dynamic networks and meta-networks are added as new copies, so the originals are
                // untouched.
                getDatasetModel().add(new DynamicMetaNetwork((DynamicMetaNetwork) nex));
            } else if (nex instanceof MetaMatrix) {
                getDatasetModel().add(new MetaMatrix((MetaMatrix) nex));
            } else if (nex instanceof DeltaMetaNetwork) {
                // A delta network is pasted as a full keyframe copy.
                MetaMatrix copy = DatasetController.createKeyframeCopy((DeltaMetaNetwork) nex);
                getDatasetModel().add(copy);
            } else if (nex instanceof Nodeset) {
                // Nodesets and graphs are created in the target meta-network with the main frame
                // as parent.
                MetaMatrixGuiUtils.createNodeset(targetMetaMatrix,
                        (Nodeset) nex, oraFrame);
            } else if (nex instanceof Graph) {
                MetaMatrixGuiUtils.createGraph(targetMetaMatrix,
                        (Graph) nex, oraFrame);
            }
        }
        // A null target skips the check.
        if (targetMetaMatrix != null) {
            // The target is added only when its container is not already in the dataset model's
            // dynamic list.
            if (!getDatasetModel().getDynamicMetaMatrixList().contains(targetMetaMatrix.getContainer())) {
                getDatasetModel().add(targetMetaMatrix);
            }
        }
    }

    public void preferencesMenu() {
        // Created once and reused.
        if (preferencesWindow == null) {
            preferencesWindow = new PreferencesWindow(oraFrame, preferencesModel);
        }
        preferencesWindow.setVisible(true);
        addEventString("Opened the Preferences dialog.");
    }

    public void showAttributeManager() {
        // Created once and reused.
        if (attributeManagerWindow == null) {
            attributeManagerWindow = new AttributeManagerWindow(this);
        }
        attributeManagerWindow.setVisible(true);
        addEventString("Opened the Attribute Manager dialog.");
    }

    public TrailSet getAssociatedTrailSet(MetaMatrix metaMatrix) {
        // Returns null when nothing has been stored for the meta-network.
        return trailSetMap.get(metaMatrix);
    }

    public void associateTrailSet(MetaMatrix metaMatrix, TrailSet trailSet) {
        // A second call for the same meta-network replaces the earlier trail set.
        trailSetMap.put(metaMatrix, trailSet);
    }

    public void reportSelectionWizardMenu() {
        // A new wizard dialog each time.
        new ReportSelectionWizardDialog(oraFrame, getPreferencesModel())
                .setVisible(true);
    }

    public void systemMonitorMenu() {
        // Shows the frame's memory monitor.
        oraFrame.showMemoryMonitor();
        addEventString("Opened the System Monitor dialog.");
    }

    public void addAttributeMenu() {
        // Reaches the nodeset editor through the frame's dataset view and tool panel.
        oraFrame.getDatasetViewPanel().getToolPanel()
                .getNodesetEditorPanel().addNodeProperty();
        addEventString("Opened the Add Node Attribute dialog.");
    }

    public void removeSelectedNodesetMenu() {
        // Removes the selected nodesets through the dataset controller.
        datasetController.removeSelectedNodesets(true);
        addEventString("Opened the Remove Nodeset dialog.");
    }

    public void addNewNodesetMenu() {
        // Adds a new nodeset through the dataset controller.
        datasetController.addNewNodeset();
        addEventString("Opened the Add New Nodeset dialog.");
    }

    public void setDiagonalMenu() {
        // A canceled prompt returns null and changes nothing.
        String input = JOptionPane.showInputDialog(getOraFrame(),
                "Enter a value for the diagonal:",
                "Set Diagonal", JOptionPane.INFORMATION_MESSAGE);
        if (input == null)
            return;
        // Input that is not a number throws NumberFormatException.
        Float diagonalValue = Float.valueOf(input.toString());
        // Every selected graph gets the same value; for example, an input of "2.5" sets each
        // self-loop to 2.5, and "0" or "-0" removes the self-loops because -0.0f equals 0f.
        for (Graph graph : datasetController.getSelectedGraphList()) {
            // A value of 0 removes self-loops instead of storing zero-valued ones.
            if (diagonalValue == 0f)
                graph.removeSelfLoops();
            else
                graph.setSelfLoops(diagonalValue);
        }
        // Logged after the diagonal has been applied.
        addEventString("Opened the Set Diagonal dialog.");
    }

    public void removeSelectedNetworkMenu() {
        // Removes the selected graphs through the dataset controller.
        datasetController.removeSelectedGraphs(true);
        addEventString("Opened the Remove Networks dialog.");
    }

    public void addNewNetworkMenu() {
        // Adds a new graph through the dataset controller.
        datasetController.addNewGraph();
        addEventString("Opened the Add New Network dialog.");
    }

    public void nearTermAnalysisMenu() {
        // The check compares os.name exactly, so only "Linux" and "Mac OS X" are blocked.
        if (System.getProperty("os.name").equals("Linux") || System.getProperty("os.name").equals("Mac OS X")) {
            // Other operating system names pass through.
            JOptionPane.showMessageDialog(oraFrame,
                    "The Near-Term analysis tool is not supported on Linux or Mac at this time.", "Unsupported Feature",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The tool is built from the selected parent meta-network and this controller.
        new OraConstruct(getDatasetController().getSelectedParentMetaMatrix(), this);
        addEventString("Opened the Near-Term Analysis tool.");
    }

    public void nearTermConstructMenu() {
        OraConstructAdapter oraConstructAdapter = new OraConstructAdapter(this);
        // The path is relative, so it is resolved against the working directory.
        new ConstructUI("include/ConstructFiles/ConstructUI", oraConstructAdapter);
        addEventString("Opened the Near-Term Construct tool.");
    }


    public void machineLearningMenu() {
        // Logged before the dialog is built.
        addEventString("Opened Machine Learning.");
        // The first call creates the dialog; later calls hide the old one and build a fresh one.
        if (machineLearningDialog == null) {
            machineLearningDialog = new MachineLearningDialog(this);
        } else {
            machineLearningDialog.setVisible(false);
            machineLearningDialog = new MachineLearningDialog(this);
        }
        machineLearningDialog.setVisible(true);
    }

    public void generateEgoNetworksMenu() {
        if (egoNetworkDialog == null) {
            // Created before the keyframe check, so it may exist even if it is never shown.
            egoNetworkDialog = new EgoNetworkDialog(getOraFrame());
        }
        // The dialog only opens when at least one keyframe is loaded.
        if (((IMetaMatrixSeries) getDatasetModel().getKeyframeSeries()).isEmpty()) {
            return;
        }
        egoNetworkDialog.setVisible(true);
    }

    public void eventInfluenceDiagramMenu() {
        // Same os.name check as nearTermAnalysisMenu.
        if (System.getProperty("os.name").equals("Linux") || System.getProperty("os.name").equals("Mac OS X")) {
            JOptionPane.showMessageDialog(oraFrame,
                    "The Event Influence Diagram tool is not supported on Linux or Mac at this time.",
                    "Unsupported Feature", JOptionPane.ERROR_MESSAGE);
            return;
        }
        showEventInfluenceDiagram();
    }

    public void caesarFileGeneratorMenu() {
        // Only delegates to the private generator method.
        showCaesarFileGenerator();
    }

    public void searchNodesMenu() {
        if (searchNodesDialog == null) {
            // Created once and reused.
            searchNodesDialog = new SearchNodesDialog(oraFrame, preferencesModel);
        }
        // Reinitialized with this controller on every open.
        searchNodesDialog.initialize(this);
        searchNodesDialog.setVisible(true);
    }

    public ChangeListManager getChangeListManager() {
        // Always the instance created at field initialization.
        return changeListManger;
    }

    public void changeListManagerMenu() {
        if (changeListManagerDialog == null) {
            // Created once with the shared change list manager.
            changeListManagerDialog = new ChangeListManagerDialog(oraFrame, this, changeListManger);
        }
        // The view is updated each time before the dialog is shown.
        changeListManagerDialog.updateView();
        changeListManagerDialog.setVisible(true);
    }

    public void thesaurusManagerMenu() {
        // A new dialog each time.
        ConceptMapDialog conceptMapDialog = new ConceptMapDialog(getOraFrame());
        conceptMapDialog.setBounds(0, 0, 1200, 800);
        // A null argument centers the dialog on the screen.
        conceptMapDialog.setLocationRelativeTo(null);
        // Disposing on close releases each dialog, since every call builds a new one.
        conceptMapDialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        conceptMapDialog.setVisible(true);
    }

    public void restoreDefaultViewMenu() {
        // Restores the frame's default layout.
        oraFrame.setDefaultLayout();
    }


    public CustomReportsModel getCustomReportsModel() {
        return customReportsModel;
    }

    public void addVisualizer(VisualizerController controller) {
        // Registered visualizers become reachable by position for loadSelectedIntoVisualizer.
        visualizerControllers.add(controller);
    }

    public List<VisualizerController> getVisualizerList() {
        // Returns the live list itself, so callers see later additions and removals.
        return visualizerControllers;
    }

    public void removeVisualizer(VisualizerController controller) {
        visualizerControllers.remove(controller);
    }

    public void setVisualizerFont(Font visFont) {
        // Applies the font to each registered visualizer frame.
        for (VisualizerController controller : visualizerControllers) {
            controller.getFrame().setFont(visFont);
            // Refreshes the whole component tree of each frame after the font change.
            SwingUtilities.updateComponentTreeUI(controller.getFrame());
        }
    }

    public void loadSelectedIntoVisualizer(int index) {
        List<MetaMatrix> loadMetaList = getDatasetModel().getSelectedMetaMatrixList();
        // The index must lie within the list of registered visualizers; an out-of-range index
        // throws and is not caught.
        VisualizerController controller = visualizerControllers.get(index);
        try {
            // Duplicate nodeset or graph errors while loading are only printed.
            controller.loadIntoThisVisualizer(loadMetaList);
        } catch (DuplicateNodesetException e) {
            e.printStackTrace();
        } catch (DuplicateGraphException e) {
            e.printStackTrace();
        }
    }

    public void createDynamicMetaMatrix() {
        // The main frame's owner window is used as the parent.
        DynamicMetaNetworkImporterDialog dynamicImportDialog = new DynamicMetaNetworkImporterDialog(
                oraFrame.getOwner(), this);
        // Initialized with the selected meta-networks before being shown.
        dynamicImportDialog.initialize(getDatasetModel().getSelectedMetaMatrixList());
        dynamicImportDialog.setVisible(true);
    }

    /**
     * Flips the stored setting. The unboxing needs a non-null stored or default value.
     */
    public void measuresOnlyFastMenu() {
        // For example, a stored true becomes a call with false, which selects every measure.
        boolean isOn = (Boolean) getPreferenceValue(OraPreference.MEASURES_ONLY_FAST);
        setMeasuresOnlyFast(!isOn);
    }

    /**
     * On: only the fast measures stay selected. Off: every measure is selected. The menu check
     * mark and the preference are updated to match.
     */
    public void setMeasuresOnlyFast(boolean on) {
        if (on) {
            // The selection is cleared first, so only the fast measures are selected afterwards.
            measureManagerModel.selectNone();
            measureManagerModel.selectFastMeasures();
        } else {
            measureManagerModel.selectAll();
        }
        String menuKey = OraPreference.MEASURES_ONLY_FAST.getKey();
        MenuBuilder.CasosAction action = oraFrame.getMenuManager().getMenuActionMap().getAction(menuKey);
        // The menu check mark is updated only when the action exists.
        if (action != null) {
            action.setSelected(on);
        }
        // The new state is stored so it survives restarts.
        setPreferenceValue(OraPreference.MEASURES_ONLY_FAST, on);
    }

    public void measuresNoSlowMenu() {
        // Flips the stored value; the unboxing needs a non-null stored or default value.
        boolean isOn = (Boolean) getPreferenceValue(OraPreference.MEASURES_NO_SLOW);
        setMeasuresNoSlow(!isOn);
    }

    public void setMeasuresNoSlow(boolean on) {
        if (on) {
            // Turning this on deselects the slow measures; turning it off leaves the selection
            // unchanged.
            measureManagerModel.selectSlowMeasures(false);
        }
        String menuKey = OraPreference.MEASURES_NO_SLOW.getKey();
        // The menu action may be missing; the check mark is then skipped.
        MenuBuilder.CasosAction action = oraFrame.getMenuManager().getMenuActionMap().getAction(menuKey);
        if (action != null) {
            action.setSelected(on);
        }
        // Stored in both the on and off cases.
        setPreferenceValue(OraPreference.MEASURES_NO_SLOW, on);
    }

    public void measuresPercentageScaleMenu() {
        // Flips the stored value in the same way as the other measure toggles.
        boolean isOn = (Boolean) getPreferenceValue(OraPreference.MEASURES_PERCENTAGE_SCALE);
        setMeasuresPercentageScale(!isOn);
    }

    public void setMeasuresPercentageScale(boolean on) {
        // The percentage scale is set on the measure manager model first.
        measureManagerModel.setPercentageScale(on);
        String menuKey = OraPreference.MEASURES_PERCENTAGE_SCALE.getKey();
        // This menu action must exist; unlike the other toggles, there is no null check.
        oraFrame.getMenuManager().getMenuActionMap().getAction(menuKey).setSelected(on);
        // Stored after the model and menu are updated.
        setPreferenceValue(OraPreference.MEASURES_PERCENTAGE_SCALE, on);
    }

    /**
     * Stores a preference only if the value matches the preference's declared type, and returns
     * whether it was stored. Class.cast lets null through, so a null value passes this check.
     */
    public boolean setPreferenceValue(IOraPreference preference, Object value) {
        // The key and declared class drive both the type check and the setter choice.
        String key = preference.getKey();
        Class type = preference.getType();
        // For example, a Boolean preference given the string "yes" fails the cast and returns
        // false; given Boolean.TRUE it is stored with setBooleanValue.
        try {
            // A value of the wrong type throws here, and the method returns false without writing
            // anything.
            type.cast(value);
        } catch (Exception e) {
            trace.out("Preference value for " + preference.getKey() + " is not of the correct type: " + preference.getClass());
            return false;
        }

        // Only String, Boolean, Integer and Color preferences can be stored; any other declared
        // type is logged and rejected.
        if (type == String.class) {
            // Each branch casts to the declared type, which the check above has confirmed.
            getPreferencesModel().setStringValue(key, (String) value);
        } else if (type == Boolean.class) {
            getPreferencesModel().setBooleanValue(key, (Boolean) value);
        } else if (type == Integer.class) {
            getPreferencesModel().setIntegerValue(key, (Integer) value);
        } else if (type == Color.class) {
            getPreferencesModel().setColorValue(key, (Color) value);
        } else {
            trace.out("Unrecognized preference value type for " + preference.getKey() + ": " + preference.getClass());
            return false;
        }
        // Reached only after one of the four setters ran.
        return true;
    }

    /**
     * Reads a preference through the getter that matches its declared type. When nothing is
     * stored, the preference's default value is returned instead. An unsupported type returns
     * null, even when a default exists.
     */
    public <T> T getPreferenceValue(IOraPreference preference) {
        // The declared class selects which typed getter reads the key.
        String key = preference.getKey();
        Class type = preference.getType();
        Object value = null;
        // For example, an Integer preference is read with getIntegerValue, and its default is
        // returned if nothing is stored.
        if (type == String.class) {
            value = getPreferencesModel().getStringValue(key);
        } else if (type == Boolean.class) {
            value = getPreferencesModel().getBooleanValue(key);
        } else if (type == Integer.class) {
            value = getPreferencesModel().getIntegerValue(key);
        } else if (type == Color.class) {
            value = getPreferencesModel().getColorValue(key);
        } else {
            trace.out("Unrecognized preference value type for " + preference.getKey() + ": " + preference.getClass());
            return null;
        }
        // A missing key comes back as null, so the default value is used in its place.
        if (value == null) {
            // The default may itself be null, and then null is returned.
            value = preference.getDefaultValue();
        }
        // The cast is unchecked because of erasure, so a mismatch with the caller's expected type
        // shows up as ClassCastException where the caller uses the result.
        return (T) value;
    }

    public void removePreference(OraPreference preference) {
        // Removes the stored value, so later reads fall back to the preference's default.
        getPreferencesModel().remove(preference.getKey());
    }

    public void visualizerSpring3DMenu() {
        DynamicMetaNetwork selectedDynamic = getDatasetController().getSelectedParentDynamicMetaMatrix();
        // Nothing happens without a selected parent dynamic network.
        if (selectedDynamic != null) {
            SpringVisualizer spring = new SpringVisualizer(this, selectedDynamic);
            // The spring visualizer runs on its own new thread.
            new Thread(spring).start();
        }
    }

    public void socioculturalCognitiveMapsMenu() {
        // Created once and reused.
        if (socioCulturalMappingDialog == null) {
            socioCulturalMappingDialog = new SCMPagelistDialog(this, "Socio-cultural Cognitive Mapping");
        }
        // Repopulated on every open.
        socioCulturalMappingDialog.populate();
        socioCulturalMappingDialog.setVisible(true);
    }

    public BatchModeController getBatchModeController() {
        // Returns the instance created at field initialization.
        return batchModeController;
    }

    public void loadLargeScaleMetaNetworks(File file) {
        // A new dialog each time; openMetaNetworkMenu calls this method for a single file with the
        // custom load filter.
        IncrementalAnalysisDialog dialog = new IncrementalAnalysisDialog(oraFrame, getPreferencesModel());
        // The dialog is created and given this controller before it is sized, positioned and shown
        // with the file.
        dialog.create();
        dialog.setOraController(this);
        dialog.setSize(750, 600);
        dialog.setLocationRelativeTo(oraFrame);
        dialog.setVisible(file);
    }

    public void largeScalePreviewMenu() {
        // A new dialog each time.
        LargeScaleDialog dialog = new LargeScaleDialog(this);
        dialog.setLocationRelativeTo(getOraFrame());
        dialog.setVisible(true);
    }

    public void metaNetworkGroupsMenu() {
        // Created and initialized once; later opens show the same state.
        if (groupsDialog == null) {
            groupsDialog = new MetaNetworkGroupDialog(oraFrame);
            groupsDialog.initialize();
        }
        groupsDialog.setVisible(true);
    }

    public void metaNetworkDerivedDataMenu() {
        // Created once and reused.
        if (derivedDataDialog == null) {
            derivedDataDialog = new MetaNetworkSchemaDialog(oraFrame, "Meta-Network Derived Data");
        }
        derivedDataDialog.setVisible(true);
    }

    /**
     * Works on a copy, so small components are removed from the copy and the original meta-network
     * is left unchanged.
     */
    public void removeComponentsAndVisualize(MetaMatrix metaMatrix) {
        // Components are removed from this copy, not from the original.
        MetaMatrix metaMatrixCopy = new MetaMatrix(metaMatrix);
        JPanel mainPanel = new JPanel();
        mainPanel.add(new JLabel("<html>Select the minimum number of nodes you want a component to have.<br>Components with fewer nodes will be deleted."));
        // The spinner runs from 2 up to the node count; a meta-network with fewer than 2 nodes
        // makes this constructor throw IllegalArgumentException before any dialog appears.
        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(2, 2, metaMatrix.getNodeCount(), 1);
        JSpinner minNodesInComponent = new JSpinner(spinnerModel);
        mainPanel.add(minNodesInComponent);
        // A null parent centers the confirmation dialog on the screen.
        int result = JOptionPane
                .showConfirmDialog(null, mainPanel, "Enter Minimum Component Size", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.OK_OPTION) {
            // Components with fewer nodes than this value are deleted from the copy.
            int minSize = Integer.parseInt(minNodesInComponent.getValue().toString());
            // For example, a value of 3 removes every component with one or two nodes.
            try {
                BusyCursor.set(this.getOraFrame());
                // The result reports how many nodes and components were removed.
                MetaNetworkComponentController.RemoveComponentsResult removeResults = MetaNetworkComponentController
                        .removeComponentsSmallerThan(metaMatrixCopy, minSize);
                StringBuilder sb = new StringBuilder();
                sb.append("<html>");
                sb.append(removeResults.getTotalNodesRemoved() + " nodes were removed");
                sb.append(removeResults.getTotalComponentsRemoved() + " components removed");
                // The removal counts are shown before the copy is visualized.
                JOptionPane.showMessageDialog(this.getOraFrame(), sb.toString(),
                        "Successfully Removed Components", JOptionPane.INFORMATION_MESSAGE);
                // The copy is only handed to a visualizer here; this method does not add it to the
                // dataset model.
                this.visualizeMetaMatrix(metaMatrixCopy, true);
            } catch (Exception e) {
                // The error message is shown, and the copy is not visualized.
                JOptionPane.showMessageDialog(this.getOraFrame(), "<html>There was an error removing components:<br>"
                        + e.getMessage(), "Error Removing Components", JOptionPane.ERROR_MESSAGE);
                e.printStackTrace();
            } finally {
                // The busy cursor is cleared on success and failure alike.
                BusyCursor.clear(this.getOraFrame());
            }
        }
    }

    /**
     * Clears the stored trail sets and resets or releases each dialog that has been created.
     * Dialogs that were never opened are skipped. An exception stops the remaining steps and is
     * only printed.
     */
    public void release() {
        try {
            // Trail sets are cleared first, so they are gone even if a later dialog step throws.
            trailSetMap.clear();

            // Each dialog is touched only if it has been created; some get reset and others
            // release, matching the method each dialog offers.
            if (generateReportsDialog != null)
                generateReportsDialog.reset();

            if (matrixAlgebraDialog != null)
                matrixAlgebraDialog.release();

            if (transformDialog != null)
                transformDialog.release();

            if (metaMatrixUnionDialog != null)
                metaMatrixUnionDialog.release();

            if(correspondenceAnalysisDialog!=null)
                correspondenceAnalysisDialog.reset();

            if(gearyMoranAnalysisDialog!=null)
                gearyMoranAnalysisDialog.reset();

            if(anonymizeDialog!=null)
                anonymizeDialog.reset();

            if(statusWindow!=null)
                statusWindow.reset();

            if(beliefInferenceDialog!=null)
                beliefInferenceDialog.reset();

            if(attributeManagerWindow!=null)
                attributeManagerWindow.reset();

            if(microSimDialog!=null)
                microSimDialog.reset();

            if(dataExportDialog!=null)
                dataExportDialog.reset();

            if(searchNodesDialog!=null)
                searchNodesDialog.reset();

            if(overTimeWindow!=null)
                overTimeWindow.reset();

            if(groupsDialog!=null)
                groupsDialog.reset();

            if(importWizardDialog!=null)
                importWizardDialog.reset();

            if(randomGraphDialog!=null)
                randomGraphDialog.reset();

            // The ego network and socio-cultural mapping dialogs are released rather than reset.
            if(egoNetworkDialog!=null)
                egoNetworkDialog.release();

            if(socioCulturalMappingDialog!=null)
                socioCulturalMappingDialog.release();

            if(machineLearningDialog!=null)
                machineLearningDialog.reset();


        } catch (Exception e) {
            // An exception is printed, and the dialogs after the failing one are left as they
            // were.
            System.out.println(e);
        }

    }
}
