/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.proj.coords;
public class MGRSPoint extends UTMPoint {
    public MGRSPoint(String mgrs) { }
}
