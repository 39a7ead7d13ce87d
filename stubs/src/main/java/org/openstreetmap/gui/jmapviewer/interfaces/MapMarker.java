/* Stand-in for JMapViewer (org.openstreetmap.gui.jmapviewer, map tile viewer; not served): called members only; no tile server is reached, markers and polygons are drawn on a blank map. */
package org.openstreetmap.gui.jmapviewer.interfaces;
import java.awt.Graphics;
import java.awt.Point;
import org.openstreetmap.gui.jmapviewer.Coordinate;
public interface MapMarker extends MapObject, ICoordinate {
    enum STYLE { FIXED, VARIABLE }
    Coordinate getCoordinate();
    double getLat();
    double getLon();
    double getRadius();
    STYLE getMarkerStyle();
    void paint(Graphics g, Point position, int radius);
}
