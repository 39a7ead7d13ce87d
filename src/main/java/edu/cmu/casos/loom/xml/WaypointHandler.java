/*
 * Reads and writes one waypoint XML element, where the element holds a "time" and a "location"
 * attribute. startElement turns the attributes into a Waypoint: the location comes from the
 * locations Nodeset and the subject from the current subject node, and the Trail returns the
 * instance that is kept. endElement forwards the end tag to any child handler, then hands control
 * back to the parent on the closing waypoint tag. writeXML emits the same two attributes from
 * whatever waypoint the handler holds, so call setSubject and setLocations before parsing.
 */
package edu.cmu.casos.loom.xml;

import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.Waypoint;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.Date;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WaypointHandler extends StackedHandler implements XMLWritable {

    Waypoint waypoint;
    /**
     * Default, handler-local nodeset; replace it through setLocations so that parsed location
     * nodes land in a shared nodeset.
     */
    Nodeset locations = new Nodeset("locations", NodesetType.Location);
    /**
     * Placeholder subject with no further data; it is captured into each Waypoint at construction,
     * so setSubject only affects later startElement calls.
     */
    OrgNode subject = new OrgNode("subject", "subject", null);
    Trail trail;

    public WaypointHandler(Trail trail) {
        super();
        this.trail = trail;
    }

    /**
     * Needs a non-null waypoint, because getTime() on null throws; that holds after setWaypoint or
     * after a startElement that did not discard its element.
     */
    public void writeXML(XMLStreamWriter xsw) throws XMLStreamException {
        xsw.writeEmptyElement("Waypoint");
            xsw.writeAttribute("time", waypoint.getTime().toString());
            xsw.writeAttribute("location", waypoint.getLocation().getId());
    }

    public Waypoint getWaypoint() {
        return waypoint;
    }

    public void setWaypoint(Waypoint waypoint) {
        this.waypoint = waypoint;
    }

    /**
     * @param locations the locations Nodeset to use when creating waypoints
     */
    public void setLocations(Nodeset locations) {
        this.locations = locations;
    }

    public void endElement(String uri, String localName, String qName)
    throws SAXException {
        if (childHandler != null) {
            childHandler.endElement(uri, localName, qName);
        }
        // The tag name is matched case-insensitively, and the child handler sees the end tag
        // before this handler asks its parent to pop it.
        if (qName.equalsIgnoreCase("waypoint") &&
                parentHandler != null) {
            parentHandler.popHandler();
        }
    }

    public void startElement(String uri, String localName, String qName,
            Attributes attributes) {
        String locationId = attributes.getValue("location");
        // The location node is fetched or created before the unknown_location check, so even a
        // discarded waypoint leaves that node in the nodeset.
        OrgNode location = locations.getOrCreateNode(locationId);
        String timeString = attributes.getValue("time");

        Date time = new Date(Date.parse(timeString));
        // Waypoints at unknown_location are discarded before they reach the trail, so getWaypoint
        // returns null.
        if (location.getId().equals("unknown_location")) {
            waypoint = null;
            return;
        }
        waypoint = new Waypoint(subject, location, time);
        // The instance the trail returns replaces the freshly built one, so getWaypoint yields the
        // trail's object rather than the local construction.
        waypoint = trail.getOrCreateWaypoint(waypoint);
    }

    /**
     * @param orgNode the subject to set
     */
    public void setSubject(OrgNode orgNode) {
        this.subject = orgNode;
    }
}
