/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.geo;
import java.awt.geom.Path2D;
public interface GeoRegion {
    GeoArray getPoints();
    boolean isPointInside(Geo p);
    class Impl implements GeoRegion {
        private final GeoArray points;
        public Impl(double[] latlons, boolean isDegrees) { double[] d = latlons.clone(); if (!isDegrees) for (int i = 0; i < d.length; i++) d[i] = Math.toDegrees(d[i]); points = new GeoArray.Double(d); }
        public Impl(float[] latlons, boolean isDegrees) { this(toDouble(latlons), isDegrees); }
        public Impl(GeoArray points) { this.points = points; }
        public GeoArray getPoints() { return points; }
        public boolean isPointInside(Geo p) {
            Path2D.Double path = new Path2D.Double();
            for (int i = 0; i < points.getSize(); i++) { Geo g = points.get(i); if (i == 0) path.moveTo(g.getLongitude(), g.getLatitude()); else path.lineTo(g.getLongitude(), g.getLatitude()); }
            path.closePath();
            // In this stub the test runs on a flat lon/lat plane in degrees, unlike OpenMap, which
            // follows great-circle edges.
            return path.contains(p.getLongitude(), p.getLatitude());
        }
        private static double[] toDouble(float[] f) { double[] d = new double[f.length]; for (int i = 0; i < f.length; i++) d[i] = f[i]; return d; }
    }
}
