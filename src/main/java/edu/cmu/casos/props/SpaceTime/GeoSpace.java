package edu.cmu.casos.props.SpaceTime;

/**
 * Get the distance between to cooridinates on Earth
 */
public class GeoSpace implements MetricSpace<GeoPoint> {

    /**
     * This is the radius R of the earth's auxiliary sphere, used
     * in distance computations. It is normally ~ 3,440 nm / 3,963 miles
     */
    static double radius = 6372.795;

    /**
     * returns distance in km.
     */
    public double distance(GeoPoint a, GeoPoint b) {
        // Degrees become radians; 180 degrees becomes pi.
        double a_lat = a.getLat() * Math.PI/180;
        double b_lat = b.getLat() * Math.PI/180;
        double a_lng = a.getLng() * Math.PI/180;
        double b_lng = b.getLng() * Math.PI/180;
        double l = b_lng - a_lng;
        double x, y, t;

        // x is the length of the cross-product term and y below is the dot-product term; atan2(x,
        // y) gives the central angle and stays accurate for very near and nearly opposite points.
        x = Math.pow( Math.cos(b_lat) * Math.sin(l) , 2);
        x += Math.pow(
                Math.cos(a_lat) * Math.sin(b_lat) - Math.sin(a_lat) * Math.cos(b_lat) * Math.cos(l)
                ,2);
        x = Math.sqrt(x);

        y = Math.sin(a_lat) * Math.sin(b_lat) + Math.cos(a_lat) * Math.cos(b_lat) * Math.cos(l);
        // Angle times radius gives kilometres; a quarter circle (pi/2) is about 10010 km.
        t = radius * Math.atan2(x, y);

        return t;
    }
}
