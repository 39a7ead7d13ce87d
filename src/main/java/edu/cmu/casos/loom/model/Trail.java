package edu.cmu.casos.loom.model;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A trail represents a continuous trajectory of an entity from one 
 * location to another. A trail must belong to a subject (an entity).
 * Each trail also has a "locations" nodeset, the set of possible
 * nodes the subject is allowed to move to. Each point has an
 * associated location (see Segment/Waypoint).
 */
public class Trail {
  
  /**
   * The subject (an entity) the trail belongs to.
   */
  protected OrgNode subject;
  
  /**
   * A nodeset defining allowed trail locations.
   */
  protected Nodeset locations;
  
  /**
   * A map associating points with dates and times.
   */
  protected TreeMap<Date, Waypoint> pointMap;
  /**
   * Holds every waypoint added at a time, in insertion order, while pointMap holds only the
   * heaviest one per time.
   */
  protected TreeMap<Date, List<Waypoint>> multiplePointsMap;
  
  /**
   * A map associating segments with dates and times.
   */
  protected TreeMap<Date, Segment> segMap;
  /**
   * Every segment added for a start time; segMap keeps only the one with the highest average
   * endpoint weight.
   */
  protected TreeMap<Date, List<Segment>> multipleSegs;
  
  /**
   * Returns the subject the trail belongs to.
   */
  public OrgNode getSubject() {
    return subject;
  }
  
  /**
   * Instantiates a new trail for a subject belonging to a nodeset.
   * 
   * @param subject the subject construct the trail is associated with
   * @param locations the nodeset identifying permissible locations
   */
  public Trail(OrgNode subject, Nodeset locations) {
    this.subject = subject;
    this.locations = locations;
    this.pointMap = new TreeMap<Date, Waypoint>();
    this.multiplePointsMap = new TreeMap<Date, List<Waypoint>>();
    this.segMap = new TreeMap<Date, Segment>();
    this.multipleSegs = new TreeMap<Date, List<Segment>>();
  }
  
  /**
   * A convenience method to identify the most recent time 
   * within the set of waypoint times that is less than or 
   * equal to the specified date (used to tell whether a 
   * point in time is on the map).
   * 
   * Note that the specified date does not have to match up
   * with an actual waypoint time, just has to be between
   * two waypoint times.
   * 
   * @param d the date to identify a time for
   * @return the immediately preceding time, or null if none exists
   */
  public Date leqTime(Date d) {
    // Return d if d is in the map
    if(this.pointMap.containsKey(d)) return d;
    
    // headMap excludes d itself, which is why the exact-key check above is needed for a
    // less-or-equal answer.
    @SuppressWarnings("unchecked")
    SortedMap<Date,Waypoint> head = this.pointMap.headMap(d);
    if(head.size() > 0)
      return head.lastKey();
    else return null;
  }
  
  /**
   * Returns the previous time (doesn't have to be on the trail).
   */
  public Date previousTime(Date d) {
    // Strictly earlier: a waypoint exactly at d is never returned.
    @SuppressWarnings("unchecked")
    SortedMap<Date,Waypoint> head = this.pointMap.headMap(d);
    if(head.size() > 0)
      return head.lastKey();
    else return null;
  }
  
  /**
   * Returns the next time (doesn't have to be on the trail).
   */
  public Date nextTime(Date d) {
    // Adding one millisecond makes the tail strictly later than d, since tailMap includes its
    // bound.
    Date next = new Date(d.getTime()+1L);
    @SuppressWarnings("unchecked")
    SortedMap<Date,Waypoint> tail = this.pointMap.tailMap(next);
    if(tail.size() > 0)
      return tail.firstKey();
    else return null;
  }
    
  /**
   * A trail waypoint is location, date and time associated with this trail.
   */
  public Waypoint getWaypoint(Date t, OrgNode location) {
    if(!multiplePointsMap.containsKey(t))
      return null;
    else {
      List<Waypoint> temp = multiplePointsMap.get(t);
      for(Waypoint p : temp) {
        if(p.getLocation().equals(location)) {
          return p;
        }
      }
      // No waypoint at that location; fall back to the strongest one at this time
      if(!pointMap.containsKey(t))
        return null;
      // May return a waypoint at a different location, which getOrCreateWaypoint then rejects as a
      // conflict.
      return pointMap.get(t);
    }  
  }
  
  /**
   * Adds a waypoint to the trail.
   */
  public void addWaypoint(Waypoint point) {
    List<Waypoint> temp = multiplePointsMap.get(point.getTime());
    if(temp == null) {
      temp = new ArrayList<Waypoint>();;
      multiplePointsMap.put(point.getTime(), temp);
    }
    temp.add(point);
    
    Waypoint min = pointMap.get(point.getTime());
    // On equal weights the first waypoint added keeps its place in pointMap.
    if(min == null || point.getWeight() > min.getWeight()) {
      pointMap.put(point.getTime(), point);
    }
  }
  
