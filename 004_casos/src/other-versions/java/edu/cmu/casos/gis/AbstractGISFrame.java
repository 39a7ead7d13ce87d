/*
 * Swing frame base for the GIS visualizer: each constructor runs setupInterface, which gets the
 * map manager from the subclass's createMapManager, builds the menu bar, the toolbar and the
 * central map component, and opens at the world view. Node colour, size, aggregation, layer and
 * zoom dialogs are built only by setup(true), so methods that use the layer manager dialog without
 * a null check depend on that call. File, layer and image requests are passed on to the
 * GISController and the map manager.
 */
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

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

public abstract class AbstractGISFrame extends CasosFrame
{

	public AbstractMapManager getMapManager()
	{
		return mapManager;
	}

	/**
	 * Creates a new instance of GISFrame.
	 */
	protected AbstractGISFrame(OraController controller, GISController gisController)
	{
		this(controller, gisController, true);
	}

	/**
	 * Creates a new instance of GISFrame.
	 */
	protected AbstractGISFrame(GISController gisController)
	{
		this(gisController, true);
	}

	/**
	 * Standalone variant: with no OraController the superclass gets no preferences model, and
	 * closing the window exits the application.
	 */
	public AbstractGISFrame(GISController controller, boolean setup)
	{
		super(null);
		this.showFrame = setup;
		this.gisController = controller;
		setupInterface();

		if (contentPane == null)
			return;
		setDefaultCloseOperation(EXIT_ON_CLOSE);

	}

	public AbstractGISFrame(OraController controller, GISController gisController, boolean setup)
	{
		// Embedded variant: preferences come from the Ora controller, and the close operation does
		// nothing by itself, so closing only runs the disposing listener added in setupInterface.
		super(controller.getPreferencesModel());
		this.gisController = gisController;
		this.showFrame = setup;
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		setupInterface();
		if (contentPane == null)
			return;

	}

	public void setupInterface()
	{
		setTitle(FRAME_NAME);
		setName(FRAME_NAME);
		// The map manager must exist before addMapComponent and gotoWorldView below use it.
		mapManager = createMapManager();
		// BUILD MENU BAR
		contentPane = createMenus(true);
		toolbar = new GISToolBar(this);

		// Starts the label checkbox in step with the controller's current label setting.
		getMenuManager().getMenuCheckBox("showLabels").setSelected(
				gisController.getShowLabels());

		contentPane.add(toolbar, BorderLayout.NORTH);

		SwingUtilities.updateComponentTreeUI(this);
		// If the system look and feel cannot be set, frames fall back to Swing-drawn decorations
		// instead.
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e)
		{
			JFrame.setDefaultLookAndFeelDecorated(true);
		}
		// SETUP MAP PANEL
		addMapComponent(mapManager.getMapComponent());
		addFrameCloseEvent();

		// Start with the pan tool selected
		toolbar.getPanButton().doClick();

		// Set frame size
		setSize(1024, 768);

