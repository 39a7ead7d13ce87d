/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.dataAccess.shape;
public class EsriPolygon extends com.bbn.openmap.omGraphics.OMPoly {
    public EsriPolygon(double[] points, int units, int lineType) { super(points, units, lineType); }
}