  /**
   * Tries to add a new waypoint, or returns an existing one if the specified
   * time matches up (otherwise throws an exception).
   * 
   * @param w a new waypoint to add to the trail
   * @return the previous waypoint or a new waypoint if unique
   */ 
  public Waypoint getOrCreateWaypoint(Waypoint w) {
    // A waypoint at the same time and location is reused instead of added again, so repeated
    // segment ends share one waypoint.
    Waypoint old = getWaypoint(w.getTime(), w.getLocation());
    if(old == null) {
      addWaypoint(w);
      old = w;
    } else if(!old.getLocation().equals(w.getLocation()))
      throw new TrailConsistencyException("Previous waypoint at "+w.getTime()+" at different location.");
    return old;
  }
  
  /**
   * Adds a segment (and intermediate waypoints) to the trail.
   * 
   * @param seg the new segment to be added
   */
  public void addSegment(Segment seg) {
    // We always add a starting and ending waypoint if it doesn't alreay
    // exist (throw an exception if doing so would conflict with another
    // trail).  We also add the segment if there isn't a stronger one
    // already present.
    Waypoint a = seg.getStart();
    Waypoint z = seg.getEnd();
    // Any waypoint strictly between the segment's start and end would be skipped over, so such a
    // segment is refused before anything is added.
    Date t = previousTime(z.getTime());
    if(t != null && t.compareTo(a.getTime()) > 0)
      throw new TrailConsistencyException("Segment spans existing waypoints.");
    Waypoint first = null;
    Waypoint last = null;
    try {
      first = getOrCreateWaypoint(a);
      last = getOrCreateWaypoint(z);
      // Points the segment at the shared stored waypoints, so weights used below are those already
      // on the trail.
      seg.setStart(first);
      seg.setEnd(last);
      Segment oldS = segMap.get(a.getTime());
      if(oldS == null) segMap.put(a.getTime(), seg);
      else {
        // Replacement needs a strictly higher average; on a tie the earlier segment stays.
        // Example: endpoints 1 and 3 average 2, so a new segment averaging 2 does not replace it.
        double weight = (oldS.getEnd().getWeight() + oldS.getStart().getWeight())/2.0;
        double wSeg = (seg.getEnd().getWeight() + seg.getStart().getWeight())/2.0;
        boolean flag = wSeg > weight;
        // Add it based on average weight
        if(flag) segMap.put(a.getTime(), seg);
      }
      
      //add every segment to the list
      List<Segment> temp = multipleSegs.get(a.getTime());
      if(temp == null) {
        temp = new ArrayList<Segment>();
        multipleSegs.put(a.getTime(), temp);
      } 
      temp.add(seg);
    } catch(TrailConsistencyException e) {
      // Only waypoints this call created are removed from pointMap, compared by identity with the
      // argument.
      if(first == a) { pointMap.remove(a.getTime()); multiplePointsMap.remove(a.getTime()); }
      if(last == z) { pointMap.remove(z.getTime()); multiplePointsMap.remove(z.getTime()); }
      if(segMap.get(a.getTime()) == seg)
        segMap.remove(a.getTime());
      throw new TrailConsistencyException("Could not insert segment: " + e.getMessage());
    }
  }
  
  /**
   * Returns all the segments making up the trail.
   * 
   * @param inferred whether to include or exclude inferred segments
   * @return the segments
   */
  public ArrayList<Segment> getSegments(boolean inferred) {
    ArrayList<Segment> segments = new ArrayList<Segment>();
    // Walks the heaviest waypoint at each time; the last point never has a following time, so it
    // yields no inferred segment.
    for(Entry<Date, Waypoint> entry : pointMap.entrySet()) {
      // Already have segment for this time point
      if(segMap.containsKey(entry.getKey()))
        segments.add(segMap.get(entry.getKey()));
      // Otherwise, interpolate between
      else {
        if(inferred) {
          Date t = nextTime(entry.getKey());
          if(t != null) {
            // Joins the point to the next later point regardless of location; inferred segments
            // are built on each call and never stored.
            Segment s = new Segment(entry.getValue(), pointMap.get(t),true);
            segments.add(s);
          }
        }
      }
    }
    return segments;
  }
  
