/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.proj.coords;
/** This stand-in reads no MGRS grid references: the point has no position. */
public class MGRSPoint extends UTMPoint {
    public MGRSPoint(String mgrs) { }
    /**
     * Always null here; OpenMap's MGRSPoint gives the parsed position.
     */
    public LatLonPoint toLatLonPoint() { return null; }
}
