/*
 * Connects the generic map manager to a World Wind panel. It builds a WWJPanel (3D globe, flat
 * earth or Cartesian plane), adds a WWJNetworkLayer to that panel's model, and turns GIS file
 * layers (shapefiles and CSV-listed PNG images) into World Wind layers, which it tracks in the
 * inherited gisLayerList. Centering, zooming and the world view run through BasicOrbitView
 * animators, and zoom values are converted with ZOOM_SCALING. Switching between globe and flat
 * earth replaces the panel and network layer and then re-adds the existing GIS and heatmap layers
 * to the new model, while the menu handlers keep the matching checkboxes in step.
 */
package edu.cmu.casos.gis.wwj;

import com.opencsv.CSVReader;

import edu.cmu.casos.gis.AbstractGISFrame;
import edu.cmu.casos.gis.AbstractMapManager;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.GISMapManager;
import edu.cmu.casos.gis.dialogs.HeatmapDialog;
import edu.cmu.casos.gis.layers.GISFileLayer;
import edu.cmu.casos.gis.util.GraphicsUtilities;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;

import gov.nasa.worldwind.BasicModel;
import gov.nasa.worldwind.animation.Animator;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.layers.SurfaceImageLayer;
import gov.nasa.worldwind.render.AbstractSurfaceShape;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.view.orbit.BasicOrbitView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;

public class WWJMapManager extends AbstractMapManager<Layer> implements GISMapManager
{
	/**
	 * Keys are menu option ids and values are their labels; the same keys are passed to
	 * getMenuCheckBox in setupMenuOptions and in the earth-switching menu handlers.
	 */
	public static final Map<String, String> MAP_OPTIONS = createMapOptions();

	/**
	 * Replaced whenever the earth type changes, so never hold on to the old reference; it stays
	 * null until a panel is built, a case getSize allows for.
	 */
	WWJPanel mapPanel;
	/**
	 * Bound to one canvas and rebuilt alongside each new panel; repaintMap dereferences it, so it
	 * has to be set before any repaint.
	 */
	WWJNetworkLayer networkLayer;
	/**
	 * Null means no heatmap is in the model; showHeatmap creates it on demand and hideHeatmap
	 * disposes of it and clears this field back to null.
	 */
	HeatmapLayer heatmapLayer = null;
	protected HeatmapDialog heatmapDialog;
	/**
	 * getZoom divides the view's zoom by this value and setZoom multiplies by it, so a view zoom
	 * of 9.567E6 meters reads as ORA zoom 0.5.
	 */
	public static final double ZOOM_SCALING = 1.9134411E7;  //From WWJ flat panel zoom [meters] to ORA zoom [unitless]
	Animator currentViewAnimator = null;
	/**
	 * Only consulted by createMapPanel, where true selects the Cartesian panel instead of the
	 * default globe.
	 */
	boolean useCartesian = false;
	
	// Constants for the CSV PNG input
    private static final int N_PNG_INPUT_FIELDS = 5;
    /**
     * Column indexes within one CSV row; each row must have exactly N_PNG_INPUT_FIELDS columns,
     * ending with the image path.
     */
    private static final int PNG_INPUT_FIELD_NW_LAT = 0;
    private static final int PNG_INPUT_FIELD_NW_LON = 1;
    private static final int PNG_INPUT_FIELD_SE_LAT = 2;
    private static final int PNG_INPUT_FIELD_SE_LON = 3;
    private static final int PNG_INPUT_FIELD_PNG_FILE = 4;
	
	public WWJMapManager(AbstractGISFrame _gisFrame, GISController _gisController)
	{
		super(_gisFrame, _gisController);
	}
	
	/**
	 * Stores the flag only; the panel kind is decided later, when createMapPanel reads
	 * useCartesian.
	 */
	public WWJMapManager(AbstractGISFrame _gisFrame, GISController _gisController, boolean _useCartesian)
	{
		super(_gisFrame, _gisController);
		useCartesian = _useCartesian;
	}
	
	public WWJMapManager(AbstractMapManager<Layer> aMapManager)
	{
		super(aMapManager);
	}

