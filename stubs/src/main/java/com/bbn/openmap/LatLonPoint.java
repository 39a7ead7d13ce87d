/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap;
public class LatLonPoint extends com.bbn.openmap.proj.coords.LatLonPoint.Float {
    public LatLonPoint(float lat, float lon) { super(lat, lon); }
}
