/* Stand-in for JMapViewer (org.openstreetmap.gui.jmapviewer, map tile viewer; not served): called members only; no tile server is reached, markers and polygons are drawn on a blank map. */
package org.openstreetmap.gui.jmapviewer;
import org.openstreetmap.gui.jmapviewer.interfaces.ICoordinate;
public class Coordinate implements ICoordinate {
    private double lat, lon;
    public Coordinate(double lat, double lon) { this.lat = lat; this.lon = lon; }
    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLon() { return lon; }
    public void setLon(double lon) { this.lon = lon; }
    public String toString() { return "Coordinate[" + lat + ", " + lon + "]"; }
}
