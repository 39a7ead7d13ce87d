/*
 * Manages a World Wind map inside the GIS frame. It builds a panel (globe, flat or cartesian) with
 * a network layer, turns each GISFileLayer into a World Wind layer kept in the inherited
 * gisLayerList map, and handles visibility, styling, the heatmap, view center and zoom, and PNG
 * export. Most methods dereference mapPanel and networkLayer, which start null, so createMapPanel,
 * useFlatEarth or useGlobeEarth must have run first. Switching earth mode replaces both fields and
 * re-adds the stored GIS and heatmap layers to the new panel's model. Zoom values exchanged with
 * the GUI are scaled by ZOOM_SCALING.
 */
package edu.cmu.casos.gis.wwj;

import au.com.bytecode.opencsv.CSVReader;

import com.bbn.openmap.LatLonPoint;

import edu.cmu.casos.gis.AbstractGISFrame;
import edu.cmu.casos.gis.AbstractMapManager;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.GISMapManager;
import edu.cmu.casos.gis.dialogs.HeatmapDialog;
import edu.cmu.casos.gis.layers.GISFileLayer;
import edu.cmu.casos.gis.util.GraphicsUtilities;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.parsers.UnicodeReader;

import gov.nasa.worldwind.animation.Animator;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.layers.SurfaceImageLayer;
import gov.nasa.worldwind.poi.YahooGazetteer;
import gov.nasa.worldwind.render.AbstractSurfaceShape;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.view.orbit.BasicOrbitView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;

/**
 * The type argument Layer is the World Wind layer stored against each GISFileLayer in
 * gisLayerList.
 */
