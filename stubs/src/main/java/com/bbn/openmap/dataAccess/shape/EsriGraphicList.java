/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.dataAccess.shape;
import com.bbn.openmap.omGraphics.OMGraphic;
public class EsriGraphicList extends com.bbn.openmap.omGraphics.OMGraphicList {
    /** {minLat, minLon, maxLat, maxLon} of the polygons in the list. */
    public double[] getExtents() {
        double[] e = {90, 180, -90, -180};
        for (OMGraphic g : graphics) {
            double[] c = g instanceof EsriPolygon ? ((EsriPolygon) g).getExtents() : g instanceof EsriGraphicList ? ((EsriGraphicList) g).getExtents() : null;
            if (c == null) continue;
            e[0] = Math.min(e[0], c[0]); e[1] = Math.min(e[1], c[1]); e[2] = Math.max(e[2], c[2]); e[3] = Math.max(e[3], c[3]);
        }
        return e;
    }
}
