/* Stand-in for JMapViewer (org.openstreetmap.gui.jmapviewer, map tile viewer; not served): called members only; no tile server is reached, markers and polygons are drawn on a blank map. */
package org.openstreetmap.gui.jmapviewer;
import java.awt.*;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JPanel;
import org.openstreetmap.gui.jmapviewer.interfaces.*;
/** Web-Mercator viewer without tiles: a blank map with its markers and polygons. */
public class JMapViewer extends JPanel {
    public static final int TILE_SIZE = 256, MAX_ZOOM = 22, MIN_ZOOM = 0;
    protected List<MapMarker> mapMarkerList = new ArrayList<MapMarker>();
    protected List<MapPolygon> mapPolygonList = new ArrayList<MapPolygon>();
    protected Point center = new Point(TILE_SIZE / 2, TILE_SIZE / 2);
    protected int zoom;
    protected TileSource tileSource;
    protected boolean zoomControlsVisible = true;
    public JMapViewer() { setBackground(new Color(170, 211, 223)); setPreferredSize(new Dimension(400, 400)); }
    private static double worldSize(int zoom) { return TILE_SIZE * Math.pow(2, zoom); }
    private static int lonToX(double lon, int zoom) { return (int) ((lon + 180) / 360 * worldSize(zoom)); }
    private static int latToY(double lat, int zoom) { double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat)))); return (int) ((0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize(zoom)); }
    private static double xToLon(int x, int zoom) { return x / worldSize(zoom) * 360 - 180; }
    private static double yToLat(int y, int zoom) { double n = Math.PI - 2 * Math.PI * y / worldSize(zoom); return Math.toDegrees(Math.atan(Math.sinh(n))); }
    public void setDisplayPosition(Coordinate coord, int zoom) { setDisplayPosition(new Point(getWidth() / 2, getHeight() / 2), coord, zoom); }
    public void setDisplayPosition(Point mapPoint, Coordinate coord, int zoom) { setDisplayPosition(mapPoint, lonToX(coord.getLon(), zoom), latToY(coord.getLat(), zoom), zoom); }
    public void setDisplayPosition(int x, int y, int zoom) { setDisplayPosition(new Point(getWidth() / 2, getHeight() / 2), x, y, zoom); }
    public void setDisplayPosition(Point mapPoint, int x, int y, int zoom) {
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        center = new Point(x - mapPoint.x + getWidth() / 2, y - mapPoint.y + getHeight() / 2);
        repaint();
    }
    /**
     * The rectangles flag is ignored in this stub, which keeps no rectangle list, whereas
     * JMapViewer also fits its map rectangles into view when that flag is set.
     */
    public void setDisplayToFitMapElements(boolean markers, boolean rectangles, boolean polygons) {
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180; int n = 0;
        List<ICoordinate> all = new ArrayList<ICoordinate>();
        if (markers) all.addAll(mapMarkerList);
        if (polygons) for (MapPolygon p : mapPolygonList) all.addAll(p.getPoints());
        for (ICoordinate c : all) { n++; minLat = Math.min(minLat, c.getLat()); maxLat = Math.max(maxLat, c.getLat()); minLon = Math.min(minLon, c.getLon()); maxLon = Math.max(maxLon, c.getLon()); }
        if (n == 0) return;
        int z = MAX_ZOOM, w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
        while (z > MIN_ZOOM && (lonToX(maxLon, z) - lonToX(minLon, z) > w || latToY(minLat, z) - latToY(maxLat, z) > h)) z--;
        setDisplayPosition(new Coordinate((minLat + maxLat) / 2, (minLon + maxLon) / 2), z);
    }
    public ICoordinate getPosition() { return getPosition(getWidth() / 2, getHeight() / 2); }
    public ICoordinate getPosition(Point p) { return getPosition(p.x, p.y); }
    public ICoordinate getPosition(int mapPointX, int mapPointY) {
        int x = center.x + mapPointX - getWidth() / 2, y = center.y + mapPointY - getHeight() / 2;
        return new Coordinate(yToLat(y, zoom), xToLon(x, zoom));
    }
    public Point getMapPosition(double lat, double lon, boolean checkOutside) {
        Point p = new Point(lonToX(lon, zoom) - center.x + getWidth() / 2, latToY(lat, zoom) - center.y + getHeight() / 2);
        return checkOutside && (p.x < 0 || p.y < 0 || p.x > getWidth() || p.y > getHeight()) ? null : p;
    }
    public Point getMapPosition(double lat, double lon) { return getMapPosition(lat, lon, true); }
    public Point getMapPosition(ICoordinate c) { return getMapPosition(c.getLat(), c.getLon(), true); }
    public Point getMapPosition(ICoordinate c, boolean checkOutside) { return getMapPosition(c.getLat(), c.getLon(), checkOutside); }
    public void moveMap(int x, int y) { center.x += x; center.y += y; repaint(); }
    public int getZoom() { return zoom; }
    public void setZoom(int zoom) { setZoom(zoom, new Point(getWidth() / 2, getHeight() / 2)); }
    public void setZoom(int zoom, Point mapPoint) {
        if (zoom < MIN_ZOOM || zoom > MAX_ZOOM || zoom == this.zoom) return;
        ICoordinate c = getPosition(mapPoint);
        setDisplayPosition(mapPoint, new Coordinate(c.getLat(), c.getLon()), zoom);
    }
    public void zoomIn() { setZoom(zoom + 1); }
    public void zoomIn(Point mapPoint) { setZoom(zoom + 1, mapPoint); }
    public void zoomOut() { setZoom(zoom - 1); }
    /**
     * Unlike JMapViewer, this stub neither checks the source's zoom range nor loads tiles from it;
     * it only stores the source and repaints.
     */
    public void setTileSource(TileSource tileSource) { this.tileSource = tileSource; repaint(); }
    public TileSource getTileSource() { return tileSource; }
    /**
     * This stub only stores the flag and draws no zoom slider or buttons, whereas JMapViewer shows
     * or hides its zoom controls here.
     */
    public void setZoomContolsVisible(boolean visible) { zoomControlsVisible = visible; }
    /** The blank map of this stand-in does not repeat sideways, wrapped or not. */
    public void setScrollWrapEnabled(boolean enabled) { }
    public List<MapMarker> getMapMarkerList() { return mapMarkerList; }
    public List<MapPolygon> getMapPolygonList() { return mapPolygonList; }
    public void addMapMarker(MapMarker m) { mapMarkerList.add(m); repaint(); }
    public void removeMapMarker(MapMarker m) { mapMarkerList.remove(m); repaint(); }
    public void removeAllMapMarkers() { mapMarkerList.clear(); repaint(); }
    public void addMapPolygon(MapPolygon p) { mapPolygonList.add(p); repaint(); }
    public void removeMapPolygon(MapPolygon p) { mapPolygonList.remove(p); repaint(); }
    public void removeAllMapPolygons() { mapPolygonList.clear(); repaint(); }
    /**
     * Only polygons and then markers are painted over the plain background, whereas JMapViewer
     * also paints map tiles and map rectangles.
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        for (MapPolygon poly : mapPolygonList) {
            if (!poly.isVisible()) continue;
            List<Point> pts = new ArrayList<Point>();
            for (ICoordinate c : poly.getPoints()) pts.add(getMapPosition(c, false));
            poly.paint(g, pts);
        }
        for (MapMarker m : mapMarkerList) {
            if (!m.isVisible()) continue;
            Point p = getMapPosition(m.getLat(), m.getLon(), true);
            if (p != null) m.paint(g, p, (int) m.getRadius());
        }
    }
}
