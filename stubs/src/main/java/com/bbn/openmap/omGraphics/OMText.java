/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.omGraphics;
import com.bbn.openmap.proj.Projection;
import java.awt.*;
import java.awt.geom.Point2D;
public class OMText extends OMGraphic {
    public static final int JUSTIFY_LEFT = 0, JUSTIFY_CENTER = 1, JUSTIFY_RIGHT = 2;
    protected double lat, lon; protected int offX, offY; protected String data; protected Font font = new Font("SansSerif", Font.PLAIN, 12); protected int justify;
    private Point2D pt;
    public OMText(double lat, double lon, int offX, int offY, String data, int justify) { this(lat, lon, offX, offY, data, null, justify); }
    public OMText(double lat, double lon, int offX, int offY, String data, Font font, int justify) {
        this.lat = lat; this.lon = lon; this.offX = offX; this.offY = offY; this.data = data; if (font != null) this.font = font; this.justify = justify;
    }
    public String getData() { return data; }
    public void setData(String d) { data = d; }
    public void setFont(Font f) { font = f; }
    public Font getFont() { return font; }
    /**
     * This stub assumes 8 pixels per character, unlike OpenMap, which measures the text with font
     * metrics.
     */
    public boolean generate(Projection p) { if (p == null) return false; pt = p.forward(lat, lon); shape = new Rectangle((int) pt.getX() + offX, (int) pt.getY() + offY - font.getSize(), 8 * (data == null ? 0 : data.length()), font.getSize()); return true; }
    /**
     * This stub ignores justify and always draws left-aligned, unlike OpenMap.
     */
    public void render(Graphics g) { if (!isVisible() || pt == null || data == null) return; g.setFont(font); ((Graphics2D) g).setPaint(linePaint); g.drawString(data, (int) pt.getX() + offX, (int) pt.getY() + offY); }
}
