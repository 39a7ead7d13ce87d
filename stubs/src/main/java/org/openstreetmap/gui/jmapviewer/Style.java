/* Stand-in for JMapViewer (org.openstreetmap.gui.jmapviewer, map tile viewer; not served): called members only; no tile server is reached, markers and polygons are drawn on a blank map. */
package org.openstreetmap.gui.jmapviewer;
import java.awt.*;
public class Style {
    private Color color, backColor; private Stroke stroke; private Font font;
    public Style() { this(Color.black, new Color(200, 200, 200, 200), new BasicStroke(2), new Font("Dialog", Font.PLAIN, 10)); }
    public Style(Color color, Color backColor, Stroke stroke, Font font) { this.color = color; this.backColor = backColor; this.stroke = stroke; this.font = font; }
    public Color getColor() { return color; }
    public void setColor(Color c) { color = c; }
    public Color getBackColor() { return backColor; }
    public void setBackColor(Color c) { backColor = c; }
    public Stroke getStroke() { return stroke; }
    public void setStroke(Stroke s) { stroke = s; }
    public Font getFont() { return font; }
    public void setFont(Font f) { font = f; }
}