	/**
	 * createMapPanel is called only after useCartesian has been assigned, so the new panel follows
	 * the flag passed in here.
	 */
	public WWJMapManager(AbstractMapManager<Layer> aMapManager, boolean _useCartesian)
	{
		super(aMapManager, false);
		useCartesian = _useCartesian;
		createMapPanel();
	}
	
	/**
	 * A HashMap, so iterating the options gives no fixed order.
	 */
	public static Map<String,String> createMapOptions()
	{
		
		Map<String,String> options = new HashMap<String,String>();
		
		options.put("heatmapOptions", "Show Heatmap Options");
		options.put("useGlobeEarth", "Use a 3D Earth");
        options.put("useFlatEarth", "Use a Flat Earth");

		return options;
		
	}
	
	public WWJNetworkLayer getNetworkLayer()
	{
		return networkLayer;
	}
	
	@Override
	protected void addGISLayerImpl(Layer aLayer) 
	{
		// Adds to the current panel's model; addExistingLayersToModel reuses this to move tracked
		// layers into a newly built model.
		mapPanel.getWwd().getModel().getLayers().add(aLayer);
	}

	@Override
	protected Layer createGISLayer(GISFileLayer layer) 
	{
		// All three shapefile kinds share one loader; any other layer type falls through to return
		// null.
		if(layer.type == GISFileLayer.GISLayerType.ESRI_SHAPEFILE
				|| layer.type == GISFileLayer.GISLayerType.SHAPEFILE_OPENMAP
				|| layer.type == GISFileLayer.GISLayerType.SHAPEFILE_GEOTOOLS)
			return createShapefileLayer(layer);
		if(layer.type == GISFileLayer.GISLayerType.PNG)
			return createPNGLayer(layer);
		
		return null;
	}
	
