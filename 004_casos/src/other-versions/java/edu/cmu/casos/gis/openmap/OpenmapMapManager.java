/*
 * Displays and edits GIS data on an OpenMap BasicMapPanel. createMapPanel builds the panel and
 * registers a LayerHandler, a lat/lon grid, the network layer and the mouse modules in the panel's
 * MapHandler, and records any threads that appeared while the panel was built so that
 * resetComponents can stop them. The view methods (center, zoom, world view, export) all act on
 * the shared mapBean. GIS file layers are built by type in createGISLayer, tracked in the
 * inherited gisLayerList map and shown, hidden or restyled through it. repaintMap dereferences
 * mapBean without a null check, so the panel must exist before any of these methods run.
 */
package edu.cmu.casos.gis.openmap;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.MouseDelegator;
import com.bbn.openmap.dataAccess.shape.EsriPolygonList;
import com.bbn.openmap.gui.BasicMapPanel;
import com.bbn.openmap.image.AbstractImageFormatter;
import com.bbn.openmap.image.SunJPEGFormatter;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.layer.shape.ShapeLayer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.plugin.CSVTiledImagePlugIn;
import com.bbn.openmap.plugin.esri.EsriLayer;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.ProjectionFactory;

import edu.cmu.casos.gis.AbstractGISFrame;
import edu.cmu.casos.gis.AbstractMapManager;
import edu.cmu.casos.gis.GISConstants;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.GISMapManager;
import edu.cmu.casos.gis.GISMouseListener;
import edu.cmu.casos.gis.layers.GISFileLayer;
import edu.cmu.casos.gis.util.GraphicsUtilities;
import edu.cmu.casos.gis.util.ImageSelection;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JCheckBoxMenuItem;

public class OpenmapMapManager extends AbstractMapManager<OMGraphicHandlerLayer> implements GISMapManager {
	public static final String PROJECTION_TYPE = "projType";

    /**
     * Option keys mapped to their menu descriptions, built once when the class loads;
     * getMapManagerOptions returns this same instance.
     */
    public static final Map<String, String> MAP_OPTIONS = createMapOptions();

    public static Map<String, String> createMapOptions() {
        HashMap<String, String> options = new HashMap<String, String>();
        options.put("saveAsDefaultMap", "Save the current layers as the default");
        options.put("saveLayersToFile", "Save the current layers to a file");
        return options;
    }


	protected OpenmapMouseListener mouseManager;

	protected MapBean mapBean;
	protected LayerHandler layerHandler;

	protected MapHandler mapHandler;
	/**
	 * Scale denominator that corresponds to a zoom of 1.0 in setZoom and getZoom, and the scale
	 * used by gotoWorldView.
	 */
	public final static double MAX_SCALE = 100000000;
    public AbstractNetworkLayer DNALayer;
    /**
     * Threads that were not running before the BasicMapPanel was constructed. createMapPanel fills
     * it, and resetComponents stops each one and then sets the field to null.
     */
    public Set<Thread> newlyCreatedThreads;


    public OpenmapMapManager(AbstractMapManager previousMapManager) {
        super(previousMapManager);
        repaintMap();
    }

    public OpenmapMapManager(AbstractGISFrame gisframe, GISController controller) {
        super(gisframe, controller);
        repaintMap();
    }

	@Override
	public BasicMapPanel getMapPanel() {
		return mapPanel;
	}

    //stops the threads started by the map panel and releases the map components
	public void resetComponents() {
        // Each recorded thread is interrupted and then stopped. The first exception ends the loop
        // and is swallowed, so any threads after it stay as they are.
        Iterator nl = newlyCreatedThreads.iterator();
        try {
            while (nl.hasNext()) {
                Thread t = (Thread) nl.next();
                System.out.println(t);
                t.interrupt();
                t.stop();
            }
        } catch (Exception e) {
        }
        // mapHandler is told to stop using the GUI before it is dropped. The layer handler, mouse
        // listener and network layer are cleared only when a mapBean existed.
        newlyCreatedThreads = null;
        if (mapPanel != null) {
            mapPanel = null;
        }
		if (mapHandler != null) {
            mapHandler.dontUseGui();
			mapHandler = null;
        }
		if (mapBean != null) {
			mapBean.dispose();
            mapBean = null;
            // Synchronous threading is switched off before the handler reference is dropped.
            layerHandler.setSynchronousThreading(false);
			layerHandler = null;
            mouseManager = null;
            DNALayer = null;

		}
	}

