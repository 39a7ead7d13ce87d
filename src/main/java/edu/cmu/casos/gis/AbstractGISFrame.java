/*
 * Abstract Swing frame that hosts a GIS map inside a docking root window, with menus, toolbars,
 * dialogs and file choosers around it. Subclasses supply the map manager through createMapManager
 * and get a final hook through resetMapManager. Both are called from setupInterface, which the
 * constructors run. Most actions (saving PNGs, repainting, copying, layer handling) delegate to
 * the map manager and keep the layer manager dialog in step. The dialogs exist only after
 * setup(true). dispose releases the map manager, dialogs and docking objects and resets Undo.
 */
package edu.cmu.casos.gis;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.dialogs.NodeColorDialog;
import edu.cmu.casos.draft.views.viewmodel.rules.dialogs.NodeSizeDialog;
import edu.cmu.casos.gis.dialogs.CenterZoomDialog;
import edu.cmu.casos.gis.dialogs.ConfigureLocationsDialog;
import edu.cmu.casos.gis.dialogs.InformationGainPanel;
import edu.cmu.casos.gis.dialogs.LayerManagerDialog;
import edu.cmu.casos.gis.dialogs.SpatialQueryDialog;
import edu.cmu.casos.gis.layers.GISFileLayer;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.CasosMenuBar;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.worker.UI_MultiProgressMonitor;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.toolbar.ToolBarLayoutManager;
import edu.cmu.casos.visualizer.undo.Undo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;

import net.infonode.docking.FloatingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.View;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.ClassicDockingTheme;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.theme.GradientDockingTheme;
import net.infonode.docking.theme.LookAndFeelDockingTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.ViewMap;

public abstract class AbstractGISFrame<L> extends CasosFrame {
    /**
     * Title of the docked map view, used both when the docking frame is built and when
     * addMapComponent swaps the map in.
     */
    private String gisViewText = "Ora-GIS";
    /**
     * Slot of the map view in viewMap; replaceRootPane removes and re-adds the view at this slot,
     * and dispose removes slot 0.
     */
    private final int gis2dIndex = 0;

    public AbstractMapManager<L> getMapManager() {
        return mapManager;
    }

    public static final String FRAME_NAME = "Ora-GIS Visualizer";
    /*
    * Main vars
    * */
    GISController gisController;

    public static final int DefaultFontSize = 10;
    public int batchWidth;
    public int batchHeight;

    public GISToolBar toolbar;
    protected GISMenuManager menuManager;
    protected Container contentPane;
    protected AbstractMapManager<L> mapManager;
    private Component mapComponent;

    // Settings for completed map render
    float batchLatCenter;
    float batchLonCenter;
    float batchScale;

    boolean batchLabel;

    // Dialogs
    protected CasosDialog resolutionDialog;
    protected NodeColorDialog nodeColorDialog;
    protected NodeSizeDialog nodeSizeDialog;
    protected LayerManagerDialog layerManagerDialog;
    protected CenterZoomDialog centerZoomDialog;

    protected UI_MultiProgressMonitor progressBar;

    protected boolean showFrame;

    // Docking
    private RootWindow rootPane;
    private ViewMap viewMap;
    private View gisView;

    /**
     * Embedded constructor that always shows the frame.
     */
    protected AbstractGISFrame(OraController parent, GISController controller) {
        this(parent, controller, true);
    }

    /**
     * Standalone constructor that always shows the frame.
     */
    protected AbstractGISFrame(GISController controller) {
        this(controller, true);
    }

