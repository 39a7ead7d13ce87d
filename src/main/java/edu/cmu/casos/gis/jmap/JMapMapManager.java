/*
 * Adapts the program's map-manager contract to a JMapViewer-based Swing viewer. createMapPanel
 * builds the viewer, attaches a mouse controller and picks a default tile source; until it runs,
 * the viewer field is null and methods that touch it throw NullPointerException. Shapefile layers
 * are built from GISFileLayer records, kept in a map under those records, and shown or hidden
 * through it. The coloring methods walk the same map, recolor visible shape layers from the
 * location network and post a legend. Image export renders the live viewer into an RGB buffer for
 * the clipboard or a PNG file, and the tile-source methods swap the map background.
 */
package edu.cmu.casos.gis.jmap;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.gis.AbstractGISFrame;
import edu.cmu.casos.gis.AbstractMapManager;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.dialogs.ColorPolyByAttributeDialog;
import edu.cmu.casos.gis.layers.GISFileLayer;
import edu.cmu.casos.gis.quickshape.ShapefileManager;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas.ImageSelection;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.visualizer.components.ColorGenerator;
import edu.cmu.casos.visualizer.dialogs.UniversalLegend;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import org.openstreetmap.gui.jmapviewer.Coordinate;
import org.openstreetmap.gui.jmapviewer.Layer;
import org.openstreetmap.gui.jmapviewer.tilesources.AbstractOsmTileSource;
import org.openstreetmap.gui.jmapviewer.tilesources.BingAerialTileSource;

public class JMapMapManager extends AbstractMapManager<Layer> {

    /**
     * Swing map component returned by getMapComponent; null until createMapPanel runs.
     */
    private JMapCustomViewer viewer;

    private JMapLayer jlayer;

    /**
     * Links each GISFileLayer record to the viewer layer built for it. It is filled only by
     * createGISLayer and read by show, hide and the coloring methods; a record with no entry is
     * ignored by show and hide.
     */
    private Map<GISFileLayer, Layer> layers = new HashMap<GISFileLayer, Layer>();
    /**
     * Built on the first call to getMapManagerOptions and reused afterwards.
     */
    private Map<String, String> mapOptions;

    public JMapMapManager(AbstractGISFrame mainFrame, GISController gisController) {
        super(mainFrame, gisController);
    }

    public JMapMapManager(AbstractMapManager<Layer> otherManager) {
        super(otherManager);
    }

    @Override
    public JComponent getMapComponent() {
        return viewer;
    }

    @Override
    public void gotoWorldView() {
    }


