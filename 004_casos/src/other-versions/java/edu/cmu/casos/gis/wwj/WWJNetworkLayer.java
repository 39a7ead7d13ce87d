/*
 * Turns a location network into World Wind renderables: one icon and one globe annotation per
 * location, and one terrain-following polyline per edge. A network change rebuilds everything
 * through prepareLayer. UI changes and view-model cache changes only call UpdateRenderables, which
 * refreshes icon colors and sizes, label fonts and edge widths, and decides which labels and edges
 * sit in the layer's list. Cartesian data is normalized by resetMinMaxLatLon and then
 * convertCoordinates, which share the bound and scalar fields, so the bounds must be reset before
 * any center is converted. Icons are drawn by a separate IconRenderer in doRender, outside the
 * layer's list.
 */
package edu.cmu.casos.gis.wwj;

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
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.AnnotationAttributes;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.GlobeAnnotation;
import gov.nasa.worldwind.render.IconRenderer;
import gov.nasa.worldwind.render.Polyline;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.UserFacingIcon;
import gov.nasa.worldwind.render.WWIcon;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WWJNetworkLayer extends RenderableLayer implements LocationNetworkListener, UIListener, ChangeListener {
    private final WorldWindowGLCanvas wwd;
    private final GISController gisController;
    private final LocationNetwork locationNetwork;
    /**
     * Draws the node icons on every frame in doRender, because icons are kept out of the
     * renderable list.
     */
    private IconRenderer iconRenderer = new IconRenderer();
    /**
     * The location and edge lists from the last successful prepareLayer; UpdateRenderables walks
     * them to look up renderables by key.
     */
    private ArrayList<MetaLocation> lastLocations;
    private ArrayList<MetaLocationEdge> lastEdges;
    /**
     * Bounds and scalar are overwritten by resetMinMaxLatLon before any conversion, and
     * convertCoordinates reads them.
     */
    private float maxLat = Float.MIN_VALUE;
    private float minLat = Float.MAX_VALUE;
    private float maxLon = Float.MIN_VALUE;
    private float minLon = Float.MAX_VALUE;
    private float scalar = 0;

    public WWJNetworkLayer(final WorldWindowGLCanvas wwd, final GISController gisController) {
        this.wwd = wwd;
        this.gisController = gisController;
        this.locationNetwork = gisController.getLocationNetwork();
        // Registers for network changes before the first build, then builds with the current
        // network before adding the UI and cache listeners.
        locationNetwork.addNetworkChangeListener(this);
        prepareLayer(locationNetwork);
        gisController.addUIChangeListener(this);
        gisController.getViewModelCache().addChangeListener(this);
    }

    private void prepareLayer(final LocationNetwork locationNetwork) {
        prepareLayer(locationNetwork.getLocations(), locationNetwork.getLocationLinks());
        System.out.println("preparing layer");
    }

    private void prepareLayer(final ArrayList<MetaLocation> locations, final ArrayList<MetaLocationEdge> locationLinks) {
        // On a null list the method returns early, so the renderables from the previous build stay
        // in place.
        if ((locations == null) || (locationLinks == null)) {
            return;
        }

        // More than 25 locations switches labels off. Exactly 25 leaves the label setting
        // unchanged.
        if (locations.size() > 25) {
            gisController.setShowLabels(false);
        }

        this.lastLocations = locations;
        this.lastEdges = locationLinks;

        Map<MetaLocation, WWIcon> nodes = new HashMap<>(locations.size());
        Map<MetaLocation, Renderable> nodeLabels = new HashMap<>(locations.size());

        // Must run before the loop, because convertCoordinates reads minLon, minLat and scalar.
        resetMinMaxLatLon(locations);

        for (MetaLocation location : locations) {
            //Create a label
            float[] tuple = location.getCenter();
            // Converts the center in place. Index 0 is x or longitude and index 1 is y or
            // latitude, so Position.fromDegrees gets index 1 first, since it takes latitude first.
            convertCoordinates(tuple);
            GlobeAnnotation annotation = new GlobeAnnotation(location.getLabel(),
                    Position.fromDegrees(tuple[1], tuple[0], 0.0));
            if(location == null){
            	System.out.println("Y is new annotation null");
            }
      
            nodeLabels.put(location, annotation);

            // A one-pixel image in the location's color, brightened twice; UpdateRenderables sets
            // the icon's display size.
            BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, location.getColor().brighter().brighter().getRGB());
            nodes.put(location, new UserFacingIcon(image, Position.fromDegrees(tuple[1], tuple[0], 0.0)));
        }

        Map<MetaLocationEdge, Renderable> edges = new HashMap<>(locations.size());

        for (MetaLocationEdge link : locationLinks) {
            float[] startTuple = link.getSource().getCenter();
            float[] endTuple = link.getTarget().getCenter();
            convertCoordinates(startTuple);
            convertCoordinates(endTuple);

            ArrayList<Position> path = new ArrayList<>(2);
            path.add(Position.fromDegrees(startTuple[1], startTuple[0], 0.0));
            path.add(Position.fromDegrees(endTuple[1], endTuple[0], 0.0));
            Polyline pl = new Polyline(path);
            pl.setFollowTerrain(true);
            pl.setLineWidth(gisController.getScaledEdgeWidth(link));
            pl.setAntiAliasHint(Polyline.ANTIALIAS_NICEST);
            // Each edge takes the color of its source location.
            pl.setColor(link.getSource().getColor());

            edges.put(link, pl);
        }

        // Replaces the whole set of renderables. UpdateRenderables then applies the current label,
        // edge and size settings.
        this.networkRenderables = new NetworkRenderables(nodes, edges, nodeLabels);
        System.out.println("layer prepared: " + nodes.size() + " nodes, " + edges.size() + " edges");

        UpdateRenderables();
    }

    /**
     * Does nothing until prepareLayer has set lastLocations and networkRenderables. Icons are never
     * added to the layer list; doRender draws them.
     */
    public void UpdateRenderables() {
        if (networkRenderables == null) {
            return;
        }
        // The list is rebuilt from scratch on each call, so turning labels or edges off takes
        // effect here.
        removeAllRenderables();

        for (MetaLocation location : lastLocations) {
            WWIcon icon = networkRenderables.nodes.get(location);
            BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            // A fresh image is made on each call, so a changed location color shows up without a
            // rebuild.
            image.setRGB(0, 0, location.getColor().brighter().brighter().getRGB());
            if (icon != null) {
                icon.setImageSource(image);
                // Icon size is the viewable size cut to an integer plus 3; for example, 4.7 gives
                // 7 by 7.
                int size = ((int) location.getViewableSize()) + 3;
                icon.setSize(new Dimension(size, size));
            }

            if (gisController.getShowLabels()) {
                // The cast holds because prepareLayer stores a GlobeAnnotation for every location.
                // The font is derived from the current font at the controller's size.
                GlobeAnnotation label = (GlobeAnnotation) networkRenderables.nodeLabels.get(location);
                AnnotationAttributes attr = label.getAttributes();
                attr.getFont();
                attr.setFont(attr.getFont().deriveFont((float) gisController.getFontSize()));
                label.setAttributes(attr);
                addRenderables(networkRenderables.nodeLabels.values());
            }
        }

        if (gisController.getShowEdges()) {
            // Edge widths are rescaled in place, so width changes need no rebuild.
            for (MetaLocationEdge locationLink : lastEdges) {
                Renderable r = networkRenderables.edges.get(locationLink);
                if ((r != null) && (r instanceof Polyline)) {
                    ((Polyline) r).setLineWidth(gisController.getScaledEdgeWidth(locationLink));
                }
            }

            addRenderables(networkRenderables.edges.values());
        }

        if (gisController.getShowLabels()) {
        }
    }

    /**
     * Cartesian data with a configured extent uses that extent. Otherwise the bounding box of the
     * location centers is used. The scalar is 1 over the larger span, which fits that span to 0..1
     * and keeps the aspect ratio. For x 10..30 and y 0..5, the scalar is 0.05. Identical centers
     * give a zero span, and the scalar is then 0.
     */
    protected void resetMinMaxLatLon(ArrayList<MetaLocation> locations) {
        // Float.MIN_VALUE is the smallest positive float, so -Float.MAX_VALUE is the lowest
        // possible start for a maximum; the first center then sets all four bounds.
        this.maxLat = -Float.MAX_VALUE;
        this.minLat = Float.MAX_VALUE;
        this.maxLon = -Float.MAX_VALUE;
        this.minLon = Float.MAX_VALUE;

        GISConfiguration configuration = locationNetwork.getGISConfiguration();
        // The configured extent is used only when a configuration exists, uses Cartesian
        // coordinates and has its extent set.
        if ((configuration != null) && configuration.usesCartesianCoordinates() && configuration.getCartesianExtentSet()) {
            //use cartesian limits
            this.maxLat = (float) configuration.getCartesianMaxY();
            this.minLat = (float) configuration.getCartesianMinY();
            this.maxLon = (float) configuration.getCartesianMaxX();
            this.minLon = (float) configuration.getCartesianMinX();
        } else {
            //check coordinates
            for (MetaLocation location : locations) {
                float[] tuple = location.getCenter();
                if (tuple[1] > maxLat) {
                    maxLat = tuple[1];
                }

                if (tuple[1] < minLat) {
                    minLat = tuple[1];
                }

                if (tuple[0] > maxLon) {
                    maxLon = tuple[0];
                }

                if (tuple[0] < minLon) {
                    minLon = tuple[0];
                }
            }
        }
        // The larger span sets the scalar; equal spans use the x span.
        if((maxLat - minLat) > (maxLon - minLon)) {
            this.scalar = ((float) 1.0) / (maxLat - minLat);

        } else {
            this.scalar = ((float) 1.0) / (maxLon - minLon);
        }
        if (Float.isInfinite(scalar)) {
            this.scalar = 0;
        }

        System.out.println("maxLat=" + maxLat + " minLat=" + minLat
                + " maxLon=" + maxLon + " minLon=" + minLon + " scalar=" + scalar);
    }

    /**
     * Geographic data is left unchanged. Cartesian values become their offset from the minimum
     * times scalar; with minLon 10 and scalar 0.05, x 20 becomes 0.5.
     */
    protected void convertCoordinates(float[] coordinates) {
        GISConfiguration configuration = locationNetwork.getGISConfiguration();
        if ((configuration == null) || !configuration.usesCartesianCoordinates()) {
            return;
        }

        coordinates[0] = scalar * (coordinates[0] - minLon);
        coordinates[1] = scalar * (coordinates[1] - minLat);

        System.out.println("X=" + coordinates[0] + " Y=" + coordinates[1] + "\n");
    }

    /**
     * Holds the three maps from one build, wrapped read-only so they can only be replaced as a
     * whole.
     */
    class NetworkRenderables {
        final Map<MetaLocation, WWIcon> nodes;
        final Map<MetaLocationEdge, Renderable> edges;
        final Map<MetaLocation, Renderable> nodeLabels;

        public NetworkRenderables(final Map<MetaLocation, WWIcon> nodes,
                                  final Map<MetaLocationEdge, Renderable> edges,
                                  final Map<MetaLocation, Renderable> nodeLabels) {
            this.nodes = Collections.unmodifiableMap(nodes);
            this.edges = Collections.unmodifiableMap(edges);
            this.nodeLabels = Collections.unmodifiableMap(nodeLabels);
        }
    }

    /**
     * Null until the first successful prepareLayer; both UpdateRenderables and doRender check it.
     */
    NetworkRenderables networkRenderables;

    @Override
    protected void doRender(DrawContext dc) {
        if (networkRenderables == null) {
            return;
        }
        double zoomScale = dc.getVisibleSector().getDeltaLatDegrees() * 500;
        // Icons are drawn first; super.doRender then draws the labels and edges in the layer's
        // list on top of them.
        iconRenderer.render(dc, networkRenderables.nodes.values());

        super.doRender(dc);
    }

    @Override
    public void networkChanged(LocationNetworkEvent locationNetworkEvent) {
        // Rebuilds from the network carried by the event.
        prepareLayer(locationNetworkEvent.getLocationNetwork());
    }

    @Override
    public void uiChanged(UIEvent uiEvent) {
        //redraw
        UpdateRenderables();
    }

    /**
     * A view-model cache change only refreshes the existing renderables.
     */
    @Override
    public void stateChanged(ChangeEvent changeEvent) {
        //layer change

        UpdateRenderables();
    }
}
