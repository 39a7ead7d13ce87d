/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.omGraphics;
import com.bbn.openmap.proj.Projection;
import java.awt.Graphics;
import java.util.*;
/** A graphic made of other graphics; it is the list of them. */
public class OMGraphicList extends OMGraphic implements List<OMGraphic> {
    protected final List<OMGraphic> graphics = new ArrayList<OMGraphic>();
    public OMGraphicList() { }
    public OMGraphicList(Collection<? extends OMGraphic> c) { graphics.addAll(c); }
    public boolean add(OMGraphic g) { return graphics.add(g); }
    public void add(int index, OMGraphic g) { graphics.add(index, g); }
    public int indexOf(Object g) { return graphics.indexOf(g); }
    public boolean addAll(Collection<? extends OMGraphic> c) { return graphics.addAll(c); }
    public boolean remove(Object g) { return graphics.remove(g); }
    public OMGraphic get(int i) { return graphics.get(i); }
    public OMGraphic getOMGraphicAt(int i) { return graphics.get(i); }
    public int size() { return graphics.size(); }
    public boolean isEmpty() { return graphics.isEmpty(); }
    public void clear() { graphics.clear(); }
    public boolean contains(Object g) { return graphics.contains(g); }
    public Iterator<OMGraphic> iterator() { return graphics.iterator(); }
    public Object[] toArray() { return graphics.toArray(); }
    public <T> T[] toArray(T[] a) { return graphics.toArray(a); }
    public boolean containsAll(Collection<?> c) { return graphics.containsAll(c); }
    public boolean addAll(int index, Collection<? extends OMGraphic> c) { return graphics.addAll(index, c); }
    public boolean removeAll(Collection<?> c) { return graphics.removeAll(c); }
    public boolean retainAll(Collection<?> c) { return graphics.retainAll(c); }
    public OMGraphic set(int index, OMGraphic g) { return graphics.set(index, g); }
    public OMGraphic remove(int index) { return graphics.remove(index); }
    public int lastIndexOf(Object g) { return graphics.lastIndexOf(g); }
    public ListIterator<OMGraphic> listIterator() { return graphics.listIterator(); }
    public ListIterator<OMGraphic> listIterator(int index) { return graphics.listIterator(index); }
    public List<OMGraphic> subList(int from, int to) { return graphics.subList(from, to); }
    public boolean generate(Projection p) { for (OMGraphic g : graphics) g.generate(p); return true; }
    public void project(Projection p) { generate(p); }
    /**
     * In this stub every graphic is generated whatever the flag, unlike OpenMap, which skips
     * graphics that need no regeneration unless forced.
     */
    public void project(Projection p, boolean forceProjectAll) { generate(p); }
    /**
     * This stub draws in add order, so the last-added graphic is on top, unlike OpenMap's default,
     * which puts the first-added on top.
     */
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
