/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.proj.coords;
public abstract class LatLonPoint extends java.awt.geom.Point2D {
    public abstract double getLatitude();
    public abstract double getLongitude();
    public double getX() { return getLongitude(); }
    public double getY() { return getLatitude(); }
    public static class Double extends LatLonPoint {
        protected double lat, lon;
        public Double() { }
        /**
         * Stores lat and lon as given, unlike OpenMap, which normalizes latitude and wraps
         * longitude into range.
         */
        public Double(double lat, double lon) { this.lat = lat; this.lon = lon; }
        public double getLatitude() { return lat; }
        public double getLongitude() { return lon; }
        public void setLocation(double x, double y) { lon = x; lat = y; }
    }
    public static class Float extends LatLonPoint {
        protected float lat, lon;
        public Float(float lat, float lon) { this.lat = lat; this.lon = lon; }
        public double getLatitude() { return lat; }
        public double getLongitude() { return lon; }
        public void setLocation(double x, double y) { lon = (float) x; lat = (float) y; }
    }
}
