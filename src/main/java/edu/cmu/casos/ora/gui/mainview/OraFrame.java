/*
 * Builds and runs the application's main window. The constructor registers the frame with the
 * controller and applies a stored font. It then creates the menu bar, toolbar and panels and wraps
 * four of them in docking views. Finally it restores size and position and pushes stored
 * preference values into the loader, tooltips, background and measure settings. Closing the window
 * saves the docking layout to a file, which the next start reads back when the restore-layout
 * preference is on. Fonts and background colours are written to global UIManager defaults, so they
 * reach Swing components beyond this frame.
 */
package edu.cmu.casos.ora.gui.mainview;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.MemoryMonitor;
import edu.cmu.casos.gui.WindowLocationManager;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.OraPreference;
import edu.cmu.casos.ora.gui.charts.view.OraChartWindow;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.datasets.view.DatasetEditorPanel;
import edu.cmu.casos.ora.gui.mainview.datasets.view.DatasetToolBar;
import edu.cmu.casos.ora.gui.mainview.datasets.view.DatasetViewPanel;
import edu.cmu.casos.ora.gui.mainview.reports.ReportResultsPanel;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.util.PropertiesManager;
import edu.cmu.casos.util.trace;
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.View;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.ClassicDockingTheme;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.theme.GradientDockingTheme;
import net.infonode.docking.theme.LookAndFeelDockingTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.ViewMap;

/**
 * Main window of ORA
 *
 */
public class OraFrame extends CasosFrame {
    /**
     * Supplies the preferences, dataset loader and event log this frame reads. The constructor
     * hands the frame back to it, so later calls through controller.getOraFrame() reach this
     * instance.
     */
    private final OraController controller;
    /**
     * Starts empty and changes only through setCurrentWorkspace.
     */
    private String currentWorkspace = "";

    private DatasetToolBar datasetToolBar;
    private DatasetViewPanel datasetViewPanel;
    private DatasetEditorPanel datasetEditorPanel;
    private ReportResultsPanel reportResultsViewPanel;

    private View datasetView;
    private View datasetEditorView;
    private View reportResultsView;
    private View eventLogView;

    private MemoryMonitor memoryMonitor;

    private OraMenuManager menuManager;
    private RootWindow rootWindow;
    private ViewMap viewMap;

    /**
     * Each constant's ordinal is the id under which its View is stored in viewMap, so getView and
     * setChildViewTitleBar find views by enum order.
     */
    public enum ChildView {
        DATASET_MANAGER,
        DATASET_EDITOR,
        REPORT_RESULTS,
        EVENT_LOG
    }

    /**
     * Builds the frame and also restores the last workspace.
     */
    public OraFrame(OraController listener) {
        this(listener, true);
    }