		restorePreferredLocation();
		// go to the home zoom level
		gotoWorldView();
	}

	/**
	 * Create all dialog necessary to be displayed in this window
	 */
	protected void setup(boolean showFrame)
	{
		// Dialogs are skipped when the frame is not shown, leaving their fields null.
		if (showFrame)
		{
			createDialogs();
		}
	}

	protected void addMapComponent(Component c)
	{
		mapComponent = c;
		contentPane.add(mapComponent, BorderLayout.CENTER);
	}

	/**
	 * Removes the component last passed to addMapComponent and puts the manager's current
	 * component in the centre.
	 */
	public void updateMapComponent()
	{
		contentPane.remove(mapComponent);
		contentPane.add(mapManager.getMapComponent(), BorderLayout.CENTER);

	}

	public void gotoWorldView()
	{
		mapManager.gotoWorldView();
	}

	public abstract AbstractMapManager createMapManager();

	public abstract void setupMapPanel(int width, int height);

	public void addFrameCloseEvent()
	{

		// Closing the window disposes the frame; under EXIT_ON_CLOSE the standalone frame also
		// exits.
		addWindowListener(new WindowAdapter()
		{

			@Override
			public void windowClosing(WindowEvent e)
			{
				dispose();
			}

		});
	}

	private void menuEventClose(JMenuItem jmi)
	{
		jmi.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}

		});
	}

	private void createDialogs()
	{
		// Relies on menuManager from createMenus, so setupInterface must have run first.
		nodeColorDialog = new NodeColorDialog(this, gisController.getViewModel(), gisController);
		nodeSizeDialog = new NodeSizeDialog(this, gisController.getViewModel(), gisController);
		resolutionDialog = InformationGainPanel.createAndShowGUI(gisController);
		// addToggleAction ties each dialog to its menu checkbox, looked up by key.
		resolutionDialog.addToggleAction(menuManager.getMenuCheckBox("networkAggregator"));
		layerManagerDialog = new LayerManagerDialog(this, mapManager);
		layerManagerDialog.addToggleAction(menuManager.getMenuCheckBox("layerManager"));
		// Layers the map manager already holds are listed here; later ones arrive through
		// addGISLayer.
		for (Object layer : mapManager.getGISLayers())
			layerManagerDialog.addLayer((GISFileLayer) layer);

		centerZoomDialog = new CenterZoomDialog(this);
		centerZoomDialog.addToggleAction(menuManager.getMenuCheckBox("getsetCenterZoom"));
	}

	private Container createMenus(boolean jFrame) throws HeadlessException
	{
		menuManager = new GISMenuManager(gisController);
		CasosMenuBar menuBar = menuManager.getMenuBar();

		// With jFrame false the widgets go into a detached JPanel instead of the frame's own
		// content pane, and no menu bar is installed.
		if (jFrame)
		{
			setJMenuBar(menuBar);
			contentPane = getContentPane();
		}
		else
		{
			contentPane = new JPanel();
		}
		contentPane.setLayout(new ToolBarLayoutManager());
		progressBar = new UI_MultiProgressMonitor(this, "Please wait... Updating GIS Visualizer",
				"");
		return contentPane;
	}

	public void showConfigurationDialog()
	{
		new ConfigureLocationsDialog(this);
	}

	/**
	 * Only rebuilds the network layer entry while the layer manager is visible; requires
	 * setup(true), since the dialog is otherwise null.
	 */
	public void refreshLegend()
	{
		if (layerManagerDialog.isVisible())
		{
			layerManagerDialog.resetNetworkLayer(gisController.getMetaNetwork());
		}

	}

	public static final String FRAME_NAME = "Ora-GIS Visualizer";
	GISController gisController;
	public static final int DefaultFontSize = 10;
	public int batchWidth, batchHeight;

	public GISToolBar toolbar;

	protected GISMenuManager menuManager;

	protected Container contentPane;

	protected AbstractMapManager mapManager;

	private Component mapComponent;

	float batchLatCenter;

	float batchLonCenter;

	float batchScale;

	boolean batchLabel;
	protected CasosDialog resolutionDialog;
	protected NodeColorDialog nodeColorDialog;
	protected NodeSizeDialog nodeSizeDialog;
	protected LayerManagerDialog layerManagerDialog;
	protected CenterZoomDialog centerZoomDialog;

	protected UI_MultiProgressMonitor progressBar;
	protected boolean showFrame;

	protected NodeColorDialog getNodeColorDialog()
	{
		return nodeColorDialog;
	}

	protected NodeSizeDialog getNodeSizeDialog()
	{
		return nodeSizeDialog;
	}

	public GISMenuManager getMenuManager()
	{
		return menuManager;
	}

	public GISToolBar getToolBar()
	{
		return toolbar;
	}

	public GISController getController()
	{
		return gisController;
	}

	public void repaintMap()
	{
		mapManager.repaintMap();
	}

	/**
	 * Preferences come from the GIS controller rather than from the model given to the superclass,
	 * which the standalone constructor leaves null.
	 */
	@Override
	public PreferencesModel getPreferencesModel()
	{
		return gisController.getPreferencesModel();
	}

	public void clipboardCopy()
	{
		mapManager.clipboardCopy();
	}

	public void saveMapToPNG(String filename) throws IOException
	{
		saveMapToPNG(filename, 1.0);
	}

	/**
	 * Repaints first so the saved image reflects the current map state.
	 */
	public void saveMapToPNG(String filename, double scale) throws IOException
	{
		repaintMap();
		mapManager.saveMapToPNG(filename, scale);
	}

	public void saveMapToPNG(String filename, int width, int height) throws IOException
	{
		mapManager.saveMapToPNG(filename, width, height);
	}

	public void addGISLayer(GISFileLayer gisFileLayer) {
		mapManager.addGISLayer(gisFileLayer);
		// The dialog is null until setup(true); in that case the layer is only added to the map.
		if (layerManagerDialog != null) {
			layerManagerDialog.addLayer(gisFileLayer);			
		}
	}

	public Collection<GISFileLayer> getGISLayers() {
		return mapManager.getGISLayers();
	}

	/**
	 * Offers every GISLayerType as a choice; returns null if the user cancels.
	 */
	public GISFileLayer.GISLayerType showChooseGISLayerTypeDialog(){
		return (GISFileLayer.GISLayerType) JOptionPane.showInputDialog(this, "Choose a Layer to create as a Nodeset", "Choose Layer", JOptionPane.PLAIN_MESSAGE, null, GISFileLayer.GISLayerType.values(), null);
	}


	/**
	 * Uses the reset variant of the shared chooser; a non-null filter hides the accept-all option
	 * and null brings it back. Returns the JFileChooser result code.
	 */
	public int showOpenFileDialog(FileFilter filter, String description){
	    CasosFileChooser chooser = getController().getOraFileChooserWithReset();
		//Set filter if any
		if(filter != null){
			chooser.setAcceptAllFileFilterUsed(false);
			chooser.setFileFilter(filter);
		}else{
			chooser.setAcceptAllFileFilterUsed(true);
		}
	    chooser.setDialogTitle(description);
	    return chooser.showOpenDialog(this);
	}

	public CasosFileChooser getFileChooser(){
		return getController().getOraFileChooser();
	}

	/**
	 * Uses the chooser without reset, unlike showOpenFileDialog, and returns APPROVE_OPTION only
	 * when the chosen file is new or the user agrees to overwrite it.
	 */
	public int showSaveFileDialog(FileFilter filter, String description){
	    CasosFileChooser chooser = getFileChooser();
	    
	    //Set filter if any
		if(filter != null){
			chooser.setAcceptAllFileFilterUsed(false);
			chooser.setFileFilter(filter);
		}else{
			chooser.setAcceptAllFileFilterUsed(true);
		}

		chooser.setDialogTitle(description);

	    int result = chooser.showSaveDialog(this);
	    // Cancel returns before the existence check, which needs a selected file.
	    if(result == JFileChooser.CANCEL_OPTION){
	    	return result;
	    }
	    
	    boolean allowSave = true;
	    // Read from the controller's chooser, the same call getFileChooser used to get the dialog
	    // just shown.
	    File candidate = getController().getOraFileChooser().getSelectedFile();
	    if (candidate.exists()) {
	        // Any answer other than yes reports cancel, including closing the confirmation
	        // dialog.
	        if (JOptionPane.showConfirmDialog(this, "Do you want to overwrite the file?",
	                        "Confirm overwrite",
	                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
	    	    allowSave = false;
	    	    result = JFileChooser.CANCEL_OPTION;
	        }
	    }
	    
	    return result;

	}

	public void showCreateGISRelationDialog() {
		new SpatialQueryDialog(this);
		
	}
	
	public void showCreateGISAttributeDialog(){
		
	}

	public UI_MultiProgressMonitor getProgressBar() {
        return progressBar;
    }
	
	/**
	 * Requires setup(true); the layer manager dialog tracks the current layer selection.
	 */
	public GISFileLayer getSelectedGISLayer() {
		
		return layerManagerDialog.getSelectedGISLayer();
	}

	/**
	 * Removes the layer from both the map and the layer list; like getSelectedGISLayer, this needs
	 * the dialogs to exist.
	 */
	public void removeGISLayer(GISFileLayer gisFileLayer) {
		mapManager.removeGISLayer(gisFileLayer);
		layerManagerDialog.removeLayer(gisFileLayer);
		layerManagerDialog.repaint();
		
	}

}
