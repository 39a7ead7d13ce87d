/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.dataAccess.shape;
public class EsriPolygon extends com.bbn.openmap.omGraphics.OMPoly {
    public EsriPolygon(double[] points, int units, int lineType) { super(points, units, lineType); }
    /** {minLat, minLon, maxLat, maxLon} of the points. */
    public double[] getExtents() {
        double[] e = {90, 180, -90, -180};
        for (int i = 0; i + 1 < rawllpts.length; i += 2) {
            double lat = Math.toDegrees(rawllpts[i]), lon = Math.toDegrees(rawllpts[i + 1]);
            e[0] = Math.min(e[0], lat); e[1] = Math.min(e[1], lon); e[2] = Math.max(e[2], lat); e[3] = Math.max(e[3], lon);
        }
        return e;
    }
}