    public OraFrame(OraController listener, boolean isRestoreWorkspace) {
        super(listener.getPreferencesModel());
        this.controller = listener;
        // Must run before initialize: createDatasetView reaches this frame through
        // controller.getOraFrame(), and restoreMiscellaneous does the same for the background
        // colour.
        controller.setOraFrame(this);
        trace.out("Setting Font");
        // Runs before any component is built, so the font defaults it writes into UIManager are
        // picked up by the components created next.
        restoreFont();
        initialize();
        trace.out("Restoring Location");
        restoreLocation();
        trace.out("Starting Miscellaneous");
        restoreMiscellaneous();

        // When the trial limits forbid GIS, GIS entries are stripped from the Visualizations menu.
        // Any failure there is printed and startup continues.
        if (!OraConstants.getTrialLimits().isAllowGIS()) {
            try {
                removeGISMenuItems();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isRestoreWorkspace) {
            listener.restoreWorkspace();
        }
    }

    /**
     * Finds each top-level menu titled Visualizations, ignoring case. For each name in
     * OraMenuManager.GIS_ACTIONS it removes items whose text matches, also ignoring case. The null
     * checks skip separators and items without text.
     */
    private void removeGISMenuItems() {
        JMenu visMenu = null;
        JMenuItem mi;
        for (int i = 0; i < getMenuManager().getMenuBar().getMenuCount(); i++) {
            JMenu vmenu = getMenuManager().getMenuBar().getMenu(i);
            if ((vmenu != null) &&
                    (vmenu.getText().equalsIgnoreCase("Visualizations"))) {
                visMenu = vmenu;
                for (String action : OraMenuManager.GIS_ACTIONS) {
                    for (int j = 0; j < visMenu.getItemCount(); j++) {
                        mi = visMenu.getItem(j);
                        if ((mi != null) &&
                                (mi.getText() != null) && (mi.getText().equalsIgnoreCase(action)))
                            visMenu.remove(j);
                    }
                }
            }
        }
    }

    /**
     * The order is fixed: menus come first because the dataset toolbar takes its actions from the
     * menu manager. The panels come next, then the docking views that wrap them.
     */
    private void initialize() {
        // Routes files dropped onto the frame to the controller.
        setTransferHandler(new OraTransferHandler(controller));
        trace.out("Creating Menus");
        createMenus();
        trace.out("Creating Dataset View");
        createDatasetView();
        trace.out("Creating Reports View");
        createReportResultsView();
        setName("Ora Frame");
        setOraTitle("");
        buildInfoNodeDockingFrame();
        // The window does not close by itself. The listener below saves the docking layout first,
        // then leaves the exit decision to controller.exitMenu.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent winEvt) {
                saveDockingLayout();
                controller.exitMenu();
            }
        });
    }

    /**
     * Wraps the component in a new View and docks it in the root window wherever DockingUtil
     * places it. The caller keeps the returned View to close or retitle it.
     */
    public View addView(String title, Component component) {
        View floatingView = new View(title, null, component);
        DockingUtil.addWindow(floatingView, rootWindow);
        return floatingView;
    }

    /**
     * Opens the component in its own floating window at location 100,100 with the given size and
     * makes that window visible at once.
     */
    public View addFloatingView(String title, Component component, int width, int height) {
        final View view = new View(title, null, component);
        rootWindow.createFloatingWindow(new Point(100, 100), new Dimension(width, height), view).getTopLevelAncestor()
                .setVisible(true);
        return view;
    }

    /**
     * Does nothing before the docking frame exists (viewMap still null) or when no view is stored
     * under that ordinal.
     */
    public void setChildViewTitleBar(OraFrame.ChildView childView, String title, Icon icon) {
        if (viewMap == null) return;
        View view = viewMap.getView(childView.ordinal());
        if (view != null) {
            view.getViewProperties().setTitle(title);
            view.getViewProperties().setIcon(icon);
            rootWindow.repaint();
        }
    }

    /**
     * true brings the event log view back into the layout and false closes it. The field keeps the
     * View either way, so it can be restored later.
     */
    public void setEventLogVisible(boolean enabled) {
        if (enabled) {
            this.eventLogView.restore();
        } else {
            this.eventLogView.close();
        }
    }

    /**
     * Docks the chart window's content pane as a 500 by 500 floating view.
     */
    public View addChartView(OraChartWindow oraChartWindow) {
        return addFloatingView("Charts", oraChartWindow.getContentPane(), 500, 500);
    }

    public void addVisualizerView(VisualizerController controller) {
    }

    /**
     * Returns true only if the restore-layout preference is on and the saved layout file was read
     * without error. A missing or unreadable file returns false, so the caller falls back to
     * setDefaultLayout.
     */
    private boolean loadDockingLayout() {
        Boolean isLoaded = (Boolean) controller.getPreferenceValue(OraPreference.RESTORE_DOCKING_WINDOW_LAYOUT);
        if (isLoaded) {
            try (final ObjectInputStream in = new ObjectInputStream(new FileInputStream(OraConstants.DOCKING_LAYOUT_INFO))) {
                rootWindow.read(in, true);
            } catch (Exception e) {
                return false;
            }
        }
        return isLoaded;
    }

    /**
     * Writes the current docking arrangement to the file that loadDockingLayout reads. Errors are
     * only printed, and the close handler still goes on to controller.exitMenu.
     */
    private void saveDockingLayout() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(OraConstants.DOCKING_LAYOUT_INFO))) {
            rootWindow.write(out, false);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies the stored font without writing it back. If the name, size or style is missing,
     * nothing changes.
     */
    private void restoreFont() {
        Font font = createPreferencesFont();
        if (font != null) {
            setDisplayFont(font, false);
        }
    }

    /**
     * If the screen is now narrower or shorter than the stored resolution, for example 1366x768
     * after 1920x1080 was stored, every saved window location is cleared before the frame's bounds
     * are restored.
     */
    private void restoreLocation() {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        int w = dim.width;
        int h = dim.height;
        Integer oldW = (Integer) getController().getPreferenceValue(OraPreference.SCREEN_RESOLUTION_WIDTH);
        Integer oldH = (Integer) getController().getPreferenceValue(OraPreference.SCREEN_RESOLUTION_HEIGHT);
        if ((oldW != null) && (oldH != null) &&
                ((w < oldW) || (h < oldH))) {
            WindowLocationManager.removeAllPreferences(getPreferencesModel());
        }
        // The current resolution is stored on every start, so the next start compares against it.
        getController().setPreferenceValue(OraPreference.SCREEN_RESOLUTION_WIDTH, w);
        getController().setPreferenceValue(OraPreference.SCREEN_RESOLUTION_HEIGHT, h);
        super.restorePreferredLocation();
        // If no usable size was restored (under 100 pixels either way), the frame takes three
        // quarters of the screen and is centred. On a 1600x900 screen that gives 1200x675.
        if ((getHeight() < 100) || (getWidth() < 100)) {
            setSize(new Dimension((int) (w * .75), (int) (h * .75)));
            setLocationRelativeTo(null);
        }
    }

    /**
     * Copies stored preferences into the dataset loader, its DynetML filter, the global tooltip
     * manager, the UI background and the controller's measure flags. It runs after initialize
     * because setUIBackground refreshes this frame's existing component tree.
     */
    private void restoreMiscellaneous() {
        controller.getDatasetController().getLoader().setPartialLoadCutoff(
                (Integer) controller.getPreferenceValue(OraPreference.PARTIAL_LOAD_MINIMUM));
        controller.getDatasetController().getLoader().getFilter().setAcceptSources((Boolean)
                controller.getPreferenceValue(OraPreference.DYNETML_LOAD_SOURCES));
        controller.getDatasetController().getLoader().getFilter().setAcceptProperties((Boolean)
                controller.getPreferenceValue(OraPreference.DYNETML_LOAD_PROPERTIES));
        ToolTipManager.sharedInstance().setEnabled(
                (Boolean) controller.getPreferenceValue(OraPreference.ENABLE_TOOL_TIPS));
        Color color = (Color) controller.getPreferenceValue(OraPreference.APPLICATION_BACKGROUND_COLOR);
        // With no stored colour, the look and feel keeps its own backgrounds.
        if (color != null) {
            controller.getOraFrame().setUIBackground(color);
        }
        controller.setMeasuresOnlyFast(
                (Boolean) controller.getPreferenceValue(OraPreference.MEASURES_ONLY_FAST));
        controller.setMeasuresNoSlow(
                (Boolean) controller.getPreferenceValue(OraPreference.MEASURES_NO_SLOW));
        controller.setMeasuresPercentageScale(
                (Boolean) controller.getPreferenceValue(OraPreference.MEASURES_PERCENTAGE_SCALE));
    }

    /**
     * Registers the four panels as views under their ChildView ordinals and creates the root
     * window from that map. The layout comes from the saved file or the default split. Theme
     * properties are then layered on, and the root window is placed in the centre of the content
     * pane.
     */
    private void buildInfoNodeDockingFrame() {

        trace.out("Building the Docking Frames");
        // Create the viewmap
        this.viewMap = new ViewMap();

        datasetView = new View("Meta-Network Manager", null, this.datasetViewPanel);
        viewMap.addView(ChildView.DATASET_MANAGER.ordinal(), datasetView);

        datasetEditorView = new View("Editor", null, this.datasetEditorPanel);
        viewMap.addView(ChildView.DATASET_EDITOR.ordinal(), datasetEditorView);

        reportResultsView = new View("Reports", null, this.reportResultsViewPanel);
        viewMap.addView(ChildView.REPORT_RESULTS.ordinal(), reportResultsView);

        // The event log's component comes from the controller, not from a panel this frame builds.
        eventLogView = new View("Event Log", null, this.controller.getEventLog().getView());
        viewMap.addView(ChildView.EVENT_LOG.ordinal(), eventLogView);


        // The view map serves as both the view source and the serializer, so rootWindow.read in
        // loadDockingLayout can rebuild a saved layout from view ids.
        rootWindow = DockingUtil.createRootWindow(viewMap, viewMap, true);

        if (!loadDockingLayout()) {
            setDefaultLayout();
        }

        // Classic docking theme unless a platform theme can be created
        trace.out("LookAndFeel work");
        // Stays the classic theme if the chosen theme's constructor throws.
        DockingWindowsTheme dockingTheme = new ClassicDockingTheme();

        try {
            if (OraConstants.isMac()) {
                dockingTheme = new GradientDockingTheme(false, true, true, true);
            } else {
                dockingTheme = new LookAndFeelDockingTheme();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Theme properties are added to an intermediate properties object. That object becomes a
        // super object of the root window's properties, which then supplies the theme's values as
        // inherited defaults.
        RootWindowProperties secondaryProps = new RootWindowProperties();
        secondaryProps.addSuperObject(dockingTheme.getRootWindowProperties());

        rootWindow.getRootWindowProperties().addSuperObject(secondaryProps);
        rootWindow.getRootWindowProperties().addSuperObject(secondaryProps);

        getContentPane().add(rootWindow, BorderLayout.CENTER);
    }

    /**
     * Uses getViewAtIndex, the position in the map. The four views were added in enum order, so
     * ordinal and position line up.
     */
    public View getView(OraFrame.ChildView childView) {
        return this.viewMap.getViewAtIndex(childView.ordinal());
    }

    /**
     * Replaces the layout with a left-right split: the manager takes 30 percent on the left and
     * the editor sits on the right. The reports and event log views are not placed in this layout.
     * Also resets the dataset toolbar.
     */
    public void setDefaultLayout() {
        SplitWindow split1 = new SplitWindow(true, .3f, this.datasetView, this.datasetEditorView);
        this.rootWindow.setWindow(split1);

        datasetToolBar.restoreDefault();

    }


    private void createReportResultsView() {
        reportResultsViewPanel = new ReportResultsPanel(this);
        reportResultsViewPanel.setMinimumSize(new Dimension(100, 100));
    }

    private void createDatasetView() {
        // Reads the menu action map through the controller's frame, which is this frame, so
        // createMenus must have run first.
        datasetToolBar = new DatasetToolBar(this.controller, this.controller.getOraFrame().getMenuManager().getMenuActionMap());
        datasetEditorPanel = new DatasetEditorPanel(this);
        datasetEditorPanel.setMinimumSize(new Dimension(100, 100));
        // The editor panel is built first because the view panel takes it as an argument.
        datasetViewPanel = new DatasetViewPanel(this, datasetEditorPanel);
        datasetViewPanel.setMinimumSize(new Dimension(100, 100));
        // The toolbar sits above the docking area, which buildInfoNodeDockingFrame later adds to
        // the centre of the content pane.
        add(datasetToolBar, BorderLayout.NORTH);
    }

    private void createMenus() {
        menuManager = new OraMenuManager(controller);
        menuManager.createMenuBar("ora");
        setJMenuBar(menuManager.getMenuBar());
    }

    /**
     * The title is ORA followed by the VERSION_NUMBER property. " - title" is appended only when
     * title is non-empty, and title must not be null.
     */
    public void setOraTitle(String title) {
        String result = title;
        if (result.length() > 0) {
            result = " - " + result;
        }
        setTitle("ORA " + PropertiesManager.getProperty("VERSION_NUMBER") + result);
    }

    /**
     * Do not call
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Cloning the main frame is always refused.
        throw new CloneNotSupportedException();
    }

    public OraController getOraActionListener() {
        return this.controller;
    }

    public DatasetViewPanel getDatasetViewPanel() {
        return datasetViewPanel;
    }

    public ReportResultsPanel getReportResultsViewPanel() {
        return reportResultsViewPanel;
    }

    public OraController getController() {
        return controller;
    }

    public void clearReportResults() {
        if (reportResultsViewPanel != null) {
            reportResultsViewPanel.clear();
        }
    }

    @Override
    public PreferencesModel getPreferencesModel() {
        return controller.getPreferencesModel();
    }

    public OraMenuManager getMenuManager() {
        return this.menuManager;
    }

    /**
     * The monitor is created once and reused; each call re-packs it and shows it.
     */
    public void showMemoryMonitor() {
        if (memoryMonitor == null) {
            memoryMonitor = new MemoryMonitor(controller.getPreferencesModel());
            memoryMonitor.setLocationRelativeTo(this);
        }
        memoryMonitor.pack();
        memoryMonitor.setVisible(true);
    }

    public String getCurrentWorkspace() {
        return currentWorkspace;
    }

    public void setCurrentWorkspace(String path) {
        this.currentWorkspace = path;
    }

    /**
     * Sets the font on this frame and on every Font default in UIManager, then refreshes this
     * frame's component tree and the visualizer. The font is stored in preferences only when
     * asked; startup passes false because the font came from there.
     */
    public void setDisplayFont(Font font, boolean updatePreferences) {
        setFont(font);
        setUIFont(new javax.swing.plaf.FontUIResource(font));
        SwingUtilities.updateComponentTreeUI(this);
        controller.setVisualizerFont(font);
        if (updatePreferences) {
            savePreferencesFont(font);
        }
    }

    /**
     * Only clears the stored font so the defaults apply on the next start. Fonts already on screen
     * keep their current face.
     */
    public void restoreDefaultFonts() {
        savePreferencesFont(null);
    }

    /**
     * null removes name, size and style together. A font stores all three, and
     * createPreferencesFont needs all three to rebuild it.
     */
    private void savePreferencesFont(Font font) {
        if (font == null) {
            getController().removePreference(OraPreference.FONT_NAME);
            getController().removePreference(OraPreference.FONT_SIZE);
            getController().removePreference(OraPreference.FONT_STYLE);
        } else {
            getController().setPreferenceValue(OraPreference.FONT_NAME,
                    font.getName());
            getController().setPreferenceValue(OraPreference.FONT_SIZE,
                    font.getSize());
            getController().setPreferenceValue(OraPreference.FONT_STYLE,
                    font.getStyle());
        }
    }

    private Font createPreferencesFont() {
        String fontName = (String) getController().getPreferenceValue(OraPreference.FONT_NAME);
        if (fontName == null) return null;
        Integer fontSize = (Integer) getController().getPreferenceValue(OraPreference.FONT_SIZE);
        if (fontSize == null) return null;
        Integer fontStyle = (Integer) getController().getPreferenceValue(OraPreference.FONT_STYLE);
        if (fontStyle == null) return null;
        return new Font(fontName, fontStyle, fontSize);
    }

    /**
     * Replaces every UIManager default whose value is a Font with the given font, whatever the
     * original size or style was.
     */
    public static void setUIFont(javax.swing.plaf.FontUIResource f) {
        java.util.Enumeration keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (value instanceof Font) {
                UIManager.put(key, f);
            }
        }
    }

    /**
     * Scales every Font default by percent. For example, 25 turns a 12 point font into 15, and -50
     * turns it into 6. The new size is a float and is not rounded.
     */
    public static void scaleUIFont(int percent) {
        java.util.Enumeration keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (value instanceof Font) {
                Font font = (Font) value;
                float size = font.getSize();
                float newSize = size * (1f + (percent / 100f));
                UIManager.put(key, font.deriveFont(newSize));
            }
        }
    }

    /**
     * Only the component types listed here get the colour; others keep their defaults. The tree
     * update then applies the new defaults to this frame's components.
     */
    public void setUIBackground(Color c) {
        UIManager.put("Panel.background", c);
        UIManager.put("MenuBar.background", c);
        UIManager.put("ToolBar.background", c);
        UIManager.put("Button.background", c);
        UIManager.put("CheckBox.background", c);
        UIManager.put("RadioButton.background", c);
        UIManager.put("TextPane.background", c);
        UIManager.put("OptionPane.background", c);
        UIManager.put("ScrollPane.background", c);
        UIManager.put("Slider.background", c);
        UIManager.put("Label.background", c);

        SwingUtilities.updateComponentTreeUI(this);
        repaint();

    }

}
