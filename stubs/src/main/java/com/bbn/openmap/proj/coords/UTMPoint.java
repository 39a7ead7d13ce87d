/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.proj.coords;
/** A UTM coordinate on the WGS 84 ellipsoid; a zone letter from 'N' on is the northern hemisphere. */
public class UTMPoint {
    public float northing, easting;
    public int zone_number;
    public char zone_letter;
    public LatLonPoint toLatLonPoint() {
        double a = 6378137.0, eccSq = 0.00669438, k0 = 0.9996, eccPrimeSq = eccSq / (1 - eccSq);
        double e1 = (1 - Math.sqrt(1 - eccSq)) / (1 + Math.sqrt(1 - eccSq));
        double x = easting - 500000.0, y = Character.toUpperCase(zone_letter) < 'N' ? northing - 10000000.0 : northing;
        double lonOrigin = (zone_number - 1) * 6 - 180 + 3;
        double mu = y / k0 / (a * (1 - eccSq / 4 - 3 * eccSq * eccSq / 64 - 5 * eccSq * eccSq * eccSq / 256));
        double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu) + (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
                + (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu);
        double sin = Math.sin(phi1), cos = Math.cos(phi1), tan = Math.tan(phi1);
        double n1 = a / Math.sqrt(1 - eccSq * sin * sin), t1 = tan * tan, c1 = eccPrimeSq * cos * cos;
        double r1 = a * (1 - eccSq) / Math.pow(1 - eccSq * sin * sin, 1.5), d = x / (n1 * k0);
        double lat = phi1 - (n1 * tan / r1) * (d * d / 2 - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * eccPrimeSq) * Math.pow(d, 4) / 24
                + (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * eccPrimeSq - 3 * c1 * c1) * Math.pow(d, 6) / 720);
        double lon = (d - (1 + 2 * t1 + c1) * Math.pow(d, 3) / 6 + (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * eccPrimeSq + 24 * t1 * t1) * Math.pow(d, 5) / 120) / cos;
        return new LatLonPoint.Double(Math.toDegrees(lat), lonOrigin + Math.toDegrees(lon));
    }
}