    /**
     * Prototype constructor
     */
    public AbstractGISFrame(GISController controller, boolean showFrame) {
        // Passes null to the superclass instead of a preferences model; getPreferencesModel below
        // reads the model from the controller instead.
        super(null);
        this.showFrame = showFrame;
        gisController = controller;

        setupInterface();

        // setupInterface is public and can be overridden; if an override leaves no content pane,
        // the frame keeps its default close operation.
        if (contentPane == null) {
            return;
        }

        // Standalone use: closing the window ends the JVM.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    }

    public AbstractGISFrame(OraController parent, GISController controller, boolean showFrame) {
        super(parent.getPreferencesModel());
        gisController = controller;
        this.showFrame = showFrame;
        // Inside ORA, closing does not hide or dispose the frame by itself; the listener from
        // addFrameCloseEvent still receives windowClosing. It is set before setupInterface here,
        // but after it in the standalone constructor.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setupInterface();
    }

    @Override
    public void dispose() {
        // Disposes the window first, then drops each owned object and disposes the dialogs that
        // exist. Fields are null-checked because dialogs exist only after setup(true), and because
        // dispose may run more than once.
        super.dispose();
        mapComponent = null;
        gisView = null;
        if (contentPane != null) {
            contentPane.removeAll();
            contentPane = null;
        }

        if (toolbar != null) {
            toolbar.removeAll();
            toolbar = null;
        }

        if (mapManager != null) {
            mapManager.dispose();
            mapManager = null;
        }

        layerManagerDialog = null;
        if (resolutionDialog != null) {
            resolutionDialog.dispose();
            resolutionDialog = null;
        }

        if (nodeColorDialog != null) {
            nodeColorDialog.dispose();
            nodeColorDialog = null;
        }
        if (nodeSizeDialog != null) {
            nodeSizeDialog.dispose();
            nodeSizeDialog = null;
        }
        if (centerZoomDialog != null) {
            centerZoomDialog.dispose();
            centerZoomDialog = null;
        }
        if (viewMap != null) {
            // Removes the map view, which sits at slot 0, the same slot as gis2dIndex.
            viewMap.removeView(0);
            viewMap = null;
        }
        if (rootPane != null) {
            rootPane.close();
            rootPane = null;
        }
        if (menuManager != null) {
            menuManager = null;
        }
        // Undo is reset through a static call, not through any field of this frame.
        Undo.reset();
    }

    /**
     * Prototype view
     */
    public void setupInterface() {
        // Runs during construction, so createMapManager is called before the subclass constructor
        // body and its field initializers have run. The steps depend on each other. createMenus
        // must come before getMenuManager at the next step. addMapComponent records the map
        // component before buildInfoNodeDockingFrame wraps it in the docked view.
        setTitle(FRAME_NAME);
        setName(FRAME_NAME);
        // Don't wait to instantiate the mapForm.
        mapManager = createMapManager();

        contentPane = createMenus(true);

        toolbar = new GISToolBar(this);
        GISLinkToolbar linktoolbar = new GISLinkToolbar(this);

        // Starts the "showLabels" menu check box in the controller's current label setting.
        getMenuManager().getMenuCheckBox("showLabels")
                .setSelected(gisController.getShowLabels());


        contentPane.add(toolbar, BorderLayout.NORTH);
        contentPane.add(linktoolbar, BorderLayout.NORTH);

        SwingUtilities.updateComponentTreeUI(this);
        // On this first call viewMap is still null, so replaceRootPane returns at once and only
        // mapComponent is recorded; buildInfoNodeDockingFrame then docks it.
        addMapComponent(mapManager.getMapComponent());
        buildInfoNodeDockingFrame();
        addFrameCloseEvent();
        // Clicks the pan button in code, so its action runs and panning is the starting tool.
        toolbar.getPanButton().doClick();

        setSize(1024, 768);
        restorePreferredLocation();
        gotoWorldView();
        // The subclass hook runs last, after the frame is sized and placed and the map shows the
        // world view.
        resetMapManager(mapManager);
    }

    public abstract void resetMapManager(AbstractMapManager mapManager);

    public void replaceRootPane(Component comp, String viewName) {
        // Returns without doing anything until buildInfoNodeDockingFrame has created viewMap.
        if (viewMap == null) {
            return;
        }
        // Replaces the view at the map slot, makes it the root window's only window, and adds the
        // root window to the content pane at CENTER again.
        viewMap.removeView(gis2dIndex);

        gisView = new View(viewName, null, comp);
        viewMap.addView(gis2dIndex, gisView);
        rootPane.setWindow(gisView);

        contentPane.add(rootPane, BorderLayout.CENTER);
    }

    public View addFloatingView(String title, Component view, int width, int height) {
        // Opens the view in its own floating window at screen point (100, 100) with the given
        // size. The View is returned so the caller can close or move it later.
        View newView = new View(title, null, view);
        FloatingWindow fw = rootPane.createFloatingWindow(new Point(100, 100),
                new Dimension(width, height), newView);
        fw.getTopLevelAncestor().setVisible(true);
        return newView;
    }

    private void buildInfoNodeDockingFrame() {
        viewMap = new ViewMap();

        gisView = new View(gisViewText, null, mapComponent);
        viewMap.addView(gis2dIndex, gisView);
        // Builds the docking root window over viewMap, which holds only the map view at
        // gis2dIndex.
        rootPane = DockingUtil.createRootWindow(viewMap, viewMap, true);

        DockingWindowsTheme theme;
        // Classic is the fallback theme if building the platform theme throws: Mac gets a gradient
        // theme, other systems get the look-and-feel theme.
        theme = new ClassicDockingTheme();
        try {
            // Snapshots the open frames so that any frame created while the theme is built can be
            // found and disposed afterwards. For example, with frames A and B before and A, B and
            // C after, only C is disposed.
            Frame[] beforeFrames = Frame.getFrames();

            if (OraConstants.isMac()) {
                theme = new GradientDockingTheme(false, true, true, true);
            } else {
                theme = new LookAndFeelDockingTheme();
            }
            // Dispose any frames created while building the theme
            Frame[] afterFrames = Frame.getFrames();
            List<Frame> newFrames = new ArrayList<Frame>();
            for (Frame f : afterFrames) {
                newFrames.add(f);
            }
            for (Frame f : beforeFrames) {
                newFrames.remove(f);
            }
            for (Frame f : newFrames) {
                f.dispose();
            }
        } catch (Exception x) {
            x.printStackTrace();
        }

        RootWindowProperties rootWindowProperties = new RootWindowProperties();
        // Layers the chosen theme's properties under the root window's own properties, so the
        // theme provides the defaults.
        rootWindowProperties.addSuperObject(theme.getRootWindowProperties());

        rootPane.getRootWindowProperties().addSuperObject(rootWindowProperties);

        contentPane.add(rootPane, BorderLayout.CENTER);
    }

    /**
     * The dialogs are not built by the constructors. Until setup(true) runs, refreshLegend,
     * getSelectedGISLayer and removeGISLayer dereference a null layerManagerDialog; addGISLayer
     * checks for null instead.
     */
    protected void setup(boolean createDialogs) {
        if (createDialogs) {
            createDialogs();
        }
    }

    protected void addMapComponent(Component theMap) {
        mapComponent = theMap;
        // getGraphics returns null while the component is not displayable; in that case the
        // antialiasing hint is skipped.
        Graphics2D g2d = (Graphics2D) theMap.getGraphics();
        if (g2d != null) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
        }
        replaceRootPane(mapComponent, gisViewText);
    }