	/**
	 * Any failure while reading the shapefile is printed and turns into a null layer rather than
	 * an exception.
	 */
	protected Layer createShapefileLayer(GISFileLayer layer)
	{
		try
		{
			RenderableLayer newLayer = new RenderableLayer();
			newLayer.addRenderables(GraphicsUtilities.createWWJRenderablesFromShapefile(layer.file));
			return newLayer;
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	
	}
	
	/**
	 * Each CSV row is one image: its two corner coordinates define the Sector it covers, and all
	 * images are collected into a single SurfaceImageLayer.
	 */
	protected Layer createPNGLayer(GISFileLayer layer)
	{
		SurfaceImageLayer sl = new SurfaceImageLayer();
		try
		{
			File file;
			file = new File(layer.file);
			UnicodeReader ur = new UnicodeReader(new FileInputStream(file), "UTF-8");
			CSVReader cp = new CSVReader(ur, ',');
			
			String[] nextLine;
			while ((nextLine = cp.readNext()) != null)
			{
				double northLat = Double.MIN_VALUE;
				double eastLon = Double.MAX_VALUE;
				double southLat = Double.MIN_VALUE;
				double westLon = Double.MAX_VALUE;
				
				//Check the number of fields
				if(nextLine.length != N_PNG_INPUT_FIELDS)
				{
					System.out.println("The csv file doesn't have the required number (" + N_PNG_INPUT_FIELDS +") of fields\n");					
					// One row of the wrong width makes the whole file yield null, discarding
					// images already added from earlier rows.
					return null;
				}

				//Read North and South latitude
				northLat = Double.valueOf(nextLine[PNG_INPUT_FIELD_NW_LAT]);
				double temp = Double.valueOf(nextLine[PNG_INPUT_FIELD_SE_LAT]);
				// Orders the two latitudes so the corners may be given either way round; NW 10 and
				// SE 40 give north 40 and south 10.
				if (temp > northLat)
				{
					double x = temp;
					temp = northLat;
					northLat = x;
				}
				
				southLat = temp; 
				//Read the two longitudes; westLon ends up holding the larger one, eastLon the smaller
				westLon = Double.valueOf(nextLine[PNG_INPUT_FIELD_NW_LON]);
				temp = Double.valueOf(nextLine[PNG_INPUT_FIELD_SE_LON]);
				if (temp > westLon)
				{
					double x = temp;
					temp = westLon;
					westLon = x;
				}
				eastLon = temp;

				// Sector.fromDegrees expects min lat, max lat, min lon, max lon; longitudes -70
				// and -80 leave eastLon at -80 and westLon at -70, giving a sector from -80 to
				// -70.
				Sector sector = Sector.fromDegrees(southLat, northLat, eastLon, westLon);

				try
                {
                    // A failure here skips only this row's image; reading continues with the next
                    // row.
                    sl.addImage(nextLine[PNG_INPUT_FIELD_PNG_FILE], sector);
                }
                catch (Exception e)
                {
                	System.out.println("Failed to load PNG layer into world wind from "+layer.file+"\n");
                	e.printStackTrace();
                }
				
			}
			cp.close();
		} catch(Exception e)
		{
			// A parse or read error stops reading, but the layer is still returned with the rows
			// loaded before the error.
			e.printStackTrace();
		}
		return sl;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void updateLayer(GISFileLayer gisLayer)
	{
		// Only renderables that are AbstractSurfaceShape get restyled; any others in the layer are
		// left untouched.
		RenderableLayer renderableLayer = (RenderableLayer) gisLayerList.get(gisLayer);
		if(renderableLayer==null)
		{
			System.out.println("couldn't find layer to update: " + gisLayer);
			return;
		}
		
		for(Renderable rend: renderableLayer.getRenderables())
		{
			if(rend instanceof AbstractSurfaceShape)
			{
				AbstractSurfaceShape shape = (AbstractSurfaceShape)rend;
				// The shape's own attributes object is changed in place and then set back on the
				// shape.
				ShapeAttributes newmod = shape.getAttributes();
				
				// A missing fill color is written back into gisLayer itself as black, so the
				// caller's layer object changes.
				if(gisLayer.getFillColor()==null)
					gisLayer.setFillColor(new Color(0,0,0));
				
				// The outline color is used for every color argument of the material, so the
				// outline is drawn in one flat color.
				Material lmat = new Material(gisLayer.getOutlineColor(),
												gisLayer.getOutlineColor(),
												gisLayer.getOutlineColor(),
												gisLayer.getOutlineColor(),
												0.8f);
				newmod.setOutlineMaterial(lmat);
				newmod.setOutlineOpacity(gisLayer.getOutlineOpacity());
				
				if(gisLayer.getFillColor()==null)
					gisLayer.setFillColor(new Color(255,255,255));
				
				Material mat = new Material(gisLayer.getFillColor(),
											gisLayer.getFillColor(),
											gisLayer.getFillColor(),
											gisLayer.getFillColor(),
											0.8f);
				newmod.setInteriorOpacity(gisLayer.getInteriorOpacity());
				newmod.setInteriorMaterial(mat);
			

				
				shape.setAttributes(newmod);
			}
			
		}
		// Also rebuilds the network renderables before the canvas redraws.
		repaintMap();
	}

	@Override
	public Collection<GISFileLayer> getVisibleGISLayers()
	{
		ArrayList<GISFileLayer> list = new ArrayList<GISFileLayer>();
		
		// Visible means the World Wind layer's enabled flag is set; hidden layers stay in the
		// model.
		for(Map.Entry<GISFileLayer,Layer> e: gisLayerList.entrySet())
			if(e.getValue().isEnabled())
				list.add(e.getKey());
		
		return list;
	}
	
	@Override
	protected void removeGISLayerImpl(Layer aLayer)
	{
		mapPanel.getWwd().getModel().getLayers().remove(aLayer);
	}

	@Override
	public void hideGISLayer(GISFileLayer gisLayer)
	{
		// A layer that was never tracked is reported on the console and otherwise ignored.
		Layer layer = gisLayerList.get(gisLayer);
		if(layer==null)
		{
			System.out.println("couldn't find layer to hide: " + gisLayer);
			return;
		}
		
		layer.setEnabled(false);
	}

	@Override
	public void showGISLayer(GISFileLayer gisLayer)
	{
		// Same lookup as hideGISLayer; an untracked layer is reported and ignored.
		Layer layer = gisLayerList.get(gisLayer);
		if(layer==null)
		{
			System.out.println("couldn't find layer to hide: " + gisLayer);
			return;
		}
		
		layer.setEnabled(true);		
	}

	@Override
	public void clipboardCopy() {
		
	}

	@Override
	public Point2D getCoordinates(Point point)
	{
		Position pos = mapPanel.wwd.getView().computePositionFromScreenPoint(point.getX(),point.getY());
		// The point carries latitude in x and longitude in y, the reverse of getCenter's
		// longitude-then-latitude order.
		return new Point2D.Double(pos.getLatitude().degrees,pos.getLongitude().degrees);
	}

	@Override
	public JComponent getMapComponent() 
	{
		return mapPanel;
	}

	@Override
	public String getDefaultLayersFile() 
	{
		return "";
	}
	
	@Override
	public void gotoWorldView()
	{
		BasicOrbitView view = (BasicOrbitView)mapPanel.wwd.getView();
		Globe globe = mapPanel.wwd.getModel().getGlobe();
		// Fallback center, used only when the controller reports no valid starting position.
		double latitude = 37.747, longitude = -122.43;
		if(gisController.isStartingLatLonValid())
		{
			latitude = gisController.getStartingLatitude();
			longitude = gisController.getStartingLongitude();
		}
		// Defaults to ZOOM_SCALING meters, which getZoom reports as ORA zoom 1.0.
		double zoom = ZOOM_SCALING;
		if(gisController.isStartingZoomValid())
		{
			zoom = gisController.getStartingZoom();
		}
		if (globe != null && view != null)
		{
			// An animated pan to ground level with heading and pitch both reset to zero.
			view.addPanToAnimator(Position.fromDegrees(latitude, longitude, 0.0),
			        Angle.ZERO, Angle.ZERO, zoom);
		}
	}
	
	private void addViewAnimator(Animator a)
	{
		BasicOrbitView view = (BasicOrbitView)mapPanel.wwd.getView();

		this.currentViewAnimator = a;
		view.stopAnimations();
		view.addAnimator(a);
	}

	@Override
	public void repaintMap()
	{
		
		// Network renderables are refreshed before the redraw so that the frame shows current node
		// data.
		networkLayer.UpdateRenderables();
		System.out.println("redraw");
		mapPanel.getWwd().redraw();
		
	}

	@Override
	public void saveMapToPNG(String fileName, double scaleFactor) throws IOException
	{
		// Scales the panel's on-screen size; a 480x640 panel with factor 2 gives width 960 and
		// height 1280.
		int height = (int)(mapPanel.getHeight() * scaleFactor);
		int width = (int)(mapPanel.getWidth() * scaleFactor);
		saveMapToPNG(fileName, height, width);
	}

	@Override
	public void saveMapToPNG(String fileName, int width, int height,
			float dpi, double maxN, double maxW) throws IOException
	{
			saveMapToPNG(fileName, width, height);
	}
	
	/**
	 * Paints the canvas into an off-screen RGB image of the requested size and writes it as PNG;
	 * failures are printed, not thrown.
	 */
	@Override
	public void saveMapToPNG(String fileName, int height, int width) throws IOException
	{
		Toolkit toolKit = Toolkit.getDefaultToolkit();      
		Rectangle componentRect = new Rectangle(mapPanel.getX(), mapPanel.getY(), width, height);
		
		try
		{
			BufferedImage screenImage;
			 screenImage = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
			 mapPanel.getWwd().paint(screenImage.getGraphics());
			 ImageIO.write(screenImage, "png", new File(fileName));
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}

	/**
	 * Takes longitude first. An exact match with the current center returns early so that no new
	 * animation starts, and the pan keeps the current zoom.
	 */
	@Override
	public void setCenter(double longitude, double latitude) 
	{
		double[] cur = getCenter();
		if((cur[0]==longitude)&&(cur[1]==latitude))
			return;
		

		BasicOrbitView view = (BasicOrbitView)mapPanel.wwd.getView();

		if (mapPanel.wwd.getModel().getGlobe() != null && view != null)
	    {
	      view.addPanToAnimator(Position.fromDegrees(latitude, longitude, 0.0),
	          Angle.ZERO, Angle.ZERO, view.getZoom());
	    }
	}
	
	
	@Override
	public void createMapPanel() 
	{
		// Used as both the canvas size and the panel's preferred size, and repeated as the
		// fallback in getSize.
		Dimension canvasSize = new Dimension(480, 640); //Such nice round numbers...
		if(!useCartesian)
			mapPanel = WWJPanel.createDefaultWWJPanel(canvasSize);
		else
			mapPanel = WWJPanel.createCartesianWWJPanel(canvasSize);
		
		mapPanel.setPreferredSize(canvasSize);
		
		// The network layer is tied to this canvas, which is why the earth-switching methods build
		// a fresh one with each new panel.
		networkLayer = new WWJNetworkLayer(mapPanel.wwd, gisController);
		
		mapPanel.getWwd().getModel().getLayers().add(networkLayer);
		// Heavyweight tooltips and popup menus are needed because lightweight ones would be
		// painted underneath the heavyweight OpenGL canvas.
		ToolTipManager ttm = ToolTipManager.sharedInstance();
		ttm.setLightWeightPopupEnabled(false);
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);

		repaintMap();
	}
	
	@Override
	public WWJPanel getMapPanel()
	{
		return mapPanel;
	}
	
	public void moveSelectedLayerForwardMenu()
	{
	}

	public void moveSelectedLayerBackwardMenu()
	{
	}
	
	
	public void moveSelectedLayerToFrontMenu()
	{
	}
	
	
	public void moveSelectedLayerToBackMenu()
	{
	}
	

	@Override
	public void addAsNodesetMenu()
	{



	}
	
	public void addAsAttributeMenu()
	{

	
	}
	
	protected void useFlatEarth()
	{
		// Replaces the panel and network layer; GIS and heatmap layers are added to the new model.
		mapPanel = WWJPanel.createFlatEarthWWJPanel(getSize());
		networkLayer = new WWJNetworkLayer(mapPanel.wwd, gisController);
		mapPanel.getWwd().getModel().getLayers().add(networkLayer);
		addExistingLayersToModel();
		gisFrame.updateMapComponent();
	}

	/**
	 * The heatmap is pointed at the new canvas with setWwd before it joins the new model.
	 */
	private void addExistingLayersToModel()
	{
		for(Layer layer : gisLayerList.values())
			addGISLayerImpl(layer);
		if(heatmapLayer!=null)
		{
			heatmapLayer.setWwd(mapPanel.getWwd());
			mapPanel.getWwd().getModel().getLayers().add(heatmapLayer);
		}
	}

	/**
	 * With no panel yet this returns the same 480x640 default that createMapPanel uses.
	 */
	public Dimension getSize()
	{
		Dimension d = null;
		
		if(mapPanel==null)
			d = new Dimension(480, 640);
		else
			d=mapPanel.getSize();
		
		return d;
	}
	
	protected void useGlobeEarth()
	{
		mapPanel = WWJPanel.createDefaultWWJPanel(getSize());
		networkLayer = new WWJNetworkLayer(mapPanel.wwd, gisController);
		mapPanel.getWwd().getModel().getLayers().add(networkLayer);
		addExistingLayersToModel();
		gisFrame.updateMapComponent();
	}
	
	/**
	 * After removal and dispose the field is cleared, so the next showHeatmap builds a fresh
	 * layer.
	 */
	public void hideHeatmap()
	{
		if(heatmapLayer!=null)
		{
			mapPanel.getWwd().getModel().getLayers().remove(heatmapLayer);
			heatmapLayer.setEnabled(false);
			heatmapLayer.dispose();
			heatmapLayer = null;
		}
	}
	
	/**
	 * Reads the checkbox state at the moment of the call: selected hides the heatmap, anything
	 * else shows it.
	 */
	public void showHeatmapMenu()
	{
		if (gisFrame.getMenuManager().getMenuCheckBox("showHeatmap").isSelected())
			hideHeatmap();
		else
			showHeatmap();
	}
	
	

	
	/**
	 * Repeated calls return the same layer; a newly created one is added at half opacity but
	 * disabled, so it draws nothing until it is enabled.
	 */
	public HeatmapLayer showHeatmap()
	{
		if(heatmapLayer==null)
		{
			heatmapLayer = new GaussianIncidenceHeatmap(gisController);
			heatmapLayer.setOpacity(0.5);
			heatmapLayer.setWwd(mapPanel.getWwd());
			heatmapLayer.setEnabled(false);
			mapPanel.getWwd().getModel().getLayers().add(heatmapLayer);
		}
		return heatmapLayer;
	}
	
	
	@Override
	public void setZoom(double zoom)
	{
		// Exact equality skips the animation. Otherwise ORA zoom 2 becomes a target of 3.8268822E7
		// meters.
		if(zoom==getZoom())
			return;
		
		BasicOrbitView view = (BasicOrbitView)mapPanel.wwd.getView();
		
		if (mapPanel.wwd.getModel().getGlobe() != null && view != null)
        {
			view.addZoomAnimator(view.getZoom(),  zoom*ZOOM_SCALING);
			System.out.println("zooming from " + view.getZoom() + " to " + zoom * ZOOM_SCALING + " ? ");
        }
	}
	
	@Override
	public double[] getCenter()
	{
		BasicOrbitView view = (BasicOrbitView)mapPanel.wwd.getView();
		// Returned as longitude then latitude, the order setCenter(double[]) expects.
		return new double[]{view.getCenterPosition().getLongitude().degrees, view.getCenterPosition().getLatitude().degrees};
	}
	
	
	@Override
	public double getZoom()
	{
		BasicOrbitView view = (BasicOrbitView)mapPanel.wwd.getView();
		return view.getZoom()/ZOOM_SCALING;
	}

	@Override
	public void setCenter(double[] coords)
	{
		// coords[0] is longitude and coords[1] is latitude, matching getCenter.
		setCenter(coords[0],coords[1]);
	}
	
	@Override
	public Nodeset createNodesetFromGISLayer(Layer layer, String name)
	{
		gisController.getMetaNetwork();
		
		Nodeset nodeset = new Nodeset(name, NodesetType.Location);
		
		if(layer instanceof RenderableLayer)
		{
			RenderableLayer rlayer = (RenderableLayer)layer;
			
			for(Renderable rendy : rlayer.getRenderables())
			{
			}
		}
		return null;
	}

	@Override
	public Map<String, String> getMapManagerOptions() {
		return MAP_OPTIONS;
	}
	
	@Override
	public void setScale(double _scale) 
	{
		
	}

	/**
	 * Relies on setupMenuOptions having run, because that is where heatmapDialog is created.
	 */
	public void heatmapOptionsMenu()
	{
		heatmapDialog.toggle();
	}
	
	/**
	 * Unchecks the flat option before rebuilding the panel as a 3D globe, so only one earth option
	 * stays selected.
	 */
	public void useGlobeEarthMenu()
	{
		// Update menu selections
		gisFrame.getMenuManager().getMenuCheckBox("useFlatEarth").setSelected(false);
		useGlobeEarth();
	}
	
	public void useFlatEarthMenu()
	{
		// update menu selections
		gisFrame.getMenuManager().getMenuCheckBox("useGlobeEarth").setSelected(false);
		useFlatEarth();
	}

	/**
	 * The dialog is built here and tied to the heatmapOptions checkbox; the globe option is
	 * preselected to match the default panel.
	 */
	@Override
	public void setupMenuOptions()
	{
		// Build Heatmap Dialog
		heatmapDialog = new HeatmapDialog(getGISController());
		heatmapDialog.addToggleAction(gisFrame.getMenuManager().getMenuCheckBox("heatmapOptions"));
		
		// set default selection
		gisFrame.getMenuManager().getMenuCheckBox("useGlobeEarth").setSelected(true);
	}

	
	/**
	 * A standalone demo that shows a bare World Wind canvas with a Kill button; it never creates a
	 * WWJMapManager.
	 */
	public static void main(String[] args)
	{
		final WorldWindowGLCanvas canvas = new WorldWindowGLCanvas();
		canvas.setModel(new BasicModel());

		final JFrame frame = new JFrame("World Wind");
		frame.setLayout(new BorderLayout());
		JButton kill = new JButton("Kill");
		kill.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The canvas is shut down first and only then removed from the frame.
				canvas.shutdown();
				frame.getContentPane().remove(canvas);
			}
		});
		
		frame.add(canvas, BorderLayout.CENTER);
		frame.add(kill, BorderLayout.SOUTH);
		frame.setSize(800, 600);
		frame.setVisible(true);
	}
}
