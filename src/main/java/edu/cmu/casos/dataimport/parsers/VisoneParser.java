/*
 * Converts a GraphML file into a MetaMatrix and writes it to a second file, using a SAX handler
 * that does all the work inside the constructor's parse call. The handler maps each key id to an
 * attribute name, turns each graph into an "agent" nodeset and each node into a node, and stores
 * data values as properties on the current node or, outside nodes, on the nodeset. Edges are held
 * as source/target pairs and linked only when their graph closes. The finished MetaMatrix is
 * written when the document ends.
 */
package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.PropertyIdentityContainer;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLStreamException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Visone GraphML parser.
 */
public class VisoneParser {

	/**
	 * Created in startDocument and written out in endDocument, so it is null until parsing starts.
	 */
	private MetaMatrix mm;
	/**
	 * Nodeset of the graph that is currently open; set at the graph's start and put back to null
	 * at its end.
	 */
	private Nodeset nodes;
	/**
	 * Edges of the open graph, added at each edge end and emptied after they are linked.
	 */
	private List<IPropertyContainer> edges = new ArrayList<IPropertyContainer>();
	// current element for which a property is stored
	private IPropertyContainer elem;
	/**
	 * Dotted path of the data value being read, built from the key's name plus each nested
	 * element's qualified name; an empty string means no known data value is open.
	 */
	private String property = new String("");
	/**
	 * Text gathered since the last data start, including the text of nested elements.
	 */
	private String innerData = new String("");
	private SAXParser parser;
	private File outfile;
	// IDs for attributes
	private HashMap<String, String> keys = new HashMap<String, String>();

