/*
 * Parses one segment element of a trail document as a stacked SAX handler, and writes a Segment
 * back out as XML. startElement resets the collected waypoints on a segment tag and hands each
 * waypoint tag to a child WaypointHandler. popHandler keeps that child's waypoint, and endElement
 * builds the Segment from the collected waypoints. The default subject and locations passed to
 * each child are replaced by TrailHandler through the setters.
 */
package edu.cmu.casos.loom.xml;

import edu.cmu.casos.loom.model.Segment;
import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.Waypoint;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SegmentHandler extends StackedHandler implements XMLWritable {

  private Segment segment;
  ArrayList<Waypoint> waypoints = new ArrayList<Waypoint>();
  OrgNode subject = new OrgNode("subject","subject",null);
  Nodeset locations = new Nodeset("locations", NodesetType.Location);
  Trail trail;

  public SegmentHandler(Trail trail_) {
    this.trail = trail_;

  }

  /**
   * A Segment is built, and the parent asked to pop this handler, only when exactly two waypoints
   * were collected; with any other count the segment is set to null.
   */
  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    if (childHandler != null) {
      childHandler.endElement(uri, localName, qName);
      return;
    }
    if (qName.equalsIgnoreCase("segment")) {
      if (waypoints.size()!=2)
        segment=null;
      else {
        segment = new Segment(waypoints.get(0), waypoints.get(1));
        if (parentHandler!=null)
          parentHandler.popHandler();
      }

    }

  }

  @Override
  public void popHandler() {

    // Called by the child WaypointHandler when it finishes. A null waypoint is dropped, and
    // clearing childHandler sends later events back to this handler.
    if (childHandler instanceof WaypointHandler) {
      Waypoint wp = ((WaypointHandler)childHandler).getWaypoint();
      if (wp!=null)
        waypoints.add(wp);
    }
    this.childHandler = null;

  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    if (childHandler != null) {
      childHandler.startElement(uri, localName, qName, attributes);
      return;
    }


    if (qName.equalsIgnoreCase("segment")) {
      waypoints.clear();
    }

    if (qName.equalsIgnoreCase("waypoint")) {
      WaypointHandler waypointHandler = new WaypointHandler(trail);
      waypointHandler.setSubject(subject);
      waypointHandler.setLocations(locations);
      pushHandler(waypointHandler);
      // The start event is forwarded so the new child also sees the waypoint tag that created it.
      this.childHandler.startElement(uri, localName, qName, attributes);
      return;
    }
  }

  public Segment getSegment() {
    return segment;
  }

  public void setSegment(Segment segment) {
    this.segment = segment;
  }

  /* (non-Javadoc)
   * @see edu.cmu.casos.loom.xml.XMLWritable#writeXML(javax.xml.stream.XMLStreamWriter)
   */
  @Override
  public void writeXML(XMLStreamWriter writer) throws XMLStreamException {
    // segment must be set first; one WaypointHandler is reused to write the start waypoint and
    // then the end waypoint inside a Segment element.
    writer.writeStartElement("Segment");
    WaypointHandler tmp = new WaypointHandler(trail);
    tmp.setWaypoint(segment.getStart());
    tmp.writeXML(writer);

    tmp.setWaypoint(segment.getEnd());
    tmp.writeXML(writer);
    writer.writeEndElement();
  }

  public void setLocations(Nodeset locations) {
    this.locations = locations;
  }

  public void setSubject(OrgNode subject) {
    this.subject = subject;
  }

}
