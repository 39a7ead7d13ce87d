/*
 * Draws a location network on a World Wind globe. Each location gets a one-pixel coloured icon, a
 * text annotation and an outline of its convex hull, and each edge gets a terrain-following line
 * between the two location centres. prepareLayer rebuilds every renderable from the model.
 * UpdateRenderables then restyles them from the controller's settings and re-adds them to the
 * layer. Network events trigger a full rebuild, while UI and view-cache changes only restyle. When
 * the configuration is Cartesian, centres are first rescaled into a small degree range based on
 * the extents.
 */
package edu.cmu.casos.gis.wwj;

import com.vividsolutions.jts.geom.Coordinate;

import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.UIEvent;
import edu.cmu.casos.gis.UIListener;
import edu.cmu.casos.gis.model.LocationNetwork;
import edu.cmu.casos.gis.model.LocationNetworkEvent;
import edu.cmu.casos.gis.model.LocationNetworkListener;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.gis.model.MetaLocationEdge;
import edu.cmu.casos.gis.util.GISConfiguration;

import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.AnnotationAttributes;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.GlobeAnnotation;
import gov.nasa.worldwind.render.IconRenderer;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Polyline;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.render.SurfacePolyline;
import gov.nasa.worldwind.render.UserFacingIcon;
import gov.nasa.worldwind.render.WWIcon;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WWJNetworkLayer extends RenderableLayer
        implements LocationNetworkListener, UIListener, ChangeListener {

    /**
     * Source of display settings (labels, edges, font size, edge widths); it is also read while
     * building the layer.
     */
    private final GISController gisController;
    private final LocationNetwork locationNetwork;
    private final WorldWindowGLCanvas wwd;
    private IconRenderer iconRenderer = new IconRenderer();
    /**
     * Inputs of the last successful prepareLayer; UpdateRenderables walks these lists, so they
     * must stay in step with networkRenderables.
     */
    private ArrayList<MetaLocation> lastLocations;
    private ArrayList<MetaLocationEdge> lastEdges;

    // max/min extents of locations
    private float maxLat = Float.MIN_VALUE, minLat = Float.MAX_VALUE;
    /**
     * Extents and scalar are written by resetMinMaxLatLon and read by convertCoordinates, so the
     * reset must run before any conversion.
     */
    private float maxLon = Float.MIN_VALUE, minLon = Float.MAX_VALUE;
    // Cartesian scalar for translation from cartesian to geospatial (lat/lon)
    private float scalar = 0;

    /**
     * Registers for network changes before the first build, and only registers for UI and
     * view-cache changes after it, so the restyle callbacks find a prepared layer.
     */
    public WWJNetworkLayer(WorldWindowGLCanvas wwd, GISController gisController) {
        this.wwd = wwd;
        this.gisController = gisController;
        locationNetwork = gisController.getLocationNetwork();

        locationNetwork.addNetworkChangeListener(this);

        prepareLayer(locationNetwork);

        gisController.addUIChangeListener(this);

        gisController.getViewModelCache().addChangeListener(this);
    }

    private void prepareLayer(LocationNetwork locationNetwork) {
        prepareLayer(locationNetwork.getLocations(), locationNetwork.getLocationLinks());
        System.out.println("preparing layer");
    }

    /**
     * Null lists leave the previous renderables in place. Otherwise it recomputes extents, builds
     * icons, labels and edge lines into fresh maps, and finishes with UpdateRenderables.
     */
    private void prepareLayer(ArrayList<MetaLocation> locations,
                              ArrayList<MetaLocationEdge> edges) {
        if (locations == null || edges == null) {
            return;
        }

        // With 26 or more locations, labels are switched off on the controller itself, so the
        // setting persists after later rebuilds.
        if (locations.size() > 25) {
            gisController.setShowLabels(false);
        }

        lastLocations = locations;
        lastEdges = edges;

        // Build, or rebuild, the renderables from the location points.
        Map<MetaLocation, WWIcon> nodes = new HashMap<MetaLocation, WWIcon>(locations.size());
        Map<MetaLocation, Renderable> nodeLabels = new HashMap<MetaLocation, Renderable>(locations.size());

        this.resetMinMaxLatLon(locations);

        for (MetaLocation location : locations) {
            float[] coords = location.getCenter();
            // Converts in place. In geographic mode the array is left unchanged; coords[0] is
            // x/longitude and coords[1] is y/latitude, hence the swapped order in
            // Position.fromDegrees.
            this.convertCoordinates(coords);
            GlobeAnnotation nodeLabel = new GlobeAnnotation(location.getLabel(),
                    Position.fromDegrees(coords[1], coords[0], 0.0d));

            if (location == null) {
                System.out.println("Y is new annotation null");
            }

            nodeLabels.put(location, nodeLabel);

            // The icon image is a single pixel in the location colour brightened twice; setSize in
            // UpdateRenderables stretches it to the displayed size.
            BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, location.getColor().brighter().brighter().getRGB());

            UserFacingIcon nodeIcon = new UserFacingIcon(image,
                    Position.fromDegrees(coords[1], coords[0], 0.0));

            nodes.put(location, nodeIcon);
        }

        // Add an edge for all the location pairs.
        Map<MetaLocationEdge, Renderable> edgeLines = new HashMap<MetaLocationEdge, Renderable>(locations.size());
        // Both endpoint centres are converted with the same extents and scalar as the nodes, so
        // each line meets its icons.
        for (MetaLocationEdge edge : edges) {
            float[] srcCoords = edge.getSource().getCenter();
            float[] tgtCoords = edge.getTarget().getCenter();

            this.convertCoordinates(srcCoords);
            this.convertCoordinates(tgtCoords);

            ArrayList<Position> positions = new ArrayList<Position>(2);
            positions.add(Position.fromDegrees(srcCoords[1], srcCoords[0], 0.0));
            positions.add(Position.fromDegrees(tgtCoords[1], tgtCoords[0], 0.0));

            Polyline ring =  new Polyline(positions);

            ring.setFollowTerrain(true);
            // Width comes from the controller per edge and is recomputed on each update, so this
            // value only holds until UpdateRenderables runs.
            ring.setLineWidth(gisController.getScaledEdgeWidth(edge));
            // GL_NICEST
            ring.setAntiAliasHint(4354);
            ring.setColor(edge.getSource().getColor());

            edgeLines.put(edge, ring);
        }
        // Swapping in a new holder replaces all old icons, labels and lines at once; doRender and
        // UpdateRenderables read only this field.
        networkRenderables = new NetworkRenderables(nodes, edgeLines, nodeLabels);
        System.out.println("layer prepared: " + nodes.size() + " nodes, " + edgeLines.size() + " edges");

        UpdateRenderables();
    }

    /**
     * Update all renderables for the nodes, edges and labels.
     */
    public void UpdateRenderables() {

        // Does nothing until prepareLayer has succeeded. Otherwise it clears the layer and re-adds
        // hull outlines, labels and edge lines according to the current settings. Icons are never
        // added here; doRender draws them.
        if (lastLocations == null || lastEdges == null || networkRenderables == null) {
            return;
        }

        this.removeAllRenderables();

        int i = 0;
        HashSet<Renderable> nodeSet = new HashSet<Renderable>();
        for (MetaLocation location : lastLocations) {
            WWIcon nodeIcon = networkRenderables.nodes.get(location);

            // draw outline of node
            // create the shape locations from the convex hull
            Coordinate[] coords = location.getConvexHull().getCoordinates();
            ArrayList<LatLon> latlons = new ArrayList<LatLon>(coords.length);

            for (i = 0; i < coords.length; ++i) {
                // Hull vertices go straight into LatLon with y as latitude and x as longitude,
                // without convertCoordinates.
                latlons.add(LatLon.fromDegrees((float) coords[i].y, (float) coords[i].x));
            }

            ShapeAttributes shapeAttr = new BasicShapeAttributes();

            shapeAttr.setOutlineWidth(3.0);
            shapeAttr
                    .setOutlineMaterial(new Material(location.getColor().brighter().brighter()));

            Renderable shape = new SurfacePolyline( shapeAttr, latlons);
            this.addRenderable(shape);

            // update the node icon colors and size
            BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, location.getColor().brighter().brighter().getRGB());

            // A location missing from the node map (for example, one added after the last rebuild)
            // gets an outline but no icon update.
            if (nodeIcon != null) {
                nodeIcon.setImageSource(image);
                // The size is the truncated viewable size plus 3 pixels: a viewable size of 5.7
                // gives (int)5.7 + 3 = 8, so an 8×8 icon.
                int iSize = (int)location.getViewableSize() + 3;
                nodeIcon.setSize(new Dimension(iSize, iSize));
            }

            // update the labels
            if (gisController.getShowLabels()) {
                GlobeAnnotation nodeLabel = (GlobeAnnotation) networkRenderables.nodeLabels.get(location);

                if (nodeLabel != null) {
                    AnnotationAttributes attr = nodeLabel.getAttributes();
                    attr.getFont();

                    // The font size is set on the shared attributes and written back, so the next
                    // render uses the controller's current font size.
                    attr.setFont(attr.getFont().deriveFont((float) gisController.getFontSize()));
                    nodeLabel.setAttributes(attr);

                    this.addRenderables(networkRenderables.nodeLabels.values());
                }
            }
        }

        // update the edge lines
        if (gisController.getShowEdges()) {
            for (MetaLocationEdge edge : lastEdges) {

                Renderable edgeObj = networkRenderables.edges.get(edge);
                if (edgeObj != null && edgeObj instanceof Polyline) {
                    ((Polyline)edgeObj).setLineWidth(gisController.getScaledEdgeWidth(edge));
                }
            }
            // Lines are added only when edges are shown; otherwise the clear at the start of the
            // method leaves them off the globe.
            this.addRenderables(networkRenderables.edges.values());

        }

        if (gisController.getShowLabels()) {
        }
    }

    /**
     * Uses configured Cartesian extents when both Cartesian mode and an extent are set, and
     * otherwise scans location centres. The scalar is 1 over the larger of the two ranges, so the
     * larger axis maps onto 0..1.
     */
    protected void resetMinMaxLatLon(ArrayList<MetaLocation> locations) {

        maxLat = -Float.MAX_VALUE;
        minLat = Float.MAX_VALUE;
        maxLon = -Float.MAX_VALUE;
        minLon = Float.MAX_VALUE;

        GISConfiguration gisConfig = locationNetwork.getGISConfiguration();

        if (gisConfig != null && gisConfig.usesCartesianCoordinates() && gisConfig.getCartesianExtentSet()) {
            maxLat = (float)gisConfig.getCartesianMaxY();
            minLat = (float)gisConfig.getCartesianMinY();
            maxLon = (float)gisConfig.getCartesianMaxX();
            minLon = (float)gisConfig.getCartesianMinX();

        } else {

            for (MetaLocation location : locations) {
                float[] coords = location.getCenter();
                if (coords[1] > maxLat) {
                    maxLat = coords[1];
                }
                if (coords[1] < minLat) {
                    minLat = coords[1];
                }
                if (coords[0] > maxLon) {
                    maxLon = coords[0];
                }
                if (coords[0] < minLon) {
                    minLon = coords[0];
                }
            }
        }
        if ((maxLat-minLat) > (maxLon-minLon)) {
            // Example: latitude 0..10 and longitude 0..20 give a longitude range of 20, so scalar
            // = 0.05.
            scalar = 1 / (maxLat - minLat);
        } else {
            // A single location (both ranges 0) gives scalar 1. An empty list leaves both ranges
            // at -Float.MAX_VALUE - Float.MAX_VALUE, which is negative infinity, so this branch
            // also yields 1.
            scalar = (maxLon > minLon) ? 1 / (maxLon - minLon) : 1;
        }
        System.out.println("maxLat=" + maxLat + " minLat=" + minLat
                + " maxLon=" + maxLon + " minLon=" + minLon + " scalar=" + scalar);
    }

    /**
     * Shifts by the minimum extents and multiplies by scalar, only in Cartesian mode. With scalar
     * 0.05, minLon 0 and minLat 0, the point (10, 5) becomes (0.5, 0.25) degrees.
     */
    protected void convertCoordinates(float[] coords) {
        GISConfiguration gisConfig = locationNetwork.getGISConfiguration();
        if (gisConfig != null && gisConfig.usesCartesianCoordinates()) {

            coords[0] = scalar * (coords[0] - minLon);
            coords[1] = scalar * (coords[1] - minLat);

            System.out.println("X=" + coords[0] + " Y=" + coords[1] + "\n");
        }
    }

    /**
     * Icons go through a separate IconRenderer before the inherited pass draws the outlines,
     * labels and lines that UpdateRenderables added.
     */
    @Override
    protected void doRender(DrawContext dc) {

        if (networkRenderables == null) {
            return;
        }

        double visibleDelta = dc.getVisibleSector().getDeltaLatDegrees();
        double maxSize = visibleDelta * 500.0d;

        // Draw the node icons.
        iconRenderer.render(dc, networkRenderables.nodes.values());

        // Render the outlines, edges and labels held by this layer.
        super.doRender(dc);
    }

    // LocationNetwork Listener interface methods
    @Override
    public void networkChanged(LocationNetworkEvent event) {
        // A network change rebuilds every renderable and recomputes extents from the model carried
        // by the event.
        prepareLayer(event.getLocationNetwork());
    }

    // UIListener Interface Method
    @Override
    public void uiChanged(UIEvent event) {
        // UI and view-cache changes keep the geometry and only reapply colours, sizes, fonts and
        // visibility.
        UpdateRenderables();
    }

    // ChangeListener interface method
    @Override
    public void stateChanged(ChangeEvent event) {
        UpdateRenderables();
    }

    /**
     * Holds the renderables of one prepareLayer run. Nodes and labels are keyed by location, and
     * lines by edge.
     */
    class NetworkRenderables {
        // Renderables keyed by their location (nodes, labels) or by their edge.
        final Map<MetaLocation, WWIcon> nodes;
        final Map<MetaLocationEdge, Renderable> edges;
        final Map<MetaLocation, Renderable> nodeLabels;

        public NetworkRenderables(Map<MetaLocation, WWIcon> nodes,
                final Map<MetaLocationEdge, Renderable> edges,
                Map<MetaLocation, Renderable> nodeLabels) {
            // These are read-only views over the maps passed in, so the holder cannot be edited
            // through them.
            this.nodes = Collections.unmodifiableMap(nodes);
            this.edges = Collections.unmodifiableMap(edges);
            this.nodeLabels = Collections.unmodifiableMap(nodeLabels);
        }
    }
    NetworkRenderables networkRenderables;


}
