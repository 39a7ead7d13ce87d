/* Stand-in for JMapViewer (org.openstreetmap.gui.jmapviewer, map tile viewer; not served): called members only; no tile server is reached, markers and polygons are drawn on a blank map. */
package org.openstreetmap.gui.jmapviewer.interfaces;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.util.List;
public interface MapPolygon extends MapObject {
    List<? extends ICoordinate> getPoints();
    void paint(Graphics g, List<Point> points);
    void paint(Graphics g, Polygon polygon);
}
