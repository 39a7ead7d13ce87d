/*
 * Holds one observation of a subject at a location at a time, with a weight and an inferred flag.
 * Trails group these, and the natural order sorts them by time, then subject, then location.
 */
package edu.cmu.casos.loom.model;

import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.Date;

public class Waypoint implements Comparable<Waypoint>  {
    protected OrgNode subject;
    protected OrgNode location;
    protected Date time;
    protected boolean inferred;
	/**
	 * Stays 0.0 until setWeight is called; neither constructor sets it.
	 */
	protected double weight;

    public Waypoint(OrgNode subject, OrgNode location, Date time) {
        // Waypoints built with this constructor are not inferred.
        this(subject, location, time, false);
    }

    public Waypoint(OrgNode subject, OrgNode location, Date time, boolean inferred) {
        this.subject = subject;
        this.location = location;
        this.time = time;
        this.inferred = inferred;
    }

    public boolean isInferred() {
        return inferred;
    }

    public void setInferred(boolean inferred) {
        this.inferred = inferred;
    }


    public OrgNode getLocation() {
        return location;
    }

    public OrgNode getSubject() {
        return subject;
    }

    public Date getTime() {
        return time;
    }

    /**
     * Takes a Waypoint, so it overloads rather than overrides Object.equals; calls made through an
     * Object reference compare identity. Weight and the inferred flag are ignored.
     */
    public boolean equals(Waypoint b) {
        return subject.equals(b.getSubject())
                && location.equals(b.getLocation())
                && MetaDateUtils.areEqual(time, b.getTime());
    }

    // Sort by time, then subject, then location
    public int compareTo(Waypoint b) {
        // Weight and the inferred flag play no part, so waypoints that differ only in those
        // compare as 0.
        int compByTime = this.getTime().compareTo(b.getTime());
        if (compByTime != 0)
            return compByTime;
        else {
            int compBySubject = this.getSubject().compareTo(b.getSubject());
            if (compBySubject != 0)
                return compBySubject;
            else
                return this.getLocation().compareTo(b.getLocation());
        }
    }

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}
	
	
}
