package edu.cmu.casos.props.SpaceTime;

/**
 * A DistanceSpace is defined by the methods for calculating distance between points
 * @param <T>
 */
public interface DistanceSpace<T> {
    /**
     * Calculate the distance between two points in the space
     * @param a points
     * @param b points
     * @return the distance
     */
    public double distance(T a, T b);

}
