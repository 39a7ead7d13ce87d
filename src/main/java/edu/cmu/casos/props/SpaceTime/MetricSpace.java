package edu.cmu.casos.props.SpaceTime;

/**
 *  A Space with any distance function.
 */
public interface MetricSpace<T> extends DistanceSpace<T>{
}
