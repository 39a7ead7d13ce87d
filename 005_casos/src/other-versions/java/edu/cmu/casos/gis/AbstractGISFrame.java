package edu.cmu.casos.gis;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.UIelements.UI_MultiProgressMonitor;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.CasosMenuBar;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.draft.views.viewmodel.rules.dialogs.NodeColorDialog;
import edu.cmu.casos.draft.views.viewmodel.rules.dialogs.NodeSizeDialog;
import edu.cmu.casos.gis.dialogs.CenterZoomDialog;
import edu.cmu.casos.gis.dialogs.ConfigureLocationsDialog;
import edu.cmu.casos.gis.dialogs.InformationGainPanel;
import edu.cmu.casos.gis.dialogs.LayerManagerDialog;
import edu.cmu.casos.gis.dialogs.SpatialQueryDialog;
import edu.cmu.casos.gis.layers.GISFileLayer;
import edu.cmu.casos.visualizer.toolbar.ToolBarLayoutManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
 * Base frame for the GIS visualizer. Subclasses supply the map manager through createMapManager,
 * which the constructors call during setupInterface, so it runs before any subclass field
 * initializers.
 */
public abstract class AbstractGISFrame extends CasosFrame {
    public static final String FRAME_NAME = "Ora-GIS Visualizer";
    GISController gisController;
    public static final int DefaultFontSize = 10;
    public int batchWidth;
    public int batchHeight;
    public GISToolBar toolbar;
    protected GISMenuManager menuManager;
    protected Container contentPane;
    protected AbstractMapManager mapManager;
    private Component mapComponent;

    float batchLatCenter;
    float batchLonCenter;
    float batchScale;

    boolean batchLabel;
    public AbstractMapManager getMapManager() {
		return mapManager;
	}

	// MenuBar
    protected CasosDialog resolutionDialog;

    protected NodeColorDialog nodeColorDialog;
    protected NodeSizeDialog nodeSizeDialog;

    //  Map Menu
    protected LayerManagerDialog layerManagerDialog;
    protected CenterZoomDialog centerZoomDialog;

    // Set the progress bar
    protected UI_MultiProgressMonitor progressBar;

    protected boolean showFrame;

    /**
     * Opens with a preferences model taken from the ORA controller. Closing the frame only
     * disposes it, not the whole application.
     */
    protected AbstractGISFrame(OraController oraController, GISController gisController){
        this(oraController, gisController,true);
    }

    protected AbstractGISFrame(GISController gisController){
        this(gisController,true);
    }

    /**
     * Standalone variant with no preferences model. After a successful setup, closing the window
     * exits the JVM.
     */
    public AbstractGISFrame(GISController gisController, boolean showFrame){
        super(null);
        this.showFrame = showFrame;
        this.gisController = gisController;
        setupInterface();
        // setupInterface assigns contentPane unconditionally, so this check only passes here if
        // createMenus returned null.
        if(contentPane == null)
            return;
       this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    /**
     * oraController must be non-null, since its preferences model is read before anything else.
     */
    public AbstractGISFrame(OraController oraController, GISController gisController, boolean showFrame){
        super(oraController.getPreferencesModel());
        this.gisController = gisController;
        this.showFrame = showFrame;
        // The close operation is set before setupInterface, so closing still works if setup throws
        // part way. The windowClosing listener added during setup disposes the frame.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setupInterface();
        if(contentPane == null)
            return;

    }
    /**
     * The order matters here. The map manager must exist before createMenus and the toolbar are
     * built, and contentPane must exist before the toolbar and map component are added to it.
     * gisController must be set before this runs.
     */
    public void setupInterface(){
        //set the frame title
        this.setTitle(FRAME_NAME);
        this.setName(FRAME_NAME);
        mapManager = createMapManager();
        contentPane = createMenus(true);

        toolbar = new GISToolBar(this);
        // Assumes the menu manager defines a "showLabels" check box. If it does not, this line
        // fails during construction.
        getMenuManager().getMenuCheckBox("showLabels").setSelected(gisController.getShowLabels());
        contentPane.add(toolbar, java.awt.BorderLayout.NORTH);

        
        
        // The tree UI is refreshed before the system look and feel is installed. Components
        // created after this line get the new look; those already created keep the old one until
        // the next refresh.
        SwingUtilities.updateComponentTreeUI(this);
                try{
                        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());                        
                }catch(Exception e){
                        JFrame.setDefaultLookAndFeelDecorated(true);
                }

        addMapComponent(mapManager.getMapComponent());
        addFrameCloseEvent();
        // Clicking the pan button starts the frame in pan mode.
        toolbar.getPanButton().doClick();

        this.setSize(1024, 768);

        // Any restored location is applied after the fixed 1024x768 size.
        restorePreferredLocation();
        gotoWorldView();
    }


