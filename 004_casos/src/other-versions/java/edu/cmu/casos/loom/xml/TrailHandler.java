/*
 * Builds one Trail from a trail element and its nested waypoint and segment elements, and writes a
 * Trail back out. The opening trail tag creates the Trail, whose subject node is found or created
 * in the subjects nodeset from the subject attribute. Waypoint and segment elements are then
 * delegated to child handlers, and each child's result is added to the trail when that child pops.
 * The subjects and locations setters must be called before parsing, because the Trail is built
 * from them at the opening tag.
 */
package edu.cmu.casos.loom.xml;

import com.megginson.sax.DataWriter;

import edu.cmu.casos.loom.model.Segment;
import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.Waypoint;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class TrailHandler extends StackedHandler implements XMLWritable {
  private Trail trail;
  /**
   * Placeholder nodesets with no container; TrailSetHandler replaces both with its trail set's
   * nodesets before any trail tag is read.
   */
  Nodeset subjects = new Nodeset("subjects", "subjects", null);
  Nodeset locations = new Nodeset("locations", "locations", null);

  public Trail getTrail() {
    return trail;
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    if (childHandler != null) {
      childHandler.endElement(uri, localName, qName);
    } else if (qName.equalsIgnoreCase("trail")) {
      if (parentHandler != null) {
        parentHandler.popHandler();
      }
    }
  }

  @Override
  public void popHandler() {
    try {
      if (childHandler instanceof WaypointHandler) {
        Waypoint w = ((WaypointHandler) childHandler).getWaypoint();
        if (w != null) {
          trail.addWaypoint(w);
        }
      }
      if (childHandler instanceof SegmentHandler) {
        Segment s = ((SegmentHandler) childHandler).getSegment();
        if (s != null) {
          trail.addSegment(s);
        }
      }
    } catch (Trail.TrailConsistencyException e) {
      e.printStackTrace();
    }
    super.popHandler();
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    if (childHandler != null) {
      childHandler.startElement(uri, localName, qName, attributes);
    } else {
      // Waypoint and segment tags read trail, so they work only after this tag has created it.
      if (qName.equalsIgnoreCase("Trail")) {
        String subjectString = attributes.getValue("subject");
        OrgNode subject = subjects.getOrCreateNode(subjectString);
        trail = new Trail(subject, locations);
      }

      if (qName.equalsIgnoreCase("Waypoint")) {
        WaypointHandler wh = new WaypointHandler(trail);
        wh.setSubject(trail.getSubject());
        wh.setLocations(locations);
        pushHandler(wh);
        childHandler.startElement(uri, localName, qName, attributes);
      }
      if (qName.equalsIgnoreCase("Segment")) {
        SegmentHandler sh = new SegmentHandler(trail);
        sh.setLocations(locations);
        sh.setSubject(trail.getSubject());
        pushHandler(sh);
        childHandler.startElement(uri, localName, qName, attributes);
      }
    }
  }


  public void setTrail(Trail trail) {
    this.trail = trail;
  }

  public void writeXML(DataWriter dataWriter) throws SAXException {
    AttributesImpl attributes = new AttributesImpl();
    // The subject's id is written so the reader's trail tag can find or recreate the same subject
    // node.
    attributes.addAttribute("", "subject", "subject", "CDATA", trail.getSubject().getId());
    dataWriter.startElement("", "Trail", "Trail", attributes);
    int i = 0;

    SegmentHandler sh = new SegmentHandler(trail);
    // Output holds only Segment elements, one per segment returned here, each written through one
    // reused SegmentHandler.
    for (Segment s : trail.getSegments(false)) {
      sh.setSegment(s);
      sh.writeXML(dataWriter);
    }
    dataWriter.endElement("Trail");
  }

  public void setSubjects(Nodeset ns) {
    this.subjects = ns;
  }

  public void setLocations(Nodeset ns) {
    this.locations = ns;
  }
}
