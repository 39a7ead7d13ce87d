/*
 * Reads GIS configuration from XML through SAX callbacks and writes it back out as XML.
 * startElement turns each LocationAttribute element into a typed attribute list and each
 * LocatedAtNetwork element into a network name, and adds them to the held GISConfiguration under
 * their nodeset. writeXML walks the same two maps and writes one element per stored entry inside a
 * GISConfiguration wrapper, so its output can be parsed back by this handler.
 */
package edu.cmu.casos.gis.util;

import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.loom.xml.XMLWritable;

import java.util.ArrayList;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GISConfigurationHandler extends DefaultHandler implements XMLWritable {
    /**
     * Separator for the attribute list of a LocationAttribute element: writeXML joins with it and
     * startElement splits on it, so an attribute name that contains ';' comes back as two names.
     */
    public static final String ATTRIBUTE_SPLIT_STRING = ";";
    /**
     * Parsing adds into this object and writeXML reads from it; setConfiguration swaps it, so
     * later parsing adds into whichever object was set last.
     */
    private GISConfiguration configuration;

    public GISConfigurationHandler(GISController controller) {
        this.configuration = new GISConfiguration(controller);
    }

    public GISConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(GISConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equals("LocationAttribute")) {
            // <LocationAttribute nodeset="..." type="..." attributes="a;b"/>
            String nodeset = attributes.getValue("nodeset");
            String typeStr = attributes.getValue("type");
            // For attributes="a;b" this gives [a, b]; String.split drops trailing empty strings,
            // so "a;" gives [a].
            String[] attrsStr = attributes.getValue("attributes").split(ATTRIBUTE_SPLIT_STRING);
            // The type text must match an enum constant name exactly, as writeXML writes it with
            // name(); any other text makes valueOf throw IllegalArgumentException.
            GISAttributeType type = GISAttributeType.valueOf(typeStr);
            GISAttribute attribute = new GISAttribute(type, attrsStr);
            configuration.addLocationAttribute(nodeset, attribute);
        } else if (localName.equals("LocatedAtNetwork")) {
            // <LocatedAtNetwork nodeset="..." network="..."></LocatedAtNetwork>
            String nodeset = attributes.getValue("nodeset");
            String network = attributes.getValue("network");
            configuration.addLocationNetwork(nodeset, network);
        }
    }

    @Override
    public void writeXML(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("GISConfiguration");

        //Location Attributes.
        for (Map.Entry<String, ArrayList<GISAttribute>> entry : configuration.getLocationAttributes().entrySet()) {
            String nodesetName = entry.getKey();
            ArrayList<GISAttribute> attributes = entry.getValue();
            for (GISAttribute attribute : attributes) {
                writer.writeStartElement("LocationAttribute");
                writer.writeAttribute("nodeset", nodesetName);
                writer.writeAttribute("type", attribute.type.name());
                writer.writeAttribute("attributes", StringUtils.join(attribute.attributes, ATTRIBUTE_SPLIT_STRING));
                writer.writeEndElement();
            }
        }

        //Located at networks.
        for (Map.Entry<String, ArrayList<String>> entry : configuration.getLocatedAtNetworks().entrySet()) {
            String nodesetName = entry.getKey();
            ArrayList<String> networks = entry.getValue();
            // One LocatedAtNetwork element per network, in the order stored for that nodeset.
            for (String network : networks) {
                writer.writeStartElement("LocatedAtNetwork");
                writer.writeAttribute("nodeset", nodesetName);
                writer.writeAttribute("network", network);
                writer.writeEndElement();
            }
        }
        writer.writeEndElement();
    }
}
