/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.omGraphics;
import com.bbn.openmap.proj.Projection;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
public class OMPoly extends OMGraphic {
    protected double[] rawllpts; protected int units, lineType;
    public OMPoly() { rawllpts = new double[0]; }
    public OMPoly(double[] llPoints, int units, int lType) { setLocation(llPoints, units); lineType = lType; }
    public void setLocation(double[] llPoints, int units) {
        this.units = RADIANS;
        rawllpts = llPoints.clone();
        if (units != RADIANS) for (int i = 0; i < rawllpts.length; i++) rawllpts[i] = Math.toRadians(rawllpts[i]);
    }
    /** The points as lat/lon pairs in radians. */
    public double[] getLatLonArray() { return rawllpts; }
    public boolean isPolygon() { return true; }
    public boolean generate(Projection p) {
        if (p == null) return false;
        Path2D.Double path = new Path2D.Double();
        for (int i = 0; i + 1 < rawllpts.length; i += 2) {
            // This stub joins points with straight screen lines whatever lineType says, unlike
            // OpenMap, which interpolates great-circle and rhumb segments.
            Point2D pt = p.forward(Math.toDegrees(rawllpts[i]), Math.toDegrees(rawllpts[i + 1]));
            if (i == 0) path.moveTo(pt.getX(), pt.getY()); else path.lineTo(pt.getX(), pt.getY());
        }
        if (isPolygon() && rawllpts.length > 0) path.closePath();
        shape = path;
        return true;
    }
}
