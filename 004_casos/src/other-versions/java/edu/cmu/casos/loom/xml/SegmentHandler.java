/*
 * Parses one segment element from SAX events into a Segment built from exactly two waypoints, and
 * writes a Segment back out as XML. Each waypoint element is handed to a new WaypointHandler that
 * shares this handler's trail, subject and locations. When that child pops, its waypoint is
 * collected here, and the closing segment tag builds the Segment and notifies the parent handler.
 */
package edu.cmu.casos.loom.xml;

import com.megginson.sax.DataWriter;

import edu.cmu.casos.loom.model.Segment;
import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.Waypoint;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SegmentHandler extends StackedHandler implements XMLWritable {
  private Segment segment;

  /**
   * Waypoints gathered since the last opening segment tag; they are cleared there so a reused
   * handler starts empty.
   */
  ArrayList<Waypoint> waypoints = new ArrayList<Waypoint>();
  OrgNode subject = new OrgNode("subject", "subject", null);
  Nodeset locations = new Nodeset("locations", "locations", null);

  Trail trail;


  public SegmentHandler(Trail trail) {
    this.trail = trail;
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    if (childHandler != null) {
      childHandler.endElement(uri, localName, qName);
    } else if (qName.equalsIgnoreCase("segment")) {
      // Only a count of exactly two builds a segment, e.g. one or three waypoints leave segment
      // null, and the parent is notified only when a segment was built.
      if (waypoints.size() != 2) {
        segment = null;
      } else {
        segment = new Segment(waypoints.get(0), waypoints.get(1));
        if (parentHandler != null) {
          parentHandler.popHandler();
        }
      }
    }
  }

  @Override
  public void popHandler() {
    if (childHandler instanceof WaypointHandler) {
      Waypoint w = ((WaypointHandler) childHandler).getWaypoint();
      if (w != null) {
        waypoints.add(w);
      }
    }
    // Clearing the child makes the following start and end events reach this handler again instead
    // of the finished waypoint handler.
    childHandler = null;
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    if (childHandler != null) {
      childHandler.startElement(uri, localName, qName, attributes);
    } else {
      if (qName.equalsIgnoreCase("segment")) {
        waypoints.clear();
      }
      if (qName.equalsIgnoreCase("waypoint")) {
        WaypointHandler wh = new WaypointHandler(trail);
        wh.setSubject(subject);
        wh.setLocations(locations);
        pushHandler(wh);
        // The child is created on the waypoint tag itself, so that same event is forwarded for the
        // child to handle its own opening tag.
        childHandler.startElement(uri, localName, qName, attributes);
      }
    }
  }

  public Segment getSegment() {
    return segment;
  }

  public void setSegment(Segment segment) {
    this.segment = segment;
  }

  /**
   * Needs a non-null segment; start and then end are written through one reused WaypointHandler.
   */
  public void writeXML(DataWriter writer) throws SAXException {
    writer.startElement("Segment");
    WaypointHandler wh = new WaypointHandler(trail);
    wh.setWaypoint(segment.getStart());
    wh.writeXML(writer);
    wh.setWaypoint(segment.getEnd());
    wh.writeXML(writer);
    writer.endElement("Segment");
  }

  public void setLocations(Nodeset locationNodeset) {
    this.locations = locationNodeset;
  }

  public void setSubject(OrgNode subject2) {
    this.subject = subject2;
  }

}
