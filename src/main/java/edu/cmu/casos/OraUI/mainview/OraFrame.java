/*
 * Builds the main application window: a menu bar, a dataset toolbar, and a docking root window
 * with three views (meta-network manager, editor, reports) keyed by ChildView ordinal.
 * Construction first creates the components. It then restores the font, window size and location,
 * loader and measure settings, and optionally the workspace, all from the controller's
 * preferences. The docking arrangement is read from a file in the user's home directory when a
 * preference allows it, and is written back when the window closes. Other code adds docked or
 * floating views and changes fonts, colours and titles through this frame.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.Charts.view.OraChartWindow;
import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.datasets.view.DatasetEditorPanel;
import edu.cmu.casos.OraUI.mainview.datasets.view.DatasetToolBar;
import edu.cmu.casos.OraUI.mainview.datasets.view.DatasetViewPanel;
import edu.cmu.casos.OraUI.mainview.reportsView.ReportResultsPanel;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.gui.MemoryMonitor;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.util.PropertiesManager;
import edu.cmu.casos.Utils.WindowLocationManager;
import edu.cmu.casos.visualizer.VisualizerController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import net.infonode.docking.FloatingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.View;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.DefaultDockingTheme;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.theme.GradientDockingTheme;
import net.infonode.docking.theme.LookAndFeelDockingTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.ViewMap;

/**
 * Main ORA Window
 *
 *
 */
public class OraFrame extends CasosFrame {



    /**
     * Each constant's ordinal is the ViewMap key of its view; getView also relies on the views
     * being added in this same order.
     */
    public enum ChildView {DATASET_MANAGER, DATASET_EDITOR, REPORT_RESULTS};                            

    private final OraController controller;
    /**
     * Current ORA project
     */
    private String currentProject = "";
    /**
     * Toolbar for dataset section (import, export, etc)
     */
    private DatasetToolBar datasetToolBar;
    /**
     * Panel which appears in the left hand side of window
     */
    private DatasetViewPanel datasetViewPanel;
    private DatasetEditorPanel datasetEditorPanel;
    private ReportResultsPanel reportResultsViewPanel;
    private View datasetView;
    private View datasetEditorView;    
    private View reportResultsView;

    private MemoryMonitor memoryMonitor;

    /**
     * Instantiates and assigns the class attribute menuManager
     */
    private OraMenuManager menuManager;

    /**
     * File that the docking layout is serialized to on close and read from at start-up.
     */
    private static String DOCKING_LAYOUT_INFO = OraConstants.USER_HOME_DIRECTORY
            + File.separator + ".oraDockingLayout";

    private RootWindow rootWindow;
    /**
     * Maps ChildView ordinals to the three fixed views; it stays null until
     * buildInfoNodeDockingFrame runs, and setChildViewTitleBar checks for that.
     */
    private ViewMap viewMap;

    /**
     * Constructor that initilizes a OraFrame with a OraController
     */
    public OraFrame(OraController controller) {
        this(controller, true);
    }

    /**
     * With restoreData false, only the saved workspace is skipped. Order matters here: initialize
     * must register the frame with the controller before restoreMiscellaneous reaches it through
     * controller.getOraFrame(), and restoreFont refreshes the component tree that initialize
     * built.
     */
    public OraFrame(OraController controller, boolean restoreData) {
        super(controller.getPreferencesModel());
        this.controller = controller;
        initialize();
        restoreFont();
        restoreLocation();
        restoreMiscellaneous();
        if (restoreData)
            restoreWorkspace();
    }

