/* Stand-in for GeoTools 2.x (org.geotools, GIS engine; not served): called members only; shapefiles are neither read nor written (the store refuses with an IOException). */
package org.geotools.referencing.crs;
public class DefaultGeographicCRS {
    public static final DefaultGeographicCRS WGS84 = new DefaultGeographicCRS();
    /** Great-circle distance in metres between two (lat, lon) points in degrees. */
    public Double distance(double[] p1, double[] p2) {
        double a1 = Math.toRadians(p1[0]), a2 = Math.toRadians(p2[0]), dl = Math.toRadians(p2[1] - p1[1]);
        double h = Math.pow(Math.sin((a2 - a1) / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(dl / 2), 2);
        // A sphere here; GeoTools measures on the ellipsoid.
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
