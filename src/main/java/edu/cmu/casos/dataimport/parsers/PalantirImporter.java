/*
 * Reads XML export files with a SAX handler and builds a MetaMatrix from them. Object elements
 * become nodes, grouped into nodesets by their trimmed type. Link elements become weighted links
 * in networks named from the link type and the two nodesets. PropertyData text becomes text
 * properties on the enclosing object's node. The handler carries state between callbacks: the
 * current node, property and component, and an id-to-node map that links are resolved against, so
 * an object must appear before any link that refers to it.
 */
package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PalantirImporter extends AbstractGraphImporterXML {

    public static String trimNodesetType(String type)  {
        return trimPrefix("com.palantir.object.", type);
    }

    public static String trimLinkType(String type)  {
        return trimPrefix("com.palantir.link.", type);
    }

    public static String trimPropertyType(String type)  {
        return trimPrefix("com.palantir.property.", type);
    }

    /**
     * Finds the prefix anywhere in the string, not only at its start, and returns whatever follows
     * it. For example, "com.palantir.object.Person" gives "Person". A null type gives "", and a
     * string without the prefix is returned unchanged.
     */
    public static String trimPrefix(String prefix, String type)  {
        if (type == null) {
            return "";
        }
        int location = type.indexOf(prefix);
        if (location == -1) {
            return type;
        }
        return type.substring(location + prefix.length());
    }

    @Override
    public void read(String... filenames) throws Exception {

        // One handler is created before the loop and used for every file named in the call.
        final PalantirContentHandler handler = new PalantirContentHandler();
        for (String filename : filenames) {
            super.doParsing(filename, handler);
            // A result is added only when parsing did not set the error flag. The MetaMatrix is
            // given the file name without its extension as its id.
            if (!this.isError()) {
                final MetaMatrix output = handler.getMetaMatrix();
                if (output != null) {
                    output.setId(FileUtils.getFilenameNoExtension(filename));
                    super.addResult(handler.getMetaMatrix());
                }
            }
        }
    }

    class PalantirContentHandler extends DefaultHandler {


        private MetaMatrix output;
        private OrgNode currentNode;
        private String currentProperty;
        private String currentPropertyComponent;
        /**
         * Maps each object id attribute to its node, so that parentRef and childRef on later link
         * elements can be resolved.
         */
        private Map<String, OrgNode> nodeMap = new HashMap<String, OrgNode>();

        private boolean withinPropertyData;
        private final StringBuilder propertyValue = new StringBuilder();

        PalantirContentHandler() {
            output = new MetaMatrix();
        }

        public MetaMatrix getMetaMatrix() {
            return output;
        }

        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            if (localName.equalsIgnoreCase("object")) {
                final String id = attributes.getValue("id");
                final String type = trimNodesetType(attributes.getValue("type"));

                final Nodeset nodeset = output.getOrCreateNodeset(type, "Unknown");
                // getOrCreateNode returns the existing node when an object id repeats, so a
                // repeated object adds to the same node.
                final OrgNode node = nodeset.getOrCreateNode(id);
                nodeMap.put(id, node);
                // Later propertyData elements attach their values to this node until the object
                // element closes.
                currentNode = node;
            } else if (localName.equalsIgnoreCase("link")) {
                final String parentRef = attributes.getValue("parentRef");
                final String childRef = attributes.getValue("childRef");
                final String type = trimLinkType(attributes.getValue("type"));

                // A reference that is missing from the map is reported on stderr, and no link is
                // made. This also happens when the link comes before its objects in the document.
                final OrgNode parent = nodeMap.get(parentRef);
                if (parent == null) {
                    System.err.println("No source node for link: " + parentRef);
                }

                final OrgNode child = nodeMap.get(childRef);
                if (child == null) {
                    System.err.println("No target node for link: " + childRef);
                }

                if (parent != null && child != null) {
                    final Nodeset source = parent.getContainer();
                    final Nodeset target = child.getContainer();
                    final String id;
                    if (type == null) {
                        id = MetaMatrixUtils.createDefaultGraphId(source, target);
                    } else {
                        id = MetaMatrixUtils.createDefaultGraphId(type, source, target);
                    }
                    // The network is keyed by the link type and by the source and target nodesets
                    // taken from the two endpoint nodes.
                    final Graph network = output.getOrCreateNetwork(id, source, target);
                    // Each link element adds 1.0 to the value for its parent-child pair, so two
                    // identical links give 2.0.
                    network.incrementLinkValue(parent, child, 1.0f);
                }
            } else if (localName.equalsIgnoreCase("property")) {
                // Remembers the property name until its closing tag, because the text arrives
                // later inside a nested propertyData element.
                currentProperty = trimPropertyType(attributes.getValue("type"));
            } else if (localName.equalsIgnoreCase("propertyComponent")) {
                currentPropertyComponent = attributes.getValue("type");
            } else if (localName.equalsIgnoreCase("propertyData")) {
                withinPropertyData = true;
                // Clears any text left over, so each propertyData element starts with an empty
                // value.
                propertyValue.setLength(0);
            }
        }


        public void characters(char[] ch, int start, int length) throws SAXException {
            if (withinPropertyData) {
                // characters() may be called several times for one text node, so the chunks are
                // collected and stored as one value when propertyData ends.
                propertyValue.append(ch, start, length);
            }
        }

        public void endElement(String uri, String localName, String qName) {
            if (localName.equalsIgnoreCase("object")) {
                currentNode = null;
            } else if (localName.equalsIgnoreCase("property")) {
                currentProperty = null;
            } else if (localName.equalsIgnoreCase("propertyComponent")) {
                currentPropertyComponent = null;
            } else if (localName.equalsIgnoreCase("propertyData")) {
                // The key is the property type, followed by a space and the component type when
                // inside a propertyComponent. For example, property "com.palantir.property.Name"
                // with component "FIRST" gives "Name FIRST".
                final String propertyString = currentProperty + (currentPropertyComponent != null? " " + currentPropertyComponent : "");
                // A value is stored only when inside an object and the text is not empty.
                if (currentNode != null && propertyValue.length() > 0) {
                    currentNode.addProperty(propertyString, IPropertyIdentity.Type.TEXT, propertyValue.toString());
                }
                propertyValue.setLength(0);
                withinPropertyData = false;
            }
        }
    }

}
