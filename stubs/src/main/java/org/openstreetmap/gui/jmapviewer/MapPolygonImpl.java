/* Stand-in for JMapViewer (org.openstreetmap.gui.jmapviewer, map tile viewer; not served): called members only; no tile server is reached, markers and polygons are drawn on a blank map. */
package org.openstreetmap.gui.jmapviewer;
import java.awt.*;
import java.util.Arrays;
import java.util.List;
import org.openstreetmap.gui.jmapviewer.interfaces.ICoordinate;
import org.openstreetmap.gui.jmapviewer.interfaces.MapPolygon;
public class MapPolygonImpl extends MapObjectImpl implements MapPolygon {
    private List<? extends ICoordinate> points;
    public MapPolygonImpl(ICoordinate... points) { this(null, null, points); }
    public MapPolygonImpl(List<? extends ICoordinate> points) { this(null, null, points); }
    public MapPolygonImpl(String name, List<? extends ICoordinate> points) { this(null, name, points); }
    public MapPolygonImpl(Layer layer, String name, ICoordinate... points) { this(layer, name, Arrays.asList(points)); }
    public MapPolygonImpl(Layer layer, String name, List<? extends ICoordinate> points) { this(layer, name, points, null); }
    public MapPolygonImpl(Layer layer, String name, List<? extends ICoordinate> points, Style style) { super(layer, name, style); this.points = points; }
    public List<? extends ICoordinate> getPoints() { return points; }
    public void paint(Graphics g, List<Point> points) {
        Polygon p = new Polygon(); for (Point pt : points) p.addPoint(pt.x, pt.y); paint(g, p);
    }
    public void paint(Graphics g, Polygon polygon) {
        Graphics2D g2 = (Graphics2D) g; g2.setColor(getBackColor()); g2.fillPolygon(polygon);
        g2.setColor(getColor()); g2.setStroke(getStroke()); g2.drawPolygon(polygon);
    }
}
