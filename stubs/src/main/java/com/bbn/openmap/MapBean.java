/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.Proj;
public class MapBean extends javax.swing.JComponent {
    private Projection projection = new Proj();
    public Projection getProjection() { return projection; }
    public void setProjection(Projection p) { projection = p; repaint(); }
    public void setCenter(double lat, double lon) { ((Proj) projection).setCenter(lat, lon); repaint(); }
    public void setScale(float scale) { ((Proj) projection).setScale(scale); repaint(); }
    public float getScale() { return projection.getScale(); }
}
