package edu.cmu.casos.props.SpaceTime;

import java.util.Date;

/**
 * Create a timeline space, a good design pattern.
 * For instance, could be used to calculate periods of stasis
 */
public class TimeLine implements MetricSpace<Date> {

    /**
     * Signed milliseconds: negative when b is earlier than a.
     */
    public double distance(Date a, Date b) {
        return b.getTime() - a.getTime();
    }
}