    /**
     * Dialogs are created only on request. The methods that read layerManagerDialog therefore fail
     * with a null reference until setup(true) has run.
     */
    protected void setup(boolean createDialogs) {
        if (createDialogs) {
            createDialogs();
        }
    }

    protected void addMapComponent(java.awt.Component mapComponent) {
        this.mapComponent = mapComponent;
        contentPane.add(mapComponent, java.awt.BorderLayout.CENTER);
    }

    /**
     * Swaps in the map manager's current component. The mapComponent field is not updated here, so
     * a later call removes the original component rather than the newest one.
     */
    public void updateMapComponent() {
        contentPane.remove(mapComponent);

        contentPane.add(mapManager.getMapComponent(), java.awt.BorderLayout.CENTER);
    }

    /**
     * Moves the map to the world view.
     */
    public void gotoWorldView() {
        mapManager.gotoWorldView();
    }

    public abstract void setupMapPanel(int width, int height);
    public abstract AbstractMapManager createMapManager();

    public void addFrameCloseEvent() {
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
    }

    /**
     * Makes a menu item close the frame. It disposes the frame rather than exiting.
     */
    private void menuEventClose(JMenuItem closeItem) {
        closeItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
            }
        });
    }

   /**
    * Needs menuManager and mapManager to exist already, so it must run after setupInterface.
    */
   private void createDialogs() {
       nodeColorDialog = new NodeColorDialog(this, gisController.getViewModel(), gisController);
       nodeSizeDialog = new NodeSizeDialog(this, gisController.getViewModel(), gisController);
       resolutionDialog = InformationGainPanel.createAndShowGUI(gisController);

       // Add dialogs to menu
       resolutionDialog.addToggleAction(menuManager.getMenuCheckBox("networkAggregator"));

       /*Map*/
       layerManagerDialog = new LayerManagerDialog(this, mapManager);

       layerManagerDialog.addToggleAction(menuManager.getMenuCheckBox("layerManager"));
       //add any GIS Layers that have already been added.
       for(Object layer : mapManager.getGISLayers()){
           layerManagerDialog.addLayer((GISFileLayer)layer);
       }

       centerZoomDialog = new CenterZoomDialog(this);
       centerZoomDialog.addToggleAction(menuManager.getMenuCheckBox("getsetCenterZoom"));
    }

   /**
    * With showMenu false, the content goes into a detached JPanel and the menu bar is not
    * installed. The method assigns contentPane and also returns it.
    */
   private Container createMenus(boolean showMenu) throws HeadlessException {
       menuManager = new GISMenuManager(gisController);

       CasosMenuBar menuBar = menuManager.getMenuBar();
       if (showMenu) {
           setJMenuBar(menuBar);
           contentPane = getContentPane();
       } else {
           contentPane = new JPanel();
       }
       contentPane.setLayout(new ToolBarLayoutManager());

       // Add a progress bar that is hidden until work needs to be performed.
       progressBar = new UI_MultiProgressMonitor(this, "Please wait... Updating GIS Visualizer", "");

       return contentPane;
   }


    public void showConfigurationDialog() {
        new ConfigureLocationsDialog(this);
    }

   /**
    * Assumes layerManagerDialog has been created; calling this before setup(true) fails.
    */
   public void refreshLegend() {
       if (layerManagerDialog.isVisible()) {
           layerManagerDialog.resetNetworkLayer(gisController.getMetaNetwork());
       }
    }

    public void repaintMap() {
        mapManager.repaintMap();
    }


   public PreferencesModel getPreferencesModel() {
        return gisController.getPreferencesModel();
   }

public void saveMapToPNG(String pngName) throws IOException {
    saveMapToPNG(pngName, 1.0);
}

/**
 * The map is repainted first so the exported image reflects the current state. The other overloads
 * skip this step.
 */
public void saveMapToPNG(String pngName, double scale) throws IOException {
    repaintMap();
    mapManager.saveMapToPNG(pngName, scale);
}

public void saveMapToPNG(String pngName, int width, int height) throws IOException {
    mapManager.saveMapToPNG(pngName, width, height);
}

