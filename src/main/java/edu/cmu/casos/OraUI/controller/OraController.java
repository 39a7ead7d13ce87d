/*
 * Routes the main window's menu commands to the tools they open. Most public methods read the
 * current selection from the dataset model or dataset controller, open or reuse a dialog or
 * window, and then log the action through addEventString. The object holds shared state: the
 * dataset model and controller, the preferences model, the measure and report models, dialogs
 * created on first use and reused afterwards, a map of trail sets, and a list of open visualizers.
 * The constructor applies the look and feel before any frame exists, and setOraFrame must be
 * called before any menu method that uses oraFrame. Meta-networks are saved through saveFile as
 * DyNetML or KML, and a workspace file is a plain text list of file paths.
 */
package edu.cmu.casos.OraUI.controller;

import com.jidesoft.plaf.LookAndFeelFactory;

import edu.cmu.casos.OraUI.Charts.controller.ChartController;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components.ChangeListManagerDialog;
import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerDialog;
import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.OraUI.NetworkDistanceOverTime.NetworkDistanceOverTimeWindow;
import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.OraFileFormats;
import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.OverTimeWindow.OverTimeWindow;
import edu.cmu.casos.OraUI.ReportsManager.CustomReportsModel;
import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.exportdatawizard.controller.DataExportController;
import edu.cmu.casos.OraUI.exportdatawizard.view.DataExportDialog;
import edu.cmu.casos.OraUI.importdatawizard.ImportWizardDialog;
import edu.cmu.casos.OraUI.importdatawizard.dynamic.DynamicMetaNetworkImporterDialog;
import edu.cmu.casos.OraUI.mainview.AttributeManagerWindow;
import edu.cmu.casos.OraUI.mainview.AttributePartitionDialog;
import edu.cmu.casos.OraUI.mainview.CreateMetaNetworkDialog;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.view.ImportCasosDatabaseDialog;
import edu.cmu.casos.OraUI.mainview.DyadMeasuresDialog;
import edu.cmu.casos.OraUI.mainview.ExitDialog;
import edu.cmu.casos.OraUI.mainview.FoldNetworkDialog;
import edu.cmu.casos.OraUI.mainview.GISHelperDialog;
import edu.cmu.casos.OraUI.mainview.GenericStatusWindow;
import edu.cmu.casos.OraUI.mainview.MatrixAlgebraDialog;
import edu.cmu.casos.OraUI.mainview.MetaMatrixTransformDialog;
import edu.cmu.casos.OraUI.mainview.MetaMatrixUnionDialog;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.OraUI.mainview.RandomGraphDialog;
import edu.cmu.casos.OraUI.mainview.SearchNodesDialog;
import edu.cmu.casos.OraUI.mainview.TextAnalysisCleanDialog;
import edu.cmu.casos.OraUI.mainview.UserActionLog;
import edu.cmu.casos.OraUI.mainview.algebraTool.MatrixAlgebraController;
import edu.cmu.casos.OraUI.mainview.anonymizeTool.AnonymizeDialog;
import edu.cmu.casos.OraUI.mainview.batchmode.BatchModeController;
import edu.cmu.casos.OraUI.mainview.colorGrid.ColorGridFrame;
import edu.cmu.casos.OraUI.mainview.datasets.DatasetController;
import edu.cmu.casos.OraUI.mainview.datasets.DatasetModel;
import edu.cmu.casos.OraUI.mainview.inferenceTool.BeliefInferenceDialog;
import edu.cmu.casos.OraUI.mainview.topicAnalysis.TopicAnalysisDialog;
import edu.cmu.casos.OraUI.preferences.PreferencesWindow;
import edu.cmu.casos.OraUI.reportselectionwizard.ReportSelectionWizardDialog;
import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.Utils.CasosAboutWindow;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.HelpManager;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.automap.ChangeListController;
import edu.cmu.casos.automap.ChangeListManager;
import edu.cmu.casos.caesar.ConvertToCeasarIII;
import edu.cmu.casos.construct.OraConstructAdapter;
import edu.cmu.casos.metamatrix.DynamicMetaMatrixWriter;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.drilldown.DrillDownController;
import edu.cmu.casos.drilldowndynamic.DynamicDrillDownDialog;
import edu.cmu.casos.eventinfluencenetwork.gui.MainDialog;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.OraGIS;
import edu.cmu.casos.gis.dialogs.GISDialogs;
import edu.cmu.casos.gis.util.KMLWriter;
import edu.cmu.casos.loom.LoomMain;
import edu.cmu.casos.loom.convert.TrailSetToGraph;
import edu.cmu.casos.loom.gui.view.LoomFrame;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.MetaMatrixWriter;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDeltaMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;
import edu.cmu.casos.metamatrix.parsers.EmailParser;
import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.minivisualizers.HexagonalNetworkViewer.HexagonalNetworkDialog;
import edu.cmu.casos.minivisualizers.NetworkBoxDialog;
import edu.cmu.casos.minivisualizers.RegionViewer.RegionViewer;
import edu.cmu.casos.neartermanalysis.main.OraConstruct;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.DataExport;
import edu.cmu.casos.oradll.GraphGeneration;
import edu.cmu.casos.oradll.Measures;
import edu.cmu.casos.ora.gui.mainview.CorrespondenceAnalysisDialog;
import edu.cmu.casos.ora.gui.mainview.GearyMoranAnalysisDialog;
import edu.cmu.casos.ora.gui.mainview.GenerateGraphDialog;
import edu.cmu.casos.ora.gui.mainview.MicroSimCreateAndAnalyzeDialog;
import edu.cmu.casos.ora.gui.mainview.VectorMapWindow;
import edu.cmu.casos.orgahead.controller.OrgAheadController;
import edu.cmu.casos.orgahead.gui.DynadsWorkflowDialog;
import edu.cmu.casos.orgahead.gui.OrgAheadDialog;
import edu.cmu.casos.parser.ora.Utils.trace;
import edu.cmu.casos.parser.view.PMainFrame;
import edu.cmu.casos.parser.view.ParserFrame;
import edu.cmu.casos.t2n.T2NTextAnalysisController;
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
import java.awt.Component;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.Box;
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
import javax.swing.filechooser.FileFilter;

import org.jfree.ui.FontChooserDialog;

import src.ConstructUI;

/**
 * Represents the controller to the OraUI.
 */

public class OraController {

    /**
     * Main window used as the owner of dialogs and choosers. The constructor does not set it; it
     * arrives later through setOraFrame. Any method that dereferences it, which includes most menu
     * commands, must therefore run after that call.
     */
    private OraFrame oraFrame;
    /**
     * Created when the controller is built. The same instance is returned by getChangeListManager,
     * passed to the change list dialog, and read again when a change list is applied, so all three
     * see one change list.
     */
    private final ChangeListManager changeListManger = new ChangeListManager();
    /**
     * Built on the first changeListManagerMenu call and reused after that, which means its apply
     * listener is registered only once.
     */
    private ChangeListManagerDialog changeListManagerDialog;
    /**
     * Set only when the constructor receives a non-null preferences file name. Otherwise it stays
     * null, and so do getMeasureManagerModel and the measure toggles that depend on it.
     */
    private MeasureManagerModel measureManagerModel;
    private MeasureManagerDialog measureManagerDialog;
    private final HelpManager helpManager = new HelpManager();
	private PreferencesWindow preferencesWindow;
    private AttributeManagerWindow attributeManagerWindow;
    private final UserActionLog userActionLog;
    private MicroSimCreateAndAnalyzeDialog microSimDialog;
    /**
     * Built on the first metaNetworkStatusMenu call. Every later call shows it again with the
     * current selection.
     */
    private GenericStatusWindow<MetaMatrix> statusWindow;
    private CreateMetaNetworkDialog createMetaNetworkDialog;
    private CorrespondenceAnalysisDialog correspondenceAnalysisDialog;
    private GearyMoranAnalysisDialog gearyMoranAnalysisDialog;
    private OrgAheadDialog orgAheadDialog;
    /**
     * Holds the loaded meta-networks and the current selection. It is final and is shared with
     * datasetController and with the GUI controller copy that getOraGuiController builds.
     */
    private final DatasetModel datasetModel;
    private final DatasetController datasetController;
    private final PreferencesModel preferencesModel;
    /**
     * Null when the controller is constructed without a preferences file name, in the same way as
     * measureManagerModel and customReportsModel.
     */
    private OraMeasuresModel oraMeasuresModel;
    private CustomReportsModel customReportsModel;
    /**
     * The chooser and its DyNetML importer accessory are created together in getFileChooser. After
     * any call to getFileChooser, both fields are non-null.
     */
    private CasosFileChooser oraFileChooser;
    private CasosFileChooser.GraphImporterFilterPanel oraFileChooserDynetmlAccessory;
    /**
     * Runs the directory-based text tools, selected by a DirectoryMonitorManager.Key.
     */
    private final DirectoryMonitorManager directoryMonitorManager;
    private MetaMatrixTransformDialog transformDialog;
    private MatrixAlgebraDialog matrixAlgebraDialog;
    private ImportCasosDatabaseDialog casosDatabaseDialog;
    private SphereOfInfluenceDialog sphereOfInfluenceDialog;
    private PathFinderDialog pathFinderDialog;
    private OraKeySetDialog keySetDialog;
    private MetaMatrixUnionDialog metaMatrixUnionDialog;
    private GenerateReportsDialog generateResultsDialog;
    /**
     * Stays null until the first addVisualizer call. Until then getVisualizerList returns null,
     * while removeVisualizer and setVisualizerFont check for null and do nothing.
     */
    private List<VisualizerController> visualizerControllers;
    private TextAnalysisCleanDialog textAnalysisCleanDialog;
    private AnonymizeDialog anonymizeDialog;
    private BeliefInferenceDialog beliefInferenceDialog;
    /**
     * Trail sets stored by associateTrailSet and looked up by meta-matrix. When the map has
     * entries, the Loom and old GIS trail menus ask the user to pick one of its keys, and that
     * choice overrides the trail set they built themselves.
     */
    private final HashMap<MetaMatrix, TrailSet> trailSetMap = new HashMap<>();
    private TopicAnalysisDialog topicAnalysisDialog;
    private ImportWizardDialog importWizardDialog;
    private DataExportDialog dataExportDialog;
    /**
     * Field initializers run before the constructor body, so the batch controller receives this
     * controller before the preferences model and the dataset model are assigned.
     */
    private BatchModeController batchModeController = new BatchModeController(this);
    private SearchNodesDialog searchNodesDialog;
    /**
     * Built on the first getOraGuiController call. Every call then refreshes it with this window's
     * networks and selection.
     */
    private edu.cmu.casos.ora.gui.controller.OraController oraGuiController;

    public OraController(String preferencesFileName)
    {
        // The preferences are loaded first because setLookAndFeel reads LOOK_AND_FEEL through
        // getPreferenceValue, and that method goes through preferencesModel.
        preferencesModel = new PreferencesModel(preferencesFileName);
        // This call must be invoked before constructing the first frame
        setLookAndFeel();
        // With a null file name, the measures model, the measure manager model and the custom
        // reports model are all left null, and their getters return null.
        if (preferencesFileName != null) {
            // The measure manager model and the custom reports model are both built on this
            // measures model, so it has to be created first.
            this.oraMeasuresModel = new OraMeasuresModel(OraConstants.getMeasuresFileLocation(), preferencesModel);
            this.measureManagerModel = new MeasureManagerModel(this.oraMeasuresModel,false);
            this.customReportsModel = new CustomReportsModel(oraMeasuresModel);
        }
        // The model is created before the controller because the controller's constructor takes
        // the model.
        datasetModel = new DatasetModel();
        datasetController = new DatasetController(this, datasetModel);
        userActionLog = new UserActionLog(this);
        // Sets one icon image that is shared by all CasosFrame windows created after this point.
        CasosFrame.setSharedIconImage(Toolkit.getDefaultToolkit().getImage(OraConstants.IMAGE_FOLDER+"/OraFrameIcon.gif"));
        // Tooltips appear after 200 ms and stay visible for 10,000 ms, that is, 10 seconds. The
        // setting is global for the whole application.
        ToolTipManager.sharedInstance().setInitialDelay(200);
        ToolTipManager.sharedInstance().setDismissDelay(10000);
        // Fonts copied into the user font folder by loadCustomFontMenu in earlier sessions are
        // registered here, so they can be chosen again at startup.
        loadCustomFonts();
        directoryMonitorManager = new DirectoryMonitorManager(this);
    }

