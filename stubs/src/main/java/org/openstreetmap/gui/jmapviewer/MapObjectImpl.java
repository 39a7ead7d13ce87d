/* Stand-in for JMapViewer (org.openstreetmap.gui.jmapviewer, map tile viewer; not served): called members only; no tile server is reached, markers and polygons are drawn on a blank map. */
package org.openstreetmap.gui.jmapviewer;
import java.awt.*;
public abstract class MapObjectImpl {
    private Layer layer; private String name; private Style style; private Boolean visible = Boolean.TRUE;
    public MapObjectImpl(String name) { this(null, name, null); }
    public MapObjectImpl(Layer layer) { this(layer, null, null); }
    public MapObjectImpl(Layer layer, String name, Style style) { this.layer = layer; this.name = name; this.style = style; }
    public Layer getLayer() { return layer; }
    public void setLayer(Layer layer) { this.layer = layer; }
    public Style getStyle() { return style; }
    /**
     * When no style is set, this stub returns a fresh default Style and ignores the layer, unlike
     * JMapViewer, which falls back to the layer's style and gives null without a layer.
     */
    public Style getStyleAssigned() { return style == null ? new Style() : style; }
    public void setStyle(Style style) { this.style = style; }
    public Color getColor() { return getStyleAssigned().getColor(); }
    public void setColor(Color c) { if (style == null) style = new Style(); style.setColor(c); }
    public Color getBackColor() { return getStyleAssigned().getBackColor(); }
    public void setBackColor(Color c) { if (style == null) style = new Style(); style.setBackColor(c); }
    public Stroke getStroke() { return getStyleAssigned().getStroke(); }
    public void setStroke(Stroke s) { if (style == null) style = new Style(); style.setStroke(s); }
    public Font getFont() { return getStyleAssigned().getFont(); }
    public void setFont(Font f) { if (style == null) style = new Style(); style.setFont(f); }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    /**
     * This stub shows the object only if both it and its layer are visible, unlike JMapViewer,
     * where a non-null visible flag on the object overrides its layer.
     */
    public boolean isVisible() { return visible != null && visible && (layer == null || layer.isVisible() == null || layer.isVisible()); }
    public void setVisible(Boolean visible) { this.visible = visible; }
    public void paintText(Graphics g, Point position) {
        if (name != null && g != null && position != null) { g.setColor(Color.darkGray); g.setFont(getFont()); g.drawString(name, position.x + 6, position.y + 4); }
    }
}
