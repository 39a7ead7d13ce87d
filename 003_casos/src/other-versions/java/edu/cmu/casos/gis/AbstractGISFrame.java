/*
 * Builds the main GIS visualizer window and forwards most map work to an AbstractMapManager that
 * each subclass supplies. Each constructor calls setupInterface, which runs these steps in order:
 * create the map manager, build the menus and content pane, add both toolbars and the map
 * component, register the close handler, select panning, size the frame and zoom to the world
 * view. The dialogs are built separately by setup(true). They read checkboxes from menuManager and
 * layers from mapManager, so they can only be built after setupInterface. The layer, legend and
 * file methods share the controller's file chooser and the layer manager dialog.
 */
package edu.cmu.casos.gis;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.UIelements.UI_MultiProgressMonitor;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.CasosMenuBar;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.dialogs.NodeColorDialog;
import edu.cmu.casos.draft.views.viewmodel.rules.dialogs.NodeSizeDialog;
import edu.cmu.casos.gis.dialogs.CenterZoomDialog;
import edu.cmu.casos.gis.dialogs.ConfigureLocationsDialog;
import edu.cmu.casos.gis.dialogs.InformationGainPanel;
import edu.cmu.casos.gis.dialogs.LayerManagerDialog;
import edu.cmu.casos.gis.dialogs.SpatialQueryDialog;
import edu.cmu.casos.gis.layers.GISFileLayer;
import edu.cmu.casos.visualizer.toolbar.ToolBarLayoutManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;

/**
 * Main Visualization frame for GIS.
 */
public abstract class AbstractGISFrame extends CasosFrame {
	public static final String FRAME_NAME = "Ora-GIS Visualizer";

	/**
	 * Package-private so other classes in this package can reach the controller directly; every
	 * dialog, listener and file chooser in this frame is taken from it.
	 */
	GISController gisController;

    public static final int DefaultFontSize = 10;
    public int batchWidth;
	public int batchHeight;
	public GISToolBar toolbar;
	protected GISMenuManager menuManager;
	protected Container contentPane;

	protected AbstractMapManager mapManager;
    private Component mapComponent;

    public AbstractMapManager getMapManager()
	{
		return this.mapManager;
	}

    // batch mode variables
    float batchLatCenter;
    float batchLonCenter;
    float batchScale;
	boolean batchLabel;

	// dialogs:
	protected CasosDialog resolutionDialog;
	protected NodeColorDialog nodeColorDialog;
	protected NodeSizeDialog nodeSizeDialog;
	protected LayerManagerDialog layerManagerDialog;
	protected CenterZoomDialog centerZoomDialog;
	protected UI_MultiProgressMonitor progressBar;
	protected boolean showFrame; // Whether to show the window or not. Used when we are displaying in batch mode.

    /** Constructors **/

    protected AbstractGISFrame(OraController oraController, GISController controller)
	{
        // Both short constructors pass showFrame as true.
        this(oraController, controller, true);
	}

    protected AbstractGISFrame(GISController controller)
	{
		this(controller, true);
	}

	public AbstractGISFrame(GISController controller, boolean showFrame) {
		// No preferences model is handed to the superclass here; getPreferencesModel below returns
		// the controller's model instead.
		super(null);
		this.showFrame = showFrame;
        this.gisController = controller;
        // setupInterface runs inside the constructor, so a subclass's createMapManager is called
        // before that subclass's own field initializers have run.
        setupInterface();
        if(contentPane == null) {
			return;
        }

		// A frame built without an OraController ends the program when its window is closed. The
		// windowClosing listener added in setupInterface still runs first.
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}

	public AbstractGISFrame(OraController oraController, GISController controller, boolean showFrame)
	{
		super(oraController.getPreferencesModel());
		this.gisController = controller;
		this.showFrame = showFrame;
		// Under an OraController the window system does nothing on close, so the windowClosing
		// listener's dispose is what closes the frame.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setupInterface(); 
		if(contentPane == null) {
			return;
        }
    }

    /** Interface Setup Methods **/

    /*
     * setup construct whole user interface
     */
	public void setupInterface() {
		setTitle(FRAME_NAME);
		setName(FRAME_NAME);

		// create appropriate MapManager subclass (from abstract method)
		this.mapManager = createMapManager();

		// menu bar is displayed
		contentPane = createMenus(true); 
		// createMenus must come first. GISLinkToolbar reads the menu action map from
		// getMenuManager(), and the label checkbox below also comes from that menu manager.
		toolbar = new GISToolBar(this);
		GISLinkToolbar linkNetworkToolbar = new GISLinkToolbar(this);

		// Sync the menu checkbox with the controller's label setting
		boolean showLabels = gisController.getShowLabels();
		getMenuManager().getMenuCheckBox("showLabels").setSelected(showLabels);

		contentPane.add(toolbar, BorderLayout.NORTH);
		contentPane.add(linkNetworkToolbar, BorderLayout.NORTH);

		SwingUtilities.updateComponentTreeUI(this);
		try {
			// If the system look and feel cannot be set, the frame falls back to default
			// look-and-feel window decorations.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			JFrame.setDefaultLookAndFeelDecorated(true);
		}

		// Add the GIS map component to the pane
		addMapComponent(mapManager.getMapComponent());
		addFrameCloseEvent();
		// A simulated click on the pan button runs its action, so the map opens in the same state
		// as if the user had chosen panning.
		toolbar.getPanButton().doClick();
		// The 1024 by 768 size is applied before restorePreferredLocation, so the saved location
		// is applied on top of it.
		setSize(1024, 768); // set default size
		restorePreferredLocation();
		gotoWorldView();
    }