    /**
     * Creates the OraFrame components
     */
    private void initialize() {
        // Registered first because createDatasetView gets the menu action map through
        // controller.getOraFrame(); for the same reason createMenus has to run before
        // createDatasetView.
        controller.setOraFrame(this);
        setTransferHandler(new OraTransferHandler(controller));
        createMenus();
        createDatasetView();
        createReportResultsView();
        setName("Ora Frame");
        setOraTitle("");
        // Must follow both panel-creating steps, since the docking views wrap those panels.
        buildInfoNodeDockingFrame();
        // Closing does nothing by default, so the listener below can save the docking layout and
        // then leave shutdown to the controller's exit handling.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                saveDockingLayout();
                controller.exitMenu();
            }
        });
    }


    /**
     * Wraps the component in a view with no icon and lets DockingUtil place it in the root window;
     * the view is returned to the caller.
     */
    public View addView(String title, Component component) {
        View view = new View(title, null, component);
        DockingUtil.addWindow(view, rootWindow);
        return view;
    }



    /**
     * Opens the component in its own floating window at location (100, 100) with the given size,
     * for example 500 by 500 for charts, and shows it at once.
     */
    public View addFloatingView(String title, Component component, int width,
                                int height) {
        View view = new View(title, null, component);
        FloatingWindow floatingWindow = rootWindow.createFloatingWindow(
                new Point(100, 100), new Dimension(width, height), view);
        floatingWindow.getTopLevelAncestor().setVisible(true);
        return view;
    }

    /**
     * Does nothing before the docking frame is built, or when no view is stored under the type's
     * ordinal. Otherwise it replaces the title and icon and repaints the root window so the change
     * shows.
     */
    public void setChildViewTitleBar(ChildView viewType, String title, Icon icon) {
        if(viewMap == null)
            return;

        View v = viewMap.getView(viewType.ordinal());
        if(v != null){
            v.getViewProperties().setTitle(title);
            v.getViewProperties().setIcon(icon);
            rootWindow.repaint();
        }
    }

    public View addChartView(OraChartWindow chartWindow) {
        return addFloatingView("Charts", chartWindow.getContentPane(), 500, 500);
    }

    public void addVisualizerView(VisualizerController controller) {
    }

    /**
     * Returns true only when the restore preference is true and the saved file was read into the
     * root window. A missing preference, a missing file or any read exception gives false, and the
     * caller then applies setDefaultLayout.
     */
    private boolean loadDockingLayout() {
		/*
		 * Has the preference been set?
		 */
        Boolean restoreDockingWindows = (Boolean) controller.getPreferenceValue(OraConstants.Preference.RESTORE_DOCKING_WINDOW_LAYOUT);
        try {
            if (restoreDockingWindows == null || restoreDockingWindows == false) {
                return false;
            }
            FileInputStream fis = new FileInputStream(DOCKING_LAYOUT_INFO);
            ObjectInputStream ois = new ObjectInputStream(fis);
            rootWindow.read(ois, true);
            ois.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    } // loadDockingLayout

    /**
     * Overwrites the layout file with the current arrangement; open or write failures are only
     * printed, so closing goes on either way.
     */
    private void saveDockingLayout() {
        try {
            FileOutputStream fos = new FileOutputStream(DOCKING_LAYOUT_INFO);
            ObjectOutputStream out = new ObjectOutputStream(fos);
            rootWindow.write(out, false);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    } // saveDockingLayout

    private void restoreFont() {
        /*
        * Grab the fonts from the system and set the properties file to it
        */
        Font font = createPreferencesFont();
        if (font != null) {
            setDisplayFont(font, false);
        }
    }

    /**
     * Example: window locations saved on a 2560x1440 screen and reopened on 1920x1080 face a
     * smaller width, so all stored locations are cleared. The current resolution is then stored
     * for the next start.
     */
    private void restoreLocation() {
		/*
		 * Get the screen resolution.  If the current screen resolution is less than
		 * what has been saved, reset the preferences, so that the window will be centered
		 * and will be calculated to 75% of the resolution.
		 */
        Dimension screenDims = Toolkit.getDefaultToolkit().getScreenSize();
        int screenWidth = screenDims.width;
        int screenHeight = screenDims.height;

        Integer prevScreenResWidth = (Integer) getController().getPreferenceValue(OraConstants.Preference.SCREEN_RESOLUTION_WIDTH);
        Integer prevScreenResHeight = (Integer) getController().getPreferenceValue(OraConstants.Preference.SCREEN_RESOLUTION_HEIGHT);
        if (prevScreenResWidth != null && prevScreenResHeight != null &&
                (screenWidth < prevScreenResWidth || screenHeight < prevScreenResHeight)) {
            WindowLocationManager.removeAllPreferences(getPreferencesModel());
        }
        getController().setPreferenceValue(OraConstants.Preference.SCREEN_RESOLUTION_WIDTH, screenWidth);
        getController().setPreferenceValue(OraConstants.Preference.SCREEN_RESOLUTION_HEIGHT, screenHeight);
        super.restorePreferredLocation();
        // If no usable size was restored (under 20 pixels either way), the window takes 75% of the
        // screen, e.g. 1440x810 on 1920x1080, centred by setLocationRelativeTo(null).
        if (getSize().height < 20 || getSize().width < 20) {
            setSize(new Dimension((int) (screenWidth * 0.75), (int) (screenHeight * 0.75)));
            setLocationRelativeTo(null);
        }
    }

    /**
     * Pushes stored preferences into the dataset loader, the tooltip manager, the UI colours and
     * the controller's measure flags.
     */
    private void restoreMiscellaneous() {
		/*
		 * Set the partial load cutoff size from the preferences
		 */
        controller.getDatasetController().getLoader().setPartialLoadCutoff((Integer) controller.getPreferenceValue(OraConstants.Preference.PARTIAL_LOAD_MINIMUM));
		/*
		 * Set the DynetML load filers
		 */
        controller.getDatasetController().getLoader().setLoadSources((Boolean) controller.getPreferenceValue(OraConstants.Preference.DYNETML_LOAD_SOURCES));
        controller.getDatasetController().getLoader().setLoadNodeProperties((Boolean) controller.getPreferenceValue(OraConstants.Preference.DYNETML_LOAD_NODE_PROPERTIES));
        controller.getDatasetController().getLoader().setLoadEdgeProperties((Boolean) controller.getPreferenceValue(OraConstants.Preference.DYNETML_LOAD_EDGE_PROPERTIES));
        ToolTipManager.sharedInstance().setEnabled((Boolean) controller.getPreferenceValue(OraConstants.Preference.ENABLE_TOOL_TIPS));
        Color backgroundColor = (Color) controller.getPreferenceValue(OraConstants.Preference.APPLICATION_BACKGROUND_COLOR);
        if (backgroundColor != null) {
            controller.getOraFrame().setUIBackground(backgroundColor);
        }
        controller.setMeasuresOnlyFast((Boolean) controller.getPreferenceValue(OraConstants.Preference.MEASURES_ONLY_FAST));
        controller.setMeasuresNoSlow((Boolean) controller.getPreferenceValue(OraConstants.Preference.MEASURES_NO_SLOW));
        controller.setMeasuresPercentageScale((Boolean) controller.getPreferenceValue(OraConstants.Preference.MEASURES_PERCENTAGE_SCALE));
    }


    /**
     * Only the two listed preference strings trigger a load: the first loads the default project
     * name and the second loads the preferred-files list. Any other value, or null, loads nothing,
     * and an IOException is printed rather than stopping start-up.
     */
    private void restoreWorkspace() {
		/*
		 * now deal with files that are to be loaded automatically
		 */
        String restoreType = (String) controller.getPreferenceValue(OraConstants.Preference.RESTORE_WORKSPACE);
        try {
            if (restoreType != null) {
                if (restoreType.equals("Load Previous Workspace")) {
                    controller.loadWorkspace(OraConstants.DEFAULT_PROJECT_NAME);
                } else if (restoreType.equals("Load Specified Files")) {
                    controller.loadWorkspace(OraConstants.PREFERRED_FILES);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void buildInfoNodeDockingFrame() {

        viewMap = new ViewMap();

        datasetView = new View("Meta-Network Manager", null, datasetViewPanel);
        viewMap.addView(ChildView.DATASET_MANAGER.ordinal(), datasetView);        

        datasetEditorView = new View("Editor", null, datasetEditorPanel);
        viewMap.addView(ChildView.DATASET_EDITOR.ordinal(), datasetEditorView);

        reportResultsView = new View("Reports", null, reportResultsViewPanel);
        viewMap.addView(ChildView.REPORT_RESULTS.ordinal(), reportResultsView);

        // The view map serves both as the set of views and as the serializer that maps them to
        // ids, so a layout read back by loadDockingLayout can find the same three views.
        rootWindow = DockingUtil.createRootWindow(viewMap, viewMap, true);

        // The layout can only be loaded once the root window exists; when none is loaded, the
        // default split is applied.
        if (!loadDockingLayout())
            setDefaultLayout();

        final DefaultDockingTheme defaultTheme = new DefaultDockingTheme();
        DockingWindowsTheme theme = null;
        // Mac systems get a gradient theme and others get a theme that follows the installed look
        // and feel. The theme's properties are added as a super object, so they supply defaults
        // that the root window's own properties can override.
        if (OraConstants.isMac()) {
            theme = new GradientDockingTheme(false, true, true, true);
        } else {
            theme = new LookAndFeelDockingTheme();
        }
        final RootWindowProperties titleBarStyleProperties = new RootWindowProperties();

        //Add the super object that includes the title bar style

        titleBarStyleProperties.addSuperObject(theme.getRootWindowProperties());

        rootWindow.getRootWindowProperties().addSuperObject(titleBarStyleProperties);
        rootWindow.getRootWindowProperties().addSuperObject(titleBarStyleProperties);
        
        getContentPane().add(rootWindow, BorderLayout.CENTER);

    }

    public View getView(ChildView view) {
        return viewMap.getViewAtIndex(view.ordinal());
    }

    /**
     * The manager and editor sit side by side with the divider at 30% of the width. That pair sits
     * above the reports view, with the divider at 50%. Calling this replaces whatever arrangement
     * is current.
     */
    public void setDefaultLayout(){
        SplitWindow splitLeft = new SplitWindow(true, 0.3f, datasetView, datasetEditorView);

        SplitWindow splitRight = new SplitWindow(false, 0.5f, splitLeft, reportResultsView);
        rootWindow.setWindow(splitRight);
    }

    /**
     * Creates the report results panel.
     *
     */
    private void createReportResultsView() {
        reportResultsViewPanel = new ReportResultsPanel(this);
        reportResultsViewPanel.setMinimumSize(new Dimension(100, 100));
    }

    /**
     * Instantiates and assigns the class property datasetViewPanel.
     */
    private void createDatasetView() {
        datasetToolBar = new DatasetToolBar(controller, controller.getOraFrame().getMenuManager().getMenuActionMap());
        datasetEditorPanel = new DatasetEditorPanel(this);
        datasetEditorPanel.setMinimumSize(new Dimension(100, 100));

        // The view panel takes the editor panel, so the editor must be created first.
        datasetViewPanel = new DatasetViewPanel(this, datasetEditorPanel);
        datasetViewPanel.setMinimumSize(new Dimension(100, 100));

        add(datasetToolBar, BorderLayout.NORTH);
    }

    /**
     * Instantiates and assigns the class property menuManager.
     */
    private void createMenus() {
        menuManager = new OraMenuManager(controller);
        menuManager.createMenubar("ora");
        setJMenuBar(menuManager.getMenuBar());
    }

    /**
     * Sets the title of the OraFrame
     *
     * @param title
     */
    public void setOraTitle(String title) {
        // Examples: an empty title yields only the application name and version, while "proj"
        // appends " - proj" to them. A null title is not accepted.
        if (title.length() > 0)
            title = " - " + title;
        setTitle("*ORA-NetScenes " + PropertiesManager.getProperty("VERSION_NUMBER") + title);
    }

    /**
     * Clone not supported.
     */
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * @return the controller
     */
    public OraController getOraActionListener() {
        return controller;
    }


    /**
     * @return The dataset view panel
     */
    public DatasetViewPanel getDatasetViewPanel() {
        return datasetViewPanel;
    }

    /**
     * @return The report results panel
     */
    public ReportResultsPanel getReportResultsViewPanel() {
        return reportResultsViewPanel;
    }

    /**
     * @return The controller being used
     */
    public OraController getController() {
        return controller;
    }

    /**
     * Clear the report results that are currently displayed
     */
    public void clearReportResults() {
        if (reportResultsViewPanel != null)
            reportResultsViewPanel.clear();
    }

    /**
     * @return Preferences bound to this model
     */
    public PreferencesModel getPreferencesModel() {
        // Delegates to the controller, so the frame and controller share one preferences model.
        return controller.getPreferencesModel();
    }

    public OraMenuManager getMenuManager() {
        return menuManager;
    }

    public void showMemoryMonitor() {
        // Created on the first request and reused afterwards; later calls only show it again.
        if (memoryMonitor == null) {
            memoryMonitor = new MemoryMonitor(controller.getPreferencesModel());
            memoryMonitor.setLocationRelativeTo(this);
        }
        memoryMonitor.setVisible(true);
    }

    public String getCurrentProject() {
        return this.currentProject;
    }

    public void setCurrentProject(String projectName) {
        this.currentProject = projectName;
    }

    /**
     * Set font to display.
     *
     * @param font the font to display
     */
    public void setDisplayFont(Font font, boolean save) {
        // Swaps every font UI default, refreshes this frame's component tree and passes the font
        // to the visualizer. Only with save true is the font written to preferences; restoreFont
        // passes false because the values came from there.
        OraFrame.setUIFont(new javax.swing.plaf.FontUIResource(font));
        SwingUtilities.updateComponentTreeUI(this);
        controller.setVisualizerFont(font);
        if (save) {
            savePreferencesFont(font);
        }
    }


    private void savePreferencesFont(Font font) {
        getController().setPreferenceValue(OraConstants.Preference.FONT_NAME, font.getName());
        getController().setPreferenceValue(OraConstants.Preference.FONT_SIZE, font.getSize());
        getController().setPreferenceValue(OraConstants.Preference.FONT_STYLE, font.getStyle());
    }

    /**
     * Returns null if the name, size or style is missing, which leaves the look-and-feel fonts in
     * place.
     */
    private Font createPreferencesFont() {
        String fontName = (String) getController().getPreferenceValue(OraConstants.Preference.FONT_NAME);
        if (fontName == null) {
            return null;
        }
        Integer fontSize = (Integer) getController().getPreferenceValue(OraConstants.Preference.FONT_SIZE);
        if (fontSize == null) {
            return null;
        }
        Integer fontStyle = (Integer) getController().getPreferenceValue(OraConstants.Preference.FONT_STYLE);
        if (fontStyle == null) {
            return null;
        }
        return new Font(fontName, fontStyle, fontSize);
    }


    /**
     * Given a Font, set the UIResource object that is used by the Swing components. This method can be used to call the UI
     * default font lookup table throughout the application.
     *
     * @param f a Font object that represents the Font object
     */
    public static void setUIFont(javax.swing.plaf.FontUIResource f) {
        // Every default whose current value is a FontUIResource is replaced by f, and other
        // entries are left unchanged. Components already built see the change only when their UI
        // is refreshed, as setDisplayFont does for this frame.
        java.util.Enumeration keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (value instanceof javax.swing.plaf.FontUIResource) {
                UIManager.put(key, f);
            }
        }
    }

    /**
     * Sets the background for eleven component kinds in the UI defaults and refreshes this frame's
     * tree. Components elsewhere keep their old colour until their UI is updated.
     */
    public void setUIBackground(Color color) {
        UIManager.put("Panel.background", color);
        UIManager.put("MenuBar.background", color);
        UIManager.put("ToolBar.background", color);
        UIManager.put("Button.background", color);
        UIManager.put("CheckBox.background", color);
        UIManager.put("RadioButton.background", color);
        UIManager.put("TextPane.background", color);
        UIManager.put("OptionPane.background", color);
        UIManager.put("ScrollPane.background", color);
        UIManager.put("Slider.background", color);
        UIManager.put("Label.background", color);
        SwingUtilities.updateComponentTreeUI(this);
        repaint();
    }

}