    //builds the map panel and remembers the threads it starts
    public void createMapPanel() {
        newlyCreatedThreads = new HashSet<Thread>();
        // Snapshot of the live threads taken before the panel is constructed. The loop below
        // compares against it, so every thread started during construction (or by anything else in
        // that window) is recorded.
        Map<Thread, StackTraceElement[]> oldThreads = Thread.getAllStackTraces();

        mapPanel = null;
        mapPanel = new BasicMapPanel();
        Iterator<Map.Entry<Thread, StackTraceElement[]>> it = Thread.getAllStackTraces().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Thread, StackTraceElement[]> e = it.next();

            Thread t = e.getKey();

            if (!oldThreads.containsKey(t)) {
                newlyCreatedThreads.add(t);
            }
        }

        System.out.println(Thread.currentThread());



        // get the map bean from the MapPanel
        mapHandler = mapPanel.getMapHandler();
        mapBean = mapPanel.getMapBean();

        //set up all the layers and handlers on the mapPanel
        {
            // create a layer handler
            layerHandler = new LayerHandler();

            // The layer handler must be in the MapHandler before layers are added, so the other
            // components in the handler can find it.
            mapHandler.add(layerHandler);

            // map grid for lat/lon points
            layerHandler.addLayer(UtilityLayerGenerator.getMapGrid(), 3);

            // political boundaries -- created but not added to the map
            UtilityLayerGenerator.getPoliticalBoundaryDescriptor();

            // metadata layer
            this.DNALayer = new OpenmapNetworkLayer(this.gisController);
            // Index 0 is the top of the stack: the network layer sits above the GIS file layers
            // inserted at 2 and the grid at 3.
            layerHandler.addLayer(this.DNALayer,0);

            // add the mouse modules
            mapHandler.add(new MouseDelegator());
            // The mouse listener receives the panel, the layer handler and this manager, so it
            // must be built after the layer handler exists.
            mouseManager = new OpenmapMouseListener(mapPanel, layerHandler,this);
            mapHandler.add(mouseManager);

        }

    }

    protected void performZoom(LatLonPoint p,float zoomFactor) {
        System.out.println("performZoom: " + zoomFactor);
        // Multiplies the current scale denominator. For example, a factor of 0.5 on a scale of
        // 1,000,000 gives 500,000, which zooms in twice as close, and the view is then recentered
        // on p.
        mapBean.setScale(mapBean.getScale() * zoomFactor);
        mapBean.setCenter(p);
        mapBean.repaint();
    }

    @Override
    public void setCenter(double[] longlat) {

        // The array is ordered longitude then latitude, the same order getCenter returns.
        setCenter(longlat[0],longlat[1]);
    }

    public void setCenter(double longitude, double latitude){
        // MapBean takes latitude first, so the arguments are swapped here and narrowed to float.
        mapBean.setCenter((float)latitude,(float)longitude);
		mapBean.repaint();
	}

    @Override
    public double[] getCenter() {
        LatLonPoint center = mapBean.getCenter();
        return new double[] {center.getLongitude(),center.getLatitude()};
    }

    public void setZoom(double f) {
        // The zoom is a fraction of MAX_SCALE. For example, f = 0.01 gives a scale of 1,000,000,
        // and getZoom then returns 0.01 again.
        mapBean.setScale((float) ((f) * MAX_SCALE));
        mapBean.repaint();
    }

    public double getZoom() {
        return ((double) mapBean.getScale()) / MAX_SCALE;
    }

    @Override
    public void gotoWorldView() {
        MapBean map = mapPanel.getMapBean();
        // Fixed center at 43° N, 95° W, shown at MAX_SCALE, which is a zoom of 1.0.
        map.setCenter(new LatLonPoint(43f, -95f));
        map.setScale((float) MAX_SCALE);
        map.repaint();
    }

    /** copy the current screen image into the system clipboard in JPEG format
     */
    public void clipboardCopy() {
        AbstractImageFormatter fmt;
        fmt = new SunJPEGFormatter();
        // Renders the map at its current on-screen width and height. ImageSelection wraps the
        // result so the clipboard can take it.
        fmt.getImageFromMapBean(mapBean,mapBean.getSize().width,mapBean.getSize().height);
        ImageSelection imgSel = new ImageSelection(fmt.getBufferedImage());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imgSel, null);
    }

    @Override
    public void saveMapToPNG(String outputFilename, double resizeFactor) throws IOException {
       // The height is passed before the width. For example, a factor of 2 on an 800×600 map gives
       // height 1200 and width 1600, and 0.05 on that map gives 30×40, which the overload raises
       // to 50×50.
       saveMapToPNG(outputFilename,(int)(resizeFactor*mapPanel.getMapBean().getHeight()),(int)(resizeFactor*mapPanel.getMapBean().getWidth()));
    }

    @Override
    public void saveMapToPNG(String outputFilename, int newheight, int newwidth) throws IOException {
        // Both dimensions are clamped to a minimum of 50 pixels.
        if(newheight<50) newheight = 50;
        if(newwidth<50) newwidth = 50;

        //create a new image
        BufferedImage img = new BufferedImage(newwidth, newheight, BufferedImage.TYPE_INT_ARGB);
        Graphics g = img.createGraphics();

        //change map bean's height/width
        MapBean map = mapPanel.getMapBean();
        Rectangle r = map.getBounds();
        r.height = newheight;
        r.width = newwidth;
        // The MapBean itself is resized, so the on-screen map keeps these bounds after the export.
        mapPanel.getMapBean().setBounds(r);

        //make a new projection with the new size
        {
            // The projection is rebuilt with the same class, center and scale but the new pixel
            // size, so layers project onto the full image.
            Proj oldProj = (Proj) mapBean.getProjection();
            LatLonPoint center = oldProj.getCenter();
            Class<? extends Proj> type = oldProj.getClass();
            // Have to recycle the projection to handle the change in the height.
            map.setProjection((Proj) ProjectionFactory.makeProjection(type, center.getLatitude(),
                    center.getLongitude(), oldProj.getScale(), newwidth, newheight));
        }

        //wait for everything to be initialized
        try {
            // Fixed two-second pause before rendering. An interruption is ignored, and rendering
            // simply starts early.
            Thread.sleep(2000);
        } catch (Exception e) {
        }

        //draw each layer, bottom first
        Layer[] layers = layerHandler.getMapLayers();
        // Layers are drawn from the last index to index 0, so the top layer (the network layer at
        // 0) is painted last and ends up on top.
        for (int i = layers.length - 1; i >= 0; i--) {
            layers[i].renderDataForProjection(map.getProjection(), g);
        }

        //write out to file
        ImageIO.write(img, "png", new File(outputFilename));

        //clean up
        g.dispose();
    }

    /**
     * Shows the cities layer, adding it to the map if it is not there yet.
     */
    private void addWorldCity() {
        // The cities layer's flag is read from the "showEdges" menu checkbox.
        boolean showCity = gisFrame.getMenuManager().getMenuCheckBox("showEdges").isSelected();

        Object[] layers;
        layers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer")
        .toArray();
        Layer metaLayer;
        // A layer named "cities" that is already in the handler is only made visible again, so
        // repeated calls never add it twice.
        for (int i = 0; i < layers.length; i++) {
            metaLayer = (Layer) layers[i];
            if( metaLayer.getName() != null &&
                    metaLayer.getName().equals("cities")) {
                metaLayer.setVisible(true);
                mapBean.repaint();
                return;
            }
        }

        // City Data
        mapPanel.getMapHandler().add(UtilityLayerGenerator.getCities(showCity));

        // Setting the center to its current value reissues the projection, so the layer just added
        // can draw right away.
        mapBean.setCenter(mapBean.getCenter());
        mapBean.repaint();
    }

    /**
     * Removes the cities layer from the map, if present.
     */
    private void removeWorldCities() {
        Object[] layers;
        layers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer")
        .toArray();
        Layer metaLayer;
        for (int i = 0; i < layers.length; i++) {
            metaLayer = (Layer) layers[i];
            if( metaLayer.getName() != null &&
                    metaLayer.getName().equals("cities")) {
                // The layer is removed from the MapHandler instead of just hidden, so a later add
                // builds a fresh one. Only the first match is removed.
                mapPanel.getMapHandler().remove(metaLayer);
                mapBean.setCenter(mapBean.getCenter());
                mapBean.repaint();
                return;
            }
        }
    }

    /**
     * Shows the airports layer, adding it to the map if it is not there yet.
     */
    private void addWorldAirport(JCheckBoxMenuItem itemibe) {
        // airport Data
        boolean showLabel = gisFrame.getMenuManager().getMenuCheckBox("showLabels").isSelected();
        // get all the layers currently managed by the handler
        Object[] layers;
        layers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer")
        .toArray();
        Layer metaLayer;
        // step through all the layers looking for the airports layer
        for (int i = 0; i < layers.length; i++) {
            metaLayer = (Layer) layers[i];
            // if we find the airports layer, then we turn it back on, then redraw and return
            if( metaLayer.getName() != null &&
                    metaLayer.getName().equals("airports")) {
                metaLayer.setVisible(true);
                mapBean.repaint();
                return;
            }
        }

        // this is only reached if the airport layer has not been added to the mapPanel's map handler
        mapPanel.getMapHandler().add(UtilityLayerGenerator.getAirports(showLabel));

        mapBean.setCenter(mapBean.getCenter());
        mapBean.repaint();
    }

    /**
     * Removes the airports layer from the map, if present.
     */
    private void removeWorldAirports() {
        Object[] layers;
        layers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer")
        .toArray();
        Layer metaLayer;
        for (int i = 0; i < layers.length; i++) {
            metaLayer = (Layer) layers[i];
            if( metaLayer.getName() != null &&
                    metaLayer.getName().equals("airports")) {
                mapPanel.getMapHandler().remove(metaLayer);
                mapBean.setCenter(mapBean.getCenter());
                mapBean.repaint();
                return;
            }
        }
    }

    /**
     * Shows the harbors layer, adding it to the map if it is not there yet.
     */
    private void addHarbor(JCheckBoxMenuItem itemibe) {
        // harbor Data
        boolean showLabel = gisFrame.getMenuManager().getMenuCheckBox("showLabels").isSelected();
        // get all the layers currently managed by the handler
        Object[] layers;
        layers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer")
        .toArray();
        Layer metaLayer;
        // step through all the layers looking for the harbors layer
        for (int i = 0; i < layers.length; i++) {
            metaLayer = (Layer) layers[i];
            // if we find the harbors layer, then we turn it back on, then redraw and return
            if( metaLayer.getName() != null &&
                    metaLayer.getName().equals("harbors")) {
                metaLayer.setVisible(true);
                mapBean.repaint();
                return;
            }
        }

        // this is only reached if the harbor layer has not been added to the mapPanel's map handler
        mapPanel.getMapHandler().add(UtilityLayerGenerator.getHarbors(showLabel));

        mapBean.setCenter(mapBean.getCenter());
        mapBean.repaint();
    }

    /**
     * Removes the harbors layer from the map, if present.
     */
    private void removeWorldHarbors() {
        Object[] layers;
        layers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer")
        .toArray();
        Layer metaLayer;
        for (int i = 0; i < layers.length; i++) {
            metaLayer = (Layer) layers[i];
            if( metaLayer.getName() != null &&
                    metaLayer.getName().equals("harbors")) {
                // Like the other removers, this removes only the first layer named "harbors" and
                // re-applies the center so the map redraws without it.
                mapPanel.getMapHandler().remove(metaLayer);
                mapBean.setCenter(mapBean.getCenter());
                mapBean.repaint();
                return;
            }
        }
    }



    @Override
    protected void addGISLayerImpl(OMGraphicHandlerLayer layer) {
         // The layer list is captured before and after the insert only so that both stacks can be
         // printed.
         Object[] list2 = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer").toArray();
        // Position 2 places GIS file layers under the network layer at 0.
        layerHandler.addLayer(layer,2);

        System.out.println("adding layer: " + layer.toString());
        System.out.println("on top of");
        for(Object l: list2) {
            System.out.println("\t" + l.toString());
        }
        list2 = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer").toArray();
        System.out.println("new layers");
        for(Object l: list2) {
            System.out.println("\t" + l.toString());
        }



    }

    @Override
    protected void removeGISLayerImpl(OMGraphicHandlerLayer layer) {
        layerHandler.removeLayer(layer);
    }

    @Override
    public void showGISLayer(GISFileLayer layer) {
        // gisLayerList maps each GISFileLayer to the OpenMap layer built for it.
        OMGraphicHandlerLayer gisLayer = gisLayerList.get(layer);

        if(gisLayer == null) {
            System.out.println("couldn't find layer to show, adding it");
            // A layer that is missing is added first. If the add still leaves no entry, for
            // example when creation returned null, the call returns without doing anything.
            addGISLayer(layer);
            gisLayer = gisLayerList.get(layer);
            if(gisLayer == null) {
                return;
            }
        }
        else if(gisLayer.getList() != null) {
            System.out.println("showing layer with " + gisLayer.getList().size() + " objects");
        }

        gisLayer.setVisible(true);
        mapBean.repaint();
    }

    @Override
    public void updateLayer(GISFileLayer layer) {
        OMGraphicHandlerLayer gisLayer = gisLayerList.get(layer);

        if(gisLayer == null) {
            System.out.println("couldn't find layer to update: " + layer);
            addGISLayer(layer);
            // If the add fails, gisLayer stays null and there is nothing to update.
            gisLayer = gisLayerList.get(layer);
            if(gisLayer == null) {
                return;
            }

        }
        // Shape layers are styled through their shared drawing attributes. Any other layer gets
        // its fill and line paint set on each graphic in its list.
        if(gisLayer instanceof ShapeLayer) {
            ((ShapeLayer)gisLayer).getDrawingAttributes().setFillPaint(layer.getFillColor());
            ((ShapeLayer)gisLayer).getDrawingAttributes().setLinePaint(layer.getOutlineColor());
        }
        else if(gisLayer.getList() != null) {
            for(Iterator it = gisLayer.getList().iterator();it.hasNext();) {
                OMGraphic graph = (OMGraphic)it.next();
                graph.setFillPaint(layer.getFillColor());
                graph.setLinePaint(layer.getOutlineColor());
            }
        }

        gisLayer.repaint();

        // repaintMap follows the layer repaint so the projection is reissued and the whole map
        // redraws.
        repaintMap();
    }

    @Override
    public void hideGISLayer(GISFileLayer layer) {
        // Hiding never adds a missing layer; it only logs and returns.
        Layer gisLayer = gisLayerList.get(layer);

        if(gisLayer == null) {
            System.out.println("couldn't find layer to hide: " + layer);
            return;
        }
        gisLayer.setVisible(false);
        mapBean.repaint();

    }

    @Override
    public Collection<GISFileLayer> getGISLayers() {
        // Returns the map's key set view, so it reflects later additions and removals in
        // gisLayerList.
        return gisLayerList.keySet();
    }

    @Override
    public Collection<GISFileLayer> getVisibleGISLayers() {
        ArrayList<GISFileLayer> visibleLayers = new ArrayList<GISFileLayer>();
        for(GISFileLayer layer: getGISLayers()) {
            // Every key is assumed to have a layer; visibility is read from that layer.
            if(gisLayerList.get(layer).isVisible()) {
                visibleLayers.add(layer);
            }
        }
        return visibleLayers;
    }



    /**
     * Picks a builder from the layer type. ESRI and GeoTools failures yield null instead of a
     * layer, and an unrecognised type throws UnsupportedOperationException.
     */
    protected OMGraphicHandlerLayer createGISLayer(GISFileLayer layer) {

        OMGraphicHandlerLayer gisLayer = null;
        //check the type
        if(layer.type == GISFileLayer.GISLayerType.ESRI_SHAPEFILE) {
            gisLayer = createESRILayer(layer.file);
        }
        else if(layer.type == GISFileLayer.GISLayerType.SHAPEFILE_OPENMAP) {
            gisLayer = createOpenmapSHPLayer(layer.file);
        }
        else if(layer.type == GISFileLayer.GISLayerType.SHAPEFILE_GEOTOOLS) {
            try {
                gisLayer = createGeotoolsSHPLayer(layer.file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(layer.type == GISFileLayer.GISLayerType.E00) {
            gisLayer = createE00Layer(layer.file);
        }
        else if(layer.type == GISFileLayer.GISLayerType.PNG) {
            gisLayer = createPNGLayer(layer.file);
        }
        else {
            throw new UnsupportedOperationException(layer.type.toString());
        }



        return gisLayer;
    }

    public OMGraphicHandlerLayer createOpenmapSHPLayer(String shapeLayer) {
        return UtilityLayerGenerator.getSHPLayer(shapeLayer);
    }

    public OMGraphicHandlerLayer createESRILayer(String shapeLayer) {
        EsriLayer esriLayer = UtilityLayerGenerator.getESRILayer(shapeLayer);
        // Null is returned both when the file could not be loaded (no list) and when it loaded
        // with no graphics.
        if (esriLayer.getList() == null) // if we are unable to load a file
            return null;

        if (esriLayer.getList().size() > 0) // if no problem then return new esriLayer
            return esriLayer;

        return null;
    }

    public OMGraphicHandlerLayer createGeotoolsSHPLayer(String shapeFilepath) throws Exception {

        // The file path is turned into a URL, read into a graphic list, and wrapped in a plain
        // OMGraphicHandlerLayer.
        return createOMGraphicLayer(GraphicsUtilities.createOMGraphListFromShapefile(new File(shapeFilepath).toURL()));
    }

    public OMGraphicHandlerLayer createOMGraphicLayer(OMGraphicList graphList) {
        OMGraphicHandlerLayer omgL = new OMGraphicHandlerLayer();
        omgL.setList(graphList);
        return omgL;
    }

    public OMGraphicHandlerLayer createE00Layer(String pointAttlayer) {
        return UtilityLayerGenerator.getE00Layer(pointAttlayer);
    }

    public OMGraphicHandlerLayer createPNGLayer(String pngLayer) {
        CSVTiledImagePlugIn csvTiledLayer = UtilityLayerGenerator.getPNGLayer(pngLayer);

        // The plug-in layer is registered with the MapHandler. A rejected add is logged and gives
        // null.
        if(!mapHandler.add(csvTiledLayer)) {
            System.out.println("failed to add PNG layer");
            return null;
        }

        //the layer created for the PNG is taken to be the last one in the layer handler
        return (OMGraphicHandlerLayer)layerHandler.getLayers()[layerHandler.getLayers().length-1];
    }




    public Layer addCSVLayer(edu.cmu.casos.gis.layers.CSVLayer csvLayerFile) {
        // Edge display is fixed from the "showEdges" checkbox when the layer is built.
        boolean showEdge = gisFrame.getMenuManager().getMenuCheckBox("showEdges").isSelected();



        Layer metaLayer;
        {   Object[] layers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer").toArray();

            // Layers are matched by name against the CSV file path. An existing match is made
            // visible and null is returned, so callers get a layer only when a new one was
            // created.
            for (int i = 0; i < layers.length; i++) {
                metaLayer = (Layer) layers[i];
                if( metaLayer.getName() != null &&
                        metaLayer.getName().equals(csvLayerFile.filepath)) {
                    metaLayer.setVisible(true);
                    mapBean.repaint();
                    return null;
                }
            }
        }

        // create the csv layer
        metaLayer = UtilityLayerGenerator.getCSVLayer(showEdge,csvLayerFile);
        mapPanel.getMapHandler().add(metaLayer);

        mapBean.repaint();

        // The new layer is stored on the CSV descriptor so callers can reach it later.
        csvLayerFile.layer = metaLayer;

        return metaLayer;
    }

    @Override
    public void setShowLabels(boolean showLabels) {
        // The label setting lives in the controller; this method only triggers a redraw.
        gisController.setShowLabels(showLabels);
        mapBean.repaint();
    }



    @Override
	public LatLonPoint getCoordinates(Point position) {
		// Converts a screen pixel to latitude and longitude through the current projection's
		// inverse.
		return mapBean.getProjection().inverse(position);
	}

    @Override
    public Component getMapComponent() {
        return mapBean;
    }

    public void performZoom(LatLonPoint point, double zoomValue) {
        // The double zoom value is narrowed to float before it is applied as a scale multiplier.
        performZoom(point,(float)zoomValue);
    }

    @Override
    public String getMenuBarDescriptionFile() {
        return GISConstants.MENU_FILE;
    }

    @Override
    public void repaintMap() {
        System.out.println("repaint map");
        // Repaints are suppressed while the network layer prepares and the projection is reissued,
        // so the map draws once at the end.
        mapBean.setIgnoreRepaint(true);
        if (DNALayer != null)
            DNALayer.doPrepare();
        // Re-applying the current center and scale fires a projection change that makes each layer
        // recompute its graphics.
        mapBean.setCenter(mapBean.getCenter().getLatitude(), mapBean.getCenter().getLongitude());
        mapBean.setScale(mapBean.getScale());
        mapBean.setIgnoreRepaint(false);
        mapBean.repaint();

    }

    @Override
    public Nodeset createNodesetFromGISLayer(OMGraphicHandlerLayer gisLayer,String name) {
        // The meta-network result is not used here.
        gisController.getMetaNetwork();
        Nodeset newNodeset = new Nodeset(name,"Location",null);
        OMGraphicList gisLayerList = gisLayer.getList();
        // One conversion per top-level graphic. Polygon lists expand into several nodes, so the
        // node count can exceed the list size.
        for(int i=0;i<gisLayerList.size();i++) {
            createNodeFromOMGraphic(newNodeset,(OMGraphic) gisLayerList.getOMGraphicAt(i));
        }
        return newNodeset;
    }

    protected void createNodeFromOMGraphic(Nodeset newNodeset, OMGraphic omGraph) {
        // Node ids are the nodeset's current size as a string, giving "0", "1", "2" and so on. A
        // polygon list gets no node of its own, because each member is converted separately.
        OrgNode newNode = (omGraph instanceof EsriPolygonList) ? null : newNodeset.createNode(""+newNodeset.size());
        if(omGraph instanceof OMPoint) {
            OMPoint omPoint = (OMPoint)omGraph;
            newNode.addProperty("latitude","number",""+omPoint.getLat());
            newNode.addProperty("longitude","number",""+omPoint.getLon());
        }
        else if(omGraph instanceof OMPoly) {
            OMPoly omPar = (OMPoly) omGraph;
            float[] latlonarray = omPar.getLatLonArray();
            // The array alternates latitude and longitude. Each pair adds one latitude and one
            // longitude property to the same node, so a three-vertex polygon produces three of
            // each.
            for(int i=0; i< latlonarray.length; i=i+2) {
                newNode.addProperty("latitude","number",""+latlonarray[i]);
                newNode.addProperty("longitude","number",""+latlonarray[i+1]);
            }
        }
        else if (omGraph instanceof EsriPolygonList) {
            EsriPolygonList omPolyList = (EsriPolygonList) omGraph;
            for(int i=0; i< omPolyList.size(); i++) {
                createNodeFromOMGraphic(newNodeset,(OMGraphic)omPolyList.getOMGraphicAt(i));
            }
        }
        else {
            // An unrecognised graphic still gets a node, but with no coordinate properties.
            System.err.println("Can't process OMGraphic: " + omGraph);
        }

    }

    /**
     * These layer-ordering and attribute menu handlers have empty bodies, so invoking them has no
     * effect.
     */
    public void moveSelectedLayerForwardMenu() { }

    public void moveSelectedLayerBackwardMenu() { }
    public void moveSelectedLayerToFrontMenu() {
    }
    public void moveSelectedLayerToBackMenu() {
    }
    public void addAsAttributeMenu() {
    }
    @Override
    public GISMouseListener.GISMouseMode getMouseMode() {return gisController.getMouseMode();}

    @Override
    public GISController getGISController() {
        return gisController;
    }

    @Override
    public Map<String, String> getMapManagerOptions() {
        // Returns the shared static options map, not a copy.
        return MAP_OPTIONS;
    }


}
