/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.geo;
public class Geo {
    protected final double lat, lon;
    public Geo(double lat, double lon) { this(lat, lon, true); }
    public Geo(double lat, double lon, boolean isDegrees) { this.lat = isDegrees ? lat : Math.toDegrees(lat); this.lon = isDegrees ? lon : Math.toDegrees(lon); }
    public double getLatitude() { return lat; }
    public double getLongitude() { return lon; }
    /** Great-circle distance in radians. */
    public double distance(Geo g) {
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(g.lat), dl = Math.toRadians(g.lon - lon);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
    public double distanceKM(Geo g) { return distance(g) * 6378.137; }
}
