package edu.cmu.casos.props.SpaceTime;

import java.util.Collection;

/**
 * A MeanSpace has methods relevant to the average of members.
 * The mean of a Set of points is not always meaningful. For instance,
 * the mean of a set of presidential candidates (as points in the Set) results in a
 * person technically, but is not at all meaningful. The mean for Polling would be, so TBD whether
 * it's worth adding some pre/post conditions for setting the mean.
 */
public interface MeanSpace<T> extends DistanceSpace<T> {
    /**
     * Calculate the mean of a set of points
     * @param points a set of points in the space
     * @return the mean of the set, if meaningful in the context of the Space.
     */
    public T mean(Collection<T> points);
}
