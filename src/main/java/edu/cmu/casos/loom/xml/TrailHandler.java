/*
 * Parses one trail element as a stacked SAX handler, and writes a Trail back out. The opening
 * trail tag creates the Trail, with its subject looked up or created in the subjects nodeset from
 * the subject attribute. Nested waypoint and segment tags are handed to child handlers, and
 * popHandler adds their results to the trail. The closing trail tag asks the parent to pop this
 * handler, which is where TrailSetHandler collects the finished trail.
 */
package edu.cmu.casos.loom.xml;

import edu.cmu.casos.loom.model.Segment;
import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.Waypoint;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TrailHandler extends StackedHandler implements XMLWritable {

  private Trail trail;
  Nodeset subjects = new Nodeset("subjects", NodesetType.Unknown);
  Nodeset locations = new Nodeset("locations", NodesetType.Location);
  
  public TrailHandler() {
    super();
    
  }

  public Trail getTrail() {
    return trail;
  }

  public void endElement(String uri, String localName, String qName) throws SAXException {
    if (childHandler != null) {
      childHandler.endElement(uri, localName, qName);
      return;
    }
    // Tag names are compared ignoring case, both here and in startElement.
    if (qName.equalsIgnoreCase("trail") && parentHandler!=null) 
      parentHandler.popHandler();

  }

  @Override
  public void popHandler() {
    try {
      // A TrailConsistencyException from the trail is printed and swallowed, and super.popHandler
      // still runs afterwards, so parsing continues.
      if (childHandler instanceof WaypointHandler) {
        Waypoint wp = ((WaypointHandler)childHandler).getWaypoint();
        if (wp!=null)
          trail.addWaypoint(wp);
      }
      if (childHandler instanceof SegmentHandler) {
        Segment s = ((SegmentHandler)childHandler).getSegment();
        if (s!=null)
          trail.addSegment(s);
      }
    } catch (Trail.TrailConsistencyException e) {
      e.printStackTrace();
    }
    
    super.popHandler();
  }

  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    if (childHandler != null) {
      childHandler.startElement(uri, localName, qName, attributes);
      return;
    }

    if (qName.equalsIgnoreCase("Trail")) {
      String subjectName = attributes.getValue("subject");
      OrgNode subject = subjects.getOrCreateNode(subjectName);
      this.trail = new Trail(subject,locations);
    }
    // Waypoint and Segment tags need the Trail created by an earlier Trail tag, because
    // trail.getSubject() is called on it here.
    if (qName.equalsIgnoreCase("Waypoint")) {
      WaypointHandler waypointHandler = new WaypointHandler(trail);
      waypointHandler.setSubject(trail.getSubject());
      waypointHandler.setLocations(locations);
      pushHandler(waypointHandler);
      this.childHandler.startElement(uri, localName, qName, attributes);
      return;
    }
    if (qName.equalsIgnoreCase("Segment")) {
      SegmentHandler segmentHandler = new SegmentHandler(trail);
      segmentHandler.setLocations(locations);
      segmentHandler.setSubject(trail.getSubject());

      pushHandler(segmentHandler);
      this.childHandler.startElement(uri, localName, qName, attributes);
      return;
    }
  }

  public void setTrail(Trail trail) {
    this.trail = trail;
  }

  /* (non-Javadoc)
   * @see edu.cmu.casos.loom.xml.XMLWritable#writeXML(javax.xml.stream.XMLStreamWriter)
   */
  @Override
  public void writeXML(XMLStreamWriter writer) throws XMLStreamException {
    writer.writeStartElement("Trail");
    // The subject's id, not its title, is written, matching the subject attribute that
    // startElement reads.
    writer.writeAttribute("subject", trail.getSubject().getId());
    int i = 0;
    SegmentHandler tmp = new SegmentHandler(trail);
    // Only segments are written, each through one reused SegmentHandler, so waypoints reach the
    // output only as segment endpoints.
    for (Segment s : trail.getSegments(false)) {
      tmp.setSegment(s);
      tmp.writeXML(writer);
    }
    writer.writeEndElement();
  }

  public void setSubjects(Nodeset nodeset) {
    this.subjects = nodeset;
    
  }

  public void setLocations(Nodeset nodeset) {
    this.locations = nodeset;
    
  }

}