	/**
	 * Set up SAX parser
	 * 
	 * @param infile
	 *            The input file
	 */
	public VisoneParser(File infile, File outfile) throws Exception {
		// Must be set before parsing, because endDocument writes to this file during the parse
		// call below.
		this.outfile = outfile;
		// Set up parser
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// These three features stop the parser from reading external entities or an external DTD,
		// so only the input file itself is read.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		parser = factory.newSAXParser();
		// Start parsing
		parser.parse(infile.toString(), new VHandler());
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String[] args) {
		File infile = new File("d:/user/visone.graphml");
		File outfile = new File("d:/user/visone.xml");
		// A missing input file ends the program with exit status 1; parse failures below are only
		// printed.
		if (!infile.exists()) {
			System.out.println("Invalid input file!");
			System.exit(1);
		}
		try {
			new VisoneParser(infile, outfile);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Custom DefaultHandler
	private class VHandler extends DefaultHandler {
		@Override
		public void startDocument() {
			mm = new MetaMatrix();
		}

		@Override
		public void endDocument() {
			try {
				mm.writeToFile(outfile);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XMLStreamException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			// The name falls back from attr.name to yfiles.type, then visone.type, and finally the
			// id itself; e.g. id "d0" with attr.name "label" maps "d0" to "label".
			if (qName.equals("key")) {
				// Get the attribute name...
				String name = attributes.getValue("attr.name");
				if (name == null) {
					name = attributes.getValue("yfiles.type");
				}
				if (name == null) {
					name = attributes.getValue("visone.type");
				}
				if (name == null) {
					name = attributes.getValue("id");
				}
				// ... and put it to the ids of names table
				keys.put(attributes.getValue("id"), name);
			} else if (qName.equals("graph")) {
				// A new whole graph (all nodes)
				try {
					nodes = mm.createNodeset(attributes.getValue("id"), "agent");
				} catch (DuplicateNodesetException e) {
					e.printStackTrace();
				}
				// Get properties
				for (int i = 0; i < attributes.getLength(); i++) {
					// Each graph attribute becomes a nodeset property, typed NUMBER only when it
					// parses as an int; e.g. edgedefault="directed" is stored as TEXT.
					try {
						Integer.parseInt(attributes.getValue(i));
						nodes.addProperty(attributes.getQName(i),
								IPropertyIdentity.Type.NUMBER, attributes.getValue(i));
					} catch (NumberFormatException e) {
						nodes.addProperty(attributes.getQName(i),
								IPropertyIdentity.Type.TEXT, attributes.getValue(i));
					}
				}
			} else if (qName.equals("node")) {
				elem = nodes.createNode(attributes.getValue("id"));
			} else if (qName.equals("edge")) {
				// The edge will be added back later to the graph...
				elem = new EdgePropertyContainer(attributes.getValue("source"),
						attributes.getValue("target"));
			} else if (qName.equals("data")) {
				// Text is reset for each data element, so whitespace between earlier elements does
				// not leak into this value.
				innerData = "";
				// Start of a new data value
				property = keys.get(attributes.getValue("key"));
				// A key id that was never declared leaves the property empty, so this data element
				// and its children are skipped.
				if (property == null) {
					property = "";
				}
			} else if (property.length() > 0) {
				// Inside data, get the ElementType
				property = property + "." + qName;
				// Data outside a node or edge belongs to the graph's nodeset
				if (elem == null && nodes != null) {
					// Graph-level data is written to the nodeset only while this element is
					// handled; elem goes back to null below so the next node starts clean.
					elem = nodes;
				}
				// Go through the attributes
				for (int i = 0; elem != null && i < attributes.getLength(); i++) {
					// Each attribute becomes its own property under the current path; e.g. path
					// "graphics.y:ShapeNode" with attribute color gives property
					// "graphics.y:ShapeNode.color".
					IPropertyIdentity.Type type = getPropertyType(attributes.getValue(i));
					IProperty prop = elem.getOrCreateProperty(property + "." + attributes.getQName(i), type, true);
					if (prop != null) {
						prop.addValue(attributes.getValue(i));
					}
				}
				if (elem == nodes) {
					elem = null;
				}
			}
		}

		// Returns the proper property type for the given string
		private IPropertyIdentity.Type getPropertyType(String value) {
			// Only values that Integer.parseInt accepts count as numbers: "42" is NUMBER, while
			// "3.5", "" and values past the int range are TEXT.
			try {
				Integer.parseInt(value);
				return IPropertyIdentity.Type.NUMBER;
			} catch (NumberFormatException e) {
				return IPropertyIdentity.Type.TEXT;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// SAX may deliver one run of text in several calls, so each chunk is appended rather
			// than replacing the last.
			innerData = innerData + new String(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			// If the end of the graph format is reached, create the graph
			if (qName.equals("graph")) {
				try {
					// The nodeset is both source and target, so the graph links the graph's own
					// nodes; linking waits until here so that nodes declared after an edge already
					// exist.
					Graph g = mm.createGraph(
							"Visone Graph - " + nodes.getId(), nodes, nodes);
					Iterator iterator = edges.iterator();
					while (iterator.hasNext()) {
						IPropertyContainer elem = (IPropertyContainer) iterator.next();
						EdgePropertyContainer e = (EdgePropertyContainer) elem;
						g.createEdge(nodes.getNode(e.getNode1()), nodes.getNode(e.getNode2()));
						g.getLink(nodes.getNode(e.getNode1()), nodes.getNode(e.getNode2()));
					}		
					// Clearing keeps this graph's edges from being linked again into a later
					// graph.
					edges.clear();
				} catch (DuplicateGraphException e) {
					e.printStackTrace();
				}
				nodes = null;
			} else if (qName.equals("data")) {
				// The end of a data value
				if (elem == null && nodes != null) {
					elem = nodes;
				}
				// A value that is empty once newlines, commas and spaces are removed is skipped;
				// e.g. "\n  " stores nothing, while "a b" is stored as it is, with its space.
				if (elem != null && property.length() > 0 && innerData.replaceAll("[\n, ]", "").length() > 0) {
					// Edge containers store no properties and return none
					IPropertyIdentity.Type type = getPropertyType(innerData);
					IProperty prop = elem.getOrCreateProperty(property, type, true);
					if (prop != null) {
						prop.addValue(innerData);
					}
				}
				if (elem == nodes) {
					elem = null;
				}
			} else if (qName.equals("node")) {
				elem = null;
			} else if (qName.equals("edge")) {
				// The edge container is only buffered here and becomes a link when its graph ends.
				edges.add(elem);
				elem = null;
			} else if (property.length() > 0) {
				// All other elements: We must be in a data value - the
				// property must be less - use the last .element as the last
				// one as the shortening property and cont...
				if (property.indexOf("." + qName) > 0) {
					// Cut the ".qName" part out of the property String
					property = property.substring(0, property.indexOf("." + qName));
				}
			}
		}

		@Override
		public void warning(SAXParseException exception) {
			System.out.println("Warning: " + exception.getMessage());
		}

		@Override
		public void error(SAXParseException exception) {
			System.out.println("Error: " + exception.getMessage());
		}

		@Override
		public void fatalError(SAXParseException exception) {
			System.out.println("A fatal error has occured while parsing the input file:");
			System.out.println(exception.getMessage());
			// Rethrowing stops the parse; the exception leaves the constructor and, when run from
			// main, is printed there.
			throw new RuntimeException(exception);
		}
	}

	/**
	 * Stands in for an edge while its graph is still open and keeps only the source and target
	 * ids; its property methods store nothing and return null or false, so data under an edge is
	 * dropped.
	 */
	private class EdgePropertyContainer implements IPropertyContainer {
		private String node1;
		private String node2;

		public EdgePropertyContainer(String node1, String node2) {
			this.node1 = node1;
			this.node2 = node2;
		}

		public String getNode1() {
			return node1;
		}

		public String getNode2() {
			return node2;
		}

		@Override
		public IPropertyIdentityContainer getPropertyIdentityContainer() {
			// Returns a new, empty container on each call, not tied to this edge.
			return new PropertyIdentityContainer();
		}

		@Override
		public IProperty getOrCreateProperty(String name, IPropertyIdentity.Type type,
				boolean global) {
			return null;
		}

		@Override
		public IProperty getOrCreateProperty(IPropertyIdentity propertyIdentity) {
			return null;
		}

		@Override
		public IProperty getProperty(IPropertyIdentity identity) {
			return null;
		}

		@Override
		public IProperty getProperty(String name) {
			return null;
		}

		@Override
		public List<? extends IProperty> getProperties() {
			return null;
		}

		public IProperty removeProperty(IPropertyIdentity property) {
			return null;
		}

		public void clearProperties() {

		}

		@Override
		public boolean hasProperties() {
			return false;
		}

		public IProperty removeProperty(String name) {
			return null;
		}

		public IProperty addProperty(IPropertyIdentity identity, String v) {
			return null;
		}

		public String getPropertyValue(String name) {
			return null;
		}

		public List<String> getPropertyValues(String name) {
			return null;
		}
	}
}
