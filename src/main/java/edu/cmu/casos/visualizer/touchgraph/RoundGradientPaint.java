/*
 * Wraps a RadialGradientPaint and hands both Paint methods straight to it, so its transparency
 * follows the two colors' alpha.
 */
package edu.cmu.casos.visualizer.touchgraph;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * Round gradient from pointColor at (x, y) to backgroundColor at the length of radius and beyond.
 */
public class RoundGradientPaint implements Paint {
    private final RadialGradientPaint paint;

    public RoundGradientPaint(double x, double y, Color pointColor, Point2D radius, Color backgroundColor) {
        // The radius is the length of the radius vector, so (3, 4) gives 5. It is held to at least
        // 1 because RadialGradientPaint rejects a radius that is not positive. The default
        // no-cycle method keeps backgroundColor beyond the rim.
        paint = new RadialGradientPaint((float) x, (float) y, (float) Math.max(1, radius.distance(0, 0)),
                new float[] {0f, 1f}, new Color[] {pointColor, backgroundColor});
    }

    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
            AffineTransform xform, RenderingHints hints) {
        return paint.createContext(cm, deviceBounds, userBounds, xform, hints);
    }

    public int getTransparency() {
        return paint.getTransparency();
    }
}
