/* Stand-in for JMapViewer (org.openstreetmap.gui.jmapviewer, map tile viewer; not served): called members only; no tile server is reached, markers and polygons are drawn on a blank map. */
package org.openstreetmap.gui.jmapviewer;
import java.awt.Color;
public class MapMarkerDot extends MapMarkerCircle {
    public static final int DOT_RADIUS = 5;
    public MapMarkerDot(Coordinate coord) { this(null, null, coord); }
    public MapMarkerDot(double lat, double lon) { this(null, null, new Coordinate(lat, lon)); }
    public MapMarkerDot(String name, Coordinate coord) { this(null, name, coord); }
    public MapMarkerDot(Layer layer, Coordinate coord) { this(layer, null, coord); }
    public MapMarkerDot(Layer layer, String name, Coordinate coord) { super(layer, name, coord, DOT_RADIUS, STYLE.FIXED, new Style(Color.black, Color.yellow, new java.awt.BasicStroke(1), new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10))); }
    public MapMarkerDot(Layer layer, String name, double lat, double lon) { this(layer, name, new Coordinate(lat, lon)); }
}
