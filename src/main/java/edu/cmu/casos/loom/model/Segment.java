package edu.cmu.casos.loom.model;

import edu.cmu.casos.metamatrix.OrgNode;

import java.util.Date;

/**
 * A segment represents an entity's moving along a continuous trajectory from one waypoint to 
 * another or sitting somewhere for a period of time. Note that an segment belongs to a
 * subject (an entity). This implies that the subjects concerning the start and end locations of
 * an segment must match.
 */
public class Segment {
  
  /**
   * The starting location and time for the segment.
   */
  protected Waypoint start;
  
  /**
   * The end location and time for the segment.
   */
  protected Waypoint end;
  
  /**
   * A flag indicating whether the segment is inferred or not.
   */
  protected boolean inferred;
  
  /**
   * A flag indicating whether the segment is currently being
   * displayed or not.
   */
  protected boolean isVisible = true;
  
  /**
   * Sets whether the segment is inferred or not.
   * 
   * @param inferred the inference status
   */
  public void setInferred(boolean inferred) {
    this.inferred = inferred;
  }
  
  /**
   * Returns whether this segment is inferred or not.
   * 
   * @return true if inferred, false otherwise
   */
  public boolean isInferred() {
    return inferred;
  }
  
  /**
   * Returns whether this is a waypoint (with zero duration).
   * 
   * @return true if the segment length is zero
   */
  public boolean isWaypoint() {
    // Equality of the two waypoints, not a zero duration, decides this; two distinct but equal
    // waypoints count, while equal times at different locations do not.
    return start.equals(end);
  }
  
  /**
   * Returns a string representation of the segment.
   */
  @Override
  public String toString() {
    String result = "<Segment";
    if(isWaypoint())
      result += " (Waypoint)";
    if(isInferred())
      result += " (Inferred)";
    // The subject and start are always printed; the end part is left out for waypoints, since it
    // would repeat the start.
    result += ": " + getSubject().getId() + ", " + start.getLocation().getTitle() + " (" + start.getTime() + ")";
    if(!isWaypoint()) result += " - " + end.getLocation().getTitle() + " (" + end.getTime() + ")";
    result += ">";
    return result;
  }
  
  /**
   * Returns the duration of the segment.
   * 
   * @return the duration
   */
  public long duration() {
    return end.getTime().getTime() - start.getTime().getTime();
  }
  
  /**
   * Returns the overlap of this segment with another segment.
   * 
   * @param o the other segment
   * @return the overlap in milliseconds
   */
  public long overlap(Segment o) {
    long thisStart = start.getTime().getTime();
    long thisEnd = end.getTime().getTime();
    long oStart = o.start.getTime().getTime();
    long oEnd = o.end.getTime().getTime();
    // When the starts are equal the else branch runs with o in the role of the earlier segment.
    // Example: this 0..10, o 5..20 gives 10 - 5 = 5; this 0..30, o 5..20 gives o's 15. Touching
    // ends give 0.
    if(thisStart < oStart) {
      if(thisEnd > oStart) {
        if(thisEnd > oEnd) return o.duration();
        else return (thisEnd - oStart);
      } else return 0L;
    } else {
      if(oEnd > thisStart) {
        if(oEnd > thisEnd) return this.duration();
        else return oEnd - thisStart;
      } else return 0L;
    }
  }
  
  /**
   * Builds a new segment with given endpoints and inference flag.
   * 
   * @param start the segment's starting waypoint
   * @param end the segment's ending waypoint
   * @param inferred the inference flag
   */
  public Segment(Waypoint start, Waypoint end, boolean inferred) {
    // Both checks run before any field is set, so a rejected pair leaves nothing half built. Equal
    // start and end times are allowed, giving a zero duration segment.
    if(!start.getSubject().equals(end.getSubject()))
      throw new IllegalArgumentException("Endpoint subjects do not match.");
    if(start.getTime().compareTo(end.getTime()) > 0)
      throw new IllegalArgumentException("End time precedes start time.");
    this.start = start;
    this.end = end;
    this.inferred = inferred;
  }
  
  /**
   * Builds a new segment with given endpoints.
   * 
   * @param start the segment's starting waypoint
   * @param end the segment's ending waypoint
   */
  public Segment(Waypoint start, Waypoint end) {
    this(start, end, false);
  }
  
  /**
   * Builds a new segment with given parameters.
   * 
   * @param subject the subject (an entity) traversing the segment
   * @param startLocation the place (network node) where the trip started
   * @param startTime the date and time when the trip started
   * @param endLocation the place (network node) where the trip ended
   * @param endTime the date and time when the trip ended
   * @param inferred the inference status of the trail
   */
  public Segment(OrgNode subject, OrgNode startLocation, Date startTime, OrgNode endLocation, Date endTime, boolean inferred) {
    // Both endpoints share the one subject, so the subject check in the main constructor always
    // passes here; only the time order can fail.
    this(new Waypoint(subject, startLocation, startTime, true),
         new Waypoint(subject, endLocation, endTime, true), inferred);
  }
  
  /**
   * Builds a new segment with given parameters.
   * 
   * @param subject the subject (an entity) traversing the segment
   * @param startLocation the place (network node) where the trip started
   * @param t1 the date and time when the trip started
   * @param endLocation the place (network node) where the trip ended
   * @param t2 the date and time when the trip ended
   */
  public Segment(OrgNode subject, OrgNode startLocation, Date t1, OrgNode endLocation, Date t2) {
    this(subject, startLocation, t1, endLocation, t2, false);
  }
  
  /**
   * Returns the segment's ending waypoint.
   */
  public Waypoint getEnd() {
    return end;
  }

  /**
   * Sets the segment's ending waypoint.
   * 
   * @param end the ending waypoint
   */
  public void setEnd(Waypoint end) {
    // Checked against the current start, so moving both ends past each other needs the order
    // setStart or setEnd that keeps start at or before end at each step.
    if(!start.getSubject().equals(end.getSubject()))
      throw new IllegalArgumentException("Endpoint subjects do not match.");
    if(start.getTime().compareTo(end.getTime()) > 0)
      throw new IllegalArgumentException("End time precedes start time.");
    this.end = end;
  }

  /**
   * Returns the segment's starting waypoint.
   */
  public Waypoint getStart() {
    return start;
  }

  /**
   * Sets the segment's starting waypoint.
   * 
   * @param start the starting waypoint
   */
  public void setStart(Waypoint start) {
    // Same rule as setEnd, checked against the current end.
    if(!start.getSubject().equals(end.getSubject()))
      throw new IllegalArgumentException("Endpoint subjects do not match.");
    if(start.getTime().compareTo(end.getTime()) > 0)
      throw new IllegalArgumentException("End time precedes start time.");
    this.start = start;
  }

  /**
   * Returns the subject (an entity) the segment belongs to.
   */
  public OrgNode getSubject() {
    // The constructor and setters keep both endpoints on one subject, so the start alone is
    // enough.
    return start.getSubject();
  }
  
  /**
   * Returns true if the segment is being displayed.
   */
  public boolean isVisible() {
    return isVisible;
  }
  
  /**
   * Sets the visibility of the segment.
   * 
   * @param isVisible the visibility flag
   */
  public void setVisible(boolean isVisible) {
    this.isVisible = isVisible;
  }
}
