/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.ProjectionListener;
import com.bbn.openmap.proj.Projection;
public class Layer extends javax.swing.JComponent implements ProjectionListener {
    private Projection projection;
    public Projection getProjection() { return projection; }
    public Projection setProjection(ProjectionEvent e) { projection = e.getProjection(); return projection; }
    public void setProjection(Projection p) { projection = p; }
    public void projectionChanged(ProjectionEvent e) { setProjection(e); repaint(); }
}