	/**
	 * Creates the dialogs when requested.
	 */
	protected void setup(boolean createGUI)
	{
		// createDialogs uses menuManager and mapManager, so call this only after the constructor
		// has finished. Until it runs, the dialog fields are null.
		if (createGUI) {
			createDialogs();
		}
	}

	/**
	 * Adds a map component to the frame.
	 */
	protected void addMapComponent(Component mapComponent)
	{
		this.mapComponent = mapComponent;
		// The mapComponent field is recorded so that updateMapComponent can later remove exactly
		// this component.
		contentPane.add(mapComponent, BorderLayout.CENTER);
	}

	/**
	 * Used for updating the map component.
	 */
	public void updateMapComponent()
	{
		// Swaps in whatever component the map manager now returns and stores it in the
		// mapComponent field, so a later call removes the component currently shown.
		contentPane.remove(mapComponent);
		addMapComponent(mapManager.getMapComponent());
		// validate forces the layout to run again after the swap; without it the new component
		// would have no size.
		contentPane.validate();
		contentPane.repaint();
	}

	/**
	 * Zooms to the world view of the map.
	 */
	public void gotoWorldView()
	{
        // implementation varies
		mapManager.gotoWorldView();
	}

	/**
	 * Called once from setupInterface during construction. The result becomes mapManager, and the
	 * other map methods here delegate to it.
	 */
	public abstract AbstractMapManager createMapManager();

    public abstract void setupMapPanel(int width, int height);

	/** Event Handling **/

