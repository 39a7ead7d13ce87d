package edu.cmu.casos.gis.wwj;

import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.globes.EllipsoidalGlobe;
import gov.nasa.worldwind.globes.FlatGlobe;

/**
 * A flat globe built with WGS84 ellipsoid dimensions and an elevation model read from the
 * configured file.
 */
public class CartesianGlobe extends FlatGlobe{

    //Static values for the WGS 84 ellipsoid.
    public static final double WGS84_EQUATORIAL_RADIUS = 6378137.0; // ellipsoid equatorial getRadius, in meters
    public static final double WGS84_POLAR_RADIUS = 6356752.3; // ellipsoid polar getRadius, in meters
    /**
     * Eccentricity squared follows from the radii: 1 - (6356752.3 / 6378137.0)^2, which is about
     * 0.006694.
     */
    public static final double WGS84_ES = 0.00669437999013; // eccentricity squared, semi-major axis
    public CartesianGlobe() {
        super(WGS84_EQUATORIAL_RADIUS, WGS84_POLAR_RADIUS, WGS84_ES,
                EllipsoidalGlobe.makeElevationModel(AVKey.EARTH_ELEVATION_MODEL_CONFIG_FILE,
                        "config/Earth/CartesianElevationModel.xml"));
    }

    @Override
    public String toString() {
        return "Cartesian Globe";
    }
}
