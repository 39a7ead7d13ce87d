package edu.cmu.casos.props.SpaceTime;

/**
 * A two-dimensional point stored as vector[0]=latitude and vector[1]=longitude, in degrees.
 */
public class GeoPoint extends VectorPoint {
    /**
     * Get the N-S location, as decimal degrees from Eq.
     */
    public double getLat() {
        return vector[0];
    }

    /**
     * Get the E-W location, as decimal degrees from prime meridian (gmt).
     */
    public double getLng() {
        return vector[1];
    }


    /**
     * Creates a GeoPoint of the given dimension, which must be 2.
     */
    public GeoPoint(int dim) {
            // The super call must come first in Java, so the array is allocated before the dim
            // check can reject it.
            super(dim);
            if (dim != 2) {
                throw new DimException("GeoPoints must be dim 2.");
            }
        }

    /**
     * Set the GeoPoint lat & lng.
     * @param lat of N-S, must be between -90.0 and 90.0 degrees.
     * @param lng of E-W must be between -180.0 and 180.0 degrees.
     */
    public void setLatLng(double lat, double lng) {
        // Non-short-circuit | evaluates both sides; the result matches ||.
        if (lat < -90.0 | lat > 90.0) {
            throw new IllegalArgumentException(
                    "Latitude must be between -90.0 degrees S to 80.0 degrees N."
            );
        }
        if (lng < -180.0 | lng > 180.0) {
            throw new IllegalArgumentException(
                    "Longitude must be between -180.0 degrees W to 180.0 degrees E."
            );
        }
        // A new array replaces the old one, so arrays handed in earlier are not written to.
        this.vector = new double[] {lat, lng};
    }

    /**
     * Override setVector to verify [lat, lng].
     */
    public void setVector(double[] vector) {
        // Checks the length before indexing, so short arrays give DimException instead of an index
        // error.
        if (vector.length != 2) {
            throw new DimException("GeoPoints must be dim 2.");
        }
        else {
            this.setLatLng(vector[0], vector[1]);
        }
    }

    /**
     * Initialize a GeoPoint at lat, lng
     * @param vector must be [lat, lng]
     */
    public GeoPoint(double[] vector) {
        // Fixes dim at 2 before setVector checks the length.
        super(2);
        this.setVector(vector);
    }

    /**
     * Initialize at lat, lng
     * @param lat of N-S, must be between -90.0 and 90.0 degrees.
     * @param lng of E-W must be between -180.0 and 180.0 degrees.
     */
    public GeoPoint(double lat, double lng) {
        super(2);
        this.setLatLng(lat, lng);
    }

}