	public void addFrameCloseEvent() {
		// When the window closes, the controller's view model cache stops listening for node
		// colour and node size changes, and then the frame is disposed.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				gisController.getViewModel().removeViewModelChangeListener(gisController.getViewModelCache(), ViewProperty.NODE_COLOR);
				gisController.getViewModel().removeViewModelChangeListener(gisController.getViewModelCache(), ViewProperty.NODE_SIZE);
				dispose();
			}
		});
	}


	private void menuEventClose(JMenuItem menuItem) {
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				dispose();
			}
		});
	}

	/** Event Handlers **/


	private void createDialogs() {
		nodeColorDialog = new NodeColorDialog(this, gisController.getViewModel(), gisController);
		nodeSizeDialog = new NodeSizeDialog(this, gisController.getViewModel(), gisController);

		// The resolution dialog comes from InformationGainPanel rather than being constructed
		// here.
		resolutionDialog = InformationGainPanel.createAndShowGUI(gisController);
		// Let the menu checkbox show or hide the dialog
		resolutionDialog.addToggleAction(menuManager.getMenuCheckBox("networkAggregator"));

		// The layer manager is filled with the layers that exist right now. Layers added later
		// reach it through addGISLayer.
		layerManagerDialog = new LayerManagerDialog(this, mapManager);
		layerManagerDialog.addToggleAction(menuManager.getMenuCheckBox("layerManager"));

		// Add map layers to the layer manager:
		for (Object o : mapManager.getGISLayers()) {
			// Every element of mapManager.getGISLayers() is cast to GISFileLayer.
			GISFileLayer layer = (GISFileLayer) o;
			layerManagerDialog.addLayer(layer);
		}
		centerZoomDialog = new CenterZoomDialog(this);
		centerZoomDialog.addToggleAction(menuManager.getMenuCheckBox("getsetCenterZoom"));
	}

	/**
	 * Sets the contentPane field as well as returning it. Passing true installs the menu bar and
	 * uses the frame's own content pane. Passing false makes a detached JPanel instead, and
	 * setupInterface only passes true.
	 */
	private Container createMenus(boolean setJMenuBar) throws HeadlessException {
		menuManager = new GISMenuManager(gisController);
		CasosMenuBar casosMenuBar = menuManager.getMenuBar();
		if (setJMenuBar) {
			setJMenuBar(casosMenuBar);
			contentPane = getContentPane();
		} else {
			contentPane = new JPanel();
		}
		contentPane.setLayout(new ToolBarLayoutManager());
		// The progress monitor is created together with the menus, so getProgressBar returns it
		// from construction onward.
		progressBar = new UI_MultiProgressMonitor(this, "Please wait... Updating GIS Visualizer", "");
		return contentPane;
	}

	public void showConfigurationDialog() {
		new ConfigureLocationsDialog(this);
	}

	public void refreshLegend()
	{
		// The network layer is rebuilt only while the layer manager is visible. layerManagerDialog
		// must already exist, which means setup(true) has run.
		if (layerManagerDialog.isVisible() == true) {
			layerManagerDialog.resetNetworkLayer(gisController.getMetaNetwork());
		}
	}

	public void repaintMap()
	{
		mapManager.repaintMap();
	}

	public PreferencesModel getPreferencesModel()
	{
		return gisController.getPreferencesModel();
	}

	public void saveMapToPNG(String filename) throws IOException {
		// A scale of 1.0 saves the map at its current size.
		saveMapToPNG(filename, 1.0);
	}

	public void saveMapToPNG(String filename, double scale) throws IOException {
		// The map is repainted before saving only in this scaled variant; the overloads with an
		// explicit size pass straight through.
		repaintMap();
		mapManager.saveMapToPNG(filename, scale);
	}

	public void saveMapToPNG(String filename, int width, int height) throws IOException
	{
		mapManager.saveMapToPNG(filename, width, height);
	}

	public void saveMapToPNG(String filename, int width, int height, float latCenter, float lonCenter, float scale) throws IOException
	{
		mapManager.saveMapToPNG(filename, width, height, latCenter, lonCenter, scale);
	}

    /** Getters **/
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

		// A null check lets layers be added before setup(true) has created the dialog; in that
		// case only the map gets the layer.
		if (layerManagerDialog != null) {
			layerManagerDialog.addLayer(layer);
		}
	}

	public Collection<GISFileLayer> getGISLayers() {
		return mapManager.getGISLayers();
	}

	public GISFileLayer.GISLayerType showChooseGISLayerTypeDialog()
	{
		Object types[] = GISFileLayer.GISLayerType.values();
		// Returns null when the user cancels, because showInputDialog returns null and casting
		// null succeeds.
		return (GISFileLayer.GISLayerType) JOptionPane.showInputDialog(this, "Choose a Layer to create as a Nodeset", "Choose Layer", JOptionPane.PLAIN_MESSAGE, null, types,null);
	}

	/**
	 * Show the file dialog box used for opening shapeFiles
	 */
	public int showOpenFileDialog(FileFilter fileFilter, String dialogTitle)
	{

		// The controller's chooser is reset before each open dialog. The save dialog below reuses
		// the chooser without a reset.
		CasosFileChooser fileChooser = getController().getOraFileChooserWithReset();

		// A null filter restores the accept-all option; a non-null filter becomes the only choice
		// offered.
		if (fileFilter != null) {
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.setFileFilter(fileFilter);
		} else {
			fileChooser.setAcceptAllFileFilterUsed(true);
		}

		fileChooser.setDialogTitle(dialogTitle);
		return fileChooser.showOpenDialog(this);

	}

	public int showOpenFileDialog(FileFilter fileFilter, String dialogTitle, boolean multiSelectionEnabled)
	{
	
		CasosFileChooser fileChooser = getController().getOraFileChooserWithReset();

		// Only this overload sets multi-selection; the two-argument overload leaves whatever the
		// reset chooser has.
		fileChooser.setMultiSelectionEnabled(multiSelectionEnabled);
		if (fileFilter != null) {
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.setFileFilter(fileFilter);
		} else {
			fileChooser.setAcceptAllFileFilterUsed(true);
		}

		fileChooser.setDialogTitle(dialogTitle);
		return fileChooser.showOpenDialog(this);
	}

	public CasosFileChooser getFileChooser()
	{
		return getController().getOraFileChooser();
	}

	/**
	 * Show the file dialog box used for saving shapeFiles
	 */
	public int showSaveFileDialog(FileFilter fileFilter, String dialogTitle)
	{
		CasosFileChooser fileChooser = getFileChooser();

		if (fileFilter != null) {
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.setFileFilter(fileFilter);
		} else {
			fileChooser.setAcceptAllFileFilterUsed(true);
		}

		fileChooser.setDialogTitle(dialogTitle);
		int returnVal = fileChooser.showSaveDialog(this);

		// A cancel goes straight back without the overwrite check; any other result continues to
		// it.
		if (returnVal == JFileChooser.CANCEL_OPTION) {
			return returnVal;
		}
		// Anything but yes to overwriting an existing file counts as a cancel
		if (getController().getOraFileChooser().getSelectedFile().exists()
				&& JOptionPane.showConfirmDialog(this, "Do you want to overwrite the file?", "Confirm overwrite", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			// For example, if the chosen file exists and the user answers No or closes the prompt,
			// the method returns CANCEL_OPTION even though the chooser approved.
			return JFileChooser.CANCEL_OPTION;
		}
		return returnVal;
	}



	public void showCreateGISRelationDialog() {
		new SpatialQueryDialog(this);
	}

	public void showCreateGISAttributeDialog() {
	}

	public UI_MultiProgressMonitor getProgressBar() {
		return progressBar;
	}

	public GISFileLayer getSelectedGISLayer() {
		// Needs layerManagerDialog, which exists only after setup(true).
		return layerManagerDialog.getSelectedGISLayer();
	}

	public void removeGISLayer(GISFileLayer layer) {
		// Removes the layer from the map first and then from the layer manager dialog, so
		// setup(true) must have run.
		mapManager.removeGISLayer(layer);
		layerManagerDialog.removeLayer(layer);
		layerManagerDialog.repaint();
	}
}
