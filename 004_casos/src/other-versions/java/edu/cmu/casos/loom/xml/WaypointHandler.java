/*
 * Reads one waypoint element during SAX parsing and writes a waypoint back out as an empty
 * element. On start, the location attribute is resolved through the locations nodeset, the time
 * attribute is parsed into a Date, and the Waypoint is passed through trail.getOrCreateWaypoint.
 * On end, control goes back to the parent handler. setLocations and setSubject must be called
 * before parsing so waypoints refer to shared nodes and not to the placeholder defaults built
 * here.
 */
package edu.cmu.casos.loom.xml;

import com.megginson.sax.DataWriter;

import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.Waypoint;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class WaypointHandler extends StackedHandler 
	implements XMLWritable {

	Waypoint waypoint;	
	Nodeset locations = new Nodeset("locations", "locations", null);
	OrgNode subject = new OrgNode("subject", "subject", null);
	Trail trail;
	
	public WaypointHandler(Trail trail) {
		this.trail = trail;
	}
	
	@Override
	public void writeXML(DataWriter data) throws SAXException {
		AttributesImpl attributes = new AttributesImpl();
        // Requires waypoint to be set, either by startElement or by setWaypoint; a skipped unknown
        // location leaves it null.
        attributes.addAttribute("", "time", "time", "CDATA", waypoint.getTime().toString());
        attributes.addAttribute("", "location", "location", "CDATA", waypoint.getLocation().getId());
        data.emptyElement("", "Waypoint", "Waypoint", attributes);
	}

	public Waypoint getWaypoint() {
		return waypoint;
	}

	public void setWaypoint(Waypoint waypoint) {
		this.waypoint = waypoint;
	}

	public void setLocations(Nodeset locations) {
		this.locations = locations;
	}
	
	@Override
	public void endElement(String namespaceURI,	String localName, String qName) throws SAXException {
		if (childHandler != null) {
    		childHandler.endElement(namespaceURI, localName, qName);
		}
    	// The parent is popped only on a closing waypoint tag, matched ignoring case; other
    	// closing tags only reach the child.
    	if (qName.equalsIgnoreCase("waypoint") && parentHandler != null) {
    		parentHandler.popHandler();
    	}
	}

	@Override
	public void startElement(String namespaceURI, String localName,	String qName, Attributes atts) throws SAXException {
		String name = atts.getValue("location");
		OrgNode location = locations.getOrCreateNode(name);
		
		String strTime = atts.getValue("time");
		
		// Date.parse is the deprecated lenient parser, and a string it cannot read throws
		// IllegalArgumentException out of this method.
		long time = Date.parse(strTime);
		Date date = new Date(time);
		
		// do not load Unknown Locations!
		if (location.getId().equals("unknown_location")) {
			waypoint = null;
		} else {
			waypoint = trail.getOrCreateWaypoint(new Waypoint(subject, location, date));
		}
	}

	public void setSubject(OrgNode subject) {
		this.subject = subject;
	}

}
