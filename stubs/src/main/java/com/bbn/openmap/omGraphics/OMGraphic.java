/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.omGraphics;
import com.bbn.openmap.proj.Projection;
import java.awt.*;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;
public class OMGraphic implements OMGeometry {
    public static final int LINETYPE_UNKNOWN = 0, LINETYPE_STRAIGHT = 1, LINETYPE_RHUMB = 2, LINETYPE_GREATCIRCLE = 3;
    public static final int RENDERTYPE_UNKNOWN = 0, RENDERTYPE_LATLON = 1, RENDERTYPE_XY = 2, RENDERTYPE_OFFSET = 3;
    public static final int DECIMAL_DEGREES = 0, RADIANS = 1;
    protected Paint linePaint = Color.black, fillPaint = new Color(0, 0, 0, 0), selectPaint = Color.red;
    protected Stroke stroke = new BasicStroke(1f);
    protected boolean visible = true, selected;
    protected Object appObject;
    protected Shape shape;
    private final Map<Object, Object> attributes = new HashMap<Object, Object>();
    public void setLinePaint(Paint p) { linePaint = p; }
    public Paint getLinePaint() { return linePaint; }
    public void setFillPaint(Paint p) { fillPaint = p; }
    public Paint getFillPaint() { return fillPaint; }
    public Color getFillColor() { return fillPaint instanceof Color ? (Color) fillPaint : null; }
    public void setSelectPaint(Paint p) { selectPaint = p; }
    public Paint getSelectPaint() { return selectPaint; }
    public void setStroke(Stroke s) { stroke = s; }
    public Stroke getStroke() { return stroke; }
    public void setVisible(boolean v) { visible = v; }
    public boolean isVisible() { return visible; }
    public void select() { selected = true; }
    public void deselect() { selected = false; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean s) { selected = s; }
    public void setAppObject(Object o) { appObject = o; }
    public Object getAppObject() { return appObject; }
    public void putAttribute(Object key, Object value) { attributes.put(key, value); }
    public Object getAttribute(Object key) { return attributes.get(key); }
    public java.awt.geom.GeneralPath getShape() { return shape == null ? null : new java.awt.geom.GeneralPath(shape); }
    public boolean generate(Projection proj) { return true; }
    public void regenerate(Projection proj) { generate(proj); }
    public void render(Graphics g) {
        if (!visible || shape == null) return;
        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(fillPaint); g2.fill(shape);
        g2.setPaint(selected ? selectPaint : linePaint); g2.setStroke(stroke); g2.draw(shape);
    }
    /**
     * Outside the shape this stub measures to its bounding-box center, unlike OpenMap, which
     * measures to the nearest edge.
     */
    public float distance(double x, double y) {
        if (shape == null) return Float.MAX_VALUE;
        if (shape.contains(x, y)) return 0f;
        java.awt.geom.Rectangle2D b = shape.getBounds2D();
        return (float) Point2D.distance(x, y, b.getCenterX(), b.getCenterY());
    }
    public boolean contains(double x, double y) { return shape != null && shape.contains(x, y); }
    protected static Point2D fwd(Projection p, double lat, double lon) { return p.forward(lat, lon); }
}
