/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.Proj;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
/** Draws the layers of the layer handler it shares a MapHandler with, the first layer on top. */
public class MapBean extends javax.swing.JComponent {
    private Projection projection = new Proj();
    LayerHandler layerHandler;
    public MapBean() { setBackground(Color.white); setOpaque(true); }
    public Projection getProjection() { return projection; }
    public void setProjection(Projection p) { projection = p; repaint(); }
    public void setCenter(double lat, double lon) { ((Proj) projection).setCenter(lat, lon); repaint(); }
    /** x is the longitude, y the latitude. */
    public void setCenter(Point2D p) { setCenter(p.getY(), p.getX()); }
    public LatLonPoint getCenter() { Point2D c = projection.getCenter(); return new LatLonPoint((float) c.getY(), (float) c.getX()); }
    public Point2D getCoordinates(MouseEvent e) { return projection.inverse(e.getX(), e.getY()); }
    public void setScale(float scale) { ((Proj) projection).setScale(scale); repaint(); }
    public float getScale() { return projection.getScale(); }
    public void setBackgroundColor(Color c) { setBackground(c); repaint(); }
    public void dispose() { layerHandler = null; }
    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        ((Proj) projection).setWidth(getWidth());
        ((Proj) projection).setHeight(getHeight());
        if (layerHandler == null) return;
        Layer[] layers = layerHandler.getMapLayers();
        for (int i = layers.length - 1; i >= 0; i--) {
            layers[i].mapBean = this;
            if (layers[i].isVisible()) layers[i].renderDataForProjection(projection, g.create());
        }
    }
}
