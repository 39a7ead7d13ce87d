/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.omGraphics;
import java.awt.Color;
import java.awt.Paint;
public class DrawingAttributes {
    public static final DrawingAttributes DEFAULT = new DrawingAttributes();
    private Paint linePaint = Color.black, fillPaint = new Color(0, 0, 0, 0);
    public void setLinePaint(Paint p) { linePaint = p; }
    public void setFillPaint(Paint p) { fillPaint = p; }
    public void setTo(OMGraphic g) { g.setLinePaint(linePaint); g.setFillPaint(fillPaint); }
}
