/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.omGraphics;
import com.bbn.openmap.proj.Projection;
import java.awt.Graphics;
import java.util.*;
public class OMGraphicList extends OMGraphic implements Iterable<OMGraphic> {
    protected final List<OMGraphic> graphics = new ArrayList<OMGraphic>();
    public OMGraphicList() { }
    public OMGraphicList(Collection<? extends OMGraphic> c) { graphics.addAll(c); }
    public boolean add(OMGraphic g) { return graphics.add(g); }
    public boolean addAll(Collection<? extends OMGraphic> c) { return graphics.addAll(c); }
    public boolean remove(Object g) { return graphics.remove(g); }
    public OMGraphic get(int i) { return graphics.get(i); }
    public OMGraphic getOMGraphicAt(int i) { return graphics.get(i); }
    public int size() { return graphics.size(); }
    public boolean isEmpty() { return graphics.isEmpty(); }
    public void clear() { graphics.clear(); }
    public boolean contains(Object g) { return graphics.contains(g); }
    public Iterator<OMGraphic> iterator() { return graphics.iterator(); }
    public boolean generate(Projection p) { for (OMGraphic g : graphics) g.generate(p); return true; }
    public void render(Graphics g) { if (isVisible()) for (OMGraphic o : graphics) o.render(g); }
    public OMGraphic findClosest(double x, double y, float limit) {
        OMGraphic best = null; float d = limit;
        for (OMGraphic g : graphics) { if (!g.isVisible()) continue; float e = g.distance(x, y); if (e <= d) { d = e; best = g; } }
        return best;
    }
    public float distance(double x, double y) { OMGraphic g = findClosest(x, y, Float.MAX_VALUE); return g == null ? Float.MAX_VALUE : g.distance(x, y); }
    public void setLinePaint(java.awt.Paint p) { super.setLinePaint(p); for (OMGraphic g : graphics) g.setLinePaint(p); }
    public void setFillPaint(java.awt.Paint p) { super.setFillPaint(p); for (OMGraphic g : graphics) g.setFillPaint(p); }
}
