/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.omGraphics;
import com.bbn.openmap.proj.Projection;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
public class OMPoint extends OMGraphic {
    public static final int DEFAULT_RADIUS = 2;
    protected double lat, lon; protected int radius = DEFAULT_RADIUS; protected boolean oval;
    public OMPoint() { }
    public OMPoint(double lat, double lon) { this.lat = lat; this.lon = lon; }
    public OMPoint(double lat, double lon, int radius) { this(lat, lon); this.radius = radius; }
    public double getLat() { return lat; }
    public double getLon() { return lon; }
    public void setLat(double lat) { this.lat = lat; }
    public void setLon(double lon) { this.lon = lon; }
    public int getRadius() { return radius; }
    public void setRadius(int r) { radius = r; }
    public void setOval(boolean o) { oval = o; }
    public boolean isOval() { return oval; }
    public boolean generate(Projection p) {
        if (p == null) return false;
        Point2D pt = p.forward(lat, lon);
        // This stub always builds a circle and ignores the oval flag, unlike OpenMap, which draws
        // a square unless setOval(true).
        shape = new Ellipse2D.Double(pt.getX() - radius, pt.getY() - radius, 2 * radius, 2 * radius);
        return true;
    }
    public static class Image extends OMPoint {
        protected java.awt.Image image; protected boolean useImage;
        public Image(double lat, double lon) { super(lat, lon); }
        public Image(double lat, double lon, java.awt.Image image) { super(lat, lon); this.image = image; }
        public void setImage(java.awt.Image image) { this.image = image; }
        public void setUseImage(boolean useImage) { this.useImage = useImage; }
        public void render(java.awt.Graphics g) {
            if (!useImage || image == null || shape == null) { super.render(g); return; }
            java.awt.Rectangle b = shape.getBounds();
            if (isVisible()) g.drawImage(image, (int) b.getCenterX() - image.getWidth(null) / 2, (int) b.getCenterY() - image.getHeight(null) / 2, null);
        }
    }
}