  /**
   * Returns all the segments making up the trail.  This is the enhanced method that 
   * can deal with multiple trips starting at a single time step.
   * 
   * @param inferred whether to include or exclude inferred segments
   * @return the segments
   */
  public ArrayList<Segment> getSegmentsEnhanced(boolean inferred) {
    ArrayList<Segment> segments = new ArrayList<Segment>();
    // Falls back to the single-segment view when either multi map is empty.
    if(multipleSegs.size() == 0 || multiplePointsMap.size() == 0)
      return getSegments(inferred);
    
    for(Entry<Date, List<Waypoint>> entry : multiplePointsMap.entrySet()) {
      // Already have segment for this time point
      if(multipleSegs.containsKey(entry.getKey())) {
        segments.addAll(multipleSegs.get(entry.getKey()));
      }
      // Otherwise, interpolate between
      else 
      {
        if(inferred) {
          Date t = nextTime(entry.getKey());
          if(t != null) {
            List<Waypoint> temp = multiplePointsMap.get(t);
            for(Waypoint start: temp) {
              for(Waypoint end: entry.getValue()) {
                try{
                  // Every pair across the two times is joined, earlier time first; pairs the
                  // Segment constructor rejects are dropped.
                  Segment s = new Segment(end, start, true);
                  segments.add(s);
               }catch(Exception e) {
                 // Skip pairs that do not form a valid segment
               }
              }
            }
          }
        }
      }
    }
    return segments;
  }
  
  /**
   * Returns the start time of the trail.
   * 
   * @return the earliest Date instance on the trail
   */
  public Date getStartTime() {
    if(pointMap.size() > 0)
      return pointMap.firstKey();
    else return null;
  }
  
  /**
   * Returns the end time of the trail.
   * 
   * @return the latest Date instance on the trail
   */
  public Date getEndTime() {
    if(pointMap.size() > 0)
      return pointMap.lastKey();
    else return null;
  }
  
  /**
   * Returns a segment between the start and end of the trail
   * @return a new segment bounding the trail
   */
  public Segment boundingSegment() {
    // The bounding segment has no locations and throws if the trail is empty, as both times are
    // then null.
    return new Segment(subject, null, getStartTime(), null, getEndTime());
  }
  
  /**
   * Returns the trail duration.
   */
  public long span() {
    // Throws on an empty trail, since both times are null.
    return getEndTime().getTime() - getStartTime().getTime();
  }
  
  /**
   * Returns a string representation of the trail.
   */
  public String toString() {
    return "<Trail: " + subject.getId() + ", " + locations.getId() + ">";
  }
  
  /**
   * Returns all of the unique locations in the trail.
   * 
   * @return the list of locations that are a part of a trail
   */
  public List<OrgNode> getLocations() {
    if(this.multiplePointsMap.size() > 0) {
      List<OrgNode> val = new ArrayList<OrgNode>();
      Set<OrgNode> temp = new HashSet<OrgNode>();
      for(Entry<Date, List<Waypoint>> entry : multiplePointsMap.entrySet()) {
        for(Waypoint wp : entry.getValue()) {
          // Keeps first-seen order by time while the set removes duplicates.
          if(!temp.contains(wp.getLocation())) {
            val.add(wp.getLocation());
            temp.add(wp.getLocation());
          }
        } 
      }
      return val;
    } else {
      List<OrgNode> val = new ArrayList<OrgNode>();
      Set<OrgNode> temp = new HashSet<OrgNode>();
      for(Entry<Date, Waypoint> entry : pointMap.entrySet()) {
        if(!temp.contains(entry.getValue().getLocation())) {
          val.add(entry.getValue().getLocation());
          temp.add(entry.getValue().getLocation());
        }
      }
      return val;
    }
  }
  
  /**
   * Returns the location as an array for clustering
   * purposes.
   * 
   * @return the locations, ordered by time, for use in clustering
   */
  public OrgNode[] getLocationsForClustering() {
    OrgNode[] locations = new OrgNode[this.pointMap.entrySet().size()];
    List<Date> keys = new ArrayList<Date>(this.pointMap.keySet());
    // Keys of a TreeMap already come sorted, so this sort leaves the order unchanged; index i
    // matches the dates from getDatesForClustering.
    Collections.sort(keys);
    for(int i=0; i<keys.size(); i++) {
      locations[i] = pointMap.get(keys.get(i)).getLocation();
    }
    return locations;
  }
  
  /**
   * Returns the dates as an array for clustering purposes.
   * 
   * @return array of dates from this entity's trail
   */
  public Date[] getDatesForClustering() {
    Date[] dates = new Date[this.pointMap.entrySet().size()];
    List<Date> keys = new ArrayList<Date>(this.pointMap.keySet());
    Collections.sort(keys);
    return keys.toArray(dates);
  }

  /**
   * Returns the trail point map.
   */
  public TreeMap<Date, Waypoint> getPointMap() {
    // Returns the live map, so changes made through it bypass addWaypoint and leave
    // multiplePointsMap out of step.
    return pointMap;
  }

  /**
   * Returns the trail segment map.
   */
  public TreeMap<Date, Segment> getSegMap() {
    return segMap;
  }
  
  /**
   * An inner, non-static class, so each instance is bound to the Trail that throws it.
   */
  public class TrailConsistencyException extends RuntimeException {
    public TrailConsistencyException(String msg) {
      super(msg);
    }
  }
}
