/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.proj;
import com.bbn.openmap.proj.coords.LatLonPoint;
import java.awt.geom.Point2D;
/** Plain equirectangular projection: scale is degrees per 1000 pixels times 1e-6 as the callers use it. */
public class Proj implements Projection {
    protected double ctrLat, ctrLon; protected float scale = 2.0E8f; protected int width = 640, height = 480;
    /**
     * In this stub pixels per degree fall linearly with scale (2.0E8 gives 5), unlike OpenMap,
     * which reads scale as a 1:scale map ratio.
     */
    private double ppd() { return 1.0E8 / scale * 10; }
    public Point2D forward(double lat, double lon) { return new Point2D.Double(width / 2.0 + (lon - ctrLon) * ppd(), height / 2.0 - (lat - ctrLat) * ppd()); }
    @SuppressWarnings("unchecked")
    public <T extends Point2D> T inverse(double x, double y) { return (T) new LatLonPoint.Double(ctrLat - (y - height / 2.0) / ppd(), ctrLon + (x - width / 2.0) / ppd()); }
    public <T extends Point2D> T inverse(Point2D point) { return inverse(point.getX(), point.getY()); }
    public Projection makeClone() { Proj p = new Proj(); p.ctrLat = ctrLat; p.ctrLon = ctrLon; p.scale = scale; p.width = width; p.height = height; return p; }
    public float getScale() { return scale; }
    public void setScale(float s) { scale = s; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void setWidth(int w) { width = w; }
    public void setHeight(int h) { height = h; }
    public void setCenter(double lat, double lon) { ctrLat = lat; ctrLon = lon; }
    public Point2D getCenter() { return new LatLonPoint.Double(ctrLat, ctrLon); }
    public <T extends Point2D> T getUpperLeft() { return inverse(0, 0); }
    public <T extends Point2D> T getLowerRight() { return inverse(width, height); }
}
