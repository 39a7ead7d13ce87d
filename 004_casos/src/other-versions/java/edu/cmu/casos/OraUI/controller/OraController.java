/*
 * Routes the main window's menu commands to the dataset model and controller, the preference store
 * and the many analysis, visualization, import and export dialogs. The constructor loads
 * preferences, the look and feel, the measure models and user fonts. setOraFrame must then be
 * called before any menu handler, because nearly every handler parents its dialogs on that frame
 * or reaches its panels through it. Several dialogs are built on first use and kept in fields so
 * later calls reuse them, while others are rebuilt on every call. Saving, workspace files and exit
 * share one flow: dirty meta-networks and editor lists are offered for saving, DyNetML or KML
 * files are written, and a workspace is a plain text list of file paths.
 */
package edu.cmu.casos.OraUI.controller;

import com.jidesoft.plaf.LookAndFeelFactory;

import edu.cmu.casos.OraUI.Charts.controller.ChartController;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.controller.NodesetEditorController;
import edu.cmu.casos.OraUI.MeasureManager.KeySetMeasureItem;
import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerFrame;
import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.OraFileFormats;
import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.OverTimeWindow.OverTimeWindow;
import edu.cmu.casos.OraUI.ReportsManager.CustomReportsModel;
import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.exportdatawizard.view.DataExportDialog;
import edu.cmu.casos.OraUI.importdatawizard.ImportWizardDialog;
import edu.cmu.casos.OraUI.importdatawizard.dynamic.DynamicMetaNetworkImporterDialog;
import edu.cmu.casos.OraUI.mainview.AttributeManagerWindow;
import edu.cmu.casos.OraUI.mainview.AttributePartitionDialog;
import edu.cmu.casos.OraUI.mainview.CorrespondenceAnalysisDialog;
import edu.cmu.casos.OraUI.mainview.CreateMetaNetworkDialog;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.view.ImportCasosDatabaseDialog;
import edu.cmu.casos.OraUI.mainview.DyadMeasuresDialog;
import edu.cmu.casos.OraUI.mainview.GearyMoranAnalysisDialog;
import edu.cmu.casos.OraUI.mainview.GenerateGraphDialog;
import edu.cmu.casos.OraUI.mainview.GenericStatusWindow;
import edu.cmu.casos.OraUI.mainview.LatentSemanticAnalysisDialog;
import edu.cmu.casos.OraUI.mainview.MatrixAlgebraWindow;
import edu.cmu.casos.OraUI.mainview.MatrixTransformWindow;
import edu.cmu.casos.OraUI.mainview.MetaMatrixUnionTool;
import edu.cmu.casos.OraUI.mainview.MicroSimCreateAndAnalyzeDialog;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.OraUI.mainview.RandomGraphDialog;
import edu.cmu.casos.OraUI.mainview.UserActionLog;
import edu.cmu.casos.OraUI.mainview.anonymizeTool.AnonymizeDialog;
import edu.cmu.casos.OraUI.mainview.batchmode.BatchModeController;
import edu.cmu.casos.OraUI.mainview.colorGrid.ColorGridFrame;
import edu.cmu.casos.OraUI.mainview.datasets.DatasetController;
import edu.cmu.casos.OraUI.mainview.datasets.DatasetModel;
import edu.cmu.casos.OraUI.mainview.inferenceTool.BeliefInferenceDialog;
import edu.cmu.casos.OraUI.preferences.PreferencesWindow;
import edu.cmu.casos.OraUI.reportselectionwizard.ReportSelectionWizardDialog;
import edu.cmu.casos.UIelements.UI_SimpleProgressTask;
import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.Utils.CasosAboutWindow;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.FileUtils;
import edu.cmu.casos.Utils.HelpManager;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.caesar.ConvertToCeasarIII;
import edu.cmu.casos.draft.model.DynamicMetaMatrixWriter;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces;
import edu.cmu.casos.drilldown.DrillDownManager;
import edu.cmu.casos.drilldowndynamic.DynamicDrillDownDialog;
import edu.cmu.casos.eventinfluencenetwork.MainDialog;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.OraGIS;
import edu.cmu.casos.gis.dialogs.GISDialogs;
import edu.cmu.casos.gis.model.LocationNetwork;
import edu.cmu.casos.gis.util.KMLWriter;
import edu.cmu.casos.loom.LoomMain;
import edu.cmu.casos.loom.convert.TrailSetToGraph;
import edu.cmu.casos.loom.gui.view.LoomFrame;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.MetaMatrixWriter;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.algorithms.MergeNodes;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;
import edu.cmu.casos.metamatrix.parsers.EmailParser;
import edu.cmu.casos.neartermanalysis.main.OraConstruct;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.DataExport;
import edu.cmu.casos.oradll.GraphGeneration;
import edu.cmu.casos.orgahead.gui.OrgAheadDialog;
import edu.cmu.casos.parser.ora.Utils.trace;
import edu.cmu.casos.parser.view.PMainFrame;
import edu.cmu.casos.parser.view.ParserFrame;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFactory;
import edu.cmu.casos.visualizer.dialogs.MultipleMetaDisplay;
import edu.cmu.casos.visualizer.dialogs.OraKeySetDialog;
import edu.cmu.casos.visualizer.dialogs.PathFinderDialog;
import edu.cmu.casos.visualizer.dialogs.SphereOfInfluenceDialog;
import edu.cmu.casos.visualizer3d.ThreeDeeFrame;
import edu.cmu.casos.wordcloud.WordCloudFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import org.jfree.ui.FontChooserDialog;

/**
 * Holds the one dataset model, dataset controller and preference model shared by all handlers,
 * plus one field per reusable dialog. Each public method ending in Menu is a menu action entry
 * point, and most of them record the action with addEventString in the user action log.
 */
public class OraController {
	
    //Miscellanous Dialogs
    private GenerateReportsDialog generateResultsDialog;
    private ImportCasosDatabaseDialog casosDatabaseDialog;
    /**
     * Main window, assigned after construction through setOraFrame and null until then; most
     * handlers use it as the dialog parent or to reach the dataset view and menu manager.
     */
    private OraFrame oraFrame;

    //Dataset Model, Controller
    private final DatasetModel datasetModel;
    private final DatasetController datasetController;

    //Measure Manager Model and Frame
    private MeasureManagerModel measureManagerModel;
    private MeasureManagerFrame measureManagerFrame;

    //Preferences/Settings Model
    private final PreferencesModel preferencesModel;
    private CasosFileChooser oraFileChooser;

    //Analytical Services Dialogs
    private LatentSemanticAnalysisDialog latentSemanticAnalysisDialog;
    /**
     * These analysis dialogs are created on first use in their menu handlers and then reused, so
     * each dialog keeps its state between openings.
     */
    private CorrespondenceAnalysisDialog correspondenceAnalysisDialog;
    private GearyMoranAnalysisDialog gearyMoranAnalysisDialog;
    private OrgAheadDialog orgAheadDialog;

    //Ora Measures Model
    private OraMeasuresModel oraMeasuresModel;

    //Generate Custom Reports
    private CustomReportsModel customReportsModel;

    //Matrix Transform Implementation
    private MatrixTransformWindow matrixTransformWindow;

    //Meta-Network Anonymize Implementation
    private AnonymizeDialog anonymizeDialog;

    //Meta-Network Generic Status
    private GenericStatusWindow<MetaMatrix> statusWindow;

    //Belief-Inference Implementation
    private BeliefInferenceDialog beliefInferenceDialog;

    //Meta-Network Union Tool
    private MetaMatrixUnionTool metaMatrixUnionTool;

    //Preferences Dialog
    private PreferencesWindow preferencesWindow;

    //Help Manager
    private final HelpManager helpManager = new HelpManager();

    //Attribute Manager Window
    private AttributeManagerWindow attributeManagerWindow;

    //Trail Set Map for associating Trail Sets with Meta-Matrices
    private final HashMap<MetaMatrix, TrailSet> trailSetMap = new HashMap<MetaMatrix, TrailSet>();

    //Generic View Tools, not Visualizers
    private SphereOfInfluenceDialog sphereOfInfluenceDialog;
    /**
     * The path finder and sphere of influence dialogs are replaced by a new instance on every menu
     * call; the fields only keep the most recent one.
     */
    private PathFinderDialog pathFinderDialog;
    private OraKeySetDialog keySetDialog;

    //All loaded Visualizers
    private List<VisualizerController> visualizerControllers;

    //User action log
    private final UserActionLog userActionLog;

    //Create New Meta-Network Dialog
    private CreateMetaNetworkDialog createMetaNetworkDialog;

    //Create and Analyze Micro-Simulation Runs Dialog
    private MicroSimCreateAndAnalyzeDialog microSimDialog;

    //Extra directory monitors
    private final DirectoryMonitorManager directoryMonitorManager;

    /**
     * Reused between openings; resetPage is called before each showing so its controls are filled
     * again from current data.
     */
    private ImportWizardDialog importWizardDialog;

    private DataExportDialog dataExportDialog;

    /**
     * Built by the field initializer, which runs before the constructor body, so it receives this
     * controller while the final models are still unassigned.
     */
    private BatchModeController batchModeController = new BatchModeController(this);

    /**
     * Order matters: the preference model is created first because setLookAndFeel reads the
     * look-and-feel preference from it. A null preferencesFile skips the measure, measure-manager
     * and custom-report models, which then stay null for their getters and for setMeasuresOnlyFast
     * and setMeasuresNoSlow.
     */
    public OraController(String preferencesFile) {
        this.preferencesModel = new PreferencesModel(preferencesFile);

        //set the look and feel
        setLookAndFeel();

        //the measure models are only loaded when a preferences file is given
        if (preferencesFile != null) {
            // Measures are read from the location given by OraConstants, and both models below
            // wrap this same OraMeasuresModel instance.
            this.oraMeasuresModel = new OraMeasuresModel(OraConstants.getMeasuresFileLocation(), preferencesModel);
            this.measureManagerModel = new MeasureManagerModel(oraMeasuresModel);
            this.customReportsModel = new CustomReportsModel(oraMeasuresModel);
        }

        this.datasetModel = new DatasetModel();
        // The dataset model is created first because the dataset controller takes it as its
        // argument along with this controller.
        this.datasetController = new DatasetController(this, datasetModel);

        //user action log
        this.userActionLog = new UserActionLog(this);

        //============================= Icon Setup =============================
        CasosFrame.setSharedIconImage(Toolkit.getDefaultToolkit().getImage(
                OraConstants.IMAGE_FOLDER + "/OraFrameIcon.gif"));

        //============================= Tooltip Setup ==========================
        ToolTipManager.sharedInstance().setInitialDelay(200);
        // Tooltips appear after 200 ms and stay for 10 seconds across the whole application, since
        // ToolTipManager is a shared singleton.
        ToolTipManager.sharedInstance().setDismissDelay(10000);

        // Registers TrueType files previously copied into the user fonts folder by
        // loadCustomFontMenu, so fonts chosen in an earlier session are available again.
        loadCustomFonts();

        // Serves the automap, pile-sort and concept-map menu actions, each run through its own
        // key.
        directoryMonitorManager = new DirectoryMonitorManager(this);
    }