public void saveMapToPNG(String pngName, int width, int height, float lat, float lon, float scale) throws IOException {
    mapManager.saveMapToPNG(pngName, width, height, lat, lon, scale);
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

    /**
     * The layer always goes on the map. It is added to the dialog only if dialogs exist; otherwise
     * createDialogs picks it up later.
     */
    public void addGISLayer(GISFileLayer layer) {
        mapManager.addGISLayer(layer);
        if (layerManagerDialog != null) {
            layerManagerDialog.addLayer(layer);
        }
    }

    public java.util.Collection<GISFileLayer> getGISLayers() {
        return mapManager.getGISLayers();
    }

    /**
     * Returns the LayerType based on user input.
     */
    public GISFileLayer.GISLayerType showChooseGISLayerTypeDialog() {
        // Returns null when the user cancels.
        return (GISFileLayer.GISLayerType)JOptionPane.showInputDialog(this, "Choose a Layer to create as a Nodeset",
                "Choose Layer", JOptionPane.PLAIN_MESSAGE, null, GISFileLayer.GISLayerType.values(), null);
    }

    /**
     * Show the Open File Dialog and return the exit code of the file chooser.
     * If the exit code is 0 then a file was chosen.
     * <p>If the <code>filter</code> is null then the user can choose between
     * all file types
     * @return The exit status of the file chooser.
     * @see JFileChooser#showOpenDialog
     */
    public int showOpenFileDialog(FileFilter filter, String title) {
            // This uses the chooser "with reset", whereas the save dialog reuses the plain shared
            // chooser.
            CasosFileChooser fileChooser =
                            getController().getOraFileChooserWithReset();
            if (filter != null) {
                    fileChooser.setAcceptAllFileFilterUsed(false);
                    fileChooser.setFileFilter(filter);
            } else
                    fileChooser.setAcceptAllFileFilterUsed(true);
            fileChooser.setDialogTitle(title);

            return fileChooser.showOpenDialog(this);
    }
    /**
     * Show the Open File Dialog and return the exit code of the file chooser.
     * If the exit code is 0 then a file was chosen.
     * <p>If the <code>filter</code> is null then the user can choose between
     * all file types
     * @return The exit status of the file chooser.
     * @see JFileChooser#showOpenDialog
     */
    public int showOpenFileDialog(FileFilter filter, String title, boolean multiSelect) {
            CasosFileChooser fileChooser =
                            getController().getOraFileChooserWithReset();
            // The setting persists on the shared chooser, so multi-selection stays on for later
            // callers until something resets it.
            fileChooser.setMultiSelectionEnabled(multiSelect);
            if (filter != null) {
                    fileChooser.setAcceptAllFileFilterUsed(false);
                    fileChooser.setFileFilter(filter);
            } else
                    fileChooser.setAcceptAllFileFilterUsed(true);
            fileChooser.setDialogTitle(title);

            return fileChooser.showOpenDialog(this);
    }

    /**
     * Returns the Ora File Chooser.
     */
    public CasosFileChooser getFileChooser() {
        return getController().getOraFileChooser();
    }

    /**
     * Show the Save File Dialog and return the exit code of the file chooser.
     * If the exit code is 0 then a file was chosen.
     * <p>If the <code>filter</code> is null then the user can choose between
     * all file types
     * @see JFileChooser#showSaveDialog
     * @return The exit status of the file chooser.
     */
    public int showSaveFileDialog(FileFilter filter, String title) {
            CasosFileChooser fileChooser = getFileChooser();
            if (filter != null) {
                    fileChooser.setAcceptAllFileFilterUsed(false); // Removes the allow anything item.
                    fileChooser.setFileFilter(filter);
            } else {
                    fileChooser.setAcceptAllFileFilterUsed(true);
            }
            fileChooser.setDialogTitle(title);

            // Select the Dialog
            int fileChooserStatus = fileChooser.showSaveDialog(this);
            // Any result other than cancel (including error) goes on to check the selected file.
            // Any answer but YES to the overwrite prompt, closing it too, maps to CANCEL_OPTION.
            if (fileChooserStatus == JFileChooser.CANCEL_OPTION) {
                    return JFileChooser.CANCEL_OPTION;
            } else if (fileChooser.getSelectedFile().exists()) {
                    int confirmStatus = JOptionPane.showConfirmDialog(this, "Do you want to overwrite the file?",
                            "Confirm overwrite", JOptionPane.YES_NO_OPTION);
                    if (confirmStatus != JOptionPane.YES_OPTION)
                            return JFileChooser.CANCEL_OPTION;

            }
            // Check for a noncancellation
            return fileChooserStatus;
    }

    /**
     * Launches the spatial query dialog to create a relation from the GIS layers.
     */
    public void showCreateGISRelationDialog() {
        new SpatialQueryDialog(this);
    }

    /**
     * Should be implemented in your particular GISFrame.
     */
    public void showCreateGISAttributeDialog() {
    }

    /**
     * Returns the progress monitor of this frame.
     */
    public UI_MultiProgressMonitor getProgressBar() {
        return progressBar;
    }

    /**
     * Returns the gisLayer selected in the LayerManager dialog.
     */
    public GISFileLayer getSelectedGISLayer() {
        // Assumes setup(true) has run; before that, layerManagerDialog is null.
        return layerManagerDialog.getSelectedGISLayer();
    }

    /**
     * Removes the gisLayer from the map and the layer manager.
     * @param layer
     */
    public void removeGISLayer(GISFileLayer layer) {
        mapManager.removeGISLayer(layer);
        layerManagerDialog.removeLayer(layer);
        layerManagerDialog.repaint();
    }
}