    @Override
    public void clipboardCopy() {
        // Renders the viewer at its current on-screen size and puts the picture on the system
        // clipboard, with no owner to notify when the clipboard content is replaced.
        ImageSelection imageSelection = new ImageSelection(generateImage(viewer.getWidth(), viewer.getHeight()));
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imageSelection, null);
    }

    @Override
    public void saveMapToPNG(String filename, double scale) throws IOException {
        File outputfile = new File(filename);
        // Writes the viewer as currently sized, so the PNG matches the on-screen pixel dimensions.
        ImageIO.write(generateImage(viewer.getWidth(), viewer.getHeight()), "png", outputfile);
    }

    /**
     * Paints the viewer into an opaque RGB buffer of the given size. A width or height of zero or
     * less makes the BufferedImage constructor throw IllegalArgumentException, as happens when the
     * viewer has not yet been laid out.
     */
    private BufferedImage generateImage(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        viewer.paint(image.getGraphics());
        return image;
    }

    @Override
    public void saveMapToPNG(String filename, int minDim, int maxDim) throws IOException {
        File outputfile = new File(filename);
        ImageIO.write(generateImage(viewer.getWidth(), viewer.getHeight()), "png", outputfile);
    }


    @Override
    public void saveMapToPNG(String filename, int minDim, int maxDim, float pixelsPerNode, double initialLon, double initialLat) throws IOException {
        File outputfile = new File(filename);

        // The viewer is resized to maxDim wide and minDim tall and fitted to the map elements.
        // Zoom controls are hidden so they do not appear in the export. Size, controls and node
        // size are restored afterwards.
        Dimension oldSize = viewer.getSize();
        // Caps node drawing at 5 for the export; the old cap is read first so the finally block
        // can put it back.
        int oldMaximumNodeSize = gisController.getViewModelCache().getMaximumNodeSize();
        gisController.setMaximumNodeSize(5);
        viewer.setSize(maxDim,minDim);
        viewer.setDisplayToFitMapElements(true, false, true);
        viewer.setZoomContolsVisible(false);
        BufferedImage image = new BufferedImage(maxDim, minDim, BufferedImage.TYPE_INT_RGB);
        viewer.paint(image.getGraphics());

        try {
            // Pauses the calling thread for three seconds between the first paint and the
            // rendering that is written out; an interrupt is only printed and the export
            // continues.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // After the resize the viewer reports maxDim by minDim, so with minDim 600 and maxDim
            // 1000 the PNG written here is 1000 pixels wide and 600 tall.
            ImageIO.write(generateImage(viewer.getWidth(), viewer.getHeight()), "png", outputfile);
        } finally {
            // Runs even if writing fails, so the viewer returns to its previous size, node cap and
            // visible zoom controls, then repaints at that size.
            viewer.setSize(oldSize);
            gisController.setMaximumNodeSize(oldMaximumNodeSize);
            viewer.setZoomContolsVisible(true);
            viewer.repaint();
        }

    }

    @Override
    public Point2D getCoordinates(Point clickLocation) {
        return null;
    }

    @Override
    public void setCenter(double[] coordinatePair) {
        // Element 0 is taken as longitude and element 1 as latitude, the same order getCenter
        // returns.
        setCenter(coordinatePair[0], coordinatePair[1]);
    }

    @Override
    public void setCenter(double x, double y) {
        // Coordinate takes latitude first, so x is longitude and y is latitude; setCenter(-79.9,
        // 40.4) centers on latitude 40.4, longitude -79.9 and keeps the current zoom.
        Coordinate coord = new Coordinate(y, x);
        viewer.setDisplayPosition(coord, viewer.getZoom());
    }

    @Override
    public double[] getCenter() {
        // Converts the middle pixel of the viewer to a geographic position; the returned array
        // holds longitude and then latitude.
        Coordinate coord = viewer.getPosition(viewer.getWidth() / 2, viewer.getHeight() / 2);
        double[] retVal = new double[2];
        retVal[0] = coord.getLon();
        retVal[1] = coord.getLat();
        return retVal;
    }

    @Override
    public void repaintMap() {
        viewer.repaint();
    }

    @Override
    public void showGISLayer(GISFileLayer targetLayer) {
        // Only layers registered by createGISLayer are found; an unknown record just triggers a
        // repaint.
        Layer internalLayer = layers.get(targetLayer);
        if (internalLayer != null) {
            internalLayer.setVisible(true);
        }
        repaintMap();
    }

    @Override
    public void hideGISLayer(GISFileLayer targetLayer) {
        Layer internalLayer = layers.get(targetLayer);
        if (internalLayer != null) {
            internalLayer.setVisible(false);
        }
        repaintMap();
    }

    @Override
    public void updateLayer(GISFileLayer value) {
        repaintMap();
    }

    @Override
    public void setZoom(double value) {
        // Viewer zoom levels are integers, so the fraction is dropped: 3.7 becomes zoom level 3.
        viewer.setZoom((int) value);
    }

    @Override
    public double getZoom() {
        return viewer.getZoom();
    }

    @Override
    public void setScale(double value) {
    }


    @Override
    protected void createMapPanel() {
        viewer = new JMapCustomViewer();
        viewer.setGISController(gisController);
        jlayer = new JMapLayer("Locations", gisController, viewer);
        
        // One controller object receives click, drag and wheel events, so it sees press, drag and
        // release in sequence for panning and box selection.
        JMapMouseController mc = new JMapMouseController(viewer, this);
        viewer.addMouseListener(mc);
        viewer.addMouseMotionListener(mc);
        viewer.addMouseWheelListener(mc);

        // Sets the default background tile source; the other tile-source methods replace it later.
        osmMapMenu();

    }

    private JMapShapeLayer createESRILayer(String filename){
    	// Reads the shapefile at the given path and turns it into a viewer layer bound to the
    	// controller and viewer.
    	ShapefileManager sfm = new ShapefileManager(filename);
    	JMapShapeLayer shapeLayer = sfm.generateLayer(gisController, viewer);
    	return shapeLayer;
    }

    @Override
    protected Layer createGISLayer(GISFileLayer layer) {
    	
    	Layer returnLayer=null;
    	
    	// Only ESRI shapefiles are supported. Any other type throws UnsupportedOperationException
    	// carrying the type name, and nothing is added to the layers map.
    	if(layer.type == GISFileLayer.GISLayerType.ESRI_SHAPEFILE){
    		JMapShapeLayer shapeLayer = createESRILayer(layer.file);	
    		// Links the shape layer back to its record before it is registered.
    		shapeLayer.setfileLayer(layer);
    		returnLayer = shapeLayer;
    	}
    	else{
    		throw new UnsupportedOperationException(layer.type.toString());
    	}

    	// Registration here is what lets showGISLayer, hideGISLayer and the coloring methods reach
    	// the layer later; a record equal to an existing key replaces that key's entry.
    	layers.put(layer, returnLayer);
        return returnLayer;
    }

    @Override
    protected void addGISLayerImpl(Layer newLayer) {
        // Hands the layer to the viewer and then hides it, so a newly added layer stays invisible
        // until showGISLayer is called.
        viewer.updateLayer(newLayer);
        newLayer.setVisible(false);
    }


    @Override
    protected void removeGISLayerImpl(Layer layerToDelete) {
        System.out.println("Remove Layer" + layerToDelete.toString());
    }

    @Override
    public Collection<GISFileLayer> getVisibleGISLayers() {
        return null;
    }

    @Override
    public Nodeset createNodesetFromGISLayer(Layer targetLayer, String resultName) {
        return null;
    }

    public void moveSelectedLayerForwardMenu() {
    }

    public void moveSelectedLayerBackwardMenu() {
    }

    public void moveSelectedLayerToFrontMenu() {
    }

    public void moveSelectedLayerToBackMenu() {
    }

    @Override
    public Map<String, String> getMapManagerOptions() {
        // Built once; later calls return the same map instance, so changes a caller makes to it
        // persist.
        if (this.mapOptions == null){
            this.mapOptions = createMapOptions();
        }
        return mapOptions;
    }


    private Map<String, String> createMapOptions() {
        // The TreeMap keeps keys in sorted order. Each key matches the start of a tile-source
        // method name in this class, for example "sToner" and sTonerMenu, and each value is a
        // display label.
        Map<String, String> retVal = new TreeMap<String, String>();
        retVal.put("osmMap", "WikiMedia");
        retVal.put("osmMapCycle", "OpenStreetMap Cycles");
        retVal.put("sWatercolor", "Stamen WaterColor");
        retVal.put("sToner", "Stamen Toner");
        retVal.put("sTerrain", "Stamen Terrain");
        retVal.put("thunderforest", "Thunderforest");

        return retVal;
    }

    public void thunderforestMenu() {
        // Anonymous AbstractOsmTileSource subclasses take a display name, a base tile address and
        // an identifier. getExtension is overridden so a query string follows the image type in
        // each tile request.
        viewer.setTileSource(
                new AbstractOsmTileSource("Thunderforest",
                        "http://a.tile.thunderforest.com/landscape/", "thunderforest") {
                    @Override
                    public String getExtension() {
                        return "png?apikey=YOUR_API_KEY";
                    }
                });
    }

    public void osmMapMenu() {
        // Installed by createMapPanel as the default. The empty body exists only because the
        // library class is abstract.
        viewer.setTileSource(
                new AbstractOsmTileSource("OpenStreetMap",
                        "https://maps.wikimedia.org/osm-intl", "osm") {
                    
                });
    }

    public void osmMapCycleMenu() {
        viewer.setTileSource(
                new AbstractOsmTileSource("OpenStreetMapCyles",
                        "http://tile.thunderforest.com/cycle", "osmc") {
                    @Override
                    public String getExtension() {
                        return "png?apikey=YOUR_API_KEY";
                    }
                });
    }

    public void bingAerialMenu() {
        // Uses the library's ready-made Bing aerial source instead of a custom subclass.
        viewer.setTileSource(new BingAerialTileSource());
    }

    public void sWatercolorMenu() {
        // The Stamen styles keep the library's default getExtension, unlike the Thunderforest
        // sources.
        viewer.setTileSource(
                new AbstractOsmTileSource("Watercolor",
                        "http://tile.stamen.com/watercolor", "watercolor") {
                });
    }

    public void sTerrainMenu() {
        viewer.setTileSource(
                new AbstractOsmTileSource("Terrain",
                        "http://tile.stamen.com/terrain", "terrain") {
                });
    }

    public void sTonerMenu() {
        viewer.setTileSource(
                new AbstractOsmTileSource("Toner",
                        "http://tile.stamen.com/toner", "toner") {
                });
    }

    public void colorLayerPolygonsByAttribute(String attribute, ColorPolyByAttributeDialog.MultipleAttributeHandler handler,
            ColorGenerator gen) {
        // Raw list of location nodes from the location network. Each visible shape layer
        // recomputes which of them it contains before coloring, so results reflect the current
        // locations.
        ArrayList nodes = gisController.getLocationNetwork()
                .getLocations();

        Iterator<Layer> iter = layers.values().iterator();
        while (iter.hasNext()) {
            Layer iLayer = iter.next();
            // Hidden layers keep their previous colors; only layers whose visible flag is set are
            // recolored.
            if (!iLayer.isVisible()) {
                continue;
            }

            // Only shape layers can be colored; other layer kinds in the map are passed over.
            if (iLayer instanceof JMapShapeLayer) {
                JMapShapeLayer shapeLayer = (JMapShapeLayer) iLayer;
                shapeLayer.computeContainedNodes(nodes);
                shapeLayer.runByAttribute(attribute, handler, gen);
            }
        }

        // With a null generator the polygons are still processed, but no legend card is built or
        // shown.
        if(gen != null){
            // The card title is the same fixed text for every coloring mode in this class.
            UniversalLegend.UniversalLegendCard c = UniversalLegend.generateCard(gen, "Color by Node Count");
            UniversalLegend.getUniversalLegend(gisController).setCard(c, ViewProperty.NODE_COLOR);
            gisController.startupUniversalLegend();
        }
        // Repaint comes last so the viewer shows the new polygon colors.
        repaintMap();
    }

    /**
     * Same walk as colorLayerPolygonsByAttribute, but each visible shape layer colors itself by
     * its external outgoing count.
     */
    public void colorLayerPolygonsByExternalOutCount(ColorGenerator gen) {
        ArrayList nodes = gisController.getLocationNetwork()
                .getLocations();

        Iterator<Layer> iter = layers.values().iterator();
        while (iter.hasNext()) {
            Layer iLayer = iter.next();
            if (!iLayer.isVisible()) {
                continue;
            }

            if (iLayer instanceof JMapShapeLayer) {
                JMapShapeLayer sLayer = (JMapShapeLayer) iLayer;
                sLayer.computeContainedNodes(nodes);
                sLayer.runByExternalOutCount(gen);
            }
        }
        if(gen != null){
            UniversalLegend.UniversalLegendCard c = UniversalLegend.generateCard(gen, "Color by Node Count");
            UniversalLegend.getUniversalLegend(gisController).setCard(c, ViewProperty.NODE_COLOR);
            gisController.startupUniversalLegend();
        }
        repaintMap();
    }
    
    /**
     * Same walk as the other coloring methods, with each visible shape layer coloring by combined
     * external outgoing and incoming counts.
     */
    public void colorLayerPolygonsByExternalOutAndInCount(ColorGenerator gen) {
        ArrayList nodes = gisController.getLocationNetwork()
                .getLocations();

        Iterator<Layer> iter = layers.values().iterator();
        while (iter.hasNext()) {
            Layer iLayer = iter.next();
            if (!iLayer.isVisible()) {
                continue;
            }

            if (iLayer instanceof JMapShapeLayer) {
                JMapShapeLayer sLayer = (JMapShapeLayer) iLayer;
                sLayer.computeContainedNodes(nodes);
                sLayer.runByExternalOutAndInCount(gen);
            }
        }
        if(gen != null){
            UniversalLegend.UniversalLegendCard c = UniversalLegend.generateCard(gen, "Color by Node Count");
            UniversalLegend.getUniversalLegend(gisController).setCard(c, ViewProperty.NODE_COLOR);
            gisController.startupUniversalLegend();
        }
        repaintMap();
    }

    /**
     * Same walk as the other coloring methods, with each visible shape layer coloring by link
     * retention.
     */
    public void colorLayerPolygonsByLinkRetention(ColorGenerator gen) {
        ArrayList nodes = gisController.getLocationNetwork()
                .getLocations();
        
        Iterator<Layer> iter = layers.values().iterator();
        while (iter.hasNext()) {
            Layer iLayer = iter.next();
            if (!iLayer.isVisible()) {
                continue;
            }

            if (iLayer instanceof JMapShapeLayer) {
                JMapShapeLayer sLayer = (JMapShapeLayer) iLayer;
                sLayer.computeContainedNodes(nodes);
                sLayer.runLinkRetention(gen);
            }
        }
        
        

        if(gen != null){
            UniversalLegend.UniversalLegendCard c = UniversalLegend.generateCard(gen, "Color by Node Count");
            UniversalLegend.getUniversalLegend(gisController).setCard(c, ViewProperty.NODE_COLOR);
            gisController.startupUniversalLegend();
        }
        repaintMap();

    }

    /**
     * Same walk as the other coloring methods, with each visible shape layer running its
     * no-external-links coloring.
     */
    public void colorLayerPolygonsWithNoExternalLinks(ColorGenerator gen) {
        ArrayList nodes = gisController.getLocationNetwork()
                .getLocations();
        
        Iterator<Layer> iter = layers.values().iterator();
        while (iter.hasNext()) {
            Layer iLayer = iter.next();
            if (!iLayer.isVisible()) {
                continue;
            }

            if (iLayer instanceof JMapShapeLayer) {
                JMapShapeLayer sLayer = (JMapShapeLayer) iLayer;
                sLayer.computeContainedNodes(nodes);
                sLayer.runWithNoExternalLinks(gen);
            }
        }
        
        

        if(gen != null){
            UniversalLegend.UniversalLegendCard c = UniversalLegend.generateCard(gen, "Color by Node Count");
            UniversalLegend.getUniversalLegend(gisController).setCard(c, ViewProperty.NODE_COLOR);
            gisController.startupUniversalLegend();
        }
        repaintMap();
    }

    /**
     * Same walk as the other coloring methods, with each visible shape layer coloring by internal
     * link count.
     */
    public void colorLayerPolygonsByInternalCount(ColorGenerator gen) {
        ArrayList nodes = gisController.getLocationNetwork()
                .getLocations();

        Iterator<Layer> iter = layers.values().iterator();
        while (iter.hasNext()) {
            Layer iLayer = iter.next();
            if (!iLayer.isVisible()) {
                continue;
            }

            if (iLayer instanceof JMapShapeLayer) {
                JMapShapeLayer sLayer = (JMapShapeLayer) iLayer;
                sLayer.computeContainedNodes(nodes);
                sLayer.runInternalLinkCount(gen);
            }
        }

        if(gen != null){
            UniversalLegend.UniversalLegendCard c = UniversalLegend.generateCard(gen, "Color by Node Count");
            UniversalLegend.getUniversalLegend(gisController).setCard(c, ViewProperty.NODE_COLOR);
            gisController.startupUniversalLegend();
        }
        repaintMap();
    }

    /**
     * Same walk as the other coloring methods, with each visible shape layer coloring by how many
     * location nodes it contains.
     */
    public void colorLayersByNodeCount(ColorGenerator gen) {
        ArrayList nodes = gisController.getLocationNetwork()
                .getLocations();

        Iterator<Layer> iter = layers.values().iterator();
        while (iter.hasNext()) {
            Layer iLayer = iter.next();
            if (!iLayer.isVisible()) {
                continue;
            }

            if (iLayer instanceof JMapShapeLayer) {
                JMapShapeLayer shapeLayer = (JMapShapeLayer) iLayer;
                shapeLayer.computeContainedNodes(nodes);
                shapeLayer.runNodeCount(gen);
            }
        }

        if(gen != null){
            UniversalLegend.UniversalLegendCard c = UniversalLegend.generateCard(gen, "Color by Node Count");
            UniversalLegend.getUniversalLegend(gisController).setCard(c, ViewProperty.NODE_COLOR);
            gisController.startupUniversalLegend();
        }
        repaintMap();
    }

	public String getBoundsAsString() {
		// Pixel (0,0) is the top-left corner and (width, height) the bottom-right, so the string
		// gives the northwest and southeast corners of what is currently on screen.
		Coordinate topLeft = viewer.getPosition(0,0);
		Coordinate bottomRight = viewer.getPosition(viewer.getWidth(), viewer.getHeight());
		
		String retVal = "NW-" + topLeft.toString() + ",SE-" + bottomRight.toString();
		
		return retVal;
	}

}