    /**
     * Scans the "Ora Fonts" folder in the user home directory and registers every accepted file
     * with the local graphics environment; files that are not valid fonts or cannot be read are
     * skipped without notice.
     */
    private void loadCustomFonts() {
        String folderPath = OraConstants.USER_HOME_DIRECTORY + File.separator + "Ora Fonts";
        File folder = new File(folderPath);
        // The match lowercases the name and checks only its ending, so "Sans.TTF" is accepted, and
        // so is a name ending in ttf with no dot.
        File[] fileList = folder.listFiles(
                new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.toLowerCase().endsWith("ttf");
                    }
                });
        // listFiles returns null when the folder does not exist or cannot be read, which is the
        // normal case before any font has been loaded.
        if (fileList == null) {
            return;
        }
        for (int i = 0; i < fileList.length; i++) {
            File fontFile = fileList[i];
            try {
                Font font = Font.createFont(Font.TRUETYPE_FONT, fontFile);
                GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
                ge.registerFont(font);
            } catch (FontFormatException fontFormatException) {
            } catch (IOException iOException) {
            }
        }
    }

    /**
     * Uses the look-and-feel class name stored in preferences when one is set, otherwise the
     * native platform look; any failure is only printed. The JIDE extension is installed
     * afterwards in either case.
     */
    private void setLookAndFeel() {
        //set the look and feel
        try {
            // getPreferenceValue falls back to the preference's default, so value is null only
            // when neither a stored value nor a default exists.
            Object value = getPreferenceValue(OraConstants.Preference.LOOK_AND_FEEL);
            if (value != null) {
                String laf = (String)value;
                UIManager.setLookAndFeel(laf);
            }
            else {
                WindowUtils.setNativeLookAndFeel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        LookAndFeelFactory.installJideExtension(0);
    }
    
    /**
     * Sorting is done by the dataset controller; this handler only adds the log entry.
     */
    public void sortMetaNetworkMenu(){
    	this.getDatasetController().sortMetaNetworks();
    	this.addEventString("Sorted meta-networks by date.");
    }
    
    public void removeSelectedMetaNetworkMenu(){
    	this.getDatasetController().removeSelectedMetaNetworks(true);
    	this.addEventString("Removed selected meta-networks.");
    }

    /**
     * Lets the user pick several font files with the shared chooser, registers each valid TrueType
     * file for this session and copies it into the user fonts folder so loadCustomFonts finds it
     * on the next start. A final message reports how many were registered.
     */
    public void loadCustomFontMenu() {
        //load custom fonts
        getFileChooser().resetChoosableFileFilters();
        getFileChooser().setMultiSelectionEnabled(true);

        // Only an approved selection proceeds; cancelling or closing the chooser leaves fonts
        // untouched.
        int returnVal = getFileChooser().showOpenDialog(oraFrame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File[] files = getFileChooser().getSelectedFiles();
            int loaded = 0;
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                try {
                    // A failed createFont jumps to the catch blocks before loaded is incremented,
                    // so invalid files are not counted; their stack trace goes to standard output.
                    Font font = Font.createFont(Font.TRUETYPE_FONT, file);
                    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
                    ge.registerFont(font);

                    //keep track of the number of fonts loaded successfully
                    loaded++;

                    //save the font to the custom font directory
                    String fontDir = OraConstants.USER_HOME_DIRECTORY + File.separator + "Ora Fonts";
                    String fontName = file.getName();

                    File parent = new File(fontDir);
                    // mkdir returns false both when the folder already exists and when it cannot
                    // be created; either way the copy below is still attempted.
                    if (!parent.mkdir()) {
                    }

                    String newFontPath = fontDir + File.separator + fontName;
                    File font2 = new File(newFontPath);
                    // A failed copy is only printed, and the font still counts as loaded because
                    // it was registered before copying, though it will not be restored at the next
                    // start.
                    try {
                        FileUtils.copyFile(file, font2);
                    } catch (IOException iOException) {
                        iOException.printStackTrace();
                    }
                } catch (FontFormatException fontFormatException) {
                    System.out.println(stackTraceToString(fontFormatException));
                } catch (IOException iOException) {
                    System.out.println(stackTraceToString(iOException));
                }
            }

            // Example: selecting three files of which one is not a font registers two and reports
            // "2 fonts were loaded."
            if (loaded > 0) {
                JOptionPane.showMessageDialog(getOraFrame(), loaded + " fonts were loaded.  " +
                        "Use the Change Font option to switch to a new font.");
            } else {
                JOptionPane.showMessageDialog(getOraFrame(), "No fonts were able to be loaded.  Check the filetypes and try again.");
            }
        }

    }

    /**
     * Renders a throwable's full stack trace into a String by printing it into a PrintWriter over
     * a StringWriter; both writers are closed in finally, and the IOException that
     * StringWriter.close declares is ignored.
     */
    public String stackTraceToString(Throwable throwable) {
        StringWriter writer = null;
        PrintWriter printWriter = null;
        String text = null;
        try {
            writer = new StringWriter();
            printWriter = new PrintWriter(writer);
            throwable.printStackTrace(printWriter);
            text = writer.toString();
        } finally {
            try {
                if (printWriter != null) {
                    printWriter.close();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ioe) {
            }
        }
        return text;
    }

    /**
     * Opens a modal font chooser seeded with the main window's current font. If the user confirms
     * a font, asks whether it should become the default and passes the font and that answer to the
     * frame's setDisplayFont; cancelling the chooser changes nothing.
     */
    public void changeFontMenu() {
        FontChooserDialog dialogForFontChoice = new FontChooserDialog(oraFrame, "Font Selector", true, oraFrame.getFont());
        dialogForFontChoice.setSize(400, 500);
        dialogForFontChoice.setLocationRelativeTo(oraFrame);
        dialogForFontChoice.setVisible(true);
        if (!dialogForFontChoice.isCancelled()) {
            Font fontChoice = dialogForFontChoice.getSelectedFont();
            int choice = JOptionPane.showConfirmDialog(oraFrame, "Would you like to make this your default font?", "Default Font",
                            JOptionPane.YES_NO_OPTION);
            // Closing the confirmation dialog counts as No, since only YES_OPTION sets the flag.
            oraFrame.setDisplayFont(fontChoice, choice == JOptionPane.YES_OPTION);
        }
    }
    
    /**
     * The new meta-network is always requested with the name "New Meta-Network"; the dataset
     * controller does the creation.
     */
    public void addNewMetaNetworkMenu(){
    	this.getDatasetController().createMetaMatrix("New Meta-Network");
    	this.addEventString("Create a new meta-network.");
    }

    /**
     * Each of the three monitor menus runs the directory monitor entry for its own key; all
     * further behavior is inside DirectoryMonitorManager.
     */
    public void automapMenu() {
        directoryMonitorManager.run(DirectoryMonitorManager.Key.AUTOMAP);
    }

    public void pileSortMenu() {
        directoryMonitorManager.run(DirectoryMonitorManager.Key.PILESORT);
    }

    public void cemapMenu() {
        directoryMonitorManager.run(DirectoryMonitorManager.Key.CEMAP);
    }

    /**
     * Shows a dialog over every selected meta-matrix, handing it this controller as well.
     */
    public void loadIntoVisualizer() {
        List<MetaMatrix> selected = this.getDatasetModel().getSelectedMetaMatrixList();
        new MultipleMetaDisplay(this.getOraFrame(), this, selected).setVisible(true);
    }

    public void cemapParserV1Menu() {
        new ParserFrame(new EmailParser(this));
    }

    public void cemapParserMenu() {
        new PMainFrame(new EmailParser(this));
    }

    public void attributePartitionToolMenu() {
        new AttributePartitionDialog(this).setVisible(true);
    }

    public void measuresManagerMenu() {
        this.getMeasureManagerFrame().setVisible(true);
        addEventString("Opened the Measures Manager.");
    }

    /**
     * Opens the report dialog with no report preselected.
     */
    public void generateReportsMenu() {
        generateReportsMenu(null);
    }

    /**
     * The dialog is built once and kept; init is called on every opening with the requested
     * report, or null for no preselection.
     */
    public void generateReportsMenu(OraReport selectedReport) {
        if (generateResultsDialog == null) {
            generateResultsDialog = new GenerateReportsDialog(oraFrame);
        }
        generateResultsDialog.init(selectedReport);
        addEventString("Opened the Generate Reports dialog.");
    }

    /**
     * A fresh dialog is built on every call with the current preference model, replacing the
     * previous one in the field.
     */
    public void sphereOfInfluenceMenu() {
        this.sphereOfInfluenceDialog = new SphereOfInfluenceDialog(oraFrame, this.getPreferencesModel());
        this.sphereOfInfluenceDialog.setVisible(true);
        addEventString("Opened the Sphere of Influence visualization tool.");
    }

    public void keySetSelectorMenu() {
        this.keySetDialog = new OraKeySetDialog(oraFrame);
        this.keySetDialog.setVisible(true);
        addEventString("Opened the Key Set Selector visualization tool.");
    }

    /**
     * Creates an empty meta-network, opens it in a visualizer and switches that visualizer to its
     * designer menu. The result of visualizeMetaMatrix is used directly, so this depends on the
     * visualizer being created for the new, non-null meta-matrix.
     */
    public void blankVisualizationMenu() {
        MetaMatrix metamatrix = this.getDatasetController().createMetaMatrix("New Meta-Network");
        VisualizerController vc = visualizeMetaMatrix(metamatrix, true);
        vc.designerMenu();
    }

    public void pathFinderMenu() {
        this.pathFinderDialog = new PathFinderDialog(oraFrame, this.getPreferencesModel());
        this.pathFinderDialog.setVisible(true);
        addEventString("Opened the Path Finder visualization tool.");
    }

    /**
     * Opens the 3-D view for the selected parent meta-matrix; for a dynamic network whose
     * isMetaMatrixEmulation is false, the keyframe at its first date replaces it so the 3-D view
     * gets a single snapshot.
     */
    public void visualizer3DMenu() {
        MetaMatrix metaMatrix = this.getDatasetController().getSelectedParentMetaMatrix();
        DynamicMetaNetwork dnet = this.getDatasetController().getSelectedParentDynamicMetaMatrix();
        // Networks for which isMetaMatrixEmulation is false take the keyframe path; the others
        // keep the selected parent meta-matrix.
        if (dnet != null && !dnet.isMetaMatrixEmulation()) metaMatrix = dnet.getKeyframeMetaNetwork(dnet.getFirstDate());
        ThreeDeeFrame.startUp3D(this, metaMatrix);
        addEventString("<Visualizer>3-D Visualizer launched.");
    }

    /**
     * Three cases: a non-emulated dynamic network opens the dynamic visualizer; with no
     * meta-matrix selected the user is asked for a name and an empty meta-network is created but
     * not visualized; otherwise the selected meta-matrix is visualized.
     */
    public void visualizerMenu() {
        MetaMatrix metaMatrix = this.getDatasetController().getSelectedParentMetaMatrix();
        DynamicMetaNetwork dnet = this.getDatasetController().getSelectedParentDynamicMetaMatrix();
        if (dnet != null && !dnet.isMetaMatrixEmulation()) {
            visualizeDynamicMetaMatrix(dnet, true);
        } else if (metaMatrix == null) {
            // Cancelling this input returns null and nothing is created.
            String metaName = JOptionPane.showInputDialog(oraFrame, "There is currently no data loaded to visualize.\n"
                    + "Use File->Open Meta-Network to load data, or \n"
                    + "input a name for a new Meta-Network");
            if (metaName != null) {
                this.getDatasetController().createMetaMatrix(metaName);
            }
        } else {
            visualizeMetaMatrix(metaMatrix, true);
        }
    }

    /**
     * Returns null for a null network or when the factory fails to create a visualizer; in the
     * failure case a garbage collection is requested before returning.
     */
    public VisualizerController visualizeDynamicMetaMatrix(DynamicMetaNetwork dnet, boolean showCompositionPanel) {
        VisualizerController vc = null;
        if (dnet != null) {
            vc = VisualizerFactory.createVisualizer(dnet, (VisualizerController) null, this, true, true);

            if (vc == null) {
                System.gc();
                return null;
            }
        }
        return vc;
    }

    /**
     * Same contract as visualizeDynamicMetaMatrix for a single meta-matrix: null in gives null
     * out, and a failed factory call triggers System.gc and returns null.
     */
    public VisualizerController visualizeMetaMatrix(MetaMatrix metaMatrix, boolean showCompositionPanel) {
        VisualizerController vc = null;
        if (metaMatrix != null) {
            vc = VisualizerFactory.createVisualizer(metaMatrix, (VisualizerController) null, this, true, true);

            if (vc == null) {
                System.gc();
                return null;
            }
        }
        return vc;
    }

    /**
     * Saves the workspace. After the explanation dialog, every dirty dynamic network is saved
     * through the chooser-based saveFile so it has a file path, then the user picks an .ows target
     * and the path list is written. Cancelling the chooser or declining to overwrite ends the
     * method without writing.
     */
    public void saveWorkspaceMenu() {
         // show click-through help message
         if(showWorkspaceClickThroughHelp(false) == JOptionPane.CANCEL_OPTION) return;
	
		// Starts as NO_OPTION so the loop body runs; every path through the body ends in return or
		// break.
		int response = JOptionPane.NO_OPTION;
		List<DynamicMetaNetwork> dynamicMetaMatrixList = this.getDatasetModel().getDynamicMetaMatrixList();
		
		//save all un-saved dynamicMetaNetworks:
		for (DynamicMetaNetwork net : dynamicMetaMatrixList) {
			// Dirty networks are saved first because the workspace only records file paths; a
			// network saved here picks up the path chosen in its save dialog.
			if (net.getDirtyBit()) {
				saveFile(net, this.oraFrame);
			}
		}
		while (response == JOptionPane.NO_OPTION) {
			// A fresh chooser rather than the shared one, so the .ows-only filter does not stick
			// to other file dialogs.
			CasosFileChooser oraFileChooser2 = new CasosFileChooser(this.preferencesModel);
			
			
			oraFileChooser2.setAcceptAllFileFilterUsed(false);
			oraFileChooser2.setFileFilter(new FileFilter() {
	            public String getDescription() {
	                return "ORA Project Files (*.ows)";
	            }
	            public boolean accept(File f) {
	                if (f.isDirectory())
	                    return true;
	                else if (f.getName().toUpperCase().endsWith(".OWS"))
	                    return true;
	                return false;
	            }
	        });
			oraFileChooser2.setDialogTitle("Save ORA Project " + oraFrame.getCurrentProject());
			
			
			int status = oraFileChooser2.showSaveDialog(oraFrame);
			if (status == JFileChooser.CANCEL_OPTION) {
				return; // user doesn't want to choose a file now
			}
			
			File file = oraFileChooser2.getSelectedFile();
			String filename = file.getAbsolutePath();
			
			// Answering No to the overwrite question returns without writing; Yes falls through to
			// the write below.
			if (file.exists()) {
				response = JOptionPane.showConfirmDialog(oraFrame, "Do you want to overwrite the file?", "Save ORA Project " + oraFrame.getCurrentProject(), JOptionPane.YES_NO_OPTION);
				
				if (response == JOptionPane.NO_OPTION) {
					return;
				}
			}
			
			String savedFile;
			try {
				// The returned path carries the .OWS suffix if one was added, and that path is
				// what the user is shown and what becomes the current project.
				savedFile = saveWorkspace(filename);
				if (savedFile == null) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(oraFrame, "Error writing file " + file, "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			JOptionPane.showMessageDialog(oraFrame, "Current Project saved: " + savedFile, "Project Saved", JOptionPane.INFORMATION_MESSAGE);
			
			this.oraFrame.setCurrentProject(savedFile);
			addEventString("Saved the current workspacde.");
			break;
		}
	}

	/**
	 * Collects the file path of every loaded dynamic network in the model's list order and writes
	 * them through the public overload.
	 */
	private String saveWorkspace(String filepath) throws IOException{
		List<DynamicMetaNetwork> dynamicMetaMatrixList = this.getDatasetModel().getDynamicMetaMatrixList();
		List<String> inputFilePathList = new ArrayList<String>();
		for (DynamicMetaNetwork net : dynamicMetaMatrixList) {
			inputFilePathList.add(net.getFilename());
		}
		return saveWorkspace(filepath, inputFilePathList);
	}
	/**
	 * Writes one path per line through a PrintWriter and returns the path actually written, which
	 * callers store as the current project.
	 */
	public String saveWorkspace(String filepath, List<String> inputFilePathList) throws IOException{
		String modifiedFilePath = filepath;
		// The check ignores case, so ".ows" and ".OWS" are both kept. Any other ending gets
		// ".OWS" appended, so "proj" becomes "proj.OWS". The returned path is the one actually
		// written.
		if (!filepath.toUpperCase().endsWith(".OWS"))
			modifiedFilePath += ".OWS";
		// FileWriter without the append flag truncates an existing file, so the new list fully
		// replaces the old workspace contents.
		FileWriter fs = new FileWriter(modifiedFilePath);
		PrintWriter pr =new PrintWriter(fs,true);
		for (String path : inputFilePathList) {
			pr.println(path);
		}
		pr.close();
		return modifiedFilePath;
	}

	/**
	 * Opens a workspace: after the explanation dialog and the dirty-data prompts, the chosen .ows
	 * file becomes the current project, the window title is set to its file name, and
	 * loadWorkspace replaces the loaded meta-networks with those listed. Load errors are only
	 * printed.
	 */
	public void openWorkspaceMenu() {

        // show click-through help message
        if(showWorkspaceClickThroughHelp(true) == JOptionPane.CANCEL_OPTION) return;

		CasosFileChooser oraFileChooser2 = new CasosFileChooser(this.preferencesModel);
		
		oraFileChooser2.setAcceptAllFileFilterUsed(false);
		oraFileChooser2.setFileFilter(new FileFilter() {
            public String getDescription() {
                return "ORA Workspace Files (*.ows)";
            }
            public boolean accept(File f) {
                if (f.isDirectory())
                    return true;
                else if (f.getName().toUpperCase().endsWith(".OWS"))
                    return true;
                return false;
            }
        });
		oraFileChooser2.setDialogTitle("Open ORA Workspace");
        oraFileChooser2.rescanCurrentDirectory();
		int status = 0;
		// Dirty data is offered for saving before the chooser appears, because loadWorkspace
		// clears the dataset model and unsaved changes would be lost.
		promptToSaveDirty();
        status = oraFileChooser2.showOpenDialog(oraFrame);

        // Only the Cancel result returns here; approval continues to the load.
        if(status == JFileChooser.CANCEL_OPTION){
            return;
        }

		String fileName = oraFileChooser2.getSelectedFile().getAbsolutePath();
		this.oraFrame.setCurrentProject(fileName);
		// Keeps the text after the last separator, so with a slash separator "/data/study.ows"
		// becomes "study.ows"; with no separator lastIndexOf gives -1 and the whole name is kept.
		this.oraFrame.setOraTitle(fileName.substring(fileName.lastIndexOf(OraConstants.FILE_SEPARATOR)+1));
		try {
			loadWorkspace(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows an OK/Cancel information dialog explaining workspaces and returns the option index;
	 * callers stop only on CANCEL_OPTION, so closing the dialog with its window button, which
	 * returns CLOSED_OPTION, still proceeds.
	 */
	private int showWorkspaceClickThroughHelp(boolean isOpen) {
        String title = isOpen ? "Open Workspace" : "Save Workspace";
        String action = isOpen ? "open" : "save";
        String message =
                "<html>A Workspace saves the list of files which are currently <br>" +
                "loaded in ORA so they can be easily loaded again in the future. <br><br>" +
                "To " + action + " your workspace now, click OK, otherwise click Cancel.";

        return JOptionPane.showOptionDialog(oraFrame, message, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.INFORMATION_MESSAGE, null, null, null);
    }
	/**
	 * Reads every line as one file path, then clears the dataset model and loads the listed files
	 * through the dataset controller. Reading finishes before the clear, so a missing or
	 * unreadable workspace file throws and leaves the currently loaded networks in place.
	 */
	public void loadWorkspace(String filepath) throws FileNotFoundException, IOException{
		FileReader fr = new FileReader(filepath);
		BufferedReader br = new BufferedReader(fr);
		List<File> inputFiles = new ArrayList<File>();
		String line;
		// Blank lines also become File entries; lines are neither trimmed nor filtered.
		while ((line = br.readLine()) != null) {
			inputFiles.add(new File(line));
		}
		br.close();
		fr.close();
	    // Remove all MetaNetworks from Dataset Model
	    this.getDatasetModel().clear();
	    
	    // Parse workspace contents and restore MetaNetworks into Dataset Model
	    this.getDatasetController().loadMetaNetworks(inputFiles);
	    addEventString("Loaded a workspace.");
    	
	}

    /**
     * Saves each selected parent dynamic network; one with no file name yet gets the chooser, the
     * others are written straight to their existing file without prompts.
     */
    public void saveMetaNetworkMenu() {
        List<DynamicMetaNetwork> dnetList = datasetModel.getSelectedParentDynamicMetaMatrixList();

        for (DynamicMetaNetwork dnet : dnetList) {
        	// An empty file name means the network has never been saved; saveFile with false
        	// requires an existing file and throws otherwise.
        	boolean firstTimeSave = dnet.getFilename().isEmpty();
            saveFile(dnet, oraFrame, firstTimeSave);
        }
    }

    /**
     * Always shows the chooser, for the single selected parent network.
     */
    public void saveMetaNetworkAsMenu() {
        DynamicMetaNetwork dnet = datasetController.getSelectedParentDynamicMetaMatrix();
        saveFile(dnet, oraFrame);
    }

    /**
     * Builds the about window; the attribution text is HTML, with br tags giving the line breaks.
     */
    public void aboutMenu() {
        String appName = "*ORA";
        String extendedName = "*ORA";

        String attribution =
        		"This product includes software developed by " +
        				"<br>Jordan Sample, jsample@mail.example" +
        				" and Casey Demo, cdemo@mail.example" +
        				" <br>of the University of Maryland Human-Computer Interaction Lab" +
        				"<br>Used by permission. See http://www.cs.umd.edu/hcil" +
      			"<br><br>The following software libraries are used by permission:<br><br>" +
      			"JFreeChart (http://www.jfree.org/index.php)<br>" +
    			"FreeHEP (http://java.freehep.org)<br>" +
    			"TouchGraph (http://www.touchgraph.com)<br>" +
    			"JUNG (http://jung.sourceforge.net)<br>" +
    			"OpenMap (http://openmap.bbn.com)<br>"+
    			"JDOM Project (http://www.jdom.org/)";

        new CasosAboutWindow().show(oraFrame, appName, extendedName, attribution);
        addEventString("Opened the About ORA dialog.");
    }

    /**
     * Logs the event first, then returns the window the help manager shows.
     */
    public JFrame helpContentsMenu() {
        addEventString("Opened the Help system.");
        return this.helpManager.showHelpWindow();
    }

    /**
     * Appends the text as a new result in the frame's report results panel.
     */
    public void addOutputTab(String content) {
        oraFrame.getReportResultsViewPanel().addResult(content);
    }

    /**
     * Closing sequence: dirty meta-networks and editor lists are offered for saving, then a dialog
     * asks whether the workspace and preferences should be restored at the next start. On OK the
     * restore preference is updated, the loaded file list is written to the default project file,
     * preferences are saved to disk and the JVM exits; Cancel leaves the application running.
     */
    public void exitMenu() {
        //Prompt to save dirty items, delete lists, merge lists
        promptToSaveDirty();

        //Prompt to save the workspace
        OkayCancelDialog exitDialog = new OkayCancelDialog(oraFrame, true) {
            @Override
            public WindowUtils.Location getOkayCancelButtonLocation() {
                return WindowUtils.Location.CENTER;
            }
        };
        exitDialog.setTitle("Close ORA");
        exitDialog.setOkayButtonText("Close ORA");

        //read the current restore workspace preference
        String existingLoadKey = (String)getPreferenceValue(OraConstants.Preference.RESTORE_WORKSPACE);

        // The restore checkbox is replaced by a note when the stored mode is "Load Specified
        // Files", because the startup file list then comes from preferences.
        boolean justLoadSpecifiedFiles = false;
        if (existingLoadKey != null && existingLoadKey.equals("Load Specified Files")) {
            justLoadSpecifiedFiles = true;
        }

        //generate the restore workspace panel
        JPanel restoreWorkspace = new JPanel();
        restoreWorkspace.setBorder(new TitledBorder("What should ORA do when it starts again?"));
        restoreWorkspace.setLayout(new BoxLayout(restoreWorkspace, BoxLayout.Y_AXIS));

        JCheckBox preserveWorkspace = null;
        Box vbox = Box.createVerticalBox();

        if (justLoadSpecifiedFiles) {
            String text = "<html>Note: Files selected from 'Preferences'<br>will be loaded at startup.";
            restoreWorkspace.add(WindowUtils.alignLeft(text));
        } else {
            preserveWorkspace = new JCheckBox("Restore workspace");
            preserveWorkspace.setToolTipText("Load the meta-networks that are currently loaded.");
            preserveWorkspace.setFocusable(false);

            // The checkbox starts checked only when the previous choice was "Load Previous
            // Workspace".
            if (existingLoadKey != null && existingLoadKey.equals("Load Previous Workspace")) {
                preserveWorkspace.setSelected(true);
            } else {
                preserveWorkspace.setSelected(false);
            }

            vbox.add(WindowUtils.alignLeft(preserveWorkspace));
        }

        JCheckBox preservePreferences = new JCheckBox("Restore preferences", true);
        preservePreferences.setToolTipText("Restore the window positions, fonts, and other settings.");
        preservePreferences.setFocusable(false);
        vbox.add(WindowUtils.alignLeft(preservePreferences));

        restoreWorkspace.add(WindowUtils.wrapCenter(vbox));
        exitDialog.setNorthComponent(restoreWorkspace);

        //finalize some other settings
        exitDialog.setSize(300, 200);
        exitDialog.setLocationRelativeTo(oraFrame);
        exitDialog.setVisible(true);

        if (exitDialog.isOkay()) {
            //restore preferences
            if (!preservePreferences.isSelected()) {
                // Clearing wipes every preference, so the restore-workspace mode read earlier is
                // written back right after to keep the startup behavior.
                this.getPreferencesModel().clear();
                setPreferenceValue(OraConstants.Preference.RESTORE_WORKSPACE, existingLoadKey);
            }

            // preserveWorkspace is null exactly when the "Load Specified Files" note was shown; in
            // that case the stored mode is left as it was.
            if (preserveWorkspace != null) {
                // Written as "Load No Files" first and overwritten when the box is checked, so the
                // value ends as one of those two strings.
                setPreferenceValue(OraConstants.Preference.RESTORE_WORKSPACE, "Load No Files");
                if (preserveWorkspace.isSelected()) {
                    setPreferenceValue(OraConstants.Preference.RESTORE_WORKSPACE, "Load Previous Workspace");
                }
            }

            //save the workspace
            try {
                // Written on every OK regardless of the checkbox; DEFAULT_PROJECT_NAME gets .OWS
                // appended unless it already ends with it.
                saveWorkspace(OraConstants.DEFAULT_PROJECT_NAME);
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }

            // Preferences are saved after all changes above so they reach disk before System.exit
            // ends the process.
            this.getPreferencesModel().saveToDisk();
            System.exit(0);
        }
    }

    /**
     * Runs the three prompts in fixed order: modified meta-networks, then node class delete lists,
     * then merge lists.
     */
    private void promptToSaveDirty() {
        promptToSaveModifiedOrganizations();
        promptToSaveDirtyDeleteLists();
        promptToSaveDirtyMergeLists();
    }

    /**
     * Asks once for all dirty dynamic networks; choosing the first button saves each of them, and
     * a network with no file name gets the chooser. Any other result simply returns, so the dirty
     * bits remain set.
     */
    private void promptToSaveModifiedOrganizations() {
        String[] buttonNames = {"Save Meta-Networks", "Discard Changes"};

        List<DynamicMetaNetwork> dynamicMetaMatrixList = this.getDatasetModel().getDynamicMetaMatrixList();
        boolean hasDirty = false;

        for (DynamicMetaNetwork m : dynamicMetaMatrixList) {
            if (m.getDirtyBit()) {
                hasDirty = true;
            }
        }

        //do not prompt if the meta-network list is saved
        if (!hasDirty) {
            return;
        }

        String message =
                "<html>Unsaved modified meta-networks exist in the editor.<br>" +
                        "Do you want to save them or discard all changes?" + "<br></html>";
        int choice = JOptionPane.showOptionDialog(oraFrame, message, "Save Modified Meta-Networks?",
                JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttonNames, buttonNames[0]);
        // Index 0 is "Save Meta-Networks"; "Discard Changes" is 1 and closing the dialog gives -1.
        if (choice == 0) {
            //save the file
            for (DynamicMetaNetwork m : dynamicMetaMatrixList) {
                if (m.getDirtyBit()) {
                    boolean firstTimeSave = m.getFilename().isEmpty();
                    saveFile(m, oraFrame, firstTimeSave);
                }
            }
        }
    }

    /**
     * Delete lists come from the nodeset editor panel in the dataset view; each entry's key and
     * list are passed with the frame and preferences to the static saver.
     */
    private void promptToSaveDirtyDeleteLists() {
        //prompt to save dirty items from the node editor
        List<Map.Entry<String, NodesetEditorController.DeleteList>> dirtyLists = oraFrame.getDatasetViewPanel().getToolPanel().getNodesetEditorPanel().getDirtyDeleteLists();
        if (dirtyLists.isEmpty()) {
            return;
        }

        //prompt to save the delete lists
        String[] buttonNames = new String[]{"Save Delete Lists", "Discard"};
        String message =
                "<html>Unsaved delete lists exist from the node class editor. <br>" +
                        "Do you want to save them or discard?" + "<br></html>";
        int choice = JOptionPane.showOptionDialog(oraFrame, message, "Save Delete Lists?",
                JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttonNames, buttonNames[0]);
        // Only the first button saves; Discard or closing leaves the lists as they are.
        if (choice == 0) {
            //save the delete lists
            for (Map.Entry<String, NodesetEditorController.DeleteList> dirty : dirtyLists) {
                NodesetEditorController.saveDeleteList(oraFrame, getPreferencesModel(), dirty.getKey(), dirty.getValue());
            }
        }
    }

    /**
     * Same flow as the delete-list prompt, applied to the editor's merge lists.
     */
    private void promptToSaveDirtyMergeLists() {
        //prompt to save dirty items from the node editor
        List<Map.Entry<String, MergeNodes.MergeList>> dirtyLists = oraFrame.getDatasetViewPanel().getToolPanel().getNodesetEditorPanel().getDirtyMergeLists();
        if (dirtyLists.isEmpty()) {
            return;
        }

        //prompt to save the merge lists
        String[] buttonNames = new String[]{"Save Merge Lists", "Discard"};
        String message =
                "<html>Unsaved merge lists exist from the node class editor. <br>" +
                        "Do you want to save them or discard?" + "<br></html>";
        int choice = JOptionPane.showOptionDialog(oraFrame, message, "Save Merge Lists?",
                JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttonNames, buttonNames[0]);
        if (choice == 0) {
            //save the merge lists
            for (Map.Entry<String, MergeNodes.MergeList> dirty : dirtyLists) {
                NodesetEditorController.saveMergeList(oraFrame, getPreferencesModel(), dirty.getKey(), dirty.getValue());
            }
        }
    }
    /**
     * Convenience overload that always shows the file chooser.
     */
    public void saveFile(DynamicMetaNetwork dmeta, Component parentComponent) {
        saveFile(dmeta, parentComponent, true);
    }

    /**
     * Writes the node locations and location links of the network's meta-matrix as KML. Unlike the
     * DyNetML path in saveFile, the network's file name and dirty bit are not changed, and write
     * errors are only printed.
     */
    private void saveAsKML(DynamicMetaNetwork dmeta, File outfile) {
        LocationNetwork locationNet = new LocationNetwork(dmeta.getMetaMatrix(), null);
        try {
            KMLWriter kmlWriter = new KMLWriter(outfile.getAbsolutePath());
            kmlWriter.writeMetaLocation(locationNet.getLocations());
            kmlWriter.writeLinks(locationNet.getLocationLinks());
            kmlWriter.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes a dynamic network to DyNetML or, for emulated networks that OraGIS treats as
     * geographic, to KML. With showChooserOption true the user picks the file and format and
     * confirms overwrites; with false the network's current file is overwritten silently and must
     * already exist. Errors show a message and the cursor is always restored.
     */
    public void saveFile(DynamicMetaNetwork dmeta, Component parentComponent, boolean showChooserOption) {
        int response = JOptionPane.YES_OPTION;

        String filename = dmeta.getFilename();
        // An unsaved network has no file name, so its id seeds the chooser's suggested name.
        if (filename.isEmpty()) {
        	filename = dmeta.getId();
        }
        File file = new File(filename);
        
        FileFilter choosenFileFilter = null;
        
        OraFileFormats currFileFormat = OraFileFormats.DYNETML_FORMAT;
        if (showChooserOption) {
        	CasosFileChooser oraFileChooser = new CasosFileChooser(this.preferencesModel);
	        oraFileChooser.setDialogTitle("Save Meta-Network " + dmeta.getId());
	
	        //set all the file filters
	        oraFileChooser.addChoosableFileFilter(OraFileFormats.DYNETML_FORMAT.getFileFilter());
	        oraFileChooser.setAcceptAllFileFilterUsed(false);
	        oraFileChooser.setSelectedFile(new File(filename));

	        //set google earth maps format option
	        if (dmeta.isMetaMatrixEmulation() && OraGIS.isGISMetaMatrix(dmeta.getMetaMatrix())) {
	            // The KML option is offered only when the network emulates a single meta-matrix
	            // that OraGIS recognizes as a GIS meta-matrix.
	            oraFileChooser.addChoosableFileFilter(OraFileFormats.GOOGLE_EARTH_MAPS.getFileFilter());
	        }
	
	        // DyNetML is preselected on every call.
	        choosenFileFilter = OraFileFormats.DYNETML_FORMAT.getFileFilter();
	        oraFileChooser.setFileFilter(choosenFileFilter);
	
	        int status = oraFileChooser.showSaveDialog(parentComponent);
	        if (status == JFileChooser.CANCEL_OPTION) {
	            return; // user doesn't want to choose a file now
	        }
	
	        file = oraFileChooser.getSelectedFile();
	
	        choosenFileFilter = oraFileChooser.getFileFilter();
	        // Only two filters can be present, so any filter other than the DyNetML one, compared
	        // by reference with the object getFileFilter returns, means KML.
	        currFileFormat = choosenFileFilter == OraFileFormats.DYNETML_FORMAT.getFileFilter() ? OraFileFormats.DYNETML_FORMAT : OraFileFormats.GOOGLE_EARTH_MAPS;
	
	        //prevent double-append of file extension
	        boolean addExt = true;
	        // The check is a plain suffix match without the dot, against each extension of the
	        // chosen format.
	        for (String ext : currFileFormat.getExtensions()) {
	            if (file.getAbsolutePath().endsWith(ext)) {
	                addExt = false;
	                break;
	            }
	        }
	        
	        //set filename extension
	        if (addExt) {
	            // Example: for a format whose first extension is ext, a chosen name "study"
	            // becomes "study.ext", while "study.ext" is left unchanged by the loop above.
	            file = new File(file.getAbsolutePath() + "." + currFileFormat.getExtensions()[0]);
	        }
	
	        if (file.exists()) {
	            response = JOptionPane.showConfirmDialog(parentComponent, "Do you want to overwrite the file?", "Save Meta-Network " + dmeta.getId(), JOptionPane.YES_NO_OPTION);
	        }
        } else if (!file.exists()) {
        	// Without the chooser there is no way to ask for a name, so a missing file is an error
        	// rather than a new file.
        	throw new RuntimeException("Can't save file called: " + filename);
        }
        // NO_OPTION can come only from the overwrite confirmation above, and ends the save.
        if (response == JOptionPane.NO_OPTION) {
            return;
        }
        
        // Actually saving the file here...

        try {
            this.getOraFrame().setCursor(BusyCursor.BUSY_CURSOR);
            
            //check the chosen file format
            if (currFileFormat == OraFileFormats.GOOGLE_EARTH_MAPS) {
                //save as KML file
                saveAsKML(dmeta, file);
            } else {
                //save as DynetML file
                DynamicMetaMatrixWriter.toDynetML(dmeta, file);
                // After a DyNetML write the network takes the new absolute path and its dirty bit
                // is cleared before the save menu is refreshed from it.
                dmeta.setFilename(file.getAbsolutePath());
                dmeta.clearDirtyBit();
                oraFrame.getMenuManager().enableSaveMenuByDirtyBit(dmeta);

                //relocate images
                MetaMatrixWriter.relocateImages(file, dmeta); 
            }

            //display file saved confirmation only when the chooser was shown
            if (showChooserOption) {
                // Silent saves through the unprompted path show no confirmation.
                JOptionPane.showMessageDialog(parentComponent, "File saved: " + file, "File Saved", JOptionPane.INFORMATION_MESSAGE);
            }
            addEventString("Saved the meta-network: " +  dmeta.getId());
        } catch (Exception e) {
        	// Any failure in either writer ends here with an error message; when the DyNetML write
        	// itself fails, the network keeps its old file name and dirty bit.
        	JOptionPane.showMessageDialog(parentComponent, "Error writing file " + file, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            // Runs on success, failure and early return alike, so the busy cursor never stays.
            this.getOraFrame().setCursor(BusyCursor.DEFAULT_CURSOR);
        }
    }

    public OraFrame getOraFrame() {
        return oraFrame;
    }

    /**
     * Must be called before menu handlers that use the frame.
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
     * With exactly one selected, non-emulated dynamic network, opens the over-time window for it.
     * Otherwise it gathers every loaded emulated network, not only the selected ones, into a
     * MetaMatrixTimeSeries in dataset list order.
     */
    public void viewMeasuresOverTimeMenu() {
        addEventString("Opened the View Measures Over Time tool.");

        OverTimeWindow window = null;

        List<DynamicMetaNetwork> dmeta_list = datasetModel.getSelectedDynamicMetaMatrixList();
        if (dmeta_list.size() == 1 && !dmeta_list.get(0).isMetaMatrixEmulation()) {
            DynamicMetaNetwork dnet = dmeta_list.get(0);
            window = new OverTimeWindow(this, dnet);
        }

        if (window == null) {
            List<MetaMatrix> metaMatrixList = new ArrayList<MetaMatrix>();
            for (DynamicMetaNetwork dmeta : datasetModel.getDynamicMetaMatrixList()) {
                if (dmeta.isMetaMatrixEmulation()) {
                    metaMatrixList.add(dmeta.getMetaMatrix());
                }
            }

            //Create a multi-meta network
            MetaMatrixTimeSeries multi = new MetaMatrixTimeSeries(metaMatrixList);
            // The window instance is not kept; each call creates a new one.
            new OverTimeWindow(this, multi);
        }
    }

    /**
     * Opens one visualizer over all the given meta-matrices together.
     */
    public void viewTheseMetasOverTime(List<MetaMatrix> multiMeta) {
        // Only the first network's composition panel is shown. An empty list opens nothing.
        if (multiMeta.isEmpty()) {
            return;
        }
        // Example: three meta-matrices give the flags true, false, false.
        boolean[] showCompositionPanel = new boolean[multiMeta.size()];
        showCompositionPanel[0] = true;

        VisualizerController vc = VisualizerFactory.createVisualizer(multiMeta, null,
            this, true, true, showCompositionPanel);
        // On failure only a garbage collection is requested; the method returns nothing either
        // way.
        if(vc == null) {
            System.gc();
            return;
        }
    }

    /**
     * One selected dynamic network opens the dynamic visualizer, emulated or not; zero or several
     * open the selected meta-matrices through viewTheseMetasOverTime, which does nothing for an
     * empty selection.
     */
    public void viewNetworksOverTimeMenu() {
        List<DynamicMetaNetwork> dmeta_list = this.getDatasetModel().getSelectedDynamicMetaMatrixList();
        if (dmeta_list.size() == 1) {
            DynamicMetaNetwork dnet = dmeta_list.get(0);
            visualizeDynamicMetaMatrix(dnet, true);
        } else {
            this.viewTheseMetasOverTime(this.getDatasetModel().getSelectedMetaMatrixList());
        }
    }

    /**
     * The chart window opens for the selected parent meta-matrix, reached back through the frame's
     * controller.
     */
    public void chartsMenu() {
        new ChartController(this).showChartWindow(oraFrame.getController().getDatasetController().getSelectedParentMetaMatrix());
        addEventString("Opened the Charts tool.");
    }

    /**
     * The database dialog is built once, and populateControls refreshes it before each showing;
     * any exception while building or showing is only printed.
     */
    public void importCasosDatabaseMenu() {
        try {
            if (casosDatabaseDialog == null) {
                casosDatabaseDialog = new ImportCasosDatabaseDialog(oraFrame, getPreferencesModel());
            }
            casosDatabaseDialog.populateControls();  //Populate latest data
            casosDatabaseDialog.setVisible(true);
            addEventString("Import Casos Database dialog opened.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the shared chooser's filters, preselects the DyNetML filter and allows multiple
     * files, then hands all chosen files to the dataset controller in one call.
     */
    public void openMetaNetworkMenu() {
        getFileChooser().resetChoosableFileFilters();
        getFileChooser().setFileFilter(OraFileFormats.DYNETML_FORMAT.getFileFilter());
        getFileChooser().setMultiSelectionEnabled(true);

        //display dialog
        int returnVal = getFileChooser().showOpenDialog(oraFrame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File[] files = getFileChooser().getSelectedFiles();
            datasetController.loadMetaNetworks(Arrays.asList(files));
            addEventString("Loaded meta-networks.");
        }
    }

    /**
     * The dialog is reused between calls. After it closes with OK, its control panel builds the
     * new meta-matrix, which is added to the dataset model and optionally opened in a visualizer.
     */
    public void createMetaNetworkMenu() {
    	if (this.createMetaNetworkDialog == null) {
    		this.createMetaNetworkDialog = new CreateMetaNetworkDialog(this.oraFrame, this.preferencesModel);
    	}
    	
    	this.createMetaNetworkDialog.setVisible(true);
    	
    	// isOkay is read as soon as setVisible returns.
    	if (this.createMetaNetworkDialog.isOkay()) {
    		MetaMatrix newMetaMatrix = this.createMetaNetworkDialog.getControlPanel().createMetaMatrix();
    		this.getDatasetModel().add(newMetaMatrix);
    		
    		boolean visualize = this.createMetaNetworkDialog.getControlPanel().isVisualize();
    		if (visualize) {
    			this.visualizeMetaMatrix(newMetaMatrix, true);
    		}
    	}
    }
    
    /**
     * The dialog always works on the first selected meta-matrix. Any earlier dialog is hidden and
     * replaced by a new one, so each call starts from the current selection.
     */
    public void createAndAnalyzeMicroSimsMenu() {
    	List<MetaMatrix> selectedMetaMatrixList = this.getDatasetModel().getSelectedMetaMatrixList();
    	
    	//nothing to simulate without a selected meta-network
    	if (selectedMetaMatrixList.isEmpty()) {
    		return;
    	}
    	
    	// After the empty check the size test is always true, so the first branch is taken exactly
    	// when no dialog exists yet.
    	if (this.microSimDialog == null && selectedMetaMatrixList.size() > 0) {
    		this.microSimDialog = new MicroSimCreateAndAnalyzeDialog(this.oraFrame, this.preferencesModel, selectedMetaMatrixList.get(0), this);
    	} else {
    		microSimDialog.setVisible(false);
    		this.microSimDialog = new MicroSimCreateAndAnalyzeDialog(this.oraFrame, this.preferencesModel, selectedMetaMatrixList.get(0), this);
    	}
    	this.microSimDialog.setVisible(true);
    }

	/**
	 * Offers every loaded meta-matrix in a selection dialog and adds a randomized copy of the
	 * chosen one, named after it: "Study" yields "Study randomized". With nothing loaded, no
	 * dialog appears.
	 */
	public void randomizeExistingNetworkMenu() {
        String title = "Randomize Network";
        String message =
                "<html>Use this function to <b>randomize</b> an existing meta-network.<br><br>" +
                        "A new meta-network is created with identical node classes, and with networks of the same<br>" +
                        "size and density, but with links distributed randomly according to Erdos-Renyi.<br><br>" +
                        "Select a meta-network to randomize below:<br>";

        MetaMatrix[] metaMatrices = getDatasetModel().getMetaMatrixArray();

        if (metaMatrices.length > 0) {
            //prompt for selecting a meta-network
            MetaMatrix selectedMetaMatrix = (MetaMatrix)JOptionPane.showInputDialog(oraFrame, message, title,
                    JOptionPane.QUESTION_MESSAGE, null, metaMatrices, metaMatrices[0]);
            
            if (selectedMetaMatrix != null) {
                //create the new randomized network
                MetaMatrix newMetaMatrix = GraphGeneration.createRandomizedNetwork(selectedMetaMatrix);
                
                // When generation returns null nothing is added, but the log entry below is still
                // written.
                if (newMetaMatrix != null) {
                    //add the newly randomized meta-network in the GUI
                    String name = selectedMetaMatrix.getId() + " randomized";
                    newMetaMatrix.setId(name);
                    getDatasetModel().add(newMetaMatrix);
                }
                
                addEventString("Randomized meta-network: " + selectedMetaMatrix.getId());
            }
        }
    }

    /**
     * Each topology menu opens RandomGraphDialog with its own topology constant; generation
     * happens inside that dialog.
     */
    public void erdosRenyiMenu() {
        new RandomGraphDialog(this, this.preferencesModel, RandomGraphDialog.Topology.ErdosRenyi).setVisible(true);
        addEventString("Opened the Erdos-Renyi network dialog.");
    }

    /**
     * Parameters come from a GenerateGraphDialog filled with the fixed-degree parameter list. On
     * success a new meta-network holds the generated network on one agent node class used as both
     * source and target; on failure an empty meta-network whose id carries the error message is
     * added instead, so the failure is visible in the dataset list.
     */
    public void fixedDegreeDistributionMenu() {
        try {
            GenerateGraphDialog graphDialog = new GenerateGraphDialog(this, GraphGeneration.getFixedDegreeDistributionGraphParameters());
            graphDialog.setVisible(true);
            
            if (!graphDialog.isCanceled()) {
            	GraphGeneration.GenerateGraphParameterList gpList = graphDialog.getGraphParameters();
                GraphGeneration.BoolGraph bg = GraphGeneration.createFixedDegreeDistributionGraph(gpList);
                MetaMatrix metaMatrix = null;
                if(bg.success) {
                    metaMatrix = new MetaMatrix("Fixed Degree Distribution Network");
                    // Parameter 4 of the list is read as an Integer and passed to createNodeset.
                    Nodeset ns = metaMatrix.createNodeset("agent", "agent", (Integer)gpList.getParameterValue(4));
                    GraphGeneration.createGraphFromBoolGraph(bg, metaMatrix, "Fixed Degree Distribution Network", ns, ns);
                }
                else {
                    metaMatrix = new MetaMatrix("FixedDegreeERROR: " + bg.errorMessage);
                }
                // Both branches add a meta-network, so cancelling the dialog is the only way to
                // add none.
                this.getDatasetModel().add(metaMatrix);
                addEventString("Created a degree-distibution random network.");
            }
        } catch (DuplicateGraphException e) {
            e.printStackTrace();
        } catch (DuplicateNodesetException e) {
            e.printStackTrace();
        }
    }

    public void corePeripheryMenu() {
        new RandomGraphDialog(this, this.preferencesModel, RandomGraphDialog.Topology.CorePeriphery).setVisible(true);
        addEventString("Opened the Core Periphery network dialog.");
    }

    public void scaleFreeMenu() {
        new RandomGraphDialog(this, this.preferencesModel, RandomGraphDialog.Topology.ScaleFree).setVisible(true);
        addEventString("Opened the Scale Free network dialog.");
    }

	public void cellularMenu() {
        new RandomGraphDialog(this, this.preferencesModel, RandomGraphDialog.Topology.Cellular).setVisible(true);
        addEventString("Opened the Cellular network dialog.");
	}

	public void latticeMenu() {
        new RandomGraphDialog(this, this.preferencesModel, RandomGraphDialog.Topology.Lattice).setVisible(true);
        addEventString("Opened the Lattice network dialog.");
	}

    public void smallWorldMenu() {
        new RandomGraphDialog(this, this.preferencesModel, RandomGraphDialog.Topology.SmallWorld).setVisible(true);
        addEventString("Opened the Small World network dialog.");
    }

    /**
     * The four correlation menus each build a new DyadMeasuresDialog and differ only in title and
     * measure constant.
     */
    public void expertiseCorrelationMenu() {
    	DyadMeasuresDialog dialog = new DyadMeasuresDialog(this);
    	dialog.setTitle("Expertise Correlation");
    	dialog.setMeasure(DyadMeasuresDialog.Measure.correlationExpertise);
    	dialog.setVisible(true);
    	addEventString("Opened the Expertise Correlation dialog.");
    }

    public void similarityCorrelationMenu() {
    	DyadMeasuresDialog dialog = new DyadMeasuresDialog(this);
    	dialog.setTitle("Similarity Correlation");
    	dialog.setMeasure(DyadMeasuresDialog.Measure.correlationSimilarity);
    	dialog.setVisible(true);
    	addEventString("Opened the Similarity Correlation dialog.");
    }

    public void distinctivenessCorrelationMenu() {
    	DyadMeasuresDialog dialog = new DyadMeasuresDialog(this);
    	dialog.setTitle("Distinctiveness Correlation");
    	dialog.setMeasure(DyadMeasuresDialog.Measure.correlationDistinctiveness);
    	dialog.setVisible(true);
    	addEventString("Opened the Distinctiveness Correlation tool.");
    }

	public void resemblanceCorrelationMenu() {
    	DyadMeasuresDialog dialog = new DyadMeasuresDialog(this);
    	dialog.setTitle("Resemblance Correlation");
    	dialog.setMeasure(DyadMeasuresDialog.Measure.correlationResemblance);
    	dialog.setVisible(true);
    	addEventString("Opened the Resemblance Correlation tool.");
	}

	public void dataImportWizardMenu() {
		if (this.importWizardDialog == null) {
			this.importWizardDialog = new ImportWizardDialog(this);
		}

        //reset the page to re-populate the controls
        importWizardDialog.resetPage();

		importWizardDialog.setVisible(true);

        addEventString("Opened the Data Import Wizard.");
	}

    /**
     * The export dialog is built once and shown again without a reset.
     */
    public void dataExportMenu() {
        if (this.dataExportDialog == null) {
            this.dataExportDialog = new DataExportDialog(this);
        }
        this.dataExportDialog.setVisible(true);
        addEventString("Opened the Data Export Dialog.");
    }

    public void batchModeConsoleMenu() {
        this.batchModeController.showConsole();
    }

    /**
     * Null when the controller was built without a preferences file.
     */
    public OraMeasuresModel getOraMeasuresModel() {
        return this.oraMeasuresModel;
    }

    public MeasureManagerModel getMeasureManagerModel() {
        return this.measureManagerModel;
    }


    /**
     * Measure Manager Frame is created when first needed
     * @return the Ora Measure Manager Frame
     */
    public MeasureManagerFrame getMeasureManagerFrame() {
        //delayed preparation
        if(this.measureManagerFrame == null){
            // The frame is created on the first request and given the measure manager model right
            // away; without a preferences file that model is null.
            this.measureManagerFrame = new MeasureManagerFrame(this);
            this.measureManagerFrame.setMeasureManagerModel(this.getMeasureManagerModel());
        }
        return this.measureManagerFrame;
    }

    /**
     * Dropped files go straight to the dataset controller, the same call openMetaNetworkMenu makes
     * for chosen files.
     */
    public void handleDropList(List<File> fileList) {
        this.datasetController.loadMetaNetworks(fileList);
    }

    private void showNearTermAnalysisWindow() {
        if(this.getDatasetController().getSelectedParentMetaMatrix() == null){
            JOptionPane.showMessageDialog(oraFrame,
                    "<html>To run Near Term Analysis you must first load <br>" +
                    "a meta-network using the Meta-Network Manager.",
                    "No Meta-Networks Loaded", JOptionPane.WARNING_MESSAGE);
        }

        new OraConstruct(getDatasetController().getSelectedParentMetaMatrix(), this);
        addEventString("Opened the Near Term Analysis tool.");
    }

    private void showEventInfluenceDiagram() {
        MainDialog.execute(getDatasetController().getSelectedParentMetaMatrix(), this);
        addEventString("Opened the Event Influence Diagram dialog.");
    }

    private void showCaesarFileGenerator() {
        ConvertToCeasarIII.execute(this.getDatasetController().getSelectedParentMetaMatrix(), this);
        addEventString("Opened the Caesar File Generator dialog.");
    }

    /**
     * Every handler's log line goes through here into the user action log, which eventLogMenu
     * shows as a tab.
     */
    public void addEventString(String s) {
        userActionLog.addEventString(s);
    }

    /**
     * Adds the log's view as a new "Event Log" tab each time it is called.
     */
    public void eventLogMenu() {
        this.oraFrame.getReportResultsViewPanel().addTab("Event Log", this.userActionLog.getView());
    }

    /**
     * A non-emulated dynamic network opens the dynamic drill-down dialog, which receives only the
     * frame and preferences; an emulated one opens the static drill-down window over its single
     * meta-matrix.
     */
    public void networkDrillDownMenu() {
        DynamicMetaNetwork dnet = this.getDatasetController().getSelectedParentDynamicMetaMatrix();
        if (dnet == null) {
            JOptionPane.showMessageDialog(oraFrame, "Please load a meta-network and re-open the Drill-Down window.", "No Meta-Network loaded", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (dnet.isMetaMatrixEmulation()) {
        	MetaMatrix metaMatrix = dnet.getMetaMatrix();
        	new DrillDownManager(metaMatrix, this.getPreferencesModel()).getWindow().setVisible(true);
        } else {
            //create the drill down manager for dynamic meta-networks
            new DynamicDrillDownDialog(oraFrame, preferencesModel).setVisible(true);
        }
        addEventString("Opened the Drill Down tool.");
    }

    
    /**
     * The cast assumes a network, not a meta-network or node class, is the selected element; with
     * no selection nothing happens.
     */
    public void foldGraph(Algorithms.FoldMethod foldMethod) {
        Graph currentGraph = (Graph) this.getDatasetModel().getSelectedMetaMatrixElement();
        if (currentGraph != null) {
            // A null result id makes the overload prompt for a name.
            this.foldGraph(currentGraph, null, foldMethod );
        }
    }

    /**
     * Asks for the fold direction, then, when no result id is given, for a network id not yet used
     * in the meta-matrix, and runs the fold under a wait cursor. Returns the folded network, or
     * null if either prompt is cancelled.
     */
    public Graph foldGraph(Graph currentGraph, String resultID, Algorithms.FoldMethod foldMethod ) {
        MetaMatrix metaMatrix = currentGraph.getContainer();
        Nodeset sourceNodeset = currentGraph.getSourceNodeClass();
        Nodeset targetNodeset = currentGraph.getTargetNodeClass();
        String sourceItem = sourceNodeset.getId() + " (Rows)",
               targetItem = targetNodeset.getId() + " (Columns)";

        String title = "Fold Network - " + foldMethod.getTitle(),
               message =
            "<html>Analyzes all pairs of rows or columns of a network.<br><br>" +
            foldMethod.getDescription() + "<br><br>" +
            "The folded network type depends on the direction of the fold.<br>" +
            "For example, an Agent-Task network folded by Agent (rows) creates an Agent-Agent<br>" +
            "network, and if folded by Task (column) it creates a Task-Task network." +
            "<br><br>Select below the direction of the fold:<br>";
        
        // The two choices show the source class as rows and the target class as columns.
        String[] values = new String[] {sourceItem, targetItem };
        String selectedValue = (String)JOptionPane.showInputDialog(oraFrame, message, title, JOptionPane.QUESTION_MESSAGE, null, values, sourceItem);

        //cancelled network fold process
        if (selectedValue == null) {
            return null;
        }
        
        //derive default network name
        if(resultID == null){
	        // selectedValue is compared by reference, which works because the input dialog returns
	        // one of the array elements.
	        String firstNodesetID = selectedValue == sourceItem ? sourceNodeset.getId() : targetNodeset.getId();
	        String secondNodesetID = selectedValue == sourceItem ? targetNodeset.getId() : sourceNodeset.getId();
	        // Example: folding an Agent x Task network by rows gives "Agent x Agent - Shared
	        // Task"; by columns it gives "Task x Task - Shared Agent".
	        String defaultName = firstNodesetID + " x " + firstNodesetID + " - Shared " + secondNodesetID;
	
	        resultID = defaultName;
	        boolean validName = false;
	
	        // Repeats until the id is free or the user cancels; a taken id shows an error and asks
	        // again, starting from the default name.
	        while (!validName) {
	            resultID = JOptionPane.showInputDialog(oraFrame, "<html>Enter a network ID:", defaultName);
	
	            //cancelled selection
	            if (resultID == null) {
	                return null;
	            }
	
	            //check if the network ID already exists
	            Graph existingNetwork = metaMatrix.getGraph(resultID);
	            // Uniqueness is checked only with getGraph on the fold's own meta-matrix.
	            validName = null == existingNetwork;
	
	            //the network ID is already taken, ask again
	            if (!validName) { 
	                String errorMessage = 
	                    "<html>The network ID already exists." + "<br>" +
	                    "Please choose another.";
	                JOptionPane.showMessageDialog(oraFrame, errorMessage, title, JOptionPane.ERROR_MESSAGE);
	            }
	        }
        }

        // true folds over rows (the source class), false over columns (the target class).
        boolean foldRows = selectedValue == sourceItem;

        //fold the network
        Graph foldedNetwork = null;
        this.getOraFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // Runs on the calling thread, so the wait cursor stays for the whole fold.
        foldedNetwork = Algorithms.foldGraph(metaMatrix, currentGraph, foldRows, resultID, foldMethod, metaMatrix);
        this.getOraFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        addEventString("Folded a network in the meta-network: " + metaMatrix.getId());
        return foldedNetwork;
    }

    //Analytical Services Menu Implementation
    public void latentSemanticAnalysisMenu() {
        showLatentSemanticAnalysisDialog();
    }

    /**
     * The dialog is built once. Its input is the selected meta-matrix or network, otherwise the
     * first meta-matrix in the model's series; with nothing loaded the dialog is not shown, though
     * the event is still logged.
     */
    public void showLatentSemanticAnalysisDialog() {
        if (this.latentSemanticAnalysisDialog == null) {
            this.latentSemanticAnalysisDialog = new LatentSemanticAnalysisDialog(this.oraFrame, this.preferencesModel);
        }

        Object currentElement = getDatasetModel().getSelectedMetaMatrixElement();
        if (currentElement instanceof MetaMatrix) {
            //meta-matrix is loaded
            this.latentSemanticAnalysisDialog.setVisible(true, (MetaMatrix) currentElement);
        } else
        if (currentElement instanceof Graph) {
            //graph is selected
            this.latentSemanticAnalysisDialog.setVisible(true, (Graph) currentElement);
        } else {
            //try to get the first meta-matrix loaded in the model
            if (getDatasetModel().getMetaMatrixCount() > 0) {
                this.latentSemanticAnalysisDialog.setVisible(true, getDatasetModel().getMetaMatrixSeries().first());
            }
        }
        addEventString("Opened Latent Semantic Analysis tool.");
    }

    /**
     * Same selection rules as the latent semantic analysis handler.
     */
    public void correspondenceAnalysisMenu() {
        if (this.correspondenceAnalysisDialog == null) {
            this.correspondenceAnalysisDialog = new CorrespondenceAnalysisDialog(this.oraFrame, this.preferencesModel);
        }

        Object currentElement = getDatasetModel().getSelectedMetaMatrixElement();
        if (currentElement instanceof MetaMatrix) {
            //meta-matrix is loaded
            this.correspondenceAnalysisDialog.setVisible(true, (MetaMatrix) currentElement);
        } else
        if (currentElement instanceof Graph) {
            //graph is selected
            this.correspondenceAnalysisDialog.setVisible(true, (Graph) currentElement);
        } else {
            //try to get the first meta-matrix loaded in the model
            if (getDatasetModel().getMetaMatrixCount() > 0) {
                this.correspondenceAnalysisDialog.setVisible(true, getDatasetModel().getMetaMatrixSeries().first());
            }
        }
        addEventString("Opened Correspondence Analysis tool.");
    }

    /**
     * Unlike the other analysis dialogs, this one is always shown: a selected meta-matrix or the
     * single meta-matrix of a selected dynamic network is passed, otherwise null.
     */
    public void orgAheadMenu() {
        if (this.orgAheadDialog == null) {
            this.orgAheadDialog = new OrgAheadDialog(this.oraFrame, this.preferencesModel);
        }

        Object currentElement = getDatasetModel().getSelectedMetaMatrixElement();
        MetaMatrix metaMatrix = null;
        if (currentElement instanceof MetaMatrix) {
            //meta-matrix is loaded
            metaMatrix = (MetaMatrix) currentElement;
        } else
        if (currentElement instanceof DynamicMetaNetwork) {
            DynamicMetaNetwork dmeta = (DynamicMetaNetwork) currentElement;
            metaMatrix = dmeta.getMetaMatrix();
        }
        this.orgAheadDialog.setVisible(true, metaMatrix);
        addEventString("Opened OrgAhead tool.");
    }

    public void gearyMoranAnalysisMenu() {
        showGearyMoranAnalysisDialog();
    }

    /**
     * Same selection rules as the latent semantic analysis handler, with the selection typed as
     * IDynamicMetaNetworkElement.
     */
    public void showGearyMoranAnalysisDialog() {
        if (this.gearyMoranAnalysisDialog == null) {
            this.gearyMoranAnalysisDialog = new GearyMoranAnalysisDialog(this.oraFrame, this.preferencesModel);
        }

        IDynamicMetaNetworkElement currentElement = getDatasetModel().getSelectedMetaMatrixElement();
        if (currentElement instanceof MetaMatrix) {
            //meta-matrix is loaded
            this.gearyMoranAnalysisDialog.setVisible(true, (MetaMatrix) currentElement);
        } else
        if (currentElement instanceof Graph) {
            //graph is selected
            this.gearyMoranAnalysisDialog.setVisible(true, (Graph) currentElement);
        } else {
            //try to get the first meta-matrix loaded in the model
            if (getDatasetModel().getMetaMatrixCount() > 0) {
                this.gearyMoranAnalysisDialog.setVisible(true, getDatasetModel().getMetaMatrixSeries().first());
            }
        }
        addEventString("Opened Geary-Moran Analysis tool.");
    }


    //Data Tools Menu Implementation

    public void loadSelectedIntoMatrixAlgebra() {
        // Passes the selected networks to a new algebra window.
        List<Graph> selectedGraphs = this.getDatasetController().getSelectedGraphList();
        new MatrixAlgebraWindow(oraFrame, selectedGraphs).setVisible(true);
        addEventString("Opened Meta-Network Algebra tool.");
    }

    /**
     * Opens a visualizer over a copy of the parent meta-network built from the selected networks.
     * All selected networks must share one container, checked by reference; the copy is made in a
     * background task and the visualizer is opened in done.
     */
    public void visualizeOnlyTheseNetworks() {
        final List<Graph> selectedGraphList = this.getDatasetController().getSelectedGraphList();
        MetaMatrix commonMetaMatrix = null;
        for(Graph g : selectedGraphList){
            if(commonMetaMatrix == null){
                commonMetaMatrix = g.getContainer();
            } else if (commonMetaMatrix != g.getContainer()){
                JOptionPane.showMessageDialog(this.getOraFrame(), "Graphs are not from the same network", "Graph error", JOptionPane.ERROR_MESSAGE);
                return;
            }
       }

        // The copy runs in doInBackground; done then reads the result through the task's
        // swingworker.
        new UI_SimpleProgressTask<MetaMatrix, Object>(this.getOraFrame(), "Ora is Running", "Running..."){
            @Override
            protected MetaMatrix doInBackground() {
                MetaMatrix realParent;
                MetaMatrix newParent = null;
                try {
                    realParent = selectedGraphList.get(0).getContainer();
                    // getDeepCopy receives the selected networks; the copy then takes over the
                    // parent's dynamic network and file name.
                    newParent = realParent.getDeepCopy(selectedGraphList);
                    newParent.setDynamicMetaMatrix(realParent.getDynamicMetaMatrix());
                    newParent.setFileName(realParent.getFileName());
                } catch (OutOfMemoryError e){
                    e.printStackTrace();
                    // Running out of memory yields null, which done reports as "Could not create a
                    // new MetaNetwork!".
                    return null;
                }
                return newParent;
            }

            @Override
            protected void done() {
                MetaMatrix newParent = null;
                try {
                    newParent = swingworker.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                // A cancelled task shows nothing.
                if (!swingworker.isCancelled()) {
                    if(newParent == null){
                        JOptionPane.showMessageDialog(OraController.this.getOraFrame(), "Could not create a new MetaNetwork!");
                    } else  if (VisualizerFactory.createVisualizer(newParent, null, OraController.this,true, true) == null) {
                        System.gc();
                    }
                }
            }
        }.execute();
        addEventString("Opened Meta-Network Algebra tool.");
    }

    /**
     * The success message appears only when binarizeSelectedGraphs returns true.
     */
    public void binarizeGraphs() {
    	if (this.getDatasetController().binarizeSelectedGraphs()) {
    		JOptionPane.showMessageDialog(this.getOraFrame(), "The binarize completed successfully.", "Binarize Complete", JOptionPane.INFORMATION_MESSAGE);
    	}
    }

    /**
     * The user picks one SymmetrizeMethod constant, the first preselected; cancelling returns null
     * and nothing changes.
     */
    public void symmetrizeGraphs() {
        TransformParameters.SymmetrizeMethod[] options = TransformParameters.SymmetrizeMethod.values();
        Object symmetrizeMethod = JOptionPane.showInputDialog(this.oraFrame,
                        "Symmetrize by Method",
                        "Symmetrize",
                        JOptionPane.INFORMATION_MESSAGE,
                        null, // no custom icon
                        options, // the selectable methods
                        options[0]); // initial selection

        if (symmetrizeMethod != null) {
        	this.getDatasetController().symmetrizeSelectedGraphs((TransformParameters.SymmetrizeMethod)symmetrizeMethod);
        }
    }

    /**
     * The union runs from the dialog's OK listener, wrapped so the busy cursor shows while it
     * runs; exceptions are only printed.
     */
    public void unionGraphs() {
    	final GraphOperationDialog dialog = new GraphOperationDialog();
    	dialog.setTitle("Union Selected Networks");
    	dialog.setOkayButtonText("Union");
    	dialog.addOkayButtonListener(BusyCursor.createListener(this.getOraFrame(), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					getDatasetController().unionSelectedGraphs(dialog.getGraphId(), dialog.getCombineMethod());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
    	}));
    	dialog.run();
    }

	/**
	 * Same as unionGraphs, but the dataset controller intersects the selected networks.
	 */
	public void intersectGraphs() {
    	final GraphOperationDialog dialog = new GraphOperationDialog();
    	dialog.setTitle("Intersect Selected Networks");
    	dialog.setOkayButtonText("Intersect");
    	dialog.addOkayButtonListener(BusyCursor.createListener(this.getOraFrame(), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					getDatasetController().intersectSelectedGraphs(dialog.getGraphId(), dialog.getCombineMethod());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
    	}));
    	dialog.run();
    }

    /**
     * Small dialog asking for a link-weight combine method and an output network id; run lays it
     * out and shows it, and the OK listener reads the two getters.
     */
    private class GraphOperationDialog extends OkayCancelDialog {
        private final JComboBox criteria;
        private final JTextField idTextField;

        /**
         * Defaults: the first CombineEdgeMethod constant and the id "Result Network".
         */
        public GraphOperationDialog() {
            super(oraFrame);
            this.criteria = new JComboBox(Measures.CombineEdgeMethod.values());
            this.idTextField = new JTextField("Result Network");
        }

        public void run() {
            Box vbox = Box.createVerticalBox();

            vbox.add(WindowUtils.alignLeft("Select a method for combining link weights:"));
            vbox.add(Box.createVerticalStrut(3));
            vbox.add(WindowUtils.alignLeft(criteria));

            vbox.add(Box.createVerticalStrut(10));
            vbox.add(WindowUtils.alignLeft("Enter an ID for the output network:"));
            vbox.add(Box.createVerticalStrut(3));
            vbox.add(WindowUtils.alignLeft(idTextField));
            vbox.add(Box.createVerticalStrut(5));

            this.setCenterComponent(vbox);
            this.pack();
            this.setLocationRelativeTo(oraFrame);
            this.setVisible(true);
        }

        public Measures.CombineEdgeMethod getCombineMethod() {
            return (Measures.CombineEdgeMethod)criteria.getSelectedItem();
        }

        public String getGraphId() {
            return idTextField.getText();
        }
    }

	/**
	 * Non-modal dialog: the chosen criterion and value are applied to every selected network when
	 * the button is pressed, then the dialog hides.
	 */
	public void removeEdgesFromSelectedGraphs() {
    	final JDialog dialog = new JDialog(this.getOraFrame(), "Remove Links");
    	dialog.setLocationRelativeTo(oraFrame);
    	
    	JPanel topPanel = new JPanel();
    	
    	final JComboBox criteria = new JComboBox(TransformParameters.DichotomizeCriteria.values());
        final LabeledSpinnerComponent valueControl = new LabeledSpinnerComponent("value:");
        // The spinner starts at 1 within -999999 to 999999, stepping by 1.
        valueControl.setModel(new SpinnerNumberModel(1D, -999999D, 999999D, 1D));
        
        final JButton button = new JButton("Remove Links");
        button.addActionListener(BusyCursor.createListener(this.getOraFrame(),
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                	// The double is narrowed to float, so values beyond float precision are
                	// rounded.
                	getDatasetController().removeEdgesFromSelectedGraphs((TransformParameters.DichotomizeCriteria) criteria.getSelectedItem(), (float) valueControl.getDoubleValue());
                	dialog.setVisible(false);
                }
            }
        ));
        
        topPanel.add(new JLabel("Remove links"));
        topPanel.add(criteria);
        topPanel.add(WindowUtils.alignLeft(valueControl));
		topPanel.add(Box.createHorizontalStrut(5));
		topPanel.add(button);
    	
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(topPanel, BorderLayout.NORTH);
		
		dialog.pack();
        dialog.setLocationRelativeTo(this.getOraFrame());
        dialog.setVisible(true);
    }

	/**
	 * Saves the selected network in the format of the chosen filter. The filter description, not
	 * the suffix, tells DataExport which format to write, and no suffix is added to the path.
	 */
	public void saveGraph() {
        Graph currentGraph = (Graph) this.getDatasetModel().getSelectedMetaMatrixElement();
        if (currentGraph != null) {
			CasosFileChooser oraFileChooser = new CasosFileChooser(this.preferencesModel);
			oraFileChooser.setAcceptAllFileFilterUsed(false);
			oraFileChooser.addChoosableFileFilter(new SaveGraphFilter(".xml", "DyNetML"));
			oraFileChooser.addChoosableFileFilter(new SaveGraphFilter(".##h", "UCINET"));
			oraFileChooser.addChoosableFileFilter(new SaveGraphFilter(".dl", "DL"));
			oraFileChooser.addChoosableFileFilter(new SaveGraphFilter(".csv", "CSV"));

			int status = oraFileChooser.showSaveDialog(oraFrame);
			if (status != JFileChooser.APPROVE_OPTION) {
				return; // user doesn't want to choose a file now
			}

			String sFile = oraFileChooser.getSelectedFile().getAbsolutePath();
			FileFilter choosenFileFilter = oraFileChooser.getFileFilter();
			// The descriptions DyNetML, UCINET, DL and CSV therefore act as format keys.
			DataExport.saveGraph(currentGraph, sFile, choosenFileFilter.getDescription());
            addEventString("Saved the network: " + currentGraph.getId());
        }
	}

    /**
     * Chooser filter keyed by a file suffix; directories always pass so the user can browse into
     * them.
     */
    public static class SaveGraphFilter extends FileFilter {
		String suffix;
        String description;

        public SaveGraphFilter(String suffix, String description) {
           this.suffix = suffix;
           this.description = description;
        }
        public boolean accept(File f) {
           if (f.isDirectory())
              return true;
            // Case-sensitive: "NET.CSV" does not match the suffix ".csv".
            return f.getName().endsWith(suffix);
        }
        @Override
        public String getDescription() {
            return description;
        }
    }

    public PreferencesModel getPreferencesModel() {
        return this.preferencesModel;
    }

    /**
     * Creates the shared chooser on first use.
     */
    public CasosFileChooser getFileChooser() {
        if (this.oraFileChooser == null) {
            this.oraFileChooser = new CasosFileChooser(this.preferencesModel);
        }
        return this.oraFileChooser;
    }

    
    /**
     * For an emulated network, or when a parent meta-matrix is selected, opens the static algebra
     * window; otherwise hands the dynamic network to the dataset controller. Nothing happens
     * without a selected parent dynamic network.
     */
    public void matrixAlgebraMenu() {
        DynamicMetaNetwork dmeta = datasetController.getSelectedParentDynamicMetaMatrix();
        if (dmeta == null) {
            return;
        }

        MetaMatrix metaMatrix = datasetController.getSelectedParentMetaMatrix();
        if (dmeta.isMetaMatrixEmulation() || metaMatrix != null) {
            new MatrixAlgebraWindow(oraFrame).setVisible(true);
        } else{
            getDatasetController().matrixAlgebraDynamicMetaNetwork();
        }

        addEventString("Opened the Matrix Algebra dialog.");
    }
    
    /**
     * Same branching as matrixAlgebraMenu; the static transform window is built once and reused.
     */
    public void transformMetaNetworkMenu() {
        DynamicMetaNetwork dmeta = datasetController.getSelectedParentDynamicMetaMatrix();
        if (dmeta == null) {
            return;
        }

        MetaMatrix metaMatrix = datasetController.getSelectedParentMetaMatrix();
        if (dmeta.isMetaMatrixEmulation() || metaMatrix != null) {
        	if (this.matrixTransformWindow == null) {
        		this.matrixTransformWindow = new MatrixTransformWindow(oraFrame);
        	}
        	this.matrixTransformWindow.setVisible(true);
        } else {
            getDatasetController().transformDynamicMetaNetwork();
        }

        addEventString("Opened the Meta-Network Transform dialog.");
    }

    /**
     * The dialog is reused; each opening reinitializes it with the current keyframe series and
     * preselects the selected parent meta-matrix.
     */
    public void anonymizeMetaNetworkMenu() {
        if (this.anonymizeDialog == null) {
            this.anonymizeDialog = new AnonymizeDialog(this.oraFrame, this.oraFrame.getController());
        }

        this.anonymizeDialog.initialize(getDatasetModel().getKeyframeSeries());
        this.anonymizeDialog.setSelectedMetaMatrix(this.getDatasetController().getSelectedParentMetaMatrix());
        this.anonymizeDialog.setVisible(true);

        addEventString("Opened the Meta-Network Anonymize dialog.");
    }

    /**
     * The status window is reused and displays the selected parent meta-matrix each time it opens.
     */
    public void metaNetworkStatusMenu() {
        if (this.statusWindow == null) {
            this.statusWindow = new GenericStatusWindow<MetaMatrix>(this.oraFrame, this.oraFrame.getController().getPreferencesModel());
        }

        this.statusWindow.displayElement(this.getDatasetController().getSelectedParentMetaMatrix());
        this.statusWindow.setVisible(true);

        addEventString("Opened the Meta-Network Status dialog.");
    }

    //Inferred Link Generation
    public void generateInferredLinksMenu() {
        // Same reuse and initialization pattern as the anonymize dialog.
        if (this.beliefInferenceDialog == null) {
            this.beliefInferenceDialog = new BeliefInferenceDialog(this.oraFrame, this.oraFrame.getController());
        }

        this.beliefInferenceDialog.initialize(getDatasetModel().getKeyframeSeries());
        this.beliefInferenceDialog.setSelectedMetaMatrix(this.getDatasetController().getSelectedParentMetaMatrix());
        this.beliefInferenceDialog.setVisible(true);

        addEventString("Opened the belief inference dialog.");
    }

    //Combine Options
    public void unionMetaNetworksMenu() {
        this.unionMetaNetworks(false);
        addEventString("Opened the Meta-Network Union dialog.");
    }

    /**
     * The tool is reused; the flag selects setUnionSelected or setUnionLoaded before it is shown.
     */
    public void unionMetaNetworks(boolean unionSelected) {
        if (this.metaMatrixUnionTool == null) {
            this.metaMatrixUnionTool = new MetaMatrixUnionTool(this.oraFrame);
        }

        if (unionSelected) {
            this.metaMatrixUnionTool.setUnionSelected();
        } else {
            this.metaMatrixUnionTool.setUnionLoaded();
        }

        this.metaMatrixUnionTool.setVisible(true);
    }

    /**
     * Does nothing without a selected parent meta-matrix; colorGridMenu follows the same rule.
     */
    public void wordCloudMenu() {
    	MetaMatrix metaMatrix = this.getDatasetController().getSelectedParentMetaMatrix();
    	if (metaMatrix != null) {
    		WordCloudFrame.createWordCloud(metaMatrix, this);
    	}
    }

    public void colorGridMenu() {
    	MetaMatrix metaMatrix = this.getDatasetController().getSelectedParentMetaMatrix();
    	if (metaMatrix != null) {
    		ColorGridFrame.createColorGrid(metaMatrix, this);
    	}
    }

    /**
     * Builds a trail set from one network of the selected dynamic network over all its dates, lets
     * the user replace it with a trail set associated with a meta-network, converts the result
     * into a meta-matrix and opens it in the GIS visualizer.
     */
    public void viewTrailsGISMenu() {
        MetaMatrix metaMatrix = null;
        TrailSet trailSet = null;
        DynamicMetaNetwork dnet = this.getDatasetController().getSelectedParentDynamicMetaMatrix();
        if (dnet != null) {
            List<Graph> selectedGraphList = this.getDatasetController().getSelectedGraphList();
            final Graph network;
            // With exactly one selected network it is used directly; otherwise the user picks one,
            // and cancelling ends the method.
            if (selectedGraphList.size() != 1) {
                network = GISDialogs.showChooseNetworkDialog(this.getOraFrame(), dnet);
            } else {
                network = selectedGraphList.get(0);
            }
            if (network == null) {
                return;
            }

            try {

                final DynamicMetaNetwork finalDnet = dnet;
                // The TrailSet is built in doInBackground over every date of the dynamic network;
                // done is empty because the result is read below.
                UI_SimpleProgressTask progressTask = new UI_SimpleProgressTask<TrailSet, Object>(this.getOraFrame(), "Ora is Running", "Running..."){
                    @Override
                    protected TrailSet doInBackground() {
                        return new TrailSet(finalDnet, network, finalDnet.getAllDatesList());
                    }

                    @Override
                    protected void done() {

                    }
                };

                progressTask.execute();
                progressTask.setVisible(true);

                // An exception while building or reading the result, including the
                // IllegalArgumentException caught below, leaves trailSet null and shows the Loom
                // message.
                trailSet = (TrailSet)progressTask.get();

            }
            catch(IllegalArgumentException e){
                e.printStackTrace();
                JOptionPane.showMessageDialog(getOraFrame(),
                        "You must select a network where 'From' nodes have only one connection at a time if you wish to use it in Loom");
            }
            catch(Exception e){
                e.printStackTrace();
                JOptionPane.showMessageDialog(getOraFrame(),
                        "You must select a network where 'From' nodes have only one connection at a time if you wish to use it in Loom");
            }
        }
        // When associations exist, the user must pick one; its stored trail set replaces the one
        // just built, and cancelling ends the method.
        if(!trailSetMap.keySet().isEmpty()) {
            Object option
                    = JOptionPane.showInputDialog(this.oraFrame, "Select a meta-network",
                            "Loom Input Chooser",
                            JOptionPane.INFORMATION_MESSAGE, null,
                            trailSetMap.keySet().toArray(), null);
            if(option == null)
                return;
            metaMatrix = (MetaMatrix) option;
            trailSet = this.getAssociatedTrailSet(metaMatrix);
        }

        //nothing to display without a trail set
        if (trailSet == null) {
            return;
        }

        // The meta-matrix built from the trail set is linked back to the dynamic network the trail
        // set came from.
        metaMatrix = TrailSetToGraph.toMetaMatrixThorough(trailSet, true);
        metaMatrix.setDynamicMetaMatrix(trailSet.getDynamicMetaNetwork());
        // Locations are checked against the meta-matrix that the dynamic network creates for its
        // first date.
        TrailSetToGraph.checkMetaMatrixForProperLocations(metaMatrix, trailSet.getDynamicMetaNetwork().createMetaMatrix(trailSet.getDynamicMetaNetwork().getFirstDate()));
        final MetaMatrix finalMetaMatrix = metaMatrix;

        // The visualizer is created later on the event dispatch thread through invokeLater.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                GISController.GISMode mode = GISController.GISMode.DEFAULT;
                OraGIS.createGISVisualizer(finalMetaMatrix, OraController.this, true, mode);
            }
        });
        this.addEventString("Opened GIS Trails.");
    }

    /**
     * If only a dynamic network is selected, the first selected delta meta-network supplies a date
     * and a meta-matrix is built for it. Then nothing selected opens an empty GIS view, a
     * non-emulated dynamic network without a meta-matrix opens the dynamic view, and otherwise the
     * meta-matrix, or the dynamic network's own meta-matrix, is shown.
     */
    public void geospatialMenu() {
    	GISController.GISMode mode = GISController.GISMode.DEFAULT;
    	DynamicMetaNetwork dmeta = this.getDatasetController().getSelectedParentDynamicMetaMatrix();
    	MetaMatrix metaMatrix = this.getDatasetController().getSelectedParentMetaMatrix();

        if (metaMatrix == null && (dmeta != null)) {
            List<IMetaNetwork> nets = this.getDatasetController().getSelectedMetaNetworkList();
            for (IMetaNetwork n : nets) {
                if (n instanceof DeltaInterfaces.IDeltaMetaNetwork) {
                    metaMatrix = dmeta.createMetaMatrix(n.getDate());
                    break;
                }
            }
        }

    	if (dmeta == null && metaMatrix == null) {
    		OraGIS.createGISVisualizer(this, true, mode);
    	} else if (metaMatrix == null && !dmeta.isMetaMatrixEmulation()) {
    		OraGIS.createGISVisualizer(dmeta, this, true, mode);
    	}
    	else {
	       	if (metaMatrix == null) {
	    		metaMatrix = dmeta.getMetaMatrix();
	    	}
    		OraGIS.createGISVisualizer(metaMatrix, this, true, mode);
    	}
    	this.addEventString("Opened the GIS tool.");
    }

    
    /**
     * Exactly one selected dynamic network goes to loomMenuSingle, which reads the selection again
     * itself; several go to loomMenuMultiple; none does nothing.
     */
    public void viewTrailsMenu(){
        List<DynamicMetaNetwork> dmetaList = datasetModel.getSelectedDynamicMetaMatrixList();
        if (dmetaList.size() == 1) {
            loomMenuSingle();
        }
        else if (dmetaList.size() > 1) {
            loomMenuMultiple(dmetaList);
        }
    }

    /**
     * Asks for one network in the first selected dynamic network, then takes the network with the
     * same id from each selected dynamic network's meta-matrix. At least two matches are needed;
     * their trail set is built in the background and handed to LoomMain.
     */
    public void loomMenuMultiple(List<DynamicMetaNetwork> selectedMetaNetworks) {
        List<Graph> selectedGraphs = new ArrayList<Graph>();
        // See if I can relate all the selectedMetaNetworks to the same graph
        Graph dmetaNet0 = GISDialogs.showChooseNetworkDialog(this.getOraFrame(), selectedMetaNetworks.get(0));
        if (dmetaNet0 == null) {
            return;
        }
        // Networks without a match are skipped, so the count can be below the number of selected
        // networks.
        for(DynamicMetaNetwork dnet: selectedMetaNetworks) {
            MetaMatrix metaMatrix = dnet.getMetaMatrix();
            Graph network = metaMatrix.getGraph(dmetaNet0.getId());
            if (network != null)
                selectedGraphs.add(network);
        }
        // Example: three selected networks of which two contain the chosen id give two graphs,
        // enough to continue; a single match stops here without a message.
        if (selectedGraphs.size() > 1) {
            final List<Graph> finGraphs = new ArrayList<Graph>(selectedGraphs);
            // The trail set object is created here and filled by init inside the background task,
            // so it is the same object passed to LoomMain below.
            final TrailSet correspondingTrailSet = new TrailSet();
            UI_SimpleProgressTask loadTrailThread = new UI_SimpleProgressTask<TrailSet, Object>(this.getOraFrame(), "Ora is Running", "Running..."){
                @Override
                protected TrailSet doInBackground() {
                    correspondingTrailSet.init(finGraphs);
                    return correspondingTrailSet;
                }

                @Override
                protected void done() {

                }
            };

            loadTrailThread.execute();
            loadTrailThread.setVisible(true);

            LoomMain loomMain = new LoomMain(oraFrame);
            if (correspondingTrailSet != null){
                loomMain.setTrailSet(correspondingTrailSet);
                Thread loom = new Thread(loomMain);
                // run is called directly on the Thread object, so LoomMain runs on the calling
                // thread rather than on a new one.
                loom.run();
                this.addEventString("Opened the LOOM tool.");
            }
        }
    }

    /**
     * Same network choice, background TrailSet build and association prompt as viewTrailsGISMenu,
     * but the result opens a LoomFrame.
     */
    public void loomMenuSingle() {
        TrailSet trailSet = null;
        DynamicMetaNetwork dnet = this.getDatasetController().getSelectedParentDynamicMetaMatrix();
        if (dnet != null) {
            List<Graph> selectedGraphList = this.getDatasetController().getSelectedGraphList();
            final Graph network;
            if (selectedGraphList.size() != 1) {
                network = GISDialogs.showChooseNetworkDialog(this.getOraFrame(), dnet);
            } else {
                network = selectedGraphList.get(0);
            }
            if (network == null) {
                return;
            }

            try {

                final DynamicMetaNetwork finalDnet = dnet;
                UI_SimpleProgressTask progressTask = new UI_SimpleProgressTask<TrailSet, Object>(this.getOraFrame(), "Ora is Running", "Running..."){
                    @Override
                    protected TrailSet doInBackground() {
                        return new TrailSet(finalDnet, network, finalDnet.getAllDatesList());
                    }

                    @Override
                    protected void done() {

                    }
                };

                progressTask.execute();
                progressTask.setVisible(true);

                trailSet = (TrailSet)progressTask.get();

            }
            catch(IllegalArgumentException e){
                e.printStackTrace();
                JOptionPane.showMessageDialog(getOraFrame(),
                        "You must select a network where 'From' nodes have only one connection at a time if you wish to use it in Loom");
            }
            catch(Exception e){
                e.printStackTrace();
                JOptionPane.showMessageDialog(getOraFrame(),
                        "You must select a network where 'From' nodes have only one connection at a time if you wish to use it in Loom");
            }
        }
        if(!trailSetMap.keySet().isEmpty()) {
            Object option
                    = JOptionPane.showInputDialog(this.oraFrame, "Select a meta-network",
                            "Loom Input Chooser",
                            JOptionPane.INFORMATION_MESSAGE, null,
                            trailSetMap.keySet().toArray(), null);
            if(option == null)
                return;
            MetaMatrix metaMatrix = (MetaMatrix) option;

            trailSet = this.getAssociatedTrailSet(metaMatrix);
        }

        LoomFrame loomFrame = new LoomFrame(this.oraFrame);
        loomFrame.initDisplay();
        // Without a trail set the frame still opens, showing only its initial display.
        if (trailSet != null) {
            loomFrame.setTrailSet(trailSet);
        }
        loomFrame.setVisible(true);

        this.addEventString("Opened the LOOM tool.");
    }



    
    //Copy Menu Implementation
    public void copyMenu() {
    	// Copy and paste menus only add a log entry.
    	this.addEventString("Copy.");
    }

    public void pasteMenu() {
    	this.addEventString("Paste.");
    }

    /**
     * Dynamic networks and meta-matrices are added to the model as new copies; node classes and
     * networks are created inside metaMatrixIn with the frame passed along. Afterwards
     * metaMatrixIn is added to the model unless its container is already listed.
     */
    public void paste(List<IDynamicMetaNetworkElement> elements, MetaMatrix metaMatrixIn) {
    	if(elements==null || elements.isEmpty()){
    		return;
    	}
    	
    	for(IDynamicMetaNetworkElement element : elements){
    		if(element instanceof DynamicMetaNetwork){
    			datasetModel.add(new DynamicMetaNetwork((DynamicMetaNetwork)element));
    		} else if(element instanceof MetaMatrix){
    			datasetModel.add(new MetaMatrix((MetaMatrix)element));
    		} else if(element instanceof Nodeset){
    			metaMatrixIn.createNodeset((Nodeset)element, this.oraFrame);
    		} else if(element instanceof Graph){
    			metaMatrixIn.createGraph((Graph)element, this.oraFrame);
    		}
    	}
    	
    	// Example: pasting a network into a meta-matrix whose container is a loaded dynamic
    	// network only changes that meta-matrix; otherwise metaMatrixIn is also added to the
    	// model.
    	if(metaMatrixIn != null && !this.getDatasetModel().getDynamicMetaMatrixList().contains(metaMatrixIn.getContainer())){
    		this.getDatasetModel().add(metaMatrixIn);
    	}
    }

    //Preferences Menu Implementation
    public void preferencesMenu() {
        // Built once and reused.
        if(this.preferencesWindow == null){
            this.preferencesWindow = new PreferencesWindow(this.oraFrame, this.preferencesModel);
        }

        this.preferencesWindow.setVisible(true);
        addEventString("Opened the Preferences dialog.");
    }

	public void showAttributeManager() {
		if(this.attributeManagerWindow == null){
			this.attributeManagerWindow = new AttributeManagerWindow(this);
		}

		this.attributeManagerWindow.setVisible(true);

        addEventString("Opened the Attribute Manager dialog.");
	}

    /**
     * Looks up by the meta-matrix key and returns null when none was associated.
     */
    public TrailSet getAssociatedTrailSet(MetaMatrix mm){
        return this.trailSetMap.get(mm);
    }
    /**
     * A later call for the same meta-matrix replaces its trail set; these entries feed the chooser
     * in the Loom and GIS trail menus.
     */
    public void associateTrailSet(MetaMatrix mm, TrailSet ts){
        this.trailSetMap.put(mm, ts);
    }

    public void reportSelectionWizardMenu() {
        ReportSelectionWizardDialog rs = new ReportSelectionWizardDialog(this.oraFrame, this.getPreferencesModel());
        rs.setVisible(true);
    }

    public void systemMonitorMenu() {
        this.oraFrame.showMemoryMonitor();
        addEventString("Opened the System Monitor dialog.");
    }

    public void addAttributeMenu() {
        this.oraFrame.getDatasetViewPanel().getToolPanel().getNodesetEditorPanel().addNodeProperty();
        addEventString("Opened the Add Node Attribute dialog.");
    }

    public void removeSelectedNodeClassMenu() {
        datasetController.removeSelectedNodesets(true);
        addEventString("Opened the Remove Node Class dialog.");
    }

    public void addNewNodeClassMenu() {
    	this.datasetController.addNewNodeset();
    	addEventString("Opened the Add New Node Class dialog.");
    }

    public void setDiagonalMenu() {
        this.oraFrame.getDatasetViewPanel().getToolPanel().getGraphEditorPanel().setDiagonalWithUserPrompt();
        addEventString("Opened the Set Diagonal dialog.");
    }

    public void removeSelectedNetworkMenu() {
        datasetController.removeSelectedGraphs(true);
        addEventString("Opened the Remove Networks dialog.");
    }

    public void addNewNetworkMenu() {
    	this.datasetController.addNewGraph();
    	addEventString("Opened the Add New Network dialog.");
    }



    /**
     * Compares os.name exactly with "Linux" and "Mac OS X"; any other value, including other Unix
     * names, runs the tool.
     */
    public void nearTermAnalysisMenu() {
        if(!System.getProperty("os.name").equals("Linux") &&
                !System.getProperty("os.name").equals("Mac OS X")){
            showNearTermAnalysisWindow();
        } else {
            JOptionPane.showMessageDialog(oraFrame,
                "The Near-Term analysis tool is not supported on Linux or Mac at this time.",
                "Unsupported Feature", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Same platform check and same message text as the near-term analysis menu.
     */
    public void eventInfluenceDiagramMenu() {
        if(!System.getProperty("os.name").equals("Linux") &&
                !System.getProperty("os.name").equals("Mac OS X")){
            showEventInfluenceDiagram();
        } else {
            JOptionPane.showMessageDialog(oraFrame,
                "The Near-Term analysis tool is not supported on Linux or Mac at this time.",
                "Unsupported Feature", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void caesarFileGeneratorMenu() {
        showCaesarFileGenerator();
    }

    public void restoreDefaultViewMenu() {
        this.oraFrame.setDefaultLayout();
    }

    public CustomReportsModel getCustomReportsModel() {
    	return this.customReportsModel;
    }
    
    /**
     * The list is created on the first add, so getVisualizerList returns null until then.
     */
    public void addVisualizer(VisualizerController vc) {
        if (this.visualizerControllers == null) {
            this.visualizerControllers = new ArrayList<VisualizerController>();
        }
        this.visualizerControllers.add(vc);
    }
    
    public List<VisualizerController> getVisualizerList() {
        return this.visualizerControllers;
    }

    public void removeVisualizer(VisualizerController vc) {
        if (this.visualizerControllers != null) {
            this.visualizerControllers.remove(vc);
        }
    }
    
    /**
     * Applies the font to each open visualizer frame and refreshes its component tree so the
     * change shows at once.
     */
    public void setVisualizerFont(Font font) {
        if (this.visualizerControllers == null) {
            return;
        }
        for (VisualizerController vc : this.visualizerControllers) {
            vc.getFrame().setFont(font);
            SwingUtilities.updateComponentTreeUI(vc.getFrame());
        }
    }
    
    /**
     * The index refers to the order in which visualizers were added; removing one shifts later
     * entries down.
     */
    public void loadSelectedIntoVisualizer(int selectedVisualizerIndex) {
        List<MetaMatrix> selectedMetaMatrixList = this.getDatasetModel().getSelectedMetaMatrixList();
        this.visualizerControllers.get(selectedVisualizerIndex).loadIntoThisVisualizer(selectedMetaMatrixList);
    }

    /**
     * The importer dialog is parented on the frame's owner and starts from the selected
     * meta-matrices.
     */
    public void createDynamicMetaMatrix() {
        DynamicMetaNetworkImporterDialog mVis = new DynamicMetaNetworkImporterDialog(this.oraFrame.getOwner(), this);
        mVis.initialize(this.getDatasetModel().getSelectedMetaMatrixList());
        mVis.setVisible(true);
    }

    /**
     * Flips the stored flag; getPreferenceValue supplies the default when nothing is stored yet.
     */
    public void measuresOnlyFastMenu() {
        //toggle the selection bit
        boolean selected = !(Boolean)this.getPreferenceValue(OraConstants.Preference.MEASURES_ONLY_FAST);
        this.setMeasuresOnlyFast(selected);
    }

    /**
     * Turning on deselects every measure, then reselects those whose computation time is "fast",
     * ignoring case; turning off selects every measure. The menu check mark and the stored
     * preference then follow the new state.
     */
    public void setMeasuresOnlyFast(boolean selected) {
        //update measure manager
        if (selected) {
            //disable all measures
            measureManagerModel.getKeySetModel().setAllItemsSelected(false);

            //add individual measures that are "FAST"
            for (KeySetMeasureItem keySetItem : measureManagerModel.getKeySetModel().getKeySetItems()) {
                // Items are matched on the COMPUTATION_TIME property text only.
                if (keySetItem.getPropertyValue(KeySetMeasureItem.COMPUTATION_TIME).equalsIgnoreCase("fast")) {
                    keySetItem.setSelected(selected);
                }
            }
        } else {
            //re-enable all measures
            measureManagerModel.getKeySetModel().setAllItemsSelected(true);
        }

        //set menu item
        oraFrame.getMenuManager().getMenuActionMap().getAction(OraConstants.Preference.MEASURES_ONLY_FAST.getKey()).setSelected(selected);

        //save to preferences
        setPreferenceValue(OraConstants.Preference.MEASURES_ONLY_FAST, selected);
    }

    public void measuresNoSlowMenu() {
        //toggle the selection bit
        boolean selected = !(Boolean)this.getPreferenceValue(OraConstants.Preference.MEASURES_NO_SLOW);
        this.setMeasuresNoSlow(selected);
    }

    /**
     * Turning on deselects measures whose computation time is "slow", ignoring case; turning off
     * reselects nothing, so those measures stay deselected until changed elsewhere.
     */
    public void setMeasuresNoSlow(boolean selected) {
        //update measure manager
        if (selected) {
            //remove the "SLOW" measures
            for (KeySetMeasureItem keySetItem : measureManagerModel.getKeySetModel().getKeySetItems()) {
                if (keySetItem.getPropertyValue(KeySetMeasureItem.COMPUTATION_TIME).equalsIgnoreCase("slow")) {
                    keySetItem.setSelected(false);
                }
            }
        }

        //set menu item
        oraFrame.getMenuManager().getMenuActionMap().getAction(OraConstants.Preference.MEASURES_NO_SLOW.getKey()).setSelected(selected);

        //save to preferences
        setPreferenceValue(OraConstants.Preference.MEASURES_NO_SLOW, selected);
    }

    //Preferences Implementation
    public boolean setPreferenceValue(OraConstants.IPreference p, Object value) {
        // Validates the value against the preference's declared type and stores it through the
        // matching typed setter; returns false for a value of the wrong type or a type other than
        // String, Boolean, Integer and Color.
        String key = p.getKey();
        Class type = p.getType();

        //verify the class type of the value object
        try {
            // Class.cast throws for a non-null value of another type; a null value passes this
            // check.
            type.cast(value);
        } catch (Exception e) {
            trace.out("Preference value for " + p.getKey() + " is not of the correct type: " + p.getClass());
            return false;
        }

        //set the preference value
        if (type == String.class) {
            getPreferencesModel().setStringValue(key, (String)value);
        } else
        if (type == Boolean.class) {
            getPreferencesModel().setBooleanValue(key, (Boolean)value);
        } else
        if (type == Integer.class) {
            getPreferencesModel().setIntegerValue(key, (Integer)value);
        } else
        if (type == Color.class) {
            getPreferencesModel().setColorValue(key, (Color)value);
        } else {
            trace.out("Unrecognized preference value type for " + p.getKey() + ": " + p.getClass());
            return false;
        }

        return true;
    }

    /**
     * Reads through the typed getter for the preference's declared type and falls back to its
     * default when nothing is stored. The unchecked cast lets callers choose T, so a mismatch
     * surfaces only where the result is used.
     */
    public <T> T getPreferenceValue(OraConstants.IPreference p) {
        String key = p.getKey();
        Class type = p.getType();
        T value = null;

        //get the preference value
        if (type == String.class) {
            value = (T)getPreferencesModel().getStringValue(key);
        } else
        if (type == Boolean.class) {
            value = (T)getPreferencesModel().getBooleanValue(key);
        } else
        if (type == Integer.class) {
            value = (T)getPreferencesModel().getIntegerValue(key);
        } else
        if (type == Color.class) {
            value = (T)getPreferencesModel().getColorValue(key);
        } else {
            trace.out("Unrecognized preference value type for " + p.getKey() + ": " + p.getClass());
            return null;
        }

        // Example: a Boolean preference that was never stored returns its declared default.
        if (value == null) {
            value = (T)p.getDefaultValue();
        }

        return value;
    }

    public BatchModeController getBatchModeController() {
        return batchModeController;
    }
}
