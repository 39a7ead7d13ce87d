/* Stand-in for JMapViewer (org.openstreetmap.gui.jmapviewer, map tile viewer; not served): called members only; no tile server is reached, markers and polygons are drawn on a blank map. */
package org.openstreetmap.gui.jmapviewer;
import java.awt.*;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;
public class MapMarkerCircle extends MapObjectImpl implements MapMarker {
    private Coordinate coord; private double radius; private STYLE markerStyle;
    public MapMarkerCircle(Layer layer, String name, Coordinate coord, double radius, STYLE markerStyle, Style style) { super(layer, name, style); this.coord = coord; this.radius = radius; this.markerStyle = markerStyle; }
    public Coordinate getCoordinate() { return coord; }
    public double getLat() { return coord.getLat(); }
    public void setLat(double lat) { coord.setLat(lat); }
    public double getLon() { return coord.getLon(); }
    public void setLon(double lon) { coord.setLon(lon); }
    public double getRadius() { return radius; }
    public STYLE getMarkerStyle() { return markerStyle; }
    public void paint(Graphics g, Point position, int radius) {
        int d = radius * 2;
        g.setColor(getBackColor()); g.fillOval(position.x - radius, position.y - radius, d, d);
        g.setColor(getColor()); g.drawOval(position.x - radius, position.y - radius, d, d);
        paintText(g, position);
    }
}