    public void updateMapComponent() {
        // Removes the currently recorded map component, then docks whatever component the map
        // manager returns now.
        contentPane.remove(mapComponent);

        Graphics2D g2d = (Graphics2D) mapComponent.getGraphics();
        if (g2d != null) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
        }
        // addMapComponent stores the new component, so a later call removes the one shown.
        addMapComponent(mapManager.getMapComponent());
        // Revalidates and repaints so the swapped component is laid out and drawn.
        contentPane.validate();
        contentPane.repaint();
    }

    public void gotoWorldView() {
        mapManager.gotoWorldView();
    }

    public abstract AbstractMapManager<L> createMapManager();

    public abstract void setupMapPanel(int width, int height);

    public void addFrameCloseEvent() {
        // Registers the listener that stops the controller's view-model cache from listening for
        // node colour and size changes once the window starts closing.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                gisController.getViewModel().removeViewModelChangeListener(gisController.getViewModelCache(), ViewProperty.NODE_COLOR);
                gisController.getViewModel().removeViewModelChangeListener(gisController.getViewModelCache(), ViewProperty.NODE_SIZE);
            }
        });
    }

    public LayerManagerDialog getLayerManager() {
        return layerManagerDialog;
    }

    /**
     * Needs menuManager and mapManager from setupInterface. Each toggle action ties a dialog to
     * the menu check box with the given key. Layers already in the map manager are copied into the
     * layer manager; later additions reach it through addGISLayer.
     */
    private void createDialogs() {
        nodeColorDialog = new NodeColorDialog(this, gisController.getViewModel(), gisController);
        nodeSizeDialog = new NodeSizeDialog(this, gisController.getViewModel(), gisController);
        resolutionDialog = InformationGainPanel.createAndShowGUI(gisController);
        resolutionDialog.addToggleAction(menuManager.getMenuCheckBox("networkAggregator"));
        layerManagerDialog = new LayerManagerDialog(this, mapManager);
        layerManagerDialog.addToggleAction(menuManager.getMenuCheckBox("layerManager"));
        for (GISFileLayer layer : mapManager.getGISLayers()) {
            layerManagerDialog.addLayer(layer);
        }
        centerZoomDialog = new CenterZoomDialog(this);
        centerZoomDialog.addToggleAction(menuManager.getMenuCheckBox("getsetCenterZoom"));
    }

    private Container createMenus(boolean asMenu) throws HeadlessException {
        // Create GISMenuManager
        menuManager = new GISMenuManager(gisController);

        /** MENU BAR */
        CasosMenuBar menuBar = menuManager.getMenuBar();
        // With a menu, the bar goes on this frame and the frame's own content pane is reused.
        // Otherwise a detached JPanel becomes the content pane. setupInterface passes true.
        if (asMenu) {
            // this is the logical place to set the menu bar!
            setJMenuBar(menuBar);
            contentPane = getContentPane();
        } else {
            contentPane = new JPanel();
        }
        // Both branches use ToolBarLayoutManager, so the BorderLayout constraints used later are
        // passed to this layout manager.
        contentPane.setLayout(new ToolBarLayoutManager());

        // The progress monitor is created here, so getProgressBar returns null before createMenus
        // has run.
        progressBar = new UI_MultiProgressMonitor(this,
                "Please wait... Updating GIS Visualizer", "");

        return contentPane;
    }

    public void showConfigurationDialog() {
        ConfigureLocationsDialog dialog = new ConfigureLocationsDialog(this);
    }

    public void refreshLegend() {
        // Rebuilds the network layer only while the layer manager is visible; a hidden dialog is
        // left as it is.
        if (layerManagerDialog.isVisible()) {
            layerManagerDialog.resetNetworkLayer(gisController.getMetaNetwork());
        }
    }

    public void repaintMap() {
        mapManager.repaintMap();
    }

    @Override
    public PreferencesModel getPreferencesModel() {
        // Both constructors read the same model from the controller, whatever was passed to the
        // superclass.
        return gisController.getPreferencesModel();
    }

    public void saveMapToPNG(String pngFile) throws IOException {
        saveMapToPNG(pngFile, 1.0);
    }

    public void saveMapToPNG(String pngFile, double scale) throws IOException {
        // Only this overload repaints before saving; the width/height overloads pass the call
        // straight to the map manager.
        repaintMap();
        mapManager.saveMapToPNG(pngFile, scale);
    }

    public void saveMapToPNG(String pngFile, int width, int height) throws IOException {
        mapManager.saveMapToPNG(pngFile, width, height);
    }

    public void saveMapToPNG(String pngFile, int width, int height, float centerlat, float centerlon, float zoom) throws IOException {
        mapManager.saveMapToPNG(pngFile, width, height, centerlat, centerlon, zoom);
    }

    public GISMenuManager getMenuManager() {
        return menuManager;
    }

    public GISToolBar getToolBar() {
        return toolbar;
    }

    public GISController getController() {
        return gisController;
    }

    protected NodeColorDialog getNodeColorDialog() {
        return nodeColorDialog;
    }

    protected NodeSizeDialog getNodeSizeDialog() {
        return nodeSizeDialog;
    }

    public void clipboardCopy() {
        mapManager.clipboardCopy();
    }

    public void addGISLayer(GISFileLayer layer) {
        mapManager.addGISLayer(layer);
        if (layerManagerDialog != null) {
            layerManagerDialog.addLayer(layer);
        }
    }

    public Collection<GISFileLayer> getGISLayers() {
        return mapManager.getGISLayers();
    }

    public GISFileLayer.GISLayerType showChooseGISLayerTypeDialog() {

        Object selection = JOptionPane.showInputDialog(this, "Choose a Layer to create as a Nodeset",
                "Choose Layer",
                JOptionPane.PLAIN_MESSAGE, null,
                GISFileLayer.GISLayerType.values(), null);

        // JOptionPane returns null when the user cancels, so callers get null here instead of a
        // layer type.
        return (GISFileLayer.GISLayerType) selection;
    }

    public int showOpenFileDialog(FileFilter filter, String dialogTitle) {
        CasosFileChooser fileChooser = getController().getOraFileChooserWithReset();
        // A non-null filter removes the "all files" choice and becomes the active filter; a null
        // filter turns the "all files" choice back on. The result is a JFileChooser option
        // constant.
        if (filter != null) {
            fileChooser.setAcceptAllFileFilterUsed(false);
            fileChooser.setFileFilter(filter);
        } else {
            fileChooser.setAcceptAllFileFilterUsed(true);
        }
        fileChooser.setDialogTitle(dialogTitle);
        return fileChooser.showOpenDialog(this);
    }

    public int showOpenFileDialog(FileFilter filter, String dialogTitle, boolean allowMultiple) {
        CasosFileChooser fileChooser = getController().getOraFileChooserWithReset();
        // Same as the overload above, but also sets multi-selection on the chooser from the
        // controller before it is shown.
        fileChooser.setMultiSelectionEnabled(allowMultiple);
        if (filter != null) {
            fileChooser.setAcceptAllFileFilterUsed(false);
            fileChooser.setFileFilter(filter);
        } else {
            fileChooser.setAcceptAllFileFilterUsed(true);
        }
        fileChooser.setDialogTitle(dialogTitle);
        return fileChooser.showOpenDialog(this);
    }

    public CasosFileChooser getFileChooser() {
        return getController().getOraFileChooser();
    }

    public int showSaveFileDialog(FileFilter filter, String dialogTitle, String filename) {
        // Uses the controller's chooser without the reset that the open dialogs request. A
        // non-null filename is preselected.
        CasosFileChooser fileChooser = getFileChooser();
        if (filter != null) {
            fileChooser.setAcceptAllFileFilterUsed(false);
            fileChooser.setFileFilter(filter);
        } else {
            fileChooser.setAcceptAllFileFilterUsed(true);
        }
        fileChooser.setDialogTitle(dialogTitle);
        if (filename != null) {
            fileChooser.setSelectedFile(new File(filename));
        }
        int result = fileChooser.showSaveDialog(this);
        // A cancel returns at once, before the overwrite check.
        if (result == JFileChooser.CANCEL_OPTION) {
            return result;
        }
        int overwrite = JOptionPane.YES_OPTION;
        // Reads the selection from the controller's chooser, the same one getFileChooser returned.
        // Example: an existing file with a "No" answer gives CANCEL_OPTION, while a new file
        // returns the dialog result unchanged.
        File selectedFile = getController().getOraFileChooser().getSelectedFile();
        if (selectedFile.exists()) {
            overwrite = JOptionPane.showConfirmDialog(this,
                    "Do you want to overwrite the file?", "Confirm overwrite",
                    JOptionPane.YES_NO_OPTION);
        }
        // Any answer other than Yes cancels, including closing the confirmation. It is reported as
        // CANCEL_OPTION so callers treat it like a cancel.
        if (overwrite != JOptionPane.YES_OPTION) {
            return JFileChooser.CANCEL_OPTION;
        }
        return result;
    }

    public int showSaveFileDialog(FileFilter filter, String dialogTitle) {
        return showSaveFileDialog(filter, dialogTitle, null);
    }

    public void showCreateGISRelationDialog() {
        SpatialQueryDialog d = new SpatialQueryDialog(this);
    }

    public void showCreateGISAttributeDialog() {
    }

    public UI_MultiProgressMonitor getProgressBar() {
        return progressBar;
    }

    public GISFileLayer getSelectedGISLayer() {
        // Needs setup(true) to have created the layer manager.
        return layerManagerDialog.getSelectedGISLayer();
    }

    public void removeGISLayer(GISFileLayer layer) {
        // Removes the layer from the map first, then from the dialog list, and repaints the dialog
        // so the list updates.
        mapManager.removeGISLayer(layer);
        layerManagerDialog.removeLayer(layer);
        layerManagerDialog.repaint();
    }
}
