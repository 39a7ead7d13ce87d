/*
 * Hosts the network visualizer window around a Touchgraph canvas and links it to a
 * VisualizerController that draws and edits the graph. The constructor registers the frame with
 * the controller and builds the menu bar and toolbars around the layout panel, in that order. It
 * then applies stored preferences, which need both the toolbars and the menu manager to exist.
 * Many dialogs and tool windows are built only on their first getter call, and most are then bound
 * through addToggleAction to a menu item held by the menu manager. The fields
 * backgroundImageLoaded and aspectRatio are shared by the background-image methods and the resize
 * listener, which keeps the frame's width tied to its height.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosMenuBar;
import edu.cmu.casos.propagation.PropagationDialog;
import edu.cmu.casos.visualizer.Blockmap.BlockmapWindow;
import edu.cmu.casos.visualizer.dialogs.AddEdgeDialog;
import edu.cmu.casos.visualizer.dialogs.AddNodeDialog;
import edu.cmu.casos.visualizer.dialogs.AddNodeSpecialDialog;
import edu.cmu.casos.visualizer.dialogs.AttributeEverythingDialog;
import edu.cmu.casos.visualizer.dialogs.AttributeLayoutDialog;
import edu.cmu.casos.visualizer.dialogs.BackwardsInfluenceDialog;
import edu.cmu.casos.visualizer.dialogs.DynamicOverTimeDialog;
import edu.cmu.casos.visualizer.dialogs.EdgeColorDialog;
import edu.cmu.casos.visualizer.dialogs.EdgeStatusWindow;
import edu.cmu.casos.visualizer.dialogs.GroupViewerWindow;
import edu.cmu.casos.visualizer.dialogs.KeySetDialog;
import edu.cmu.casos.visualizer.dialogs.LinkFinderDialog;
import edu.cmu.casos.visualizer.dialogs.MetaNetworkDesigner;
import edu.cmu.casos.visualizer.dialogs.MetaNodeDialog;
import edu.cmu.casos.visualizer.dialogs.NodeColorDialog;
import edu.cmu.casos.visualizer.dialogs.NodeShaperDialog;
import edu.cmu.casos.visualizer.dialogs.NodeSizeDialog;
import edu.cmu.casos.visualizer.dialogs.NodeStatusWindow;
import edu.cmu.casos.visualizer.dialogs.OverTimeDialog;
import edu.cmu.casos.visualizer.dialogs.PathFinderDialog;
import edu.cmu.casos.visualizer.dialogs.SphereOfInfluenceDialog;
import edu.cmu.casos.visualizer.dialogs.VectorMapDialog;
import edu.cmu.casos.visualizer.dialogs.VisualizerLegendDialog;
import edu.cmu.casos.visualizer.drilldownwizard.OldDrillDownWindow;
import edu.cmu.casos.visualizer.toolbar.CreatorInputToolBar;
import edu.cmu.casos.visualizer.toolbar.EdgeFilterToolbar;
import edu.cmu.casos.visualizer.toolbar.MouseToolsToolBar;
import edu.cmu.casos.visualizer.toolbar.ToolBarLayoutManager;
import edu.cmu.casos.visualizer.toolbar.VisualizerToolBar;
import edu.cmu.casos.visualizer.touchgraph.ImageLoader;
import edu.cmu.casos.visualizer.touchgraph.MetaNodeManager;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;
import edu.cmu.casos.visualizer3d.org.wilmascope.gui.NodeLocatorDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

public class VisualizerFrame extends DrawableFrame
{
	private VisualizerToolBar mainToolbar;
	private TouchgraphLayoutPanel touchgraphLayoutPanel;
	private TouchgraphCanvas canvas;

	/**
	 * True only after a non-empty background image filename has been loaded; while true, the
	 * resize listener forces width to height times aspectRatio.
	 */
	private boolean backgroundImageLoaded = false;
	/**
	 * Width-to-height ratio returned by the canvas when a background image is set; 1.0 until an
	 * image is loaded.
	 */
	private double aspectRatio = 1.0;
	/**
	 * Content pane of this frame, laid out by a ToolBarLayoutManager; assigned in createMenus and
	 * used when adding toolbars and repainting.
	 */
	private Container contentPane;

	private JToolBar edgeFilterToolbar;
	private MouseToolsToolBar mouseToolsToolbar;
	private CreatorInputToolBar creatorInputToolbar;


	private KeySetDialog keySetDialog;
	private LinkFinderDialog linkFinderDialog;
	private MetaNodeDialog metanodeDialog;
	private MetaNetworkDesigner metaNetworkDesigner;
	private MetaNodeManager metaNodeManager;
	private NodeColorDialog nodeColorDialog;
	private AttributeEverythingDialog attrEverythingDialog;
	private NodeSizeDialog nodeSizeDialog;
	private PathFinderDialog pathFinderDialog;
	private NodeStatusWindow entityStatusWindow;
	private EdgeStatusWindow edgeStatusWindow;
	/**
	 * When non-null, loadPreferences waits for this thread to finish before it reads any
	 * preference.
	 */
	private Thread loadThread;
	private OraMeasuresModel measuresModel;
	private VisualizerController controller;
	private SphereOfInfluenceDialog sphereOfInfluenceDialog;
	private BackwardsInfluenceDialog backwardsInfluenceDialog;
	private OverTimeDialog overTimeDialog;
	private DynamicOverTimeDialog dynamicOverTimeDialog;
	private NodeShaperDialog nodeShaperDialog;
	private EdgeColorDialog edgeColorDialog;
	private OldDrillDownWindow drillDownWizard;
	private GroupViewerWindow groupViewerWindow;
	private VisualizerLegendDialog legendDialog;
	private AddNodeDialog nodeDialog;
	private AddNodeSpecialDialog nodeSpecialDialog;
	private AddEdgeDialog edgeDialog;
	private AttributeLayoutDialog attributeLayoutDialog;
	private VisualizerMenuManager menuManager;
	private VectorMapDialog vectorMap;
	private NodeLocatorDialog nodeLocatorDialog;
	/**
	 * Left null until getPropagationDialog first runs.
	 */
	PropagationDialog propagationDialog =null;
	BlockmapWindow blockmapWindow =null;

	/**
	 * Order matters: the canvas must be handed to the controller before buildTGPanel, and
	 * buildTGPanel must run before loadPreferences, which uses mainToolbar and menuManager.
	 */
	public  VisualizerFrame(OraMeasuresModel aMeasuresModel, OraController aController, VisualizerController aVisualizerController)
	{
		super(aController);
		controller = aVisualizerController;
		// The controller gets its frame reference before anything else so that later calls through
		// it can reach this window.
		controller.setSocialInsightFrame(this);

		measuresModel = aMeasuresModel;

		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				controller.closeMenu();
			}
		});

		this.setName("ORA Visualizer");
		super.restorePreferredLocation();

		// A restored size under 20 pixels on either side is treated as unusable, so the frame
		// falls back to 900 by 700 pixels, centred on the screen by the null argument.
		if (this.getSize().height < 20 || this.getSize().width < 20)
		{
			this.setSize(900, 700);
			this.setLocationRelativeTo(null);
		}

		touchgraphLayoutPanel = new TouchgraphLayoutPanel(controller);
		// The canvas is obtained from the layout panel, so the panel must be built first;
		// getTgPanel returns this same canvas.
		canvas = touchgraphLayoutPanel.getTGPanel();

		controller.setTGCanvas(this.canvas);

		this.buildTGPanel();
		loadPreferences();
	
        // Sets the controller's font directly because the overridden setFont only passes a font on
        // to the controller while the frame is visible.
        Font tmp = UIManager.getFont("TextField.font");
        this.controller.font = tmp;
	}

    /**
     * Reads each visualizer setting from the preferences model and applies it, falling back to a
     * built-in default where the code supplies one.
     */
    void loadPreferences()
    {

    	// Check if we need to load some things from the file in the background.
    	if( this.loadThread != null )
    	try
		{
			// Blocks the calling thread until the background load ends; an interrupt is only
			// printed, and loading carries on.
			loadThread.join();
		}
    	catch( InterruptedException exception )
		{
			exception.printStackTrace();
		}
    	// A missing background colour falls back to black.
    	Color c = getBackgroundFromModel();
    	if(c != null)
    		this.getTgPanel().setBackgroundAndFont( c );
    	else
    		this.getTgPanel().setBackgroundAndFont( Color.BLACK );

        // setBlackAndWhiteOnly also writes the value back to the preferences and ticks the
        // matching menu item.
        Boolean b = getPreferencesModel().getBooleanValue("Visualizer Black and White Only");
        if(b != null)
        	setBlackAndWhiteOnly(b);

        String string = getPreferencesModel().getStringValue("Visualizer Background Image");
        // An empty stored filename means no background image, so nothing is loaded.
        if(string != null && string.length() > 0)
        	loadBackgroundImage(string);

        b = getPreferencesModel().getBooleanValue("Visualizer Show Labels");
        if(b != null)
        	controller.setShowLabels(b.booleanValue());

        b = getPreferencesModel().getBooleanValue("Visualizer Show Links");
        if(b != null)
        	controller.setShowEdges(b.booleanValue());

        // Unlike labels and links, mouse-overs default to on when no value is stored.
        b = getPreferencesModel().getBooleanValue("Visualizer Show Mouse Overs");
        if(b != null)
        	controller.setShowMouseOvers(b.booleanValue());
        else
        	controller.setShowMouseOvers(true);

        string = getPreferencesModel().getStringValue("Visualizer Node Style");
        // A missing style and the "pixel" style, in any letter case, both fall back to "medium".
        if(string != null && !string.equalsIgnoreCase("pixel"))
            controller.setEntityStyle(string);
        else
        	controller.setEntityStyle("medium");


        // Set font size
        try{

	        // Any exception here is ignored, so whatever step it reached is left as it was,
	        // possibly with the canvas and the spinner out of step.
	        int iFontSize = getPreferencesModel().getIntegerValue("Font Size");
	        this.controller.getTgPanel().setFontSize(iFontSize);
	        this.mainToolbar.getFontSizeSpinner().getModel().setValue(iFontSize);
        }catch(Exception e)
        {

        }

        // Set node size
        try{

	        int iNodeSize = getPreferencesModel().getIntegerValue("Node Size");
	        // Node size is applied only through the toolbar spinner; failures are ignored as for
	        // font size.
	        this.mainToolbar.setNodeSizeSpinner(iNodeSize);
        }catch(Exception e)
        {

        }


		try
		{
			// Enforce node shapes if needed.
			String key = controller.getCurrentMetaMatrix().getId()+"hasNodeShapes";
			if( getPreferencesModel().getBooleanValue(key) )
			{
				controller.enforceNodeShapes();

			}
		}
		catch(RuntimeException e )
		{

		}
	}



	public TouchgraphLayoutPanel  getTouchgraphLayoutPanel()
	{
		return touchgraphLayoutPanel;
	}

	/**
	 * Can be null; loadPreferences treats a null result as black.
	 */
	public Color getBackgroundFromModel()
    {
		return getPreferencesModel().getColorValue("Visualizer Background Color");
    }



	/**
	 * The superclass font is always set, but the controller's font and repaint change only while
	 * the frame is visible.
	 */
	public void setFont(Font f)
  {
    super.setFont(f);
    if (!this.isVisible())
      return;
    controller.font = f;
    controller.repaint();
  }

	/**
	 * createMenus must come first because it creates menuManager, which getEntityStatusWindow uses
	 * at the end of this method.
	 */
	private void buildTGPanel()
	{

		// MENU BAR
		contentPane = createMenus(this);

		getTgPanel().resetGraph();
		this.addComponentListener(new ComponentAdapter()
		{
			// With a background image, each resize recomputes width from height: a height of 600
			// at ratio 1.25 gives a width of 750.
			public void componentResized(ComponentEvent e)
			{
				if (backgroundImageLoaded)
				{
					int h = getHeight();
					setSize(new Double(h * aspectRatio).intValue(), h);
				}
			}
		});

		//MAIN PANEL
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());

		mainPanel.add(getTouchgraphLayoutPanel(), BorderLayout.CENTER);


		// TOP TOOLBAR
		BevelBorder lineBorder = new BevelBorder(0 /* raised */ );

		mainToolbar = new VisualizerToolBar(this, getTgPanel(), touchgraphLayoutPanel);
		mainToolbar.setBorder(BorderFactory.createCompoundBorder( lineBorder, mainToolbar.getBorder()));

		edgeFilterToolbar = new EdgeFilterToolbar( getTgPanel());
		edgeFilterToolbar.setBorder(BorderFactory.createCompoundBorder( lineBorder, edgeFilterToolbar.getBorder()));

		mouseToolsToolbar = new MouseToolsToolBar( this, getTgPanel(), touchgraphLayoutPanel );
		mouseToolsToolbar.setBorder(BorderFactory.createCompoundBorder( lineBorder, mouseToolsToolbar.getBorder()));

		creatorInputToolbar= new CreatorInputToolBar(this, getTgPanel(), touchgraphLayoutPanel);
		creatorInputToolbar.setBorder(BorderFactory.createCompoundBorder( lineBorder, creatorInputToolbar.getBorder()));
		// The mouse tools toolbar holds the creator toolbar and the content pane so it can act on
		// them; the creator toolbar itself is not added to the pane here.
		mouseToolsToolbar.setCreatorInputToolBar(creatorInputToolbar);
		mouseToolsToolbar.setHostContentPane(contentPane);

		// Both the main and edge-filter toolbars are given NORTH; these constraints go to the
		// ToolBarLayoutManager installed in createMenus.
		contentPane.add(mainToolbar, BorderLayout.NORTH);
		contentPane.add(mainPanel, BorderLayout.CENTER);
		contentPane.add(edgeFilterToolbar, BorderLayout.NORTH);
		contentPane.add(mouseToolsToolbar, BorderLayout.WEST);

		// Needs the controller and canvas wired up; getMetanodeDialog passes this manager to its
		// dialog.
		metaNodeManager = new MetaNodeManager(controller);

		controller.loadPlugins();

		// Builds the node status window now rather than waiting for first use.
		getEntityStatusWindow();
	}

	/**
	Set whether or not we should always show the entity status window.
	*/
	public void setAlwaysShowEntityStatusWindow( boolean show )
	{
		this.getEntityStatusWindow().setAlwaysShow(show);
	}
	/**
	 * Lazily built with the controller's frame and the canvas's node selection list; it needs
	 * menuManager, so it can only work after createMenus has run.
	 */
	public NodeStatusWindow getEntityStatusWindow()
	{
		if (entityStatusWindow == null)
		{
			entityStatusWindow = new NodeStatusWindow( controller.getFrame(),canvas.getNodeSelectionList(), getPreferencesModel());
			entityStatusWindow.addToggleAction(menuManager.entityStatusMenu);
		}

		return entityStatusWindow;
	}

	public EdgeStatusWindow getEdgeStatusWindow()
	{
		if (edgeStatusWindow == null)
		{
			// Unlike most tool windows, this one is not bound to a menu toggle.
			edgeStatusWindow = new EdgeStatusWindow (controller.getFrame(), getPreferencesModel());
		}

		return edgeStatusWindow;
	}


	public OverTimeDialog getOverTimeDialog()
	{
		if (overTimeDialog == null)
		{
			overTimeDialog = new OverTimeDialog(this, getPreferencesModel());
			overTimeDialog.addToggleAction(menuManager.overTimeMenu);
		}

		return overTimeDialog;
	}

	public DynamicOverTimeDialog getDynamicOverTimeDialog()
	{
		if (dynamicOverTimeDialog == null)
		{
			dynamicOverTimeDialog = new DynamicOverTimeDialog(this, getPreferencesModel());
			// Shares overTimeMenu with OverTimeDialog, so that single menu item gets toggle
			// actions from both dialogs.
			dynamicOverTimeDialog.addToggleAction(menuManager.overTimeMenu);
		}

		return dynamicOverTimeDialog;
	}

	public VectorMapDialog getVectorMapDialog()
	{
		if (vectorMap == null)
		{
			vectorMap = new VectorMapDialog(this, getPreferencesModel());
			vectorMap.addToggleAction(menuManager.vectorMapsMenu);
		}

		return vectorMap;
	}

	/**
	 * A null or empty title gives just the product name; "net.xml" gives "net.xml - ORA Network
	 * Visualizer".
	 */
	public void setTitle(String title)
	{
		if (title == null || title.length() == 0)
		{
			super.setTitle("ORA Network Visualizer");
		}
		else
		{
			super.setTitle(title + " - ORA Network Visualizer");
		}
	}


	/**
	 * Reset colors and stuff in the toolbars and things.
	 */
	public void repaintItems()
	{
		mainToolbar.updateUI();
		edgeFilterToolbar.updateUI();
		mouseToolsToolbar.updateUI();
		creatorInputToolbar.updateUI();

		contentPane.repaint();
	}

	/**
	 * Installs the menu bar on the frame and sets up its content pane.
	 * @param aFrame the frame to receive the menu bar
	 * @return Container contentPane
	 */
	private Container createMenus(JFrame aFrame) throws HeadlessException
	{
		menuManager = new VisualizerMenuManager(controller);
		CasosMenuBar theMenuBar = menuManager.getMenuBar();
		menuManager.registerMenus(theMenuBar);

		aFrame.setJMenuBar(theMenuBar);
		//get a reference to the content pane, so we can add stuff to it
		contentPane = aFrame.getContentPane();

		ToolBarLayoutManager tblm  = new ToolBarLayoutManager();
		contentPane.setLayout(tblm);

		return contentPane;
	}


	/**
	 * Asks ImageLoader for a filename, applies it, and then saves that name as the background
	 * image preference.
	 */
	public void loadBackgroundImage()
	{
		ImageLoader imageLoader = new ImageLoader();
		String filename = imageLoader.getImageFilename(this, true, true, true, getPreferencesModel());
		loadBackgroundImage(filename);
		getPreferencesModel().setStringValue("Visualizer Background Image", filename);
	}

	public void clearBackgroundImage()
	{
		// Clears the image and its saved preference, and stops the resize listener from holding
		// the aspect ratio.
		getTgPanel().setBackgroundImage(null);
		backgroundImageLoaded = false;
		getPreferencesModel().setStringValue("Visualizer Background Image", "");
	}

	/**
	 * The ratio is taken from the canvas even for an empty name. For a real file the frame is
	 * resized at once: a height of 700 at ratio 1.6 gives width 1120, truncated by intValue.
	 */
	private void loadBackgroundImage(String filename)
	{
		aspectRatio = getTgPanel().setBackgroundImage(filename);
		if (filename == null || filename.equals(""))
		{
			backgroundImageLoaded = false;
			getPreferencesModel().setStringValue("Visualizer Background Image", "");
		}
		else
		{
			backgroundImageLoaded = true;
			int h = getHeight();
			setSize(new Double(h * aspectRatio).intValue(), h);
		}
	}

	public void setBlackAndWhiteOnly(boolean bNewValue)
	{
		// The menu item is only set when it differs, keeping menu and controller in step whether
		// the change starts from the menu or from preferences.
		if (this.menuManager.blackAndWhiteOnlyMenu.isSelected() != bNewValue)
			this.menuManager.blackAndWhiteOnlyMenu.setSelected(bNewValue);
		this.controller.setBlackAndWhiteOnly(bNewValue);
		getPreferencesModel().setBooleanValue("Visualizer Black and White Only", new Boolean(bNewValue));
		this.repaint();
	}

	/**
	 * Unlike black-and-white mode, this setting is not written to the preferences.
	 */
	public void setPrimaryColorsOnly(boolean bNewValue)
	{
		if (this.menuManager.primaryColorMenu.isSelected() != bNewValue)
			this.menuManager.primaryColorMenu.setSelected(bNewValue);

		this.controller.setPrimaryColorOnly(bNewValue);
		this.repaint();
	}

	public TouchgraphCanvas getTgPanel()
	{
		return canvas;
	}



	public MetaNodeDialog getMetanodeDialog()
	{
		if (metanodeDialog == null)
		{
			metanodeDialog = new MetaNodeDialog(this, getMetaNodeManager(), getPreferencesModel());
			metanodeDialog.addToggleAction(getMenuManager().getMenuActionMap().getAction("metaEntities"));

		}

		return metanodeDialog;
	}

	public MetaNetworkDesigner getMetaNetworkDesignerDialog()
	{
		if (metaNetworkDesigner == null)
		{
			metaNetworkDesigner = new MetaNetworkDesigner(this, getPreferencesModel(), controller.getCurrentMetaMatrix(), controller);

			metaNetworkDesigner.addToggleAction(getMenuManager().getMenuActionMap().getAction("designer"));
		}

		return metaNetworkDesigner;
	}

	public NodeColorDialog getNodeColorDialog()
	{
		if (nodeColorDialog == null)
		{
			nodeColorDialog = new NodeColorDialog(this,controller);
		}

		return nodeColorDialog;
	}

	public AttributeEverythingDialog getAttributeEverythingDialog()
	{
		if (attrEverythingDialog == null)
		{
			attrEverythingDialog = new AttributeEverythingDialog(this, controller);
		}

		return attrEverythingDialog;
	}

	public VisualizerController getController()
	{
		return controller;
	}

	public OraMeasuresModel getMeasuresModel()
	{
		return measuresModel;
	}

	public MetaNodeManager getMetaNodeManager()
	{
		return metaNodeManager;
	}

	/**
	 * Only "small", "medium" and "large" select a menu item; null and any other style leave the
	 * menus unchanged.
	 */
	public void updateNodeStyleMenus( String newStyle )
	{
		if( newStyle == null )
		return;

		if( newStyle.equals( "small" ))
		menuManager.smallEntityStyleMenu.setSelected(true);
		else if( newStyle.equals( "medium" ))
		menuManager.mediumEntityStyleMenu.setSelected(true);
		else if( newStyle.equals( "large" ))
		menuManager.largeEntityStyleMenu.setSelected(true);
	}

	/**
	 * Resizes the canvas, then grows the frame by the same change so the surrounding chrome keeps
	 * its size. With an 800 by 600 canvas and a request for 1000 by 700, y becomes 734 and the
	 * frame grows by 200 by 134.
	 */
	public void setImageSize(int x, int y)
	{
		int oldx = this.canvas.getWidth();
		int oldy = this.canvas.getHeight();

		this.canvas.setSize(x, y);
		this.touchgraphLayoutPanel.getAlignmentX();
		y += 34;

		Dimension d = this.getSize();
		this.setSize(d.width + (x - oldx), d.height + (y - oldy));

		this.validate();
	}

	/**
	 * returns the cost propagation dialog.
	 * It is possible to not call this method
	 * untill the plugin is selected.
	 * If it is not called, The Dialog is never instantiated.
	 * @return the propagation dialog
	 */
	public PropagationDialog getPropagationDialog()
	{
		if(propagationDialog==null)
		  propagationDialog = new PropagationDialog(this, getController());
		return propagationDialog;
	}
	
	/**
	 * returns the blockmap dialog.
	 * It is possible to not call this method
	 * until the plugin is selected.
	 * If it is not called, The Dialog is never instantiated.
	 * @return the blockmap window
	 */
	public BlockmapWindow getBlockmapDialog()
	{
		if(blockmapWindow==null)
			blockmapWindow = new BlockmapWindow(getController());
		return blockmapWindow;
	}


	/**
	 * Synchronized so that two threads calling at once cannot each see null and build two legends.
	 */
	public synchronized VisualizerLegendDialog getLegendDialog()
	{
		if( legendDialog == null )
		{

			legendDialog = new VisualizerLegendDialog(this.getController());
			legendDialog.addToggleAction(menuManager.legendMenu);
		}

		return legendDialog;
	}

	public void refreshLegend()
	{
	}

	/**
	 * Never creates the legend; it repaints only one that already exists and is showing.
	 */
	public void repaintLegend()
	{
		if( legendDialog != null && legendDialog.isVisible() )
		legendDialog.repaint();
	}

	/**
	 * Unlike repaintLegend, this builds the legend if needed, then loads the current meta-network
	 * under the given id.
	 */
	public void reloadLegend( String metaNetworkId )
	{
		this.getLegendDialog().loadMetaMatrix(
			controller.getCurrentMetaMatrix(), metaNetworkId );
		repaintLegend();
	}

	/**
	 * The hide-isolates setting is read from the menu item's selection state, not from a field.
	 */
	public boolean hideIsolates()
	{
		return menuManager.hideIsolatedEntitiesMenu.isSelected();
	}

	public VisualizerToolBar getToolBar()
	{
		return this.mainToolbar;
	}

	public void showLegend()
	{
		this.getLegendDialog().toggle(true);
	}

	public VisualizerMenuManager getMenuManager()
	{
		return this.menuManager;
	}


	/**
	 * Refreshes the canvas's node count label before every frame repaint.
	 */
	public void repaint()
	{
		this.canvas.setNodeCountLabel();
		super.repaint();
	}

	/**
	 * @return the nodeSizeDialog
	 */
	public NodeSizeDialog getNodeSizeDialog()
	{
		if (this.nodeSizeDialog == null)
		{
			this.nodeSizeDialog = new NodeSizeDialog(this, controller);
		}

		return this.nodeSizeDialog;
	}

	public AttributeLayoutDialog getAttributeLayoutDialog()
	{
		if(attributeLayoutDialog==null)
			attributeLayoutDialog = new AttributeLayoutDialog(this, false, getPreferencesModel());
		return attributeLayoutDialog;
	}

	public GroupViewerWindow getGroupViewerWindow()
	{
		if(groupViewerWindow==null)
		{
			groupViewerWindow= new GroupViewerWindow(controller);
			groupViewerWindow.addToggleAction(menuManager.groupViewerMenu);
		}
		return groupViewerWindow;
	}

	public AddEdgeDialog getEdgeDialog()
	{
		if(edgeDialog==null)
		{
			edgeDialog=new AddEdgeDialog(controller.getFrame(), getPreferencesModel());
			edgeDialog.addToggleAction(menuManager.addEdgeMenu);
		}
		return edgeDialog;
	}



	/**
	 * Extends the superclass resize handling so the canvas overlay is resized too; any exception
	 * from either step is ignored.
	 */
	public void componentResized(
			ComponentEvent e)
    {
		try{
			super.componentResized(e);
			if( this.canvas != null )
				this.canvas.resizeOverlay();
		}
		catch(Exception ee)
		{

		}
    }

	public void usedDottedLinks()
	{
		menuManager.saveSpecialMenu.setEnabled(true);
	}

	/**
	 * Called when the data has more than one time slice; it enables the time-based menus and makes
	 * sure the over-time dialog exists and is bound to its menu.
	 */
	public void multipleTimeSlices()
	{
		menuManager.overTimeMenu.setEnabled(true);
		getOverTimeDialog().addToggleAction(menuManager.overTimeMenu);
		menuManager.vectorMapsMenu.setEnabled(true);
		menuManager.transparencyMenu.setEnabled(true);
	}

	public void allowGIS()
	{
		menuManager.visualizeGISMenu.setEnabled(true);
	}

	/**
	 * Removes the creator tools from the mouse toolbar and disables all three add menus, so nodes
	 * and links cannot be added from either place.
	 */
	public void hideNodeAdditionDeletionTools()
	{
		mouseToolsToolbar.removeCreatorTools();
		menuManager.addEdgeMenu.setEnabled(false);
		menuManager.addNodeMenu.setEnabled(false);
		menuManager.addNodeSpecialMenu.setEnabled(false);

	}

	/**
	 * Like the other lazy getters, it builds the dialog once and binds it to its menu item so the
	 * menu can toggle it.
	 */
	public KeySetDialog getKeySetDialog()
	{
		if( keySetDialog == null )
		{
			keySetDialog = new KeySetDialog( this );
			keySetDialog.addToggleAction( menuManager.keySetSelectorMenu );
		}

		return keySetDialog;
	}

	public LinkFinderDialog getLinkFinderDialog()
	{
		if( linkFinderDialog == null )
		{
			linkFinderDialog = new LinkFinderDialog( this );
			linkFinderDialog.addToggleAction( menuManager.linkFinderMenu );
		}
		return linkFinderDialog;

	}

	public AddNodeDialog getNodeDialog()
	{
		if( nodeDialog == null )
		{
			// Parented on the controller's frame rather than on this frame directly.
			nodeDialog = new AddNodeDialog( controller.getFrame(), getPreferencesModel());
			nodeDialog.addToggleAction( menuManager.addNodeMenu );
		}
		return nodeDialog;
	}

	public AddNodeSpecialDialog getNodeSpecialDialog()
	{
		if( nodeSpecialDialog == null )
		{
			nodeSpecialDialog = new AddNodeSpecialDialog( controller.getFrame(), getPreferencesModel());
			nodeSpecialDialog.addToggleAction( menuManager.addNodeSpecialMenu );
		}
		return nodeSpecialDialog;
	}



	public PathFinderDialog getPathFinderDialog()
	{
		if(pathFinderDialog==null)
		{
			// Created on first use and reused after that; the menu item toggles this same
			// instance.
			pathFinderDialog = new PathFinderDialog( this, getPreferencesModel());
			pathFinderDialog.addToggleAction( menuManager.pathFinderMenu );
		}
		return pathFinderDialog;
	}

	public SphereOfInfluenceDialog getSphereOfInfluenceDialog()
  {
		if( sphereOfInfluenceDialog == null )
		{
			sphereOfInfluenceDialog = new SphereOfInfluenceDialog( this, getPreferencesModel() );
			sphereOfInfluenceDialog.addToggleAction( menuManager.sphereOfInfluenceMenu );
		}
		return sphereOfInfluenceDialog;
  }

	public BackwardsInfluenceDialog getBackwardsInfluenceDialog()
  {
		if( backwardsInfluenceDialog == null )
		{
			backwardsInfluenceDialog = new BackwardsInfluenceDialog( this, getPreferencesModel() );
			backwardsInfluenceDialog.addToggleAction( menuManager.backwardsInfluenceMenu );
		}
		return backwardsInfluenceDialog;
  }


	public NodeShaperDialog getNodeShaperDialog()
  {
		if (nodeShaperDialog == null)
		{
			nodeShaperDialog = new NodeShaperDialog(this, getPreferencesModel());
			nodeShaperDialog.addToggleAction(menuManager.nodeShaperMenu);
		}

		return nodeShaperDialog;
  }

	public EdgeColorDialog getEdgeColorDialog()
  {
		if( edgeColorDialog == null )
		{
			edgeColorDialog = new EdgeColorDialog( this, getPreferencesModel());
			edgeColorDialog.addToggleAction( menuManager.showEdgeColorMenu );
		}

		return edgeColorDialog;
  }

	public OldDrillDownWindow getDrillDownWizardDialog()
  {
		if (drillDownWizard == null)
		{
			drillDownWizard = new OldDrillDownWindow(this);
			drillDownWizard.addToggleAction(menuManager.drillDownWindowMenu);
		}
		return drillDownWizard;
  }

	public NodeLocatorDialog getNodeLocatorDialog()
	{
		if( nodeLocatorDialog == null )
		{
			// Unlike the other dialogs, this one takes its preferences model from the controller.
			nodeLocatorDialog = new NodeLocatorDialog( this, getController().getPreferencesModel(), getController() );
			nodeLocatorDialog.addToggleAction( menuManager.nodeLocatorMenu );
		}

		return nodeLocatorDialog;
	}
}