public class
	WWJMapManager
	extends AbstractMapManager<Layer>
	implements GISMapManager
{
	/**
	 * Keys are the same names used to look up menu check boxes in setupMenuOptions and the earth
	 * menu methods; values are the labels shown.
	 */
	public static final Map<String, String> MAP_OPTIONS = createMapOptions();
    /**
     * Example: a view zoom of 19134411 reads back from getZoom as 1.0, and setZoom(2) animates
     * toward 38268822. It is also the default starting zoom in gotoWorldView.
     */
    public static final double ZOOM_SCALING = 19134411.00;  // factor by which the GUI zoom value is scaled to the view's zoom
    /**
     * Column layout of every row in a PNG layer CSV: north-west latitude, north-west longitude,
     * south-east latitude, south-east longitude, image path; a row must have exactly this many
     * fields.
     */
    private static final int N_PNG_INPUT_FIELDS = 5;
    private static final int PNG_INPUT_FIELD_NW_LAT = 0;
    private static final int PNG_INPUT_FIELD_NW_LON = 1;
    private static final int PNG_INPUT_FIELD_SE_LAT = 2;
    private static final int PNG_INPUT_FIELD_SE_LON = 3;
    private static final int PNG_INPUT_FIELD_PNG_FILE = 4;

    /**
     * Replaced whenever the earth mode changes; getMapComponent and getMapPanel hand out the
     * current instance.
     */
    WWJPanel mapPanel;
    /**
     * Recreated with each new panel and bound to that panel's WorldWindow; repaintMap asks it to
     * rebuild its renderables before every redraw.
     */
    WWJNetworkLayer networkLayer;

    /**
     * Null while no heatmap exists; showHeatmap creates it lazily and hideHeatmap disposes it and
     * sets it back to null.
     */
    HeatmapLayer heatmapLayer = null;

    /**
     * Set only by addViewAnimator.
     */
    Animator currentViewAnimator = null;

    /**
     * Read only by createMapPanel to choose the cartesian panel; useFlatEarth and useGlobeEarth do
     * not consult it.
     */
    boolean useCartesian = false;

    /**
     * Created in setupMenuOptions; heatmapOptionsMenu uses it without a null check, so
     * setupMenuOptions must run first.
     */
    protected HeatmapDialog heatmapDialog;

    public WWJMapManager(AbstractGISFrame gisFrame, GISController gisController) {
        super(gisFrame, gisController);
    }
    public WWJMapManager(AbstractGISFrame gisFrame, GISController gisController, boolean useCartesian) {
        super(gisFrame, gisController);
        this.useCartesian = useCartesian;
    }
    public WWJMapManager(AbstractMapManager abstractMapManager) {
        super(abstractMapManager);
    }
    /**
     * Unlike the other constructors, this one builds the map panel immediately, so the instance is
     * usable as soon as it returns.
     */
    public WWJMapManager(AbstractMapManager abstractMapManager,boolean useCartesian) {
        super(abstractMapManager,false);
        this.useCartesian = useCartesian;
        createMapPanel();
    }

    public void resetComponents() {
    }
    public static Map<String, String> createMapOptions()
	{
        Map<String, String> map = new HashMap<String, String>();
		map.put("heatmapOptions", "Show Heatmap Options");
        map.put("useGlobeEarth", "Use a 3D Earth");
        map.put("useFlatEarth", "Use a Flat Earth");
		return map;
	}
    public WWJNetworkLayer getNetworkLayer() {
            return networkLayer;
        }

    /**
     * Adds to the model of whichever panel is current; addExistingLayersToModel reuses this to
     * move stored layers onto a freshly built panel.
     */
    protected void addGISLayerImpl(Layer gisLayer) {
        this.mapPanel.getWwd().getModel().getLayers().add(gisLayer);
    }

    @Override
    protected Layer createGISLayer(GISFileLayer gisFileLayer) {
	    // All three shapefile kinds share one loader; any other layer type yields null.
	    if (gisFileLayer.type == GISFileLayer.GISLayerType.ESRI_SHAPEFILE
	            || gisFileLayer.type == GISFileLayer.GISLayerType.SHAPEFILE_OPENMAP
	            || gisFileLayer.type == GISFileLayer.GISLayerType.SHAPEFILE_GEOTOOLS) {
	        return createShapefileLayer(gisFileLayer);
	    }
	    else if (gisFileLayer.type == GISFileLayer.GISLayerType.PNG) {
	        return createPNGLayer(gisFileLayer);
	    }
	    return null;
	}
	
    /**
     * Any failure while reading the shapefile is printed and null is returned instead of a partly
     * filled layer.
     */
    protected Layer createShapefileLayer(GISFileLayer gisFileLayer) {
	    RenderableLayer gisLayer = new RenderableLayer();
	    try {
	        gisLayer.addRenderables(GraphicsUtilities.createWWJRenderablesFromShapefile(gisFileLayer.file));
	        return gisLayer;
	    } catch (MalformedURLException malformedURLException) {
	        malformedURLException.printStackTrace();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return null;
	}

    /**
     * Each CSV row names one image and two opposite corners; every image goes into the same
     * SurfaceImageLayer. A row with the wrong field count makes the method return null. A failure
     * to add one image is printed and the next row is read. Other failures, such as a bad number
     * or unreadable file, are printed and the layer built so far is returned.
     */
    protected Layer createPNGLayer(GISFileLayer gisFileLayer) {
        
        SurfaceImageLayer gisLayer = new SurfaceImageLayer();
        try {
            final File gisFile = new File(gisFileLayer.file);
            final UnicodeReader		inStream		= new UnicodeReader( new FileInputStream(gisFile), "UTF-8" );
            final CSVReader			inReader		= new CSVReader( inStream,',' );
            String [] line;
            while((line = inReader.readNext()) != null) {
                int del = line.length;
                double minX = Double.MAX_VALUE;
                double maxX = Double.MIN_VALUE;
                double minY = Double.MAX_VALUE;
                double maxY = Double.MIN_VALUE;
                if(line.length != N_PNG_INPUT_FIELDS) {
                    System.out.println("The csv file doesn't have the required number (" + N_PNG_INPUT_FIELDS + 
                                        ") of fields\n");
                    return null;
                }
                // The corners are sorted into min and max so the Sector is valid whichever order
                // they come in. Example: NW latitude 40.5 and SE latitude 40.2 give min 40.2 and
                // max 40.5.
                double northWestLatitude = Double.valueOf(line[PNG_INPUT_FIELD_NW_LAT]);
                double southEastLatitude = Double.valueOf(line[PNG_INPUT_FIELD_SE_LAT]);
                double minLatitude, maxLatitude;
                if(southEastLatitude > northWestLatitude) {
                    minLatitude = northWestLatitude;
                    maxLatitude = southEastLatitude;
                } else {
                    minLatitude = southEastLatitude;
                    maxLatitude = northWestLatitude;
                }
                // Same sorting for longitude. Example: NW -80.1 and SE -79.9 give min -80.1 and
                // max -79.9.
                double northWestLongitude = Double.valueOf(line[PNG_INPUT_FIELD_NW_LON]);
                double southEastLongitude = Double.valueOf(line[PNG_INPUT_FIELD_SE_LON]);
                double minLongitude, maxLongitude;
                if(southEastLongitude > northWestLongitude) {
                    minLongitude = northWestLongitude;
                    maxLongitude = southEastLongitude;
                } else {
                    minLongitude = southEastLongitude;
                    maxLongitude = northWestLongitude;
                }
                // Sector.fromDegrees takes its bounds in the order minimum latitude, maximum
                // latitude, minimum longitude, maximum longitude.
                Sector pngBounds = Sector.fromDegrees( minLatitude, maxLatitude, minLongitude, maxLongitude );
                try {
                    gisLayer.addImage( line[PNG_INPUT_FIELD_PNG_FILE], pngBounds );
                } catch (Exception exception) {
                    System.out.println("Failed to load PNG layer into world wind from " + gisFileLayer.file +"\n");
                    exception.printStackTrace();
                }
            }    
            inReader.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return gisLayer;
    }

    /**
     * Restyles the stored layer from the GISFileLayer's current colors and opacities. Only
     * AbstractSurfaceShape renderables are changed; others keep their attributes. A missing fill
     * color is written back onto the GISFileLayer, so the default persists. The map is repainted
     * at the end so the change shows at once.
     */
    public void updateLayer(GISFileLayer gisFileLayer) {
        RenderableLayer gisLayer = (RenderableLayer) gisLayerList.get(gisFileLayer);
        if(gisLayer == null) {
            System.out.println("couldn't find layer to update: " +
                    gisFileLayer);
            return;
        }
        Iterator iterator = gisLayer.getRenderables().iterator();
        while( iterator.hasNext() ) {
            Renderable renderable = (Renderable) iterator.next();
            if(renderable instanceof AbstractSurfaceShape) {
                AbstractSurfaceShape abstractSurfaceShape = (AbstractSurfaceShape) renderable;
                ShapeAttributes shapeAttributes = abstractSurfaceShape.getAttributes();
                if(gisFileLayer.getFillColor() == null) {
                    gisFileLayer.setFillColor(new Color(0,0,0));
                }
                // The same outline color is used for every lighting component of the material,
                // with shininess 0.8.
                Material outlineMaterial =
                    new Material(  gisFileLayer.getOutlineColor(), gisFileLayer.getOutlineColor(), gisFileLayer.getOutlineColor(),gisFileLayer.getOutlineColor(), 0.8f );
                shapeAttributes.setOutlineMaterial(outlineMaterial);
                shapeAttributes.setOutlineOpacity(gisFileLayer.getOutlineOpacity());
                if(gisFileLayer.getFillColor() == null) {
                    gisFileLayer.setFillColor(new Color(255,255,255));
                }
                Material interiorMaterial = 
                    new Material( gisFileLayer.getFillColor(), gisFileLayer.getFillColor(), gisFileLayer.getFillColor(), gisFileLayer.getFillColor(), 0.8f );
                shapeAttributes.setInteriorOpacity(gisFileLayer.getInteriorOpacity());
                shapeAttributes.setInteriorMaterial( interiorMaterial);
                abstractSurfaceShape.setAttributes(shapeAttributes);
            }
        }
        repaintMap();
    }

    /**
     * A layer counts as visible when its World Wind layer is enabled, which hideGISLayer and
     * showGISLayer toggle.
     */
    public Collection<GISFileLayer> getVisibleGISLayers() {
        ArrayList<GISFileLayer> visibleLayers = new ArrayList<GISFileLayer>();
        Iterator<Map.Entry<GISFileLayer, Layer>> layerSet = gisLayerList.entrySet().iterator();
        while( layerSet.hasNext() ) {
            Map.Entry<GISFileLayer, Layer> entry = layerSet.next();
            if(entry.getValue().isEnabled())
                visibleLayers.add(entry.getKey());
        }
        return visibleLayers;
    }

    protected void removeGISLayerImpl(Layer gisLayer) {
        this.mapPanel.getWwd().getModel().getLayers().remove(gisLayer);
    }

    /**
     * Disables the layer rather than removing it from the model, so it keeps its place in the
     * layer order and showGISLayer can bring it back.
     */
    public void hideGISLayer(GISFileLayer gisFileLayer) {
        Layer gisLayer = gisLayerList.get(gisFileLayer);
        if(gisLayer == null) {
            System.out.println("couldn't find layer to hide: " + gisFileLayer);
            return;
        }
        gisLayer.setEnabled(false);
    }

    public void showGISLayer(GISFileLayer gisFileLayer) {
        Layer gisLayer = gisLayerList.get(gisFileLayer);
        if(gisLayer == null) {
            System.out.println("couldn't find layer to hide: " + gisFileLayer);
            return;
        }
        gisLayer.setEnabled(true);
    }

    public void clipboardCopy() {
    }

    /**
     * Converts a screen point on the map panel to latitude and longitude in degrees via the view's
     * projection.
     */
    public LatLonPoint getCoordinates(Point point)
    {
        Position position = mapPanel.wwd.getView().computePositionFromScreenPoint(point.getX(), point.getY());
    	return new LatLonPoint(position.getLatitude().degrees, position.getLongitude().degrees);
    }

	@Override
	public Component getMapComponent() {
		return mapPanel;
	}

	@Override
    public String getDefaultLayersFile() {
        return "";
    }

    /**
     * Pans to the controller's starting position and zoom when they are valid, otherwise to the
     * built-in default latitude and longitude at a zoom of ZOOM_SCALING (GUI zoom 1). A controller
     * zoom is passed to the view unscaled. Heading and pitch are reset to zero.
     */
    public void gotoWorldView()
    {
        final BasicOrbitView view = (BasicOrbitView)mapPanel.wwd.getView();
        Globe globe = mapPanel.wwd.getModel().getGlobe();
        double startLatitude = 37.747;
        double startLongitude = -122.43;
        if( gisController.isStartingLatLonValid() ) {
            startLatitude = gisController.getStartingLatitude();
            startLongitude = gisController.getStartingLongitude();
        }

        double startZoom = ZOOM_SCALING;
        if( gisController.isStartingZoomValid() ) {
             startZoom = gisController.getStartingZoom();
        }

        if (globe != null && view != null) {
            view.addPanToAnimator(
                    Position.fromDegrees(startLatitude, startLongitude, 0d),
                    Angle.ZERO,
                    Angle.ZERO,
                    startZoom);
        }
    }

    /**
     * Running animations are stopped before the new one is added, so only this animator drives the
     * view.
     */
    private void addViewAnimator(Animator animator)
    {
        BasicOrbitView view = (BasicOrbitView)mapPanel.wwd.getView();
        currentViewAnimator = animator;
        view.stopAnimations();
        view.addAnimator(animator);
    }

    /**
     * Refreshes map layers.
     */
    @Override
    public void repaintMap() {
    	// Network renderables are rebuilt first so the redraw shows the current network;
    	// networkLayer must already exist.
    	networkLayer.UpdateRenderables();
        System.out.println("redraw");
    	mapPanel.getWwd().redraw();
    }

    @Override
    public void saveMapToPNG(String prefixPath, double png_scale) throws IOException
    {
        // Scales the panel size. Example: a 600 by 800 panel at scale 2 gives a 1200 by 1600
        // image. The height comes before the width in the called overload.
        saveMapToPNG(prefixPath, (int) (mapPanel.getHeight() * png_scale), (int) (mapPanel.getWidth() * png_scale));
    }

    public void saveMapToPNG(String prefixPath, int height, int width, float xrot, float yrot, float zrot)
        throws IOException {
        // the rotation angles are ignored
        saveMapToPNG(prefixPath,height,width);
    }

    /**
     * Paints the WorldWindow into an off-screen RGB image of the requested size and writes it as
     * PNG to prefixPath, which is used as the full file name. Failures are printed rather than
     * rethrown.
     */
    public void saveMapToPNG(String prefixPath, int imageHeight, int imageWidth)
        throws
            IOException
    {
        Toolkit.getDefaultToolkit();
        Rectangle rect = new Rectangle(mapPanel.getX(), mapPanel.getY(), imageWidth, imageHeight);

        try {
            BufferedImage renderedImage = new BufferedImage(imageWidth,imageHeight,BufferedImage.TYPE_INT_RGB);
            mapPanel.getWwd().paint( renderedImage.getGraphics());
            ImageIO.write(renderedImage, "png", new File(prefixPath));
        } catch (Exception sce) {
            sce.printStackTrace();
        }
    }


    /**
     * Arguments are longitude then latitude, the same order getCenter returns. No animation starts
     * when the center already matches exactly. The pan keeps the current zoom and resets heading
     * and pitch to zero.
     */
    public void setCenter(double lon, double lat) {
        
        double[] c = getCenter();
        if(c[0] == lon && c[1] == lat)
           return;
        final BasicOrbitView view = (BasicOrbitView) mapPanel.wwd.getView();
        Globe globe = mapPanel.wwd.getModel().getGlobe();
        if ((globe != null) && (view != null)) {
            view.addPanToAnimator(
                    Position.fromDegrees(lat, lon, 0d),
                    Angle.ZERO,
                    Angle.ZERO,
                    view.getZoom());
        }
        
    }
    /**
     * The default Dimension is 480 wide by 640 high. Lightweight tooltips and popups are turned
     * off so Swing menus and tips draw as heavyweight windows above the World Wind canvas. The
     * network layer is added to the model before the first repaint, which relies on it.
     */
    public void createMapPanel() {
    	Dimension dim = new Dimension(480,640);
        if(useCartesian == false) {
            mapPanel = WWJPanel.createDefaultWWJPanel(dim);

        }else {
            mapPanel = WWJPanel.createCartesianWWJPanel(dim);

        }
        mapPanel.setPreferredSize(dim);
        networkLayer = new WWJNetworkLayer(mapPanel.wwd, gisController);
        mapPanel.getWwd().getModel().getLayers().add( networkLayer );
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
        repaintMap();
    }

	@Override
	public WWJPanel getMapPanel() {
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

    protected void useFlatEarth() {
        // The panel and network layer are replaced. GIS and heatmap layers are added to the new
        // panel's model.
        mapPanel = WWJPanel.createFlatEarthWWJPanel(getSize());
        networkLayer = new WWJNetworkLayer(mapPanel.wwd, gisController);
        mapPanel.getWwd().getModel().getLayers().add(networkLayer);
        addExistingLayersToModel();
        gisFrame.updateMapComponent();
    }

    /**
     * The heatmap is rebound to the new WorldWindow before being added, because it was created
     * against the previous one.
     */
    private void addExistingLayersToModel() {
        for (Layer layer : gisLayerList.values())
            addGISLayerImpl(layer);
        if (heatmapLayer != null) {
            heatmapLayer.setWwd(mapPanel.getWwd());
            mapPanel.getWwd().getModel().getLayers().add(heatmapLayer);
        }
    }
    /**
     * Falls back to 480 by 640 when no panel has been built yet.
     */
    public Dimension getSize() {
        Dimension dim = null;
        if(mapPanel == null){
             dim = new Dimension(480, 640);

        }else{
            dim = mapPanel.getSize();

        }
        return dim;
    }

    /**
     * Rebuilds as a globe panel at the current size, following the same steps as useFlatEarth.
     */
    protected void useGlobeEarth() {
        mapPanel = WWJPanel.createDefaultWWJPanel(getSize());
        networkLayer = new WWJNetworkLayer(mapPanel.wwd, gisController);
        mapPanel.getWwd().getModel().getLayers().add( networkLayer );
        addExistingLayersToModel();
        gisFrame.updateMapComponent();
    }
	
    /**
     * Removes, disables and disposes the heatmap, then clears the field so the next showHeatmap
     * builds a fresh one.
     */
    public void hideHeatmap() {
    	if(heatmapLayer != null) {
    	    mapPanel.getWwd().getModel().getLayers().remove(heatmapLayer);
    	    heatmapLayer.setEnabled(false);
    	    heatmapLayer.dispose();
    	    heatmapLayer = null;
    	}
    }
    
    /**
     * Chooses between hiding and showing from the current state of the "showHeatmap" check box:
     * when it is selected the heatmap is hidden, otherwise it is shown.
     */
    public void showHeatmapMenu() {
        if(gisFrame.getMenuManager().getMenuCheckBox("showHeatmap").isSelected()) {
        	hideHeatmap();
        }
        else {
        	showHeatmap();
        }
    }
    
    /**
     * Returns the existing heatmap if there is one. A new heatmap is added at half opacity but
     * left disabled; enabling it is left to the caller of the returned layer.
     */
    public HeatmapLayer showHeatmap() {
        if(heatmapLayer == null) {
            heatmapLayer = new GaussianIncidenceHeatmap(gisController);
            heatmapLayer.setOpacity(0.5);
            heatmapLayer.setWwd(mapPanel.getWwd());
            heatmapLayer.setEnabled(false);
            mapPanel.getWwd().getModel().getLayers().add(heatmapLayer);
        }
        return heatmapLayer;
    }
    
    /**
     * z is in GUI units and is multiplied by ZOOM_SCALING. Example: z = 0.5 animates the view zoom
     * toward 9567205.5. Nothing happens when z equals the current GUI zoom.
     */
    @Override
    public void setZoom(double z) {
        
        double old_zoom = getZoom();
        if(z == old_zoom)
           return;
        final BasicOrbitView view = (BasicOrbitView) mapPanel.wwd.getView();
        Globe globe = mapPanel.wwd.getModel().getGlobe();
        if ((globe != null) && (view != null)) {
            view.addZoomAnimator( view.getZoom(), z*ZOOM_SCALING);
            System.out.println("zooming from " + view.getZoom() + " to " + z*ZOOM_SCALING + " ? " 
                    );

        }
    }
    
    /**
     * Returns longitude at index 0 and latitude at index 1, the order setCenter(double[]) expects.
     */
    @Override
    public double[] getCenter() {
        final BasicOrbitView view = (BasicOrbitView) mapPanel.wwd.getView();
        double center[] = new double[2];
        center[0] = view.getCenterPosition().getLongitude().degrees;
        center[1] = view.getCenterPosition().getLatitude().degrees;
        return center;
    }

    @Override
    public double getZoom() {
        final BasicOrbitView view = (BasicOrbitView) mapPanel.wwd.getView();
        // Divides by ZOOM_SCALING so callers see the same units setZoom accepts.
        return view.getZoom()/ZOOM_SCALING;
    }
    @Override
    public void setCenter(double[] c) {
       setCenter(c[0], c[1]);
    }


	@Override
	public Nodeset createNodesetFromGISLayer(Layer gisLayer, String nodesetName) {
		gisController.getMetaNetwork();
		Nodeset nodeset = new Nodeset(nodesetName, "Location", null);
		if(gisLayer instanceof RenderableLayer) {
            RenderableLayer rLayer = (RenderableLayer) gisLayer;

            for (Renderable renderable :rLayer.getRenderables() ) {

			}
		}
		return null;
	}

	/**
	 * Returns the available options for controlling the map manager.
	 * 
	 * @return the available options for controlling the map manager
	 */
	public Map<String, String> getMapManagerOptions()
	{
		return MAP_OPTIONS;
	}

	/**
	 * Depends on heatmapDialog, which setupMenuOptions creates.
	 */
	public void heatmapOptionsMenu() {
		heatmapDialog.toggle();
	}
    public void useGlobeEarthMenu()
    {
        // Unchecks the flat-earth box so only the chosen mode appears checked, then rebuilds the
        // panel as a globe.
        gisFrame.getMenuManager().getMenuCheckBox("useFlatEarth").setSelected(false);
        useGlobeEarth();
    }

    public void useFlatEarthMenu()
    {
        // Unchecks the globe box so only the chosen mode appears checked, then rebuilds the panel
        // as a flat earth.
        gisFrame.getMenuManager().getMenuCheckBox("useGlobeEarth").setSelected(false);

        useFlatEarth();
    }

    /**
     * Sets up the proper checked status for menu options based on the current settings of the map manager.
     */
    @Override
    public void setupMenuOptions()
	{
		// Binds the dialog's visibility to the "heatmapOptions" check box and marks globe mode as
		// the checked earth option.
		heatmapDialog = new HeatmapDialog(getGISController());
		heatmapDialog.addToggleAction(gisFrame.getMenuManager().getMenuCheckBox("heatmapOptions"));
        gisFrame.getMenuManager().getMenuCheckBox("useGlobeEarth").setSelected(true);
	}
	


    /**
     * Runs a single gazetteer lookup and discards its result.
     */
    public static void main(String args[]) {
        YahooGazetteer yahooGazetteer = new YahooGazetteer();
        yahooGazetteer.findPlaces("Pittsburgh");
        System.out.println("asdf");
    }
}