    /** Registers the TrueType fonts stored in the user's Ora font directory. */
    private void loadCustomFonts() {
        // This is the same folder that loadCustomFontMenu copies fonts into, so the two paths must
        // stay identical.
        String fontDirectory  = OraConstants.USER_HOME_DIRECTORY+ File.separator+"Ora Fonts";
        File dir = new File(fontDirectory);
        // filter to list the TrueType font files within the font directory
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                // The test ignores case and looks for the letters "ttf" without a dot. For
                // example, "Sans.TTF" and "sans.ttf" both pass, and so would a name ending in
                // "xttf".
                return s.toLowerCase().endsWith("ttf");
            }
        };
        // listFiles returns null when the folder does not exist or is not a directory. In that
        // case no fonts are loaded and startup goes on.
        File[] files = dir.listFiles(filter);
        if(files==null) {
            return;
        }
        for(int i=0;i<files.length;i++) {
            File file = files[i];
            // Each file is registered on its own. A file that cannot be read or parsed is skipped,
            // and the remaining files are still tried.
            try {
                Font customFont = Font.createFont(Font.TRUETYPE_FONT, file);
                GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(customFont);
            } catch (FontFormatException e) {
                // failed to load font
            } catch (IOException e) {
                // failed to load font
            }
        }
    }

    private void setLookAndFeel() {
        try {
            // The stored value is the class name of a look and feel. If none is stored and the
            // preference has no default, the native look and feel is used instead.
            Object laf = getPreferenceValue(OraConstants.Preference.LOOK_AND_FEEL);
            if (laf != null) {
                UIManager.setLookAndFeel((String) laf);
            }
            else {
                WindowUtils.setNativeLookAndFeel();
            }
            // The JIDE extension is installed after the base look and feel, so it builds on
            // whichever one was chosen above.
            LookAndFeelFactory.installJideExtension(LookAndFeelFactory.VSNET_STYLE_WITHOUT_MENU);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeSelectedMetaNetworkMenu() {
        getDatasetController().removeSelectedMetaNetworks(true);
        addEventString("Removed selected meta-networks.");
    }

    public void loadCustomFontMenu() {
        // This is the shared chooser. The reset filters and the multi-selection setting stay on it
        // after this method returns; openMetaNetworkMenu resets the filters again when it runs.
        getFileChooser().resetChoosableFileFilters();
        getFileChooser().setMultiSelectionEnabled(true);
        int returnval = getFileChooser().showOpenDialog(oraFrame);
        if(returnval == JFileChooser.APPROVE_OPTION) {
            File[] files = getFileChooser().getSelectedFiles();
            int count = 0;
            for(int i=0; i<files.length; i++) {
                File file = files[i];
                // For each chosen file, the font is registered for this session first and counted,
                // and then it is copied into the user font folder so loadCustomFonts finds it at
                // the next start.
                try {
                    Font customFont = Font.createFont(Font.TRUETYPE_FONT, file);
                    GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(customFont);
                    count++;

                    // Add the file to the Ora Font repository so it can be loaded again the
                    // next time we go up.
                    String fontDirectory = OraConstants.USER_HOME_DIRECTORY+ File.separator+"Ora Fonts";
                    String name = file.getName();
                    File dir = new File(fontDirectory);
                    // mkdir creates only the last folder level and its result is ignored. If the
                    // folder already exists, nothing changes.
                    dir.mkdir();
                    String newLocation = fontDirectory +File.separator+name;
                    File newFile = new File(newLocation);
                    // The font has already been counted before the copy. A copy failure is
                    // printed, but the font stays loaded for this session.
                    try{
                        org.apache.commons.io.FileUtils.copyFile(file, newFile);
                    }catch(IOException ioe){
                        ioe.printStackTrace();
                    }
                } catch (FontFormatException e){
                    System.out.println(stackTraceToString(e));
                } catch (IOException e){
                    System.out.println(stackTraceToString(e));
                }
            }

            // The count covers only fonts that registered. For example, three selected files of
            // which one is not a font give the message "2 fonts were loaded."
            if(count > 0)    {
                JOptionPane.showMessageDialog(getOraFrame(), count+" fonts were loaded.  Use the Change Font option to switch to a new font.");
            }
            else    {
                JOptionPane.showMessageDialog(getOraFrame(), "No fonts were able to be loaded.  Check the filetypes and try again.");
            }
        }
    }

    /** A utility function that returns a stack trace from an exeception .  This should be put into some utility class */
    public String stackTraceToString(Throwable e) {
        // Builds the printStackTrace text in memory and returns it. The text is produced before
        // the finally block runs, so closing the writers does not change the result.
        // StringWriter.close declares IOException, and it is caught and ignored here.
        StringWriter sw = null;
        PrintWriter pw = null;
        try
        {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            return sw.toString();
        } finally
        {
            // release resources
            try
            {
                if (pw!=null)
                    pw.close();
                if (sw!=null)
                    sw.close();
            } catch (IOException ex)
            {
            }
        }
    }

    public void changeFontMenu() {

        // The dialog is modal, so setVisible blocks until the user closes it. It opens with the
        // main frame's current font selected.
        FontChooserDialog fontChooser = new FontChooserDialog(oraFrame, "Font Selector", true, oraFrame.getFont());
        fontChooser.setSize(400,500);
        fontChooser.setLocationRelativeTo(oraFrame);
        fontChooser.setVisible(true);

        if(!fontChooser.isCancelled())
        {
            Font newFont = fontChooser.getSelectedFont();
            // The yes or no answer only decides the boolean passed to setDisplayFont. The chosen
            // font is applied in both cases.
            int confirmed = JOptionPane.showConfirmDialog(oraFrame, "Would you like to make this your default font?", "Default Font", JOptionPane.YES_NO_OPTION);
            if(confirmed == JOptionPane.YES_OPTION) {
                oraFrame.setDisplayFont(newFont, true);
            }
            else {
                oraFrame.setDisplayFont(newFont, false);
            }
        }
    }

    public void addNewMetaNetworkMenu() {
        // Creates an empty meta-network with the fixed id "New Meta-Network" through the dataset
        // controller, which adds it to the model.
        getDatasetController().createMetaMatrix("New Meta-Network");
        addEventString("Create a new meta-network.");
    }

    public void automapMenu() {
        // The automap, pile sort and CEMap menus all go through the same directory monitor manager
        // and differ only in the key they pass.
        directoryMonitorManager.run(DirectoryMonitorManager.Key.AUTOMAP);
    }

    public void pileSortMenu() {
        directoryMonitorManager.run(DirectoryMonitorManager.Key.PILESORT);
    }

    public void t2nMenu() {
        // A new text analysis controller is built on each call and starts processing at once.
        new T2NTextAnalysisController(this).processText();
    }

    public void cemapMenu() {
        directoryMonitorManager.run(DirectoryMonitorManager.Key.CEMAP);
    }

    public void loadIntoVisualizer(){
        List<MetaMatrix> list = getDatasetModel().getSelectedMetaMatrixList();
        // The visualizer belongs to the GUI controller copy, so its owner frame is that
        // controller's hidden frame and not oraFrame. The list is this window's selected
        // meta-matrices.
        MultipleMetaDisplay multipleMetaDisplay = new MultipleMetaDisplay(getOraGuiController().getOraFrame(), getOraGuiController(), list);
        multipleMetaDisplay.setVisible(true);

    }

    /** V1 parser launch function */
    public void cemapParserV1Menu()
    {
        EmailParser parser = new EmailParser(this);
        ParserFrame frame   = new ParserFrame(parser);
    }

    /** V2 parser launch function */
    public void cemapParserMenu()
    {
        EmailParser parser = new EmailParser(this);
        PMainFrame frame   = new PMainFrame(parser);
    }

    public void attributePartitionToolMenu() {
        new AttributePartitionDialog(this).setVisible(true);
    }

    public void measuresManagerMenu() {
        getMeasureManagerDialog().setVisible(true);
        addEventString("Opened the Measures Manager.");
    }

    public void generateReportsMenu()
    {
        // Opens the report dialog without a preselected report.
        generateReportsMenu(null);
    }

    public void generateReportsMenu(OraReport report)
    {
        // Launch the generate results window
        if (generateResultsDialog == null)
            generateResultsDialog = new GenerateReportsDialog(oraFrame);
        generateResultsDialog.init(report);
        addEventString("Opened the Generate Reports dialog.");
    }

    public void sphereOfInfluenceMenu() {
        // A new dialog is created each time and replaces any earlier one in the field. Only the
        // newest one stays referenced.
        sphereOfInfluenceDialog = new SphereOfInfluenceDialog(getOraGuiController().getOraFrame(), getPreferencesModel());
        this.sphereOfInfluenceDialog.setVisible(true);
        addEventString("Opened the Sphere of Influence visualization tool.");
    }

    public void keySetSelectorMenu()
    {
        // Like the sphere of influence dialog, a new key set dialog is built on each call.
        keySetDialog = new OraKeySetDialog(getOraGuiController().getOraFrame());
        keySetDialog.setVisible(true);
        addEventString("Opened the Key Set Selector visualization tool.");
    }

    public void blankVisualizationMenu()
    {
        // Creates an empty meta-network, opens a visualizer on it, and switches that visualizer to
        // designer mode so the user can draw nodes and links from scratch.
        MetaMatrix metaMatrix = getDatasetController().createMetaMatrix("New Meta-Network");
        VisualizerController controller = visualizeMetaMatrix(metaMatrix, true);
        controller.designerMenu();
    }

    public void pathFinderMenu(){
        pathFinderDialog = new PathFinderDialog(getOraGuiController().getOraFrame(), getPreferencesModel());
        pathFinderDialog.setVisible(true);
        addEventString("Opened the Path Finder visualization tool.");
    }
    
    public void scenesMenu()
    {

        // The network is chosen in this order: first the first selected dynamic meta-network,
        // otherwise the dynamic network of the first selected meta-matrix. When nothing is
        // selected, no dialog opens.
        DynamicMetaNetwork selectedDynamicMetaMatrix = null;
        List<DynamicMetaNetwork> metaNetworkList = getDatasetModel().getSelectedDynamicMetaMatrixList();
        if (metaNetworkList.size() > 0) {
            selectedDynamicMetaMatrix = metaNetworkList.get(0);
        }
        else {
            List<MetaMatrix> metaMatrxList = getDatasetModel().getSelectedMetaMatrixList();
            if (metaMatrxList.size() > 0) {
                selectedDynamicMetaMatrix = metaMatrxList.get(0).getDynamicMetaMatrix();
            }
        }

        if (selectedDynamicMetaMatrix != null) {
            SceneSelectorOraDialog dialog = new SceneSelectorOraDialog(getOraGuiController().getOraFrame(),selectedDynamicMetaMatrix);
            dialog.setVisible(true);
        }

    }


    public void visualizer3DMenu()
    {
        // Determine which meta network to use to load into the visualizer
        MetaMatrix metaMatrix = getDatasetController().getSelectedParentMetaMatrix();
        DynamicMetaNetwork dynamicMetaMatrix = getDatasetController().getSelectedParentDynamicMetaMatrix();
        if (dynamicMetaMatrix != null && !dynamicMetaMatrix.isMetaMatrixEmulation())
        {
            // Use the keyframe at the first date of the dynamic meta-network
            metaMatrix = dynamicMetaMatrix.getKeyframeMetaNetwork(dynamicMetaMatrix.getFirstDate());
        }

        VisualizerController visualizerController = null;

		if (metaMatrix != null)
		{
            // Builds an empty 2-D visualizer first. The 3-D frame is then started on top of it and
            // takes over its window.
            visualizerController = VisualizerFactory.createEmptyVisualizer(metaMatrix, null,getOraGuiController(),true,false, true, null);
            if (visualizerController == null)
            {
                System.gc();
            }
            ThreeDeeFrame threeDeeFrame = ThreeDeeFrame.startUp3D(visualizerController);
            // The 2-D panel is hidden and its drawing and layout are stopped, so the 2-D graph
            // does no work behind the 3-D view.
            visualizerController.getTgPanel().setVisible(false);
            visualizerController.turnOffDrawing();
            visualizerController.stopLayout();
            visualizerController.getFrame().disableNonFunctionalIn3DStuff();
            visualizerController.getFrame().setVisible(true);

            //Replace the visualizer rootpane with a layer 3D content panel and swap the controller
            visualizerController.getFrame().replaceRootPane(threeDeeFrame.getContentPane(),"3-D Visualizer",threeDeeFrame.getVisualizationController());
            // The 2-D controller is removed from the frame's controller list, so the frame keeps
            // track of only the 3-D controller.
            visualizerController.getFrame().getVisualizationControllers().remove(visualizerController);

		}
		// The log entry is written even when no meta-network was selected and nothing opened.
		addEventString("<Visualizer>3-D Visualizer launched.");
	}

    public void visualizer3DOverTimeMenu()
    {
        // Determine which meta network to use to load into the visualizer
        MetaMatrix metaMatrix = getDatasetController().getSelectedParentMetaMatrix();
        DynamicMetaNetwork dynamicMetaMatrix = getDatasetController().getSelectedParentDynamicMetaMatrix();
        if (dynamicMetaMatrix != null && !dynamicMetaMatrix.isMetaMatrixEmulation())
        {
            // Use the keyframe at the first date of the dynamic meta-network
            metaMatrix = dynamicMetaMatrix.getKeyframeMetaNetwork(dynamicMetaMatrix.getFirstDate());
        }

        VisualizerController visualizerController = null;

        if (metaMatrix != null)
        {
            visualizerController = VisualizerFactory.createEmptyVisualizer(metaMatrix, null,getOraGuiController(),true,false, true, null);
            if (visualizerController == null)
            {
                System.gc();
            }
            ThreeDeeFrame threeDeeFrame = ThreeDeeFrame.startUp3D(visualizerController);
            visualizerController.getTgPanel().setVisible(false);
            visualizerController.turnOffDrawing();
            visualizerController.stopLayout();
            // Over-time mode is switched on before the frame is shown. This is the only step that
            // differs from visualizer3DMenu before the root pane swap.
            visualizerController.dynamicOverTimeMenu();
            visualizerController.getFrame().disableNonFunctionalIn3DStuff();
            visualizerController.getFrame().setVisible(true);

            //Replace the visualizer rootpane with a layer 3D content panel and swap the controller
            visualizerController.getFrame().replaceRootPane(threeDeeFrame.getContentPane(),"3-D Visualizer",threeDeeFrame.getVisualizationController());

            // The over-time view is linked to the selected dynamic network after the 3-D
            // controller has been swapped in.
            visualizerController.setSelectedDynamicMetaNetwork(dynamicMetaMatrix);

            // The data listener is switched off for this visualizer.
            visualizerController.toggleDataListener(false);

            // Remove it from the array of visualizer controllers for the base frame
            visualizerController.getFrame().getVisualizationControllers().remove(visualizerController);

        }
        addEventString("<Visualizer>3-D Visualizer launched.");
    }


    public void visualizerMenu()
    {
        MetaMatrix metaMatrix = getDatasetController().getSelectedParentMetaMatrix();
        DynamicMetaNetwork dynamicMetaMatrix = getDatasetController().getSelectedParentDynamicMetaMatrix();
        // A true dynamic network opens the dynamic visualizer. With no selection at all, the user
        // is asked for a new network id. Otherwise the selected static meta-matrix is visualized.
        if (dynamicMetaMatrix != null && !dynamicMetaMatrix.isMetaMatrixEmulation())
        {
            visualizeDynamicMetaMatrix(dynamicMetaMatrix,true);
        }
        else if (metaMatrix == null)
        {
            // This is a hack, but just create a new network if none are open.
            String newNetworkId = JOptionPane.showInputDialog(oraFrame, "There is currently no data loaded to visualize." +
                    "\nUse File->Open Meta-Network to load data, or \ninput a name for a new Meta-Network");
            // Cancel returns null and nothing is created. Any other answer, including empty text,
            // creates a meta-network with that id and adds it to the model; no visualizer is
            // opened.
            if (newNetworkId != null)
            {
				metaMatrix = getDatasetController().createMetaMatrix(newNetworkId);
			}
		}
		else
		{
			VisualizerController visualizerController = visualizeMetaMatrix(metaMatrix, true);
		}
	}

    /**
     * Returns null for a null network, or when the factory cannot build a visualizer; a failure
     * also triggers System.gc. The factory call passes true and true itself.
     */
    public VisualizerController visualizeDynamicMetaMatrix(DynamicMetaNetwork dynamicMetaNetwork, boolean setVisibleToTrue)
    {
        VisualizerController visualizerController = null;
        if (dynamicMetaNetwork != null)
        {
             visualizerController = VisualizerFactory.createVisualizer(dynamicMetaNetwork, null, getOraGuiController(), true, true);

            if (visualizerController == null)
            {
                System.gc();

                return null;
            }
        }

        return visualizerController;
    }

	/**
	 * Works the same way as visualizeDynamicMetaMatrix, but takes a static meta-matrix.
	 */
	public VisualizerController visualizeMetaMatrix(MetaMatrix metaMatrix, boolean setVisibleToTrue)
	{
		VisualizerController visualizerController = null;
		if (metaMatrix != null)
		{
            visualizerController = VisualizerFactory.createVisualizer(metaMatrix, null,getOraGuiController(), true,true);
            if (visualizerController == null)
            {
                System.gc();
                return null;
            }
		}
		return visualizerController;
	}

	// Saves all dirty dynamic meta-networks, then writes the workspace file
    public void saveWorkspaceMenu()
    {
        // Give a little click-through help message each time the dialog is displayed.
        int helpResult = showWorkspaceClickThroughHelp(false);
        // Cancel in the help dialog stops the save before any network is touched.
        if (helpResult == JOptionPane.CANCEL_OPTION)
            return;

		// Save any dirty dynamic meta networks first
        List<DynamicMetaNetwork> dynamicMetaMatrixNetworks = getDatasetModel().getDynamicMetaMatrixList();
        // Every loaded dynamic network with its dirty bit set goes through the modal saveFile, so
        // the user sees one save dialog for each modified network before the workspace file is
        // written.
        for (DynamicMetaNetwork dynamicMetaNetwork : dynamicMetaMatrixNetworks)
        {
            if (dynamicMetaNetwork.getDirtyBit())
            {
                saveFile(dynamicMetaNetwork, oraFrame);
            }
        }

        // Write the workspace file
        int saveSelection = JOptionPane.NO_OPTION;
        while (saveSelection == JOptionPane.NO_OPTION)
        {
            // A fresh chooser is built each time and offers only the workspace filter, because the
            // all-files filter is turned off.
            CasosFileChooser fileChooser = new CasosFileChooser(getPreferencesModel());
            fileChooser.setAcceptAllFileFilterUsed(false);
            FileFilter owsFilter = new FileFilter()
            {
				public String getDescription()
				{
					return "ORA-NetScenes Project Files (*.ows)";
				}

				// Directories are accepted so the user can move between folders. For files, the
				// ".OWS" suffix is matched without regard to case.
				public boolean accept(File pathname)
				{
					if (pathname.isDirectory())
					{
						return true;
					}
					boolean acceptFile = false;
					if (pathname.getName().toUpperCase().endsWith(".OWS"))
					{
						acceptFile = true;
					}
					return acceptFile;
				}
            };
            fileChooser.setFileFilter(owsFilter);
            fileChooser.setDialogTitle("Save ORA-NetScenes Project " + oraFrame.getCurrentProject());
            int returnVal = fileChooser.showSaveDialog(oraFrame);
            if (returnVal == JFileChooser.CANCEL_OPTION)
            {
                return;
            }
            File selectedFile = fileChooser.getSelectedFile();
            // The extension is normalized before the existence check. For example, "proj" becomes
            // "proj.OWS", and "proj.ows" is kept as it is, so the overwrite prompt tests the path
            // that will actually be written.
            String selectedPath = withOwsExtension(selectedFile.getAbsolutePath());
            selectedFile = new File(selectedPath);

            if (selectedFile.exists())
            {
                // Prompt to see if the user wants to overwrite this file
                saveSelection = JOptionPane.showConfirmDialog(oraFrame, "Do you want to overwrite the file?", "Save ORA-NetScenes Project " + oraFrame.getCurrentProject(), JOptionPane.YES_NO_OPTION);
                if (saveSelection == JOptionPane.NO_OPTION)
                    return;
            }

            // Save the file.
            try
            {
                // Writes one path per loaded dynamic network and returns the normalized path that
                // was written. A null return stops without the success message.
                selectedPath = saveWorkspace(selectedPath);
                if (selectedPath == null)
                    return;
            } catch (Exception exception)
            {
                exception.printStackTrace();
                JOptionPane.showMessageDialog(oraFrame, "Error writing file " + selectedFile,"Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            JOptionPane.showMessageDialog(oraFrame, "Current Project saved: " + selectedPath, "Project Saved", JOptionPane.INFORMATION_MESSAGE);
            // The saved path becomes the current project, so the next save dialog shows it in its
            // title.
            oraFrame.setCurrentProject(selectedPath);
            addEventString("Saved the current workspacde.");
            saveSelection = JOptionPane.YES_OPTION;
        }
	}


    private String saveWorkspace(String filePath) throws IOException
    {
        // File names are collected in the order the model lists the dynamic networks. Each network
        // contributes exactly one line, whatever its stored filename is.
        List<DynamicMetaNetwork> metaNetworks = getDatasetModel().getDynamicMetaMatrixList();
        List<String> fileNames = new ArrayList<String>();
        for (DynamicMetaNetwork metaNetwork : metaNetworks)
        {
            fileNames.add(metaNetwork.getFilename());
        }

        return saveWorkspace(filePath, fileNames);
    }

    public String saveWorkspace(String filePath, List<String> fileNames) throws IOException
    {
        // Example: a workspace with networks saved as /d/a.xml and /d/b.xml, written to "work",
        // produces "work.OWS" with two lines, /d/a.xml and /d/b.xml. loadWorkspace reads the file
        // back line by line.
        String selectedPath = withOwsExtension(filePath);
        // An existing file at the path is truncated and rewritten. exitMenu calls this method with
        // the default project name so the workspace can be restored at the next start.
        FileWriter fileWriter = new FileWriter(selectedPath);
        PrintWriter printWriter = new PrintWriter(fileWriter, true);
        for (String fileName : fileNames)
        {
            printWriter.println(fileName);
        }
        // Closing the PrintWriter also closes the FileWriter underneath it.
        printWriter.close();
        return selectedPath;
    }

    /**
     * Adds ".OWS" unless the path already ends with it; the check ignores case, so a path ending
     * in ".ows" or ".OWS" is left as is.
     */
    private static String withOwsExtension(String path)
    {
        return path.toUpperCase().endsWith(".OWS") ? path : path + ".OWS";
    }

    public void openWorkspaceMenu() {
        // Give a little click-through help message each time the dialog is displayed.
        int helpResult = showWorkspaceClickThroughHelp(true);
        if (helpResult == JOptionPane.CANCEL_OPTION)
            return;

        CasosFileChooser fileChooser = new CasosFileChooser(getPreferencesModel());
        fileChooser.setAcceptAllFileFilterUsed(false);
        FileFilter owsFilter = new FileFilter()
        {
            public String getDescription()
            {
                return "ORA-NetScenes Workspace Files (*.ows)";
            }

            public boolean accept(File pathname)
            {
                if (pathname.isDirectory())
                {
                    return true;
                }
                boolean acceptFile = false;
                if (pathname.getName().toUpperCase().endsWith(".OWS"))
                {
                    acceptFile = true;
                }
                return acceptFile;
            }
        };
        fileChooser.setFileFilter(owsFilter);
        fileChooser.setDialogTitle("Open ORA-NetScenes Workspace");
        // The directory is rescanned so that workspace files written earlier in this session
        // appear in the list.
        fileChooser.rescanCurrentDirectory();

        // First save any modified dynamic meta networks before loading a new Workspace
        promptToSaveDirty();

        int returnValue = fileChooser.showOpenDialog(oraFrame);
        if (returnValue == JFileChooser.CANCEL_OPTION)
            return;

        File f = fileChooser.getSelectedFile();
        String filePath = f.getAbsolutePath();

        // Set the default project to the one loaded, so if saved, the new project name will populate as the default name.
        oraFrame.setCurrentProject(filePath);
        // The title shows only the part after the last FILE_SEPARATOR. For example, with "/" as
        // separator, "/home/u/study.OWS" is shown as "study.OWS".
        oraFrame.setOraTitle(filePath.substring(filePath.lastIndexOf(OraConstants.FILE_SEPARATOR) + 1));

        // Load errors are only printed. The title and current project have already been updated by
        // this point.
        try
        {
            loadWorkspace(filePath);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private int showWorkspaceClickThroughHelp(boolean openFile)
    {
        String title = (openFile) ? "Open Workspace":"Save Workspace";
        String saveFileType = (openFile) ? "open":"save";

        // Give a little click-through help message each time the dialog is displayed.
        StringBuffer buff = new StringBuffer();
        buff.append("<html>");
        buff.append("A Workspace saves the list of files which are currently ");
        buff.append("<br>loaded in ORA-NetScenes so they can be easily loaded again in the future. ");
        buff.append("<br><br>To ");
        buff.append(saveFileType);
        buff.append(" your workspace now, click OK, otherwise click Cancel.");

        // With null options, JOptionPane returns 0 for OK and 2 for Cancel. Both callers compare
        // the result with CANCEL_OPTION.
        int helpResult = JOptionPane.showOptionDialog(oraFrame, buff.toString(), title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, null, null);
        return helpResult;
    }

    public void loadWorkspace(String filePath) throws FileNotFoundException, IOException
    {
        FileReader fileReader = new FileReader(filePath);
        BufferedReader bufferedReader = new BufferedReader(fileReader);

        // Read the file names from the OWS file
        String fileName;
        List<File> files = new ArrayList<File>();
        // Each line is taken as one file path, so the format matches what saveWorkspace writes. A
        // blank line becomes a File with an empty name.
        while ((fileName = bufferedReader.readLine())!=null)
        {
            File f = new File(fileName);
            files.add(f);
        }
        bufferedReader.close();
        fileReader.close();

        // Clear what is loaded right now
        getDatasetModel().clear();

        // Load the file names from the OWS file into the workspace
        getDatasetController().loadMetaNetworks(files);
        addEventString("Loaded a workspace.");
    }

    /** Prompt to save any modified organizations */
    private void promptToSaveDirty()
    {
        // Modified organizations are offered for saving before dirty change lists.
        ExitDialog.promptToSaveModifiedOrganizations(this);
        ExitDialog.promptToSaveDirtyChangeLists(this);
    }

    public void saveMetaNetworkMenu()
    {
        // Save each selected dynamic meta-network; prompt only for those never saved before
        for (DynamicMetaNetwork metaMatrix : datasetModel.getSelectedParentDynamicMetaMatrixList()) {
            // A network that was never saved has an empty filename and gets the file dialog. For
            // example, a network loaded from /d/x.xml is written back there silently, which works
            // only if /d/x.xml still exists, because the non-modal saveFile requires it.
            boolean promptToSave = metaMatrix.getFilename().isEmpty();
            saveFile(metaMatrix, oraFrame,promptToSave);
        }
	}

    public void saveMetaNetworkAsMenu()
    {
        // Save As always prompts, and it applies only to the single selected parent dynamic
        // network.
        saveFile(datasetController.getSelectedParentDynamicMetaMatrix(), oraFrame);
    }

    public void aboutMenu() {
        String title = "*ORA-NetScenes";
        String subtitle = "*ORA-NetScenes";

        // The credits are HTML with <br> line breaks. The about window shows them together with
        // the title and subtitle.
        String credits = "This product includes software developed by " +
                "<br>Alex Rivera, arivera@mail.example and Jordan Lee, jlee@mail.example " +
                "<br>of the University of Maryland Human-Computer Interaction Lab" +
                "<br>Used by permission. See http://www.cs.umd.edu/hcil";
        credits +=  "<br><br>The following software libraries are used by permission:" +
                "<br><br>JFreeChart (http://www.jfree.org/index.php)" +
                "<br>FreeHEP (http://java.freehep.org)" +
                "<br>TouchGraph (http://www.touchgraph.com)" +
                "<br>JUNG (http://jung.sourceforge.net)" +
                "<br>OpenMap (http://openmap.bbn.com)" +
                "<br>JDOM Project (http://www.jdom.org/)";

        new CasosAboutWindow().show(oraFrame, title, subtitle, credits);
        addEventString("Opened the About ORA-NetScenes dialog.");
    }

    public JFrame helpContentsMenu()
    {
        addEventString("Opened the Help system.");
        // The log entry is written before the help window is opened. The returned frame is
        // whatever the help manager shows.
        return helpManager.showHelpWindow();
    }

    public void addOutputTab(String tabName)
    {
        // Adds a result tab with this name to the report results panel of the main frame.
        oraFrame.getReportResultsViewPanel().addResult(tabName);
    }

    public void exitMenu() {
        ExitDialog exitDialog = new ExitDialog(this);
        // The dialog is modal, so isOkay is read only after the user has closed it.
        exitDialog.initialize();

        exitDialog.setLocationRelativeTo(oraFrame);
        exitDialog.setVisible(true);
        if (exitDialog.isOkay()) {

            // When the user chooses not to keep preferences, all preferences are cleared and only
            // the restore-workspace value from the dialog is set again.
            if (!exitDialog.isRestorePreferences()) {
                // Clear all properties first
                getPreferencesModel().clear();
                setPreferenceValue(OraConstants.Preference.RESTORE_WORKSPACE, exitDialog.getRestoreWorkspacePreferenceValue());
            }

            // Check to see which option is currently selected
            if (exitDialog.getRestoreWorkspaceCheckbox() != null) {
                setPreferenceValue(OraConstants.Preference.RESTORE_WORKSPACE, "Load No Files");
                if (exitDialog.isRestoreWorkspace()) {
                    setPreferenceValue(OraConstants.Preference.RESTORE_WORKSPACE, "Load Previous Workspace");
                }
            }

            try {
                // The loaded file list is written to the default project file. A write failure is
                // printed and the exit still goes ahead.
                saveWorkspace(OraConstants.DEFAULT_PROJECT_NAME);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Now save the preferences
            getPreferencesModel().saveToDisk();
            System.exit(0);

        }
    }

    public void saveFile(DynamicMetaNetwork selectedMetaNetwork, Component component)
    {
        // A plain save always prompts for a location.
        saveFile(selectedMetaNetwork, component, true);
    }

    private void saveAsKML(DynamicMetaNetwork dynamicMetaNetwork, File selectedFile){
        // Only the static meta-matrix is exported. The network's filename and dirty bit are left
        // unchanged.
        KMLWriter.metaMatrixToKml(dynamicMetaNetwork.getMetaMatrix(), selectedFile.getAbsolutePath());
    }

    /**
     * Saves the file an returns true if successful
     * @param selectedMetaNetwork the meta-network to save
     * @param modal - whether to prompt the user for the file location
     * @param component the component to attach the error/success dialogs to
     * @return true if successful
     */
    public boolean saveFile(DynamicMetaNetwork selectedMetaNetwork, Component component, boolean modal) {
        boolean successful = false;

        // This name is the dialog's default in modal mode and the target path in non-modal mode.
        String defaultFileName = selectedMetaNetwork.getFilename();
        // Use the id as the default filename if the file has never been saved
        if (defaultFileName.isEmpty()) {
            // A network that was never saved uses its id. For example, id "Net1" becomes the
            // relative file name "Net1".
            defaultFileName = selectedMetaNetwork.getId();
        }
        File selectedFile = new File(defaultFileName);
        // Non-modal saves always use DyNetML. Only the modal chooser can switch the format to KML.
        edu.cmu.casos.OraUI.OraFileFormats fileFormat = edu.cmu.casos.OraUI.OraFileFormats.DYNETML_FORMAT;

		// If this save operation requires prompting
		if (modal)
		{
            int saveSelection;
            CasosFileChooser fileChooser = new CasosFileChooser(getPreferencesModel());
            fileChooser.setDialogTitle("Save Meta-Network " + selectedMetaNetwork.getId());
            fileChooser.addChoosableFileFilter(edu.cmu.casos.OraUI.OraFileFormats.DYNETML_FORMAT.getFileFilter());
            // The chooser offers DyNetML, plus KML when the conditions below hold. The all-files
            // filter is turned off.
            fileChooser.setAcceptAllFileFilterUsed(false);

			fileChooser.setSelectedFile(new File(defaultFileName));

            // If this is GIS data then add a file filter
            if (selectedMetaNetwork.isMetaMatrixEmulation()) {
                if (OraGIS.isGISMetaMatrix(selectedMetaNetwork.getMetaMatrix())) {
                    if (OraConstants.ALLOW_KML_EXPORT)
                        fileChooser.addChoosableFileFilter(edu.cmu.casos.OraUI.OraFileFormats.GOOGLE_EARTH_MAPS.getFileFilter());
                }
			}

			fileChooser.setFileFilter(edu.cmu.casos.OraUI.OraFileFormats.DYNETML_FORMAT.getFileFilter());
			int returnVal = fileChooser.showSaveDialog(component);
			if (returnVal == JFileChooser.CANCEL_OPTION)
			{
				return false;
			}
			selectedFile = fileChooser.getSelectedFile();
			// The filter objects are compared by identity. Any filter other than the DyNetML one
			// is treated as KML.
			fileFormat = (fileChooser.getFileFilter() == edu.cmu.casos.OraUI.OraFileFormats.DYNETML_FORMAT.getFileFilter()) ? edu.cmu.casos.OraUI.OraFileFormats.DYNETML_FORMAT : edu.cmu.casos.OraUI.OraFileFormats.GOOGLE_EARTH_MAPS;

			// If the filename has no extension, add the correct one
			boolean hasExtension = false;
			// The suffix check is case-sensitive. For example, for "org" with DyNetML, no listed
			// extension matches, so the first one is appended after a dot.
			for (String extension : fileFormat.getExtensions()) {
				if (selectedFile.getAbsolutePath().endsWith(extension)) {
					hasExtension = true;
					break;
				}
			}

			// File name is missing the extension -- make sure we attach it
			if (!hasExtension) {
				selectedFile = new File(selectedFile.getAbsolutePath() +"." + fileFormat.getExtensions()[0]);
            }

            // Prompt to see if the user wants to overwrite this file
            if (selectedFile.exists())
            {
                saveSelection = JOptionPane.showConfirmDialog(component, "Do you want to overwrite the file?", "Save Meta-Network " + selectedMetaNetwork.getId(), JOptionPane.YES_NO_OPTION);
                if (saveSelection == JOptionPane.NO_OPTION)
                    return false;
            }
        }
        else
        {
            // A non-modal save requires the target file to exist already. Otherwise the
            // RuntimeException goes to the caller before the cursor has been changed.
            if (!selectedFile.exists())
            {
                throw new RuntimeException("Can't save file called: " + defaultFileName);
            }
        }

        // Save the file.
        try
        {
            // The busy cursor is reset in the finally block, so it is restored whether the write
            // succeeds or throws.
            getOraFrame().setCursor(edu.cmu.casos.Utils.BusyCursor.BUSY_CURSOR);
            if (fileFormat == edu.cmu.casos.OraUI.OraFileFormats.GOOGLE_EARTH_MAPS)
            {
                saveAsKML(selectedMetaNetwork, selectedFile);
            }
            else
            {
                // After a DyNetML write, the network's filename points to the new file, its dirty
                // bit is cleared, the save menu state is updated, and images referenced by the
                // file are relocated. A KML export does none of this.
                DynamicMetaMatrixWriter.toDynetML(selectedMetaNetwork, selectedFile);
                // Set the filename property on the meta-network
                selectedMetaNetwork.setFilename(selectedFile.getAbsolutePath());
                selectedMetaNetwork.clearDirtyBit();
                // Update the enabled state of the save button
                oraFrame.getMenuManager().enableSaveMenuByDirtyBit(selectedMetaNetwork);

                // Check to see if any images exist in the saved file and cause the save to relocate the images
                MetaMatrixWriter.relocateImages(selectedFile, selectedMetaNetwork);
            }

            // The success message appears only in modal mode, so silent saves from
            // saveMetaNetworkMenu do not show a dialog.
            if (modal) {
                JOptionPane.showMessageDialog(component, "File saved: " + selectedFile, "File Saved", JOptionPane.INFORMATION_MESSAGE);
            }

            // Since we did not cancel any of the save options, assume the save was successful.
            successful = true;
            addEventString("Saved the meta-network: " + selectedMetaNetwork.getId());
		}
		catch (Exception exception)
		{
			JOptionPane.showMessageDialog(component, "Error writing file " + selectedFile, "Error", JOptionPane.ERROR_MESSAGE);
			exception.printStackTrace();
			return successful;
		}
        finally {
            getOraFrame().setCursor(edu.cmu.casos.Utils.BusyCursor.DEFAULT_CURSOR);
        }

        return successful;
	}

	public OraFrame getOraFrame() {
		return oraFrame;
	}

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
     * The built copies of the visualizer, map, trails, simulation and several analysis windows take
     * the newer main program's controller and frame. This window hands them one, made on first use
     * and never shown, that holds this window's meta-networks and selection.
     */
    public edu.cmu.casos.ora.gui.controller.OraController getOraGuiController() {
        // On the first call, the GUI controller is built from the default preferences file and
        // given a frame that is never shown. The frame object is not kept here.
        if (oraGuiController == null) {
            oraGuiController = new edu.cmu.casos.ora.gui.controller.OraController(OraConstants.PREFERENCES_FILE);
            new edu.cmu.casos.ora.gui.mainview.OraFrame(oraGuiController, false);
        }
        // Each call clears the GUI model and adds every dynamic network again, so its contents
        // match this window's at the moment of the call.
        edu.cmu.casos.ora.gui.mainview.datasets.DatasetModel model = oraGuiController.getDatasetModel();
        model.clear();
        for (DynamicMetaNetwork network : datasetModel.getDynamicMetaMatrixList()) {
            model.add(network);
        }
        // A copy: the next call's clear() prunes the handed list, which must not be this window's.
        model.setSelectionList(new ArrayList<IDynamicMetaNetworkElement>(datasetModel.getSelectionList()));
        return oraGuiController;
    }

    public void vectorMapsNewMenu(){
        addEventString("Opened the Vector Map tool.");
        VectorMapWindow vmw = null;

        List<DynamicMetaNetwork> metaMatrixList = datasetModel.getSelectedDynamicMetaMatrixList();

        // With exactly one selected network that is a true dynamic network, the window analyzes it
        // over time. One selected static emulation leaves vmw null, and no window opens.
        if (metaMatrixList.size() == 1){
            if (!metaMatrixList.get(0).isMetaMatrixEmulation()) { // Time Series mode can't handle static meta-networks.
                final DynamicMetaNetwork iMetaNetwork = metaMatrixList.get(0);
                vmw = new VectorMapWindow(preferencesModel, iMetaNetwork) {
                    // Meta-matrices that the window produces are added to this window's dataset
                    // model, not to the GUI controller copy.
                    public void outputMetaMatrix(MetaMatrix metaMatrix) {
                        OraController.this.getDatasetModel().add(metaMatrix);
                    }

                    @Override
                    public edu.cmu.casos.ora.configuration.OraMeasuresModel getMeasuresModel() {
                        return getOraGuiController().getOraMeasuresModel();
                    }
                };
            }
        }else{
            // With zero selected networks, or two or more, every loaded static emulation joins the
            // series in model order, and the selection is ignored. For example, three static
            // networks loaded with none selected give a series of three.
            List<MetaMatrix> metaMatrixes = new ArrayList<MetaMatrix>();
            for (DynamicMetaNetwork dynamicMetaMatrix : datasetModel.getDynamicMetaMatrixList())
            {

                if (dynamicMetaMatrix.isMetaMatrixEmulation())
                {
                    metaMatrixes.add(dynamicMetaMatrix.getMetaMatrix());
                }

            }
            MetaMatrixTimeSeries iseries = new MetaMatrixTimeSeries(metaMatrixes);

            vmw = new VectorMapWindow(preferencesModel, iseries) {
                public void outputMetaMatrix(MetaMatrix metaMatrix) {
                    OraController.this.getDatasetModel().add(metaMatrix);
                }

                @Override
                public edu.cmu.casos.ora.configuration.OraMeasuresModel getMeasuresModel() {
                    return getOraGuiController().getOraMeasuresModel();
                }
            };
        }
        if (vmw != null) {
            vmw.setVisible(true);
        }
    }

    public void networkDistanceOverTimeMenu(){
        addEventString("Opened the View Network Distance Over Time tool.");
        NetworkDistanceOverTimeWindow ndotm = null;

        List<DynamicMetaNetwork> metaMatrixList = datasetModel.getSelectedDynamicMetaMatrixList();

        // Uses the same choice as vectorMapsNewMenu: one selected true dynamic network, or
        // otherwise a series of all loaded static emulations; one selected static emulation opens
        // nothing.
        if (metaMatrixList.size() == 1){
            if (!metaMatrixList.get(0).isMetaMatrixEmulation()) {
                final DynamicMetaNetwork iMetaNetwork = metaMatrixList.get(0);
                ndotm = new NetworkDistanceOverTimeWindow(preferencesModel, iMetaNetwork) {
                    @Override
                    public void outputMetaMatrix(MetaMatrix metaMatrix) {
                        // Networks produced by the distance window are added back into this
                        // window's dataset model.
                        OraController.this.getDatasetModel().add(metaMatrix);
                    }
                };
            }
        }else{
            List<MetaMatrix> metaMatrixes = new ArrayList<MetaMatrix>();
            for (DynamicMetaNetwork dynamicMetaMatrix : datasetModel.getDynamicMetaMatrixList())
            {
                if (dynamicMetaMatrix.isMetaMatrixEmulation())
                {
                    metaMatrixes.add(dynamicMetaMatrix.getMetaMatrix());
                }
            }
            MetaMatrixTimeSeries iseries = new MetaMatrixTimeSeries(metaMatrixes);

            ndotm = new NetworkDistanceOverTimeWindow(preferencesModel, iseries) {
                @Override
                public void outputMetaMatrix(MetaMatrix metaMatrix) {
                    OraController.this.getDatasetModel().add(metaMatrix);
                }
            };
        }

        if (ndotm != null) {
            ndotm.setVisible(true);
        }
    }

    public void viewMeasuresOverTimeMenu()
    {
        addEventString("Opened the View Measures Over Time tool.");
        OverTimeWindow overTimeWindow = null;
        List<DynamicMetaNetwork> metaMatrixList = datasetModel.getSelectedDynamicMetaMatrixList();
        // Unlike the vector map and distance menus, a single selected static emulation does not
        // stop this one; it falls back to the series built from all static emulations.
        if (metaMatrixList.size() == 1 && !metaMatrixList.get(0).isMetaMatrixEmulation())
        {
            DynamicMetaNetwork iMetaNetwork = metaMatrixList.get(0);
            overTimeWindow = new OverTimeWindow(this, iMetaNetwork);

        }
        if (overTimeWindow == null)
        {
            List<MetaMatrix> metaMatrixes = new ArrayList<MetaMatrix>();
            for (DynamicMetaNetwork dynamicMetaMatrix : datasetModel.getDynamicMetaMatrixList())
            {
                if (dynamicMetaMatrix.isMetaMatrixEmulation())
                {
                    metaMatrixes.add(dynamicMetaMatrix.getMetaMatrix());
                }
            }
            MetaMatrixTimeSeries iseries = new MetaMatrixTimeSeries(metaMatrixes);
            overTimeWindow = new OverTimeWindow(this, iseries);
        }
    }


    public void viewTheseMetasOverTime(List<MetaMatrix> mlist){
        if (mlist.isEmpty()) {
            return;
        }
        boolean[] include = new boolean[mlist.size()];
        // Only the first meta-matrix starts included; an empty list shows nothing.
        include[0] = true;

        // The include flags run parallel to mlist. For example, four meta-matrices give [true,
        // false, false, false].
        VisualizerController visualizerController =  VisualizerFactory.createVisualizer(mlist, null, getOraGuiController(), true, true, include);
        if (visualizerController == null){
            System.gc();
            return;
        }
    }

    public void viewNetworksOverTimeMenu(){
        List<DynamicMetaNetwork> dynmetas = getDatasetModel().getSelectedDynamicMetaMatrixList();

        // One selected dynamic network opens the dynamic visualizer. Otherwise the selected static
        // meta-matrices are shown as an over-time sequence.
        if (dynmetas.size() == 1){
            visualizeDynamicMetaMatrix(dynmetas.get(0), true);
        }else{
            viewTheseMetasOverTime(getDatasetModel().getSelectedMetaMatrixList());
        }
    }

	/** Menu command for Charts window */
	public void chartsMenu() {
		ChartController c = new ChartController(this);
		// The charts window opens on the selected parent meta-matrix, which may be null when
		// nothing is selected.
		c.showChartWindow(oraFrame.getController().getDatasetController()
				.getSelectedParentMetaMatrix());
		addEventString("Opened the Charts tool.");
	}

	public void importCasosDatabaseMenu(){
		try{
			// The dialog is built once. Errors while building or filling it are printed, and no
			// log entry is written.
			if (casosDatabaseDialog == null)
				casosDatabaseDialog = new ImportCasosDatabaseDialog(oraFrame, getPreferencesModel());
			casosDatabaseDialog.populateControls();	// Make sure to get the latest list of networks (always new simulations appear)
			casosDatabaseDialog.setVisible(true);

			addEventString("Import Casos Database dialog opened.");
		}catch(Exception e){
			e.printStackTrace();
		}
    }

	public void openMetaNetworkMenu() {
		// The shared chooser is set up for opening several DyNetML files, with the importer filter
		// panel attached as its accessory.
		getFileChooser().resetChoosableFileFilters();
		getFileChooser().setFileFilter(edu.cmu.casos.OraUI.OraFileFormats.DYNETML_FORMAT.getFileFilter());
		getFileChooser().setMultiSelectionEnabled(true);
		getFileChooser().setAccessory(oraFileChooserDynetmlAccessory);
        int returnval = getFileChooser().showOpenDialog(oraFrame);
        if (returnval == JFileChooser.APPROVE_OPTION) {
            File[] files = getFileChooser().getSelectedFiles();
            // The importer filter chosen in the accessory panel is passed along with the files, so
            // it applies to every file in this load.
            datasetController.loadMetaNetworks(Arrays.asList(files), oraFileChooserDynetmlAccessory.getGraphImporterFilter());
			addEventString("Loaded meta-networks.");
		}
		// The accessory is removed again so later uses of the shared chooser, such as loading
		// fonts, do not show it.
		getFileChooser().setAccessory(null);
	}

	public void createMetaNetworkMenu()
	{
        if (createMetaNetworkDialog == null) {
			// The dialog is built once and reused. isOkay is read after setVisible returns, so the
			// dialog has to be modal.
			createMetaNetworkDialog = new CreateMetaNetworkDialog(oraFrame, preferencesModel);
		}
		createMetaNetworkDialog.setVisible(true);
		if (createMetaNetworkDialog.isOkay())
		{
			// The dialog's control panel builds the meta-matrix, which is always added to the
			// model. It is visualized as well only when the panel's visualize option is set.
			MetaMatrix metaMatrix = createMetaNetworkDialog.getControlPanel().createMetaMatrix();
			getDatasetModel().add(metaMatrix);
			if (createMetaNetworkDialog.getControlPanel().isVisualize())
			{
				VisualizerController visualizerController = visualizeMetaMatrix(metaMatrix, true);
			}
		}
	}

    public void createAndAnalyzeMicroSimsMenu() {
        List<MetaMatrix> metaMatrixList = getDatasetModel().getSelectedMetaMatrixList();
        // The dialog is recreated on every call with the first selected meta-matrix, and any
        // previous one is hidden first. With nothing selected, nothing opens.
        if (metaMatrixList.isEmpty()) {
            return;
        }
        if (microSimDialog == null) {
			microSimDialog = new MicroSimCreateAndAnalyzeDialog(getOraGuiController().getOraFrame(), preferencesModel, metaMatrixList.get(0), getOraGuiController());
        	} else {
            // The old dialog is hidden before being replaced, so only one micro-simulation dialog
            // is visible at a time.
            microSimDialog.setVisible(false);
            microSimDialog = new MicroSimCreateAndAnalyzeDialog(getOraGuiController().getOraFrame(), preferencesModel, metaMatrixList.get(0), getOraGuiController());
            }
        microSimDialog.setVisible(true);
	}

    public void randomizeExistingNetworkMenu() {
        final String title = "Randomize Network";
        final String message = "<html>Use this function to <b>randomize</b> an existing meta-network.<br><br>" +
                "A new meta-network is created with identical nodesets, and with networks of the same<br>" +
                "size and density, but with links distributed randomly according to Erdos-Renyi.<br><br>" +
                "Select a meta-network to randomize below:<br>";

        // Every loaded meta-matrix is offered in the list. With none loaded, nothing happens and
        // nothing is logged.
        MetaMatrix[] metaMatrixArray = getDatasetModel().getMetaMatrixArray();
        if (metaMatrixArray.length > 0) {
            // A combo box lists the meta-matrices, with the first one preselected. Cancel returns
            // null.
            MetaMatrix metaMatrix = (MetaMatrix)JOptionPane.showInputDialog(oraFrame, message, title, JOptionPane.QUESTION_MESSAGE, null, metaMatrixArray, metaMatrixArray[0]);
            if (metaMatrix == null) {
                return;
            }

            // Create the randomized meta-network
            MetaMatrix newMetaNetwork = GraphGeneration.createRandomizedNetwork(metaMatrix);

            // A null result from the generator adds nothing, but the log entry is still written.
            // For example, "Org" is added as "Org randomized".
            if (newMetaNetwork != null) {
                // Append " randomized" to the id of the randomized network.
                newMetaNetwork.setId(metaMatrix.getId() + " randomized");
                getDatasetModel().add(newMetaNetwork);
            }

            addEventString("Randomized meta-network: " + metaMatrix.getId());
        }
    }

    public void erdosRenyiMenu() {
        // The random graph menus all open a RandomGraphDialog and differ only in the Topology
        // value and the log text.
        new RandomGraphDialog(this, preferencesModel, RandomGraphDialog.Topology.ErdosRenyi).setVisible(true);
        addEventString("Opened the Erdos-Renyi network dialog.");
    }

	public void fixedDegreeDistributionMenu()
	{
		try
        {
            // The dialog is filled with the parameter list that the native graph generator defines
            // for fixed degree distribution graphs.
            GenerateGraphDialog generateGraphDialog = new GenerateGraphDialog(getOraGuiController(), edu.cmu.casos.dll.GraphGeneration.getFixedDegreeDistributionGraphParameters());
            generateGraphDialog.setVisible(true);

            if (!generateGraphDialog.isCanceled())
            {
                edu.cmu.casos.dll.GraphGeneration.GenerateGraphParameterList parameters = generateGraphDialog.getGraphParameters();
                edu.cmu.casos.dll.GraphGeneration.BoolGraph boolGraph = edu.cmu.casos.dll.GraphGeneration.createFixedDegreeDistributionGraph(parameters);

                Nodeset nodeSet = null;
                MetaMatrix metaMatrix = null;
                // On success, a new meta-matrix gets one "agent" nodeset sized from the parameter
                // at index 4, and a single agent-by-agent graph is built from the generated
                // boolean adjacency.
                if (boolGraph.success)
                {
                    String name = "Fixed Degree Distribution Network";
                    metaMatrix = new MetaMatrix(name);
                    nodeSet = metaMatrix.createNodeset("agent", "agent", ((Integer)parameters.getParameterValue(4)).intValue());
                    Graph graph = edu.cmu.casos.dll.GraphGeneration.createGraphFromBoolGraph(boolGraph, metaMatrix, name, nodeSet, nodeSet);

                } else {
                   // On failure, an empty meta-matrix whose id carries the generator's error text
                   // is added in the same way as a success result.
                   metaMatrix = new MetaMatrix("FixedDegreeERROR: " + boolGraph.errorMessage);
                }
                getDatasetModel().add(metaMatrix);
                addEventString("Created a degree-distibution random network.");
            }
        } catch (DuplicateGraphException duplicateGraphException)
        {
            duplicateGraphException.printStackTrace();
        } catch (DuplicateNodesetException duplicateNodesetException)
        {
            duplicateNodesetException.printStackTrace();
        }
    }

    public void corePeripheryMenu() {
        new RandomGraphDialog(this, preferencesModel, RandomGraphDialog.Topology.CorePeriphery).setVisible(true);
        addEventString("Opened the Core Periphery network dialog.");
    }

    public void scaleFreeMenu() {
        new RandomGraphDialog(this, preferencesModel, RandomGraphDialog.Topology.ScaleFree).setVisible(true);
        addEventString("Opened the Scale Free network dialog.");
    }

    public void cellularMenu() {
        new RandomGraphDialog(this, preferencesModel, RandomGraphDialog.Topology.Cellular).setVisible(true);
        addEventString("Opened the Cellular network dialog.");
    }

    public void latticeMenu() {
        new RandomGraphDialog(this, preferencesModel, RandomGraphDialog.Topology.Lattice).setVisible(true);
        addEventString("Opened the Lattice network dialog.");
    }

    public void smallWorldMenu() {
        new RandomGraphDialog(this, preferencesModel, RandomGraphDialog.Topology.SmallWorld).setVisible(true);
        addEventString("Opened the Small World network dialog.");
    }

    public void expertiseCorrelationMenu() {
        // The four correlation menus build the same dialog, set a title and a Measure value, and
        // only then show it, so the dialog opens already configured.
        DyadMeasuresDialog dyadMeasuresDialog = new DyadMeasuresDialog(this);
        dyadMeasuresDialog.setTitle("Expertise Correlation");
        dyadMeasuresDialog.setMeasure(DyadMeasuresDialog.Measure.correlationExpertise);
        dyadMeasuresDialog.setVisible(true);

        addEventString("Opened the Expertise Correlation dialog.");
    }

    public void similarityCorrelationMenu() {
        DyadMeasuresDialog dyadMeasuresDialog = new DyadMeasuresDialog(this);
        dyadMeasuresDialog.setTitle("Similarity Correlation");
        dyadMeasuresDialog.setMeasure(DyadMeasuresDialog.Measure.correlationSimilarity);
        dyadMeasuresDialog.setVisible(true);

        addEventString("Opened the Similarity Correlation dialog.");
    }

    public void distinctivenessCorrelationMenu() {
        DyadMeasuresDialog dyadMeasuresDialog = new DyadMeasuresDialog(this);
        dyadMeasuresDialog.setTitle("Distinctiveness Correlation");
        dyadMeasuresDialog.setMeasure(DyadMeasuresDialog.Measure.correlationDistinctiveness);
        dyadMeasuresDialog.setVisible(true);

        addEventString("Opened the Distinctiveness Correlation tool.");
    }

    public void resemblanceCorrelationMenu() {
        DyadMeasuresDialog dyadMeasuresDialog = new DyadMeasuresDialog(this);
        dyadMeasuresDialog.setTitle("Resemblance Correlation");
        dyadMeasuresDialog.setMeasure(DyadMeasuresDialog.Measure.correlationResemblance);
        dyadMeasuresDialog.setVisible(true);

        addEventString("Opened the Resemblance Correlation tool.");
    }

    public void dataImportWizardMenu(){
        if(importWizardDialog == null) {
            importWizardDialog = new ImportWizardDialog(this);
        }

        // The wizard is reused, and resetPage sends it back to its first page on each open.
        importWizardDialog.resetPage();
        importWizardDialog.setVisible(true);

        addEventString("Opened the Data Import Wizard.");
    }


    public void dataExportMenu(){
        if(dataExportDialog == null) {
            // The export dialog is built once and shown again as it was left, without a reset.
            dataExportDialog = new DataExportDialog(this);
        }
        dataExportDialog.setVisible(true);

        addEventString("Opened the Data Export Dialog.");
    }

    public void batchModeConsoleMenu() {
        batchModeController.showConsole();
    }

    public OraMeasuresModel getOraMeasuresModel()
    {
        return oraMeasuresModel;
    }

    public MeasureManagerModel getMeasureManagerModel()
    {
        return measureManagerModel;
    }

    public MeasureManagerDialog getMeasureManagerDialog()
    {
        // Built on first use with the measure manager model, which may be null when no preferences
        // file was given.
        if (measureManagerDialog == null)
        {
            measureManagerDialog = new MeasureManagerDialog(this, getMeasureManagerModel());
        }
        return measureManagerDialog;
    }

    public void handleDropList(List<File> files)
    {
        // Dropped files go through the same loader as File, Open, but without an importer filter.
        datasetController.loadMetaNetworks(files);
    }

    /**
     * Initiate and show the meta-network near term analysis window.
     */
    private void showNearTermAnalysisWindow() {
        // The check tests the selected parent meta-matrix, the same value that is passed to
        // OraConstruct below.
        if (getDatasetController().getSelectedParentMetaMatrix() == null) {
            JOptionPane.showMessageDialog(oraFrame, "<html>To run Near Term Analysis you must first load <br>a meta-network using the Meta-Network Manager.", "No Meta-Networks Loaded", JOptionPane.WARNING_MESSAGE);
        }
        OraConstruct ora = new OraConstruct(getDatasetController().getSelectedParentMetaMatrix(), getOraGuiController());
        addEventString("Opened the Near Term Analysis tool.");
    }

    /**
     * Shows the construct gui thing
     */
    private void showConstructUIWindow() {
        OraConstructAdapter oraConstructAdapter = new OraConstructAdapter(getOraGuiController());
        // The path to the construct files is relative, so it resolves against the process working
        // directory.
        ConstructUI construct = new ConstructUI("include/ConstructFiles/ConstructUI", oraConstructAdapter);
        addEventString("Opened the ConstructUI tool.");
    }

	/**
	 * Shows the event influence diagram.
	 */
	private void showEventInfluenceDiagram() {
		// The selected parent meta-matrix and the GUI controller copy are passed to the dialog's
		// static entry point.
		MainDialog.execute(getDatasetController().getSelectedParentMetaMatrix(),getOraGuiController());
        addEventString("Opened the Event Influence Diagram dialog.");
	}

	/**
	 * Shows the Caesar File Generator.
	 */
	private void showCaesarFileGenerator() {
		ConvertToCeasarIII.execute(getDatasetController().getSelectedParentMetaMatrix(),getOraGuiController());
        addEventString("Opened the Caesar File Generator dialog.");
	}


    public void addEventString(String messageText)
    {
        // Every log entry in this class goes through this method to the user action log.
        userActionLog.addEventString(messageText);
    }

    public void appendString(String messageText){
        // The text goes to addEventChar instead of addEventString.
        userActionLog.addEventChar(messageText);
    }

    public void eventLogMenu(){
        // Each call adds an Event Log tab that shows the action log's view.
        oraFrame.getReportResultsViewPanel().addTab("Event Log", userActionLog.getView());
    }

    public void newNetworkDrillDownMenu() {

        DynamicMetaNetwork dynamicMetaMatrix = getDatasetController().getSelectedParentDynamicMetaMatrix();
        if (dynamicMetaMatrix == null) {
            JOptionPane.showMessageDialog(oraFrame, "Please load a meta-network and re-open the Drill-Down window.", "No Meta-Network loaded", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // A static emulation opens the drill-down on its meta-matrix. A true dynamic network opens
        // the dynamic drill-down dialog instead.
        if (dynamicMetaMatrix.isMetaMatrixEmulation()) {
            new DrillDownController(dynamicMetaMatrix.getMetaMatrix(), getPreferencesModel());
        }
        else {
            new DynamicDrillDownDialog(oraFrame, preferencesModel).setVisible(true);
        }
        addEventString("Opened the Drill Down tool.");
    }

    public void foldGraph() {
        // The selected element must be a Graph or null. Null returns at once, and any other
        // element type makes the cast fail.
        Graph graph = (Graph) getDatasetModel().getSelectedMetaMatrixElement();
        if (graph == null) {
            return;
        }

        FoldNetworkDialog foldDialog = new FoldNetworkDialog(oraFrame, graph);
        foldDialog.setLocationRelativeTo(oraFrame);
        // The dialog opens with dot product as the fold method.
        foldDialog.setFoldMethod(Algorithms.FoldMethod.DOT_PRODUCT);
        foldDialog.setVisible(true);

        if (foldDialog.isOkay()) {
            // The fold runs only on OK. It uses the id, the row or column choice, and the method
            // that are set in the dialog when it closes.
            MatrixAlgebraController.foldGraph(graph, foldDialog.getFoldedGraphId(), foldDialog.isCompareRows(), foldDialog.getFoldMethod());
        }
    }

    public void topicAnalysisMenu() {
        // Built once. Later calls show the same dialog again.
        if (topicAnalysisDialog == null) {
            topicAnalysisDialog = new TopicAnalysisDialog(this);
        }
        topicAnalysisDialog.setVisible(true);
        addEventString("Opened Topic Analysis dialog.");
    }

    public void correspondenceAnalysisMenu() {
        if (correspondenceAnalysisDialog == null) {
            correspondenceAnalysisDialog = new CorrespondenceAnalysisDialog(getOraGuiController().getOraFrame(), preferencesModel);
        }


        // Get the currently selected meta-network or use the first one loaded.
        IDynamicMetaNetworkElement selectedElement = getDatasetModel().getSelectedMetaMatrixElement();
        // The dialog opens on the selected meta-matrix or graph, or otherwise on the first
        // meta-matrix in the series. With nothing loaded it does not open, but the log entry is
        // still written.
        if (selectedElement instanceof MetaMatrix) {
            correspondenceAnalysisDialog.setVisible(true, (MetaMatrix)selectedElement);
        }
        else if (selectedElement instanceof Graph) {
            correspondenceAnalysisDialog.setVisible(true, (Graph)selectedElement);
        }
        else if (getDatasetModel().getMetaMatrixCount() > 0) {
            correspondenceAnalysisDialog.setVisible(true, getDatasetModel().getMetaMatrixSeries().first());
        }

        addEventString("Opened Correspondence Analysis tool.");
    }

    public void orgAheadMenu() {
        if (orgAheadDialog == null) {
            orgAheadDialog = new OrgAheadDialog(getOraGuiController().getOraFrame(), preferencesModel);
        }

        // Get the currently selected meta-network, if any.
        IDynamicMetaNetworkElement selectedElement = getDatasetModel().getSelectedMetaMatrixElement();
        MetaMatrix metaMatrix = null;
        // A selected dynamic network contributes its meta-matrix. A selected graph, or no
        // selection, passes null to the dialog.
        if (selectedElement instanceof MetaMatrix) {
            metaMatrix = (MetaMatrix)selectedElement;
        }
        else if (selectedElement instanceof DynamicMetaNetwork) {
            metaMatrix = ((DynamicMetaNetwork)selectedElement).getMetaMatrix();
        }

        orgAheadDialog.setVisible(true, metaMatrix);

        addEventString("Opened OrgAhead tool.");
    }


    public void dynadsMenu() {
        OrgAheadController orgAheadController = new OrgAheadController(getOraGuiController());
        DynadsWorkflowDialog dynadsWorkflowDialog = new DynadsWorkflowDialog(this.getOraFrame(), orgAheadController);
        // A new workflow is built on a fresh OrgAhead controller before the dialog is shown.
        dynadsWorkflowDialog.createWorkflow();
        dynadsWorkflowDialog.setVisible(true);
    }

    public void gearyMoranAnalysisMenu() {
        showGearyMoranAnalysisDialog();
    }

	public void showGearyMoranAnalysisDialog()
	{
		if (gearyMoranAnalysisDialog == null)
		{
			gearyMoranAnalysisDialog = new GearyMoranAnalysisDialog(getOraGuiController().getOraFrame(), preferencesModel);
		}

		// Get the currently selected meta-network or use the first one loaded.
		IDynamicMetaNetworkElement selectedElement = getDatasetModel().getSelectedMetaMatrixElement();
		// The same selection rule as correspondenceAnalysisMenu: meta-matrix, then graph, then the
		// first loaded meta-matrix, otherwise no dialog.
		if (selectedElement instanceof MetaMatrix)
		{
			gearyMoranAnalysisDialog.setVisible(true, (MetaMatrix)selectedElement);
		}
		else if (selectedElement instanceof Graph)
		{
			gearyMoranAnalysisDialog.setVisible(true, (Graph)selectedElement);
		}
		else if (getDatasetModel().getMetaMatrixCount() > 0)
		{
			gearyMoranAnalysisDialog.setVisible(true, getDatasetModel().getMetaMatrixSeries().first());
		}

		addEventString("Opened Geary-Moran Analysis tool.");
	}
    public void loadSelectedIntoMatrixAlgebra() {
        List graphList = getDatasetController().getSelectedGraphList();
        // Unlike matrixAlgebraMenu, which reuses one dialog, this builds a new algebra dialog on
        // each call.
        MatrixAlgebraDialog dialog = new MatrixAlgebraDialog(oraFrame);
        dialog.setVisible(true);
        addEventString("Opened Meta-Network Algebra tool.");
    }


    public void visualizeOnlyTheseNetworks() {
        final List<Graph> selectedGraphList = getDatasetController().getSelectedGraphList();

        MetaMatrix metaMatrix = null;
        // Make sure all of the graphs belong to the same meta network
        for (Graph graph : selectedGraphList) {
            // The graphs are compared by reference. For example, graphs from meta-networks A and B
            // stop here with an error and nothing is built.
            if (metaMatrix == null) {
                metaMatrix = graph.getContainer();
            }
            else {
                if (metaMatrix != graph.getContainer()) {
                    // Display an error that the graphs are from different meta-networks
                    JOptionPane.showMessageDialog(getOraFrame(), "Graphs are not from the same network", "Graph error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }

        UI_SimpleProgressTask<MetaMatrix, Object> swingworker = new UI_SimpleProgressTask<MetaMatrix, Object>(getOraFrame(), "Ora is Running", "Running...") {
            // Runs off the event thread. It makes a deep copy of the source meta-matrix that keeps
            // only the selected graphs, then gives the copy the source's dynamic network and file
            // name.
            protected MetaMatrix doInBackground() {
                try {
                    MetaMatrix sourceMetaMatrix = selectedGraphList.get(0).getContainer();
                    MetaMatrix metaMatrix = sourceMetaMatrix.getDeepCopy(selectedGraphList);
                    // Copy the dynamic meta matrix from the current parent
                    metaMatrix.setDynamicMetaMatrix(sourceMetaMatrix.getDynamicMetaMatrix());

                    // Set the filename to be the same as the source meta matrix
                    metaMatrix.setFileName(sourceMetaMatrix.getFileName());
                    return metaMatrix;
                }
                catch (OutOfMemoryError outOfMemoryError) {
                    outOfMemoryError.printStackTrace();
                    return null;
                }
            }
            // done() runs on the event thread after the copy. A failure in get() leaves metaMatrix
            // null, so it is handled like a null result.
            protected void done() {
                MetaMatrix metaMatrix = null;
                try {
                    metaMatrix = get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                // Nothing is shown when the progress task was canceled, even if the copy finished.
                if (!isCanceled()) {

                    if (metaMatrix == null) {
                        JOptionPane.showMessageDialog(OraController.this.getOraFrame(), "Could not create a new MetaNetwork!");

                    } else {

                        VisualizerController visualizerController = VisualizerFactory.createVisualizer(metaMatrix, null,getOraGuiController(), true,true);

                        if (visualizerController == null)
                        {
                            System.gc();
                            return;
                        }
                    }


                }

            }
        };

        swingworker.execute();

        addEventString("Opened Meta-Network Algebra tool.");
    }

    public void binarizeGraphs() {
        // The success message appears only when the dataset controller reports success.
        if (getDatasetController().binarizeSelectedGraphs()) {
            JOptionPane.showMessageDialog(getOraFrame(), "The binarize completed successfully.", "Binarize Complete", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    public void symmetrizeGraphs() {
        TransformParameters.SymmetrizeMethod[] methods = TransformParameters.SymmetrizeMethod.values();
        // The user picks from all symmetrize methods, with the first one preselected. Cancel
        // returns null and leaves the graphs unchanged.
        Object method = JOptionPane.showInputDialog(oraFrame, "Symmetrize by Method", "Symmetrize", JOptionPane.INFORMATION_MESSAGE, null, methods, methods[0]);
        if (method == null) {
            return;
        }
        getDatasetController().symmetrizeSelectedGraphs((TransformParameters.SymmetrizeMethod)method);
    }

    public void unionGraphs() {
        GraphOperationDialog dialog = new GraphOperationDialog();
        dialog.setTitle("Union Selected Networks");
        dialog.setOkayButtonText("Union");
        // The click listener is wrapped to show a busy cursor. It reads the id and combine method
        // at click time, so they reflect the dialog's current fields.
        dialog.addOkayButtonListener(BusyCursor.createListener(getOraFrame(), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    getDatasetController().unionSelectedGraphs(dialog.getGraphId(), dialog.getCombineMethod());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }));
        dialog.run();
    }

    public void intersectGraphs() {
        // Works like unionGraphs but calls intersectSelectedGraphs. Errors are printed only.
        GraphOperationDialog dialog = new GraphOperationDialog();
        dialog.setTitle("Intersect Selected Networks");
        dialog.setOkayButtonText("Intersect");
        dialog.addOkayButtonListener(BusyCursor.createListener(getOraFrame(), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    getDatasetController().intersectSelectedGraphs(dialog.getGraphId(), dialog.getCombineMethod());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }));
        dialog.run();
    }

    public void removeEdgesFromSelectedGraphs() {
        // The dialog is non-modal, so this method returns while it is still open. The button
        // applies the removal and hides the dialog.
        final JDialog dialog = new JDialog(getOraFrame(), "Remove Links");
        dialog.setLocationRelativeTo(oraFrame);
        JPanel panel = new JPanel();
        final JComboBox criteria = new JComboBox(TransformParameters.DichotomizeCriteria.values());
        final LabeledSpinnerComponent valueControl = new LabeledSpinnerComponent("value:");
        // The spinner starts at 1.0 and steps by 1.0 within plus or minus 999999. The value is
        // narrowed to float before it is passed on.
        valueControl.setModel(new javax.swing.SpinnerNumberModel(1.0, -999999.0, 999999.0, 1.0));
        JButton button = new JButton("Remove Links");
        button.addActionListener(BusyCursor.createListener(getOraFrame(), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getDatasetController().removeEdgesFromSelectedGraphs((TransformParameters.DichotomizeCriteria)criteria.getSelectedItem(), (float)valueControl.getDoubleValue());
                dialog.setVisible(false);
            }
        }));
        panel.add(new JLabel("Remove links"));
        panel.add(criteria);
        panel.add(WindowUtils.alignLeft(valueControl));
        panel.add(Box.createHorizontalStrut(5));
        panel.add(button);

        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(panel, BorderLayout.NORTH);
        dialog.pack();
        // Positioning is repeated after pack, because the first call ran before the dialog had a
        // size.
        dialog.setLocationRelativeTo(oraFrame);
        dialog.setVisible(true);
    }

    public void saveGraph() {
        // The selected element must be a Graph or null. Null does nothing, and any other type
        // makes the cast fail.
        Graph graph = (Graph) getDatasetModel().getSelectedMetaMatrixElement();
        if (graph != null) {
            CasosFileChooser chooser = new CasosFileChooser(preferencesModel);
            chooser.setAcceptAllFileFilterUsed(false);
            // There are six filters. Two of them share the ".csv" suffix, so the description, not
            // the suffix, tells CSV apart from Edge List.
            chooser.addChoosableFileFilter(new SaveGraphFilter(".xml","DyNetML"));
            chooser.addChoosableFileFilter(new SaveGraphFilter(".##h","UCINET"));
            chooser.addChoosableFileFilter(new SaveGraphFilter(".dl","DL"));
            chooser.addChoosableFileFilter(new SaveGraphFilter(".txt","Text"));
            chooser.addChoosableFileFilter(new SaveGraphFilter(".csv","CSV"));
            chooser.addChoosableFileFilter(new SaveGraphFilter(".csv","Edge List"));
            chooser.setSelectedFile(new File(graph.getId()));

            int result = chooser.showSaveDialog(oraFrame);
            if(result == JFileChooser.APPROVE_OPTION) //int value is 0 when save is selected (fyi).
            {
                String outputFileName = chooser.getSelectedFile().getAbsolutePath();
                // The chosen filter's description is used as the format key. No extension is
                // appended to the chosen file name.
                String saveFormat = chooser.getFileFilter().getDescription();

                try {
                    BusyCursor.set(oraFrame);
                    // An identity comparison works here because the filter returns the same
                    // interned literal "Edge List" that was passed to it when it was created.
                    if("Edge List" == saveFormat) {
                        edu.cmu.casos.ora.gui.dataexport.DataExportController.exportEdgeList(graph, EnumSet.of(edu.cmu.casos.ora.gui.dataexport.DataExportController.Option.USE_NODE_NAME), outputFileName);
                    } else {
                        // Every other format passes its description, for example "UCINET" or "DL",
                        // to the export routine as the format name.
                        DataExport.saveGraph(graph, outputFileName, saveFormat);
                    }
                    JOptionPane.showMessageDialog(getOraFrame(), "<html>The network was saved successfully.", "Save Success", JOptionPane.INFORMATION_MESSAGE);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(getOraFrame(), "<html>There was an error while saving the network:<br><br>"+e.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
                    e.printStackTrace();
                } finally {
                    // The cursor is cleared in the finally block whether the save succeeded or
                    // failed. The log entry is written in both cases.
                    BusyCursor.clear(oraFrame);
                }

                addEventString("Saved the network: " + graph.getId());
            }
        }
    }

    /**
     * A dialog shared by union and intersect. It asks for a link-combining method and an output
     * network id, and the caller reads both through the getters after the user confirms.
     */
    private class GraphOperationDialog extends OkayCancelDialog {

        private final JComboBox criteria = new JComboBox(edu.cmu.casos.metamatrix.Measures.CombineEdgeMethod.values());
        /**
         * The output id field starts with "Result Network", so confirming without editing it uses
         * that id.
         */
        private final JTextField idTextField = new JTextField("Result Network");

        public GraphOperationDialog() {
            super(OraController.this.oraFrame);
        }

        /**
         * Lays out the method list and the id field in one vertical box, places the box centered
         * over the main frame, and shows it.
         */
        public void run() {
            Box box = Box.createVerticalBox();
            box.add(WindowUtils.alignLeft("Select a method for combining link values:"));
            box.add(Box.createVerticalStrut(3));
            box.add(WindowUtils.alignLeft(criteria));

            box.add(Box.createVerticalStrut(10));
            box.add(WindowUtils.alignLeft("Enter a name for the output network:"));
            box.add(Box.createVerticalStrut(3));
            box.add(WindowUtils.alignLeft(idTextField));

            box.add(Box.createVerticalStrut(5));

            setCenterComponent(box);
            pack();
            setLocationRelativeTo(OraController.this.oraFrame);
            setVisible(true);
        }

        public edu.cmu.casos.metamatrix.Measures.CombineEdgeMethod getCombineMethod() {
            return (edu.cmu.casos.metamatrix.Measures.CombineEdgeMethod)criteria.getSelectedItem();
        }

        public String getGraphId() {
            return idTextField.getText();
        }
    }

    public PreferencesModel getPreferencesModel()
    {
        return preferencesModel;
    }

    public CasosFileChooser getFileChooser()
    {
        // The chooser and its accessory are created together on first use. openMetaNetworkMenu
        // relies on the accessory being non-null after this call.
        if (oraFileChooser == null)
        {
            oraFileChooser = new CasosFileChooser(preferencesModel);
            oraFileChooserDynetmlAccessory = new CasosFileChooser.GraphImporterFilterPanel();
        }
        return oraFileChooser;
    }

    public void matrixAlgebraMenu() {
        // The algebra dialog and the transform dialog are each created once and reused.
        if (matrixAlgebraDialog == null)
        {
            matrixAlgebraDialog = new MatrixAlgebraDialog(getOraFrame());
        }
        matrixAlgebraDialog.setVisible(true);
        addEventString("Opened the Matrix Algebra dialog.");
    }

    public void transformMetaNetworkMenu() {
        if (transformDialog == null)
        {
            transformDialog = new MetaMatrixTransformDialog(getOraFrame());
        }
        transformDialog.setVisible(true);
        addEventString("Opened the Meta-Network Transform dialog.");
    }

    public void geospatialHelperMenu(){
        // A new helper dialog is built on each call.
        GISHelperDialog welcomeDialog = new GISHelperDialog(getOraFrame());
        welcomeDialog.setVisible(true);
        addEventString("Opened the Geospatial Helper.");
    }

    public void textAnalysisCleanMenu()
    {
        if (textAnalysisCleanDialog == null)
            textAnalysisCleanDialog = new TextAnalysisCleanDialog(oraFrame);
        textAnalysisCleanDialog.setVisible(true);
        addEventString("Opened the Text Analysis Clean dialog.");
    }

    public void anonymizeMetaNetworkMenu() {
        // The dialog is built once, but it is reinitialized with the keyframe series and the
        // current selection on every open.
        if (anonymizeDialog == null)
            anonymizeDialog = new AnonymizeDialog(oraFrame, oraFrame.getController());
        anonymizeDialog.initialize(getDatasetModel().getKeyframeSeries());
        anonymizeDialog.setSelectedMetaMatrix(getDatasetController().getSelectedParentMetaMatrix());
        anonymizeDialog.setVisible(true);
        addEventString("Opened the Meta-Network Anonymize dialog.");
    }

    public void metaNetworkStatusMenu() {
		if (statusWindow == null)
			statusWindow = new GenericStatusWindow<MetaMatrix>(oraFrame, oraFrame.getController().getPreferencesModel());
		statusWindow.displayElement(getDatasetController().getSelectedParentMetaMatrix());
		statusWindow.setVisible(true);
		addEventString("Opened the Meta-Network Status dialog.");
    }

    public void generateInferredLinksMenu()
    {
        // Follows the same pattern as the anonymize dialog: built once, then reinitialized with
        // the keyframes and the selection each time.
        if (beliefInferenceDialog == null)
            beliefInferenceDialog = new BeliefInferenceDialog(oraFrame, oraFrame.getController());
        beliefInferenceDialog.initialize(getDatasetModel().getKeyframeSeries());
		beliefInferenceDialog.setSelectedMetaMatrix(getDatasetController().getSelectedParentMetaMatrix());
        beliefInferenceDialog.setVisible(true);
        addEventString("Opened the belief inference dialog.");
    }

	public void unionMetaNetworksMenu() {
		unionMetaNetworks(false);
		addEventString("Opened the Meta-Network Union dialog.");
	}

    public void unionMetaNetworks(boolean visualize) {
        // The union dialog is built once and shown again on later calls.
        if (metaMatrixUnionDialog == null)
            metaMatrixUnionDialog = new MetaMatrixUnionDialog(oraFrame);
        metaMatrixUnionDialog.setVisible(true);
    }

    public void wordCloudMenu() {
        MetaMatrix metaMatrix = getDatasetController().getSelectedParentMetaMatrix();
        // The word cloud, network block, hex and color grid menus do nothing when no parent
        // meta-matrix is selected.
        if (metaMatrix != null) {
            WordCloudFrame.createWordCloud(metaMatrix, getOraGuiController());
        }

    }

	public void networkBlockMenu()
	{
        MetaMatrix metaMatrix = getDatasetController().getSelectedParentMetaMatrix();
        if (metaMatrix != null) {
            new NetworkBoxDialog(getOraGuiController(), metaMatrix).setVisible(true);
        }
	}

	public void networkHexMenu()
	{
        MetaMatrix metaMatrix = getDatasetController().getSelectedParentMetaMatrix();
        if (metaMatrix != null) {
            new HexagonalNetworkDialog(getOraFrame(), preferencesModel, metaMatrix).setVisible(true);
        }
	}

    public void colorGridMenu() {
        MetaMatrix metaMatrix = getDatasetController().getSelectedParentMetaMatrix();
        if (metaMatrix != null) {
            // The color grid receives this controller, not the GUI controller copy.
            ColorGridFrame.createColorGrid(metaMatrix, this);
        }
    }

    public void viewTrailsGISMenu()
    {
        DynamicMetaNetwork selectedDynamicMetaNetwork = getDatasetController().getSelectedParentDynamicMetaMatrix();
		if (selectedDynamicMetaNetwork != null)
		{
            Graph selectedGraph;
            List<Graph> selectedGraphList = getDatasetController().getSelectedGraphList();
			// A single selected graph is used directly. Otherwise the user picks a network that
			// has location data; closing that dialog returns null and stops here.
			if (selectedGraphList.size() == 1)
			{
				selectedGraph = selectedGraphList.get(0);
			}
			else
			{
				selectedGraph = GISDialogs.showChooseNetworkDialogRequireLocation(getOraFrame(), selectedDynamicMetaNetwork);
			}
			if (selectedGraph == null)
			{
				return;
			}
            try {
                final DynamicMetaNetwork dynMat = selectedDynamicMetaNetwork;
                UI_SimpleProgressTask<MetaMatrix, Object> swingworker = new UI_SimpleProgressTask<MetaMatrix, Object>(
                        getOraFrame(), "Ora is Running", "Running...") {

                    // Converts the trails of the chosen graph into a meta-matrix off the event
                    // thread. done() is empty because the result is collected with get() below.
                    protected MetaMatrix doInBackground() {
                        return TrailSetToGraph.toMetaMatrixThorough(dynMat, selectedGraph);
                    }

                    protected void done() {

                    }
                };

                swingworker.execute();
                swingworker.setVisible(true);
                // get() waits for the background result. A failure inside the task arrives wrapped
                // in an ExecutionException and is caught by the general catch.
                MetaMatrix set = swingworker.get();
                // The trail meta-matrix is linked to the dynamic network it came from.
                set.setDynamicMetaMatrix(selectedDynamicMetaNetwork);

                // The GIS visualizer is created later on the event thread, after this method has
                // logged the action.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        GISController.GISMode mode = GISController.GISMode.DEFAULT;
                        OraGIS.createGISVisualizer(set, getOraGuiController(), true, mode);
                    }
                });
                addEventString("Opened GIS Trails.");
            } catch(IllegalArgumentException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this.getOraFrame(),
                        "You must select a network where 'From' nodes have only one connection at a time if you wish to use it in Loom");
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this.getOraFrame(),
                        "You must select a network where 'From' nodes have only one connection at a time if you wish to use it in Loom");
            }
        }
    }

	public void viewTrailsGISMenuOld()
	{
        TrailSet trailSet = null;
        DynamicMetaNetwork selectedDynamicMetaNetwork = getDatasetController().getSelectedParentDynamicMetaMatrix();
		if (selectedDynamicMetaNetwork != null)
		{
            Graph selectedGraph;
            List<Graph> selectedGraphList = getDatasetController().getSelectedGraphList();
			if (selectedGraphList.size() == 1)
			{
				selectedGraph = selectedGraphList.get(0);
			}
			else
			{
				selectedGraph = GISDialogs.showChooseNetworkDialogRequireLocation(getOraFrame(), selectedDynamicMetaNetwork);
			}
			if (selectedGraph == null)
			{
				return;
			}
            try {
                final DynamicMetaNetwork dynMat = selectedDynamicMetaNetwork;
                UI_SimpleProgressTask<TrailSet, Object> swingworker = new UI_SimpleProgressTask<TrailSet, Object>(
                        getOraFrame(), "Ora is Running", "Running...") {

                    protected TrailSet doInBackground() {
                        // Builds a TrailSet directly from the dynamic network and the chosen
                        // graph, instead of converting it to a meta-matrix in the background.
                        return new TrailSet(dynMat, new GraphInfo(selectedGraph));
                    }

                    protected void done() {

                    }
                };

                swingworker.execute();
                swingworker.setVisible(true);
                trailSet = swingworker.get();
            } catch(IllegalArgumentException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this.getOraFrame(),
                        "You must select a network where 'From' nodes have only one connection at a time if you wish to use it in Loom");
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this.getOraFrame(),
                        "You must select a network where 'From' nodes have only one connection at a time if you wish to use it in Loom");
            }
		}

		// When trail sets have been associated, the user picks one of their meta-matrices, and
		// that set replaces the one just built. Cancel stops without opening anything.
		if (!trailSetMap.keySet().isEmpty())
		{
			// Have the user choose which meta-network's trail set to use
			MetaMatrix matrix = (MetaMatrix) JOptionPane.showInputDialog(oraFrame, "Select a meta-network", "Loom Input Chooser", JOptionPane.INFORMATION_MESSAGE, null, trailSetMap.keySet().toArray(), null);
			if (matrix == null)
			{
				return;
			}
			trailSet = getAssociatedTrailSet(matrix);
		}

        // With no selection and no stored trail sets, trailSet is still null here and nothing
        // opens.
        if (trailSet == null) {
            return;
        }
        // The trail set is turned into a meta-matrix on the calling thread and linked to its
        // dynamic network before the GIS view is created.
        final MetaMatrix matrix = TrailSetToGraph.toMetaMatrixThorough(trailSet, true);
        matrix.setDynamicMetaMatrix(trailSet.getDynamicMetaNetwork());
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                GISController.GISMode mode = GISController.GISMode.DEFAULT;
                OraGIS.createGISVisualizer(matrix, getOraGuiController(), true, mode);
            }
        });
        addEventString("Opened GIS Trails.");
    }

	public void geospatialMenu()
	{
		GISController.GISMode mode = GISController.GISMode.DEFAULT;
        DynamicMetaNetwork selectedDynamicMetaNetwork = getDatasetController().getSelectedParentDynamicMetaMatrix();
        MetaMatrix metaMatrix = getDatasetController().getSelectedParentMetaMatrix();

		// When no static meta-matrix is selected but a dynamic network is, the date of the first
		// selected delta network gives a meta-matrix for that date, created if needed.
		if (metaMatrix == null && selectedDynamicMetaNetwork != null)
		{
            for (IMetaNetwork iMetaNetwork : getDatasetController().getSelectedMetaNetworkList())
			{
				if (iMetaNetwork instanceof IDeltaMetaNetwork)
				{
					metaMatrix = selectedDynamicMetaNetwork.getOrCreateMetaMatrix(iMetaNetwork.getDate());
					break;
				}
			}
		}
        // Example cases: nothing selected opens an empty GIS view. A true dynamic network with no
        // resolved date opens the dynamic view. Anything else opens a static view, using the
        // emulated meta-matrix when needed.
        if (selectedDynamicMetaNetwork == null && metaMatrix == null) {
            OraGIS.createGISVisualizer(getOraGuiController(), true, mode);
        }
        else if (metaMatrix == null && selectedDynamicMetaNetwork.isMetaMatrixEmulation() == false)
        {

            OraGIS.createGISVisualizer(selectedDynamicMetaNetwork, getOraGuiController(), true, mode);
        }
        else
        {
            if (metaMatrix == null) {
                metaMatrix = selectedDynamicMetaNetwork.getMetaMatrix();
            }
            OraGIS.createGISVisualizer(metaMatrix, getOraGuiController(), true, mode);
        }

        addEventString("Opened the GIS tool.");
	}

	public void regionViewerMenu()
	{
        DynamicMetaNetwork selectedDynamicMetaNetwork = getDatasetController().getSelectedParentDynamicMetaMatrix();
        MetaMatrix metaMatrix = getDatasetController().getSelectedParentMetaMatrix();

		// The meta-matrix is resolved the same way as in geospatialMenu, from the first selected
		// delta network's date.
		if (metaMatrix == null && selectedDynamicMetaNetwork != null)
		{
            for (IMetaNetwork iMetaNetwork : getDatasetController().getSelectedMetaNetworkList())
			{
				if (iMetaNetwork instanceof IDeltaMetaNetwork)
				{
					metaMatrix = selectedDynamicMetaNetwork.getOrCreateMetaMatrix(iMetaNetwork.getDate());
					break;
				}
			}
		}

		// A static emulation falls back to its own meta-matrix. The region viewer may still
		// receive null when nothing could be resolved.
		if (metaMatrix != null || (selectedDynamicMetaNetwork != null && selectedDynamicMetaNetwork.isMetaMatrixEmulation()))
		{
			if (metaMatrix == null) {
				metaMatrix = selectedDynamicMetaNetwork.getMetaMatrix();
			}
		}
		RegionViewer regionViewer = new RegionViewer(oraFrame, preferencesModel, metaMatrix, getOraGuiController());
		regionViewer.setVisible(true);
	}

	public void viewTrailsMenu(){
		List<DynamicMetaNetwork> selectedDynamicMetaNetworks = datasetModel.getSelectedDynamicMetaMatrixList();
		// One selected dynamic network uses the single-network Loom path, two or more use the
		// multiple path, and none does nothing.
		if (selectedDynamicMetaNetworks.size() == 1) {
			loomMenuSingle();
		}else if(selectedDynamicMetaNetworks.size() > 1) {
			loomMenuMultiple(selectedDynamicMetaNetworks);
		}
	}

	public void loomMenuMultiple(List<DynamicMetaNetwork> networks){
        List<Graph> graphs = new ArrayList<Graph>();
        // The graph is chosen from the first network, and then a graph with the same id is taken
        // from each network. Networks without that id are skipped.
        Graph chosenGraph = GISDialogs.showChooseNetworkDialog(getOraFrame(), networks.get(0));
        if (chosenGraph == null) {
            return;
        }
        for(DynamicMetaNetwork dmn: networks){
            MetaMatrix mmat = dmn.getMetaMatrix();
            Graph g2 = mmat.getGraph(chosenGraph.getId());
            if(g2 != null){
                graphs.add(g2);
            }
        }
        // At least two matching graphs are required. For example, of three networks where two
        // contain graph "X", a trail set is built from those two; with only one match, nothing
        // opens.
        if(graphs.size() > 1){
            final List<Graph> finalGraphs = new ArrayList<Graph>(graphs);
            UI_SimpleProgressTask<TrailSet, Object> task = new UI_SimpleProgressTask<TrailSet, Object>(getOraFrame(), "Ora is Running", "Running...") {
                protected TrailSet doInBackground() {
                    return new TrailSet(finalGraphs);
                }

                protected void done() {
                }
            };
            task.execute();
            task.setVisible(true);
            TrailSet trailSet = null;
            try {
                trailSet = task.get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            LoomMain main = new LoomMain(getOraGuiController().getOraFrame());
            if(trailSet != null) {
                main.setTrailSet(trailSet);
                new Thread(main).run();
                addEventString("Opened the LOOM tool.");
            }
        }
    }

	public void loomMenuSingle() {
        TrailSet trailSet = null;
        DynamicMetaNetwork selectedDynamicMetaNetwork = getDatasetController().getSelectedParentDynamicMetaMatrix();
        if (selectedDynamicMetaNetwork != null) {
            Graph selectedGraph;
            List<Graph> selectedGraphList = getDatasetController().getSelectedGraphList();
            // One selected graph is used directly. Otherwise the user chooses among the network's
            // graphs, and a null choice stops the method.
            if (selectedGraphList.size() == 1) {
                selectedGraph = selectedGraphList.get(0);
            }
            else {
                selectedGraph = GISDialogs.showChooseNetworkDialog(getOraFrame(), selectedDynamicMetaNetwork);
            }
            if (selectedGraph == null) {
                return;
            }
            try {
                final DynamicMetaNetwork dynMat = selectedDynamicMetaNetwork;
                UI_SimpleProgressTask<TrailSet, Object> swingworker = new UI_SimpleProgressTask<TrailSet, Object>(
                        getOraFrame(), "Ora is Running", "Running...") {

                    @Override
                    protected TrailSet doInBackground() {
                        // The trail set is built in the background from the dynamic network and
                        // the chosen graph, and get() below waits for it.
                        return new TrailSet(dynMat, new GraphInfo(selectedGraph));
                    }

                    @Override
                    protected void done() {

                    }
                };

                swingworker.execute();
                swingworker.setVisible(true);
                trailSet = swingworker.get();
            } catch(IllegalArgumentException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this.getOraFrame(),
                        "You must select a network where 'From' nodes have only one connection at a time if you wish to use it in Loom");
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this.getOraFrame(),
                        "You must select a network where 'From' nodes have only one connection at a time if you wish to use it in Loom");
            }
        }


		 // Stored trail sets take precedence. When any exist, the user picks one, and it replaces
		 // the set built above; Cancel returns.
		 if (!trailSetMap.keySet().isEmpty()) {
        // Have the user choose which meta-network's trail set to use
			MetaMatrix matrix = (MetaMatrix) JOptionPane.showInputDialog(oraFrame, "Select a meta-network", "Loom Input Chooser", JOptionPane.INFORMATION_MESSAGE, null, trailSetMap.keySet().toArray(), null);
			if (matrix == null)
			{
				return;
			}
			trailSet = getAssociatedTrailSet(matrix);
		}

        // The Loom frame opens even when no trail set was found, and it is shown with an empty
        // display.
        final LoomFrame frame = new LoomFrame(getOraGuiController().getOraFrame());
        frame.initDisplay();
        if(trailSet != null) {
            frame.setTrailSet(trailSet);
        }
        frame.setVisible(true);
        addEventString("Opened the LOOM tool.");
    }

    public void copyMenu()
    {
        addEventString("Copy.");
    }

    public void pasteMenu()
    {
        addEventString("Paste.");
    }

    public void paste(List<IDynamicMetaNetworkElement> clipboardElements, MetaMatrix selectedElement)
    {
        // A null or empty clipboard does nothing.
        if (clipboardElements == null || clipboardElements.isEmpty())
        {
            return;
        }
        for (IDynamicMetaNetworkElement clipboardElement : clipboardElements)
        {
            if (clipboardElement instanceof DynamicMetaNetwork)
            {
                // Dynamic networks and meta-matrices are pasted as new copies made with their copy
                // constructors. Nodesets and graphs are recreated inside selectedElement.
                datasetModel.add(new DynamicMetaNetwork((DynamicMetaNetwork) clipboardElement));
            }
            else if (clipboardElement instanceof MetaMatrix)
            {
                datasetModel.add(new MetaMatrix((MetaMatrix) clipboardElement));
            }
            else if (clipboardElement instanceof Nodeset)
            {
                MetaMatrixGuiUtils.createNodeset(selectedElement, (Nodeset) clipboardElement, oraFrame);
            }
            else if (clipboardElement instanceof Graph)
            {
                MetaMatrixGuiUtils.createGraph(selectedElement, (Graph) clipboardElement, oraFrame);
            }
        }
        // When the target meta-matrix's container is not among the loaded dynamic networks, the
        // target itself is added, so pasted nodesets and graphs end up in the model.
        if (selectedElement != null && !datasetModel.getDynamicMetaMatrixList().contains(selectedElement.getContainer()))
        {
            datasetModel.add(selectedElement);
        }
    }

    public void preferencesMenu()
    {
        if (preferencesWindow == null)
        {
            // The preferences window and the attribute manager are each built once and shown again
            // on later calls.
            preferencesWindow = new PreferencesWindow(oraFrame, preferencesModel);
        }
        preferencesWindow.setVisible(true);
        addEventString("Opened the Preferences dialog.");
    }

    public void showAttributeManager() {
        if (attributeManagerWindow == null) {
            attributeManagerWindow = new AttributeManagerWindow(this);
        }
        attributeManagerWindow.setVisible(true);
        addEventString("Opened the Attribute Manager dialog.");
    }

    public TrailSet getAssociatedTrailSet(MetaMatrix metaMatrix) {
        // HashMap lookup and store. Associating a meta-matrix a second time replaces its earlier
        // trail set.
        return this.trailSetMap.get(metaMatrix);
    }

    public void associateTrailSet(MetaMatrix metaMatrix, TrailSet trailSet) {
        this.trailSetMap.put(metaMatrix, trailSet);
    }

    public void reportSelectionWizardMenu() {
        // A new selection wizard is built on each call. Nothing is logged.
        ReportSelectionWizardDialog dialog = new ReportSelectionWizardDialog(oraFrame, getPreferencesModel());
        dialog.setVisible(true);
    }

    public void systemMonitorMenu() {
        oraFrame.showMemoryMonitor();
        addEventString("Opened the System Monitor dialog.");
    }

    public void addAttributeMenu() {
        // These edit commands go straight to the main frame's editor panels or to the dataset
        // controller, then log the action.
        oraFrame.getDatasetViewPanel().getToolPanel().getNodesetEditorPanel().addNodeProperty();
        addEventString("Opened the Add Node Attribute dialog.");
    }

    public void removeSelectedNodeClassMenu() {
        datasetController.removeSelectedNodesets(true);
        addEventString("Opened the Remove Nodeset dialog.");
    }

    public void addNewNodeClassMenu() {
        datasetController.addNewNodeset();
        addEventString("Opened the Add New Nodeset dialog.");
    }

    public void setDiagonalMenu() {
        oraFrame.getDatasetViewPanel().getToolPanel().getGraphEditorPanel().setDiagonalWithUserPrompt();
        addEventString("Opened the Set Diagonal dialog.");
    }

    public void removeSelectedNetworkMenu() {
        datasetController.removeSelectedGraphs(true);
        addEventString("Opened the Remove Networks dialog.");
    }

    public void addNewNetworkMenu() {
        datasetController.addNewGraph();
        addEventString("Opened the Add New Network dialog.");
    }

    public void nearTermAnalysisMenu() {
        // os.name must match "Linux" or "Mac OS X" exactly to be refused. Any other value, for
        // example a Windows name, runs the tool.
        if (System.getProperty("os.name").equals("Linux") || System.getProperty("os.name").equals("Mac OS X")) {
            JOptionPane.showMessageDialog(oraFrame, "The Near-Term analysis tool is not supported on Linux or Mac at this time.", "Unsupported Feature", JOptionPane.ERROR_MESSAGE);
        }
        else {
            showNearTermAnalysisWindow();
        }
    }

    public void constructMenu() {
        showConstructUIWindow();
    }

    public void eventInfluenceDiagramMenu() {
        // Uses the same operating-system test as nearTermAnalysisMenu, and shows the same message
        // text.
        if (System.getProperty("os.name").equals("Linux") || System.getProperty("os.name").equals("Mac OS X")) {
            JOptionPane.showMessageDialog(oraFrame, "The Near-Term analysis tool is not supported on Linux or Mac at this time.", "Unsupported Feature", JOptionPane.ERROR_MESSAGE);
        }
        else {
            showEventInfluenceDiagram();
        }
    }

    public void caesarFileGeneratorMenu() {
        showCaesarFileGenerator();
    }

    public void searchNodesMenu() {
        if (searchNodesDialog == null) {
            searchNodesDialog = new SearchNodesDialog(getOraFrame(), preferencesModel);
        }
        // The search dialog is built once, but it is reinitialized with this controller on every
        // open.
        searchNodesDialog.initialize(this);
        searchNodesDialog.setVisible(true);
    }

    public ChangeListManager getChangeListManager(){
        return changeListManger;
    }

    public void changeListManagerMenu(){
        if(changeListManagerDialog == null){
            changeListManagerDialog = new ChangeListManagerDialog(oraFrame, preferencesModel, changeListManger);
            // The apply listener is added only when the dialog is created, so reopening it does
            // not stack listeners. The selection is read when the button is clicked.
            changeListManagerDialog.addApplyChangeListActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ChangeListController.ApplyParameters parameters = new ChangeListController.ApplyParameters();
                    parameters.metaMatrixList = getDatasetModel().getSelectedMetaMatrixList();
                    ChangeListController.applyChangeList(changeListManagerDialog, changeListManger.getChangelist(), parameters);
                }
            });
        }
        // The view is refreshed on every open so it shows the manager's current change list.
        changeListManagerDialog.updateView();
        changeListManagerDialog.setVisible(true);
    }

    public void restoreDefaultViewMenu(){
        oraFrame.setDefaultLayout();
    }

    public CustomReportsModel getCustomReportsModel(){
        return customReportsModel;
    }

    public void addVisualizer(VisualizerController visualizerController){
        // The list is created on the first add. Until then getVisualizerList returns null.
        if(visualizerControllers == null){
            visualizerControllers = new ArrayList<VisualizerController>();
        }
        visualizerControllers.add(visualizerController);
    }

    public List<VisualizerController> getVisualizerList(){
        return visualizerControllers;
    }

    public void removeVisualizer(VisualizerController controller){
        if(visualizerControllers != null){
            visualizerControllers.remove(controller);
        }
    }

    public void setVisualizerFont(Font f){
        if(visualizerControllers == null){
            return;
        }
        // Each registered visualizer frame gets the font, and its component tree is refreshed so
        // existing components pick it up.
        for(VisualizerController c : visualizerControllers){
            c.getFrame().setFont(f);
            SwingUtilities.updateComponentTreeUI(c.getFrame());
        }
    }

    public void loadSelectedIntoVisualizer(int selectedIndex){
        List<MetaMatrix> meta = getDatasetModel().getSelectedMetaMatrixList();
        // The index refers to the list that getVisualizerList returns, so at least one visualizer
        // must have been added and the index must be in range.
        VisualizerController v = visualizerControllers.get(selectedIndex);
        try {
            v.loadIntoThisVisualizer(meta);
        } catch (DuplicateNodesetException | DuplicateGraphException e) {
            e.printStackTrace();
        }
    }

    public void createDynamicMetaMatrix(){
        // The dialog's owner is the window that owns the main frame, and the dialog starts with
        // the currently selected meta-matrices.
        DynamicMetaNetworkImporterDialog dmmnid = new DynamicMetaNetworkImporterDialog(OraController.this.getOraFrame().getOwner(), OraController.this);
        dmmnid.initialize(getDatasetModel().getSelectedMetaMatrixList());
        dmmnid.setVisible(true);
    }

    public void measuresOnlyFastMenu() {
        // An unset preference falls back to its default, and the value is then flipped. For
        // example, a stored false calls setMeasuresOnlyFast(true).
        final boolean current = getPreferenceValue(OraConstants.Preference.MEASURES_ONLY_FAST);
        setMeasuresOnlyFast(!current);
    }

    public void setMeasuresOnlyFast(final boolean selected) {
    // Turning the option on clears all measures and then selects the fast ones. Turning it off
    // selects every measure again.
    if (selected) {
        measureManagerModel.selectNone();
        measureManagerModel.selectFastMeasures();
    }
    else {
        measureManagerModel.selectAll();
    }
    // The menu check item and the stored preference are updated after the selection changes, so
    // all three stay in step.
    oraFrame.getMenuManager().getMenuActionMap().getAction(OraConstants.Preference.MEASURES_ONLY_FAST.getKey()).setSelected(selected);
    setPreferenceValue(OraConstants.Preference.MEASURES_ONLY_FAST, selected);
}


    public void measuresNoSlowMenu() {
        final boolean current = getPreferenceValue(OraConstants.Preference.MEASURES_NO_SLOW);
        setMeasuresNoSlow(!current);
    }

    public void setMeasuresNoSlow(final boolean selected) {
        // Turning the option on deselects the slow measures. Turning it off leaves the current
        // selection as it is.
        if (selected) {
            measureManagerModel.selectSlowMeasures(false);
        }
        oraFrame.getMenuManager().getMenuActionMap().getAction(OraConstants.Preference.MEASURES_NO_SLOW.getKey()).setSelected(selected);
        setPreferenceValue(OraConstants.Preference.MEASURES_NO_SLOW, selected);
    }

    public void measuresPercentageScaleMenu() {
        final boolean current = getPreferenceValue(OraConstants.Preference.MEASURES_PERCENTAGE_SCALE);
        setMeasuresPercentageScale(!current);
    }

    public void setMeasuresPercentageScale(final boolean selected) {
        // The scale flag is applied to the measure manager model, mirrored to the menu item, and
        // stored.
        measureManagerModel.setPercentageScale(selected);
        oraFrame.getMenuManager().getMenuActionMap().getAction(OraConstants.Preference.MEASURES_PERCENTAGE_SCALE.getKey()).setSelected(selected);
        setPreferenceValue(OraConstants.Preference.MEASURES_PERCENTAGE_SCALE, selected);
    }

    public boolean setPreferenceValue(OraConstants.IPreference preference, Object value) {
        final String key = preference.getKey();
        final Class<?> preferenceType = preference.getType();

        try {
            // Class.cast throws only for a non-null value of the wrong type. For example, a string
            // for a Boolean preference logs a message and returns false, while null passes the
            // check.
            preferenceType.cast(value);
        }
        catch (Exception e) {
            trace.out("Preference value for " + preference.getKey() + " is not of the correct type: " + preference.getClass());
            return false;
        }

        // Only four preference types can be stored: String, Boolean, Integer and Color. Any other
        // type is refused and returns false.
        if (preferenceType == String.class) {
            getPreferencesModel().setStringValue(key, (String)value);
        }
        else if (preferenceType == Boolean.class) {
            getPreferencesModel().setBooleanValue(key, (Boolean)value);
        }
        else if (preferenceType == Integer.class) {
            getPreferencesModel().setIntegerValue(key, (Integer)value);

        }
        else if (preferenceType == Color.class) {
            getPreferencesModel().setColorValue(key, (Color)value);

        }
        else {
            trace.out("Unrecognized preference value type for " + preference.getKey() + ": " + preference.getClass());
            return false;
        }
        return true;
    }

    public <T> T getPreferenceValue(OraConstants.IPreference preference) {
        final String key = preference.getKey();
        final Class<?> preferenceType = preference.getType();
        Object value = null;

        // The value is read with the getter that matches the preference's type, and any other type
        // returns null at once.
        if (preferenceType == String.class) {
            value = getPreferencesModel().getStringValue(key);
        }
        else if (preferenceType == Boolean.class) {
            value = getPreferencesModel().getBooleanValue(key);
        }
        else if (preferenceType == Integer.class) {
            value = getPreferencesModel().getIntegerValue(key);
        }
        else if (preferenceType == Color.class) {
            value = getPreferencesModel().getColorValue(key);
        }
        else {
            trace.out("Unrecognized preference value type for " + preference.getKey() + ": " + preference.getClass());
            return null;
        }
        // A missing value falls back to the preference's default. The result is cast without a
        // check to the caller's type, so the caller's target type must match preference.getType().
        if (value == null) {
            value = preference.getDefaultValue();
        }
        return (T)value;
    }


    public void visualizerSpring3DMenu(){
        DynamicMetaNetwork dynamicMetaMatrix = getDatasetController().getSelectedParentDynamicMetaMatrix();
        if (dynamicMetaMatrix != null)
        {
            SpringVisualizer springVisualizer = new SpringVisualizer(getOraGuiController(), dynamicMetaMatrix);
            // The spring visualizer runs on its own new thread, so this menu returns at once.
            Thread visualizerThread = new Thread(springVisualizer);
            visualizerThread.start();

        }
	}

    public BatchModeController getBatchModeController() {
        return batchModeController;
    }

    public void removeComponents()
    {
        List<MetaMatrix> metaMatrixList = getDatasetModel().getSelectedMetaMatrixList();
        JPanel panel = new JPanel();
        panel.add(new JLabel("<html>Select the minimum number of nodes you want a component to have.<br>Any components containing fewer nodes will be deleted."));
        // The spinner allows 0 up to Integer.MAX_VALUE in steps of 1. At 0 nothing is removed,
        // because no component has fewer than zero nodes.
        SpinnerNumberModel spinner1Model = new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1);
        JSpinner spinner = new JSpinner(spinner1Model);
        panel.add(spinner);

        // A null parent centers the dialog on the screen. Only the first selected meta-matrix is
        // processed.
        int selection = JOptionPane.showConfirmDialog(null, panel, "Enter Minimum Component Count", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (selection == JOptionPane.OK_OPTION)
        {
            System.out.println(spinner.getValue());
            // The spinner model holds an Integer, so parsing its text gives back the chosen
            // number.
            int minCount = Integer.parseInt(spinner.getValue().toString());
            removeComponentsLessThan(metaMatrixList.get(0), minCount);
        }
    }

    private void removeComponentsLessThan(MetaMatrix metaMatrix, int min)
    {
        // Compute weak component membership for every node
        String measureCode = "weakComponentMembers";
        // Computes the weak component number of every node. Nodes with the same number belong to
        // the same component.
        Algorithms.MeasureValue measureValues = Measures.computeMeasure(metaMatrix, measureCode, null);
        System.out.println("");

        OraMeasuresModel oraMeasuresModel = getOraMeasuresModel();
        String measureName = oraMeasuresModel.getMeasureName(measureCode);
        // A null result, or one carrying an error message, stops the method before any node is
        // removed.
        boolean success = (measureValues != null) && (measureValues.errorMessage == null);

        // Check errors in case we are missing inputs.
        if (!success)
        {
            JOptionPane.showMessageDialog(null, "Could not compute " + measureName + ". This can occur if a required input network is missing.");
            return;
        }

        // Sort all nodes, one nodeset at a time, into groups by component number.
        Map<Float, List<OrgNode>> componentMap = new HashMap<Float, List<OrgNode>>();
        // nodeLevel has one entry per nodeset, and its values follow that nodeset's node order,
        // which is why index j maps to nodeset.getNode(j).
        for (int i = 0; i < measureValues.nodeLevel.length; i++)
        {
            if (measureValues.nodeLevel[i] != null)
            {
                Nodeset nodeset = metaMatrix.getNodeset(measureValues.nodeLevel[i].name);
                for (int j = 0; j < measureValues.nodeLevel[i].values.length; j++)
                {
                    float floatVal = measureValues.nodeLevel[i].values[j];
                    // Each component number is rounded to six decimals through text, so values
                    // that differ only beyond that share one key. For example, 2.0000001 formats
                    // as "2" and becomes 2.0.
                    DecimalFormat decimalFormat = new DecimalFormat("#.######");
                    String stringValue = decimalFormat.format(floatVal);
                    floatVal = Float.parseFloat(stringValue);
                    // Nodes from different nodesets that have the same component number are
                    // grouped into one list and count toward one component size.
                    List<OrgNode> nodes = componentMap.get(floatVal);
                    if (nodes == null)
                    {
                        nodes = new ArrayList<OrgNode>();
                    }
                    nodes.add(nodeset.getNode(j));
                    componentMap.put(floatVal, nodes);
                }

            }
        }

        // Loop through and remove all nodes belonging to components smaller than min
        int componentCount = 0;
        int totalNodeCount = 0;
        for (java.util.Map.Entry<Float, List<OrgNode>> entry : componentMap.entrySet())
        {
            // Example: components of sizes 5, 2 and 1 with min 3 remove the last two, and the
            // message reads "Removed 2 components for a total of 3 nodes."
            if (entry.getValue().size() < min)
            {
                componentCount++;
                totalNodeCount += entry.getValue().size();
                for (OrgNode node : entry.getValue())
                {
                    metaMatrix.removeNode(node);
                }
            }
        }
        JOptionPane.showMessageDialog(null, "Removed " + componentCount + " components for a total of " + totalNodeCount + " nodes.");
    }

    /**
     * A save filter matched by file name suffix. saveGraph also uses its description as the export
     * format name.
     */
    public static class SaveGraphFilter extends FileFilter
    {
        String suffix;
        String description;

        public SaveGraphFilter(String ending,String desc)
        {
            suffix=ending;
            description=desc;
        }

        public boolean accept(File f)
        {
            // Directories always pass so the user can move between folders. The suffix test is
            // case-sensitive, so "net.CSV" does not match ".csv".
            if (f.isDirectory())
                return true;

            String s = f.getName();
            return s.endsWith(suffix);
        }

        public String getDescription()
        {
            return description;
        }
    }
}
