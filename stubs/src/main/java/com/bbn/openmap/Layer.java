/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.ProjectionListener;
import com.bbn.openmap.proj.Projection;
import java.awt.Graphics;
/** A layer is drawn by the MapBean that holds it; its repaint redraws that map. */
public class Layer extends javax.swing.JComponent implements ProjectionListener {
    private Projection projection;
    MapBean mapBean;
    public Projection getProjection() { return projection; }
    public Projection setProjection(ProjectionEvent e) { projection = e.getProjection(); return projection; }
    public void setProjection(Projection p) { projection = p; }
    public void projectionChanged(ProjectionEvent e) { setProjection(e); repaint(); }
    public void renderDataForProjection(Projection p, Graphics g) { setProjection(p); paint(g); }
    public void repaint(long tm, int x, int y, int width, int height) { if (mapBean != null) mapBean.repaint(); }
    /**
     * Tells no listener here, unlike OpenMap, which notifies its status listeners.
     */
    public void fireStatusUpdate(int status) { }
    public void clearListeners() { }
    public void dispose() { mapBean = null; }
}
