/*
 * Drives an OpenMap map panel for the GIS view: it builds the panel, its layer handler and mouse
 * listener, and then serves pan, zoom, image export and the show, hide and recolor requests for
 * loaded GIS file layers. The layer handler keeps its layers top-first, with the network layer at
 * index 0, imported layers inserted at index 2 and the grid appended at the bottom. The recoloring
 * methods share one flow. For each non-shapefile layer they test every location's envelope corner
 * against each polygon, reduce the hits to one number per polygon, and map those numbers onto fill
 * colors between the smallest and largest value found. Methods that touch mapBean, layerHandler or
 * mapHandler need createMapPanel to have run first and dispose not to have run yet.
 */
package edu.cmu.casos.gis.openmap;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.MouseDelegator;
import com.bbn.openmap.dataAccess.shape.EsriPolygon;
import com.bbn.openmap.dataAccess.shape.EsriPolygonList;
import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.geo.GeoRegion;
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
import com.vividsolutions.jts.geom.Envelope;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.gis.AbstractGISFrame;
import edu.cmu.casos.gis.AbstractMapManager;
import edu.cmu.casos.gis.GISConstants;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.GISMapManager;
import edu.cmu.casos.gis.GISMouseListener;
import edu.cmu.casos.gis.dialogs.ColorPolyByAttributeDialog;
import edu.cmu.casos.gis.layers.GISFileLayer;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.gis.util.GraphicsUtilities;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas.ImageSelection;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.visualizer.components.ColorGenerator;
import edu.cmu.casos.visualizer.dialogs.UniversalLegend;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Map manager bound to OpenMap layers. gisLayerList, inherited from the superclass, links each
 * GISFileLayer to the OMGraphicHandlerLayer built for it, and addGISLayerImpl and
 * removeGISLayerImpl keep the layer handler in step with that map.
 */
public class OpenmapMapManager extends AbstractMapManager<OMGraphicHandlerLayer> implements GISMapManager {

    /**
     * Grid layer placed at the bottom of the layer handler; toggleGrid replaces it with a fresh
     * instance each time it is shown again.
     */
    private Layer mapGrid;
    private static final String PROJECTION_TYPE = "projType";
    /**
     * Used both as the id of the nodeset that holds region nodes and as the suffix of the networks
     * that link located nodes to those regions.
     */
    private static final String SHAPE_REGION_ID = "Shape Region";

    //map menu related actions
    private final Map<String, String> MAP_OPTIONS = createMapOptions();
    /**
     * Scale that counts as zoom 1.0. setZoom multiplies by it and getZoom divides by it, so zoom
     * 0.5 becomes scale 50,000,000 and back again.
     */
    public static final double MAX_SCALE = 100000000;
    /**
     * Mouse listener registered with the map handler in createMapPanel; dispose drops it together
     * with the bean.
     */
    private OpenmapMouseListener mouseManager;
    private MapBean mapBean;
    private LayerHandler layerHandler;
    private MapHandler mapHandler;
    /**
     * Network layer kept at index 0 of the layer handler so it draws above every other layer;
     * repaintMap prepares it first on each refresh.
     */
    private AbstractNetworkLayer DNALayer;


    /**
     * Copies state from another manager through the superclass, then refreshes. repaintMap
     * dereferences mapBean, so the panel must already be built when super returns.
     */
    public OpenmapMapManager(AbstractMapManager<OMGraphicHandlerLayer> manager) {
        super(manager);
        repaintMap();
    }

    /**
     * Builds the manager for a frame and controller. The trailing repaintMap needs mapBean to be
     * set by the time the superclass constructor returns.
     */
    public OpenmapMapManager(AbstractGISFrame gisFrame, GISController gisController) {
        super(gisFrame, gisController);
        repaintMap();
    }

    @Override
    public BasicMapPanel getMapPanel() {
        // Returns the inherited mapPanel field with the narrower BasicMapPanel type that
        // createMapPanel stores in it.
        return mapPanel;
    }

    @Override
    public void dispose() {
        super.dispose();
        if (DNALayer != null) {
            DNALayer.reset();
            DNALayer = null;
        }
        if (mapHandler != null) {
            mapHandler.dontUseGui();
            mapHandler = null;
        }
        if (mapBean != null) {
            mapBean.dispose();
            mapBean = null;
            // Switches the handler back to asynchronous threading before the reference is dropped.
            layerHandler.setSynchronousThreading(false);
            layerHandler = null;
            mouseManager = null;
        }
        mapGrid = null;
    }

    /**
     * Builds a fresh BasicMapPanel and takes its map handler and bean. It then inserts a new
     * LayerHandler, the grid at the bottom, the network layer at the top, a MouseDelegator and the
     * mouse listener. Calling it again replaces every one of these references.
     */
    @Override
    public void createMapPanel() {
        /////////////////////////////////////////////////////////////////////////////////////
        // -- Construct the OpenMap map panel. --
        // -- Get references to the OpenMap panel's map bean and map handler. --
        /////////////////////////////////////////////////////////////////////////////////////
        mapPanel = null;
        mapPanel = new BasicMapPanel();

        mapHandler = mapPanel.getMapHandler();
        mapBean = mapPanel.getMapBean();
        ///////////////////////////////////////////////////////////////
        // -- Construct and embed a layer handler in the OpenMap map panel. --
        // -- Construct the various layers that display map data, including the --
        // -- DNA locations and networks, and embed them within the layer handler. --
        ///////////////////////////////////////////////////////////////
        layerHandler = new LayerHandler();
        // The layer handler has to sit in the map handler before any layers are added, so that
        // they reach the bean.
        mapHandler.add(layerHandler);

        mapGrid = UtilityLayerGenerator.getMapGrid();
        // Inserting at the current length appends the grid as the last, bottom-most layer. With no
        // layers yet it goes in at index 0 and is then pushed down when the network layer is put
        // in front of it.
        layerHandler.addLayer(mapGrid, layerHandler.getMapLayers().length);
        UtilityLayerGenerator.getPoliticalBoundaryDescriptor();

        //add the network layer on top
        DNALayer = new OpenmapNetworkLayer(gisController);
        // Index 0 is the top of the handler's order, so the network graphics draw over the grid
        // and over every imported layer.
        layerHandler.addLayer(DNALayer, 0);

        ///////////////////////////////////////////////////////////////
        // -- Construct a mouse delegator and embed it within the OpenMap panel. --
        // -- Construct a mouse manager and embed it within the delegator. --
        ///////////////////////////////////////////////////////////////
        mapHandler.add(new MouseDelegator());
        // The delegator is added to the handler before the listener, so it is already present when
        // the listener joins.
        mouseManager = new OpenmapMouseListener(mapPanel, layerHandler, this);
        mapHandler.add(mouseManager);
    }

    public void setBackgroundColor(Color color) {
        // Sets the color painted behind all layers.
        mapBean.setBackgroundColor(color);
    }

    /**
     * Flips grid visibility by removing the layer or appending a newly generated one at the
     * bottom. The stored mapGrid is replaced only on the add path.
     */
    public void toggleGrid() {
        if (layerHandler.hasLayer(mapGrid)) {
            layerHandler.removeLayer(mapGrid);
        } else {
            mapGrid = UtilityLayerGenerator.getMapGrid();
            layerHandler.addLayer(mapGrid, layerHandler.getMapLayers().length);
        }
    }

    /**
     * A factor above 1 raises the scale denominator and shows more area, so 2 zooms out by half. A
     * factor below 1 zooms in. The view is then recentered on location.
     */
    protected void performZoom(Point2D location, float factor) {
        mapBean.setScale(mapBean.getScale() * factor);
        mapBean.setCenter(location);
        mapBean.repaint();

    }

    @Override
    public void setCenter(double[] lonLat) {
        // The array is read as [longitude, latitude], matching the order getCenter returns.
        setCenter(lonLat[0], lonLat[1]);
    }

    @Override
    public void setCenter(double x, double y) {
        // MapBean takes latitude first, so y is sent as latitude and x as longitude.
        mapBean.setCenter((float) y, (float) x);
        mapBean.repaint();
    }

    public void setCenter(Point2D point) {
        mapBean.setCenter(point);
        mapBean.repaint();

    }

    @Override
    public double[] getCenter() {
        // The point's x is read as longitude and its y as latitude, giving the [lon, lat] pair
        // that setCenter(double[]) accepts.
        Point2D point = mapBean.getCenter();
        return new double[]{point.getX(), point.getY()};
    }

    @Override
    public void setZoom(double zoom) {
        // Turns a relative zoom into an absolute scale. For example, zoom 0.25 gives scale
        // 25,000,000.
        this.mapBean.setScale((float) (MAX_SCALE * zoom));
        mapBean.repaint();
    }

    @Override
    public double getZoom() {
        // Inverse of setZoom. A scale of 200,000,000 reads back as 2.0.
        return mapBean.getScale() / MAX_SCALE;
    }

