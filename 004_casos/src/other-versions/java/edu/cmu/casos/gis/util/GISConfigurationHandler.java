/*
 * Reads and writes a GISConfiguration as XML. As a SAX handler it fills the configuration created
 * in its constructor: each LocationAttribute element becomes a GISAttribute added for its nodeset,
 * and each LocatedAtNetwork element adds a network id. writeXML emits the reverse: a
 * GISConfiguration root holding one LocationAttribute per stored attribute, then one
 * LocatedAtNetwork per stored network id. Attribute names are joined and split with the same
 * separator so they survive a round trip.
 */
package edu.cmu.casos.gis.util;

import com.megginson.sax.DataWriter;

import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.loom.xml.XMLWritable;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Serializes/Deserializes the GISConfiguration
 */
public class GISConfigurationHandler extends DefaultHandler implements XMLWritable{
	/**
	 * Passed to String.split as a regex; ';' has no special meaning there, so it splits literally.
	 */
	public static final String ATTRIBUTE_SPLIT_STRING = ";";
	
	private GISConfiguration configuration;

	public GISConfigurationHandler(GISController gisController) {
		this.configuration = new GISConfiguration(gisController);
	}

	public GISConfiguration getConfiguration() {
		return configuration;
	}
	
	/**
	 * Replacing the configuration redirects both later parsing and later writing to it.
	 */
	public void setConfiguration(GISConfiguration configuration) {
		this.configuration = configuration;
	}

    @Override
    public void startElement(String uri, String localName,
		    String qName, Attributes attributes)
		    throws SAXException {	
		// Elements are matched on localName; any other element, including the GISConfiguration
		// root, is ignored.
		if(localName.equals("LocationAttribute"))
		{
			String nodeset_id = attributes.getValue("nodeset");
			String gisAttributeType =  attributes.getValue("type");
			String gisAttributesValue = attributes.getValue("attributes");
			// A missing attributes value would throw NullPointerException here; split drops
			// trailing empty strings, so "a;b;" yields two entries.
			String[] locationAttributes = gisAttributesValue.split(ATTRIBUTE_SPLIT_STRING);
			// valueOf needs the exact enum constant name, as writeXML writes it with name(), and
			// throws IllegalArgumentException for anything else.
			GISAttributeType type = GISAttributeType.valueOf(gisAttributeType);
			GISAttribute a = new GISAttribute(type, locationAttributes);
			// Goes through addLocationAttribute, so document order matters: a non-Cartesian
			// attribute that follows a Cartesian one is dropped.
			configuration.addLocationAttribute(nodeset_id, a);
		}
		else if(localName.equals("LocatedAtNetwork"))
		{
			String nodeset_id = attributes.getValue("nodeset");
			String networkId = attributes.getValue("network");
			configuration.addLocationNetwork(nodeset_id, networkId);
		}
    }

	@Override
	@SuppressWarnings("unchecked")
	public void writeXML(DataWriter dw) throws SAXException {

		Attributes atts = new AttributesImpl();
		dw.startElement("", "GISConfiguration", "GISConfiguration",
				atts);
		for(Map.Entry<String, ArrayList<GISAttribute>> nodeSet: configuration.getLocationAttributes().entrySet())
		{
			String nodesetId = nodeSet.getKey();
			for(GISAttribute locationAttributes: nodeSet.getValue())
			{
				AttributesImpl locationAttributesAtts = new AttributesImpl();
				locationAttributesAtts.addAttribute("", "nodeset", "nodeset", "CDATA", nodesetId);
				locationAttributesAtts.addAttribute("", "type", "type", "CDATA", locationAttributes.type.name());
				// Joined with the parser's split separator, so an attribute name containing ';'
				// would be read back as two names.
				String arrayAttributes = "" + StringUtils.join(locationAttributes.attributes, ATTRIBUTE_SPLIT_STRING);
				locationAttributesAtts.addAttribute("", "attributes", "attributes", "CDATA", arrayAttributes);
				dw.startElement("", "LocationAttribute", "LocationAttribute", locationAttributesAtts);
				dw.endElement("LocationAttribute");
			}
		}	
		// Network entries are written after all attribute entries; the reader handles either
		// order.
		for(Map.Entry<String, ArrayList<String>> nodeSet: configuration.getLocatedAtNetworks().entrySet())
		{
			String nodesetId = nodeSet.getKey();
			for(String locatedAtNetwork: nodeSet.getValue())
			{
				AttributesImpl att = new AttributesImpl();
				att.addAttribute("", "nodeset", "nodeset", "CDATA", nodesetId);
				att.addAttribute("", "network", "network", "CDATA", locatedAtNetwork);
				dw.startElement("", "LocatedAtNetwork", "LocatedAtNetwork", att);
				dw.endElement("LocatedAtNetwork");
			}

		}

		dw.endElement("GISConfiguration");

	}
	
	
}
