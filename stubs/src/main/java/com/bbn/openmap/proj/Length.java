/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.proj;
public class Length {
    public static final Length MILE = new Length(3963.1676), KM = new Length(6378.137), METER = new Length(6378137.0);
    private final double earthRadius;
    private Length(double r) { earthRadius = r; }
    public double fromRadians(double rad) { return rad * earthRadius; }
    public double toRadians(double v) { return v / earthRadius; }
}