    @Override
    public void setScale(double newScale) {
        mapBean.setScale((float)newScale);
        mapBean.repaint();
    }

    @Override
    public void gotoWorldView() {
        // Goes through mapPanel rather than the mapBean field, which createMapPanel sets to the
        // same object.
        MapBean mb = mapPanel.getMapBean();
        Point2D center = new Point2D.Double(-95.0, 43);
        mb.setCenter(center);
        // Same value as MAX_SCALE, so getZoom returns 1.0 right after this call.
        mb.setScale(100000000.0f);
        mb.repaint();
    }

    @Override
    public void clipboardCopy() {
        // Renders the bean at its current on-screen size through the JPEG formatter and places the
        // resulting image on the system clipboard with no clipboard owner.
        AbstractImageFormatter imageFormatter = new SunJPEGFormatter();
        imageFormatter.getImageFromMapBean(mapBean, mapBean.getSize().width, mapBean.getSize().height);
        ImageSelection imgSel = new ImageSelection(imageFormatter.getBufferedImage());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imgSel, null);
    }

    @Override
    public void saveMapToPNG(String file, double scalingFactor) throws IOException {
        // Multiplies the bean's on-screen size by the factor. A factor of 2 on a 400 by 600 bean
        // (height by width) asks for an 800 by 1200 image. The callee takes height before width.
        saveMapToPNG(file, (int) (scalingFactor * mapPanel.getMapBean().getHeight()), (int) (scalingFactor * mapPanel.getMapBean().getWidth()));
    }

    @Override
    public void saveMapToPNG(String file, int imageHeight, int imageWidth) throws java.io.IOException {
        Proj proj = (Proj) mapBean.getProjection();
        // getY is passed as latitude and getX as longitude, matching the last two parameters of
        // the six-argument overload.
        double y = proj.getCenter().getY();
        double x = proj.getCenter().getX();
        saveMapToPNG(file, imageHeight, imageWidth, proj.getScale(), y, x);
    }

    /**
     * Same as the three-argument version but with a caller-chosen scale.
     */
    public void saveMapToPNG(String file, int imageHeight, int imageWidth, float scale) throws java.io.IOException {
        Proj proj = (Proj) mapBean.getProjection();
        double y = proj.getCenter().getY();
        double x = proj.getCenter().getX();
        saveMapToPNG(file, imageHeight, imageWidth, scale, y, x);
    }

    @Override
    public void saveMapToPNG(String file, int imageHeight, int imageWidth, float scale, double latitude, double longitude) throws java.io.IOException {
        // Sizes below 50 pixels in either direction are raised to 50, so a request for 10 by 10
        // produces a 50 by 50 file.
        if (imageHeight < 50) {
            imageHeight = 50;
        }
        if (imageWidth < 50) {
            imageWidth = 50;
        }
        BufferedImage pngImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics g = pngImage.createGraphics();
        Rectangle rect = mapBean.getBounds();
        // The bean is resized to the image size and keeps that size and the new projection after
        // the method returns.
        rect.height = imageHeight;
        rect.width = imageWidth;
        mapBean.setBounds(rect);
        Proj oldProj = (Proj) mapBean.getProjection();
        Point2D point = new Point2D.Double(longitude, latitude);
        // Builds a projection of the same class as the current one, so the export keeps the
        // on-screen projection type and changes only center, scale and size.
        Proj proj = (Proj) (new ProjectionFactory().makeProjection(oldProj.getClass(), point, scale, imageWidth, imageHeight));
        mapBean.setProjection(proj);
        try {
            // Pauses two seconds before rendering, after the new projection has been set on the
            // bean. An interrupted sleep is ignored and rendering goes ahead.
            Thread.sleep(2000);
        } catch (Exception thr) {
        }
        Layer[] allLayers = layerHandler.getMapLayers();
        // Walks the layer array from the last entry to the first, so the bottom layers paint first
        // and index 0, the network layer, ends up on top.
        for (int i = allLayers.length - 1; i >= 0; i--) {
            Layer layer = allLayers[i];
            layer.renderDataForProjection(mapBean.getProjection(), g);
        }
        // Any write failure surfaces as the IOException declared by the method. The graphics
        // context is disposed only after a successful write.
        ImageIO.write(pngImage, "png", new File(file));
        g.dispose();
    }

    ////////////////////////////////////////////
    ////////////////////////////////////////////
    //// -- IMPLEMENTATION OF ROUTINES TO MANAGE WORLD GRAPHICS -- ////
    ////////////////////////////////////////////
    ////////////////////////////////////////////
    private void addWorldCity() {
        //first check to see if the layer is present. if so make it visible
        boolean showLabels = gisFrame.getMenuManager().getMenuCheckBox("showEdges").isSelected();
        // Searches every Layer in the map handler for one named "cities". If it exists it is made
        // visible; otherwise a new one is built, with labels taken from the "showEdges" checkbox.
        Object[] mapLayers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer").toArray();
        for (int i = 0; i < mapLayers.length; ++i) {
            Layer curLayer = (Layer) mapLayers[i];
            if (curLayer.getName() != null && curLayer.getName().equals("cities")) {
                curLayer.setVisible(true);
                mapBean.repaint();
                return;
            }

        }
        //otherwise, add to map panel
        mapPanel.getMapHandler().add(UtilityLayerGenerator.getCities(showLabels));
        // Re-applies the current center so the bean refreshes its layers, the same step repaintMap
        // uses.
        mapBean.setCenter(mapBean.getCenter());
        mapBean.repaint();
    }

    private void removeWorldCities() {
        // Removes only the first layer named "cities" and returns; nothing changes if none is
        // found.
        Object[] mapLayers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer").toArray();
        for (int i = 0; i < mapLayers.length; ++i) {
            Layer curLayer = (Layer) mapLayers[i];
            if (curLayer.getName() != null && curLayer.getName().equals("cities")) {
                mapPanel.getMapHandler().remove(curLayer);
                mapBean.setCenter(mapBean.getCenter());
                mapBean.repaint();
                return;
            }
        }
    }

    private void addWorldAirport(JCheckBoxMenuItem item) {
        // Label visibility for the new airport layer comes from the "showLabels" checkbox.
        boolean showLabels = gisFrame.getMenuManager().getMenuCheckBox("showLabels").isSelected();
        //first check to see if the layer is present. if so make it visible
        Object[] mapLayers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer").toArray();
        for (int i = 0; i < mapLayers.length; ++i) {
            Layer curLayer = (Layer) mapLayers[i];
            if (curLayer.getName() != null && curLayer.getName().equals("airports")) {
                curLayer.setVisible(true);
                mapBean.repaint();
                return;
            }

        }
        //otherwise, add to map panel
        mapPanel.getMapHandler().add(UtilityLayerGenerator.getAirports(showLabels));
        mapBean.setCenter(mapBean.getCenter());
        mapBean.repaint();
    }

    private void removeWorldAirports() {
        // Removes the first layer named "airports" from the map handler and refreshes the view; it
        // does nothing if no such layer exists.
        Object[] mapLayers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer").toArray();
        for (int i = 0; i < mapLayers.length; ++i) {
            Layer curLayer = (Layer) mapLayers[i];
            if (curLayer.getName() != null && curLayer.getName().equals("airports")) {
                mapPanel.getMapHandler().remove(curLayer);
                mapBean.setCenter(mapBean.getCenter());
                mapBean.repaint();
                return;
            }
        }
    }

    private void addHarbor(JCheckBoxMenuItem item) {
        boolean showLabels = gisFrame.getMenuManager().getMenuCheckBox("showLabels").isSelected();

        //first check to see if the layer is present. if so make it visible
        Object[] mapLayers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer").toArray();
        for (int i = 0; i < mapLayers.length; ++i) {
            Layer curLayer = (Layer) mapLayers[i];
            if (curLayer.getName() != null && curLayer.getName().equals("harbors")) {
                curLayer.setVisible(true);
                mapBean.repaint();
                return;
            }

        }
        //otherwise, add to map panel
        mapPanel.getMapHandler().add(UtilityLayerGenerator.getHarbors(showLabels));
        mapBean.setCenter(mapBean.getCenter());
        mapBean.repaint();
    }

    private void removeWorldHarbors() {
        // Removes the first layer named "harbors" and refreshes; a missing layer leaves the map
        // untouched.
        Object[] mapLayers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer").toArray();
        for (int i = 0; i < mapLayers.length; ++i) {
            Layer curLayer = (Layer) mapLayers[i];
            if (curLayer.getName() != null && curLayer.getName().equals("harbors")) {
                mapPanel.getMapHandler().remove(curLayer);
                mapBean.setCenter(mapBean.getCenter());
                mapBean.repaint();
                return;
            }
        }
    }

    @Override
    protected void addGISLayerImpl(OMGraphicHandlerLayer layer) {
        Object[] curMapLayers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer").toArray();
        
        // Inserts the layer at position 2 of the top-first order, below the first two layers,
        // which include the network layer at 0, and above the rest, including the grid at the
        // bottom.
        layerHandler.addLayer(layer, 2);
        for (Object so : curMapLayers) {
        }
        Object[] mapLayers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer").toArray();
        for (int i = 0; i < mapLayers.length; ++i) {
        }
    }

    /**
     * For each polygon in the list, builds a GeoRegion from its vertex array and tests each
     * location's envelope minimum corner, taken as latitude minY and longitude minX. Every node of
     * each hit location is collected. As a side effect, each hit also writes region membership
     * into the meta-network.
     */
    private Set<OrgNode> handleEsriPolyList(EsriPolygonList currentPoly, ArrayList<MetaLocation> uniqueLocations, int regionCounter) {
        //manually construct each geo region and compare...
        Set<OrgNode> agentsFoundInRegion = new HashSet<OrgNode>();
        int itemCounter = 0;
        // The size is read once before the loop, so the list must not change while it is being
        // scanned.
        int limitCounter = currentPoly.size();
        while (itemCounter < limitCounter) {
            EsriPolygon currentProcessedPoly = (EsriPolygon) currentPoly.getOMGraphicAt(itemCounter);
            double[] lonLatArray = currentProcessedPoly.getLatLonArray();
            GeoRegion.Impl shapeFileRegion = new GeoRegion.Impl(lonLatArray, false);
            //iterate over all locations and assign them..
            for (MetaLocation location : uniqueLocations) {
                //now check if contained in the poly...
                Envelope env = location.getEnvelope();
                Geo lonLatGeo = new Geo(env.getMinY(), env.getMinX());
                boolean intersects = shapeFileRegion.isPointInside(lonLatGeo);
                if (intersects) {
                    //add the agents
                    agentsFoundInRegion.addAll(location.getAllNodes());
                    // Checks the accumulated set, not the hits of this location, so once any
                    // polygon in the list has matched, every later hit also records membership.
                    if (agentsFoundInRegion.size() > 0) {
                        // The get-or-create calls reuse an existing nodeset, node or network with
                        // the same id, so repeated runs do not multiply them. All polygons in this
                        // list share one region node; for example, regionCounter 3 gives id
                        // "region_3" and label "Region 3".
                        Nodeset regionNodeset = gisController.getMetaNetwork().getOrCreateNodeset(SHAPE_REGION_ID, "Unknown");
                        OrgNode madeRegion = regionNodeset.getOrCreateNode("region" + "_" + regionCounter, "Region " + regionCounter);
                        for (OrgNode node : location.getLocations()) {
                            Nodeset currentContainer = node.getContainer();
                            // Links each location node to the region in a network named after the
                            // node's container. A container with id "Agent" yields the network
                            // "Agent X Shape Region".
                            gisController.getMetaNetwork().getOrCreateNetwork(currentContainer.getId() + " X " + SHAPE_REGION_ID, currentContainer, regionNodeset).createEdge(node, madeRegion);
                        }
                    }
                }
            }
            itemCounter++;
        }
        return agentsFoundInRegion;
    }

    /**
     * Same containment test as handleEsriPolyList, but it collects the MetaLocation objects
     * instead of their nodes and leaves the meta-network untouched. A location inside several
     * polygons of the list is kept once by the set.
     */
    private Set<MetaLocation> handleEsriPolyListForLocations(EsriPolygonList currentPoly, ArrayList<MetaLocation> uniqueLocations, int regionCounter) {
        //manually construct each geo region and compare...
        Set<MetaLocation> locationsFoundInRegion = new HashSet<MetaLocation>();
        int itemCounter = 0;
        int limitCounter = currentPoly.size();
        while (itemCounter < limitCounter) {
            EsriPolygon currentProcessedPoly = (EsriPolygon) currentPoly.getOMGraphicAt(itemCounter);
            double[] lonLatArray = currentProcessedPoly.getLatLonArray();
            GeoRegion.Impl shapeFileRegion = new GeoRegion.Impl(lonLatArray, false);
            //iterate over all locations and assign them..
            for (MetaLocation location : uniqueLocations) {
                //now check if contained in the poly...
                Envelope env = location.getEnvelope();
                // Only the envelope's minimum corner is tested, so a location whose envelope
                // straddles the border counts only when that corner falls inside.
                Geo lonLatGeo = new Geo(env.getMinY(), env.getMinX());
                boolean intersects = shapeFileRegion.isPointInside(lonLatGeo);
                if (intersects) {
                    //add the location
                    locationsFoundInRegion.add(location);
                }
            }
            itemCounter++;
        }
        return locationsFoundInRegion;
    }

    /**
     * Dispatches on the graphic type. An EsriPolygonList is checked polygon by polygon, a single
     * OMPoly is checked directly, and any other graphic yields null, which every caller treats as
     * "skip this graphic".
     */
    private Set<MetaLocation> computeUniqueLocationsForPoly(OMGraphic omGraphicAt, ArrayList<MetaLocation> uniqueLocations, int regionCounter) {
        if (omGraphicAt instanceof EsriPolygonList) {
            return this.handleEsriPolyListForLocations((EsriPolygonList) omGraphicAt, uniqueLocations, regionCounter);
        } else if (omGraphicAt instanceof OMPoly) {
            Set<MetaLocation> agentsFoundInRegion = new HashSet<MetaLocation>();
            double[] lonLatArray = ((OMPoly) omGraphicAt).getLatLonArray();
            GeoRegion.Impl shapeFileRegion = new GeoRegion.Impl(lonLatArray, false);
            //iterate over all locations and assign them..
            for (MetaLocation location : uniqueLocations) {
                //now check if contained in the poly...
                Envelope env = location.getEnvelope();
                Geo lonLatGeo = new Geo(env.getMinY(), env.getMinX());
                boolean intersects = shapeFileRegion.isPointInside(lonLatGeo);
                if (intersects) {
                    //add the location
                    agentsFoundInRegion.add(location);

                }
            }
            return agentsFoundInRegion;

        }
        return null;
    }

    /**
     * Agent-level counterpart of computeUniqueLocationsForPoly. Only the EsriPolygonList branch
     * also creates region nodes and links in the meta-network, so every coloring method that calls
     * this can change the network. gisLayer is accepted but not read here.
     */
    private Set<OrgNode> computeUniqueAgentsForPoly(OMGraphic omGraphicAt, ArrayList<MetaLocation> uniqueLocations, int regionCounter, OMGraphicHandlerLayer gisLayer) {
        if (omGraphicAt instanceof EsriPolygonList) {
            return this.handleEsriPolyList((EsriPolygonList) omGraphicAt, uniqueLocations, regionCounter);
        } else if (omGraphicAt instanceof OMPoly) {
            Set<OrgNode> agentsFoundInRegion = new HashSet<OrgNode>();
            // A single polygon is tested directly and no region links are created on this path.
            double[] lonLatArray = ((OMPoly) omGraphicAt).getLatLonArray();
            GeoRegion.Impl shapeFileRegion = new GeoRegion.Impl(lonLatArray, false);
            //iterate over all locations and assign them..
            for (MetaLocation location : uniqueLocations) {
                //now check if contained in the poly...
                Envelope env = location.getEnvelope();
                Geo lonLatGeo = new Geo(env.getMinY(), env.getMinX());
                boolean intersects = shapeFileRegion.isPointInside(lonLatGeo);
                if (intersects) {
                    //add the agents
                    agentsFoundInRegion.addAll(location.getAllNodes());

                    if (agentsFoundInRegion.size() > 0) {
                    }
                }
            }
            return agentsFoundInRegion;

        }
        return null;
    }

    /**
     * Blends linearly between c1 and c2 by where weight sits between min and max. With blue
     * (0,0,255), red (255,0,0), weight 5, min 0 and max 10, the ratio is 0.5 and the result is
     * (127,0,127), because the int cast truncates 127.5.
     */
    private Color generatePolyColor(Color c1, Color c2, float weight, float min, float max) {
        int red1 = c1.getRed();
        int green1 = c1.getGreen();
        int blue1 = c1.getBlue();
        int red2 = c2.getRed();
        int green2 = c2.getGreen();
        int blue2 = c2.getBlue();
        float diffRed = red2 - red1;
        float diffGreen = green2 - green1;
        float diffBlue = blue2 - blue1;
        // When max == min every weight maps to c1.
        float ratio = (max == min) ? 0f : (weight - min) / (max - min);
        // A weight outside [min, max] gives a ratio outside 0 to 1, and a channel can leave 0 to
        // 255. The Color constructor then throws IllegalArgumentException, and the catch below
        // paints black.
        int red = (int) (red1 + (ratio * diffRed));
        int green = (int) (green1 + (ratio * diffGreen));
        int blue = (int) (blue1 + (ratio * diffBlue));
        Color c3;
        try {
            c3 = new Color(red, green, blue);
        } catch (Exception e) {
            e.printStackTrace();
            c3 = Color.black;
        }
        return c3;
    }

    /**
     * Parses the named property of every node in the subset as a float and hands the list to mode
     * to reduce to one value. Nodes without the property are skipped, so an empty subset or one
     * with no values passes an empty list. A non-numeric value throws NumberFormatException out of
     * this method.
     */
    public static float computeSingleAttributeValue(Set<OrgNode> agentSubset, String properyName, ColorPolyByAttributeDialog.MultipleAttributeHandler mode) {
        Iterator<OrgNode> iterator = agentSubset.iterator();
        List<Float> listOfValues = new ArrayList<Float>();
        while (iterator.hasNext()) {
            OrgNode node = iterator.next();
            String propValue = node.getPropertyValue(properyName); 
            if (propValue == null) {
                continue; //try to handle the case of no property at all
            }
            listOfValues.add(Float.parseFloat(propValue));
        }
        return mode.getValue(listOfValues);
    }

    /**
     * Fills each polygon of non-shapefile layers by an aggregate of one numeric property over the
     * nodes located inside it. Polygons with no nodes or a NaN aggregate are painted white. Every
     * other polygon is colored on the range of the values found, and polygon outlines take the
     * layer's outline color.
     */
    public void colorLayerPolygonsByAttribute(String propertyName, ColorPolyByAttributeDialog.MultipleAttributeHandler mode, ColorGenerator customGenerator) {

        // Locations are fetched once and reused for every polygon of every layer.
        ArrayList<MetaLocation> uniqueLocations = this.gisController.getLocationNetwork().getLocations();
        Map<OMGraphic, Float> mapPolyToCountOfLocations = new HashMap<OMGraphic, Float>();
        Float val = Float.MAX_VALUE;
        Float maxVal = Float.MIN_VALUE;
        Color startColor = Color.blue;
        Color stopColor = Color.red;
        Collection<GISFileLayer> list = this.getGISLayers();
        for (GISFileLayer wrapperLayer : list) {
            OMGraphicHandlerLayer gisLayer = this.gisLayerList.get(wrapperLayer);
            // Shapefile layers draw through their own drawing attributes, not through per-graphic
            // paints, so they are skipped here.
            if (gisLayer instanceof ShapeLayer) {
                continue;
            }
            if (gisLayer.getList() != null) {
                // Region numbers restart at 1 for each layer and advance only past polygons that
                // contain nodes, so the populated polygons of a layer become region_1, region_2
                // and so on.
                int regionCounter = 1;
                //first gather all of the regions and how many locations fall within them
                for (Iterator omGraphicIterator = gisLayer.getList().iterator(); omGraphicIterator.hasNext();) {
                    OMGraphic omGraphicAt = (OMGraphic) omGraphicIterator.next();
                    // For EsriPolygonList graphics this call also writes region nodes and links
                    // into the meta-network.
                    Set<OrgNode> agentsFoundInRegion = this.computeUniqueAgentsForPoly(omGraphicAt, uniqueLocations, regionCounter, gisLayer);
                    if (agentsFoundInRegion == null) {
                        continue;
                    }
                    Float nodeVal = computeSingleAttributeValue(agentsFoundInRegion, propertyName, mode);
                    if (agentsFoundInRegion.size() == 0 || nodeVal.isNaN()) {
                        // Float.MIN_NORMAL works as a marker for "no value". Such polygons are
                        // kept out of the min and max and are matched exactly in the coloring loop
                        // below.
                        nodeVal = Float.MIN_NORMAL; // marks a region without a value, painted white below
                    } else {
                        val = Math.min(val, nodeVal);
                        maxVal = Math.max(maxVal, nodeVal);
                    }
                    // Keys are the graphic objects themselves, so each polygon gets exactly one
                    // fill even if it is visited once.
                    mapPolyToCountOfLocations.put(omGraphicAt, nodeVal);
                    if (agentsFoundInRegion.size() > 0) {
                        regionCounter++;
                    }
                    //set outline color to match that of the layer
                    omGraphicAt.setLinePaint(wrapperLayer.getOutlineColor());
                }
            }

        }
        for (Entry<OMGraphic, Float> entry : mapPolyToCountOfLocations.entrySet()) {
            Color generatedColor;
            float val2 = entry.getValue();
            // Exact comparison with the marker. A real aggregate equal to Float.MIN_NORMAL would
            // also be painted white.
            if (val2 == Float.MIN_NORMAL) {
                generatedColor = Color.WHITE; //regions without a value
            } else if (customGenerator == null) {
                generatedColor = generatePolyColor(startColor, stopColor, val2, val, maxVal);
            } else {
                // The range is set again for every entry; the values do not change between
                // entries, so the result is the same as setting it once.
                customGenerator.setRange(val, maxVal);
                generatedColor = customGenerator.generateColor(val2);
            }
            entry.getKey().setFillPaint(generatedColor);
        }
        // Only a custom generator produces a legend card. The default blue-to-red blend shows no
        // legend.
        if (customGenerator != null) {
            //use the universal legend
            UniversalLegend.UniversalLegendCard card = UniversalLegend.generateCard(customGenerator, "Color by Node Count");
            UniversalLegend.getUniversalLegend(this.gisController).setCard(card, ViewProperty.NODE_COLOR);
            this.gisController.startupUniversalLegend();
        }
        repaintMap();
    }

    /**
     * Groups polygons of non-shapefile layers by the aggregate of one property over the nodes
     * inside them, then adds each group as a new OMGraphicHandlerLayer. The same graphic objects
     * stay in their original layers as well.
     */
    public void attemptMerge(String propertyName, ColorPolyByAttributeDialog.MultipleAttributeHandler mode) {

        ArrayList<MetaLocation> uniqueLocations = this.gisController.getLocationNetwork().getLocations();
        Map<Float, List<OMGraphic>> graphicsToMerge = new HashMap<Float, List<OMGraphic>>();
        Collection<GISFileLayer> list = this.getGISLayers();
        for (GISFileLayer wrapperLayer : list) {
            OMGraphicHandlerLayer gisLayer = this.gisLayerList.get(wrapperLayer);
            if (gisLayer instanceof ShapeLayer) {
                continue;
            }
            if (gisLayer.getList() != null) {
                int regionCounter = 1;
                //first gather all of the regions and how many locations fall within them
                for (Iterator omGraphicIterator = gisLayer.getList().iterator(); omGraphicIterator.hasNext();) {
                    OMGraphic omGraphicAt = (OMGraphic) omGraphicIterator.next();
                    // Like the coloring methods, this can add region nodes and links to the
                    // meta-network for EsriPolygonList graphics.
                    Set<OrgNode> agentsFoundInRegion = this.computeUniqueAgentsForPoly(omGraphicAt, uniqueLocations, regionCounter, gisLayer);
                    if (agentsFoundInRegion == null) {
                        continue;
                    }
                    Float nodeVal = computeSingleAttributeValue(agentsFoundInRegion, propertyName, mode);
                    if (agentsFoundInRegion.size() > 0) {
                        regionCounter++;
                    }
                    // Groups by the Float value. Float.equals treats NaN as equal to NaN, so every
                    // polygon whose aggregate is NaN lands in one group.
                    List<OMGraphic> list1 = graphicsToMerge.get(nodeVal);
                    if (list1 == null) {
                        list1 = new ArrayList<OMGraphic>();
                    }
                    list1.add(omGraphicAt);
                    graphicsToMerge.put(nodeVal, list1);
                }
            }

        }
        for (Entry<Float, List<OMGraphic>> entry : graphicsToMerge.entrySet()) {
            OMGraphicHandlerLayer handlerLayer = new OMGraphicHandlerLayer();
            for (OMGraphic graphics : entry.getValue()) {
                handlerLayer.getList().add(graphics);
            }
            // Calling addGISLayerImpl directly puts each group only in the layer handler, at index
            // 2. Nothing here adds it to gisLayerList, so getGISLayers and the coloring methods do
            // not see it.
            addGISLayerImpl(handlerLayer);

        }

    }

    /**
     * Fills each polygon by how many distinct nodes fall inside it, blending from the smallest to
     * the largest count over all non-shapefile layers. Polygons outside the supported graphic
     * types are left as they are.
     */
    public void colorLayerPolygons(ColorGenerator customGenerator) {
        //iterate over all layers...
        ArrayList<MetaLocation> uniqueLocations = this.gisController.getLocationNetwork().getLocations();
        Map<OMGraphic, Integer> mapPolyToCountOfLocations = new HashMap<OMGraphic, Integer>();
        int val = Integer.MAX_VALUE;
        int maxVal = Integer.MIN_VALUE;
        Color startColor = Color.blue;
        Color stopColor = Color.red;
        Collection<GISFileLayer> list = this.getGISLayers();
        int layerCount = 0;
        for (GISFileLayer wrapperLayer : list) {
            OMGraphicHandlerLayer gisLayer = this.gisLayerList.get(wrapperLayer);
            if (gisLayer instanceof ShapeLayer) {
                continue;
            }
            if (gisLayer.getList() != null) {
                // Counts layers that have a graphic list. If none does, the user is told and no
                // colors change.
                layerCount++;
                int regionCounter = 1;
                //first gather all of the regions and how many locations fall within them
                for (Iterator omGraphicIterator = gisLayer.getList().iterator(); omGraphicIterator.hasNext();) {
                    OMGraphic omGraphicAt = (OMGraphic) omGraphicIterator.next();
                    Set<OrgNode> agentsFoundInRegion = this.computeUniqueAgentsForPoly(omGraphicAt, uniqueLocations, regionCounter, gisLayer);
                    if (agentsFoundInRegion == null) {
                        continue;
                    }
                    // Stores the node count, not the location count. With counts 0, 2 and 4 across
                    // polygons, the default blend puts 2 at ratio 0.5, halfway between blue and
                    // red.
                    mapPolyToCountOfLocations.put(omGraphicAt, agentsFoundInRegion.size());
                    if (agentsFoundInRegion.size() > 0) {
                        regionCounter++;
                    }
                    if (agentsFoundInRegion.size() > 1) {
                        System.out.println();
                    }
                    val = Math.min(val, agentsFoundInRegion.size());
                    maxVal = Math.max(maxVal, agentsFoundInRegion.size());
                    //set outline color to match that of the layer
                    omGraphicAt.setLinePaint(wrapperLayer.getOutlineColor());
                }
            }

        }
        // Reached only after the scan, so when it returns no outline colors have been set either,
        // since no layer had a graphic list.
        if (layerCount == 0) {
            String message = "<html>No shape files were detected.  Please load in one to use this feature.";
            JOptionPane.showMessageDialog(this.gisFrame, message, "No Shape Files", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        for (Entry<OMGraphic, Integer> entry : mapPolyToCountOfLocations.entrySet()) {
            Color generatedColor;
            int val2 = entry.getValue();
            if (customGenerator == null) {
                generatedColor = generatePolyColor(startColor, stopColor, val2, val, maxVal);
            } else {
                customGenerator.setRange(val, maxVal);
                generatedColor = customGenerator.generateColor(val2);
            }
            entry.getKey().setFillPaint(generatedColor);
        }
        if (customGenerator != null) {
            //use the universal legend
            UniversalLegend.UniversalLegendCard card = UniversalLegend.generateCard(customGenerator, "Color by Node Count");
            UniversalLegend.getUniversalLegend(this.gisController).setCard(card, ViewProperty.NODE_COLOR);
            this.gisController.startupUniversalLegend();
        }
        repaintMap();
    }

    /**
     * Fills each polygon by how many outgoing location edges leave it, that is, edges from a
     * location inside to a location outside. Polygons containing no locations are skipped and keep
     * their previous fill.
     */
    public void colorLayerPolygonsByExternalOutCount(ColorGenerator customGenerator) {
        //iterate over all layers...
        ArrayList<MetaLocation> uniqueLocations = this.gisController.getLocationNetwork().getLocations();
        Map<OMGraphic, Float> mapPolyToCountOfLocations = new HashMap<OMGraphic, Float>();
        float val = Float.MAX_VALUE;
        float maxVal = Float.MIN_VALUE;
        float minRatio = Float.MAX_VALUE;
        float maxRatio = Float.MIN_VALUE;
        Color startColor = Color.blue;
        Color stopColor = Color.red;
        Collection<GISFileLayer> list = this.getGISLayers();
        int layerCount = 0;
        for (GISFileLayer wrapperLayer : list) {
            OMGraphicHandlerLayer gisLayer = this.gisLayerList.get(wrapperLayer);
            if (gisLayer instanceof ShapeLayer) {
                continue;
            }
            if (gisLayer.getList() != null) {
                layerCount++;
                int regionCounter = 1;
                //first gather all of the regions and how many locations fall within them
                for (Iterator omGraphicIterator = gisLayer.getList().iterator(); omGraphicIterator.hasNext();) {
                    OMGraphic omGraphicAt = (OMGraphic) omGraphicIterator.next();
                    Set<MetaLocation> locationsFound = this.computeUniqueLocationsForPoly(omGraphicAt, uniqueLocations, regionCounter);
                    // Empty polygons are neither counted nor colored, so they do not pull the
                    // minimum of the range down to zero.
                    if (locationsFound == null || locationsFound.size() == 0) {
                        continue;
                    }

                    int countOfPolys = 0;
                    for (MetaLocation location : locationsFound) {
                        // Source-keyed edge map: for a location it gives the locations it points
                        // to. A location with no outgoing edges has no entry and adds nothing.
                        Map<MetaLocation, ?> mapTarget = this.gisController.getLocationNetwork().getEdgeMapBySource().get(location);
                        if (mapTarget != null) {
                            Set<MetaLocation> endNode = mapTarget.keySet();
                            for (MetaLocation node : endNode) {
                                // An edge counts only when its target is outside this polygon's
                                // set. With A and B inside and edges A to B, A to C and B to D,
                                // the count is 2.
                                if (!locationsFound.contains(node)) {
                                    countOfPolys++;
                                }
                            }
                        }
                    }
                    // Here the region number advances for every polygon that has locations, unlike
                    // the node-based methods, which advance only when nodes are found.
                    regionCounter++;
                    val = Math.min(val, countOfPolys);
                    maxVal = Math.max(maxVal, countOfPolys);
                    mapPolyToCountOfLocations.put(omGraphicAt, (float) countOfPolys);
                    //set outline color to match that of the layer
                    omGraphicAt.setLinePaint(wrapperLayer.getOutlineColor());

                }
            }

        }
        if (layerCount == 0) {
            String message = "<html>No shape files were detected.  Please load in one to use this feature.";
            JOptionPane.showMessageDialog(this.gisFrame, message, "No Shape Files", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        for (Entry<OMGraphic, Float> entry : mapPolyToCountOfLocations.entrySet()) {
            Color generatedColor;

            if (customGenerator == null) {
                generatedColor = generatePolyColor(startColor, stopColor, entry.getValue(), val, maxVal);
            } else {
                customGenerator.setRange(val, maxVal);
                generatedColor = customGenerator.generateColor(entry.getValue());
            }
            entry.getKey().setFillPaint(generatedColor);
        }
        if (customGenerator != null) {
            //use the universal legend
            UniversalLegend.UniversalLegendCard card = UniversalLegend.generateCard(customGenerator, "Color by Node Count");
            UniversalLegend.getUniversalLegend(this.gisController).setCard(card, ViewProperty.NODE_COLOR);
            this.gisController.startupUniversalLegend();
        }
        repaintMap();
    }

    /**
     * Like colorLayerPolygonsByExternalOutCount but also counts incoming edges from locations
     * outside the polygon. Edges between two inside locations count in neither direction.
     */
    public void colorLayerPolygonsByExternalOutAndInCount(ColorGenerator customGenerator) {
        //iterate over all layers...
        ArrayList<MetaLocation> uniqueLocations = this.gisController.getLocationNetwork().getLocations();
        Map<OMGraphic, Float> mapPolyToCountOfLocations = new HashMap<OMGraphic, Float>();
        float val = Float.MAX_VALUE;
        float maxVal = Float.MIN_VALUE;
        float minRatio = Float.MAX_VALUE;
        float maxRatio = Float.MIN_VALUE;
        Color startColor = Color.blue;
        Color stopColor = Color.red;
        Collection<GISFileLayer> list = this.getGISLayers();
        int layerCount = 0;
        for (GISFileLayer wrapperLayer : list) {
            OMGraphicHandlerLayer gisLayer = this.gisLayerList.get(wrapperLayer);
            if (gisLayer instanceof ShapeLayer) {
                continue;
            }
            if (gisLayer.getList() != null) {
                layerCount++;
                int regionCounter = 1;
                //first gather all of the regions and how many locations fall within them
                for (Iterator omGraphicIterator = gisLayer.getList().iterator(); omGraphicIterator.hasNext();) {
                    OMGraphic omGraphicAt = (OMGraphic) omGraphicIterator.next();
                    Set<MetaLocation> locationsFound = this.computeUniqueLocationsForPoly(omGraphicAt, uniqueLocations, regionCounter);
                    if (locationsFound == null || locationsFound.size() == 0) {
                        continue;
                    }

                    int countOfPolys = 0;
                    for (MetaLocation location : locationsFound) {
                        Map<MetaLocation, ?> mapTarget = this.gisController.getLocationNetwork().getEdgeMapBySource().get(location);
                        if (mapTarget != null) {
                            Set<MetaLocation> endNode = mapTarget.keySet();
                            for (MetaLocation node : endNode) {
                                if (!locationsFound.contains(node)) {
                                    countOfPolys++;
                                }
                            }
                        }
                        // The target-keyed map gives, for a location, the locations that point to
                        // it. With A and B inside and edges A to C, D to B and B to A, the total
                        // is 2: C outbound and D inbound.
                        mapTarget = this.gisController.getLocationNetwork().getEdgeMapByTarget().get(location);
                        if (mapTarget != null) {
                            Set<MetaLocation> endNode = mapTarget.keySet();
                            for (MetaLocation node : endNode) {
                                if (!locationsFound.contains(node)) {
                                    countOfPolys++;
                                }
                            }
                        }
                    }

                    regionCounter++;
                    val = Math.min(val, countOfPolys);
                    maxVal = Math.max(maxVal, countOfPolys);
                    mapPolyToCountOfLocations.put(omGraphicAt, (float) countOfPolys);
                    //set outline color to match that of the layer
                    omGraphicAt.setLinePaint(wrapperLayer.getOutlineColor());

                }
            }

        }
        if (layerCount == 0) {
            String message = "<html>No shape files were detected.  Please load in one to use this feature.";
            JOptionPane.showMessageDialog(this.gisFrame, message, "No Shape Files", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        for (Entry<OMGraphic, Float> entry : mapPolyToCountOfLocations.entrySet()) {
            Color generatedColor;

            if (customGenerator == null) {
                generatedColor = generatePolyColor(startColor, stopColor, entry.getValue(), val, maxVal);
            } else {
                customGenerator.setRange(val, maxVal);
                generatedColor = customGenerator.generateColor(entry.getValue());
            }
            entry.getKey().setFillPaint(generatedColor);
        }
        if (customGenerator != null) {
            //use the universal legend
            UniversalLegend.UniversalLegendCard card = UniversalLegend.generateCard(customGenerator, "Color by Node Count");
            UniversalLegend.getUniversalLegend(this.gisController).setCard(card, ViewProperty.NODE_COLOR);
            this.gisController.startupUniversalLegend();
        }
        repaintMap();
    }

    /**
     * Fills each polygon by the number of outgoing edges whose source and target both lie inside
     * it. Polygons with no locations are skipped.
     */
    public void colorLayerPolygonsByInternalCount(ColorGenerator customGenerator) {
        //iterate over all layers...
        ArrayList<MetaLocation> uniqueLocations = this.gisController.getLocationNetwork().getLocations();
        Map<OMGraphic, Float> mapPolyToCountOfLocations = new HashMap<OMGraphic, Float>();
        float val = Float.MAX_VALUE;
        float maxVal = Float.MIN_VALUE;
        float minRatio = Float.MAX_VALUE;
        float maxRatio = Float.MIN_VALUE;
        Color startColor = Color.blue;
        Color stopColor = Color.red;
        Collection<GISFileLayer> list = this.getGISLayers();
        int layerCount = 0;
        for (GISFileLayer wrapperLayer : list) {
            OMGraphicHandlerLayer gisLayer = this.gisLayerList.get(wrapperLayer);
            if (gisLayer instanceof ShapeLayer) {
                continue;
            }
            if (gisLayer.getList() != null) {
                layerCount++;
                int regionCounter = 1;
                //first gather all of the regions and how many locations fall within them
                for (Iterator omGraphicIterator = gisLayer.getList().iterator(); omGraphicIterator.hasNext();) {
                    OMGraphic omGraphicAt = (OMGraphic) omGraphicIterator.next();
                    Set<MetaLocation> locationsFound = this.computeUniqueLocationsForPoly(omGraphicAt, uniqueLocations, regionCounter);
                    if (locationsFound == null || locationsFound.size() == 0) {
                        continue;
                    }

                    int countOfConnLocations = 0;
                    for (MetaLocation location : locationsFound) {
                        Map<MetaLocation, ?> mapTarget = this.gisController.getLocationNetwork().getEdgeMapBySource().get(location);
                        if (mapTarget != null) {
                            Set<MetaLocation> endNode = mapTarget.keySet();
                            for (MetaLocation node : endNode) {
                                // With A and B inside and edges A to B, B to A and A to C, the
                                // count is 2. An edge from a location to itself also counts, since
                                // that location is in the set.
                                if (locationsFound.contains(node)) {
                                    countOfConnLocations++;
                                }
                            }
                        }
                    }
                    regionCounter++;
                    val = Math.min(val, countOfConnLocations);
                    maxVal = Math.max(maxVal, countOfConnLocations);
                    mapPolyToCountOfLocations.put(omGraphicAt, (float) countOfConnLocations);
                    //set outline color to match that of the layer
                    omGraphicAt.setLinePaint(wrapperLayer.getOutlineColor());

                }
            }

        }
        if (layerCount == 0) {
            String message = "<html>No shape files were detected.  Please load in one to use this feature.";
            JOptionPane.showMessageDialog(this.gisFrame, message, "No Shape Files", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        for (Entry<OMGraphic, Float> entry : mapPolyToCountOfLocations.entrySet()) {
            Color generatedColor;

            if (customGenerator == null) {
                generatedColor = generatePolyColor(startColor, stopColor, entry.getValue(), val, maxVal);
            } else {
                customGenerator.setRange(val, maxVal);
                generatedColor = customGenerator.generateColor(entry.getValue());
            }
            entry.getKey().setFillPaint(generatedColor);
        }
        if (customGenerator != null) {
            //use the universal legend
            UniversalLegend.UniversalLegendCard card = UniversalLegend.generateCard(customGenerator, "Color by Node Count");
            UniversalLegend.getUniversalLegend(this.gisController).setCard(card, ViewProperty.NODE_COLOR);
            this.gisController.startupUniversalLegend();
        }
        repaintMap();
    }

    /**
     * Marks polygons that have no outgoing edge to an outside location. Any outbound edge records
     * 0; otherwise the number of internal edges is recorded, raised to at least 1.
     */
    public void colorLayerPolygonsWithNoExternalLinks(ColorGenerator customGenerator) {
        //iterate over all layers...
        ArrayList<MetaLocation> uniqueLocations = this.gisController.getLocationNetwork().getLocations();
        Map<OMGraphic, Float> mapPolyToCountOfLocations = new HashMap<OMGraphic, Float>();
        float val = Float.MAX_VALUE;
        float maxVal = Float.MIN_VALUE;
        float minRatio = Float.MAX_VALUE;
        float maxRatio = Float.MIN_VALUE;
        Color startColor = Color.blue;
        Color stopColor = Color.red;
        Collection<GISFileLayer> list = this.getGISLayers();
        int layerCount = 0;
        for (GISFileLayer wrapperLayer : list) {
            OMGraphicHandlerLayer gisLayer = this.gisLayerList.get(wrapperLayer);
            if (gisLayer instanceof ShapeLayer) {
                continue;
            }
            if (gisLayer.getList() != null) {
                layerCount++;
                int regionCounter = 1;
                //first gather all of the regions and how many locations fall within them
                for (Iterator omGraphicIterator = gisLayer.getList().iterator(); omGraphicIterator.hasNext();) {
                    OMGraphic omGraphicAt = (OMGraphic) omGraphicIterator.next();
                    Set<MetaLocation> locationsFound = this.computeUniqueLocationsForPoly(omGraphicAt, uniqueLocations, regionCounter);
                    if (locationsFound == null || locationsFound.size() == 0) {
                        continue;
                    }

                    int countOfConnLocations = 0;
                    int countOfInsideLocations = 0;
                    for (MetaLocation location : locationsFound) {
                        Map<MetaLocation, ?> mapTarget = this.gisController.getLocationNetwork().getEdgeMapBySource().get(location);
                        if (mapTarget != null) {
                            Set<MetaLocation> endNode = mapTarget.keySet();
                            for (MetaLocation node : endNode) {
                                if (locationsFound.contains(node)) {
                                    countOfInsideLocations++;
                                } else {
                                    countOfConnLocations++;
                                }
                            }
                        }
                    }
                    regionCounter++;
                    float valToRecord;
                    // Three internal edges and no outbound edge record 3. No edges at all record
                    // 1. A single outbound edge records 0 however many internal edges exist.
                    if (countOfConnLocations > 0) {
                        valToRecord = 0;
                    } else {
                        valToRecord = countOfInsideLocations;
                        // The floor of 1 keeps isolated polygons apart from the 0 used for
                        // polygons with outbound links.
                        if (valToRecord < 1) {
                            valToRecord = 1;
                        }
                    }

                    val = Math.min(val, valToRecord);
                    maxVal = Math.max(maxVal, valToRecord);
                    mapPolyToCountOfLocations.put(omGraphicAt, valToRecord);
                    //set outline color to match that of the layer
                    omGraphicAt.setLinePaint(wrapperLayer.getOutlineColor());

                }
            }

        }
        if (layerCount == 0) {
            String message = "<html>No shape files were detected.  Please load in one to use this feature.";
            JOptionPane.showMessageDialog(this.gisFrame, message, "No Shape Files", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        for (Entry<OMGraphic, Float> entry : mapPolyToCountOfLocations.entrySet()) {
            Color generatedColor;

            if (customGenerator == null) {
                generatedColor = generatePolyColor(startColor, stopColor, entry.getValue(), val, maxVal);
            } else {
                customGenerator.setRange(val, maxVal);
                generatedColor = customGenerator.generateColor(entry.getValue());
                // Only with a custom generator are polygons with outbound links painted white. The
                // default blend paints them at the blue end instead.
                if (entry.getValue() < 1) {
                    generatedColor = Color.white;
                }
            }
            entry.getKey().setFillPaint(generatedColor);
        }
        if (customGenerator != null) {
            //use the universal legend
            UniversalLegend.UniversalLegendCard card = UniversalLegend.generateCard(customGenerator, "Color by Node Count");
            UniversalLegend.getUniversalLegend(this.gisController).setCard(card, ViewProperty.NODE_COLOR);
            this.gisController.startupUniversalLegend();
        }
        repaintMap();
    }

    /**
     * Fills each polygon by the ratio of internal to outbound edges from its locations. Polygons
     * with no outbound edge get a negative marker instead, so they sort below every ratio.
     */
    public void colorLayerPolygonsByLinkRetention(ColorGenerator customGenerator) {
        //iterate over all layers...
        ArrayList<MetaLocation> uniqueLocations = this.gisController.getLocationNetwork().getLocations();
        Map<OMGraphic, Float> mapPolyToCountOfLocations = new HashMap<OMGraphic, Float>();
        float val = Float.MAX_VALUE;
        float maxVal = Float.MIN_VALUE;
        Color startColor = Color.blue;
        Color stopColor = Color.red;
        Collection<GISFileLayer> list = this.getGISLayers();
        int layerCount = 0;
        for (GISFileLayer wrapperLayer : list) {
            OMGraphicHandlerLayer gisLayer = this.gisLayerList.get(wrapperLayer);
            if (gisLayer instanceof ShapeLayer) {
                continue;
            }
            if (gisLayer.getList() != null) {
                layerCount++;
                int regionCounter = 1;
                //first gather all of the regions and how many locations fall within them
                for (Iterator omGraphicIterator = gisLayer.getList().iterator(); omGraphicIterator.hasNext();) {
                    OMGraphic omGraphicAt = (OMGraphic) omGraphicIterator.next();
                    Set<MetaLocation> locationsFound = this.computeUniqueLocationsForPoly(omGraphicAt, uniqueLocations, regionCounter);
                    if (locationsFound == null || locationsFound.size() == 0) {
                        continue;
                    }

                    int countOfConnLocations = 0;
                    int countOfInsideLocations = 0;
                    for (MetaLocation location : locationsFound) {
                        Map<MetaLocation, ?> mapTarget = this.gisController.getLocationNetwork().getEdgeMapBySource().get(location);
                        if (mapTarget != null) {
                            Set<MetaLocation> endNode = mapTarget.keySet();
                            for (MetaLocation node : endNode) {
                                if (locationsFound.contains(node)) {
                                    countOfInsideLocations++;
                                } else {
                                    countOfConnLocations++;
                                }
                            }
                        }
                    }
                    regionCounter++;
                    float valToRecord;
                    if (countOfConnLocations == 0) {
                        // With no outbound edges the value is minus the internal count, or -0.1
                        // when there are no edges at all. For example, 2 internal edges record -2,
                        // while 3 internal and 2 outbound record 1.5.
                        float baseRatio = countOfInsideLocations == 0 ? .1f : countOfInsideLocations;
                        valToRecord = 0 - baseRatio;
                    } else {
                        valToRecord = (float) countOfInsideLocations / (float) countOfConnLocations;
                        // Only real ratios set the range. A negative marker therefore lies below
                        // the minimum, and with the default blue-to-red blend it can make the red
                        // channel negative, which generatePolyColor turns into black.
                        val = Math.min(val, valToRecord);
                        maxVal = Math.max(maxVal, valToRecord);
                    }
                    mapPolyToCountOfLocations.put(omGraphicAt, valToRecord);
                    //set outline color to match that of the layer
                    omGraphicAt.setLinePaint(wrapperLayer.getOutlineColor());

                }
            }

        }
        if (layerCount == 0) {
            String message = "<html>No shape files were detected.  Please load in one to use this feature.";
            JOptionPane.showMessageDialog(this.gisFrame, message, "No Shape Files", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        for (Entry<OMGraphic, Float> entry : mapPolyToCountOfLocations.entrySet()) {
            Color generatedColor;

            if (customGenerator == null) {
                generatedColor = generatePolyColor(startColor, stopColor, entry.getValue(), val, maxVal);
            } else {
                customGenerator.setRange(val, maxVal);
                generatedColor = customGenerator.generateColor(entry.getValue());
            }
            entry.getKey().setFillPaint(generatedColor);
        }
        if (customGenerator != null) {
            //use the universal legend
            UniversalLegend.UniversalLegendCard card = UniversalLegend.generateCard(customGenerator, "Color by Node Count");
            UniversalLegend.getUniversalLegend(this.gisController).setCard(card, ViewProperty.NODE_COLOR);
            this.gisController.startupUniversalLegend();
        }
        repaintMap();
    }

    @Override
    protected void removeGISLayerImpl(OMGraphicHandlerLayer layer) {
        // Removes the layer from the layer handler only. gisLayerList is left to the caller.
        layerHandler.removeLayer(layer);
        
    }

    @Override
    public void showGISLayer(GISFileLayer layer) {
        //first check to see if the OMGraphicHandlerLayer is loaded already
        OMGraphicHandlerLayer gisLayer = gisLayerList.get(layer);
        if (gisLayer == null) {
            //needs to be loaded, so call add
            addGISLayer(layer);
            gisLayer = gisLayerList.get(layer);
        } else {
            if (gisLayer.getList() != null) {
            }
        }
        if (gisLayer != null) {
            gisLayer.setVisible(true);
        }
        mapBean.repaint();

    }

    @Override
    public void updateLayer(GISFileLayer layer) {
        // Loads the layer on demand like showGISLayer, and returns quietly if loading still leaves
        // no entry.
        OMGraphicHandlerLayer gisLayer = gisLayerList.get(layer);
        if (gisLayer == null) {
            //needs to be loaded, so call add
            addGISLayer(layer);
            gisLayer = gisLayerList.get(layer);
            if (gisLayer == null) {
                return;
            }
        }

        //if shapefileLayer, just reset the line and fill paint
        if (gisLayer instanceof ShapeLayer) {
            // Shapefile layers take their colors from drawing attributes, so setting them there
            // recolors the whole layer at once.
            ShapeLayer shpLayer = (ShapeLayer) gisLayer;
            shpLayer.getDrawingAttributes().setFillPaint(layer.getFillColor());
            shpLayer.getDrawingAttributes().setLinePaint(layer.getOutlineColor());
        } else {
            if (gisLayer.getList() != null) {
                //otherwise recolor each graphic of the layer
                for (Iterator it = gisLayer.getList().iterator(); it.hasNext();) {
                    OMGraphic g = (OMGraphic) it.next();
                    g.setFillPaint(layer.getFillColor());
                    g.setLinePaint(layer.getOutlineColor());

                }

            }
        }
        // Prepares the layer again so its graphics regenerate with the new paints, then refreshes
        // the whole map.
        gisLayer.doPrepare();
        gisLayer.repaint();

        repaintMap();
        mapBean.repaint();
        // Setting the bean's own projection again makes it push that projection to its layers once
        // more before the final repaint.
        mapBean.setProjection(mapBean.getProjection());
        mapBean.repaint();

    }

    @Override
    public void hideGISLayer(GISFileLayer layer) {
        //first check to see if the OMGraphicHandlerLayer is loaded already
        OMGraphicHandlerLayer gisLayer = gisLayerList.get(layer);
        // Layers that were never loaded have nothing to hide, so the call does nothing.
        if (gisLayer == null) {
            return;
        }

        gisLayer.setVisible(false);
        mapBean.repaint();
    }

    @Override
    public Collection<GISFileLayer> getGISLayers() {
        return gisLayerList.keySet();
    }

    @Override
    public Collection<GISFileLayer> getVisibleGISLayers() {
        // Builds a new list from the layers whose loaded counterpart is visible. Every key is
        // expected to have a non-null entry in gisLayerList.
        ArrayList<GISFileLayer> visibleLayers = new ArrayList<GISFileLayer>();
        for (GISFileLayer layer : getGISLayers()) {
            if (gisLayerList.get(layer).isVisible()) {
                visibleLayers.add(layer);
            }
        }

        return visibleLayers;
    }

    @Override
    protected OMGraphicHandlerLayer createGISLayer(GISFileLayer layer) {
        OMGraphicHandlerLayer OMGHL = null;
        if (layer.type == GISFileLayer.GISLayerType.ESRI_SHAPEFILE) {
            OMGHL = createESRILayer(layer.file);
        } else if (layer.type == GISFileLayer.GISLayerType.SHAPEFILE_OPENMAP) {
            OMGHL = createOpenmapSHPLayer(layer.file);
        } else if (layer.type == GISFileLayer.GISLayerType.SHAPEFILE_GEOTOOLS) {
            try {
                OMGHL = createGeotoolsSHPLayer(layer.file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (layer.type == GISFileLayer.GISLayerType.E00) {
            OMGHL = createE00Layer(layer.file);
        } else if (layer.type == GISFileLayer.GISLayerType.PNG) {
            OMGHL = createPNGLayer(layer.file);
        } else {
            throw new UnsupportedOperationException(layer.type.toString());
        }
        return OMGHL;
    }

    public OMGraphicHandlerLayer createOpenmapSHPLayer(String file) {
        return UtilityLayerGenerator.getSHPLayer(file);
    }

    public OMGraphicHandlerLayer createESRILayer(String file) {
        // An ESRI file with no graphic list, or an empty one, yields null so callers treat it as
        // not loaded.
        EsriLayer layer = UtilityLayerGenerator.getESRILayer(file);
        if (layer.getList() == null) {
            return null;
        }
        if (layer.getList().size() > 0) {
            return layer;
        }
        return null;
    }

    public OMGraphicHandlerLayer createGeotoolsSHPLayer(String file) throws Exception {
        // Turns the path into a file URL, reads the shapefile into an OMGraphicList and wraps it
        // in a plain graphic layer. Read errors propagate to createGISLayer.
        URL url = new File(file).toURL();
        OMGraphicList list = GraphicsUtilities.createOMGraphListFromShapefile(url);

        return createOMGraphicLayer(list);
    }

    public OMGraphicHandlerLayer createOMGraphicLayer(OMGraphicList list) {
        // Wraps an existing graphic list in a new OMGraphicHandlerLayer without copying its
        // graphics.
        OMGraphicHandlerLayer OMGHL = new OMGraphicHandlerLayer();
        OMGHL.setList(list);

        return OMGHL;
    }

    public OMGraphicHandlerLayer createE00Layer(String file) {
        return UtilityLayerGenerator.getE00Layer(file);
    }

    public OMGraphicHandlerLayer createPNGLayer(String file) {
        CSVTiledImagePlugIn layer = UtilityLayerGenerator.getPNGLayer(file);
        // The plugin is added through the map handler. On success the last entry in the layer
        // handler is taken as the layer built for it and cast to OMGraphicHandlerLayer. A failed
        // add prints a message and returns null.
        if (!mapHandler.add(layer)) {
            System.out.println("failed to add PNG layer");
            return null;
        }
        return (OMGraphicHandlerLayer) layerHandler.getLayers()[layerHandler.getLayers().length-1];
        
    }
    public Layer addCSVLayer(edu.cmu.casos.gis.layers.CSVLayer layer){
        // Label visibility for the new CSV layer comes from the "showEdges" checkbox.
        boolean showLabels = gisFrame.getMenuManager().getMenuCheckBox("showEdges").isSelected();

        Object[] mapLayers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer").toArray();
        for (int i = 0; i < mapLayers.length; ++i) {
            Layer curLayer = (Layer) mapLayers[i];
            // A layer whose name equals the CSV file path is reused and made visible, and the
            // method returns null in that case, so null means "already present", not failure.
            if (curLayer.getName() != null && curLayer.getName().equals(layer.filepath)) {
                curLayer.setVisible(true);
                mapBean.repaint();
                return null;
            }

        }
        //otherwise, add to map panel
        Layer l = UtilityLayerGenerator.getCSVLayer(showLabels, layer);
        mapPanel.getMapHandler().add(l);
        mapBean.repaint();
        // Stores the new map layer back into the CSVLayer so it can be found later; this happens
        // only on the create path.
        layer.layer = l;
        return l;
    }

    @Override
    public void setShowLabels(boolean showLabels) {
        // Label state lives in the controller; the bean is repainted so layers redraw with it.
        gisController.setShowLabels(showLabels);
        mapBean.repaint();
    }

    @Override
    public Point2D getCoordinates(Point point) {
        // Converts a screen pixel into a map coordinate through the current projection's inverse.
        return mapBean.getProjection().inverse(point);
    }

    @Override
    public JComponent getMapComponent() {
        return mapBean;
    }

    @Override
    public String getMenuBarDescriptionFile() {
        return GISConstants.MENU_FILE;
    }

    @Override
    public void repaintMap() {
        mapBean.setIgnoreRepaint(true);

        // The network layer can be null after dispose, so it is checked before preparing.
        if (DNALayer != null) {
            DNALayer.doPrepare();
        }

        mapBean.setCenter(mapBean.getCenter());
        mapBean.setScale(mapBean.getScale());
        mapBean.setIgnoreRepaint(false);

        mapBean.repaint();
    }

    @Override
    public Nodeset createNodesetFromGISLayer(OMGraphicHandlerLayer layer, String name) {
        gisController.getMetaNetwork();
        Nodeset nodeset = new Nodeset(name, NodesetType.Location);
        OMGraphicList list = layer.getList();

        for (int i = 0; i < list.size(); i++) {
            createNodeFromOMGraphic(nodeset, list.getOMGraphicAt(i));
        }

        return nodeset;
    }

    protected void createNodeFromOMGraphic(Nodeset nodeset, OMGraphic omgraphic) {
        // Node ids are the nodeset size before creation, so nodes are named "0", "1" and so on in
        // visit order. No node is made for an EsriPolygonList itself; each of its members gets its
        // own node through the recursion below.
        OrgNode node = (omgraphic instanceof EsriPolygonList) ? null : nodeset.createNode("" + nodeset.size());

        if (omgraphic instanceof OMPoint) {
            OMPoint xy = (OMPoint) omgraphic;

            // Point coordinates are stored as decimal strings in numeric "latitude" and
            // "longitude" properties.
            node.addProperty("latitude", IPropertyIdentity.Type.NUMBER, "" + xy.getLat());
            node.addProperty("longitude", IPropertyIdentity.Type.NUMBER, "" + xy.getLon());
        } else if (omgraphic instanceof OMPoly) {
            double[] latLonArray = ((OMPoly) omgraphic).getLatLonArray();

            // The array alternates latitude and longitude in radians and is converted to degrees.
            // A triangle with six values makes three "latitude" and three "longitude" addProperty
            // calls on the same node.
            for (int i = 0; i < latLonArray.length; i += 2) {
                node.addProperty("latitude", IPropertyIdentity.Type.NUMBER, "" + Math.toDegrees(latLonArray[i]));
                node.addProperty("longitude", IPropertyIdentity.Type.NUMBER, "" + Math.toDegrees(latLonArray[i + 1]));
            }
        } else if (omgraphic instanceof EsriPolygonList) {
            EsriPolygonList list = (EsriPolygonList) omgraphic;

            for (int i = 0; i < list.size(); i++) {
                createNodeFromOMGraphic(nodeset, list.getOMGraphicAt(i));
            }
        } else {
            // Any other graphic type still has its node created above, with no coordinate
            // properties, and is only reported on the error stream.
            System.err.println("Can't process OMGraphic: " + omgraphic);
        }
    }

    public void moveSelectedLayerForwardMenu() {
    }

    public void moveSelectedLayerBackwardMenu() {
    }

    public void moveSelectedLayerToFrontMenu() {
    }

    public void moveSelectedLayerToBackMenu() {
    }

    public void addAsAttributeMenu() {
    }

    @Override
    public GISMouseListener.GISMouseMode getMouseMode() {
        // Mouse mode is owned by the controller, and this manager only forwards it.
        return this.gisController.getMouseMode();
    }

    @Override
    public GISController getGISController() {
        return this.gisController;
    }

    @Override
    public Map<String, String> getMapManagerOptions() {
        // Returns the option table built when the object is created, mapping each option key to
        // the text shown for it.
        return this.MAP_OPTIONS;
    }

    public AbstractNetworkLayer getDNALayer() {
        return DNALayer;
    }

    /**
     * Map option keys with their descriptions. It is called from a field initializer, so it must
     * not rely on state set in the constructor.
     */
    private Map<String, String> createMapOptions() {
        Map<String, String> temp = new HashMap<String, String>();
        temp.put("setAsDefaultMap", "Save the current layers as the default");
        temp.put("saveLayersToFile", "Save the current layers to a file");
        return temp;
    }
}
